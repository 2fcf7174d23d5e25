/*
 * Pages a product list while it scrolls. On each scroll event it compares the last visible
 * position with the parent's loaded count. Near the end, it asks the parent for the next 100
 * products through the query kind set in loadingType. All paging state (offset, sort, filters,
 * loading and finished flags) lives in the parent fragment; this class only reads it.
 */
package app.ui.screens;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.lang3.ArrayUtils;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class ProductScrollListener extends RecyclerView.OnScrollListener
{
    public final ProductsOverviewFragment parent;
    public final Context context;

    public ProductScrollListener(ProductsOverviewFragment parent, Context context)
    {
        this.parent = parent;
        this.context = context;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The cast assumes a LinearLayoutManager or a subclass; any other layout manager throws
        // ClassCastException here.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The total is the parent's loaded count, not the adapter's item count.
        int totalItemCount = parent.loadedProductsListSize;

        int firstVisibleItem = layoutManager.findLastVisibleItemPosition();

        // While nothing is loaded, scrolling never requests a page.
        if (totalItemCount == 0)
            return;

        // Load more once the list is within 80 items of its end.
        float lastVisibleItem = 80 + (float)firstVisibleItem;


        // Example: with 200 loaded, a last visible position of 130 gives 210, which exceeds 200,
        // so loading proceeds; 119 gives 199 and the method returns.
        if (!(totalItemCount < lastVisibleItem))
            return;

        // Each branch also requires that no load is running and the list is not finished, so
        // scroll events during a request start no new page, provided the parent sets
        // isProductsLoading while loading.
        if (parent.loadingType == ProductsOverviewFragment.ProductsLoadingType.BY_SEARCH_INPUT
                && !parent.isProductsLoading
                && !parent.isProductsListFinished) {

            // Non-positive brand and category ids are sent as null. The price pair is boxed and
            // sent only when it has two entries and is not exactly 0 and 1.01f; otherwise null is
            // sent.
            parent.loadProductsBySearchInput(context, parent.searchInput,
                    parent.searchBrandId <= 0 ? null : parent.searchBrandId,
                    parent.searchCategoryId <= 0 ? null : parent.searchCategoryId,
                    parent.searchPrice != null && parent.searchPrice.length == 2 && (parent.searchPrice[0] != 0d || parent.searchPrice[1] != 1.01f) ? ArrayUtils.toObject(parent.searchPrice) : null,
                    parent.productsLoadingOffset, 100, parent.productsSortingType);
        }

        if (parent.loadingType == ProductsOverviewFragment.ProductsLoadingType.BY_CATEGORY_ID
                && !(parent.isProductsLoading)
                && !parent.isProductsListFinished)
        {
            parent.loadProductsByCategoryId(context, parent.selectedCategoryId,
                    parent.productsLoadingOffset, 100, parent.productsSortingType);
        }

        if (parent.loadingType == ProductsOverviewFragment.ProductsLoadingType.BY_BRAND_ID
                && !(parent.isProductsLoading)
                && !parent.isProductsListFinished)
        {
            parent.loadProductsByBrandId(context, parent.selectedBrandId,
                    parent.productsLoadingOffset, 100, parent.productsSortingType);
        }

        // The id-based kinds also need a non-empty productsIds; a null array would throw here.
        if (parent.loadingType == ProductsOverviewFragment.ProductsLoadingType.BY_PRODUCTS_IDS
                && !(parent.isProductsLoading)
                && !parent.isProductsListFinished
                && parent.productsIds.length != 0)
        {
            parent.loadProductsByIds(context, parent.productsIds, parent.productsLoadingOffset, 100, parent.productsSortingType, null, null);
        }

        if (parent.loadingType == ProductsOverviewFragment.ProductsLoadingType.BY_PRODUCTS_IDS_POST_SORTING
                && !parent.isProductsLoading
                && !parent.isProductsListFinished
                && parent.productsIds.length != 0)
        {
            // The post-sorting kind passes no sort type and passes true as the final argument,
            // where the other id-based calls pass null.
            parent.loadProductsByIds(context, parent.productsIds, parent.productsLoadingOffset, 100, null, null, true);
        }

        if (parent.loadingType == ProductsOverviewFragment.ProductsLoadingType.BY_PRODUCTS_IDS_WITH_CATEGORY
                && !parent.isProductsLoading
                && !parent.isProductsListFinished
                && parent.productsIds.length != 0)
        {
            // Passes the selected category id along with the ids.
            parent.loadProductsByIds(context, parent.productsIds, parent.productsLoadingOffset, 100, parent.productsSortingType, parent.selectedCategoryId, null);
        }
    }
}
