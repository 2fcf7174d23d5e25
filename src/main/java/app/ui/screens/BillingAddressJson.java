/*
 * Builds the JSON body for a billing address from a Customer2.Address, with keys that depend on
 * the configured shop type.
 */
package app.ui.screens;

import static app.util.AppSettings.getShopType2;

import androidx.annotation.NonNull;

import shop.model.AppConfig.GeneralSettings.ShopType;
import shop.model.Customer2;
import shop.model.Customer2.Address;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingAddressJson extends JSONObject {
    public final @NonNull Customer2.Address address;

    public BillingAddressJson(@NonNull CustomerData owner, @NonNull Address address) throws JSONException {
        super();
        this.address = address;
        put("companyname", address.getCompanyName());
        // Lightspeed adds the attention and extension fields, and Shopify adds first name, last
        // name and phone. Any other shop type gets only the company name and the common location
        // fields below.
        if (getShopType2() == ShopType.LIGHTSPEED) {
            put("theattentionof",address.getTheAttentionOf());
            put("extension",address.getExtension());
        } else if (getShopType2() == ShopType.SHOPIFY) {
            put("firstname", address.getFirstName());
            put("lastname", address.getLastName());
            put("phonenumber", address.getPhone());
        }
        put("street", address.getStreet());
        put("housenumber", address.getHouseNumber());
        put("zipcode", address.getZipCode());
        put("city", address.getCity());
        put("countrycode", address.getCountryCode());
    }
}
