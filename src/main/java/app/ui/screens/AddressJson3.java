package app.ui.screens;

import shop.model.Customer2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request body for one address-book entry, sent with the same keys whatever the shop type.
 */
public class AddressJson3 extends JSONObject {

    public final Customer2.Address address;

    /**
     * JSONObject for editing a customer's address book.
     * @param fragment the EditAddressFragment instance.
     * @param address the new Address instance.
     * @throws JSONException json exception.
     */
    public AddressJson3(EditAddressFragment fragment, Customer2.Address address) throws JSONException {
        super();

        this.address = address;

        put("id", this.address.getId());
        put("isdefault", this.address.isDefault());
        // A missing company name is sent as the number 0 instead of being dropped. A null value
        // would remove the "companyname" key from the body.
        put("companyname", this.address.getCompanyName() == null ? 0 : this.address.getCompanyName());
        put("firstname", this.address.getFirstName());
        put("lastname", this.address.getLastName());
        put("street", this.address.getStreet());
        put("housenumber", this.address.getHouseNumber());
        put("zipcode", this.address.getZipCode());
        put("city", this.address.getCity());
        put("countrycode", this.address.getCountryCode());
        put("phone", this.address.getPhone());
    }

}
