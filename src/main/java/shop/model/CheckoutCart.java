/*
 * Holds a checkout cart as two lists, product variant sets and gifts, that Gson fills from JSON
 * and that Android can pass between components as a Parcel. Each gift carries its id, name, a
 * fromAmount threshold and its own list of CartItem products, and can stamp its gift data onto
 * those items. Parcelling writes products before gifts, and the Parcel constructor reads them back
 * in that same order, so the two must always change together.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.model.cart.CartItem;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckoutCart implements Parcelable, Serializable
{
    public ArrayList<ProductVariantSet> products;
    public ArrayList<CartGift> gifts;

    public static class CartGift implements Parcelable, Serializable
    {
        public long id;
        public String name;
        @SerializedName("fromamount")
        public double fromAmount;
        public ArrayList<CartItem> products;

        public CartGift(Parcel parcel)
        {
            this.id = parcel.readLong();
            this.name = parcel.readString();
            this.fromAmount = parcel.readDouble();
            this.products = parcel.createTypedArrayList(CartItem.CREATOR);
        }

        /**
         * Copy constructor: the new gift gets its own ArrayList, so adding or removing items on
         * one gift does not touch the other's list, but the CartItem objects inside are shared by
         * both gifts.
         */
        public CartGift(CartGift giftItem)
        {
            this.id = giftItem.id;
            this.name = giftItem.name;
            this.fromAmount = giftItem.fromAmount;
            this.products = new ArrayList<>(giftItem.products);
        }

        public double getFromAmount()
        {
            return fromAmount;
        }

        public long getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public ArrayList<CartItem> getProducts()
        {
            return products;
        }

        /**
         * Stamps every product of this gift with the given id, the gift flag and this gift's
         * fromAmount; the id comes from the caller and is not read from this.id, so a caller can
         * pass a different one.
         */
        public void markProductsAsGift(long giftId)
        {
            for (CartItem product : products)
            {
                product.setGiftId(giftId);
                product.setGift(true);
                product.setFromAmount(this.fromAmount);
            }
        }

        public static final Creator<CartGift> CREATOR = new Creator<CartGift>()
        {
            @Override
            public CartGift createFromParcel(Parcel in)
            {
                return new CartGift(in);
            }

            @Override
            public CartGift[] newArray(int size)
            {
                return new CartGift[size];
            }
        };

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeLong(this.id);
            dest.writeString(this.name);
            dest.writeDouble(this.fromAmount);
            dest.writeTypedList(this.products);
        }
    }

    public ArrayList<CartGift> getGifts()
    {
        return gifts;
    }

    public ArrayList<ProductVariantSet> getProducts()
    {
        return products;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // A null list is written as a -1 length, which createTypedArrayList turns back into null
        // in the Parcel constructor, so a missing list survives the round trip as null rather than
        // empty.
        dest.writeTypedList(this.products);
        dest.writeTypedList(this.gifts);
    }

    public CheckoutCart(Parcel in)
    {
        this.products = in.createTypedArrayList(ProductVariantSet.CREATOR);
        this.gifts = in.createTypedArrayList(CartGift.CREATOR);
    }

    public static final Creator<CheckoutCart> CREATOR = new Creator<CheckoutCart>()
    {
        @Override
        public CheckoutCart createFromParcel(Parcel in)
        {
            return new CheckoutCart(in);
        }

        @Override
        public CheckoutCart[] newArray(int size)
        {
            return new CheckoutCart[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }
}
