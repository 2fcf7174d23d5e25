/*
 * Pages in products of the loaded product's brand while the user scrolls. It asks the fragment for
 * 10 more from its brand offset when the end is near and nothing is loading or finished.
 */
package app.productpage;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class OrderScrollListener extends RecyclerView.OnScrollListener {
    public final ProductFragment6 fragment;
    public final Context context;

    public OrderScrollListener(ProductFragment6 fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (fragment.loadedProduct == null) return;

        // The cast requires the list to use a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = fragment.loadedBrandsProductsSize;
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // Returns unless items exist and fewer than 8 follow the last visible one. With 20 loaded,
        // last visible 13 gives 20 >= 21, which fails, so loading can proceed.
        if (totalItemCount == 0 || totalItemCount >= lastVisibleItem + 8f) return;

        // Only a positive brand id triggers a request, so a product with brand id 0 or below never
        // loads brand products.
        if (!fragment.brandsProductsLoading && !fragment.brandsProductsFinished && fragment.loadedProduct.getBrandId() > 0L)
            fragment.loadBrandsProducts(context, fragment.loadedProduct.getBrandId(), fragment.brandsProductsOffset, 10);
    }
}
