/*
 * Shows one product from the shop API. It loads the product by id or URL, fills the page views,
 * and lets the user pick options, add to cart, like, share and browse related products. onResume
 * starts loadProduct and onPause cancels both network calls and dismisses the snackbars, so every
 * callback checks isCanceled before touching views. A successful load resets the option lists and
 * the related-products paging state, then requests the first ten related ids; later pages and
 * retries go through loadRelatedProducts with an offset and count. Option choices come back
 * through onMenuUpdated, onMenuSave and onMenuAdd, which redraw prices, stock, delivery text and
 * the image gallery, while likes, cart lines and recently viewed ids live in EnterpriseDbHelper
 * and the host activity receives navigation and badge-count updates.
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
import android.widget.Button;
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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import app.callbacks.CloseListener;
import app.model.cart.CartItem;
import app.model.cart.SelectableOption;
import app.product.options.PageType;
import app.product.options.ProductImagePagerAdapter;
import app.product.options.RelatedProductAdapter;
import app.ui.screens.FilterItemsDialog;
import app.ui.screens.HtmlDialogFragment;
import app.ui.screens.ImageViewerDialog;
import app.ui.screens.productpage.base.ProductReviewsFragment;
import n.a.a.b.d.listeners.FilterListener;
import n.a.a.b.d.listeners.MenuEditListener;
import n.a.a.b.d.listeners.SelectionListener;
import n.a.a.b.d.listeners.StringListListener;
import shop.model.AppConfig;
import shop.model.ErrorResponse;
import shop.model.Product;
import shop.model.Product2;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.EnterpriseDbHelper;
import app.util.FilterUtils;
import app.util.LaunchFlags;
import app.util.ListHeader;
import app.util.ToolbarView;
import app.shopping.api.ShopApi;
import app.font.FontManager;
import app.cache.CacheManager;
import app.shopping.ui.decoration.DividerStyle;
import app.shopping.ui.decoration.ItemSpacingDecoration;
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

import app.ui.Strings;

/**
 * The overrides below are entered from the toolbar, the option menu, the image pager and the
 * related list, not from this class. Lifecycle order matters: onAttach sets pageHost before
 * onCreateView calls it, and onCreateView creates the lists and views that every later handler
 * uses.
 */
