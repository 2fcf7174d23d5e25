package n.a.a.b.d.listeners;

import java.util.ArrayList;

import shop.model.Product2;
import shop.model.PageSettings;

/**
 * The product page's host: where its buttons and links lead.
 */
public interface FilterListener {

    /**
     * Open what the given page block links to.
     *
     * @param pageBlock tapped page block.
     */
    void openPageBlock(PageSettings.PageBlock pageBlock);

    /**
     * The product page is shown.
     */
    void onProductPageShown();

    /**
     * Show the product's specifications.
     *
     * @param specifications product specifications.
     */
    void showSpecifications(ArrayList<Product2.ProductSpecification> specifications);

    /**
     * Open the wishlist.
     */
    void onProductPageWishlistClick();

    /**
     * Open the products of a brand.
     *
     * @param brandId brand id.
     */
    void openBrand(long brandId);

    /**
     * Open the related products.
     *
     * @param productIds product ids.
     */
    void onRelatedProductsClick(long[] productIds);

    /**
     * Open the search screen.
     */
    void onProductPageSearchClick();

    /**
     * Open the menu.
     */
    void onProductsMenuClick();

    /**
     * Open the product with the given id.
     *
     * @param productId product id.
     */
    void openProduct(long productId);

    /**
     * Open all reviews of the product with the given id.
     *
     * @param productId product id.
     */
    void onReviewSummaryShowAllReviewsClick(long productId);

    /**
     * Go back from the product page.
     */
    void onProductPageBack();

    /**
     * Open the shopping cart.
     */
    void onProductPageCartClick();

    /**
     * Update the wishlist and cart badge counts.
     *
     * @param wishlistCount products in the wishlist.
     * @param cartCount     products in the cart.
     */
    void updateRange(int wishlistCount, int cartCount);
}
