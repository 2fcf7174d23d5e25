/*
 * Builds the JSON body for a new address from values entered in AddAddressFragment, and keeps each
 * value in a field as well. The keys depend on the configured shop type. Lightspeed gets a fixed
 * billing or delivery id chosen from the existing addresses, and Shopify gets a random id. Both
 * share the company and location keys.
 */
package app.ui.screens;

import static app.util.AppSettings.getShopType2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.UUID;

import shop.model.AppConfig.GeneralSettings.ShopType;
import shop.model.Customer2.Address;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAddressJson extends JSONObject {
    /**
     * Raw list whose first element, if there is one, is cast to Address for the Lightspeed check;
     * an element of another type would throw ClassCastException there.
     */
    public final @Nullable ArrayList addresses;
    public final @Nullable String firstName;
    public final @Nullable String extension;
    public final @Nullable Boolean isDefault;
    public final @Nullable String lastName;
    public final @Nullable String phone;
    public final @Nullable String companyName;
    public final @Nullable String street;
    public final @Nullable String houseNumber;
    public final @Nullable String zipCode;
    public final @Nullable String city;
    public final @Nullable String countryCode;

    public OrderAddressJson(@NonNull AddAddressFragment owner, @Nullable ArrayList addresses,
                            @Nullable String firstName, @Nullable String extension,
                            @Nullable Boolean isDefault, @Nullable String lastName,
                            @Nullable String phone, @Nullable String companyName,
                            @Nullable String street, @Nullable String houseNumber,
                            @Nullable String zipCode, @Nullable String city,
                            @Nullable String countryCode)
            throws JSONException {
        super();
        this.addresses = addresses;
        this.firstName = firstName;
        this.extension = extension;
        this.isDefault = isDefault;
        this.lastName = lastName;
        this.phone = phone;
        this.companyName = companyName;
        this.street = street;
        this.houseNumber = houseNumber;
        this.zipCode = zipCode;
        this.city = city;
        this.countryCode = countryCode;
        if (getShopType2() == ShopType.LIGHTSPEED) {
            // A null or empty list, or a first address that is not billing, gives the
            // billingaddress id; only a first address marked billing gives deliveryaddress. For
            // example, an empty list yields id billingaddress with isbillingaddress true.
            if (this.addresses == null || this.addresses.isEmpty() || !((Address)this.addresses.get(0)).isBillingAddress()) {
                put("id", "billingaddress");
                put("isbillingaddress", true);
            } else {
                put("id", "deliveryaddress");
                put("isdeliveryaddress", true);
            }
            // The first name goes into theattentionof, and lastName and phone are not sent for
            // this shop type.
            put("theattentionof", firstName);
            put("extension", extension != null ? extension : 0);
        } else if (getShopType2() == ShopType.SHOPIFY) {
            // A fresh random UUID is made for each object, so two builds from the same input carry
            // different ids.
            put("id", UUID.randomUUID().toString());
            put("isdefault", isDefault);
            put("firstname", firstName);
            put("lastname", lastName);
            put("phone", phone);
        }
        // A null company name is sent as the number 0 for every shop type.
        put("companyname", companyName != null ? companyName : 0);
        put("street", street);
        put("housenumber", houseNumber);
        put("zipcode", zipCode);
        put("city", city);
        put("countrycode", countryCode);
    }
}
