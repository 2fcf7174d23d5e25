/*
 * Holds one product review: id, star rating, author, text and a timestamp string, and can turn the
 * timestamp into a short date for display. It is rebuilt from a Parcel through CREATOR, reading
 * fields in the same order writeToParcel writes them.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ProductReview implements Parcelable, Serializable {
    public long id;
    public float stars;
    public String author;
    public String content;
    @SerializedName("datetime")
    public String dateTime;

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getDateTime() {
        return dateTime;
    }
    /**
     * Parses dateTime with the pattern yyyy-MM-dd HH:mm:ss and prints it as dd-MM-yy, so the time
     * is dropped, the day comes first and the year keeps two digits. If one of the caught
     * exceptions occurs, for example on a string of another shape, the error goes to Crashlytics
     * and the raw dateTime is returned unchanged.
     */
    public String getDateTimeFormatted(){
        String retVal = dateTime;
        try {
            DateTime parsed = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(dateTime);
            retVal = DateTimeFormat.forPattern("dd-MM-yy").print(parsed);
        } catch (UnsupportedOperationException| IllegalArgumentException|NullPointerException e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return retVal;
    }

    public long getId() {
        return id;
    }

    public float getStars() {
        return stars;
    }

    public ProductReview(Parcel in ) {

        // Read order id, stars, author, content, dateTime must match writeToParcel.
        this.id = in.readLong();
        this.stars = in.readFloat();
        this.author = in.readString();
        this.content = in.readString();
        this.dateTime = in.readString();

    }

    public static final Creator<ProductReview> CREATOR = new Creator<ProductReview>() {
        @Override
        public ProductReview createFromParcel(Parcel in) {
            return new ProductReview(in);
        }

        @Override
        public ProductReview[] newArray(int size) {
            return new ProductReview[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeFloat(stars);
        dest.writeString(author);
        dest.writeString(content);
        dest.writeString(dateTime);
    }
}
