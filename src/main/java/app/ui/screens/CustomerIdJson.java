/*
 * Builds a JSON object holding the customer id and customer identifier read from the given
 * CustomerData, which it also keeps as owner.
 */
package app.ui.screens;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerIdJson extends JSONObject {
    public final @NonNull CustomerData owner;

    public CustomerIdJson(@NonNull CustomerData owner) throws JSONException {
        super();
        this.owner = owner;
        put("customerid", owner.customerId);
        put("customeridentifier", owner.customerIdentifier);
    }
}
