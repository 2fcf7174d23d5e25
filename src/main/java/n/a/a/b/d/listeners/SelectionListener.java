package n.a.a.b.d.listeners;

import shop.model.Product;

/**
 * Interface for handling selection events.
 */
public interface SelectionListener {

    /**
     * Check whether the filter is selected or not.
     *
     * @param id filter id.
     * @return boolean value indicating if the filter is selected.
     */
    boolean isFilterSelected(long id);

    /**
     * Called when a product is loaded.
     *
     * @param product selected product.
     */
    void onProductLoaded(Product product);

    /**
     * Remove the product with the given id.
     *
     * @param productId selected product id.
     */
    void removeProduct(long productId);
}
