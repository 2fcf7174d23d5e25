/*
 * Implements the checkout order screen as a fragment that builds a purchase order on the server
 * and leads the user to payment. It takes the contact, the addresses and an optional purchase
 * order from its arguments or saved state, and loads the cart from the local database. It then
 * fills the delivery method, address, discount, overview and totals sections. Each server action
 * (create, update, delivery method, discount apply or remove, pay, payment status) builds a JSON
 * body, enqueues a Retrofit call kept in a field, and on success sends the returned amounts to
 * updateOrderDetails, which rewrites purchaseOrder and the totals views. onResume chooses between
 * creating the order, updating it and checking the payment, and onPause cancels the stored calls
 * and dismisses the stored snackbars.
 */
package app.ui.screens;

import androidx.fragment.app.FragmentActivity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import app.ui.adapter.DeliveryMethodAdapter;
import app.ui.adapter.OrderLineAdapter;
import app.ui.adapter.VatAdapter;
import app.callbacks.DeliveryMethodListener;
import app.callbacks.OrderDetailsCallbacks;
import app.callbacks.OrderScreenRef;
import app.model.cart.CartItem;
import shop.model.AppConfig;
import shop.model.Customer2;
import shop.model.ErrorResponse;
import shop.model.PaymentRedirect;
import shop.model.PaymentResponse;
import shop.model.PurchaseOrder;
import shop.model.PurchaseOrder2;
import shop.model.PurchaseOrderSummary;
import shop.model.PurchaseOrderSummary2;
import shop.model.PurchaseOrderView;
import app.util.AppSettings;
import app.util.GuestPrefs;
import app.util.AppUtils;
import app.util.EnterpriseDbHelper;
import app.util.LaunchFlags;
import app.util.FilterUtils;
import app.font.FontManager;
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import shop.common.util.AddressUtils;

/**
 * Order details fragment showing the delivery method, the delivery and billing addresses,
 * the discount code, the order overview and the order totals.
 */

public class CustomerData extends Fragment implements DeliveryMethodListener {
    /**
     * Log tag for the debug and error messages, which are written only when the matching
     * LaunchFlags switch is on.
     */
    public static final String TAG = CustomerData.class.getSimpleName();

    /**
     * Set in onAttach. It is the Context for the calls that onResume and the delivery-method
     * listener start, and the owner passed to DeliveryMethodAdapter.
     */
    public FragmentActivity hostActivity;
    /**
     * Contact from the arguments or saved state. It goes to callbacks.setCustomerData, and guest
     * payloads wrap it in CustomerJson.
     */
    public Customer2.Contact customer = null;
    /**
     * AddressUtils looks up the delivery and billing entries in this list. A null or empty list
     * makes updateAddressViews show only the "select address" prompts, and blocks proceeding and
     * discount validation.
     */
    public ArrayList<Customer2.Address> addresses;

    /**
     * Null only when neither the arguments nor saved state held an order. The discount handlers,
     * the proceed button, updateOrder, submitOrder and the delivery-method listener read it
     * without a null check, so they expect an order to exist. onResume builds a zero-filled one
     * through updateOrderDetails before calling saveOrder.
     */
    public PurchaseOrder purchaseOrder = null;
    /**
     * Replaced in onCreateView with the database cart plus the gift items appended. The order
     * payloads skip entries whose isGift() is true, so gifts reach the server only through the
     * separate "gift" object.
     */
    public ArrayList<CartItem> cartProducts = new ArrayList<>();
    /**
     * Only the first entry is sent, as the "gift" object with its gift id and product id. An empty
     * list leaves the "gift" key out.
     */
    public ArrayList<CartItem> giftCartProducts = new ArrayList<>();
    /**
     * Created in onCreateView from the inflater's context. It supplies both the regular and the
     * gift cart lists.
     */
    public EnterpriseDbHelper cartLoader;
    /**
     * Read from GuestPrefs in onCreateView. Together with customerIdentifier it decides
     * isGuestCheckout: both must be null for a guest checkout.
     */
    public String customerId;
    public String customerIdentifier;
    /**
     * The code typed before the fragment was recreated or reopened. onCreateView writes it back
     * into discountCodeInput, and onResume clears it when no order exists yet.
     */
    public String discountCode;
    public String userComments;

    /**
     * Becomes true only after payOrder receives a payment URL. From then on onResume checks the
     * payment status instead of saving or updating the order, and saved state keeps the flag
     * across recreation.
     */
    public boolean orderSubmitted = false;
    /**
     * Epoch milliseconds at which the payment page was opened. It stays 0 until then and is passed
     * to openPaymentPage and onPaymentStatus.
     */
    public long paymentLeavingTime = 0L;

    /**
     * Each field holds the latest call of its kind so onPause can cancel it. A new request
     * overwrites the field, so only the most recent call of each kind is canceled. updateOrderCall
     * is shared by updateOrder and submitOrder.
     */
    public Call<PurchaseOrder> saveOrderCall;
    public Call<PurchaseOrder2> updateOrderCall;
    public Call<PurchaseOrderSummary> deliveryMethodCall;
    public Call<PurchaseOrderView> discountValidateCall;
    public Call<PurchaseOrderSummary2> discountRemoveCall;
    public Call<PaymentRedirect> payOrderCall;
    public Call<PaymentResponse> paymentStatusCall;

    // View references
    public RelativeLayout parentLayout;
    public ImageButton backButton;
    public TextView toolbarTitle;
    public TextView actionTitle;
    public ScrollView orderScrollView;

    /**
     * The three step tabs at the top of the screen. onCreateView tints the order tab with the
     * accent color and the payment and confirmation tabs with the neutral tab color.
     */
    public TextView orderNavigation;
    public TextView paymentNavigation;
    public TextView confirmationNavigation;

    // Delivery methods
    public TextView deliveryMethodTitle;
    /**
     * Built with this fragment as its DeliveryMethodListener, so choosing a method or changing its
     * options calls back into onDeliveryMethodSelected or onDeliveryOptionsChanged.
     */
    public RecyclerView deliveryMethodList;
    public DeliveryMethodAdapter deliveryMethodAdapter;

    // Delivery address
    public LinearLayout deliveryAddressTitleContainer;
    /**
     * The delivery header container is clickable and opens address selection. These views show the
     * chosen delivery address.
     */
    public TextView deliveryAddressTitle;
    public ImageView deliveryAddressEditIcon;
    public TextView selectDeliveryAddress;
    public TextView deliveryCompanyName;
    public TextView deliveryFullName;
    public TextView deliveryAddressLine1;
    public TextView deliveryAddressLine2;
    public TextView deliveryCountry;
    public TextView deliveryPhone;

    // Billing address
    public LinearLayout billingAddressTitleContainer;
    public TextView billingAddressTitle;
    public ImageView billingEditIcon;
    /**
     * Shown in place of the billing lines when the delivery and billing entries are equal by
     * equals().
     */
    public TextView billingSameAsDelivery;
    public TextView selectBillingAddress;
    public TextView billingCompanyName;
    public TextView billingFullName;
    public TextView billingAddressLine1;
    public TextView billingAddressLine2;
    public TextView billingCountry;
    public TextView billingPhone;

    // Discount code
    public TextView discountCodeTitle;
    /**
     * Its text is trimmed before it is sent for validation or passed along when the user leaves to
     * change an address.
     */
    public EditText discountCodeInput;
    public ImageView discountClearIcon;
    public TextView discountValidateButton;
    /**
     * Toggled by showDiscountProgress and hideDiscountProgress. While it is visible the validate
     * button is blank and not clickable.
     */
    public ProgressBar discountProgressBar;

    // Overview
    public TextView overviewTitle;
    public RecyclerView orderOverviewList;
    /**
     * Wraps cartProducts, so gift items appear in the overview next to the regular products.
     */
    public OrderLineAdapter overviewAdapter;

    /**
     * Hidden for ORDERPAGE_1 and ORDERPAGE_3. With ORDERPAGE_2, a non-empty comment makes the
     * proceed button go through submitOrder.
     */
    public LinearLayout commentContainer;
    public TextView commentTitle;
    public EditText commentInput;

    public TextView deliveryTitle;
    public TextView deliveryValue;

    public TextView discountLabel;
    public TextView discountValue;

    /**
     * Hidden in the ORDERPAGE_3 layout, where only the total and an optional "incl. VAT" subtitle
     * remain.
     */
    public LinearLayout subtotalExclVatContainer;
    public TextView subtotalExclVatTitle;
    public TextView subtotalExclVatValue;

    public RecyclerView vatValuesList;
    /**
     * updateOrderDetails replaces the contents of its vatRates list in place rather than creating
     * a new adapter.
     */
    public VatAdapter vatValuesAdapter;

    public View divider;

    public TextView totalTitle;
    public TextView totalInclVatSubtitle;
    public TextView totalValue;

    public TextView termsConditionsAgreeTitle;
    public Button proceedButton;
    /**
     * Swapped with the proceed button text by showProceedProgress and hideProceedProgress while a
     * delivery-method, pay or payment-status call runs.
     */
    public ProgressBar proceedProgressBar;

    /**
     * Replaces the whole order scroll view while an order is created or updated.
     */
    public ProgressBar orderProgressBar;

    /**
     * Indefinite "no connection" snackbar with a retry action. Only the most recently shown one is
     * stored here, and that is the one onPause dismisses.
     */
    public Snackbar noConnectionSnackbar;
    /**
     * The payment-status retry snackbar from showPaymentError, kept apart from
     * noConnectionSnackbar so onPause dismisses both.
     */
    public Snackbar retrySnackbar;

    public CoordinatorLayout coordinatorLayout;

    /**
     * The host activity, cast in onAttach and set to null in onDetach.
     */
    public OrderDetailsCallbacks callbacks;

    /**
     * The framework recreates fragments through this public no-argument constructor, so the state
     * must come from the arguments bundle or saved state.
     */
    public CustomerData() {
    }

