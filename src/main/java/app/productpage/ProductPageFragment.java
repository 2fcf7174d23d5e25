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

import app.shop.client.core.adapters.product.OptionListSource;
import app.shop.client.core.adapters.product.ProductImagesAdapter;
import app.shop.client.core.adapters.product.RelatedProductsAdapter;
import app.shop.client.core.listeners.product.ProductImagesListener;
import app.shop.client.core.listeners.product.ProductOptionsListener;
import app.shop.client.core.listeners.product.ProductPageHost;
import app.shop.client.core.listeners.product.RelatedProductsListener;
import app.model.cart.CartItem;
import app.shop.client.core.model.OptionItem;
import app.shop.client.core.model.api.ApiError;
import shop.model.Product;
import app.shop.client.core.model.api.ProductSummary;
import app.shop.client.core.model.api.Settings;
import app.shop.client.core.ui.DescriptionDialog;
import app.shop.client.core.ui.ImageGalleryDialog;
import app.shop.client.core.ui.OptionSelectDialog;
import app.shop.client.core.ui.product.base.BaseProductPageFragment;
import shop.model.AppConfig;
import app.shop.client.core.util.Logger;
import app.shop.client.core.util.PageHeader;
import app.shop.client.core.util.PageToolbar;
import app.shop.client.core.util.ProductHelper;
import app.shop.client.core.util.ProductStorage;
import app.shop.client.core.util.Utils;
import app.shop.client.core.util.api.ApiService;
import app.font.FontManager;
import app.shop.client.core.util.state.StateStore;
import app.shop.client.core.widget.decoration.DividerStyle;
import app.shop.client.core.widget.decoration.ItemSpacingDecoration;
import app.shop.client.core.widget.dialog.LoadingDialog;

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

import synthetic.outline.shared.common.Outlines;

