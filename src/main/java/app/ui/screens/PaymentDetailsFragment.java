/*
 * Drives the payment step of checkout: it loads the payment methods for one purchase order into a
 * list, reports the chosen method to the server, submits the order, and afterwards checks the
 * payment status. When a pay request succeeds, the payment URL goes to the hosting activity
 * through PaymentFragmentListener, and isOrderSubmitted flips to true. From then on, every
 * onResume asks for the payment status instead of reloading the methods. Each request is kept in a
 * field so onPause can cancel it. Every callback returns early on a cancelled call, so no UI work
 * happens after the fragment has paused. The pay button's progress bar is shared by method
 * selection, paying and status checks.
 */
package app.ui.screens;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.callbacks.OrderPaymentView;
import app.callbacks.PaymentFragmentListener;
import shop.model.ErrorResponse;
import shop.model.PaymentRedirect;
import shop.model.PaymentResponse;
import shop.model.PaymentSummary;
import app.ui.adapter.PaymentMethodsAdapter;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LaunchFlags;
import app.util.FilterUtils;
import app.font.FontManager;
import app.ui.Strings;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OrderPaymentView and hands itself to PaymentMethodsAdapter, so the adapter can reach
 * this fragment's public members such as selectPaymentMethod.
 */
public class PaymentDetailsFragment extends Fragment implements OrderPaymentView {

    public static final String TAG = PaymentDetailsFragment.class.getSimpleName();

    /**
     * Hosting activity cast in onAttach and set back to null in onDetach. It is called for view
     * preparation, back and close, the payment URL and the payment status.
     */
    public PaymentFragmentListener listener;

    /**
     * Taken from the activity's layout rather than this fragment's view, so every snackbar here is
     * anchored to the activity's coordinator layout.
     */
    public CoordinatorLayout coordinatorLayout;

    public RelativeLayout parentLayout;
    public ImageButton backButton;
    public TextView toolbarTitle;
    public TextView actionTitle;
    public WebView webView;

    public TextView orderNavigation;
    public TextView paymentNavigation;
    public TextView confirmationNavigation;

    public TextView paymentMethodTitle;
    public ImageView padlockIcon;
    public TextView toChargeTitle;
    public RecyclerView paymentMethodRecyclerView;
    public ProgressBar paymentMethodProgressBar;
    public PaymentMethodsAdapter adapter;

    public Button payButton;
    public ProgressBar payProgressBar;

    /**
     * Amount shown in the "to charge" line. It is read from the arguments or the saved state and
     * is never changed here.
     */
    public double paymentAmount;

    public String purchaseOrderId;
    public String purchaseOrderIdentifier;

    /**
     * Set to true only after a successful pay response that has a payment URL. It decides whether
     * onResume loads the payment status or the payment methods, and it is saved across recreation.
     */
    public boolean isOrderSubmitted = false;
    /**
     * Epoch milliseconds taken when the payment URL was handed to the listener. It stays 0 until
     * then and is passed on with the URL and with each reported status.
     */
    public long paymentLeavingTimeMs = 0;
    /**
     * Order id returned by the pay response. It stays null until the first successful pay and is
     * forwarded together with the payment status.
     */
    public String paymentOrderId;

    /**
     * In-flight requests kept only so onPause can cancel them. Each one is replaced whenever its
     * request is issued again.
     */
    public Call<PaymentSummary> paymentMethodsCall;
    public Call<Object> paymentMethodSelectCall;
    public Call<PaymentRedirect> payCall;
    public Call<PaymentResponse> paymentStatusCall;

    /**
     * Indefinite snackbar shown when there is no network. Its retry action calls the same method
     * again with the same arguments.
     */
    public Snackbar connectionSnackbar;
    /**
     * Retry snackbar for a failed payment-method load. It is dismissed in onPause.
     */
    public Snackbar retrySnackbar;
    /**
     * Retry snackbar for a failed payment-status load. It is dismissed in onPause.
     */
    public Snackbar paymentSnackbar;

