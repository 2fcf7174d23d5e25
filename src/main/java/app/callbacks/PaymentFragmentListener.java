package app.callbacks;

import shop.model.PaymentResponse;

/**
 * Payment result callbacks; a result carries the state, purchase id, texts and a status string.
 */
public interface PaymentFragmentListener {

    void onPaymentResult(final PaymentResponse.PaymentStatusInfo.PaymentState paymentState, final long purchaseId, final String details, final String message, final String status);

    void onPaymentCancel();

    void onPaymentRetry();

    void onPaymentUrl(final String url, final long purchaseId, final String details, final String message);

    void onPaymentClose();

    void prepareView();

    void onBackRequested();
}
