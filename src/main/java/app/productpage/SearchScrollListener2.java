/*
 * Loads further related products for a product page as its list scrolls. Once the loaded count
 * drops below the last visible position plus 8, and no load is running, the list isn't finished
 * and the id array is non-empty, it asks the owner to load from the current offset with 10. The
 * owner holds all paging state; this class only reads it.
 */
package app.productpage;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SearchScrollListener2 extends RecyclerView.OnScrollListener {

    public final ProductPageFragment9 owner;

    public final Context context;

    public SearchScrollListener2(final ProductPageFragment9 owner, final Context context) {
        super();
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        // Checked before anything else because the later length check reads this array.
        if (owner.relatedProductsIds == null) return;

        // The list must use a LinearLayoutManager, or this cast throws ClassCastException.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int currentFetched = owner.loadedRelatedProductsListSize;
        final int required = linearLayoutManager.findLastVisibleItemPosition();

        // load more once the visible position is within 8 items of the loaded count
        if (currentFetched == 0) return;
        // Example: 10 loaded, last visible 2 gives 10 >= 10 and returns; at 3, 10 >= 11 is false,
        // so a load may start.
        if (currentFetched >= (float) required + 8f) return;
        // Without these flags every scroll event during a load, or after the end, would request
        // again.
        if (owner.isRelatedProductsLoading || owner.isRelatedProductsListFinished) return;
        if (owner.relatedProductsIds.length == 0) return;

        owner.loadRelatedProducts(context, owner.relatedProductsIds,
                owner.relatedProductsLoadingOffset, 10);
    }
}
