/*
 * Shows the details of one order: it fetches the order by id from the API, then fills the info,
 * address, product and totals views from the response. onAttach binds the host, onCreate restores
 * saved ids or reads the orderId argument, and onCreateView inflates the layout, reads the
 * customer ids from GuestPrefs and binds empty placeholder values. Each onResume starts loadOrder,
 * and each onPause cancels the pending call and dismisses any snackbar. The static showContent and
 * showError helpers switch between the progress bar, the content and a retry snackbar whose action
 * calls loadOrder again. The products list and the VAT adapter's vatRates are refilled in place
 * when a response arrives.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.bumptech.glide.Glide;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import app.ui.Strings;

import java.util.ArrayList;

import app.callbacks.OrderDetailsContract;
import app.callbacks.OrderDetailsHost;
import app.font.FontManager;
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;
import app.ui.adapter.ProductAdapter;
import app.ui.adapter.VatAdapter;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.GuestPrefs;
import app.util.LaunchFlags;
import app.util.FilterUtils;

import shop.model.AppConfig;
import shop.model.ErrorResponse;
import shop.model.Order;
import shop.model.PurchaseOrder;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes itself to ProductAdapter as the OrderDetailsContract implementation, and forwards
 * navigation to the OrderDetailsHost it gets in onAttach.
 */
public class OrderDetailsFragment extends Fragment implements OrderDetailsContract
{
	public static final String TAG = OrderDetailsFragment.class.getSimpleName();

	public Context context;

	/**
	 * onCreate may restore customerId and customerIdentifier from saved state, but onCreateView
	 * overwrites both from GuestPrefs on every view creation, so the stored preferences win.
	 */
	public String customerId, orderId, customerIdentifier;

	/**
	 * Stays null until loadOrder runs with a connection. onPause cancels it, and both callbacks
	 * return early on a cancelled call, so a paused fragment never rebinds its views.
	 */
	@Nullable
	public Call<Order> orderCall;

	/**
	 * Set only by a successful, non-empty response. It is saved with the instance state so that
	 * onCreateView can seed the VAT rows after recreation, before the new response arrives.
	 */
	public Order loadedOrder;

	/**
	 * Restored in onCreate, but onCreateView replaces it with a new empty list that ProductAdapter
	 * receives. The overview therefore fills only when loadOrder's response refills this list in
	 * place.
	 */
	public ArrayList<Order.OrderProduct> products;
	public OrderDetailsHost host;
	public CoordinatorLayout coordinatorLayout;
	/**
	 * Indefinite offline snackbar that loadOrder creates; onPause dismisses it.
	 */
	public Snackbar noConnectionSnackbar;
	/**
	 * Indefinite retry snackbar that showError stores here, so onPause can dismiss it.
	 */
	@Nullable
	public Snackbar retrySnackbar;

	public RecyclerView orderOverviewRecyclerView;
	public ProductAdapter orderOverviewAdapter;

	public RecyclerView vatValuesRecyclerView;
	public VatAdapter vatAdapter;

	public ProgressBar progressBar;

	public RelativeLayout parentLayout;
	public ImageButton backButton;
	public TextView toolbarTitle, actionTitle;
	public ScrollView scrollView;
	public TextView infoTitle, dateText, orderNumberText, paymentStatusText, deliveryAddressTitle, deliveryCompanyName,
		deliveryFullName, deliveryAddressLine1, deliveryAddressLine2, deliveryCountry, billingAddressTitle, billingCompanyName, billingFullName, billingAddressLine1,
		billingAddressLine2, billingCountry, overviewTitle, commentTitle, commentText, deliveryTitle, deliveryValue, discountTitle, discountValue, subtotalExclVatTitle,
		subtotalExclVatValue, totalTitle, totalInclVatSubtitle, totalValue;
	public LinearLayout subtotalExclVatContainer;
	public View divider;

