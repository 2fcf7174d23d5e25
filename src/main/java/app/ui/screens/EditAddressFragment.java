/*
 * Edits one saved customer address and submits the change as a full account update over the app's
 * API. newInstance packs the inputs into fragment arguments, and onCreate restores them either
 * from saved state or from those arguments. onCreateView binds the views, shapes the form per shop
 * type (LIGHTSPEED or SHOPIFY), fills it from addressToEdit and wires the buttons. saveAddress
 * validates the form and sends the edited address followed by otherAddresses, while removeAddress
 * sends only otherAddresses. The host activity is reached through callback, which exists only
 * between onAttach and onDetach, and onPause cancels whichever request is in flight.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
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

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.callbacks.AddressEditListener;
import shop.model.AppConfig.GeneralSettings.PhoneNumberFormat;
import shop.model.AppConfig.GeneralSettings.ShopType;
import shop.model.Customer2;
import shop.model.CustomerResponse;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.GuestPrefs;
import app.util.FilterUtils;
import app.font.FontManager;

import java.util.ArrayList;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Depends on the host activity implementing AddressEditListener, and on addressToEdit being
 * non-null by the time the view is built.
 */
public class EditAddressFragment extends Fragment {

    public static final String TAG = EditAddressFragment.class.getSimpleName();
    /**
     * Bundle keys shared by newInstance, onCreate and onSaveInstanceState. A rename must be kept
     * in step across all three or restored state comes back null.
     */
    private static final String ARG_CUSTOMER = "customer";
    private static final String ARG_ADDRESS_TO_EDIT = "addressToEdit";
    private static final String ARG_OTHER_ADDRESSES = "otherAddresses";
    private static final String ARG_ACTION_AFTER = "actionAfter";
    private static final String ARG_PAGE_TYPE = "pageType";
    /**
     * Used only for saved instance state. newInstance never sets these two keys, because the
     * values are read from GuestPrefs in onCreateView.
     */
    private static final String ARG_CUSTOMER_ID = "customerId";
    private static final String ARG_CUSTOMER_IDENTIFIER = "customerIdentifier";
    public CoordinatorLayout coordinatorLayout;
    public RelativeLayout parentLayout;
    public ImageButton backButton;
    public TextView toolbarTitle;
    public TextView actionTitle;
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
    public CheckBox defaultCheckBox;
    public TextView removeAddressView;

    /**
     * Form inputs restored in onCreate. customer supplies the account-level JSON fields,
     * addressToEdit supplies the id and initial values, and otherAddresses are re-sent untouched
     * with each request.
     */
    public Customer2.Contact customer;
    public Customer2.Address addressToEdit;
    public ArrayList<Customer2.Address> otherAddresses;
    public ActionAfter actionAfter;
    public PageType pageType;
    /**
     * Read from GuestPrefs on every onCreateView, so a value restored from saved state in onCreate
     * is replaced by the stored preference whenever the view is rebuilt.
     */
    public String customerId;
    public String customerIdentifier;

