/*
 * Declares payment progress callbacks: start, finish, error, processing started, and close or
 * cancel requests.
 */
package app.callbacks;

public interface PaymentListener {

    void onPaymentStart();

    void onPaymentFinish();

    void onPaymentError();

    void onProcessingStarted();

    void onCloseRequested();

    void onCancelRequested();
}
