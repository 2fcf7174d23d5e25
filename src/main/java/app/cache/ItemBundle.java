/*
 * Carries the filter screen's state, the category filters, the price filter and the product
 * filters, through an Android Parcel so that it can be handed between screens. writeToParcel
 * writes the three values and the Parcel constructor reads them back, which CREATOR calls when a
 * bundle is unparcelled.
 */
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

    public ArrayList<CategoryFilter> categoryFilters;
    public PriceFilter priceFilter;
    public ArrayList<ProductFilter> productFilters;

    public ItemBundle(ArrayList<CategoryFilter> categoryFilters, PriceFilter priceFilter, ArrayList<ProductFilter> productFilters) {
        this.categoryFilters = categoryFilters;
        this.priceFilter = priceFilter;
        this.productFilters = productFilters;
    }

    /**
     * Reads in exactly the order writeToParcel writes: category list, price filter, product list.
     * Reordering either side shifts every later read onto the wrong bytes.
     */
    protected ItemBundle(Parcel in) {
        categoryFilters = in.createTypedArrayList(CategoryFilter.CREATOR);
        priceFilter = in.readParcelable(PriceFilter.class.getClassLoader());
        productFilters = in.createTypedArrayList(ProductFilter.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(categoryFilters);
        // writeParcelable records the concrete class name, so readParcelable can rebuild a
        // PriceFilter with its class loader, and it also accepts a null filter.
        dest.writeParcelable(priceFilter, flags);
        dest.writeTypedList(productFilters);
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
