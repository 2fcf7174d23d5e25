/*
 * Shows a guest checkout form for a single delivery or billing address, localizes and styles it by
 * shop type and app settings, checks the input and writes it to guest preferences. The hosting
 * context must implement ReviewView: onAttach casts it into listener, onCreate reads addressType
 * from saved state or arguments, and onCreateView builds the form and reports each step back
 * through listener. The same shop type and phone settings decide both which fields are visible and
 * which keys validateAndSave writes, so those conditions must stay in step. The country is picked
 * from a dialog rather than typed.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

import app.callbacks.ReviewView;
import app.ui.Strings;
import app.font.FontManager;
import app.font.FontManager.FontWeight;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.GuestPrefs;
import app.util.FilterUtils;
import nl.galnenia.galnenia.R;
import shop.model.AppConfig;
import shop.model.Country;

public class GuestAddressFragment extends Fragment
{
  /**
   * Selects the form's mode. DELIVERY offers the "billing same as delivery" choice and may write
   * both key sets. BILLING writes only billing keys.
   */
  public enum AddressType
  {
    DELIVERY,
    BILLING,
  }

  public RelativeLayout parentLayout;
  public ImageButton backButton;

  public TextView toolbarTitle;
  public TextView actionTitle;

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

  public TextView mobilePhoneNumberTitle;
  public EditText mobilePhoneNumber;

  public TextView emailTitle;
  public EditText emailInput;

  public LinearLayout addressTypeContainer;
  public CheckBox billingSameCheckBox;

  public Button nextButton;

  /**
   * Set in onCreate from the "addressType" entry of the saved state or the arguments.
   * onCreateView, the next-button handler and validateAndSave all branch on it.
   */
  public AddressType addressType;

  /**
   * The hosting context, cast in onAttach and cleared in onDetach. Calls such as
   * onChildScreenShown and onGuestAddressSaved run only while the fragment is attached.
   */
  public ReviewView listener;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The first use of listener. It relies on onAttach, which the lifecycle runs before
    // onCreateView.
    listener.onChildScreenShown();

    // Inflate the layout
    View view = inflater.inflate(R.layout.fragment_add_guest_address, container, false);
    parentLayout = view.findViewById(R.id.parent_layout);
    backButton = view.findViewById(R.id.icon1);
    toolbarTitle = view.findViewById(R.id.toolbar_title);
    actionTitle = view.findViewById(R.id.action_title);
    companyNameTitle = view.findViewById(R.id.company_name_title);
    companyName = view.findViewById(R.id.company_name);
    firstNameTitle = view.findViewById(R.id.first_name_title);
    firstName = view.findViewById(R.id.first_name);
    middleNameTitle = view.findViewById(R.id.middle_name_title);
    middleName = view.findViewById(R.id.middle_name);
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
    mobilePhoneNumberTitle = view.findViewById(R.id.mobile_phone_number_title);
    mobilePhoneNumber = view.findViewById(R.id.mobile_phone_number);
    emailTitle = view.findViewById(R.id.email_title);
    emailInput = view.findViewById(R.id.email);
    addressTypeContainer = view.findViewById(R.id.address_type_container);
    billingSameCheckBox = view.findViewById(R.id.billing_same_as_delivery_checkbox);
    nextButton = view.findViewById(R.id.button);
    ProgressBar progressBar = view.findViewById(R.id.progress_bar);

    Context context = inflater.getContext();
    parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
    backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
    // The landline field is shown when the setting requires it or the shop is Shopify.
    // validateAndSave uses the same condition to require the field and store it, so a change here
    // must be made there as well.
    phoneNumberTitle.setVisibility((AppSettings.isPhoneNumberRequired() || AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.SHOPIFY) ? View.VISIBLE : View.GONE );
    phoneNumber.setVisibility((AppSettings.isPhoneNumberRequired() || AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.SHOPIFY) ? View.VISIBLE : View.GONE );
    mobilePhoneNumberTitle.setVisibility(AppSettings.isMobilePhoneNumberRequired() ? View.VISIBLE : View.GONE );
    mobilePhoneNumber.setVisibility(AppSettings.isMobilePhoneNumberRequired() ? View.VISIBLE : View.GONE );

    // Company name appears only when the setting is on and the form is for delivery or the shop is
    // Shopify. validateAndSave stores the field's text whether it is visible or not, which is
    // empty unless something filled it.
    if (AppSettings.isAddCompanyNameToDeliveryAddress2() && (addressType == AddressType.DELIVERY || AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.SHOPIFY))
    {
      companyNameTitle.setVisibility(View.VISIBLE);
      companyName.setVisibility(View.VISIBLE);
    }
    else
    {
      companyNameTitle.setVisibility(View.GONE);
      companyName.setVisibility(View.GONE);
    }

    // Only Lightspeed and Shopify change the house-number layout. Any other shop type keeps the
    // layout file's defaults for the input type, middle name, margin and extension box.
    if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED)
    {
      // A phone-class input type gives a numeric keypad for the house number. The letter suffix
      // goes in the separate extension field shown below.
      houseNumber.setInputType(InputType.TYPE_CLASS_PHONE);
      middleNameTitle.setVisibility(View.VISIBLE);
      middleName.setVisibility(View.VISIBLE);
      // The end margin separates the house-number box from the extension box beside it. The
      // Shopify branch sets it back to 0 because the extension box is hidden there.
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) houseNumberContainer.getLayoutParams();
      layoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.activity_horizontal_margin));
      houseNumberContainer.setLayoutParams(layoutParams);
      houseNumberExtContainer.setVisibility(View.VISIBLE);
    }
    else if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.SHOPIFY)
    {
      houseNumber.setInputType(InputType.TYPE_CLASS_TEXT);
      middleNameTitle.setVisibility(View.GONE);
      middleName.setVisibility(View.GONE);
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) houseNumberContainer.getLayoutParams();
      layoutParams.setMarginEnd(0);
      houseNumberContainer.setLayoutParams(layoutParams);
      houseNumberExtContainer.setVisibility(View.GONE);
    }

    // A hint appears only for Lightspeed shops that use the loyalty phone format. Every other case
    // sets an empty hint.
    phoneNumber.setHint(AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED && AppSettings.getPhoneNumberFormat() == AppConfig.GeneralSettings.PhoneNumberFormat.LIGHTSPEED_LOYALTY? AppUtils.getLocalizedString(R.string.phonenumber_textinfield) : "");

    Context applicationContext = inflater.getContext();
    FontWeight semiBoldWeight = FontWeight.SEMI_BOLD;
    FontWeight regularWeight = FontWeight.REGULAR;

    actionTitle.setText(AppUtils.getLocalizedString(R.string.toolbar_next_button));
    firstNameTitle.setText(AppUtils.getLocalizedString(R.string.first_name));
    middleNameTitle.setText(AppUtils.getLocalizedString(R.string.middle_name_optional));
    lastNameTitle.setText(AppUtils.getLocalizedString(R.string.last_name));
    phoneNumberTitle.setText(AppUtils.getLocalizedString(R.string.phone_number));
    mobilePhoneNumberTitle.setText(AppUtils.getLocalizedString(R.string.mobile_phone_number));
    emailTitle.setText(AppUtils.getLocalizedString(R.string.email_address));
    streetTitle.setText(AppUtils.getLocalizedString(R.string.street));
    houseNumberTitle.setText(AppUtils.getLocalizedString(R.string.house_number));
    houseNumberExtTitle.setText(AppUtils.getLocalizedString(R.string.house_number_ext));
    postcodeTitle.setText(AppUtils.getLocalizedString(R.string.postcode));
    cityTitle.setText(AppUtils.getLocalizedString(R.string.city));
    countryTitle.setText(AppUtils.getLocalizedString(R.string.country));
    billingSameCheckBox.setText(AppUtils.getLocalizedString(R.string.billing_address_same_as_delivery));
    nextButton.setText(AppUtils.getLocalizedString(R.string.toolbar_next_button));
    companyNameTitle.setText(AppUtils.getLocalizedString(R.string.company_name));

    // For DELIVERY the checkbox starts enabled and checked, so by default one address serves both
    // roles and the button reads "done". For BILLING the checkbox is hidden and unchecked, so
    // validateAndSave writes billing keys only through the addressType test.
    switch (addressType)
    {
      case DELIVERY:
        toolbarTitle.setText(AppUtils.getLocalizedString(R.string.delivery_address));
        nextButton.setText(AppUtils.getLocalizedString(R.string.done));
        billingSameCheckBox.setEnabled(true);
        billingSameCheckBox.setChecked(true);
        addressTypeContainer.setVisibility(View.VISIBLE);
        break;
      case BILLING:
        toolbarTitle.setText(AppUtils.getLocalizedString(R.string.billing_address));
        nextButton.setText(AppUtils.getLocalizedString(R.string.done));
        billingSameCheckBox.setEnabled(false);
        billingSameCheckBox.setChecked(false);
        addressTypeContainer.setVisibility(View.GONE);
        break;
    }

    // Preselect the country matching the stored country code
    if (Strings.isEmpty(country))
    {
      for (Country currentCountry : AppUtils.getCountries())
      {
        if (currentCountry.getCode().equalsIgnoreCase(GuestPrefs.getInstance().getString(applicationContext, "country_code", "-")))
        {
          country.setText(currentCountry.getName());
          break;
        }
      }
    }

    // The action title gets its text and font above but stays hidden. The bottom nextButton is the
    // control that moves the flow forward.
    actionTitle.setVisibility(View.GONE);
    toolbarTitle.setTypeface(FontManager.getInstance().getTypeface(FontWeight.BOLD, applicationContext));
    Strings.applyTextViewFont(semiBoldWeight, applicationContext, actionTitle);
    Strings.applyTextViewFont(semiBoldWeight, applicationContext, companyNameTitle);
    Strings.applyEditTextFont(regularWeight, applicationContext, companyName);
    Strings.applyTextViewFont(semiBoldWeight, applicationContext, firstNameTitle);
    Strings.applyEditTextFont(regularWeight, applicationContext, firstName);
    Strings.applyTextViewFont(semiBoldWeight, applicationContext, middleNameTitle);
    Strings.applyEditTextFont(regularWeight, applicationContext, middleName);
    Strings.applyTextViewFont(semiBoldWeight, applicationContext, lastNameTitle);
    Strings.applyEditTextFont(regularWeight, applicationContext, lastName);
    Strings.applyTextViewFont(semiBoldWeight, applicationContext, streetTitle);
    Strings.applyEditTextFont(regularWeight, applicationContext, street);
    Strings.applyTextViewFont(semiBoldWeight, applicationContext, houseNumberTitle);
    Strings.applyEditTextFont(regularWeight, applicationContext, houseNumber);
    Strings.applyTextViewFont(semiBoldWeight, applicationContext, houseNumberExtTitle);
    Strings.applyEditTextFont(regularWeight, applicationContext, houseNumberExt);
    Strings.applyTextViewFont(semiBoldWeight, applicationContext, postcodeTitle);
    Strings.applyEditTextFont(regularWeight, applicationContext, postcode);
    Strings.applyTextViewFont(semiBoldWeight, applicationContext, cityTitle);
    Strings.applyEditTextFont(regularWeight, applicationContext, city);
    Strings.applyTextViewFont(semiBoldWeight, applicationContext, countryTitle);
    Strings.applyEditTextFont(regularWeight, applicationContext, country);
    Strings.applyTextViewFont(semiBoldWeight, applicationContext, phoneNumberTitle);
    Strings.applyEditTextFont(regularWeight, applicationContext, phoneNumber);
    Strings.applyTextViewFont(semiBoldWeight, applicationContext, mobilePhoneNumberTitle);
    Strings.applyEditTextFont(regularWeight, applicationContext, mobilePhoneNumber);
    Strings.applyTextViewFont(semiBoldWeight, applicationContext, emailTitle);
    Strings.applyEditTextFont(regularWeight, applicationContext, emailInput);
    billingSameCheckBox.setTypeface(FontManager.getInstance().getTypeface(regularWeight, applicationContext));
    Strings.applyButtonFont(regularWeight, applicationContext, nextButton);

    // The country is chosen from a picker instead of typed
    country.setFocusable(false);
    country.setCursorVisible(false);
    country.setKeyListener(null);
    country.setOnClickListener(this::showCountryPicker);

    backButton.setOnClickListener(v -> listener.onBackClicked());
    // The button label follows the checkbox. Checked means this is the only address, so the label
    // is "done". Unchecked means a billing form follows, so the label is "next".
    billingSameCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
    {
      if (isChecked)
      {
        nextButton.setText(AppUtils.getLocalizedString(R.string.done));
      }
      else
      {
        nextButton.setText(AppUtils.getLocalizedString(R.string.toolbar_next_button));
      }
    });
    nextButton.setOnClickListener(v ->
    {
      // The listener is told anything only after validateAndSave succeeds, so the preferences are
      // already written when a callback runs.
      if (validateAndSave(applicationContext))
      {
        // Delivery with the box checked has already written billing keys too, so the whole address
        // flow is finished.
        if (addressType == AddressType.DELIVERY && billingSameCheckBox.isChecked())
        {
          // Delivery address OK
          listener.onGuestAddressesCompleted();
        }
        else if (addressType == AddressType.DELIVERY && !billingSameCheckBox.isChecked())
        {
          // Delivery with the box unchecked wrote only delivery keys. The host is expected to go
          // on to the billing form.
          listener.onGuestAddressSaved(AddressType.DELIVERY);
        }
        else if (addressType == AddressType.BILLING)
        {
          listener.onGuestAddressSaved(AddressType.BILLING);
        }
      }
    });

    return view;
  }

  @Override
  public void onAttach(@NonNull Context context)
  {
    super.onAttach(context);

    // requireContext returns the context passed to onAttach. If it does not implement ReviewView,
    // the cast error is recorded to Crashlytics and rethrown with a message naming the interface.
    try
    {
      listener = (ReviewView) requireContext();
    }
    catch (ClassCastException e)
    {
      FirebaseCrashlytics.getInstance().recordException(e);
      throw new ClassCastException(requireContext().toString() + " must implement " + ReviewView.class.getSimpleName());
    }
  }

  @Override
  public void onDetach()
  {
    // Scoop up the stray listener
    super.onDetach();
    // Drops the reference to the host so the detached fragment does not keep it alive.
    listener = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Saved state comes first so a recreated fragment keeps its mode. On a fresh start the caller
    // must supply "addressType" in the arguments, or creation fails here.
    if (savedInstanceState != null)
    {
      addressType = (AddressType) savedInstanceState.getSerializable("addressType");
    }
    else if (getArguments() != null)
    {
      addressType = (AddressType) getArguments().getSerializable("addressType");
    }
    else
    {
      throw new IllegalArgumentException("getArguments() == null");
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState)
  {
    // Stores the mode under the same key that onCreate reads back.
    outState.putSerializable("addressType", addressType);
  }

  /**
   * Returns true only when every required field passes, and only in that case writes anything to
   * GuestPrefs. On failure it sets error messages and focuses one field.
   */
  public final boolean validateAndSave(Context context)
  {
    // Reset error
    firstName.setError(null);
    lastName.setError(null);
    street.setError(null);
    houseNumber.setError(null);
    postcode.setError(null);
    city.setError(null);
    country.setError(null);
    phoneNumber.setError(null);
    mobilePhoneNumber.setError(null);
    emailInput.setError(null);

    // Checks run from the bottom of the form to the top, and each failure overwrites focusView.
    // The field that ends up focused is the topmost one with an error. For example, if street and
    // city are both empty, street wins.
    boolean cancel = false;
    View focusView = null;

    // Check for a valid email
    if (!FilterUtils.isValidEmail(emailInput.getText().toString().trim()))
    {
      emailInput.setError(AppUtils.getLocalizedString(R.string.error_email_invalid));
      focusView = emailInput;
      cancel = true;
    }

    // Check for a non-empty email
    if (Strings.isEmpty(emailInput))
    {
      emailInput.setError(AppUtils.getLocalizedString(R.string.error_field_required));
      focusView = emailInput;
      cancel = true;
    }

    // A field is checked only if it was shown, using the same conditions onCreateView used for its
    // visibility. Hidden phone fields never block saving.
    if (AppSettings.isMobilePhoneNumberRequired() && Strings.isEmpty(mobilePhoneNumber))
    {
      mobilePhoneNumber.setError(AppUtils.getLocalizedString(R.string.error_field_required));
      focusView = mobilePhoneNumber;
      cancel = true;
    }
    if ((AppSettings.isPhoneNumberRequired() || AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.SHOPIFY) && Strings.isEmpty(phoneNumber))
    {
      phoneNumber.setError(AppUtils.getLocalizedString(R.string.error_field_required));
      focusView = phoneNumber;
      cancel = true;
    }
    if (Strings.isEmpty(country))
    {
      country.setError(AppUtils.getLocalizedString(R.string.error_field_required));
      focusView = country;
      cancel = true;
    }
    if (Strings.isEmpty(city))
    {
      city.setError(AppUtils.getLocalizedString(R.string.error_field_required));
      focusView = city;
      cancel = true;
    }
    if (Strings.isEmpty(postcode))
    {
      postcode.setError(AppUtils.getLocalizedString(R.string.error_field_required));
      focusView = postcode;
      cancel = true;
    }
    if (Strings.isEmpty(houseNumber))
    {
      houseNumber.setError(AppUtils.getLocalizedString(R.string.error_field_required));
      focusView = houseNumber;
      cancel = true;
    }
    if (Strings.isEmpty(street))
    {
      street.setError(AppUtils.getLocalizedString(R.string.error_field_required));
      focusView = street;
      cancel = true;
    }
    if (Strings.isEmpty(lastName))
    {
      lastName.setError(AppUtils.getLocalizedString(R.string.error_field_required));
      focusView = lastName;
      cancel = true;
    }
    if (Strings.isEmpty(firstName))
    {
      firstName.setError(AppUtils.getLocalizedString(R.string.error_field_required));
      focusView = firstName;
      cancel = true;
    }

    // When cancel is true, at least one check has set focusView, so requestFocus cannot hit a
    // null.
    if (cancel)
    {
      // There was an error; don't save and focus the first form field with an error.
      focusView.requestFocus();
    }
    else
    {
      // First the DELIVERY address
      if (addressType == AddressType.DELIVERY)
      {
        // Each value is trimmed before storing. For example, "  Main St " is stored as "Main St".
        // The map is filled in an initializer block of an anonymous HashMap subclass and handed to
        // putAll as one batch.
        GuestPrefs.getInstance().putAll(context, new HashMap<String, String>()
        {{
          put("delivery_guest_company_name", companyName.getText().toString().trim());
          put("delivery_guest_first_name", firstName.getText().toString().trim());
          put("delivery_guest_last_name", lastName.getText().toString().trim());

          // Middle name and extension are written only for Lightspeed, the one shop type that
          // shows those fields. For other shops, any keys stored earlier are left untouched.
          if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED)
          {
            put("delivery_guest_middle_name", middleName.getText().toString().trim());
            put("delivery_guest_extension", houseNumberExt.getText().toString().trim());
          }

          put("delivery_guest_street", street.getText().toString().trim());
          put("delivery_guest_house_number", houseNumber.getText().toString().trim());
          put("delivery_guest_zipcode", postcode.getText().toString().trim());
          put("delivery_guest_city", city.getText().toString().trim());
          // The display name picked in the country dialog is turned back into a code here, so the
          // stored value is a code, not a name.
          put("delivery_guest_country_code", FilterUtils.findCountryCodeByName(country.getText().toString().trim()));

          if (AppSettings.isPhoneNumberRequired() || AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.SHOPIFY)
          {
            put("delivery_guest_phone_number", phoneNumber.getText().toString().trim());
          }

          if (AppSettings.isMobilePhoneNumberRequired())
          {
            put("delivery_guest_mobile_phone_number", mobilePhoneNumber.getText().toString().trim());
          }

          put("delivery_guest_email", emailInput.getText().toString().trim());
        }});
      }

      // If there's only one address the delivery address is used for billing as well
      if (addressType == AddressType.BILLING || billingSameCheckBox.isChecked())
      {
        // Mirrors the delivery block key for key under the billing_ prefix. Any new field must be
        // added to both blocks with the same conditions.
        GuestPrefs.getInstance().putAll(context, new HashMap<String, String>()
        {{
          put("billing_guest_company_name", companyName.getText().toString().trim());
          put("billing_guest_first_name", firstName.getText().toString().trim());
          put("billing_guest_last_name", lastName.getText().toString().trim());

          if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED)
          {
            put("billing_guest_middle_name", middleName.getText().toString().trim());
            put("billing_guest_extension", houseNumberExt.getText().toString().trim());
          }

          put("billing_guest_street", street.getText().toString().trim());
          put("billing_guest_house_number", houseNumber.getText().toString().trim());
          put("billing_guest_zipcode", postcode.getText().toString().trim());
          put("billing_guest_city", city.getText().toString().trim());
          put("billing_guest_country_code", FilterUtils.findCountryCodeByName(country.getText().toString().trim()));

          if (AppSettings.isPhoneNumberRequired() || AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.SHOPIFY)
          {
            put("billing_guest_phone_number", phoneNumber.getText().toString().trim());
          }

          if (AppSettings.isMobilePhoneNumberRequired())
          {
            put("billing_guest_mobile_phone_number", mobilePhoneNumber.getText().toString().trim());
          }

          put("billing_guest_email", emailInput.getText().toString().trim());
        }});
      }
    }

    // The result is the inverse of cancel, so true means the keys above were written.
    return !cancel;
  }

  public void showCountryPicker(View view)
  {
    // The picker receives the same country list used for preselection in onCreateView, and a
    // NameTextListener built from this fragment becomes its callback.
    CountryPickerFragment countryPickerFragment = CountryPickerFragment.newInstance(AppUtils.getCountries());
    countryPickerFragment.listener = new NameTextListener(this);
    // Showing the dialog with the parent fragment manager and the picker's class name as its tag
    // places it alongside this fragment.
    FragmentManager host = getParentFragmentManager();
    if (host == null)
    {
      throw new NullPointerException();
    }
    countryPickerFragment.show(host, CountryPickerFragment.class.getSimpleName());
  }
}
