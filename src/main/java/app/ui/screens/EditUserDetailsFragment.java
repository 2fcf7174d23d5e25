/*
 * Shows a tabbed screen for editing a customer's details and sends the edited values to the
 * account update API. The customer data and a phone-focus flag arrive as arguments, are kept
 * across recreation through the saved state, and are handed to a personal tab and, for corporate
 * accounts only, a business tab. On save, submitUserDetails reads the attached tabs' inputs,
 * validates the personal fields, builds a JSON body and enqueues the update call. The call is kept
 * in pendingCall so onDestroy can cancel it. hideProgress undoes the progress state that the save
 * step shows.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.UserDetailsListener;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.font.FontManager;

import app.ui.Strings;

import shop.model.Customer2;
import shop.model.CustomerResponse;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class EditUserDetailsFragment extends Fragment {

    public static final String TAG = EditUserDetailsFragment.class.getSimpleName();

    /**
     * Set from the host activity in onAttach and set to null in onDetach. The back button and
     * onCreateView both call it, so they rely on the fragment being attached.
     */
    public UserDetailsListener listener;

    public Customer2 userData;
    /**
     * Read only to pass it on in the personal tab's arguments and the saved state. This class does
     * not act on it otherwise.
     */
    public boolean focusRequiredPhoneFields;

    /**
     * Assigned in onCreateView. submitUserDetails reads its inputs only while its isAttached flag
     * is true, and otherwise keeps the stored customer values.
     */
    @Nullable
    public PersonalDetailsFragment personalFragment;
    /**
     * Stays null unless the account is corporate, so for other accounts the business values sent
     * are always the stored ones.
     */
    @Nullable
    public BusinessDetailsFragment businessFragment;

    /**
     * Holds the tab pages in display order: the personal tab at index 0, then the business tab at
     * index 1 when present.
     */
    public TabsAdapter tabsAdapter;

    /**
     * Currently active API call for customer data update
     */
    @Nullable
    public Call<CustomerResponse> pendingCall;

    // Views
    public CoordinatorLayout coordinatorLayout;
    public RelativeLayout parentLayout;
    public ImageButton backButton;
    public TextView toolbarTitle;
    public TextView saveButton;
    public ProgressBar progressBar;
    public ViewPager viewPager;
    public TabLayout tabLayout;

    /**
     * Packs the two values under the keys that onCreate reads when there is no saved state. The
     * same keys are used in onSaveInstanceState, so all three must stay in step.
     */
    public static EditUserDetailsFragment newInstance(
            Customer2 userData, boolean focusRequiredPhoneFields) {

        EditUserDetailsFragment fragment = new EditUserDetailsFragment();

        Bundle args = new Bundle();
        args.putParcelable("userData", userData);
        args.putBoolean("focusRequiredPhoneFields", focusRequiredPhoneFields);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement UserDetailsListener. If it does not, the exception is
        // recorded and rethrown with a clearer message, so the attach fails instead of failing
        // later on a null listener.
        try {
            listener = (UserDetailsListener) getActivity();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity().toString()
                    + " must implement "
                    + UserDetailsListener.class.getSimpleName()
            );
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments, so a recreated fragment reuses the values
        // it saved last rather than the ones it was created with.
        if (savedInstanceState != null) {
            userData = savedInstanceState.getParcelable("userData");
            focusRequiredPhoneFields = savedInstanceState.getBoolean("focusRequiredPhoneFields");

        } else {
            //noinspection ConstantConditions
            if (getArguments() == null) {
                // A fragment created without newInstance has no arguments and fails here instead
                // of later with a null userData.
                throw new IllegalArgumentException("getArguments() == null");
            }

            userData = getArguments().getParcelable("userData");
            focusRequiredPhoneFields = getArguments().getBoolean("focusRequiredPhoneFields");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Safe to call here because onAttach, which sets the listener, runs before onCreateView.
        listener.prepareScreen();

        View view = inflater.inflate(R.layout.fragment_tabs_edit_user_details,
                container, false
        );

        // Coordinator layout of the activity, used for showing snackbars
        coordinatorLayout = getActivity().findViewById(R.id.fragment_coordinator_layout);

        // find views
        parentLayout = view.findViewById(R.id.parent_layout);
        backButton = view.findViewById(R.id.icon1);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        saveButton = view.findViewById(R.id.action_title);
        progressBar = view.findViewById(R.id.action_progress_bar);
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tab_layout);

        final Context context = inflater.getContext();

        // apply styling
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        backButton.setImageResource(FilterUtils.getTriangularLeftIcon());

        tabLayout.setBackgroundColor(AppSettings.getTopBarColor(context));
        // Unselected tabs use the plain top bar text colour and the selected tab uses that colour
        // darkened by the factor 0.85.
        tabLayout.setTabTextColors(
                        AppSettings.getTopBarTextColor(context),
                        FilterUtils.darkenColor(AppSettings.getTopBarTextColor(context), 0.85F)
        );
        tabLayout.setSelectedTabIndicatorColor(AppSettings.getMainColor(context));
        // The tab strip shows only for corporate accounts, which are also the only ones given a
        // second tab below. A lone personal tab gets no visible tab bar.
        tabLayout.setVisibility(AppSettings.isCorporateAccount() ? View.VISIBLE : View.GONE);

        final Context ctx = inflater.getContext();

        toolbarTitle.setText(AppUtils.getString(R.string.edit_your_profile));
        saveButton.setText(AppUtils.getString(R.string.toolbar_save_button));

        toolbarTitle.setTypeface(
                FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, ctx)
        );
        saveButton.setTypeface(
                FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, ctx)
        );

        // Setup tabs
        TabsAdapter adapter = new TabsAdapter(getChildFragmentManager());
        tabsAdapter = adapter;

        PersonalDetailsFragment personal = new PersonalDetailsFragment();
        Bundle personalArgs = new Bundle();
        personalArgs.putParcelable("userData", userData);
        // The personal tab gets both the customer data and the phone-focus flag. The business tab
        // below gets only the customer data.
        personalArgs.putBoolean("focusRequiredPhoneFields", focusRequiredPhoneFields);
        personal.setArguments(personalArgs);
        personalFragment = personal;

        String personalTitle = AppUtils.getString(R.string.personal);
        // A page and its title are added together, so the two adapter lists stay the same length.
        adapter.fragments.add(personal);
        adapter.titles.add(personalTitle);

        // Hide business tab if not corporate plan.
        if (AppSettings.isCorporateAccount()) {
            BusinessDetailsFragment business = new BusinessDetailsFragment();
            Bundle businessArgs = new Bundle();
            businessArgs.putParcelable("userData", userData);
            business.setArguments(businessArgs);
            businessFragment = business;

            String businessTitle = AppUtils.getString(R.string.business);
            tabsAdapter.fragments.add(business);
            tabsAdapter.titles.add(businessTitle);
        }

        viewPager.setAdapter(tabsAdapter);

        // Opens on the personal tab with no scroll animation.
        viewPager.setCurrentItem(0, false);

        // Runs after the adapter is set, so the tab layout builds its tabs from the adapter's
        // titles. The typeface is applied only once those tabs exist.
        tabLayout.setupWithViewPager(viewPager);
        AppUtils.setTabTypeface(tabLayout, FontManager.getInstance().getTypeface(FontManager.FontWeight.MEDIUM, ctx));

        backButton.setOnClickListener(view1 -> listener.onBackRequested());

        // Uses the inflater's context, which later reaches the update callback.
        saveButton.setOnClickListener(view1 -> submitUserDetails(ctx));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the most recent update call, if one was ever started, so it does not keep
        // running after the fragment is destroyed.
        final Call<CustomerResponse> call = pendingCall;
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the customer data as it was received, not the values typed into the inputs. It
        // uses the same two keys that onCreate reads back.
        outState.putParcelable("userData", userData);
        outState.putBoolean("focusRequiredPhoneFields", focusRequiredPhoneFields);
    }

    /**
     * Check if all input fields are valid and submit them if they are
     *
     * @param context Context required to access resources
     */
    public final void submitUserDetails(@NonNull Context context) {

        // Every field starts from the stored customer. Later steps overwrite only the fields whose
        // tab is attached and, for personal fields, only after validation passes.
        String firstName = userData.getCustomer().getFirstName();
        String middleName = userData.getCustomer().getMiddleName();
        String lastName = userData.getCustomer().getLastName();
        String phoneNumber = userData.getCustomer().getPhoneNumber();
        String mobilePhoneNumber = userData.getCustomer().getMobilePhoneNumber();
        String email = userData.getCustomer().getEmail();

        String companyName = userData.getCustomer().getCompanyName();
        String vatNumber = userData.getCustomer().getVatNumber();
        String cocNumber = userData.getCustomer().getCocNumber();
        String idNumber = userData.getCustomer().getIdNumber();

        // Business values are read only while that tab is attached; otherwise the stored customer
        // values are sent unchanged. Blank inputs become null, and null is later sent as 0. The id
        // number has no input on this screen and is always sent as stored.
        if (businessFragment != null && businessFragment.isAttached) {
            companyName = Strings.isBlank(businessFragment.companyNameInput)
                    ? null
                    : Strings.getText(businessFragment.companyNameInput);
            vatNumber = Strings.isBlank(businessFragment.vatInput)
                    ? null
                    : Strings.getText(businessFragment.vatInput);
            cocNumber = Strings.isBlank(businessFragment.chamberOfCommerceInput)
                    ? null
                    : Strings.getText(businessFragment.chamberOfCommerceInput);
        }

        // -1 means every checked field passed. Any other value is the ViewPager index of the tab
        // to show, and 0 is the personal tab.
        int invalidStageNumber = -1;

        // validate stage 1 fields
        if (personalFragment != null && personalFragment.isAttached) {
            // Clears earlier errors first, so only the failures found in this pass are shown.
            personalFragment.firstName.setError(null);
            personalFragment.lastName.setError(null);
            personalFragment.phoneNumber.setError(null);
            personalFragment.mobilePhoneNumber.setError(null);
            personalFragment.email.setError(null);

            // The last invalid field checked gets the focus
            View focusView = null;
            boolean cancel = false;

            // Checks run from email back to first name, and each failing check takes the focus.
            // For example, with both email and last name empty, the focus ends on last name.
            if (!FilterUtils.isValidEmail(personalFragment.email.getText().toString().trim())) {
                personalFragment.email.setError(AppUtils.getString(R.string.error_email_invalid));
                focusView = personalFragment.email;
                cancel = true;
            }
            // Runs after the format check, so for an empty email the required-field message
            // replaces any format error set just above.
            if (Strings.isInputEmpty(personalFragment.email)) {
                personalFragment.email.setError(AppUtils.getString(R.string.error_field_required));
                focusView = personalFragment.email;
                cancel = true;
            }
            // The two phone fields are required only when the app settings ask for them. Otherwise
            // an empty phone input passes.
            if (AppSettings.isMobilePhoneNumberRequired()
                    && Strings.isInputEmpty(personalFragment.mobilePhoneNumber)) {
                personalFragment.mobilePhoneNumber.setError(AppUtils.getString(R.string.error_field_required));
                focusView = personalFragment.mobilePhoneNumber;
                cancel = true;
            }
            if (AppSettings.isPhoneNumberRequired()
                    && Strings.isInputEmpty(personalFragment.phoneNumber)) {
                personalFragment.phoneNumber.setError(AppUtils.getString(R.string.error_field_required));
                focusView = personalFragment.phoneNumber;
                cancel = true;
            }
            if (Strings.isInputEmpty(personalFragment.lastName)) {
                personalFragment.lastName.setError(AppUtils.getString(R.string.error_field_required));
                focusView = personalFragment.lastName;
                cancel = true;
            }
            if (Strings.isInputEmpty(personalFragment.firstName)) {
                personalFragment.firstName.setError(AppUtils.getString(R.string.error_field_required));
                focusView = personalFragment.firstName;
                cancel = true;
            }

            // focusView is non-null here, because every branch that sets cancel also sets
            // focusView.
            if (cancel) {
                focusView.requestFocus();
                invalidStageNumber = 0;
            }
        }
        // Input values replace the stored ones only when validation passed. On failure nothing
        // below is read, and the method only switches to the failing tab.
        if (invalidStageNumber == -1 && personalFragment != null && personalFragment.isAttached) {
            firstName = Strings.getText(personalFragment.firstName);
            // The middle name is optional. A blank input becomes null and is sent as 0.
            middleName = Strings.isBlank(personalFragment.middleName)
                    ? null
                    : Strings.getText(personalFragment.middleName);
            lastName = Strings.getText(personalFragment.lastName);
            // Both phone numbers are read even when they are not required, but they are put in the
            // body only when the settings require them.
            phoneNumber = Strings.getText(personalFragment.phoneNumber);
            mobilePhoneNumber = Strings.getText(personalFragment.mobilePhoneNumber);
            email = Strings.getText(personalFragment.email);
        }

        // An invalid form or a missing connection ends the save here. Neither path shows progress
        // or sends a request.
        if (invalidStageNumber != -1) {
            viewPager.setCurrentItem(invalidStageNumber, false);

        } else if (!ApptonizeApplication.NetworkStatus.isConnected()) {
            Strings.showSnackbar(R.string.snackbar_no_connection, coordinatorLayout, Snackbar.LENGTH_LONG);

        } else {
            final String customerId = userData.getCustomerId();
            final String customerIdentifier = userData.getCustomerIdentifier();
            final ArrayList<Customer2.Address> addresses = userData.getAddresses();

            ProgressBar progress = progressBar;
            // Switches to the progress state only if it is not already shown. Hiding the save
            // button and making it unclickable stops a second submit until hideProgress reverses
            // it.
            if (progress != null && progress.getVisibility() != View.VISIBLE) {
                saveButton.setVisibility(View.INVISIBLE);
                saveButton.setClickable(false);
                progressBar.setVisibility(View.VISIBLE);
            }

            final JSONObject userJsonBodyData = new JSONObject();
            try {
                userJsonBodyData.put("customerid", customerId);
                userJsonBodyData.put("customeridentifier", customerIdentifier);
                userJsonBodyData.put("firstname", firstName);
                // Null optional values are sent as the number 0 instead of being left out. The
                // same applies to the four business and ID fields below.
                userJsonBodyData.put("middlename", middleName == null ? 0 : middleName);
                userJsonBodyData.put("lastname", lastName);

                if (AppSettings.isPhoneNumberRequired()) {
                    userJsonBodyData.put("phonenumber", phoneNumber);
                }
                if (AppSettings.isMobilePhoneNumberRequired()) {
                    userJsonBodyData.put("mobilephonenumber", mobilePhoneNumber);
                }
                userJsonBodyData.put("email", email);

                userJsonBodyData.put("companyname", companyName == null ? 0 : companyName);
                userJsonBodyData.put("vatnumber", vatNumber == null ? 0 : vatNumber);
                userJsonBodyData.put("cocnumber", cocNumber == null ? 0 : cocNumber);
                userJsonBodyData.put("idnumber", idNumber == null ? 0 : idNumber);

                JSONArray addressesArray = new JSONArray();
                // A null or empty address list still sends an empty addresses array. Each stored
                // address is wrapped as its own JSON object.
                if (addresses != null && !addresses.isEmpty()) {
                    for (Customer2.Address address : addresses) {
                        addressesArray.put(new EditedAddressJson(this, address));
                    }
                }
                userJsonBodyData.put("addresses", addressesArray);

            } catch (JSONException e) {
                Strings.logException(e);
            }

            final String body = userJsonBodyData.toString();
            final RequestBody  requestBody = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), body
            );

            // Replaces any earlier call reference with the newest one, which is the one onDestroy
            // cancels. The callback receives this fragment and the context.
            pendingCall = AppUtils.getApiService(false).updateAccount(requestBody);
            pendingCall.enqueue(new AccountPutCallback2(this, context));
        }
    }

    /**
     * Reverses the progress state set in submitUserDetails by showing the save button and making
     * it clickable again. It does nothing when the progress bar is null or already gone, so a
     * repeated call has no effect.
     */
    public static void hideProgress(EditUserDetailsFragment fragment) {

        ProgressBar progressBar = fragment.progressBar;
        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
            fragment.saveButton.setVisibility(View.VISIBLE);
            fragment.saveButton.setClickable(true);
        }
    }

    /**
     * Serves pages and titles from two parallel lists filled in onCreateView. Index i of titles
     * labels fragments index i, and getCount follows the fragments list, so a page added without a
     * title would make getPageTitle throw.
     */
    public class TabsAdapter extends FragmentStatePagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in onCreateView rather than creating a new one.
            return fragments.get(position);
        }
    }
}
