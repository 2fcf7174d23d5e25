package n.a.a.b.d.listeners;

import java.util.ArrayList;

import shop.model.Product2;

/**
 * The product page's option choice callbacks.
 */
public interface MenuEditListener {

    /**
     * Called when the chosen option values match a variant, or match none.
     *
     * @param variant          the first matching variant, or null when none matches.
     * @param fromPreselection true when the values were preselected, not picked by the user.
     */
    void onMenuUpdated(Product2.ProductVariant variant, boolean fromPreselection);

    /**
     * Called when an option value was chosen.
     *
     * @param previousVariantId the variant id of the earlier values.
     * @param currentVariantId  the variant id of the chosen values.
     * @param previousValueIds  the earlier chosen value ids.
     * @param currentValueIds   the chosen value ids.
     * @param selectedValueNames the names of the chosen values.
     * @param fromPreselection  true when the values were preselected, not picked by the user.
     */
    void onMenuSave(String previousVariantId, String currentVariantId, ArrayList<String> previousValueIds, ArrayList<String> currentValueIds, ArrayList<String> selectedValueNames, boolean fromPreselection);

    /**
     * Called when an option value was chosen while adding to the cart.
     *
     * @param previousVariantId the variant id of the earlier values.
     * @param currentVariantId  the variant id of the chosen values.
     * @param previousValueIds  the earlier chosen value ids.
     * @param currentValueIds   the chosen value ids.
     * @param selectedValueNames the names of the chosen values.
     */
    void onMenuAdd(String previousVariantId, String currentVariantId, ArrayList<String> previousValueIds, ArrayList<String> currentValueIds, ArrayList<String> selectedValueNames);
}
