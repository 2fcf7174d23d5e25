/*
 * Declares the cart screen's callbacks: showing and hiding loading, checkout, gift removal by
 * product id, and clearing. It also covers total price with gifts, empty and retry states,
 * wishlist and cart counts, and navigation to wishlist, search, menu or back.
 */
package app.callbacks;

import java.util.ArrayList;

import shop.model.CheckoutCart;

public interface CartView {

    void showLoading();

    void hideLoading();

    void onCheckout();

    void removeGift(final long productId);

    void onClear();

    void updateTotals(final double price, final ArrayList<CheckoutCart.CartGift> gifts);

    void onEmpty();

    void updateRange(final int wishlistCount, final int cartCount);

    void onRetry();

    void onScreenCreated();

    void openWishlist();

    void openSearch();

    void openMenu();

    void goBack();
}
