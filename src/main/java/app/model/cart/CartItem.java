package app.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

import shop.model.Product2;

/**
 * This class models the selected {@link Product2} items stored in the Cart.
 */
public class CartItem implements Parcelable, Serializable {

    //========================
    //region Fields
    //========================

    /**
     * {@link #CartItem} unique {@link Long} identifier.
     */
    public long id;

    /**
     * {@link #CartItem} name {@link String}.
     */
    public String name;

    /**
     * {@link #CartItem} brand {@link String}.
     */
    public String brand;

    /**
     * {@link #CartItem} price {@link Double}.
     */
    public double price;
    /**
     * {@link #CartItem} price excluding tax {@link Double}.
     */
    @SerializedName("price_ex")
    public double priceEx;


    /**
     * {@link #CartItem} original price {@link Double}.
     */
    @SerializedName("originalprice")
    public double originalPrice;
    /**
     * {@link #CartItem} original price excluding tax {@link Double}.
     */
    @SerializedName("originalprice_ex")
    public double originalPriceEx;
    /**
     * {@link #CartItem} image url {@link String}.
     */
    @SerializedName("img")
    public String imgUrl;

    /**
     * The available {@link #CartItem} options.
     */
    public ArrayList<Product2.ProductOption> options;

    /**
     * Available variants. The main constructor leaves this null; it is filled only by setVariants
     * or by reading a Parcel.
     */
    public ArrayList<Product2.ProductVariant> variants;

    /**
     * The selected {@link #CartItem} variant id.
     */
    public String selectedVariantId;

    /**
     * The selected {@link #CartItem} option ids.
     */
    public ArrayList<String> selectedOptionsIds;

    /**
     * The selected {@link #CartItem} option values.
     */
    public ArrayList<String> selectedOptionsValues;

    /**
     * {@link #CartItem} tax rate {@link Double}.
     */
    @SerializedName("taxrate")
    public double taxRate;

    /**
     * {@link #CartItem} quantity {@link Integer}.
     */
    public int quantity;

    /**
     * Whether the product is a gift.
     */
    public boolean isGift;

    /**
     * Gift id.
     */
    public long giftId;

    /**
     * Starts at -1. The main constructor keeps that value, and it is written to and read from the
     * Parcel like the other fields.
     */
    public double fromAmount = -1;
    //endregion

    //========================
    //region Constructors
    //========================

    /**
     * Constructor.
     *
     * @param id                     {@link #CartItem} unique {@link Long} identifier.
     * @param name                   {@link #CartItem} name {@link String}.
     * @param brand                  {@link #CartItem} brand {@link String}.
     * @param price                  {@link #CartItem} price {@link Double}.
     * @param imgUrl                 {@link #CartItem} image url {@link String}.
     * @param selectedVariantId      The selected {@link #CartItem} variant id.
     * @param selectedOptionsIds     The selected {@link #CartItem} option ids.
     * @param selectedOptionsValues  The selected {@link #CartItem} option values.
     * @param taxRate                {@link #CartItem} tax rate {@link Double}.
     * @param originalPrice          {@link #CartItem} original price {@link Double}.
     */
    public CartItem(final long id, final String name, final String brand, final double price, final double priceEx, final double originalPrice, final double originalPriceEx,
                    final String imgUrl, final String selectedVariantId, ArrayList<String> selectedOptionsIds, final ArrayList<String> selectedOptionsValues, final double taxRate,
                    final int quantity) {
        // The lists are stored by reference, so later changes by the caller show up in this item.
        // options, variants, isGift, giftId and fromAmount keep their defaults: null, null, false,
        // 0 and -1.
        this.id = id;
        this.name = name;
        this.brand = brand;
        this.price = price;
        this.priceEx = priceEx;
        this.originalPrice = originalPrice;
        this.originalPriceEx = originalPriceEx;
        this.imgUrl = imgUrl;
        this.selectedVariantId = selectedVariantId;
        this.selectedOptionsIds = selectedOptionsIds;
        this.selectedOptionsValues = selectedOptionsValues;
        this.taxRate = taxRate;
        this.quantity = quantity;
    }

