/*
 * Pages in more related products for a product page while its list scrolls. Once the loaded count
 * falls below the last visible position plus 8, it asks the owner to load more from its offset
 * with 10. It skips a new request when nothing is loaded, a load is running, the list is finished,
 * or the id array is null or empty.
 */
package app.productpage;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ReviewScrollListener extends RecyclerView.OnScrollListener {

    public final ProductPageFragment8 owner;
    public final Context context;

    public ReviewScrollListener(final ProductPageFragment8 owner, final Context context) {
        super();
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        if (owner.relatedProductsIds == null) return;
        // The cast requires a LinearLayoutManager, or ClassCastException is thrown.
        final LinearLayoutManager m = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int s = owner.loadedRelatedProductsListSize;
        final int v = m.findLastVisibleItemPosition();
        if (s == 0) return;
        // Example: s 30, v 22 gives 30 >= 30 and returns; v 23 gives 30 >= 31 false, so a load may
        // start.
        if (s >= (float) v + 8f) return;
        // Stops repeated requests from successive scroll events and further loads after the list
        // ends.
        if (owner.isRelatedProductsLoading || owner.isRelatedProductsListFinished) return;
        if (owner.relatedProductsIds.length == 0) return;
        owner.loadRelatedProducts(context, owner.relatedProductsIds, owner.relatedProductsLoadingOffset, 10);
    }
}
