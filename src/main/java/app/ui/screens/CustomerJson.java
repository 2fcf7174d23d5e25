/*
 * Builds a JSON object from customer contact data. It writes first name, last name and email for
 * every shop type, and adds company name, middle name, phone and mobile phone for Lightspeed shops
 * only.
 */
package app.ui.screens;

import app.util.AppSettings;

import shop.model.AppConfig;
import shop.model.Customer2;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerJson extends JSONObject {
    public final Customer2.Contact customer;

    public CustomerJson(CustomerData customerData, Customer2.Contact customer) throws JSONException {
        this.customer = customer;
        // customer info
        if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED) {
            put("companyname", this.customer.getCompanyName());
            put("middlename", this.customer.getMiddleName());
            put("phonenumber", this.customer.getPhoneNumber());
            put("mobilephonenumber", this.customer.getMobilePhoneNumber());
        }
        put("firstname", this.customer.getFirstName());
        put("lastname", this.customer.getLastName());
        put("email", this.customer.getEmail());
    }
}
