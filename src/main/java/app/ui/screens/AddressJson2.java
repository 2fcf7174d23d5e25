/*
 * Serialises one Customer2.Address into a JSON object for an address request. The shop type from
 * AppSettings decides which platform-specific keys are written, and the keys both platforms share
 * follow. The source address and the isDefault flag are also kept as public fields.
 */
package app.ui.screens;

import shop.model.AppConfig;
import shop.model.Customer2;
import app.util.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedReturnValue")
public class AddressJson2 extends JSONObject
{
    public final Customer2.Address address;
    public final Boolean isDefault;

    public AddressJson2(EditAddressFragment parent, Customer2.Address address, Boolean isDefault) throws JSONException
    {
        this.address = address;
        this.isDefault = isDefault;

        if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED)
        {
            put("isdeliveryaddress", address.isDeliveryAddress());
            put("isbillingaddress", address.isBillingAddress());
            put("theattentionof", address.getTheAttentionOf());
            // org.json drops a key whose value is null, so a missing extension or company name is
            // sent as 0 to keep the key present.
            put("extension", address.getExtension() != null ? address.getExtension() : 0);
        }
        else if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.SHOPIFY)
        {
            // True only when the isDefault argument is false and the address is itself default;
            // passing true forces false, and a null isDefault fails on unboxing.
            put("isdefault", !isDefault && address.isDefault());
            put("firstname", address.getFirstName());
            put("lastname", address.getLastName());
            put("phone", address.getPhone());
        }

        put("id", address.getId());
        put("companyname", address.getCompanyName() != null ? address.getCompanyName() : 0);
        put("street", address.getStreet());
        put("housenumber", address.getHouseNumber());
        put("zipcode", address.getZipCode());
        put("city", address.getCity());
        put("countrycode", address.getCountryCode());
    }
}
