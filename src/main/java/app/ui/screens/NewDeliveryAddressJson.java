/*
 * Builds the JSON body for a new delivery address from separate string values, storing each value
 * in a public field and writing it into itself. The id is fixed to "deliveryaddress" and
 * isdeliveryaddress to true. Unlike EditedAddressJson, it declares JSONException rather than
 * catching it.
 */
package app.ui.screens;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDeliveryAddressJson extends JSONObject {

    public final String attentionOf;
    public final String extension;
    public final String companyName;
    public final String street;
    public final String houseNumber;
    public final String zipCode;
    public final String city;
    public final String countryCode;

    public NewDeliveryAddressJson(
            final AddAddressFragment instance,
            final String attentionOf,
            final String extension,
            final String companyName,
            final String street,
            final String houseNumber,
            final String zipCode,
            final String city,
            final String countryCode) throws JSONException {
        super();

        this.attentionOf = attentionOf;
        this.extension = extension;
        this.companyName = companyName;
        this.street = street;
        this.houseNumber = houseNumber;
        this.zipCode = zipCode;
        this.city = city;
        this.countryCode = countryCode;

        put("id", "deliveryaddress");
        put("isdeliveryaddress", true);
        put("theattentionof", attentionOf);
        // A null extension or company name becomes the number 0, so those keys always exist. A
        // null attention line, street or other plain value leaves its key out, because put with
        // null removes the mapping.
        put("extension", this.extension == null ? 0 : this.extension);
        put("companyname", this.companyName != null ? this.companyName : 0);
        put("street", street);
        put("housenumber", houseNumber);
        put("zipcode", zipCode);
        put("city", city);
        put("countrycode", countryCode);
    }
}
