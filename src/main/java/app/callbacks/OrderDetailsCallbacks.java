/*
 * Declares what the checkout screen needs from its host: loading and error display, and opening
 * the address picker, guest address or contact address screens with the purchase, discount code
 * and comment carried along. It also covers payment start, status and an external payment URL,
 * total updates, navigation and failure reports. Default methods give alternate names that forward
 * their arguments unchanged to the abstract ones, so an implementer supplies only the abstract
 * set.
 */
package app.callbacks;

import java.util.ArrayList;

import shop.model.Customer2;
import shop.model.PurchaseOrder;
import shop.model.PaymentResponse;
import app.ui.screens.AddressesPickerFragment;
import app.ui.screens.GuestAddressFragment;

public interface OrderDetailsCallbacks {

    void showLoading();

    void hideLoading();

    void showError();

    /**
     * The billing and delivery ids are passed through unchanged to the addresses picker.
     */
    void openAddressesPicker(final AddressesPickerFragment.AddressType type, final String billingId, final String deliveryId, final PurchaseOrder purchase, final String discountCode, final String comment);

    void openGuestAddress(final GuestAddressFragment.AddressType type, final PurchaseOrder purchase, final String discountCode, final String comment);

    void openContactAddress(final Customer2.Contact contact, final Customer2.Address address, final ArrayList<Customer2.Address> addresses, final PurchaseOrder purchase, final String discountCode, final String comment);

    void onPaymentStarted();

    /**
     * Receives the payment state with the purchase id and two strings, details then message, as
     * separate values.
     */
    void onPaymentStatus(final PaymentResponse.PaymentStatusInfo.PaymentState paymentState, final long purchaseId, final String details, final String message);

    /**
     * Used when payment must continue at an external URL for the given purchase order.
     */
    void openPaymentUrl(final String url, final long leavingTime, final String purchaseOrderId, final String purchaseOrderIdentifier);

    void onContactAddresses(final Customer2.Contact contact, final ArrayList<Customer2.Address> addresses);

    /**
     * Takes the amount with the purchase order's id and identifier; onPlaceOrder and
     * onOrderUpdated both forward here, so an implementation cannot tell them apart unless it
     * overrides them.
     */
    void updateTotal(final double amount, final String purchaseOrderId, final String purchaseOrderIdentifier);

    void onBackClick();

    void onTermsClick();

    void onOrderFailed();

    void onOrderUpdateFailed();

    void onPurchaseOrderUpdateFailed();

    // The names the checkout screen calls (one-line aliases of the methods above)
    default void setCustomerData(Customer2.Contact contact, ArrayList<Customer2.Address> addresses) { onContactAddresses(contact, addresses); }

    /**
     * Forwards to openGuestAddress with the same four arguments in the same order.
     */
    default void onSelectAddress(GuestAddressFragment.AddressType type, PurchaseOrder purchase, String discountCode, String comment) { openGuestAddress(type, purchase, discountCode, comment); }

    /**
     * Forwards to openContactAddress unchanged; overriding this name bypasses that method for its
     * callers.
     */
    default void onAddressChanged(Customer2.Contact contact, Customer2.Address address, ArrayList<Customer2.Address> addresses, PurchaseOrder purchase, String discountCode, String comment) { openContactAddress(contact, address, addresses, purchase, discountCode, comment); }

    /**
     * Forwards to openAddressesPicker; the billing and delivery ids keep their positions.
     */
    default void onAddressSelected(AddressesPickerFragment.AddressType type, String billingId, String deliveryId, PurchaseOrder purchase, String discountCode, String comment) { openAddressesPicker(type, billingId, deliveryId, purchase, discountCode, comment); }

    /**
     * Forwards to openPaymentUrl with the url, leaving time and both order references unchanged.
     */
    default void openPaymentPage(String url, long leavingTime, String purchaseOrderId, String purchaseOrderIdentifier) { openPaymentUrl(url, leavingTime, purchaseOrderId, purchaseOrderIdentifier); }

    /**
     * Placing an order reaches updateTotal with the same three values that onOrderUpdated passes.
     */
    default void onPlaceOrder(double amount, String purchaseOrderId, String purchaseOrderIdentifier) { updateTotal(amount, purchaseOrderId, purchaseOrderIdentifier); }

    /**
     * Shares updateTotal with onPlaceOrder; override one of the two to handle it separately.
     */
    default void onOrderUpdated(double amount, String purchaseOrderId, String purchaseOrderIdentifier) { updateTotal(amount, purchaseOrderId, purchaseOrderIdentifier); }
}
