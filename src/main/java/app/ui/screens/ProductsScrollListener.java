/*
 * Pages in more wishlist products as the list scrolls. It reads and drives the owner's paging
 * state: the loaded count, the loading and finished flags, the product ids and the offset.
 */
package app.ui.screens;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ProductsScrollListener extends RecyclerView.OnScrollListener {

  public final WishlistFragment owner;
  public final Context context;
  public ProductsScrollListener(WishlistFragment owner, Context context) {
    this.owner = owner;
    this.context = context;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    // The cast requires the RecyclerView to use a LinearLayoutManager or a subclass of it.
    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    int loadUntil = owner.loadedListSize;
    int visibleItemCount = layoutManager.findLastVisibleItemPosition();
    if (loadUntil == 0) {
      return;
    }
    // Load the next page once the list end is within 80 items
    if (loadUntil < (visibleItemCount + 80.0F)) {
      if (!owner.isLoading && !owner.isListFinished) {
        long[] listOfIds = owner.productIds;
        if (listOfIds.length == 0) {
          return;
        }
        owner.loadProducts(context, listOfIds, owner.loadingOffset, 100);
      }
    }
  }
}
