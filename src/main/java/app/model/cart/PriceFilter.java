/*
 * Price-range filter that keeps the outer bounds (minValue, maxValue) and the chosen range
 * (currentMinValue, currentMaxValue), all as doubles. A null bounds array falls back to
 * MIN_DEFAULT_PRICE and MAX_DEFAULT_PRICE; otherwise element 0 is the minimum and element 1 the
 * maximum. resetPrice sets the bounds and the selection together, while setMinMaxPrice changes
 * only the bounds. The Parcel form appends the four doubles after the Filter fields.
 */
package app.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PriceFilter extends Filter implements Parcelable, Serializable {
    public static final double RESERVE_PRICE = 1.0;
    public static final double MIN_DEFAULT_PRICE = 0;
    public static final double MAX_DEFAULT_PRICE = 1.0099999904632568;
    public static final long ROOT_ID = -1002;

    public static final int CELLS_COUNT = 1;
    public double minValue, maxValue, currentMinValue, currentMaxValue;

    /**
     * Always uses FilterType.PRICE, with ROOT_ID as the id. Example: {10.0, 50.0} gives bounds of
     * 10 to 50 and a selection of 10 to 50. The array needs at least two non-null elements,
     * because a null Double throws NullPointerException on unboxing.
     */
    public PriceFilter(String name, Double[] minMaxPrice) {
        super(FilterType.PRICE, ROOT_ID, name);
        if (minMaxPrice == null) {
            this.minValue = PriceFilter.MIN_DEFAULT_PRICE;
            this.maxValue = PriceFilter.MAX_DEFAULT_PRICE;
            this.currentMinValue = PriceFilter.MIN_DEFAULT_PRICE;
            this.currentMaxValue = PriceFilter.MAX_DEFAULT_PRICE;
        } else {
            this.minValue = minMaxPrice[0];
            this.maxValue = minMaxPrice[1];
            this.currentMinValue = minMaxPrice[0];
            this.currentMaxValue = minMaxPrice[1];
        }
    }

    /**
     * Values are stored as given, with no check that min ≤ currentMin ≤ currentMax ≤ max.
     */
    public PriceFilter(long id, String name, double minValue, double maxValue, double currentMinValue, double currentMaxValue) {
        super(FilterType.PRICE, id, name);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.currentMinValue = currentMinValue;
        this.currentMaxValue = currentMaxValue;
    }

    public static final Parcelable.Creator<PriceFilter> CREATOR = new Parcelable.Creator<PriceFilter>() {
        @Override
        public PriceFilter createFromParcel(Parcel source) {
            return new PriceFilter(source);
        }

        @Override
        public PriceFilter[] newArray(int size) {
            return new PriceFilter[size];
        }
    };

    public double getCurrentMaxValue() {
        return currentMaxValue;
    }

    public double getCurrentMinValue() {
        return currentMinValue;
    }

    /**
     * Builds a new two-element array on each call, minimum first, in the same layout that the
     * constructor and resetPrice accept.
     */
    public Double[] getCurrentValue() {
        return new Double[]{currentMinValue, currentMaxValue};
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    /**
     * Follows the same rules as the array constructor, so the selection goes back to the full new
     * range.
     */
    public void resetPrice(Double[] minMaxPrice) {
        if (minMaxPrice == null) {
            this.minValue = PriceFilter.MIN_DEFAULT_PRICE;
            this.maxValue = PriceFilter.MAX_DEFAULT_PRICE;
            this.currentMinValue = PriceFilter.MIN_DEFAULT_PRICE;
            this.currentMaxValue = PriceFilter.MAX_DEFAULT_PRICE;
        } else {
            this.minValue = minMaxPrice[0];
            this.maxValue = minMaxPrice[1];
            this.currentMinValue = minMaxPrice[0];
            this.currentMaxValue = minMaxPrice[1];
        }
    }

    public void setCurrentMaxValue(double currentMaxValue) {
        this.currentMaxValue = currentMaxValue;
    }

    public void setCurrentMinValue(double currentMinValue) {
        this.currentMinValue = currentMinValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * The current selection is left as it is, so after the bounds narrow it can lie outside them
     * until it is set again or resetPrice is called.
     */
    public void setMinMaxPrice(Double[] minMaxPrice) {
        if (minMaxPrice == null) {
            this.minValue = PriceFilter.MIN_DEFAULT_PRICE;
            this.maxValue = PriceFilter.MAX_DEFAULT_PRICE;
        } else {
            this.minValue = minMaxPrice[0];
            this.maxValue = minMaxPrice[1];
        }
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.minValue);
        dest.writeDouble(this.maxValue);
        dest.writeDouble(this.currentMinValue);
        dest.writeDouble(this.currentMaxValue);
    }

    public PriceFilter(Parcel in) {
        super(in);
        this.minValue = in.readDouble();
        this.maxValue = in.readDouble();
        this.currentMinValue = in.readDouble();
        this.currentMaxValue = in.readDouble();
    }
}
