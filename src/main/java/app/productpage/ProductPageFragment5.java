/*
 * Shows one shop product. It fetches the product by id or URL through ShopApi and fills the title,
 * prices, options, delivery note, description, wishlist heart and specifications from it in
 * setPageState. It then requests the first page of ten related-product ids through a separate POST
 * call. onCreateView must run before any load, because the load paths use the views, lists and
 * adapters built there. onResume starts a fresh load each time, and onPause cancels both pending
 * calls so their callbacks return early. Option choices come back through the MenuEditListener
 * callbacks, and wishlist, cart and recently-viewed data go through the EnterpriseDbHelper opened
 * in onCreateView.
 */
package app.productpage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rd.PageIndicatorView;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import app.product.options.PageType;
import app.product.options.ProductImagePagerAdapter;
import app.product.options.ProductOptionAdapter;
import app.product.options.RelatedProductAdapter;
import app.ui.screens.ImageViewerDialog;
import app.ui.screens.productpage.base.ProductReviewsFragment;
import n.a.a.b.d.listeners.FilterListener;
import n.a.a.b.d.listeners.MenuEditListener;
import n.a.a.b.d.listeners.SelectionListener;
import n.a.a.b.d.listeners.StringListListener;
import app.model.cart.CartItem;
import shop.model.AppConfig;
import shop.model.ErrorResponse;
import shop.model.Product;
import shop.model.Product2;
import app.ui.Strings;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.EnterpriseDbHelper;
import app.util.LaunchFlags;
import app.util.ListHeader;
import app.util.FilterUtils;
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

/**
 * Handed as the listener to the toolbar, the image pager, the option adapter and the
 * related-product adapter. Navigation and counter updates go to the host activity through
 * reviewsListener, which onAttach requires the activity to provide.
 */
public class ProductPageFragment5 extends ProductReviewsFragment implements StringListListener, SelectionListener, MenuEditListener, ToolbarView.ToolbarListener {

    /**
     * Log tag for the debug and error lines, which are written only when LaunchFlags enables them.
     */
    public static final String TAG = ProductPageFragment5.class.getSimpleName();

    /**
     * Keys shared by onSaveInstanceState and onCreate. Each value written under one of these keys
     * is read back under the same key, so renaming only one side loses that piece of state.
     */
    private static final String BUNDLE_PRODUCT_ID = "productId";
    private static final String BUNDLE_PRODUCT_URL = "productUrl";
    private static final String BUNDLE_LOADED_PRODUCT = "loadedProduct";
    private static final String BUNDLE_PRODUCT_IMAGES = "productImages";
    private static final String BUNDLE_RELATED_PRODUCTS_IDS = "relatedProductsIds";
    private static final String BUNDLE_PRODUCT_OPTIONS = "productOptions";
    private static final String BUNDLE_PRODUCT_VARIANTS = "productVariants";
    private static final String BUNDLE_IS_DESCRIPTION_EXPANDED = "isDescriptionExpanded";
    private static final String BUNDLE_RELATED_PRODUCTS_LIST_SIZE = "loadedRelatedProductsListSize";
    private static final String BUNDLE_RELATED_PRODUCTS_OFFSET = "relatedProductsLoadingOffset";
    private static final String BUNDLE_IS_RELATED_PRODUCTS_LOADING = "isRelatedProductsLoading";
    private static final String BUNDLE_IS_RELATED_PRODUCTS_LIST_FINISHED = "isRelatedProductsListFinished";
    private static final String BUNDLE_IS_VIEW_ITEM_SENT = "isFirebaseAnalyticsViewItemSent";
    private static final String BUNDLE_RELATED_PRODUCTS_UUID = "loadedRelatedProducts-uuid";

    /**
     * Argument keys read in onCreate when there is no saved state. They hold the same strings as
     * the first two bundle keys.
     */
    private static final String EXTRA_PRODUCT_ID = "productId";
    private static final String EXTRA_PRODUCT_URL = "productUrl";

    /**
     * A value above 0 makes loadProduct query by id; any other value falls back to productUrl. A
     * missing argument reads as 0 from the Bundle.
     */
    public long productId;
    /**
     * Lookup key used by loadProduct only when productId is not positive. If both are unusable,
     * the load ends in the error view.
     */
    public String productUrl;

    /**
     * Captured in onAttach. onResume passes it as the Context for loading, and onCreateView takes
     * the option adapter's fragment manager from it.
     */
    public FragmentActivity hostActivity;
    /**
     * Host activity cast to FilterListener in onAttach and cleared in onDetach. Navigation,
     * counters and sharing all go through it, and onShortLinkComplete checks it for null before
     * doing anything.
     */
    public FilterListener reviewsListener;

    /**
     * True while the full description is shown. setPageState resets it to false on every load, and
     * the read-more click listener flips it.
     */
    public boolean isDescriptionExpanded = false;

    // Pagination
    public int loadedRelatedListSize = 0;
    /**
     * Index into relatedProductsIds of the next page to request. It is advanced by pageSize in the
     * related onResponse, not by the offset argument, and setPageState resets it to 0.
     */
    public int relatedLoadingOffset = 0;
    /**
     * Set while a related request is in flight. The response, the failure or onPause clears it,
     * and the guard in setPageState reads it.
     */
    public boolean isRelatedLoading = false;
    /**
     * Becomes true once the advanced offset reaches or passes the number of related ids.
     */
    public boolean isRelatedListFinished = false;

    // Firebase Analytics
    public boolean isViewItemSent = false;

    // Calls to cancel when the fragment stops
    public Call<ArrayList<Product>> relatedCall;
    /**
     * A cancelled call's callbacks return as soon as isCanceled is true, which keeps a late
     * response from touching the views.
     */
    public Call<Product2> productCall;

    /**
     * Last product loaded or restored from state. It is null until the first successful response,
     * so the heart, like and share handlers check it before use.
     */
    public Product2 product;

    /**
     * Created in onCreateView with the spinner style. shareProduct shows it only while a short
     * link is being made, and onShortLinkComplete dismisses it.
     */
    public LoadingDialog progressDialog;

    /**
     * The same list instance the image pager adapter draws from. setImages edits it in place and
     * then notifies the adapter.
     */
    public ArrayList<String> productImages;
    /**
     * Taken from the product in setPageState, and passed whole to the host when the see-also label
     * is tapped.
     */
    public long[] relatedProductsIds;

    // Options and Variations
    public ProductImagePagerAdapter imagePagerAdapter;
    /**
     * The option adapter receives productOptions and productVariants by reference, so changes made
     * to those lists here are what the adapter reads.
     */
    public ProductOptionAdapter optionsAdapter;
    public ArrayList<Product2.ProductOption> productOptions;
    public ArrayList<Product2.ProductVariant> productVariants;

    // Related Products
    public RelatedProductAdapter relatedAdapter;
    /**
     * Backs relatedAdapter. While a further page loads, a null entry sits at its end.
     */
    public ArrayList<Product> relatedProducts;

    // Error and progress layouts
    public RelativeLayout parentLayout;
    public ScrollView scrollView;
    public TextView errorMessage;
    public ProgressBar progressBar;
    /**
     * Looked up in the activity layout, not the fragment view. Every snackbar on this page is
     * anchored to it.
     */
    public CoordinatorLayout coordinatorLayout;