    /**
     * Activity captured at attach time. It is used as the Context for requests and toasts started
     * from onResume and the pay button.
     */
    public FragmentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = getActivity();
        try {
            // The host must implement PaymentFragmentListener. Otherwise the cast fails, the
            // exception is reported to Crashlytics and rethrown with a message naming the
            // activity.
            listener = (PaymentFragmentListener)getActivity();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity().toString() + " must implement " + PaymentFragmentListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state takes priority over the arguments, so a recreated fragment keeps its
        // submission state, leaving time and payment order id.
        if (savedInstanceState != null) {
            paymentAmount = savedInstanceState.getDouble("paymentAmount");
            purchaseOrderId = savedInstanceState.getString("purchaseOrderId");
            purchaseOrderIdentifier = savedInstanceState.getString("purchaseOrderIdentifier");
            isOrderSubmitted = savedInstanceState.getBoolean("isOrderSubmitted");
            paymentLeavingTimeMs = savedInstanceState.getLong("paymentLeavingTimeMs");
            paymentOrderId = savedInstanceState.getString("paymentOrderId");
        } else {
            Bundle bundle = getArguments();
            // Arguments are required on first creation. Missing keys in a present bundle fall back
            // to the Bundle defaults, 0.0 for the amount and null for the ids.
            if (bundle == null) throw new IllegalArgumentException("getArguments() == null");
            paymentAmount = bundle.getDouble("paymentAmount");
            purchaseOrderId = bundle.getString("purchaseOrderId");
            purchaseOrderIdentifier = bundle.getString("purchaseOrderIdentifier");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener is asked to prepare its view before this layout is inflated.
        listener.prepareView();

        View rootView = inflater.inflate(R.layout.fragment_payment_details, container, false);

        coordinatorLayout = (CoordinatorLayout)getActivity().findViewById(R.id.fragment_coordinator_layout);

        parentLayout = rootView.findViewById(R.id.parent_layout);
        backButton = rootView.findViewById(R.id.icon1);
        toolbarTitle = rootView.findViewById(R.id.toolbar_title);
        actionTitle = rootView.findViewById(R.id.action_title);
        webView = rootView.findViewById(R.id.payment_web_view);

        orderNavigation = rootView.findViewById(R.id.order_navigation);
        paymentNavigation = rootView.findViewById(R.id.payment_navigation);
        confirmationNavigation = rootView.findViewById(R.id.confirmation_navigation);

        paymentMethodTitle = rootView.findViewById(R.id.payment_method_title);
        padlockIcon = rootView.findViewById(R.id.padlock_icon);
        toChargeTitle = rootView.findViewById(R.id.to_charge_title);
        paymentMethodRecyclerView = rootView.findViewById(R.id.payment_method_recyclerview);
        paymentMethodProgressBar = rootView.findViewById(R.id.payment_method_progress_bar);
        payButton = rootView.findViewById(R.id.pay);
        payProgressBar = rootView.findViewById(R.id.pay_progress_bar);

        final Context context = inflater.getContext();

        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));

        // Back button gets the close icon from FilterUtils rather than a fixed drawable.
        backButton.setImageResource(FilterUtils.getCloseIcon());

        // The 41 padlock drawables and AppSettings.getIconSet2() are passed to
        // FilterUtils.getIconResourceAt, and its result becomes the padlock image.
        padlockIcon.setImageResource(FilterUtils.getIconResourceAt(Arrays.asList(
                R.drawable.ic_padlock1,
                R.drawable.ic_padlock2,
                R.drawable.ic_padlock3,
                R.drawable.ic_padlock4,
                R.drawable.ic_padlock5,
                R.drawable.ic_padlock6,
                R.drawable.ic_padlock7,
                R.drawable.ic_padlock8,
                R.drawable.ic_padlock9,
                R.drawable.ic_padlock10,
                R.drawable.ic_padlock11,
                R.drawable.ic_padlock12,
                R.drawable.ic_padlock13,
                R.drawable.ic_padlock14,
                R.drawable.ic_padlock15,
                R.drawable.ic_padlock16,
                R.drawable.ic_padlock17,
                R.drawable.ic_padlock18,
                R.drawable.ic_padlock19,
                R.drawable.ic_padlock20,
                R.drawable.ic_padlock21,
                R.drawable.ic_padlock22,
                R.drawable.ic_padlock23,
                R.drawable.ic_padlock24,
                R.drawable.ic_padlock25,
                R.drawable.ic_padlock26,
                R.drawable.ic_padlock27,
                R.drawable.ic_padlock28,
                R.drawable.ic_padlock29,
                R.drawable.ic_padlock30,
                R.drawable.ic_padlock31,
                R.drawable.ic_padlock32,
                R.drawable.ic_padlock33,
                R.drawable.ic_padlock34,
                R.drawable.ic_padlock35,
                R.drawable.ic_padlock36,
                R.drawable.ic_padlock37,
                R.drawable.ic_padlock38,
                R.drawable.ic_padlock39,
                R.drawable.ic_padlock40,
                R.drawable.ic_padlock41),
                AppSettings.getIconSet2()));