public class ProductPageFragment extends ProductReviewsFragment
    implements StringListListener, MenuEditListener, SelectionListener, ToolbarView.ToolbarListener {

  /**
   * Used as the log tag by the request callbacks.
   */
  public static final String TAG = ProductPageFragment.class.getSimpleName();

  public RelatedProductAdapter relatedProductsAdapter;
  public TextView errorMessageView;
  public ProgressBar progressBar;
  /**
   * Created in onCreateView. shareProduct and onShortLinkCreated read it through ProgressDialog
   * references, which compiles because LoadingDialog is a ProgressDialog subtype.
   */
  public LoadingDialog progressDialog;
  /**
   * Each snackbar the fragment shows is kept in one of these four fields so onPause can dismiss
   * it. A newer snackbar of the same kind replaces the stored reference.
   */
  public Snackbar noConnectionSnackbar;
  public Snackbar addedToCartSnackbar;
  public Snackbar productErrorSnackbar;
  public Snackbar relatedErrorSnackbar;
  public ToolbarView topBar;
  /**
   * productId and productUrl identify what to load. An id of 0 or less makes loadProduct use the
   * URL instead.
   */
  public long productId;
  public String productUrl;
  /**
   * Stays null until the first successful product response arrives.
   */
  public Product2 loadedProduct;
  /**
   * Backing list of the image pager adapter. setImages changes it in place so the adapter keeps
   * seeing the same instance.
   */
  public ArrayList<String> productImages;
  /**
   * Related ids of the last loaded product. The see-also link reads it, and the paging offset
   * counts through it.
   */
  public long[] relatedProductsIds;
  public ArrayList<Product2.ProductOption> productOptions;
  public ArrayList<Product2.ProductVariant> productVariants;
  /**
   * Ids of the chosen option values. The option dialog callback receives this same list, and
   * FilterUtils matches it against productVariants.
   */
  public ArrayList<String> selectedOptions;
  /**
   * Backing list of the related adapter. It may end with a null entry while a further page is
   * loading.
   */
  public ArrayList<Product> loadedRelatedProducts;
  public EnterpriseDbHelper productStorage;
  public FragmentActivity hostActivity;
  public FilterListener pageHost;
  public CoordinatorLayout coordinatorLayout;
  /**
   * Kept so onPause can cancel an in-flight product request.
   */
  public Call<Product2> productCall;
  public RelativeLayout parentLayout;
  public Call<ArrayList<Product>> relatedProductsCall;
  public ScrollView scrollView;
  public ConstraintLayout viewPagerContainer;
  public ViewPager viewPager;
  public PageIndicatorView pageIndicatorView;
  public ProductImagePagerAdapter imagesAdapter;
  public FloatingActionButton shareFab;
  public FloatingActionButton infoFab;
  public FloatingActionButton likeFab;
  public TextView saleBadge;
  public TextView productTitle;
  public TextView stockTitle;
  public TextView originalPrice;
  public TextView price;
  public Button addToCartButton;
  public LinearLayout deliveryTimeFrameContainer;
  public TextView deliveryTimeFrameTitle;
  public RelativeLayout specificationsContainer;
  public TextView specificationsTitle;
  public ImageView specificationsNextIcon;
  public TextView customerReviewsTitle;
  public ImageView customerReviewsNextIcon;
  public LinearLayout relatedProductsContainer;
  public TextView relatedTitle;
  public TextView relatedSeeAlsoTitle;
  public RecyclerView relatedRecyclerView;
  /**
   * Paging state for related products. The offset counts how many ids have been requested,
   * finished turns true once that reaches the id count, and loading marks a request in flight.
   * onSaveInstanceState saves all four and onCreate restores them.
   */
  public int loadedRelatedProductsListSize = 0;
  public int relatedProductsLoadingOffset = 0;
  public boolean isRelatedProductsLoading = false;
  public boolean isRelatedProductsListFinished = false;
  /**
   * Keeps the view_item analytics event to one per fragment instance, since every onResume reloads
   * the product.
   */
  public boolean isFirebaseAnalyticsViewItemSent = false;

  /**
   * Reports a failed related-products page. It shows a long toast with the server messages joined
   * by a comma and newline, or a generic text when errors is null. It then hides the whole related
   * section and leaves an indefinite snackbar whose retry requests the same ids, offset and count
   * again.
   */
  public static void showRelatedProductsError(ProductPageFragment fragment, Context context, long[] ids, int offset,
      int count, String[] errors) {
    Toast.makeText(context,
        errors == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", errors),
        Toast.LENGTH_LONG).show();
    fragment.relatedProductsContainer.setVisibility(View.GONE);
    Snackbar snackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout,
        AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
    snackbar.setAction(AppUtils.getString(R.string.snackbar_retry),
        view -> fragment.retryLoadRelatedProducts(context, ids, offset, count, view));
    fragment.relatedErrorSnackbar = snackbar;
    snackbar.show();
  }

  /**
   * Static counterpart of showProgress. It acts only while the bar is not GONE, so a second call
   * changes nothing, and it brings the scroll content back into view.
   */
  public static void hideProgress(ProductPageFragment fragment) {
    ProgressBar bar = fragment.progressBar;
    if (bar != null && bar.getVisibility() != View.GONE) {
      fragment.progressBar.setVisibility(View.GONE);
      fragment.scrollView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Adds the current selection to the cart. The first matching variant supplies the variant id and
   * tax rate, and with no match they fall back to an empty id and 0.0. Cart lines are looked up by
   * product id, variant id and selected options.
   */
  public final void addToCart() {
    ArrayList<Product2.ProductVariant> variants = FilterUtils.findMatchingVariants(productVariants, selectedOptions);
    String variantId;
    if (variants == null) {
      variantId = "";
    } else {
      variantId = variants.get(0).getId();
    }
    double taxRate = variants == null ? 0.0 : variants.get(0).getTaxRate();
    CartItem cartItem = productStorage.getCartItem(loadedProduct.getId(), variantId, selectedOptions);
    // The same product with the same selection raises the quantity by one, so 2 becomes 3. A
    // different selection adds a new line with quantity 1 and the selected option names.
    if (cartItem != null) {
      productStorage.updateCartItem(loadedProduct.getId(), variantId, selectedOptions, cartItem.getQuantity() + 1, true);
    } else {
      productStorage.addCartItem(loadedProduct, variantId, selectedOptions,
          FilterUtils.getSelectedOptionNames(productOptions, selectedOptions), taxRate, 1);
    }
    // The toolbar badges and the host counts are both refreshed from the database, so they show
    // the same numbers.
    topBar.updateBadgeCounts(productStorage.getLikedCount(), productStorage.getCartCount());
    pageHost.updateRange(productStorage.getLikedCount(), productStorage.getCartCount());
    Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_item_added_to_cart),
        Snackbar.LENGTH_SHORT);
    // The snackbar action opens the cart through the host.
    snackbar.setAction(AppUtils.getString(R.string.snackbar_open), view -> pageHost.onProductPageCartClick());
    addedToCartSnackbar = snackbar;
    snackbar.show();
  }

  /**
   * Starts the product request. When offline it shows an indefinite snackbar instead, whose retry
   * calls this method again with the same arguments.
   */
  public final void loadProduct(Context context, Long id, String url) {
    if (!ApptonizeApplication.networkMonitor.isConnected()) {
      Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection),
          Snackbar.LENGTH_INDEFINITE);
      snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> loadProduct(context, id, url));
      noConnectionSnackbar = snackbar;
      snackbar.show();
    } else {
      showProgress();
      ShopApi apiService = AppUtils.getApiService(false);
      // A positive id wins over the URL. A null or 0 id with a null URL goes straight to the error
      // view without any request.
      if (id != null && id > 0L) {
        productCall = apiService.getProductById(id);
      } else {
        if (url == null) {
          showProductError(context, id, url, null);
          return;
        }
        productCall = apiService.getProductByUrl(url);
      }
      // Retrofit delivers these callbacks later, possibly after onPause. The cancel checks keep a
      // cancelled load from writing into the views.
      productCall.enqueue(new Callback<Product2>() {
        @Override
        public void onResponse(Call<Product2> call, Response<Product2> response) {
          // Responses of cancelled calls are ignored.
          if (call.isCanceled()) {
            return;
          }
          LaunchFlags logger = LaunchFlags.getInstance();
          String tag = TAG;
          // The message is built on every response but logged only when the debug flag is set.
          String message = Strings.appendSuccessfulFlag(response,
              Strings.newStringBuilder("LoadingProduct onResponse, isSuccessful = "));
          if (logger.debugEnabled) {
            Log.d(tag, message);
          }
          hideProgress(ProductPageFragment.this);
          if (!response.isSuccessful()) {
            // parseError turns the error body into an ErrorResponse. Its messages become the error
            // text, and the retry snackbar reloads with the same id and URL.
            ErrorResponse error = AppUtils.parseError(response);
            showProductError(context, id, url, error.getErrorMessage());
          } else {
            Product2 body = response.body();
            if (body != null) {
              loadedProduct = body;
              // The flag is also saved in instance state, so a recreated fragment does not resend
              // the event either.
              if (!isFirebaseAnalyticsViewItemSent) {
                Bundle bundle = Strings.newBundleWithString("content_type", "product");
                bundle.putString("item_id", String.valueOf(loadedProduct.getId()));
                bundle.putString("item_name", loadedProduct.getName());
                bundle.putString("item_brand", String.valueOf(loadedProduct.getBrandId()));
                bundle.putString("item_brand_name", loadedProduct.getBrand());
                FilterUtils.logAnalyticsEvent(context, "view_item", bundle);
                isFirebaseAnalyticsViewItemSent = true;
              }
              // The product is recorded as recently viewed for every style except
              // RECENTLY_VIEWED_1.
              if (AppSettings.getRecentlyViewedStyle() != AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1) {
                productStorage.addRecentlyViewed(loadedProduct.getId());
              }
              Product2 product = loadedProduct;
              // For top-bar styles TOPBAR_20, TOPBAR_21 and TOPBAR_28_DUPLICATE_OF_TOPBAR_21 the
              // title is the brand. Other styles get the full title and the name.
              if (AppSettings.getTopBarStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_20
                  && AppSettings.getTopBarStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_21
                  && AppSettings.getTopBarStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21) {
                topBar.setTitles(product.getFullTitle(), product.getName());
              } else {
                topBar.setTitle(product.getBrand());
              }
              topBar.setBrand(product.getBrand());
              // The badge shows only when the setting is on and the product is on sale.
              saleBadge.setVisibility(AppSettings.isSaleBadgeEnabled() && product.isSale() ? View.VISIBLE : View.GONE);
              Strings.setSaleBadgeText(product, saleBadge);
              productTitle.setText(product.getFullTitle() == null ? "" : product.getFullTitle());
              // These are product-level prices. An option choice later replaces them with the
              // matching variant's prices through onMenuUpdated.
              setPrices(product.getOriginalPrice(), product.getPrice());
              updateDeliveryTimeFrame(product.getDeliveryTimeFrame(), product.getVariants());
              setImages(getImageUrls(product.getImages()));
              float averageRating = product.getAverageRating();
              ratingBar.setRating(averageRating);
              // Product-level stock decides the button and the label until an option choice
              // narrows it to one variant.
              setCartButtonState(addToCartButton, !FilterUtils.isOutOfStock(product.getVariants()));
              showInStock(!FilterUtils.isOutOfStock(product.getVariants()));
              // The lists are cleared in place so any holder of these references sees the reset.
              // Every reload starts with no selection.
              productOptions.clear();
              productVariants.clear();
              selectedOptions.clear();
              // Options are kept only when the product has both options and variants. Otherwise
              // the lists stay empty and an add-to-cart tap goes straight to addToCart.
              if (product.getOptions() != null && !product.getOptions().isEmpty() && product.getVariants() != null
                  && !product.getVariants().isEmpty()) {
                productOptions.addAll(product.getOptions());
                productVariants.addAll(product.getVariants());
                // Preselection runs only when FilterUtils allows it for these options and variants
                // and the setting has not turned it off.
                if (FilterUtils.canPreselectOptions(product.getOptions(), product.getVariants())
                    && !AppSettings.isOptionPreselectionDisabled()) {
                  ArrayList<String> preselectedOptions =
                      FilterUtils.getPreselectedOptions(product.getOptions(), product.getVariants());
                  // Copy the current selection before it is sorted and replaced, so
                  // onMenuSave receives the old selection next to the new one.
                  ArrayList<String> previousOptions = new ArrayList<>(selectedOptions);
                  // Both lists are sorted so equals compares the ids regardless of order.
                  // selectedOptions was just cleared, so any non-empty preselection differs: [b,
                  // a] sorts to [a, b], which is not equal to [], and the selection becomes [a,
                  // b].
                  Collections.sort(preselectedOptions);
                  Collections.sort(selectedOptions);
                  if (!preselectedOptions.equals(selectedOptions)) {
                    selectedOptions.clear();
                    selectedOptions.addAll(preselectedOptions);
                    // Prices, stock and delivery follow a variant only once every option has a
                    // value. A partial preselection leaves the product-level values shown.
                    if (FilterUtils.areAllOptionsSelected(productOptions, selectedOptions)) {
                      ArrayList<Product2.ProductVariant> variants =
                          FilterUtils.findMatchingVariants(productVariants, selectedOptions);
                      // A null variant (no match) zeroes the prices and disables the add-to-cart
                      // button through onMenuUpdated.
                      onMenuUpdated(variants == null ? null : variants.get(0), true);
                    }
                    // previousOptions is the copy taken before the change. previousVariantId is
                    // therefore looked up for the old selection and currentVariantId for the new
                    // one, and an empty id stands for no match.
                    ArrayList<Product2.ProductVariant> previousVariants =
                        FilterUtils.findMatchingVariants(productVariants, previousOptions);
                    String previousVariantId = previousVariants == null ? "" : previousVariants.get(0).getId();
                    ArrayList<Product2.ProductVariant> currentVariants =
                        FilterUtils.findMatchingVariants(productVariants, selectedOptions);
                    String currentVariantId = currentVariants == null ? "" : currentVariants.get(0).getId();
                    // currentOptions is the live selectedOptions list itself, not a copy.
                    ArrayList<String> currentOptions = selectedOptions;
                    // Passing true marks this as preselection, so onMenuSave and
                    // onMenuUpdated leave the image gallery as the product's own images.
                    onMenuSave(previousVariantId, currentVariantId, previousOptions, currentOptions,
                        FilterUtils.getSelectedOptionNames(productOptions, currentOptions), true);
                  }
                }
              }
              // The info button shows only when the formatted description is non-empty.
              // showDescription displays that same text.
              if (!product.getDescriptionFormatted(context, 0, true).isEmpty()) {
                infoFab.setVisibility(View.VISIBLE);
              } else {
                infoFab.setVisibility(View.GONE);
              }
              // The floating like button and the toolbar heart both mirror the stored like state.
              if (productStorage.isLiked(product.getId())) {
                likeFab.setImageResource(FilterUtils.getLikedIcon());
                topBar.setLiked(true);
              } else {
                likeFab.setImageResource(FilterUtils.getNotLikedIcon());
                topBar.setLiked(false);
              }
              // The specifications row is hidden for a null or empty specifications list. Its
              // click handler passes this list to the host.
              if (product.getSpecifications() != null && !product.getSpecifications().isEmpty()) {
                specificationsContainer.setVisibility(View.VISIBLE);
              } else {
                specificationsContainer.setVisibility(View.GONE);
              }
              // The related paging state resets on every successful load, so a reload starts the
              // related list from its first id.
              isRelatedProductsLoading = false;
              isRelatedProductsListFinished = false;
              relatedProductsLoadingOffset = 0;
              relatedProductsIds = null;
              loadedRelatedProductsListSize = 0;
              loadedRelatedProducts.clear();
              // The adapter is told about the cleared list before any new page is requested.
              relatedProductsAdapter.notifyDataSetChanged();
              if (product.getRelatedProductsIds() != null && product.getRelatedProductsIds().length != 0) {
                relatedProductsContainer.setVisibility(View.VISIBLE);
                long[] relatedIds = relatedProductsIds = product.getRelatedProductsIds();
                // Right after the resets above, every part of this test holds. The first ten
                // related ids are therefore requested whenever the product lists any.
                if (!isRelatedProductsLoading && !isRelatedProductsListFinished && relatedProductsLoadingOffset == 0
                    && relatedIds.length != 0 && loadedRelatedProducts.isEmpty()) {
                  loadRelatedProducts(context, relatedProductsIds, relatedProductsLoadingOffset, 10);
                }
              } else {
                relatedProductsContainer.setVisibility(View.GONE);
              }
            } else {
              // A successful response without a body is treated like an error.
              showProductError(context, id, url, null);
            }
          }
        }

        @Override
        public void onFailure(Call<Product2> call, Throwable throwable) {
          if (call.isCanceled()) {
            return;
          }
          LaunchFlags logger = LaunchFlags.getInstance();
          String tag = TAG;
          String message = Strings.appendThrowable(throwable, Strings.newStringBuilder("LoadingProduct onFailure "));
          if (logger.errorEnabled) {
            Log.e(tag, message);
          }
          // A transport failure hides the progress bar and shows the generic error with a retry
          // for the same id and URL.
          hideProgress(ProductPageFragment.this);
          showProductError(context, id, url, null);
        }
      });
    }
  }

  /**
   * Requests related products for ids[offset] through ids[offset + count - 1], clipped to the
   * array end, by posting a JSON body with an ids array. When offline it shows a retry snackbar
   * with the same arguments. The first page uses the full-page progress bar, and later pages
   * append a loading row to the list instead.
   */
  public final void loadRelatedProducts(Context context, long[] ids, int offset, int count) {
    if (!ApptonizeApplication.networkMonitor.isConnected()) {
      Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection),
          Snackbar.LENGTH_INDEFINITE);
      snackbar.setAction(AppUtils.getString(R.string.snackbar_retry),
          view -> loadRelatedProducts(context, ids, offset, count));
      noConnectionSnackbar = snackbar;
      snackbar.show();
    } else {
      // Set before the request so a scroll-triggered load can see that one is already in flight.
      isRelatedProductsLoading = true;
      if (!loadedRelatedProducts.isEmpty()) {
        // A null entry shows the loading row at the end of the list.
        relatedRecyclerView.post(() -> {
          loadedRelatedProducts.add(null);
          relatedProductsAdapter.notifyItemInserted(loadedRelatedProducts.size() - 1);
        });
      } else {
        showProgress();
      }
      JSONObject object = new JSONObject();
      try {
        JSONArray array = new JSONArray();
        // With 25 ids, offset 20 and count 10, the loop adds ids 20 to 24 and stops at index 25,
        // so that page carries five ids.
        for (int i = 0; i < count; i++) {
          int index = i + offset;
          if (index >= ids.length) {
            break;
          }
          array.put(ids[index]);
        }
        object.put("ids", array);
      } catch (JSONException e) {
        // A JSON failure is passed to Strings.reportException, and the request is still sent with
        // whatever the object holds.
        Strings.reportException(e);
      }
      // OkHttp 3 RequestBody.create(MediaType, String) sends the object as UTF-8 JSON. The call is
      // kept in relatedProductsCall so onPause can cancel it.
      RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
      (relatedProductsCall = AppUtils.getApiService(false).getProductsByIds(body))
          .enqueue(new Callback<ArrayList<Product>>() {
            @Override
            public void onResponse(Call<ArrayList<Product>> call, Response<ArrayList<Product>> response) {
              if (call.isCanceled()) {
                return;
              }
              LaunchFlags logger = LaunchFlags.getInstance();
              String tag = TAG;
              String message = Strings.appendSuccessfulFlag(response,
                  Strings.newStringBuilder("LoadingRelatedProducts onResponse, isSuccessful = "));
              if (logger.debugEnabled) {
                Log.d(tag, message);
              }
              // The loading flag clears before the result is examined, so a retry or the next page
              // can start.
              isRelatedProductsLoading = false;
              // When a page had been appended, the trailing loading row is removed on the view's
              // message queue. notifyItemRemoved gets the list size after the removal, which is
              // the row's former position when one entry was taken off.
              if (!loadedRelatedProducts.isEmpty()) {
                relatedRecyclerView.post(() -> {
                  Strings.removeFromEnd(loadedRelatedProducts, -1);
                  relatedProductsAdapter.notifyItemRemoved(loadedRelatedProducts.size());
                });
              } else {
                hideProgress(ProductPageFragment.this);
              }
              if (!response.isSuccessful()) {
                ErrorResponse error = AppUtils.parseError(response);
                showRelatedProductsError(ProductPageFragment.this, context, ids, offset, count,
                    error.getErrorMessage());
              } else if (response.body() != null) {
                // The offset field, not the offset argument, advances by count, and the list
                // counts as finished once the offset reaches the id count. With 25 ids and count
                // 10 it goes 0, 10, 20, 30, and finished turns true at 30.
                isRelatedProductsListFinished = (relatedProductsLoadingOffset += count) >= ids.length;
                int size = loadedRelatedProducts.size();
                // Computed from the list as it stands now plus the size of the new page.
                loadedRelatedProductsListSize = response.body().size() + size;
                // View.post runs runnables in the order they were queued. The new items are
                // therefore added after the placeholder removal posted above.
                relatedRecyclerView.post(() -> showLoadedRelatedProducts(response));
              } else {
                // A successful response without a body is reported like a failed one, with the
                // same retry arguments.
                showRelatedProductsError(ProductPageFragment.this, context, ids, offset, count, null);
              }
            }

            @Override
            public void onFailure(Call<ArrayList<Product>> call, Throwable throwable) {
              if (call.isCanceled()) {
                return;
              }
              LaunchFlags logger = LaunchFlags.getInstance();
              String tag = TAG;
              String message = Strings.appendThrowable(throwable,
                  Strings.newStringBuilder("LoadingRelatedProducts onFailure "));
              if (logger.errorEnabled) {
                Log.e(tag, message);
              }
              // A failed page clears the loading flag and the placeholder or progress just as a
              // response does, then offers a retry of the same page.
              isRelatedProductsLoading = false;
              if (!loadedRelatedProducts.isEmpty()) {
                relatedRecyclerView.post(() -> {
                  Strings.removeFromEnd(loadedRelatedProducts, -1);
                  relatedProductsAdapter.notifyItemRemoved(loadedRelatedProducts.size());
                });
              } else {
                hideProgress(ProductPageFragment.this);
              }
              showRelatedProductsError(ProductPageFragment.this, context, ids, offset, count, null);
            }

            // Runs on the view's message queue. It appends the page and redraws, and hides the
            // section only when nothing has arrived and no ids remain, for example a single page
            // whose response was an empty list.
            public void showLoadedRelatedProducts(Response<ArrayList<Product>> response) {
              loadedRelatedProducts.addAll(response.body());
              relatedProductsAdapter.notifyDataSetChanged();
              if (loadedRelatedProducts.isEmpty()) {
                if (isRelatedProductsListFinished) {
                  relatedProductsContainer.setVisibility(View.GONE);
                }
              }
            }
          });
    }
  }

  /**
   * Shares the loaded product through a Firebase Dynamic Link. It needs a configured link domain,
   * a connection, a loaded product and a website URL that FilterUtils.parseUrl accepts. Otherwise
   * it shows a toast or a snackbar, or does nothing.
   */
  public final void shareProduct(Context context) {
    if (AppSettings.getDynamicLinkDomain().isEmpty()) {
      Strings.showToast(R.string.error_fdl_domain_missing, context, Toast.LENGTH_SHORT);
    } else if (!ApptonizeApplication.networkMonitor.isConnected()) {
      Strings.showSnackbar(R.string.snackbar_no_connection, coordinatorLayout, Snackbar.LENGTH_LONG);
    } else if (loadedProduct != null) {
      Uri uri = FilterUtils.parseUrl(loadedProduct.getWebsiteUrl(), true);
      if (uri != null) {
        Uri imageUri;
        // The first product image becomes the social preview image. With none, Uri.EMPTY is
        // passed.
        if (loadedProduct.getImages() != null && !loadedProduct.getImages().isEmpty()) {
          imageUri = FilterUtils.parseUrl(loadedProduct.getImages().get(0).getImgUrl(), true);
        } else {
          imageUri = null;
        }
        // The long link is assembled locally with Android, iOS and social meta parameters. The
        // short-link request below is built from its URI.
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(uri)
            .setDomainUriPrefix(AppSettings.getDynamicLinkDomain())
            .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
            .setIosParameters(new DynamicLink.IosParameters.Builder(AppSettings.getIosBundleId())
                .setAppStoreId(AppSettings.getIosAppStoreId())
                .build())
            .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                .setTitle(loadedProduct.getFullTitle())
                .setDescription(loadedProduct.getShortDescription())
                .setImageUrl(imageUri == null ? Uri.EMPTY : imageUri)
                .build())
            .buildDynamicLink();
        String title = AppUtils.getString(R.string.please_wait);
        String message = AppUtils.getString(R.string.creating_short_link);
        ProgressDialog dialog = progressDialog;
        // The dialog is shown only when it exists and is not already showing.
        if (dialog != null && !dialog.isShowing()) {
          progressDialog.setTitle(title);
          progressDialog.setMessage(message);
          progressDialog.show();
        }
        // The short link comes from the Dynamic Links service asynchronously. onShortLinkCreated
        // dismisses the dialog and shares either the short link or, on failure, the long one.
        Task<ShortDynamicLink> task = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLongLink(dynamicLink.getUri())
            .buildShortDynamicLink();
        task.addOnCompleteListener(completedTask -> onShortLinkCreated(context, dynamicLink, completedTask));
      }
    }
  }

  /**
   * Collects the image URLs in their original order. A null or empty list gives an empty result.
   */
  public final ArrayList<String> getImageUrls(ArrayList<Product2.ProductImage> images) {
    ArrayList<String> urls = new ArrayList<>();
    if (images != null && !images.isEmpty()) {
      for (Product2.ProductImage image : images) {
        urls.add(image.getImgUrl());
      }
    }
    return urls;
  }

  /**
   * Returns early once onDetach has cleared pageHost. Otherwise it dismisses the progress dialog
   * before sharing.
   */
  public void onShortLinkCreated(Context context, DynamicLink dynamicLink, Task<ShortDynamicLink> task) {
    if (pageHost == null) {
      return;
    }
    ProgressDialog dialog = progressDialog;
    if (dialog != null && dialog.isShowing()) {
      progressDialog.dismiss();
    }
    // On success the short link is shared.
    if (task.isSuccessful()) {
      Uri shortLink = task.getResult().getShortLink();
      task.getResult().getPreviewLink();
      shareLink(context, shortLink.toString());
    } else {
      // On failure a toast is shown and the long link built earlier is shared instead.
      Toast.makeText(context, AppUtils.getString(R.string.error_creating_short_link), Toast.LENGTH_SHORT).show();
      shareLink(context, dynamicLink.getUri().toString());
    }
  }

  /**
   * Runs before onCreate and onCreateView, which both depend on pageHost. The same host object is
   * also stored in reviewsPresenter, a field inherited from ProductReviewsFragment.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Kept as the context that onResume passes to loadProduct.
    hostActivity = getActivity();
    try {
      // The host activity must implement FilterListener. A failed cast is recorded and rethrown
      // with a readable message.
      reviewsPresenter = pageHost = (FilterListener) getActivity();
    } catch (ClassCastException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      throw new ClassCastException(getActivity().toString() + " must implement " + FilterListener.class.getSimpleName());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On recreation, state comes from the saved bundle. The related list is restored from
    // CacheManager by the id saved under "loadedRelatedProducts-uuid" rather than from the bundle
    // itself.
    if (savedInstanceState != null) {
      productId = savedInstanceState.getLong("productId");
      productUrl = savedInstanceState.getString("productUrl");
      loadedProduct = (Product2) savedInstanceState.getParcelable("loadedProduct");
      productImages = savedInstanceState.getStringArrayList("productImages");
      relatedProductsIds = savedInstanceState.getLongArray("relatedProductsIds");
      productOptions = savedInstanceState.getParcelableArrayList("productOptions");
      productVariants = savedInstanceState.getParcelableArrayList("productVariants");
      loadedRelatedProductsListSize = savedInstanceState.getInt("loadedRelatedProductsListSize");
      loadedRelatedProducts = CacheManager.restoreList(savedInstanceState.getString("loadedRelatedProducts-uuid"),
          Product.CREATOR);
      relatedProductsLoadingOffset = savedInstanceState.getInt("relatedProductsLoadingOffset");
      isRelatedProductsLoading = savedInstanceState.getBoolean("isRelatedProductsLoading");
      isRelatedProductsListFinished = savedInstanceState.getBoolean("isRelatedProductsListFinished");
      isFirebaseAnalyticsViewItemSent = savedInstanceState.getBoolean("isFirebaseAnalyticsViewItemSent");
    } else {
      // A fresh fragment must have arguments. Bundle.getLong returns 0 for a missing productId,
      // which makes loadProduct fall back to productUrl.
      Bundle arguments = getArguments();
      if (arguments == null) {
        throw new IllegalArgumentException("getArguments() == null");
      }
      productId = arguments.getLong("productId");
      productUrl = getArguments().getString("productUrl");
    }
  }

  /**
   * Inflates the page and builds the toolbar and the optional header. It looks up every view,
   * applies colours, icons and fonts, and creates the lists and adapters that later code changes
   * in place. pageHost must already be set by onAttach, because it is called first.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    pageHost.onProductPageShown();
    View view = inflater.inflate(R.layout.fragment_productpage_3, container, false);
    // Opened with the inflater's context. Every like, cart and badge-count read below goes through
    // this helper.
    productStorage = new EnterpriseDbHelper(inflater.getContext());
    ToolbarView.Builder toolbarBuilder = new ToolbarView.Builder();
    toolbarBuilder.container = view.findViewById(R.id.toolbar_container);
    toolbarBuilder.contentView = view.findViewById(R.id.productpage_scroll_view);
    toolbarBuilder.inflater = inflater;
    toolbarBuilder.context = inflater.getContext();
    toolbarBuilder.type = AppSettings.getTopBarStyle();
    toolbarBuilder.mode = ToolbarView.ToolbarMode.PRODUCT;
    toolbarBuilder.wishlistCount = productStorage.getLikedCount();
    toolbarBuilder.cartCount = productStorage.getCartCount();
    toolbarBuilder.listener = this;
    // A long click on the toolbar shares the product, the same as the share button.
    toolbarBuilder.longClickListener = () -> shareProduct(inflater.getContext());
    // The toolbar heart ignores taps until a product has loaded, then toggles the like and
    // refreshes both badge counts.
    toolbarBuilder.heartListener = () -> {
      if (loadedProduct == null) {
        return;
      }
      if (productStorage.isLiked(loadedProduct.getId())) {
        productStorage.removeLike(loadedProduct.getId());
        likeFab.setImageResource(FilterUtils.getNotLikedIcon());
        topBar.setLiked(false);
      } else {
        productStorage.addLikedProduct(loadedProduct);
        likeFab.setImageResource(FilterUtils.getLikedIcon());
        topBar.setLiked(true);
      }
      topBar.updateBadgeCounts(productStorage.getLikedCount(), productStorage.getCartCount());
      pageHost.updateRange(productStorage.getLikedCount(), productStorage.getCartCount());
    };
    topBar = new ToolbarView(toolbarBuilder);
    // The header is built only when the setting returns a header type. The ListHeader instance is
    // not kept after construction.
    if (AppSettings.getProductPageHeader() != null) {
      ListHeader.Builder headerBuilder = new ListHeader.Builder();
      headerBuilder.parent = view.findViewById(R.id.page_header_container);
      headerBuilder.inflater = inflater;
      headerBuilder.context = inflater.getContext();
      headerBuilder.type = AppSettings.getProductPageHeader();
      headerBuilder.style = ListHeader.HeaderStyle.PRODUCT;
      headerBuilder.listener = header -> pageHost.openPageBlock(header);
      headerBuilder.item = AppUtils.getCustomContent().getHeaderStyleProductPageHeader();
      new ListHeader(headerBuilder);
    }
    // Snackbars are anchored to the activity's coordinator layout, not to this fragment's view,
    // which is why onPause dismisses them.
    coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.fragment_coordinator_layout);
    parentLayout = view.findViewById(R.id.parent_layout);
    scrollView = view.findViewById(R.id.productpage_scroll_view);
    viewPagerContainer = view.findViewById(R.id.view_pager_container);
    viewPager = view.findViewById(R.id.view_pager);
    pageIndicatorView = view.findViewById(R.id.view_pager_dots_indicator);
    shareFab = view.findViewById(R.id.share_fab);
    infoFab = view.findViewById(R.id.info_fab);
    likeFab = view.findViewById(R.id.like_fab);
    saleBadge = view.findViewById(R.id.sale_badge);
    productTitle = view.findViewById(R.id.product_title);
    stockTitle = view.findViewById(R.id.stock_title);
    originalPrice = view.findViewById(R.id.original_price);
    price = view.findViewById(R.id.price);
    addToCartButton = view.findViewById(R.id.add_to_cart);
    deliveryTimeFrameContainer = view.findViewById(R.id.deliverytimeframe_info_container);
    deliveryTimeFrameTitle = view.findViewById(R.id.deliverytimeframe_info_title);
    specificationsContainer = view.findViewById(R.id.specifications_container);
    specificationsTitle = view.findViewById(R.id.specifications_title);
    specificationsNextIcon = view.findViewById(R.id.specifications_next_icon);
    customerReviewsTitle = view.findViewById(R.id.customer_reviews_title);
    customerReviewsNextIcon = view.findViewById(R.id.customer_reviews_next_icon);
    relatedProductsContainer = view.findViewById(R.id.related_products_container);
    relatedTitle = view.findViewById(R.id.related_title);
    relatedSeeAlsoTitle = view.findViewById(R.id.related_see_also_title);
    relatedRecyclerView = view.findViewById(R.id.related_recyclerview);
    errorMessageView = view.findViewById(R.id.error_message);
    progressBar = view.findViewById(R.id.progress_bar);
    Context context = inflater.getContext();
    parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
    specificationsNextIcon.setImageResource(FilterUtils.getNextIcon());
    customerReviewsNextIcon.setImageResource(FilterUtils.getNextIcon());
    likeFab.setImageResource(FilterUtils.getNotLikedIcon());
    infoFab.setImageResource(FilterUtils.getInfoIcon());
    shareFab.setImageResource(FilterUtils.getShareIcon());
    ConstraintSet constraintSet = new ConstraintSet();
    // The helper fills the constraint set for the pager inside its container, and applyTo then
    // applies it to that container.
    Strings.setupConstraintSet(constraintSet, viewPagerContainer, R.id.view_pager);
    constraintSet.applyTo(viewPagerContainer);
    saleBadge.setBackgroundColor(AppSettings.getSaleBadgeColor(context));
    pageIndicatorView.setSelectedColor(AppSettings.getPageIndicatorColor(context));
    Context inflaterContext = inflater.getContext();
    FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;
    FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;
    relatedTitle.setText(AppUtils.getString(R.string.also_something_for_you));
    relatedSeeAlsoTitle.setText(AppUtils.getString(R.string.see_also));
    customerReviewsTitle.setText(AppUtils.getString(R.string.customer_reviews));
    specificationsTitle.setText(AppUtils.getString(R.string.specifications));
    stockTitle.setText(AppUtils.getString(R.string.in_stock));
    // The page starts enabled and in stock until a product arrives.
    setCartButtonState(addToCartButton, true);
    showInStock(true);
    Strings.applyTypeface(regular, inflaterContext, saleBadge);
    Strings.applyTypeface(semiBold, inflaterContext, productTitle);
    stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, inflaterContext));
    Strings.applyTypeface(semiBold, inflaterContext, originalPrice);
    Strings.applyTypeface(semiBold, inflaterContext, price);
    Strings.applyButtonTypeface(semiBold, inflaterContext, addToCartButton);
    Strings.applyTypeface(regular, inflaterContext, deliveryTimeFrameTitle);
    Strings.applyTypeface(semiBold, inflaterContext, specificationsTitle);
    Strings.applyTypeface(semiBold, inflaterContext, customerReviewsTitle);
    Strings.applyTypeface(semiBold, inflaterContext, relatedTitle);
    Strings.applyTypeface(regular, inflaterContext, relatedSeeAlsoTitle);
    Strings.applyTypeface(regular, inflaterContext, errorMessageView);
    // The delivery row starts hidden.
    showDeliveryTimeFrame(null, false);
    progressDialog = new LoadingDialog(inflaterContext);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    // productImages is the list this helper returns. The pager adapter below is built over that
    // same instance, so setImages changes it rather than reassigning it.
    productImages = Strings.setCancelableAndNewList(progressDialog, true);
    imagesAdapter = new ProductImagePagerAdapter(inflaterContext, productImages, this);
    viewPager.setAdapter(imagesAdapter);
    viewPager.setCurrentItem(0, false);
    // Keeps one page on each side of the current image alive.
    viewPager.setOffscreenPageLimit(1);
    // productOptions is the list returned by this helper, which also receives the indicator and
    // the pager. The three lists after it start empty.
    productOptions = Strings.attachIndicatorAndNewList(pageIndicatorView, viewPager);
    productVariants = new ArrayList<>();
    selectedOptions = new ArrayList<>();
    loadedRelatedProducts = new ArrayList<>();
    // The related adapter holds loadedRelatedProducts itself, so the paging code adds to and
    // removes from that list directly.
    relatedProductsAdapter = new RelatedProductAdapter(inflaterContext, loadedRelatedProducts, false,
        AppSettings.getProductImageResizing(), AppSettings.getProductImageRatio(), this);
    relatedRecyclerView.setAdapter(relatedProductsAdapter);
    // Without an item animator, placeholder inserts and removals show without animation.
    relatedRecyclerView.setItemAnimator(null);
    Strings.setLinearLayoutManager(RecyclerView.HORIZONTAL, false, relatedRecyclerView);
    DividerStyle dividerStyle = DividerStyle.DIVIDER_2;
    float spacing = dividerStyle.size;
    relatedRecyclerView.addItemDecoration(
        new ItemSpacingDecoration(inflaterContext, dividerStyle.color, spacing, spacing));
    // The scroll listener receives this fragment and the context.
    relatedRecyclerView.addOnScrollListener(new ProductScrollListener(this, inflaterContext));
    // With options and variants loaded but not every option chosen, a tap opens the dialog for the
    // first unchosen option instead of adding. With two options and only one chosen, the dialog
    // for the other option appears.
    addToCartButton.setOnClickListener(view1 -> {
      if (!productOptions.isEmpty() && !productVariants.isEmpty()
          && !FilterUtils.areAllOptionsSelected(productOptions, selectedOptions)) {
        showOptionDialog(selectedOptions);
      } else {
        addToCart();
      }
    });
    shareFab.setOnClickListener(view1 -> shareProduct(inflaterContext));
    infoFab.setOnClickListener(view1 -> showDescription(inflaterContext, view1));
    // Toggles the stored like, then updates the floating button icon, the toolbar heart and both
    // badge counts.
    likeFab.setOnClickListener(view1 -> {
      if (productStorage.isLiked(loadedProduct.getId())) {
        productStorage.removeLike(loadedProduct.getId());
        likeFab.setImageResource(FilterUtils.getNotLikedIcon());
        topBar.setLiked(false);
      } else {
        productStorage.addLikedProduct(loadedProduct);
        likeFab.setImageResource(FilterUtils.getLikedIcon());
        topBar.setLiked(true);
      }
      topBar.updateBadgeCounts(productStorage.getLikedCount(), productStorage.getCartCount());
      pageHost.updateRange(productStorage.getLikedCount(), productStorage.getCartCount());
    });
    // Hands the loaded product's specifications to the host for display.
    specificationsContainer.setOnClickListener(view1 -> pageHost.showSpecifications(loadedProduct.getSpecifications()));
    // The see-also link opens the related list through the host only when related ids are known.
    relatedSeeAlsoTitle.setOnClickListener(view1 -> {
      long[] ids = relatedProductsIds;
      if (ids != null && ids.length > 0) {
        pageHost.onRelatedProductsClick(ids);
      }
    });
    // Pushes the current database counts to the host when the view is created.
    pageHost.updateRange(productStorage.getLikedCount(), productStorage.getCartCount());
    return view;
  }

  /**
   * Retry action target of the related-products error snackbar. It forwards the same paging
   * arguments to loadRelatedProducts.
   */
  public void retryLoadRelatedProducts(Context context, long[] ids, int offset, int count, View view) {
    loadRelatedProducts(context, ids, offset, count);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears Glide's in-memory image cache when the fragment is destroyed.
    Glide.get(getActivity()).clearMemory();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Clearing pageHost lets onShortLinkCreated tell that the fragment has been detached.
    pageHost = null;
  }

  /**
   * Opens the formatted description in an HTML dialog whose close listener dismisses it.
   */
  public void showDescription(Context context, View view) {
    HtmlDialogFragment dialog = HtmlDialogFragment.newInstance(loadedProduct.getDescriptionFormatted(context, 0, true));
    dialog.closeListener = dialog::dismiss;
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.add(dialog, HtmlDialogFragment.class.getSimpleName());
    transaction.commit();
  }

  /**
   * Cancels both in-flight calls and dismisses every stored snackbar. Retrofit still reports a
   * cancelled call, and the callbacks return early on isCanceled, so the related loading flag is
   * cleared here instead.
   */
  @Override
  public void onPause() {
    super.onPause();
    Call<Product2> call = productCall;
    if (call != null) {
      call.cancel();
    }
    Call<ArrayList<Product>> relatedCall = relatedProductsCall;
    if (relatedCall != null) {
      relatedCall.cancel();
      isRelatedProductsLoading = false;
    }
    if (noConnectionSnackbar != null) {
      noConnectionSnackbar.dismiss();
    }
    if (addedToCartSnackbar != null) {
      addedToCartSnackbar.dismiss();
    }
    if (productErrorSnackbar != null) {
      productErrorSnackbar.dismiss();
    }
    if (relatedErrorSnackbar != null) {
      relatedErrorSnackbar.dismiss();
    }
  }

  /**
   * Replaces the page content with the error text, either the server messages joined by a comma
   * and newline or a generic text. An indefinite snackbar retries loadProduct with the same id and
   * URL.
   */
  public final void showProductError(Context context, Long id, String url, String[] errors) {
    errorMessageView.setText(errors == null ? AppUtils.getString(R.string.error_loading_data_text)
        : TextUtils.join(",\n", errors));
    scrollView.setVisibility(View.INVISIBLE);
    errorMessageView.setVisibility(View.VISIBLE);
    Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout,
        AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
    snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> loadProduct(context, id, url));
    productErrorSnackbar = snackbar;
    snackbar.show();
  }

  /**
   * The product is reloaded on every resume, which is paired with the cancellation in onPause.
   */
  @Override
  public void onResume() {
    super.onResume();
    loadProduct(hostActivity, productId, productUrl);
  }

  /**
   * Logs a share analytics event when a product is loaded, then opens the system chooser with the
   * link as plain text.
   */
  public final void shareLink(Context context, String link) {
    if (loadedProduct != null) {
      Bundle bundle = new Bundle();
      bundle.putString("content_type", "product");
      bundle.putString("item_id", String.valueOf(loadedProduct.getId()));
      bundle.putString("item_name", loadedProduct.getName());
      FilterUtils.logAnalyticsEvent(context, "share", bundle);
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, link);
    startActivity(Intent.createChooser(intent, AppUtils.getString(R.string.share_with)));
  }

  /**
   * The related list is not put in the bundle. It is saved in CacheManager under a fresh random
   * key, and only that key is stored, which onCreate uses to restore the list.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putLong("productId", productId);
    outState.putString("productUrl", productUrl);
    outState.putParcelable("loadedProduct", loadedProduct);
    outState.putStringArrayList("productImages", productImages);
    outState.putLongArray("relatedProductsIds", relatedProductsIds);
    outState.putParcelableArrayList("productOptions", productOptions);
    outState.putParcelableArrayList("productVariants", productVariants);
    outState.putInt("loadedRelatedProductsListSize", loadedRelatedProductsListSize);
    outState.putString("loadedRelatedProducts-uuid", UUID.randomUUID().toString());
    CacheManager.saveList(outState.getString("loadedRelatedProducts-uuid"), loadedRelatedProducts);
    outState.putInt("relatedProductsLoadingOffset", relatedProductsLoadingOffset);
    outState.putBoolean("isRelatedProductsLoading", isRelatedProductsLoading);
    outState.putBoolean("isRelatedProductsListFinished", isRelatedProductsListFinished);
    outState.putBoolean("isFirebaseAnalyticsViewItemSent", isFirebaseAnalyticsViewItemSent);
  }

  // Opens the selection dialog for the first option that has no selected value yet.
  public final void showOptionDialog(ArrayList<String> selected) {
    // Only the first option without a selection gets a dialog, because the break ends the loop.
    // When every option is selected, nothing opens.
    for (Product2.ProductOption option : productOptions) {
      if (FilterUtils.isOptionSelected(option, selected)) {
        continue;
      }
      Product2.ProductOption.OptionValue value = FilterUtils.getSelectedValue(option, selected);
      String valueId;
      if (value == null) {
        valueId = null;
      } else {
        valueId = value.getId();
      }
      ArrayList<SelectableOption> items = FilterUtils.buildOptionItems(option, valueId, productVariants);
      // Items are marked against the selection minus this option's own value, so the dialog can
      // tell which values still lead to a matching variant.
      ArrayList<String> otherSelected = new ArrayList<>(selected);
      otherSelected.remove(valueId);
      ArrayList<Product2.ProductVariant> variants = productVariants;
      FilterUtils.updateOptionItems(otherSelected, items, variants,
          FilterUtils.findMatchingVariants(variants, otherSelected), PageType.PRODUCT_PAGE);
      FilterItemsDialog dialog = FilterItemsDialog.newInstance(items, option.getName(), true, true, false);
      // The callback receives the live selection list, the current value id, the option and the
      // dialog.
      dialog.listener = new ProductSelectionCallback(this, selected, valueId, option, dialog);
      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      transaction.add(dialog, FilterItemsDialog.class.getSimpleName());
      transaction.commit();
      break;
    }
  }

  /**
   * Hides the content and the error text and shows the bar, but only when the bar exists and is
   * not already visible.
   */
  public final void showProgress() {
    ProgressBar bar = progressBar;
    if (bar != null && bar.getVisibility() != View.VISIBLE) {
      scrollView.setVisibility(View.INVISIBLE);
      errorMessageView.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Answers the related adapter from the like table.
   */
  @Override
  public boolean isInWishlist(long id) {
    return productStorage.isLiked(id);
  }

  /**
   * Treats the product as in stock when any variant has a stock above zero. With variant stocks of
   * 0 and 3 the in-stock message shows, and a null frame or variant list hides the row.
   */
  public final void updateDeliveryTimeFrame(Product2.DeliveryTimeFrame deliveryTimeFrame,
      ArrayList<Product2.ProductVariant> variants) {
    if (deliveryTimeFrame != null && variants != null) {
      for (Product2.ProductVariant variant : variants) {
        if (variant.getInStock() > 0) {
          showDeliveryTimeFrame(deliveryTimeFrame, true);
          return;
        }
      }
      showDeliveryTimeFrame(deliveryTimeFrame, false);
    } else {
      showDeliveryTimeFrame(null, false);
    }
  }

  /**
   * Related items are stored as summaries with addLikedProductSummary, unlike the full product
   * liked from the page buttons.
   */
  @Override
  public void toggleWishlist(Product product) {
    if (productStorage.isLiked(product.getId())) {
      productStorage.removeLike(product.getId());
    } else {
      productStorage.addLikedProductSummary(product);
    }
    topBar.updateBadgeCounts(productStorage.getLikedCount(), productStorage.getCartCount());
    pageHost.updateRange(productStorage.getLikedCount(), productStorage.getCartCount());
  }

  /**
   * Shows the in-stock or the out-of-stock message that matches the flag, but only when that
   * message is non-blank. Otherwise the row is hidden.
   */
  public final void showDeliveryTimeFrame(Product2.DeliveryTimeFrame deliveryTimeFrame, boolean inStock) {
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

  @Override
  public void onBackClick() {
    pageHost.onProductPageBack();
  }

  /**
   * With the setting on and stock available, a green in-stock label shows. Any other case hides
   * the label; no out-of-stock text is written.
   */
  public final void showInStock(boolean inStock) {
    if (AppSettings.isProductShowStock() && inStock) {
      stockTitle.setTextColor(getResources().getColor(R.color.colorGreenStock));
      stockTitle.setText(AppUtils.getString(R.string.in_stock));
      stockTitle.setVisibility(View.VISIBLE);
    } else {
      stockTitle.setVisibility(View.GONE);
    }
  }

  @Override
  public void onSearchClick() {
    pageHost.onProductPageSearchClick();
  }

  /**
   * An original price of exactly 0.0 hides the strike-through field, so onMenuUpdated's
   * setPrices(0.0, 0.0) shows only a formatted zero price.
   */
  public final void setPrices(double originalPriceValue, double priceValue) {
    if (originalPriceValue != 0.0) {
      originalPrice.setVisibility(View.VISIBLE);
      originalPrice.setText(AppUtils.formatPrice(originalPriceValue));
    } else {
      originalPrice.setVisibility(View.GONE);
    }
    price.setText(AppUtils.formatPrice(priceValue));
  }

  /**
   * Refills the pager's backing list and returns to the first page. An empty list becomes one
   * empty-string entry, so productImages does not end up empty.
   */
  public final void setImages(ArrayList<String> images) {
    productImages.clear();
    if (!images.isEmpty()) {
      productImages.addAll(images);
    } else {
      productImages.add("");
    }
    imagesAdapter.notifyDataSetChanged();
    viewPager.setCurrentItem(0, false);
  }

  @Override
  public void onMenuClick() {
    pageHost.onProductsMenuClick();
  }

  @Override
  public void onWishlistClick() {
    pageHost.onProductPageWishlistClick();
  }

  @Override
  public void onCartClick() {
    pageHost.onProductPageCartClick();
  }

  /**
   * Opens the full-screen viewer at the tapped position. Paging there moves this pager to the same
   * page with animation.
   */
  @Override
  public void onImageClick(ArrayList<String> images, int position) {
    ImageViewerDialog gallery = ImageViewerDialog.newInstance(images, position);
    gallery.listener = page -> viewPager.setCurrentItem(page, true);
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.add(gallery, ImageViewerDialog.class.getSimpleName());
    transaction.commit();
  }

  /**
   * Redraws the page for the variant that matches a complete selection, or for no match when
   * variant is null. With fromPreselection true the gallery is left unchanged.
   */
  @Override
  public void onMenuUpdated(Product2.ProductVariant variant, boolean fromPreselection) {
    if (variant == null) {
      setPrices(0.0, 0.0);
      showDeliveryTimeFrame(null, false);
      if (!fromPreselection) {
        setImages(getImageUrls(loadedProduct.getImages()));
      }
      setCartButtonState(addToCartButton, false);
      showInStock(false);
    } else {
      setPrices(variant.getOriginalPrice(), variant.getPrice());
      // The delivery message follows this variant's stock, not the stock of the product as a
      // whole.
      showDeliveryTimeFrame(loadedProduct.getDeliveryTimeFrame(), variant.getInStock() > 0);
      if (!fromPreselection) {
        // A variant image replaces the gallery with that single image when
        // Strings.getVariantImageUri yields a URI. Otherwise the product's own images are shown.
        if (variant.getImage() != null) {
          Uri uri = Strings.getVariantImageUri(variant, true);
          if (uri != null) {
            setImages(new ArrayList<>(Collections.singletonList(uri.toString())));
          } else {
            setImages(getImageUrls(loadedProduct.getImages()));
          }
        } else {
          setImages(getImageUrls(loadedProduct.getImages()));
        }
      }
      // The button is disabled only when the variant is out of stock and not on backorder. A
      // variant with stock 0 and backorder allowed stays purchasable and still shows the in-stock
      // label.
      if (variant.getInStock() <= 0 && !variant.isBackorder()) {
        setCartButtonState(addToCartButton, false);
        showInStock(false);
      } else {
        setCartButtonState(addToCartButton, true);
        showInStock(true);
      }
    }
  }

  @Override
  public void openProduct(long id) {
    pageHost.openProduct(id);
  }

  @Override
  public void onMenuSave(String previousVariantId, String currentVariantId, ArrayList<String> previousOptions,
      ArrayList<String> currentOptions, ArrayList<String> optionNames, boolean fromPreselection) {
    // Applies only to user changes that leave the selection incomplete; a complete selection is
    // handled through onMenuUpdated.
    if (!fromPreselection && !FilterUtils.areAllOptionsSelected(productOptions, selectedOptions)) {
      // With a match, the first variant's image replaces the gallery when
      // Strings.getVariantImageUri yields a URI, and otherwise the product images return. With no
      // match the gallery is left as it is.
      ArrayList<Product2.ProductVariant> variants = FilterUtils.findMatchingVariants(productVariants, currentOptions);
      if (variants != null) {
        if (variants.get(0).getImage() != null) {
          Uri uri = Strings.getVariantImageUri(variants.get(0), true);
          if (uri != null) {
            setImages(new ArrayList<>(Collections.singletonList(uri.toString())));
            return;
          }
        }
        setImages(getImageUrls(loadedProduct.getImages()));
      }
    }
  }

  /**
   * Restores the product-level view: prices, delivery message, full gallery, cart button and stock
   * label all come from loadedProduct rather than from any variant.
   */
  @Override
  public void onMenuAdd(String previousVariantId, String currentVariantId, ArrayList<String> previousOptions,
      ArrayList<String> currentOptions, ArrayList<String> optionNames) {
    setPrices(loadedProduct.getOriginalPrice(), loadedProduct.getPrice());
    updateDeliveryTimeFrame(loadedProduct.getDeliveryTimeFrame(), loadedProduct.getVariants());
    setImages(getImageUrls(loadedProduct.getImages()));
    setCartButtonState(addToCartButton, !FilterUtils.isOutOfStock(loadedProduct.getVariants()));
    showInStock(!FilterUtils.isOutOfStock(loadedProduct.getVariants()));
  }

  /**
   * Returns null until a product response has arrived.
   */
  @Override
  public Product2 getProduct() {
    return loadedProduct;
  }
}