    /**
     * This builds a screen with no order yet. onResume() will then create one through saveOrder.
     */
    public static CustomerData newInstance(Customer2.Contact customerInfo, ArrayList<Customer2.Address> customerAddresses) {
        // The bundle keys here are the ones onCreate reads when there is no saved state.
        CustomerData fragment = new CustomerData();
        Bundle args = new Bundle();
        args.putParcelable("customerInfo", customerInfo);
        args.putParcelableArrayList("customerAddresses", customerAddresses);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstanceWithOrder. It also stores the order, the discount code and the comment,
     * so onCreateView can restore them.
     */
    public static CustomerData newInstance(Customer2.Contact customerInfo, ArrayList<Customer2.Address> customerAddresses,
                                           PurchaseOrder order, String discountCode, String userComments) {
        return newInstanceWithOrder(customerInfo, customerAddresses, order, discountCode, userComments);
    }

    public static CustomerData newInstanceWithOrder(Customer2.Contact customerInfo, ArrayList<Customer2.Address> customerAddresses,
                                                    PurchaseOrder order, String discountCode, String userComments) {
        // With a non-null order, onResume takes the update path and sends the cart and addresses
        // to that order instead of creating a new one.
        CustomerData fragment = new CustomerData();
        Bundle args = new Bundle();
        args.putParcelable("customerInfo", customerInfo);
        args.putParcelableArrayList("customerAddresses", customerAddresses);
        args.putParcelable("purchaseOrderData", order);
        args.putString("appliedDiscountCode", discountCode);
        args.putString("userComments", userComments);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Captures the host activity and requires it to implement OrderDetailsCallbacks, because
     * onCreateView and the click handlers call into it unconditionally.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.hostActivity = requireActivity();
        // A failed cast is recorded in Crashlytics and rethrown with a message naming the missing
        // interface, so the fragment never runs without callbacks.
        try {
            this.callbacks = (OrderDetailsCallbacks) requireContext();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(requireContext().toString() + " must implement " + OrderDetailsCallbacks.class.getSimpleName());
        }
    }

    /**
     * Restores state with saved state taking precedence over the arguments. Only saved state
     * carries the cart lists, customer ids, submitted flag and leaving time, because the factory
     * methods never put them in the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            customer = savedInstanceState.getParcelable("customerInfo");
            addresses = savedInstanceState.getParcelableArrayList("customerAddresses");
            purchaseOrder = savedInstanceState.getParcelable("purchaseOrderData");
            cartProducts = savedInstanceState.getParcelableArrayList("shoppingCartProducts");
            giftCartProducts = savedInstanceState.getParcelableArrayList("giftShoppingCartProducts");
            customerId = savedInstanceState.getString("customerId");
            customerIdentifier = savedInstanceState.getString("customerIdentifier");
            discountCode = savedInstanceState.getString("appliedDiscountCode");
            userComments = savedInstanceState.getString("userComments");
            orderSubmitted = savedInstanceState.getBoolean("isOrderSubmitted");
            paymentLeavingTime = savedInstanceState.getLong("paymentLeavingTimeMs");
        } else {
            // Without arguments and without saved state the fragment has no customer data. It
            // fails fast instead of showing an empty screen.
            Bundle arguments = getArguments();
            if (arguments != null) {
                customer = arguments.getParcelable("customerInfo");
                addresses = arguments.getParcelableArrayList("customerAddresses");
                purchaseOrder = arguments.getParcelable("purchaseOrderData");
                discountCode = arguments.getString("appliedDiscountCode");
                userComments = arguments.getString("userComments");
            } else {
                throw new IllegalArgumentException("getArguments() == null");
            }
        }
    }

    /**
     * Inflates the screen, binds and styles every view, loads the cart, wires the listeners, and
     * renders whatever addresses and order are already known. Network work starts later, in
     * onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation. callbacks was set in onAttach, which comes before onCreateView in
        // the fragment lifecycle.
        callbacks.setCustomerData(customer, addresses);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order_details, container, false);

        cartLoader = new EnterpriseDbHelper(inflater.getContext());
        // Stored customer id and identifier. When both are null and both guest addresses exist,
        // isGuestCheckout treats this as a guest order.
        customerId = GuestPrefs.getInstance().getString(inflater.getContext(), "customer_id", null);
        customerIdentifier = GuestPrefs.getInstance().getString(inflater.getContext(), "customer_identifier", null);
        // Looked up in the activity rather than in this fragment's view. Every snackbar in this
        // class is anchored to it.
        coordinatorLayout = (CoordinatorLayout) requireActivity().findViewById(R.id.fragment_coordinator_layout);

        parentLayout = view.findViewById(R.id.parent_layout);
        backButton = view.findViewById(R.id.icon1);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        actionTitle = view.findViewById(R.id.action_title);
        orderScrollView = view.findViewById(R.id.order_scroll_view);

        orderNavigation = view.findViewById(R.id.order_navigation);
        paymentNavigation = view.findViewById(R.id.payment_navigation);
        confirmationNavigation = view.findViewById(R.id.confirmation_navigation);

        // Delivery method
        LinearLayout deliveryMethodContainer = view.findViewById(R.id.delivery_method_container);
        deliveryMethodTitle = view.findViewById(R.id.delivery_method_title);
        deliveryMethodList = view.findViewById(R.id.delivery_method_recyclerview);

        // Delivery address
        deliveryAddressTitleContainer = view.findViewById(R.id.delivery_address_title_container);
        deliveryAddressTitle = view.findViewById(R.id.delivery_address_title);
        deliveryAddressEditIcon = view.findViewById(R.id.delivery_address_edit_icon);

        RelativeLayout deliveryAddressContainer = view.findViewById(R.id.delivery_address_container);
        selectDeliveryAddress = view.findViewById(R.id.select_delivery_address);
        deliveryCompanyName = view.findViewById(R.id.delivery_address_company_name);
        deliveryFullName = view.findViewById(R.id.delivery_address_full_name);
        deliveryAddressLine1 = view.findViewById(R.id.delivery_address_address_line_1);
        deliveryAddressLine2 = view.findViewById(R.id.delivery_address_address_line_2);
        deliveryCountry = view.findViewById(R.id.delivery_address_country);
        deliveryPhone = view.findViewById(R.id.delivery_address_phone_number);

        // Billing address
        billingAddressTitleContainer = view.findViewById(R.id.billing_address_title_container);
        billingAddressTitle = view.findViewById(R.id.billing_address_title);
        billingEditIcon = view.findViewById(R.id.billing_address_edit_icon);

        RelativeLayout billingAddressContainer = view.findViewById(R.id.billing_address_container);
        billingSameAsDelivery = view.findViewById(R.id.billing_address_same_as_delivery);
        selectBillingAddress = view.findViewById(R.id.select_billing_address);
        billingCompanyName = view.findViewById(R.id.billing_address_company_name);
        billingFullName = view.findViewById(R.id.billing_address_full_name);
        billingAddressLine1 = view.findViewById(R.id.billing_address_address_line_1);
        billingAddressLine2 = view.findViewById(R.id.billing_address_address_line_2);
        billingCountry = view.findViewById(R.id.billing_address_country);
        billingPhone = view.findViewById(R.id.billing_address_phone_number);

        // Discount code
        discountCodeTitle = view.findViewById(R.id.discount_code_title);
        discountCodeInput = view.findViewById(R.id.discount_code_edittext);
        discountClearIcon = view.findViewById(R.id.discount_code_edittext_clear_icon);
        discountValidateButton = view.findViewById(R.id.discount_code_validate);
        discountProgressBar = view.findViewById(R.id.discount_progress_bar);

        // Overview
        overviewTitle = view.findViewById(R.id.overview_title);
        orderOverviewList = view.findViewById(R.id.order_overview_recyclerview);

        commentContainer = view.findViewById(R.id.comment_container);
        commentTitle = view.findViewById(R.id.comment_title);
        commentInput = view.findViewById(R.id.comment_edittext);

        deliveryTitle = view.findViewById(R.id.delivery_title);
        deliveryValue = view.findViewById(R.id.delivery_value);

        discountLabel = view.findViewById(R.id.discount_title);
        discountValue = view.findViewById(R.id.discount_value);

        subtotalExclVatContainer = view.findViewById(R.id.subtotal_excl_vat_container);
        subtotalExclVatTitle = view.findViewById(R.id.subtotal_excl_vat_title);
        subtotalExclVatValue = view.findViewById(R.id.subtotal_excl_vat_value);

        vatValuesList = view.findViewById(R.id.vat_values_recyclerview);

        divider = view.findViewById(R.id.divider2);

        totalTitle = view.findViewById(R.id.total_title);
        totalInclVatSubtitle = view.findViewById(R.id.total_incl_vat_subtitle);
        totalValue = view.findViewById(R.id.total_value);

        termsConditionsAgreeTitle = view.findViewById(R.id.terms_conditions_agree_title);
        proceedButton = view.findViewById(R.id.proceed_to_payment);
        proceedProgressBar = view.findViewById(R.id.proceed_to_payment_progress_bar);

        orderProgressBar = view.findViewById(R.id.progress_bar);

        Context context = inflater.getContext();

        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        backButton.setImageResource(FilterUtils.getBackIcon());
        // The candidate cross icons are passed with the configured icon style to
        // FilterUtils.pickIcon, and its result is used as the clear icon resource.
        discountClearIcon.setImageResource(FilterUtils.pickIcon(Arrays.asList(R.drawable.ic_cross1, R.drawable.ic_cross2, R.drawable.ic_cross3, R.drawable.ic_cross4, R.drawable.ic_cross5, R.drawable.ic_cross6, R.drawable.ic_cross7, R.drawable.ic_cross8, R.drawable.ic_cross9, R.drawable.ic_cross10, R.drawable.ic_cross11, R.drawable.ic_cross12, R.drawable.ic_cross13, R.drawable.ic_cross14, R.drawable.ic_cross15, R.drawable.ic_cross16, R.drawable.ic_cross17, R.drawable.ic_cross18, R.drawable.ic_cross19, R.drawable.ic_cross20, R.drawable.ic_cross21, R.drawable.ic_cross22, R.drawable.ic_cross23, R.drawable.ic_cross24, R.drawable.ic_cross25, R.drawable.ic_cross26, R.drawable.ic_cross27, R.drawable.ic_cross28, R.drawable.ic_cross29, R.drawable.ic_cross30, R.drawable.ic_cross31, R.drawable.ic_cross32, R.drawable.ic_cross33, R.drawable.ic_cross34, R.drawable.ic_cross35, R.drawable.ic_cross36, R.drawable.ic_cross37, R.drawable.ic_cross38, R.drawable.ic_cross39, R.drawable.ic_cross40, R.drawable.ic_cross41), AppSettings.getIconStyle()));
        deliveryAddressEditIcon.setImageResource(FilterUtils.getEditIcon());
        billingEditIcon.setImageResource(FilterUtils.getEditIcon());

        // The comment box appears only for layouts other than ORDERPAGE_1 and ORDERPAGE_3.
        if (AppSettings.getOrderPageLayout() == AppConfig.OrderPageConfig.OrderPageLayout.ORDERPAGE_1 || AppSettings.getOrderPageLayout() == AppConfig.OrderPageConfig.OrderPageLayout.ORDERPAGE_3) {
            commentContainer.setVisibility(View.GONE);
        } else {
            commentContainer.setVisibility(View.VISIBLE);
        }

        // Expects the validate button background to be a StateListDrawable whose first three
        // children are GradientDrawables. A different background drawable would make these casts
        // throw.
        StateListDrawable selector = (StateListDrawable) discountValidateButton.getBackground();
        DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) selector.getConstantState();
        Drawable[] children = containerState.getChildren();

        // Child 0 and child 1 get a 1.5dp stroke in the accent color at 70% alpha, child 2 gets
        // the full accent color, and all three get 4dp corners.
        GradientDrawable normal = (GradientDrawable) children[0];
        normal.setStroke((int) FilterUtils.dpToPx(1.5f), FilterUtils.withAlpha(AppSettings.getAccentColor(context), 0.7f));
        normal.setCornerRadius(FilterUtils.dpToPx(4.0f));

        GradientDrawable pressed = (GradientDrawable) children[1];
        pressed.setStroke((int) FilterUtils.dpToPx(1.5f), FilterUtils.withAlpha(AppSettings.getAccentColor(context), 0.7f));
        pressed.setCornerRadius(FilterUtils.dpToPx(4.0f));

        GradientDrawable focused = (GradientDrawable) children[2];
        focused.setStroke((int) FilterUtils.dpToPx(1.5f), AppSettings.getAccentColor(context));
        focused.setCornerRadius(FilterUtils.dpToPx(4.0f));

        // The weights used below are bold for the toolbar title, semi-bold for headers and
        // amounts, and regular for body text and inputs.
        FontManager fontManager = FontManager.getInstance();
        Context c = inflater.getContext();
        FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;
        FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;

        // Every label text comes from AppUtils.getString.
        toolbarTitle.setText(AppUtils.getString(R.string.order_title));
        actionTitle.setText(AppUtils.getString(R.string.toolbar_close_button));

        confirmationNavigation.setText(AppUtils.getString(R.string.confirmation_title));
        subtotalExclVatTitle.setText(AppUtils.getString(R.string.subtotal_excl_vat_checkout));
        totalTitle.setText(AppUtils.getString(R.string.total_incl_vat_checkout));
        paymentNavigation.setText(AppUtils.getString(R.string.payment_title));
        orderNavigation.setText(AppUtils.getString(R.string.order_title));

        deliveryAddressTitle.setText(AppUtils.getString(R.string.delivery_address));
        billingAddressTitle.setText(AppUtils.getString(R.string.billing_address));

        selectDeliveryAddress.setText(AppUtils.getString(R.string.select_delivery_address));
        selectBillingAddress.setText(AppUtils.getString(R.string.select_billing_address));

        // Delivery method
        deliveryMethodTitle.setText(AppUtils.getString(R.string.delivery_method));

        // Discount code
        discountCodeTitle.setText(AppUtils.getString(R.string.discount_code));
        discountValidateButton.setText(AppUtils.getString(R.string.validate));

        // Overview
        overviewTitle.setText(AppUtils.getString(R.string.overview));

        commentTitle.setText(AppUtils.getString(R.string.order_comment_header));
        commentInput.setHint(AppUtils.getString(R.string.order_comment_text));

        deliveryTitle.setText(AppUtils.getString(R.string.delivery_handling));

        discountLabel.setText(AppUtils.getString(R.string.discount));

        proceedButton.setText(AppUtils.getString(R.string.proceed_to_payment));

        billingSameAsDelivery.setText(AppUtils.getString(R.string.the_same_as_delivery_address));

        String termsAndConditions = AppUtils.getString(R.string.terms_conditions_full);
        String termsAccent = AppUtils.getString(R.string.terms_conditions_accent_text);
        String termsAccentLocalized = getString(R.string.terms_conditions_accent_text);
        // The accent phrase is wrapped in a font tag. The color is masked to its RGB part, so
        // 0xFF3366CC becomes "#3366cc". The replaced text comes from AppUtils.getString and is rendered as
        // HTML.
        String termsHtml = termsAndConditions.replace(termsAccent, String.format("<font color=%s>%s</font>",
                "#" + Integer.toHexString(ContextCompat.getColor(c, R.color.teemsAndConditionsAccent) & 0xFFFFFF),
                termsAccentLocalized));
        // BufferType.SPANNABLE keeps the spans from Html.fromHtml, so the accent phrase keeps its
        // font color.
        termsConditionsAgreeTitle.setText(Html.fromHtml(termsHtml), TextView.BufferType.SPANNABLE);

        // Each label gets a typeface from FontManager for its weight and the inflater's context.
        toolbarTitle.setTypeface(fontManager.getTypeface(FontManager.FontWeight.BOLD, c));
        actionTitle.setTypeface(fontManager.getTypeface(semiBold, c));
        orderNavigation.setTypeface(fontManager.getTypeface(semiBold, c));
        paymentNavigation.setTypeface(fontManager.getTypeface(semiBold, c));
        confirmationNavigation.setTypeface(fontManager.getTypeface(semiBold, c));

        deliveryMethodTitle.setTypeface(fontManager.getTypeface(semiBold, c));

        deliveryAddressTitle.setTypeface(fontManager.getTypeface(semiBold, c));
        selectDeliveryAddress.setTypeface(fontManager.getTypeface(regular, c));
        deliveryCompanyName.setTypeface(fontManager.getTypeface(regular, c));
        deliveryFullName.setTypeface(fontManager.getTypeface(regular, c));
        deliveryAddressLine1.setTypeface(fontManager.getTypeface(regular, c));
        deliveryAddressLine2.setTypeface(fontManager.getTypeface(regular, c));
        deliveryCountry.setTypeface(fontManager.getTypeface(regular, c));
        deliveryPhone.setTypeface(fontManager.getTypeface(regular, c));

        billingAddressTitle.setTypeface(fontManager.getTypeface(semiBold, c));
        billingSameAsDelivery.setTypeface(fontManager.getTypeface(regular, c));
        selectBillingAddress.setTypeface(fontManager.getTypeface(regular, c));
        billingCompanyName.setTypeface(fontManager.getTypeface(regular, c));
        billingFullName.setTypeface(fontManager.getTypeface(regular, c));
        billingAddressLine1.setTypeface(fontManager.getTypeface(regular, c));
        billingAddressLine2.setTypeface(fontManager.getTypeface(regular, c));
        billingCountry.setTypeface(fontManager.getTypeface(regular, c));
        billingPhone.setTypeface(fontManager.getTypeface(regular, c));

        discountCodeTitle.setTypeface(fontManager.getTypeface(semiBold, c));
        discountCodeInput.setTypeface(fontManager.getTypeface(regular, c));
        discountValidateButton.setTypeface(fontManager.getTypeface(regular, c));

        overviewTitle.setTypeface(fontManager.getTypeface(semiBold, c));
        commentTitle.setTypeface(fontManager.getTypeface(semiBold, c));
        commentInput.setTypeface(fontManager.getTypeface(regular, c));

        deliveryTitle.setTypeface(fontManager.getTypeface(regular, c));
        deliveryValue.setTypeface(fontManager.getTypeface(semiBold, c));

        discountLabel.setTypeface(fontManager.getTypeface(regular, c));
        discountValue.setTypeface(fontManager.getTypeface(semiBold, c));

        subtotalExclVatTitle.setTypeface(fontManager.getTypeface(regular, c));
        subtotalExclVatValue.setTypeface(fontManager.getTypeface(semiBold, c));

        totalTitle.setTypeface(fontManager.getTypeface(regular, c));
        totalInclVatSubtitle.setTypeface(fontManager.getTypeface(regular, c));
        totalValue.setTypeface(fontManager.getTypeface(semiBold, c));

        termsConditionsAgreeTitle.setTypeface(fontManager.getTypeface(regular, c));
        proceedButton.setTypeface(fontManager.getTypeface(regular, c));

        // mutate() gives each tab its own drawable state, so the color filters below tint only
        // that tab and not other users of the same resource.
        orderNavigation.setBackground(DrawableCompat.wrap(AppCompatResources.getDrawable(c, R.drawable.ic_navigation_start)).mutate());
        paymentNavigation.setBackground(DrawableCompat.wrap(AppCompatResources.getDrawable(c, R.drawable.ic_navigation_middle)).mutate());
        confirmationNavigation.setBackground(DrawableCompat.wrap(AppCompatResources.getDrawable(c, R.drawable.ic_navigation_end)).mutate());

        // The order tab is the current step, so it alone gets the accent tint and the accent text
        // color.
        orderNavigation.getBackground().setColorFilter(AppSettings.getAccentColor(c), PorterDuff.Mode.SRC_ATOP);
        orderNavigation.setTextColor(ContextCompat.getColor(c, R.color.orderDetailsNavigationTabTextAccent));
        paymentNavigation.getBackground().setColorFilter(ContextCompat.getColor(c, R.color.orderDetailsNavigationTab), PorterDuff.Mode.SRC_ATOP);
        paymentNavigation.setTextColor(ContextCompat.getColor(c, R.color.orderDetailsNavigationTabText));
        confirmationNavigation.getBackground().setColorFilter(ContextCompat.getColor(c, R.color.orderDetailsNavigationTab), PorterDuff.Mode.SRC_ATOP);
        confirmationNavigation.setTextColor(ContextCompat.getColor(c, R.color.orderDetailsNavigationTabText));

        // The cart is reloaded from the database every time the view is created, replacing any
        // cart restored from saved state. Gifts are appended so the overview lists them too.
        cartProducts = cartLoader.getCartProducts();
        giftCartProducts = cartLoader.getGiftCartProducts();
        cartProducts.addAll(giftCartProducts);

        // Nested scrolling is off and the item animator is removed, so the list lays out fully
        // inside orderScrollView and redraws without animations.
        overviewAdapter = new OrderLineAdapter(c, cartProducts);
        orderOverviewList.setAdapter(overviewAdapter);
        orderOverviewList.setItemAnimator(null);
        orderOverviewList.setLayoutManager(new LinearLayoutManager(c, RecyclerView.VERTICAL, false));
        orderOverviewList.setNestedScrollingEnabled(false);
        orderOverviewList.addItemDecoration(new DividerDecoration(c, DividerStyle.DEFAULT.color, DividerStyle.DEFAULT.size, DividerStyle.DEFAULT.size));
        // Filled from the order when one is known, otherwise empty. updateOrderDetails later
        // stores methods on purchaseOrder without passing them to this adapter.
        ArrayList<PurchaseOrder.DeliveryMethod> deliveryMethods = new ArrayList<>();

        if (purchaseOrder != null && purchaseOrder.getDeliveryMethods() != null) {
            deliveryMethods.addAll(Arrays.asList(purchaseOrder.getDeliveryMethods()));
        }
        deliveryMethodAdapter = new DeliveryMethodAdapter(this.hostActivity, deliveryMethods, this);
        deliveryMethodList.setAdapter(deliveryMethodAdapter);
        deliveryMethodList.setItemAnimator(null);
        deliveryMethodList.setLayoutManager(new LinearLayoutManager(c, RecyclerView.VERTICAL, false));
        deliveryMethodList.setNestedScrollingEnabled(false);

        // Color 0 and 4dp sizes give spacing between the delivery-method rows without a visible
        // line.
        deliveryMethodList.addItemDecoration(new DividerDecoration(c, 0, FilterUtils.dpToPx(4.0f), FilterUtils.dpToPx(4.0f)));
        // VAT rows start from the known order's tax amounts, or empty when there is no order yet.
        ArrayList<PurchaseOrder.TaxAmount> taxData = new ArrayList<>();
        if (purchaseOrder != null && purchaseOrder.getTaxAmounts() != null) {
            taxData.addAll(purchaseOrder.getTaxAmounts());
        }

        vatValuesAdapter = new VatAdapter(c, taxData);
        vatValuesList.setAdapter(vatValuesAdapter);
        vatValuesList.setItemAnimator(null);
        vatValuesList.setLayoutManager(new LinearLayoutManager(c, RecyclerView.VERTICAL, false));

        // The back icon and the close label both hand control to the host through onBackClick.
        backButton.setOnClickListener(v -> this.callbacks.onBackClick());
        actionTitle.setOnClickListener(v -> this.callbacks.onBackClick());

        // Guests go to onSelectAddress with the current discount text and comment so they can be
        // carried over. Signed-in users need a current delivery address. The other addresses,
        // compared by id without case, form the alternatives list, for example [A(delivery), B]
        // gives [B], and an empty result is passed as null. LIGHTSPEED calls onAddressChanged,
        // SHOPIFY calls onAddressSelected with the billing id before the delivery id, and any
        // other shop type does nothing.
        deliveryAddressTitleContainer.setOnClickListener(v -> {
            if (isGuestCheckout(c)) {
                callbacks.onSelectAddress(GuestAddressFragment.AddressType.DELIVERY, purchaseOrder, discountCodeInput.getText().toString().trim(), commentInput.getText().toString());
            } else {
                Customer2.Address oldAddress = AddressUtils.findDeliveryAddress(addresses);
                ArrayList<Customer2.Address> filtered = new ArrayList<>();
                if (oldAddress != null) {
                    for (Customer2.Address address : addresses) {
                        if (!oldAddress.getId().equalsIgnoreCase(address.getId())) {
                            filtered.add(address);
                        }
                    }
                    if (AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED) {
                        callbacks.onAddressChanged(customer, oldAddress, filtered.isEmpty() ? null : filtered, purchaseOrder, discountCodeInput.getText().toString().trim(), commentInput.getText().toString());
                    } else if (AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.SHOPIFY) {
                        Customer2.Address address = AddressUtils.findBillingAddress(addresses);
                        callbacks.onAddressSelected(AddressesPickerFragment.AddressType.DELIVERY, address != null ? address.getId() : null, oldAddress.getId(), purchaseOrder, discountCodeInput.getText().toString().trim(), commentInput.getText().toString());
                    }
                } else {
                    Toast.makeText(c, AppUtils.getString(R.string.error_delivery_address_not_selected), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Mirrors the delivery handler for the billing address. onAddressSelected again gets the
        // billing id first and the delivery id second, so the two handlers share one argument
        // order.
        billingAddressTitleContainer.setOnClickListener(v -> {
            if (isGuestCheckout(c)) {
                callbacks.onSelectAddress(GuestAddressFragment.AddressType.BILLING, purchaseOrder, discountCodeInput.getText().toString().trim(), commentInput.getText().toString());
            } else {
                Customer2.Address oldAddress = AddressUtils.findBillingAddress(addresses);
                ArrayList<Customer2.Address> filtered = new ArrayList<>();
                if (oldAddress != null) {
                    for (Customer2.Address address : addresses) {
                        if (!oldAddress.getId().equalsIgnoreCase(address.getId())) {
                            filtered.add(address);
                        }
                    }
                    if (AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED) {
                        callbacks.onAddressChanged(customer, oldAddress, filtered.isEmpty() ? null : filtered, purchaseOrder, discountCodeInput.getText().toString().trim(), commentInput.getText().toString());
                    } else if (AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.SHOPIFY) {
                        Customer2.Address address = AddressUtils.findDeliveryAddress(addresses);
                        callbacks.onAddressSelected(AddressesPickerFragment.AddressType.BILLING, oldAddress.getId(), address != null ? address.getId() : null, purchaseOrder, discountCodeInput.getText().toString().trim(), commentInput.getText().toString());
                    }
                } else {
                    Toast.makeText(c, AppUtils.getString(R.string.error_billing_address_not_selected), Toast.LENGTH_SHORT).show();
                }
            }
        });

        discountCodeInput.addTextChangedListener(new DiscountCodeWatcher(this));
        // Pressing Done on the keyboard validates the code, like the validate button.
        discountCodeInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(c, v, actionId, event));
        // The text is always cleared, but the server is asked to remove the code only when the
        // order currently has a non-zero discount. Clearing an unapplied code therefore makes no
        // request.
        discountClearIcon.setOnClickListener(v -> {
            discountCodeInput.getText().clear();
            if (purchaseOrder.getDiscountAmount() != 0d) {
                removeDiscountCode(c, purchaseOrder.getPurchaseOrderId(), purchaseOrder.getPurchaseOrderIdentifier());
            }
        });

        discountValidateButton.setOnClickListener(v -> {
            // If the keyboard is open, close it
            if (requireActivity().getCurrentFocus() != null) {
                // Hides the keyboard through the discount field's window token before the request
                // starts.
                InputMethodManager inputManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(discountCodeInput.getWindowToken(), 0);
            }
            // Uses the trimmed input and the current order id and identifier. validateDiscountCode
            // itself refuses to run when no delivery address is set.
            validateDiscountCode(c, purchaseOrder.getPurchaseOrderId(), purchaseOrder.getPurchaseOrderIdentifier(), discountCodeInput.getText().toString().trim());
        });

        termsConditionsAgreeTitle.setOnClickListener(v -> callbacks.onTermsClick());

        // Checks run in order: a delivery method must be chosen, its required inputs must be
        // filled, and both addresses must exist. For example, two missing inputs produce one long
        // toast with the please_select text, a colon, and the two names joined by ", ".
        proceedButton.setOnClickListener(v -> {
            // Check if the selected delivery method is valid
            if (deliveryMethodAdapter.getSelectedDeliveryMethod() == null) {
                Toast.makeText(c, AppUtils.getString(R.string.error_delivery_method_not_selected), Toast.LENGTH_SHORT).show();
            }
            // Check if users have filled all input-bound data if there are any required
            else if (deliveryMethodAdapter.hasRequiredInputs() && !deliveryMethodAdapter.areRequiredInputsFilled()) {
                Toast.makeText(c, String.format("%s: %s", AppUtils.getString(R.string.please_select), TextUtils.join(", ", deliveryMethodAdapter.getMissingInputs())), Toast.LENGTH_LONG).show();
            } else if (AddressUtils.findDeliveryAddress(addresses) != null && AddressUtils.findBillingAddress(addresses) != null) {
                // With ORDERPAGE_2 and a non-blank comment, the whole order including the comment
                // is sent again through submitOrder, whose callback gets a DependencyHolder as its
                // OrderScreenRef. Otherwise LIGHTSPEED hands the total and ids to onPlaceOrder and
                // SHOPIFY starts payOrder. Any other shop type does nothing.
                if (AppSettings.getOrderPageLayout() == AppConfig.OrderPageConfig.OrderPageLayout.ORDERPAGE_2 && !commentInput.getText().toString().trim().isEmpty()) {
                    submitOrder(c, new DependencyHolder(this, c));
                } else if (AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED) {
                    callbacks.onPlaceOrder(purchaseOrder.getTotalAmount(), String.valueOf(purchaseOrder.getPurchaseOrderId()), purchaseOrder.getPurchaseOrderIdentifier());
                } else if (AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.SHOPIFY) {
                    payOrder(c, String.valueOf(purchaseOrder.getPurchaseOrderId()), purchaseOrder.getPurchaseOrderIdentifier());
                }
            } else {
                Toast.makeText(c, AppUtils.getString(R.string.delivery_billing_addresses_missing), Toast.LENGTH_SHORT).show();
            }
        });

        // Renders the known addresses. An empty or null list shows the select prompts.
        updateAddressViews(addresses);

        // Renders amounts only when an order came from the arguments or saved state. Without one,
        // onResume fills the totals with zeros before saving.
        if (purchaseOrder != null) {
            updateOrderDetails(purchaseOrder.getPurchaseOrderId(),
                    purchaseOrder.getPurchaseOrderIdentifier(),
                    purchaseOrder.getDeliveryCosts(),
                    purchaseOrder.getDeliveryCostsEx(),
                    purchaseOrder.getDiscountAmount(),
                    purchaseOrder.getDiscountAmountEx(),
                    purchaseOrder.getSubtotalAmount(),
                    purchaseOrder.getSubtotalAmountEx(),
                    purchaseOrder.getTaxAmounts(),
                    purchaseOrder.getTotalAmount(),
                    purchaseOrder.getTotalAmountEx(),
                    purchaseOrder.getDeliveryMethods());
        }

        // Restore the previously entered discount code and comment
        if (discountCode != null && !discountCode.isEmpty()) {
            // The DiscountCodeWatcher is attached above, so restoring the text here triggers it
            // just like typing.
            discountCodeInput.setText(discountCode);
        }
        if (userComments != null && !userComments.isEmpty()) {
            commentInput.setText(userComments);
        }

        return view;
    }

    /**
     * True only when the customer has neither a stored id nor identifier and both a delivery and a
     * billing guest address are stored. Signed-in customers and guests missing either address both
     * get false.
     */
    public final boolean isGuestCheckout(Context c) {
        return customerId == null && customerIdentifier == null &&
                GuestPrefs.getInstance().hasAddress(c, GuestAddressFragment.AddressType.DELIVERY) && GuestPrefs.getInstance().hasAddress(c, GuestAddressFragment.AddressType.BILLING);
    }

    /**
     * Returns false in both branches, so the action is not consumed and the editor's default Done
     * handling still runs.
     */
    public boolean onEditorAction(Context c, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            LaunchFlags flags = LaunchFlags.getInstance();
            if (flags.debugLogging) {
                Log.d(TAG, "Keyboard action done clicked!");
            }
            validateDiscountCode(c, purchaseOrder.getPurchaseOrderId(), purchaseOrder.getPurchaseOrderIdentifier(), discountCodeInput.getText().toString().trim());
            return false;
        }
        return false;
    }

