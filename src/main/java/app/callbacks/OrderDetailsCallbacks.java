package app.callbacks;

import java.util.ArrayList;

import shop.model.Customer2;
import shop.model.PurchaseOrder;
import shop.model.PaymentResponse;
import app.ui.screens.AddressesPickerFragment;
import app.ui.screens.GuestAddressFragment;

/**
 * Order detail callbacks; most navigation methods carry the purchase together with its payment and
 * order status strings.
 */
public interface OrderDetailsCallbacks {

    void showLoading();

    void hideLoading();

    void showError();

    /**
     * The view name and selected id are passed through unchanged to the addresses picker.
     */
    void openAddressesPicker(final AddressesPickerFragment.AddressType type, final String viewName, final String selectedId, final PurchaseOrder purchase, final String paymentStatus, final String orderStatus);

    void openGuestAddress(final GuestAddressFragment.AddressType type, final PurchaseOrder purchase, final String paymentStatus, final String orderStatus);

    void openContactAddress(final Customer2.Contact contact, final Customer2.Address address, final ArrayList<Customer2.Address> addresses, final PurchaseOrder purchase, final String paymentStatus, final String orderStatus);

    void onPaymentStarted();

    /**
     * Reports the payment outcome for one purchase id, with its details and message text.
     */
    void onPaymentStatus(final PaymentResponse.PaymentStatusInfo.PaymentState paymentState, final long purchaseId, final String details, final String message);

    /**
     * Used when payment must continue at an external URL for the given purchase.
     */
    void openPaymentUrl(final String url, final long purchaseId, final String details, final String message);

    void onContactAddresses(final Customer2.Contact contact, final ArrayList<Customer2.Address> addresses);

    void updateTotal(final double price, final String details, final String message);

    void onBackClick();

    void onTermsClick();

    void onOrderFailed();

    void onOrderUpdateFailed();

    void onPurchaseOrderUpdateFailed();
}
