/*
 * Declares the brands screen's calls to its host: showing or hiding brands, opening a brand by id
 * or a content block, and cart and wishlist counts. It also covers empty, error and refresh
 * states, the nav drawer selection, and search, menu, wishlist, cart and back navigation.
 */
package app.callbacks;

import shop.model.ContentBlock;

public interface BrandsHost {

    void showBrands();

    void openBrand(final long brandId);

    void openContentBlock(final ContentBlock contentBlock);

    void hideBrands();

    void updateRange(final int wishlistCount, final int cartCount);

    void onBrandsEmpty();

    void onBrandsError();

    void onBrandsRefresh();

    void setSelectedNavDrawerId(final long selectedNavDrawerId);

    void openSearch();

    void openNavigationDrawer();

    void openWishlist();

    void navigateBack();

    void openShoppingCart();
}
