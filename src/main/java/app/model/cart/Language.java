/*
 * Language record filled from JSON through the Gson field names and passed through Parcels;
 * getCode returns the iso_639 value. The Parcel order is name, nativeName, iso639, which differs
 * from the field order, so writeToParcel and the Parcel constructor must change together.
 */
package app.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Language implements Parcelable, Serializable, Cloneable {
    @SerializedName("native_name")
    public String nativeName;
    @SerializedName("iso_639")
    public String iso639;
    public String name;

    public Language(Parcel in) {
        name = in.readString();
        nativeName = in.readString();
        iso639 = in.readString();
    }

    public static final Creator<Language> CREATOR = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };

    @Override
    public Object clone() {
        // Object.clone gives a shallow copy, and sharing the String fields is harmless because
        // strings are immutable. If cloning throws, the exception is reported to Crashlytics and
        // null is returned.
        Language language = null;
        try {
            language = (Language) super.clone();
        } catch (CloneNotSupportedException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return language;
    }

    public String getCode() {
        return iso639;
    }

    public String getName() {
        return name;
    }

    public String getNativeName() {
        return nativeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(nativeName);
        dest.writeString(iso639);
    }
}
