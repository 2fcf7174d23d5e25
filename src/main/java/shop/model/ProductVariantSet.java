/*
 * Groups the variants and options of one main product, identified by id. The set can be passed
 * between Android components as a Parcelable or kept as a Serializable.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Набор вариантов товара и вариантов опций
 */
public class ProductVariantSet implements Parcelable, Serializable {
    public long id; // идентификатор основного товара
    public ArrayList<Product2.ProductVariant> variants;
    public ArrayList<Product2.ProductOption> options;

    public ArrayList<Product2.ProductOption> getOptions() {
        return options;
    }

    /**
     * Returns id, the main product's id, under a product-specific name.
     */
    public long getProductId() {
        return id;
    }

    public ArrayList<Product2.ProductVariant> getVariants() {
        return variants;
    }

    /*PARCEABLE*/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, variants, options must match the Parcel constructor; null lists are
        // written as null markers and read back as null.
        dest.writeLong(id);
        dest.writeTypedList(variants);
        dest.writeTypedList(options);
    }

    public ProductVariantSet(Parcel in ) {
        this.id = in.readLong();
        this.variants = in.createTypedArrayList(Product2.ProductVariant.CREATOR);
        this.options = in.createTypedArrayList(Product2.ProductOption.CREATOR);

    }

    public static final Creator<ProductVariantSet> CREATOR = new Creator<ProductVariantSet>() {
        @Override
        public ProductVariantSet createFromParcel(Parcel in) {
            return new ProductVariantSet(in);
        }

        @Override
        public ProductVariantSet[] newArray(int size) {
            return new ProductVariantSet[size];
        }
    };

}
