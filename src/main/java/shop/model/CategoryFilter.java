/*
 * Holds the filters a product list can offer and how many products fall under each: category and
 * brand names, a price range, per-category and per-brand counts, a total and the products
 * themselves. Gson maps the JSON keys through SerializedName, and the object can travel between
 * Android components as a Parcelable or be kept as a Serializable. The nested FilterCount pairs an
 * id with a product count, and both lists of counts are written and read through
 * FilterCount.CREATOR.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Object based values to show available filters in product list view
 * and numbers of products within each filter value
 */
public class CategoryFilter implements Parcelable, Serializable {
    @SerializedName("categoryname")
    public String categoryName;
    @SerializedName("minprice")
    public double minPrice; // значения от меньшего до большего соответственно
    @SerializedName("maxprice")
    public double maxPrice; // значения от меньшего до большего соответственно
    @SerializedName("productcategories")
    public ArrayList<FilterCount> productCategories;
    @SerializedName("brandname")
    public String brandName;
    public ArrayList<FilterCount> brands; // список id производителей с их количеством
    @SerializedName("numberofproducts")
    public int numberOfProducts;

    public ArrayList<Product> products;

    public CategoryFilter() {}

    public ArrayList<Product> getProducts() {
        // Creates and stores an empty list on first use, so callers never get null here and items
        // they add are seen on later calls.
        if (products == null) products = new ArrayList<>();
        return products;
    }

    public String getBrandName() {
        return brandName;
    }

    public ArrayList<FilterCount> getBrands() {
        return brands;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public int getNumberOfProducts() {
        return numberOfProducts;
    }

    /**
     * Product categories with their numbers of products
     *
     * @return list of the category counts
     */
    public ArrayList<FilterCount> getProductCategories() {
        // May return null: only the setter swaps null for an empty list, and deserialization or
        // the parcel can leave the field null.
        return this.productCategories;
    }

    public void setProductCategories(ArrayList<FilterCount> productCategories) {
        // A null argument becomes a new empty list, so after this call getProductCategories
        // returns a list until the public field is assigned again.
        this.productCategories = productCategories == null ? new ArrayList<>() : productCategories;
    }

    /*PARCEABLE*/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the declaration order, with brandName second; the Parcel
        // constructor must read in exactly this order or values shift into the wrong fields.
        dest.writeString(this.categoryName);
        dest.writeString(this.brandName);
        dest.writeDouble(this.minPrice);
        dest.writeDouble(this.maxPrice);
        dest.writeTypedList(this.productCategories);
        dest.writeTypedList(this.brands);
        dest.writeInt(this.numberOfProducts);
        dest.writeTypedList(this.products);
    }

    public CategoryFilter(Parcel in ) {
        this.categoryName = in.readString();
        this.brandName = in.readString();
        this.minPrice = in.readDouble();
        this.maxPrice = in.readDouble();
        this.productCategories = in.createTypedArrayList(FilterCount.CREATOR);
        this.brands = in.createTypedArrayList(FilterCount.CREATOR);
        this.numberOfProducts = in.readInt();
        // A null products list written by writeTypedList comes back null here, and getProducts
        // later turns it into an empty list.
        this.products = in.createTypedArrayList(Product.CREATOR);

    }

    public static final Creator<CategoryFilter> CREATOR = new Creator<CategoryFilter>() {
        @Override
        public CategoryFilter createFromParcel(Parcel in) {
            return new CategoryFilter(in);
        }

        @Override
        public CategoryFilter[] newArray(int size) {
            return new CategoryFilter[size];
        }
    };

    /**
     * For filters values identified by IDs, with their counts.
     */
    public static class FilterCount implements Parcelable, Serializable {
        public long id;
        public int count;

        /**
         * Reads id as a long and then count as an int, matching the order in writeToParcel.
         */
        public FilterCount(Parcel in ) {
            id = in.readLong();
            count = in.readInt();
        }

        public int getCount() {
            return count;
        }

        public long getId() {
            return id;
        }

        /*PARCEABLE*/
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeInt(count);
        }

        public static final Creator<CategoryFilter.FilterCount> CREATOR = new Creator<CategoryFilter.FilterCount>() {
            @Override
            public CategoryFilter.FilterCount createFromParcel(Parcel in) {
                return new CategoryFilter.FilterCount(in);
            }

            @Override
            public CategoryFilter.FilterCount[] newArray(int size) {
                return new CategoryFilter.FilterCount[size];
            }
        };
    }
}
