/*
 * Shows the signed-in customer's profile: name, email, company, saved addresses and a newsletter
 * switch, plus links the host activity handles. On start it fetches the account over the API,
 * stores the returned ids and contact details in GuestPrefs, and fills the views and the address
 * list. Toggling the newsletter switch sends an account update, first asking for a language when
 * it is switched on. The adapter's callbacks send edited addresses back through the same update
 * endpoint. The host activity gets navigation events through ProfileHost, and onStop cancels any
 * request still in flight so no callback touches the UI afterwards.
 */
package app.ui.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import app.ui.adapter.AddressAdapter;
import app.callbacks.ProfileListener;
import app.callbacks.ProfileHost;
import app.model.cart.Language;
import app.font.FontManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.GuestPrefs;
import app.util.LaunchFlags;
import app.util.FilterUtils;
import app.shopping.ui.dialog.LoadingDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

import shop.model.AppConfig;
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
import retrofit2.Callback;
import retrofit2.Response;

import zendesk.chat.Chat;

/**
 * Implements ProfileListener so the AddressAdapter built in onCreateView can call selectAddress
 * and updatePersonalDetails back on this fragment.
 */
public class ProfileFragment extends Fragment implements ProfileListener {

    /**
     * Log tag for the request callbacks; those lines are written only when the LaunchFlags debug
     * or error logging flags are set.
     */
    public static final String TAG = ProfileFragment.class.getSimpleName();
    /**
     * Bundle keys shared by the fragment arguments and the saved instance state; the nav drawer id
     * key is used by both.
     */
    private static final String ARG_SELECTED_NAV_DRAWER_ID = "selectedNavDrawerId";
    private static final String ARG_ADDRESSES_LIST = "addressesList";
    private static final String ARG_CUSTOMER_ID = "customerId";
    private static final String ARG_CUSTOMER_IDENTIFIER = "customerIdentifier";
    private static final String ARG_USER_DATA = "userData";

    /**
     * Comes from the arguments or saved state and is passed to the host in onCreateView so it can
     * mark the matching drawer entry.
     */
    public long selectedNavDrawerId;
    /**
     * Read from GuestPrefs in each onCreateView (null when nothing is stored) and sent with every
     * profile and account request.
     */
    public String customerId;
    public String customerIdentifier;

    /**
     * Set in onAttach and cleared in onDetach, so click handlers and callbacks rely on the
     * fragment being attached.
     */
    public ProfileHost listener;

    public CoordinatorLayout coordinatorLayout;

    public Toolbar toolbar;
    public TextView toolbarTitle;
    public TextView actionTitle;
    public ImageButton backButton;

    /**
     * Assigned in onCreateView; onStart and updatePersonalDetails read this field, so they depend
     * on the view having been created first.
     */
    public Context context;

    public RelativeLayout profileDataContainer;
    public TextView companyName;
    public TextView fullName;
    public TextView email;
    public ImageView editProfileIcon;

    public LinearLayout profileOptionsContainer;
    public TextView changePassword;
    public View dividerChangePassword;
    public TextView orders;
    public View dividerOrders;
    public TextView messages;
    public View dividerMessages;
    public TextView addresses;
    public TextView addTitle;
    public LinearLayout addAddressInfoContainer;
    public ImageView homeIcon;
    public TextView plusHomeIcon;
    public TextView addAddressTitle;
    public RecyclerView addressesRecyclerView;
    /**
     * Holds the same list instance as addressesList, so setAddresses changes that list in place
     * and then notifies the adapter.
     */
    public AddressAdapter addressesAdapter;
    public SwitchCompat newslettersSwitch;
    public TextView newslettersDescription;
    public Button signOutButton;

    /**
     * Each in-flight request is kept so onStop can cancel it; the callbacks check isCanceled and
     * return without touching views.
     */
    public Call<CustomerResponse> addressesCall;
    public Call<Customer2> profileCall;
    public Call<CustomerResponse> accountCall;

    /**
     * Null until a profile load succeeds; the edit-profile and add-address handlers do nothing
     * while it or its customer is null.
     */
    public Customer2 userData = null;