    /**
     * Constructor.
     *
     * @param source The source {@link Parcel}.
     */
    public CartItem(final Parcel source) {
        // Reads must follow exactly the order and types in writeToParcel. Adding, removing or
        // reordering a field on one side only shifts every later read.
        id = source.readLong();
        name = source.readString();
        brand = source.readString();
        price = source.readDouble();
        priceEx = source.readDouble();
        originalPrice = source.readDouble();
        originalPriceEx = source.readDouble();
        imgUrl = source.readString();
        // A list written as null comes back as null, not as an empty list.
        options = source.createTypedArrayList(Product2.ProductOption.CREATOR);
        variants = source.createTypedArrayList(Product2.ProductVariant.CREATOR);
        selectedVariantId = source.readString();
        selectedOptionsIds = source.createStringArrayList();
        selectedOptionsValues = source.createStringArrayList();
        taxRate = source.readDouble();
        quantity = source.readInt();
        // A boolean travels as one byte, and any non-zero byte reads as true.
        isGift = (source.readByte() != 0);
        giftId = source.readLong();
        fromAmount = source.readDouble();
    }
    //endregion

    //========================
    //region Getters
    //========================

    /**
     * Gets {@link #CartItem} id.
     *
     * @return The {@link #CartItem} id.
     */
    public long getId() {
        return id;
    }

    /**
     * Gets {@link #CartItem} name.
     *
     * @return The {@link #CartItem} name {@link String}.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets {@link #CartItem} brand.
     *
     * @return The {@link #CartItem} brand {@link String}.
     */
    public String getBrand() {
        return brand;
    }

    /**
     * Gets {@link #CartItem} price.
     *
     * @return The {@link #CartItem} price {@link Double}.
     */
    public double getPrice() {
        return price;
    }
    public double getPriceEx() {
        return priceEx;
    }

    /**
     * Gets {@link #CartItem} original price.
     *
     * @return The {@link #CartItem} original price {@link Double}.
     */
    public double getOriginalPrice() {
        return originalPrice;
    }
    public double getOriginalPriceEx() {
        return originalPriceEx;
    }

