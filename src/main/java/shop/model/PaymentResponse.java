/*
 * Wraps a payment status reply: Gson fills a nested PaymentStatusInfo holding the raw status
 * string and an error message, and getPaymentStatus on that inner object turns the string into a
 * PaymentState. Both classes can go through a Parcel, with the outer one storing the inner as a
 * nested Parcelable.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentResponse implements Parcelable, Serializable
{

    public PaymentResponse(Parcel parcel)
    {
        // readParcelable uses the PaymentStatusInfo class loader to find the class written by
        // writeParcelable; a null status written on the other side comes back as null.
        this.paymentStatus = parcel.readParcelable(PaymentStatusInfo.class.getClassLoader());
    }

    @SerializedName("paymentstatus")
    public PaymentStatusInfo paymentStatus;

    public PaymentStatusInfo getPaymentStatus()
    {
        return paymentStatus;
    }

    public static class PaymentStatusInfo implements Parcelable, Serializable
    {

        public PaymentStatusInfo(Parcel parcel)
        {
            // Order must match writeToParcel: error message first, then the status string.
            this.errorMessage = parcel.readString();
            this.paymentStatus = parcel.readString();
        }

        @SerializedName("errormessage")
        public String errorMessage;

        @SerializedName("paymentstatus")
        public String paymentStatus;

        public String getErrorMessage()
        {
            return errorMessage;
        }

        /**
         * Trims the raw string and compares it case-insensitively with each enum value in
         * declaration order, so " Paid " gives PAID. A null, blank or unmatched string yields
         * null, so callers must handle that case.
         */
        public PaymentState getPaymentStatus()
        {
            if (this.paymentStatus == null || this.paymentStatus.trim().isEmpty()) return null;
            for (PaymentState paymentState : PaymentState.values())
            {
                if (this.paymentStatus.trim().equalsIgnoreCase(paymentState.value()))
                {
                    return paymentState;
                }
            }
            return null;
        }

        public static final Creator<PaymentStatusInfo> CREATOR = new Creator<PaymentStatusInfo>()
        {
            @Override
            public PaymentStatusInfo createFromParcel(Parcel in)
            {
                return new PaymentStatusInfo(in);
            }

            @Override
            public PaymentStatusInfo[] newArray(int size)
            {
                return new PaymentStatusInfo[size];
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
            dest.writeString(this.errorMessage);
            dest.writeString(this.paymentStatus);
        }


        /**
         * These value strings are what getPaymentStatus matches against; a new constant is
         * recognised as soon as it is added, with no other change.
         */
        public enum PaymentState
        {
            AWAITING("awaiting"),
            PAID("paid"),
            CANCELLED("cancelled");

            public String value;

            PaymentState(String value)
            {
                this.value = value;
            }

            public String value()
            {
                return this.value;
            }
        }
    }

    public static final Creator<PaymentResponse> CREATOR = new Creator<PaymentResponse>()
    {
        @Override
        public PaymentResponse createFromParcel(Parcel in)
        {
            return new PaymentResponse(in);
        }

        @Override
        public PaymentResponse[] newArray(int size)
        {
            return new PaymentResponse[size];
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
        dest.writeParcelable(this.paymentStatus, flags);
    }
}
