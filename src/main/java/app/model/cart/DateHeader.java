/*
 * Carries a date string on an OrderSummary subtype so it can travel in a Parcel with the parent's
 * fields; headerDate is written after them and read back after super(in), in the same order.
 */
package app.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import shop.model.OrderSummary;

public class DateHeader extends OrderSummary implements Parcelable, Serializable {
    public String headerDate;

    public DateHeader(String date) {
        this.headerDate = date;
    }

    public String getHeaderDate() {
        return headerDate;
    }

    public static final Parcelable.Creator<DateHeader> CREATOR = new Parcelable.Creator<DateHeader>() {
        @Override
        public DateHeader createFromParcel(Parcel source) {
            return new DateHeader(source);
        }

        @Override
        public DateHeader[] newArray(int size) {
            return new DateHeader[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last, so the reading constructor may read it only after the parent state has
        // been restored.
        dest.writeString(this.headerDate);
    }

    public DateHeader(Parcel in) {
        super(in);
        this.headerDate = in.readString();
    }
}
