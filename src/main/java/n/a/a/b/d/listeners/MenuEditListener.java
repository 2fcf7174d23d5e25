package n.a.a.b.d.listeners;

import java.util.ArrayList;

import shop.model.Product2;

/**
 * Execute callback methods for menu.
 */
public interface MenuEditListener {

    /**
     * Called when the menu is updated for the given product variant.
     *
     * @param currentProduct current product.
     * @param selected       selection flag.
     */
    void onMenuUpdated(Product2.ProductVariant currentProduct, boolean selected);

    /**
     * Saves the edited menu item.
     *
     * @param name                menu name.
     * @param shortName           menu short name.
     * @param variantTextList     list of variant text.
     * @param variantReferenceUrl list of variant reference URLs.
     * @param priceList           price list.
     * @param validate            flag that indicates if validation should be done.
     */
    void onMenuSave(String name, String shortName, ArrayList<String> variantTextList, ArrayList<String> variantReferenceUrl, ArrayList<String> priceList, boolean validate);

    /**
     * Adds the edited menu item.
     *
     * @param name                menu name.
     * @param shortName           menu short name.
     * @param variantTextList     list of variant text.
     * @param variantReferenceUrl list of variant reference URLs.
     * @param priceList           price list.
     */
    void onMenuAdd(String name, String shortName, ArrayList<String> variantTextList, ArrayList<String> variantReferenceUrl, ArrayList<String> priceList);
}
