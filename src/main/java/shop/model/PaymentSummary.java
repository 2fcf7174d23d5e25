/*
 * Models the payment step: a payment amount plus a list of payment methods, each with costs, a tax
 * rate, a list of input options and the user's chosen values for them. Gson fills the fields from
 * JSON, and the Parcelable classes here can pass through a Parcel, each reading in the same order
 * it writes. Option answers live in two places: selectedOptions maps keys to string values on the
 * method, while each option has its own payload object; resetSelectedOptions clears both.
 * isAllOptionsSelected compares the count of answers with the count of options.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PaymentSummary implements Parcelable, Serializable
{
    /**
     * Must read in the order writeToParcel writes: the amount, then the typed list of methods.
     */
    public PaymentSummary(Parcel parcel)
    {
        this.paymentAmount = parcel.readDouble();
        this.paymentMethods = parcel.createTypedArrayList(PaymentMethod.CREATOR);
    }

    @SerializedName("paymentamount")
    public double paymentAmount;

    @SerializedName("paymentmethods")
    public ArrayList<PaymentMethod> paymentMethods;

    public double getPaymentAmount()
    {
        return paymentAmount;
    }

    public ArrayList<PaymentMethod> getPaymentMethods()
    {
        return paymentMethods;
    }

    public static final Creator<PaymentSummary> CREATOR = new Creator<PaymentSummary>()
    {
        @Override
        public PaymentSummary createFromParcel(Parcel in)
        {
            return new PaymentSummary(in);
        }

        @Override
        public PaymentSummary[] newArray(int size)
        {
            return new PaymentSummary[size];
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
        // Amount before list, matching the Parcel constructor's read order.
        dest.writeDouble(this.paymentAmount);
        dest.writeTypedList(this.paymentMethods);
    }

    /**
     * One selectable payment method; selected and selectedOptions hold state next to the server
     * fields, and selectedOptions is created on demand by getSelectedOptions.
     */
    public static class PaymentMethod implements Parcelable, Serializable
    {

        public PaymentMethod(Parcel parcel)
        {
            this.providerId = parcel.readString();
            this.methodId = parcel.readString();
            this.name = parcel.readString();
            this.icon = parcel.readString();
            this.paymentCosts = parcel.readDouble();
            this.paymentCostsEx = parcel.readDouble();
            this.taxRate = parcel.readDouble();
            this.options = parcel.createTypedArrayList(PaymentMethodOption.CREATOR);
            // The selected flag travels as one byte, 1 for true and 0 for false.
            this.selected = parcel.readByte() != 0;
            // A presence flag, then the size and the key/value pairs of the map
            if (parcel.readByte() != 0)
            {
                this.selectedOptions = new HashMap<>();
                int size = parcel.readInt();
                // Each pass consumes one key string and then one value string, mirroring the entry
                // loop in writeToParcel; the resulting HashMap does not keep the source map's
                // iteration order.
                for (int i = 0; i < size; i++)
                {
                    String key = parcel.readString();
                    String value = parcel.readString();
                    this.selectedOptions.put(key, value);
                }
            } else
            {
                this.selectedOptions = null;
            }
        }

        @SerializedName("providerid")
        public String providerId;
        @SerializedName("methodid")
        public String methodId;
        public String name;
        public String icon;
        @SerializedName("paymentcosts")
        public double paymentCosts;
        @SerializedName("paymentcosts_ex")
        public double paymentCostsEx;
        @SerializedName("taxrate")
        public double taxRate;
        public ArrayList<PaymentMethodOption> options;

        public boolean selected;

        /**
         * Maps option keys to chosen values. It can be null after Gson or parcelling, so read it
         * through getSelectedOptions to get a non-null map.
         */
        public HashMap<String, String> selectedOptions;

        public String getProviderId()
        {
            return providerId;
        }

        public String getMethodId()
        {
            return methodId;
        }

        public String getName()
        {
            return name;
        }

        public String getIcon()
        {
            return icon;
        }

        public double getPaymentCosts()
        {
            return paymentCosts;
        }

        public double getPaymentCostsEx()
        {
            return paymentCostsEx;
        }

        public double getTaxRate()
        {
            return taxRate;
        }

        public ArrayList<PaymentMethodOption> getOptions()
        {
            return options;
        }

        public boolean isSelected()
        {
            return selected;
        }

        /**
         * Replaces a null map with an empty one on first use, so every caller gets a live, mutable
         * map and changes made through it stay on this method.
         */
        public HashMap<String, String> getSelectedOptions()
        {
            if (this.selectedOptions == null)
            {
                this.selectedOptions = new HashMap<>();
            }
            return this.selectedOptions;
        }

        /**
         * True when the method has no option list; otherwise true only if the answer count equals
         * the option count, e.g. 2 options with 1 answer gives false. Only the counts are
         * compared, not which keys are present. Calling it creates the answer map if it was null.
         */
        public boolean isAllOptionsSelected()
        {
            return options == null || getSelectedOptions().size() == options.size();
        }

        /**
         * Empties the answer map, creating it if needed, and sets every option's payload to null
         * while leaving the option list itself in place; a null option list is skipped.
         */
        public void resetSelectedOptions()
        {
            getSelectedOptions().clear();
            if (this.options != null)
                for (PaymentMethodOption option : this.options)
                {
                    option.setPayload(null);
                }
        }

        /**
         * One input a payment method asks for: type picks the input kind through getType,
         * selectBoxValues lists the choices, and payload holds any object set through setPayload.
         */
        public static class PaymentMethodOption implements Parcelable, Serializable
        {

            public String key;

            public String type;

            public String name;

            public String label;

            @SerializedName("selectboxvalues")
            public ArrayList<OptionValue> selectBoxValues;

            public String[] validation;

            /**
             * payload is not written by writeToParcel, so an option rebuilt from a Parcel starts
             * with payload null.
             */
            public Object payload;

            /**
             * Each constant pairs with a type string from the JSON; getType matches against these
             * strings.
             */
            public enum OptionType
            {
                SELECTBOX("selectbox"),
                INPUT("textbox"),
                CHECK("checkbox"),
                DATE("date");

                public String type;

                OptionType(String type)
                {
                    this.type = type;
                }

                public String type()
                {
                    return type;
                }
            }

            public enum OptionKey
            {
                PHONE("phone"),
                TERMS("terms");

                public String value;

                OptionKey(String value)
                {
                    this.value = value;
                }

                public String value()
                {
                    return value;
                }
            }

            public String getKey()
            {
                return key;
            }

            /**
             * Trims type and matches it case-insensitively against each constant's string, so
             * "TextBox" gives INPUT. A null, blank or unknown type falls back to SELECTBOX, so
             * this never returns null.
             */
            public OptionType getType()
            {
                if (type == null || type.trim().isEmpty()) return OptionType.SELECTBOX;
                OptionType[] values = OptionType.values();
                for (OptionType value : values)
                {
                    if (type.trim().equalsIgnoreCase(value.type()))
                    {
                        return value;
                    }
                }
                return OptionType.SELECTBOX;
            }

            public String getName()
            {
                return name;
            }

            public String getLabel()
            {
                return label;
            }

            public String[] getValidation()
            {
                return validation;
            }

            public Object getPayload()
            {
                return payload;
            }


            public void setPayload(Object payload)
            {
                this.payload = payload;
            }

            public static class OptionValue implements Parcelable, Serializable
            {

                public String id;

                public String name;

                public OptionValue(Parcel parcel)
                {
                    this.id = parcel.readString();
                    this.name = parcel.readString();
                }


                public String getId()
                {
                    return id;
                }

                public String getName()
                {
                    return name;
                }

                public static final Creator<OptionValue> CREATOR = new Creator<OptionValue>()
                {
                    @Override
                    public OptionValue createFromParcel(Parcel in)
                    {
                        return new OptionValue(in);
                    }

                    @Override
                    public OptionValue[] newArray(int size)
                    {
                        return new OptionValue[size];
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
                    dest.writeString(this.id);
                    dest.writeString(this.name);
                }
            }

            public ArrayList<OptionValue> getSelectBoxValues()
            {
                return selectBoxValues;
            }

            /**
             * Reads key, type, name, label, the validation array and the select-box list in the
             * same order writeToParcel writes them.
             */
            public PaymentMethodOption(Parcel parcel)
            {
                this.key = parcel.readString();
                this.type = parcel.readString();
                this.name = parcel.readString();
                this.label = parcel.readString();
                this.validation = parcel.createStringArray();
                this.selectBoxValues = parcel.createTypedArrayList(OptionValue.CREATOR);
            }

            public static final Creator<PaymentMethodOption> CREATOR = new Creator<PaymentMethodOption>()
            {
                @Override
                public PaymentMethodOption createFromParcel(Parcel in)
                {
                    return new PaymentMethodOption(in);
                }

                @Override
                public PaymentMethodOption[] newArray(int size)
                {
                    return new PaymentMethodOption[size];
                }
            };

            @Override
            public int describeContents()
            {
                return 0;
            }

            /**
             * Two options are equal when their classes match exactly and their keys are equal, two
             * null keys counting as equal; type, label, choices and payload are ignored, so a hash
             * set keeps one option per key.
             */
            @Override
            public boolean equals(Object o)
            {
                if (this == o) return true;
                if (o == null || PaymentMethodOption.class != o.getClass()) return false;
                PaymentMethodOption that = (PaymentMethodOption) o;
                return Objects.equals(key, that.key);
            }

            @Override
            public int hashCode()
            {
                // Hashes only the key, keeping hashCode consistent with equals.
                return Objects.hash(key);
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                dest.writeString(this.key);
                dest.writeString(this.type);
                dest.writeString(this.name);
                dest.writeString(this.label);
                dest.writeStringArray(this.validation);
                dest.writeTypedList(this.selectBoxValues);
            }
        }

        public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>()
        {
            @Override
            public PaymentMethod createFromParcel(Parcel in)
            {
                return new PaymentMethod(in);
            }

            @Override
            public PaymentMethod[] newArray(int size)
            {
                return new PaymentMethod[size];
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
            dest.writeString(this.providerId);
            dest.writeString(this.methodId);
            dest.writeString(this.name);
            dest.writeString(this.icon);
            dest.writeDouble(this.paymentCosts);
            dest.writeDouble(this.paymentCostsEx);
            dest.writeDouble(this.taxRate);
            dest.writeTypedList(this.options);
            dest.writeByte((byte) (this.selected ? 1 : 0));
            // A null map writes a single 0 byte; a map {a=b} writes 1, then size 1, then "a" and
            // "b"; an empty map writes 1 and size 0, so it comes back as an empty map and not as
            // null.
            if (this.selectedOptions != null)
            {
                dest.writeByte((byte) 1);
                dest.writeInt(this.selectedOptions.size());
                for (Map.Entry<String, String> entry : this.selectedOptions.entrySet())
                {
                    dest.writeString(entry.getKey());
                    dest.writeString(entry.getValue());
                }
            } else dest.writeByte((byte) 0);
        }
    }
}
