/*
 * Keeps guest checkout and customer session data in one private SharedPreferences file named
 * shared_prefs, opened on first use and cached. The synchronized methods ending in 2 do the reads
 * and writes. The plain-named methods are unsynchronized aliases that forward to them, so both
 * paths take the same lock. Guest addresses are stored as strings under keys prefixed
 * billing_guest_ or delivery_guest_. isStepComplete, getBillingCustomer and getAddressList read
 * those keys back according to AppSettings.getShopType2(), and they handle only LIGHTSPEED and
 * SHOPIFY. The clear methods remove customer, guest and payment keys one at a time.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import app.ui.screens.GuestAddressFragment;
import shop.model.AppConfig.GeneralSettings;
import shop.model.Customer2;

public class GuestPrefs {

  /**
   * Created lazily by getInstance; being public and static, it can also be reached directly.
   */
  public static GuestPrefs instance;
  /**
   * Set by the first getPreferences call and reused afterwards, so the Context passed to later
   * calls is not used to open the file again.
   */
  public SharedPreferences preferences;

  /**
   * Synchronized on the class, so two threads calling at once still end up with a single instance.
   */
  public static synchronized GuestPrefs getInstance() {
    if(GuestPrefs.instance == null) {
      GuestPrefs.instance = new GuestPrefs();
    }
    return(GuestPrefs.instance);
  }

  /**
   * Instance methods lock on the singleton, a different lock from the one getInstance uses. The
   * default comes back when the key was never written, and SharedPreferences throws
   * ClassCastException if the key holds another type.
   */
  public synchronized boolean getBoolean2(Context context, String key, boolean defaultValue) {
    return getPreferences(context).getBoolean(key, defaultValue);
  }

  public synchronized long getLong2(Context context, String key, long defaultValue) {
    return getPreferences(context).getLong(key, defaultValue);
  }

  public synchronized String getString2(Context context, String key, String defaultValue) {
    return getPreferences(context).getString(key, defaultValue);
  }

  /**
   * apply updates the in-memory values at once and writes to disk in the background, so a read
   * right after sees the new value, but no write error is reported.
   */
  public synchronized void putBoolean2(Context context, String key, boolean value) {
    getPreferences(context).edit().putBoolean(key, value).apply();
  }

  public synchronized void putLong2(Context context, String key, long value) {
    getPreferences(context).edit().putLong(key, value).apply();
  }

  public synchronized void putString2(Context context, String key, String value) {
    getPreferences(context).edit().putString(key, value).apply();
  }

  /**
   * These aliases are not synchronized themselves; each takes the lock inside the method it
   * forwards to.
   */
  public boolean getBoolean(Context context, String key, boolean defaultValue) { return getBoolean2(context, key, defaultValue); }
  public long getLong(Context context, String key, long defaultValue) { return getLong2(context, key, defaultValue); }
  public String getString(Context context, String key, String defaultValue) { return getString2(context, key, defaultValue); }
  public void putBoolean(Context context, String key, boolean value) { putBoolean2(context, key, value); }
  public void putLong(Context context, String key, long value) { putLong2(context, key, value); }
  public void putString(Context context, String key, String value) { putString2(context, key, value); }
  /**
   * saveString and putString3 behave exactly like putString.
   */
  public void saveString(Context context, String key, String value) { putString2(context, key, value); }
  public void putString3(Context context, String key, String value) { putString2(context, key, value); }

  /**
   * All entries go into one editor and one apply, so they become visible together. With
   * SharedPreferences a null value removes that key, and an empty map applies no change.
   */
  public synchronized void putAll(Context context, Map<String, String> map) {
    SharedPreferences.Editor editor = getPreferences(context).edit();
    for(Map.Entry<String,String> entry : map.entrySet()) {
      editor.putString(entry.getKey(), entry.getValue());
    }
    editor.apply();
  }

  /**
   * Removing a key that is absent does nothing.
   */
  public synchronized void remove2(Context context, String key) {
    getPreferences(context).edit().remove(key).apply();
  }

  public void remove(Context context, String key) { remove2(context, key); }

  /**
   * Both ids must be stored; an empty string still counts as present, and clearCustomerDetails is
   * the method here that removes them.
   */
  public synchronized boolean hasCustomer(Context context) {
    return getString2(context, "customer_id", null) != null
      && getString2(context, "customer_identifier", null) != null;
  }

  public boolean isLoggedIn(Context context) { return hasCustomer(context); }

  /**
   * A step is complete when the seven required fields for that address type are non-blank after
   * trim; company name, extension, phone number and email are not checked. For example, a billing
   * first name of three spaces trims to empty, so the result is false. For a shop type other than
   * LIGHTSPEED or SHOPIFY no branch matches, so control falls through the following case labels to
   * default and the result is false.
   */
  public synchronized boolean isStepComplete(Context context, GuestAddressFragment.AddressType addressType) {
    switch (addressType) {
      case BILLING:
        // The LIGHTSPEED and SHOPIFY branches check the same keys; a missing key reads as the
        // empty default, so it fails the check instead of throwing.
        if(AppSettings.getShopType2() == GeneralSettings.ShopType.LIGHTSPEED) {
          return !getString2(context, "billing_guest_first_name", "").trim().isEmpty() &&
            !getString2(context, "billing_guest_last_name", "").trim().isEmpty() &&
            !getString2(context, "billing_guest_street", "").trim().isEmpty() &&
            !getString2(context, "billing_guest_house_number", "").trim().isEmpty() &&
            !getString2(context, "billing_guest_zipcode", "").trim().isEmpty() &&
            !getString2(context, "billing_guest_city", "").trim().isEmpty() &&
            !getString2(context, "billing_guest_country_code", "").trim().isEmpty();
        } else if(AppSettings.getShopType2() == GeneralSettings.ShopType.SHOPIFY) {
          return !getString2(context, "billing_guest_first_name", "").trim().isEmpty() &&
            !getString2(context, "billing_guest_last_name", "").trim().isEmpty() &&
            !getString2(context, "billing_guest_street", "").trim().isEmpty() &&
            !getString2(context, "billing_guest_house_number", "").trim().isEmpty() &&
            !getString2(context, "billing_guest_zipcode", "").trim().isEmpty() &&
            !getString2(context, "billing_guest_city", "").trim().isEmpty() &&
            !getString2(context, "billing_guest_country_code", "").trim().isEmpty();
        }
      // The same seven checks, applied to the delivery_guest_ keys.
      case DELIVERY:
        if(AppSettings.getShopType2() == GeneralSettings.ShopType.LIGHTSPEED) {
          return !getString2(context, "delivery_guest_first_name", "").trim().isEmpty() &&
            !getString2(context, "delivery_guest_last_name", "").trim().isEmpty() &&
            !getString2(context, "delivery_guest_street", "").trim().isEmpty() &&
            !getString2(context, "delivery_guest_house_number", "").trim().isEmpty() &&
            !getString2(context, "delivery_guest_zipcode", "").trim().isEmpty() &&
            !getString2(context, "delivery_guest_city", "").trim().isEmpty() &&
            !getString2(context, "delivery_guest_country_code", "").trim().isEmpty();
        } else if(AppSettings.getShopType2() == GeneralSettings.ShopType.SHOPIFY) {
          return !getString2(context, "delivery_guest_first_name", "").trim().isEmpty() &&
            !getString2(context, "delivery_guest_last_name", "").trim().isEmpty() &&
            !getString2(context, "delivery_guest_street", "").trim().isEmpty() &&
            !getString2(context, "delivery_guest_house_number", "").trim().isEmpty() &&
            !getString2(context, "delivery_guest_zipcode", "").trim().isEmpty() &&
            !getString2(context, "delivery_guest_city", "").trim().isEmpty() &&
            !getString2(context, "delivery_guest_country_code", "").trim().isEmpty();
        }
      default:
        return(false);
    }
  }

  public boolean hasAddress(Context context, GuestAddressFragment.AddressType addressType) { return isStepComplete(context, addressType); }
  public boolean hasGuestAddress(Context context, GuestAddressFragment.AddressType addressType) { return isStepComplete(context, addressType); }

  /**
   * Removing customer_id and customer_identifier makes hasCustomer and isLoggedIn return false;
   * each remove2 applies its own edit.
   */
  public synchronized void clearCustomerDetails(Context context){
    remove2(context, "customer_id");
    remove2(context, "customer_identifier");

    remove2(context, "customer_name");
    remove2(context, "customer_email");
  }

  /**
   * Removes eleven keys for each prefix; once the required ones are gone, isStepComplete is false
   * for both address types.
   */
  public synchronized void clearGuestDetails(Context context) {
    remove2(context, "delivery_guest_company_name");
    remove2(context, "delivery_guest_first_name");
    remove2(context, "delivery_guest_last_name");
    remove2(context, "delivery_guest_street");
    remove2(context, "delivery_guest_house_number");
    remove2(context, "delivery_guest_extension");
    remove2(context, "delivery_guest_zipcode");
    remove2(context, "delivery_guest_city");
    remove2(context, "delivery_guest_country_code");
    remove2(context, "delivery_guest_phone_number");
    remove2(context, "delivery_guest_email");

    remove2(context, "billing_guest_company_name");
    remove2(context, "billing_guest_first_name");
    remove2(context, "billing_guest_last_name");
    remove2(context, "billing_guest_street");
    remove2(context, "billing_guest_house_number");
    remove2(context, "billing_guest_extension");
    remove2(context, "billing_guest_zipcode");
    remove2(context, "billing_guest_city");
    remove2(context, "billing_guest_country_code");
    remove2(context, "billing_guest_phone_number");
    remove2(context, "billing_guest_email");
  }

  /**
   * LIGHTSPEED builds a ten-argument Contact. In it, company, middle name, phone and mobile
   * default to null, first name, last name and email default to the empty string, and the last
   * three arguments are always null. SHOPIFY uses the four-argument constructor with company,
   * first name, last name and email. Any other shop type returns null, which callers must check.
   */
  public synchronized Customer2.Contact getBillingCustomer(Context context) {
    if(AppSettings.getShopType2() == GeneralSettings.ShopType.LIGHTSPEED) {
      return new Customer2.Contact(
        getString2(context, "billing_guest_company_name", null),
        getString2(context, "billing_guest_first_name", ""),
        getString2(context, "billing_guest_middle_name", null),
        getString2(context, "billing_guest_last_name", ""),
        getString2(context, "billing_guest_email", ""),
        getString2(context, "billing_guest_phone_number", null),
        getString2(context, "billing_guest_mobile_phone_number", null),
        null,
        null,
        null
      );
    } else if(AppSettings.getShopType2() == GeneralSettings.ShopType.SHOPIFY) {
      return new Customer2.Contact(
        getString2(context, "billing_guest_company_name", null),
        getString2(context, "billing_guest_first_name", ""),
        getString2(context, "billing_guest_last_name", ""),
        getString2(context, "billing_guest_email", "")
      );
    }
    return(null);
  }

  /**
   * Same result as getBillingCustomer; the guest contact is the billing one.
   */
  public Customer2.Contact getGuestCustomer(Context context) { return getBillingCustomer(context); }

  /**
   * Not synchronized itself, but the methods above call it while holding the instance lock.
   * MODE_PRIVATE limits the file to this app. The first Context passed opens the file, and a null
   * context on that first call throws NullPointerException.
   */
  public final SharedPreferences getPreferences(Context context) {
    if(preferences == null) {
      preferences = context.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
    }
    return(preferences);
  }

  /**
   * Removes the four keys used for a payment that is checked later; each removal is applied
   * separately.
   */
  public synchronized void clearPaymentState(Context context) {
    remove2(context, "should_check_payment_later");
    remove2(context, "payment_leaving_time");
    remove2(context, "purchase_order_id");
    remove2(context, "purchase_order_identifier");
  }

  public void clearPaymentCheck(Context context) { clearPaymentState(context); }

  /**
   * Returns delivery first and billing second for the two handled shop types, and an empty list
   * for any other.
   */
  public synchronized ArrayList<Customer2.Address> getAddressList(Context context) {
    ArrayList<Customer2.Address> addresses = new ArrayList<>();
    if(AppSettings.getShopType2() == GeneralSettings.ShopType.LIGHTSPEED) {
      // Middle name defaults to null and is inserted with a trailing space only when non-blank.
      // First F, middle M and last L give F M L, and a blank middle gives F L. An empty first name
      // leaves a leading space.
      String deliveryGuestFirstName = getString2(context, "delivery_guest_first_name", "");
      String deliveryGuestMiddleName = getString2(context, "delivery_guest_middle_name", null);
      String deliveryGuestLastName = getString2(context, "delivery_guest_last_name", "");
      // LIGHTSPEED addresses use the fixed ids deliveryaddress and billingaddress, and the two
      // boolean flags are swapped between them.
      Customer2.Address addressDelivery = new Customer2.Address(
        "deliveryaddress",
        false,
        true,
        getString2(context, "delivery_guest_company_name", null),
        String.format(
          "%s %s%s",
          deliveryGuestFirstName,
          deliveryGuestMiddleName == null || deliveryGuestMiddleName.trim().isEmpty()? "" : deliveryGuestMiddleName+" ",
          deliveryGuestLastName
        ),
        getString2(context, "delivery_guest_street", ""),
        getString2(context, "delivery_guest_house_number", ""),
        getString2(context, "delivery_guest_extension", null),
        getString2(context, "delivery_guest_zipcode", ""),
        getString2(context, "delivery_guest_city", ""),
        getString2(context, "delivery_guest_country_code", "")
      );
      addresses.add(addressDelivery);
      String billingGuestFirstName = getString2(context, "billing_guest_first_name", "");
      String billingGuestMiddleName = getString2(context, "billing_guest_middle_name", null);
      String billingGuestLastName = getString2(context, "billing_guest_last_name", "");
      Customer2.Address addressBilling = new Customer2.Address(
        "billingaddress",
        true,
        false,
        getString2(context, "billing_guest_company_name", null),
        String.format(
          "%s %s%s",
          billingGuestFirstName,
          billingGuestMiddleName == null || billingGuestMiddleName.trim().isEmpty()? "" : billingGuestMiddleName+" ",
          billingGuestLastName
        ),
        getString2(context, "billing_guest_street", ""),
        getString2(context, "billing_guest_house_number", ""),
        getString2(context, "billing_guest_extension", null),
        getString2(context, "billing_guest_zipcode", ""),
        getString2(context, "billing_guest_city", ""),
        getString2(context, "billing_guest_country_code", "")
      );
      addresses.add(addressBilling);
    } else if(AppSettings.getShopType2() == GeneralSettings.ShopType.SHOPIFY) {
      // SHOPIFY addresses get a fresh random UUID on every call, so the ids differ between calls.
      // This constructor takes three flags, includes the phone number and has no extension.
      addresses.add(
              new Customer2.Address(
                      UUID.randomUUID().toString(),
                      false,
                      false,
                      true,
                      getString2(context, "delivery_guest_company_name", null),
                      getString2(context, "delivery_guest_first_name", ""),
                      getString2(context, "delivery_guest_last_name", ""),
                      getString2(context, "delivery_guest_street", ""),
                      getString2(context, "delivery_guest_house_number", ""),
                      getString2(context, "delivery_guest_zipcode", ""),
                      getString2(context, "delivery_guest_city", ""),
                      getString2(context, "delivery_guest_country_code", ""),
                      getString2(context, "delivery_guest_phone_number", "")));
      addresses.add(
              new Customer2.Address(
                      UUID.randomUUID().toString(),
                      false,
                      true,
                      false,
                      getString2(context, "billing_guest_company_name", null),
                      getString2(context, "billing_guest_first_name", ""),
                      getString2(context, "billing_guest_last_name", ""),
                      getString2(context, "billing_guest_street", ""),
                      getString2(context, "billing_guest_house_number", ""),
                      getString2(context, "billing_guest_zipcode", ""),
                      getString2(context, "billing_guest_city", ""),
                      getString2(context, "billing_guest_country_code", ""),
                      getString2(context, "billing_guest_phone_number", "")));
    }
    return(addresses);
  }

  public ArrayList<Customer2.Address> getGuestAddresses(Context context) { return getAddressList(context); }
}
