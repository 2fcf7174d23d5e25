/*
 * Builds a JSON object from one customer address by calling put on itself in the constructor, one
 * key per address getter. The shop type from the app settings decides which extra keys are added.
 */
package app.ui.screens;

import shop.model.AppConfig;
import shop.model.Customer2;

import app.util.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressJson6 extends JSONObject {

    public final Customer2.Address address;

    public AddressJson6(CustomerData fragment, Customer2.Address address)
            throws JSONException {
        super();

        this.address = address;

        // With the org.json put, a null value removes the key rather than storing it, so null
        // address fields are left out of the object.
        put("companyname", this.address.getCompanyName());

        // A shop type other than the two checked adds no extra keys. The company name and the
        // street to country code fields are written for every shop type.
        if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED) {
            put("theattentionof", this.address.getTheAttentionOf());
            put("extension", this.address.getExtension());

        } else if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.SHOPIFY) {
            put("firstname", this.address.getFirstName());
            put("lastname", this.address.getLastName());
            put("phonenumber", this.address.getPhone());
        }

        put("street", this.address.getStreet());
        put("housenumber", this.address.getHouseNumber());
        put("zipcode", this.address.getZipCode());
        put("city", this.address.getCity());
        put("countrycode", this.address.getCountryCode());
    }
}
