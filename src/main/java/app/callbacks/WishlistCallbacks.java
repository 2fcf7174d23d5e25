/*
 * Declares wishlist screen callbacks: loading, empty, error and refresh states, item removal and
 * product opening by id. It also covers wishlist and cart counts, and search, menu, back and cart
 * navigation.
 */
package app.callbacks;

public interface WishlistCallbacks {

    void showLoading();

    void hideLoading();

    void onWishlistEmpty();

    void onWishlistError();

    void onWishlistRefresh();

    void removeWishlistItem(final long productId);

    void openProduct(final long productId);

    void updateRange(final int wishlistCount, final int cartCount);

    void onScreenOpened();

    void openSearch();

    void openMenu();

    void goBack();

    void openShoppingCart();

}
