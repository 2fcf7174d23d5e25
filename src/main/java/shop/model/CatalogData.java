/*
 * Carries the catalog payload: a flat list of light product records used for filtering and a tree
 * of categories used for the menu. Gson fills the fields, with SerializedName mapping JSON keys
 * such as productsdata and subcategories onto field names. CatalogData, Category and
 * ProductSummary each implement both Parcelable and Serializable. In each of them, writeToParcel
 * and the Parcel constructor must list fields in the same order, and the category tree is written
 * and read recursively through Category.CREATOR. Category can be copied three ways: a shallow copy
 * constructor, a shallow copy that sets a new nesting level, and a deep clone.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.shopping.api.SortingOption;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds catalog data for menu and filters for product list
 */
public class CatalogData implements Parcelable, Serializable {
    /**
     * Stays null when the JSON has no such key; writeTypedList then writes a null marker and the
     * Parcel constructor restores null, so callers of getProductsData must handle null.
     */
    @SerializedName("productsdata")
    public ArrayList<ProductSummary> productsData; // для фильтрации, меньше по размеру данные
    public ArrayList<Category> categories; // для меню

    /**
     * Leaves both lists null until they are assigned or filled in by deserialization.
     */
    public CatalogData() {}

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public ArrayList<ProductSummary> getProductsData() {
        return productsData;
    }

    /**
     * Category object, to describe product or page categorisation
     */
    public static class Category implements Parcelable, Serializable, Cloneable {
        public long id;
        public String name;
        @SerializedName("displaytype")
        public String displayType;
        /**
         * Raw sorting text as received; getSortingType maps it onto a SortingOption.
         */
        public String sorting;
        @SerializedName("img")
        public String imgUrl;
        public String url;
        @SerializedName("subcategories")
        public ArrayList<Category> subCategories;
        /**
         * Nesting depth in the category tree; the two-argument constructor is the only shown code
         * that assigns a chosen value, while the other copy paths carry the existing value over.
         */
        public int rootLevel;

        public int getRootLevel() {
            return rootLevel;
        }

        /**
         * Based on "displaytype" of category
         */
        public enum CategoryDisplayType {
            /**
             * Each constant's id holds the raw displaytype string, and getDisplayType returns that
             * raw string, so code that checks a category's type compares the string against a
             * constant's id.
             */
            PRODUCTS("products"), TEXTPAGE("textpage"), SUBCATEGORY("subcategories");
            public String id;

            CategoryDisplayType(String id) {
                this.id = id;
            }

            public String getId() {
                return id;
            }
        }


        /**
         * Copy constructor
         * Makes copy only for first level
         *
         * @param other
         */
        public Category(Category other) {
            // Copies every field, but subCategories points at the same list as in other, so adding
            // or removing children through either object changes both; clone gives an independent
            // tree.
            this.id = other.getId();
            this.name = other.getName();
            this.displayType = other.getDisplayType();
            this.sorting = other.getSorting();
            this.imgUrl = other.getImgUrl();
            this.url = other.getUrl();
            this.subCategories = other.getSubCategories();
            rootLevel = other.getRootLevel();

        }

        /**
         * Makes deep copy
         *
         * @return copy of the object
         */
        @Override
        public Object clone(){
            Category toReturn = null;
            try {
                // super.clone copies every field shallowly, including id, rootLevel and the
                // subCategories reference; that reference is replaced below.
                toReturn = (Category) super.clone();
                if (this.subCategories != null) {
                    // Each child is cloned recursively, so a tree three levels deep yields three
                    // levels of new Category objects; a null list is left null in the copy.
                    ArrayList<Category> clonedSubCategories = new ArrayList<>(this.subCategories.size());
                    for (Category sub : this.subCategories) {
                        clonedSubCategories.add( (Category) sub.clone());
                    }
                    toReturn.setSubCategories(clonedSubCategories);
                }
            } catch (CloneNotSupportedException e) {
                // Category implements Cloneable, so super.clone does not throw here; if it ever
                // did, the error goes to Crashlytics and the method returns null.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace(); // не должно вызываться
            }
            return toReturn;
        }

        /**
         * Constructor with adding root level
         *
         * @param other to copy data from
         * @param rootLevel nested level in the category tree
         */
        public Category(Category other, int rootLevel) {
            // Same shallow copy as the one-argument constructor, except that rootLevel comes from
            // the argument; children in the shared list keep their own rootLevel values unchanged.
            this.id = other.getId();
            this.name = other.getName();
            this.displayType = other.getDisplayType();
            this.sorting = other.getSorting();
            this.imgUrl = other.getImgUrl();
            this.url = other.getUrl();
            this.subCategories = other.getSubCategories();
            this.rootLevel = rootLevel;

        }

        public String getDisplayType() {
            return displayType;
        }

