/*
 * Shows a customer registration form, checks its input and sends it as a JSON body through the
 * app's API service. Which fields appear depends on AppSettings: the shop type, whether phone
 * numbers are required, and whether corporate accounts with a personal/business selector are
 * enabled. The host activity must implement RegisterListener: onAttach captures it, onCreateView
 * uses it to select the navigation drawer entry, and onDetach clears it. The drawer id, post-login
 * action and selected customer type survive recreation through the arguments or the saved-state
 * bundle. While a request runs, the register button is emptied and made unclickable and the
 * progress bar is shown; hideProgress reverses this, and onStop cancels the pending call.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.material.snackbar.Snackbar;

import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.callbacks.RegisterListener;
import shop.model.AppConfig.GeneralSettings.PhoneNumberFormat;
import shop.model.AppConfig.GeneralSettings.ShopType;
import shop.model.Customer;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LaunchFlags;
import app.util.FilterUtils;
import app.font.FontManager;
import app.ui.Strings;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RegisterFragment extends Fragment {

    /**
     * Used as the log tag for the keyboard Done debug message.
     */
    public static final String TAG = RegisterFragment.class.getSimpleName();

    /**
     * Its visibility doubles as the busy flag: attemptRegister shows it when a request starts and
     * hideProgress hides it again, and each skips its work when the bar is already in the target
     * state.
     */
    public ProgressBar progressBar;
    public RegisterListener listener;
    /**
     * Found in the host activity rather than in this fragment's layout; it anchors the
     * no-connection snackbar.
     */
    public CoordinatorLayout coordinatorLayout;
    public RelativeLayout parentLayout;

    // Register form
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
    public TextView passwordTitle;
    public EditText password;
    public TextView customerTypeTitle;
    public LinearLayout customerTypeContainer;
    public TextView customerTypeValue;
    public ImageView customerTypeArrowIcon;
    public TextView companyNameTitle;
    public EditText companyName;
    public TextView vatTitle;
    public EditText vat;
    public TextView chamberOfCommerceTitle;
    public EditText chamberOfCommerce;
    public Button registerButton;
    /**
     * The pending register request, kept so onStop can cancel it; each new attempt replaces it.
     */
    public Call<Customer> call;
    /**
     * The drawer entry passed to the listener on every view creation; onCreate reads it from the
     * arguments or the saved state.
     */
    public long navDrawerId;

    /**
     * Defaults to PERSONAL when there is no saved state; only the corporate-account layout lets
     * the user change it.
     */
    public CustomerType customerType = CustomerType.PERSONAL;

    /**
     * Carried unchanged through the arguments and the saved state; this class does nothing with it
     * beyond saving it.
     */
    public SignInTabsFragment.PostLoginAction actionAfter;

    /**
     * Choices for the customer type selector; each holds the string resource used for its label in
     * both the selector and its popup menu.
     */
    public enum CustomerType {
        PERSONAL(R.string.personal),
        BUSINESS(R.string.business);

        @StringRes
        public int labelResId;

        CustomerType(@StringRes int resId) {
            this.labelResId = resId;
        }
    }

    /**
     * Restores the register button label and makes the button clickable again after hiding the
     * progress bar. Because of the check against GONE, a second call does nothing, and a null
     * progress bar is skipped.
     */
    public static void hideProgress(RegisterFragment obj, Context context) {
        if (obj.progressBar != null && !(obj.progressBar.getVisibility() == View.GONE)) {
            obj.progressBar.setVisibility(View.GONE);
            String buttonText = AppUtils.getString(R.string.register);
            obj.registerButton.setText(buttonText);
            obj.registerButton.setClickable(true);
        }
    }

    /**
     * Stores the type and shows the company name, VAT and chamber of commerce fields and their
     * titles only for BUSINESS; PERSONAL hides all six. The views must already be bound by
     * onCreateView.
     */
    public final void updateCustomerType(CustomerType type) {
        customerType = type;
        customerTypeValue.setText(AppUtils.getString(type.labelResId));
        companyNameTitle.setVisibility(type == CustomerType.BUSINESS ? View.VISIBLE : View.GONE);
        companyName.setVisibility(type == CustomerType.BUSINESS ? View.VISIBLE : View.GONE);
        vatTitle.setVisibility(type == CustomerType.BUSINESS ? View.VISIBLE : View.GONE);
        vat.setVisibility(type == CustomerType.BUSINESS ? View.VISIBLE : View.GONE);
        chamberOfCommerceTitle.setVisibility(type == CustomerType.BUSINESS ? View.VISIBLE : View.GONE);
        chamberOfCommerce.setVisibility(type == CustomerType.BUSINESS ? View.VISIBLE : View.GONE);
    }

    /**
     * Fails fast when the host activity does not implement RegisterListener: the cast error is
     * reported to Crashlytics, then rethrown with a message naming the activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (RegisterListener) getActivity();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity().toString()
                    + " must implement " + RegisterListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a type chosen before recreation (say BUSINESS)
        // is kept rather than reset to PERSONAL.
        if (savedInstanceState != null) {
            navDrawerId = savedInstanceState.getLong("selectedNavDrawerId");
            actionAfter = (SignInTabsFragment.PostLoginAction) savedInstanceState.getSerializable("actionAfter");
            customerType = (CustomerType) savedInstanceState.getSerializable("selectedCustomerType");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                navDrawerId = args.getLong("selectedNavDrawerId");
                actionAfter = (SignInTabsFragment.PostLoginAction) getArguments().getSerializable("actionAfter");
            } else {
                // A fresh instance must be created with an arguments bundle holding the drawer id
                // and the post-login action.
                throw new IllegalArgumentException("getArguments() == null");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The listener is set in onAttach and cleared in onDetach, so it is non-null here on
        // every view creation.
        listener.selectNavDrawerItem(navDrawerId);
        // Inflated without attaching; the fragment manager adds the view to the container.
        View view = inflater.inflate(R.layout.fragment_tab_register, container, false);
        final Context context = inflater.getContext();
        coordinatorLayout = getActivity().findViewById(R.id.fragment_coordinator_layout);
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
        passwordTitle = view.findViewById(R.id.password_title);
        password = view.findViewById(R.id.password);
        customerTypeTitle = view.findViewById(R.id.customer_type_title);
        customerTypeContainer = view.findViewById(R.id.customer_type_container);
        customerTypeValue = view.findViewById(R.id.customer_type_value);
        customerTypeArrowIcon = view.findViewById(R.id.customer_type_arrow_icon);
        companyNameTitle = view.findViewById(R.id.company_name_title);
        companyName = view.findViewById(R.id.company_name);
        vatTitle = view.findViewById(R.id.vat_title);
        vat = view.findViewById(R.id.vat);
        chamberOfCommerceTitle = view.findViewById(R.id.chamber_of_commerce_title);
        chamberOfCommerce = view.findViewById(R.id.chamber_of_commerce);
        registerButton = view.findViewById(R.id.register);
        progressBar = view.findViewById(R.id.progress_bar);

        // Background color
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(inflater.getContext()));

        customerTypeArrowIcon.setImageResource(FilterUtils.getTriangularDownIcon());

        // If Shopify, then hide middle name field
        middleNameTitle.setVisibility(AppSettings.getShopType2() == ShopType.SHOPIFY ? View.GONE : View.VISIBLE);
        // Shopify shops get no middle name field; attemptRegister likewise sends middlename only
        // for Lightspeed.
        middleName.setVisibility(AppSettings.getShopType2() == ShopType.SHOPIFY ? View.GONE : View.VISIBLE);
        // Phone number required or not
        phoneNumberTitle.setVisibility(AppSettings.isPhoneNumberRequired() ? View.VISIBLE : View.GONE);
        phoneNumber.setVisibility(AppSettings.isPhoneNumberRequired() ? View.VISIBLE : View.GONE);
        // Mobile phone number required or not
        mobilePhoneNumberTitle.setVisibility(AppSettings.isMobilePhoneNumberRequired() ? View.VISIBLE : View.GONE);
        mobilePhoneNumber.setVisibility(AppSettings.isMobilePhoneNumberRequired() ? View.VISIBLE : View.GONE);
        // Corporate account: Customer type, Company name, VAT, Chamber of commerce
        if (AppSettings.isCorporateAccount()) {
            // With corporate accounts, the business fields follow the current customer type,
            // including a type restored in onCreate.
            customerTypeTitle.setVisibility(View.VISIBLE);
            customerTypeContainer.setVisibility(View.VISIBLE);
            updateCustomerType(customerType);
        } else {
            customerTypeTitle.setVisibility(View.GONE);
            customerTypeContainer.setVisibility(View.GONE);
            companyNameTitle.setVisibility(View.GONE);
            companyName.setVisibility(View.GONE);
            vatTitle.setVisibility(View.GONE);
            vat.setVisibility(View.GONE);
            chamberOfCommerceTitle.setVisibility(View.GONE);
            chamberOfCommerce.setVisibility(View.GONE);
        }

        // The phone hint appears only for a Lightspeed shop using the Lightspeed loyalty phone
        // format; any other setup gets an empty hint.
        boolean shouldShowPhoneNumberHint = AppSettings.getShopType2() == ShopType.LIGHTSPEED
                && (AppSettings.getPhoneNumberFormat() == PhoneNumberFormat.LIGHTSPEED_LOYALTY);
        phoneNumber.setHint(shouldShowPhoneNumberHint ? AppUtils.getString(R.string.phonenumber_textinfield) : "");

        // Titles use the semi-bold face, while the inputs, the selector value and the button use
        // regular; all typefaces come from the FontManager singleton for the inflater's context.
        FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;
        FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;
        // Text
        passwordTitle.setText(AppUtils.getString(R.string.password));
        firstNameTitle.setText(AppUtils.getString(R.string.first_name));
        middleNameTitle.setText(AppUtils.getString(R.string.middle_name_optional));
        lastNameTitle.setText(AppUtils.getString(R.string.last_name));
        phoneNumberTitle.setText(AppUtils.getString(R.string.phone_number));
        mobilePhoneNumberTitle.setText(AppUtils.getString(R.string.mobile_phone_number));
        emailTitle.setText(AppUtils.getString(R.string.email_address));
        registerButton.setText(AppUtils.getString(R.string.register));
        customerTypeTitle.setText(AppUtils.getString(R.string.customer_type));
        companyNameTitle.setText(AppUtils.getString(R.string.company_name_business));
        vatTitle.setText(AppUtils.getString(R.string.vat));
        chamberOfCommerceTitle.setText(AppUtils.getString(R.string.chamber_of_commerce));
        // Fonts
        firstNameTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        firstName.setTypeface(FontManager.getInstance().getTypeface(regular, context));
        middleNameTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        middleName.setTypeface(FontManager.getInstance().getTypeface(regular, context));
        lastNameTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        lastName.setTypeface(FontManager.getInstance().getTypeface(regular, context));
        phoneNumberTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        phoneNumber.setTypeface(FontManager.getInstance().getTypeface(regular, context));
        mobilePhoneNumberTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        mobilePhoneNumber.setTypeface(FontManager.getInstance().getTypeface(regular, context));
        emailTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        email.setTypeface(FontManager.getInstance().getTypeface(regular, context));
        passwordTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        password.setTypeface(FontManager.getInstance().getTypeface(regular, context));
        customerTypeTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        customerTypeValue.setTypeface(FontManager.getInstance().getTypeface(regular, context));
        companyNameTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        companyName.setTypeface(FontManager.getInstance().getTypeface(regular, context));
        vatTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        vat.setTypeface(FontManager.getInstance().getTypeface(regular, context));
        chamberOfCommerceTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        chamberOfCommerce.setTypeface(FontManager.getInstance().getTypeface(regular, context));
        registerButton.setTypeface(FontManager.getInstance().getTypeface(regular, context));

        // The listener returns true for every touch, so the container consumes the whole gesture
        // and the menu opens when the finger lifts.
        customerTypeContainer.setOnTouchListener((v, event) -> showCustomerTypeMenu(context, v, event));

        // Pressing Done on the keyboard in the chamber of commerce field submits the form the same
        // way the button does.
        chamberOfCommerce.setOnEditorActionListener((textView, id, keyEvent) -> onEditorAction(context, textView, id, keyEvent));

        registerButton.setOnClickListener(v -> attemptRegister(context));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity; onAttach sets it
        // again.
        listener = null;
    }

    /**
     * On stop: cancel a running register call
     */
    @Override
    public void onStop() {
        super.onStop();
        // Null until the first register attempt; after that, the latest request is cancelled
        // whenever the fragment stops.
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys match the ones onCreate reads back.
        outState.putLong("selectedNavDrawerId", navDrawerId);
        outState.putSerializable("actionAfter", actionAfter);
        outState.putSerializable("selectedCustomerType", customerType);
    }

    /**
     * Validates the form, then builds the JSON request and enqueues it. Fields are checked from
     * the bottom of the form upward, so each failure overwrites focusView and the focused field is
     * the topmost invalid one: with a bad password and an empty first name, the first name field
     * gets focus. Nothing is sent if any check fails or the device is offline.
     */
    public final void attemptRegister(final Context context) {
        boolean cancel = false;
        View focusView = null;

        // Reset form errors
        firstName.setError(null);
        lastName.setError(null);
        phoneNumber.setError(null);
        mobilePhoneNumber.setError(null);
        email.setError(null);
        password.setError(null);

        // Check for a valid password
        if (!FilterUtils.hasMinimumLength(password.getText().toString())) {
            // The emptiness check that follows replaces this message, so an empty password shows
            // the required error instead of the invalid one.
            password.setError(AppUtils.getString(R.string.error_password_invalid));
            focusView = password;
            cancel = true;
        }

        // Check if pw is filled in
        if (TextUtils.isEmpty(password.getText().toString())) {
            password.setError(AppUtils.getString(R.string.error_field_required));
            focusView = password;
            cancel = true;
        }

        // Check for a valid email address.
        String emailStr = email.getText().toString().trim();
        // The address is trimmed before this check. As with the password, an empty value ends up
        // with the required error from the next check.
        if (!FilterUtils.isValidEmail(emailStr)) {
            email.setError(AppUtils.getString(R.string.error_email_invalid));
            focusView = email;
            cancel = true;
        }

        // Check mandatory fields have been filled
        if (Strings.isEmpty(email)) {
            email.setError(AppUtils.getString(R.string.error_field_required));
            focusView = email;
            cancel = true;
        }

        // The phone fields are checked only when the settings show them, matching their visibility
        // in onCreateView.
        if (AppSettings.isMobilePhoneNumberRequired() && Strings.isEmpty(mobilePhoneNumber)) {
            mobilePhoneNumber.setError(AppUtils.getString(R.string.error_field_required));
            focusView = mobilePhoneNumber;
            cancel = true;
        }

        if (AppSettings.isPhoneNumberRequired() && Strings.isEmpty(phoneNumber)) {
            phoneNumber.setError(AppUtils.getString(R.string.error_field_required));
            focusView = phoneNumber;
            cancel = true;
        }

        if (Strings.isEmpty(lastName)) {
            lastName.setError(AppUtils.getString(R.string.error_field_required));
            focusView = lastName;
            cancel = true;
        }

        if (Strings.isEmpty(firstName)) {
            firstName.setError(AppUtils.getString(R.string.error_field_required));
            focusView = firstName;
            cancel = true;
        }

        // focusView is non-null here, since every branch that sets cancel also sets it.
        if (cancel) {
            // There was an error; don't attempt registration and focus the first form field with an error.
            focusView.requestFocus();
        } else {
            // Check if device offline
            if (!ApptonizeApplication.NetworkState.isConnected()) {
                // When offline, only the snackbar is shown; the button keeps its normal state and
                // no call is made.
                Strings.showSnackbar(R.string.snackbar_no_connection, coordinatorLayout, Snackbar.LENGTH_LONG);
            } else {
                // If online, continue...

                /**
                 * Get data
                 */
                String email        = Strings.getText(RegisterFragment.this.email);
                // The password is sent exactly as typed, without trimming.
                String password     = RegisterFragment.this.password.getText().toString();
                String firstName    = Strings.getText(RegisterFragment.this.firstName);
                // Blank optional fields become null, and Android's org.json put with a null value
                // stores no key, so those fields are left out of the body.
                String middleName   = Strings.isBlank(RegisterFragment.this.middleName) ? null : Strings.getText(RegisterFragment.this.middleName);
                String lastName     = Strings.getText(RegisterFragment.this.lastName);
                String phoneNumber  = Strings.isBlank(RegisterFragment.this.phoneNumber) ? null : Strings.getText(RegisterFragment.this.phoneNumber);
                String mobilePhoneNumber = Strings.isBlank(RegisterFragment.this.mobilePhoneNumber) ? null : Strings.getText(RegisterFragment.this.mobilePhoneNumber);
                String companyName = Strings.isBlank(RegisterFragment.this.companyName) ? null : Strings.getText(RegisterFragment.this.companyName);
                String vatNumber = Strings.isBlank(RegisterFragment.this.vat) ? null : Strings.getText(RegisterFragment.this.vat);
                String cocNumber = Strings.isBlank(RegisterFragment.this.chamberOfCommerce) ? null : Strings.getText(RegisterFragment.this.chamberOfCommerce);

                // Switches the button into its busy state, which only hideProgress undoes. While
                // the button is unclickable, onEditorAction also ignores the keyboard Done action.
                if (progressBar != null && !(progressBar.getVisibility() == View.VISIBLE)) {
                    registerButton.setText("");
                    registerButton.setClickable(false);
                    progressBar.setVisibility(View.VISIBLE);
                }

                // Make call
                JSONObject jsonObj = new JSONObject();

                try {
                    jsonObj.put("firstname", firstName);
                    // The keys sent follow the same settings that decide which fields are visible.
                    // The three company keys are put whenever corporate accounts are on, whatever
                    // customer type is selected.
                    if (AppSettings.getShopType2() == ShopType.LIGHTSPEED) {
                        jsonObj.put("middlename", middleName);
                    }
                    jsonObj.put("lastname", lastName);
                    if (AppSettings.isPhoneNumberRequired()) {
                        jsonObj.put("phonenumber", phoneNumber);
                    }
                    if (AppSettings.isMobilePhoneNumberRequired()) {
                        jsonObj.put("mobilephonenumber", mobilePhoneNumber);
                    }
                    jsonObj.put("email", email);
                    jsonObj.put("password", password);
                    if (AppSettings.isCorporateAccount()) {
                        jsonObj.put("companyname", companyName);
                        jsonObj.put("vatnumber", vatNumber);
                        jsonObj.put("cocnumber", cocNumber);
                    }
                } catch (JSONException e) {
                    // A JSON failure is only logged; the request is still sent with whatever keys
                    // were put before it.
                    Strings.logException(e);
                }

                // Posted as a UTF-8 JSON body.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObj.toString());

                // Stored in the field before enqueueing so onStop can cancel it.
                call = AppUtils.getApiService(false).register(body);

                // The callback receives this fragment, the context, and the names and email as
                // read above; it does not read them again from the views.
                call.enqueue(new RegisterCallback(this, context, firstName, middleName, lastName, email));

            }
        }
    }

    /**
     * Opens a popup anchored on the selector when the finger lifts. Item ids 1 and 2 map to
     * PERSONAL and BUSINESS; for any other id the click listener returns false.
     */
    public boolean showCustomerTypeMenu(final Context context, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            PopupMenu popup = new PopupMenu(context, customerTypeContainer);
            popup.getMenu().add(0, 1, 1, AppUtils.getString(CustomerType.PERSONAL.labelResId));
            popup.getMenu().add(0, 2, 2, AppUtils.getString(CustomerType.BUSINESS.labelResId));
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case 1:
                        updateCustomerType(CustomerType.PERSONAL);
                        return true;
                    case 2:
                        updateCustomerType(CustomerType.BUSINESS);
                        return true;
                }
                return false;
            });
            popup.show();
        }
        // Every event is consumed, including ACTION_DOWN, which Android needs before it keeps
        // delivering the gesture through to ACTION_UP.
        return true;
    }

    /**
     * Submits on the Done action only while the register button is clickable, so the keyboard
     * cannot start a second request while one is running.
     */
    public boolean onEditorAction(final Context context, TextView t, int id, KeyEvent e) {
        if (id == EditorInfo.IME_ACTION_DONE && registerButton.isClickable()) {
            final LaunchFlags launchFlags = LaunchFlags.getInstance();
            if (launchFlags.debugLoggingEnabled) {
                Log.d(TAG, "Keyboard action done clicked!");
            }
            attemptRegister(context);
        }
        // Returns false so the keyboard's default handling of the action still runs.
        return false;
    }
}
