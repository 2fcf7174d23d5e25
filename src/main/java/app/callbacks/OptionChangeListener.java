package app.callbacks;

import shop.model.PaymentSummary;

/**
 * A payment method's option list reports a checkbox set, a text entered, or a select box tapped.
 */
public interface OptionChangeListener {

    void onOptionChecked(PaymentSummary.PaymentMethod.PaymentMethodOption option, boolean checked);

    void onOptionValueChanged(PaymentSummary.PaymentMethod.PaymentMethodOption option, String newValue);

    void onOptionClicked(PaymentSummary.PaymentMethod.PaymentMethodOption option);
}
