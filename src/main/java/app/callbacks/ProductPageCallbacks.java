/*
 * Declares three no-argument product page callbacks: open, close and refresh for implementers.
 */
package app.callbacks;

public interface ProductPageCallbacks {

    void onOpen();

    void onClose();

    void onRefresh();
}
