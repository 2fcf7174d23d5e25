/*
 * Names the two page kinds: product page and shopping cart.
 */
package app.product.options;

public enum PageType {
    PRODUCT_PAGE(0),
    SHOPPING_CART(1);

    PageType(int value) {}
}
