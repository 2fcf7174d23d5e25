/*
 * Builds the JSON request body for an edited customer address by copying fields from a
 * Customer2.Address into itself during construction. The configured shop type decides which extra
 * keys are added. Lightspeed adds delivery and billing flags, the attention line and the
 * extension. Shopify adds the default flag and the name fields. Any other type gets only the
 * shared keys. The source address is also kept in a public field.
 */
package app.ui.screens;

import shop.model.AppConfig;
import shop.model.Customer2;
import app.util.AppSettings;

import org.json.JSONObject;

public class EditedAddressJson extends JSONObject {

    public final Customer2.Address address;

    public EditedAddressJson(
            final EditUserDetailsFragment instance,
            final Customer2.Address address) {
        super();

        this.address = address;

        // JSONObject.put throws the checked JSONException; the catch rethrows it unchanged through
        // sneakyThrow, so the constructor needs no throws clause.
        try {
            if (AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED) {
                put("isdeliveryaddress", address.isDeliveryAddress());
                put("isbillingaddress", address.isBillingAddress());
                // A null attention line is not written as null: put with a null value removes the
                // mapping, so the key is simply absent.
                put("theattentionof", address.getTheAttentionOf());
                // A missing extension becomes the number 0, so the key is always present;
                // companyname below uses the same fallback.
                put("extension", address.getExtension() == null ? 0 : address.getExtension());
            } else if (AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.SHOPIFY) {
                put("isdefault", address.isDefault());
                put("firstname", address.getFirstName());
                put("lastname", address.getLastName());
            }

            // These shared keys are written for every shop type, after any type-specific ones.
            put("id", address.getId());
            put("companyname", address.getCompanyName() != null ? address.getCompanyName() : 0);
            put("street", address.getStreet());
            put("housenumber", address.getHouseNumber());
            put("zipcode", address.getZipCode());
            put("city", address.getCity());
            put("countrycode", address.getCountryCode());
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, including the checked JSONException, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
