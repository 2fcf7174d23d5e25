/*
 * Shows an editable form of the customer's personal details (first, middle and last name, phone,
 * mobile phone and email), filled from a Customer2. The customer and a flag asking to mark empty
 * phone fields are read from the arguments on first creation, or from saved state afterwards. They
 * are written back, together with the attached flag, in onSaveInstanceState. onCreateView inflates
 * the layout, binds the public view fields, hides or shows rows by shop type and phone settings,
 * and applies localized titles and fonts before filling the inputs. The public view fields are set
 * only once onCreateView has run.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.Strings;

import app.font.FontManager;
import app.util.AppSettings;
import app.util.AppUtils;
import shop.model.AppConfig;
import shop.model.Customer2;

import nl.galnenia.galnenia.R;

public class PersonalDetailsFragment extends Fragment {

    /**
     * Bundle keys shared by the arguments and the saved state, so whoever creates this fragment
     * must use the same names.
     */
    private static final String USER_DATA_KEY = "userData";
    private static final String PHONE_REQUIRED_KEY = "focusRequiredPhoneFields";
    private static final String IS_ATTACHED_KEY = "isAttached";

    public Customer2 userData;
    /**
     * When true, onCreateView marks enabled but empty phone fields as required and moves focus to
     * one of them.
     */
    public boolean focusRequiredPhoneFields;
    /**
     * Set in onAttach, cleared in onDetach, and also restored from saved state in onCreate.
     */
    public boolean isAttached;
    public RelativeLayout parentLayout;
    public TextView firstNameTitle;
    public EditText firstName;
    public TextView middleNameTitle;
    public EditText middleName;
    public TextView lastNameTitle;
    public EditText lastName;
    public TextView phoneNumberTitle;
    public EditText phoneNumber;
    public TextView mobilePhoneNumberTitle;
    public EditText mobilePhoneNumber;
    public TextView emailTitle;
    public EditText email;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttached = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            userData = savedInstanceState.getParcelable(USER_DATA_KEY);
            focusRequiredPhoneFields = savedInstanceState.getBoolean(PHONE_REQUIRED_KEY);
            // onAttach runs before onCreate, so this replaces the true just set there with
            // whatever value was saved.
            isAttached = savedInstanceState.getBoolean(IS_ATTACHED_KEY);
        } else {
            Bundle args = getArguments();
            // Without saved state the arguments are mandatory; a fragment created with no
            // arguments fails here.
            if (args == null) {
                throw new IllegalArgumentException("getArguments() == null");
            }
            // A missing key gives null userData, which onCreateView handles by leaving the inputs
            // empty.
            userData = args.getParcelable(USER_DATA_KEY);
            focusRequiredPhoneFields = getArguments().getBoolean(PHONE_REQUIRED_KEY);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tab_edit_personal_details, container, false);
        final Context context = inflater.getContext();

        parentLayout = view.findViewById(R.id.parent_layout);
        firstNameTitle = view.findViewById(R.id.first_name_title);
        firstName = view.findViewById(R.id.first_name);
        middleNameTitle = view.findViewById(R.id.middle_name_title);
        middleName = view.findViewById(R.id.middle_name);
        lastNameTitle = view.findViewById(R.id.last_name_title);
        lastName = view.findViewById(R.id.last_name);
        phoneNumberTitle = view.findViewById(R.id.phone_number_title);
        phoneNumber = view.findViewById(R.id.phone_number);
        mobilePhoneNumberTitle = view.findViewById(R.id.mobile_phone_number_title);
        mobilePhoneNumber = view.findViewById(R.id.mobile_phone_number);
        emailTitle = view.findViewById(R.id.email_title);
        email = view.findViewById(R.id.email);

        final FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;
        final FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;

        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(inflater.getContext()));

        // For Shopify shops the middle name title and field are hidden; for every other shop type
        // they are shown.
        middleNameTitle.setVisibility(AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.SHOPIFY ? View.GONE : View.VISIBLE);
        middleName.setVisibility(AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.SHOPIFY ? View.GONE : View.VISIBLE);
        // Each phone row appears only when its setting is enabled, and the same settings gate the
        // required-field errors further down.
        phoneNumberTitle.setVisibility(AppSettings.isPhoneNumberEnabled() ? View.VISIBLE : View.GONE);
        phoneNumber.setVisibility(AppSettings.isPhoneNumberEnabled() ? View.VISIBLE : View.GONE);
        mobilePhoneNumberTitle.setVisibility(AppSettings.isMobilePhoneNumberEnabled() ? View.VISIBLE : View.GONE);
        mobilePhoneNumber.setVisibility(AppSettings.isMobilePhoneNumberEnabled() ? View.VISIBLE : View.GONE);
        // The hint appears only for a Lightspeed shop using the LIGHTSPEED_LOYALTY phone format;
        // in every other case it is set to an empty string.
        phoneNumber.setHint(AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED && AppSettings.getPhoneNumberFormat()
                == AppConfig.GeneralSettings.PhoneNumberFormat.LIGHTSPEED_LOYALTY ? AppUtils.getLocalizedString(R.string.phonenumber_textinfield) : "");

        firstNameTitle.setText(AppUtils.getLocalizedString(R.string.first_name));
        middleNameTitle.setText(AppUtils.getLocalizedString(R.string.middle_name_optional));
        lastNameTitle.setText(AppUtils.getLocalizedString(R.string.last_name));
        phoneNumberTitle.setText(AppUtils.getLocalizedString(R.string.phone_number));
        mobilePhoneNumberTitle.setText(AppUtils.getLocalizedString(R.string.mobile_phone_number));
        emailTitle.setText(AppUtils.getLocalizedString(R.string.email_address));

        // Titles get semi-bold weight and inputs get regular weight, using the inflater's context.
        Strings.applyTextViewFont(semiBold, context, firstNameTitle);
        Strings.applyEditTextFont(regular, context, firstName);
        Strings.applyTextViewFont(semiBold, context, middleNameTitle);
        Strings.applyEditTextFont(regular, context, middleName);
        Strings.applyTextViewFont(semiBold, context, lastNameTitle);
        Strings.applyEditTextFont(regular, context, lastName);
        Strings.applyTextViewFont(semiBold, context, phoneNumberTitle);
        Strings.applyEditTextFont(regular, context, phoneNumber);
        Strings.applyTextViewFont(semiBold, context, mobilePhoneNumberTitle);
        Strings.applyEditTextFont(regular, context, mobilePhoneNumber);
        Strings.applyTextViewFont(semiBold, context, emailTitle);
        Strings.applyEditTextFont(regular, context, email);

        // Without a customer the inputs stay empty, and the required-phone check is skipped too
        // because it sits inside this block.
        if (userData != null && userData.getCustomer() != null) {
            firstName.setText(userData.getCustomer().getFirstName());
            // Only the middle name gets an explicit null fallback; the other values are passed to
            // setText as returned.
            middleName.setText(userData.getCustomer().getMiddleName() != null ? userData.getCustomer().getMiddleName() : "");
            lastName.setText(userData.getCustomer().getLastName());
            phoneNumber.setText(userData.getCustomer().getPhoneNumber());
            mobilePhoneNumber.setText(userData.getCustomer().getMobilePhoneNumber());
            email.setText(userData.getCustomer().getEmail());

            if (focusRequiredPhoneFields) {
                View focusView = null;
                // Both checks can fire. The phone check runs second, so when both fields are
                // empty, both show an error but focus ends on phoneNumber.
                if (AppSettings.isMobilePhoneNumberEnabled() && Strings.isEmpty(mobilePhoneNumber)) {
                    mobilePhoneNumber.setError(AppUtils.getLocalizedString(R.string.error_field_required));
                    focusView = mobilePhoneNumber;
                }
                if (AppSettings.isPhoneNumberEnabled() && Strings.isEmpty(phoneNumber)) {
                    phoneNumber.setError(AppUtils.getLocalizedString(R.string.error_field_required));
                    focusView = phoneNumber;
                }
                if (focusView != null) {
                    focusView.requestFocus();
                }
            }
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saved under the same keys that onCreate reads, so a recreated fragment takes the
        // saved-state branch instead of the arguments.
        outState.putParcelable(USER_DATA_KEY, userData);
        outState.putBoolean(PHONE_REQUIRED_KEY, focusRequiredPhoneFields);
        outState.putBoolean(IS_ATTACHED_KEY, isAttached);
    }
}
