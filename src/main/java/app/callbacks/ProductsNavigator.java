/*
 * Declares the product list screen's calls to its host: showing, hiding, refreshing and loading
 * products, and opening a product, a page block or an overview type with a page type. It also
 * covers the filter screen with the current search criteria, search, brand name, wishlist and cart
 * counts, and menu, cart, wishlist and back navigation.
 */
package app.callbacks;

import shop.model.PageSettings;
import app.ui.adapter.ProductOverviewAdapter;
import app.ui.screens.ProductsOverviewFragment;

public interface ProductsNavigator {

    void showProducts();

    void hideProducts();

    void onProductsRefresh();

    void openPageBlock(final PageSettings.PageBlock pageBlock);

    void openProduct(final long productId);

    void openOverview(final ProductOverviewAdapter.OverviewType overviewType, final ProductsOverviewFragment.PageType pageType);

    void onProductsBack();

    /**
     * The searched price range is passed as doubles.
     */
    void openProductsFilter(final long navDrawerId, final long categoryId, final long brandId, final String brandName, final String searchInput, final double[] searchPrice, final long searchBrandId, final long searchCategoryId);

    void onProductsLoading();

    /**
     * Overloads the no-argument openSearch; this form carries the text to search for.
     */
    void openSearch(final String searchText);

    void openOverviewType(final ProductOverviewAdapter.OverviewType overviewType);

    void updateRange(final int wishlistCount, final int cartCount);

    void openSearch();

    /**
     * Sets the brand name shown with the product list.
     */
    void setBrandName(final String brandName);

    void openMenu();

    void openCart();

    void openWishlist();

}
