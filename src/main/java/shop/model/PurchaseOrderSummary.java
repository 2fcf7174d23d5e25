/*
 * Holds a purchase order's identifier, paired amounts and tax lines. Gson fills it from the same
 * lowercase JSON keys that PurchaseOrder uses, and it moves between Android components through
 * Parcel or Java serialization. It has every PurchaseOrder field except the delivery methods. Its
 * parcel layout matches the first eleven values PurchaseOrder writes.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchaseOrderSummary implements Parcelable, Serializable {
    @SerializedName(value = "purchaseorderid") public long purchaseOrderId;
    @SerializedName(value = "purchaseorderidentifier") public String purchaseOrderIdentifier;
    @SerializedName(value = "deliverycosts") public double deliveryCosts;
    @SerializedName(value = "deliverycosts_ex") public double deliveryCostsEx;
    @SerializedName(value = "discountamount") public double discountAmount;
    /**
     * Gson reads this field only from the key spelled exactly disctounamount_ex.
     */
    @SerializedName(value = "disctounamount_ex") public double discountAmountEx;
    @SerializedName(value = "subtotalamount") public double subtotalAmount;
    @SerializedName(value = "subtotalamount_ex") public double subtotalAmountEx;
    @SerializedName(value = "totalamount") public double totalAmount;
    @SerializedName(value = "totalamount_ex") public double totalAmountEx;
    /**
     * Tax lines reuse PurchaseOrder.TaxAmount. The list stays null when the JSON lacks it, and
     * null survives parceling.
     */
    @SerializedName(value = "taxamounts") public ArrayList<PurchaseOrder.TaxAmount> taxAmounts;

    public double getDeliveryCosts() {
        return deliveryCosts;
    }

    public double getDeliveryCostsEx() {
        return deliveryCostsEx;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getDiscountAmountEx() {
        return discountAmountEx;
    }

    public long getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public String getPurchaseOrderIdentifier() {
        return purchaseOrderIdentifier;
    }

    public double getSubtotalAmount() {
        return subtotalAmount;
    }

    public double getSubtotalAmountEx() {
        return subtotalAmountEx;
    }

    /**
     * Returns the stored list itself, so edits made through it change this summary.
     */
    public ArrayList<PurchaseOrder.TaxAmount> getTaxAmounts() {
        return taxAmounts;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getTotalAmountEx() {
        return totalAmountEx;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out in a fixed sequence that the Parcel constructor reads back one for one. A
     * write added or moved without the matching read shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
    }

    /**
     * Rebuilds a summary from writeToParcel's output in the same sequence, with TaxAmount.CREATOR
     * creating each tax line.
     */
    public PurchaseOrderSummary(Parcel in) {
        this.purchaseOrderId = in.readLong();
        this.purchaseOrderIdentifier = in.readString();
        this.deliveryCosts = in.readDouble();
        this.deliveryCostsEx = in.readDouble();
        this.discountAmount = in.readDouble();
        this.discountAmountEx = in.readDouble();
        this.subtotalAmount = in.readDouble();
        this.subtotalAmountEx = in.readDouble();
        this.totalAmount = in.readDouble();
        this.totalAmountEx = in.readDouble();
        this.taxAmounts = in.createTypedArrayList(PurchaseOrder.TaxAmount.CREATOR);
    }

    /**
     * Android finds this static CREATOR to rebuild summaries from a parcel. newArray only
     * allocates an empty array.
     */
    public static final Creator<PurchaseOrderSummary> CREATOR = new Creator<PurchaseOrderSummary>() {
        @Override
        public PurchaseOrderSummary createFromParcel(Parcel source) {
            return new PurchaseOrderSummary(source);
        }

        @Override
        public PurchaseOrderSummary[] newArray(int size) {
            return new PurchaseOrderSummary[size];
        }
    };
}
