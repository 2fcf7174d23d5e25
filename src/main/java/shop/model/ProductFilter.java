/*
 * Describes a product filter with an id, a name and its selectable values. Gson reads these from
 * JSON, where the values sit under the key pfv. The filter and its FilterValue entries are
 * parcelled together, with the list written element by element through FilterValue's creator.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductFilter implements Parcelable, Serializable {

    public long id;

    public String name;

    @SerializedName("pfv")
    public ArrayList<FilterValue> productFilterValues;

    /**
     * Reads id, name and the value list in writeToParcel order. createTypedArrayList uses
     * FilterValue.CREATOR for each element and returns null if a null list was written.
     */
    public ProductFilter(Parcel in) {
        id = in.readLong();
        name = in.readString();
        productFilterValues = in.createTypedArrayList(FilterValue.CREATOR);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<FilterValue> getProductFilterValues() {
        return productFilterValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        // Writes the list size followed by each value. A null list is written as a marker that the
        // reader turns back into null.
        dest.writeTypedList(productFilterValues);
    }

    public static final Creator<ProductFilter> CREATOR = new Creator<ProductFilter>() {
        @Override
        public ProductFilter createFromParcel(Parcel in) {
            return new ProductFilter(in);
        }

        @Override
        public ProductFilter[] newArray(int size) {
            return new ProductFilter[size];
        }
    };


    /**
     * A single option within a filter, identified by id and shown by name.
     */
    public static class FilterValue implements Parcelable, Serializable {

        public long id;

        public String name;

        /**
         * Reads the id before the name, matching writeToParcel.
         */
        public FilterValue(Parcel in) {
            id = in.readLong();
            name = in.readString();
        }

        public long getId() {
            return id;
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
            dest.writeLong(id);
            dest.writeString(name);
        }

        public static final Creator<FilterValue> CREATOR = new Creator<FilterValue>() {
            @Override
            public FilterValue createFromParcel(Parcel in) {
                return new FilterValue(in);
            }

            @Override
            public FilterValue[] newArray(int size) {
                return new FilterValue[size];
            }
        };
    }
}
