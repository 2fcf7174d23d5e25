/*
 * Holds a purchase order's identifier, paired amounts and tax lines for display. Gson maps it from
 * the same lowercase JSON keys as PurchaseOrder, and it travels between Android components through
 * Parcel or Java serialization. Its fields and parcel layout match PurchaseOrderSummary exactly,
 * and neither class carries delivery methods.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchaseOrderView implements Parcelable, Serializable {
    @SerializedName(value = "purchaseorderid") public long purchaseOrderId;
    @SerializedName(value = "purchaseorderidentifier") public String purchaseOrderIdentifier;
    @SerializedName(value = "deliverycosts") public double deliveryCosts;
    @SerializedName(value = "deliverycosts_ex") public double deliveryCostsEx;
    @SerializedName(value = "discountamount") public double discountAmount;
    /**
     * Gson fills this field only from the key spelled exactly disctounamount_ex.
     */
    @SerializedName(value = "disctounamount_ex") public double discountAmountEx;
    @SerializedName(value = "subtotalamount") public double subtotalAmount;
    @SerializedName(value = "subtotalamount_ex") public double subtotalAmountEx;
    @SerializedName(value = "totalamount") public double totalAmount;
    @SerializedName(value = "totalamount_ex") public double totalAmountEx;
    /**
     * Each tax line is a PurchaseOrder.TaxAmount. The list is null when the JSON omits it, and a
     * null list stays null through a parcel round trip.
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
     * Returns the stored list, not a copy, so changes through it affect this view.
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
     * Writes fields in a fixed order that the Parcel constructor reads back one for one. Any write
     * added, dropped or moved without the matching read misaligns every later value.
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
     * Reads a view back in writeToParcel's order, using TaxAmount.CREATOR to build each tax line.
     */
    public PurchaseOrderView(Parcel in) {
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
     * Static CREATOR that Android uses to rebuild views from a parcel. newArray only allocates an
     * empty array of the given size.
     */
    public static final Creator<PurchaseOrderView> CREATOR = new Creator<PurchaseOrderView>() {
        @Override
        public PurchaseOrderView createFromParcel(Parcel source) {
            return new PurchaseOrderView(source);
        }

        @Override
        public PurchaseOrderView[] newArray(int size) {
            return new PurchaseOrderView[size];
        }
    };
}