    /**
     * Kept so onPause can cancel a pending request; each stays null until its first send.
     */
    public Call<CustomerResponse> saveCall;
    public Call<CustomerResponse> removeCall;
    /**
     * Swaps the save action for the spinner and makes the action unclickable, so a second save
     * cannot be queued while one is pending. The visibility guard makes repeated calls a no-op,
     * and a null progressBar (view not yet built) skips everything.
     */
    public final void showProgress() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            actionTitle.setVisibility(View.INVISIBLE);
            actionTitle.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static counterpart of showProgress that takes the fragment explicitly. It restores the
     * clickable save action only when the spinner is not already GONE.
     */
    public static void hideProgress(EditAddressFragment fragment) {
        if (fragment.progressBar != null && fragment.progressBar.getVisibility() != View.GONE) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.actionTitle.setVisibility(View.VISIBLE);
            fragment.actionTitle.setClickable(true);
        }
    }

    /**
     * Empties all ten text fields and unchecks the default box. It reads the view fields directly,
     * so it must only run after onCreateView has bound them.
     */
    public static void clearFields(EditAddressFragment fragment) {
        fragment.companyName.getText().clear();
        fragment.firstName.getText().clear();
        fragment.lastName.getText().clear();
        fragment.street.getText().clear();
        fragment.houseNumber.getText().clear();
        fragment.houseNumberExt.getText().clear();
        fragment.postcode.getText().clear();
        fragment.city.getText().clear();
        fragment.country.getText().clear();
        fragment.phoneNumber.getText().clear();
        fragment.defaultCheckBox.setChecked(false);
    }

    /**
     * Stores every input in the arguments Bundle so the fragment can be recreated by the system.
     * onCreate throws if these arguments are missing.
     */
    public static EditAddressFragment newInstance(Customer2.Contact customer, Customer2.Address addressToEdit, ArrayList<Customer2.Address> otherAddresses, ActionAfter actionAfter, PageType pageType) {
        EditAddressFragment fragment = new EditAddressFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CUSTOMER, customer);
        args.putParcelable(ARG_ADDRESS_TO_EDIT, addressToEdit);
        args.putParcelableArrayList(ARG_OTHER_ADDRESSES, otherAddresses);
        args.putSerializable(ARG_ACTION_AFTER, actionAfter);
        args.putSerializable(ARG_PAGE_TYPE, pageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AddressEditListener. Otherwise the failure is recorded and
        // the fragment refuses to attach with a message naming the activity.
        try {
            // getActivity() is cast rather than the context parameter, so the activity itself must
            // implement the listener.
            callback = (AddressEditListener) getActivity();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity().toString()
                    + " must implement " + AddressEditListener.class.getSimpleName());
        }
    }

    /**
     * Non-null only between onAttach and onDetach. onCreateView and the back button call it
     * without a null check.
     */
    public AddressEditListener callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state takes priority over the arguments, so values changed after
        // creation (for example the edited address) survive a configuration change.
        if (savedInstanceState != null) {
            customer = savedInstanceState.getParcelable(ARG_CUSTOMER);
            addressToEdit = savedInstanceState.getParcelable(ARG_ADDRESS_TO_EDIT);
            otherAddresses = savedInstanceState.getParcelableArrayList(ARG_OTHER_ADDRESSES);
            actionAfter = (ActionAfter) savedInstanceState.getSerializable(ARG_ACTION_AFTER);
            pageType = (PageType) savedInstanceState.getSerializable(ARG_PAGE_TYPE);
            customerId = savedInstanceState.getString(ARG_CUSTOMER_ID);
            customerIdentifier = savedInstanceState.getString(ARG_CUSTOMER_IDENTIFIER);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                customer = args.getParcelable(ARG_CUSTOMER);
                addressToEdit = args.getParcelable(ARG_ADDRESS_TO_EDIT);
                otherAddresses = args.getParcelableArrayList(ARG_OTHER_ADDRESSES);
                actionAfter = (ActionAfter) args.getSerializable(ARG_ACTION_AFTER);
                pageType = (PageType) args.getSerializable(ARG_PAGE_TYPE);
            } else {
                // Creating the fragment with its no-argument constructor instead of newInstance
                // fails here, before any view exists.
                throw new IllegalArgumentException("getArguments() == null");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Notifies the host before inflation. This relies on onAttach having already set callback.
        callback.onFragmentReady();
        View view = inflater.inflate(R.layout.fragment_edit_address, container, false);
        customerId = GuestPrefs.getInstance().getString(inflater.getContext(), "customer_id", null);
        customerIdentifier = GuestPrefs.getInstance().getString(inflater.getContext(), "customer_identifier", null);
        // Looked up in the activity, not in this view, because Snackbars are anchored there; a
        // layout without that id leaves it null.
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
        defaultCheckBox = view.findViewById(R.id.default_checkbox);
        removeAddressView = view.findViewById(R.id.remove_address);
        final Context context = inflater.getContext();
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        backButton.setImageResource(FilterUtils.getCloseIcon());
        // Company name appears only when the setting is on and either the address is a delivery
        // address or the shop is SHOPIFY. For example, a LIGHTSPEED billing-only address hides it
        // even with the setting enabled.
        if (AppSettings.isAddCompanyNameToDeliveryAddress2() && (addressToEdit.isDeliveryAddress() || AppSettings.getShopType2() == ShopType.SHOPIFY)) {
            companyNameTitle.setVisibility(View.VISIBLE);
            companyName.setVisibility(View.VISIBLE);
        } else {
            companyNameTitle.setVisibility(View.GONE);
            companyName.setVisibility(View.GONE);
        }

        // LIGHTSPEED uses phone-style input for the house number, drops last name, phone, default
        // flag and remove link, and shows the extension box. The end margin on the house-number
        // container separates it from that extension box.
        if (AppSettings.getShopType2() == ShopType.LIGHTSPEED) {
            houseNumber.setInputType(InputType.TYPE_CLASS_PHONE);
            lastNameTitle.setVisibility(View.GONE);
            lastName.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) houseNumberContainer.getLayoutParams();
            params.setMarginEnd((int) getResources().getDimension(R.dimen.activity_horizontal_margin));
            houseNumberContainer.setLayoutParams(params);
            houseNumberExtContainer.setVisibility(View.VISIBLE);
            phoneNumberTitle.setVisibility(View.GONE);
            phoneNumber.setVisibility(View.GONE);
            defaultTypeContainer.setVisibility(View.GONE);
            removeAddressView.setVisibility(View.GONE);
        } else if (AppSettings.getShopType2() == ShopType.SHOPIFY) {
            houseNumber.setInputType(InputType.TYPE_CLASS_TEXT);
            lastNameTitle.setVisibility(View.VISIBLE);
            lastName.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) houseNumberContainer.getLayoutParams();
            params.setMarginEnd(0);
            houseNumberContainer.setLayoutParams(params);
            houseNumberExtContainer.setVisibility(View.GONE);
            phoneNumberTitle.setVisibility(View.VISIBLE);
            phoneNumber.setVisibility(View.VISIBLE);
            defaultTypeContainer.setVisibility(View.VISIBLE);
            // From the address picker the remove link only appears if another address would
            // remain, so the request built by removeAddress never sends an empty list from that
            // page. The other page types always show it.
            if (pageType == PageType.ADDRESS_PICKER) {
                if (otherAddresses == null || otherAddresses.isEmpty()) {
                    removeAddressView.setVisibility(View.GONE);
                } else {
                    removeAddressView.setVisibility(View.VISIBLE);
                }
            } else {
                removeAddressView.setVisibility(View.VISIBLE);
            }
        }
        // The loyalty hint is used only for LIGHTSPEED with the LIGHTSPEED_LOYALTY phone format;
        // every other combination gets an empty hint.
        phoneNumber.setHint(AppSettings.getShopType2() == ShopType.LIGHTSPEED && AppSettings.getPhoneNumberFormat() == PhoneNumberFormat.LIGHTSPEED_LOYALTY ?
                AppUtils.getString(R.string.phonenumber_textinfield) : "");
        final Context context1 = inflater.getContext();
        final FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;
        final FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;
        toolbarTitle.setText(AppUtils.getString(R.string.edit_address));
        actionTitle.setText(AppUtils.getString(R.string.toolbar_save_button));
        // The first-name field doubles as the "for the attention of" field on LIGHTSPEED; the
        // prefill below follows the same mapping.
        if (AppSettings.getShopType2() == ShopType.LIGHTSPEED) {
            firstNameTitle.setText(AppUtils.getString(R.string.for_the_attention_of));
        } else if (AppSettings.getShopType2() == ShopType.SHOPIFY) {
            firstNameTitle.setText(AppUtils.getString(R.string.first_name));
        }
        lastNameTitle.setText(AppUtils.getString(R.string.last_name));
        streetTitle.setText(AppUtils.getString(R.string.street));
        houseNumberTitle.setText(AppUtils.getString(R.string.house_number));
        houseNumberExtTitle.setText(AppUtils.getString(R.string.house_number_ext));
        postcodeTitle.setText(AppUtils.getString(R.string.postcode));
        cityTitle.setText(AppUtils.getString(R.string.city));
        countryTitle.setText(AppUtils.getString(R.string.country));
        companyNameTitle.setText(AppUtils.getString(R.string.company_name));
        phoneNumberTitle.setText(AppUtils.getString(R.string.phone_number));
        defaultCheckBox.setText(AppUtils.getString(R.string.default_address_checkbox));
        removeAddressView.setText(AppUtils.getString(R.string.address_remove));
        toolbarTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context1));
        actionTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context1));
        companyNameTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context1));
        companyName.setTypeface(FontManager.getInstance().getTypeface(regular, context1));
        firstNameTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context1));
        firstName.setTypeface(FontManager.getInstance().getTypeface(regular, context1));
        lastNameTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context1));
        lastName.setTypeface(FontManager.getInstance().getTypeface(regular, context1));
        streetTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context1));
        street.setTypeface(FontManager.getInstance().getTypeface(regular, context1));
        houseNumberTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context1));
        houseNumber.setTypeface(FontManager.getInstance().getTypeface(regular, context1));
        houseNumberExtTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context1));
        houseNumberExt.setTypeface(FontManager.getInstance().getTypeface(regular, context1));
        postcodeTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context1));
        postcode.setTypeface(FontManager.getInstance().getTypeface(regular, context1));
        cityTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context1));
        city.setTypeface(FontManager.getInstance().getTypeface(regular, context1));
        countryTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context1));
        country.setTypeface(FontManager.getInstance().getTypeface(regular, context1));
        phoneNumberTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context1));
        phoneNumber.setTypeface(FontManager.getInstance().getTypeface(regular, context1));
        defaultCheckBox.setTypeface(FontManager.getInstance().getTypeface(semiBold, context1));
        removeAddressView.setTypeface(FontManager.getInstance().getTypeface(regular, context1));
        // Typing is disabled on the country field so its text only changes through the picker
        // opened on click. This keeps the text a name that findCountryCodeByName can map back in
        // saveAddress.
        country.setFocusable(false);
        country.setCursorVisible(false);
        country.setKeyListener(null);

        country.setOnClickListener(this::onCountryClick);
        backButton.setOnClickListener(v -> callback.onBackClicked());
        actionTitle.setOnClickListener(v -> saveAddress(context1));
        // The lambda reads the fields at click time, so the values current when the link is tapped
        // are the ones sent.
        removeAddressView.setOnClickListener(v -> removeAddress(context1, customerId, customerIdentifier, customer, otherAddresses));
        if (AppSettings.getShopType2() == ShopType.LIGHTSPEED) {
            // Only LIGHTSPEED fills the extension, turning a null into an empty string; SHOPIFY
            // instead fills last name and the default flag.
            firstName.setText(addressToEdit.getTheAttentionOf());
            houseNumberExt.setText(addressToEdit.getExtension() == null ? "" : addressToEdit.getExtension());
        } else if (AppSettings.getShopType2() == ShopType.SHOPIFY) {
            firstName.setText(addressToEdit.getFirstName());
            lastName.setText(addressToEdit.getLastName());
            defaultCheckBox.setChecked(addressToEdit.isDefault());
            defaultCheckBox.setClickable(!addressToEdit.isDefault()); // A default address can't be unchecked here
        }
        companyName.setText(addressToEdit.getCompanyName() == null ? "" : addressToEdit.getCompanyName());
        street.setText(addressToEdit.getStreet());
        houseNumber.setText(addressToEdit.getHouseNumber());
        postcode.setText(addressToEdit.getZipCode());
        city.setText(addressToEdit.getCity());
        // The stored value is a country code, while the field shows the matching name from
        // FilterUtils.
        country.setText(FilterUtils.findCountryNameByCode(addressToEdit.getCountryCode()));
        phoneNumber.setText(addressToEdit.getPhone() != null ? addressToEdit.getPhone() : "");
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the activity reference so a detached fragment does not hold it; any later
        // callback use would then throw.
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels both requests when the fragment leaves the foreground, so their responses are
        // not handled against a screen that is going away.
        if (saveCall != null) saveCall.cancel();
        if (removeCall != null) removeCall.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that onCreate reads back when savedInstanceState is non-null,
        // including the two GuestPrefs values.
        outState.putParcelable(ARG_CUSTOMER, customer);
        outState.putParcelable(ARG_ADDRESS_TO_EDIT, addressToEdit);
        outState.putParcelableArrayList(ARG_OTHER_ADDRESSES, otherAddresses);
        outState.putSerializable(ARG_ACTION_AFTER, actionAfter);
        outState.putSerializable(ARG_PAGE_TYPE, pageType);
        outState.putString(ARG_CUSTOMER_ID, customerId);
        outState.putString(ARG_CUSTOMER_IDENTIFIER, customerIdentifier);
    }

    /**
     * Removal is expressed as an account update whose address list holds only the given addresses.
     * The edited address is left out simply because it is not passed in.
     */
    public final void removeAddress(Context context, String customerId, String customerIdentifier, Customer2.Contact customer, ArrayList<Customer2.Address> addresses) {
        // Offline, only a Snackbar is shown and no spinner starts, so nothing needs to be reset
        // afterwards.
        if (!ApptonizeApplication.NetworkState.isOnline()) {
            Snackbar.make(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_LONG).show();
        } else {
            showProgress();
            JSONObject addressObj = new JSONObject();
            try {
                // Account-level fields are copied from customer so the update carries the full
                // contact alongside the address list.
                addressObj.put("customerid", customerId);
                addressObj.put("customeridentifier", customerIdentifier);
                addressObj.put("firstname", customer.getFirstName());
                addressObj.put("lastname", customer.getLastName());
                addressObj.put("phonenumber", customer.getPhoneNumber());
                addressObj.put("email", customer.getEmail());

                // Only the remaining addresses are sent, which drops the edited one
                JSONArray addressesArr = new JSONArray();
                if (addresses != null && !addresses.isEmpty()) {
                    for (Customer2.Address address : addresses) {
                        addressesArr.put(new AddressJson3(this, address));
                    }
                }

                addressObj.put("addresses", addressesArr);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), addressObj.toString());
            removeCall = AppUtils.getApi(false).updateAccount(body);
            // The spinner shown above stays visible until the callback handles the response.
            removeCall.enqueue(new AddressUpdateCallback(this, context));
        }
    }

    /**
     * Validates, then sends the form as the first entry of the address list. It returns without a
     * request when a field fails or the device is offline.
     */
    public final void saveAddress(Context context) {
        boolean cancel = false;
        View focusView = null;
        // Clearing old errors first means only fields that are still empty after this pass show an
        // error.
        firstName.setError(null);
        lastName.setError(null);
        street.setError(null);
        houseNumber.setError(null);
        postcode.setError(null);
        city.setError(null);
        country.setError(null);
        phoneNumber.setError(null);
        // Checks run from the bottom of the form upward, and each failure overwrites focusView.
        // The topmost empty field therefore wins: with street and city both empty, city is set
        // first and street then replaces it, so street gets focus while both show errors.
        if (AppSettings.getShopType2() == ShopType.SHOPIFY && TextUtils.isEmpty(phoneNumber.getText().toString().trim())) {
            phoneNumber.setError(AppUtils.getString(R.string.error_field_required));
            focusView = phoneNumber;
            cancel = true;
        }
        if (TextUtils.isEmpty(country.getText().toString().trim())) {
            country.setError(AppUtils.getString(R.string.error_field_required));
            focusView = country;
            cancel = true;
        }
        if (TextUtils.isEmpty(city.getText().toString().trim())) {
            city.setError(AppUtils.getString(R.string.error_field_required));
            focusView = city;
            cancel = true;
        }
        if (TextUtils.isEmpty(postcode.getText().toString().trim())) {
            postcode.setError(AppUtils.getString(R.string.error_field_required));
            focusView = postcode;
            cancel = true;
        }
        if (TextUtils.isEmpty(houseNumber.getText().toString().trim())) {
            houseNumber.setError(AppUtils.getString(R.string.error_field_required));
            focusView = houseNumber;
            cancel = true;
        }
        if (TextUtils.isEmpty(street.getText().toString().trim())) {
            street.setError(AppUtils.getString(R.string.error_field_required));
            focusView = street;
            cancel = true;
        }
        // Last name and phone are required only on SHOPIFY, matching the fields that the view
        // hides on LIGHTSPEED.
        if (AppSettings.getShopType2() == ShopType.SHOPIFY && TextUtils.isEmpty(lastName.getText().toString().trim())) {
            lastName.setError(AppUtils.getString(R.string.error_field_required));
            focusView = lastName;
            cancel = true;
        }
        if (TextUtils.isEmpty(firstName.getText().toString().trim())) {
            firstName.setError(AppUtils.getString(R.string.error_field_required));
            focusView = firstName;
            cancel = true;
        }
        // When cancel is true, at least one branch above has assigned focusView, so requestFocus
        // cannot hit null.
        if (cancel) {
            focusView.requestFocus();
        } else if (!ApptonizeApplication.NetworkState.isOnline()) {
            Snackbar.make(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_LONG).show();
        } else {
            String tempCustomerId = customerId;
            String tempCustomerIdentifier = customerIdentifier;
            Customer2.Contact tempCustomer = customer;
            // Optional fields left blank after trimming become null rather than an empty string;
            // the required ones were already checked as non-empty.
            String tempCompanyName = companyName.getText().toString().trim().isEmpty() ? null : companyName.getText().toString().trim();
            String tempFirstName = firstName.getText().toString().trim();
            String tempLastName = lastName.getText().toString().trim().isEmpty() ? null : lastName.getText().toString().trim();
            String tempStreet = street.getText().toString().trim();
            String tempHouseNumber = houseNumber.getText().toString().trim();
            String tempHouseNumberExt = houseNumberExt.getText().toString().trim().isEmpty() ? null : houseNumberExt.getText().toString().trim();
            String tempPostcode = postcode.getText().toString().trim();
            String tempCity = city.getText().toString().trim();
            String tempCountryCode = FilterUtils.findCountryCodeByName(country.getText().toString().trim());
            String tempPhoneNumber = phoneNumber.getText().toString().trim().isEmpty() ? null : phoneNumber.getText().toString().trim();
            String tempAddressId = addressToEdit.getId();
            // The delivery and billing flags are sent only for LIGHTSPEED and the default flag
            // only for SHOPIFY; the others stay null.
            Boolean tempIsDeliveryAddress = AppSettings.getShopType2() == ShopType.LIGHTSPEED ? addressToEdit.isDeliveryAddress() : null;
            Boolean tempIsBillingAddress = AppSettings.getShopType2() == ShopType.LIGHTSPEED ? addressToEdit.isBillingAddress() : null;
            Boolean tempDefaultAddress = AppSettings.getShopType2() == ShopType.SHOPIFY ? defaultCheckBox.isChecked() : null;
            ArrayList<Customer2.Address> tempOtherAddresses = otherAddresses;

            showProgress();
            JSONObject addressObj = new JSONObject();
            try {
                addressObj.put("customerid", tempCustomerId);
                addressObj.put("customeridentifier", tempCustomerIdentifier);
                addressObj.put("firstname", tempCustomer.getFirstName());
                addressObj.put("lastname", tempCustomer.getLastName());
                addressObj.put("phonenumber", tempCustomer.getPhoneNumber());
                addressObj.put("email", tempCustomer.getEmail());
                if (AppSettings.getShopType2() == ShopType.LIGHTSPEED) {
                    // For LIGHTSPEED, missing customer fields are sent as the number 0 instead of
                    // being left out of the JSON.
                    addressObj.put("middlename", tempCustomer.getMiddleName() == null ? 0 : tempCustomer.getMiddleName());
                    addressObj.put("companyname", tempCustomer.getCompanyName() == null ? 0 : tempCustomer.getCompanyName());
                    addressObj.put("mobilephonenumber", tempCustomer.getMobilePhoneNumber());
                    addressObj.put("idnumber", tempCustomer.getIdNumber() == null ? 0 : tempCustomer.getIdNumber());
                    addressObj.put("vatnumber", tempCustomer.getVatNumber() == null ? 0 : tempCustomer.getVatNumber());
                    addressObj.put("cocnumber", tempCustomer.getCocNumber() == null ? 0 : tempCustomer.getCocNumber());
                }

                JSONArray addressesArr = new JSONArray();
                // The edited address is built from the form and put first, and each other address
                // follows with the new default flag passed along.
                AddressRequestJson mainAddressRequest = new AddressRequestJson(this,
                        tempIsDeliveryAddress, tempIsBillingAddress, tempFirstName, tempHouseNumberExt,
                        tempDefaultAddress, tempLastName, tempPhoneNumber, tempAddressId,
                        tempCompanyName, tempStreet, tempHouseNumber, tempPostcode,
                        tempCity, tempCountryCode);
                addressesArr.put(mainAddressRequest);

                if (tempOtherAddresses != null && !tempOtherAddresses.isEmpty()) {
                    for (Customer2.Address tempOtherAddress : tempOtherAddresses) {
                        addressesArr.put(new AddressJson2(this, tempOtherAddress, tempDefaultAddress));
                    }
                }

                addressObj.put("addresses", addressesArr);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), addressObj.toString());
            saveCall = AppUtils.getApi(false).updateAccount(body);
            // The response is handled by UserAccountPutCallback with this fragment and the
            // context, and the spinner from showProgress stays up until then.
            saveCall.enqueue(new UserAccountPutCallback(this, context));
        }
    }

    /**
     * Opens the country picker from AppUtils.getCountries with a ChatUserNameListener bound to
     * this fragment as its listener. Each click adds a new picker instance under the same tag.
     */
    public void onCountryClick(View view) {
        CountryPickerFragment countryPickerFragment = CountryPickerFragment.newInstance(AppUtils.getCountries());
        countryPickerFragment.listener = new ChatUserNameListener(this);
        // Added without a container view
        getFragmentManager().beginTransaction()
                .add(countryPickerFragment, CountryPickerFragment.class.getSimpleName())
                .commit();
    }

    /**
     * Carried through arguments and saved state; nothing in this class branches on it.
     */
    public enum ActionAfter {
        NONE, OPEN_ORDER_DETAILS
    }

    /**
     * Only ADDRESS_PICKER changes behavior here, by hiding the remove link when there are no other
     * addresses.
     */
    public enum PageType {
        ADDRESS_PICKER, ORDER_DETAILS, PROFILE
    }

}
