/*
 * Wraps a CustomerData's customer id and identifier in a JSON object, copied once at construction,
 * so later changes to the parent do not reach it.
 */
package app.ui.screens;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedReturnValue")
public class CustomerJson2 extends JSONObject
{
    public final CustomerData parent;

    public CustomerJson2(CustomerData parent)throws JSONException
    {
        this.parent = parent;

        put("customerid", this.parent.customerId);
        put("customeridentifier", this.parent.customerIdentifier);
    }
}
