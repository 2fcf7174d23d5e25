/*
 * Shows one shop product page inside a fragment. onResume loads the product over Retrofit by id or
 * by URL, and the response fills the toolbar, title, prices, image pager, option list, description
 * web view, wishlist heart and a horizontal list of related products, which is fetched in pages of
 * ids. The option adapter reports selections back through onMenuUpdated, onMenuSave and onMenuAdd;
 * these reprice the page, swap images and enable or disable the add-to-cart button, and
 * onAddToCartClick writes the chosen variant to the local cart database. Toolbar, image and
 * related product clicks go to the host activity through reviewsPresenter, which onAttach requires
 * to be a FilterListener and onDetach sets to null. onPause cancels both network calls and
 * dismisses the four snackbars, so each callback first checks whether its call was canceled, while
 * onSaveInstanceState and onCreate carry the loaded state across recreation.
 */
package app.productpage;

import android.app.ProgressDialog;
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

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rd.PageIndicatorView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import androidx.viewpager.widget.ViewPager;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import n.a.a.b.d.listeners.FilterListener;
import n.a.a.b.d.listeners.MenuEditListener;
import n.a.a.b.d.listeners.SelectionListener;
import n.a.a.b.d.listeners.StringListListener;
import app.model.cart.CartItem;
import shop.model.AppConfig;
import shop.model.Product;
import shop.model.Product2;
import app.product.options.PageType;
import app.product.options.ProductImagePagerAdapter;
import app.product.options.ProductOptionAdapter;
import app.product.options.RelatedProductAdapter;
import app.ui.Strings;
import app.ui.screens.ImageViewerDialog;
import app.ui.screens.productpage.base.ProductReviewsFragment;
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
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;
import app.shopping.ui.dialog.LoadingDialog;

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

public class ProductFragment2 extends ProductReviewsFragment implements StringListListener, SelectionListener, MenuEditListener, ToolbarView.ToolbarListener {

    /**
     * Log tag for the debug and error messages in both network callbacks.
     */
    public static final String TAG = ProductFragment2.class.getSimpleName();

    /**
     * Set in onAttach; used as the context for the reload in onResume and for the fragment manager
     * that the options adapter receives.
     */
    public FragmentActivity hostActivity;

    /**
     * Created in onCreateView and used for the cart, the wishlist and recently viewed products, so
     * it is null until the view exists.
     */
    public EnterpriseDbHelper cartManager;

    /**
     * Product key from the arguments or the saved state; loadProduct prefers it over productUrl
     * whenever it is above zero.
     */
    public long productId;

    /**
     * Fallback key, used only when productId is not positive.
     */
    public String productUrl;

    /**
     * Null until the first successful load. It is replaced on every later load, and most click
     * handlers read it.
     */
    public Product2 loadedProduct;

    /**
     * The same list instance the image pager adapter holds, so updateImages changes it in place
     * instead of reassigning it.
     */
    public ArrayList<String> productImages;

    /**
     * Ids of related products, taken from the loaded product and requested in pages by
     * loadRelatedProducts.
     */
    public long[] relatedProductsIds;

    /**
     * Shared with optionsAdapter like productVariants below; each load clears and refills both in
     * place.
     */
    public ArrayList<Product2.ProductOption> productOptions;

    public ArrayList<Product2.ProductVariant> productVariants;

    /**
     * True while the read more label shows the full description; each load resets it to false.
     */
    public boolean isDescriptionExpanded = false;

    /**
     * Size of the related list after the last page arrived: the list size at that moment plus the
     * number of returned products.
     */
    public int loadedRelatedProductsListSize = 0;

    /**
     * Backing list of relatedAdapter; while a later page loads, it ends in a null item that serves
     * as the loading footer.
     */
    public ArrayList<Product> relatedProducts;

    /**
     * Index in relatedProductsIds of the next id to request; each successful page advances it by
     * the requested count.
     */
    public int relatedProductsLoadingOffset = 0;

    /**
     * True from the moment a page request starts until its response or failure arrives, or until
     * onPause cancels it.
     */
    public boolean isRelatedProductsLoading = false;

    /**
     * Becomes true once the offset reaches the number of related ids.
     */
    public boolean isRelatedProductsListFinished = false;

    /**
     * Saved with the instance state, so the view_item event is logged once per page even across
     * recreation and repeated resumes.
     */
    public boolean isFirebaseAnalyticsViewItemSent = false;

    /**
     * The snackbars are kept in fields so onPause can dismiss any of them that is still showing.
     */
    public Snackbar cartSnackbar;
    public Snackbar connectionSnackbar;
    public Snackbar errorSnackbar;
    public Snackbar retrySnackbar;

    /**
     * The request handles are kept so onPause can cancel them.
     */
    public Call<Product2> productCall;

    public Call<ArrayList<Product>> relatedProductsCall;

    /**
     * Looked up in the activity, not in the fragment view, so every snackbar of this page attaches
     * to the activity layout.
     */
    public CoordinatorLayout coordinatorLayout;
    public RelativeLayout parentLayout;
    public ScrollView scrollView;
    public ConstraintLayout viewPagerContainer;
    public ViewPager viewPager;
    public PageIndicatorView dotsIndicator;
    public TextView productTitle;
    public TextView priceFromTitle;
    public TextView originalPrice;
    public TextView price;
    public RecyclerView optionsRecycler;
    public Button addToCartButton;
    public TextView shippingNlTitle;
    public TextView shippingBeTitle;
    public WebView descriptionWebView;
    public TextView readMoreTitle;
    public TextView customerReviewsTitle;
    public ImageView customerReviewsIcon;
    public LinearLayout relatedContainer;
    public TextView relatedTitle;
    public RecyclerView relatedRecycler;
    public TextView errorText;
    public ProgressBar progressBar;

    public ToolbarView toolbar;
    /**
     * Built once in onCreateView and reused for every share, shown while the short link is
     * created.
     */
    public LoadingDialog shortLinkProgressDialog;

    public ProductImagePagerAdapter imagePagerAdapter;
    public ProductOptionAdapter optionsAdapter;
    public RelatedProductAdapter relatedAdapter;