    /**
     * Gets {@link #CartItem} image url.
     *
     * @return The {@link #CartItem} image url {@link String}.
     */
    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Gets {@link #CartItem} available options.
     *
     * @return The {@link #CartItem} available options {@link ArrayList}.
     */
    public ArrayList<Product2.ProductOption> getOptions() {
        return options;
    }

    /**
     * Gets {@link #CartItem} available variants.
     *
     * @return The {@link #CartItem} available variants {@link ArrayList}.
     */
    public ArrayList<Product2.ProductVariant> getVariants() {
        return variants;
    }

    /**
     * Gets the selected {@link #CartItem} variant id.
     *
     * @return The selected {@link #CartItem} variant id {@link String}.
     */
    public String getSelectedVariantId() {
        return selectedVariantId;
    }

    /**
     * Gets the selected {@link #CartItem} option ids.
     *
     * @return The selected {@link #CartItem} option ids {@link ArrayList}.
     */
    public ArrayList<String> getSelectedOptionsIds() {
        return selectedOptionsIds;
    }

    /**
     * Gets the selected {@link #CartItem} option values.
     *
     * @return The selected {@link #CartItem} option values {@link ArrayList}.
     */
    public ArrayList<String> getSelectedOptionsValues() {
        return selectedOptionsValues;
    }

    /**
     * Calculates the {@link #CartItem} tax rate from the price and the price excluding tax, rounded to two decimals.
     *
     * @return The {@link #CartItem} tax rate {@link Double}, or 0 if the price excluding tax is 0.
     */
    public double getTaxRateManually() {
        if (priceEx != 0) {
            // The tax rate is derived from the two prices, and the taxRate field is ignored. For
            // example, price 121 and priceEx 100 give (121 - 100) / 100 = 0.21. new
            // BigDecimal(double) takes the exact binary value, which is then rounded half-up to
            // two decimals.
            return new BigDecimal((price - priceEx) / priceEx).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            // Skipping the division when priceEx is 0 avoids an infinite or NaN result.
            return 0;
        }
    }

    /**
     * Gets {@link #CartItem} quantity.
     *
     * @return The {@link #CartItem} quantity {@link Integer}.
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * Checks if the {@link #CartItem} product is a gift.
     *
     * @return Whether the {@link #CartItem} product is a gift or not.
     */
    public boolean isGift() {
        return isGift;
    }

    /**
     * Gets the {@link #CartItem} gift id.
     *
     * @return The {@link #CartItem} gift id {@link Long}.
     */
    public long getGiftId() {
        return giftId;
    }

    public double getFromAmount() {
        return fromAmount;
    }
    //endregion

    //========================
    //region Setters
    //========================

    /**
     * Sets the {@link #CartItem} options.
     *
     * @param options The options {@link ArrayList}.
     */
    public void setOptions(final ArrayList<Product2.ProductOption> options) {
        this.options = options;
    }

    /**
     * Sets the {@link Product2} selected variant id.
     *
     * @param selectedVariantId The {@link Product2} selected variant id {@link String}.
     */
    public void setSelectedVariantId(final String selectedVariantId) {
        this.selectedVariantId = selectedVariantId;
    }

    /**
     * Sets the {@link CartItem} variants.
     *
     * @param variants The variants {@link ArrayList}.
     */
    public void setVariants(final ArrayList<Product2.ProductVariant> variants) {
        this.variants = variants;
    }

    /**
     * Sets the {@link Product2} selected option ids.
     *
     * @param selectedOptionsIds The {@link Product2} selected option ids {@link ArrayList}.
     */
    public void setSelectedOptionsIds(final ArrayList<String> selectedOptionsIds) {
        this.selectedOptionsIds = selectedOptionsIds;
    }

    /**
     * Sets the {@link #CartItem} quantity.
     *
     * @param quantity The {@link #CartItem} quantity {@link Integer}.
     */
    public void setQuantity(final int quantity) {
        this.quantity = quantity;
    }

    /**
     * Sets whether the {@link #CartItem} product is a gift or not.
     *
     * @param isGift Whether the {@link #CartItem} product is a gift or not.
     */
    public void setGift(final boolean isGift) {
        this.isGift = isGift;
    }

    /**
     * Sets {@link #CartItem} gift id.
     *
     * @param giftId The {@link #CartItem} gift id {@link Long}.
     */
    public void setGiftId(final long giftId) {
        this.giftId = giftId;
    }

    public void setFromAmount(double fromAmount) {
        this.fromAmount = fromAmount;
    }
    //endregion

    //========================
    //region Overridden Methods
    //========================

    @Override
    public boolean equals(final Object object) {
        // Identity is the id alone, so two items with the same id but different variant, options
        // or quantity are equal. The class must match exactly, so a subclass instance is never
        // equal.
        if (this == object) {
            return true;
        }

        if (null != object && CartItem.class == object.getClass()) {
            return id == (((CartItem) object).id);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits, the same way Long.hashCode does. Hashing on id alone
        // keeps it consistent with equals.
        return (int) (id ^ (id >>> 32));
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
        // The write order must match the Parcel constructor field by field; change both together.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(brand);
        dest.writeDouble(price);
        dest.writeDouble(priceEx);
        dest.writeDouble(originalPrice);
        dest.writeDouble(originalPriceEx);
        dest.writeString(imgUrl);
        dest.writeTypedList(options);
        dest.writeTypedList(variants);
        dest.writeString(selectedVariantId);
        dest.writeStringList(selectedOptionsIds);
        dest.writeStringList(selectedOptionsValues);
        dest.writeDouble(taxRate);
        dest.writeInt(quantity);
        // Written as 1 or 0 so that the constructor's "!= 0" check restores it.
        dest.writeByte((byte) (this.isGift ? 1 : 0));
        dest.writeLong(giftId);
        dest.writeDouble(fromAmount);
    }

    /**
     * A {@link Parcelable.Creator}.
     */
    public static final Creator<CartItem> CREATOR = new Parcelable.Creator<CartItem>() {

        @Override
        public CartItem createFromParcel(Parcel source) {
            return new CartItem(source);
        }

        @Override
        public CartItem[] newArray(int size) {
            // Required by Parcelable.Creator to build typed arrays of this class.
            return new CartItem[size];
        }

    };
    //endregion
}
