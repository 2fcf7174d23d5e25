/*
 * Drives a product detail screen. On every resume it fetches one product by id or URL, fills the
 * header, prices, stock, delivery, description, options and wishlist state, and then starts paging
 * the brand's other products and the related products into two horizontal lists. The option
 * adapter reports selection changes through the menu callbacks, and those callbacks recompute
 * price, stock text, delivery message, images and the add-to-cart state from the chosen variant.
 * Wishlist and cart changes go through a local store, and the resulting counts are pushed to both
 * the toolbar and the host activity. Each load keeps its Retrofit call so onPause can cancel it,
 * and loading, offset and finished flags guard the paging.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rd.PageIndicatorView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import androidx.constraintlayout.widget.ConstraintSet;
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
import shop.model.CategoryFilter;
import shop.model.ErrorResponse;
import shop.model.Product;
import shop.model.Product2;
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

public class ProductFragment6 extends ProductReviewsFragment
    implements
        MenuEditListener,
        SelectionListener,
        StringListListener,
        ToolbarView.ToolbarListener {
  /**
   * Log tag for the debug and error messages written by the three network callbacks; those
   * messages are logged only when the matching LaunchFlags switch is on.
   */
  public static final String TAG = ProductFragment6.class.getSimpleName();
  /**
   * Identifies the product to show, read from the arguments or the saved state in onCreate;
   * loadProduct uses the id when it is above zero and falls back to productUrl otherwise.
   */
  public long productId;
  public String productUrl;
  /**
   * Adapter for the image pager; it reads productImages, so updateImages changes that list in
   * place and then notifies this adapter.
   */
  public ProductImagePagerAdapter viewPagerAdapter;
  /**
   * Stays null until the first successful product response; the click handlers, menu callbacks and
   * addToCart read it, so most of them are only meaningful after loading.
   */
  public Product2 loadedProduct;
  /**
   * Image URLs currently shown in the pager; the same list instance is handed to viewPagerAdapter,
   * so it must be mutated rather than replaced.
   */
  public ArrayList<String> productImages;
  /**
   * Options and variants shared by reference with optionsAdapter; loadProduct clears both,
   * notifies the adapter and then refills them from the new product.
   */
  public ArrayList<Product2.ProductOption> productOptions;
  public ArrayList<Product2.ProductVariant> productVariants;
  /**
   * True while the description shows in full; the read-more handler flips it, and every product
   * load resets it to false so the text starts truncated.
   */
  public boolean descriptionExpanded = false;
  /**
   * Brand paging state: the offset counts products received so far, the loading flag is set for
   * the length of a request, and the list is finished once a page returns fewer items than the
   * limit asked for.
   */
  public int loadedBrandsProductsSize = 0;
  public ArrayList<Product> loadedBrandsProducts;
  public RelatedProductAdapter brandsAdapter;
  public int brandsProductsOffset = 0;
  public boolean brandsProductsLoading = false;
  public boolean brandsProductsFinished = false;
  /**
   * Full id list of the related products from the loaded product; loadRelatedProducts sends slices
   * of it, so paging happens on this side rather than on the server.
   */
  public long[] relatedProductsIds;
  public int loadedRelatedProductsSize = 0;
  public ArrayList<Product> loadedRelatedProducts;
  public RelatedProductAdapter relatedAdapter;
  /**
   * Related paging state; unlike the brand offset, this one advances by the requested limit, and
   * the list is finished once the offset reaches the number of ids.
   */
  public int relatedProductsOffset = 0;
  public boolean relatedProductsLoading = false;
  public boolean relatedProductsFinished = false;
  /**
   * Ensures the view_item analytics event is sent once per product view; the flag is saved in the
   * instance state so a recreated fragment does not resend it.
   */
  public boolean analyticsViewItemSent = false;
  /**
   * Local store behind the wishlist, the cart and the recently viewed list; it is created in
   * onCreateView and queried for the counts after every change.
   */
  public EnterpriseDbHelper favoritesStore;
  public RelativeLayout parentLayout;
  public ScrollView scrollView;
  public ConstraintLayout viewPagerContainer;
  public ViewPager viewPager;
  public PageIndicatorView viewPagerIndicator;
  public TextView saleBadge;
  public TextView brandText;
  public TextView titleText;
  public TextView stockTitle;
  public TextView originalPriceText;
  public TextView priceText;
  public RecyclerView optionsRecyclerView;
  public Button addToCartButton;
  public FrameLayout heartContainer;
  public ImageView heartIcon;
  public TextView inStockInfoText;
  public LinearLayout deliveryInfoContainer;
  public TextView deliveryInfoText;
  public WebView descriptionWebView;
  public TextView readMoreText;
  public RelativeLayout specificationsContainer;
  public TextView specificationsText;
  public ImageView specificationsNextIcon;
  public TextView reviewsTitle;
  public ImageView reviewsIcon;
  public LinearLayout brandsContainer;
  public TextView brandsMoreText;
  public TextView brandsShowAllText;
  public RecyclerView brandsRecyclerView;
  public LinearLayout relatedContainer;
  public TextView relatedTitle;
  public TextView relatedSeeAlsoText;
  public RecyclerView relatedRecyclerView;
  public TextView errorMessageText;
  public ProgressBar progressBar;
  /**
   * Taken from the host activity, not from this fragment's layout, so every snackbar here attaches
   * to the activity's coordinator.
   */
  public CoordinatorLayout coordinatorLayout;
  /**
   * Spinner shown while a short share link is being created; onShortLinkComplete dismisses it.
   */
  public LoadingDialog progressDialog;
  /**
   * Each snackbar is kept in a field so onPause can dismiss any that are still on screen,
   * including the indefinite retry prompts.
   */
  public Snackbar noConnectionSnackbar;
  public Snackbar addedToCartSnackbar;
  public Snackbar loadErrorSnackbar;
  public Snackbar brandsErrorSnackbar;
  public Snackbar relatedErrorSnackbar;
  public ProductOptionAdapter optionsAdapter;
  /**
   * Captured in onAttach; used for its fragment manager when building the options adapter and as
   * the context for the reload in onResume.
   */
  public FragmentActivity hostActivity;
  public ToolbarView toolbarHelper;
  /**
   * In-flight calls, kept so onPause can cancel them; a cancelled callback returns at its
   * isCanceled check without touching the views.
   */
  public Call<Product2> productCall;
  public Call<CategoryFilter> brandsProductsCall;
  public Call<ArrayList<Product>> relatedProductsCall;

  /**
   * Error path for the related-products request: it shows a long toast, hides the whole related
   * section and offers an indefinite retry that repeats the same page request with the same ids,
   * offset and limit.
   */
  public static void showRelatedError(
      final ProductFragment6 fragment,
      final Context appContext,
      long[] ids,
      int offset,
      int limit,
      String[] errorMessage) {
    // With no server message, the generic loading error is shown; otherwise the messages are
    // joined with a comma and a line break, so {"A","B"} becomes "A," and "B" on two lines.
    Toast.makeText(
            appContext,
            errorMessage == null
                ? AppUtils.getString(R.string.error_loading_data_text)
                : TextUtils.join(",\n", errorMessage),
            Toast.LENGTH_LONG)
        .show();
    fragment.relatedContainer.setVisibility(View.GONE);
    // LENGTH_INDEFINITE keeps the retry offer visible until it is used or onPause dismisses it.
    fragment.relatedErrorSnackbar =
        AppUtils.makeSnackbar(
            fragment.coordinatorLayout,
            AppUtils.getString(R.string.snackbar_request_cannot_be_processed),
            Snackbar.LENGTH_INDEFINITE);
    fragment.relatedErrorSnackbar.setAction(
        AppUtils.getString(R.string.snackbar_retry),
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            fragment.loadRelatedProducts(appContext, ids, offset, limit);
          }
        });
    fragment.relatedErrorSnackbar.show();
  }

  /**
   * Swaps the spinner for the content; it acts only when the bar exists and is not already gone,
   * so repeated calls from several finishing requests are harmless.
   */
  public static void hideProgressBar(ProductFragment6 fragment) {
    if (fragment.progressBar != null) {
      if (fragment.progressBar.getVisibility() != View.GONE) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.scrollView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Error path for the brand-products request, mirroring showRelatedError: toast, hidden brand
   * section, and an indefinite retry with the same brand id, offset and limit.
   */
  public static void showBrandsError(
      final ProductFragment6 fragment,
      final Context appContext,
      long brandId,
      int offset,
      int limit,
      String[] errorMessage) {
    Toast.makeText(
            appContext,
            errorMessage == null
                ? AppUtils.getString(R.string.error_loading_data_text)
                : TextUtils.join(",\n", errorMessage),
            Toast.LENGTH_LONG)
        .show();
    fragment.brandsContainer.setVisibility(View.GONE);
    fragment.brandsErrorSnackbar =
        AppUtils.makeSnackbar(
            fragment.coordinatorLayout,
            AppUtils.getString(R.string.snackbar_request_cannot_be_processed),
            Snackbar.LENGTH_INDEFINITE);
    fragment.brandsErrorSnackbar.setAction(
        AppUtils.getString(R.string.snackbar_retry),
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            fragment.loadBrandsProducts(appContext, brandId, offset, limit);
          }
        });
    fragment.brandsErrorSnackbar.show();
  }

  /**
   * Binds the host activity as the presenter that receives navigation, count and page events;
   * every later call to reviewsPresenter depends on this cast.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    this.hostActivity = getActivity();

    // A host that does not implement FilterListener is recorded to Crashlytics and then fails fast
    // with a ClassCastException naming the missing interface.
    try {
      this.reviewsPresenter = (FilterListener) getActivity();
    } catch (ClassCastException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      throw new ClassCastException(
          getActivity().toString()
              + " must implement "
              + FilterListener.class.getSimpleName());
    }
  }

  /**
   * Chooses the state source: a saved bundle restores the product and paging state, while a first
   * start reads only productId and productUrl from the arguments.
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
      descriptionExpanded = savedInstanceState.getBoolean("isDescriptionExpanded");
      loadedBrandsProductsSize = savedInstanceState.getInt("loadedBrandsProductsListSize");
      // The product lists are not stored in the bundle itself; the saved string is a key passed to
      // CacheManager.loadList together with the Product parcel creator.
      loadedBrandsProducts =
          CacheManager.loadList(savedInstanceState.getString("loadedBrandsProducts-uuid"), Product.CREATOR);
      brandsProductsOffset = savedInstanceState.getInt("brandsProductsLoadingOffset");
      brandsProductsLoading = savedInstanceState.getBoolean("isBrandsProductsLoading");
      brandsProductsFinished = savedInstanceState.getBoolean("isBrandsProductsListFinished");
      loadedRelatedProductsSize = savedInstanceState.getInt("loadedRelatedProductsListSize");
      loadedRelatedProducts =
          CacheManager.loadList(
              savedInstanceState.getString("loadedRelatedProducts-uuid"), Product.CREATOR);
      relatedProductsOffset = savedInstanceState.getInt("relatedProductsLoadingOffset");
      relatedProductsLoading = savedInstanceState.getBoolean("isRelatedProductsLoading");
      relatedProductsFinished = savedInstanceState.getBoolean("isRelatedProductsListFinished");
      analyticsViewItemSent = savedInstanceState.getBoolean("isFirebaseAnalyticsViewItemSent");
    } else {
      // Arguments are required on first creation, and a missing bundle throws
      // IllegalArgumentException instead of showing an empty page.
      Bundle arguments = this.getArguments();
      if (arguments != null) {
        productId = arguments.getLong("productId");
        productUrl = this.getArguments().getString("productUrl");
      } else {
        throw new IllegalArgumentException("getArguments() == null");
      }
    }
  }

  /**
   * Builds the view and wires every helper, adapter and listener before any data exists;
   * loadProduct, called from onResume, fills the content afterwards.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Notifies the host that a product page is showing, before anything is inflated.
    this.reviewsPresenter.onProductPageShown();

    View view =
        inflater.inflate(R.layout.fragment_productpage_d1, container, false);

    this.favoritesStore = new EnterpriseDbHelper(inflater.getContext());

    // The toolbar helper is configured through its builder: style from the settings, product mode,
    // the current wishlist and cart counts, this fragment as its listener, and lambdas for the
    // long press and the heart.
    ToolbarView.Builder builder = new ToolbarView.Builder();
    builder.container = view.findViewById(R.id.toolbar_container);
    builder.contentView = view.findViewById(R.id.productpage_scroll_view);
    builder.inflater = inflater;
    builder.context = inflater.getContext();
    builder.type = AppSettings.getTopBarProductPageStyle();
    builder.mode = ToolbarView.ToolbarMode.PRODUCT;
    builder.wishlistCount = this.favoritesStore.getWishlistCount();
    builder.cartCount = this.favoritesStore.getShoppingCartCount();
    builder.listener = this;
    // A long press on the toolbar starts the dynamic-link share flow.
    builder.longClickListener = () -> this.shareProduct(inflater);
    // Toolbar heart toggle: it does nothing before a product has loaded; otherwise it adds the
    // product to or removes it from the wishlist and keeps the page heart and the toolbar heart in
    // step.
    builder.heartListener =
        () -> {
          if (this.loadedProduct == null) {
            return;
          }
          if (this.favoritesStore.isInWishlist(this.loadedProduct.getId())) {
            this.favoritesStore.removeFromWishlist(this.loadedProduct.getId());
            this.heartIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
            this.toolbarHelper.setHeartState(false);
          } else {
            this.favoritesStore.addModelToWishlist(this.loadedProduct);
            this.heartIcon.setImageResource(FilterUtils.getLikedHeartIcon());
            this.toolbarHelper.setHeartState(true);
          }

          // After the toggle, the fresh counts go both to the toolbar and to the host, so every
          // badge reflects the store.
          this.toolbarHelper.setCounts(
              this.favoritesStore.getWishlistCount(), this.favoritesStore.getShoppingCartCount());
          this.reviewsPresenter.updateRange(
              this.favoritesStore.getWishlistCount(), this.favoritesStore.getShoppingCartCount());
        };
    this.toolbarHelper = new ToolbarView(builder);

    // The extra page header is built only when the settings define one; its clicks open the
    // selected page block through the presenter, and the helper object is not kept afterwards.
    if (AppSettings.getHeaderStyleProductPageHeader() != null) {
      ListHeader.Builder builder2 = new ListHeader.Builder();
      builder2.parent = view.findViewById(R.id.page_header_container);
      builder2.inflater = inflater;
      builder2.context = inflater.getContext();
      builder2.type = AppSettings.getHeaderStyleProductPageHeader();
      builder2.style = ListHeader.HeaderStyle.PRODUCT;
      builder2.listener = item -> this.reviewsPresenter.openPageBlock(item);
      builder2.item = AppUtils.getCustomContent().getHeaderStyleProductPageHeader();
      ListHeader listHeaderHelper = new ListHeader(builder2);
    }

    // Looked up on the activity rather than on the inflated view, because the snackbar anchor is
    // outside this fragment's layout.
    this.coordinatorLayout =
        getActivity().findViewById(R.id.fragment_coordinator_layout);
    this.parentLayout = view.findViewById(R.id.parent_layout);
    this.scrollView = view.findViewById(R.id.productpage_scroll_view);
    this.viewPagerContainer = view.findViewById(R.id.view_pager_container);
    this.viewPager = view.findViewById(R.id.view_pager);
    this.viewPagerIndicator = view.findViewById(R.id.view_pager_dots_indicator);
    this.saleBadge = view.findViewById(R.id.sale_badge);
    this.brandText = view.findViewById(R.id.product_brand);
    this.titleText = view.findViewById(R.id.product_title);
    this.stockTitle = view.findViewById(R.id.stock_title);
    this.originalPriceText = view.findViewById(R.id.original_price);
    this.priceText = view.findViewById(R.id.price);
    this.optionsRecyclerView = view.findViewById(R.id.product_options_recyclerview);
    this.addToCartButton = view.findViewById(R.id.add_to_cart);
    this.heartContainer = view.findViewById(R.id.heart_icon_container);
    this.heartIcon = view.findViewById(R.id.heart_icon);
    this.inStockInfoText = view.findViewById(R.id.in_stock_info_title);
    this.deliveryInfoContainer = view.findViewById(R.id.deliverytimeframe_info_container);
    this.deliveryInfoText = view.findViewById(R.id.deliverytimeframe_info_title);
    this.descriptionWebView = view.findViewById(R.id.description_web_view);
    this.readMoreText = view.findViewById(R.id.read_more_title);
    this.specificationsContainer = view.findViewById(R.id.specifications_container);
    this.specificationsText = view.findViewById(R.id.specifications_title);
    this.specificationsNextIcon = view.findViewById(R.id.specifications_next_icon);
    this.reviewsTitle = view.findViewById(R.id.customer_reviews_title);
    this.reviewsIcon = view.findViewById(R.id.customer_reviews_next_icon);
    this.brandsContainer = view.findViewById(R.id.brands_container);
    this.brandsMoreText = view.findViewById(R.id.brands_more_title);
    this.brandsShowAllText = view.findViewById(R.id.brands_show_all_title);
    this.brandsRecyclerView = view.findViewById(R.id.brands_recyclerview);
    this.relatedContainer = view.findViewById(R.id.related_products_container);
    this.relatedTitle = view.findViewById(R.id.related_title);
    this.relatedSeeAlsoText = view.findViewById(R.id.related_see_also_title);
    this.relatedRecyclerView = view.findViewById(R.id.related_recyclerview);
    this.errorMessageText = view.findViewById(R.id.error_message);
    this.progressBar = view.findViewById(R.id.progress_bar);
    
    // Theming from the app settings: the page background, the arrow icons for specifications and
    // reviews, and an empty heart until the wishlist state is known.
    Context context = inflater.getContext();
    this.parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
    this.specificationsNextIcon.setImageResource(FilterUtils.getTriangularRightIcon());
    this.reviewsIcon.setImageResource(FilterUtils.getTriangularRightIcon());
    this.heartIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
    
    // The constraint set is filled by the Strings helper for the pager inside its container and is
    // then applied to that container.
    ConstraintSet constraintSet = new ConstraintSet();
    Strings.applyConstraintLabel(constraintSet, this.viewPagerContainer, R.id.view_pager);
    constraintSet.applyTo(this.viewPagerContainer);

    this.saleBadge.setBackgroundColor(AppSettings.getSaleLabelColor(context));
    this.viewPagerIndicator.setSelectedColor(AppSettings.getMainColor(context));

    Context context1 = inflater.getContext();
    final FontManager.FontWeight nonBoldFont = FontManager.FontWeight.REGULAR;
    final FontManager.FontWeight boldFont = FontManager.FontWeight.SEMI_BOLD;
    this.brandsShowAllText.setText(AppUtils.getString(R.string.show_all));
    this.relatedTitle.setText(AppUtils.getString(R.string.also_something_for_you));
    this.relatedSeeAlsoText.setText(AppUtils.getString(R.string.see_also));
    this.readMoreText.setText(AppUtils.getString(R.string.read_more));
    this.reviewsTitle.setText(AppUtils.getString(R.string.customer_reviews));
    this.specificationsText.setText(AppUtils.getString(R.string.specifications));
    this.stockTitle.setText(AppUtils.getString(R.string.in_stock));    
    
    // The cart button starts enabled and the stock title visible; loadProduct and the menu
    // callbacks correct both once variant data is known.
    setCartButtonState(this.addToCartButton, true);
    updateStockTitle(true);
    
    Strings.applyTextViewFont(nonBoldFont, context1, this.saleBadge);
    Strings.applyTextViewFont(nonBoldFont, context1, this.brandText);
    this.titleText.setTypeface(
        FontManager.getInstance().getTypeface(FontManager.FontWeight.MEDIUM, context1));
    this.stockTitle.setTypeface(
            FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context1));
    Strings.applyTextViewFont(boldFont, context1, this.originalPriceText);
    Strings.applyTextViewFont(boldFont, context1, this.priceText);
    Strings.applyButtonFont(boldFont, context1, this.addToCartButton);
    Strings.applyTextViewFont(nonBoldFont, context1, this.inStockInfoText);
    Strings.applyTextViewFont(nonBoldFont, context1, this.deliveryInfoText);
    Strings.applyTextViewFont(boldFont, context1, this.readMoreText);
    Strings.applyTextViewFont(boldFont, context1, this.specificationsText);
    Strings.applyTextViewFont(boldFont, context1, this.reviewsTitle);
    Strings.applyTextViewFont(boldFont, context1, this.brandsMoreText);
    Strings.applyTextViewFont(nonBoldFont, context1, this.brandsShowAllText);
    Strings.applyTextViewFont(boldFont, context1, this.relatedTitle);
    Strings.applyTextViewFont(nonBoldFont, context1, this.relatedSeeAlsoText);
    this.errorMessageText.setTypeface(
        FontManager.getInstance().getTypeface(nonBoldFont, context1));
    
    // Passing null hides the low-stock text and the delivery box until a product or variant
    // supplies data.
    updateStockText(null);
    updateDeliveryInfo(null, false);

    this.progressDialog = new LoadingDialog(context1);
    this.progressDialog.setProgressStyle(LoadingDialog.STYLE_SPINNER);

    // productImages is the list returned by this call, and that same instance is passed to the
    // pager adapter, which is why updateImages edits it in place.
    this.productImages = Strings.setDialogCancelable(this.progressDialog, true);
    this.viewPagerAdapter = new ProductImagePagerAdapter(context1, this.productImages, this);
    this.viewPager.setAdapter(this.viewPagerAdapter);
    // Starts on the first image and keeps one neighbouring page alive on each side.
    this.viewPager.setCurrentItem(0, false);
    this.viewPager.setOffscreenPageLimit(1);
    // productOptions comes back from the call that attaches the dots indicator to the pager;
    // productVariants starts empty, and both are shared with the options adapter.
    this.productOptions = Strings.attachViewPager(this.viewPagerIndicator, this.viewPager);
    this.productVariants = new ArrayList<>();
    // The options adapter gets the activity's fragment manager, the two shared lists, the
    // product-page type and this fragment, which receives its selection callbacks through the menu
    // methods.
    this.optionsAdapter = new ProductOptionAdapter(this.hostActivity.getSupportFragmentManager(), this.productOptions, this.productVariants, PageType.PRODUCT_PAGE, this);
    this.optionsRecyclerView.setAdapter(this.optionsAdapter);
    // Item animations are turned off, so notifyDataSetChanged after a reload swaps the rows
    // without animating them.
    this.optionsRecyclerView.setItemAnimator(null);
    Strings.setLinearLayout(RecyclerView.VERTICAL, false, this.optionsRecyclerView);
    // Nested scrolling is off because the list sits inside the page ScrollView and should scroll
    // with it.
    this.optionsRecyclerView.setNestedScrollingEnabled(false);

    // The list backing the brand adapter is the value returned by the call that adds a DIVIDER_3
    // decoration to the options list.
    this.loadedBrandsProducts =
        Strings.addDecoration(
            this.optionsRecyclerView,
            new DividerDecoration(
                context1,
                DividerStyle.DIVIDER_3.color,
                DividerStyle.DIVIDER_3.size,
                DividerStyle.DIVIDER_3.size));
    this.brandsAdapter =
        new RelatedProductAdapter(
            context1,
            this.loadedBrandsProducts,
            false,
            AppSettings.getProductImageResizing(),
            AppSettings.getProductImageRatio(),
            this);
    this.brandsRecyclerView.setAdapter(this.brandsAdapter);
    this.brandsRecyclerView.setItemAnimator(null);
    Strings.setLinearLayout(RecyclerView.HORIZONTAL, false, this.brandsRecyclerView);

    // In the same way, the list backing the related adapter is returned by the call that decorates
    // the brand list with DIVIDER_2.
    this.loadedRelatedProducts =
        Strings.addDecoration(
            this.brandsRecyclerView,
            new DividerDecoration(
                context1,
                DividerStyle.DIVIDER_2.color,
                DividerStyle.DIVIDER_2.size,
                DividerStyle.DIVIDER_2.size));
    this.relatedAdapter =
        new RelatedProductAdapter(
            context1,
            this.loadedRelatedProducts,
            false,
            AppSettings.getProductImageResizing(),
            AppSettings.getProductImageRatio(),
            this);
    this.relatedRecyclerView.setAdapter(this.relatedAdapter);
    this.relatedRecyclerView.setItemAnimator(null);
    Strings.setLinearLayout(RecyclerView.HORIZONTAL, false, this.relatedRecyclerView);
    
    this.relatedRecyclerView.addItemDecoration(
        new DividerDecoration(
            context1,
            DividerStyle.DIVIDER_2.color,
            DividerStyle.DIVIDER_2.size,
            DividerStyle.DIVIDER_2.size));

    // Scroll listeners for the two horizontal lists, each given this fragment and the context.
    this.brandsRecyclerView.addOnScrollListener(new OrderScrollListener(this, context1));
    this.relatedRecyclerView.addOnScrollListener(new OrderDetailScrollListener(this, context1));

    // Tapping the brand name opens the brand page for the loaded product's brand id.
    this.brandText.setOnClickListener(v -> this.reviewsPresenter.openBrand(this.loadedProduct.getBrandId()));
    this.addToCartButton.setOnClickListener(v -> this.addToCart(context1, v));
    // Same toggle as the toolbar heart, but without the check for a loaded product; it keeps the
    // page icon, the toolbar heart state and both count displays in step.
    this.heartContainer.setOnClickListener(
        v -> {
          if (this.favoritesStore.isInWishlist(this.loadedProduct.getId())) {
            this.favoritesStore.removeFromWishlist(this.loadedProduct.getId());
            this.heartIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
            this.toolbarHelper.setHeartState(false);
          } else {
            this.favoritesStore.addModelToWishlist(this.loadedProduct);
            this.heartIcon.setImageResource(FilterUtils.getLikedHeartIcon());
            this.toolbarHelper.setHeartState(true);
          }

          this.toolbarHelper.setCounts(
              this.favoritesStore.getWishlistCount(), this.favoritesStore.getShoppingCartCount());
          this.reviewsPresenter.updateRange(
              this.favoritesStore.getWishlistCount(), this.favoritesStore.getShoppingCartCount());
        });
    // Switches between the full description (length argument 0) and the 200-character version, and
    // changes the link text to read less or read more to match.
    this.readMoreText.setOnClickListener(
        v -> {
          this.descriptionExpanded = !this.descriptionExpanded;

          if (this.descriptionExpanded) {
            this.descriptionWebView.loadDataWithBaseURL(
                null,
                this.loadedProduct.getDescriptionFormatted(context1, 0, true),
                "text/html",
                "UTF-8",
                null);
            this.readMoreText.setText(AppUtils.getString(R.string.read_less));
          } else {
            this.descriptionWebView.loadDataWithBaseURL(
                null,
                this.loadedProduct.getDescriptionFormatted(context1, 200, true),
                "text/html",
                "UTF-8",
                null);
            this.descriptionWebView.setVisibility(View.VISIBLE);
            this.readMoreText.setVisibility(View.VISIBLE);
            this.readMoreText.setText(AppUtils.getString(R.string.read_more));
          }
        });
    // Hands the loaded product's specifications to the host to display.
    this.specificationsContainer.setOnClickListener(
            v -> this.reviewsPresenter.showSpecifications(this.loadedProduct.getSpecifications()));
    this.brandsShowAllText.setOnClickListener(v -> this.reviewsPresenter.openBrand(this.loadedProduct.getBrandId()));
    // Opens the related products list only when there is at least one related id.
    this.relatedSeeAlsoText.setOnClickListener(
        v -> {
          if (this.relatedProductsIds != null && this.relatedProductsIds.length > 0) {
            this.reviewsPresenter.onRelatedProductsClick(this.relatedProductsIds);
          }
        });

    // Pushes the initial wishlist and cart counts to the host as soon as the view exists.
    this.reviewsPresenter.updateRange(this.favoritesStore.getWishlistCount(), this.favoritesStore.getShoppingCartCount());

    return view;
  }

  /**
   * Main load. It shows a retry snackbar when offline, otherwise shows the spinner and fetches by
   * id or by URL; a successful response fills every section and then starts the first page of
   * brand and related products.
   */
  public final void loadProduct(
      final Context appContext, final Long productId, final String productUrl) {
    // Offline case: nothing is requested, and the snackbar's retry calls this method again with
    // the same arguments.
    if (!ApptonizeApplication.networkState.isConnected()) {
      this.noConnectionSnackbar =
          AppUtils.makeSnackbar(
              this.coordinatorLayout,
              AppUtils.getString(R.string.snackbar_no_connection),
              Snackbar.LENGTH_INDEFINITE);
      this.noConnectionSnackbar.setAction(
          AppUtils.getString(R.string.snackbar_retry),
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              loadProduct(appContext, productId, productUrl);
            }
          });
      this.noConnectionSnackbar.show();
      return;
    }
    // Covers the content with the spinner before the request starts; hideProgressBar reverses it
    // when the response or failure arrives.
    showLoading();

    ShopApi shopApi = AppUtils.getShopApi(false);
    // An id above zero wins; for example, id 0 with a URL fetches by URL, and a null id with a
    // null URL goes straight to the error view.
    if (productId != null && productId > 0) {
      this.productCall = shopApi.getProductById(productId);
    } else if (productUrl != null) {
      this.productCall = shopApi.getProductByUrl(productUrl);
    } else {
      showLoadError(appContext, productId, productUrl, null);
      return;
    }

    this.productCall.enqueue(
        new Callback<Product2>() {
          @Override
          public void onResponse(Call<Product2> call, Response<Product2> response) {
            // onPause cancels this call, and a late callback must not touch views that may already
            // be gone.
            if (call.isCanceled()) {
              return; // no-op
            }

            LaunchFlags launchFlags = LaunchFlags.getInstance();
            String message =
                Strings.appendResult(response, Strings.startBuilder("LoadingProduct onResponse, isSuccessful = "));
            if (launchFlags.debugLoggingEnabled) {
              Log.d(TAG, message);
            }

            // The spinner is hidden before the success check, so the error view and the content
            // both appear without it.
            hideProgressBar(ProductFragment6.this);

            // For a non-2xx response, the parsed server messages are shown in the full-page error
            // view with a retry.
            if (!response.isSuccessful()) {
              ErrorResponse errorResponse = AppUtils.parseError(response);
              showLoadError(appContext, productId, productUrl, errorResponse.getErrorMessage());
              return;
            }

            if (response.body() != null) {
              loadedProduct = response.body();

              // The event is sent once; on later reloads, such as each resume, the flag suppresses
              // it.
              if (!analyticsViewItemSent) {
                Bundle bundle = Strings.createBundleWith("content_type", "product");
                bundle.putString("item_id", String.valueOf(loadedProduct.getId()));
                bundle.putString("item_name", loadedProduct.getName());
                bundle.putString("item_brand", String.valueOf(loadedProduct.getBrandId()));
                bundle.putString("item_brand_name", loadedProduct.getBrand());
                FilterUtils.logAnalyticsEvent(appContext, "view_item", bundle);
                analyticsViewItemSent = true;
              }

              // Saves the product to the recently viewed list unless that section uses the
              // RECENTLY_VIEWED_1 style.
              if (AppSettings.getRecentlyViewedStyle2()
                  != AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1) {
                favoritesStore.saveRecentlyViewed(loadedProduct.getId());
              }

              // For these three top bar styles the toolbar title is the brand; other styles get
              // the full title and the name through setTitleForMode.
              if (AppSettings.getTopBarProductPageStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_20
                  || AppSettings.getTopBarProductPageStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_21
                  || AppSettings.getTopBarProductPageStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21) {
                toolbarHelper.setTitle(loadedProduct.getBrand());
              } else {
                toolbarHelper.setTitleForMode(loadedProduct.getFullTitle(), loadedProduct.getName());
              }
              
              toolbarHelper.setSubtitle(loadedProduct.getBrand());
              
              // The sale badge needs both the setting and a sale product; its text is the
              // formatted discount percentage even while the badge is hidden.
              saleBadge.setVisibility(AppSettings.isProductShowSaleLabel() && loadedProduct.isSale() ? View.VISIBLE : View.GONE);
              saleBadge.setText(AppUtils.formatPercentage(loadedProduct.getDiscountPercentage()));
              
              // A null or blank brand hides the brand line instead of showing empty text.
              if (loadedProduct.getBrand() == null || loadedProduct.getBrand().trim().isEmpty()) {
                brandText.setVisibility(View.GONE);
              } else {
                brandText.setText(loadedProduct.getBrand());
                brandText.setVisibility(View.VISIBLE);
              }
              
              titleText.setText(loadedProduct.getName() == null ? "" : loadedProduct.getName());
              updatePrices(loadedProduct.getOriginalPrice(), loadedProduct.getPrice());
              updateStockInfo(loadedProduct.getDeliveryTimeFrame(), loadedProduct.getVariants());
              updateImages(getImageUrls(loadedProduct.getImages()));
              
              // ratingBar is not declared in this class; it is set from the product's average
              // rating.
              float averageRating = loadedProduct.getAverageRating();
              ratingBar.setRating(averageRating);

              // The button and the stock title are enabled unless every variant is unavailable, as
              // judged by FilterUtils.allVariantsUnavailable.
              setCartButtonState(
                  addToCartButton, !FilterUtils.allVariantsUnavailable(loadedProduct.getVariants()));
              updateStockTitle(!FilterUtils.allVariantsUnavailable(loadedProduct.getVariants()));

              // The shared option lists are emptied and the adapter notified before the refill, so
              // rows from a previous product are not shown.
              productOptions.clear();
              productVariants.clear();
              optionsAdapter.notifyDataSetChanged();

              // Without both options and variants there is nothing to choose, so the options list
              // is hidden.
              if (loadedProduct.getOptions() == null
                  || loadedProduct.getOptions().isEmpty()
                  || loadedProduct.getVariants() == null
                  || loadedProduct.getVariants().isEmpty()) {
                optionsRecyclerView.setVisibility(View.GONE);
              } else {
                productOptions.addAll(loadedProduct.getOptions());
                productVariants.addAll(loadedProduct.getVariants());

                // When the single-value check passes and the dropdown for single variants is
                // turned off, the list is hidden if every option has one value, and the variant
                // choice is sent to the adapter through Strings.sendVariants.
                if (FilterUtils.hasSingleValueOption(
                        Strings.collectOptions(loadedProduct, optionsAdapter, loadedProduct.getOptions()),
                        loadedProduct.getVariants())
                    && !AppSettings.isShowDropdownForSingleVariant2()) {
                  optionsRecyclerView.setVisibility(
                      FilterUtils.allOptionsSingleValued(
                              loadedProduct.getOptions(), loadedProduct.getVariants())
                          ? View.GONE
                          : View.VISIBLE);
                  Strings.sendVariants(loadedProduct, loadedProduct.getOptions(), optionsAdapter);
                } else {
                  // In the other case the list stays visible, and when every option has a single
                  // value, the low-stock text is shown for the first variant.
                  optionsRecyclerView.setVisibility(View.VISIBLE);

                  if (FilterUtils.allOptionsSingleValued(
                      loadedProduct.getOptions(), loadedProduct.getVariants())) {
                    Product2.ProductVariant variant = loadedProduct.getVariants().get(0);
                    updateStockText(variant);
                  }
                }
              }

              // Each new product starts collapsed; setDescriptionText sets the link text to read
              // more, and a zero result hides both the description and the link.
              descriptionExpanded = false;
              if (Strings.setDescriptionText(R.string.read_more, readMoreText, loadedProduct, true) != 0) {
                // A description longer than 200 characters shows the truncated version with the
                // read-more link; for example, 150 characters show in full and hide the link.
                if (loadedProduct.getDescriptionLength(true) > 200) {
                  descriptionWebView.loadDataWithBaseURL(
                          null,
                          loadedProduct.getDescriptionFormatted(
                                  appContext, 200, true),
                          "text/html",
                          "UTF-8",
                          null);
                  descriptionWebView.setVisibility(View.VISIBLE);
                  readMoreText.setVisibility(View.VISIBLE);
                } else {
                  descriptionWebView.loadDataWithBaseURL(
                          null,
                          loadedProduct.getDescriptionFormatted(appContext, 0, true),
                          "text/html",
                          "UTF-8",
                          null);
                  descriptionWebView.setVisibility(View.VISIBLE);
                  readMoreText.setVisibility(View.GONE);
                }
              } else {
                descriptionWebView.setVisibility(View.GONE);
                readMoreText.setVisibility(View.GONE);
              }
              // The heart icons follow the stored wishlist state for this product id.
              if (favoritesStore.isInWishlist(loadedProduct.getId())) {
                heartIcon.setImageResource(FilterUtils.getLikedHeartIcon());
                toolbarHelper.setHeartState(true);
              } else {
                heartIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
                toolbarHelper.setHeartState(false);
              }

              // The specifications row is shown only when the list is non-empty.
              if (loadedProduct.getSpecifications() == null || loadedProduct.getSpecifications().isEmpty()) {
                specificationsContainer.setVisibility(View.GONE);
              } else {
                specificationsContainer.setVisibility(View.VISIBLE);
              }

              // Titles the brand section and resets its paging state, so a reload starts from
              // offset 0 with an empty list.
              brandsMoreText.setText(String.format("%s\n%s", AppUtils.getString(R.string.more_from), loadedProduct.getBrand()));
              brandsProductsLoading = false;
              brandsProductsFinished = false;
              brandsProductsOffset = 0;
              loadedBrandsProductsSize = 0;
              loadedBrandsProducts.clear();
              brandsAdapter.notifyDataSetChanged();

              // A brand id of zero or less means there is no brand section at all.
              if (loadedProduct.getBrandId() <= 0) {
                brandsContainer.setVisibility(View.GONE);
              } else {
                brandsContainer.setVisibility(View.VISIBLE);

                // The guard holds right after the reset above, so the first brand page of 10 is
                // requested here.
                if (!brandsProductsLoading
                        && !brandsProductsFinished
                        && brandsProductsOffset == 0
                        && loadedProduct.getBrandId() > 0
                        && loadedBrandsProducts.isEmpty()) {
                  loadBrandsProducts(appContext, loadedProduct.getBrandId(), brandsProductsOffset, 10);
                }
              }

              // The related section is reset in the same way, including the ids, which are taken
              // afresh from the product.
              relatedProductsLoading = false;
              relatedProductsFinished = false;
              relatedProductsOffset = 0;
              relatedProductsIds = null;
              loadedRelatedProductsSize = 0;
              loadedRelatedProducts.clear();
              relatedAdapter.notifyDataSetChanged();

              if (loadedProduct.getRelatedProductsIds() == null || loadedProduct.getRelatedProductsIds().length == 0) {
                relatedContainer.setVisibility(View.GONE);
              } else {
                relatedContainer.setVisibility(View.VISIBLE);

                relatedProductsIds = loadedProduct.getRelatedProductsIds();

                // Requests the first 10 related ids whenever the product lists any.
                if (!relatedProductsLoading
                        && !relatedProductsFinished
                        && relatedProductsOffset == 0
                        && relatedProductsIds.length != 0
                        && loadedRelatedProducts.isEmpty()) {
                  loadRelatedProducts(appContext, relatedProductsIds, relatedProductsOffset, 10);
                }
              }
            } else {
              // A successful response with an empty body is treated as a load error with the
              // generic message.
              showLoadError(appContext, productId, productUrl, null);
            }
          }

          @Override
          public void onFailure(Call<Product2> call, Throwable t) {
            if (call.isCanceled()) {
              return; // no-op
            }

            LaunchFlags launchFlags = LaunchFlags.getInstance();
            String message = Strings.appendMessage(t, Strings.startBuilder("LoadingProduct onFailure "));
            if (launchFlags.errorLoggingEnabled) {
              Log.e(TAG, message);
            }

            hideProgressBar(ProductFragment6.this);

            showLoadError(appContext, productId, productUrl, null);
          }
        });
  }

  /**
   * Fetches one page of the brand's products. A first page covers the screen with the spinner;
   * later pages append a null placeholder to the list, and the callbacks remove it again.
   */
  public final void loadBrandsProducts(
          final Context appContext, final long brandId, final int offset, final int limit) {
    // Offline case: nothing is sent, and the retry repeats the same page request.
    if (!ApptonizeApplication.networkState.isConnected()) {
      this.noConnectionSnackbar =
          AppUtils.makeSnackbar(
              coordinatorLayout,
              AppUtils.getString(R.string.snackbar_no_connection),
              Snackbar.LENGTH_INDEFINITE);
      this.noConnectionSnackbar.setAction(
          AppUtils.getString(R.string.snackbar_retry),
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              loadBrandsProducts(appContext, brandId, offset, limit);
            }
          });
      this.noConnectionSnackbar.show();
      return;
    }
    // The loading flag is set before the request; every response and failure clears it.
    this.brandsProductsLoading = true;
    if (!loadedBrandsProducts.isEmpty()) {
      // The placeholder is added on the list's message queue, so the adapter sees the insert at
      // the last index after any pending layout.
      brandsRecyclerView.post(
              () -> {
                loadedBrandsProducts.add(null);
                brandsAdapter.notifyItemInserted(loadedBrandsProducts.size() - 1);
              });
    } else {
      showLoading();
    }

    ShopApi shopApi = AppUtils.getShopApi(false);
    // The last argument is passed as null; offset and limit select the page.
    this.brandsProductsCall = shopApi.getProductsByBrand(brandId, offset, limit, null);
    this.brandsProductsCall.enqueue(
            new Callback<CategoryFilter>() {
              @Override
              public void onResponse(
                      Call<CategoryFilter> call, Response<CategoryFilter> response) {
                if (call.isCanceled()) {
                  return; // no-op
                }

                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String message =
                    Strings.appendResult(
                        response,
                        Strings.startBuilder("LoadingProductsByBrandId onResponse, isSuccessful = "));
                if (launchFlags.debugLoggingEnabled) {
                  Log.d(TAG, message);
                }

                // Clears the flag and, when items were already shown, removes the trailing
                // placeholder and reports the removal at the new size, the index the placeholder
                // held; otherwise the full-page spinner is hidden.
                brandsProductsLoading = false;
                if (!loadedBrandsProducts.isEmpty()) {
                  brandsRecyclerView.post(
                          () -> {
                            Strings.removeAt(loadedBrandsProducts, -1);
                            brandsAdapter.notifyItemRemoved(loadedBrandsProducts.size());
                          });
                } else {
                  hideProgressBar(ProductFragment6.this);
                }

                if (!response.isSuccessful()) {
                  ErrorResponse errorResponse = AppUtils.parseError(response);
                  showBrandsError(
                          ProductFragment6.this,
                          appContext,
                          brandId,
                          offset,
                          limit,
                          errorResponse.getErrorMessage());
                  return;
                }

                if (response.body() != null) {
                  // Offset grows by the number of products received; with a limit of 10, a page of
                  // 7 marks the list finished and moves the offset from 10 to 17.
                  brandsProductsOffset += response.body().getProducts().size();
                  brandsProductsFinished = response.body().getProducts().size() < limit;
                  loadedBrandsProductsSize =
                      loadedBrandsProducts.size() + response.body().getProducts().size();
                  // The list itself changes inside a posted runnable, after the placeholder
                  // removal posted above, so the two edits reach the adapter in order.
                  brandsRecyclerView.post(
                          () -> {
                            loadedBrandsProducts.addAll(response.body().getProducts());
                            brandsAdapter.notifyDataSetChanged();

                            // If the first page is empty and final, the whole brand section is
                            // hidden.
                            if (loadedBrandsProducts.isEmpty() && brandsProductsFinished) {
                              brandsContainer.setVisibility(View.GONE);
                            }
                          });
                } else {
                  // An empty body goes to the brand error path with the generic message.
                  showBrandsError(ProductFragment6.this, appContext, brandId, offset, limit, null);
                }
              }

              @Override
              public void onFailure(Call<CategoryFilter> call, Throwable t) {
                if (call.isCanceled()) {
                  return; // no-op
                }

                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String message =
                    Strings.appendMessage(t, Strings.startBuilder("LoadingProductsByBrandId onFailure "));
                if (launchFlags.errorLoggingEnabled) {
                  Log.e(TAG, message);
                }

                brandsProductsLoading = false;
                if (!loadedBrandsProducts.isEmpty()) {
                  brandsRecyclerView.post(
                          () -> {
                            Strings.removeAt(loadedBrandsProducts, -1);
                            brandsAdapter.notifyItemRemoved(loadedBrandsProducts.size());
                          });
                } else {
                  hideProgressBar(ProductFragment6.this);
                }

                showBrandsError(ProductFragment6.this, appContext, brandId, offset, limit, null);
              }
            });
  }

  /**
   * Fetches one page of related products by posting a slice of the id list. Its placeholder,
   * spinner and callback handling mirror loadBrandsProducts.
   */
  public final void loadRelatedProducts(
          final Context appContext, final long[] ids, final int offset, final int limit) {
    if (!ApptonizeApplication.networkState.isConnected()) {
      this.noConnectionSnackbar =
          AppUtils.makeSnackbar(
              this.coordinatorLayout,
              AppUtils.getString(R.string.snackbar_no_connection),
              Snackbar.LENGTH_INDEFINITE);
      this.noConnectionSnackbar.setAction(
          AppUtils.getString(R.string.snackbar_retry),
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              loadRelatedProducts(appContext, ids, offset, limit);
            }
          });
      this.noConnectionSnackbar.show();
      return;
    }
    this.relatedProductsLoading = true;
    if (!loadedRelatedProducts.isEmpty()) {
      relatedRecyclerView.post(
              () -> {
                loadedRelatedProducts.add(null);
                relatedAdapter.notifyItemInserted(loadedRelatedProducts.size() - 1);
              });
    } else {
      showLoading();
    }

    // Builds {"ids":[...]} from at most limit ids starting at offset; with 25 ids, offset 20 and
    // limit 10, the loop stops at the end of the array and sends ids 20 to 24.
    JSONObject jsonObject = new JSONObject();
    try {
      JSONArray jsonArray = new JSONArray();
      for (int i = 0; i < limit && (i + offset) < ids.length; i++) {
        jsonArray.put(ids[i + offset]);
      }
      jsonObject.put("ids", jsonArray);
    } catch (JSONException e) {
      Strings.recordJsonError(e);
    }
    // The JSON text is sent as a UTF-8 application/json body.
    RequestBody requestBody =
            RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    ShopApi shopApi = AppUtils.getShopApi(false);
    this.relatedProductsCall = shopApi.getProductsByIds(requestBody);
    this.relatedProductsCall.enqueue(
            new Callback<ArrayList<Product>>() {
              @Override
              public void onResponse(
                      Call<ArrayList<Product>> call, Response<ArrayList<Product>> response) {
                if (call.isCanceled()) {
                  return; // no-op
                }

                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String message =
                    Strings.appendResult(
                        response,
                        Strings.startBuilder("LoadingRelatedProducts onResponse, isSuccessful = "));
                if (launchFlags.debugLoggingEnabled) {
                  Log.d(TAG, message);
                }

                // As in the brand callback, the flag is cleared and the placeholder or spinner is
                // removed before the result is examined.
                relatedProductsLoading = false;
                if (!loadedRelatedProducts.isEmpty()) {
                  relatedRecyclerView.post(
                          () -> {
                            Strings.removeAt(loadedRelatedProducts, -1);
                            relatedAdapter.notifyItemRemoved(loadedRelatedProducts.size());
                          });
                } else {
                  hideProgressBar(ProductFragment6.this);
                }

                if (!response.isSuccessful()) {
                  ErrorResponse errorResponse = AppUtils.parseError(response);
                  showRelatedError(
                          ProductFragment6.this,
                          appContext,
                          ids,
                          offset,
                          limit,
                          errorResponse.getErrorMessage());
                  return;
                }

                if (response.body() != null) {
                  // The offset advances by the limit, not by the number returned; with 25 ids and
                  // a limit of 10 the list is finished after the third page, when the offset
                  // reaches 30.
                  relatedProductsOffset += limit;
                  relatedProductsFinished = relatedProductsOffset >= ids.length;
                  loadedRelatedProductsSize = loadedRelatedProducts.size() + response.body().size();
                  relatedRecyclerView.post(
                          () -> {
                            // The products are appended inside a posted runnable, keeping the
                            // order with the placeholder removal posted above.
                            loadedRelatedProducts.addAll(response.body());
                            relatedAdapter.notifyDataSetChanged();

                            // An empty first result that is also final hides the related section.
                            if (loadedRelatedProducts.isEmpty() && relatedProductsFinished) {
                              relatedContainer.setVisibility(View.GONE);
                            }
                          });
                } else {
                  // An empty body goes to the related error path with the generic message.
                  showRelatedError(ProductFragment6.this, appContext, ids, offset, limit, null);
                }
              }

              @Override
              public void onFailure(Call<ArrayList<Product>> call, Throwable t) {
                if (call.isCanceled()) {
                  return; // no-op
                }

                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String message =
                    Strings.appendMessage(t, Strings.startBuilder("LoadingRelatedProducts onFailure "));
                if (launchFlags.errorLoggingEnabled) {
                  Log.e(TAG, message);
                }

                relatedProductsLoading = false;
                if (!loadedRelatedProducts.isEmpty()) {
                  relatedRecyclerView.post(
                          () -> {
                            Strings.removeAt(loadedRelatedProducts, -1);
                            relatedAdapter.notifyItemRemoved(loadedRelatedProducts.size());
                          });
                } else {
                  hideProgressBar(ProductFragment6.this);
                }

                showRelatedError(ProductFragment6.this, appContext, ids, offset, limit, null);
              }
            });
  }

  /**
   * Full-page error: the content is hidden, the message is shown in its place, and an indefinite
   * snackbar retries the same id and URL through loadProduct.
   */
  public final void showLoadError(
      final Context appContext, final Long productId, final String productUrl, String[] errorMessage) {
    // Server messages are joined with a comma and a line break; without them, the generic loading
    // error is used.
    this.errorMessageText.setText(
        errorMessage == null
            ? AppUtils.getString(R.string.error_loading_data_text)
            : TextUtils.join(",\n", errorMessage));
    // INVISIBLE rather than GONE, which keeps the ScrollView's space in the layout while the
    // message shows.
    this.scrollView.setVisibility(View.INVISIBLE);
    this.errorMessageText.setVisibility(View.VISIBLE);

    this.loadErrorSnackbar =
        AppUtils.makeSnackbar(
            this.coordinatorLayout,
            AppUtils.getString(R.string.snackbar_request_cannot_be_processed),
            Snackbar.LENGTH_INDEFINITE);
    this.loadErrorSnackbar.setAction(
        AppUtils.getString(R.string.snackbar_retry),
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            loadProduct(appContext, productId, productUrl);
          }
        });
    this.loadErrorSnackbar.show();
  }

  /**
   * Shows the spinner only if it is not already visible; it hides the content and any earlier
   * error text while a request runs.
   */
  public final void showLoading() {
    if (this.progressBar != null) {
      if (this.progressBar.getVisibility() != View.VISIBLE) {
        this.scrollView.setVisibility(View.INVISIBLE);
        this.errorMessageText.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Adds the selected variant to the local cart. If the product has options and variants but the
   * selection is incomplete, it stops and lists the missing option names in a toast.
   */
  public void addToCart(final Context appContext, final View view) {
    if (!this.productOptions.isEmpty()
        && !this.productVariants.isEmpty()
        && !this.optionsAdapter.isSelectionComplete()) {
      Toast.makeText(
              appContext,
              String.format(
                  "%s: %s",
                  AppUtils.getString(R.string.please_select),
                  TextUtils.join(", ", this.optionsAdapter.computeMissingOptionNames())),
              Toast.LENGTH_LONG)
          .show();
      return;
    }

    // The selected option ids also form part of the cart key, so the same product with a different
    // selection becomes a separate cart line.
    ArrayList<String> selectedOptionIds = this.optionsAdapter.selectedIds;
    ArrayList<Product2.ProductVariant> selectedVariants =
        this.optionsAdapter.findProductsByIds(selectedOptionIds);
    // Without a matched variant the variant id is an empty string and the tax rate is 0.0;
    // otherwise the first match supplies both.
    String id = selectedVariants == null ? "" : selectedVariants.get(0).getId();
    double taxRate = selectedVariants == null ? 0.0 : selectedVariants.get(0).getTaxRate();

    // An existing line with the same product, variant and option ids is incremented by one;
    // otherwise a new line is stored with quantity 1 and the readable value names.
    CartItem cartItem = this.favoritesStore.getShoppingCartItem(this.loadedProduct.getId(), id, selectedOptionIds);

    if (cartItem != null) {
      this.favoritesStore.updateShoppingCartQuantity(
              this.loadedProduct.getId(), id, selectedOptionIds, cartItem.getQuantity() + 1, true);
    } else {
      this.favoritesStore.addModelToShoppingCart(
              this.loadedProduct,
              id,
              selectedOptionIds,
              this.optionsAdapter.computeSelectedValueNames(),
              taxRate,
              1);
    }
    // After the change, the updated counts go to the toolbar and to the host.
    this.toolbarHelper.setCounts(
        this.favoritesStore.getWishlistCount(), this.favoritesStore.getShoppingCartCount());
    this.reviewsPresenter.updateRange(this.favoritesStore.getWishlistCount(), this.favoritesStore.getShoppingCartCount());
    
    // A short confirmation whose action opens the cart through the host.
    this.addedToCartSnackbar =
        AppUtils.makeSnackbar(
            this.coordinatorLayout,
            AppUtils.getString(R.string.snackbar_item_added_to_cart),
            Snackbar.LENGTH_SHORT);
    this.addedToCartSnackbar.setAction(
        AppUtils.getString(R.string.snackbar_open),
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {            
            reviewsPresenter.onProductPageCartClick();
          }
        });
    this.addedToCartSnackbar.show();
  }

  /**
   * The product is loaded again on every resume, which also refreshes prices and stock after
   * returning from another screen.
   */
  @Override
  public void onResume() {
    super.onResume();

    loadProduct(this.hostActivity, this.productId, this.productUrl);
  }

  /**
   * Clears Glide's in-memory image cache when the view is torn down.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();

    Glide.get(getActivity()).clearMemory();
  }
  
  /**
   * Clearing the presenter lets onShortLinkComplete detect a detached fragment and return early.
   */
  @Override
  public void onDetach() {
    super.onDetach();

    this.reviewsPresenter = null;
  }

  /**
   * Cancels the in-flight calls and dismisses every snackbar the fragment created, so none outlive
   * the visible page.
   */
  @Override
  public void onPause() {
    super.onPause();

    if (this.productCall != null) {
      // Cancelling the calls makes their callbacks return at the call.isCanceled() check. The loading flags
      // are reset so that a later start can request the pages again.
      this.productCall.cancel();
    }
    if (this.brandsProductsCall != null) {
      this.brandsProductsCall.cancel();
      this.brandsProductsLoading = false;
    }
    if (this.relatedProductsCall != null) {
      this.relatedProductsCall.cancel();
      this.relatedProductsLoading = false;
    }

    if (this.noConnectionSnackbar != null) {
      this.noConnectionSnackbar.dismiss();
    }
    if (this.addedToCartSnackbar != null) {
      this.addedToCartSnackbar.dismiss();
    }
    if (this.loadErrorSnackbar != null) {
      this.loadErrorSnackbar.dismiss();
    }
    if (this.brandsErrorSnackbar != null) {
      this.brandsErrorSnackbar.dismiss();
    }
    if (this.relatedErrorSnackbar != null) {
      this.relatedErrorSnackbar.dismiss();
    }
  }

  /**
   * Saves the product, its lists and both paging states under the same keys that onCreate reads
   * back.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putLong("productId", this.productId);
    outState.putString("productUrl", this.productUrl);
    outState.putParcelable("loadedProduct", this.loadedProduct);
    outState.putStringArrayList("productImages", this.productImages);
    outState.putLongArray("relatedProductsIds", this.relatedProductsIds);
    outState.putParcelableArrayList("productOptions", this.productOptions);
    outState.putParcelableArrayList("productVariants", this.productVariants);
    outState.putBoolean("isDescriptionExpanded", this.descriptionExpanded);
    outState.putInt("loadedBrandsProductsListSize", this.loadedBrandsProductsSize);
    // The product lists are stored under a fresh random key rather than in the Bundle itself,
    // which keeps large lists out of the saved state; onCreate reads them back with that key.
    outState.putString("loadedBrandsProducts-uuid", UUID.randomUUID().toString());
    CacheManager.saveList(outState.getString("loadedBrandsProducts-uuid"), this.loadedBrandsProducts);
    outState.putInt("brandsProductsLoadingOffset", this.brandsProductsOffset);
    outState.putBoolean("isBrandsProductsLoading", this.brandsProductsLoading);
    outState.putBoolean("isBrandsProductsListFinished", this.brandsProductsFinished);
    outState.putInt("loadedRelatedProductsListSize", this.loadedRelatedProductsSize);
    outState.putString("loadedRelatedProducts-uuid", UUID.randomUUID().toString());
    CacheManager.saveList(outState.getString("loadedRelatedProducts-uuid"), this.loadedRelatedProducts);
    outState.putInt("relatedProductsLoadingOffset", this.relatedProductsOffset);
    outState.putBoolean("isRelatedProductsLoading", this.relatedProductsLoading);
    outState.putBoolean("isRelatedProductsListFinished", this.relatedProductsFinished);
    outState.putBoolean("isFirebaseAnalyticsViewItemSent", this.analyticsViewItemSent);
  }

  /**
   * Lets the superclass and the adapters read the loaded product; it returns null before the first
   * successful load.
   */
  @Override
  public Product2 getProduct() {
    return this.loadedProduct;
  }

  @Override
  public boolean isInWishlist(long productId) {
    return this.favoritesStore.isInWishlist(productId);
  }

  /**
   * Wishlist toggle for items in the brand and related lists; it uses addProductToWishlist for
   * Product items and then refreshes both count displays.
   */
  @Override
  public void toggleWishlist(Product product) {
    if (this.favoritesStore.isInWishlist(product.getId())) {
      this.favoritesStore.removeFromWishlist(product.getId());
    } else {
      this.favoritesStore.addProductToWishlist(product);
    }
    this.toolbarHelper.setCounts(
        this.favoritesStore.getWishlistCount(), this.favoritesStore.getShoppingCartCount());
    this.reviewsPresenter.updateRange(this.favoritesStore.getWishlistCount(), this.favoritesStore.getShoppingCartCount());
  }

  /**
   * Opens the full-screen image viewer at the tapped image, and paging inside the viewer moves
   * this pager to the same position with animation.
   */
  @Override
  public void onImageClick(ArrayList<String> urls, int currentItem) {
    ImageViewerDialog imageViewerDialog = ImageViewerDialog.newInstance(urls, currentItem);
    imageViewerDialog.listener = position -> viewPager.setCurrentItem(position, true);

    imageViewerDialog.show(getParentFragmentManager(), ImageViewerDialog.class.getSimpleName());
  }

  /**
   * Reacts to a partial option selection by showing the image of the first variant that matches
   * the available values. A stale call is ignored.
   */
  @Override
  public void onMenuSave(
      final String changedOptionId,
      final String changedValueId,
      final ArrayList<String> availableOptionIds,
      final ArrayList<String> availableValueIds,
      final ArrayList<String> selectedValueIds,
      boolean isStale) {
    if (isStale) {
      return;
    }
    
    // Once the selection is complete, onMenuUpdated handles the update, so nothing is done
    // here.
    if (this.optionsAdapter.isSelectionComplete()) {
      return;
    }
    
    // A null result leaves the images as they are; otherwise the first variant's image is used
    // when it has one and a URI can be built, and the product's gallery is shown when not.
    ArrayList<Product2.ProductVariant> selectedVariants =
        FilterUtils.filterVariantsByOptions(this.optionsAdapter.productOptions, availableValueIds);
    if (selectedVariants != null) {
      Uri uri;
      if (selectedVariants.get(0).getImage() != null
          && (uri = Strings.getImageUri(selectedVariants.get(0), true)) != null) {
        updateImages(new ArrayList<String>(Collections.singletonList(uri.toString())));
      } else {
        updateImages(getImageUrls(this.loadedProduct.getImages()));
      }
    }
  }

  /**
   * When a selection is added, the page goes back to product-level values: product prices, no
   * low-stock text, delivery from any in-stock variant, the full gallery and the product-wide cart
   * state.
   */
  @Override
  public void onMenuAdd(
      final String changedOptionId,
      final String changedValueId,
      final ArrayList<String> currentOptionIds,
      final ArrayList<String> currentValueIds,
      final ArrayList<String> newValueIds) {
    updatePrices(this.loadedProduct.getOriginalPrice(), this.loadedProduct.getPrice());
    updateStockText(null);
    updateStockInfo(
        this.loadedProduct.getDeliveryTimeFrame(), this.loadedProduct.getVariants());
    updateImages(getImageUrls(this.loadedProduct.getImages()));
    setCartButtonState(
        this.addToCartButton, !FilterUtils.allVariantsUnavailable(this.loadedProduct.getVariants()));
    updateStockTitle(!FilterUtils.allVariantsUnavailable(this.loadedProduct.getVariants()));
  }

  /**
   * Applies a resolved variant to the page. A null variant means no valid combination, so the
   * price shows 0, the stock and delivery texts are hidden and buying is disabled.
   */
  @Override
  public void onMenuUpdated(Product2.ProductVariant variant, boolean isStale) {
    if (variant == null) {
      // An original price of 0 hides the struck-through price, so only the formatted zero price
      // stays.
      updatePrices(0.0, 0.0);
      updateStockText(null);
      updateDeliveryInfo(null, false);
      // A stale update changes prices and stock but leaves the images alone.
      if (!isStale) {
        updateImages(getImageUrls(this.loadedProduct.getImages()));
      }
      setCartButtonState(this.addToCartButton, false);
      updateStockTitle(false);
    } else {
      updatePrices(variant.getOriginalPrice(), variant.getPrice());
      // The low-stock text appears only when every option is single-valued; otherwise it stays
      // hidden even for a matched variant.
      if (FilterUtils.allOptionsSingleValued(
          this.loadedProduct.getOptions(), this.loadedProduct.getVariants())) {
        updateStockText(variant);
      } else {
        updateStockText(null);
      }
      // Delivery uses the in-stock message when the variant has at least one unit, and the
      // out-of-stock message otherwise.
      updateDeliveryInfo(
          this.loadedProduct.getDeliveryTimeFrame(), variant.getInStock() > 0);
      if (!isStale) {
        Uri uri;
        if (variant.getImage() != null
            && (uri = Strings.getImageUri(variant, true)) != null) {
          updateImages(new ArrayList<String>(Collections.singletonList(uri.toString())));
        } else {
          updateImages(getImageUrls(this.loadedProduct.getImages()));
        }
      }
      // Buying is blocked only for a variant with no stock that is not on backorder; for example,
      // 0 in stock with backorder allowed keeps the button enabled.
      if (variant.getInStock() <= 0 && !variant.isBackorder()) {
        setCartButtonState(this.addToCartButton, false);
        updateStockTitle(false);
      } else {
        setCartButtonState(this.addToCartButton, true);
        updateStockTitle(true);
      }
    }
  }

  /**
   * Completion handler for the short-link task; it runs on the main thread, as set in
   * shareProduct.
   */
  public void onShortLinkComplete(
          final Context appContext,
          final DynamicLink request,
          final Task<ShortDynamicLink> task) {
    // The presenter is null after onDetach, so a result that arrives after detaching is dropped.
    if (this.reviewsPresenter == null) {
      return;
    }

    if (this.progressDialog != null && this.progressDialog.isShowing()) {
      this.progressDialog.dismiss();
    }

    // On success the short link is shared; the preview link is read but not used.
    if (task.isSuccessful()) {
      Uri shortLink = task.getResult().getShortLink();
      task.getResult().getPreviewLink();
      shareLink(appContext, shortLink.toString());
    } else {
      Toast.makeText(
              appContext, AppUtils.getString(R.string.error_creating_short_link), Toast.LENGTH_SHORT)
          .show();

      shareLink(appContext, request.getUri().toString());
    }
  }

  /**
   * Logs a share analytics event when a product is loaded, then opens the system chooser with the
   * link as plain text.
   */
  public final void shareLink(final Context appContext, final String shortLink) {
    if (this.loadedProduct != null) {
      Bundle bundle = new Bundle();
      bundle.putString("content_type", "product");
      bundle.putString("item_id", String.valueOf(this.loadedProduct.getId()));
      bundle.putString("item_name", this.loadedProduct.getName());
      FilterUtils.logAnalyticsEvent(appContext, "share", bundle);
    }

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink);
    startActivity(Intent.createChooser(shareIntent, AppUtils.getString(R.string.share_with)));
  }

  /**
   * Starts the share flow. It needs a configured link domain, a connection and a loaded product;
   * it builds a long dynamic link from the product's site URL and then asks for a short version.
   */
  public void shareProduct(LayoutInflater inflater) {
    Context context = inflater.getContext();
    
    // With no link domain configured, a toast explains the problem and nothing is built.
    if (AppSettings.getDynamicLinkDomain2().isEmpty()) {
      Strings.showToast(R.string.error_fdl_domain_missing, context, Toast.LENGTH_SHORT);
      return;
    }
    
    if (!ApptonizeApplication.networkState.isConnected()) {
      Strings.showSnackbar(R.string.snackbar_no_connection, this.coordinatorLayout, Snackbar.LENGTH_LONG);
      return;
    }

    if (this.loadedProduct == null) {
      return;
    }

    // The site URL is required; if no URI can be built from it, the method ends without sharing
    // anything.
    Uri productUri = FilterUtils.buildUri(this.loadedProduct.getWebsiteUrl(), true);
    if (productUri != null) {
      // The preview image is the first product image when one exists; otherwise Uri.EMPTY is
      // passed to the social tags.
      Uri imageUri = this.loadedProduct.getImages() == null || this.loadedProduct.getImages().isEmpty() 
          ? null
          : FilterUtils.buildUri(this.loadedProduct.getImages().get(0).getImgUrl(), true);

      // Assemble the dynamic link parameters (link, domain, Android, iOS and social meta tags)
      final DynamicLink request = FirebaseDynamicLinks.getInstance().createDynamicLink()
          .setLink(productUri)
          .setDomainUriPrefix(AppSettings.getDynamicLinkDomain2())
          .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
          .setIosParameters(new DynamicLink.IosParameters.Builder(AppSettings.getIosBundleId())
              .setAppStoreId(AppSettings.getIosAppStoreId())
              .build())
          .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
              .setTitle(this.loadedProduct.getFullTitle())
              .setDescription(this.loadedProduct.getShortDescription())
              .setImageUrl(imageUri == null ? Uri.EMPTY : imageUri)
              .build())
          .buildDynamicLink();

      // The spinner dialog gets its wait title and creating-link message and is shown only if it
      // is not already showing.
      final String LINK = AppUtils.getString(R.string.please_wait);
      final String DESCRIPTION = AppUtils.getString(R.string.creating_short_link);
      if (this.progressDialog != null && !this.progressDialog.isShowing()) {
        this.progressDialog.setTitle(LINK);
        this.progressDialog.setMessage(DESCRIPTION);
        this.progressDialog.show();
      }

      // The short link is requested from the long URI of the request built above, which is also
      // the fallback used on failure.
      Task<ShortDynamicLink> task = FirebaseDynamicLinks.getInstance().createDynamicLink()
          .setLongLink(request.getUri())
          .buildShortDynamicLink();
      // The listener runs on the main thread and passes the request on, so the failure path can
      // still share the long link.
      task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, result -> onShortLinkComplete(context, request, result));
    }
  }

  /**
   * The toolbar callbacks below only forward to the host presenter, which handles the navigation.
   */
  @Override
  public void onBackClick() {
    this.reviewsPresenter.onProductPageBack();
  }

  @Override
  public void onSearchClick() {
    this.reviewsPresenter.onProductPageSearchClick();
  }

  @Override
  public void onMenuClick() {
    this.reviewsPresenter.onProductsMenuClick();    
  }

  @Override
  public void onWishlistClick() {
    this.reviewsPresenter.onProductPageWishlistClick();
  }

  @Override
  public void onCartClick() {
    this.reviewsPresenter.onProductPageCartClick();
  }

  /**
   * Taps on items in the brand and related lists open that product through the host.
   */
  @Override
  public void openProduct(long id) {
    this.reviewsPresenter.openProduct(id);
  }

  /**
   * Shows the delivery message for the product as a whole: the in-stock text if any variant has
   * stock above zero, and the out-of-stock text otherwise; with no time frame or no variants the
   * box is hidden.
   */
  public final void updateStockInfo(final Product2.DeliveryTimeFrame deliveryTimeFrame, final ArrayList<Product2.ProductVariant> variants) {
    if (deliveryTimeFrame == null || variants == null) {
      updateDeliveryInfo(null, false);
    } else {
      for (Product2.ProductVariant variant : variants) {
        if (variant.getInStock() > 0) {
          updateDeliveryInfo(deliveryTimeFrame, true);
          return;
        }
      }
      updateDeliveryInfo(deliveryTimeFrame, false);
    }
  }

  /**
   * The low-stock line appears only when the stock layout setting's ordinal is 1 or 2. A stock of
   * 1 gives the single-item text, 2 or 3 give the formatted count, and 4 or more, 0 or a null
   * variant hide it.
   */
  public final void updateStockText(Product2.ProductVariant variant) {
    int layoutOrdinal = AppSettings.getProductStockLayout().ordinal();
    if (layoutOrdinal != 1 && layoutOrdinal != 2) {
      this.inStockInfoText.setVisibility(View.GONE);
    } else if (variant != null && variant.getInStock() == 1) {
      this.inStockInfoText.setText(AppUtils.getString(R.string.only_1_item_in_stock));
      this.inStockInfoText.setVisibility(View.VISIBLE);
    } else if (variant != null
        && variant.getInStock() >= 2
        && variant.getInStock() <= 3) {
      this.inStockInfoText.setText(
          String.format(
              AppUtils.getString(R.string.only_items_in_stock_formatted),
              variant.getInStock()));
      this.inStockInfoText.setVisibility(View.VISIBLE);
    } else {
      this.inStockInfoText.setVisibility(View.GONE);
    }
  }

  /**
   * Shown, in the stock colour and with the in-stock text, only when the setting enables it and
   * the item is in stock; otherwise it is hidden.
   */
  public final void updateStockTitle(boolean isInStock) {
    if (AppSettings.isProductShowStock() && isInStock) {
      this.stockTitle.setTextColor(getResources().getColor(R.color.colorGreenStock));
      this.stockTitle.setText(AppUtils.getString(R.string.in_stock));
      this.stockTitle.setVisibility(View.VISIBLE);
    } else {
      this.stockTitle.setVisibility(View.GONE);
    }
  }

  /**
   * An original price of exactly 0 hides the struck-through price; any other value is formatted
   * and shown above the current price.
   */
  public final void updatePrices(double originalPrice, double price) {
    if (originalPrice != 0) {
      this.originalPriceText.setVisibility(View.VISIBLE);
      this.originalPriceText.setText(AppUtils.formatPrice(originalPrice));
    } else {
      this.originalPriceText.setVisibility(View.GONE);
    }
    this.priceText.setText(AppUtils.formatPrice(price));
  }

  /**
   * Picks the in-stock or out-of-stock message by the flag; a null time frame, or a null or blank
   * message, hides the whole container.
   */
  public final void updateDeliveryInfo(final Product2.DeliveryTimeFrame deliveryTimeFrame, boolean isInStock) {
    if (isInStock && deliveryTimeFrame != null && (deliveryTimeFrame.getInStockMessage() != null && !deliveryTimeFrame.getInStockMessage().trim().isEmpty())) {
      this.deliveryInfoText.setText(deliveryTimeFrame.getInStockMessage());
      this.deliveryInfoContainer.setVisibility(View.VISIBLE);
    } else if (!isInStock && deliveryTimeFrame != null && (deliveryTimeFrame.getOutOfStockMessage() != null && !deliveryTimeFrame.getOutOfStockMessage().trim().isEmpty())) {
      this.deliveryInfoText.setText(deliveryTimeFrame.getOutOfStockMessage());
      this.deliveryInfoContainer.setVisibility(View.VISIBLE);
    } else {
      this.deliveryInfoContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Replaces the pager's images in place and returns to the first page. An empty input adds a
   * single empty entry, so the pager keeps one page.
   */
  public final void updateImages(ArrayList<String> newUrls) {
    this.productImages.clear();
    if (!newUrls.isEmpty()) {
      this.productImages.addAll(newUrls);
    } else {
      this.productImages.add("");
    }
    this.viewPagerAdapter.notifyDataSetChanged();
    this.viewPager.setCurrentItem(0, false);
  }

  /**
   * Collects each image's URL in order; a null or empty input gives an empty list, which
   * updateImages turns into one placeholder entry.
   */
  public final ArrayList<String> getImageUrls(ArrayList<Product2.ProductImage> productImages) {
    ArrayList<String> newUrls = new ArrayList<>();
    if (productImages != null && !productImages.isEmpty()) {
      for (Product2.ProductImage image : productImages) {
        newUrls.add(image.getImgUrl());
      }
    }

    return newUrls;
  }
}
