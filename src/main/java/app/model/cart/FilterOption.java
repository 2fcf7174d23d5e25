package app.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import app.shopping.api.SortingOption;

/**
 * This class is model to represent Menu Option (name , selected (bool)) - used for sort and filter options.
 */
public class FilterOption implements Parcelable, Serializable {

    //========================
    //region Fields
    //========================

    public String name;
    /**
     * Whether menu option is selected or not.
     */
    public boolean isChecked;
    /**
     * Product sorting option type associated with this option.
     */
    public SortingOption sortingType;
    //endregion

    //========================
    //region Constructors
    //========================

    public FilterOption(FilterOption object) {
        // Copy constructor. It throws NullPointerException if object is null, and the copy shares
        // the same SortingOption constant.
        this.name = object.getName();
        this.isChecked = object.isChecked();
        this.sortingType = object.sortingType;
    }

    /**
     * sortingType may be null; writeToParcel handles that with a sentinel.
     */
    public FilterOption(final String name, final boolean isChecked, final SortingOption sortingType) {
        this.name = name;
        this.isChecked = isChecked;
        this.sortingType = sortingType;
    }

    /**
     * Constructor.
     *
     * @param source The source {@link Parcel}.
     */
    public FilterOption(final Parcel source) {
        name = source.readString();
        isChecked = source.readByte() != 0;

        // -1 is the sentinel for a null sortingType. Any other value is an ordinal, so it depends
        // on the declaration order of SortingOption. An ordinal outside the enum throws
        // ArrayIndexOutOfBoundsException.
        int sortOptionOrdinal = source.readInt();

        if (sortOptionOrdinal == -1) {
            sortingType = null;
        } else {
            sortingType = SortingOption.values()[sortOptionOrdinal];
        }
    }
    //endregion

    //========================
    //region Getters
    //========================

    /**
     * Gets {@link #FilterOption} name {@link String}.
     *
     * @return The {@link #FilterOption} name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets {@link #FilterOption} sorting type {@link SortingOption}.
     *
     * @return The {@link #FilterOption} sorting type.
     */
    public SortingOption getSortingType() {
        return sortingType;
    }

    /**
     * Checks if the {@link #FilterOption} is checked or not.
     *
     * @return The {@link #FilterOption} checkness {@link Boolean}.
     */
    public boolean isChecked() {
        return isChecked;
    }
    //endregion

    //========================
    //region Setters
    //========================

    /**
     * Sets the {@link #FilterOption} checkness.
     *
     * @param isChecked The {@link #FilterOption} checkness {@link Boolean}.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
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
        dest.writeString(name);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        // Stores the ordinal, or -1 for null, which the Parcel constructor decodes with
        // SortingOption.values().
        dest.writeInt(sortingType == null ? -1 : sortingType.ordinal());
    }

    /**
     * A {@link Parcelable.Creator}.
     */
    public static final Creator<FilterOption> CREATOR = new Parcelable.Creator<FilterOption>() {

        @Override
        public FilterOption createFromParcel(Parcel source) {
            return new FilterOption(source);
        }

        @Override
        public FilterOption[] newArray(int size) {
            return new FilterOption[size];
        }

    };
    //endregion
}