        // Local copy used by the lambdas and the click listener below, so they keep the activity
        // captured at attach time.
        final FragmentActivity activity = this.activity;
        FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;
        FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;
        FontManager.FontWeight bold = FontManager.FontWeight.BOLD;

        toolbarTitle.setText(AppUtils.getString(R.string.payment_title));
        actionTitle.setText(AppUtils.getString(R.string.toolbar_close_button));

        confirmationNavigation.setText(AppUtils.getString(R.string.confirmation_title));
        // Builds "<to_charge label>: <formatted amount>". For example, with an amount of 12.5 it
        // shows the label, a colon and whatever AppUtils.formatPrice makes of 12.5.
        toChargeTitle.setText(String.format("%s: %s", AppUtils.getString(R.string.to_charge), AppUtils.formatPrice(paymentAmount)));
        paymentNavigation.setText(AppUtils.getString(R.string.payment_title));
        paymentMethodTitle.setText(AppUtils.getString(R.string.payment_method));
        payButton.setText(AppUtils.getString(R.string.pay));
        orderNavigation.setText(AppUtils.getString(R.string.order_title));

        toolbarTitle.setTypeface(FontManager.getInstance().getTypeface(bold, activity));
        actionTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, activity));

        orderNavigation.setTypeface(FontManager.getInstance().getTypeface(semiBold, activity));
        paymentNavigation.setTypeface(FontManager.getInstance().getTypeface(semiBold, activity));
        confirmationNavigation.setTypeface(FontManager.getInstance().getTypeface(semiBold, activity));

        paymentMethodTitle.setTypeface(FontManager.getInstance().getTypeface(regular, activity));
        toChargeTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, activity));
        payButton.setTypeface(FontManager.getInstance().getTypeface(regular, activity));

        // Each tab background is wrapped and mutated before it is tinted. Mutating gives the
        // drawable its own state, so the color filters below do not spread to other users of the
        // same resource.
        orderNavigation.setBackground(DrawableCompat.wrap(AppCompatResources.getDrawable(activity, R.drawable.ic_navigation_start)).mutate());
        paymentNavigation.setBackground(DrawableCompat.wrap(AppCompatResources.getDrawable(activity, R.drawable.ic_navigation_middle)).mutate());
        confirmationNavigation.setBackground(DrawableCompat.wrap(AppCompatResources.getDrawable(activity, R.drawable.ic_navigation_end)).mutate());

        // Only the payment tab takes the app's main color and the accent text color. The order and
        // confirmation tabs share the neutral navigation color, which marks payment as the current
        // step.
        orderNavigation.getBackground().setColorFilter(ContextCompat.getColor(activity, R.color.orderDetailsNavigationTab), PorterDuff.Mode.SRC_ATOP);
        orderNavigation.setTextColor(ContextCompat.getColor(activity, R.color.orderDetailsNavigationTabText));

        paymentNavigation.getBackground().setColorFilter(AppSettings.getMainColor(activity), PorterDuff.Mode.SRC_ATOP);
        paymentNavigation.setTextColor(ContextCompat.getColor(activity, R.color.orderDetailsNavigationTabTextAccent));

        confirmationNavigation.getBackground().setColorFilter(ContextCompat.getColor(activity, R.color.orderDetailsNavigationTab), PorterDuff.Mode.SRC_ATOP);
        confirmationNavigation.setTextColor(ContextCompat.getColor(activity, R.color.orderDetailsNavigationTabText));

        // The adapter starts empty. loadPaymentMethods later fills its paymentMethods list in
        // place and sets selectedPosition.
        adapter = new PaymentMethodsAdapter(activity, new ArrayList<PaymentSummary.PaymentMethod>(), this);

        paymentMethodRecyclerView.setAdapter(adapter);
        paymentMethodRecyclerView.setItemAnimator(null);
        Strings.configureLayoutManager(LinearLayout.VERTICAL, false, paymentMethodRecyclerView);
        paymentMethodRecyclerView.setNestedScrollingEnabled(false);

        // Back and close are not handled here. Both are passed up to the listener.
        backButton.setOnClickListener(v -> listener.onBackRequested());

        actionTitle.setOnClickListener(v -> listener.onCloseRequested());

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paying is blocked in two cases: no method is selected, or the selected method
                // has options and some are still unchosen. In the second case the missing option
                // labels are joined with ", ". For example, unchosen "Bank" and "Card" give
                // "<please_select>: Bank, Card". Only when neither case holds is pay called with
                // the fragment's order ids.
                if (adapter.getSelectedMethod() == null) {
                    Toast.makeText(activity, AppUtils.getString(R.string.error_payment_method_not_selected), Toast.LENGTH_SHORT).show();
                }
                else if (adapter.hasSelectedOptions() && !adapter.isAllOptionsSelected()) {
                    Toast.makeText(activity, String.format("%s: %s", AppUtils.getString(R.string.please_select), TextUtils.join(", ", adapter.getUnselectedOptionLabels())), Toast.LENGTH_LONG).show();
                }
                else {
                    pay(activity, purchaseOrderId, purchaseOrderIdentifier);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves every value that onCreate restores, under the same keys, so the paid-or-not state
        // and the leaving time survive recreation.
        outState.putDouble("paymentAmount", paymentAmount);
        outState.putString("purchaseOrderId", purchaseOrderId);
        outState.putString("purchaseOrderIdentifier", purchaseOrderIdentifier);
        outState.putBoolean("isOrderSubmitted", isOrderSubmitted);
        outState.putLong("paymentLeavingTimeMs", paymentLeavingTimeMs);
        outState.putString("paymentOrderId", paymentOrderId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the payment page triggers a status check. Before
        // submission, each resume reloads the method list.
        if (isOrderSubmitted) {
            loadPaymentStatus(activity, purchaseOrderId, purchaseOrderIdentifier);
        } else {
            loadPaymentMethods(activity, purchaseOrderId, purchaseOrderIdentifier);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer keeps a reference to the activity after detaching.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels every pending request. Their callbacks check isCanceled and return without
        // touching the views.
        if (paymentMethodsCall != null) {
            paymentMethodsCall.cancel();
        }
        if (paymentMethodSelectCall != null) {
            paymentMethodSelectCall.cancel();
        }
        if (payCall != null) {
            payCall.cancel();
        }
        // The pay button is restored here because a cancelled call's callback returns before it
        // can do that itself.
        hidePayProgress(this, activity);
        if (paymentStatusCall != null) {
            paymentStatusCall.cancel();
        }
        if (connectionSnackbar != null) {
            connectionSnackbar.dismiss();
        }
        if (retrySnackbar != null) {
            retrySnackbar.dismiss();
        }
        if (paymentSnackbar != null) {
            paymentSnackbar.dismiss();
        }
        // The web view is only stopped here. It is looked up but not loaded anywhere in this
        // class.
        if (webView != null) {
            webView.stopLoading();
        }
    }

    public final void loadPaymentMethods(final Context context, final String purchaseOrderId, final String purchaseOrderIdentifier) {

        // Offline, no request is sent. An indefinite snackbar lets the user retry the whole load.
        if (!ApptonizeApplication.NetworkState.isConnected()) {
            connectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            connectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> loadPaymentMethods(context, purchaseOrderId, purchaseOrderIdentifier));
            connectionSnackbar.show();
        }
        else {

            // The progress is shown only if it is not already visible, which keeps repeated loads
            // from toggling it. The list is made INVISIBLE rather than GONE, so it keeps its
            // layout space.
            if (paymentMethodProgressBar != null && paymentMethodProgressBar.getVisibility() != View.VISIBLE) {
                paymentMethodRecyclerView.setVisibility(View.INVISIBLE);
                paymentMethodProgressBar.setVisibility(View.VISIBLE);
            }
            paymentMethodsCall = AppUtils.getApi(false).getPaymentMethods(purchaseOrderId, purchaseOrderIdentifier);
            paymentMethodsCall.enqueue(new Callback<PaymentSummary>() {
                @Override
                public void onResponse(final Call<PaymentSummary> call, Response<PaymentSummary> response) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    String message = Strings.appendResponse(response, Strings.newBuilder("PurchaseOrderPaymentMethods onResponse, isSuccessful = "));
                    if (flags.debugLoggingEnabled) {
                        Log.d(TAG, message);
                    }
                    // The spinner is hidden before the result is checked, so it goes away on error
                    // as well as on success.
                    showPaymentMethods(PaymentDetailsFragment.this);
                    if (!response.isSuccessful()) {
                        ErrorResponse errorResponse = AppUtils.parseErrorResponse(response);
                        onPaymentMethodsError(PaymentDetailsFragment.this, context, purchaseOrderId, purchaseOrderIdentifier, errorResponse.getErrorMessage());
                    } else {
                        // A missing body, a missing list and an empty list are all treated as a
                        // failure, shown with the generic message.
                        if (response.body() == null || response.body().getPaymentMethods() == null || response.body().getPaymentMethods().isEmpty()) {
                            onPaymentMethodsError(PaymentDetailsFragment.this, context, purchaseOrderId, purchaseOrderIdentifier, null);
                        } else {
                            PaymentMethodsAdapter methodsAdapter = PaymentDetailsFragment.this.adapter;
                            ArrayList<PaymentSummary.PaymentMethod> paymentMethods = response.body().getPaymentMethods();
                            // Preselect the first method the server marks as selected
                            methodsAdapter.selectedPosition = -1;
                            // selectedPosition stays -1 when no method is marked. For example,
                            // flags [false, true, true] give position 1.
                            for (int i = 0; i < paymentMethods.size(); i++) {
                                if (paymentMethods.get(i).isSelected()) {
                                    methodsAdapter.selectedPosition = i;
                                    break;
                                }
                            }
                            // The adapter's own list is cleared and refilled rather than replaced,
                            // so the adapter keeps the same list instance.
                            methodsAdapter.paymentMethods.clear();
                            methodsAdapter.paymentMethods.addAll(paymentMethods);
                            methodsAdapter.notifyDataSetChanged();
                            PaymentDetailsFragment.this.adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(final Call<PaymentSummary> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    String message = Strings.appendError(t, Strings.newBuilder("PurchaseOrderPaymentMethods onFailure "));
                    if (flags.errorLoggingEnabled) {
                        Log.e(TAG, message);
                    }
                    showPaymentMethods(PaymentDetailsFragment.this);
                    onPaymentMethodsError(PaymentDetailsFragment.this, context, purchaseOrderId, purchaseOrderIdentifier, null);
                }
            });
        }
    }

    /**
     * Static counterpart of the spinner shown in loadPaymentMethods. The null check skips the work
     * when the view was never created, and the GONE check makes repeat calls do nothing.
     */
    public static void showPaymentMethods(PaymentDetailsFragment fragment) {
        if (fragment.paymentMethodProgressBar != null && fragment.paymentMethodProgressBar.getVisibility() != View.GONE){
            fragment.paymentMethodRecyclerView.setVisibility(View.VISIBLE);
            fragment.paymentMethodProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows why loading the payment methods failed and offers a retry.
     *
     * @param fragment Fragment showing the payment methods.
     * @param context Context.
     * @param purchaseOrderId Order ID.
     * @param purchaseOrderIdentifier Order ID Identifier.
     * @param errorMessage Error message, or {@code null} if not available.
     */
    public static void onPaymentMethodsError(final PaymentDetailsFragment fragment, final Context context, final String purchaseOrderId, final String purchaseOrderIdentifier, final String[] errorMessage) {
        // Server messages are joined with ",\n" and shown in a long toast. For example, {"A","B"}
        // gives "A" and "B" on separate lines. Without messages, a short generic toast is shown
        // instead.
        if (errorMessage != null) {
            Toast.makeText(context, TextUtils.join(",\n", errorMessage), Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(context, AppUtils.getString(R.string.error_loading_payment_methods), Toast.LENGTH_SHORT).show();
        }

        // Any earlier retrySnackbar reference is overwritten. Its retry runs loadPaymentMethods
        // again on the same fragment with the same ids.
        fragment.retrySnackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        fragment.retrySnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> fragment.loadPaymentMethods(context, purchaseOrderId, purchaseOrderIdentifier));
        fragment.retrySnackbar.show();
    }

    /**
     * Uses the fragment's own order ids and the attach-time activity, and always submits with
     * shouldSubmit true and no options.
     */
    public void selectPaymentMethod(String providerId, String methodId) {
        submitPaymentMethod(activity, purchaseOrderId, purchaseOrderIdentifier, providerId, methodId, true, null);
    }

    public final void submitPaymentMethod(final Context context, final String purchaseOrderId, final String purchaseOrderIdentifier, final String providerId, final String methodId, final boolean shouldSubmit, Map<String, String> options) {
        // With shouldSubmit false, nothing is sent and no UI changes.
        if (!shouldSubmit) {
            return;
        }
        
        if (!ApptonizeApplication.NetworkState.isConnected()) {
            connectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            // The retry keeps every original argument, options included, so the same selection is
            // sent again.
            connectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> submitPaymentMethod(context, purchaseOrderId, purchaseOrderIdentifier, providerId, methodId, shouldSubmit, options));
            connectionSnackbar.show();
        }
        else {
            // Borrows the pay button's progress state, which makes the button unclickable until
            // the selection call completes.
            showPayProgress();

            JSONObject jsonObject = new JSONObject();
    
            // A JSONException is only logged. The request still goes out with whichever fields
            // were put before it. A non-null options map is nested as a JSON object under
            // "options".
            try {
                jsonObject.put("purchaseorderid", purchaseOrderId);
                jsonObject.put("purchaseorderidentifier", purchaseOrderIdentifier);
                jsonObject.put("providerid", providerId);
                jsonObject.put("methodid", methodId);
                if (options != null) {
                    jsonObject.put("options", new JSONObject(options));
                }
            } catch (JSONException e) {
                Strings.logException(e);
            }

            LaunchFlags launchFlags = LaunchFlags.getInstance();
            String json = jsonObject.toString();
            if (launchFlags.debugLoggingEnabled) {
                Log.d(TAG, json);
            }

            // The JSON text is sent as a UTF-8 application/json body.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

            paymentMethodSelectCall = AppUtils.getApi(false).setPaymentMethod(body);
            paymentMethodSelectCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(final Call<Object> call, Response<Object> response) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    String message = Strings.appendResponse(response, Strings.newBuilder("onPaymentMethodSelected onResponse, isSuccessful = "));
                    if (flags.debugLoggingEnabled) {
                        Log.d(TAG, message);
                    }
                    hidePayProgress(PaymentDetailsFragment.this, context);
                    // If the server rejects the selection, its error messages are shown and the
                    // adapter selection is cleared, so the list does not show a method the server
                    // did not accept. A successful response only hides the progress.
                    if (!response.isSuccessful()) {
                        Strings.showErrorToast(AppUtils.parseErrorResponse(response),",\n",context,Toast.LENGTH_LONG);
                        adapter.clearSelection();
                    }
                }

                @Override
                public void onFailure(final Call<Object> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    String message = Strings.appendError(t, Strings.newBuilder("onPaymentMethodSelected onFailure "));
                    if (flags.errorLoggingEnabled) {
                        Log.e(TAG, message);
                    }
                    hidePayProgress(PaymentDetailsFragment.this, context);
                    Strings.showToast(R.string.selecting_payment_method_failed, context, Toast.LENGTH_SHORT);
                    // A network failure also clears the selection, after a short toast.
                    adapter.clearSelection();
                }
            });
        }
    }

    public final void pay(final Context context, final String purchaseOrderId, final String purchaseOrderIdentifier) {

        // Offline, paying only shows a long no-connection snackbar. Unlike the loads, it offers no
        // retry action.
        if (!ApptonizeApplication.NetworkState.isConnected()) {
            Strings.showSnackbar(R.string.snackbar_no_connection, coordinatorLayout, Snackbar.LENGTH_LONG);
        }
        else {
            showPayProgress();

            JSONObject jsonObject = new JSONObject();

            // Only the two order ids are sent. The payment method was already stored on the server
            // through submitPaymentMethod.
            try {
                jsonObject.put("purchaseorderid", purchaseOrderId);
                jsonObject.put("purchaseorderidentifier", purchaseOrderIdentifier);
            } catch (JSONException e) {
                Strings.logException(e);
            }

            LaunchFlags launchFlags = LaunchFlags.getInstance();
            String json = jsonObject.toString();
            if (launchFlags.debugLoggingEnabled) {
                Log.d(TAG, json);
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            payCall = AppUtils.getApi(false).submitPurchaseOrder(body);
            payCall.enqueue(new Callback<PaymentRedirect>() {
                @Override
                public void onResponse(final Call<PaymentRedirect> call, Response<PaymentRedirect> response) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    String message = Strings.appendResponse(response, Strings.newBuilder("onPayClicked onResponse, isSuccessful = "));
                    if (flags.debugLoggingEnabled) {
                        Log.d(TAG, message);
                    }
                    hidePayProgress(PaymentDetailsFragment.this, context);
                    if (!response.isSuccessful()) {
                        Strings.showErrorToast(AppUtils.parseErrorResponse(response),",\n",context,Toast.LENGTH_LONG);
                    }
                    else {
                        // A successful response without a body or without a payment URL counts as
                        // a failed order.
                        if (response.body() == null || response.body().getPaymentUrl() == null) {
                            Strings.showToast(R.string.creating_order_failed, context, Toast.LENGTH_SHORT);
                        }
                        else {

                            // Logs an "ecommerce_purchase" analytics event. Its value comes from
                            // the response amount, not from paymentAmount, and its currency comes
                            // from AppSettings.
                            Bundle bundle = new Bundle();
                            bundle.putDouble("value", response.body().getPaymentAmount());
                            bundle.putString("currency", AppSettings.getCurrencyCode());
                            FilterUtils.logAnalyticsEvent(context, "ecommerce_purchase", bundle);

                            // The leaving time, the payment order id and isOrderSubmitted are all
                            // set before the listener is called. Any later onResume then checks
                            // the status, and onSaveInstanceState can keep these values.
                            paymentLeavingTimeMs = new Date().getTime();
                            paymentOrderId = response.body().getOrderId();
                            isOrderSubmitted = true;
                            listener.onPaymentUrl(response.body().getPaymentUrl(), paymentLeavingTimeMs, purchaseOrderId, purchaseOrderIdentifier);
                        }
                    }
                }

                @Override
                public void onFailure(final Call<PaymentRedirect> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    String message = Strings.appendError(t, Strings.newBuilder("onPayClicked onFailure "));
                    if (flags.errorLoggingEnabled) {
                        Log.e(TAG, message);
                    }
                    hidePayProgress(PaymentDetailsFragment.this, context);
                    Strings.showToast(R.string.creating_order_failed, context, Toast.LENGTH_SHORT);
                }
            });

        }
    }

    public final void loadPaymentStatus(final Context context, final String purchaseOrderId, final String purchaseOrderIdentifier) {

        // Same offline handling as loadPaymentMethods: an indefinite snackbar whose retry repeats
        // the status load.
        if (!ApptonizeApplication.NetworkState.isConnected()) {
            connectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            connectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> loadPaymentStatus(context, purchaseOrderId, purchaseOrderIdentifier));
            connectionSnackbar.show();
        }
        else {
            // Shows the pay button progress, so the button cannot be used while the status is
            // loading.
            showPayProgress();
            paymentStatusCall = AppUtils.getApi(false).getPaymentStatus(purchaseOrderId, purchaseOrderIdentifier);
            paymentStatusCall.enqueue(new Callback<PaymentResponse>() {
                @Override
                public void onResponse(final Call<PaymentResponse> call, Response<PaymentResponse> response) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    String message = Strings.appendResponse(response, Strings.newBuilder("PurchaseOrderPaymentStatus onResponse, isSuccessful = "));
                    if (flags.debugLoggingEnabled) {
                        Log.d(TAG, message);
                    }
                    hidePayProgress(PaymentDetailsFragment.this, context);
                    if (!response.isSuccessful()) {
                        ErrorResponse errorResponse = AppUtils.parseErrorResponse(response);
                        onPaymentStatusError(PaymentDetailsFragment.this, context, purchaseOrderId, purchaseOrderIdentifier, errorResponse.getErrorMessage());
                    } else {
                        // The status is forwarded only when there is a body, its error message is
                        // null and its status value is non-null. Any other successful response
                        // just ends with the progress hidden.
                        if (response.body() == null || response.body().getPaymentStatus().getErrorMessage() == null) {
                            if (response.body() != null && response.body().getPaymentStatus().getPaymentStatus() != null) {
                                // Passes the status with the values stored by pay: the leaving
                                // time, the payment order id and the purchase order ids.
                                listener.onPaymentStatus(response.body().getPaymentStatus().getPaymentStatus(), paymentLeavingTimeMs, paymentOrderId, purchaseOrderId, purchaseOrderIdentifier);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(final Call<PaymentResponse> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    String message = Strings.appendError(t, Strings.newBuilder("PurchaseOrderPaymentStatus onFailure "));
                    if (flags.errorLoggingEnabled) {
                        Log.e(TAG, message);
                    }
                    hidePayProgress(PaymentDetailsFragment.this, context);
                    onPaymentStatusError(PaymentDetailsFragment.this, context, purchaseOrderId, purchaseOrderIdentifier, null);
                }
            });
        }
    }

    /**
     * Shows why loading the payment status failed and offers a retry.
     *
     * @param fragment Fragment showing the payment status.
     * @param context Context.
     * @param purchaseOrderId Order ID.
     * @param purchaseOrderIdentifier Order ID Identifier.
     * @param errorMessage Error message, or {@code null} if not available.
     */
    public static void onPaymentStatusError(final PaymentDetailsFragment fragment, final Context context, final String purchaseOrderId, final String purchaseOrderIdentifier, final String[] errorMessage) {
        // Same message rules as onPaymentMethodsError: server messages are joined with ",\n",
        // otherwise a generic status error is shown.
        if (errorMessage != null) {
            Toast.makeText(context, TextUtils.join(",\n", errorMessage), Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(context, AppUtils.getString(R.string.error_loading_payment_status), Toast.LENGTH_SHORT).show();
        }

        // Uses its own paymentSnackbar field, apart from the methods retry. Its retry runs
        // loadPaymentStatus again.
        fragment.paymentSnackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        fragment.paymentSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> fragment.loadPaymentStatus(context, purchaseOrderId, purchaseOrderIdentifier));
        fragment.paymentSnackbar.show();
    }

    public final void showPayProgress() {
        // The visibility check keeps a second caller from redoing this. Clearing the text and
        // blocking clicks stops a repeated pay or selection while a call is running.
        if (payProgressBar != null && payProgressBar.getVisibility() != View.VISIBLE) {
            payButton.setText("");
            payButton.setClickable(false);
            payProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static so the callbacks can use it with an explicit fragment. The GONE check makes repeat
     * calls do nothing, and the button text is restored from the pay string resource.
     */
    public static void hidePayProgress(PaymentDetailsFragment fragment, Context context) {
        if (fragment.payProgressBar != null && fragment.payProgressBar.getVisibility() != View.GONE) {
            fragment.payProgressBar.setVisibility(View.GONE);
            fragment.payButton.setText(AppUtils.getString(R.string.pay));
            fragment.payButton.setClickable(true);
        }
    }
}
