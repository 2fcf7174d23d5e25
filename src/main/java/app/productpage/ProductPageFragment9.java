/*
 * Runs a single product page. On every resume it fetches the product from the shop API, by id or
 * else by URL, and fills in the header, prices, stock and delivery labels, option dropdowns, image
 * pager, description, wishlist heart and specifications entry. It then pages related products in
 * batches through a second API call. Option choices come back from the options adapter through the
 * menu callbacks, which switch prices, stock labels, images and the cart button between
 * product-level and variant-level values. The option, variant, image and related lists are shared
 * by reference with their adapters, so they are mutated in place and followed by a notify call.
 * onAttach must set the listener before onCreateView uses it, and onPause cancels both calls so
 * that their callbacks return early.
 */
package app.productpage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.rd.PageIndicatorView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import app.product.options.PageType;
import app.product.options.ProductImagePagerAdapter;
import app.product.options.ProductOptionAdapter;
import app.product.options.RelatedProductAdapter;
import n.a.a.b.d.listeners.FilterListener;
import n.a.a.b.d.listeners.MenuEditListener;
import n.a.a.b.d.listeners.SelectionListener;
import n.a.a.b.d.listeners.StringListListener;
import app.model.cart.CartItem;
import shop.model.AppConfig;
import shop.model.ErrorResponse;
import shop.model.Product;
import shop.model.Product2;
import app.ui.screens.ImageViewerDialog;
import app.ui.Strings;
import app.ui.screens.productpage.base.ProductReviewsFragment;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.EnterpriseDbHelper;
import app.util.FilterUtils;
import app.util.LaunchFlags;
import app.util.ListHeader;
import app.util.ToolbarView;
import app.shopping.api.ShopApi;
import app.cache.CacheManager;
import app.font.FontManager;
import app.shopping.ui.dialog.LoadingDialog;
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;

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

import static app.util.AppUtils.formatDiscount;
import static app.util.AppUtils.formatPrice;
import static app.util.AppUtils.getApi;
import static app.util.AppUtils.makeSnackbar;
import static app.util.AppUtils.parseError;
import static app.util.AppUtils.translate;

/**
 * Fragment for the product page. It acts as the listener for its toolbar, its option adapter and
 * its image and related-product adapters, and sends navigation and count updates to the hosting
 * activity through the listener.
 */
public class ProductPageFragment9 extends ProductReviewsFragment implements StringListListener, SelectionListener, MenuEditListener, ToolbarView.ToolbarListener
{
	public static final String TAG = ProductPageFragment9.class.getSimpleName();
	/**
	 * Upper bound on how many related ids go into one request. With 23 ids the batches starting at
	 * offsets 0, 10 and 20 carry 10, 10 and 3 ids.
	 */
	private static final int RELATED_PRODUCTS_PAGE_SIZE = 10;
	public ProgressBar progressBar;
	public TextView errorMessage;
	public TextView saleBadge;
	public TextView productBrand;
	public TextView productTitle;
	public TextView stockTitle;
	public TextView priceFromTitle;
	public TextView originalPrice;
	public TextView price;
	public RecyclerView productOptionsRecyclerView;
	public Button addToCartButton;
	public TextView inStockInfoTitle;
	public TextView deliveryTimeFrameTitle;
	public LinearLayout deliveryTimeFrameContainer;
	public WebView descriptionWebView;
	public TextView readMoreTitle;
	public FrameLayout shareIconContainer;
	public ImageView shareIcon;
	public FrameLayout likeIconContainer;
	public ImageView likeIcon;
	public RelativeLayout specificationsContainer;
	public TextView specificationsTitle;
	public ImageView specificationsNextIcon;
	public TextView customerReviewsTitle;
	public ImageView customerReviewsNextIcon;
	public RecyclerView relatedRecyclerView;
	public LinearLayout relatedProductsContainer;
	public TextView relatedTitle;
	public TextView relatedSeeAlsoTitle;
	public ToolbarView toolbar;
	public EnterpriseDbHelper cart;
	public ViewPager viewPager;
	public LoadingDialog progressDialog;
	public ScrollView scrollView;
	public CoordinatorLayout coordinatorLayout;
	public ProductOptionAdapter optionsAdapter;
	public RelatedProductAdapter relatedAdapter;
	public ProductImagePagerAdapter imagesAdapter;
	/**
	 * Stays null until a product response arrives or a saved product is restored. Several click
	 * handlers read it directly.
	 */
	public Product2 product;
	/**
	 * Taken from the arguments or the saved state. loadProduct uses it when it is above 0 and
	 * otherwise falls back to productUrl.
	 */
	public long productId;
	public String productUrl;
	public boolean isDescriptionExpanded = false;
	/**
	 * Set when a related page arrives, as the current list size plus the number of products in the
	 * response.
	 */
	public int loadedRelatedProductsListSize = 0;
	/**
	 * Index into relatedProductsIds where the next batch starts. It advances by the requested
	 * batch size, not by the number of products returned.
	 */
	public int relatedProductsLoadingOffset = 0;
	public boolean isRelatedProductsLoading = false;
	public boolean isRelatedProductsListFinished = false;
	/**
	 * Saved and restored with the instance state, so the view_item analytics event is logged once
	 * per fragment rather than once per load or rotation.
	 */
	public boolean isFirebaseAnalyticsViewItemSent = false;
	public ArrayList<String> productImages;
	public long[] relatedProductsIds;
	public ArrayList<Product2.ProductOption> productOptions;
	public ArrayList<Product2.ProductVariant> productVariants;
	/**
	 * While a later related page is loading, this list can end with a null placeholder item that
	 * the adapter shows as a loading row.
	 */
	public ArrayList<Product> relatedProducts;
	/**
	 * Set in onAttach. onResume passes it as the context to loadProduct.
	 */
	public FragmentActivity activity;
	/**
	 * The hosting activity, cast in onAttach and set to null in onDetach. onShortLinkCreated uses
	 * the null value to ignore late results.
	 */
	public FilterListener listener;
	public ConstraintLayout viewPagerContainer;
	public PageIndicatorView viewPagerDotsIndicator;
	public RelativeLayout parentLayout;
	/**
	 * Both calls are kept in fields so that onPause can cancel them.
	 */
	public Call<Product2> productCall;
	public Call<ArrayList<Product>> relatedProductsCall;
	/**
	 * The snackbars are kept in fields so that onPause can dismiss any that are still on screen.
	 */
	public Snackbar snackbarRequestError;
	public Snackbar snackbarLoadError;
	public Snackbar snackbarNoConnection;
	public Snackbar snackbarAddedToCart;