    // Snackbars (dismissed when the fragment stops)
    public Snackbar connectionSnackbar;
    public Snackbar cartSnackbar;
    public Snackbar loadErrorSnackbar;
    public Snackbar relatedErrorSnackbar;

    // Views
    public ConstraintLayout viewPagerContainer;
    public ViewPager viewPager;
    public PageIndicatorView pageIndicator;
    public TextView productTitle;
    public TextView originalPrice;
    public TextView price;

    public FrameLayout shareIconContainer;
    public ImageView shareIcon;
    public FrameLayout likeIconContainer;
    public ImageView likeIcon;

    public RecyclerView optionsRecyclerView;
    public Button addToCartButton;

    public LinearLayout deliveryTimeFrameContainer;
    public TextView deliveryTimeFrameTitle;

    public WebView descriptionWebView;
    public TextView readMoreTitle;

    public RelativeLayout specificationsContainer;
    public TextView specificationsTitle;
    public ImageView specificationsNextIcon;

    public TextView customerReviewsTitle;
    public ImageView customerReviewsNextIcon;

    public LinearLayout relatedProductsContainer;
    public TextView relatedTitle;
    public TextView relatedSeeAlsoTitle;
    public RecyclerView relatedRecyclerView;

    public ToolbarView productToolbar;

    /**
     * Local database helper created in onCreateView. It holds the wishlist, the shopping cart and
     * the recently-viewed list used across the page.
     */
    public EnterpriseDbHelper cart;