public class ProductPageFragment extends BaseProductPageFragment
    implements ProductImagesListener, ProductOptionsListener, RelatedProductsListener, PageToolbar.Listener {

  public static final String TAG = ProductPageFragment.class.getSimpleName();

  public RelatedProductsAdapter relatedProductsAdapter;
  public TextView errorMessageView;
  public ProgressBar progressBar;
  public LoadingDialog progressDialog;
  public Snackbar noConnectionSnackbar;
  public Snackbar addedToCartSnackbar;
  public Snackbar productErrorSnackbar;
  public Snackbar relatedErrorSnackbar;
  public PageToolbar topBar;
  public long productId;
  public String productUrl;
  public Product loadedProduct;
  public ArrayList<String> productImages;
  public long[] relatedProductsIds;
  public ArrayList<Product.Option> productOptions;
  public ArrayList<Product.Variant> productVariants;
  public ArrayList<String> selectedOptions;
  public ArrayList<ProductSummary> loadedRelatedProducts;
  public ProductStorage productStorage;
  public FragmentActivity hostActivity;
  public CoordinatorLayout coordinatorLayout;
  public Call<Product> productCall;
  public RelativeLayout parentLayout;
  public Call<ArrayList<ProductSummary>> relatedProductsCall;
  public ScrollView scrollView;
  public ConstraintLayout viewPagerContainer;
  public ViewPager viewPager;
  public PageIndicatorView pageIndicatorView;
  public ProductImagesAdapter imagesAdapter;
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
  public int loadedRelatedProductsListSize = 0;
  public int relatedProductsLoadingOffset = 0;
  public boolean isRelatedProductsLoading = false;
  public boolean isRelatedProductsListFinished = false;
  public boolean isFirebaseAnalyticsViewItemSent = false;

  public static void showRelatedProductsError(ProductPageFragment fragment, Context context, long[] ids, int offset,
      int count, String[] errors) {
    // Messages from the server are joined one per line; with none, the generic loading-error text
    // is shown.
    Toast.makeText(context,
        errors == null ? Utils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", errors),
        Toast.LENGTH_LONG).show();
    // The related section is hidden on failure; the retry action reloads the same slice with the
    // same offset and count.
    fragment.relatedProductsContainer.setVisibility(View.GONE);
    Snackbar snackbar = Utils.makeSnackbar(fragment.coordinatorLayout,
        Utils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
    snackbar.setAction(Utils.getString(R.string.snackbar_retry),
        view -> fragment.retryLoadRelatedProducts(context, ids, offset, count, view));
    fragment.relatedErrorSnackbar = snackbar;
    snackbar.show();
  }

  public static void hideProgress(ProductPageFragment fragment) {
    ProgressBar bar = fragment.progressBar;
    // Acts only while the bar is still visible, so repeated calls do not re-show the scroll view.
    if (bar != null && bar.getVisibility() != View.GONE) {
      fragment.progressBar.setVisibility(View.GONE);
      fragment.scrollView.setVisibility(View.VISIBLE);
    }
  }

  public final void addToCart() {
    // Without a matching variant the cart line gets an empty variant id and a tax rate of 0; with
    // several matches the first is used.
    ArrayList<Product.Variant> variants = ProductHelper.findMatchingVariants(productVariants, selectedOptions);
    String variantId;
    if (variants == null) {
      variantId = "";
    } else {
      variantId = variants.get(0).getId();
    }
    double taxRate = variants == null ? 0.0 : variants.get(0).getTaxRate();
    CartItem cartItem = productStorage.getCartItem(loadedProduct.getId(), variantId, selectedOptions);
    // The same product, variant and option selection already in the cart gets its quantity raised
    // by one instead of a new line.
    if (cartItem != null) {
      productStorage.updateCartItem(loadedProduct.getId(), variantId, selectedOptions, cartItem.getQuantity() + 1, true);
    } else {
      productStorage.addCartItem(loadedProduct, variantId, selectedOptions,
          ProductHelper.getSelectedOptionNames(productOptions, selectedOptions), taxRate, 1);
    }
    // Both the page toolbar and the host keep their own badge counts, so both are refreshed after
    // any cart or like change.
    topBar.updateBadgeCounts(productStorage.getLikedCount(), productStorage.getCartCount());
    pageHost.updateBadgeCounts(productStorage.getLikedCount(), productStorage.getCartCount());
    Snackbar snackbar = Utils.makeSnackbar(coordinatorLayout, Utils.getString(R.string.snackbar_item_added_to_cart),
        Snackbar.LENGTH_SHORT);
    snackbar.setAction(Utils.getString(R.string.snackbar_open), view -> pageHost.openCart());
    addedToCartSnackbar = snackbar;
    snackbar.show();
  }

  public final void loadProduct(Context context, Long id, String url) {
    // Offline, nothing is requested; the indefinite snackbar's retry calls this again with the
    // same arguments.
    if (!ApptonizeApplication.networkMonitor.isConnected()) {
      Snackbar snackbar = Utils.makeSnackbar(coordinatorLayout, Utils.getString(R.string.snackbar_no_connection),
          Snackbar.LENGTH_INDEFINITE);
      snackbar.setAction(Utils.getString(R.string.snackbar_retry), view -> loadProduct(context, id, url));
      noConnectionSnackbar = snackbar;
      snackbar.show();
    } else {
      showProgress();
      ApiService apiService = Utils.getApiService(false);
      // A positive id takes precedence. Otherwise the url is used, and with neither the error view
      // is shown without any request. onResume passes productId, so 0 means "load by url".
      if (id != null && id > 0L) {
        productCall = apiService.getProduct(id);
      } else {
        if (url == null) {
          showProductError(context, id, url, null);
          return;
        }
        productCall = apiService.getProductByUrl(url);
      }
      productCall.enqueue(new Callback<Product>() {
        @Override
        public void onResponse(Call<Product> call, Response<Product> response) {
          // Responses of cancelled calls are ignored.
          if (call.isCanceled()) {
            return;
          }
          Logger logger = Logger.getInstance();
          String tag = TAG;
          String message = Outlines.appendSuccessfulFlag(response,
              Outlines.newStringBuilder("LoadingProduct onResponse, isSuccessful = "));
          if (logger.debugEnabled) {
            Log.d(tag, message);
          }
          // Hide the progress before branching, so both the error view and the content replace it.
          hideProgress(ProductPageFragment.this);
          if (!response.isSuccessful()) {
            ApiError error = Utils.parseError(response);
            // A non-successful response shows the server's error messages if parsed; a null body
            // shows the generic error text.
            showProductError(context, id, url, error.getErrorMessage());
          } else {
            Product body = response.body();
            if (body != null) {
              loadedProduct = body;
              // The view_item event is sent once per fragment; the flag is saved in the instance
              // state, so reloads on resume or after recreation do not resend it.
              if (!isFirebaseAnalyticsViewItemSent) {
                Bundle bundle = Outlines.newBundleWithString("content_type", "product");
                bundle.putString("item_id", String.valueOf(loadedProduct.getId()));
                bundle.putString("item_name", loadedProduct.getName());
                bundle.putString("item_brand", String.valueOf(loadedProduct.getBrandId()));
                bundle.putString("item_brand_name", loadedProduct.getBrand());
                ProductHelper.logAnalyticsEvent(context, "view_item", bundle);
                isFirebaseAnalyticsViewItemSent = true;
              }
              // Every style except RECENTLY_VIEWED_1 records this product as recently viewed.
              if (AppConfig.getRecentlyViewedStyle() != Settings.RecentlyViewed.Style.RECENTLY_VIEWED_1) {
                productStorage.addRecentlyViewed(loadedProduct.getId());
              }
              Product product = loadedProduct;
              // Styles TOPBAR_20, TOPBAR_21 and TOPBAR_28_DUPLICATE_OF_TOPBAR_21 show the brand as
              // the title; all others show full title plus name.
              if (AppConfig.getTopBarStyle() != Settings.TopBar.Style.TOPBAR_20
                  && AppConfig.getTopBarStyle() != Settings.TopBar.Style.TOPBAR_21
                  && AppConfig.getTopBarStyle() != Settings.TopBar.Style.TOPBAR_28_DUPLICATE_OF_TOPBAR_21) {
                topBar.setTitles(product.getFullTitle(), product.getName());
              } else {
                topBar.setTitle(product.getBrand());
              }
              topBar.setBrand(product.getBrand());
              saleBadge.setVisibility(AppConfig.isSaleBadgeEnabled() && product.isSale() ? View.VISIBLE : View.GONE);
              Outlines.setSaleBadgeText(product, saleBadge);
              productTitle.setText(product.getFullTitle() == null ? "" : product.getFullTitle());
              setPrices(product.getOriginalPrice(), product.getPrice());
              updateDeliveryTimeFrame(product.getDeliveryTimeFrame(), product.getVariants());
              setImages(getImageUrls(product.getImages()));
              float averageRating = product.getAverageRating();
              ratingBar.setRating(averageRating);
              setButtonEnabled(addToCartButton, !ProductHelper.isOutOfStock(product.getVariants()));
              showInStock(!ProductHelper.isOutOfStock(product.getVariants()));
              // Clear option, variant and selection state before filling it from the new product.
              // A product without both options and variants leaves all three empty, and
              // add-to-cart then skips the option dialog.
              productOptions.clear();
              productVariants.clear();
              selectedOptions.clear();
              if (product.getOptions() != null && !product.getOptions().isEmpty() && product.getVariants() != null
                  && !product.getVariants().isEmpty()) {
                productOptions.addAll(product.getOptions());
                productVariants.addAll(product.getVariants());
                if (ProductHelper.canPreselectOptions(product.getOptions(), product.getVariants())
                    && !AppConfig.isOptionPreselectionDisabled()) {
                  ArrayList<String> preselectedOptions =
                      ProductHelper.getPreselectedOptions(product.getOptions(), product.getVariants());
                  // Copy the current selection before it is sorted and replaced, so
                  // onOptionsChanged receives the old selection next to the new one.
                  ArrayList<String> previousOptions = new ArrayList<>(selectedOptions);
                  // Sort both lists so the comparison ignores order; the preselection is applied
                  // only when it differs from the current selection.
                  Collections.sort(preselectedOptions);
                  Collections.sort(selectedOptions);
                  if (!preselectedOptions.equals(selectedOptions)) {
                    selectedOptions.clear();
                    selectedOptions.addAll(preselectedOptions);
                    if (ProductHelper.areAllOptionsSelected(productOptions, selectedOptions)) {
                      ArrayList<Product.Variant> variants =
                          ProductHelper.findMatchingVariants(productVariants, selectedOptions);
                      // A null variant (no match) zeroes the prices and disables the add-to-cart
                      // button through onVariantSelected.
                      onVariantSelected(variants == null ? null : variants.get(0), true);
                    }
                    ArrayList<Product.Variant> previousVariants =
                        ProductHelper.findMatchingVariants(productVariants, previousOptions);
                    String previousVariantId = previousVariants == null ? "" : previousVariants.get(0).getId();
                    ArrayList<Product.Variant> currentVariants =
                        ProductHelper.findMatchingVariants(productVariants, selectedOptions);
                    String currentVariantId = currentVariants == null ? "" : currentVariants.get(0).getId();
                    ArrayList<String> currentOptions = selectedOptions;
                    // Passing true marks this as preselection, so onOptionsChanged and
                    // onVariantSelected leave the image gallery as the product's own images.
                    onOptionsChanged(previousVariantId, currentVariantId, previousOptions, currentOptions,
                        ProductHelper.getSelectedOptionNames(productOptions, currentOptions), true);
                  }
                }
              }
              if (!product.getDescriptionFormatted(context, 0, true).isEmpty()) {
                infoFab.setVisibility(View.VISIBLE);
              } else {
                infoFab.setVisibility(View.GONE);
              }
              if (productStorage.isLiked(product.getId())) {
                likeFab.setImageResource(ProductHelper.getLikedIcon());
                topBar.setLiked(true);
              } else {
                likeFab.setImageResource(ProductHelper.getNotLikedIcon());
                topBar.setLiked(false);
              }
              if (product.getSpecifications() != null && !product.getSpecifications().isEmpty()) {
                specificationsContainer.setVisibility(View.VISIBLE);
              } else {
                specificationsContainer.setVisibility(View.GONE);
              }
              // Reset all related-products paging state before loading. loadProduct runs on every
              // resume, so without this a reload would append a second copy of the list.
              isRelatedProductsLoading = false;
              isRelatedProductsListFinished = false;
              relatedProductsLoadingOffset = 0;
              relatedProductsIds = null;
              loadedRelatedProductsListSize = 0;
              loadedRelatedProducts.clear();
              relatedProductsAdapter.notifyDataSetChanged();
              if (product.getRelatedProductsIds() != null && product.getRelatedProductsIds().length != 0) {
                relatedProductsContainer.setVisibility(View.VISIBLE);
                long[] relatedIds = relatedProductsIds = product.getRelatedProductsIds();
                // After the reset above this holds whenever ids exist, so a fresh product always
                // starts paging at offset 0 with pages of 10.
                if (!isRelatedProductsLoading && !isRelatedProductsListFinished && relatedProductsLoadingOffset == 0
                    && relatedIds.length != 0 && loadedRelatedProducts.isEmpty()) {
                  loadRelatedProducts(context, relatedProductsIds, relatedProductsLoadingOffset, 10);
                }
              } else {
                relatedProductsContainer.setVisibility(View.GONE);
              }
            } else {
              showProductError(context, id, url, null);
            }
          }
        }

        @Override
        public void onFailure(Call<Product> call, Throwable throwable) {
          if (call.isCanceled()) {
            return;
          }
          Logger logger = Logger.getInstance();
          String tag = TAG;
          String message = Outlines.appendThrowable(throwable, Outlines.newStringBuilder("LoadingProduct onFailure "));
          if (logger.errorEnabled) {
            Log.e(tag, message);
          }
          hideProgress(ProductPageFragment.this);
          showProductError(context, id, url, null);
        }
      });
    }
  }

  public final void loadRelatedProducts(Context context, long[] ids, int offset, int count) {
    if (!ApptonizeApplication.networkMonitor.isConnected()) {
      Snackbar snackbar = Utils.makeSnackbar(coordinatorLayout, Utils.getString(R.string.snackbar_no_connection),
          Snackbar.LENGTH_INDEFINITE);
      snackbar.setAction(Utils.getString(R.string.snackbar_retry),
          view -> loadRelatedProducts(context, ids, offset, count));
      noConnectionSnackbar = snackbar;
      snackbar.show();
    } else {
      isRelatedProductsLoading = true;
      // When items are already listed, a null entry is appended as a loading row at the end. On
      // the first page the full-screen progress is shown instead. The response handlers check the
      // same emptiness to undo the matching indicator.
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
        // Take the slice of ids from offset up to offset + count - 1, stopping early at the end of
        // the array. With 25 ids, offset 20 and count 10, ids 20 to 24 are sent.
        for (int i = 0; i < count; i++) {
          int index = i + offset;
          if (index >= ids.length) {
            break;
          }
          array.put(ids[index]);
        }
        object.put("ids", array);
      } catch (JSONException e) {
        Outlines.reportException(e);
      }
      RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
      (relatedProductsCall = Utils.getApiService(false).getProductsByIds(body))
          .enqueue(new Callback<ArrayList<ProductSummary>>() {
            @Override
            public void onResponse(Call<ArrayList<ProductSummary>> call, Response<ArrayList<ProductSummary>> response) {
              if (call.isCanceled()) {
                return;
              }
              Logger logger = Logger.getInstance();
              String tag = TAG;
              String message = Outlines.appendSuccessfulFlag(response,
                  Outlines.newStringBuilder("LoadingRelatedProducts onResponse, isSuccessful = "));
              if (logger.debugEnabled) {
                Log.d(tag, message);
              }
              isRelatedProductsLoading = false;
              // This mirrors the choice made before the request: drop the trailing loading row if
              // rows exist, otherwise hide the full-screen progress.
              if (!loadedRelatedProducts.isEmpty()) {
                relatedRecyclerView.post(() -> {
                  Outlines.removeFromEnd(loadedRelatedProducts, -1);
                  relatedProductsAdapter.notifyItemRemoved(loadedRelatedProducts.size());
                });
              } else {
                hideProgress(ProductPageFragment.this);
              }
              if (!response.isSuccessful()) {
                ApiError error = Utils.parseError(response);
                showRelatedProductsError(ProductPageFragment.this, context, ids, offset, count,
                    error.getErrorMessage());
              } else if (response.body() != null) {
                // Advance the paging offset by the requested count, not by the number returned.
                // The list counts as finished once the offset reaches the id count. With 25 ids
                // and a count of 10, the offsets go 0, 10, 20; after the third page the offset is
                // 30, and 30 >= 25 ends paging.
                isRelatedProductsListFinished = (relatedProductsLoadingOffset += count) >= ids.length;
                int size = loadedRelatedProducts.size();
                // Taken from the list size at this moment; the posted append below has not run
                // yet.
                loadedRelatedProductsListSize = response.body().size() + size;
                // Posted to the RecyclerView so the append and notify run after the posted
                // loading-row removal, in queue order.
                relatedRecyclerView.post(() -> showLoadedRelatedProducts(response));
              } else {
                showRelatedProductsError(ProductPageFragment.this, context, ids, offset, count, null);
              }
            }

            @Override
            public void onFailure(Call<ArrayList<ProductSummary>> call, Throwable throwable) {
              if (call.isCanceled()) {
                return;
              }
              Logger logger = Logger.getInstance();
              String tag = TAG;
              String message = Outlines.appendThrowable(throwable,
                  Outlines.newStringBuilder("LoadingRelatedProducts onFailure "));
              if (logger.errorEnabled) {
                Log.e(tag, message);
              }
              isRelatedProductsLoading = false;
              if (!loadedRelatedProducts.isEmpty()) {
                relatedRecyclerView.post(() -> {
                  Outlines.removeFromEnd(loadedRelatedProducts, -1);
                  relatedProductsAdapter.notifyItemRemoved(loadedRelatedProducts.size());
                });
              } else {
                hideProgress(ProductPageFragment.this);
              }
              showRelatedProductsError(ProductPageFragment.this, context, ids, offset, count, null);
            }

            public void showLoadedRelatedProducts(Response<ArrayList<ProductSummary>> response) {
              loadedRelatedProducts.addAll(response.body());
              relatedProductsAdapter.notifyDataSetChanged();
              // The section is hidden only when nothing was ever loaded and no further pages
              // remain.
              if (loadedRelatedProducts.isEmpty()) {
                if (isRelatedProductsListFinished) {
                  relatedProductsContainer.setVisibility(View.GONE);
                }
              }
            }
          });
    }
  }

  public final void shareProduct(Context context) {
    // Sharing needs a dynamic link domain; without one only a toast is shown.
    if (AppConfig.getDynamicLinkDomain().isEmpty()) {
      Outlines.showToast(R.string.error_fdl_domain_missing, context, 0);
    } else if (!ApptonizeApplication.networkMonitor.isConnected()) {
      Outlines.showSnackbar(R.string.snackbar_no_connection, coordinatorLayout, 0);
    } else {
      // No share link is built when the website url does not parse.
      Uri uri = ProductHelper.parseUrl(loadedProduct.getWebsiteUrl(), true);
      if (uri != null) {
        Uri imageUri;
        if (loadedProduct.getImages() != null && !loadedProduct.getImages().isEmpty()) {
          imageUri = ProductHelper.parseUrl(loadedProduct.getImages().get(0).getImgUrl(), true);
        } else {
          imageUri = null;
        }
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(uri)
            .setDomainUriPrefix(AppConfig.getDynamicLinkDomain())
            .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
            .setIosParameters(new DynamicLink.IosParameters.Builder(AppConfig.getIosBundleId())
                .setAppStoreId(AppConfig.getIosAppStoreId())
                .build())
            .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                .setTitle(loadedProduct.getFullTitle())
                .setDescription(loadedProduct.getShortDescription())
                .setImageUrl(imageUri == null ? Uri.EMPTY : imageUri)
                .build())
            .buildDynamicLink();
        String title = Utils.getString(R.string.please_wait);
        String message = Utils.getString(R.string.creating_short_link);
        ProgressDialog dialog = progressDialog;
        // Show the waiting dialog only if it is not already up, so a second tap does not restart
        // it.
        if (dialog != null && !dialog.isShowing()) {
          progressDialog.setTitle(title);
          progressDialog.setMessage(message);
          progressDialog.show();
        }
        Task<ShortDynamicLink> task = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLongLink(dynamicLink.getUri())
            .buildShortDynamicLink();
        task.addOnCompleteListener(completedTask -> onShortLinkCreated(context, dynamicLink, completedTask));
      }
    }
  }

  public final ArrayList<String> getImageUrls(ArrayList<Product.Image> images) {
    ArrayList<String> urls = new ArrayList<>();
    if (images != null && !images.isEmpty()) {
      for (Product.Image image : images) {
        urls.add(image.getImgUrl());
      }
    }
    return urls;
  }

  public void onShortLinkCreated(Context context, DynamicLink dynamicLink, Task<ShortDynamicLink> task) {
    // The short-link result can arrive after detach, when pageHost is null; it is then dropped
    // without touching the dialog or sharing.
    if (pageHost == null) {
      return;
    }
    ProgressDialog dialog = progressDialog;
    if (dialog != null && dialog.isShowing()) {
      progressDialog.dismiss();
    }
    if (task.isSuccessful()) {
      Uri shortLink = task.getResult().getShortLink();
      task.getResult().getPreviewLink();
      shareLink(context, shortLink.toString());
    } else {
      Toast.makeText(context, Utils.getString(R.string.error_creating_short_link), Toast.LENGTH_SHORT).show();
      shareLink(context, dynamicLink.getUri().toString());
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    hostActivity = getActivity();
    try {
      // The host activity must implement ProductPageHost. A failed cast is recorded and rethrown
      // with a readable message.
      pageHost = (ProductPageHost) getActivity();
    } catch (ClassCastException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      throw new ClassCastException(getActivity().toString() + " must implement " + ProductPageHost.class.getSimpleName());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On recreation, state comes from the saved bundle. The related list is restored from
    // StateStore by the id saved under "loadedRelatedProducts-uuid" rather than from the bundle
    // itself.
    if (savedInstanceState != null) {
      productId = savedInstanceState.getLong("productId");
      productUrl = savedInstanceState.getString("productUrl");
      loadedProduct = (Product) savedInstanceState.getParcelable("loadedProduct");
      productImages = savedInstanceState.getStringArrayList("productImages");
      relatedProductsIds = savedInstanceState.getLongArray("relatedProductsIds");
      productOptions = savedInstanceState.getParcelableArrayList("productOptions");
      productVariants = savedInstanceState.getParcelableArrayList("productVariants");
      loadedRelatedProductsListSize = savedInstanceState.getInt("loadedRelatedProductsListSize");
      loadedRelatedProducts = StateStore.restoreList(savedInstanceState.getString("loadedRelatedProducts-uuid"),
          ProductSummary.CREATOR);
      relatedProductsLoadingOffset = savedInstanceState.getInt("relatedProductsLoadingOffset");
      isRelatedProductsLoading = savedInstanceState.getBoolean("isRelatedProductsLoading");
      isRelatedProductsListFinished = savedInstanceState.getBoolean("isRelatedProductsListFinished");
      isFirebaseAnalyticsViewItemSent = savedInstanceState.getBoolean("isFirebaseAnalyticsViewItemSent");
    } else {
      Bundle arguments = getArguments();
      if (arguments == null) {
        // A fresh fragment requires arguments carrying productId and/or productUrl.
        throw new IllegalArgumentException("getArguments() == null");
      }
      productId = arguments.getLong("productId");
      productUrl = getArguments().getString("productUrl");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The host is notified before inflation; pageHost was set in onAttach.
    pageHost.onPageViewCreated();
    View view = inflater.inflate(R.layout.fragment_productpage_3, container, false);
    productStorage = new ProductStorage(inflater.getContext());
    PageToolbar.Builder toolbarBuilder = new PageToolbar.Builder();
    toolbarBuilder.container = (ViewGroup) view.findViewById(R.id.toolbar_container);
    toolbarBuilder.scrollContainer = (ViewGroup) view.findViewById(R.id.productpage_scroll_view);
    toolbarBuilder.inflater = inflater;
    toolbarBuilder.context = inflater.getContext();
    toolbarBuilder.style = AppConfig.getTopBarStyle();
    toolbarBuilder.pageType = PageToolbar.PageType.PRODUCT;
    toolbarBuilder.likedCount = productStorage.getLikedCount();
    toolbarBuilder.cartCount = productStorage.getCartCount();
    toolbarBuilder.listener = this;
    toolbarBuilder.onShareClickListener = () -> shareProduct(inflater.getContext());
    toolbarBuilder.onLikeClickListener = () -> {
      if (productStorage.isLiked(loadedProduct.getId())) {
        productStorage.removeLike(loadedProduct.getId());
        likeFab.setImageResource(ProductHelper.getNotLikedIcon());
        topBar.setLiked(false);
      } else {
        productStorage.addLikedProduct(loadedProduct);
        likeFab.setImageResource(ProductHelper.getLikedIcon());
        topBar.setLiked(true);
      }
      topBar.updateBadgeCounts(productStorage.getLikedCount(), productStorage.getCartCount());
      pageHost.updateBadgeCounts(productStorage.getLikedCount(), productStorage.getCartCount());
    };
    topBar = new PageToolbar(toolbarBuilder);
    if (AppConfig.getProductPageHeader() != null) {
      PageHeader.Builder headerBuilder = new PageHeader.Builder();
      headerBuilder.container = (ViewGroup) view.findViewById(R.id.page_header_container);
      headerBuilder.inflater = inflater;
      headerBuilder.context = inflater.getContext();
      headerBuilder.header = AppConfig.getProductPageHeader();
      headerBuilder.pageType = PageHeader.PageType.PRODUCT;
      headerBuilder.onHeaderClickListener = header -> pageHost.onPageHeaderClicked(header);
      headerBuilder.style = Utils.getThemeConfig().getHeaderStyleProductPageHeader();
      new PageHeader(headerBuilder);
    }
    // The snackbar anchor comes from the activity's layout, not from this fragment's view.
    coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.fragment_coordinator_layout);
    parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
    scrollView = (ScrollView) view.findViewById(R.id.productpage_scroll_view);
    viewPagerContainer = (ConstraintLayout) view.findViewById(R.id.view_pager_container);
    viewPager = (ViewPager) view.findViewById(R.id.view_pager);
    pageIndicatorView = (PageIndicatorView) view.findViewById(R.id.view_pager_dots_indicator);
    shareFab = (FloatingActionButton) view.findViewById(R.id.share_fab);
    infoFab = (FloatingActionButton) view.findViewById(R.id.info_fab);
    likeFab = (FloatingActionButton) view.findViewById(R.id.like_fab);
    saleBadge = (TextView) view.findViewById(R.id.sale_badge);
    productTitle = (TextView) view.findViewById(R.id.product_title);
    stockTitle = (TextView) view.findViewById(R.id.stock_title);
    originalPrice = (TextView) view.findViewById(R.id.original_price);
    price = (TextView) view.findViewById(R.id.price);
    addToCartButton = (Button) view.findViewById(R.id.add_to_cart);
    deliveryTimeFrameContainer = (LinearLayout) view.findViewById(R.id.deliverytimeframe_info_container);
    deliveryTimeFrameTitle = (TextView) view.findViewById(R.id.deliverytimeframe_info_title);
    specificationsContainer = (RelativeLayout) view.findViewById(R.id.specifications_container);
    specificationsTitle = (TextView) view.findViewById(R.id.specifications_title);
    specificationsNextIcon = (ImageView) view.findViewById(R.id.specifications_next_icon);
    customerReviewsTitle = (TextView) view.findViewById(R.id.customer_reviews_title);
    customerReviewsNextIcon = (ImageView) view.findViewById(R.id.customer_reviews_next_icon);
    relatedProductsContainer = (LinearLayout) view.findViewById(R.id.related_products_container);
    relatedTitle = (TextView) view.findViewById(R.id.related_title);
    relatedSeeAlsoTitle = (TextView) view.findViewById(R.id.related_see_also_title);
    relatedRecyclerView = (RecyclerView) view.findViewById(R.id.related_recyclerview);
    errorMessageView = (TextView) view.findViewById(R.id.error_message);
    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    Context context = inflater.getContext();
    parentLayout.setBackgroundColor(AppConfig.getBackgroundColor(context));
    specificationsNextIcon.setImageResource(ProductHelper.getNextIcon());
    customerReviewsNextIcon.setImageResource(ProductHelper.getNextIcon());
    likeFab.setImageResource(ProductHelper.getNotLikedIcon());
    infoFab.setImageResource(ProductHelper.getInfoIcon());
    shareFab.setImageResource(ProductHelper.getShareIcon());
    ConstraintSet constraintSet = new ConstraintSet();
    Outlines.setupConstraintSet(constraintSet, viewPagerContainer, R.id.view_pager);
    constraintSet.applyTo(viewPagerContainer);
    saleBadge.setBackgroundColor(AppConfig.getSaleBadgeColor(context));
    pageIndicatorView.setSelectedColor(AppConfig.getPageIndicatorColor(context));
    Context inflaterContext = inflater.getContext();
    FontManager.Weight regular = FontManager.Weight.REGULAR;
    FontManager.Weight semiBold = FontManager.Weight.SEMI_BOLD;
    relatedTitle.setText(Utils.getString(R.string.also_something_for_you));
    relatedSeeAlsoTitle.setText(Utils.getString(R.string.see_also));
    customerReviewsTitle.setText(Utils.getString(R.string.customer_reviews));
    specificationsTitle.setText(Utils.getString(R.string.specifications));
    stockTitle.setText(Utils.getString(R.string.in_stock));
    // Start enabled and in stock until a loaded product or chosen variant says otherwise.
    setButtonEnabled(addToCartButton, true);
    showInStock(true);
    Outlines.applyTypeface(regular, inflaterContext, saleBadge);
    Outlines.applyTypeface(semiBold, inflaterContext, productTitle);
    stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.Weight.BOLD, inflaterContext));
    Outlines.applyTypeface(semiBold, inflaterContext, originalPrice);
    Outlines.applyTypeface(semiBold, inflaterContext, price);
    Outlines.applyButtonTypeface(semiBold, inflaterContext, addToCartButton);
    Outlines.applyTypeface(regular, inflaterContext, deliveryTimeFrameTitle);
    Outlines.applyTypeface(semiBold, inflaterContext, specificationsTitle);
    Outlines.applyTypeface(semiBold, inflaterContext, customerReviewsTitle);
    Outlines.applyTypeface(semiBold, inflaterContext, relatedTitle);
    Outlines.applyTypeface(regular, inflaterContext, relatedSeeAlsoTitle);
    Outlines.applyTypeface(regular, inflaterContext, errorMessageView);
    showDeliveryTimeFrame(null, false);
    progressDialog = new LoadingDialog(inflaterContext);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    productImages = Outlines.setCancelableAndNewList(progressDialog, true);
    imagesAdapter = new ProductImagesAdapter(inflaterContext, productImages, this);
    viewPager.setAdapter(imagesAdapter);
    viewPager.setCurrentItem(0, false);
    viewPager.setOffscreenPageLimit(1);
    productOptions = Outlines.attachIndicatorAndNewList(pageIndicatorView, viewPager);
    productVariants = new ArrayList<>();
    selectedOptions = new ArrayList<>();
    loadedRelatedProducts = new ArrayList<>();
    relatedProductsAdapter = new RelatedProductsAdapter(inflaterContext, loadedRelatedProducts, false,
        AppConfig.isPriceShownInLists(), AppConfig.isLikeShownInLists(), this);
    relatedRecyclerView.setAdapter(relatedProductsAdapter);
    relatedRecyclerView.setItemAnimator(null);
    Outlines.setLinearLayoutManager(0, false, relatedRecyclerView);
    DividerStyle dividerStyle = DividerStyle.DIVIDER_2;
    float spacing = dividerStyle.itemSpacing;
    relatedRecyclerView.addItemDecoration(
        new ItemSpacingDecoration(inflaterContext, dividerStyle.edgeSpacing, spacing, spacing));
    // The scroll listener drives loading of further related pages.
    relatedRecyclerView.addOnScrollListener(new RelatedProductsScrollListener(this, inflaterContext));
    addToCartButton.setOnClickListener(view1 -> {
      // If the product has options and variants but the selection is incomplete, the option dialog
      // opens instead of adding to the cart.
      if (!productOptions.isEmpty() && !productVariants.isEmpty()
          && !ProductHelper.areAllOptionsSelected(productOptions, selectedOptions)) {
        showOptionDialog(selectedOptions);
      } else {
        addToCart();
      }
    });
    shareFab.setOnClickListener(view1 -> shareProduct(inflaterContext));
    infoFab.setOnClickListener(view1 -> showDescription(inflaterContext, view1));
    likeFab.setOnClickListener(view1 -> {
      if (productStorage.isLiked(loadedProduct.getId())) {
        productStorage.removeLike(loadedProduct.getId());
        likeFab.setImageResource(ProductHelper.getNotLikedIcon());
        topBar.setLiked(false);
      } else {
        productStorage.addLikedProduct(loadedProduct);
        likeFab.setImageResource(ProductHelper.getLikedIcon());
        topBar.setLiked(true);
      }
      topBar.updateBadgeCounts(productStorage.getLikedCount(), productStorage.getCartCount());
      pageHost.updateBadgeCounts(productStorage.getLikedCount(), productStorage.getCartCount());
    });
    specificationsContainer.setOnClickListener(view1 -> pageHost.openSpecifications(loadedProduct.getSpecifications()));
    relatedSeeAlsoTitle.setOnClickListener(view1 -> {
      // Opens the full related list only when the loaded product has related ids.
      long[] ids = relatedProductsIds;
      if (ids != null && ids.length > 0) {
        pageHost.openRelatedProducts(ids);
      }
    });
    pageHost.updateBadgeCounts(productStorage.getLikedCount(), productStorage.getCartCount());
    return view;
  }

  public void retryLoadRelatedProducts(Context context, long[] ids, int offset, int count, View view) {
    loadRelatedProducts(context, ids, offset, count);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    d.c.a.c.c(getActivity()).b();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    pageHost = null;
  }

  public void showDescription(Context context, View view) {
    DescriptionDialog dialog = DescriptionDialog.newInstance(loadedProduct.getDescriptionFormatted(context, 0, true));
    dialog.onCloseListener = dialog::dismiss;
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.add(dialog, DescriptionDialog.class.getSimpleName());
    transaction.commit();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pending calls are cancelled on pause; the callbacks return early for cancelled calls.
    // Clearing the loading flag lets the reload in onResume start paging again.
    Call<Product> call = productCall;
    if (call != null) {
      call.cancel();
    }
    Call<ArrayList<ProductSummary>> relatedCall = relatedProductsCall;
    if (relatedCall != null) {
      relatedCall.cancel();
      isRelatedProductsLoading = false;
    }
    // Indefinite snackbars would otherwise stay on the shared coordinator layout after leaving the
    // page.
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

  public final void showProductError(Context context, Long id, String url, String[] errors) {
    errorMessageView.setText(errors == null ? Utils.getString(R.string.error_loading_data_text)
        : TextUtils.join(",\n", errors));
    scrollView.setVisibility(View.INVISIBLE);
    errorMessageView.setVisibility(View.VISIBLE);
    Snackbar snackbar = Utils.makeSnackbar(coordinatorLayout,
        Utils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
    snackbar.setAction(Utils.getString(R.string.snackbar_retry), view -> loadProduct(context, id, url));
    productErrorSnackbar = snackbar;
    snackbar.show();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The product is reloaded on every resume, including the first, so the page always shows fresh
    // data.
    loadProduct(hostActivity, productId, productUrl);
  }

  public final void shareLink(Context context, String link) {
    if (loadedProduct != null) {
      Bundle bundle = new Bundle();
      bundle.putString("content_type", "product");
      bundle.putString("item_id", String.valueOf(loadedProduct.getId()));
      bundle.putString("item_name", loadedProduct.getName());
      ProductHelper.logAnalyticsEvent(context, "share", bundle);
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, link);
    startActivity(Intent.createChooser(intent, Utils.getString(R.string.share_with)));
  }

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
    // A new key is generated on each save and the related list is stored under it; onCreate reads
    // the list back by the same key.
    outState.putString("loadedRelatedProducts-uuid", UUID.randomUUID().toString());
    StateStore.saveList(outState.getString("loadedRelatedProducts-uuid"), loadedRelatedProducts);
    outState.putInt("relatedProductsLoadingOffset", relatedProductsLoadingOffset);
    outState.putBoolean("isRelatedProductsLoading", isRelatedProductsLoading);
    outState.putBoolean("isRelatedProductsListFinished", isRelatedProductsListFinished);
    outState.putBoolean("isFirebaseAnalyticsViewItemSent", isFirebaseAnalyticsViewItemSent);
  }

  // Opens the selection dialog for the first option that has no selected value yet.
  public final void showOptionDialog(ArrayList<String> selected) {
    for (Product.Option option : productOptions) {
      if (ProductHelper.isOptionSelected(option, selected)) {
        continue;
      }
      Product.Option.Value value = ProductHelper.getSelectedValue(option, selected);
      String valueId;
      if (value == null) {
        valueId = null;
      } else {
        valueId = value.getId();
      }
      ArrayList<OptionItem> items = ProductHelper.buildOptionItems(option, valueId, productVariants);
      ArrayList<String> otherSelected = new ArrayList<>(selected);
      // The dialog's value of this option is removed, so item availability is computed against the
      // other selected options only.
      otherSelected.remove(valueId);
      ArrayList<Product.Variant> variants = productVariants;
      ProductHelper.updateOptionItems(otherSelected, items, variants,
          ProductHelper.findMatchingVariants(variants, otherSelected), OptionListSource.PRODUCT_PAGE);
      OptionSelectDialog dialog = OptionSelectDialog.newInstance(items, option.getName(), true, true, false);
      dialog.onOptionSelectedListener = new ProductOptionSelectedListener(this, selected, valueId, option, dialog);
      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      transaction.add(dialog, OptionSelectDialog.class.getSimpleName());
      transaction.commit();
      // Only the first unselected option gets a dialog; the listener handles the following ones.
      break;
    }
  }

  public final void showProgress() {
    ProgressBar bar = progressBar;
    // Acts only when the bar is not visible yet; it hides both the content and any earlier error
    // message.
    if (bar != null && bar.getVisibility() != View.VISIBLE) {
      scrollView.setVisibility(View.INVISIBLE);
      errorMessageView.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public boolean isProductLiked(long id) {
    return productStorage.isLiked(id);
  }

  public final void updateDeliveryTimeFrame(Product.DeliveryTimeFrame deliveryTimeFrame,
      ArrayList<Product.Variant> variants) {
    // The in-stock message is shown if any variant has stock above zero, the out-of-stock message
    // otherwise. With no time frame or no variants, the row is hidden.
    if (deliveryTimeFrame != null && variants != null) {
      for (Product.Variant variant : variants) {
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

  @Override
  public void onLikeClicked(ProductSummary product) {
    if (productStorage.isLiked(product.getId())) {
      productStorage.removeLike(product.getId());
    } else {
      productStorage.addLikedProductSummary(product);
    }
    topBar.updateBadgeCounts(productStorage.getLikedCount(), productStorage.getCartCount());
    pageHost.updateBadgeCounts(productStorage.getLikedCount(), productStorage.getCartCount());
  }

  public final void showDeliveryTimeFrame(Product.DeliveryTimeFrame deliveryTimeFrame, boolean inStock) {
    // Null or blank messages hide the row rather than show empty text.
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
  public void onBackClicked() {
    pageHost.navigateBack();
  }

  public final void showInStock(boolean inStock) {
    if (AppConfig.isStockIndicatorEnabled() && inStock) {
      stockTitle.setTextColor(getResources().getColor(R.color.colorGreenStock));
      stockTitle.setText(Utils.getString(R.string.in_stock));
      stockTitle.setVisibility(View.VISIBLE);
    } else {
      stockTitle.setVisibility(View.GONE);
    }
  }

  @Override
  public void onSearchClicked() {
    pageHost.openSearch();
  }

  public final void setPrices(double originalPriceValue, double priceValue) {
    // An original price of exactly 0 means none, so only the current price is shown.
    if (originalPriceValue != 0.0) {
      originalPrice.setVisibility(View.VISIBLE);
      originalPrice.setText(Utils.formatPrice(originalPriceValue));
    } else {
      originalPrice.setVisibility(View.GONE);
    }
    price.setText(Utils.formatPrice(priceValue));
  }

  public final void setImages(ArrayList<String> images) {
    productImages.clear();
    // An empty image list still gets one empty entry, so the pager always has a page to show.
    if (!images.isEmpty()) {
      productImages.addAll(images);
    } else {
      productImages.add("");
    }
    imagesAdapter.notifyDataSetChanged();
    // Return to the first page because the previous position may not exist in the new list.
    viewPager.setCurrentItem(0, false);
  }

  @Override
  public void onMenuClicked() {
    pageHost.openMenu();
  }

  @Override
  public void onFavoritesClicked() {
    pageHost.openFavorites();
  }

  @Override
  public void onCartClicked() {
    pageHost.openCart();
  }

  @Override
  public void onImageClicked(ArrayList<String> images, int position) {
    ImageGalleryDialog gallery = ImageGalleryDialog.newInstance(images, position);
    gallery.onPageChangedListener = page -> viewPager.setCurrentItem(page, true);
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.add(gallery, ImageGalleryDialog.class.getSimpleName());
    transaction.commit();
  }

  @Override
  public void onVariantSelected(Product.Variant variant, boolean fromPreselection) {
    if (variant == null) {
      setPrices(0.0, 0.0);
      showDeliveryTimeFrame(null, false);
      // Preselection keeps the product's gallery; only a choice made by the user swaps the images.
      if (!fromPreselection) {
        setImages(getImageUrls(loadedProduct.getImages()));
      }
      setButtonEnabled(addToCartButton, false);
      showInStock(false);
    } else {
      setPrices(variant.getOriginalPrice(), variant.getPrice());
      showDeliveryTimeFrame(loadedProduct.getDeliveryTimeFrame(), variant.getInStock() > 0);
      if (!fromPreselection) {
        // A variant image replaces the gallery only if it resolves to a Uri; otherwise the product
        // images are restored.
        if (variant.getImage() != null) {
          Uri uri = Outlines.getVariantImageUri(variant, true);
          if (uri != null) {
            setImages(new ArrayList<>(Collections.singletonList(uri.toString())));
          } else {
            setImages(getImageUrls(loadedProduct.getImages()));
          }
        } else {
          setImages(getImageUrls(loadedProduct.getImages()));
        }
      }
      // A variant with no stock can still be added when it allows backorder.
      if (variant.getInStock() <= 0 && !variant.isBackorder()) {
        setButtonEnabled(addToCartButton, false);
        showInStock(false);
      } else {
        setButtonEnabled(addToCartButton, true);
        showInStock(true);
      }
    }
  }

  @Override
  public void onProductClicked(long id) {
    pageHost.openProduct(id);
  }

  @Override
  public void onOptionsChanged(String previousVariantId, String currentVariantId, ArrayList<String> previousOptions,
      ArrayList<String> currentOptions, ArrayList<String> optionNames, boolean fromPreselection) {
    // Applies only to user changes that leave the selection incomplete; a complete selection is
    // handled through onVariantSelected.
    if (!fromPreselection && !ProductHelper.areAllOptionsSelected(productOptions, selectedOptions)) {
      ArrayList<Product.Variant> variants = ProductHelper.findMatchingVariants(productVariants, currentOptions);
      if (variants != null) {
        if (variants.get(0).getImage() != null) {
          Uri uri = Outlines.getVariantImageUri(variants.get(0), true);
          if (uri != null) {
            setImages(new ArrayList<>(Collections.singletonList(uri.toString())));
            return;
          }
        }
        setImages(getImageUrls(loadedProduct.getImages()));
      }
    }
  }

  @Override
  public void onOptionsCleared(String previousVariantId, String currentVariantId, ArrayList<String> previousOptions,
      ArrayList<String> currentOptions, ArrayList<String> optionNames) {
    // Clearing the options restores prices, delivery text, images and stock state from the product
    // level.
    setPrices(loadedProduct.getOriginalPrice(), loadedProduct.getPrice());
    updateDeliveryTimeFrame(loadedProduct.getDeliveryTimeFrame(), loadedProduct.getVariants());
    setImages(getImageUrls(loadedProduct.getImages()));
    setButtonEnabled(addToCartButton, !ProductHelper.isOutOfStock(loadedProduct.getVariants()));
    showInStock(!ProductHelper.isOutOfStock(loadedProduct.getVariants()));
  }

  @Override
  public Product getProduct() {
    return loadedProduct;
  }
}