    /**
     * Fetches the product and renders it. An id above zero wins over the URL; with no usable id
     * and a null URL it shows the load error at once and sends no request. For example, id 0 with
     * a non-null URL requests by URL, while id 0 with a null URL goes straight to showLoadError.
     * Offline, it only shows an indefinite snackbar whose retry action calls this method again
     * with the same arguments.
     */
    public final void loadProduct(final Context context, final Long id, final String url) {
        if (ApptonizeApplication.NetworkState.isConnected()) {
            // Hides the scroll view and error text while the request runs; both callbacks call
            // hideProgress to reveal the page again.
            showProgress();

            ShopApi api = AppUtils.getShopApi(false);

            if (id != null && id > 0) {
                productCall = api.getProductById(id);
            } else {
                if (url == null) {
                    showLoadError(context, id, url, null);
                    return;
                }
                productCall = api.getProductByUrl(url);
            }

            productCall.enqueue(new Callback<Product2>() {
                @Override
                public void onResponse(Call<Product2> call, Response<Product2> response) {
                    // Returns without touching any view when the call was canceled, as onPause
                    // does with every pending call.
                    if (call.isCanceled()) return;

                    LaunchFlags flags = LaunchFlags.getInstance();
                    // The log text is built on every response but written only when the debug flag
                    // is on.
                    String logMsG = Strings.appendResult(response,
                            Strings.startBuilder("LoadingProduct onResponse, isSuccessful = "));
                    if (flags.debugEnabled) {
                        Log.d(TAG, logMsG);
                    }

                    // Progress is hidden before branching; showLoadError then hides the scroll
                    // view again and shows the error text instead.
                    hideProgress(ProductFragment2.this);
                    if (!response.isSuccessful()) {
                        // For a non-2xx response, the messages parsed from the error body go into
                        // the error text, joined by a comma and a line break.
                        showLoadError(context, id, url, AppUtils.parseError(response).getErrorMessage());
                    } else {
                        Product2 obj = response.body();
                        if (obj != null) {
                            loadedProduct = obj;

                            // The event carries the product id, name, brand id and brand name, and
                            // the flag is set right after it is logged.
                            if (!isFirebaseAnalyticsViewItemSent) {
                                Bundle bundle = Strings.createBundleWith("content_type", "product");
                                bundle.putString("item_id", String.valueOf(loadedProduct.getId()));
                                bundle.putString("item_name", loadedProduct.getName());
                                bundle.putString("item_brand", String.valueOf(loadedProduct.getBrandId()));
                                bundle.putString("item_brand_name", loadedProduct.getBrand());
                                FilterUtils.logAnalyticsEvent(context, "view_item", bundle);
                                isFirebaseAnalyticsViewItemSent = true;
                            }

                            // Every load adds the product to recently viewed unless the configured
                            // style is RECENTLY_VIEWED_1.
                            if (AppSettings.getRecentlyViewedStyle2() !=
                                    AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1) {
                                cartManager.saveRecentlyViewed(loadedProduct.getId());
                            }

                            // For the three top bar styles named here, the toolbar title is the
                            // brand; every other style gets the full title and the name through
                            // setTitleForMode. The subtitle is the brand in both cases.
                            if (AppSettings.getTopBarProductPageStyle() !=
                                    AppConfig.NavigationConfig.TopBarStyle.TOPBAR_20 &&
                                    AppSettings.getTopBarProductPageStyle() !=
                                            AppConfig.NavigationConfig.TopBarStyle.TOPBAR_21 &&
                                    AppSettings.getTopBarProductPageStyle() !=
                                            AppConfig.NavigationConfig.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21) {
                                toolbar.setTitleForMode(loadedProduct.getFullTitle(), loadedProduct.getName());
                            } else {
                                toolbar.setTitle(loadedProduct.getBrand());
                            }
                            toolbar.setSubtitle(loadedProduct.getBrand());

                            // A null full title becomes empty text, so an earlier title never
                            // stays on the screen.
                            productTitle.setText(loadedProduct.getFullTitle() == null ? "" : loadedProduct.getFullTitle());

                            // Shows the product-level prices first; a chosen variant later
                            // replaces them through onMenuUpdated.
                            updatePrices(loadedProduct.getOriginalPrice(), loadedProduct.getPrice(), loadedProduct.isManyPrices());
                            updateImages(extractImageUrls(loadedProduct.getImages()));

                            // ratingBar is inherited from ProductReviewsFragment.
                            ratingBar.setRating(loadedProduct.getAverageRating());

                            // The button starts enabled unless FilterUtils finds every variant of
                            // the product unavailable.
                            setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(loadedProduct.getVariants()));

                            // The lists are cleared and the adapter is notified before refilling,
                            // so a reload on resume does not append to the previous product's
                            // options.
                            productOptions.clear();
                            productVariants.clear();
                            optionsAdapter.notifyDataSetChanged();
                            // Options are shown only when the product has both options and
                            // variants; otherwise the recycler is hidden and the cart button needs
                            // no selection.
                            if (loadedProduct.getOptions() != null && !loadedProduct.getOptions().isEmpty() &&
                                    loadedProduct.getVariants() != null && !loadedProduct.getVariants().isEmpty()) {
                                productOptions.addAll(loadedProduct.getOptions());
                                productVariants.addAll(loadedProduct.getVariants());
                                // When an option has a single value and the setting for a dropdown
                                // on single variants is off, the recycler is hidden only if every
                                // option is single-valued, and sendVariants gets the options and
                                // the adapter.
                                if (FilterUtils.hasSingleValueOption(Strings.collectOptions(loadedProduct, optionsAdapter, loadedProduct.getOptions()),
                                        loadedProduct.getVariants()) &&
                                        !AppSettings.isShowDropdownForSingleVariant2()) {
                                    optionsRecycler.setVisibility(FilterUtils.allOptionsSingleValued(loadedProduct.getOptions(),
                                            loadedProduct.getVariants()) ? View.GONE : View.VISIBLE);
                                    Strings.sendVariants(loadedProduct, loadedProduct.getOptions(), optionsAdapter);
                                } else {
                                    // Any option with several values, or the dropdown setting on,
                                    // keeps the option list visible.
                                    optionsRecycler.setVisibility(View.VISIBLE);
                                }
                            } else {
                                optionsRecycler.setVisibility(View.GONE);
                            }

                            // Each load starts with the description collapsed.
                            isDescriptionExpanded = false;
                            // With a non-zero result from setDescriptionText the description is
                            // shown. Above 300 in length it loads text limited to 300 and shows
                            // read more; otherwise it loads the full text (limit 0) and hides read
                            // more. For example, a length of 450 gives the short text plus read
                            // more, and 120 gives the full text alone.
                            if (Strings.setDescriptionText(R.string.read_more, readMoreTitle, loadedProduct, true) != 0) {
                                if (loadedProduct.getDescriptionLength(true) > 300) {
                                    descriptionWebView.loadDataWithBaseURL(null,
                                            loadedProduct.getDescriptionFormatted(context, 300, true),
                                            "text/html", "UTF-8", null);
                                    descriptionWebView.setVisibility(View.VISIBLE);
                                    readMoreTitle.setVisibility(View.VISIBLE);
                                } else {
                                    descriptionWebView.loadDataWithBaseURL(null,
                                            loadedProduct.getDescriptionFormatted(context, 0, true),
                                            "text/html", "UTF-8", null);
                                    descriptionWebView.setVisibility(View.VISIBLE);
                                    readMoreTitle.setVisibility(View.GONE);
                                }
                            } else {
                                descriptionWebView.setVisibility(View.GONE);
                                readMoreTitle.setVisibility(View.GONE);
                            }
                            // The heart shows whether this product is in the wishlist now, since a
                            // resume may follow a change made on another page.
                            if (cartManager.isInWishlist(loadedProduct.getId())) {
                                toolbar.setHeartState(true);
                            } else {
                                toolbar.setHeartState(false);
                            }

                            // Paging state is reset before the new ids are read, so the first page
                            // is requested from offset 0 with an empty list.
                            isRelatedProductsLoading = false;
                            isRelatedProductsListFinished = false;
                            relatedProductsLoadingOffset = 0;
                            relatedProductsIds = null;
                            loadedRelatedProductsListSize = 0;

                            relatedProducts.clear();
                            relatedAdapter.notifyDataSetChanged();
                            if (loadedProduct.getRelatedProductsIds() != null && loadedProduct.getRelatedProductsIds().length != 0) {
                                relatedContainer.setVisibility(View.VISIBLE);
                                relatedProductsIds = loadedProduct.getRelatedProductsIds();
                                if (!isRelatedProductsLoading && !isRelatedProductsListFinished && relatedProductsLoadingOffset == 0 &&
                                        relatedProductsIds.length != 0 &&
                                        relatedProducts.isEmpty()) {
                                    // Requests the first page of up to 10 related ids.
                                    loadRelatedProducts(context, relatedProductsIds, relatedProductsLoadingOffset, 10);
                                }
                            } else {
                                relatedContainer.setVisibility(View.GONE);
                            }
                        } else {
                            // A successful response with no body is handled like a failed load.
                            showLoadError(context, id, url, null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<Product2> call, Throwable throwable) {
                    // Same early return as in onResponse, so a paused page shows no error.
                    if (call.isCanceled()) return;

                    LaunchFlags flags = LaunchFlags.getInstance();
                    String logMsg = Strings.appendMessage(throwable, Strings.startBuilder("LoadingProduct onFailure "));
                    if (flags.errorEnabled) {
                        Log.e(TAG, logMsg);
                    }
                    hideProgress(ProductFragment2.this);

                    // Network failures always get the generic error text, since no error body
                    // exists.
                    showLoadError(context, id, url, null);
                }
            });
        } else {
            // Offline: no request is made, and only the retry action on the snackbar loads again.
            connectionSnackbar = AppUtils.createSnackbar(coordinatorLayout,
                    AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE)
                    .setAction(AppUtils.getString(R.string.snackbar_retry),
                            v -> loadProduct(context, id, url));
            connectionSnackbar.show();
        }
    }

    /**
     * Requests one page of related products. Up to count ids starting at offset are sent as a JSON
     * body with an "ids" array. With 23 ids and a count of 10, the offsets 0, 10 and 20 send 10,
     * 10 and 3 ids; after the third page the offset is 30, which is at least 23, so the list is
     * marked finished. Every retry path repeats the same page with the same arguments.
     */
    public final void loadRelatedProducts(final Context context, final long[] ids, final int offset, final int count) {
        if (ApptonizeApplication.NetworkState.isConnected()) {

            isRelatedProductsLoading = true;

            // Later pages show a footer row in the list; the first page uses the full-page
            // progress instead.
            if (!relatedProducts.isEmpty()) {
                // a null item acts as the loading footer of the list
                relatedRecycler.post(() -> {
                    // Posted on the recycler's message queue, so the insertion runs after this
                    // method returns, not immediately.
                    relatedProducts.add(null);
                    relatedAdapter.notifyItemInserted(relatedProducts.size() - 1);
                });
            } else {
                showProgress();
            }

            JSONObject object = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                // The loop stops at the end of the id array, so the last page may hold fewer than
                // count ids.
                for (int i = 0; i < count; i++) {
                    if (i + offset >= ids.length) {
                        break;
                    }
                    array.put(ids[i + offset]);
                }
                object.put("ids", array);
            } catch (JSONException e) {
                Strings.recordJsonError(e);
            }

            // Sent as a JSON body through OkHttp's RequestBody.create(MediaType, String).
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    object.toString());

            ShopApi api = AppUtils.getShopApi(false);

            relatedProductsCall = api.getProductsByIds(body);
            relatedProductsCall.enqueue(new Callback<ArrayList<Product>>() {
                @Override
                public void onResponse(Call<ArrayList<Product>> call, Response<ArrayList<Product>> response) {
                    if (call.isCanceled()) return;

                    LaunchFlags flags = LaunchFlags.getInstance();
                    String logMsG = Strings.appendResult(response,
                            Strings.startBuilder("LoadingRelatedProducts onResponse, isSuccessful = "));
                    if (flags.debugEnabled) {
                        Log.d(TAG, logMsG);
                    }

                    // Cleared here and in onFailure, so another page can be requested after this
                    // one ends.
                    isRelatedProductsLoading = false;

                    // If some items are shown, the footer is removed on the queue, and otherwise
                    // the full-page progress is hidden.
                    if (!relatedProducts.isEmpty()) {
                        relatedRecycler.post(() -> {
                            // drops the loading footer
                            Strings.removeAt(relatedProducts, -1);
                            // After the removal the list size equals the old last index; for
                            // example, 11 items with the footer become 10, and position 10 is
                            // reported removed.
                            relatedAdapter.notifyItemRemoved(relatedProducts.size());
                        });
                    } else {
                        hideProgress(ProductFragment2.this);
                    }

                    if (!response.isSuccessful()) {
                        showRetryError(ProductFragment2.this, context, ids, offset, count,
                                AppUtils.parseError(response).getErrorMessage());
                    } else if (response.body() != null) {
                        // The offset grows by the requested count, not by the number returned, so
                        // paging moves past ids that returned no product.
                        relatedProductsLoadingOffset += count;
                        isRelatedProductsListFinished = relatedProductsLoadingOffset >= ids.length;
                        int lastItem = relatedProducts.size();
                        // Counts the list as it is at this moment plus the products just returned.
                        loadedRelatedProductsListSize = lastItem + response.body().size();
                        // Posted after the footer removal on the same queue, so the new products
                        // are appended after the footer is gone.
                        relatedRecycler.post(() -> addRelatedPage(response));
                    } else {
                        // A successful response with a null body is treated as an error for this
                        // page.
                        showRetryError(ProductFragment2.this, context, ids, offset, count, null);
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Product>> call, Throwable throwable) {
                    if (call.isCanceled()) return;

                    LaunchFlags flags = LaunchFlags.getInstance();
                    String logMsg = Strings.appendMessage(throwable,
                            Strings.startBuilder("LoadingRelatedProducts onFailure "));
                    if (flags.errorEnabled) {
                        Log.e(TAG, logMsg);
                    }

                    isRelatedProductsLoading = false;

                    if (!relatedProducts.isEmpty()) {
                        relatedRecycler.post(() -> {
                            Strings.removeAt(relatedProducts, -1);
                            relatedAdapter.notifyItemRemoved(relatedProducts.size());
                        });
                    } else {
                        hideProgress(ProductFragment2.this);
                    }

                    // A failed page hides the related section and offers a retry of the same
                    // offset and count.
                    showRetryError(ProductFragment2.this, context, ids, offset, count, null);
                }

                // Appends the page and refreshes the whole list. If the list is still empty once
                // every id has been requested, for example when no id matched a product, the
                // related section is hidden.
                private void addRelatedPage(Response<ArrayList<Product>> response) {
                    relatedProducts.addAll(response.body());
                    relatedAdapter.notifyDataSetChanged();

                    if (relatedProducts.isEmpty()) {
                        if (isRelatedProductsListFinished) {
                            relatedContainer.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else {
            connectionSnackbar = AppUtils.createSnackbar(coordinatorLayout,
                    AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE)
                    .setAction(AppUtils.getString(R.string.snackbar_retry),
                            v -> loadRelatedProducts(context, ids, offset, count));
            connectionSnackbar.show();
        }
    }

    /**
     * Static, so the fragment to act on is passed in. It shows the joined error messages, or the
     * generic text when there are none, as a long toast, hides the related section, and leaves an
     * indefinite snackbar whose retry action requests the same page again.
     */
    public static void showRetryError(ProductFragment2 productFragment, Context context,
                                      long[] ids, int offset, int count, String[] error) {
        String errorString;
        if (error != null) {
            errorString = TextUtils.join(",\n", error);
        } else {
            errorString = AppUtils.getString(R.string.error_loading_data_text);
        }
        Toast.makeText(context, errorString, Toast.LENGTH_LONG).show();

        productFragment.relatedContainer.setVisibility(View.GONE);

        productFragment.retrySnackbar = AppUtils.createSnackbar(productFragment.coordinatorLayout,
                AppUtils.getString(R.string.snackbar_request_cannot_be_processed),
                Snackbar.LENGTH_INDEFINITE).setAction(AppUtils.getString(R.string.snackbar_retry),
                v -> productFragment.loadRelatedProducts(context, ids, offset, count));
        productFragment.retrySnackbar.show();
    }

    /**
     * Static helper that acts only when the progress bar exists and is not already GONE; it then
     * hides the bar and reveals the scroll view.
     */
    public static void hideProgress(ProductFragment2 productFragment) {
        if (productFragment.progressBar != null && productFragment.progressBar.getVisibility() != View.GONE) {
            productFragment.progressBar.setVisibility(View.GONE);
            productFragment.scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Never returns null: null or empty input gives an empty list, and otherwise the image URLs
     * keep the order of the images.
     */
    public final ArrayList<String> extractImageUrls(ArrayList<Product2.ProductImage> images) {
        ArrayList<String> imageUrls = new ArrayList<>();
        if (images != null && !images.isEmpty()) {
            for (Product2.ProductImage image : images) {
                imageUrls.add(image.getImgUrl());
            }
        }
        return imageUrls;
    }

    /**
     * Completion handler for the short link task, run on the main thread.
     */
    public void onShortLinkCreated(Context context, DynamicLink dynamicLink, Task<ShortDynamicLink> task) {
        // This returns when the fragment is detached (the presenter is cleared in onDetach()), so a share
        // sheet is not opened from a detached fragment.
        if (reviewsPresenter == null) return;

        // The progress dialog is closed before the share sheet opens.
        if (shortLinkProgressDialog != null && shortLinkProgressDialog.isShowing()) {
            shortLinkProgressDialog.dismiss();
        }

        // Success shares the short link; failure shows a toast and shares the long dynamic link
        // URI instead, so the user can share in both cases.
        if (task.isSuccessful()) {
            ShortDynamicLink result = task.getResult();
            Uri shortLink = result.getShortLink();
            result.getPreviewLink();

            shareProduct(context, shortLink.toString());
        } else {
            Toast.makeText(context,
                    AppUtils.getString(R.string.error_creating_short_link),
                    Toast.LENGTH_SHORT).show();
            shareProduct(context, dynamicLink.getUri().toString());
        }
    }

    /**
     * Called on a long click of the toolbar. It needs a configured dynamic link domain and a
     * connection, and it builds a long dynamic link to the product's website URL and then requests
     * a short form of it.
     */
    public void createShareLink(final LayoutInflater inflater) {
        final Context context = inflater.getContext();

        // With no domain configured, only a toast is shown and no link is built.
        if (AppSettings.getDynamicLinkDomain2().isEmpty()) {
            Strings.showToast(R.string.error_fdl_domain_missing, context, Toast.LENGTH_SHORT);
        } else if (ApptonizeApplication.NetworkState.isConnected()) {
            // Nothing happens while the product is not loaded or when buildUri returns null for
            // its website URL.
            Uri productUrl = loadedProduct == null ? null : FilterUtils.buildUri(
                    loadedProduct.getWebsiteUrl(), true);
            if (productUrl != null) {
                // The first product image, if any, becomes the image of the social preview.
                Uri imgUrl = null;
                if (loadedProduct.getImages() != null && !loadedProduct.getImages().isEmpty()) {
                    imgUrl = FilterUtils.buildUri(
                            loadedProduct.getImages().get(0).getImgUrl(), true);
                }

                // dynamic link parameters: link, domain, Android and iOS apps, social preview
                // Uri.EMPTY stands in when the product has no image, so the social preview entry
                // is never null.
                final DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLink(productUrl)
                        .setDomainUriPrefix(AppSettings.getDynamicLinkDomain2())
                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                        .setIosParameters(new DynamicLink.IosParameters.Builder(AppSettings.getDynamicLinkIosIbi2())
                                .setAppStoreId(AppSettings.getDynamicLinkIosIsi2())
                                .build())
                        .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(loadedProduct.getFullTitle())
                                .setDescription(loadedProduct.getShortDescription())
                                .setImageUrl(imgUrl == null ? Uri.EMPTY : imgUrl)
                                .build())
                        .buildDynamicLink();

                final String title = AppUtils.getString(R.string.please_wait);
                final String msg = AppUtils.getString(R.string.creating_short_link);
                // The title and message are set and the dialog shown only when it is not already
                // showing, so repeated long clicks do not stack dialogs.
                if (shortLinkProgressDialog != null && !shortLinkProgressDialog.isShowing()) {
                    shortLinkProgressDialog.setTitle(title);
                    shortLinkProgressDialog.setMessage(msg);
                    shortLinkProgressDialog.show();
                }

                // A second builder turns the long link's URI into a short link request.
                final Task<ShortDynamicLink> shortLinkTask = FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLongLink(dynamicLink.getUri())
                        .buildShortDynamicLink();

                // Completion runs on the main thread executor, so onShortLinkCreated can touch
                // views and start the share activity.
                shortLinkTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, task -> onShortLinkCreated(context, dynamicLink, task));
            }
        } else {
            // Offline, a long snackbar appears and no link is built.
            Strings.showSnackbar(R.string.snackbar_no_connection, coordinatorLayout, Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Adds one unit of the selected variant to the cart. With options present and the selection
     * incomplete, it shows a toast in the form "please_select: name1, name2" that lists the
     * missing option names, and returns without touching the cart.
     */
    public void onAddToCartClick(final Context context, View view) {
        if (!productOptions.isEmpty() && !productVariants.isEmpty() && !optionsAdapter.isSelectionComplete()) {
            ArrayList<String> availableOptions = optionsAdapter.computeMissingOptionNames();
            Toast.makeText(context,
                    String.format("%s: %s", AppUtils.getString(R.string.please_select),
                            TextUtils.join(", ", availableOptions)), Toast.LENGTH_LONG).show();
            return;
        }

        final ArrayList<String> selected = optionsAdapter.selectedIds;
        ArrayList<Product2.ProductVariant> variants = optionsAdapter.findProductsByIds(selected);
        // With no matching variant, the cart entry gets an empty variant id and a tax rate of 0.
        String variantId = variants == null ? "" : variants.get(0).getId();
        double taxRate = variants == null ? 0d : variants.get(0).getTaxRate();
        CartItem existingProduct = cartManager.getShoppingCartItem(loadedProduct.getId(), variantId, selected);
        // An entry with the same product, variant and selection gets its quantity raised by one,
        // for example from 2 to 3; otherwise a new entry with quantity 1 is added.
        if (existingProduct != null) {
            cartManager.updateShoppingCartQuantity(loadedProduct.getId(), variantId, selected, (existingProduct.getQuantity() + 1), true);
        } else {
            cartManager.addModelToShoppingCart(loadedProduct, variantId, selected, optionsAdapter.computeSelectedValueNames(), taxRate, 1);
        }

        // The toolbar badges and the host activity both get the new wishlist and cart counts.
        toolbar.setCounts(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());
        reviewsPresenter.updateRange(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());

        // The short snackbar's open action goes to the cart through the host activity.
        cartSnackbar = AppUtils.createSnackbar(coordinatorLayout,
                AppUtils.getString(R.string.snackbar_item_added_to_cart), Snackbar.LENGTH_SHORT)
                .setAction(AppUtils.getString(R.string.snackbar_open),
                        view1 -> reviewsPresenter.onProductPageCartClick());
        cartSnackbar.show();
    }

    /**
     * Requires the host activity to implement FilterListener, since every forwarded click goes
     * through reviewsPresenter.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        hostActivity = getActivity();

        try {
            reviewsPresenter = (FilterListener) getActivity();
        } catch (ClassCastException e) {
            // The cast failure is recorded in Crashlytics, then rethrown with a message naming the
            // activity and the required interface.
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity().toString()
                    + " must implement " + FilterListener.class.getSimpleName());
        }
    }

    /**
     * Restores the full page state from the saved bundle when there is one; otherwise it reads
     * productId and productUrl from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            productId = savedInstanceState.getLong("productId");
            productUrl = savedInstanceState.getString("productUrl");
            loadedProduct = savedInstanceState.getParcelable("loadedProduct");
            productImages = savedInstanceState.getStringArrayList("productImages");
            relatedProductsIds = savedInstanceState.getLongArray("relatedProductsIds");
            productOptions = savedInstanceState.getParcelableArrayList("productOptions");
            productVariants = savedInstanceState.getParcelableArrayList("productVariants");
            isDescriptionExpanded = savedInstanceState.getBoolean("isDescriptionExpanded");
            loadedRelatedProductsListSize = savedInstanceState.getInt("loadedRelatedProductsListSize");
            // the related products list is kept in the cache under the saved key
            relatedProducts = CacheManager.loadList(savedInstanceState.getString("loadedRelatedProducts-uuid"),
                    Product.CREATOR);
            relatedProductsLoadingOffset = savedInstanceState.getInt("relatedProductsLoadingOffset");
            isRelatedProductsLoading = savedInstanceState.getBoolean("isRelatedProductsLoading");
            isRelatedProductsListFinished = savedInstanceState.getBoolean("isRelatedProductsListFinished");
            isFirebaseAnalyticsViewItemSent = savedInstanceState.getBoolean("isFirebaseAnalyticsViewItemSent");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                productId = args.getLong("productId");
                productUrl = getArguments().getString("productUrl");
            } else {
                // A fragment created without arguments fails here, since there would be nothing to
                // load.
                throw new IllegalArgumentException("getArguments() == null");
            }
        }
    }

    /**
     * Builds the page. cartManager is created before the toolbar builder reads the wishlist and
     * cart counts. The shared lists come from the setup calls below and are handed to their
     * adapters. The method ends by pushing the counts to the host activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        reviewsPresenter.onProductPageShown();
        View view = inflater.inflate(R.layout.fragment_productpage_7, container, false);
        Context context = inflater.getContext();

        // A new database helper is created on each view creation.
        cartManager = new EnterpriseDbHelper(context);

        final ToolbarView.Builder toolbarBuilder = new ToolbarView.Builder();
        toolbarBuilder.container = view.findViewById(R.id.toolbar_container);
        toolbarBuilder.contentView = view.findViewById(R.id.productpage_scroll_view);
        toolbarBuilder.inflater = inflater;
        toolbarBuilder.context = context;
        toolbarBuilder.type = AppSettings.getTopBarProductPageStyle();
        toolbarBuilder.mode = ToolbarView.ToolbarMode.PRODUCT;
        toolbarBuilder.wishlistCount = cartManager.getWishlistCount();
        toolbarBuilder.cartCount = cartManager.getShoppingCartCount();
        toolbarBuilder.listener = ProductFragment2.this;
        // A long click on the toolbar starts the share flow.
        toolbarBuilder.longClickListener = () -> createShareLink(inflater);
        // The heart does nothing until the product is loaded; then it toggles wishlist membership,
        // flips the heart, and updates both the toolbar counts and the host activity.
        toolbarBuilder.heartListener = () -> {
            if (loadedProduct == null) return;
            if (cartManager.isInWishlist(loadedProduct.getId())) {
                cartManager.removeFromWishlist(loadedProduct.getId());
                toolbar.setHeartState(false);
            } else {
                cartManager.addModelToWishlist(loadedProduct);
                toolbar.setHeartState(true);
            }

            toolbar.setCounts(cartManager.getWishlistCount(),
                    cartManager.getShoppingCartCount());
            reviewsPresenter.updateRange(cartManager.getWishlistCount(),
                    cartManager.getShoppingCartCount());
        };
        toolbar = new ToolbarView(toolbarBuilder);

        // The page header is built only when a product header style is configured.
        if (AppSettings.getProductHeaderStyle() != null) {
            final ListHeader.Builder headerBuilder = new ListHeader.Builder();
            headerBuilder.parent = view.findViewById(R.id.page_header_container);
            headerBuilder.inflater = inflater;
            headerBuilder.context = context;
            headerBuilder.type = AppSettings.getProductHeaderStyle();
            headerBuilder.style = ListHeader.HeaderStyle.PRODUCT;
            headerBuilder.listener = item -> reviewsPresenter.openPageBlock(item);
            headerBuilder.item = AppUtils.getCustomContent().getHeaderStyleProductPageHeader();
            new ListHeader(headerBuilder);
        }

        // Requires the activity layout to contain fragment_coordinator_layout; snackbars of this
        // page attach there.
        coordinatorLayout = (CoordinatorLayout) getActivity()
                .findViewById(R.id.fragment_coordinator_layout);
        parentLayout = view.findViewById(R.id.parent_layout);
        scrollView = view.findViewById(R.id.productpage_scroll_view);
        viewPagerContainer = view.findViewById(R.id.view_pager_container);
        viewPager = view.findViewById(R.id.view_pager);
        dotsIndicator = view.findViewById(R.id.view_pager_dots_indicator);
        productTitle = view.findViewById(R.id.product_title);
        priceFromTitle = view.findViewById(R.id.price_from_title);
        originalPrice = view.findViewById(R.id.original_price);
        price = view.findViewById(R.id.price);
        optionsRecycler = view.findViewById(R.id.product_options_recyclerview);
        addToCartButton = view.findViewById(R.id.add_to_cart);
        shippingNlTitle = view.findViewById(R.id.shipping_cost_info_nl_title);
        shippingBeTitle = view.findViewById(R.id.shipping_cost_info_be_title);
        descriptionWebView = view.findViewById(R.id.description_web_view);
        readMoreTitle = view.findViewById(R.id.read_more_title);
        customerReviewsTitle = view.findViewById(R.id.customer_reviews_title);
        customerReviewsIcon = view.findViewById(R.id.customer_reviews_next_icon);
        relatedContainer = view.findViewById(R.id.related_products_container);
        relatedTitle = view.findViewById(R.id.related_title);
        relatedRecycler = view.findViewById(R.id.related_recyclerview);
        errorText = view.findViewById(R.id.error_message);
        progressBar = view.findViewById(R.id.progress_bar);

        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        customerReviewsIcon.setImageResource(FilterUtils.getTriangularRightIcon());

        // The constraint set is filled for the pager and then applied to its container.
        final ConstraintSet viewPagerConstraintSet = new ConstraintSet();
        Strings.applyConstraintLabel(viewPagerConstraintSet, viewPagerContainer, R.id.view_pager);
        viewPagerConstraintSet.applyTo(viewPagerContainer);

        dotsIndicator.setSelectedColor(AppSettings.getMainColor(context));

        priceFromTitle.setText(AppUtils.getString(R.string.price_from));
        relatedTitle.setText(AppUtils.getString(R.string.also_viewed));
        readMoreTitle.setText(AppUtils.getString(R.string.read_more));
        customerReviewsTitle.setText(AppUtils.getString(R.string.customer_reviews));
        shippingNlTitle.setText(AppUtils.getString(R.string.shipping_cost_info_nl));
        shippingBeTitle.setText(AppUtils.getString(R.string.shipping_cost_info_be));

        // The cart button starts enabled; the first load sets its real state.
        setCartButtonState(addToCartButton, true);

        Strings.applyTextViewFont(FontManager.FontWeight.SEMI_BOLD, context, productTitle);
        Strings.applyTextViewFont(FontManager.FontWeight.SEMI_BOLD, context, priceFromTitle);
        Strings.applyTextViewFont(FontManager.FontWeight.SEMI_BOLD, context, originalPrice);
        Strings.applyTextViewFont(FontManager.FontWeight.SEMI_BOLD, context, price);
        Strings.applyButtonFont(FontManager.FontWeight.SEMI_BOLD, context, addToCartButton);
        Strings.applyTextViewFont(FontManager.FontWeight.REGULAR, context, shippingNlTitle);
        Strings.applyTextViewFont(FontManager.FontWeight.REGULAR, context, shippingBeTitle);
        Strings.applyTextViewFont(FontManager.FontWeight.SEMI_BOLD, context, readMoreTitle);
        Strings.applyTextViewFont(FontManager.FontWeight.SEMI_BOLD, context, customerReviewsTitle);
        Strings.applyTextViewFont(FontManager.FontWeight.SEMI_BOLD, context, relatedTitle);

        errorText.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

        // Spinner style; the dialog is set cancelable on the next line.
        shortLinkProgressDialog = new LoadingDialog(context);
        shortLinkProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The list returned here is the one handed to the image adapter, so updateImages must keep
        // changing this same instance.
        productImages = Strings.setDialogCancelable(shortLinkProgressDialog, true);
        imagePagerAdapter = new ProductImagePagerAdapter(context, productImages, ProductFragment2.this);
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.setCurrentItem(0, false);
        viewPager.setOffscreenPageLimit(1);

        // Likewise, this list and productVariants are the ones the options adapter reads, which is
        // why loadProduct clears and refills them instead of replacing them.
        productOptions = Strings.attachViewPager(dotsIndicator, viewPager);
        productVariants = new ArrayList<>();
        optionsAdapter = new ProductOptionAdapter(hostActivity.getSupportFragmentManager(),
                productOptions, productVariants, PageType.PRODUCT_PAGE, ProductFragment2.this);
        optionsRecycler.setAdapter(optionsAdapter);
        optionsRecycler.setItemAnimator(null);
        Strings.setLinearLayout(RecyclerView.VERTICAL, false, optionsRecycler);
        optionsRecycler.setNestedScrollingEnabled(false);
        DividerDecoration ItemDecoration = new DividerDecoration(context,
                DividerStyle.DIVIDER_3.color,
                DividerStyle.DIVIDER_3.size,
                DividerStyle.DIVIDER_3.size);
        // The list returned here backs relatedAdapter, so the footer handling and paging in
        // loadRelatedProducts work on it directly.
        relatedProducts = Strings.addDecoration(optionsRecycler, ItemDecoration);
        relatedAdapter = new RelatedProductAdapter(context, relatedProducts, false,
                AppSettings.getProductImageResizing(),
                AppSettings.getProductImageRatio(), ProductFragment2.this);
        relatedRecycler.setAdapter(relatedAdapter);
        relatedRecycler.setItemAnimator(null);
        // The related products scroll horizontally, with their own divider style.
        Strings.setLinearLayout(RecyclerView.HORIZONTAL, false, relatedRecycler);
        relatedRecycler.addItemDecoration(new DividerDecoration(context,
                DividerStyle.DIVIDER_2.color,
                DividerStyle.DIVIDER_2.size,
                DividerStyle.DIVIDER_2.size));

        FavoritesScrollListener listener = new FavoritesScrollListener(this, context);
        relatedRecycler.addOnScrollListener(listener);

        addToCartButton.setOnClickListener(v -> onAddToCartClick(context, v));

        // Toggles between the full description (limit 0) with the read less label and the text
        // limited to 300 with the read more label. It reads loadedProduct, so it relies on a
        // product having been loaded.
        readMoreTitle.setOnClickListener(v -> {
            isDescriptionExpanded = !isDescriptionExpanded;
            if (isDescriptionExpanded) {
                descriptionWebView.loadDataWithBaseURL(null,
                        loadedProduct.getDescriptionFormatted(context, 0, true),
                        "text/html", "UTF-8", null);
                readMoreTitle.setText(AppUtils.getString(R.string.read_less));
            } else {
                descriptionWebView.loadDataWithBaseURL(null,
                        loadedProduct.getDescriptionFormatted(context, 300, true),
                        "text/html", "UTF-8", null);
                descriptionWebView.setVisibility(View.VISIBLE);
                readMoreTitle.setVisibility(View.VISIBLE);
                readMoreTitle.setText(AppUtils.getString(R.string.read_more));
            }
        });

        // The host activity gets the current counts as soon as the view exists, before any product
        // loads.
        reviewsPresenter.updateRange(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());

        return view;
    }

    /**
     * Does nothing when the bar is already visible. The scroll view becomes INVISIBLE, not GONE,
     * so its layout space stays while loading.
     */
    public final void showProgress() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            scrollView.setVisibility(View.INVISIBLE);
            errorText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An original price of 0 counts as none and hides its label; manyPrices shows the "price from"
     * label. For example, onMenuUpdated with no variant passes 0, 0 and false, which hides the
     * original price and the "from" label and shows a price of 0.
     */
    public final void updatePrices(double originalPrice, double productPrice, boolean manyPrices) {
        if (originalPrice != 0d) {
            this.originalPrice.setVisibility(View.VISIBLE);
            this.originalPrice.setText(AppUtils.formatPrice(originalPrice));
        } else {
            this.originalPrice.setVisibility(View.GONE);
        }

        price.setText(AppUtils.formatPrice(productPrice));

        priceFromTitle.setVisibility(manyPrices ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the pager contents in place. An empty URL list becomes a single empty entry so the
     * pager always has one page, and the pager jumps back to the first page without animation.
     */
    public final void updateImages(ArrayList<String> imageUrls) {
        productImages.clear();
        if (!imageUrls.isEmpty()) {
            productImages.addAll(imageUrls);
        } else {
            productImages.add("");
        }
        imagePagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    /**
     * Shows the joined server messages, or the generic text, in place of the page, and leaves an
     * indefinite snackbar whose retry action repeats the same load.
     */
    public final void showLoadError(Context context, Long id, String url, String[] errorMessages) {
        if (errorMessages != null) {
            errorText.setText(TextUtils.join(",\n", errorMessages));
        } else {
            errorText.setText(AppUtils.getString(R.string.error_loading_data_text));
        }
        scrollView.setVisibility(View.INVISIBLE);
        errorText.setVisibility(View.VISIBLE);

        errorSnackbar = AppUtils.createSnackbar(coordinatorLayout,
                AppUtils.getString(R.string.snackbar_request_cannot_be_processed),
                Snackbar.LENGTH_INDEFINITE).setAction(AppUtils.getString(R.string.snackbar_retry),
                v -> loadProduct(context, id, url));
        errorSnackbar.show();
    }

    /**
     * Saves every field that onCreate restores. The related product list does not go into the
     * bundle; it goes to CacheManager under a new random key, and only the key is stored, so each
     * save writes a new cache entry.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putLong("productId", productId);
        bundle.putString("productUrl", productUrl);
        bundle.putParcelable("loadedProduct", loadedProduct);
        bundle.putStringArrayList("productImages", productImages);
        bundle.putLongArray("relatedProductsIds", relatedProductsIds);
        bundle.putParcelableArrayList("productOptions", productOptions);
        bundle.putParcelableArrayList("productVariants", productVariants);
        bundle.putBoolean("isDescriptionExpanded", isDescriptionExpanded);
        bundle.putInt("loadedRelatedProductsListSize", loadedRelatedProductsListSize);
        // the related products list goes to the cache under a fresh key
        bundle.putString("loadedRelatedProducts-uuid", UUID.randomUUID().toString());
        CacheManager.saveList(bundle.getString("loadedRelatedProducts-uuid"), relatedProducts);
        bundle.putInt("relatedProductsLoadingOffset", relatedProductsLoadingOffset);
        bundle.putBoolean("isRelatedProductsLoading", isRelatedProductsLoading);
        bundle.putBoolean("isRelatedProductsListFinished", isRelatedProductsListFinished);
        bundle.putBoolean("isFirebaseAnalyticsViewItemSent", isFirebaseAnalyticsViewItemSent);
    }

    /**
     * Reloads on every resume, which also resets the description, the options and the related
     * paging from the fresh response.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadProduct(hostActivity, productId, productUrl);
    }

    /**
     * Cancels pending requests. The canceled callbacks return early without clearing
     * isRelatedProductsLoading, so the flag is reset here instead.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (productCall != null) {
            productCall.cancel();
        }

        if (relatedProductsCall != null) {
            relatedProductsCall.cancel();
            isRelatedProductsLoading = false;
        }

        // dismiss any snackbar still showing
        if (connectionSnackbar != null) {
            connectionSnackbar.dismiss();
        }
        if (cartSnackbar != null) {
            cartSnackbar.dismiss();
        }
        if (errorSnackbar != null) {
            errorSnackbar.dismiss();
        }
        if (retrySnackbar != null) {
            retrySnackbar.dismiss();
        }
    }

    /**
     * Clears Glide's memory cache when the page's views go away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Glide.get(getActivity()).clearMemory();
    }

    /**
     * After this, onShortLinkCreated returns early and forwarded clicks would find no presenter.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        reviewsPresenter = null;
    }

    /**
     * Logs a share event when the product is loaded, then opens the system chooser with the URL as
     * plain text.
     */
    public final void shareProduct(Context context, String url) {
        if (loadedProduct != null) {
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "product");
            bundle.putString("item_id", String.valueOf(loadedProduct.getId()));
            bundle.putString("item_name", loadedProduct.getName());
            FilterUtils.logAnalyticsEvent(context, "share", bundle);
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(sharingIntent, AppUtils.getString(R.string.share_with)));
    }

    /**
     * Used by the related product list to draw each item's wishlist state.
     */
    @Override
    public boolean isInWishlist(long productId) {
        return cartManager.isInWishlist(productId);
    }

    /**
     * Toggles a related product in the wishlist. The toolbar heart stays unchanged because it
     * shows this page's product; only the counts are refreshed.
     */
    @Override
    public void toggleWishlist(Product product) {
        if (cartManager.isInWishlist(product.getId())) {
            cartManager.removeFromWishlist(product.getId());
        } else {
            cartManager.addProductToWishlist(product);
        }

        toolbar.setCounts(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());
        reviewsPresenter.updateRange(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());
    }

    /**
     * Toolbar callbacks forward to the host activity through reviewsPresenter.
     */
    @Override
    public void onSearchClick() {
        reviewsPresenter.onProductPageSearchClick();
    }

    @Override
    public void onMenuClick() {
        reviewsPresenter.onProductsMenuClick();
    }

    @Override
    public void onWishlistClick() {
        reviewsPresenter.onProductPageWishlistClick();
    }

    @Override
    public void onBackClick() {
        reviewsPresenter.onProductPageBack();
    }

    @Override
    public void onCartClick() {
        reviewsPresenter.onProductPageCartClick();
    }

    /**
     * Returns null before the first successful load.
     */
    @Override
    public Product2 getProduct() {
        return loadedProduct;
    }

    /**
     * Opens the full-screen viewer at the tapped page; when the viewer reports a position, the
     * page's pager scrolls there with animation.
     */
    @Override
    public void onImageClick(ArrayList<String> imgUrls, int pagerPosition) {
        final ImageViewerDialog imageViewerDialog = ImageViewerDialog.newInstance(imgUrls, pagerPosition);
        imageViewerDialog.listener = position -> viewPager.setCurrentItem(position, true);

        imageViewerDialog.show(getParentFragmentManager(), ImageViewerDialog.class.getSimpleName());
    }

    /**
     * Called by the options adapter when a selection resolves, or fails to resolve, to a variant.
     * No variant shows zero prices and disables the cart button. A variant shows its own prices
     * and, unless resetView is set, its image when getImageUri gives one, otherwise the product
     * images.
     */
    @Override
    public void onMenuUpdated(Product2.ProductVariant variant, boolean resetView) {
        if (variant == null) {
            updatePrices(0, 0, false);
            if (!resetView) {
                updateImages(extractImageUrls(loadedProduct.getImages()));
            }
            setCartButtonState(addToCartButton, false);
        } else {
            updatePrices(variant.getOriginalPrice(), variant.getPrice(), false);
            if (!resetView) {
                if (variant.getImage() != null) {
                    Uri uri = Strings.getImageUri(variant, true);
                    if (uri != null) {
                        updateImages(new ArrayList<>(Collections.singletonList(uri.toString())));
                    } else {
                        updateImages(extractImageUrls(loadedProduct.getImages()));
                    }
                } else {
                    updateImages(extractImageUrls(loadedProduct.getImages()));
                }
            }
            // Out of stock disables the button unless backorder is allowed; for example, stock 0
            // without backorder disables it, while stock 0 with backorder enables it.
            if (variant.getInStock() <= 0 && !variant.isBackorder()) {
                setCartButtonState(addToCartButton, false);
            } else {
                setCartButtonState(addToCartButton, true);
            }
        }
    }

    /**
     * Related product taps open the new product page through the host activity.
     */
    @Override
    public void openProduct(long productId) {
        reviewsPresenter.openProduct(productId);
    }

    /**
     * Acts only while the selection is incomplete and not updated: it previews the image of the
     * first variant that matches the chosen values, falling back to the product images, and
     * changes nothing when no variant matches.
     */
    @Override
    public void onMenuSave(String productId, String cartItemId, ArrayList<String> optionIds, ArrayList<String> optionValueIds, ArrayList<String> availableIds, boolean updated) {
        if (!updated && !optionsAdapter.isSelectionComplete()) {
            ArrayList<Product2.ProductVariant> variants = FilterUtils.filterVariantsByOptions(optionsAdapter.productOptions, optionValueIds);
            if (variants != null) {
                if (variants.get(0).getImage() != null) {
                    Uri uri = Strings.getImageUri(variants.get(0), true);
                    if (uri != null) {
                        updateImages(new ArrayList<>(Collections.singletonList(uri.toString())));
                    } else {
                        updateImages(extractImageUrls(loadedProduct.getImages()));
                    }
                } else {
                    updateImages(extractImageUrls(loadedProduct.getImages()));
                }
            }
        }
    }

    /**
     * Restores the product-level prices, images and cart button state, the same as right after a
     * load.
     */
    @Override
    public void onMenuAdd(String productId, String cartItemId, ArrayList<String> optionIds, ArrayList<String> optionValueIds, ArrayList<String> availableIds) {
        updatePrices(loadedProduct.getOriginalPrice(), loadedProduct.getPrice(), loadedProduct.isManyPrices());
        updateImages(extractImageUrls(loadedProduct.getImages()));
        setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(loadedProduct.getVariants()));
    }
}