    public LoadingDialog progressDialog;
    /**
     * Restored from saved state in onCreate, but onCreateView always replaces it with a new empty
     * list shared with the adapter.
     */
    public ArrayList<Customer2.Address> addressesList;

    /**
     * The latest indefinite no-connection snackbar from loadUserProfile or updateAccount,
     * dismissed in onStop so it does not outlive the screen.
     */
    public Snackbar snackbar;

    /**
     * The platform recreates fragments through this no-argument constructor, so state must come
     * from arguments or saved state, not constructor parameters.
     */
    public ProfileFragment() {
    }

    /**
     * The only way this file sets the arguments; onCreate throws when a fresh instance has no
     * arguments.
     */
    public static ProfileFragment newInstance(long selectedNavDrawerId) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_SELECTED_NAV_DRAWER_ID, selectedNavDrawerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ProfileHost; the cast failure is recorded in
        // Crashlytics and rethrown with a clearer message.
        try {
            listener = (ProfileHost) getActivity();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity().toString() + " must implement " + ProfileHost.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStop() {
        // Cancels all three calls and dismisses the snackbar; onStart loads the profile again when
        // the screen returns.
        super.onStop();
        if (profileCall != null) {
            profileCall.cancel();
        }
        if (addressesCall != null) {
            addressesCall.cancel();
        }
        if (accountCall != null) {
            accountCall.cancel();
        }
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after onCreateView has set context and both ids, so the profile is
        // refreshed each time the screen becomes visible.
        loadUserProfile(context, customerId, customerIdentifier);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state wins over arguments, restoring the ids and the loaded profile as well as
        // the drawer id.
        if (savedInstanceState != null) {
            selectedNavDrawerId = savedInstanceState.getLong(ARG_SELECTED_NAV_DRAWER_ID);
            addressesList = savedInstanceState.getParcelableArrayList(ARG_ADDRESSES_LIST);
            customerId = savedInstanceState.getString(ARG_CUSTOMER_ID);
            customerIdentifier = savedInstanceState.getString(ARG_CUSTOMER_IDENTIFIER);
            userData = savedInstanceState.getParcelable(ARG_USER_DATA);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                selectedNavDrawerId = args.getLong(ARG_SELECTED_NAV_DRAWER_ID);
            } else {
                // Fails fast when the fragment was built without newInstance.
                throw new IllegalArgumentException("getArguments() == null");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The same keys are read back in onCreate; userData and addressesList go through as
        // Parcelables.
        outState.putLong(ARG_SELECTED_NAV_DRAWER_ID, selectedNavDrawerId);
        outState.putParcelableArrayList(ARG_ADDRESSES_LIST, addressesList);
        outState.putString(ARG_CUSTOMER_ID, customerId);
        outState.putString(ARG_CUSTOMER_IDENTIFIER, customerIdentifier);
        outState.putParcelable(ARG_USER_DATA, userData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is told before inflation, so listener must already be set by onAttach.
        listener.onProfileViewCreated(selectedNavDrawerId);

        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        context = inflater.getContext();
        // The ids come from GuestPrefs on each view creation, so values stored by a previous
        // profile load are picked up here.
        customerId = GuestPrefs.getInstance().getString(inflater.getContext(), "customer_id", null);
        customerIdentifier = GuestPrefs.getInstance().getString(inflater.getContext(), "customer_identifier", null);

        // Snackbars attach to the activity's coordinator layout, not to this fragment's view.
        coordinatorLayout = getActivity().findViewById(R.id.fragment_coordinator_layout);

        backButton = view.findViewById(R.id.icon1);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        actionTitle = view.findViewById(R.id.action_title);
        toolbar = view.findViewById(R.id.toolbar);
        profileDataContainer = view.findViewById(R.id.profile_data_container);
        companyName = view.findViewById(R.id.user_company_name);
        fullName = view.findViewById(R.id.user_full_name);
        email = view.findViewById(R.id.user_email);
        editProfileIcon = view.findViewById(R.id.edit_profile_icon);
        profileOptionsContainer = view.findViewById(R.id.profile_options_container);
        changePassword = view.findViewById(R.id.change_password);
        dividerChangePassword = view.findViewById(R.id.divider_change_password);
        orders = view.findViewById(R.id.orders);
        dividerOrders = view.findViewById(R.id.divider_orders);
        messages = view.findViewById(R.id.messages);
        dividerMessages = view.findViewById(R.id.divider_messages);
        addresses = view.findViewById(R.id.addresses);
        addTitle = view.findViewById(R.id.add_title);
        addAddressInfoContainer = view.findViewById(R.id.add_address_info_container);
        homeIcon = view.findViewById(R.id.home_icon);
        plusHomeIcon = view.findViewById(R.id.plus_home_icon);
        addAddressTitle = view.findViewById(R.id.add_address_title);
        addressesRecyclerView = view.findViewById(R.id.addresses_recyclerview);
        newslettersSwitch = view.findViewById(R.id.newsletters_switch);
        newslettersDescription = view.findViewById(R.id.newsletters_description);
        signOutButton = view.findViewById(R.id.sign_out);

        Context context = inflater.getContext();
        profileDataContainer.setBackgroundColor(AppSettings.getBackgroundColor(context));
        profileOptionsContainer.setBackgroundColor(AppSettings.getBackgroundColor(context));
        backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
        homeIcon.setImageResource(FilterUtils.getHomeIcon());
        editProfileIcon.setImageResource(FilterUtils.getPencilIcon());
        ((GradientDrawable) plusHomeIcon.getBackground()).setStroke((int) FilterUtils.dpToPixels(1.0F), AppSettings.getRegularIconsColor(context));
        companyName.setVisibility(AppSettings.isCorporateAccount() ? View.VISIBLE : View.GONE);

        // The two shop types show opposite sets of controls; one gets the edit icon, password,
        // orders and newsletter rows, the other only the Add title, and any other type keeps the
        // layout defaults.
        if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED) {
            editProfileIcon.setVisibility(View.VISIBLE);
            addTitle.setVisibility(View.GONE);
            changePassword.setVisibility(View.VISIBLE);
            dividerChangePassword.setVisibility(View.VISIBLE);
            orders.setVisibility(View.VISIBLE);
            dividerOrders.setVisibility(View.VISIBLE);
            newslettersSwitch.setVisibility(View.VISIBLE);
            newslettersDescription.setVisibility(View.VISIBLE);
        } else if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.SHOPIFY) {
            editProfileIcon.setVisibility(View.GONE);
            addTitle.setVisibility(View.VISIBLE);
            changePassword.setVisibility(View.GONE);
            dividerChangePassword.setVisibility(View.GONE);
            orders.setVisibility(View.GONE);
            dividerOrders.setVisibility(View.GONE);
            newslettersSwitch.setVisibility(View.GONE);
            newslettersDescription.setVisibility(View.GONE);
        }

        // Both the Messages row and its divider need the show flag and a non-null page id; the
        // same id is passed to the host on click.
        messages.setVisibility(AppSettings.isShowMessagesPage2() && AppSettings.getPageIdMessages2() != null ? View.VISIBLE : View.GONE);
        dividerMessages.setVisibility(AppSettings.isShowMessagesPage2() && AppSettings.getPageIdMessages2() != null ? View.VISIBLE : View.GONE);

        FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;
        FontManager.FontWeight medium = FontManager.FontWeight.MEDIUM;
        FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;
        toolbarTitle.setText(AppUtils.getString(R.string.my_profile));
        actionTitle.setText(AppUtils.getString(R.string.toolbar_next_button));
        changePassword.setText(AppUtils.getString(R.string.change_password));
        orders.setText(AppUtils.getString(R.string.orders));
        messages.setText(AppUtils.getString(R.string.messages));
        addresses.setText(AppUtils.getString(R.string.addresses));
        addTitle.setText(AppUtils.getString(R.string.add));
        addAddressTitle.setText(AppUtils.getString(R.string.add_address));
        signOutButton.setText(AppUtils.getString(R.string.sign_out));
        newslettersSwitch.setText(AppUtils.getString(R.string.newsletters));
        newslettersDescription.setText(AppUtils.getString(R.string.newsletters_description));

        // The placeholder is shown until setAddresses receives a non-empty list from a profile
        // load.
        setAddressPlaceholderVisible(true);
        actionTitle.setVisibility(View.GONE);
        toolbarTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
        actionTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        companyName.setTypeface(FontManager.getInstance().getTypeface(medium, context));
        fullName.setTypeface(FontManager.getInstance().getTypeface(medium, context));
        email.setTypeface(FontManager.getInstance().getTypeface(medium, context));
        changePassword.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        orders.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        messages.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        addresses.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        addTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        addAddressTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        newslettersSwitch.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
        newslettersDescription.setTypeface(FontManager.getInstance().getTypeface(regular, context));
        signOutButton.setTypeface(FontManager.getInstance().getTypeface(regular, context));

        // A single spinner dialog reused by showProgress for every request and closed by
        // dismissProgressDialog.
        progressDialog = new LoadingDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);

        addressesList = new ArrayList<>();
        addressesAdapter = new AddressAdapter(context, addressesList, this);
        addressesRecyclerView.setAdapter(addressesAdapter);
        // No item animator, so notifyDataSetChanged in setAddresses redraws the list without
        // change animations.
        addressesRecyclerView.setItemAnimator(null);
        addressesRecyclerView.setLayoutManager(new LinearLayoutManager(addressesRecyclerView.getContext(), LinearLayoutManager.VERTICAL, false));

        // Nested scrolling is off, so the list scrolls with its parent instead of on its own.
        addressesRecyclerView.setNestedScrollingEnabled(false);

        // Each row only forwards to the host; the host performs the navigation.
        backButton.setOnClickListener(view1 -> listener.onBackClick());
        changePassword.setOnClickListener(view1 -> listener.onChangePasswordClick());
        orders.setOnClickListener(view1 -> listener.onOrdersClick());
        messages.setOnClickListener(view1 -> listener.onMessagesClick(AppSettings.getPageIdMessages2()));
        // Opens profile editing only for the first shop-type branch above and only once a profile
        // with a customer has loaded.
        profileDataContainer.setOnClickListener(view1 -> {
            if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED) {
                if (userData != null && userData.getCustomer() != null) {
                    listener.onEditProfileClick(userData);
                }
            }
        });
        // The Add title opens the address form only for the second shop-type branch; the
        // placeholder below does the same for any shop type.
        addTitle.setOnClickListener(view1 -> {
            if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.SHOPIFY) {
                if (userData != null && userData.getCustomer() != null) {
                    listener.onAddAddressClick(userData.getCustomer(), userData.getAddresses());
                }
            }
        });
        addAddressInfoContainer.setOnClickListener(view1 -> {
            if (userData != null && userData.getCustomer() != null) {
                listener.onAddAddressClick(userData.getCustomer(), userData.getAddresses());
            }
        });
        // A click listener, not a checked-change listener, so pickLanguage sees the new state and
        // setChecked calls in the callbacks do not fire it again.
        newslettersSwitch.setOnClickListener(v -> pickLanguage(context, v));
        // Stored customer details and the chat identity are cleared before the host is told, so
        // the next screen starts signed out.
        signOutButton.setOnClickListener(view1 -> {
            GuestPrefs.getInstance().clearCustomerDetails(context);
            Chat.INSTANCE.resetIdentity();
            listener.onSignOutClick();
        });

        toolbar.setHapticFeedbackEnabled(false);
        // Haptic feedback is turned off on the toolbar and its touches go to TokenCopyListener.
        toolbar.setOnTouchListener(new TokenCopyListener(this, context));

        return view;
    }

    /**
     * When the switch is now on, reads the language list from the asset, copies it, and shows a
     * picker whose choice triggers the update; when off, sends the update at once with no
     * language. On an IOException no dialog appears and no request is sent, so the switch stays
     * on.
     */
    public void pickLanguage(Context context, View v) {
        if (newslettersSwitch.isChecked()) {
            try {
                InputStream is = context.getAssets().open("json/languages.json");
                JsonReader jsonReader = new JsonReader(new BufferedReader(new InputStreamReader(is)));
                Type listType = new TypeToken<ArrayList<Language>>(){ }.getType();
                Gson gson = new Gson();
                ArrayList<Language> languageList = gson.fromJson(jsonReader, listType);

                // Each Language is cloned into a new list, and the picker gets the copies rather
                // than the parsed objects.
                ArrayList<Language> languageCopy = new ArrayList<>(languageList.size());
                for (Language original : languageList) {
                    languageCopy.add((Language) original.clone());
                }

                LanguagePickerDialog languagePicker = LanguagePickerDialog.newInstance(languageCopy);
                // The newsletter flag is read when a language is picked, not when the dialog
                // opens.
                languagePicker.selectionListener = language -> updateAccount(context, customerId, customerIdentifier, language.getCode(), newslettersSwitch.isChecked());
                // Not cancelable, so the dialog closes only through a selection.
                languagePicker.setCancelable(false);
                getFragmentManager().beginTransaction()
                        .add(languagePicker, LanguagePickerDialog.class.getSimpleName())
                        .commit();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            updateAccount(context, customerId, customerIdentifier, null, newslettersSwitch.isChecked());
        }
    }

    public final void updateAccount(Context context, String customerId, String customerIdentifier, String language, boolean newsletter) {
        // Offline, nothing is sent; the indefinite snackbar's Retry runs the same call again with
        // the same arguments.
        if (!ApptonizeApplication.networkState.isOnline()) {
            Snackbar snackbar = AppUtils.createSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE)
                    .setAction(AppUtils.getString(R.string.snackbar_retry), v -> updateAccount(context, customerId, customerIdentifier, language, newsletter));
            this.snackbar = snackbar;
            snackbar.show();
        } else {
            showProgress(AppUtils.getString(R.string.please_wait), AppUtils.getString(R.string.updating_personal_details));
            // Android's JSONObject.put drops the key when the value is null, so switching off
            // sends no language field, and a null id is left out too.
            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("customerid", customerId);
                requestBody.put("customeridentifier", customerIdentifier);
                requestBody.put("language", language);
                requestBody.put("newsletter", newsletter);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            // The body is the JSON text sent as UTF-8 application/json.
            final RequestBody requestBodyString = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBody.toString());
            accountCall = AppUtils.getApiService(false).updateAccount(requestBodyString);
            accountCall.enqueue(new Callback<CustomerResponse>() {
                @Override
                public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response) {
                    // A cancelled call came from onStop, so it returns before touching the dialog
                    // or the switch.
                    if (call.isCanceled()) {
                        return;
                    }
                    LaunchFlags launchFlags = LaunchFlags.getInstance();
                    String message = "UserManagementAccountPut onResponse, isSuccessful = " + response.isSuccessful();
                    if (launchFlags.debugLogging) {
                        Log.d(TAG, message);
                    }
                    dismissProgressDialog(ProfileFragment.this);
                    if (!response.isSuccessful()) {
                        Toast.makeText(context, TextUtils.join(",\n", AppUtils.getErrorMessage(response)), Toast.LENGTH_LONG).show();
                        // On a server error the switch goes back to its state before the click;
                        // setChecked does not fire the click listener, so no new request follows.
                        newslettersSwitch.setChecked(!newsletter);
                    }
                }

                @Override
                public void onFailure(Call<CustomerResponse> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }
                    LaunchFlags launchFlags = LaunchFlags.getInstance();
                    String message = "UserManagementAccountPut onFailure " + t.getMessage();
                    if (launchFlags.errorLogging) {
                        Log.e(TAG, message);
                    }
                    dismissProgressDialog(ProfileFragment.this);
                    Toast.makeText(context, AppUtils.getString(R.string.updating_personal_details_failed), Toast.LENGTH_SHORT).show();
                    // A network failure also reverts the switch, after a short generic failure
                    // toast.
                    newslettersSwitch.setChecked(!newsletter);
                }
            });
        }
    }

    /**
     * Dismisses only when the dialog exists and is showing, so both callbacks of each request can
     * call it.
     */
    public static void dismissProgressDialog(ProfileFragment profileFragment) {
        if (profileFragment.progressDialog != null && profileFragment.progressDialog.isShowing()) {
            profileFragment.progressDialog.dismiss();
        }
    }

    @Override
    public void selectAddress(Customer2.Address address, ArrayList<Customer2.Address> addressesList) {
        // Expects userData to be loaded, since the host receives its customer with the selected
        // address and the adapter's list.
        listener.onAddressSelected(userData.getCustomer(), address, addressesList);
    }

    @Override
    public void updatePersonalDetails(Customer2.Address contactAddress, ArrayList<Customer2.Address> selectedAddresses) {
        Context context = this.context;
        String customerId = this.customerId;
        String customerIdentifier = this.customerIdentifier;
        Customer2.Contact details = userData.getCustomer();

        if (!ApptonizeApplication.networkState.isOnline()) {
            AppUtils.createSnackbar(this.coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_LONG).show();
        } else {
            showProgress(AppUtils.getString(R.string.please_wait), AppUtils.getString(R.string.updating_personal_details));
            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("customerid", customerId);
                requestBody.put("customeridentifier", customerIdentifier);
                requestBody.put("firstname", details.getFirstName());
                requestBody.put("lastname", details.getLastName());
                requestBody.put("phonenumber", details.getPhoneNumber());
                requestBody.put("email", details.getEmail());

                JSONArray addressesJsonArray = new JSONArray();
                addressesJsonArray.put(new DefaultAddressJson(this, contactAddress));
                // A null or empty selection still sends the array with just the default address.
                if (selectedAddresses != null && !selectedAddresses.isEmpty()) {
                    for (Customer2.Address address : selectedAddresses) {
                        addressesJsonArray.put(new NonDefaultAddressJson(this, address));
                    }
                }
                requestBody.put("addresses", addressesJsonArray);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            final RequestBody requestBodyString = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBody.toString());
            addressesCall = AppUtils.getApiService(false).updateAccount(requestBodyString);
            // AccountAddressCallback, built with this fragment and the context, handles the
            // response; the call is kept so onStop can cancel it.
            addressesCall.enqueue(new AccountAddressCallback(this, context));
        }
    }

    /**
     * Loads the account for the given ids and, on success, stores the returned ids and contact
     * data, fills the header views, applies the addresses and sets the newsletter switch. Offline
     * shows an indefinite snackbar whose Retry calls this again.
     */
    public final void loadUserProfile(Context context, String customerId, String customerIdentifier) {
        if (!ApptonizeApplication.networkState.isOnline()) {
            Snackbar snackbar = AppUtils.createSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE)
                    .setAction(AppUtils.getString(R.string.snackbar_retry), v -> loadUserProfile(context, customerId, customerIdentifier));
            this.snackbar = snackbar;
            snackbar.show();
        } else {
            showProgress(AppUtils.getString(R.string.please_wait), AppUtils.getString(R.string.userprofile_loading));
            // Sign out is blocked while the load runs and is re-enabled in both callbacks, unless
            // the call was cancelled.
            signOutButton.setClickable(false);
            profileCall = AppUtils.getApiService(false).getAccount(customerId, customerIdentifier);
            profileCall.enqueue(new Callback<Customer2>() {
                @Override
                public void onResponse(Call<Customer2> call, Response<Customer2> response) {
                    if (call.isCanceled()) {
                        return;
                    }
                    LaunchFlags launchFlags = LaunchFlags.getInstance();
                    String message = "UserManagementAccountGet onResponse, isSuccessful = " + response.isSuccessful();
                    if (launchFlags.debugLogging) {
                        Log.d(TAG, message);
                    }
                    dismissProgressDialog(ProfileFragment.this);
                    signOutButton.setClickable(true);
                    if (!response.isSuccessful()) {
                        // The server's error messages are joined one per line in a single long
                        // toast.
                        Toast.makeText(context, TextUtils.join(",\n", AppUtils.getErrorMessage(response)), Toast.LENGTH_LONG).show();
                    } else {
                        if (response.body() != null) {
                            // The ids returned by the server replace the stored ones, so later
                            // requests use them. The name and email are stored only when a
                            // customer is present.
                            GuestPrefs.getInstance().putString(context, "customer_id", response.body().getCustomerId());
                            GuestPrefs.getInstance().putString(context, "customer_identifier", response.body().getCustomerIdentifier());
                            if (response.body().getCustomer() != null) {
                                GuestPrefs.getInstance().putString(context, "customer_name", response.body().getCustomer().getNameFormatted());
                                GuestPrefs.getInstance().putString(context, "customer_email", response.body().getCustomer().getEmail());
                            }

                            // userData is set before the views, so the click handlers can use it
                            // as soon as this runs.
                            userData = response.body();
                            if (response.body().getCustomer() != null) {
                                companyName.setText(response.body().getCustomer().getCompanyName());
                                // Middle name plus a space goes between first and last name: first
                                // "A", middle "B", last "C" gives "A B C", and a null middle gives
                                // "A C".
                                fullName.setText(String.format("%s %s%s", response.body().getCustomer().getFirstName(), response.body().getCustomer().getMiddleName() == null ? "" : response.body().getCustomer().getMiddleName() + " ", response.body().getCustomer().getLastName()));
                                email.setText(response.body().getCustomer().getEmail());

                                // Checked in order, so the host gets at most one prompt per load;
                                // the mobile number is checked only when the phone-number rule
                                // does not trigger, and blank or whitespace-only counts as
                                // missing.
                                if (AppSettings.isPhoneNumberRequired() && (response.body().getCustomer().getPhoneNumber() == null || response.body().getCustomer().getPhoneNumber().trim().isEmpty())) {
                                    listener.onPhoneNumberRequired(response.body());
                                } else if (AppSettings.isMobilePhoneNumberRequired() && (response.body().getCustomer().getMobilePhoneNumber() == null || response.body().getCustomer().getMobilePhoneNumber().trim().isEmpty())) {
                                    listener.onMobileNumberRequired(response.body());
                                }
                            }

                            // Runs even when the body has no customer, so the list and placeholder
                            // always match the latest response.
                            setAddresses(response.body().getAddresses());
                            newslettersSwitch.setChecked(response.body().isNewsletter());
                        } else {
                            // A successful response with an empty body counts as a failed load.
                            Toast.makeText(context, AppUtils.getString(R.string.userprofile_load_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<Customer2> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }
                    LaunchFlags launchFlags = LaunchFlags.getInstance();
                    String message = "UserManagementAccountGet onFailure " + t.getMessage();
                    if (launchFlags.errorLogging) {
                        Log.e(TAG, message);
                    }
                    dismissProgressDialog(ProfileFragment.this);
                    signOutButton.setClickable(true);
                    Toast.makeText(context, AppUtils.getString(R.string.userprofile_load_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Replaces the list contents in place so the adapter, which shares the instance, sees them;
     * null counts as no addresses and shows the placeholder.
     */
    public final void setAddresses(ArrayList<Customer2.Address> addresses) {
        addressesList.clear();
        if (addresses != null) {
            addressesList.addAll(addresses);
        }
        // A full refresh, since every item may have changed.
        addressesAdapter.notifyDataSetChanged();

        if (addressesList.isEmpty()) {
            setAddressPlaceholderVisible(true);
        } else {
            setAddressPlaceholderVisible(false);
        }
    }

    // true shows the "add address" placeholder instead of the address list
    public final void setAddressPlaceholderVisible(boolean visible) {
        if (visible) {
            addressesRecyclerView.setVisibility(View.GONE);
            addAddressInfoContainer.setVisibility(View.VISIBLE);
        } else {
            addAddressInfoContainer.setVisibility(View.GONE);
            addressesRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the dialog is already showing, so a second request keeps the first
     * request's title and message.
     */
    public final void showProgress(String title, String message) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

}
