package app.callbacks;

import shop.model.PurchaseOrder;

/**
 * A delivery option's select box was tapped.
 */
public interface OptionClickListener {

    void onOptionClick(PurchaseOrder.DeliveryMethod.DeliveryOption deliveryOption);
}
