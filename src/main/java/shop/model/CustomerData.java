package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import core.common.util.CollectionUtils;

/**
 * Holds the same customer fields as CustomerResponse but without result. Their Parcel layouts
 * differ, so one cannot be read as the other.
 */
public class CustomerData implements Parcelable, Serializable {

    //========================
    //region Fields
    //========================

    /**
     * {@link #CustomerData} unique {@link String} identifier.
     */
    @SerializedName("customerid")
    public String customerId;

    /**
     * {@link #CustomerData} custom unique {@link String} identifier.
     */
    @SerializedName("customeridentifier")
    public String customerIdentifier;

    /**
     * The {@link Customer2.Contact} information for this {@link #CustomerData}.
     */
    public Customer2.Contact customer;

    /**
     * The {@link ArrayList} of {@link #CustomerData} saved addresses {@link Customer2.Address}.
     */
    public ArrayList<Customer2.Address> addresses;

    /**
     * {@link #CustomerData} newsletter {@link Boolean}.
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
    public CustomerData(final Parcel source) {
        // The read order must match writeToParcel. It starts with customerId, not a result byte.
        customerId = source.readString();
        customerIdentifier = source.readString();
        // Needs the Contact class loader. A null customer reads back as null.
        customer = source.readParcelable(Customer2.Contact.class.getClassLoader());
        addresses = source.createTypedArrayList(Customer2.Address.CREATOR);
        newsletter = source.readByte() != 0;
    }
    //endregion

    //========================
    //region Getters
    //========================

    /**
     * Gets {@link #CustomerData} unique identifier {@link String}.
     *
     * @return The {@link #CustomerData} id.
     */
    public String getCustomerId() {
        return customerId;
    }

    /**
     * Gets {@link #CustomerData} custom unique identifier {@link String}.
     *
     * @return The {@link #CustomerData} custom id.
     */
    public String getCustomerIdentifier() {
        return customerIdentifier;
    }

    /**
     * Gets {@link #CustomerData} {@link Customer2.Contact} information.
     *
     * @return The {@link #CustomerData} {@link Customer2.Contact} information.
     */
    public Customer2.Contact getCustomer() {
        return customer;
    }

    /**
     * Gets {@link #CustomerData} saved {@link ArrayList} of {@link Customer2.Address}.
     *
     * @return The {@link #CustomerData} saved {@link ArrayList} of {@link Customer2.Address}.
     */
    public ArrayList<Customer2.Address> getAddresses() {
        return CollectionUtils.nullSafe(addresses);
    }

    /**
     * Checks if the {@link #CustomerData} accepted to receive newsletters or not.
     *
     * @return Whether the {@link #CustomerData} accepted to receive newsletters or not.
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
        dest.writeString(customerId);
        dest.writeString(customerIdentifier);
        dest.writeParcelable(customer, flags);
        dest.writeTypedList(addresses);
        dest.writeByte((byte) (newsletter ? 1 : 0));
    }

    /**
     * A {@link Parcelable.Creator}.
     */
    public static final Creator<CustomerData> CREATOR = new Parcelable.Creator<CustomerData>() {

        @Override
        public CustomerData createFromParcel(Parcel source) {
            return new CustomerData(source);
        }

        @Override
        public CustomerData[] newArray(int size) {
            return new CustomerData[size];
        }
    };
    //endregion
}