    /**
     * Helper method to show a progress bar when updating data.
     */
    public final void showProgress() {
        // Does nothing before the views exist or while the bar is already visible, so repeated
        // calls from the product and related loads do not toggle the other views again. The scroll
        // view becomes INVISIBLE rather than GONE, so it keeps its layout space.
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            scrollView.setVisibility(View.INVISIBLE);
            errorMessage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static counterpart of showProgress that takes the fragment explicitly, so the anonymous
     * Callback classes can call it. It acts only while the bar is not already GONE, and it makes
     * the scroll view visible again.
     */
    public static void hideProgress(ProductPageFragment5 fragment) {
        ProgressBar progressBar = fragment.progressBar;
        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Helper method to show an error message of why data could not be loaded.
     */
    public final void showLoadError(final Context context, Long productId, String productUrl, String[] errors) {
        // A null array shows the generic loading message; otherwise the server messages are
        // joined. For example, two messages A and B appear as "A," on one line and "B" on the
        // next.
        errorMessage.setText(errors == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", errors));
        scrollView.setVisibility(View.INVISIBLE);
        errorMessage.setVisibility(View.VISIBLE);
        // The snackbar stays until dismissed, and onPause dismisses it. Its retry action runs
        // loadProduct again with the same context, id and URL.
        loadErrorSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        loadErrorSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> loadProduct(context, productId, productUrl));
        loadErrorSnackbar.show();
    }

    public final void loadProduct(final Context context, final Long productId, final String productUrl) {
        // When offline, no request is made and the progress bar is left alone. The retry action
        // repeats this whole check, so tapping it while still offline shows the snackbar again.
        if (!ApptonizeApplication.networkMonitor.isConnected()) {
            connectionSnackbar =
                    AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            connectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry),
                    view -> loadProduct(context, productId, productUrl));
            connectionSnackbar.show();
        } else {
            showProgress();
            ShopApi shopApi = AppUtils.getShopApi(false);
            // The id takes precedence. onResume passes the primitive productId boxed, so it is not
            // null on that path, and a 0 from a missing argument routes to the URL. For example,
            // id 0 with a URL queries by URL, while id 0 without a URL shows the generic error.
            if (productId != null && productId > 0) {
                productCall = shopApi.getProductById(productId);
            } else if (productUrl != null) {
                productCall = shopApi.getProductByUrl(productUrl);
            } else {
                // With nothing to query by, the generic error view and its retry snackbar are
                // shown and no call is made.
                showLoadError(context, productId, productUrl, null);
                return;
            }
            // The call object stays in productCall so onPause can cancel it. Retrofit on Android
            // delivers these callbacks on the main thread.
            productCall.enqueue(new Callback<Product2>() {
                @Override
                public void onResponse(Call<Product2> call, final Response<Product2> response) {
                    // Request has been canceled
                    if (call.isCanceled()) return;
                    // hideProgress runs before the success check, so the bar is removed on every
                    // response that was not cancelled.
                    if (LaunchFlags.getInstance().debugLoggingEnabled) Log.d(TAG, Strings.finishResponseMessage(response, Strings.startMessage("LoadingProduct onResponse, isSuccessful = ")));
                    hideProgress(ProductPageFragment5.this);
                    if (!response.isSuccessful()) {
                        ErrorResponse error = AppUtils.parseError(response);
                        // A non-successful response is parsed into an ErrorResponse and its
                        // messages are shown; the retry reuses the original arguments.
                        showLoadError(context, productId, productUrl, error.getErrorMessage());
                    } else {
                        if (response.body() != null) {
                            product = response.body();
                            // view_item is logged at most once per fragment state. The flag is
                            // saved and restored with the instance state, so neither the reload on
                            // each onResume nor a recreation logs the event again.
                            if (!isViewItemSent) {
                                Bundle bundle = Strings.bundleOf("content_type", "product");
                                bundle.putString("item_id", String.valueOf(product.getId()));
                                bundle.putString("item_name", product.getName());
                                bundle.putString("item_brand", String.valueOf(product.getBrandId()));
                                bundle.putString("item_brand_name", product.getBrand());
                                FilterUtils.logAnalyticsEvent(context, "view_item", bundle);
                                isViewItemSent = true;
                            }
                            // Every style except RECENTLY_VIEWED_1 records the product id in the
                            // local recently-viewed list on each successful load.
                            if (AppSettings.getRecentlyViewedStyle() != AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1) {
                                cart.saveRecentlyViewed(product.getId());
                            }
                            // Only a non-null body reaches setPageState. A successful response
                            // with an empty body is treated like a failure and shows the generic
                            // error.
                            setPageState(context, product);
                        } else {
                            showLoadError(context, productId, productUrl, null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<Product2> call, final Throwable t) {
                    // Request has been canceled
                    if (call.isCanceled()) return;
                    // On a network or conversion failure the bar is hidden and the generic message
                    // is shown, since there is no server text to display.
                    if (LaunchFlags.getInstance().errorLoggingEnabled) Log.e(TAG, Strings.finishFailureMessage(t, Strings.startMessage("LoadingProduct onFailure ")));
                    hideProgress(ProductPageFragment5.this);
                    showLoadError(context, productId, productUrl, null);
                }
            });

        }
    }

    /**
     * Rebuilds every product-driven part of the page from one response. It runs on each successful
     * load, so each section resets its own state first: the option lists are cleared, the
     * description collapses and related pagination starts over from offset 0.
     */
    private void setPageState(Context context, final Product2 product) {
        // Toolbar styles TOPBAR_20, TOPBAR_21 and TOPBAR_28_DUPLICATE_OF_TOPBAR_21 show the brand
        // as the title; all other styles get the full title and the name. The subtitle is set to
        // the brand in both cases.
        if (AppSettings.getToolbarStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_20
                && AppSettings.getToolbarStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_21
                && AppSettings.getToolbarStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21) {
            productToolbar.setTitles(product.getFullTitle(), product.getName());
        } else {
            productToolbar.setTitle(product.getBrand());
        }
        productToolbar.setSubtitle(product.getBrand());
        // A null full title is shown as an empty string.
        productTitle.setText(product.getFullTitle() == null ? "" : product.getFullTitle());
        updatePrices(product.getOriginalPrice(), product.getPrice());
        // The delivery text is chosen from the stock of all variants until a variant is picked in
        // onMenuUpdated.
        updateDeliveryTimeFrame(product.getDeliveryTimeFrame(), product.getVariants());
        // setImages substitutes a single empty entry when the product has no images, so the pager
        // always has at least one page.
        setImages(getImageUrls(product.getImages()));
        ratingBar.setRating(product.getAverageRating());

        // Buy button
        setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(product.getVariants()));

        // Options recycler view
        productOptions.clear();
        // Both lists are shared with optionsAdapter, so they are emptied and the adapter is
        // notified before new data is added. A product without options or without variants leaves
        // them empty and the list hidden.
        productVariants.clear();
        optionsAdapter.notifyDataSetChanged();
        // The options list is shown only when the product has at least one option and at least one
        // variant.
        if (product.getOptions() != null && !product.getOptions().isEmpty()
                && product.getVariants() != null && !product.getVariants().isEmpty()) {
            productOptions.addAll(product.getOptions());
            productVariants.addAll(product.getVariants());

            // When there is a single-valued option and the dropdown-for-single-variant setting is
            // off, the list is hidden if every option is single-valued and shown if only some are;
            // Strings.configureOptions is then applied to the adapter. In every other case the
            // list is shown as it is.
            if (FilterUtils.hasSingleValueOption(Strings.collectOptions(product, optionsAdapter, product.getOptions()), product.getVariants())
                    && !AppSettings.isShowDropdownForSingleVariant()) {
                if (FilterUtils.allOptionsSingleValued(product.getOptions(), product.getVariants())) {
                    optionsRecyclerView.setVisibility(View.GONE);
                } else {
                    optionsRecyclerView.setVisibility(View.VISIBLE);
                }

                Strings.configureOptions(product, product.getOptions(), optionsAdapter);
            } else {
                optionsRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            optionsRecyclerView.setVisibility(View.GONE);
        }

        // Description
        isDescriptionExpanded = false;
        // A 0 result from Strings.setupReadMore hides both the web view and the read-more label.
        // Otherwise, a description longer than 200 loads in its 200 form with read-more shown
        // (length 350, for example). A description of length 150 loads in the 0 form with the
        // label hidden.
        if (Strings.setupReadMore(R.string.read_more, readMoreTitle, product, true) == 0) {
            descriptionWebView.setVisibility(View.GONE);
            readMoreTitle.setVisibility(View.GONE);
        } else {
            if (product.getDescriptionLength(true) > 200) {
                // The content is loaded as UTF-8 HTML with a null base URL, and each --SPLIT--
                // marker becomes a newline first.
                descriptionWebView.loadDataWithBaseURL(null,
                        product.getDescriptionFormatted(context, 200, true).replace("--SPLIT--", "\n"),
                        "text/html",
                        "UTF-8",
                        null);
                descriptionWebView.setVisibility(View.VISIBLE);
                readMoreTitle.setVisibility(View.VISIBLE);
            } else {
                descriptionWebView.loadDataWithBaseURL(null,
                        product.getDescriptionFormatted(context,0, true).replace("--SPLIT--", "\n"),
                        "text/html",
                        "UTF-8",
                        null);
                descriptionWebView.setVisibility(View.VISIBLE);
                readMoreTitle.setVisibility(View.GONE);
            }
        }

        // Wishlist heart icon
        if (cart.isInWishlist(product.getId())) {
            likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
            productToolbar.setHeartState(true);
        } else {
            likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
            productToolbar.setHeartState(false);
        }

        // Specifications
        if (product.getSpecifications() == null || product.getSpecifications().isEmpty()) {
            specificationsContainer.setVisibility(View.GONE);
        } else {
            specificationsContainer.setVisibility(View.VISIBLE);
        }

        // Related products
        isRelatedLoading = false;
        // Pagination is reset and the adapter is notified of the emptied list before the new ids
        // are read, so a reload never appends to items from an earlier load.
        isRelatedListFinished = false;
        relatedLoadingOffset = 0;
        relatedProductsIds = null;
        loadedRelatedListSize = 0;
        relatedProducts.clear();
        relatedAdapter.notifyDataSetChanged();
        // With no related ids, the whole section is hidden and relatedProductsIds stays null,
        // which the see-also handler checks.
        if (product.getRelatedProductsIds() == null || product.getRelatedProductsIds().length == 0) {
            relatedProductsContainer.setVisibility(View.GONE);
        } else {
            relatedProductsContainer.setVisibility(View.VISIBLE);
            relatedProductsIds = product.getRelatedProductsIds();
            // The first page is requested with offset 0 and page size 10. Because the guard values
            // were just reset above, on this path the check comes down to the ids being non-empty.
            if (!isRelatedLoading && !isRelatedListFinished && relatedLoadingOffset == 0 && relatedProductsIds.length != 0 && relatedProducts.isEmpty()) {
                loadRelatedProducts(context, relatedProductsIds, relatedLoadingOffset, 10);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Related Products
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static void showRelatedLoadError(ProductPageFragment5 instance, final Context context, final long[] productIds,
                                            final int offset, final int pageSize, String[] error) {
        // Shows the server messages, or the generic text when error is null, as a long toast,
        // joined with ",\n" like showLoadError.
        Toast.makeText(context,
                error == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", error),
                Toast.LENGTH_LONG).show();

        // Hide the related products container.
        instance.relatedProductsContainer.setVisibility(View.GONE);

        // Offer to try again.
        instance.relatedErrorSnackbar = AppUtils.makeSnackbar(instance.coordinatorLayout,
                AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        // The retry requests the same ids, offset and page size that failed; onPause dismisses the
        // snackbar.
        instance.relatedErrorSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry),
                view -> instance.loadRelatedProducts(context, productIds, offset, pageSize));
        instance.relatedErrorSnackbar.show();
    }

    /**
     * Requests one page of related products by posting the ids from offset up to offset +
     * pageSize, cut off at the end of the array. With 25 ids and page size 10, offset 0 sends ids
     * 0 to 9 and offset 10 sends 10 to 19. Offset 20 sends only 20 to 24, because the loop also
     * stops at the array length.
     */
    public final void loadRelatedProducts(final Context context, final long[] productIds, final int offset, final int pageSize) {
        // When offline, there is no request and no change to the loading state; the retry snackbar
        // repeats the call for the same page.
        if (!ApptonizeApplication.networkMonitor.isConnected()) {
            connectionSnackbar =
                    AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            connectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry),
                    view -> loadRelatedProducts(context, productIds, offset, pageSize));
            connectionSnackbar.show();
        } else {
            // Set before the request starts, and cleared by the response, the failure or onPause.
            isRelatedLoading = true;
            // When items are already shown, a null entry is appended at the end through the
            // recycler view's message queue and taken off again when the call ends. An empty list
            // uses the full-page progress bar instead.
            if (!relatedProducts.isEmpty()) {
                relatedRecyclerView.post(() -> {
                    relatedProducts.add(null);
                    relatedAdapter.notifyItemInserted(relatedProducts.size() - 1);
                });
            } else {
                showProgress();
            }
            // The body is a JSON object whose "ids" array lists the selected ids in order. If
            // building it throws, the exception is recorded and the request still goes out with
            // whatever postJson holds.
            JSONObject postJson = new JSONObject();
            try {
                JSONArray productIdsJson = new JSONArray();
                for (int i = 0; i < pageSize && i + offset < productIds.length; i++) {
                    productIdsJson.put(productIds[i + offset]);
                }
                postJson.put("ids", productIdsJson);
            } catch (JSONException ex) {
                Strings.recordException(ex);
            }
            // Sent as UTF-8 JSON. The call is kept in relatedCall so onPause can cancel it.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postJson.toString());
            relatedCall = AppUtils.getShopApi(false).getProductsByIds(requestBody);
            relatedCall.enqueue(new Callback<ArrayList<Product>>() {

                @Override
                public void onResponse(Call<ArrayList<Product>> call, final Response<ArrayList<Product>> response) {
                    // Request has been canceled
                    if (call.isCanceled()) return;
                    if (LaunchFlags.getInstance().debugLoggingEnabled) Log.d(TAG, Strings.finishResponseMessage(response, Strings.startMessage("LoadingRelatedProducts onResponse, isSuccessful = ")));
                    // The loading flag and the placeholder or progress bar are undone before the
                    // success check, so both the error path and the success path start from a
                    // settled list.
                    isRelatedLoading = false;
                    if (!relatedProducts.isEmpty()) {
                        relatedRecyclerView.post(() -> {
                            // This is queued after the insertion posted when the call began, so
                            // that insertion has already run when this removal does. The removal
                            // is notified at the post-removal size, which is the index the last
                            // entry held.
                            Strings.removeAt(relatedProducts, -1);
                            relatedAdapter.notifyItemRemoved(relatedProducts.size());
                        });
                    } else {
                        hideProgress(ProductPageFragment5.this);
                    }

                    if (!response.isSuccessful()) {
                        ErrorResponse error = AppUtils.parseError(response);
                        showRelatedLoadError(ProductPageFragment5.this, context, productIds, offset, pageSize, error.getErrorMessage());
                    } else {
                        if (response.body() != null) {
                            // The field offset, not the offset argument, is advanced by pageSize,
                            // and paging is finished once it reaches the id count. With 25 ids and
                            // page size 10, the third response moves it from 20 to 30, and 30 >=
                            // 25 ends paging.
                            isRelatedListFinished = (relatedLoadingOffset += pageSize) >= productIds.length;
                            // Counts the items shown plus those just received, measured before the
                            // posted add below has run.
                            loadedRelatedListSize = relatedProducts.size() + response.body().size();
                            // Items are added through the recycler view's queue after the posted
                            // placeholder removal, so the new rows follow the existing ones.
                            relatedRecyclerView.post(() -> addResponseItems(response));
                        } else {
                            showRelatedLoadError(ProductPageFragment5.this, context, productIds, offset, pageSize,null);
                        }
                    }
                }

                // Appends the whole page and refreshes the adapter. If the list is still empty and
                // no ids are left, the section is hidden.
                public void addResponseItems(Response<ArrayList<Product>> response) {
                    relatedProducts.addAll(response.body());
                    relatedAdapter.notifyDataSetChanged();
                    if (relatedProducts.isEmpty() && isRelatedListFinished) {
                        relatedProductsContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Product>> call, final Throwable t) {
                    // Request has been canceled
                    if (call.isCanceled()) return;
                    if (LaunchFlags.getInstance().errorLoggingEnabled) Log.e(TAG, Strings.finishFailureMessage(t, Strings.startMessage("LoadingRelatedProducts onFailure ")));
                    // Does the same cleanup as a response, then shows the toast and retry snackbar
                    // for this page; no server message is available here.
                    isRelatedLoading = false;
                    if (!relatedProducts.isEmpty()) {
                        relatedRecyclerView.post(() -> {
                            Strings.removeAt(relatedProducts, -1);
                            relatedAdapter.notifyItemRemoved(relatedProducts.size());
                        });
                    } else {
                        hideProgress(ProductPageFragment5.this);
                    }

                    showRelatedLoadError(ProductPageFragment5.this, context, productIds, offset, pageSize,null);
                }
            });
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Helper
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public final void shareProduct(Context context) {
        // Sharing needs a dynamic link domain from the settings. Without one, a toast explains
        // this and nothing else happens.
        if (AppSettings.getDynamicLinkDomain().isEmpty()) {
            Strings.showToast(R.string.error_fdl_domain_missing, context, Toast.LENGTH_SHORT);
            return;
        }
        if (!ApptonizeApplication.networkMonitor.isConnected()) {
            Strings.showSnackbar(R.string.snackbar_no_connection, coordinatorLayout, Snackbar.LENGTH_LONG);
            return;
        }

        // Before the first load, or when the product's website URL gives no Uri, there is nothing
        // to link to and the tap is silently ignored.
        if (product == null) return;
        Uri link = FilterUtils.buildUri(product.getWebsiteUrl(), true);
        if (link == null) return;

        // The first product image becomes the social preview image; with no images, Uri.EMPTY is
        // passed to the builder.
        Uri socialImage = null;
        if (product.getImages() != null && !product.getImages().isEmpty()) {
            socialImage = FilterUtils.buildUri(product.getImages().get(0).getImgUrl(), true);
        }

        // Dynamic link parameters
        String domain = AppSettings.getDynamicLinkDomain();
        // The long link is built from the product URL and the configured domain, with default
        // Android parameters and the iOS bundle and App Store ids from the settings. It is also
        // the link shared when shortening fails.
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(link)
                .setDomainUriPrefix(domain)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .setIosParameters(new DynamicLink.IosParameters.Builder(AppSettings.getIosBundleId())
                        .setAppStoreId(AppSettings.getIosAppStoreId())
                        .build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(product.getFullTitle())
                        .setDescription(product.getShortDescription())
                        .setImageUrl(socialImage == null ? Uri.EMPTY : socialImage)
                        .build())
                .buildDynamicLink();

        String title = AppUtils.getString(R.string.please_wait);
        String message = AppUtils.getString(R.string.creating_short_link);
        // Shown only when the dialog exists and is not already up, so a second tap during
        // shortening does not show it twice.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.show();
        }

        // Short link request
        Task<ShortDynamicLink> shortLinkTask = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(dynamicLink.getUri())
                .buildShortDynamicLink(ShortDynamicLink.Suffix.UNGUESSABLE);
        // The short link is requested with an unguessable suffix. The result is handled on the
        // main thread, where onShortLinkComplete touches the dialog and starts the chooser.
        shortLinkTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, task -> onShortLinkComplete(context, dynamicLink, task));
    }

    /**
     * Collects each image's URL in order. Null or empty input gives an empty list, which setImages
     * then turns into one placeholder entry.
     */
    public final ArrayList<String> getImageUrls(ArrayList<Product2.ProductImage> images) {
        ArrayList<String> imageUrls = new ArrayList<>();
        if (images != null && !images.isEmpty()) {
            for (Product2.ProductImage image : images) {
                imageUrls.add(image.getImgUrl());
            }
        }
        return imageUrls;
    }

    /**
     * Finishes sharing once Firebase answers. If the fragment has been detached, reviewsListener
     * is null and the method returns before dismissing the dialog or sharing.
     */
    public void onShortLinkComplete(Context context, DynamicLink dynamicLink, Task<ShortDynamicLink> task) {
        if (this.reviewsListener == null) return;

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // On success the short link is shared. On failure a toast appears and the long link built
        // in shareProduct is shared instead.
        if (task.isSuccessful()) {
            // Short link created
            Uri shortLink = task.getResult().getShortLink();
            task.getResult().getPreviewLink();
            shareLink(context, shortLink.toString());
        } else {
            // Error
            Toast.makeText(context, AppUtils.getString(R.string.error_creating_short_link), Toast.LENGTH_SHORT).show();
            shareLink(context, dynamicLink.getUri().toString());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Lifecycle methods
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Context context) {
        // hostActivity is read after super.onAttach. The same cast object is also stored in the
        // base class field reviewsPresenter.
        super.onAttach(context);
        this.hostActivity = getActivity();
        try {
            // The host activity must implement FilterListener. Otherwise the cast failure
            // is logged and rethrown with a clearer message.
            reviewsPresenter = this.reviewsListener = (FilterListener) getActivity();
        } catch (ClassCastException cce) {
            FirebaseCrashlytics.getInstance().recordException(cce);
            throw new ClassCastException(getActivity().toString()
                    + " must implement " + FilterListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late callbacks can tell the fragment is detached; onShortLinkComplete
        // depends on this.
        this.reviewsListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreation restores every saved field, including the related list read from CacheManager
        // under the key saved alongside it. onCreateView runs afterwards and assigns
        // productImages, productOptions, productVariants and relatedProducts again.
        if (savedInstanceState != null) {
            productId = savedInstanceState.getLong(BUNDLE_PRODUCT_ID);
            productUrl = savedInstanceState.getString(BUNDLE_PRODUCT_URL);
            product = savedInstanceState.getParcelable(BUNDLE_LOADED_PRODUCT);
            productImages = savedInstanceState.getStringArrayList(BUNDLE_PRODUCT_IMAGES);
            relatedProductsIds = savedInstanceState.getLongArray(BUNDLE_RELATED_PRODUCTS_IDS);
            productOptions = savedInstanceState.getParcelableArrayList(BUNDLE_PRODUCT_OPTIONS);
            productVariants = savedInstanceState.getParcelableArrayList(BUNDLE_PRODUCT_VARIANTS);
            isDescriptionExpanded = savedInstanceState.getBoolean(BUNDLE_IS_DESCRIPTION_EXPANDED);
            loadedRelatedListSize = savedInstanceState.getInt(BUNDLE_RELATED_PRODUCTS_LIST_SIZE);
            relatedProducts = CacheManager.loadList(savedInstanceState.getString(BUNDLE_RELATED_PRODUCTS_UUID), Product.CREATOR);
            relatedLoadingOffset = savedInstanceState.getInt(BUNDLE_RELATED_PRODUCTS_OFFSET);
            isRelatedLoading = savedInstanceState.getBoolean(BUNDLE_IS_RELATED_PRODUCTS_LOADING);
            isRelatedListFinished = savedInstanceState.getBoolean(BUNDLE_IS_RELATED_PRODUCTS_LIST_FINISHED);
            isViewItemSent = savedInstanceState.getBoolean(BUNDLE_IS_VIEW_ITEM_SENT);
        } else {
            // On first creation, the id and URL come from the arguments. A fragment created
            // without arguments fails at once with IllegalArgumentException.
            Bundle arguments = getArguments();
            if (arguments != null) {
                this.productId = arguments.getLong(EXTRA_PRODUCT_ID);
                this.productUrl = getArguments().getString(EXTRA_PRODUCT_URL);
            } else {
                throw new IllegalArgumentException("getArguments() == null");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tells the host that the product page is showing, before anything is inflated;
        // reviewsListener must already have been set in onAttach.
        this.reviewsListener.onProductPageShown();
        View view = inflater.inflate(R.layout.fragment_productpage_11, container, false);
        // Opened on each view creation with the inflater's context. Toolbar counts, heart state
        // and cart actions all read it.
        cart = new EnterpriseDbHelper(inflater.getContext());

        // Toolbar
        ToolbarView.Builder builder = new ToolbarView.Builder();
        // The toolbar is built from a filled-in Builder. The scroll view is passed as its content
        // view, and the first wishlist and cart counts are read from the database at this point.
        builder.container = view.findViewById(R.id.toolbar_container);
        builder.contentView = view.findViewById(R.id.productpage_scroll_view);
        builder.inflater = inflater;
        builder.context = inflater.getContext();
        builder.type = AppSettings.getToolbarStyle();
        builder.mode = ToolbarView.ToolbarMode.PRODUCT;
        builder.wishlistCount = cart.getWishlistCount();
        builder.cartCount = cart.getShoppingCartCount();
        builder.listener = this;
        // The toolbar's long-click listener starts shareProduct, as tapping the share icon does.
        builder.longClickListener = () -> this.shareProduct(inflater.getContext());
        builder.heartListener = () -> {
            // product is null until the first load succeeds, so taps on the heart before then
            // are ignored.
            if (product == null) return;
            if (cart.isInWishlist(product.getId())) {
                cart.removeFromWishlist(product.getId());
                likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
                productToolbar.setHeartState(false);
            } else {
                cart.addModelToWishlist(product);
                likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
                productToolbar.setHeartState(true);
            }
            // After a toggle, both counters go to the toolbar and to the host through updateRange,
            // so the two stay in step.
            productToolbar.setCounts(cart.getWishlistCount(), cart.getShoppingCartCount());
            this.reviewsListener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());
        };
        this.productToolbar = new ToolbarView(builder);

        // HeaderView
        if (AppSettings.getProductPageHeader() != null) {
            ListHeader.Builder headerBuilder = new ListHeader.Builder();
            headerBuilder.parent = view.findViewById(R.id.page_header_container);
            headerBuilder.inflater = inflater;
            headerBuilder.context = inflater.getContext();
            headerBuilder.type = AppSettings.getProductPageHeader();
            headerBuilder.style = ListHeader.HeaderStyle.PRODUCT;
            headerBuilder.listener = value -> this.reviewsListener.openPageBlock(value);
            headerBuilder.item = AppUtils.getCustomContent().getHeaderStyleProductPageHeader();
            new ListHeader(headerBuilder);
        }

        // UI components
        coordinatorLayout = getActivity().findViewById(R.id.fragment_coordinator_layout);
        parentLayout = view.findViewById(R.id.parent_layout);
        scrollView = view.findViewById(R.id.productpage_scroll_view);
        viewPagerContainer = view.findViewById(R.id.view_pager_container);
        viewPager = view.findViewById(R.id.view_pager);
        pageIndicator = view.findViewById(R.id.view_pager_dots_indicator);
        productTitle = view.findViewById(R.id.product_title);
        originalPrice = view.findViewById(R.id.original_price);
        price = view.findViewById(R.id.price);
        shareIconContainer = view.findViewById(R.id.share_icon_container);
        shareIcon = view.findViewById(R.id.share_icon);
        likeIconContainer = view.findViewById(R.id.like_icon_container);
        likeIcon = view.findViewById(R.id.like_icon);
        optionsRecyclerView = view.findViewById(R.id.product_options_recyclerview);
        addToCartButton = view.findViewById(R.id.add_to_cart);
        deliveryTimeFrameContainer = view.findViewById(R.id.deliverytimeframe_info_container);
        deliveryTimeFrameTitle = view.findViewById(R.id.deliverytimeframe_info_title);
        descriptionWebView = view.findViewById(R.id.description_web_view);
        readMoreTitle = view.findViewById(R.id.read_more_title);
        specificationsContainer = view.findViewById(R.id.specifications_container);
        specificationsTitle = view.findViewById(R.id.specifications_title);
        specificationsNextIcon = view.findViewById(R.id.specifications_next_icon);
        customerReviewsTitle = view.findViewById(R.id.customer_reviews_title);
        customerReviewsNextIcon = view.findViewById(R.id.customer_reviews_next_icon);
        relatedProductsContainer = view.findViewById(R.id.related_products_container);
        relatedTitle = view.findViewById(R.id.related_title);
        relatedSeeAlsoTitle = view.findViewById(R.id.related_see_also_title);
        relatedRecyclerView = view.findViewById(R.id.related_recyclerview);
        errorMessage = view.findViewById(R.id.error_message);
        progressBar = view.findViewById(R.id.progress_bar);

        // Theme colors
        Context listContext = inflater.getContext();
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(listContext));
        specificationsNextIcon.setImageResource(FilterUtils.getTriangularRightIcon());
        customerReviewsNextIcon.setImageResource(FilterUtils.getTriangularRightIcon());
        likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
        shareIcon.setImageResource(FilterUtils.getShareIcon());

        // Constraints of the ViewPager container
        ConstraintSet constraintSet = new ConstraintSet();
        // The pager container's constraints are prepared by Strings.setupConstraints and then
        // applied to viewPagerContainer.
        Strings.setupConstraints(constraintSet, viewPagerContainer, R.id.view_pager);
        constraintSet.applyTo(viewPagerContainer);

        // Theme views
        pageIndicator.setSelectedColor(AppSettings.getAccentColor(listContext));
        // Casts the old-price label's background to GradientDrawable and gives it a 1.5 dp stroke
        // in the accent colour.
        GradientDrawable shape = (GradientDrawable) originalPrice.getBackground();
        shape.setStroke((int) FilterUtils.dpToPixels(1.5f), AppSettings.getAccentColor(listContext));

        Context context = inflater.getContext();
        // Configurable fonts
        FontManager.FontWeight medium = FontManager.FontWeight.MEDIUM;
        FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;
        FontManager.FontWeight bold = FontManager.FontWeight.BOLD;
        FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;

        // Various other labels and titles
        relatedTitle.setText(AppUtils.getString(R.string.also_something_for_you));
        relatedSeeAlsoTitle.setText(AppUtils.getString(R.string.see_also));
        readMoreTitle.setText(AppUtils.getString(R.string.read_more));
        customerReviewsTitle.setText(AppUtils.getString(R.string.customer_reviews));
        specificationsTitle.setText(AppUtils.getString(R.string.specifications));
        // The cart button starts enabled; setPageState sets its real state once the product loads.
        setCartButtonState(addToCartButton, true);

        // Fonts
        productTitle.setTypeface(FontManager.getInstance().getTypeface(medium, context));
        Strings.applyFont(regular, context, originalPrice);
        price.setTypeface(FontManager.getInstance().getTypeface(bold, context));
        Strings.applyFontToButton(semiBold, context, addToCartButton);
        Strings.applyFont(semiBold, context, deliveryTimeFrameTitle);
        Strings.applyFont(semiBold, context, readMoreTitle);
        Strings.applyFont(semiBold, context, specificationsTitle);
        Strings.applyFont(semiBold, context, customerReviewsTitle);
        Strings.applyFont(semiBold, context, relatedTitle);
        Strings.applyFont(regular, context, relatedSeeAlsoTitle);
        Strings.applyFont(regular, context, errorMessage);
        // Hides the delivery container until a product is loaded.
        updateDeliveryMessage(null, false);

        // Product images slider
        progressDialog = new LoadingDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // This is the list handed to the pager adapter below, so setImages must keep mutating this
        // same instance.
        productImages = Strings.createImageList(progressDialog, true);

        // The offscreen limit of 1 keeps one page on each side of the current image alive.
        imagePagerAdapter = new ProductImagePagerAdapter(context, productImages, this);
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.setCurrentItem(0, false);
        viewPager.setOffscreenPageLimit(1);
        productOptions = Strings.linkPagerAndIndicator(pageIndicator, viewPager);

        // Options recycler view (choose color, size etc.)
        productVariants = new ArrayList<>();
        // The option adapter gets the host activity's fragment manager, the shared option and
        // variant lists, and this fragment as its listener.
        optionsAdapter = new ProductOptionAdapter(this.hostActivity.getSupportFragmentManager(), productOptions, productVariants, PageType.PRODUCT_PAGE, this);
        optionsRecyclerView.setAdapter(optionsAdapter);
        optionsRecyclerView.setItemAnimator(null);
        Strings.setupRecycler(LinearLayout.VERTICAL, false, optionsRecyclerView);
        optionsRecyclerView.setNestedScrollingEnabled(false);

        // Related products recycler view
        relatedProducts = Strings.addDividerAndList(optionsRecyclerView, new DividerDecoration(context,
                DividerStyle.DIVIDER_3.color, DividerStyle.DIVIDER_3.size, DividerStyle.DIVIDER_3.size));
        // Related items are laid out horizontally with their own divider decoration, and item
        // animations are turned off.
        relatedAdapter = new RelatedProductAdapter(context, relatedProducts, false,
                AppSettings.getProductImageResizing(), AppSettings.getProductImageRatio(), this);
        relatedRecyclerView.setAdapter(relatedAdapter);
        relatedRecyclerView.setItemAnimator(null);
        Strings.setupRecycler(LinearLayout.HORIZONTAL, false, relatedRecyclerView);
        relatedRecyclerView.addItemDecoration(new DividerDecoration(context,
                DividerStyle.DIVIDER_2.color, DividerStyle.DIVIDER_2.size, DividerStyle.DIVIDER_2.size));
        relatedRecyclerView.addOnScrollListener(new SearchScrollListener(this, context));

        // Setup clickable areas
        shareIconContainer.setOnClickListener(v -> this.shareProduct(context));
        // The same toggle as the toolbar heart listener: it is ignored before the first load, then
        // it flips the wishlist entry, both heart icons and both counters.
        likeIconContainer.setOnClickListener(v -> {
            if (product == null) return;
            if (cart.isInWishlist(product.getId())) {
                cart.removeFromWishlist(product.getId());
                likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
                productToolbar.setHeartState(false);
            } else {
                cart.addModelToWishlist(product);
                likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
                productToolbar.setHeartState(true);
            }
            productToolbar.setCounts(cart.getWishlistCount(), cart.getShoppingCartCount());
            this.reviewsListener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());
        });
        addToCartButton.setOnClickListener(v -> { addToCart(context, v); });
        // Switches between the 0 form of the description with the read-less label and the 200 form
        // with the read-more label.
        readMoreTitle.setOnClickListener(v -> {
            isDescriptionExpanded = !isDescriptionExpanded;
            if (isDescriptionExpanded) {
                descriptionWebView.loadDataWithBaseURL(null,
                        product.getDescriptionFormatted(context,0, true).replace("--SPLIT--", "\n"),
                        "text/html",
                        "UTF-8",
                        null);
                readMoreTitle.setText(AppUtils.getString(R.string.read_less));
            } else {
                descriptionWebView.loadDataWithBaseURL(null,
                        product.getDescriptionFormatted(context, 200, true).replace("--SPLIT--", "\n"),
                        "text/html",
                        "UTF-8",
                        null);
                descriptionWebView.setVisibility(View.VISIBLE);
                readMoreTitle.setVisibility(View.VISIBLE);
                readMoreTitle.setText(AppUtils.getString(R.string.read_more));
            }
        });
        // Passes the loaded product's specifications to the host; setPageState makes this row
        // visible only for a non-empty list.
        specificationsContainer.setOnClickListener(v -> this.reviewsListener.showSpecifications(this.product.getSpecifications()));
        // The host receives the full id array, not only the pages loaded here. Nothing happens
        // when there are no ids.
        relatedSeeAlsoTitle.setOnClickListener(v -> {
            if (relatedProductsIds != null && relatedProductsIds.length > 0)
                this.reviewsListener.onRelatedProductsClick(relatedProductsIds);
        });
        // Brings the host's counters in line with the database once the view is ready.
        this.reviewsListener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the same fields that onCreate restores. The related list goes to CacheManager
        // under a fresh random UUID, and only that key string goes into the bundle, so each save
        // uses a new key.
        outState.putLong(BUNDLE_PRODUCT_ID, productId);
        outState.putString(BUNDLE_PRODUCT_URL, productUrl);
        outState.putParcelable(BUNDLE_LOADED_PRODUCT, product);
        outState.putStringArrayList(BUNDLE_PRODUCT_IMAGES, productImages);
        outState.putLongArray(BUNDLE_RELATED_PRODUCTS_IDS, relatedProductsIds);
        outState.putParcelableArrayList(BUNDLE_PRODUCT_OPTIONS, productOptions);
        outState.putParcelableArrayList(BUNDLE_PRODUCT_VARIANTS, productVariants);
        outState.putBoolean(BUNDLE_IS_DESCRIPTION_EXPANDED, isDescriptionExpanded);
        outState.putInt(BUNDLE_RELATED_PRODUCTS_LIST_SIZE, loadedRelatedListSize);
        outState.putString(BUNDLE_RELATED_PRODUCTS_UUID, UUID.randomUUID().toString());
        CacheManager.saveList(outState.getString(BUNDLE_RELATED_PRODUCTS_UUID), relatedProducts);
        outState.putInt(BUNDLE_RELATED_PRODUCTS_OFFSET, relatedLoadingOffset);
        outState.putBoolean(BUNDLE_IS_RELATED_PRODUCTS_LOADING, isRelatedLoading);
        outState.putBoolean(BUNDLE_IS_RELATED_PRODUCTS_LIST_FINISHED, isRelatedListFinished);
        outState.putBoolean(BUNDLE_IS_VIEW_ITEM_SENT, isViewItemSent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every onResume reloads the product, so returning to the screen refreshes price, stock and
        // related items.
        loadProduct(hostActivity, productId, productUrl);
    }

    @Override
    public void onPause() {
        // Cancelling both calls makes their callbacks return early. isRelatedLoading is reset here
        // because the cancelled related call will not clear it.
        super.onPause();

        // Cancel pending calls
        if (productCall != null) productCall.cancel();
        if (relatedCall != null) {
            relatedCall.cancel();
            isRelatedLoading = false;
        }

        // Dismiss Snackbars
        if (connectionSnackbar != null) connectionSnackbar.dismiss();
        // Each snackbar that has been created is dismissed; the indefinite ones would otherwise
        // stay on the activity's coordinator layout.
        if (cartSnackbar != null) cartSnackbar.dismiss();
        if (loadErrorSnackbar != null) loadErrorSnackbar.dismiss();
        if (relatedErrorSnackbar != null) relatedErrorSnackbar.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears Glide's in-memory cache for the whole app, not only this page's images, whenever
        // the fragment is destroyed.
        Glide.get(getActivity()).clearMemory();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // UI updates
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public final void updateDeliveryTimeFrame(Product2.DeliveryTimeFrame deliveryTimeFrame, ArrayList<Product2.ProductVariant> variants) {
        // A missing frame or variant list hides the section. Otherwise, any variant with stock
        // above 0 selects the in-stock message; for stock values 0 and 3, the loop returns at the
        // second variant.
        if (deliveryTimeFrame == null || variants == null) {
            this.updateDeliveryMessage(null, false);
        } else {
            for (Product2.ProductVariant variant : variants) {
                if (variant.getInStock() > 0) {
                    updateDeliveryMessage(deliveryTimeFrame, true);
                    return;
                }
            }
            updateDeliveryMessage(deliveryTimeFrame, false);
        }
    }

    public final void updateDeliveryMessage(Product2.DeliveryTimeFrame deliveryTimeFrame, boolean inStock) {
        // Blank messages count as absent: a message of only spaces hides the container just as
        // null does.
        if (inStock && deliveryTimeFrame != null && deliveryTimeFrame.getInStockMessage() != null
                    && !deliveryTimeFrame.getInStockMessage().trim().isEmpty()) {
            deliveryTimeFrameTitle.setText(deliveryTimeFrame.getInStockMessage());
            deliveryTimeFrameContainer.setVisibility(View.VISIBLE);
        } else if (!inStock && deliveryTimeFrame != null && deliveryTimeFrame.getOutOfStockMessage() != null
                    && !deliveryTimeFrame.getOutOfStockMessage().trim().isEmpty()) {
            deliveryTimeFrameTitle.setText(deliveryTimeFrame.getOutOfStockMessage());
            deliveryTimeFrameContainer.setVisibility(View.VISIBLE);
        } else {
            deliveryTimeFrameContainer.setVisibility(View.GONE);
        }
    }

    public final void updatePrices(double originalPrice, double price) {
        // An original price of 0 hides the old-price label; the comparison is an exact double
        // comparison. The current price is always shown, so (0, 19.99) shows only the formatted
        // 19.99.
        if (originalPrice != 0) {
            this.originalPrice.setVisibility(View.VISIBLE);
            this.originalPrice.setText(AppUtils.formatPrice(originalPrice));
        } else {
            this.originalPrice.setVisibility(View.GONE);
        }
        this.price.setText(AppUtils.formatPrice(price));
    }

    public final void setImages(ArrayList<String> imageUrls) {
        // The list is mutated in place because the pager adapter holds this instance. An empty
        // input leaves a single empty-string entry, so the pager shows one page, and the pager
        // jumps back to the first image.
        this.productImages.clear();
        if (!imageUrls.isEmpty()) {
            productImages.addAll(imageUrls);
        } else {
            productImages.add(""); // placeholder
        }
        imagePagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Listener callbacks
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onMenuClick() {
        // Toolbar callbacks are passed straight on to the host activity.
        this.reviewsListener.onProductsMenuClick();
    }

    @Override
    public void onBackClick() {
        this.reviewsListener.onProductPageBack();
    }

    @Override
    public void onSearchClick() {
        this.reviewsListener.onProductPageSearchClick();
    }

    @Override
    public void onCartClick() {
        this.reviewsListener.onProductPageCartClick();
    }

    @Override
    public void onWishlistClick() {
        this.reviewsListener.onProductPageWishlistClick();
    }

    @Override
    public void onMenuUpdated(Product2.ProductVariant variant, boolean fromCart) {
        // A null variant sets both prices to 0, which hides the old-price label and shows a
        // formatted 0. It also hides the delivery text and disables the cart button. When fromCart
        // is true, the images are left as they are.
        if (variant == null) {
            this.updatePrices(0, 0);
            this.updateDeliveryMessage(null, false);
            if (!fromCart)
                this.setImages(getImageUrls(this.product.getImages()));
            this.setCartButtonState(addToCartButton, false);
        } else {
            this.updatePrices(variant.getOriginalPrice(), variant.getPrice());
            // The chosen variant's stock picks the product's in-stock or out-of-stock delivery
            // message.
            this.updateDeliveryMessage(product.getDeliveryTimeFrame(), variant.getInStock() > 0);
            // Take variant image
            if (!fromCart) {
                // When Strings.getVariantImage yields a Uri, the variant's own image replaces the
                // gallery; otherwise the product images are restored.
                if (variant.getImage() != null) {
                    Uri imageResult = Strings.getVariantImage(variant, true);
                    if (imageResult != null) {
                        setImages(new ArrayList<>(Collections.singletonList(imageResult.toString())));
                    } else {
                        setImages(getImageUrls(this.product.getImages()));
                    }
                } else {
                    setImages(getImageUrls(this.product.getImages()));
                }
            }
            // Buying is allowed when the variant has stock or accepts backorders, so stock 0 with
            // backorder on still enables the button.
            if (variant.getInStock() > 0 || variant.isBackorder()) {
                setCartButtonState(addToCartButton, true);
            } else {
                setCartButtonState(addToCartButton, false);
            }
        }
    }

    @Override
    public void onMenuAdd(String quantity, String price, ArrayList<String> names, ArrayList<String> ids, ArrayList<String> values) {
        // Resets the page to product-level values: prices, the delivery message from all variants,
        // the full gallery, and the button state from whether all variants are unavailable.
        this.updatePrices(product.getOriginalPrice(), product.getPrice());
        this.updateDeliveryTimeFrame(product.getDeliveryTimeFrame(), product.getVariants());
        this.setImages(getImageUrls(product.getImages()));
        setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(product.getVariants()));
    }

    @Override
    public void onMenuSave(String quantity, String price, ArrayList<String> names, ArrayList<String> ids, ArrayList<String> values, boolean fromCart) {
        // Acts only on a partial selection outside the cart. The variants matching the chosen ids
        // are filtered, and the first match's image replaces the gallery if it yields a Uri;
        // otherwise the product images are shown. A null filter result leaves the images
        // unchanged.
        if (fromCart) return;
        if (!optionsAdapter.isSelectionComplete()) {
            ArrayList<Product2.ProductVariant> variants = FilterUtils.filterVariantsByOptions(optionsAdapter.productOptions, ids);
            if (variants != null) {
                if (variants.get(0).getImage() != null) {
                    Uri imageResult = Strings.getVariantImage(variants.get(0), true);
                    if (imageResult != null) {
                        setImages(new ArrayList<>(Collections.singletonList(imageResult.toString())));
                        return;
                    }
                }
                setImages(getImageUrls(product.getImages()));
            }
        }
    }

    @Override
    public void openProduct(long productId) {
        this.reviewsListener.openProduct(productId);
    }

    /**
     * Returns null until the first load succeeds or state is restored.
     */
    @Override
    public Product2 getProduct() {
        return this.product;
    }

    /**
     * Toggles the local wishlist entry for the given product and updates both counters. It does
     * not touch the page heart icon.
     */
    @Override
    public void toggleWishlist(Product dbModel) {
        if (cart.isInWishlist(dbModel.getId())) {
            cart.removeFromWishlist(dbModel.getId());
        } else {
            cart.addProductToWishlist(dbModel);
        }
        productToolbar.setCounts(cart.getWishlistCount(), cart.getShoppingCartCount());
        this.reviewsListener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());

    }

    @Override
    public boolean isInWishlist(long value) {
        return cart.isInWishlist(value);
    }

    @Override
    public void onImageClick(ArrayList<String> descriptions, int position) {
        // Show image
        ImageViewerDialog dialog = ImageViewerDialog.newInstance(descriptions, position);
        // Paging inside the viewer moves the product pager to the same page, with animation.
        dialog.listener = page -> viewPager.setCurrentItem(page, true);
        getFragmentManager().beginTransaction().add(dialog, ImageViewerDialog.class.getSimpleName()).commit();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Cart Integration
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void addToCart(final Context context, View view) {
        // Adding is allowed when the product has no options, has no variants, or has every option
        // chosen; otherwise a toast lists the missing option names.
        if (productOptions.isEmpty() || productVariants.isEmpty() || optionsAdapter.isSelectionComplete()) {
            final ProductOptionAdapter adapter = optionsAdapter;
            final ArrayList<String> selectedOptionValues = adapter.selectedIds;
            final ArrayList<Product2.ProductVariant> variants = adapter.findProductsByIds(selectedOptionValues);

            // Without a matching variant, the cart entry uses an empty variant id and a tax rate
            // of 0.0; with matches, the first variant supplies both.
            final String selectedVariantId = variants == null ? "" : variants.get(0).getId();
            final double taxRate = variants == null ? 0.0 : variants.get(0).getTaxRate();

            // Product id, variant id and selected values together identify a cart line. An
            // existing line with quantity 2 becomes 3; otherwise a new line with quantity 1 is
            // added, along with the selected value names.
            CartItem existingItem = cart.getShoppingCartItem(product.getId(), selectedVariantId, selectedOptionValues);
            if (existingItem != null) {
                cart.updateShoppingCartQuantity(product.getId(), selectedVariantId, selectedOptionValues, existingItem.getQuantity() + 1, true);
            } else {
                cart.addModelToShoppingCart(product, selectedVariantId, selectedOptionValues, adapter.computeSelectedValueNames(), taxRate, 1);
            }

            // Counters are refreshed in the toolbar and in the host before the confirmation
            // snackbar appears; its action opens the cart through the host.
            productToolbar.setCounts(cart.getWishlistCount(), cart.getShoppingCartCount());
            this.reviewsListener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());
            cartSnackbar = AppUtils.makeSnackbar(coordinatorLayout,
                    AppUtils.getString(R.string.snackbar_item_added_to_cart), Snackbar.LENGTH_SHORT);
            cartSnackbar.setAction(AppUtils.getString(R.string.snackbar_open), v -> this.reviewsListener.onProductPageCartClick());
            cartSnackbar.show();
        } else {
            // For missing names Size and Color, the toast shows the please_select text followed by
            // ": Size, Color".
            Toast.makeText(context, String.format("%s: %s", AppUtils.getString(R.string.please_select), TextUtils.join(", ", optionsAdapter.computeMissingOptionNames())), Toast.LENGTH_LONG).show();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Open Social Sharing App
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public final void shareLink(Context context, final String link) {
        // The share analytics event is logged only when a product is loaded. The chooser opens in
        // either case, with the link as plain text.
        if (this.product != null) {
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "product");
            bundle.putString("item_id", String.valueOf(product.getId()));
            bundle.putString("item_name", product.getName());
            FilterUtils.logAnalyticsEvent(context, "share", bundle);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(intent, AppUtils.getString(R.string.share_with)));
    }
}
