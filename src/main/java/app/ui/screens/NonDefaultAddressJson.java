/*
 * Builds the JSON body that sets an address as not default. It has the same keys as
 * DefaultAddressJson, except that isdefault is always false.
 */
package app.ui.screens;

import androidx.annotation.NonNull;

import shop.model.Customer2.Address;

import org.json.JSONException;
import org.json.JSONObject;

public class NonDefaultAddressJson extends JSONObject {
    public final @NonNull Address address;

    public NonDefaultAddressJson(@NonNull ProfileFragment owner, @NonNull Address address) throws JSONException {
        super();
        this.address = address;
        put("id", address.getId());
        put("isdefault", false);
        // A null company name becomes the number 0 rather than null.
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
