/*
 * Carries a customer's two identifiers, which Gson fills from the JSON keys customerid and
 * customeridentifier, and can be passed between Android components as a Parcel.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Customer implements Parcelable, Serializable {

    @SerializedName("customerid")
    public String customerId;

    @SerializedName("customeridentifier")
    public String customerIdentifier;

    /**
     * Must read in the order writeToParcel writes: customerId first, then customerIdentifier.
     * Changing only one side would swap the two values after a round trip.
     */
    public Customer(Parcel in) {
        customerId = in.readString();
        customerIdentifier = in.readString();
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerIdentifier() {
        return customerIdentifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customerId);
        dest.writeString(customerIdentifier);
    }

    /**
     * Android uses this creator to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

}
