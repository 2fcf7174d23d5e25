/*
 * JSON object that keeps a CustomerData and is filled at construction with its id and identifier
 * under "customerid" and "customeridentifier".
 */
package app.ui.screens;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerJsonObject2 extends JSONObject {
    public final CustomerData customer;

    public CustomerJsonObject2(CustomerData customer) throws JSONException {
        super();
        this.customer = customer;
        put("customerid", this.customer.customerId);
        put("customeridentifier", this.customer.customerIdentifier);
    }
}
