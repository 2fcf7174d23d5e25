/*
 * A form screen that adds a new address to the current customer's account. It gets the customer,
 * the customer's existing addresses and a follow-up action from its arguments, or from saved state
 * when it is recreated, and it reads the customer id and identifier from GuestPrefs each time the
 * view is built. The form changes with the shop type: Lightspeed hides the last name, the phone
 * number and the default checkbox and shows a house-number extension, and Shopify does the
 * reverse. Saving validates the required fields, builds a JSON body with the customer's contact
 * fields and an addresses array that puts the new address first, and sends it through
 * updateAccount with AccountPutCallback. onPause cancels that request.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.material.snackbar.Snackbar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callbacks.ProductListView;
import app.font.FontManager;
import app.font.FontManager.FontWeight;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.GuestPrefs;
import app.util.FilterUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.Strings;

import java.util.ArrayList;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import shop.model.AppConfig.GeneralSettings.PhoneNumberFormat;
import shop.model.AppConfig.GeneralSettings.ShopType;
import shop.model.Country;
import shop.model.Customer2.Address;
import shop.model.Customer2.Contact;
import shop.model.CustomerResponse;

public class AddAddressFragment extends Fragment {
    public static final String TAG = AddAddressFragment.class.getSimpleName();


    /**
     * This is the hosting activity, cast in onAttach and set to null in onDetach. It receives the
     * fragment-opened and back-click events.
     */
    public ProductListView listener;

    /**
     * The customer's contact details are copied into the top-level fields of the request. The form
     * itself supplies only the new address.
     */
    public Contact customer;
    /**
     * These are the existing addresses. They are sent again after the new address, and a null or
     * empty list makes a Shopify address the default.
     */
    public ArrayList<Address> otherAddresses;
    public ActionAfter actionAfter;
    /**
     * Read from GuestPrefs in onCreateView, and kept in saved state across recreation. A missing
     * preference leaves it null.
     */
    public String customerId;
    public String customerIdentifier;

    public CoordinatorLayout coordinatorLayout;

    /**
     * Kept so that onPause can cancel a save that is still in flight.
     */
    public Call<CustomerResponse> addressCall;

    public RelativeLayout parentLayout;
    public ImageButton backButton;
    public TextView toolbarTitle, actionTitle;
    public ProgressBar progressBar;

    public TextView companyNameTitle;
    public EditText companyName;

    public TextView firstNameTitle;
    public EditText firstName;

    public TextView lastNameTitle;
    public EditText lastName;

    public TextView streetTitle;
    public EditText street;

    public LinearLayout houseNumberContainer;
    public TextView houseNumberTitle;
    public EditText houseNumber;

    public LinearLayout houseNumberExtContainer;
    public TextView houseNumberExtTitle;
    public EditText houseNumberExt;

    public TextView postcodeTitle;
    public EditText postcode;

    public TextView cityTitle;
    public EditText city;

    public TextView countryTitle;
    public EditText country;

    public TextView phoneNumberTitle;
    public EditText phoneNumber;

    public LinearLayout defaultTypeContainer;
    public CheckBox defaultCheckbox;


    /**
     * The bundle keys here must match the ones read in onCreate and written in
     * onSaveInstanceState.
     */
    public static AddAddressFragment newInstance(
            Contact customer,
            ArrayList<Address> otherAddresses,
            ActionAfter actionAfter) {
        AddAddressFragment fragment = new AddAddressFragment();
        Bundle args = new Bundle();
        args.putParcelable("customer", customer);
        args.putParcelableArrayList("otherAddresses", otherAddresses);
        args.putSerializable("actionAfter", actionAfter);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails if the activity does not implement ProductListView. The exception is
        // recorded with Crashlytics and then thrown again with a message that names the interface.
        try {
            listener = (ProductListView) getActivity();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity().toString() + " must implement " + ProductListView.class.getSimpleName());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved state wins over the arguments, and it also restores the customer
        // id and identifier, which the arguments never carry.
        if(savedInstanceState != null) {
            customer = savedInstanceState.getParcelable("customer");
            otherAddresses = savedInstanceState.getParcelableArrayList("otherAddresses");
            actionAfter = (ActionAfter) savedInstanceState.getSerializable("actionAfter");
            customerId = savedInstanceState.getString("customerId");
            customerIdentifier = savedInstanceState.getString("customerIdentifier");
        } else {
            Bundle args = getArguments();
            if(args != null) {
                customer = getArguments().getParcelable("customer");
                otherAddresses = getArguments().getParcelableArrayList("otherAddresses");
                actionAfter = (ActionAfter) getArguments().getSerializable("actionAfter");
            } else {
                // A fragment created without newInstance has no arguments, so it fails here at
                // once instead of failing later on a null customer.
                throw new IllegalArgumentException("getArguments() == null");
            }
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        listener.onFragmentOpened();
        View view = inflater.inflate(R.layout.fragment_add_address, container, false);

        // Both values are read again every time the view is created, which overwrites anything
        // restored in onCreate.
        customerId = GuestPrefs.getInstance().getString(inflater.getContext(), "customer_id", null);
        customerIdentifier = GuestPrefs.getInstance().getString(inflater.getContext(), "customer_identifier", null);

        // This is looked up in the activity, not in this fragment's view. It is used only for the
        // no-connection snackbar.
        coordinatorLayout = getActivity().findViewById(R.id.fragment_coordinator_layout);

        parentLayout = view.findViewById(R.id.parent_layout);
        backButton = view.findViewById(R.id.icon1);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        actionTitle = view.findViewById(R.id.action_title);
        progressBar = view.findViewById(R.id.action_progress_bar);

        companyNameTitle = view.findViewById(R.id.company_name_title);
        companyName = view.findViewById(R.id.company_name);

        firstNameTitle = view.findViewById(R.id.first_name_title);
        firstName = view.findViewById(R.id.first_name);

        lastNameTitle = view.findViewById(R.id.last_name_title);
        lastName = view.findViewById(R.id.last_name);

        streetTitle = view.findViewById(R.id.street_title);
        street = view.findViewById(R.id.street);

        houseNumberContainer = view.findViewById(R.id.house_number_container);
        houseNumberTitle = view.findViewById(R.id.house_number_title);
        houseNumber = view.findViewById(R.id.house_number);

        houseNumberExtContainer = view.findViewById(R.id.house_number_ext_container);
        houseNumberExtTitle = view.findViewById(R.id.house_number_ext_title);
        houseNumberExt = view.findViewById(R.id.house_number_ext);

        postcodeTitle = view.findViewById(R.id.postcode_title);
        postcode = view.findViewById(R.id.postcode);

        cityTitle = view.findViewById(R.id.city_title);
        city = view.findViewById(R.id.city);

        countryTitle = view.findViewById(R.id.country_title);
        country = view.findViewById(R.id.country);

        phoneNumberTitle = view.findViewById(R.id.phone_number_title);
        phoneNumber = view.findViewById(R.id.phone_number);

        defaultTypeContainer = view.findViewById(R.id.default_type_container);
        defaultCheckbox = view.findViewById(R.id.default_checkbox);

        Context context = inflater.getContext();
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        backButton.setImageResource(FilterUtils.getCloseIcon());

        // The company-name field is hidden unless the setting is on. A hidden, empty field is
        // still read on save and simply yields null.
        companyNameTitle.setVisibility(AppSettings.isAddCompanyNameToDeliveryAddress2() ? View.VISIBLE : View.GONE);
        companyName.setVisibility(AppSettings.isAddCompanyNameToDeliveryAddress2() ? View.VISIBLE : View.GONE);

        // Only the Lightspeed and Shopify branches change the layout. Any other shop type keeps
        // the visibility and input types set in the layout.
        if (AppSettings.getShopType2() == ShopType.LIGHTSPEED) {
            // Lightspeed house numbers get the phone input type, while the separate extension
            // field holds any suffix.
            houseNumber.setInputType(InputType.TYPE_CLASS_PHONE);

            lastNameTitle.setVisibility(View.GONE);
            lastName.setVisibility(View.GONE);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) houseNumberContainer.getLayoutParams();
            // An end margin is added while the extension container is shown. The Shopify branch
            // resets it to 0 because it hides the extension.
            layoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.activity_horizontal_margin));
            houseNumberContainer.setLayoutParams(layoutParams);
            houseNumberExtContainer.setVisibility(View.VISIBLE);

            phoneNumberTitle.setVisibility(View.GONE);
            phoneNumber.setVisibility(View.GONE);

            defaultTypeContainer.setVisibility(View.GONE);
        } else if (AppSettings.getShopType2() == ShopType.SHOPIFY) {
            houseNumber.setInputType(InputType.TYPE_CLASS_TEXT);

            lastNameTitle.setVisibility(View.VISIBLE);
            lastName.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) houseNumberContainer.getLayoutParams();
            layoutParams.setMarginEnd(0);
            houseNumberContainer.setLayoutParams(layoutParams);
            houseNumberExtContainer.setVisibility(View.GONE);

            phoneNumberTitle.setVisibility(View.VISIBLE);
            phoneNumber.setVisibility(View.VISIBLE);

            defaultTypeContainer.setVisibility(View.VISIBLE);
            // A Shopify customer with no other addresses must make this one the default, so the
            // box is checked and locked.
            if(otherAddresses == null || otherAddresses.isEmpty()) {
                defaultCheckbox.setChecked(true);
                defaultCheckbox.setClickable(false);
            }
        }

        // The hint is set only for Lightspeed shops that use the loyalty phone format. In every
        // other case it is an empty string.
        phoneNumber.setHint(AppSettings.getShopType2() == ShopType.LIGHTSPEED &&
                AppSettings.getPhoneNumberFormat() == PhoneNumberFormat.LIGHTSPEED_LOYALTY ?
                AppUtils.getLocalizedString(R.string.phonenumber_textinfield) : "");

        FontWeight regular = FontWeight.REGULAR, semiBold = FontWeight.SEMI_BOLD;

        toolbarTitle.setText(AppUtils.getLocalizedString(R.string.add_new_address));
        actionTitle.setText(AppUtils.getLocalizedString(R.string.toolbar_save_button));

        // For other shop types the first-name title keeps the text from the layout.
        if (AppSettings.getShopType2() == ShopType.LIGHTSPEED) {
            firstNameTitle.setText(AppUtils.getLocalizedString(R.string.for_the_attention_of));
        } else if (AppSettings.getShopType2() == ShopType.SHOPIFY) {
            firstNameTitle.setText(AppUtils.getLocalizedString(R.string.first_name));
        }
        lastNameTitle.setText(AppUtils.getLocalizedString(R.string.last_name));
        streetTitle.setText(AppUtils.getLocalizedString(R.string.street));
        houseNumberTitle.setText(AppUtils.getLocalizedString(R.string.house_number));
        houseNumberExtTitle.setText(AppUtils.getLocalizedString(R.string.house_number_ext));
        postcodeTitle.setText(AppUtils.getLocalizedString(R.string.postcode));
        cityTitle.setText(AppUtils.getLocalizedString(R.string.city));
        countryTitle.setText(AppUtils.getLocalizedString(R.string.country));
        companyNameTitle.setText(AppUtils.getLocalizedString(R.string.company_name));
        phoneNumberTitle.setText(AppUtils.getLocalizedString(R.string.phone_number));
        defaultCheckbox.setText(AppUtils.getLocalizedString(R.string.default_address_checkbox));

        // The country field is prefilled with the name of the first country whose code matches the
        // stored country_code, ignoring case. If nothing matches, the field stays empty, and
        // validation then requires the user to pick one.
        if (Strings.isEmpty(country)) {
            for (Country c : AppUtils.getCountries()) {
                if (c.getCode().equalsIgnoreCase(GuestPrefs.getInstance().getString(context, "country_code", "-"))) {
                    country.setText(c.getName());
                    break;
                }
            }
        }

        toolbarTitle.setTypeface(FontManager.getInstance().getTypeface(FontWeight.BOLD, context));
        Strings.applyTypeface(semiBold, context, actionTitle);
        Strings.applyTypeface(semiBold, context, companyNameTitle);
        Strings.applyEditTextTypeface(regular, context, companyName);
        Strings.applyTypeface(semiBold, context, firstNameTitle);
        Strings.applyEditTextTypeface(regular, context, firstName);
        Strings.applyTypeface(semiBold, context, lastNameTitle);
        Strings.applyEditTextTypeface(regular, context, lastName);
        Strings.applyTypeface(semiBold, context, streetTitle);
        Strings.applyEditTextTypeface(regular, context, street);
        Strings.applyTypeface(semiBold, context, houseNumberTitle);
        Strings.applyEditTextTypeface(regular, context, houseNumber);
        Strings.applyTypeface(semiBold, context, houseNumberExtTitle);
        Strings.applyEditTextTypeface(regular, context, houseNumberExt);
        Strings.applyTypeface(semiBold, context, postcodeTitle);
        Strings.applyEditTextTypeface(regular, context, postcode);
        Strings.applyTypeface(semiBold, context, cityTitle);
        Strings.applyEditTextTypeface(regular, context, city);
        Strings.applyTypeface(semiBold, context, countryTitle);
        Strings.applyEditTextTypeface(regular, context, country);
        Strings.applyTypeface(semiBold, context, phoneNumberTitle);
        Strings.applyEditTextTypeface(regular, context, phoneNumber);
        defaultCheckbox.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));

        // These three calls make the country field read-only. Its value can then only come from
        // the picker, which keeps it a name that FilterUtils.getCountryCode can map.
        country.setFocusable(false);
        country.setCursorVisible(false);
        country.setKeyListener(null);
        // The field ignores typing, so a click that opens the picker is the only way to change it.
        country.setOnClickListener(this::showCountryPicker);

        backButton.setOnClickListener(view1 -> listener.onBackClicked());
        // The inflater's context is captured so that submitAddress and its request callback use
        // it.
        actionTitle.setOnClickListener(view12 -> submitAddress(context));

        return view;
    }


    /**
     * The picker is added by tag only, with no container view, and it is not put on the back
     * stack. AccountNameBinder gets this fragment so that it can act on the chosen country.
     */
    public void showCountryPicker(View view) {
        CountryPickerFragment pickerFragment = CountryPickerFragment.newInstance(AppUtils.getCountries());
        pickerFragment.listener = new AccountNameBinder(this);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(pickerFragment, CountryPickerFragment.class.getSimpleName());
        ft.commit();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener means a detached fragment no longer refers to the activity.
        listener = null;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen while a save is in flight abandons the request.
        if (addressCall != null) addressCall.cancel();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("customer", customer);
        outState.putParcelableArrayList("otherAddresses", otherAddresses);
        outState.putSerializable("actionAfter", actionAfter);
        outState.putString("customerId", customerId);
        outState.putString("customerIdentifier", customerIdentifier);
    }


    /**
     * Reverses the spinner swap in submitAddress and makes the save action tappable again. It does
     * nothing if the progress bar is missing or already gone.
     */
    public static void showActionTitle(AddAddressFragment fragment) {
        if (fragment.progressBar != null && fragment.progressBar.getVisibility() != View.GONE) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.actionTitle.setVisibility(View.VISIBLE);
            fragment.actionTitle.setClickable(true);
        }
    }


    public enum ActionAfter{
        NONE,
        OPEN_ORDER_DETAILS
    }


    /**
     * Errors are cleared first so that only the current problems show. The checks then run from
     * the bottom of the form to the top, and each failing check overwrites focusView. The field
     * that ends up focused is therefore the topmost invalid one; for example, with both street and
     * city empty, focus goes to street.
     */
    public final void submitAddress(final Context context) {
        firstName.setError(null);
        lastName.setError(null);
        street.setError(null);
        houseNumber.setError(null);
        postcode.setError(null);
        city.setError(null);
        country.setError(null);
        phoneNumber.setError(null);

        boolean cancel = false;
        View focusView = null;

        ShopType shopType = AppSettings.getShopType2();

        // Phone number and last name are required only for Shopify, which is also the only shop
        // type that shows those fields.
        if (shopType == ShopType.SHOPIFY && Strings.isEmpty(phoneNumber)) {
            phoneNumber.setError(AppUtils.getLocalizedString(R.string.error_field_required));
            focusView = phoneNumber;
            cancel = true;
        }

        if (Strings.isEmpty(country)) {
            country.setError(AppUtils.getLocalizedString(R.string.error_field_required));
            focusView = country;
            cancel = true;
        }

        if (Strings.isEmpty(city)) {
            city.setError(AppUtils.getLocalizedString(R.string.error_field_required));
            focusView = city;
            cancel = true;
        }

        if (Strings.isEmpty(postcode)) {
            postcode.setError(AppUtils.getLocalizedString(R.string.error_field_required));
            focusView = postcode;
            cancel = true;
        }

        if (Strings.isEmpty(houseNumber)) {
            houseNumber.setError(AppUtils.getLocalizedString(R.string.error_field_required));
            focusView = houseNumber;
            cancel = true;
        }

        if (Strings.isEmpty(street)) {
            street.setError(AppUtils.getLocalizedString(R.string.error_field_required));
            focusView = street;
            cancel = true;
        }

        if (AppSettings.getShopType2() == ShopType.SHOPIFY && Strings.isEmpty(lastName)) {
            lastName.setError(AppUtils.getLocalizedString(R.string.error_field_required));
            focusView = lastName;
            cancel = true;
        }

        if (Strings.isEmpty(firstName)) {
            firstName.setError(AppUtils.getLocalizedString(R.string.error_field_required));
            focusView = firstName;
            cancel = true;
        }

        // requestFocus is safe here because cancel is only set together with a non-null focusView.
        if (cancel) {
            // There was an error; don't attempt address and focus the first form field with an error.
            focusView.requestFocus();
        } else {
            // Connectivity is checked after validation and before the spinner is shown. Without a
            // connection the form stays editable and nothing is sent.
            if (!ApptonizeApplication.NetworkState.isConnected()) {
                Strings.showSnackbar(R.string.snackbar_no_connection, coordinatorLayout, Snackbar.LENGTH_LONG);
                return;
            }

            final String customerId = this.customerId;
            final String customerIdentifier = this.customerIdentifier;
            final Contact customer = this.customer;

            // Optional fields that are blank become null, and required fields are trimmed. A null
            // value passed to JSONObject.put removes the key instead of storing null.
            String companyName = Strings.isBlank(this.companyName) ? null : Strings.getTrimmedText(this.companyName);

            final String firstName = Strings.getTrimmedText(this.firstName);
            String lastName = Strings.isBlank(this.lastName) ? null : Strings.getTrimmedText(this.lastName);
            String street = Strings.getTrimmedText(this.street);
            String houseNumber = Strings.getTrimmedText(this.houseNumber);
            String houseNumberExt = Strings.isBlank(this.houseNumberExt) ? null : Strings.getTrimmedText(this.houseNumberExt);
            String postcode = Strings.getTrimmedText(this.postcode);
            String city = Strings.getTrimmedText(this.city);
            // The trimmed country name is turned into a code here. Only this code, not the name,
            // goes into the address objects.
            String country = this.country.getText().toString().trim();
            final String countryCode = FilterUtils.getCountryCode(country);
            String phoneNumber = Strings.isBlank(this.phoneNumber) ? null : Strings.getTrimmedText(this.phoneNumber);
            // Shopify uses the checkbox value. For other shops this is null, and it is handed on
            // as null to the address JSON helpers.
            final Boolean isDefault = shopType == ShopType.SHOPIFY ? defaultCheckbox.isChecked() : null;

            final ArrayList<Address> otherAddresses = this.otherAddresses;

            // The save action is swapped for the spinner and made unclickable, so a second tap
            // cannot send a duplicate request while this one is pending.
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                actionTitle.setVisibility(View.INVISIBLE);
                actionTitle.setClickable(false);
                progressBar.setVisibility(View.VISIBLE);
            }

            JSONObject requestObject = new JSONObject();
            try {
                // If customerId or customerIdentifier is null, put drops the key, so the request
                // goes out without that field.
                requestObject.put("customerid", customerId);
                requestObject.put("customeridentifier", customerIdentifier);
                requestObject.put("firstname", customer.getFirstName());
                requestObject.put("lastname", customer.getLastName());
                requestObject.put("phonenumber", customer.getPhoneNumber());
                requestObject.put("email", customer.getEmail());
                if (AppSettings.getShopType2() == ShopType.LIGHTSPEED) {
                    // For Lightspeed, a missing middle name, company name, id, VAT or CoC number
                    // is sent as the number 0 rather than being left out. A null mobile phone
                    // number, in contrast, is dropped.
                    requestObject.put("middlename", customer.getMiddleName() != null ? customer.getMiddleName() : 0);
                    requestObject.put("companyname", customer.getCompanyName() != null ? customer.getCompanyName() : 0);
                    requestObject.put("mobilephonenumber", customer.getMobilePhoneNumber());
                    requestObject.put("idnumber", customer.getIdNumber() != null ? customer.getIdNumber() : 0);
                    requestObject.put("vatnumber", customer.getVatNumber() != null ? customer.getVatNumber() : 0);
                    requestObject.put("cocnumber", customer.getCocNumber() != null ? customer.getCocNumber() : 0);
                }

                JSONArray addressArray = new JSONArray();
                // The new address always sits at index 0. The Lightspeed skip check below reads
                // its delivery and billing flags from that index.
                OrderAddressJson deliveryAddress =
                        new OrderAddressJson(this, otherAddresses, firstName, houseNumberExt, isDefault, lastName, phoneNumber, companyName, street, houseNumber, postcode, city, countryCode);
                addressArray.put(deliveryAddress);

                if (otherAddresses != null && !otherAddresses.isEmpty()) {
                    for (Address address : otherAddresses) {
                        // optBoolean returns false when a key is absent. So for Lightspeed, an
                        // existing address is dropped only when it holds the same role, delivery
                        // or billing, that the new address sets to true; in effect the new address
                        // replaces it.
                        if(AppSettings.getShopType2() == ShopType.LIGHTSPEED &&
                                ((address.isDeliveryAddress() && addressArray.getJSONObject(0).optBoolean("isdeliveryaddress"))
                                || (address.isBillingAddress() && addressArray.getJSONObject(0).optBoolean("isbillingaddress"))))
                            continue;
                        // Each remaining existing address is sent again, wrapped together with the
                        // same isDefault value as the new one.
                        addressArray.put(new ExtendedAddressJson(this, address, isDefault));
                    }
                } else if (AppSettings.getShopType2() == ShopType.LIGHTSPEED) {
                    addressArray.put(new NewDeliveryAddressJson(this,
                            firstName, houseNumberExt, companyName, street, houseNumber, postcode, city, countryCode));
                }

                requestObject.put("addresses", addressArray);
            } catch (JSONException ex) {
                Strings.printStackTrace(ex);
            }

            // This uses the okhttp3 create overload that takes a MediaType first, and it sends the
            // body as UTF-8 JSON.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestObject.toString());

            // The call is stored before it is enqueued, so onPause can cancel it.
            addressCall = AppUtils.getApiService(false).updateAccount(body);
            addressCall.enqueue(new AccountPutCallback(this, context));
        }
    }
}
