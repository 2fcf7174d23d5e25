/*
 * Builds a JSON object from a customer's contact details. Every shop type gets first name, last
 * name and email, and Lightspeed shops also get company name, middle name and both phone numbers.
 * Any null value leaves its key out, because JSONObject.put removes a key when given null.
 */
package app.ui.screens;

import app.util.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

import shop.model.AppConfig.GeneralSettings.ShopType;
import shop.model.Customer2.Contact;

public class CustomerJsonObject extends JSONObject {
    public final Contact customer;

    public CustomerJsonObject(CustomerData caller, Contact c) throws JSONException {
        customer = c;
        if (AppSettings.getShopType2() == ShopType.LIGHTSPEED) {
            put("companyname", customer.getCompanyName());
            put("middlename", customer.getMiddleName());
            put("phonenumber", customer.getPhoneNumber());
            put("mobilephonenumber", customer.getMobilePhoneNumber());
        }
        put("firstname", customer.getFirstName());
        put("lastname", customer.getLastName());
        put("email", customer.getEmail());
    }
}
