/*
 * writeToParcel writes code and then name, and the Parcel constructor reads them back in that same
 * order, so the two must change together. The only constructor reads from a Parcel, so JSON
 * readers such as Gson fill the fields directly.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A country the shop delivers to, as listed by the countries call: its code and its name.
 */
public class Country implements Parcelable, Serializable {
    public String code;
    public String name;

    public Country(Parcel in) {
        code = in.readString();
        name = in.readString();
    }

    /**
     * Parcel looks up this CREATOR to rebuild countries, for example from lists stored with
     * putParcelableArrayList.
     */
    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
    }
}
