/*
 * Models a shop customer as it arrives in JSON through Gson and as it is passed between Android
 * components as a Parcelable. A Customer2 holds two identifiers, a newsletter flag, one Contact
 * and a list of Address entries. Gson maps the lowercase JSON keys onto fields through
 * SerializedName, and fields without that annotation use their own names as keys. Each class
 * writes its fields to a Parcel in a fixed order, reads them back in the same order in its Parcel
 * constructor, and uses CREATOR to link the two. Name formatting, address equality and address
 * hashing all follow the shop type that AppSettings.getShopType2 reports at the moment of each
 * call.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import app.util.AppSettings;
import core.common.util.CollectionUtils;

/**
 * Implements both Parcelable and Serializable, and the nested Contact and Address types it holds
 * implement both as well.
 */
public class Customer2 implements Parcelable, Serializable {

    @SerializedName("customerid")
    public String customerId;

    @SerializedName("customeridentifier")
    public String customerIdentifier;

    /**
     * Holds the person and company details, and is written to the Parcel as a nested Parcelable.
     */
    public Contact customer;

    /**
     * Can be null when the JSON has no addresses key or when a null list was parcelled.
     */
    public ArrayList<Address> addresses;

    /**
     * Parcelled as a single byte.
     */
    public boolean newsletter;

    /**
     * Reads two strings, the Contact, the typed address list and then one byte, in exactly the
     * order writeToParcel writes them. Changing only one side misaligns every later read.
     */
    public Customer2(Parcel in) {
        customerId = in.readString();
        customerIdentifier = in.readString();
        // readParcelable needs Contact's class loader to resolve the class name that
        // writeParcelable stored. A contact that was written as null comes back as null.
        customer = in.readParcelable(Contact.class.getClassLoader());
        // Pairs with writeTypedList, so a list that was written as null comes back as null rather
        // than empty.
        addresses = in.createTypedArrayList(Address.CREATOR);
        // Any nonzero byte counts as true, and writeToParcel only ever writes 0 or 1.
        newsletter = in.readByte() != 0;
    }

    public static class Contact implements Parcelable, Serializable {
        @SerializedName("companyname")
        public String companyName;
        @SerializedName("firstname")
        public String firstName;
        @SerializedName("middlename")
        public String middleName;
        @SerializedName("lastname")
        public String lastName;

        public String email;

        @SerializedName("phonenumber")
        public String phoneNumber;
        @SerializedName("mobilephonenumber")
        public String mobilePhoneNumber;
        @SerializedName("idnumber")
        public String idNumber;
        @SerializedName("vatnumber")
        public String vatNumber;
        @SerializedName("cocnumber")
        public String cocNumber;

        /**
         * Leaves middleName and every number field null; getNameFormatted accepts a null middle
         * name.
         */
        public Contact(String companyName, String firstName, String lastName, String email) {
            this.companyName = companyName;
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
        }

        public Contact(String companyName, String firstName, String middleName, String lastName, String email,
                       String phoneNumber, String mobilePhoneNumber, String idNumber, String vatNumber, String cocNumber) {
            this.companyName = companyName;
            this.firstName = firstName;
            this.middleName = middleName;
            this.lastName = lastName;
            this.email = email;
            this.phoneNumber = phoneNumber;
            this.mobilePhoneNumber = mobilePhoneNumber;
            this.idNumber = idNumber;
            this.vatNumber = vatNumber;
            this.cocNumber = cocNumber;
        }

        /**
         * Reads the ten strings in the order writeToParcel writes them, and a string written as
         * null is read back as null.
         */
        public Contact(Parcel in) {
            companyName = in.readString();
            firstName = in.readString();
            middleName = in.readString();
            lastName = in.readString();
            email = in.readString();
            phoneNumber = in.readString();
            mobilePhoneNumber = in.readString();
            idNumber = in.readString();
            vatNumber = in.readString();
            cocNumber = in.readString();
        }

        public static final Creator<Contact> CREATOR = new Creator<Contact>() {
            @Override
            public Contact createFromParcel(Parcel in) {
                return new Contact(in);
            }

            @Override
            public Contact[] newArray(int size) {
                return new Contact[size];
            }
        };

