/*
 * Builds the JSON body for an existing address from AddAddressFragment. It first adds
 * shop-specific keys chosen from the configured shop type, then the id, company and location keys
 * that every shop type gets.
 */
package app.ui.screens;

import static app.util.AppSettings.getShopType2;

import androidx.annotation.NonNull;

import shop.model.AppConfig.GeneralSettings.ShopType;
import shop.model.Customer2.Address;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendedAddressJson extends JSONObject {
    public final @NonNull Address address;
    public final @NonNull Boolean excludeDefault;

    public ExtendedAddressJson(@NonNull AddAddressFragment owner, @NonNull Address address, @NonNull Boolean excludeDefault) throws JSONException {
        super();
        this.address = address;
        this.excludeDefault = excludeDefault;
        if (getShopType2() == ShopType.LIGHTSPEED) {
            put("isdeliveryaddress",address.isDeliveryAddress());
            put("isbillingaddress",address.isBillingAddress());
            put("theattentionof",address.getTheAttentionOf());
            // A null extension is sent as the number 0, and so is a null company name below.
            put("extension", address.getExtension() == null ? 0 : address.getExtension());
        } else if (getShopType2() == ShopType.SHOPIFY) {
            // The default flag is true only when excludeDefault is false and the address is
            // default. For example, excludeDefault true with a default address gives false.
            put("isdefault", !excludeDefault && address.isDefault());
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
