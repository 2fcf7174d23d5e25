package app.callbacks;

import java.util.Map;

/**
 * The checkout's delivery method list reports the method chosen, and the options chosen for a
 * method (whether all of them are chosen, and the chosen values by option key).
 */
public interface DeliveryMethodListener {

    void onDeliveryMethodSelected(String deliveryMethodId);

    void onDeliveryOptionsChanged(String deliveryMethodId, boolean allOptionsSelected, Map<String, String> selectedOptions);
}
