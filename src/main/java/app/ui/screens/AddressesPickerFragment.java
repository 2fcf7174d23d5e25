/*
 * Shows the customer's stored addresses so one can be picked for delivery or billing. Choices,
 * additions and back navigation go to the hosting activity, which must implement
 * AddressesPickerHost. The address type and the current billing and delivery ids come from the
 * arguments or from saved state. onCreateView reads the stored customer id and identifier and
 * builds the adapter, and every onResume fetches the account again. A response replaces userData
 * and the adapter's list. When a later load brings more addresses than the local list holds, the
 * new one becomes the selection for this type, or for both types when billing and delivery shared
 * an id. onPause cancels the pending call and dismisses snackbars, and both callbacks return early
 * for a cancelled call.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.Strings;


import java.util.ArrayList;

import app.callbacks.AddressesPickerHost;
import app.callbacks.AddressesPickerView;
import app.ui.adapter.AddressPickerAdapter;
import shop.model.Customer2;
import shop.model.Customer2.Address;
import shop.model.ErrorResponse;
import app.font.FontManager;
import app.font.FontManager.FontWeight;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.GuestPrefs;
import app.util.LaunchFlags;
import app.util.FilterUtils;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressesPickerFragment extends Fragment implements AddressesPickerView {

    public static final String TAG = AddressesPickerFragment.class.getSimpleName();

    /**
     * Decides which of billingId and deliveryId the adapter shows as selected, and which one a
     * newly added address replaces.
     */
    public enum AddressType{DELIVERY, BILLING}

    public TextView toolbarTitle;
    public ImageButton backButton;
    public TextView addTitle;
    public ProgressBar progressBar;
    public TextView errorMessage;
    public RecyclerView recyclerView;

    public AddressPickerAdapter adapter;

    public Context context;
    /**
     * Given to the adapter at creation, compared by size and id against each later response, and
     * written to saved state.
     */
    public ArrayList<Address> addresses = new ArrayList<>();

    public AddressesPickerFragment.AddressType addressType;
    /**
     * billingId and deliveryId can be equal. That case makes a newly added address replace both of
     * them.
     */
    public String billingId;
    public String deliveryId;

    public AddressesPickerHost host;

    /**
     * Stays null until the first successful response with a body. Its null state marks the first
     * load and keeps the add action inactive.
     */
    public Customer2 userData = null;
    public String customerIdentifier;
    public String customerId;

    /**
     * Kept so onPause can cancel it. Cancelling makes both callbacks return before touching any
     * view.
     */
    public Call<Customer2> pendingCall;

    public CoordinatorLayout coordinatorLayout;
    public Snackbar noConnectionSnackbar;
    public Snackbar loadFailedSnackbar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that does not implement the host interface is recorded in Crashlytics and
            // rethrown with a message naming the interface.
            host = (AddressesPickerHost) requireContext();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(requireContext().toString() + " must implement " + AddressesPickerHost.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over arguments. Without saved state the arguments are
        // required, and a missing arguments bundle throws.
        if (savedInstanceState != null) {
            addressType = (AddressesPickerFragment.AddressType) savedInstanceState.getSerializable("addressType");
            billingId = savedInstanceState.getString("billingId");
            deliveryId = savedInstanceState.getString("deliveryId");
            addresses = savedInstanceState.getParcelableArrayList("addressesList");
            customerId = savedInstanceState.getString("customerId");
            customerIdentifier = savedInstanceState.getString("customerIdentifier");
            userData = savedInstanceState.getParcelable("userData");
        } else {
            // read this fragment's arguments for addressType and selection id's
            Bundle args = getArguments();
            if (args == null) {
                throw new IllegalArgumentException("getArguments() == null");
            }
            addressType = (AddressesPickerFragment.AddressType) args.getSerializable("addressType");
            billingId = args.getString("billingId");
            deliveryId = args.getString("deliveryId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        host.onViewReady();

        View root = inflater.inflate(R.layout.fragment_addresses_picker, container, false);

        // Kept for onResume, which passes it to loadAddresses.
        context = inflater.getContext();

        // load the stored customer id and identifier
        customerId = GuestPrefs.getInstance().getString2(inflater.getContext(), "customer_id", null);
        customerIdentifier = GuestPrefs.getInstance().getString2(inflater.getContext(), "customer_identifier", null);

        // Looked up in the activity rather than in this view, so every snackbar anchors to the
        // activity's coordinator layout.
        coordinatorLayout = requireActivity().findViewById(R.id.fragment_coordinator_layout);
        backButton = root.findViewById(R.id.icon1);
        toolbarTitle = root.findViewById(R.id.toolbar_title);
        addTitle = root.findViewById(R.id.action_title);
        errorMessage = root.findViewById(R.id.error_message);
        progressBar = root.findViewById(R.id.progress_bar);
        recyclerView = root.findViewById(R.id.addresses_picker_recycler_view);

        backButton.setImageResource(FilterUtils.getTriangularLeftIcon());

        recyclerView.setBackgroundColor(AppSettings.getBackgroundColor(inflater.getContext()));

        toolbarTitle.setText(AppUtils.getString(R.string.select_address));
        addTitle.setText(AppUtils.getString(R.string.add));

        toolbarTitle.setTypeface(FontManager.getInstance().getTypeface(FontWeight.BOLD, inflater.getContext()));
        addTitle.setTypeface(FontManager.getInstance().getTypeface(FontWeight.SEMI_BOLD, inflater.getContext()));
        errorMessage.setTypeface(FontManager.getInstance().getTypeface(FontWeight.REGULAR, inflater.getContext()));

        // The adapter starts with the id that matches this picker's type as its selection.
        adapter = new AddressPickerAdapter(inflater.getContext(), addresses, addressType == AddressType.BILLING ? billingId : deliveryId, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        Strings.setLayoutManager(RecyclerView.VERTICAL, false, recyclerView);
        recyclerView.setNestedScrollingEnabled(false);

        backButton.setOnClickListener((v) -> {
            host.onBack();
        });

        addTitle.setOnClickListener((v) -> {
            // Adding needs a loaded customer, so taps before the first successful load do nothing.
            if (userData != null && userData.getCustomer() != null) {
                host.onAddAddress(userData.getCustomer(), userData.getAddresses());
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume means that returning from the add-address screen fetches again,
        // which lets the size comparison detect the new address.
        loadAddresses(context, customerId, customerIdentifier);
    }

    public final void loadAddresses(Context context, String customerId, String customerIdentifier) {
        // When offline, no call is made. An indefinite snackbar offers a retry that re-runs this
        // method with the same arguments.
        if (!ApptonizeApplication.NetworkState.isConnected()) {
            // show snackbar if there is no internet connection
            noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            noConnectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), (v) -> {
                loadAddresses(context, customerId, customerIdentifier);
            });
            noConnectionSnackbar.show();
        } else {
            // The list and any error are hidden only when the progress bar is not already showing,
            // so repeated loads do not flicker.
            if (progressBar != null && progressBar.getVisibility() != ProgressBar.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
                errorMessage.setVisibility(TextView.GONE);
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }

            pendingCall = AppUtils.getApiService(false).getAccount(customerId, customerIdentifier);
            pendingCall.enqueue(new Callback<Customer2>() {

                @Override
                public void onResponse(Call<Customer2> call, Response<Customer2> response) {
                    if (call.isCanceled()) {
                        // call was canceled
                        return;
                    }
                    LaunchFlags flags = LaunchFlags.getInstance();
                    if (flags.debugLoggingEnabled) {
                        Log.d(TAG, Strings.appendSuccessful(response, Strings.newBuilder("UserManagementAccountGet onResponse, " +
                                "isSuccessful = ")));
                    }

                    // The progress bar is hidden and the list shown before branching, for
                    // successful and failed responses alike.
                    showAddressList(AddressesPickerFragment.this);

                    if (response.isSuccessful()) {

                        if (response.body() != null) {
                            // Read before userData is overwritten, so it reflects whether any
                            // earlier load succeeded.
                            boolean firstLoad = userData == null;
                            userData = response.body();
                            // After an earlier load, more addresses than held locally means one was
                            // just added; the first id not in the local list becomes the new selection.
                            if (!firstLoad && userData.getAddresses() != null && userData.getAddresses().size() > addresses.size()) {
                                // Example: local ids [a, b], response [a, b, c], billing a,
                                // delivery b, type DELIVERY. Then c is the first id not matched,
                                // delivery becomes c and billing stays a. If billing and delivery
                                // were both a, both would become c.
                                for (Address address : userData.getAddresses()) {
                                    boolean foundMatch = false;
                                    for (Address a : addresses) {
                                        if (AppUtils.equalsNullSafe(address.getId(), a.getId())) {
                                            foundMatch = true;
                                            break;
                                        }
                                    }
                                    if (!foundMatch) {
                                        // if adding the same address for billing and delivery
                                        if (AppUtils.equalsNullSafe(billingId, deliveryId)) {
                                            billingId = address.getId();
                                            deliveryId = address.getId();
                                        } else {
                                            // add address for billing or delivery only
                                            billingId = addressType == AddressType.BILLING ? address.getId() : billingId;
                                            deliveryId = addressType == AddressType.DELIVERY ? address.getId() : deliveryId;
                                        }
                                        // Only the first unmatched address is taken, even if
                                        // several are new.
                                        break;
                                    }
                                }
                            }
                            // The adapter gets the response's list and the selection id for this
                            // picker's type, which may have just changed above.
                            adapter.updateAddresses(response.body().getAddresses(), addressType == AddressType.BILLING ? billingId : deliveryId);
                        } else {
                            // A successful status with no body is shown as a failure with the
                            // default message.
                            showLoadError(AddressesPickerFragment.this, context, customerId, customerIdentifier, null);
                        }
                    } else {
                        // The server's messages replace the default error text.
                        ErrorResponse errorResponse = AppUtils.parseError(response);
                        showLoadError(AddressesPickerFragment.this, context, customerId, customerIdentifier, errorResponse.getErrorMessage());                    }
                }

                @Override
                public void onFailure(Call<Customer2> call, Throwable t) {
                    if (call.isCanceled()) {
                        // call was canceled
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    if (flags.errorLoggingEnabled) {
                        Log.e(TAG,
                                Strings.appendThrowable(t, Strings.newBuilder("UserManagementAccountGet onFailure ")));
                    }

                    showAddressList(AddressesPickerFragment.this);

                    showLoadError(AddressesPickerFragment.this, context, customerId, customerIdentifier, null);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys match those read in onCreate, so the selections, the list and the loaded
        // account survive recreation.
        outState.putSerializable("addressType", addressType);
        outState.putString("billingId", billingId);
        outState.putString("deliveryId", deliveryId);
        outState.putParcelableArrayList("addressesList", addresses);
        outState.putString("customerId", customerId);
        outState.putString("customerIdentifier", customerIdentifier);
        outState.putParcelable("userData", userData);
    }

    @Override
    public void selectAddress(Address address, ArrayList<Address> addresses) {
        // Hands the host the loaded customer along with the picked address and the list from the
        // adapter.
        host.onAddressSelected(userData.getCustomer(), address, addresses);
    }

    /**
     * The parameter named context is the fragment itself. Null messages show the default text;
     * otherwise they are joined with ",\n", so ["A", "B"] becomes "A,\nB". The snackbar is stored
     * so that onPause can dismiss it, and its retry repeats the same load.
     */
    public static void showLoadError(final AddressesPickerFragment context, final Context c, final String customerId, final String customerIdentifier, String[] errorMessages) {

        context.errorMessage.setText(errorMessages == null ? AppUtils.getString(R.string.addresses_load_failed) : TextUtils.join(",\n", errorMessages));
        context.recyclerView.setVisibility(View.GONE);
        context.errorMessage.setVisibility(TextView.VISIBLE);

        context.loadFailedSnackbar = AppUtils.makeSnackbar(context.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        context.loadFailedSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> context.loadAddresses(c, customerId, customerIdentifier));
        context.loadFailedSnackbar.show();
    }

    public static void showAddressList(final AddressesPickerFragment context) {
        // Does nothing once the progress bar is GONE, so calling it more than once is harmless.
        if (context.progressBar != null && context.progressBar.getVisibility() != ProgressBar.GONE) {
            context.progressBar.setVisibility(ProgressBar.GONE);
            context.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the activity.
        host = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel the call if it is still pending
        if (pendingCall != null) {
            // A cancelled call still reaches its callback, which returns early because isCanceled
            // is true.
            pendingCall.cancel();
        }
        // dismiss snackbars
        if (noConnectionSnackbar != null) {
            noConnectionSnackbar.dismiss();
        }
        if (loadFailedSnackbar != null) {
            loadFailedSnackbar.dismiss();
        }
    }
}
