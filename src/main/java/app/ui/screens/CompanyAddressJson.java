/*
 * Copies the company-related parts of a Customer2.Address into a JSON object, with contact keys
 * that depend on the shop type from AppSettings.
 */
package app.ui.screens;

import shop.model.AppConfig;
import shop.model.Customer2;
import app.util.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedReturnValue")
public class CompanyAddressJson extends JSONObject
{
    public final Customer2.Address address;

    public CompanyAddressJson(CustomerData parent, Customer2.Address address) throws JSONException
    {
        this.address = address;

        // Unlike the other address builders, there is no 0 fallback here, so a null company name
        // or extension leaves its key out of the object.
        put("companyname", address.getCompanyName());

        if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED)
        {
            put("theattentionof", address.getTheAttentionOf());
            put("extension", address.getExtension());
        }
        else if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.SHOPIFY)
        {
            put("firstname", address.getFirstName());
            put("lastname", address.getLastName());
            // Shopify's phone goes under phonenumber here, not under phone as in the address
            // builders.
            put("phonenumber", address.getPhone());
        }

        put("street", address.getStreet());
        put("housenumber", address.getHouseNumber());
        put("zipcode", address.getZipCode());
        put("city", address.getCity());
        put("countrycode", address.getCountryCode());
    }
}
