package app.cache;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.model.cart.CategoryFilter;
import app.model.cart.PriceFilter;
import app.model.cart.ProductFilter;

/**
 * The filter screen's lists kept between screens: the category filters, the price filter and the
 * other (brand or value) filters.
 */
public class ItemBundle implements Parcelable {

    public ArrayList<CategoryFilter> primary;
    public PriceFilter meta;
    public ArrayList<ProductFilter> secondary;

    public ItemBundle(ArrayList<CategoryFilter> primary, PriceFilter meta, ArrayList<ProductFilter> secondary) {
        this.primary = primary;
        this.meta = meta;
        this.secondary = secondary;
    }

    /**
     * Reads in exactly the order writeToParcel writes: primary, meta, secondary. Changing one side
     * alone garbles the data, including bundles already stored in the cache table.
     */
    protected ItemBundle(Parcel in) {
        primary = in.createTypedArrayList(CategoryFilter.CREATOR);
        // meta may be null; readParcelable gives back null for a null written by writeParcelable.
        meta = in.readParcelable(PriceFilter.class.getClassLoader());
        secondary = in.createTypedArrayList(ProductFilter.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as null and read back as null, not as an empty list.
        dest.writeTypedList(primary);
        dest.writeParcelable(meta, flags);
        dest.writeTypedList(secondary);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemBundle> CREATOR = new Creator<ItemBundle>() {
        @Override
        public ItemBundle createFromParcel(Parcel in) {
            return new ItemBundle(in);
        }

        @Override
        public ItemBundle[] newArray(int size) {
            return new ItemBundle[size];
        }
    };
}
