/*
 * Builds a JSON object from an address. It writes company name, street, house number, zip code,
 * city and country code for every shop type, and adds more fields depending on the shop type read
 * from AppSettings.
 */
package app.ui.screens;

import app.util.AppSettings;

import shop.model.AppConfig;
import shop.model.Customer2;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressJson extends JSONObject {
    public final Customer2.Address address;

    public AddressJson(CustomerData customerData, Customer2.Address address) throws JSONException {
        this.address = address;
        // address info
        put("companyname", this.address.getCompanyName());
        // Lightspeed shops add the attention-of and extension keys, and Shopify shops add first
        // name, last name and phone number. Any other shop type gets only the shared keys.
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
