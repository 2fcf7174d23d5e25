package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import core.common.util.CollectionUtils;

/**
 * This class is model to represent <code>CustomerResponse</code>.
 */
public class CustomerResponse implements Parcelable, Serializable {

    //========================
    //region Fields
    //========================

    /**
     * {@link #CustomerResponse} result {@link Boolean}.
     */
    public boolean result;

    /**
     * {@link #CustomerResponse} unique {@link String} identifier.
     */
    @SerializedName("customerid")
    public String customerId;

    /**
     * {@link #CustomerResponse} custom unique {@link String} identifier.
     */
    @SerializedName("customeridentifier")
    public String customerIdentifier;

    /**
     * The {@link Customer2.Contact} information for this {@link #CustomerResponse}.
     */
    public Customer2.Contact customer;

    /**
     * The {@link ArrayList} of {@link #CustomerResponse} saved addresses {@link Customer2.Address}.
     */
    public ArrayList<Customer2.Address> addresses;

    /**
     * {@link #CustomerResponse} newsletter {@link Boolean}.
     */
    public boolean newsletter;
    //endregion

    //========================
    //region Constructors
    //========================

    /**
     * Constructor.
     *
     * @param source The source {@link Parcel}.
     */
    public CustomerResponse(final Parcel source) {
        // The read order must match writeToParcel. result comes first and is a byte-encoded
        // boolean.
        result = source.readByte() != 0;
        customerId = source.readString();
        customerIdentifier = source.readString();
        // Needs the Contact class loader. A null customer reads back as null.
        customer = source.readParcelable(Customer2.Contact.class.getClassLoader());
        // A null address list reads back as null; the getter passes it through
        // CollectionUtils.nullSafe.
        addresses = source.createTypedArrayList(Customer2.Address.CREATOR);
        newsletter = source.readByte() != 0;
    }
    //endregion

    //========================
    //region Getters
    //========================

    /**
     * Checks if the {@link #CustomerResponse} result is positive or not.
     *
     * @return The {@link #CustomerResponse} result {@link Boolean}.
     */
    public boolean isResult() {
        return result;
    }

    /**
     * Gets {@link #CustomerResponse} unique identifier {@link String}.
     *
     * @return The {@link #CustomerResponse} id.
     */
    public String getCustomerId() {
        return customerId;
    }

    /**
     * Gets {@link #CustomerResponse} custom unique identifier {@link String}.
     *
     * @return The {@link #CustomerResponse} custom id.
     */
    public String getCustomerIdentifier() {
        return customerIdentifier;
    }

    /**
     * Gets {@link #CustomerResponse} {@link Customer2.Contact} information.
     *
     * @return The {@link #CustomerResponse} {@link Customer2.Contact} information.
     */
    public Customer2.Contact getCustomer() {
        return customer;
    }

    /**
     * Gets {@link #CustomerResponse} saved {@link ArrayList} of {@link Customer2.Address}.
     *
     * @return The {@link #CustomerResponse} saved {@link ArrayList} of {@link Customer2.Address}.
     */
    public ArrayList<Customer2.Address> getAddresses() {
        return CollectionUtils.nullSafe(addresses);
    }

    /**
     * Checks if the {@link #CustomerResponse} accepted to receive newsletters or not.
     *
     * @return Whether the {@link #CustomerResponse} accepted to receive newsletters or not.
     */
    public boolean isNewsletter() {
        return newsletter;
    }
    //endregion

    //========================
    //region Parcelable Implementation
    //========================

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeByte((byte) (result ? 1 : 0));
        dest.writeString(customerId);
        dest.writeString(customerIdentifier);
        dest.writeParcelable(customer, flags);
        dest.writeTypedList(addresses);
        dest.writeByte((byte) (newsletter ? 1 : 0));
    }

    /**
     * A {@link Parcelable.Creator}.
     */
    public static final Creator<CustomerResponse> CREATOR = new Parcelable.Creator<CustomerResponse>() {

        @Override
        public CustomerResponse createFromParcel(Parcel source) {
            return new CustomerResponse(source);
        }

        @Override
        public CustomerResponse[] newArray(int size) {
            return new CustomerResponse[size];
        }
    };
    //endregion
}
