/*
 * Holds a location result with city, country, country code and a status string, and can be
 * parcelled or serialized; isStatusSuccess checks the status against the QueryStatus strings.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class GeoLocation implements Parcelable, Serializable {

    public String city;

    public String country;

    public String countryCode;

    public String status;

    /**
     * Reads the four strings in the order writeToParcel writes them: city, country, countryCode,
     * status.
     */
    public GeoLocation(Parcel in) {
        city = in.readString();
        country = in.readString();
        countryCode = in.readString();
        status = in.readString();
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Compares against the SUCCESS string ignoring case, so SUCCESS or Success returns true and
     * fail returns false.
     */
    public boolean isStatusSuccess() {
        return status.equalsIgnoreCase(QueryStatus.SUCCESS.type());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(countryCode);
        dest.writeString(status);
    }

    public static final Creator<GeoLocation> CREATOR = new Creator<GeoLocation>() {
        @Override
        public GeoLocation createFromParcel(Parcel in) {
            return new GeoLocation(in);
        }

        @Override
        public GeoLocation[] newArray(int size) {
            return new GeoLocation[size];
        }
    };

    /**
     * Maps each query outcome to the lower-case string that the status field is compared with.
     */
    public enum QueryStatus {
        SUCCESS("success"),
        FAIL("fail");

        public String type;

        QueryStatus(String type) {
            this.type = type;
        }

        public String type() {
            return type;
        }
    }
}
