/*
 * Holds the error messages from a response, with the JSON key "errormessage" mapped by Gson's
 * SerializedName. It can be built empty, from an array, or from a Parcel. getErrorMessage never
 * returns null or an empty array, because it falls back to a single "error" entry.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorResponse implements Parcelable, Serializable {

    //========================
    //region Fields
    //========================

    @SerializedName("errormessage")
    public String[] errorMessage;

    //========================
    //region Constructor
    //========================

    public ErrorResponse() {
    }

    public ErrorResponse(String[] errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Constructor.
     *
     * @param source The source {@link Parcel}.
     */
    public ErrorResponse(final Parcel source) {
        // createStringArray reads back the length-prefixed array that writeStringArray produced. A
        // null array round-trips as null, and getErrorMessage then replaces it.
        errorMessage = source.createStringArray();
    }
    //endregion

    //========================
    //region Getters
    //========================

    public String[] getErrorMessage() {
        // For example, null or {} yields {"error"}, while {"a","b"} is returned as the stored
        // array itself.
        if (errorMessage == null || errorMessage.length == 0) {
            return new String[] { "error" };
        }
        return errorMessage;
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
        dest.writeStringArray(errorMessage);
    }

    /**
     * A {@link Parcelable.Creator}.
     */
    public static final Creator<ErrorResponse> CREATOR = new Parcelable.Creator<ErrorResponse>() {

        @Override
        public ErrorResponse createFromParcel(Parcel source) {
            return new ErrorResponse(source);
        }

        @Override
        public ErrorResponse[] newArray(int size) {
            return new ErrorResponse[size];
        }

    };
    //endregion
}