        public long getId() {
            return id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getName() {
            return name;
        }

        public String getSorting() {
            return sorting;
        }

        public SortingOption getSortingType() {
            // Returns the first SortingOption, in declaration order, whose value equals the
            // trimmed sorting text ignoring case, or null when sorting is null, blank or matches
            // none; for example " Name " trims to "Name" and would match an option whose value is
            // "name".
            SortingOption retVal = null;
            if (this.sorting != null && !this.sorting.trim().isEmpty()) {
                for (SortingOption val : SortingOption.values()) {
                    if (this.sorting.trim().equalsIgnoreCase(val.value)) {
                        retVal = val;
                        break;
                    }
                }
            }
            return retVal;
        }

        public ArrayList<Category> getSubCategories() {
            return subCategories;
        }

        /**
         * Replaces the list reference without copying it; clone relies on this to attach the
         * freshly cloned children.
         */
        public void setSubCategories(ArrayList<Category> subCategories) {
            this.subCategories = subCategories;
        }

        public String getUrl() {
            return url;
        }


        /*PARCEABLE*/
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here must match the Category(Parcel) constructor exactly;
            // writeTypedList calls each child's own writeToParcel, so the whole subtree goes into
            // the parcel.
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(displayType);
            dest.writeString(sorting);
            dest.writeString(imgUrl);
            dest.writeString(url);
            dest.writeTypedList(this.subCategories);
            dest.writeInt(rootLevel);
        }

        public Category(Parcel in ) {

            this.id = in.readLong();
            this.name = in.readString();
            this.displayType = in.readString();
            this.sorting = in.readString();
            this.imgUrl = in.readString();
            this.url = in.readString();
            this.subCategories = in.createTypedArrayList(CREATOR); // рекурсивное считывание дерева категорий
            // rootLevel was written after the subtree, so it is read only after every child has
            // been read.
            rootLevel = in.readInt();

        }

        /**
         * createTypedArrayList in the Parcel constructor also uses this CREATOR, which is how
         * nested subcategories are rebuilt at every depth.
         */
        public static final Creator<Category> CREATOR = new Creator<Category>() {
            @Override
            public Category createFromParcel(Parcel in) {
                return new Category(in);
            }

            @Override
            public Category[] newArray(int size) {
                return new Category[size];
            }
        };
    }

    /*PARCEABLE*/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes products before categories; the Parcel constructor reads them back in that order
        // with the matching CREATORs.
        dest.writeTypedList(this.productsData);
        dest.writeTypedList(this.categories);
    }

    public CatalogData(Parcel in ) {

        this.productsData = in.createTypedArrayList(ProductSummary.CREATOR);
        this.categories = in.createTypedArrayList(Category.CREATOR);

    }

    public static final Creator<CatalogData> CREATOR = new Creator<CatalogData>() {
        @Override
        public CatalogData createFromParcel(Parcel in) {
            return new CatalogData(in);
        }

        @Override
        public CatalogData[] newArray(int size) {
            return new CatalogData[size];
        }
    };


    /**
     * Light product record holding the id, price, display count and the ids of the product's
     * categories and filter values, which the product list can test against when filtering.
     */
    public static class ProductSummary implements Parcelable, Serializable {
        public long id; // код товара в бд
        @SerializedName("price")
        public double price;
        /**
         * pc and pfv arrive as JSON arrays of ids; writeLongArray and createLongArray keep a null
         * array null across a parcel.
         */
        @SerializedName("pc")
        public long[] productCategoriesIds; // список категорий продукта
        @SerializedName("pfv")
        public long[] productFilterValuesIds; // коды значений фильтров
        public long hits; // показы продукта

        public long getHits() {
            return hits;
        }

        public long getId() {
            return id;
        }

        public double getPrice() {
            return price;
        }

        public long[] getProductCategoriesIds() {
            return productCategoriesIds;
        }

        public long[] getProductFilterValuesIds() {
            return productFilterValuesIds;
        }

        /*PARCEABLE*/
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order id, price, category ids, filter value ids, hits must stay identical to the
            // reads in the Parcel constructor, or values land in the wrong fields.
            dest.writeLong(this.id);
            dest.writeDouble(this.price);
            dest.writeLongArray(this.productCategoriesIds);
            dest.writeLongArray(this.productFilterValuesIds);
            dest.writeLong(this.hits);
        }

        public ProductSummary(Parcel in ) {
            this.id = in.readLong();
            this.price = in.readDouble();
            this.productCategoriesIds = in.createLongArray();
            this.productFilterValuesIds = in.createLongArray();
            this.hits = in.readLong();
        }

        public static final Creator<CatalogData.ProductSummary> CREATOR = new Creator<CatalogData.ProductSummary>() {
            @Override
            public CatalogData.ProductSummary createFromParcel(Parcel in) {
                return new CatalogData.ProductSummary(in);
            }

            @Override
            public CatalogData.ProductSummary[] newArray(int size) {
                return new CatalogData.ProductSummary[size];
            }
        };
    }
}
