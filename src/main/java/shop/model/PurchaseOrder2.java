/*
 * Holds the amounts of a purchase order, its tax amount list and its delivery method choices,
 * filled by Gson from the annotated JSON keys and moved through a Parcel. Each amount comes as a
 * pair of a plain field and an _ex field. The Parcel constructor and writeToParcel keep one field
 * order: the id, the identifier, the eight doubles, the tax list, then the delivery array. It has
 * the fields of PurchaseOrderSummary2 plus the delivery methods.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchaseOrder2 implements Parcelable, Serializable
{
    public PurchaseOrder2(Parcel parcel)
    {
        this.purchaseOrderId = parcel.readLong();
        this.purchaseOrderIdentifier = parcel.readString();
        this.deliveryCosts = parcel.readDouble();
        this.deliveryCostsEx = parcel.readDouble();
        this.discountAmount = parcel.readDouble();
        this.discountAmountEx = parcel.readDouble();
        this.subtotalAmount = parcel.readDouble();
        this.subtotalAmountEx = parcel.readDouble();
        this.totalAmount = parcel.readDouble();
        this.totalAmountEx = parcel.readDouble();
        // Tax amounts use the TaxAmount CREATOR of PurchaseOrder; a null list written as -1 comes
        // back as null.
        this.taxAmounts = parcel.createTypedArrayList(PurchaseOrder.TaxAmount.CREATOR);
        // Delivery methods are stored as an array, not a list, so this uses createTypedArray with
        // PurchaseOrder.DeliveryMethod.CREATOR to match writeTypedArray; a null array written
        // there comes back as null.
        this.deliveryMethods = parcel.createTypedArray(PurchaseOrder.DeliveryMethod.CREATOR);
    }

    @SerializedName("purchaseorderid")
    public long purchaseOrderId;

    @SerializedName("purchaseorderidentifier")
    public String purchaseOrderIdentifier;

    @SerializedName("deliverycosts")
    public double deliveryCosts;

    @SerializedName("deliverycosts_ex")
    public double deliveryCostsEx;

    @SerializedName("discountamount")
    public double discountAmount;

    /**
     * Gson binds only the exact key written here; if the JSON lacks it, the field keeps its
     * default of 0.0.
     */
    @SerializedName("disctounamount_ex")
    public double discountAmountEx;

    @SerializedName("subtotalamount")
    public double subtotalAmount;

    @SerializedName("subtotalamount_ex")
    public double subtotalAmountEx;

    @SerializedName("totalamount")
    public double totalAmount;

    @SerializedName("totalamount_ex")
    public double totalAmountEx;

    @SerializedName("taxamounts")
    public ArrayList<PurchaseOrder.TaxAmount> taxAmounts;

    @SerializedName("deliverymethods")
    public PurchaseOrder.DeliveryMethod[] deliveryMethods;

    public double getDeliveryCosts()
    {
        return deliveryCosts;
    }

    public double getDeliveryCostsEx()
    {
        return deliveryCostsEx;
    }

    public PurchaseOrder.DeliveryMethod[] getDeliveryMethods()
    {
        return deliveryMethods;
    }

    public double getDiscountAmount()
    {
        return discountAmount;
    }

    public double getDiscountAmountEx()
    {
        return discountAmountEx;
    }

    public long getPurchaseOrderId()
    {
        return purchaseOrderId;
    }

    public String getPurchaseOrderIdentifier()
    {
        return purchaseOrderIdentifier;
    }

    public double getSubtotalAmount()
    {
        return subtotalAmount;
    }

    public double getSubtotalAmountEx()
    {
        return subtotalAmountEx;
    }

    public ArrayList<PurchaseOrder.TaxAmount> getTaxAmounts()
    {
        return taxAmounts;
    }

    public double getTotalAmount()
    {
        return totalAmount;
    }

    public double getTotalAmountEx()
    {
        return totalAmountEx;
    }


    public static final Creator<PurchaseOrder2> CREATOR = new Creator<PurchaseOrder2>()
    {
        @Override
        public PurchaseOrder2 createFromParcel(Parcel in)
        {
            return new PurchaseOrder2(in);
        }

        @Override
        public PurchaseOrder2[] newArray(int size)
        {
            return new PurchaseOrder2[size];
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
        // This field order is the contract the Parcel constructor reads by; the eight doubles
        // carry no markers in the stream, so swapping two of them here without the matching swap
        // there would silently exchange their values.
        dest.writeLong(this.purchaseOrderId);
        dest.writeString(this.purchaseOrderIdentifier);
        dest.writeDouble(this.deliveryCosts);
        dest.writeDouble(this.deliveryCostsEx);
        dest.writeDouble(this.discountAmount);
        dest.writeDouble(this.discountAmountEx);
        dest.writeDouble(this.subtotalAmount);
        dest.writeDouble(this.subtotalAmountEx);
        dest.writeDouble(this.totalAmount);
        dest.writeDouble(this.totalAmountEx);
        dest.writeTypedList(this.taxAmounts);
        // flags are passed on to each delivery method's own writeToParcel.
        dest.writeTypedArray(this.deliveryMethods, flags);
    }
}
