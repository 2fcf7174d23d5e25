/*
 * Fetches more related products as the user scrolls toward the end of the list. The fragment's
 * loaded count, flags and offset decide whether a further page of 10 is requested.
 */
package app.productpage;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CartScrollListener extends RecyclerView.OnScrollListener {
    public final ProductFragment5 fragment;
    public final Context context;

    public CartScrollListener(ProductFragment5 fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (fragment.relatedProductIds == null) return;

        // The RecyclerView must use a LinearLayoutManager for this cast.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = fragment.relatedListSize;
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // Skips while nothing is loaded or 8 or more items still follow the last visible one. For
        // example, 30 loaded with last visible at 21 gives 30 >= 29, so nothing loads yet.
        if (totalItemCount == 0 || totalItemCount >= lastVisibleItem + 8f) return;

        if (!fragment.relatedLoading && !fragment.relatedFinished) {
            long[] ids = fragment.relatedProductIds;
            if (ids.length != 0) {
                fragment.loadRelatedProducts(context, ids, fragment.relatedOffset, 10);
            }
        }
    }
}
