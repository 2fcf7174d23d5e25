/*
 * Triggers paging of related products from a RecyclerView scroll callback. When the last visible
 * row nears the end of what the owner has loaded, it asks the owner to load more with its id
 * array, its current offset and 10. It does nothing while a load runs, after the list is finished,
 * or when there are no ids.
 */
package app.productpage;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Loads the next page of related products while scrolling.
 */
public class ProductScrollListener2 extends RecyclerView.OnScrollListener {

    public final ProductPageFragment7 owner;
    public final Context context;

    public ProductScrollListener2(final ProductPageFragment7 owner,
                                  final Context context) {
        super();
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        // Checked first because the later length check reads this array.
        if (owner.relatedProductsIds == null) return;

        // The cast requires a LinearLayoutManager; any other manager type throws
        // ClassCastException here.
        final LinearLayoutManager linearLayoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();

        // Example: with 20 loaded, last visible position 12 gives 20 >= 20 and returns; position
        // 13 gives 20 >= 21 false, so loading proceeds. A count of 0 always returns, so this
        // listener never starts the first page.
        final int currentFetched  = owner.loadedRelatedProductsListSize;
        final int aboveBoundary   = linearLayoutManager.findLastVisibleItemPosition();

        // load more once the visible position is within 8 items of the loaded count
        if (currentFetched == 0 || currentFetched >= aboveBoundary + 8.0F) return;
        // Every scroll event passes here, so these flags keep one swipe from firing repeated
        // requests.
        if (owner.isRelatedProductsLoading || owner.isRelatedProductsListFinished) return;
        if (owner.relatedProductsIds.length == 0) return;

        // The offset and flags live on the owner; this listener only reads them.
        owner.loadRelatedProducts(context, owner.relatedProductsIds,
                                   owner.relatedProductsLoadingOffset, 10);
    }
}
