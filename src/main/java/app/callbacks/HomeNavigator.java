/*
 * Declares the home screen's navigation calls to its host: products by id or category ids, and
 * brands, cart, search, orders, menu and wishlist. It also covers home items, page blocks, pages,
 * recently viewed products, and wishlist and cart counts. openProductById and openPage take a
 * boxed Long, so they accept null, unlike openProduct's primitive long.
 */
package app.callbacks;

import shop.model.HomePage;
import shop.model.PageSettings;

public interface HomeNavigator {

    void openRange(final int wishlistCount, final int cartCount);

    void openHome();

    void openProduct(final long productId);

    void openProductById(final Long productId);

    void openProducts(final long[] categoryIds);

    void openCart();

    void openSearch();

    void openBrand(final long brandId);

    void openOrders();

    void openHomeItem(final HomePage.HomeItem homeItem);

    void openPageBlock(final PageSettings.PageBlock pageBlock);

    void setSelectedNavDrawerId(final long selectedNavDrawerId);

    void openRecentlyViewed(final long[] productIds);

    void openMenu();

    void openWishlist();

    void goBack();

    void openPage(final Long pageId);
}
