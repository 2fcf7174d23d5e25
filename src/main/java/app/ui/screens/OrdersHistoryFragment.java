/*
 * Fetches the customer's order summaries from the API each time the screen resumes and shows them
 * newest first, grouped under one header per day. onCreateView reads the customer keys from guest
 * prefs and wires up the list. onResume starts loadOrders, and the Retrofit callbacks sort and
 * group the results into the list the adapter was built with before notifying it. A failure hides
 * the list, shows a message and offers an indefinite retry snackbar. An empty result shows only a
 * message. onPause cancels the request and dismisses both snackbars; the host's navigator opens
 * orders and closes the screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import app.ui.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import app.ui.adapter.OrderHistoryAdapter;
import app.callbacks.OrderClickCallback;
import app.callbacks.OrdersHistoryNavigator;
import app.model.cart.DateHeader;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.GuestPrefs;
import app.util.LaunchFlags;
import app.util.FilterUtils;
import app.cache.CacheManager;
import app.font.FontManager;
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import shop.model.ErrorResponse;
import shop.model.OrderSummary;

/**
 * Displays a list of all the placed orders of the customer
 */
public class OrdersHistoryFragment extends Fragment
        implements OrderClickCallback {
    /**
     * Tag for the debug and error logs written in the response callbacks.
     */
    public static final String logTag = OrdersHistoryFragment.class.getSimpleName();

    /**
     * Set in onCreateView and read by onResume, so each load uses the context of the current view.
     */
    public Context context;
    /**
     * Kept so onPause can cancel the request in flight; each loadOrders call replaces it.
     */
    public Call<ArrayList<OrderSummary>> ordersCall;

    /**
     * Filled from guest prefs in onCreateView, so values restored in onCreate are overwritten when the
     * view is built.
     */
    public String customerId;
    public String customerIdentifier;

    public CoordinatorLayout coordinatorLayout;
    public RelativeLayout parentLayout;
    public ImageButton iconButton;
    public TextView toolbarTitle;
    public TextView actionTitle;
    public TextView errorMessage;
    public ProgressBar progressBar;
    public OrderHistoryAdapter ordersAdapter;
    /**
     * Holds OrderSummary entries at first. After a load it also holds a DateHeader before each
     * day's orders, inserted through a raw list.
     */
    public ArrayList<OrderSummary> orders;
    public RecyclerView ordersRecyclerView;
    /**
     * Both are kept so onPause can dismiss them; each new offline or failure case replaces the
     * reference with a fresh snackbar.
     */
    public Snackbar retrySnackbar;
    public Snackbar noConnectionSnackbar;
    public OrdersHistoryNavigator navigator;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host context must implement OrdersHistoryNavigator; otherwise the cast error is
            // recorded to Crashlytics and rethrown with a clearer message.
            navigator = (OrdersHistoryNavigator) requireContext();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(requireContext().toString()
                    + " must implement " + OrdersHistoryNavigator.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orders are loaded from CacheManager under the key saved in onSaveInstanceState;
        // onCreateView then replaces the list with a new empty one.
        if (savedInstanceState != null) {
            orders = CacheManager.loadList(savedInstanceState.getString("orders-uuid"), OrderSummary.CREATOR);
            customerId = savedInstanceState.getString("customerId");
            customerIdentifier = savedInstanceState.getString("customerIdentifier");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, including after recreation, so the navigator learns the
        // screen is shown each time.
        navigator.onOrdersHistoryOpened();

        View view = inflater.inflate(R.layout.fragment_orders_history, container, false);
        this.context = inflater.getContext();

        GuestPrefs guestPrefs = GuestPrefs.getInstance();
        // Null when no value is stored; both values go straight into the orders request.
        customerId = guestPrefs.getString2(inflater.getContext(), "customer_id", null);
        customerIdentifier = guestPrefs.getString2(inflater.getContext(), "customer_identifier", null);

        coordinatorLayout = requireActivity().findViewById(R.id.fragment_coordinator_layout);
        parentLayout = view.findViewById(R.id.parent_layout);
        iconButton = view.findViewById(R.id.icon1);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        actionTitle = view.findViewById(R.id.action_title);
        errorMessage = view.findViewById(R.id.error_message);
        progressBar = view.findViewById(R.id.progress_bar);
        ordersRecyclerView = view.findViewById(R.id.orders_recyclerview);

        Context context = inflater.getContext();

        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));

        iconButton.setImageResource(FilterUtils.getTriangularLeftIcon());

        Context context1 = inflater.getContext();
        toolbarTitle.setText(AppUtils.getString(R.string.orders));
        actionTitle.setText(AppUtils.getString(R.string.toolbar_next_button));
        actionTitle.setVisibility(View.GONE);

        FontManager fontManager = FontManager.getInstance();
        toolbarTitle.setTypeface(fontManager.getTypeface(FontManager.FontWeight.BOLD, context1));
        actionTitle.setTypeface(fontManager.getTypeface(FontManager.FontWeight.SEMI_BOLD, context1));
        errorMessage.setTypeface(fontManager.getTypeface(FontManager.FontWeight.REGULAR, context1));

        // Starts empty each time the view is built; onResume fills it through loadOrders.
        orders = new ArrayList<>();
        ordersAdapter = new OrderHistoryAdapter(context1, orders, this);
        ordersRecyclerView.setAdapter(ordersAdapter);
        // With no item animator, the full redraw after notifyDataSetChanged is not animated.
        ordersRecyclerView.setItemAnimator(null);
        Strings.setLinearLayoutManager(RecyclerView.VERTICAL, false, ordersRecyclerView);

        // recycler view divider
        DividerStyle dividerStyle = DividerStyle.DEFAULT;
        float margin = dividerStyle.size;
        // The default style's size is used for both divider margins.
        ordersRecyclerView.addItemDecoration(new DividerDecoration(context1, dividerStyle.color, margin, margin));

        iconButton.setOnClickListener(v -> navigator.closeOrdersHistory());

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the fragment keeps no reference to a host it has left.
        navigator = null;
    }

    /**
     * Cancelling the pending call makes its callbacks return early on call.isCanceled(), so they never
     * touch views after stop.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (ordersCall != null) {
            ordersCall.cancel();
        }

        if (noConnectionSnackbar != null) {
            noConnectionSnackbar.dismiss();
        }

        if (retrySnackbar != null) {
            retrySnackbar.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume; the request cancelled in onPause is started again here.
        loadOrders(context, customerId, customerIdentifier);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses a fresh random key for each save. The list goes to CacheManager under that key,
        // only the key goes into the bundle, and onCreate uses it to load the list back.
        outState.putString("orders-uuid", UUID.randomUUID().toString());
        CacheManager.saveList(outState.getString("orders-uuid"), orders);

        outState.putString("customerId", customerId);
        outState.putString("customerIdentifier", customerIdentifier);
    }

    /**
     * Opening an order is left entirely to the navigator.
     */
    public void openOrder(String orderId) {
        navigator.openOrder(orderId);
    }

    /**
     * Load orders and show it in RecyclerView, will show a message if load fails
     */
    public final void loadOrders(final Context context, final String customerId, final String customerIdentifier) {
        // When offline, no request is made; the indefinite snackbar's retry runs this method again
        // with the same context and customer keys.
        if (!ApptonizeApplication.NetworkState.isConnected()) {
            Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout,
                    AppUtils.getString(R.string.snackbar_no_connection), BaseTransientBottomBar.LENGTH_INDEFINITE);
            snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> loadOrders(context, customerId, customerIdentifier));
            noConnectionSnackbar = snackbar;
            noConnectionSnackbar.show();
            return;
        }

        // Switches to the loading state only if the spinner is not already showing, hiding both
        // the list and any earlier error message.
        if ((progressBar != null) && (progressBar.getVisibility() != View.VISIBLE)) {
            ordersRecyclerView.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        // Stored before enqueue so a pause from this point on can cancel it.
        ordersCall = AppUtils.getApiService(false).getUserOrders(customerId, customerIdentifier);
        ordersCall.enqueue(new Callback<ArrayList<OrderSummary>>() {
            @Override
            public void onResponse(Call<ArrayList<OrderSummary>> call, Response<ArrayList<OrderSummary>> response) {
                // A cancelled call returns here, so nothing touches the views after onPause.
                if (call.isCanceled()) {
                    return;
                }

                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String message = Strings.appendResponse(response, Strings.newBuilder("UserManagementOrders onResponse, isSuccessful = "));
                if (launchFlags.debugEnabled) {
                    Log.d(logTag, message);
                }
                // The spinner is hidden before the outcome is checked, so every result path leaves
                // it gone and the list visible until an error hides the list again.
                OrdersHistoryFragment.hideProgressBar(OrdersHistoryFragment.this);

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Cleared first so a reload replaces the old entries instead of adding to
                        // them.
                        orders.clear();

                        if (!response.body().isEmpty()) {
                            orders.addAll(response.body());
                            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");

                            // sort orders by date, newest first
                            Collections.sort(orders, Collections.reverseOrder((order1, order2) -> {
                                // The comparator orders by parsed instant and reverseOrder flips
                                // it to newest first. A date that fails to parse is recorded and
                                // counted as equal, leaving that pair unordered.
                                try {
                                    // withOffsetParsed keeps each timestamp's own offset instead
                                    // of converting it to the default zone.
                                    DateTime b1 = formatter.withOffsetParsed().parseDateTime(order1.getDateAdd());
                                    DateTime b2 = formatter.withOffsetParsed().parseDateTime(order2.getDateAdd());
                                    return b1.compareTo(b2);
                                } catch (UnsupportedOperationException | IllegalArgumentException | NullPointerException | ClassCastException e) {
                                    Strings.recordException(e);
                                }
                                return 0;
                            }));

                            // orders grouped under a date header per day
                            ArrayList ordersList = new ArrayList<>();
                            // Starts empty, so the first order always gets a header; later orders
                            // get one only when their printed day differs from the previous
                            // order's. For example, three orders where the first two share a day
                            // become header, order, order, header, order.
                            String lastDate = "";

                            for (OrderSummary order: orders) {
                                try {
                                    // An order whose date fails to parse here is recorded and left
                                    // out of the grouped list, and lastDate stays unchanged.
                                    DateTime dateTime = formatter.withOffsetParsed().parseDateTime(order.getDateAdd());
                                    DateTimeFormatter d = DateTimeFormat.forPattern("d MMMM, yyyy");

                                    // Compared on the printed "d MMMM, yyyy" text, so orders at
                                    // different times on one calendar day share a header.
                                    if (!lastDate.equalsIgnoreCase(d.print(dateTime))) {
                                        ordersList.add(new DateHeader(d.print(dateTime)));
                                        ordersList.add(order);
                                    } else {
                                        ordersList.add(order);
                                    }

                                    lastDate = d.print(dateTime);
                                } catch (UnsupportedOperationException|IllegalArgumentException e) {
                                    Strings.recordException(e);
                                }
                            }

                            // Swaps the grouped entries into the same list object, so the change
                            // is made in place before the adapter is notified.
                            orders.clear();
                            orders.addAll(ordersList);
                        } else {
                            // An empty body hides the list and shows the empty-orders message,
                            // with no retry snackbar.
                            ordersRecyclerView.setVisibility(View.GONE);
                            errorMessage.setText(AppUtils.getString(R.string.empty_orders));
                            errorMessage.setVisibility(View.VISIBLE);
                        }

                        // Runs for both the filled and the empty case.
                        ordersAdapter.notifyDataSetChanged();
                    } else {
                        // A successful response with no body is treated as a load failure with the
                        // default message.
                        showLoadError(OrdersHistoryFragment.this, context, customerId, customerIdentifier, null);
                    }
                } else {
                    // An error response is parsed for its messages, which showLoadError joins into
                    // the error text.
                    ErrorResponse errorResponse = AppUtils.parseError(response);
                    showLoadError(OrdersHistoryFragment.this, context, customerId, customerIdentifier, errorResponse.getErrorMessage());
                }
            }

            @Override
            public void onFailure(Call<ArrayList<OrderSummary>> call, Throwable t) {
                // Retrofit also reports cancellation through onFailure, so the same early return
                // is needed here before any view is touched.
                if (call.isCanceled()) {
                    return;
                }

                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String message = Strings.appendThrowable(t, Strings.newBuilder("UserManagementOrders onFailure "));
                if (launchFlags.errorEnabled) {
                    Log.e(logTag, message);
                }
                hideProgressBar(OrdersHistoryFragment.this);
                showLoadError(OrdersHistoryFragment.this, context, customerId, customerIdentifier, null);
            }
        });
    }

    /**
     * Acts only while the spinner is not already gone, so the list is made visible once per load.
     */
    public static void hideProgressBar(OrdersHistoryFragment fragment) {
        if ((fragment.progressBar != null) && (fragment.progressBar.getVisibility() != View.GONE)) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.ordersRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With errors null the default load-failed text is shown. Otherwise the messages are joined,
     * so a two-message array shows the first message, a comma, a line break and the second.
     */
    public static void showLoadError(final OrdersHistoryFragment fragment,
                                     final Context context,
                                     final String customerId,
                                     final String customerIdentifier,
                                     String[] errors) {
        // show error message to the user
        fragment.errorMessage.setText(errors == null
                ? AppUtils.getString(R.string.orders_load_failed)
                : TextUtils.join(",\n", errors));
        fragment.ordersRecyclerView.setVisibility(View.GONE);
        fragment.errorMessage.setVisibility(View.VISIBLE);

        // show a snackbar allowing the user to try again
        Snackbar snackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout,
                AppUtils.getString(R.string.snackbar_request_cannot_be_processed),
                BaseTransientBottomBar.LENGTH_INDEFINITE);
        snackbar.setAction(AppUtils.getString(R.string.snackbar_retry),
                v -> fragment.loadOrders(context, customerId, customerIdentifier));
        // Kept so onPause can dismiss it; a later failure overwrites the reference.
        fragment.retrySnackbar = snackbar;
        fragment.retrySnackbar.show();
    }
}
