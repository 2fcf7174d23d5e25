/*
 * Builds the JSON body for editing a customer's delivery address, with the set of keys depending
 * on the configured shop type. The constructor keeps the given address and puts company name
 * first, then shop-specific fields, then the shared street-to-country fields.
 */
package app.ui.screens;

import app.util.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

import shop.model.AppConfig;
import shop.model.Customer2;

public class DeliveryAddressJson extends JSONObject {

    public final Customer2.Address address;

    /**
     * JSONObject for editing customer's delivery address.
     * @param data the CustomerData instance.
     * @param address the new Address instance.
     * @throws JSONException json exception.
     */
    public DeliveryAddressJson(CustomerData data, Customer2.Address address) throws JSONException {
        super();

        this.address = address;

        // With org.json, putting a null value removes the key rather than storing null, so absent
        // fields are simply left out.
        put("companyname", this.address.getCompanyName());

        // LIGHTSPEED adds attention-of and extension, SHOPIFY adds names and the phone under
        // "phonenumber", and any other shop type adds neither group.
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
