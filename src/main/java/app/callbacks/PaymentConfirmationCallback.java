/*
 * Passes the confirmation screen's readiness and taps to its host, with the confirmation page or
 * order id.
 */
package app.callbacks;

import shop.model.PageSettings;

/**
 * Host of the payment confirmation screen.
 */
public interface PaymentConfirmationCallback {

    void onScreenReady();

    void onCloseClick();

    void onConfirmationClick(PageSettings.PageBlock confirmationPage);

    void onContinueShoppingClick();

    void onOrderDetailsClick(String orderId);
}