	/**
	 * The attaching context must implement OrderDetailsHost. If it does not, the cast failure is
	 * recorded with Crashlytics and rethrown with a message naming the required interface.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		try
		{
			host = (OrderDetailsHost) requireContext();
		}
		catch (ClassCastException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			throw new ClassCastException(requireContext().toString() + " must implement " + OrderDetailsHost.class.getSimpleName());
		}
	}

	/**
	 * On recreation it restores the five saved values under the keys used by onSaveInstanceState.
	 * On a fresh start it needs an arguments bundle carrying orderId and throws
	 * IllegalArgumentException when there are no arguments at all. A bundle without that key
	 * leaves orderId null.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null)
		{
			products = savedInstanceState.getParcelableArrayList("shoppingCartHistoryProducts");
			orderId = savedInstanceState.getString("orderId");
			customerId = savedInstanceState.getString("customerId");
			customerIdentifier = savedInstanceState.getString("customerIdentifier");
			loadedOrder = savedInstanceState.getParcelable("loadedOrder");
		}
		else
		{
			Bundle argValue = getArguments();
			if(argValue != null)
			{
				orderId = getArguments().getString("orderId");
			}
			else throw new IllegalArgumentException("getArguments() == null");
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The host is told before inflation, on each view creation, that the details screen is
		// about to show.
		host.prepareDetailsScreen();

		View contentView = inflater.inflate(R.layout.fragment_order_details_history, container, false);
		context = inflater.getContext();

		// A missing preference yields null, and that null is passed as is to the order request.
		customerId = GuestPrefs.getInstance().getString2(inflater.getContext(), "customer_id", null);
		customerIdentifier = GuestPrefs.getInstance().getString2(inflater.getContext(), "customer_identifier", null);

		// Snackbars are anchored to this activity-level coordinator, so the hosting activity's
		// layout must contain this id.
		coordinatorLayout = requireActivity().findViewById(R.id.fragment_coordinator_layout);

		parentLayout = contentView.findViewById(R.id.parent_layout);

		backButton = contentView.findViewById(R.id.icon1);
		toolbarTitle = contentView.findViewById(R.id.toolbar_title);
		actionTitle = contentView.findViewById(R.id.action_title);
		scrollView = contentView.findViewById(R.id.order_scroll_view);
		infoTitle = contentView.findViewById(R.id.info_title);
		dateText = contentView.findViewById(R.id.date);
		orderNumberText = contentView.findViewById(R.id.order_number);
		paymentStatusText = contentView.findViewById(R.id.payment_status);
		deliveryAddressTitle = contentView.findViewById(R.id.delivery_address_title);
		deliveryCompanyName = contentView.findViewById(R.id.delivery_address_company_name);
		deliveryFullName = contentView.findViewById(R.id.delivery_address_full_name);
		deliveryAddressLine1 = contentView.findViewById(R.id.delivery_address_address_line_1);
		deliveryAddressLine2 = contentView.findViewById(R.id.delivery_address_address_line_2);
		deliveryCountry = contentView.findViewById(R.id.delivery_address_country);
		billingAddressTitle = contentView.findViewById(R.id.billing_address_title);
		billingCompanyName = contentView.findViewById(R.id.billing_address_company_name);
		billingFullName = contentView.findViewById(R.id.billing_address_full_name);
		billingAddressLine1 = contentView.findViewById(R.id.billing_address_address_line_1);
		billingAddressLine2 = contentView.findViewById(R.id.billing_address_address_line_2);
		billingCountry = contentView.findViewById(R.id.billing_address_country);
		overviewTitle = contentView.findViewById(R.id.overview_title);
		orderOverviewRecyclerView = contentView.findViewById(R.id.order_overview_recyclerview);
		commentTitle = contentView.findViewById(R.id.comment_title);
		commentText = contentView.findViewById(R.id.comment_text);
		deliveryTitle = contentView.findViewById(R.id.delivery_title);
		deliveryValue = contentView.findViewById(R.id.delivery_value);
		discountTitle = contentView.findViewById(R.id.discount_title);
		discountValue = contentView.findViewById(R.id.discount_value);
		subtotalExclVatContainer = contentView.findViewById(R.id.subtotal_excl_vat_container);
		subtotalExclVatTitle = contentView.findViewById(R.id.subtotal_excl_vat_title);
		subtotalExclVatValue = contentView.findViewById(R.id.subtotal_excl_vat_value);
		vatValuesRecyclerView = contentView.findViewById(R.id.vat_values_recyclerview);
		divider = contentView.findViewById(R.id.divider2);
		totalTitle = contentView.findViewById(R.id.total_title);
		totalInclVatSubtitle = contentView.findViewById(R.id.total_incl_vat_subtitle);
		totalValue = contentView.findViewById(R.id.total_value);
		progressBar = contentView.findViewById(R.id.progress_bar);

		parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(inflater.getContext()));
		backButton.setImageResource(FilterUtils.getTriangularLeftIcon());

		// The order comment is hidden for layouts 1 and 3 and shown for every other layout.
		if(AppSettings.getOrderPageLayout() == AppConfig.OrderPageConfig.OrderPageLayout.ORDERPAGE_1 ||
			AppSettings.getOrderPageLayout() == AppConfig.OrderPageConfig.OrderPageLayout.ORDERPAGE_3)
		{
			commentTitle.setVisibility(View.GONE);
			commentText.setVisibility(View.GONE);
		}
		else
		{
			commentTitle.setVisibility(View.VISIBLE);
			commentText.setVisibility(View.VISIBLE);
		}

		FontManager fontManager = FontManager.getInstance();
		Context inflaterContext = inflater.getContext();
		final FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;
		final FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;

		toolbarTitle.setText(AppUtils.getString(R.string.order_details));
		actionTitle.setText(AppUtils.getString(R.string.toolbar_close_button));
		subtotalExclVatTitle.setText(AppUtils.getString(R.string.subtotal_excl_vat_checkout));
		totalTitle.setText(AppUtils.getString(R.string.total_incl_vat_checkout));
		infoTitle.setText(AppUtils.getString(R.string.information));
		deliveryAddressTitle.setText(AppUtils.getString(R.string.delivery_address));
		billingAddressTitle.setText(AppUtils.getString(R.string.billing_address));
		overviewTitle.setText(AppUtils.getString(R.string.overview));
		commentTitle.setText(AppUtils.getString(R.string.order_comment_header));
		deliveryTitle.setText(AppUtils.getString(R.string.delivery_handling));
		discountTitle.setText(AppUtils.getString(R.string.discount));

		// Placeholder binding before any data: each info line shows its label with an empty value,
		// totals show zero, discount and VAT rows are hidden, and both address blocks are hidden.
		// This runs before vatAdapter is created, which works only because null taxAmounts skips
		// the branch that touches vatAdapter.
		bindOrderInfo(null, null, null, null);
		bindTotals(0, 0, 0, null, 0);
		bindAddresses(null, null);

		// The close text is set above but stays hidden here. Only the back button navigates.
		actionTitle.setVisibility(View.GONE);

		toolbarTitle.setTypeface(fontManager.getTypeface(FontManager.FontWeight.BOLD, inflaterContext));

		Strings.applyTypeface(semiBold, inflaterContext, actionTitle);
		Strings.applyTypeface(semiBold, inflaterContext, infoTitle);
		Strings.applyTypeface(regular, inflaterContext, dateText);
		Strings.applyTypeface(regular, inflaterContext, orderNumberText);
		Strings.applyTypeface(regular, inflaterContext, paymentStatusText);
		Strings.applyTypeface(semiBold, inflaterContext, deliveryAddressTitle);
		Strings.applyTypeface(regular, inflaterContext, deliveryCompanyName);
		Strings.applyTypeface(regular, inflaterContext, deliveryFullName);
		Strings.applyTypeface(regular, inflaterContext, deliveryAddressLine1);
		Strings.applyTypeface(regular, inflaterContext, deliveryAddressLine2);
		Strings.applyTypeface(regular, inflaterContext, deliveryCountry);
		Strings.applyTypeface(semiBold, inflaterContext, billingAddressTitle);
		Strings.applyTypeface(regular, inflaterContext, billingCompanyName);
		Strings.applyTypeface(regular, inflaterContext, billingFullName);
		Strings.applyTypeface(regular, inflaterContext, billingAddressLine1);
		Strings.applyTypeface(regular, inflaterContext, billingAddressLine2);
		Strings.applyTypeface(regular, inflaterContext, billingCountry);
		Strings.applyTypeface(semiBold, inflaterContext, overviewTitle);
		Strings.applyTypeface(semiBold, inflaterContext, commentTitle);
		Strings.applyTypeface(regular, inflaterContext, commentText);
		Strings.applyTypeface(regular, inflaterContext, deliveryTitle);
		Strings.applyTypeface(semiBold, inflaterContext, deliveryValue);
		Strings.applyTypeface(regular, inflaterContext, discountTitle);
		Strings.applyTypeface(semiBold, inflaterContext, discountValue);
		Strings.applyTypeface(regular, inflaterContext, subtotalExclVatTitle);
		Strings.applyTypeface(semiBold, inflaterContext, subtotalExclVatValue);
		Strings.applyTypeface(regular, inflaterContext, totalTitle);
		Strings.applyTypeface(regular, inflaterContext, totalInclVatSubtitle);
		totalValue.setTypeface(fontManager.getTypeface(semiBold, inflaterContext));

		// A fresh list for the adapter. loadOrder later clears and refills this same object, so it
		// must not be reassigned once the adapter holds it.
		products = new ArrayList<>();
		orderOverviewAdapter = new ProductAdapter(inflaterContext, products, this);
		orderOverviewRecyclerView.setAdapter(orderOverviewAdapter);
		// With no item animator, notifyDataSetChanged redraws the rows without change animations.
		orderOverviewRecyclerView.setItemAnimator(null);
		Strings.setLinearLayoutManager(RecyclerView.VERTICAL, false, orderOverviewRecyclerView);
		// Turning off nested scrolling keeps this list from consuming nested scroll events on its
		// own.
		orderOverviewRecyclerView.setNestedScrollingEnabled(false);
		// Adds the divider to the overview list and hands back a fresh list for the VAT rows
		DividerStyle dividerStyle = DividerStyle.DEFAULT;
		ArrayList<PurchaseOrder.TaxAmount> vatRates = Strings.addItemDecorationAndCreateList(orderOverviewRecyclerView,
			new DividerDecoration(inflaterContext, dividerStyle.color, dividerStyle.size, dividerStyle.size));
		// After recreation the VAT rows are filled from the restored order, so they show before
		// the new response arrives.
		if((loadedOrder != null) && (loadedOrder.getTaxAmounts() != null))
			vatRates.addAll(loadedOrder.getTaxAmounts());
		vatAdapter = new VatAdapter(inflaterContext, vatRates);
		vatValuesRecyclerView.setAdapter(vatAdapter);
		vatValuesRecyclerView.setItemAnimator(null);
		Strings.setLinearLayoutManager(RecyclerView.VERTICAL, false, vatValuesRecyclerView);

		// Delegates to the host. The lambda reads host when clicked, and onDetach sets host to
		// null.
		backButton.setOnClickListener((View v) -> host.onBackButtonClicked());

		return contentView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Clears Glide's memory cache, which is shared by every image load that uses this Glide
		// instance, not just this screen's.
		Glide.get(requireContext()).clearMemory();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Drops the reference so the detached fragment does not keep its host.
		host = null;
	}

	/**
	 * Cancelling here pairs with the reload in onResume, so each resume issues a fresh request and
	 * a stale response from before the pause is ignored.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if(orderCall != null)
			orderCall.cancel();

		if(noConnectionSnackbar != null)
			noConnectionSnackbar.dismiss();

		if(retrySnackbar != null)
			retrySnackbar.dismiss();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Uses the context stored in onCreateView, which runs before onResume, so the field is
		// already set.
		loadOrder(context, orderId, customerId, customerIdentifier);
	}

	/**
	 * Writes the same keys that onCreate reads back on recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putParcelableArrayList("shoppingCartHistoryProducts", products);
		outState.putString("orderId", orderId);
		outState.putString("customerId", customerId);
		outState.putString("customerIdentifier", customerIdentifier);
		outState.putParcelable("loadedOrder", loadedOrder);
	}

	/**
	 * Only forwards the id to the host; the fragment changes no state of its own.
	 */
	public void openOrder(long id)
	{
		host.openOrder(id);
	}

