/*
 * Declares callbacks for a settings-driven page: loading display, a page block to show, an error
 * message and back navigation.
 */
package app.callbacks;

import shop.model.PageSettings;

public interface PageSettingsView {

    void showPaymentLoading();

    void onPaymentBlock(final PageSettings.PageBlock pageBlock);

    void hidePaymentLoading();

    void showPaymentError(final String message);

    void onPaymentBack();
}
