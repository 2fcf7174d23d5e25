/*
 * Holds the short form of an order: its id, number, date, item count and total, parsed from the
 * JSON keys ordernumber and date_add and passed through a Parcel.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderSummary implements Parcelable, Serializable {

  public String id;
  @SerializedName("ordernumber")
  public String orderNumber;
  @SerializedName("date_add")
  public String dateAdd;
  public int items;
  public double total;

  public OrderSummary() {}

  /**
   * Field order must match writeToParcel below, because Parcel values carry no names and are read
   * purely by position.
   */
  public OrderSummary(Parcel source) {
    this.id = source.readString();
    this.orderNumber = source.readString();
    this.dateAdd = source.readString();
    this.items = source.readInt();
    this.total = source.readDouble();
  }

  public String getDateAdd() {
    return dateAdd;
  }

  public String getId() {
    return id;
  }

  public int getItems() {
    return items;
  }

  public String getOrderNumber() {
    return orderNumber;
  }

  public double getTotal() {
    return total;
  }

  /* Implementation of Parcelable. */

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.orderNumber);
    dest.writeString(this.dateAdd);
    dest.writeInt(this.items);
    dest.writeDouble(this.total);
  }

  public static final Creator<OrderSummary> CREATOR = new Creator<OrderSummary>() {

    @Override
    public OrderSummary createFromParcel(Parcel source) {
      return new OrderSummary(source);
    }

    @Override
    public OrderSummary[] newArray(int size) {
      return new OrderSummary[size];
    }
  };
}
