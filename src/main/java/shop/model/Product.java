/*
 * Represents a catalog product with pricing, rating, image and stock data as Gson reads it from
 * JSON, plus a quantity field the app sets locally. Instances move between Android components as
 * Parcels, with the nested Stock parcelled inside them. Equality depends only on id and name, so
 * products match in collections even when price or quantity differ.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Product implements Parcelable, Serializable {

    public long id;

    public String name;

    public String brand;

    @SerializedName("defaultvariant")
    public Stock defaultVariant;

    public double price;

    @SerializedName("price_ex")
    public double priceEx;

    @SerializedName("many_prices")
    public boolean manyPrices;

    @SerializedName("originalprice")
    public double originalPrice;

    @SerializedName("originalprice_ex")
    public double originalPriceEx;

    @SerializedName("discountpercentage")
    public double discountPercentage;

    @SerializedName("img")
    public String imgUrl;

    @SerializedName("averagerating")
    public float averageRating;

    @SerializedName("numberofratings")
    public int numberOfRatings;

    /**
     * Starts at 1 for objects made with the no-arg constructor. The Parcel constructor replaces it
     * with the parcelled value, and setQuantity changes it.
     */
    public int quantity = 1;

    public Product() {
    }

    /**
     * Reads the fields in exactly the sequence writeToParcel writes them. The boolean arrives as a
     * byte, where any nonzero value means true.
     */
    public Product(Parcel in) {
        id = in.readLong();
        name = in.readString();
        brand = in.readString();
        // Passes Stock's class loader so the nested parcelable's class name can be resolved; a
        // null variant reads back as null.
        defaultVariant = in.readParcelable(Stock.class.getClassLoader());
        price = in.readDouble();
        priceEx = in.readDouble();
        manyPrices = in.readByte() != 0;
        originalPrice = in.readDouble();
        originalPriceEx = in.readDouble();
        discountPercentage = in.readDouble();
        imgUrl = in.readString();
        averageRating = in.readFloat();
        numberOfRatings = in.readInt();
        quantity = in.readInt();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact Product class, so a subclass instance never equals a Product even
        // with the same id and name.
        if (obj == null || Product.class != obj.getClass()) {
            return false;
        }

        Product product = (Product) obj;

        // Only id and name count; price, quantity and all other fields are ignored. Two null names
        // compare equal.
        if (id != product.id) return false;
        return name != null ? name.equals(product.name) : product.name == null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR with its upper half. For example, id 5 gives 5,
        // and a null name then gives 31 * 5 + 0 = 155. It uses the same fields as equals, so equal
        // products get equal hashes.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    public float getAverageRating() {
        return averageRating;
    }

    public String getBrand() {
        return brand;
    }

    public Stock getDefaultVariant() {
        return defaultVariant;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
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

    public int getNumberOfRatings() {
        return numberOfRatings;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public double getOriginalPriceEx() {
        return originalPriceEx;
    }

    public double getPrice() {
        return price;
    }

    public double getPriceEx() {
        return priceEx;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isManyPrices() {
        return manyPrices;
    }

    /**
     * A product counts as on sale only when discountPercentage is above zero; zero or a negative
     * value gives false.
     */
    public boolean isSale() {
        return discountPercentage > 0d;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(brand);
        dest.writeParcelable(defaultVariant, flags);
        dest.writeDouble(price);
        dest.writeDouble(priceEx);
        // Stores the flag as byte 1 or 0; the constructor reads it back by comparing with 0.
        dest.writeByte((byte) (manyPrices ? 1 : 0));
        dest.writeDouble(originalPrice);
        dest.writeDouble(originalPriceEx);
        dest.writeDouble(discountPercentage);
        dest.writeString(imgUrl);
        dest.writeFloat(averageRating);
        dest.writeInt(numberOfRatings);
        dest.writeInt(quantity);
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };


    public static class Stock implements Parcelable, Serializable {

        @SerializedName("isbackorder")
        public boolean isBackorder;

        @SerializedName("instock")
        public int inStock;

        public Stock(Parcel in) {
            isBackorder = in.readByte() != 0;
            inStock = in.readInt();
        }

        /**
         * Clamps negative stock to zero: -3 returns 0, while 4 returns 4. The raw field keeps the
         * negative value.
         */
        public int getInStock() {
            return inStock < 0 ? 0 : inStock;
        }

        public boolean isBackorder() {
            return isBackorder;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (isBackorder ? 1 : 0));
            dest.writeInt(inStock);
        }

        public static final Creator<Stock> CREATOR = new Creator<Stock>() {
            @Override
            public Stock createFromParcel(Parcel in) {
                return new Stock(in);
            }

            @Override
            public Stock[] newArray(int size) {
                return new Stock[size];
            }
        };
    }
}
