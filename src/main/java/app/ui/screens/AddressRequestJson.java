/*
 * Builds the JSON body for saving an address from loose field values and keeps each value as a
 * public field as well. The shop type from AppSettings decides which platform-specific keys are
 * written, and the id and address keys follow in every case.
 */
package app.ui.screens;

import shop.model.AppConfig;
import app.util.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedReturnValue")
public class AddressRequestJson extends JSONObject
{
    /***************************** Lightspeed & Shopify **************************************/
    public final String addressId;
    public final String companyName;
    public final String street;
    public final String houseNumber;
    public final String zipCode;
    public final String city;
    public final String countryCode;
    /***************************** Lightspeed specific ***************************************/
    public final Boolean isDeliveryAddress;
    public final Boolean isBillingAddress;
    public final String attentionOf;
    public final String extension;
    /******************************** Shopify specific ***************************************/
    public final Boolean isDefault;
    public final String lastName;
    public final String phone;

    /**
     * The arguments form a long positional list of mostly Strings and Booleans, so callers must
     * keep the order exactly; swapping two String arguments still compiles but sends the values
     * under the wrong keys.
     */
    public AddressRequestJson(EditAddressFragment parent, Boolean isDeliveryAddress, Boolean isBillingAddress, String attentionOf, String extension, Boolean isDefault, String lastName, String phone, String addressId, String companyName, String street, String houseNumber, String zipCode, String city, String countryCode) throws JSONException
    {
        this.isDeliveryAddress = isDeliveryAddress;
        this.isBillingAddress = isBillingAddress;
        this.attentionOf = attentionOf;
        this.extension = extension;
        this.isDefault = isDefault;
        this.lastName = lastName;
        this.phone = phone;

        this.addressId = addressId;
        this.companyName = companyName;
        this.street = street;
        this.houseNumber = houseNumber;
        this.zipCode = zipCode;
        this.city = city;
        this.countryCode = countryCode;

        if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED)
        {
            put("isdeliveryaddress", isDeliveryAddress);
            put("isbillingaddress", isBillingAddress);
            put("theattentionof", attentionOf);
            // A null extension or company name is written as 0 because org.json's put removes the
            // key when given null; the Boolean and other String values get no such fallback and
            // are left out when null.
            put("extension", extension != null ? extension : 0);
        }
        else if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.SHOPIFY)
        {
            put("isdefault", isDefault);
            // For Shopify the attentionOf argument is sent as the first name, so callers pass the
            // first name in that parameter.
            put("firstname", attentionOf);
            put("lastname", lastName);
            put("phone", phone);
        }

        put("id", addressId);
        put("companyname", companyName != null ? companyName : 0);
        put("street", street);
        put("housenumber", houseNumber);
        put("zipcode", zipCode);
        put("city", city);
        put("countrycode", countryCode);
    }
}
