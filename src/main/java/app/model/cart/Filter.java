/*
 * Base filter value holding a type, a numeric id and a display name, parcelable and ordered by id.
 * Equality, hashing and comparison use only id, so two filters of the same class with the same id
 * count as equal even when their names or types differ.
 */
package app.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Filter implements Parcelable, Serializable, Comparable {
    public FilterType filterType;
    public long id;
    public String name;

    public Filter(FilterType filterType, long id, String name) {
        this.filterType = filterType;
        this.id = id;
        this.name = name;
    }

    public enum FilterType {
        REGULAR, CATEGORY, PRICE, SEARCH_CATEGORY, SEARCH_BRAND
    }

    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel source) {
            return new Filter(source);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };

    @Override
    public int compareTo(Object o) {
        // Long.compare avoids the overflow that subtracting two longs could cause; the argument
        // must be a Filter, or the cast throws ClassCastException.
        return Long.compare(id, ((Filter) o).id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Filter filter = (Filter) o;
        return id == filter.id;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name != null ? name : "";
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does: for id 1L << 32 the
        // result is 1.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is stored by ordinal, with -1 for null, so reordering FilterType changes how
        // existing parcels read back.
        dest.writeInt(this.filterType == null ? -1 : this.filterType.ordinal());
        dest.writeLong(this.id);
        dest.writeString(this.name);
    }

    public Filter(Parcel in) {
        int tmpFilterType = in.readInt();
        this.filterType = tmpFilterType == -1 ? null : FilterType.values()[tmpFilterType];
        this.id = in.readLong();
        this.name = in.readString();
    }
}
