package app.ui.screens;

import shop.model.AppConfig;
import shop.model.Customer2;
import app.util.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a custom JSONObject to create a JSONObject quickly from 1 source.
 */
public class AddressJson7 extends JSONObject {

    /**
     * Kept next to the JSON fields so the source address stays reachable from the object.
     */
    public final Customer2.Address address;

    /**
     * Creates a JSONObject from an Address object,
     * based on the shoptype.
     * @param address The source of the JSONObject.
     * @throws JSONException if a value cannot be put.
     */
    public AddressJson7(CustomerData host, Customer2.Address address) throws JSONException {
        this.address = address;

        put("companyname", address.getCompanyName());
        // Shop type decides the extra fields: LIGHTSPEED adds attention and extension, SHOPIFY
        // adds name and phone, any other type gets only the shared address fields.
        if(AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED) {
            put("theattentionof", address.getTheAttentionOf());
            put("extension", address.getExtension());
        } else if(AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.SHOPIFY) {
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
