/*
 * Declares the payment screen's calls to its host: a result with state, id and three strings,
 * cancel, retry, a payment URL, close, view setup and back. The two defaults are alternate names
 * that forward to the abstract methods.
 */
package app.callbacks;

import shop.model.PaymentResponse;

public interface PaymentFragmentListener {

    void onPaymentResult(final PaymentResponse.PaymentStatusInfo.PaymentState paymentState, final long purchaseId, final String details, final String message, final String status);

    void onPaymentCancel();

    void onPaymentRetry();

    void onPaymentUrl(final String url, final long purchaseId, final String details, final String message);

    void onPaymentClose();

    void prepareView();

    void onBackRequested();

    // The names the payment screen calls (one-line aliases of the methods above)
    default void onCloseRequested() { onPaymentClose(); }

    /**
     * Passes its five arguments positionally to onPaymentResult, so leavingTime arrives as
     * purchaseId, paymentOrderId as details, purchaseOrderId as message and
     * purchaseOrderIdentifier as status.
     */
    default void onPaymentStatus(PaymentResponse.PaymentStatusInfo.PaymentState state, long leavingTime, String paymentOrderId, String purchaseOrderId, String purchaseOrderIdentifier) { onPaymentResult(state, leavingTime, paymentOrderId, purchaseOrderId, purchaseOrderIdentifier); }
}
