package app.callbacks;

import shop.model.PageSettings;
import app.ui.adapter.ProductOverviewAdapter;
import app.ui.screens.ProductsOverviewFragment;

/**
 * Product listing navigation, filtering, search and paging range callbacks.
 */
public interface ProductsNavigator {

    void showProducts();

    void hideProducts();

    void onProductsRefresh();

    void openPageBlock(final PageSettings.PageBlock pageBlock);

    void openProduct(final long productId);

    void openOverview(final ProductOverviewAdapter.OverviewType overviewType, final ProductsOverviewFragment.PageType pageType);

    void onProductsBack();

    /**
     * The selected filter ids are passed as doubles; the last long parameter is named string but
     * carries a long value.
     */
    void openProductsFilter(final long categoryPath, final long categories, final long brandId, final String sortBy, final String sortDirection, final double[] selectedIds, final long marketId, final long string);

    void onProductsLoading();

    void openSearch(final String searchText);

    void openOverviewType(final ProductOverviewAdapter.OverviewType overviewType);

    void updateRange(final int range, final int rangeSize);

    void openSearch();

    void setBrandName(final String brandName);

    void openMenu();

    void openCart();

    void openWishlist();

}