	/**
	 * With no connection it shows an indefinite snackbar whose action retries with the same
	 * arguments. With a connection it shows the progress bar, starts the request, and binds all
	 * sections on success or shows an error with a retry on failure.
	 */
	public final void loadOrder(Context classContext, String orderId, String customerId, String customerIdentifier)
	{
		if(!ApptonizeApplication.networkState.isConnected())
		{
			noConnectionSnackbar =
				AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection),
					BaseTransientBottomBar.LENGTH_INDEFINITE)
					.setAction(AppUtils.getString(R.string.snackbar_retry),
						view -> loadOrder(classContext, orderId, customerId, customerIdentifier));

			noConnectionSnackbar.show();
		}
		else
		{
			// Swaps content for progress only when progress is not already visible, so a retry
			// during loading leaves the views as they are.
			if((progressBar != null) && (progressBar.getVisibility() != View.VISIBLE))
			{
				scrollView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
			// The request carries the order id plus both customer ids, any of which may be null.
			orderCall = AppUtils.getApiService(false).getUserOrder(orderId, customerId, customerIdentifier);
			orderCall.enqueue(new Callback<Order>()
			{
				@Override
				public void onResponse(Call<Order> call, @NonNull Response<Order> response)
				{
					// A call cancelled in onPause can still reach a callback; returning here stops
					// it from touching views after the pause.
					if(call.isCanceled()) return;
					if(LaunchFlags.getInstance().debugLoggingEnabled)
						Log.d(TAG, Strings.appendIsSuccessful(response, new StringBuilder("UserManagementOrder onResponse, isSuccessful = ")));

					// Progress is hidden before branching so it ends in every outcome; the error
					// branches then hide the content again through showError.
					showContent(OrderDetailsFragment.this);

					if(!response.isSuccessful())
					{
						// The parsed error's message array becomes the toast text through
						// showError.
						ErrorResponse error = AppUtils.parseError(response);
						showError(OrderDetailsFragment.this, classContext, orderId, customerId, customerIdentifier, error.getErrorMessage());
					}
					else if(response.body() != null)
					{
						Order order = response.body();
						loadedOrder = order;

						String dateAdd = null;
						try
						{
							// Parses an ISO-style timestamp with a numeric offset, keeping that
							// offset, and prints it as day, full month name and year. A null or
							// malformed value is recorded, dateAdd stays null, and the date line
							// shows only its label.
							DateTime inputDate = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").withOffsetParsed().parseDateTime(order.getDateAdd());
							dateAdd = DateTimeFormat.forPattern("d MMMM, yyyy").print(inputDate);
						}
						catch(UnsupportedOperationException | IllegalArgumentException | NullPointerException e)
						{
							Strings.recordException(e);
						}
						bindOrderInfo(dateAdd, order.getOrderNumber(), order.getPaymentStatus(), order.getUserComments());
						double deliveryCosts = order.getDeliveryCosts();
						order.getDeliveryCostsEx();
						double discountAmount = order.getDiscountAmount();
						order.getDiscountAmountEx();
						order.getSubtotalAmount();
						double subtotalAmountEx = order.getSubtotalAmountEx();
						ArrayList<PurchaseOrder.TaxAmount> taxAmounts = order.getTaxAmounts();
						double totalAmount = order.getTotalAmount();
						order.getTotalAmountEx();
						bindTotals(deliveryCosts, discountAmount, subtotalAmountEx, taxAmounts, totalAmount);
						bindAddresses(order.getDeliveryAddress(), order.getBillingAddress());
						// Refills the list ProductAdapter holds in place instead of swapping it,
						// then tells the adapter to redraw every row.
						products.clear();
						products.addAll(order.getProducts());
						orderOverviewAdapter.notifyDataSetChanged();
					}
					else
					{
						// A successful status with no body is handled like a failure and gets the
						// generic error text.
						showError(OrderDetailsFragment.this, classContext, orderId, customerId, customerIdentifier, null);
					}
				}

				@Override
				public void onFailure(Call<Order> call, @NonNull Throwable t)
				{
					// Same cancellation guard as onResponse. Network failures show the content
					// area first and then the generic error with a retry.
					if(call.isCanceled()) return;
					if(LaunchFlags.getInstance().errorLoggingEnabled)
						Log.e(TAG, Strings.appendThrowable(t, new StringBuilder("UserManagementOrder onFailure ")));

					showContent(OrderDetailsFragment.this);
					showError(OrderDetailsFragment.this, classContext, orderId, customerId, customerIdentifier, null);
				}
			});
		}
	}

	/**
	 * Static, taking the fragment explicitly. It acts only when the progress bar exists and is not
	 * already GONE, so repeated calls leave the views unchanged.
	 */
	public static void showContent(OrderDetailsFragment orderFragment)
	{
		if((orderFragment.progressBar != null) && (orderFragment.progressBar.getVisibility() != View.GONE))
		{
			orderFragment.progressBar.setVisibility(View.GONE);
			orderFragment.scrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows a long toast, joining the server messages with a comma and newline (messages A and B
	 * give "A,\nB"), or the generic text when errors is null. It then hides the content and shows
	 * an indefinite snackbar whose action reloads with the same arguments.
	 */
	public static void showError(OrderDetailsFragment
		orderFragment, Context classContext, String orderId, String customerId, String customerIdentifier, String[] errors)
	{
		Toast.makeText(classContext, errors == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", errors),
			Toast.LENGTH_LONG).show();

		orderFragment.scrollView.setVisibility(View.GONE);

		// Kept in the fragment field so onPause can dismiss it. A later showError overwrites the
		// reference.
		orderFragment.retrySnackbar =
			AppUtils.makeSnackbar(orderFragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed),
				BaseTransientBottomBar.LENGTH_INDEFINITE)
				.setAction(AppUtils.getString(R.string.snackbar_retry),
					view -> orderFragment.loadOrder(classContext, orderId, customerId, customerIdentifier));

		orderFragment.retrySnackbar.show();
	}

	/**
	 * Each info line is rendered as "label: value". A null value leaves just the label and colon,
	 * and a null comment clears the comment text.
	 */
	public final void bindOrderInfo(@Nullable String date, @Nullable String orderNumber, @Nullable String paymentStatus, @Nullable String comment)
	{
		dateText.setText(String.format("%s: %s", AppUtils.getString(R.string.date), date == null ? "" : date));
		orderNumberText.setText(String.format("%s: %s", AppUtils.getString(R.string.order_number), orderNumber == null ? "" : orderNumber));
		paymentStatusText.setText(String.format("%s: %s", AppUtils.getString(R.string.payment_status), paymentStatus == null ? "" : paymentStatus));
		commentText.setText(comment == null ? "" : comment);
	}

	/**
	 * taxAmounts is a raw list whose entries are cast to PurchaseOrder.TaxAmount. Delivery cost
	 * and total are always shown. The discount row appears for any nonzero amount, including a
	 * negative one.
	 */
	public final void bindTotals(double deliveryCosts, double discountAmount, double subtotalAmountEx,
							ArrayList taxAmounts, double totalAmount)
	{
		deliveryValue.setText(AppUtils.formatPrice(deliveryCosts));

		if(discountAmount != 0)
		{
			discountValue.setText(AppUtils.formatPrice(discountAmount));
			discountTitle.setVisibility(View.VISIBLE);
			discountValue.setVisibility(View.VISIBLE);
		}
		else
		{
			discountTitle.setVisibility(View.GONE);
			discountValue.setVisibility(View.GONE);
		}

		// Layout 3 shows only a plain total, and at most the first tax entry as a subtitle. Every
		// other layout shows the excl-VAT subtotal, the divider and one row per tax entry.
		if (AppSettings.getOrderPageLayout() == AppConfig.OrderPageConfig.OrderPageLayout.ORDERPAGE_3)
		{
			subtotalExclVatContainer.setVisibility(View.GONE);
			vatValuesRecyclerView.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			totalTitle.setText(AppUtils.getString(R.string.total));

			// Uses only the first tax entry. An amount of zero or less, or an empty or null list,
			// makes the subtitle INVISIBLE so it still keeps its space.
			if (taxAmounts != null && !taxAmounts.isEmpty() && (((PurchaseOrder.TaxAmount) taxAmounts.get(0)).getTaxAmount() > 0))
			{
				// Joins the "incl" label, the formatted tax amount and the VAT label with single
				// spaces.
				totalInclVatSubtitle.setText(String.format("%s %s %s", AppUtils.getString(R.string.incl),
					AppUtils.formatPrice(((PurchaseOrder.TaxAmount) taxAmounts.get(0)).getTaxAmount()), AppUtils.getString(R.string.vat)));
				totalInclVatSubtitle.setVisibility(View.VISIBLE);
			}
			else totalInclVatSubtitle.setVisibility(View.INVISIBLE);
		}
		else
		{
			subtotalExclVatContainer.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			// In these layouts the tax breakdown comes from the VAT list, so the subtitle is
			// hidden but keeps its space.
			totalInclVatSubtitle.setVisibility(View.INVISIBLE);
			subtotalExclVatValue.setText(AppUtils.formatPrice(subtotalAmountEx));
			totalTitle.setText(AppUtils.getString(R.string.total_incl_vat_checkout));

			if(taxAmounts != null && !taxAmounts.isEmpty())
			{
				vatValuesRecyclerView.setVisibility(View.VISIBLE);
				// The adapter's own list is replaced in place. This branch runs only for a
				// non-empty list, so vatAdapter must already exist, which holds once onCreateView
				// has finished.
				vatAdapter.vatRates.clear();
				vatAdapter.vatRates.addAll(taxAmounts);
				vatAdapter.notifyDataSetChanged();
			}
			else vatValuesRecyclerView.setVisibility(View.GONE);
		}

		totalValue.setText(AppUtils.formatPrice(totalAmount));
	}

	/**
	 * A null address hides its whole block. When both addresses are present and Address.equals
	 * reports them equal, only the delivery block is shown, under the combined title; otherwise
	 * the billing block is shown separately.
	 */
	public final void bindAddresses(@Nullable Order.Address deliveryAddress, @Nullable Order.Address billingAddress)
	{
		if(deliveryAddress == null)
		{
			deliveryAddressTitle.setVisibility(View.GONE);
			deliveryCompanyName.setVisibility(View.GONE);
			deliveryFullName.setVisibility(View.GONE);
			deliveryAddressLine1.setVisibility(View.GONE);
			deliveryAddressLine2.setVisibility(View.GONE);
			deliveryCountry.setVisibility(View.GONE);
		}

		if(billingAddress == null)
		{
			billingAddressTitle.setVisibility(View.GONE);
			billingCompanyName.setVisibility(View.GONE);
			billingFullName.setVisibility(View.GONE);
			billingAddressLine1.setVisibility(View.GONE);
			billingAddressLine2.setVisibility(View.GONE);
			billingCountry.setVisibility(View.GONE);
		}

		if(deliveryAddress != null)
		{
			// The title is reset on every bind because an earlier bind may have switched it to the
			// combined title.
			deliveryAddressTitle.setText(AppUtils.getString(R.string.delivery_address));
			deliveryCompanyName.setText(deliveryAddress.getCompanyName());
			deliveryFullName.setText(deliveryAddress.getNameFormatted());
			// Street and house number are joined by a space, and a non-null extension adds a space
			// plus the extension: street Main, number 5 and extension a give "Main 5 a", while a
			// null extension gives "Main 5".
			deliveryAddressLine1.setText(String.format("%s %s%s",
				deliveryAddress.getStreet(), deliveryAddress.getHouseNumber(),
				deliveryAddress.getExtension() == null ? "" : " " + deliveryAddress.getExtension()));
			deliveryAddressLine2.setText
				(String.format("%s %s", deliveryAddress.getZipCode(), deliveryAddress.getCity()));
			deliveryCountry.setText(FilterUtils.findCountryNameByCode(deliveryAddress.getCountryCode()));
			deliveryAddressTitle.setVisibility(View.VISIBLE);
			// The company line shows only when the company-name setting is on and the name is
			// neither null nor blank after trimming.
			deliveryCompanyName.setVisibility(AppSettings.isAddCompanyNameToDeliveryAddress2() &&
				(deliveryAddress.getCompanyName() != null) && !deliveryAddress.getCompanyName().trim().isEmpty() ?
				View.VISIBLE : View.GONE);
			deliveryFullName.setVisibility(View.VISIBLE);
			deliveryAddressLine1.setVisibility(View.VISIBLE);
			deliveryAddressLine2.setVisibility(View.VISIBLE);
			deliveryCountry.setVisibility(View.VISIBLE);
		}

		// Runs after the delivery block is bound, so it overrides the billing visibility that the
		// null check above may already have set.
		if(deliveryAddress != null && billingAddress != null && deliveryAddress.equals(billingAddress))
		{
			deliveryAddressTitle.setText(AppUtils.getString(R.string.delivery_billing_address));
			billingAddressTitle.setVisibility(View.GONE);
			billingCompanyName.setVisibility(View.GONE);
			billingFullName.setVisibility(View.GONE);
			billingAddressLine1.setVisibility(View.GONE);
			billingAddressLine2.setVisibility(View.GONE);
			billingCountry.setVisibility(View.GONE);
		}
		else if(billingAddress != null)
		{
			billingCompanyName.setText(billingAddress.getCompanyName());
			billingFullName.setText(billingAddress.getNameFormatted());
			billingAddressLine1.setText(String.format("%s %s%s",
				billingAddress.getStreet(), billingAddress.getHouseNumber(),
				billingAddress.getExtension() == null ? "" : " " + billingAddress.getExtension()));
			billingAddressLine2.setText
				(String.format("%s %s", billingAddress.getZipCode(), billingAddress.getCity()));
			billingCountry.setText(FilterUtils.findCountryNameByCode(billingAddress.getCountryCode()));
			billingAddressTitle.setVisibility(View.VISIBLE);
			// Besides the setting and a non-blank name, the billing company line also requires the
			// shop type to equal the ShopType constant compared here, so it can stay hidden while
			// the delivery one shows.
			billingCompanyName.setVisibility(((AppSettings.getShopType2() ==
				AppConfig.GeneralSettings.ShopType.SHOPIFY) && AppSettings.isAddCompanyNameToDeliveryAddress2() &&
				(billingAddress.getCompanyName() != null) && !billingAddress.getCompanyName().trim().isEmpty()) ?
				View.VISIBLE : View.GONE);
			billingFullName.setVisibility(View.VISIBLE);
			billingAddressLine1.setVisibility(View.VISIBLE);
			billingAddressLine2.setVisibility(View.VISIBLE);
			billingCountry.setVisibility(View.VISIBLE);
		}
	}
}