    /**
     * Fills the delivery and billing columns from the list. A delivery or billing entry that is
     * not found leaves its views as they were, except that equal entries switch the billing column
     * to the "same as delivery" label.
     */
    public final void updateAddressViews(ArrayList<Customer2.Address> newAddresses) {
        if (newAddresses != null && !newAddresses.isEmpty()) {
            Customer2.Address billing = AddressUtils.findBillingAddress(newAddresses);
            Customer2.Address delivery = AddressUtils.findDeliveryAddress(newAddresses);

            // Delivery address
            if (delivery != null) {
                // The company name text is set even when it is null. Whether it shows is decided
                // by the visibility rule below.
                deliveryCompanyName.setText(delivery.getCompanyName());
                deliveryFullName.setText(delivery.getNameFormatted());
                // Street, house number and an optional extension. For example "Main", "12", "B"
                // gives "Main 12 B", and a null extension gives "Main 12".
                deliveryAddressLine1.setText(String.format("%s %s%s", delivery.getStreet(), delivery.getHouseNumber(), delivery.getExtension() == null ? "" : " " + delivery.getExtension()));
                deliveryAddressLine2.setText(String.format("%s %s", delivery.getZipCode(), delivery.getCity()));
                deliveryCountry.setText(FilterUtils.getCountryName(delivery.getCountryCode()));
                deliveryPhone.setText(delivery.getPhone());

                selectDeliveryAddress.setVisibility(View.GONE);

                // The company line shows only when the setting is on and the name is not blank.
                // The phone line is hidden for LIGHTSPEED shops.
                deliveryCompanyName.setVisibility(AppSettings.isCompanyNameEnabled() && delivery.getCompanyName() != null && !delivery.getCompanyName().trim().isEmpty() ? View.VISIBLE : View.GONE);
                deliveryFullName.setVisibility(View.VISIBLE);
                deliveryAddressLine1.setVisibility(View.VISIBLE);
                deliveryAddressLine2.setVisibility(View.VISIBLE);
                deliveryCountry.setVisibility(View.VISIBLE);
                deliveryPhone.setVisibility(AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED ? View.GONE : View.VISIBLE);
            }

            // equals() decides whether the addresses count as the same. In that case the billing
            // text is not rewritten, only hidden.
            if (delivery != null && billing != null && delivery.equals(billing)) {
                selectBillingAddress.setVisibility(View.GONE);

                // The billing lines stay invisible so both columns keep the same height
                billingCompanyName.setVisibility(AppSettings.getShopType() != AppConfig.GeneralSettings.ShopType.SHOPIFY || !AppSettings.isCompanyNameEnabled() || delivery.getCompanyName() == null || delivery.getCompanyName().trim().isEmpty() ? View.GONE : View.INVISIBLE);

                // The billing line slots keep their space as INVISIBLE. The phone slot is removed
                // for LIGHTSPEED, matching the delivery column.
                billingFullName.setVisibility(View.INVISIBLE);
                billingAddressLine1.setVisibility(View.INVISIBLE);
                billingAddressLine2.setVisibility(View.INVISIBLE);
                billingCountry.setVisibility(View.INVISIBLE);
                billingPhone.setVisibility(AppSettings.getShopType() != AppConfig.GeneralSettings.ShopType.LIGHTSPEED ? View.INVISIBLE : View.GONE);

                billingSameAsDelivery.setVisibility(View.VISIBLE);
            } else {
                if (billing != null) {
                    // The billing extension is formatted the same way as the delivery line above.
                    billingCompanyName.setText(billing.getCompanyName());
                    billingFullName.setText(billing.getNameFormatted());
                    billingAddressLine1.setText(String.format("%s %s%s", billing.getStreet(), billing.getHouseNumber(), billing.getExtension() != null ? " " + billing.getExtension() : ""));
                    billingAddressLine2.setText(String.format("%s %s", billing.getZipCode(), billing.getCity()));
                    billingCountry.setText(FilterUtils.getCountryName(billing.getCountryCode()));
                    billingPhone.setText(billing.getPhone());

                    billingSameAsDelivery.setVisibility(View.GONE);

                    selectBillingAddress.setVisibility(View.GONE);
                    // Unlike the delivery column, the billing company name is shown only for
                    // SHOPIFY shops, and only when the setting is on and the name is not blank.
                    billingCompanyName.setVisibility(AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.SHOPIFY && AppSettings.isCompanyNameEnabled() && billing.getCompanyName() != null && !billing.getCompanyName().trim().isEmpty() ? View.VISIBLE : View.GONE);
                    billingFullName.setVisibility(View.VISIBLE);
                    billingAddressLine1.setVisibility(View.VISIBLE);
                    billingAddressLine2.setVisibility(View.VISIBLE);
                    billingCountry.setVisibility(View.VISIBLE);
                    billingPhone.setVisibility(AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED ? View.GONE : View.VISIBLE);
                }
            }
        } else {
            // No addresses: hide the address lines and show only the "select address" prompts
            deliveryCompanyName.setVisibility(AppSettings.isCompanyNameEnabled() ? View.INVISIBLE : View.GONE);
            // The address slots are kept as INVISIBLE so the layout keeps its shape under the
            // prompts. Company and phone slots follow the same shop-type and setting rules as when
            // an address exists.
            deliveryFullName.setVisibility(View.INVISIBLE);
            deliveryAddressLine1.setVisibility(View.INVISIBLE);
            deliveryAddressLine2.setVisibility(View.INVISIBLE);
            deliveryCountry.setVisibility(View.INVISIBLE);
            deliveryPhone.setVisibility(AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED ? View.GONE : View.INVISIBLE);

            selectDeliveryAddress.setVisibility(View.VISIBLE);

            billingSameAsDelivery.setVisibility(View.GONE);

            billingCompanyName.setVisibility(AppSettings.getShopType() != AppConfig.GeneralSettings.ShopType.SHOPIFY || !AppSettings.isCompanyNameEnabled() ? View.GONE : View.INVISIBLE);
            billingFullName.setVisibility(View.INVISIBLE);
            billingAddressLine1.setVisibility(View.INVISIBLE);
            billingAddressLine2.setVisibility(View.INVISIBLE);
            billingCountry.setVisibility(View.INVISIBLE);
            billingPhone.setVisibility(AppSettings.getShopType() != AppConfig.GeneralSettings.ShopType.LIGHTSPEED ? View.INVISIBLE : View.GONE);

            selectBillingAddress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates purchaseOrder from these values when it is null, otherwise overwrites each field in
     * place. It then redraws the delivery, discount, subtotal, VAT and total rows. Called with
     * zeros and a null identifier from onResume, it leaves purchaseOrder set to an order with id 0
     * before saveOrder runs.
     */
    public final void updateOrderDetails(long newOrderId, String newIdentifier, double deliveryCosts,
                                         double deliveryCostsEx, double discountAmount, double discountAmountEx, double subtotalAmount,
                                         double subtotalAmountEx, ArrayList<PurchaseOrder.TaxAmount> taxAmounts, double totalAmount,
                                         double totalAmountEx, PurchaseOrder.DeliveryMethod[] deliveryMethods) {
        if (this.purchaseOrder == null) {
            this.purchaseOrder = new PurchaseOrder(newOrderId, newIdentifier, deliveryCosts, deliveryCostsEx, discountAmount, discountAmountEx,
                    subtotalAmount, subtotalAmountEx, totalAmount, totalAmountEx, taxAmounts, deliveryMethods);
        } else {
            this.purchaseOrder.setPurchaseOrderId(newOrderId);
            this.purchaseOrder.setPurchaseOrderIdentifier(newIdentifier);
            this.purchaseOrder.setDeliveryCosts(deliveryCosts);
            this.purchaseOrder.setDeliveryCostsEx(deliveryCostsEx);
            this.purchaseOrder.setDiscountAmount(discountAmount);
            this.purchaseOrder.setDiscountAmountEx(discountAmountEx);
            this.purchaseOrder.setSubtotalAmount(subtotalAmount);
            this.purchaseOrder.setSubtotalAmountEx(subtotalAmountEx);
            this.purchaseOrder.setTotalAmount(totalAmount);
            this.purchaseOrder.setTotalAmountEx(totalAmountEx);
            this.purchaseOrder.setTaxAmounts(taxAmounts);
            this.purchaseOrder.setDeliveryMethods(deliveryMethods);
        }

        // The delivery cost row is always shown, including a cost of 0.
        deliveryValue.setText(AppUtils.formatPrice(deliveryCosts));

        // The discount rows show for any non-zero amount, including negative values, and are
        // removed when the amount is exactly 0.
        if (discountAmount != 0d) {
            discountValue.setText(AppUtils.formatPrice(discountAmount));
            discountLabel.setVisibility(View.VISIBLE);
            discountValue.setVisibility(View.VISIBLE);
        } else {
            discountLabel.setVisibility(View.GONE);
            discountValue.setVisibility(View.GONE);
        }

        // Sub total, taxes and total in order details
        if (AppSettings.getOrderPageLayout() == AppConfig.OrderPageConfig.OrderPageLayout.ORDERPAGE_3) {
            // ORDERPAGE_3 hides the subtotal, the VAT list and the divider, and puts the VAT into
            // the total's subtitle instead.
            subtotalExclVatContainer.setVisibility(View.GONE);
            vatValuesList.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);

            totalTitle.setText(AppUtils.getString(R.string.total));
            // Only the first tax entry is used, and only when it is above 0. For example a first
            // entry of 21.00 gives "incl", the formatted 21.00 and "VAT" joined by spaces.
            // Otherwise the subtitle stays INVISIBLE and keeps its space.
            if (taxAmounts != null && !taxAmounts.isEmpty() && taxAmounts.get(0).getTaxAmount() > 0d) {
                totalInclVatSubtitle.setText(String.format("%s %s %s", AppUtils.getString(R.string.incl), AppUtils.formatPrice(taxAmounts.get(0).getTaxAmount()), AppUtils.getString(R.string.vat)));
                totalInclVatSubtitle.setVisibility(View.VISIBLE);
            } else {
                totalInclVatSubtitle.setVisibility(View.INVISIBLE);
            }
        } else {
            // The other layouts show the subtotal excluding VAT and one row per tax amount under
            // the total title that includes VAT.
            subtotalExclVatContainer.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            totalInclVatSubtitle.setVisibility(View.INVISIBLE);

            subtotalExclVatValue.setText(AppUtils.formatPrice(subtotalAmountEx));
            totalTitle.setText(AppUtils.getString(R.string.total_incl_vat_checkout));
            if (taxAmounts != null && !taxAmounts.isEmpty()) {
                vatValuesList.setVisibility(View.VISIBLE);
                // Replaces the adapter's list contents in place and then rebinds every row. A null
                // or empty tax list hides the list instead.
                VatAdapter vatAdapterUpdate = vatValuesAdapter;
                vatAdapterUpdate.vatRates.clear();
                vatAdapterUpdate.vatRates.addAll(taxAmounts);
                vatAdapterUpdate.notifyDataSetChanged();
            } else {
                vatValuesList.setVisibility(View.GONE);
            }
        }

        // The total is always the totalAmount passed in, formatted by AppUtils.formatPrice.
        totalValue.setText(AppUtils.formatPrice(totalAmount));
    }

    /**
     * Applies a discount code to the order on the server. A delivery address must be selected
     * first, otherwise only a toast is shown.
     */
    public final void validateDiscountCode(Context c, long purchaseOrderId, String identifier, String couponCodeInput) {
        if (AddressUtils.findDeliveryAddress(addresses) == null) {
            Toast.makeText(c, AppUtils.getString(R.string.specify_delivery_address_for_discount), Toast.LENGTH_SHORT).show();
            return;
        }

        // When offline, a short snackbar without a retry action is shown. Unlike the order calls,
        // this does not keep a reference for onPause() to dismiss.
        if (!ApptonizeApplication.networkState.isOnline()) {
            AppUtils.createSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_LONG).show();
        } else {
            // The progress state starts before the request and is cleared in both callbacks, so
            // the button cannot be pressed twice during one request.
            showDiscountProgress();

            // Create the JSON/POST data payload
            JSONObject data = new JSONObject();
            // A JSONException is recorded and the request still goes out with whatever keys were
            // added before the failure.
            try {
                data.put("purchaseorderid", purchaseOrderId);
                data.put("purchaseorderidentifier", identifier);
                data.put("discountcode", couponCodeInput);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            LaunchFlags flags = LaunchFlags.getInstance();
            if (flags.debugLogging) {
                Log.d(TAG, data.toString());
            }
            // Sent as a JSON body such as
            // {"purchaseorderid":42,"purchaseorderidentifier":"…","discountcode":"…"}.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());

            // Stored before enqueueing so onPause can cancel it.
            discountValidateCall = AppUtils.getApiService(false).applyDiscountCode(body);
            discountValidateCall.enqueue(new Callback<PurchaseOrderView>() {
                // Handles the discount result: new amounts on success, the server's error messages
                // otherwise.
                @Override
                public void onResponse(Call<PurchaseOrderView> call, Response<PurchaseOrderView> response) {
                    // When call.isCanceled() is true, the handler returns before touching any view or
                    // state. This holds for every callback in this class.
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    if (flags.debugLogging) {
                        Log.d(TAG, "onDiscountCodeValidate onResponse, isSuccessful = " + response.isSuccessful());
                    }

                    // Progress is hidden before the result is checked, so the button comes back
                    // for success and error alike.
                    hideDiscountProgress(CustomerData.this, c);

                    if (response.isSuccessful()) {
                        // The response's amounts replace the current ones, but the delivery
                        // methods are kept from the current purchaseOrder because this response
                        // does not supply them here.
                        updateOrderDetails(response.body().getPurchaseOrderId(), response.body().getPurchaseOrderIdentifier(), response.body().getDeliveryCosts(),
                                response.body().getDeliveryCostsEx(), response.body().getDiscountAmount(), response.body().getDiscountAmountEx(), response.body().getSubtotalAmount(),
                                response.body().getSubtotalAmountEx(), response.body().getTaxAmounts(), response.body().getTotalAmount(), response.body().getTotalAmountEx(), purchaseOrder.getDeliveryMethods());
                    } else {
                        // The server's error messages are joined with ",\n" into one long toast.
                        ErrorResponse error = AppUtils.parseError(response);
                        Toast.makeText(c, TextUtils.join(",\n", error.getErrorMessage()), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<PurchaseOrderView> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    if (flags.errorLogging) {
                        Log.e(TAG, "onDiscountCodeValidate onFailure " + t.getMessage());
                    }

                    hideDiscountProgress(CustomerData.this, c);
                    // A transport failure leaves the amounts as they were and only shows a short
                    // toast.
                    Toast.makeText(c, AppUtils.getString(R.string.validating_discountcode_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Asks the server to remove the applied discount. It uses the same progress handling as
     * validation and has no address precondition.
     */
    public final void removeDiscountCode(Context c, long purchaseOrderId, String identifier) {
        if (!ApptonizeApplication.networkState.isOnline()) {
            AppUtils.createSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_LONG).show();
        } else {
            showDiscountProgress();

            JSONObject data = new JSONObject();
            try {
                data.put("purchaseorderid", purchaseOrderId);
                data.put("purchaseorderidentifier", identifier);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            LaunchFlags flags = LaunchFlags.getInstance();
            if (flags.debugLogging) {
                Log.d(TAG, data.toString());
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());

            discountRemoveCall = AppUtils.getApiService(false).removeDiscountCode(body);
            // Handles the removal result: new amounts on success, a failure message otherwise.
            discountRemoveCall.enqueue(new Callback<PurchaseOrderSummary2>() {
                @Override
                public void onResponse(Call<PurchaseOrderSummary2> call, Response<PurchaseOrderSummary2> response) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    if (flags.debugLogging) {
                        Log.d(TAG, "onDiscountCodeRemove onResponse, isSuccessful = " + response.isSuccessful());
                    }

                    hideDiscountProgress(CustomerData.this, c);

                    if (response.isSuccessful()) {
                        // A successful response with no body is reported with the same message as
                        // a failed removal.
                        if (response.body() != null) {
                            updateOrderDetails(response.body().getPurchaseOrderId(), response.body().getPurchaseOrderIdentifier(), response.body().getDeliveryCosts(),
                                    response.body().getDeliveryCostsEx(), response.body().getDiscountAmount(), response.body().getDiscountAmountEx(), response.body().getSubtotalAmount(),
                                    response.body().getSubtotalAmountEx(), response.body().getTaxAmounts(), response.body().getTotalAmount(), response.body().getTotalAmountEx(), purchaseOrder.getDeliveryMethods());
                        } else {
                            Toast.makeText(c, AppUtils.getString(R.string.removing_discountcode_failed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ErrorResponse error = AppUtils.parseError(response);
                        Toast.makeText(c, TextUtils.join(",\n", error.getErrorMessage()), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<PurchaseOrderSummary2> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    if (flags.errorLogging) {
                        Log.e(TAG, "onDiscountCodeRemove onFailure " + t.getMessage());
                    }

                    hideDiscountProgress(CustomerData.this, c);
                    Toast.makeText(c, AppUtils.getString(R.string.removing_discountcode_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Sends the chosen delivery method, and its options when present, to the order. With enabled
     * false it returns at once, which is how incomplete option sets are held back.
     */
    public final void requestDeliveryMethod(Context c, long purchaseOrderId, String identifier, String deliveryMethodId, boolean enabled, Map<String, String> options) {
        if (!enabled) {
            return;
        }

        if (!ApptonizeApplication.networkState.isOnline()) {
            // An indefinite snackbar with a retry action replaces any earlier one in
            // noConnectionSnackbar. Only the latest one can be dismissed in onPause().
            Snackbar snackbar = AppUtils.createSnackbar(this.coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            // Retry repeats the request with exactly the same arguments captured here.
            snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> requestDeliveryMethod(c, purchaseOrderId, identifier, deliveryMethodId, enabled, options));

            // Keep a reference to the Snackbar so it can be dismissed in onPause()
            this.noConnectionSnackbar = snackbar;
            snackbar.show();
        } else {
            // The proceed button is blanked and made unclickable until the delivery-method
            // response arrives, so the order cannot be paid with a method still being set.
            showProceedProgress();

            // Create the JSON/POST data payload
            JSONObject data = new JSONObject();
            try {
                data.put("purchaseorderid", purchaseOrderId);
                data.put("purchaseorderidentifier", identifier);
                data.put("deliverymethodid", deliveryMethodId);
                // The options map becomes a nested object, for example {"size":"M"} gives
                // "options":{"size":"M"}. A null map leaves the key out.
                if (options != null) {
                    JSONObject optionsJson = new JSONObject(options);
                    data.put("options", optionsJson);
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            LaunchFlags flags = LaunchFlags.getInstance();
            if (flags.debugLogging) {
                Log.d(TAG, data.toString());
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());

            deliveryMethodCall = AppUtils.getApiService(false).setDeliveryMethod(body);
            deliveryMethodCall.enqueue(new Callback<PurchaseOrderSummary>() {
                @Override
                public void onResponse(Call<PurchaseOrderSummary> call, Response<PurchaseOrderSummary> response) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    if (flags.debugLogging) {
                        Log.d(TAG, "onDeliveryMethodSelected onResponse, isSuccessful = " + response.isSuccessful());
                    }

                    hideProceedProgress(CustomerData.this, c);

                    // Success takes the server's amounts, including the delivery cost for the new
                    // method.
                    if (response.isSuccessful()) {
                        updateOrderDetails(response.body().getPurchaseOrderId(), response.body().getPurchaseOrderIdentifier(), response.body().getDeliveryCosts(),
                                response.body().getDeliveryCostsEx(), response.body().getDiscountAmount(), response.body().getDiscountAmountEx(), response.body().getSubtotalAmount(),
                                response.body().getSubtotalAmountEx(), response.body().getTaxAmounts(), response.body().getTotalAmount(), response.body().getTotalAmountEx(), purchaseOrder.getDeliveryMethods());
                    } else {
                        ErrorResponse error = AppUtils.parseError(response);
                        Toast.makeText(c, TextUtils.join(",\n", error.getErrorMessage()), Toast.LENGTH_LONG).show();

                        // An error clears the selection in the adapter and redraws the totals with
                        // delivery costs 0. The other amounts and the methods are taken from the
                        // current purchaseOrder.
                        deliveryMethodAdapter.resetSelection();
                        updateOrderDetails(purchaseOrder.getPurchaseOrderId(), purchaseOrder.getPurchaseOrderIdentifier(), 0d, 0d,
                                purchaseOrder.getDiscountAmount(), purchaseOrder.getDiscountAmountEx(), purchaseOrder.getSubtotalAmount(),
                                purchaseOrder.getSubtotalAmountEx(), purchaseOrder.getTaxAmounts(), purchaseOrder.getTotalAmount(), purchaseOrder.getTotalAmountEx(), purchaseOrder.getDeliveryMethods());
                    }
                }

                @Override
                public void onFailure(Call<PurchaseOrderSummary> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    if (flags.errorLogging) {
                        Log.e(TAG, "onDeliveryMethodSelected onFailure " + t.getMessage());
                    }

                    hideProceedProgress(CustomerData.this, c);
                    Toast.makeText(c, AppUtils.getString(R.string.selecting_delivery_method_failed), Toast.LENGTH_SHORT).show();

                    // A failed call is undone the same way as a server error: no selection, and
                    // delivery costs shown as 0.
                    deliveryMethodAdapter.resetSelection();
                    updateOrderDetails(purchaseOrder.getPurchaseOrderId(), purchaseOrder.getPurchaseOrderIdentifier(), 0d, 0d,
                            purchaseOrder.getDiscountAmount(), purchaseOrder.getDiscountAmountEx(), purchaseOrder.getSubtotalAmount(),
                            purchaseOrder.getSubtotalAmountEx(), purchaseOrder.getTaxAmounts(), purchaseOrder.getTotalAmount(), purchaseOrder.getTotalAmountEx(), purchaseOrder.getDeliveryMethods());
                }
            });
        }
    }

    /**
     * Sends the current customer, addresses, cart and comment to the existing order, identified by
     * its id and identifier. It requires purchaseOrder to be set, and its result goes to
     * PurchaseOrderUpdateCallback.
     */
    public final void updateOrder(Context c) {
        if (!ApptonizeApplication.networkState.isOnline()) {
            Snackbar snackbar = AppUtils.createSnackbar(this.coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> updateOrder(c));

            // Keep a reference to the Snackbar so it can be dismissed in onPause()
            this.noConnectionSnackbar = snackbar;
            snackbar.show();
        } else {
            // Values are copied into locals before the request, so the payload and the callback
            // use one consistent snapshot.
            long purchaseOrderId = purchaseOrder.getPurchaseOrderId();
            String purchaseOrderIdentifier = purchaseOrder.getPurchaseOrderIdentifier();
            Customer2.Contact customer = this.customer;
            ArrayList<Customer2.Address> addresses = this.addresses;
            String comment = this.commentInput.getText().toString().trim();

            showOrderProgress();

            // Create the JSON/POST data payload
            JSONObject data = new JSONObject();
            try {
                data.put("purchaseorderid", purchaseOrderId);
                data.put("purchaseorderidentifier", purchaseOrderIdentifier);

                // Guests send full customer and address objects. Signed-in customers send a
                // customer id object plus address ids. LIGHTSPEED uses the fixed values
                // "billingaddress" and "deliveryaddress", while SHOPIFY sends the ids of the found
                // addresses.
                if (isGuestCheckout(c)) {
                    data.put("customer", new CustomerJson(this, customer));
                    Customer2.Address billingAddress = AddressUtils.findBillingAddress(addresses);
                    Customer2.Address deliveryAddress = AddressUtils.findDeliveryAddress(addresses);
                    if (billingAddress != null) {
                        data.put("billingaddress", new BillingAddressJson(this, billingAddress));
                    }
                    if (deliveryAddress != null) {
                        data.put("deliveryaddress", new DeliveryAddressJson(this, deliveryAddress));
                    }
                } else {
                    data.put("customer", new CustomerIdJson(this));
                    if (AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED) {
                        data.put("billingaddressid", "billingaddress");
                        data.put("deliveryaddressid", "deliveryaddress");
                    } else if (AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.SHOPIFY) {
                        Customer2.Address billingAddress = AddressUtils.findBillingAddress(addresses);
                        Customer2.Address deliveryAddress = AddressUtils.findDeliveryAddress(addresses);
                        // In org.json, putting a null value removes the key, so a missing address
                        // leaves its id out of the payload instead of sending null.
                        data.put("billingaddressid", billingAddress == null ? null : billingAddress.getId());
                        data.put("deliveryaddressid", deliveryAddress != null ? deliveryAddress.getId() : null);
                    }
                }

                // Only non-gift items are listed. For example an item with id 7, quantity 2 and a
                // blank variant becomes {"id":7,"numberofitems":2}, and a non-blank variant adds
                // "variantid".
                JSONArray products = new JSONArray();
                for (CartItem item : cartProducts) {
                    if (!item.isGift()) {
                        JSONObject product = new JSONObject();

                        product.put("id", item.getId());
                        product.put("numberofitems", item.getQuantity());
                        if (!item.getSelectedVariantId().trim().isEmpty()) {
                            product.put("variantid", item.getSelectedVariantId());
                        }

                        products.put(product);
                    }
                }
                // Only the first gift item is sent, under "gift", whatever the size of the gift
                // list.
                if (!giftCartProducts.isEmpty()) {
                    JSONObject product = new JSONObject();
                    product.put("giftid", giftCartProducts.get(0).getGiftId());
                    product.put("productid", giftCartProducts.get(0).getId());
                    data.put("gift", product);
                }

                data.put("products", products);
                // The comment is the trimmed text of the comment box, so an empty box sends an
                // empty string.
                data.put("usercomments", comment);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            LaunchFlags flags = LaunchFlags.getInstance();
            if (flags.debugLogging) {
                Log.d(TAG, data.toString());
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());

            updateOrderCall = AppUtils.getApiService(false).updatePurchaseOrder(body);
            // The callback gets the same addresses list that was serialized above.
            updateOrderCall.enqueue(new PurchaseOrderUpdateCallback(this, c, addresses));
        }
    }

    /**
     * Sends the same full update payload as updateOrder, but its result goes to
     * OrderCommentCallback, which also gets the given OrderScreenRef. Both methods store their
     * call in updateOrderCall, so starting one replaces the other's reference.
     */
    public final void submitOrder(Context c, OrderScreenRef listener) {
        if (!ApptonizeApplication.networkState.isOnline()) {
            Snackbar snackbar = AppUtils.createSnackbar(this.coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> submitOrder(c, listener));

            // Keep a reference to the Snackbar so it can be dismissed in onPause()
            this.noConnectionSnackbar = snackbar;
            snackbar.show();
        } else {
            long purchaseOrderId = purchaseOrder.getPurchaseOrderId();
            String purchaseOrderIdentifier = purchaseOrder.getPurchaseOrderIdentifier();
            Customer2.Contact customer = this.customer;
            ArrayList<Customer2.Address> addresses = this.addresses;
            String comment = this.commentInput.getText().toString().trim();

            showOrderProgress();

            // Create the JSON/POST data payload
            JSONObject data = new JSONObject();
            try {
                data.put("purchaseorderid", purchaseOrderId);
                data.put("purchaseorderidentifier", purchaseOrderIdentifier);

                // The customer and address parts follow the same guest and shop-type rules as
                // updateOrder.
                if (isGuestCheckout(c)) {
                    data.put("customer", new CustomerJson(this, customer));
                    Customer2.Address billingAddress = AddressUtils.findBillingAddress(addresses);
                    Customer2.Address deliveryAddress = AddressUtils.findDeliveryAddress(addresses);
                    if (billingAddress != null) {
                        data.put("billingaddress", new BillingAddressJson(this, billingAddress));
                    }
                    if (deliveryAddress != null) {
                        data.put("deliveryaddress", new DeliveryAddressJson(this, deliveryAddress));
                    }
                } else {
                    data.put("customer", new CustomerIdJson(this));
                    if (AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED) {
                        data.put("billingaddressid", "billingaddress");
                        data.put("deliveryaddressid", "deliveryaddress");
                    } else if (AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.SHOPIFY) {
                        Customer2.Address billingAddress = AddressUtils.findBillingAddress(addresses);
                        Customer2.Address deliveryAddress = AddressUtils.findDeliveryAddress(addresses);
                        data.put("billingaddressid", billingAddress == null ? null : billingAddress.getId());
                        data.put("deliveryaddressid", deliveryAddress != null ? deliveryAddress.getId() : null);
                    }
                }

                JSONArray products = new JSONArray();
                for (CartItem item : cartProducts) {
                    if (!item.isGift()) {
                        JSONObject product = new JSONObject();

                        product.put("id", item.getId());
                        product.put("numberofitems", item.getQuantity());
                        if (!item.getSelectedVariantId().trim().isEmpty()) {
                            product.put("variantid", item.getSelectedVariantId());
                        }

                        products.put(product);
                    }
                }
                if (!giftCartProducts.isEmpty()) {
                    JSONObject product = new JSONObject();
                    product.put("giftid", giftCartProducts.get(0).getGiftId());
                    product.put("productid", giftCartProducts.get(0).getId());
                    data.put("gift", product);
                }

                data.put("products", products);
                data.put("usercomments", comment);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            LaunchFlags flags = LaunchFlags.getInstance();
            if (flags.debugLogging) {
                Log.d(TAG, data.toString());
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());

            updateOrderCall = AppUtils.getApiService(false).updatePurchaseOrder(body);
            // The listener passed by the proceed button is handed to the callback together with
            // this fragment and the context.
            updateOrderCall.enqueue(new OrderCommentCallback(this, c, listener));
        }
    }

    /**
     * Submits the order for payment and opens the returned payment page. The ids arrive as
     * strings, for example order 42 is sent as "purchaseorderid":"42". Offline it shows a short
     * snackbar without retry and keeps no reference to it.
     */
    public final void payOrder(Context c, String purchaseOrderId, String purchaseOrderIdentifier) {
        if (!ApptonizeApplication.networkState.isOnline()) {
            AppUtils.createSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_LONG).show();
        } else {
            showProceedProgress();

            // Create the JSON/POST data payload
            JSONObject json = new JSONObject();
            try {
                json.put("purchaseorderid", purchaseOrderId);
                json.put("purchaseorderidentifier", purchaseOrderIdentifier);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            LaunchFlags flags = LaunchFlags.getInstance();
            if (flags.debugLogging) {
                Log.d(TAG, json.toString());
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

            // Stored so onPause can cancel it. A canceled call's handlers return without changing
            // anything.
            payOrderCall = AppUtils.getApiService(false).submitPurchaseOrder(body);
            payOrderCall.enqueue(new Callback<PaymentRedirect>() {
                @Override
                public void onResponse(Call<PaymentRedirect> call, Response<PaymentRedirect> response) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    if (flags.debugLogging) {
                        Log.d(TAG, "onPayClicked onResponse, isSuccessful = " + response.isSuccessful());
                    }

                    hideProceedProgress(CustomerData.this, c);

                    if (response.isSuccessful()) {
                        // A successful response without a payment URL is treated as a failed order
                        // creation. In that case orderSubmitted stays false, so onResume() will not check
                        // the payment status.
                        if (response.body() != null && response.body().getPaymentUrl() != null) {
                            // A purchase analytics event records the payment amount and the
                            // configured currency before the page opens.
                            Bundle bundle = new Bundle();
                            bundle.putDouble("value", response.body().getPaymentAmount());
                            bundle.putString("currency", AppSettings.getCurrency());
                            FilterUtils.logAnalyticsEvent(c, "ecommerce_purchase", bundle);

                            // The timestamp is in milliseconds since the epoch. It is saved in onSaveInstanceState()
                            // under "paymentLeavingTimeMs", so it survives recreation and reaches
                            // both openPaymentPage and later onPaymentStatus calls.
                            paymentLeavingTime = new Date().getTime();

                            // The payment status is checked in onResume() when the user returns
                            orderSubmitted = true;

                            // The same leaving time that was just stored is passed to the host, so
                            // later payment-status reports can use the same value.
                            callbacks.openPaymentPage(response.body().getPaymentUrl(), paymentLeavingTime, purchaseOrderId, purchaseOrderIdentifier);
                        } else {
                            Toast.makeText(c, AppUtils.getString(R.string.creating_order_failed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A server error leaves orderSubmitted false, so the next onResume updates
                        // the order again instead of checking payment.
                        ErrorResponse error = AppUtils.parseError(response);
                        Toast.makeText(c, TextUtils.join(",\n", error.getErrorMessage()), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<PaymentRedirect> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    if (flags.errorLogging) {
                        Log.e(TAG, "onPayClicked onFailure " + t.getMessage());
                    }

                    hideProceedProgress(CustomerData.this, c);
                    Toast.makeText(c, AppUtils.getString(R.string.creating_order_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Asks the server for the order's payment status after returning from the payment page.
     * Offline, the retry snackbar repeats this check with the same ids.
     */
    public final void checkPaymentStatus(Context c, String purchaseOrderId, String purchaseOrderIdentifier) {
        if (!ApptonizeApplication.networkState.isOnline()) {
            Snackbar snackbar = AppUtils.createSnackbar(this.coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> checkPaymentStatus(c, purchaseOrderId, purchaseOrderIdentifier));

            // Keep a reference to the Snackbar so it can be dismissed in onPause()
            this.noConnectionSnackbar = snackbar;
            snackbar.show();
        } else {
            showProceedProgress();

            paymentStatusCall = AppUtils.getApiService(false).getPaymentStatus(purchaseOrderId, purchaseOrderIdentifier);
            paymentStatusCall.enqueue(new Callback<PaymentResponse>() {
                @Override
                public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    if (flags.debugLogging) {
                        Log.d(TAG, "PurchaseOrderPaymentStatus onResponse, isSuccessful = " + response.isSuccessful());
                    }

                    hideProceedProgress(CustomerData.this, c);

                    if (response.isSuccessful()) {
                        // onPaymentStatus is reported only when there is a body, its payment
                        // status has no error message, and the status value is non-null. Any other
                        // successful response ends quietly with the progress hidden.
                        if (response.body() == null || response.body().getPaymentStatus().getErrorMessage() == null) {
                            if (response.body() != null && response.body().getPaymentStatus().getPaymentStatus() != null) {
                                callbacks.onPaymentStatus(response.body().getPaymentStatus().getPaymentStatus(), paymentLeavingTime, purchaseOrderId, purchaseOrderIdentifier);
                            }
                        }
                    } else {
                        // A server error passes the parsed messages on, and a transport failure
                        // passes null, which shows a generic message. Both end with the retry
                        // snackbar.
                        ErrorResponse error = AppUtils.parseError(response);
                        showPaymentError(CustomerData.this, c, purchaseOrderId, purchaseOrderIdentifier, error.getErrorMessage());
                    }
                }

                @Override
                public void onFailure(Call<PaymentResponse> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags flags = LaunchFlags.getInstance();
                    if (flags.errorLogging) {
                        Log.e(TAG, "PurchaseOrderPaymentStatus onFailure " + t.getMessage());
                    }

                    hideProceedProgress(CustomerData.this, c);
                    showPaymentError(CustomerData.this, c, purchaseOrderId, purchaseOrderIdentifier, null);
                }
            });
        }
    }

    /**
     * This is static and takes the fragment explicitly, so it can be called from the anonymous
     * callback through CustomerData.this. The snackbar is stored in retrySnackbar, separate from
     * noConnectionSnackbar, so onPause() can dismiss each one independently.
     */
    public static void showPaymentError(CustomerData order, Context c, String purchaseOrderId, String purchaseOrderIdentifier, String[] errorMessages) {
        // Messages from the server are joined with ",\n" into a long toast, and a null array gives
        // a short generic toast instead.
        if (errorMessages != null) {
            Toast.makeText(c, TextUtils.join(",\n", errorMessages), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(c, AppUtils.getString(R.string.error_loading_payment_status), Toast.LENGTH_SHORT).show();
        }

        // The indefinite snackbar's retry action runs checkPaymentStatus again with the same ids.
        Snackbar snackbar = AppUtils.createSnackbar(order.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> order.checkPaymentStatus(c, purchaseOrderId, purchaseOrderIdentifier));

        // Keep a reference to the Snackbar so it can be dismissed in onPause()
        order.retrySnackbar = snackbar;
        snackbar.show();
    }

    /**
     * Creates a new purchase order from the current customer, addresses, cart and comment. The
     * payload matches updateOrder's but has no order id or identifier, because the server has not
     * assigned them yet.
     */
    public final void saveOrder(Context c) {
        if (!ApptonizeApplication.networkState.isOnline()) {
            Snackbar snackbar = AppUtils.createSnackbar(this.coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> saveOrder(c));

            // Keep a reference to the Snackbar so it can be dismissed in onPause()
            this.noConnectionSnackbar = snackbar;
            snackbar.show();
        } else {
            Customer2.Contact customer = this.customer;
            ArrayList<Customer2.Address> addresses = this.addresses;
            String comment = this.commentInput.getText().toString().trim();

            showOrderProgress();

            // Create the JSON/POST data payload
            JSONObject data = new JSONObject();
            try {
                // Guest and signed-in customers are sent the same way as in updateOrder and
                // submitOrder.
                if (isGuestCheckout(c)) {
                    data.put("customer", new CustomerJson(this, customer));
                    Customer2.Address billingAddress = AddressUtils.findBillingAddress(addresses);
                    Customer2.Address deliveryAddress = AddressUtils.findDeliveryAddress(addresses);
                    if (billingAddress != null) {
                        data.put("billingaddress", new BillingAddressJson(this, billingAddress));
                    }
                    if (deliveryAddress != null) {
                        data.put("deliveryaddress", new DeliveryAddressJson(this, deliveryAddress));
                    }
                } else {
                    data.put("customer", new CustomerIdJson(this));
                    if (AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED) {
                        data.put("billingaddressid", "billingaddress");
                        data.put("deliveryaddressid", "deliveryaddress");
                    } else if (AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.SHOPIFY) {
                        Customer2.Address billingAddress = AddressUtils.findBillingAddress(addresses);
                        Customer2.Address deliveryAddress = AddressUtils.findDeliveryAddress(addresses);
                        data.put("billingaddressid", billingAddress == null ? null : billingAddress.getId());
                        data.put("deliveryaddressid", deliveryAddress != null ? deliveryAddress.getId() : null);
                    }
                }

                // The product and gift parts follow the same rules as the update payloads: only
                // non-gift items, and only the first gift.
                JSONArray products = new JSONArray();
                for (CartItem item : cartProducts) {
                    if (!item.isGift()) {
                        JSONObject product = new JSONObject();

                        product.put("id", item.getId());
                        product.put("numberofitems", item.getQuantity());
                        if (!item.getSelectedVariantId().trim().isEmpty()) {
                            product.put("variantid", item.getSelectedVariantId());
                        }

                        products.put(product);
                    }
                }
                if (!giftCartProducts.isEmpty()) {
                    JSONObject product = new JSONObject();
                    product.put("giftid", giftCartProducts.get(0).getGiftId());
                    product.put("productid", giftCartProducts.get(0).getId());
                    data.put("gift", product);
                }

                data.put("products", products);
                data.put("usercomments", comment);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            LaunchFlags flags = LaunchFlags.getInstance();
            if (flags.debugLogging) {
                Log.d(TAG, data.toString());
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());

            saveOrderCall = AppUtils.getApiService(false).createPurchaseOrder(body);
            // The call is kept in saveOrderCall so onPause() can cancel it.
            saveOrderCall.enqueue(new PurchaseOrderCallback(this, c));
        }
    }

    /**
     * Ends the proceed progress state: it hides the bar and restores the button's text and clicks.
     * The visibility check makes a second call do nothing, and the null check covers calls made
     * before the views exist.
     */
    public static void hideProceedProgress(CustomerData customerFragmentRef, Context c) {
        if (customerFragmentRef.proceedProgressBar != null && customerFragmentRef.proceedProgressBar.getVisibility() != View.GONE) {
            customerFragmentRef.proceedProgressBar.setVisibility(View.GONE);
            customerFragmentRef.proceedButton.setText(AppUtils.getString(R.string.proceed_to_payment));
            customerFragmentRef.proceedButton.setClickable(true);
        }
    }

    /**
     * Blanks and disables the proceed button while its bar is shown. Calling it when the bar is
     * already visible does nothing.
     */
    public final void showProceedProgress() {
        if (proceedProgressBar != null && proceedProgressBar.getVisibility() != View.VISIBLE) {
            proceedButton.setText("");
            proceedButton.setClickable(false);
            proceedProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends the discount progress state in the same way as hideProceedProgress, but for the
     * validate button.
     */
    public static void hideDiscountProgress(CustomerData customerFragmentRef, Context c) {
        if (customerFragmentRef.discountProgressBar != null && customerFragmentRef.discountProgressBar.getVisibility() != View.GONE) {
            customerFragmentRef.discountProgressBar.setVisibility(View.GONE);
            customerFragmentRef.discountValidateButton.setText(AppUtils.getString(R.string.validate));
            customerFragmentRef.discountValidateButton.setClickable(true);
        }
    }

    /**
     * Blanks and disables the validate button while a discount request runs.
     */
    public final void showDiscountProgress() {
        if (discountProgressBar != null && discountProgressBar.getVisibility() != View.VISIBLE) {
            discountValidateButton.setText("");
            discountValidateButton.setClickable(false);
            discountProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Brings the order content back by hiding the full-screen progress bar and showing the scroll
     * view again.
     */
    public static void hideOrderProgress(CustomerData customerFragmentRef) {
        if (customerFragmentRef.orderProgressBar != null && customerFragmentRef.orderProgressBar.getVisibility() != View.GONE) {
            customerFragmentRef.orderProgressBar.setVisibility(View.GONE);
            customerFragmentRef.orderScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delegates to hideOrderProgress. It hides only the full-screen progress, not the proceed or
     * discount progress.
     */
    public static void hideProgress(CustomerData customerFragmentRef) {
        hideOrderProgress(customerFragmentRef);
    }

    /**
     * Hides the whole order content behind the progress bar while an order is created or updated.
     */
    public final void showOrderProgress() {
        if (orderProgressBar != null && orderProgressBar.getVisibility() != View.VISIBLE) {
            orderScrollView.setVisibility(View.GONE);
            orderProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears Glide's in-memory image cache when this screen's view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Glide.get(requireContext()).clearMemory();
    }

    /**
     * Drops the host reference taken in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Cancels every stored call and dismisses the stored snackbars. Because each callback returns
     * early for a canceled call, no response is applied to the views while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (saveOrderCall != null) {
            saveOrderCall.cancel();
        }
        if (updateOrderCall != null) {
            updateOrderCall.cancel();
        }
        if (deliveryMethodCall != null) {
            deliveryMethodCall.cancel();
        }
        if (discountValidateCall != null) {
            discountValidateCall.cancel();
        }
        if (discountRemoveCall != null) {
            discountRemoveCall.cancel();
        }
        if (payOrderCall != null) {
            payOrderCall.cancel();
        }
        if (paymentStatusCall != null) {
            paymentStatusCall.cancel();
        }

        // Only the latest no-connection snackbar and the latest payment retry snackbar are
        // dismissed here.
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
        // Whenever onResume() runs, it picks one of three paths. After a payment page was opened, it
        // checks the payment status. With no order yet, it clears the inputs and creates a new
        // order. Otherwise it pushes the current cart and addresses to the existing order.
        if (orderSubmitted) {
            // The order ids are turned into strings to match checkPaymentStatus, and hostActivity
            // is used because the inflater's context is not kept.
            checkPaymentStatus(this.hostActivity, String.valueOf(purchaseOrder.getPurchaseOrderId()), purchaseOrder.getPurchaseOrderIdentifier());
        } else if (purchaseOrder == null) {
            // Starting a fresh order discards the typed discount code and comment, both on screen
            // and in the fields that onSaveInstanceState writes.
            discountCodeInput.getText().clear();
            discountClearIcon.setVisibility(View.GONE);
            discountCode = null;

            commentInput.getText().clear();
            userComments = null;

            // Zeros every total and creates the local purchaseOrder before the create request goes
            // out.
            updateOrderDetails(0L, null, 0d, 0d, 0d, 0d, 0d, 0d, null, 0d, 0d, null);
            saveOrder(this.hostActivity);
        } else {
            // An existing order gets the current cart, addresses and comment, which may have
            // changed while another screen was showing.
            updateOrder(this.hostActivity);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate(). The cart lists and customer ids are restored
        // only from here, never from the arguments.
        outState.putParcelable("customerInfo", customer);
        // The lists and order are written as parcelables, so the restored objects are the ones
        // onCreate reads back.
        outState.putParcelableArrayList("customerAddresses", addresses);
        outState.putParcelable("purchaseOrderData", purchaseOrder);
        outState.putParcelableArrayList("shoppingCartProducts", cartProducts);
        outState.putParcelableArrayList("giftShoppingCartProducts", giftCartProducts);
        outState.putString("customerId", customerId);
        outState.putString("customerIdentifier", customerIdentifier);
        outState.putString("appliedDiscountCode", discountCode);
        outState.putString("userComments", userComments);
        outState.putBoolean("isOrderSubmitted", orderSubmitted);
        outState.putLong("paymentLeavingTimeMs", paymentLeavingTime);
    }

    /**
     * The order was updated with the given addresses: they are shown.
     */
    public final void onPurchaseOrderUpdated(ArrayList<Customer2.Address> updatedAddresses) {
        // Only redraws the address columns. The addresses field itself is not changed here.
        updateAddressViews(updatedAddresses);
    }

    /**
     * Options of a delivery method changed; the method is sent with its options once all of them
     * are chosen.
     */
    @Override
    public void onDeliveryOptionsChanged(String id, boolean allOptionsSelected, Map<String, String> options) {
        // Uses the current order's id and identifier with the host activity as context. The
        // allOptionsSelected flag is passed as enabled, so requestDeliveryMethod sends nothing
        // until the set is complete.
        requestDeliveryMethod(this.hostActivity, purchaseOrder.getPurchaseOrderId(), purchaseOrder.getPurchaseOrderIdentifier(), id, allOptionsSelected, options);
    }

    @Override
    public void onDeliveryMethodSelected(String id) {
        // A plain selection is always sent and carries no options, so the payload has no "options"
        // key.
        requestDeliveryMethod(this.hostActivity, purchaseOrder.getPurchaseOrderId(), purchaseOrder.getPurchaseOrderIdentifier(), id, true, null);
    }

}
