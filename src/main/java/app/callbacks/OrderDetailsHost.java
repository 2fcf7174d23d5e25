/*
 * Declares order details host callbacks: selection by id, refresh, back navigation and opening an
 * order.
 */
package app.callbacks;

public interface OrderDetailsHost {

    void onOrderSelected(long customerId);

    void onBack();

    void onRefresh();

    void prepareDetailsScreen();

    void onBackButtonClicked();

    void openOrder(long productId);
}
