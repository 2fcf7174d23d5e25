/*
 * Carries the order number, payment amount, payment URL and order id that Gson reads from the JSON
 * keys named in the annotations, and moves them through a Parcel.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentRedirect implements Parcelable, Serializable
{
    /**
     * Reads the four fields in exactly the order writeToParcel writes them: string, double,
     * string, string; reordering either side without the other shifts every later value into the
     * wrong field.
     */
    public PaymentRedirect(Parcel parcel)
    {
        this.orderNumber = parcel.readString();
        this.paymentAmount = parcel.readDouble();
        this.paymentUrl = parcel.readString();
        this.orderId = parcel.readString();
    }

    @SerializedName("ordernumber")
    public String orderNumber;

    @SerializedName("paymentamount")
    public double paymentAmount;

    @SerializedName("paymenturl")
    public String paymentUrl;


    /**
     * Bound to the datasourceorderid key, so the JSON key and the Java field name differ here.
     */
    @SerializedName("datasourceorderid")
    public String orderId;

    public String getOrderId()
    {
        return orderId;
    }

    public String getOrderNumber()
    {
        return orderNumber;
    }

    public double getPaymentAmount()
    {
        return paymentAmount;
    }

    public String getPaymentUrl()
    {
        return paymentUrl;
    }

    public static final Creator<PaymentRedirect> CREATOR = new Creator<PaymentRedirect>()
    {
        @Override
        public PaymentRedirect createFromParcel(Parcel in)
        {
            return new PaymentRedirect(in);
        }

        @Override
        public PaymentRedirect[] newArray(int size)
        {
            return new PaymentRedirect[size];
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
        dest.writeString(this.orderNumber);
        dest.writeDouble(this.paymentAmount);
        dest.writeString(this.paymentUrl);
        dest.writeString(this.orderId);
    }
}
