/*
 * Models one order as parsed by Gson, with SerializedName mapping the server's JSON keys, and as
 * passed through an Android Parcel. Order holds two Address objects, a list of OrderProduct lines
 * each carrying a ProductVariant, amounts as doubles, and tax amounts typed by
 * PurchaseOrder.TaxAmount. Every class writes its fields in a fixed order in writeToParcel and
 * reads them back in the same order in its Parcel constructor, so the two must change together.
 * Address equality and hashing depend on AppSettings.getShopType2() at the moment they are called.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import app.util.AppSettings;

public class Order implements Parcelable, Serializable {

  /**
   * Maps each status to a lowercase string through value(); paymentStatus below stays a plain
   * String and is not converted to this enum inside this class.
   */
  public enum OrderStatus {

    AWAITING("awaiting"),
    PAID("paid"),
    CANCELLED("cancelled");

    public String value;

    OrderStatus(String value) {
      this.value = value;
    }

    public String value() {
      return value;
    }
  }

  public String id;
  @SerializedName("date_add")
  public String dateAdd;
  @SerializedName("ordernumber")
  public String orderNumber;
  @SerializedName("billingaddress")
  public Address billingAddress;
  @SerializedName("deliveryaddress")
  public Address deliveryAddress;
  public ArrayList<OrderProduct> products;
  /**
   * Each amount has a paired _ex field read from its own JSON key; this class keeps both as
   * received and derives neither from the other.
   */
  @SerializedName("deliverycosts")
  public double deliveryCosts;
  @SerializedName("deliverycosts_ex")
  public double deliveryCostsEx;
  @SerializedName("discountamount")
  public double discountAmount;
  /**
   * Gson matches this key exactly as spelled, so it must equal the server's JSON key character for
   * character for discountAmountEx to be filled.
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
  @SerializedName("paymentstatus")
  public String paymentStatus;
  @SerializedName("paymentdetails")
  public String paymentDetails;
  @SerializedName("usercomments")
  public String userComments;

  /**
   * Reads in the same order as writeToParcel, and null addresses or lists written there come back
   * as null here. Address's class loader lets readParcelable resolve the nested class.
   */
  public Order(Parcel source) {
    this.id = source.readString();
    this.dateAdd = source.readString();
    this.orderNumber = source.readString();
    this.billingAddress = source.readParcelable(Address.class.getClassLoader());
    this.deliveryAddress = source.readParcelable(Address.class.getClassLoader());
    this.products = source.createTypedArrayList(OrderProduct.CREATOR);
    this.deliveryCosts = source.readDouble();
    this.deliveryCostsEx = source.readDouble();
    this.discountAmount = source.readDouble();
    this.discountAmountEx = source.readDouble();
    this.subtotalAmount = source.readDouble();
    this.subtotalAmountEx = source.readDouble();
    this.totalAmount = source.readDouble();
    this.totalAmountEx = source.readDouble();
    this.taxAmounts = source.createTypedArrayList(PurchaseOrder.TaxAmount.CREATOR);
    this.paymentStatus = source.readString();
    this.paymentDetails = source.readString();
    this.userComments = source.readString();
  }

  public Address getBillingAddress() {
    return billingAddress;
  }

  public String getDateAdd() {
    return dateAdd;
  }

  public Address getDeliveryAddress() {
    return deliveryAddress;
  }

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

  public String getId() {
    return id;
  }

  public String getOrderNumber() {
    return orderNumber;
  }

  public String getPaymentDetails() {
    return paymentDetails;
  }

  public String getPaymentStatus() {
    return paymentStatus;
  }

  public ArrayList<OrderProduct> getProducts() {
    return products;
  }

  public double getSubtotalAmount() {
    return subtotalAmount;
  }

  public double getSubtotalAmountEx() {
    return subtotalAmountEx;
  }

  public ArrayList<PurchaseOrder.TaxAmount> getTaxAmounts() {
    return taxAmounts;
  }

  public double getTotalAmount() {
    return totalAmount;
  }

  public double getTotalAmountEx() {
    return totalAmountEx;
  }

  public String getUserComments() {
    return userComments;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Field order here defines the Parcel format. Each write must line up with the read in the same
   * position in Order(Parcel), or later fields are read as the wrong type.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.dateAdd);
    dest.writeString(this.orderNumber);
    dest.writeParcelable(this.billingAddress, flags);
    dest.writeParcelable(this.deliveryAddress, flags);
    dest.writeTypedList(this.products);
    dest.writeDouble(this.deliveryCosts);
    dest.writeDouble(this.deliveryCostsEx);
    dest.writeDouble(this.discountAmount);
    dest.writeDouble(this.discountAmountEx);
    dest.writeDouble(this.subtotalAmount);
    dest.writeDouble(this.subtotalAmountEx);
    dest.writeDouble(this.totalAmount);
    dest.writeDouble(this.totalAmountEx);
    dest.writeTypedList(this.taxAmounts);
    dest.writeString(this.paymentStatus);
    dest.writeString(this.paymentDetails);
    dest.writeString(this.userComments);
  }

  public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
    @Override
    public Order createFromParcel(Parcel source) {
      return new Order(source);
    }

    @Override
    public Order[] newArray(int size) {
      return new Order[size];
    }
  };

  public static class Address implements Parcelable, Serializable {

    @SerializedName("companyname")
    public String companyName;
    @SerializedName("theattentionof")
    public String theAttentionOf;
    public String street;
    @SerializedName("housenumber")
    public String houseNumber;
    public String extension;
    @SerializedName("zipcode")
    public String zipCode;
    public String city;
    @SerializedName("countrycode")
    public String countryCode;

    /**
     * Reads the eight strings in the order writeToParcel writes them.
     */
    public Address(Parcel source) {
      this.companyName = source.readString();
      this.theAttentionOf = source.readString();
      this.street = source.readString();
      this.houseNumber = source.readString();
      this.extension = source.readString();
      this.zipCode = source.readString();
      this.city = source.readString();
      this.countryCode = source.readString();
    }

    public String getCity() {
      return city;
    }

    public String getCompanyName() {
      return companyName;
    }

    public String getCountryCode() {
      return countryCode;
    }

    public String getExtension() {
      return extension;
    }

    public String getHouseNumber() {
      return houseNumber;
    }

    public String getNameFormatted() {
      // Only the business shop type (ordinal 1) shows the attention line.
      if (AppSettings.getShopType2().ordinal() != 1) {
        // Other shop types get an empty string, never null. Under ordinal 1 the result is
        // theAttentionOf as stored, which can be null.
        return "";
      }
      return theAttentionOf;
    }

    public String getStreet() {
      return street;
    }

    public String getTheAttentionOf() {
      return theAttentionOf;
    }

    public String getZipCode() {
      return zipCode;
    }

    @Override
    public int hashCode() {
      // Matches equals. Under shop type ordinal 1 the hash covers the same eight fields equals
      // compares. For every other type all addresses hash to 0, which still holds because equals
      // then matches only the same instance. Changing the shop type while addresses sit in a
      // HashSet or HashMap leaves their stored hashes stale, so lookups can miss.
      if (AppSettings.getShopType2().ordinal() == 1) {
        return Objects.hash(companyName, theAttentionOf, street, houseNumber, extension, zipCode, city, countryCode);
      } else {
        return 0;
      }
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Address address = (Address) o;
      // Outside shop type ordinal 1, two distinct addresses are never equal even with identical
      // fields; only the same-instance check above returns true.
      if (AppSettings.getShopType2().ordinal() != 1) {
        return false;
      }
      // Negated OR: true only when all eight fields match, with Objects.equals treating two nulls
      // as equal.
      return !(!Objects.equals(companyName, address.companyName)
          || !Objects.equals(theAttentionOf, address.theAttentionOf)
          || !Objects.equals(street, address.street)
          || !Objects.equals(houseNumber, address.houseNumber)
          || !Objects.equals(extension, address.extension)
          || !Objects.equals(zipCode, address.zipCode)
          || !Objects.equals(city, address.city)
          || !Objects.equals(countryCode, address.countryCode));
    }

    /* Implementation of Parcelable. */

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.companyName);
      parcel.writeString(this.theAttentionOf);
      parcel.writeString(this.street);
      parcel.writeString(this.houseNumber);
      parcel.writeString(this.extension);
      parcel.writeString(this.zipCode);
      parcel.writeString(this.city);
      parcel.writeString(this.countryCode);
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
      @Override
      public Address createFromParcel(Parcel source) {
        return new Address(source);
      }

      @Override
      public Address[] newArray(int size) {
        return new Address[size];
      }
    };
  }

  /**
   * One order line; price, priceEx and taxRate are stored as received and not computed from each
   * other here.
   */
  public static class OrderProduct implements Parcelable, Serializable {

    public long id;
    public String name;
    @SerializedName("img")
    public String imgUrl;
    public ProductVariant variant;
    public int quantity;
    public double price;
    @SerializedName("price_ex")
    public double priceEx;
    @SerializedName("taxrate")
    public double taxRate;

    /**
     * Reads in writeToParcel's order; variant uses ProductVariant's class loader and comes back
     * null when a null was written.
     */
    public OrderProduct(Parcel source) {
      this.id = source.readLong();
      this.name = source.readString();
      this.imgUrl = source.readString();
      this.variant = source.readParcelable(ProductVariant.class.getClassLoader());
      this.quantity = source.readInt();
      this.price = source.readDouble();
      this.priceEx = source.readDouble();
      this.taxRate = source.readDouble();
    }

    public long getId() {
      return id;
    }

    public String getImgUrl() {
      return imgUrl;
    }

    public String getName() {
      return name;
    }

    public double getPrice() {
      return price;
    }

    public double getPriceEx() {
      return priceEx;
    }

    public int getQuantity() {
      return quantity;
    }

    public double getTaxRate() {
      return taxRate;
    }

    public ProductVariant getVariant() {
      return variant;
    }

    /**
     * An id of 0, the value left when the JSON has no id, marks the line unavailable; any other
     * id, including a negative one, counts as available.
     */
    public boolean isAvailable() {
      return this.id != 0;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(this.id);
      dest.writeString(this.name);
      dest.writeString(this.imgUrl);
      dest.writeParcelable(this.variant, flags);
      dest.writeInt(this.quantity);
      dest.writeDouble(this.price);
      dest.writeDouble(this.priceEx);
      dest.writeDouble(this.taxRate);
    }

    public static final Parcelable.Creator<OrderProduct> CREATOR = new Parcelable.Creator<OrderProduct>() {
      @Override
      public OrderProduct createFromParcel(Parcel source) {
        return new OrderProduct(source);
      }

      @Override
      public OrderProduct[] newArray(int size) {
        return new OrderProduct[size];
      }
    };

    /**
     * Variant id and name, parcelled as a long followed by a string.
     */
    public static class ProductVariant implements Parcelable, Serializable {

      public long id;
      public String name;

      public ProductVariant(Parcel source) {
        this.id = source.readLong();
        this.name = source.readString();
      }

      public long getId() {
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
        dest.writeLong(this.id);
        dest.writeString(this.name);
      }

      public static final Creator<OrderProduct.ProductVariant> CREATOR = new Creator<ProductVariant>() {
        @Override
        public ProductVariant createFromParcel(Parcel source) {
          return new ProductVariant(source);
        }

        @Override
        public ProductVariant[] newArray(int size) {
          return new ProductVariant[size];
        }
      };
    }
  }
}