	/**
	 * Static handler for a failed related-products request. It shows a long toast with the server
	 * messages joined by a comma and newline, so ["a","b"] becomes "a,\nb", or a generic text when
	 * there are none. It hides the related section and shows an indefinite snackbar whose retry
	 * requests the same ids, offset and count again.
	 */
	public static void showRelatedError(final ProductPageFragment9 fragment, final Context context, final long[] relatedIds, final int offset, final int numberOfProducts, String[] errorMessages)
	{
		Toast.makeText(context, errorMessages == null ? translate(R.string.error_loading_data_text) : TextUtils.join(",\n", errorMessages), Toast.LENGTH_LONG).show();
		fragment.relatedProductsContainer.setVisibility(View.GONE);
		fragment.snackbarRequestError = makeSnackbar(fragment.coordinatorLayout, translate(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
		fragment.snackbarRequestError.setAction(translate(R.string.snackbar_retry), (v) -> fragment.loadRelatedProducts(context, relatedIds, offset, numberOfProducts));
		fragment.snackbarRequestError.show();
	}

	/**
	 * Does nothing while the bar is already GONE, so the several callbacks that call it can do so
	 * repeatedly. Otherwise it swaps the progress bar for the scroll view.
	 */
	public static void hideProgress(final ProductPageFragment9 productPageFragment9)
	{
		if (productPageFragment9.progressBar != null && productPageFragment9.progressBar.getVisibility() != View.GONE)
		{
			productPageFragment9.progressBar.setVisibility(View.GONE);
			productPageFragment9.scrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends the product request and fills the whole page from the response. The callback resets
	 * the option lists, the description state and the related-products paging, then starts the
	 * first related batch. Because onResume calls this on each resume, every step that fills a
	 * list clears it first.
	 */
	public final void loadProduct(final Context context, final Long productId, final String productUrl)
	{
		// With no connection, no request is sent and the loading state is not shown. The retry
		// action calls this method again with the same arguments.
		if (!ApptonizeApplication.networkMonitor.isConnected())
		{
			snackbarNoConnection = makeSnackbar(coordinatorLayout, translate(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
			snackbarNoConnection.setAction(translate(R.string.snackbar_retry), (v) -> loadProduct(context, productId, productUrl));
			snackbarNoConnection.show();
			return;
		}

		// Hides the content and any error text behind the progress bar before the request is
		// chosen, so the id/URL error path below also starts from this state.
		showLoading();
		final ShopApi shopApi = getApi(false);
		/*
		  Get the product from the ShopApi interface
		 */
		if (productId != null && productId > 0)
		{
			// An id of 0, which Bundle.getLong returns for a missing key, falls through to the URL
			// request.
			productCall = shopApi.getProductById(productId);
		}
		else
			if (productUrl != null)
			{
				productCall = shopApi.getProductByUrl(productUrl);
			}
			else
			{
				// Neither an id nor a URL is available, so the generic error and its retry
				// snackbar are shown without sending a request.
				showProductError(context, productId, productUrl, null);
				return;
			}

		/*
		  Process the response from the REST API
		 */
		productCall.enqueue(new Callback<Product2>()
		{
			@Override
			public void onResponse(Call<Product2> call, final Response<Product2> response)
			{
				// A canceled call still reaches this callback, so it returns early to avoid
				// touching views after onPause has canceled the request.
				if (call.isCanceled())
				{
					return;
				}
				if (LaunchFlags.getInstance().debugLoggingEnabled)
				{
					Log.d(TAG, "LoadingProduct " + "onResponse, " + "isSuccessful = " + response.isSuccessful());
				}
				// Runs before the success check, so the error paths below also start from a
				// visible scroll view, which showProductError then hides again.
				hideProgress(ProductPageFragment9.this);
				if (response.isSuccessful())
				{
					if (response.body() != null)
					{
						product = response.body();
						// Guarded by the saved flag so reloads on resume and restores do not log
						// view_item again. The brand is sent both as its id and as its name.
						if (!isFirebaseAnalyticsViewItemSent)
						{
							final Bundle bundle = new Bundle();
							bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "product");
							bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(product.getId()));
							bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
							bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, String.valueOf(product.getBrandId()));
							bundle.putString("item_brand_name", product.getBrand());
							FilterUtils.logAnalyticsEvent(context, FirebaseAnalytics.Event.VIEW_ITEM, bundle);
							isFirebaseAnalyticsViewItemSent = true;
						}
						// Saves the product id as recently viewed, except under the first
						// recently-viewed style.
						if (AppSettings.getRecentlyViewedStyle2() != AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1)
						{
							cart.saveRecentlyViewed(product.getId());
						}
						/*
						  Load product details
						 */
						if (AppSettings.getTopBarProductPageStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_20
								&& AppSettings.getTopBarProductPageStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_21
								&& AppSettings.getTopBarProductPageStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21)
						{
							// The three listed top bar styles show only the brand as the title.
							// Every other style shows the full title with the plain name as
							// subtitle.
							toolbar.setTitleAndSubtitle(product.getFullTitle(), product.getName());
						}
						else
						{
							toolbar.setTitle(product.getBrand());
						}
						toolbar.setBrand(product.getBrand());
						// The badge needs both the sale-label setting and a product on sale. Its
						// discount text is set even while it is hidden.
						saleBadge.setVisibility(AppSettings.isProductShowSaleLabel() && product.isSale() ? View.VISIBLE : View.GONE);
						saleBadge.setText(formatDiscount(product.getDiscountPercentage()));
						// A brand made only of spaces counts as missing and hides the label.
						if (product.getBrand() != null && !product.getBrand().trim().isEmpty())
						{
							productBrand.setText(product.getBrand());
							productBrand.setVisibility(View.VISIBLE);
						}
						else
						{
							productBrand.setVisibility(View.GONE);
						}
						productTitle.setText(product.getFullTitle() == null ? "" : product.getFullTitle());
						// Product-level prices. A zero original price hides the struck original
						// price, and many prices shows the "from" prefix.
						updatePrices(product.getOriginalPrice(), product.getPrice(), product.isManyPrices());
						updateDeliveryInfo(product.getDeliveryTimeFrame(), product.getVariants());
						/*
						  Get the product images as an ArrayList of image URLs (as Strings)
						 */
						final ArrayList<String> imageUrls = getImageUrls(product.getImages());
						// An empty image list becomes one empty URL, so the pager still has a
						// single page.
						updateImages(imageUrls);
						/* Handle rating, cart button state, and stock state */
						final float averageRating = product.getAverageRating();
						ratingBar.setRating(averageRating);
						// The cart button and the in-stock title are enabled unless every variant
						// is unavailable, as judged by FilterUtils.
						setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(product.getVariants()));
						updateStockTitle(!FilterUtils.allVariantsUnavailable(product.getVariants()));
						
						// The lists are cleared and the adapter notified before they are refilled,
						// so a reload on resume does not stack a second copy of the options.
						productOptions.clear();
						productVariants.clear();
						optionsAdapter.notifyDataSetChanged();
						if (product.getOptions() != null && !product.getOptions().isEmpty() && product.getVariants() != null && !product.getVariants().isEmpty())
						{
							// The fragment keeps its own copies in the lists shared with the
							// adapter. addToCart checks these lists and onSaveInstanceState stores
							// them.
							productOptions.addAll(product.getOptions());
							productVariants.addAll(product.getVariants());
							optionsAdapter.setData(product.getOptions(), product.getVariants());
							// When some option has only one value and the single-variant dropdown
							// setting is off, the single-value options are preselected; the options
							// list is hidden entirely only when every option is single-valued.
							if (FilterUtils.hasSingleValueOption(product.getOptions(), product.getVariants()) && !AppSettings.isShowDropdownForSingleVariant2())
							{
								productOptionsRecyclerView.setVisibility(FilterUtils.allOptionsSingleValued(product.getOptions(), product.getVariants()) ? View.GONE : View.VISIBLE);
								Strings.sendVariants(product, product.getOptions(), optionsAdapter);
							}
							else
							{
								/* Otherwise, show the dropdown menu. */
								productOptionsRecyclerView.setVisibility(View.VISIBLE);
								// The dropdown is shown here even when every option has a single
								// value. In that case the low-stock label is taken from the first
								// variant.
								if (FilterUtils.allOptionsSingleValued(product.getOptions(), product.getVariants()))
								{
									updateLowStockLabel(product.getVariants().get(0));
								}
							}
						}
						else
						{
							// Without both options and variants the lists stay empty, so addToCart
							// skips the selection check.
							productOptionsRecyclerView.setVisibility(View.GONE);
						}
						/*
						  Display read more button
						 */
						isDescriptionExpanded = false;
						// Every load starts collapsed, matching the toggle handler set in
						// onCreateView.
						readMoreTitle.setText(translate(R.string.read_more));
						// Descriptions longer than 200 are rendered truncated to 200 with a
						// read-more link, for example a length of 350. Lengths from 1 to 200 are
						// rendered in full with no link. A length of 0 hides both views.
						if (product.getDescriptionLength(true) != 0)
						{
							if (product.getDescriptionLength(true) > 200)
							{
								// With a null base URL the HTML is loaded as plain data, using the
								// given MIME type and encoding.
								descriptionWebView.loadDataWithBaseURL(null, product.getDescriptionFormatted(context, 200, true), "text/html", "UTF-8", null);
								descriptionWebView.setVisibility(View.VISIBLE);
								readMoreTitle.setVisibility(View.VISIBLE);
							}
							else
							{
								descriptionWebView.loadDataWithBaseURL(null, product.getDescriptionFormatted(context, 0, true), "text/html", "UTF-8", null);
								descriptionWebView.setVisibility(View.VISIBLE);
								readMoreTitle.setVisibility(View.GONE);
							}
						}
						else
						{
							descriptionWebView.setVisibility(View.GONE);
							readMoreTitle.setVisibility(View.GONE);
						}
						/* Update heart icon state */
						if (cart.isInWishlist(product.getId()))
						{
							// The heart icon on the page and the toolbar heart are set together,
							// so both match the wishlist.
							likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
							toolbar.setHeartState(true);
						}
						else
						{
							likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
							toolbar.setHeartState(false);
						}
						/* Show/hide specifications container */
						if (product.getSpecifications() == null || product.getSpecifications().isEmpty())
						{
							specificationsContainer.setVisibility(View.GONE);
						}
						else
						{
							specificationsContainer.setVisibility(View.VISIBLE);
						}
						
						/* Initialize related products loader */
						isRelatedProductsLoading = false;
						// Paging is reset together with the list. Without this the guard below
						// would not start the first batch on a reload.
						isRelatedProductsListFinished = false;
						relatedProductsLoadingOffset = 0;
						relatedProductsIds = null;
						loadedRelatedProductsListSize = 0;
						relatedProducts.clear();
						relatedAdapter.notifyDataSetChanged();
						
						if (product.getRelatedProductsIds() == null || product.getRelatedProductsIds().length == 0)
						{
							/* Hide the related products container if 'relatedProductsIds' are not available */
							relatedProductsContainer.setVisibility(View.GONE);
						}
						else
							{
								/* Show the related products container and retrieve related products into memory by their ids */
								relatedProductsContainer.setVisibility(View.VISIBLE);
								// The ids are stored so that later batches and the see-also click
								// can reuse them.
								final long[] relatedIds = product.getRelatedProductsIds();
								/* Save relatedProductsIds */
								relatedProductsIds = relatedIds;
								// Right after the reset above this guard passes, so the first
								// batch always starts at offset 0 with the page size.
								if (!isRelatedProductsLoading && !isRelatedProductsListFinished && relatedProductsLoadingOffset == 0 && relatedIds.length != 0 && relatedProducts.isEmpty())
								{
									loadRelatedProducts(context, relatedProductsIds, relatedProductsLoadingOffset, RELATED_PRODUCTS_PAGE_SIZE);
								}
							}
					}
					else
					{
						// A successful response with an empty body is treated like a failure.
						showProductError(context, productId, productUrl, null);
					}
				}
				else
				{
					// The error body is parsed into messages that are shown as the error text.
					ErrorResponse errorResponse = parseError(response);
					showProductError(context, productId, productUrl, errorResponse.getErrorMessage());
				}
			}

			@Override
			public void onFailure(Call<Product2> call, Throwable t)
			{
				if (call.isCanceled())
				{
					return;
				}
				if (LaunchFlags.getInstance().errorLoggingEnabled)
				{
					Log.e(TAG, "LoadingProduct " + "onFailure " + t.getMessage());
				}
				hideProgress(ProductPageFragment9.this);
				// Network and parse failures show the generic error text with a retry action.
				showProductError(context, productId, productUrl, null);
			}
		});
	}

	/**
	 * Requests one batch of related products by id, starting at offset. It shows a placeholder row
	 * when items are already listed, or the page progress bar for the first batch. On success it
	 * advances the offset, marks the list finished once every id has been requested, and appends
	 * the products on the UI queue.
	 */
	public final void loadRelatedProducts(final Context context, final long[] ids, final int offset, final int numberOfProducts)
	{
		if (!ApptonizeApplication.networkMonitor.isConnected())
		{
			snackbarNoConnection = makeSnackbar(coordinatorLayout, translate(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
			// As in loadProduct, the retry action reissues the same batch. The loading flag is not
			// set on this path.
			snackbarNoConnection.setAction(translate(R.string.snackbar_retry), (v) -> loadRelatedProducts(context, ids, offset, numberOfProducts));
			snackbarNoConnection.show();
			return;
		}
		
		// Set before the request. The callbacks and onPause clear it.
		isRelatedProductsLoading = true;
		/* Show loading indicator */
		if (!relatedProducts.isEmpty())
		{
			// The list change is posted to the RecyclerView's queue because RecyclerView rejects
			// adapter updates made while it is computing layout or scrolling.
			relatedRecyclerView.post(() -> {
				/* Add a null placeholder item at the end of the list */
				relatedProducts.add(null);
				relatedAdapter.notifyItemInserted(relatedProducts.size() - 1);
			});
		}
		else
		{
			// For the first batch, the shared progress bar is used and the page content is hidden
			// until hideProgress runs.
			showLoading();
		}
		/* Generate JSON Object from ids to be sent to REST API */
		final JSONObject jsonObject = new JSONObject();
		try
		{
			final JSONArray ids2 = new JSONArray();
			// Collects at most numberOfProducts ids from offset on and stops at the end of the
			// array. With 23 ids, offset 20 and count 10, only indexes 20 to 22 are sent, as
			// {"ids":[...three ids]}.
			for (int i = 0; i < numberOfProducts; i++)
			{
				int index = i + offset;
				if (index < ids.length)
				{
					ids2.put(ids[index]);
				}
				else break;
			}
			jsonObject.put("ids", ids2);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// The OkHttp 3 form of RequestBody.create, which takes the media type first and then the
		// JSON text.
		final RequestBody relatedIdsJson = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

		relatedProductsCall = getApi(false).getProductsByIds(relatedIdsJson);
		relatedProductsCall.enqueue(new Callback<ArrayList<Product>>()
		{
			@Override
			public void onResponse(Call<ArrayList<Product>> call, final Response<ArrayList<Product>> response)
			{
				if (call.isCanceled())
				{
					return;
				}
				if (LaunchFlags.getInstance().debugLoggingEnabled)
				{
					Log.d(TAG, "LoadingRelatedProducts " + "onResponse, " + "isSuccessful = " + response.isSuccessful());
				}
				// Cleared before the error handling, so a retry from the snackbar can start a new
				// request.
				isRelatedProductsLoading = false;
				/* Hide loading indicator */
				if (!relatedProducts.isEmpty())
				{
					// This runs on the same queue as the posted insertion, so it removes the
					// trailing null after it was added.
					relatedRecyclerView.post(() -> {
						/* Remove last, null element of the related products ArrayList */
						relatedProducts.remove(relatedProducts.size() - 1);
						relatedAdapter.notifyItemRemoved(relatedProducts.size());
					});
				}
				else
				{
					hideProgress(ProductPageFragment9.this);
				}

				if (response.isSuccessful())
				{
					if (response.body() != null)
					{
						// With 23 ids, offset 20 and count 10, the offset becomes 30, which is at
						// least 23, so the list is finished.
						relatedProductsLoadingOffset = relatedProductsLoadingOffset + numberOfProducts;
						isRelatedProductsListFinished = relatedProductsLoadingOffset >= ids.length;
						loadedRelatedProductsListSize = relatedProducts.size() + response.body().size();
						// The products are appended on the RecyclerView queue, after the posted
						// placeholder removal.
						relatedRecyclerView.post(() -> onRelatedProductsLoaded(response));
					}
					else
					{
						// A successful response with an empty body shows the related error and its
						// retry.
						showRelatedError(ProductPageFragment9.this, context, ids, offset, numberOfProducts, null);
					}
				}
				else
				{
					ErrorResponse errorResponse = parseError(response);
					showRelatedError(ProductPageFragment9.this, context, ids, offset, numberOfProducts, errorResponse.getErrorMessage());
				}
			}

			@Override
			public void onFailure(Call<ArrayList<Product>> call, Throwable t)
			{
				if (call.isCanceled())
				{
					return;
				}
				if (LaunchFlags.getInstance().errorLoggingEnabled)
				{
					Log.e(TAG, "LoadingRelatedProducts " + "onFailure " + t.getMessage());
				}
				// The failure path resets the loading flag and removes the placeholder in the same
				// way as onResponse.
				isRelatedProductsLoading = false;
				/* Hide loading indicator */
				if (!relatedProducts.isEmpty())
				{
					relatedRecyclerView.post(() ->
					{
						/* Remove last, null element of the related products ArrayList */
						relatedProducts.remove(relatedProducts.size() - 1);
						relatedAdapter.notifyItemRemoved(relatedProducts.size());
					});
				}
				else
				{
					hideProgress(ProductPageFragment9.this);
				}
				showRelatedError(ProductPageFragment9.this, context, ids, offset, numberOfProducts, null);
			}

			// Runs through the post in onResponse. It appends the batch and redraws every related
			// item.
			public void onRelatedProductsLoaded(Response<ArrayList<Product>> response)
			{
				/* Add the newly loaded products to the relatedProducts ArrayList */
				relatedProducts.addAll(response.body());
				/* Update product item UI */
				relatedAdapter.notifyDataSetChanged();
				/* Hide related products container if the related products list is empty and there aren't more relatedProductsIds to load */
				if (relatedProducts.isEmpty())
				{
					// The section is hidden only when no products came back and no ids are left.
					// An empty batch with ids still pending keeps it visible.
					if (isRelatedProductsListFinished)
					{
						relatedProductsContainer.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Builds a long dynamic link for the product's website URL, with social tags for title, short
	 * description and first image. It then asks for a short link in the background, and
	 * onShortLinkCreated handles the result. A missing link domain only shows a toast.
	 */
	public final void shareProduct(final Context context)
	{
		if (AppSettings.getDynamicLinkDomain2().isEmpty())
		{
			Toast.makeText(context, translate(R.string.error_fdl_domain_missing), Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (!ApptonizeApplication.networkMonitor.isConnected())
			{
				// This snackbar is not stored in a field, so onPause does not dismiss it.
				makeSnackbar(coordinatorLayout, translate(R.string.snackbar_no_connection), Snackbar.LENGTH_LONG).show();
			}
			else if (product != null)
			{
				// If the website URL gives no Uri, or no product is loaded yet, the method returns
				// with no feedback.
				final Uri link = FilterUtils.buildUri(product.getWebsiteUrl(), true);
				if (link != null)
				{
					Uri image = null;
					if (product.getImages() != null && !product.getImages().isEmpty())
					{
						image = FilterUtils.buildUri(product.getImages().get(0).getImgUrl(), true);
					}
					
					// When there is no image, Uri.EMPTY is passed to the social tag builder.
					final DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
							.setLink(link)
							.setDomainUriPrefix(AppSettings.getDynamicLinkDomain2())
							.setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
							.setIosParameters(new DynamicLink.IosParameters.Builder(AppSettings.getDynamicLinkIosIbi2()).setAppStoreId(AppSettings.getDynamicLinkIosIsi2()).build())
							.setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setTitle(product.getFullTitle()).setDescription(product.getShortDescription()).setImageUrl(image == null ? Uri.EMPTY : image).build())
							.buildDynamicLink();
					
					final String loadingDialogTitle = translate(R.string.please_wait);
					final String loadingDialogMessage = translate(R.string.creating_short_link);
					// The dialog is only configured and shown when it is not already on screen, so
					// repeated share taps show it once.
					if (progressDialog != null && !progressDialog.isShowing())
					{
						progressDialog.setTitle(loadingDialogTitle);
						progressDialog.setMessage(loadingDialogMessage);
						progressDialog.show();
					}
					// The completion listener runs later, possibly after the fragment is detached,
					// which is why onShortLinkCreated checks the listener first.
					FirebaseDynamicLinks.getInstance().createDynamicLink()
							.setLongLink(dynamicLink.getUri())
							.buildShortDynamicLink(1)
							.addOnCompleteListener(task -> onShortLinkCreated(context, dynamicLink, task));
				}
			}
		}
	}

	/**
	 * Maps images to their URLs in the same order. A null or empty input gives an empty list,
	 * which updateImages turns into one empty page.
	 */
	public final ArrayList<String> getImageUrls(ArrayList<Product2.ProductImage> images)
	{
		final ArrayList<String> imageUrls = new ArrayList<>();
		if (images != null && !images.isEmpty())
		{
			for (Product2.ProductImage image : images)
			{
				imageUrls.add(image.getImgUrl());
			}
		}
		return imageUrls;
	}

	/**
	 * Dismisses the progress dialog and shares the short link. If shortening failed, it shows a
	 * toast and shares the long link instead, so sharing still goes ahead.
	 */
	public void onShortLinkCreated(final Context context, final DynamicLink dynamicLink, final Task<ShortDynamicLink> task)
	{
		// Once onDetach has cleared the listener, the fragment is detached, so a short link that
		// completes late is ignored.
		if (listener == null)
		{
			return;
		}
		/* Dismiss 'creating shortLink' progress dialog */
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}

		if (task.isSuccessful())
		{
			Uri shortLink = task.getResult().getShortLink();
			task
					.getResult().getPreviewLink();

			startShareIntent(context, shortLink.toString());
		}
		else
		{
			Toast.makeText(context, translate(R.string.error_creating_short_link), Toast.LENGTH_SHORT).show();
			startShareIntent(context, dynamicLink.getUri().toString());
		}
	}

	/**
	 * Stores the activity and casts it to FilterListener, setting both the listener and the
	 * inherited reviews presenter. A host of the wrong type is recorded to Crashlytics and
	 * rethrown with a message naming the interface.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		activity = getActivity();
		try
		{
			reviewsPresenter = listener = (FilterListener) getActivity();
		}
		catch (ClassCastException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			throw new ClassCastException(getActivity().toString()
					+ " must implement "
					+ FilterListener.class.getSimpleName());
		}
	}

	/**
	 * After a restore, all page state comes back from the Bundle. Otherwise the id and URL come
	 * from the arguments, and a missing arguments Bundle throws.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Each key read here must match the key written in onSaveInstanceState.
			productId = savedInstanceState.getLong("productId");
			productUrl = savedInstanceState.getString("productUrl");
			product = savedInstanceState.getParcelable("loadedProduct");
			productImages = savedInstanceState.getStringArrayList("productImages");
			relatedProductsIds = savedInstanceState.getLongArray("relatedProductsIds");
			productOptions = savedInstanceState.getParcelableArrayList("productOptions");
			productVariants = savedInstanceState.getParcelableArrayList("productVariants");
			isDescriptionExpanded = savedInstanceState.getBoolean("isDescriptionExpanded");
			loadedRelatedProductsListSize = savedInstanceState.getInt("loadedRelatedProductsListSize");
			// The related products list is restored from CacheManager using the UUID key written
			// in onSaveInstanceState, not from the Bundle itself, so the key name must match the one used when
			// saving.
			relatedProducts = CacheManager.inflate(savedInstanceState.getString("loadedRelatedProducts-uuid"), Product.CREATOR);
			relatedProductsLoadingOffset = savedInstanceState.getInt("relatedProductsLoadingOffset");
			isRelatedProductsLoading = savedInstanceState.getBoolean("isRelatedProductsLoading");
			isRelatedProductsListFinished = savedInstanceState.getBoolean("isRelatedProductsListFinished");
			isFirebaseAnalyticsViewItemSent = savedInstanceState.getBoolean("isFirebaseAnalyticsViewItemSent");
		}
		else
		{
			final Bundle fragmentArguments = getArguments();
			if (fragmentArguments != null)
			{
				// getLong returns 0 when the key is absent, which makes loadProduct use the URL.
				productId = fragmentArguments.getLong("productId");
				productUrl = getArguments().getString("productUrl");
			}
			else
			{
				// The fragment cannot work without its arguments, so creating it without any fails
				// at once.
				throw new IllegalArgumentException("getArguments() == null");
			}
		}
	}

	/**
	 * Builds the toolbar and optional header, binds every view, applies colours, fonts and
	 * translations, and creates the adapters together with the lists they share. The new lists
	 * made here replace any restored in onCreate, and loadProduct from onResume then fills them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Uses the listener set in onAttach, so this runs only after attachment.
		listener.onProductPageShown();

		final View rootView = inflater.inflate(R.layout.fragment_productpage_2, container, false);
		// The helper is created per view and is used for both wishlist and cart reads and writes.
		cart = new EnterpriseDbHelper(inflater.getContext());
		/*
		  Initialize views
		 */
		final ToolbarView.Builder toolbarBuilder = new ToolbarView.Builder();
		/*
		  UI
		 */
		toolbarBuilder.container = rootView.findViewById(R.id.toolbar_container);
		toolbarBuilder.contentView = rootView.findViewById(R.id.productpage_scroll_view);
		toolbarBuilder.inflater = inflater;
		toolbarBuilder.context = inflater.getContext();
		/*
		  Type
		 */
		toolbarBuilder.type = AppSettings.getTopBarProductPageStyle();
		toolbarBuilder.mode = ToolbarView.ToolbarMode.PRODUCT;
		/*
		  Wishlist and shopping cart
		 */
		toolbarBuilder.wishlistCount = cart.getWishlistCount();
		toolbarBuilder.cartCount = cart.getShoppingCartCount();
		toolbarBuilder.listener = this;
		/*
		  Listeners
		 */
		toolbarBuilder.longClickListener = () -> shareProduct(inflater.getContext());
		// Returns while no product is loaded. Otherwise it toggles the wishlist, syncs both heart
		// icons, then pushes the new counts to the toolbar and the activity.
		toolbarBuilder.heartListener = () ->
		{
			if (product == null) return;
			if (cart.isInWishlist(product.getId()))
			{
				cart.removeFromWishlist(product.getId());
				likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
				toolbar.setHeartState(false);
			}
			else
			{
				cart.addModelToWishlist(product);
				likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
				toolbar.setHeartState(true);
			}
			toolbar.setCounts(cart.getWishlistCount(), cart.getShoppingCartCount());
			listener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());
		};
		toolbar = new ToolbarView(toolbarBuilder);
		/*
		  Initialize header view
		 */
		if (AppSettings.getProductHeaderStyle() != null)
		{
			// The header is built only when a product header style is set. Its instance is not
			// kept, because the constructor inflates it into the given parent.
			final ListHeader.Builder headerBuilder = new ListHeader.Builder();
			/*
			  UI
			 */
			headerBuilder.parent = rootView.findViewById(R.id.page_header_container);
			headerBuilder.inflater = inflater;
			headerBuilder.context = inflater.getContext();
			/*
			  Type
			 */
			headerBuilder.type = AppSettings.getProductHeaderStyle();
			headerBuilder.style = ListHeader.HeaderStyle.PRODUCT;
			/* Listeners */
			headerBuilder.listener = filterType -> listener.openPageBlock(filterType);
			headerBuilder.item = AppUtils.getCustomContent().getHeaderStyleProductPageHeader();
			// The header's block clicks are passed on to the listener's openPageBlock.
			new ListHeader(headerBuilder);
		}
		// Looked up in the activity rather than the inflated view, so snackbars attach to the
		// activity's coordinator layout.
		coordinatorLayout = getActivity().findViewById(R.id.fragment_coordinator_layout);
		parentLayout = rootView.findViewById(R.id.parent_layout);
		scrollView = rootView.findViewById(R.id.productpage_scroll_view);
		viewPagerContainer = rootView.findViewById(R.id.view_pager_container);
		viewPager = rootView.findViewById(R.id.view_pager);
		viewPagerDotsIndicator = rootView.findViewById(R.id.view_pager_dots_indicator);
		saleBadge = rootView.findViewById(R.id.sale_badge);
		productBrand = rootView.findViewById(R.id.product_brand);
		productTitle = rootView.findViewById(R.id.product_title);
		stockTitle = rootView.findViewById(R.id.stock_title);
		priceFromTitle = rootView.findViewById(R.id.price_from_title);
		originalPrice = rootView.findViewById(R.id.original_price);
		price = rootView.findViewById(R.id.price);
		productOptionsRecyclerView = rootView.findViewById(R.id.product_options_recyclerview);
		addToCartButton = rootView.findViewById(R.id.add_to_cart);
		inStockInfoTitle = rootView.findViewById(R.id.in_stock_info_title);
		deliveryTimeFrameContainer = rootView.findViewById(R.id.deliverytimeframe_info_container);
		deliveryTimeFrameTitle = rootView.findViewById(R.id.deliverytimeframe_info_title);
		descriptionWebView = rootView.findViewById(R.id.description_web_view);
		readMoreTitle = rootView.findViewById(R.id.read_more_title);
		shareIconContainer = rootView.findViewById(R.id.share_icon_container);
		shareIcon = rootView.findViewById(R.id.share_icon);
		likeIconContainer = rootView.findViewById(R.id.like_icon_container);
		likeIcon = rootView.findViewById(R.id.like_icon);
		specificationsContainer = rootView.findViewById(R.id.specifications_container);
		specificationsTitle = rootView.findViewById(R.id.specifications_title);
		specificationsNextIcon = rootView.findViewById(R.id.specifications_next_icon);
		customerReviewsTitle = rootView.findViewById(R.id.customer_reviews_title);
		customerReviewsNextIcon = rootView.findViewById(R.id.customer_reviews_next_icon);
		relatedProductsContainer = rootView.findViewById(R.id.related_products_container);
		relatedTitle = rootView.findViewById(R.id.related_title);
		relatedSeeAlsoTitle = rootView.findViewById(R.id.related_see_also_title);
		relatedRecyclerView = rootView.findViewById(R.id.related_recyclerview);
		errorMessage = rootView.findViewById(R.id.error_message);
		progressBar = rootView.findViewById(R.id.progress_bar);
		/*
		  Get context
		 */
		final Context context = inflater.getContext();
		/*
		  Set background color
		 */
		parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
		/*
		  Set image resource for the next icons throughout the page
		 */
		specificationsNextIcon.setImageResource(FilterUtils.getTriangularRightIcon());
		customerReviewsNextIcon.setImageResource(FilterUtils.getTriangularRightIcon());
		likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
		shareIcon.setImageResource(FilterUtils.getShareIcon());
		/*
		  Apply the image pager's dimension ratio
		 */
		final ConstraintSet set = new ConstraintSet();
		// Copies the container's constraints, forces the pager to a square, and applies the result
		// back.
		set.clone(viewPagerContainer);
		set.setDimensionRatio(R.id.view_pager, "1:1");
		set.applyTo(viewPagerContainer);
		/*
		  Set color of sale badge and view pager dots indicator
		 */
		saleBadge.setBackgroundColor(AppSettings.getSaleLabelColor(context));
		viewPagerDotsIndicator.setSelectedColor(AppSettings.getMainColor(context));
		/*
		  Get typeface and implement it
		 */
		final FontManager.FontWeight regularTypeface = FontManager.FontWeight.REGULAR;
		final FontManager.FontWeight semiBoldTypeface = FontManager.FontWeight.SEMI_BOLD;
		/*
		  Translations
		 */
		priceFromTitle.setText(translate(R.string.price_from));
		relatedTitle.setText(translate(R.string.also_something_for_you));
		relatedSeeAlsoTitle.setText(translate(R.string.see_also));
		readMoreTitle.setText(translate(R.string.read_more));
		customerReviewsTitle.setText(translate(R.string.customer_reviews));
		specificationsTitle.setText(translate(R.string.specifications));
		stockTitle.setText(translate(R.string.in_stock));
		/*
		  Set Cart button state and stock title visibility
		 */
		setCartButtonState(addToCartButton, true);
		updateStockTitle(true);
		/*
		  Set typeface
		 */
		saleBadge.setTypeface(FontManager.getInstance().getTypeface(regularTypeface, context));
		productBrand.setTypeface(FontManager.getInstance().getTypeface(regularTypeface, context));
		productTitle.setTypeface(FontManager.getInstance().getTypeface(semiBoldTypeface, context));
		stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
		priceFromTitle.setTypeface(FontManager.getInstance().getTypeface(semiBoldTypeface, context));
		originalPrice.setTypeface(FontManager.getInstance().getTypeface(semiBoldTypeface, context));
		price.setTypeface(FontManager.getInstance().getTypeface(semiBoldTypeface, context));
		addToCartButton.setTypeface(FontManager.getInstance().getTypeface(semiBoldTypeface, context));
		inStockInfoTitle.setTypeface(FontManager.getInstance().getTypeface(regularTypeface, context));
		deliveryTimeFrameTitle.setTypeface(FontManager.getInstance().getTypeface(regularTypeface, context));
		readMoreTitle.setTypeface(FontManager.getInstance().getTypeface(semiBoldTypeface, context));
		specificationsTitle.setTypeface(FontManager.getInstance().getTypeface(semiBoldTypeface, context));
		customerReviewsTitle.setTypeface(FontManager.getInstance().getTypeface(semiBoldTypeface, context));
		relatedTitle.setTypeface(FontManager.getInstance().getTypeface(semiBoldTypeface, context));
		relatedSeeAlsoTitle.setTypeface(FontManager.getInstance().getTypeface(regularTypeface, context));
		errorMessage.setTypeface(FontManager.getInstance().getTypeface(regularTypeface, context));
		/* Reset stock labels */
		updateLowStockLabel(null);
		// With a null time frame, the delivery container starts hidden.
		updateStockMessage(null, false);
		// A single indeterminate dialog is reused for every share request.
		progressDialog = new LoadingDialog(context);
		progressDialog.setProgressStyle(0);
		progressDialog.setIndeterminate(true);
		/*
		  Initialize view pager
		 */
		productImages = new ArrayList<>();

		// The adapter holds the same list that updateImages clears and refills.
		imagesAdapter = new ProductImagePagerAdapter(context, productImages, this);
		viewPager.setAdapter(imagesAdapter);
		viewPager.setCurrentItem(0, false);
		// Keeps one page on each side of the current page alive.
		viewPager.setOffscreenPageLimit(1);
		viewPagerDotsIndicator.setViewPager(viewPager);
		/*
		  Initialize product options RecyclerView
		 */
		productOptions = new ArrayList<>();
		productVariants = new ArrayList<>();

		// The adapter gets the same option and variant lists that loadProduct refills, and it
		// reports selections back to this fragment.
		optionsAdapter = new ProductOptionAdapter(activity.getSupportFragmentManager(), productOptions, productVariants, PageType.PRODUCT_PAGE, this);

		productOptionsRecyclerView.setAdapter(optionsAdapter);
		// With no item animator, the frequent full-list notifies redraw without animation.
		productOptionsRecyclerView.setItemAnimator(null);
		productOptionsRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
		// Disabled so the list scrolls with the outer scroll view instead of on its own.
		productOptionsRecyclerView.setNestedScrollingEnabled(false);
		productOptionsRecyclerView.addItemDecoration(new DividerDecoration(context, DividerStyle.DIVIDER_3.color, DividerStyle.DIVIDER_3.size, DividerStyle.DIVIDER_3.size));
		/*
		  Initialize related products RecyclerView
		 */
		relatedProducts = new ArrayList<>();
		// The related list is horizontal and shares relatedProducts, including the null
		// placeholder rows.
		relatedAdapter = new RelatedProductAdapter(context, relatedProducts, false, AppSettings.getProductImageResizing(), AppSettings.getProductImageRatio(), this);
		relatedRecyclerView.setAdapter(relatedAdapter);
		relatedRecyclerView.setItemAnimator(null);
		relatedRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
		relatedRecyclerView.addItemDecoration(new DividerDecoration(context, DividerStyle.DIVIDER_2.color, DividerStyle.DIVIDER_2.size, DividerStyle.DIVIDER_2.size));
		relatedRecyclerView.addOnScrollListener(new SearchScrollListener2(this, context));

		productBrand.setOnClickListener((view) -> listener.openBrand(product.getBrandId()));
		addToCartButton.setOnClickListener((view) -> addToCart(context, view));
		// The toggle renders the full description when expanding, with a limit of 0, and a
		// 200-character cut when collapsing.
		readMoreTitle.setOnClickListener((view) ->
		{
			/* Change boolean value of isDescriptionExpanded and show more/less description */
			isDescriptionExpanded = !isDescriptionExpanded;
			if (isDescriptionExpanded)
			{
				descriptionWebView.loadDataWithBaseURL(null, product.getDescriptionFormatted(context, 0, true), "text/html", "UTF-8", null);
				readMoreTitle.setText(translate(R.string.read_less));
			}
			else
			{
				descriptionWebView.loadDataWithBaseURL(null, product.getDescriptionFormatted(context, 200, true), "text/html", "UTF-8", null);
				// Collapsing also makes both views visible again.
				descriptionWebView.setVisibility(View.VISIBLE);
				readMoreTitle.setVisibility(View.VISIBLE);
				readMoreTitle.setText(translate(R.string.read_more));
			}
		});
		shareIconContainer.setOnClickListener((view) -> shareProduct(context));
		/* Set like button click listener */
		likeIconContainer.setOnClickListener((view) ->
		{
			// Does the same as the toolbar heart listener, but runs without the null check on
			// product.
			if (cart.isInWishlist(product.getId()))
			{
				cart.removeFromWishlist(product.getId());
				likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
				toolbar.setHeartState(false);
			}
			else
			{
				cart.addModelToWishlist(product);
				likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
				toolbar.setHeartState(true);
			}
			toolbar.setCounts(cart.getWishlistCount(), cart.getShoppingCartCount());
			listener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());
		});
		// Passes the loaded product's specifications to the activity. The container is only
		// visible when that list is non-empty.
		specificationsContainer.setOnClickListener((view) -> listener.showSpecifications(product.getSpecifications()));
		// Only opens the related list once ids have been stored by a product load.
		relatedSeeAlsoTitle.setOnClickListener((view) -> {
			if (relatedProductsIds != null && relatedProductsIds.length > 0)
			{
				listener.onRelatedProductsClick(relatedProductsIds);
			}
		});
		// Sends the current counts to the activity once the view is built.
		listener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());
		return rootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clears Glide's in-memory image cache when the fragment is destroyed.
		Glide.get(getActivity()).clearMemory();
	}

	/**
	 * Checks that the option selection is complete, then resolves the chosen variant from the
	 * adapter's selected ids. If a cart line with the same product, variant and ids exists, its
	 * quantity goes up by one, for example from 2 to 3. Otherwise a new line with quantity 1 is
	 * added. It then refreshes the counts and offers a snackbar that opens the cart.
	 */
	public void addToCart(final Context context, View v)
	{
		// The check only applies when the product has options and variants. An incomplete
		// selection lists the missing option names, for example "a, b".
		if (!productOptions.isEmpty() && !productVariants.isEmpty())
		{
			if (!optionsAdapter.isSelectionComplete())
			{
				final String message = translate(R.string.please_select) + ": " + TextUtils
						.join(", ", optionsAdapter.computeMissingOptionNames());
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				return;
			}
		}
		final ArrayList<String> selectedIds = optionsAdapter.selectedIds;
		final ArrayList<Product2.ProductVariant> selectedVariants = optionsAdapter
				.findProductsByIds(selectedIds);

		// When no variant matches, the line is stored with an empty variant id and a tax rate of
		// 0.
		final String selectedVariantId = selectedVariants == null ? "" : selectedVariants.get(0)
				.getId();
		final double selectedVariantTaxRate = selectedVariants == null ? 0 : selectedVariants.get(0)
				.getTaxRate();
		/*
		  Add product to cart, or increase its quantity if it is already there
		 */
		final CartItem cartItem = cart.getShoppingCartItem(product.getId(), selectedVariantId, selectedIds);

		// Existing cart lines are matched on product id, variant id and the selected ids together.
		if (cartItem != null)
		{
			final int newQuantity = cartItem.getQuantity() + 1;
			cart.updateShoppingCartQuantity(product.getId(), selectedVariantId, selectedIds, newQuantity, true);
		}
		else
		{
			cart.addModelToShoppingCart(product, selectedVariantId, selectedIds, optionsAdapter
					.computeSelectedValueNames(), selectedVariantTaxRate, 1);
		}
		toolbar.setCounts(cart.getWishlistCount(), cart.getShoppingCartCount());
		listener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());
		final String cartActionFormatted = translate(R.string.snackbar_item_added_to_cart);
		// Stored in a field so that onPause can dismiss it.
		snackbarAddedToCart = makeSnackbar(coordinatorLayout, cartActionFormatted, Snackbar.LENGTH_SHORT);
		final String openAction = translate(R.string.snackbar_open);
		snackbarAddedToCart.setAction(openAction, (v2) -> listener.onProductPageCartClick());
		snackbarAddedToCart.show();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Marks the fragment as detached for onShortLinkCreated. Other callbacks that call the
		// listener still assume it is set.
		listener = null;
	}

	@Override
	public void onPause()
	{
		// Canceling makes both callbacks return early. The loading flag is reset because the
		// canceled related callback will not clear it.
		super.onPause();
		if (productCall != null)
		{
			productCall.cancel();
		}
		if (relatedProductsCall != null)
		{
			relatedProductsCall.cancel();
			isRelatedProductsLoading = false;
		}
		// Each snackbar field may still be null if its situation never came up.
		if (snackbarNoConnection != null)
		{
			snackbarNoConnection.dismiss();
		}
		if (snackbarAddedToCart != null)
		{
			snackbarAddedToCart.dismiss();
		}
		if (snackbarLoadError != null)
		{
			snackbarLoadError.dismiss();
		}
		if (snackbarRequestError != null)
		{
			snackbarRequestError.dismiss();
		}
	}

	/**
	 * Makes the content invisible without collapsing its layout and shows the error text, joined
	 * with a comma and newline or a generic text. An indefinite snackbar retries the same id and
	 * URL.
	 */
	public final void showProductError(final Context context, final Long productId, final String productUrl, String[] errorMessages)
	{
		errorMessage
				.setText(errorMessages == null ? translate(R.string.error_loading_data_text) : TextUtils
							.join(",\n", errorMessages));
		scrollView.setVisibility(View.INVISIBLE);
		errorMessage.setVisibility(View.VISIBLE);
		snackbarLoadError = makeSnackbar(coordinatorLayout, translate(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
		snackbarLoadError.setAction(translate(R.string.snackbar_retry), (v) -> loadProduct(context, productId, productUrl));
		snackbarLoadError.show();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The page reloads on every resume, for example when returning from the cart, so the
		// response handler rebuilds the page from scratch.
		loadProduct(activity, productId, productUrl);
	}

	/**
	 * Logs a share event when a product is loaded, then opens the system chooser with the link as
	 * plain text.
	 */
	public final void startShareIntent(final Context context, final String link)
	{
		/*
		  Log 'share' event
		 */
		if (product != null)
		{
			final Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "product");
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(product.getId()));
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
			FilterUtils.logAnalyticsEvent(context, FirebaseAnalytics.Event.SHARE, bundle);
		}
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, link);
		startActivity(Intent.createChooser(shareIntent, translate(R.string.share_with)));
	}

	/**
	 * Mirrors the keys read in onCreate. The related list is written to CacheManager under a new
	 * random UUID, and only that key goes into the Bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putLong("productId", productId);
		outState.putString("productUrl", productUrl);
		outState.putParcelable("loadedProduct", product);
		outState.putStringArrayList("productImages", productImages);
		outState.putLongArray("relatedProductsIds", relatedProductsIds);
		outState.putParcelableArrayList("productOptions", productOptions);
		outState.putParcelableArrayList("productVariants", productVariants);
		outState.putBoolean("isDescriptionExpanded", isDescriptionExpanded);
		outState.putInt("loadedRelatedProductsListSize", loadedRelatedProductsListSize);
		outState.putString("loadedRelatedProducts-uuid", UUID.randomUUID().toString());
		// The key is read back from outState, so the cache entry and the Bundle always use the
		// same UUID.
		CacheManager.deflate(outState.getString("loadedRelatedProducts-uuid"), relatedProducts);
		outState.putInt("relatedProductsLoadingOffset", relatedProductsLoadingOffset);
		outState.putBoolean("isRelatedProductsLoading", isRelatedProductsLoading);
		outState.putBoolean("isRelatedProductsListFinished", isRelatedProductsListFinished);
		outState.putBoolean("isFirebaseAnalyticsViewItemSent", isFirebaseAnalyticsViewItemSent);
	}

	public final void showLoading()
	{
		// Acts only when the bar is not already visible. It hides both the content and any earlier
		// error message.
		if (progressBar != null && progressBar.getVisibility() != View.VISIBLE)
		{
			scrollView.setVisibility(View.INVISIBLE);
			errorMessage.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Chooses between the in-stock and out-of-stock delivery message. For example, variants with
	 * stock 0 and 2 give the in-stock message, while all zeros give the out-of-stock one. A
	 * missing time frame or variant list hides the container.
	 */
	public final void updateDeliveryInfo(final Product2.DeliveryTimeFrame deliveryTimeFrame, final ArrayList<Product2.ProductVariant> variants)
	{
		if (deliveryTimeFrame != null && variants != null)
		{
			/* Check whether there is any 'ProductVariant' that is in stock */
			for (Product2.ProductVariant variant : variants)
			{
				if (variant.getInStock() > 0)
				{
					updateStockMessage(deliveryTimeFrame, true);
					return;
				}
			}
			/* None of the 'ProductVariant' are in stock */
			updateStockMessage(deliveryTimeFrame, false);
		}
		else
		{
			/* No delivery time frame or variants available */
			updateStockMessage(null, false);
		}
	}

	@Override
	public boolean isInWishlist(final long itemId)
	{
		// Lets the adapters ask for wishlist state through the fragment's database helper.
		return cart.isInWishlist(itemId);
	}

	public final void updateStockMessage(final Product2.DeliveryTimeFrame deliveryTimeFrame, final boolean isInStock)
	{
		/* If product is in Stock */
		if (isInStock && deliveryTimeFrame != null && deliveryTimeFrame.getInStockMessage() != null && !deliveryTimeFrame.getInStockMessage().trim().isEmpty())
		{
			/* Show "in stock" time frame */
			deliveryTimeFrameTitle.setText(deliveryTimeFrame.getInStockMessage());
			deliveryTimeFrameContainer.setVisibility(View.VISIBLE);
		}
			/* If product is out of Stock */
			else if (!isInStock && deliveryTimeFrame != null && deliveryTimeFrame.getOutOfStockMessage() != null && !deliveryTimeFrame.getOutOfStockMessage().trim().isEmpty())
				{
					/* Show out of stock time frame */
					deliveryTimeFrameTitle.setText(deliveryTimeFrame.getOutOfStockMessage());
					deliveryTimeFrameContainer.setVisibility(View.VISIBLE);
				}
			/* Conditions are not met to show information about products stock */
				else
				{
					/* Hide time frame container */
					deliveryTimeFrameContainer.setVisibility(View.GONE);
				}
	}

	@Override
	public void toggleWishlist(Product product)
	{
		// Used for related products. It toggles their wishlist entry and refreshes the counts on
		// the toolbar and the activity.
		if (cart.isInWishlist(product.getId()))
		{
			cart.removeFromWishlist(product.getId());
		}
		else
		{
			cart.addProductToWishlist(product);
		}
		toolbar.setCounts(cart.getWishlistCount(), cart.getShoppingCartCount());
		listener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());
	}

	public final void updateLowStockLabel(final Product2.ProductVariant variant)
	{
		// Uses the ordinal of the stock layout setting. For ordinals 1 and 2, a stock of 1 shows
		// the single-item text, a stock of 2 or 3 shows the formatted count (for 3, the text with
		// 3), and 0, 4 or more hides the label.
		final int ordinal = AppSettings.getProductStockLayout().ordinal();
		/* The low stock label is only used by the stock layouts with ordinal 1 and 2 */
		if (ordinal != 1 && ordinal != 2)
		{
			inStockInfoTitle
					.setVisibility(View.GONE);
		}
		/* If a single 'ProductVariant' has an 'inStock' value equal to 1 */
		else if (variant != null && variant.getInStock() == 1)
		{
			inStockInfoTitle.setText(translate(R.string.only_1_item_in_stock));
			inStockInfoTitle.setVisibility(View.VISIBLE);
		}
			/* If a single 'ProductVariant' has an 'inStock' value between a range */
			else
			if (variant != null && variant.getInStock() >= 2 && variant.getInStock() <= 3)
			{
				inStockInfoTitle.setText(String.format(translate(R.string.only_items_in_stock_formatted), variant.getInStock()));
				inStockInfoTitle.setVisibility(View.VISIBLE);
			}
				else
				{
					inStockInfoTitle
							.setVisibility(View.GONE);
				}
	}

	public final void updateStockTitle(final boolean isStockVisible)
	{
		// The green in-stock title needs both the stock setting and the caller's flag.
		if (AppSettings.isProductShowStock() && isStockVisible)
		{
			stockTitle.setTextColor(getResources().getColor(R.color.colorGreenStock));
			stockTitle.setText(translate(R.string.in_stock));
			stockTitle.setVisibility(View.VISIBLE);
		}
		else
		{
			stockTitle.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSearchClick()
	{
		// This and the other toolbar callbacks below pass the event straight on to the activity
		// listener.
		listener.onProductPageSearchClick();
	}

	@Override
	public void onWishlistClick()
	{
		listener.onProductPageWishlistClick();
	}

	public final void updatePrices(double originalInPriceValue, double priceValue, boolean hasManyPrices)
	{
		// An original price of exactly 0.0 hides the struck price. The current price is always
		// shown, even when it is 0, as it is for a null variant.
		if (originalInPriceValue != 0.0)
		{
			originalPrice.setVisibility(View.VISIBLE);
			originalPrice.setText(formatPrice(originalInPriceValue));
		}
		else
		{
			originalPrice.setVisibility(View.GONE);
		}
		price.setText(formatPrice(priceValue));
		priceFromTitle.setVisibility(hasManyPrices ? View.VISIBLE : View.GONE);
	}

	public final void updateImages(final ArrayList<String> imageUrls)
	{
		// Refills the adapter's shared list in place and jumps to the first page without
		// animation.
		productImages.clear();
		if (!imageUrls.isEmpty())
		{
			productImages.addAll(imageUrls);
		}
		else
		{
			productImages.add("");
		}
		imagesAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(0, false);
	}

	@Override
	public void onMenuClick()
	{
		listener.onProductsMenuClick();
	}

	@Override
	public void onBackClick()
	{
		listener.onProductPageBack();
	}

	@Override
	public void onCartClick()
	{
		listener.onProductPageCartClick();
	}

	@Override
	public void onImageClick(final ArrayList<String> imageUrls, final int imageItemPosition)
	{
		// The dialog's position callback moves the pager to the image last viewed in the dialog,
		// with animation.
		final ImageViewerDialog imageViewerDialog = ImageViewerDialog.newInstance(imageUrls, imageItemPosition);
		imageViewerDialog.listener = (position) -> viewPager.setCurrentItem(position, true);
		getFragmentManager().beginTransaction().add(imageViewerDialog, ImageViewerDialog.class.getSimpleName()).commit();
	}

	/**
	 * Switches the page to the chosen variant. A null variant shows zero prices, hides the stock
	 * labels, restores the product images and disables the cart. Otherwise it shows the variant's
	 * prices, stock and image, and the cart is enabled when the variant has stock or allows
	 * backorder. skipImageUpdate leaves the pager untouched.
	 */
	@Override
	public void onMenuUpdated(Product2.ProductVariant variant, boolean skipImageUpdate)
	{
		/* Handle null */
		if (variant == null)
		{
			updatePrices(0, 0, false);
			updateLowStockLabel(null);
			updateStockMessage(null, false);
			if (!skipImageUpdate)
			{
				/* Update UI with product images */
				final ArrayList<String> imageUrls = getImageUrls(product.getImages());
				updateImages(imageUrls);
			}
			/* Disable cart button and update stock availability */
			setCartButtonState(addToCartButton, false);
			updateStockTitle(false);
		}
		else
		{
			/* Update UI with variant's prices */
			updatePrices(variant.getOriginalPrice(), variant.getPrice(), false);
			/* Update UI with product stock */
			if (FilterUtils.allOptionsSingleValued(product.getOptions(), product.getVariants()))
			{
				// The low-stock count is shown only when every option has a single value.
				// Otherwise the label is hidden.
				updateLowStockLabel(variant);
			}
			else
			{
				updateLowStockLabel(null);
			}
			/* Show the delivery time frame message that matches the variant's stock */
			updateStockMessage(product.getDeliveryTimeFrame(), variant.getInStock() > 0);
			/* Update UI with variant's image, if variant has a valid one, product image otherwise */
			if (!skipImageUpdate)
			{
				if (variant.getImage() != null)
				{
					// The variant image replaces the gallery only when it gives a Uri. Otherwise
					// the product gallery is restored.
					final Uri url = FilterUtils.buildUri(variant.getImage().getImg(), true);
					if (url != null)
					{
						updateImages(new ArrayList<>(Collections.singletonList(url.toString())));
					}
					else
					{
						updateImages(getImageUrls(product.getImages()));
					}
				}
				else
				{
					updateImages(getImageUrls(product.getImages()));
				}
			}
			/* Enable cart button and update stock availability */
			if (variant.getInStock() > 0 || variant.isBackorder())
			{
				// A variant with stock 0 that allows backorder still enables the cart button and
				// the in-stock title.
				setCartButtonState(addToCartButton, true);
				updateStockTitle(true);
			}
			else
			{
				setCartButtonState(addToCartButton, false);
				updateStockTitle(false);
			}
		}
	}

	@Override
	public void openProduct(final long itemId)
	{
		// Passes a related-product tap to the activity.
		listener.openProduct(itemId);
	}

	@Override
	public void onMenuSave(final String optionId, final String optionTitle, final ArrayList<String> productOptionIds, final ArrayList<String> menuEntryIds, final ArrayList<String> productVariantIds, boolean isBackstackResumed)
	{
		// Only acts for a partial selection that did not come from a back-stack resume. The pager
		// previews the image of the first variant that matches the chosen menu entries, or the
		// product gallery when that variant has no usable image.
		if (!isBackstackResumed && !optionsAdapter.isSelectionComplete())
		{
			final ArrayList<Product2.ProductVariant> matchedVariant = FilterUtils.filterVariantsByOptions(optionsAdapter.productOptions, menuEntryIds);
			if (matchedVariant != null)
			{
				/* Update UI with variant's image, if variant has a valid one, product image otherwise */
				if (matchedVariant.get(0).getImage() != null)
				{
					final Uri uri = FilterUtils.buildUri(matchedVariant.get(0).getImage().getImg(), true);
					if (uri != null)
					{
						updateImages(new ArrayList<>(Collections.singletonList(uri.toString())));
					}
					else
					{
						final ArrayList<String> imageUrls = getImageUrls(product.getImages());
						updateImages(imageUrls);
					}
				}
				else
				{
					final ArrayList<String> imageUrls = getImageUrls(product.getImages());
					updateImages(imageUrls);
				}
			}
		}
	}

	@Override
	public void onMenuAdd(final String optionId, final String optionTitle, final ArrayList<String> productOptionIds, final ArrayList<String> menuEntryIds, final ArrayList<String> menuEntryTitles)
	{
		/* Update UI with product prices */
		updatePrices(product.getOriginalPrice(), product.getPrice(), product.isManyPrices());
		/* Update UI with product stock */
		updateLowStockLabel(null);
		/* Update products UI with time frame for the delivery of the product, if available */
		updateDeliveryInfo(product.getDeliveryTimeFrame(), product.getVariants());
		/* Update UI with product images */
		final ArrayList<String> imageUrls = getImageUrls(product.getImages());
		updateImages(imageUrls);
		/* Enable cart button and update stock availability */
		setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(product.getVariants()));
		updateStockTitle(!FilterUtils.allVariantsUnavailable(product.getVariants()));
	}

	@Override
	public Product2 getProduct()
	{
		// May return null before the first product response arrives.
		return product;
	}
}
