/*
 * Holds a purchase order that arrives as JSON and moves between Android components through Parcel
 * or Java serialization. Gson's @SerializedName keys map the lowercase wire names onto fields. The
 * order has paired amounts, a list of tax lines and an array of delivery methods. Each delivery
 * method holds its options, and each option may offer select-box values, so parceling descends
 * that tree through each nested type's CREATOR. Delivery methods also keep a map of selected
 * options plus a free payload slot on each option, and resetSelectedOptions clears both together.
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

public class PurchaseOrder implements Parcelable, Serializable {
    @SerializedName(value = "purchaseorderid") public long purchaseOrderId;
    @SerializedName(value = "purchaseorderidentifier") public String purchaseOrderIdentifier;
    @SerializedName(value = "deliverycosts") public double deliveryCosts;
    @SerializedName(value = "deliverycosts_ex") public double deliveryCostsEx;
    @SerializedName(value = "discountamount") public double discountAmount;
    /**
     * Gson binds this field only to the key spelled exactly disctounamount_ex. Changing the key
     * string changes which JSON value fills it.
     */
    @SerializedName(value = "disctounamount_ex") public double discountAmountEx;
    @SerializedName(value = "subtotalamount") public double subtotalAmount;
    @SerializedName(value = "subtotalamount_ex") public double subtotalAmountEx;
    @SerializedName(value = "totalamount") public double totalAmount;
    @SerializedName(value = "totalamount_ex") public double totalAmountEx;
    /**
     * One entry per tax rate. The list stays null when the JSON lacks it, and a null list comes
     * back as null after a parcel round trip.
     */
    @SerializedName(value = "taxamounts") public ArrayList<TaxAmount> taxAmounts;
    @SerializedName(value = "deliverymethods") public DeliveryMethod[] deliveryMethods;

    /**
     * Keeps the given list and array references as they are, so later changes the caller makes to
     * them show up in this order.
     */
    public PurchaseOrder(long purchaseOrderId, String purchaseOrderIdentifier, double deliveryCosts, double deliveryCostsEx, double discountAmount, double discountAmountEx, double subtotalAmount, double subtotalAmountEx, double totalAmount, double totalAmountEx, ArrayList<TaxAmount> taxAmounts, DeliveryMethod[] deliveryMethods) {
        this.purchaseOrderId = purchaseOrderId;
        this.purchaseOrderIdentifier = purchaseOrderIdentifier;
        this.deliveryCosts = deliveryCosts;
        this.deliveryCostsEx = deliveryCostsEx;
        this.discountAmount = discountAmount;
        this.discountAmountEx = discountAmountEx;
        this.subtotalAmount = subtotalAmount;
        this.subtotalAmountEx = subtotalAmountEx;
        this.totalAmount = totalAmount;
        this.totalAmountEx = totalAmountEx;
        this.taxAmounts = taxAmounts;
        this.deliveryMethods = deliveryMethods;
    }

    public double getDeliveryCosts() {
        return deliveryCosts;
    }

    public double getDeliveryCostsEx() {
        return deliveryCostsEx;
    }

    /**
     * Returns the stored array itself, not a copy, so editing a delivery method through it changes
     * this order.
     */
    public DeliveryMethod[] getDeliveryMethods() {
        return deliveryMethods;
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

    public ArrayList<TaxAmount> getTaxAmounts() {
        return taxAmounts;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getTotalAmountEx() {
        return totalAmountEx;
    }

    public void setDeliveryCosts(double deliveryCosts) {
        this.deliveryCosts = deliveryCosts;
    }

    public void setDeliveryCostsEx(double deliveryCostsEx) {
        this.deliveryCostsEx = deliveryCostsEx;
    }

    public void setDeliveryMethods(DeliveryMethod[] deliveryMethods) {
        this.deliveryMethods = deliveryMethods;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setDiscountAmountEx(double discountAmountEx) {
        this.discountAmountEx = discountAmountEx;
    }

    public void setPurchaseOrderId(long purchaseOrderId) {
        this.purchaseOrderId = purchaseOrderId;
    }

    public void setPurchaseOrderIdentifier(String purchaseOrderIdentifier) {
        this.purchaseOrderIdentifier = purchaseOrderIdentifier;
    }

    public void setSubtotalAmount(double subtotalAmount) {
        this.subtotalAmount = subtotalAmount;
    }

    public void setSubtotalAmountEx(double subtotalAmountEx) {
        this.subtotalAmountEx = subtotalAmountEx;
    }

    public void setTaxAmounts(ArrayList<TaxAmount> taxAmounts) {
        this.taxAmounts = taxAmounts;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalAmountEx(double totalAmountEx) {
        this.totalAmountEx = totalAmountEx;
    }

    /**
     * Zero means no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed sequence that the Parcel constructor reads back one for one.
     * Adding, removing or reordering a write without the matching read shifts every later value.
     * The tax list is written with its size so createTypedArrayList can rebuild it, and flags are
     * passed on to each delivery method's writeToParcel.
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
        dest.writeTypedArray(this.deliveryMethods, flags);
    }

    /**
     * Rebuilds an order from writeToParcel's output in the same sequence, with TaxAmount.CREATOR
     * and DeliveryMethod.CREATOR constructing each nested element.
     */
    public PurchaseOrder(Parcel in) {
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
        this.taxAmounts = in.createTypedArrayList(TaxAmount.CREATOR);
        this.deliveryMethods = in.createTypedArray(DeliveryMethod.CREATOR);
    }

    /**
     * Android looks up this static CREATOR to rebuild orders from a parcel. newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<PurchaseOrder> CREATOR = new Creator<PurchaseOrder>() {
        @Override
        public PurchaseOrder createFromParcel(Parcel source) {
            return new PurchaseOrder(source);
        }

        @Override
        public PurchaseOrder[] newArray(int size) {
            return new PurchaseOrder[size];
        }
    };

    /**
     * One delivery choice with its costs, its configurable options and the values picked for them.
     * selected is a plain flag filled from JSON or a parcel, and nothing in this class changes it.
     */
    public static class DeliveryMethod implements Parcelable, Serializable {
        @SerializedName(value = "deliverymethodid") public String deliveryMethodId;
        public String name;
        public String description;
        @SerializedName(value = "deliverycosts") public double deliveryCosts;
        @SerializedName(value = "deliverycosts_ex") public double deliveryCostsEx;
        public boolean selected;
        public ArrayList<DeliveryOption> options;
        public HashMap<String, String> selectedOptions;

        public double getDeliveryCosts() {
            return deliveryCosts;
        }

        public double getDeliveryCostsEx() {
            return deliveryCostsEx;
        }

        public String getDeliveryMethodId() {
            return deliveryMethodId;
        }

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }

        public ArrayList<DeliveryOption> getOptions() {
            return options;
        }

        /**
         * Creates the map on first use, so callers never get null and can put into the result
         * directly. The result is the field itself.
         */
        public HashMap<String, String> getSelectedOptions() {
            if (selectedOptions == null) {
                selectedOptions = new HashMap<>();
            }

            return selectedOptions;
        }

        /**
         * True when options is null. Otherwise it is true when the map holds as many entries as
         * there are options; only the sizes are compared, not which keys are present. With two
         * options, one entry gives false and two give true, and an empty options list with an
         * empty map gives true.
         */
        public boolean isAllOptionsSelected() {
            return options == null || getSelectedOptions().size() == options.size();
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Clears every stored choice and sets each option's payload to null. Going through
         * getSelectedOptions creates the map if it was null, and a null options list is skipped.
         */
        public void resetSelectedOptions() {
            getSelectedOptions().clear();
            if (options != null) {
                for (DeliveryOption option : options) {
                    option.setPayload(null);
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Follows the same ordering contract as the order's writeToParcel, with selected stored as
         * one byte, 1 or 0. The map goes out as a presence byte, then the entry count and
         * key/value string pairs, so a null map and an empty one stay distinct after a round trip.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.deliveryMethodId);
            dest.writeString(this.name);
            dest.writeString(this.description);
            dest.writeDouble(this.deliveryCosts);
            dest.writeDouble(this.deliveryCostsEx);
            dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
            dest.writeTypedList(this.options);
            if (this.selectedOptions != null) {
                dest.writeByte((byte)1);
                dest.writeInt(selectedOptions.size());
                // Entries go out in the HashMap's own iteration order. The reader puts them into a
                // new HashMap, so that order carries no meaning.
                for (Map.Entry<String, String> entry : this.selectedOptions.entrySet()) {
                    dest.writeString(entry.getKey());
                    dest.writeString(entry.getValue());
                }
            } else {
                dest.writeByte((byte)0);
            }
        }

        /**
         * Reads back what writeToParcel wrote, in the same order, rebuilding each option through
         * DeliveryOption.CREATOR.
         */
        public DeliveryMethod(Parcel in) {
            this.deliveryMethodId = in.readString();
            this.name = in.readString();
            this.description = in.readString();
            this.deliveryCosts = in.readDouble();
            this.deliveryCostsEx = in.readDouble();
            this.selected = in.readByte() != 0;
            this.options = in.createTypedArrayList(DeliveryOption.CREATOR);
            // A zero presence byte means the map was null when written, so the field stays null
            // until getSelectedOptions creates it.
            if (in.readByte() != 0) {
                selectedOptions = new HashMap<>();
                // The count drives the loop, so exactly that many key/value pairs are consumed.
                int size = in.readInt();
                for (int counter = 0; counter < size; ++counter) {
                    String key = in.readString();
                    String value = in.readString();
                    this.selectedOptions.put(key, value);
                }
            } else {
                this.selectedOptions = null;
            }
        }

        public static final Creator<DeliveryMethod> CREATOR = new Creator<DeliveryMethod>() {
            @Override
            public DeliveryMethod createFromParcel(Parcel source) {
                return new DeliveryMethod(source);
            }

            @Override
            public DeliveryMethod[] newArray(int size) {
                return new DeliveryMethod[size];
            }
        };

        /**
         * One configurable field of a delivery method, optionally with a list of select-box
         * values. payload holds whatever value has been set for it. It is neither written to nor
         * read from a parcel, so a rebuilt option starts with a null payload.
         */
        public static class DeliveryOption implements Parcelable, Serializable {
            /**
             * Known option kinds, each paired with the string expected in the type field.
             */
            public enum OptionType {
                SELECTBOX("selectbox");

                public String type;

                OptionType(String type) {
                    this.type = type;
                }

                public String type() {
                    return this.type;
                }
            }

            public String key;
            /**
             * Raw type string as received, which getType turns into an OptionType.
             */
            public String type;
            public String name;
            public String label;
            public String[] validation;
            public Object payload;
            @SerializedName(value = "selectboxvalues") public ArrayList<OptionValue> selectBoxValues;

            public String getKey() {
                return key;
            }

            public String getLabel() {
                return label;
            }

            public String getName() {
                return name;
            }

            public Object getPayload() {
                return payload;
            }

            public ArrayList<OptionValue> getSelectBoxValues() {
                return selectBoxValues;
            }

            /**
             * A null or blank type falls back to SELECTBOX. Otherwise the trimmed string is
             * matched case-insensitively against each constant's string, so " SelectBox " yields
             * SELECTBOX. An unknown string also falls back to SELECTBOX, and since SELECTBOX is
             * the only constant defined, every input gives SELECTBOX.
             */
            public OptionType getType() {
                if ((type == null) || type.trim().isEmpty()) {
                    return OptionType.SELECTBOX;
                }

                for (OptionType t : OptionType.values()) {
                    if (type.trim().equalsIgnoreCase(t.type())) {
                        return t;
                    }
                }

                return OptionType.SELECTBOX;
            }

            public String[] getValidation() {
                return validation;
            }

            public void setPayload(Object payload) {
                this.payload = payload;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes key, type, name, label, validation and the select-box values in the order the
             * Parcel constructor reads them.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.key);
                dest.writeString(this.type);
                dest.writeString(this.name);
                dest.writeString(this.label);
                dest.writeStringArray(this.validation);
                dest.writeTypedList(this.selectBoxValues);
            }

            public DeliveryOption(Parcel in) {
                this.key = in.readString();
                this.type = in.readString();
                this.name = in.readString();
                this.label = in.readString();
                this.validation = in.createStringArray();
                this.selectBoxValues = in.createTypedArrayList(OptionValue.CREATOR);
            }

            public static final Creator<DeliveryOption> CREATOR = new Creator<DeliveryOption>() {
                @Override
                public DeliveryOption createFromParcel(Parcel source) {
                    return new DeliveryOption(source);
                }

                @Override
                public DeliveryOption[] newArray(int size) {
                    return new DeliveryOption[size];
                }
            };

            /**
             * Two options are equal when they are the same concrete class and have the same key,
             * with null matching null. Labels, values and payload are ignored. hashCode also uses
             * only key, so the two stay consistent in hash-based collections.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o)
                    return true;
                if ((o == null) || (DeliveryOption.class != o.getClass()))
                    return false;
                DeliveryOption that = (DeliveryOption) o;
                return Objects.equals(key, that.key);
            }

            @Override
            public int hashCode() {

                return Objects.hash(key);
            }

            /**
             * One selectable entry of a select box, an id and a display name, parceled in that
             * order.
             */
            public static class OptionValue implements Parcelable, Serializable {
                public String id;
                public String name;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(this.id);
                    dest.writeString(this.name);
                }

                public OptionValue(Parcel in) {
                    this.id = in.readString();
                    this.name = in.readString();
                }

                public static final Creator<OptionValue> CREATOR = new Creator<OptionValue>() {
                    @Override
                    public OptionValue createFromParcel(Parcel source) {
                        return new OptionValue(source);
                    }

                    @Override
                    public OptionValue[] newArray(int size) {
                        return new OptionValue[size];
                    }
                };
            }
        }
    }

    /**
     * A tax rate with the amount charged at it, parceled as two doubles with the rate first.
     * PurchaseOrderSummary and PurchaseOrderView reuse this type and its CREATOR for their tax
     * lists.
     */
    public static class TaxAmount implements Parcelable, Serializable {
        @SerializedName(value = "taxrate") public double taxRate;
        @SerializedName(value = "taxamount") public double taxAmount;

        public TaxAmount(double taxRate, double taxAmount) {
            this.taxRate = taxRate;
            this.taxAmount = taxAmount;
        }

        public double getTaxAmount() {
            return taxAmount;
        }

        public double getTaxRate() {
            return taxRate;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(this.taxRate);
            dest.writeDouble(this.taxAmount);
        }

        public TaxAmount(Parcel in) {
            this.taxRate = in.readDouble();
            this.taxAmount = in.readDouble();
        }

        public static final Creator<TaxAmount> CREATOR = new Creator<TaxAmount>() {
            @Override
            public TaxAmount createFromParcel(Parcel source) {
                return new TaxAmount(source);
            }

            @Override
            public TaxAmount[] newArray(int size) {
                return new TaxAmount[size];
            }
        };
    }
}
