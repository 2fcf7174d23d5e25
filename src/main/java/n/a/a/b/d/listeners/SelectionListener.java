package n.a.a.b.d.listeners;

import shop.model.Product;

/**
 * Interface for handling selection events.
 */
public interface SelectionListener {

    /**
     * Check whether the product is in the wishlist.
     *
     * @param id product id.
     * @return boolean value indicating if the product is in the wishlist.
     */
    boolean isInWishlist(long id);

    /**
     * Adds the product to the wishlist, or removes it when it is there.
     *
     * @param product selected product.
     */
    void toggleWishlist(Product product);

    /**
     * Open the product with the given id.
     *
     * @param productId selected product id.
     */
    void openProduct(long productId);
}