        public String getCocNumber() {
            return cocNumber;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getIdNumber() {
            return idNumber;
        }

        public String getLastName() {
            return lastName;
        }

        public String getMiddleName() {
            return middleName;
        }

        public String getMobilePhoneNumber() {
            return mobilePhoneNumber;
        }

        /**
         * Builds a display name from the shop type, which is read again on every call. Under
         * SHOPIFY, first name "Ann" and last name "Berg" give "Ann Berg", and the middle name is
         * ignored. Under LIGHTSPEED, middle name "van" gives "Ann van Berg", while a null or blank
         * middle name drops both the name and its trailing space, giving "Ann Berg". String.format
         * prints a null first or last name as the text "null".
         */
        public String getNameFormatted() {
            switch (AppSettings.getShopType2()) {
                case SHOPIFY:
                    return String.format("%s %s", firstName, lastName);
                case LIGHTSPEED:
                    return String.format("%s %s%s", firstName,
                            (middleName == null || middleName.trim().isEmpty()) ? "" : middleName + " ", lastName);
            }
            // Any other shop type gets an empty name.
            return "";
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getVatNumber() {
            return vatNumber;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(companyName);
            dest.writeString(firstName);
            dest.writeString(middleName);
            dest.writeString(lastName);
            dest.writeString(email);
            dest.writeString(phoneNumber);
            dest.writeString(mobilePhoneNumber);
            dest.writeString(idNumber);
            dest.writeString(vatNumber);
            dest.writeString(cocNumber);
        }

    }

    /**
     * Holds one postal address plus billing, delivery and default flags. Because equality depends
     * on the shop type, the same two addresses can compare differently if the setting changes
     * between calls.
     */
    public static class Address implements Parcelable, Serializable {
        public String id;
        @SerializedName("isbillingaddress")
        public boolean isBillingAddress;
        @SerializedName("isdeliveryaddress")
        public boolean isDeliveryAddress;
        @SerializedName("isdefault")
        public boolean isDefault;
        @SerializedName("companyname")
        public String companyName;
        @SerializedName("theattentionof")
        public String theAttentionOf;
        @SerializedName("firstname")
        public String firstName;
        @SerializedName("lastname")
        public String lastName;
        public String street;
        @SerializedName("housenumber")
        public String houseNumber;
        public String extension;
        @SerializedName("zipcode")
        public String zipCode;
        public String city;
        @SerializedName("countrycode")
        public String countryCode;
        public String phone;

        /**
         * Sets every field the SHOPIFY branch of equals compares, plus id and isDefault. The
         * billing and delivery flags stay false, and theAttentionOf and extension stay null.
         */
        public Address(String id, boolean isDefault, String companyName, String firstName, String lastName, String street,
                       String houseNumber, String zipCode, String city, String countryCode, String phone) {
            this.id = id;
            this.isDefault = isDefault;
            this.companyName = companyName;
            this.firstName = firstName;
            this.lastName = lastName;
            this.street = street;
            this.houseNumber = houseNumber;
            this.zipCode = zipCode;
            this.city = city;
            this.countryCode = countryCode;
            this.phone = phone;
        }

        /**
         * Does what the previous constructor does and also sets the billing and delivery flags.
         */
        public Address(String id, boolean isDefault, boolean isBillingAddress, boolean isDeliveryAddress, String companyName,
                       String firstName, String lastName, String street, String houseNumber, String zipCode, String city,
                       String countryCode, String phone) {
            this.id = id;
            this.isDefault = isDefault;
            this.isBillingAddress = isBillingAddress;
            this.isDeliveryAddress = isDeliveryAddress;
            this.companyName = companyName;
            this.firstName = firstName;
            this.lastName = lastName;
            this.street = street;
            this.houseNumber = houseNumber;
            this.zipCode = zipCode;
            this.city = city;
            this.countryCode = countryCode;
            this.phone = phone;
        }

        /**
         * Sets every field the LIGHTSPEED branch of equals compares, plus id and the two flags.
         * The names and phone stay null and isDefault stays false, so getNameFormatted under
         * SHOPIFY would return "null null".
         */
        public Address(String id, boolean isBillingAddress, boolean isDeliveryAddress, String companyName, String theAttentionOf,
                       String street, String houseNumber, String extension, String zipCode, String city,
                       String countryCode) {
            this.id = id;
            this.isBillingAddress = isBillingAddress;
            this.isDeliveryAddress = isDeliveryAddress;
            this.companyName = companyName;
            this.theAttentionOf = theAttentionOf;
            this.street = street;
            this.houseNumber = houseNumber;
            this.extension = extension;
            this.zipCode = zipCode;
            this.city = city;
            this.countryCode = countryCode;
        }

        /**
         * Reads one string, three flag bytes and then eleven strings, in the order writeToParcel
         * writes them.
         */
        public Address(Parcel in) {
            id = in.readString();
            isBillingAddress = in.readByte() != 0;
            isDeliveryAddress = in.readByte() != 0;
            isDefault = in.readByte() != 0;
            companyName = in.readString();
            theAttentionOf = in.readString();
            firstName = in.readString();
            lastName = in.readString();
            street = in.readString();
            houseNumber = in.readString();
            extension = in.readString();
            zipCode = in.readString();
            city = in.readString();
            countryCode = in.readString();
            phone = in.readString();
        }

        public static final Creator<Address> CREATOR = new Creator<Address>() {
            @Override
            public Address createFromParcel(Parcel in) {
                return new Address(in);
            }

            @Override
            public Address[] newArray(int size) {
                return new Address[size];
            }
        };

        public String getCity() {
            return city;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getExtension() {
            return extension;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getHouseNumber() {
            return houseNumber;
        }

        public String getId() {
            return id;
        }

        public String getLastName() {
            return lastName;
        }

        /**
         * Under SHOPIFY, joins the first and last name with one space. Under LIGHTSPEED, returns
         * theAttentionOf unchanged, which may be null. Any other shop type gives an empty string.
         */
        public String getNameFormatted() {
            switch (AppSettings.getShopType2()) {
                case SHOPIFY:
                    return String.format("%s %s", firstName, lastName);
                case LIGHTSPEED:
                    return theAttentionOf;
            }
            return "";
        }

        public String getPhone() {
            return phone;
        }

        public String getStreet() {
            return street;
        }

        public String getTheAttentionOf() {
            return theAttentionOf;
        }

        public String getZipCode() {
            return zipCode;
        }

        public boolean isBillingAddress() {
            return isBillingAddress;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public boolean isDeliveryAddress() {
            return isDeliveryAddress;
        }

        public void setBillingAddress(boolean billingAddress) {
            isBillingAddress = billingAddress;
        }

        public void setDeliveryAddress(boolean deliveryAddress) {
            isDeliveryAddress = deliveryAddress;
        }

        /**
         * Two addresses are equal when they are the same instance, or when both are exactly of
         * class Address and match on a field set chosen by shop type. Neither branch compares id
         * or the billing, delivery and default flags, so two copies of one address with different
         * ids count as equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj){
                return true;
            }
            // The exact class test stops a subclass instance from matching an Address even when
            // their fields are equal.
            if (obj == null || Address.class != obj.getClass()){
                return false;
            }

            Address o = (Address) obj;
            switch (AppSettings.getShopType2()) {
                case SHOPIFY:
                    // SHOPIFY matches on company, personal name, street, house number, zip code,
                    // city, country code and phone. Objects.equals treats two nulls as equal, so
                    // addresses that lack the same fields still match.
                    return Objects.equals(companyName, o.companyName)
                            && Objects.equals(firstName, o.firstName)
                            && Objects.equals(lastName, o.lastName)
                            && Objects.equals(street, o.street)
                            && Objects.equals(houseNumber, o.houseNumber)
                            && Objects.equals(zipCode, o.zipCode)
                            && Objects.equals(city, o.city)
                            && Objects.equals(countryCode, o.countryCode)
                            && Objects.equals(phone, o.phone);
                case LIGHTSPEED:
                    // LIGHTSPEED matches on the attention line and extension in place of the
                    // personal names and phone.
                    return Objects.equals(companyName, o.companyName)
                            && Objects.equals(theAttentionOf, o.theAttentionOf)
                            && Objects.equals(street, o.street)
                            && Objects.equals(houseNumber, o.houseNumber)
                            && Objects.equals(extension, o.extension)
                            && Objects.equals(zipCode, o.zipCode)
                            && Objects.equals(city, o.city)
                            && Objects.equals(countryCode, o.countryCode);
            }

            // Under any other shop type, distinct instances are never equal.
            return false;
        }

        /**
         * Hashes a field set chosen by shop type with Objects.hash, reading the setting again on
         * every call.
         */
        @Override
        public int hashCode() {
            switch (AppSettings.getShopType2()) {
                case SHOPIFY:
                    return Objects.hash(id, isDefault, companyName, firstName, lastName, street, houseNumber,
                            zipCode, city, countryCode, phone);
                case LIGHTSPEED:
                    return Objects.hash(id, isBillingAddress, isDeliveryAddress, companyName, theAttentionOf,
                            street, houseNumber, extension, zipCode, city, countryCode);
            }

            // Under any other shop type, every address hashes to 0.
            return 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must mirror the Parcel constructor. Booleans are written as single bytes of 1 or 0
            // because they are read back with readByte.
            dest.writeString(id);
            dest.writeByte((byte) (isBillingAddress ? 1 : 0));
            dest.writeByte((byte) (isDeliveryAddress ? 1 : 0));
            dest.writeByte((byte) (isDefault ? 1 : 0));
            dest.writeString(companyName);
            dest.writeString(theAttentionOf);
            dest.writeString(firstName);
            dest.writeString(lastName);
            dest.writeString(street);
            dest.writeString(houseNumber);
            dest.writeString(extension);
            dest.writeString(zipCode);
            dest.writeString(city);
            dest.writeString(countryCode);
            dest.writeString(phone);
        }
    }

    /**
     * Returns the list through CollectionUtils.nullSafe rather than the raw field, which may be
     * null after Gson parsing or after reading from a Parcel.
     */
    public ArrayList<Address> getAddresses() {
        return CollectionUtils.nullSafe(addresses);
    }

    public Contact getCustomer() {
        return customer;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerIdentifier() {
        return customerIdentifier;
    }

    public boolean isNewsletter() {
        return newsletter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customerId);
        dest.writeString(customerIdentifier);
        // writeParcelable stores the Contact's class name before its fields, and the Parcel
        // constructor resolves that name with Contact's class loader.
        dest.writeParcelable(customer, flags);
        // writeTypedList writes the list size, or -1 for a null list, and then each Address
        // through its own writeToParcel.
        dest.writeTypedList(addresses);
        dest.writeByte((byte) (newsletter ? 1 : 0));
    }

    /**
     * Lets Android rebuild Customer2 objects, and arrays of them, from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<Customer2> CREATOR = new Creator<Customer2>() {
        @Override
        public Customer2 createFromParcel(Parcel in) {
            return new Customer2(in);
        }

        @Override
        public Customer2[] newArray(int size) {
            return new Customer2[size];
        }
    };
}
