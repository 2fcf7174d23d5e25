/*
 * Shows a full-screen form where a guest enters a delivery or billing address, prefilled from
 * GuestPrefs and saved back to it under keys prefixed "delivery_guest_" or "billing_guest_". The
 * activity that attaches it must implement EditAddressHost: onAttach captures it as host, onCreate
 * reads the address type and follow-up action, and onCreateView builds the form and adapts its
 * fields to the configured shop type, Lightspeed or Shopify. A tap on save runs
 * validateAndBuildAddress, which flags empty required fields, stores the trimmed input and builds
 * a Customer2.Address that goes to the host together with actionAfter. The country field is
 * read-only and is filled through a picker dialog; countries are stored as codes but shown as
 * names.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.UUID;

import app.callbacks.EditAddressHost;
import app.font.FontManager;
import app.ui.screens.GuestAddressFragment.AddressType;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.util.GuestPrefs;
import nl.galnenia.galnenia.R;
import shop.model.AppConfig.GeneralSettings.PhoneNumberFormat;
import shop.model.Customer2;

import static shop.model.AppConfig.GeneralSettings.ShopType.LIGHTSPEED;
import static shop.model.AppConfig.GeneralSettings.ShopType.SHOPIFY;

public class EditGuestAddressFragment extends Fragment {

    public RelativeLayout parentLayout;

    public TextView toolbarTitleView;
    public ImageButton closeButton;
    public TextView saveButton;

    public TextView companyNameTitle;
    public EditText companyName;

    public TextView firstNameTitle;
    public EditText firstName;

    public TextView middleNameTitle;
    public EditText middleName;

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

    /**
     * Computed from addressType in onCreateView and carried across recreation by
     * onSaveInstanceState; a fresh instance leaves it null until its view is first created.
     */
    public String toolbarTitleText;
    /**
     * Chooses which GuestPrefs key set is read and written, the toolbar title and, for Lightspeed,
     * the default billing or shipping flag; it must be non-null by onCreateView because it is
     * switched on there.
     */
    public AddressType addressType;

    /**
     * Never changed here; it is passed unchanged to the host with every saved address so the host
     * can choose the next step.
     */
    public ActionAfter actionAfter;

    /**
     * The attaching context cast to the callback interface; it is set in onAttach and cleared in
     * onDetach, so it is null outside that window.
     */
    public EditAddressHost host;

    public enum ActionAfter {
        NONE, OPEN_ORDER_DETAILS
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A context that lacks the callback interface is recorded to Crashlytics and rethrown with
        // a message naming the required interface, so the fragment cannot run without a host.
        try {
            host = (EditAddressHost) requireContext();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(requireContext().toString() + " must implement " + EditAddressHost.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved bundle wins over the original arguments; the keys read here must
        // match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            toolbarTitleText = savedInstanceState.getString("toolbarTitleString");
            addressType = (AddressType) savedInstanceState.getSerializable("addressType");

            // actionAfter comes back the same way as addressType, so the follow-up survives
            // rotation.
            actionAfter  = (ActionAfter) savedInstanceState.getSerializable("actionAfter");
        } else {
            // A fresh instance reads only the address type and the follow-up action; the title is
            // derived later from the type.
            Bundle arguments = getArguments();
            if (arguments != null) {
                addressType = (AddressType) arguments.getSerializable("addressType");
                actionAfter = (ActionAfter) getArguments().getSerializable("actionAfter");
            } else {
                // A fresh instance needs arguments carrying the address type, so creation fails at
                // once when none were set.
                throw new IllegalArgumentException("getArguments() == null");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is notified before the layout is inflated, and again each time the view is
        // recreated.
        host.onEditGuestAddressShown();

        View root = inflater.inflate(R.layout.fragment_edit_guest_address, container, false);

        parentLayout = root.findViewById(R.id.parent_layout);

        closeButton = root.findViewById(R.id.icon1);
        toolbarTitleView = root.findViewById(R.id.toolbar_title);

        saveButton = root.findViewById(R.id.action_title);

        ProgressBar progressBar = root.findViewById(R.id.action_progress_bar);

        companyNameTitle = root.findViewById(R.id.company_name_title);
        companyName = root.findViewById(R.id.company_name);

        firstNameTitle = root.findViewById(R.id.first_name_title);
        firstName = root.findViewById(R.id.first_name);

        middleNameTitle = root.findViewById(R.id.middle_name_title);
        middleName = root.findViewById(R.id.middle_name);

        lastNameTitle = root.findViewById(R.id.last_name_title);
        lastName = root.findViewById(R.id.last_name);

        streetTitle = root.findViewById(R.id.street_title);
        street = root.findViewById(R.id.street);

        houseNumberContainer = root.findViewById(R.id.house_number_container);

        houseNumberTitle = root.findViewById(R.id.house_number_title);
        houseNumber = root.findViewById(R.id.house_number);

        houseNumberExtContainer = root.findViewById(R.id.house_number_ext_container);

        houseNumberExtTitle = root.findViewById(R.id.house_number_ext_title);
        houseNumberExt = root.findViewById(R.id.house_number_ext);

        postcodeTitle = root.findViewById(R.id.postcode_title);
        postcode = root.findViewById(R.id.postcode);

        cityTitle = root.findViewById(R.id.city_title);
        city = root.findViewById(R.id.city);

        countryTitle = root.findViewById(R.id.country_title);
        country = root.findViewById(R.id.country);

        phoneNumberTitle = root.findViewById(R.id.phone_number_title);
        phoneNumber = root.findViewById(R.id.phone_number);

        Context context = inflater.getContext();

        // USE THEME: background color
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));

        // USE THEME: triangular close icon
        closeButton.setImageResource(FilterUtils.getTriangularLeftIcon());

        // Company name only when enabled, for delivery addresses or Shopify shops
        if (AppSettings.isAddCompanyNameToDeliveryAddress2() && (AddressType.DELIVERY.equals(addressType)
              || SHOPIFY.equals(AppSettings.getShopType2()))) {
            // For example, with the setting on, a delivery address shows the company fields for
            // every shop type, but a billing address shows them only on Shopify.
            companyNameTitle.setVisibility(View.VISIBLE);
            companyName.setVisibility(View.VISIBLE);
        } else {
            companyNameTitle.setVisibility(View.GONE);
            companyName.setVisibility(View.GONE);
        }

        // USE CASES: Lightspeed or Shopify address specifics
        if (LIGHTSPEED.equals(AppSettings.getShopType2())) {
            // Lightspeed keeps house number and extension as separate fields, so the number gets a
            // phone-style keypad; the middle name is shown and the phone field is hidden.
            houseNumber.setInputType(InputType.TYPE_CLASS_PHONE);

            middleNameTitle.setVisibility(View.VISIBLE);
            middleName.setVisibility(View.VISIBLE);

            phoneNumberTitle.setVisibility(View.GONE);
            phoneNumber.setVisibility(View.GONE);

            // Adds an end margin to the house number box while the extension box is visible; the
            // Shopify branch sets it back to 0 when that box is hidden.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) houseNumberContainer.getLayoutParams();
            lp.setMarginEnd((int) getResources().getDimension(R.dimen.activity_horizontal_margin));

            houseNumberContainer.setLayoutParams(lp);

            houseNumberExtContainer.setVisibility(View.VISIBLE);
        } else if (SHOPIFY.equals(AppSettings.getShopType2())) {
            // Shopify takes the house number as free text, hides middle name and extension, and
            // shows the phone field, which validation then requires.
            houseNumber.setInputType(InputType.TYPE_CLASS_TEXT);

            middleNameTitle.setVisibility(View.GONE);
            middleName.setVisibility(View.GONE);

            phoneNumberTitle.setVisibility(View.VISIBLE);
            phoneNumber.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) houseNumberContainer.getLayoutParams();
            lp.setMarginEnd(0);

            houseNumberContainer.setLayoutParams(lp);

            houseNumberExtContainer.setVisibility(View.GONE);
        }

        // USE CASE: Lightspeed loyalty or other phone format
        phoneNumber.setHint((LIGHTSPEED.equals(AppSettings.getShopType2())
              && PhoneNumberFormat.LIGHTSPEED_LOYALTY.equals(AppSettings.getPhoneNumberFormat())
        ) ? AppUtils.getString(R.string.phonenumber_textinfield) : "");

        // USE THEME: font weights
        FontManager.FontWeight regularWeight = FontManager.FontWeight.REGULAR;
        FontManager.FontWeight semiBoldWeight = FontManager.FontWeight.SEMI_BOLD;
        FontManager.FontWeight boldWeight = FontManager.FontWeight.BOLD;

        // The title is recomputed from addressType on every view creation, so any restored
        // toolbarTitleText is overwritten; a value outside both cases keeps whatever title it
        // already held.
        switch (addressType) {
            case DELIVERY:
                toolbarTitleText = AppUtils.getString(R.string.delivery_address);
                break;
            case BILLING:
                toolbarTitleText = AppUtils.getString(R.string.billing_address);
                break;
        }

        toolbarTitleView.setText(toolbarTitleText);

        // All labels come from AppUtils.getString rather than the layout, so the form shows the
        // strings that AppUtils supplies.
        saveButton.setText(AppUtils.getString(R.string.toolbar_save_button));

        firstNameTitle.setText(AppUtils.getString(R.string.first_name));

        middleNameTitle.setText(AppUtils.getString(R.string.middle_name_optional));

        lastNameTitle.setText(AppUtils.getString(R.string.last_name));

        streetTitle.setText(AppUtils.getString(R.string.street));

        houseNumberTitle.setText(AppUtils.getString(R.string.house_number));

        houseNumberExtTitle.setText(AppUtils.getString(R.string.house_number_ext));

        postcodeTitle.setText(AppUtils.getString(R.string.postcode));

        cityTitle.setText(AppUtils.getString(R.string.city));

        countryTitle.setText(AppUtils.getString(R.string.country));

        companyNameTitle.setText(AppUtils.getString(R.string.company_name));

        phoneNumberTitle.setText(AppUtils.getString(R.string.phone_number));

        // Titles and buttons use the bold or semi-bold typeface and input boxes the regular one,
        // all from the shared FontManager.
        toolbarTitleView.setTypeface(FontManager.getInstance().getTypeface(boldWeight, context));

        saveButton.setTypeface(FontManager.getInstance().getTypeface(semiBoldWeight, context));

        companyNameTitle.setTypeface(FontManager.getInstance().getTypeface(semiBoldWeight, context));
        companyName.setTypeface(FontManager.getInstance().getTypeface(regularWeight, context));

        firstNameTitle.setTypeface(FontManager.getInstance().getTypeface(semiBoldWeight, context));
        firstName.setTypeface(FontManager.getInstance().getTypeface(regularWeight, context));

        middleNameTitle.setTypeface(FontManager.getInstance().getTypeface(semiBoldWeight, context));
        middleName.setTypeface(FontManager.getInstance().getTypeface(regularWeight, context));

        lastNameTitle.setTypeface(FontManager.getInstance().getTypeface(semiBoldWeight, context));
        lastName.setTypeface(FontManager.getInstance().getTypeface(regularWeight, context));

        streetTitle.setTypeface(FontManager.getInstance().getTypeface(semiBoldWeight, context));
        street.setTypeface(FontManager.getInstance().getTypeface(regularWeight, context));

        houseNumberTitle.setTypeface(FontManager.getInstance().getTypeface(semiBoldWeight, context));
        houseNumber.setTypeface(FontManager.getInstance().getTypeface(regularWeight, context));

        houseNumberExtTitle.setTypeface(FontManager.getInstance().getTypeface(semiBoldWeight, context));
        houseNumberExt.setTypeface(FontManager.getInstance().getTypeface(regularWeight, context));

        postcodeTitle.setTypeface(FontManager.getInstance().getTypeface(semiBoldWeight, context));
        postcode.setTypeface(FontManager.getInstance().getTypeface(regularWeight, context));

        cityTitle.setTypeface(FontManager.getInstance().getTypeface(semiBoldWeight, context));
        city.setTypeface(FontManager.getInstance().getTypeface(regularWeight, context));

        countryTitle.setTypeface(FontManager.getInstance().getTypeface(semiBoldWeight, context));
        country.setTypeface(FontManager.getInstance().getTypeface(regularWeight, context));

        phoneNumberTitle.setTypeface(FontManager.getInstance().getTypeface(semiBoldWeight, context));
        phoneNumber.setTypeface(FontManager.getInstance().getTypeface(regularWeight, context));

        // The country box takes no typing or focus; a tap calls showCountryPicker instead.
        country.setFocusable(false);
        country.setCursorVisible(false);
        country.setKeyListener(null);
        country.setOnClickListener(this::showCountryPicker);

        // Closing hands control to the host without validating or storing anything.
        closeButton.setOnClickListener(view -> host.onCloseEditGuestAddress());

        // A null result means a required field was empty, with its error already shown, or the
        // shop type is neither Lightspeed nor Shopify; the host hears only about a built address.
        saveButton.setOnClickListener(view -> {
            Customer2.Address address = validateAndBuildAddress(context);
            if (address != null) {
                host.onGuestAddressSaved(actionAfter, address);
            }
        });

        // Prefills from stored guest values with an empty default; shop-specific keys are read
        // only for the shop type whose fields are visible, the same split validateAndBuildAddress
        // uses when writing.
        if (AddressType.DELIVERY.equals(addressType)) {
            companyName.setText(GuestPrefs.getInstance().getString2(context, "delivery_guest_company_name", ""));
            firstName.setText(GuestPrefs.getInstance().getString2(context, "delivery_guest_first_name", ""));
            lastName.setText(GuestPrefs.getInstance().getString2(context, "delivery_guest_last_name", ""));
            if (LIGHTSPEED.equals(AppSettings.getShopType2())) {
                middleName.setText(GuestPrefs.getInstance().getString2(context, "delivery_guest_middle_name", ""));
                houseNumberExt.setText(GuestPrefs.getInstance().getString2(context, "delivery_guest_extension", ""));
            } else if (SHOPIFY.equals(AppSettings.getShopType2())) {
                phoneNumber.setText(GuestPrefs.getInstance().getString2(context, "delivery_guest_phone_number", ""));
            }
            street.setText(GuestPrefs.getInstance().getString2(context, "delivery_guest_street", ""));
            houseNumber.setText(GuestPrefs.getInstance().getString2(context, "delivery_guest_house_number", ""));
            postcode.setText(GuestPrefs.getInstance().getString2(context, "delivery_guest_zipcode", ""));
            city.setText(GuestPrefs.getInstance().getString2(context, "delivery_guest_city", ""));
            // The country is stored as a code and converted to its display name for the read-only
            // field; saving converts the name back to a code.
            country.setText(FilterUtils.findCountryNameByCode(GuestPrefs.getInstance().getString2(context, "delivery_guest_country_code", "")));
        } else if (AddressType.BILLING.equals(addressType)) {
            // Same fields as the delivery case but under the billing_guest_ keys, so the two
            // addresses are stored apart.
            companyName.setText(GuestPrefs.getInstance().getString2(context, "billing_guest_company_name", ""));
            firstName.setText(GuestPrefs.getInstance().getString2(context, "billing_guest_first_name", ""));
            lastName.setText(GuestPrefs.getInstance().getString2(context, "billing_guest_last_name", ""));
            if (LIGHTSPEED.equals(AppSettings.getShopType2())) {
                middleName.setText(GuestPrefs.getInstance().getString2(context, "billing_guest_middle_name", ""));
                houseNumberExt.setText(GuestPrefs.getInstance().getString2(context, "billing_guest_extension", ""));
            } else if (SHOPIFY.equals(AppSettings.getShopType2())) {
                phoneNumber.setText(GuestPrefs.getInstance().getString2(context, "billing_guest_phone_number", ""));
            }
            street.setText(GuestPrefs.getInstance().getString2(context, "billing_guest_street", ""));
            houseNumber.setText(GuestPrefs.getInstance().getString2(context, "billing_guest_house_number", ""));
            postcode.setText(GuestPrefs.getInstance().getString2(context, "billing_guest_zipcode", ""));
            city.setText(GuestPrefs.getInstance().getString2(context, "billing_guest_city", ""));
            country.setText(FilterUtils.findCountryNameByCode(GuestPrefs.getInstance().getString2(context, "billing_guest_country_code", "")));
        }

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the activity reference once detached, so the fragment no longer holds it.
        host = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These three keys mirror what onCreate reads back on recreation.
        outState.putString("toolbarTitleString", toolbarTitleText);

        outState.putSerializable("addressType", addressType);

        outState.putSerializable("actionAfter", actionAfter);
    }

    /**
     * Returns an address built from the trimmed form values, or null when a required field is
     * empty or the shop type is neither Lightspeed nor Shopify. Valid input is written to
     * GuestPrefs before the address is built, so the form shows it again next time; company name,
     * middle name and extension are optional and never flagged.
     */
    public final Customer2.Address validateAndBuildAddress(Context context) {
        // Reset errors.
        firstName.setError(null);
        // Clearing every checked field first means only fields still empty after this tap show an
        // error.
        lastName.setError(null);
        street.setError(null);
        houseNumber.setError(null);
        postcode.setError(null);
        city.setError(null);
        country.setError(null);
        phoneNumber.setError(null);

        // cancel notes that any check failed, and focusView ends on the last failing field
        // checked.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid phone number.
        if (SHOPIFY.equals(AppSettings.getShopType2())) {
            // Checks run from the bottom of the form to the top, so each failure overwrites
            // focusView and the topmost empty field gets focus; for example, with street and city
            // empty, city is set first and street then replaces it. Phone is required only for
            // Shopify, the one shop type that shows it.
            if (phoneNumber.getText().toString().trim().isEmpty()) {
                phoneNumber.setError(AppUtils.getString(R.string.error_field_required));
                cancel = true;
                focusView = phoneNumber;
            }
        }

        // Check for a valid country.
        if (country.getText().toString().trim().isEmpty()) {
            country.setError(AppUtils.getString(R.string.error_field_required));
            cancel = true;
            focusView = country;
        }

        // Check for a valid city.
        if (city.getText().toString().trim().isEmpty()) {
            // Trimming makes a value of only spaces count as empty.
            city.setError(AppUtils.getString(R.string.error_field_required));
            cancel = true;
            focusView = city;
        }

        // Check for a valid postcode.
        if (postcode.getText().toString().trim().isEmpty()) {
            postcode.setError(AppUtils.getString(R.string.error_field_required));
            cancel = true;
            focusView = postcode;
        }

        // Check for a valid house number.
        if (houseNumber.getText().toString().trim().isEmpty()) {
            houseNumber.setError(AppUtils.getString(R.string.error_field_required));
            cancel = true;
            focusView = houseNumber;
        }

        // Check for a valid street.
        if (street.getText().toString().trim().isEmpty()) {
            street.setError(AppUtils.getString(R.string.error_field_required));
            cancel = true;
            focusView = street;
        }

        // Check for a valid last name.
        if (lastName.getText().toString().trim().isEmpty()) {
            lastName.setError(AppUtils.getString(R.string.error_field_required));
            cancel = true;
            focusView = lastName;
        }

        // Check for a valid first name.
        if (firstName.getText().toString().trim().isEmpty()) {
            firstName.setError(AppUtils.getString(R.string.error_field_required));
            cancel = true;
            focusView = firstName;
        }

        if (cancel) {
            // focusView cannot be null here because every check that sets cancel also sets
            // focusView.
            focusView.requestFocus();

            return null;
        } else {
            if (AddressType.DELIVERY.equals(addressType)) {
                // The map is an anonymous HashMap subclass filled in its initializer; every value
                // is trimmed, and middle name, extension and phone are stored only for the shop
                // type that shows them.
                GuestPrefs.getInstance().putAll(context, new HashMap<String, String>() {{
                    put("delivery_guest_company_name", companyName.getText().toString().trim());
                    put("delivery_guest_first_name", firstName.getText().toString().trim());
                    put("delivery_guest_last_name", lastName.getText().toString().trim());
                    if (LIGHTSPEED.equals(AppSettings.getShopType2())) {
                        put("delivery_guest_middle_name", middleName.getText().toString().trim());
                        put("delivery_guest_extension", houseNumberExt.getText().toString().trim());
                    } else if (SHOPIFY.equals(AppSettings.getShopType2())) {
                        put("delivery_guest_phone_number", phoneNumber.getText().toString().trim());
                    }
                    put("delivery_guest_street", street.getText().toString().trim());
                    put("delivery_guest_house_number", houseNumber.getText().toString().trim());
                    put("delivery_guest_zipcode", postcode.getText().toString().trim());
                    put("delivery_guest_city", city.getText().toString().trim());
                    // The shown country name is converted back to the code that onCreateView reads
                    // when prefilling.
                    put("delivery_guest_country_code", FilterUtils.findCountryCodeByName(country.getText().toString().trim()));
                }});
            } else if (AddressType.BILLING.equals(addressType)) {
                GuestPrefs.getInstance().putAll(context, new HashMap<String, String>() {{
                    put("billing_guest_company_name", companyName.getText().toString().trim());
                    put("billing_guest_first_name", firstName.getText().toString().trim());
                    put("billing_guest_last_name", lastName.getText().toString().trim());
                    if (LIGHTSPEED.equals(AppSettings.getShopType2())) {
                        put("billing_guest_middle_name", middleName.getText().toString().trim());
                        put("billing_guest_extension", houseNumberExt.getText().toString().trim());
                    } else if (SHOPIFY.equals(AppSettings.getShopType2())) {
                        put("billing_guest_phone_number", phoneNumber.getText().toString().trim());
                    }
                    put("billing_guest_street", street.getText().toString().trim());
                    put("billing_guest_house_number", houseNumber.getText().toString().trim());
                    put("billing_guest_zipcode", postcode.getText().toString().trim());
                    put("billing_guest_city", city.getText().toString().trim());
                    put("billing_guest_country_code", FilterUtils.findCountryCodeByName(country.getText().toString().trim()));
                }});
            }

            // A Lightspeed address carries a tag naming its kind and is marked as default billing
            // or default shipping to match addressType, never both.
            if (LIGHTSPEED.equals(AppSettings.getShopType2())) {
                String tag = "";
                if (AddressType.DELIVERY.equals(addressType)) {
                    tag = "deliveryaddress";
                } else if (AddressType.BILLING.equals(addressType)) {
                    tag = "billingaddress";
                }

                boolean isDefaultBilling = AddressType.BILLING.equals(addressType);
                boolean isDefaultShipping = AddressType.DELIVERY.equals(addressType);

                // The name is joined into one string of first name, the middle name plus a space
                // when given, then last name; for example "First", "Mid", "Last" gives "First Mid
                // Last", and an empty middle name gives "First Last".
                return new Customer2.Address(tag, isDefaultBilling, isDefaultShipping,
                        companyName.getText().toString().trim(),
                        String.format("%s %s%s", firstName.getText().toString().trim(),
                                !middleName.getText().toString().trim().isEmpty()
                                        ? middleName.getText().toString().trim() + " " : "",
                                lastName.getText().toString().trim()),
                        street.getText().toString().trim(), houseNumber.getText().toString().trim(),
                        houseNumberExt.getText().toString().trim(), postcode.getText().toString().trim(),
                        city.getText().toString().trim(),
                        FilterUtils.findCountryCodeByName(country.getText().toString().trim()));
            } else if (SHOPIFY.equals(AppSettings.getShopType2())) {
                // A Shopify address gets a random UUID string as its identifier, a false flag,
                // separate first and last names and the phone number; middle name and extension
                // are not passed.
                return new Customer2.Address(UUID.randomUUID().toString(), false,
                        companyName.getText().toString().trim(),
                        firstName.getText().toString().trim(), lastName.getText().toString().trim(),
                        street.getText().toString().trim(),
                        houseNumber.getText().toString().trim(), postcode.getText().toString().trim(),
                        city.getText().toString().trim(),
                        FilterUtils.findCountryCodeByName(country.getText().toString().trim()),
                        phoneNumber.getText().toString().trim());
            }

            // Reached for any other shop type, after the values were already stored in GuestPrefs.
            return null;
        }
    }

    /**
     * Builds the picker from AppUtils.getCountries and shows it as a dialog on the parent fragment
     * manager, tagged with the picker's class name; its listener is a ProductNameUpdater built
     * around this fragment.
     */
    public void showCountryPicker(View view) {
        CountryPickerFragment fragment = CountryPickerFragment.newInstance(AppUtils.getCountries());
        fragment.listener = new ProductNameUpdater(this);

        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager != null) {
            // added without a container view
            fragment.show(fragmentManager, CountryPickerFragment.class.getSimpleName());
        } else {
            // Without a fragment manager the picker cannot be shown, so the tap ends in an
            // exception.
            throw new NullPointerException();
        }
    }
}
