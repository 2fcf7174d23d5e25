/*
 * Builds the JSON body that marks one address as the default. It copies the address's id, names,
 * street, house number, zip code, city, country code and phone.
 */
package app.ui.screens;

import androidx.annotation.NonNull;

import shop.model.Customer2;
import shop.model.Customer2.Address;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultAddressJson extends JSONObject {
    public final @NonNull Customer2.Address address;

    public DefaultAddressJson(@NonNull ProfileFragment owner, @NonNull Address address) throws JSONException {
        super();
        this.address = address;
        put("id", address.getId());
        put("isdefault", true);
        // A null company name is sent as the number 0 rather than as JSON null or an empty string.
        put("companyname", address.getCompanyName() != null ? address.getCompanyName() : 0);
        put("firstname", address.getFirstName());
        put("lastname", address.getLastName());
        put("street", address.getStreet());
        put("housenumber", address.getHouseNumber());
        put("zipcode", address.getZipCode());
        put("city", address.getCity());
        put("countrycode", address.getCountryCode());
        put("phone", address.getPhone());
    }
}
