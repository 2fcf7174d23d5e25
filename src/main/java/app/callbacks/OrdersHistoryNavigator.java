/*
 * Declares orders history navigation: open the list or one order by string id, and close.
 */
package app.callbacks;

public interface OrdersHistoryNavigator {

    void openOrders();

    void openOrder(final String orderID);

    void closeOrders();

    void onOrdersHistoryOpened();

    void closeOrdersHistory();
}
