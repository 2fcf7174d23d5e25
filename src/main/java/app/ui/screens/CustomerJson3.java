package app.ui.screens;

import app.util.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

import shop.model.AppConfig;
import shop.model.Customer2;

/**
 * Request body for a customer's personal details; the shop type decides which keys are sent.
 */
public class CustomerJson3 extends JSONObject {

    public final Customer2.Contact customer;

    /**
     * JSONObject for editing a customer's personal information.
     *
     * @param data   the CustomerData instance.
     * @param customer the new Customer instance.
     * @throws JSONException json exception.
     */
    public CustomerJson3(CustomerData data, Customer2.Contact customer) throws JSONException {
        super();

        this.customer = customer;

        // Only Lightspeed shops get company, middle name and phone keys; every other shop type
        // sends just first name, last name and email.
        if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED) {
            put("companyname", this.customer.getCompanyName());
            put("middlename", this.customer.getMiddleName());
            put("phonenumber", this.customer.getPhoneNumber());
            put("mobilephonenumber", this.customer.getMobilePhoneNumber());
        }

        // A null value removes the key from a JSONObject, so an empty field is left out of the
        // body rather than sent as null.
        put("firstname", this.customer.getFirstName());
        put("lastname", this.customer.getLastName());
        put("email", this.customer.getEmail());
    }

}
