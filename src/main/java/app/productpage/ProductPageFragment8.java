/*
 * Shows one product's page. It loads the product by id or by web URL and fills in the images,
 * prices, stock labels, options, description, specifications and a paged strip of related
 * products. From the page the user can add the product to the cart, toggle the wishlist and share
 * a short dynamic link. The host activity must implement FilterListener: it receives navigation
 * requests, plus the new wishlist and cart counts after each wishlist or cart change. onCreate
 * restores ids and flags, onCreateView builds the views and the empty lists the adapters share,
 * and onResume starts the product request. That request's callback fills the page and starts the
 * first related page. The option adapter calls back through onMenuUpdated, onMenuSave and
 * onMenuAdd to switch prices, stock and images between the chosen variant and the whole product.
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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.rd.PageIndicatorView;

import app.product.options.PageType;
import app.product.options.ProductImagePagerAdapter;
import app.product.options.ProductOptionAdapter;
import app.product.options.RelatedProductAdapter;
import app.model.cart.CartItem;
import shop.model.AppConfig;
import shop.model.ErrorResponse;
import shop.model.Product;
import shop.model.Product2;
import shop.model.Product2.DeliveryTimeFrame;
import shop.model.Product2.ProductImage;
import shop.model.Product2.ProductOption;
import shop.model.Product2.ProductVariant;
import n.a.a.b.d.listeners.FilterListener;
import n.a.a.b.d.listeners.MenuEditListener;
import n.a.a.b.d.listeners.SelectionListener;
import n.a.a.b.d.listeners.StringListListener;
import app.ui.screens.ImageViewerDialog;
import app.ui.Strings;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * Each of these receives this fragment as its listener: the toolbar, the option adapter, the image
 * pager adapter and the related products adapter. Page state lives in public fields that the
 * network callbacks and the static helpers below read and write directly, so all of it must only
 * be touched on the main thread.
 */
public class ProductPageFragment8 extends ProductReviewsFragment implements StringListListener, SelectionListener, MenuEditListener, ToolbarView.ToolbarListener {
    /**
     * Log tag, taken from the class name at runtime.
     */
    public static final String TAG = ProductPageFragment8.class.getSimpleName();

    /**
     * Activity captured in onAttach; loadProduct and the option adapter use it as context and
     * fragment-manager source.
     */
    public FragmentActivity hostActivity;
    /**
     * Host activity cast in onAttach and cleared in onDetach; onShortLinkCreated treats null here
     * as "fragment detached" and then does nothing.
     */
    public FilterListener filterListener;

    /**
     * Exactly one of these two identifies the product: loadProduct prefers productId when it is
     * above zero and falls back to productUrl otherwise.
     */
    public long productId;
    public String productUrl;
    /**
     * In-flight requests are kept so onStop can cancel them; every callback returns early on a
     * cancelled call, so a late reply never touches the views.
     */
    public Call<Product2> productCall;
    public Call<ArrayList<Product>> relatedProductsCall;

    public CoordinatorLayout coordinatorLayout;
    public RelativeLayout parentLayout;
    public ScrollView scrollView;
    public ConstraintLayout viewPagerContainer;
    public ViewPager viewPager;
    public PageIndicatorView viewPagerDots;
    public TextView saleBadge;
    public TextView productTitle;
    public TextView stockTitle;
    public TextView originalPrice;
    public TextView price;
    public RecyclerView optionsRecyclerView;
    public Button addToCartButton;
    public FrameLayout heartIconContainer;
    public ImageView heartIcon;
    public TextView inStockInfoTitle;
    public LinearLayout deliveryInfoContainer;
    public TextView deliveryInfoTitle;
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

    public TextView errorMessageView;
    public ProgressBar progressBar;

    /**
     * Each snackbar is kept so onStop can dismiss it. A newer snackbar of the same kind replaces
     * the reference, and only the last one is dismissed.
     */
    public Snackbar noConnectionSnackbar;
    public Snackbar cartSnackbar;
    public Snackbar loadErrorSnackbar;
    public Snackbar relatedErrorSnackbar;

    // Loaded data
    public Product2 loadedProduct;
    /**
     * These lists are created in onCreateView and handed to the adapters as the same objects. Code
     * below therefore changes them only in place (clear, addAll, add, remove) and then notifies
     * the adapter.
     */
    public ArrayList<String> loadedImages;
    /**
     * Ids of the related products taken from the loaded product; pages of them are requested by
     * offset, and the "see also" link passes the whole array to the activity.
     */
    public long[] relatedProductsIds;
    public ArrayList<ProductOption> productOptions;
    public ArrayList<ProductVariant> productVariants;

    public ProductImagePagerAdapter imagesAdapter;
    public ProductOptionAdapter optionsAdapter;
    /**
     * True while the description shows the full text; reset to false each time a product response
     * arrives.
     */
    public boolean isDescriptionExpanded = false;

    // Loaded related Products
    public ArrayList<Product> relatedProductsList;
    /**
     * Count of related products fetched so far: the list size before the page plus the size of the
     * page's body.
     */
    public int loadedRelatedProductsListSize = 0;
    public RelatedProductAdapter relatedProductsAdapter;
    /**
     * Index into relatedProductsIds where the next page starts; it grows by the requested page
     * size, not by the number of products returned.
     */
    public int relatedProductsLoadingOffset = 0;
    /**
     * Set while a related page request is running; cleared by its callbacks and by onStop.
     */
    public boolean isRelatedProductsLoading = false;
    /**
     * True once relatedProductsLoadingOffset has reached or passed the number of related ids.
     */
    public boolean isRelatedProductsListFinished = false;

    public ToolbarView toolbarController;

    /**
     * Guards the "view_item" analytics event so it is sent at most once per page. The flag is
     * saved in the instance state, so a rotation or resume does not send it again.
     */
    public boolean isFirebaseAnalyticsViewItemSent = false;

    /**
     * Spinner dialog shown while the short share link is being built.
     */
    public LoadingDialog progressDialog;
    /**
     * Local store behind the wishlist, the cart and recently viewed products; recreated in every
     * onCreateView.
     */
    public EnterpriseDbHelper cart;

    /**
     * Rejects any host activity that does not implement FilterListener. It records the cast
     * failure in Crashlytics and rethrows with a message naming the activity. The same activity is
     * also stored in the inherited reviewsPresenter field.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
        try {
            reviewsPresenter = filterListener = (FilterListener) getActivity();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity().toString() + " must implement " + FilterListener.class.getSimpleName());
        }
    }

    /**
     * Saved state wins over arguments. On a fresh start the fragment must get arguments carrying
     * "productId" and/or "productUrl"; without any arguments it throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restore saved state
            productId = savedInstanceState.getLong("productId");
            productUrl = savedInstanceState.getString("productUrl");

            loadedProduct = savedInstanceState.getParcelable("loadedProduct");
            loadedImages = savedInstanceState.getStringArrayList("productImages");
            relatedProductsIds = savedInstanceState.getLongArray("relatedProductsIds");
            productOptions = savedInstanceState.getParcelableArrayList("productOptions");
            productVariants = savedInstanceState.getParcelableArrayList("productVariants");

            isDescriptionExpanded = savedInstanceState.getBoolean("isDescriptionExpanded");

            loadedRelatedProductsListSize = savedInstanceState.getInt("loadedRelatedProductsListSize");
            // Only a cache key is kept in the bundle; the related product list itself is read back
            // from CacheManager under the key written by onSaveInstanceState.
            relatedProductsList = CacheManager.loadList(savedInstanceState.getString("loadedRelatedProducts-uuid"), Product.CREATOR);
            relatedProductsLoadingOffset = savedInstanceState.getInt("relatedProductsLoadingOffset");
            isRelatedProductsLoading = savedInstanceState.getBoolean("isRelatedProductsLoading");
            isRelatedProductsListFinished = savedInstanceState.getBoolean("isRelatedProductsListFinished");

            isFirebaseAnalyticsViewItemSent = savedInstanceState.getBoolean("isFirebaseAnalyticsViewItemSent");
        } else {
            // Load state from arguments
            Bundle args = getArguments();
            if (args == null)
                throw new IllegalArgumentException("getArguments() == null");
            productId = args.getLong("productId");
            productUrl = getArguments().getString("productUrl");
        }
    }

    // =========================================================================================
    // UI lifecycle
    // =========================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tells the activity the product page is showing, then inflates the layout and wires every
        // view. The lists created here replace any restored in onCreate with empty ones; the
        // reload in onResume fills them again.
        filterListener.onProductPageShown();
        View fragment = inflater.inflate(R.layout.fragment_productpage_1, container, false);
        // The wishlist and cart counts read from this helper seed the toolbar badges before any
        // product is loaded.
        cart = new EnterpriseDbHelper(inflater.getContext());

        // ----------static elements----------
        ToolbarView.Builder builder = new ToolbarView.Builder();
        builder.container = fragment.findViewById(R.id.toolbar_container);
        builder.contentView = fragment.findViewById(R.id.productpage_scroll_view);
        builder.inflater = inflater;
        builder.context = inflater.getContext();
        builder.type = AppSettings.getTopBarProductPageStyle();
        builder.mode = ToolbarView.ToolbarMode.PRODUCT;
        builder.wishlistCount = cart.getWishlistCount();
        builder.cartCount = cart.getShoppingCartCount();
        builder.listener = this;
        // Long-pressing the toolbar starts building a share link for the current product.
        builder.longClickListener = () -> createShareLink(inflater);
        // The toolbar heart does nothing until a product has loaded. After that it flips the
        // wishlist state, keeps the page heart and the toolbar heart in sync, and pushes the new
        // counts to the toolbar and the activity.
        builder.heartListener = () -> {
            if (loadedProduct == null)
                return;
            if(cart.isInWishlist(loadedProduct.getId())) {
                cart.removeFromWishlist(loadedProduct.getId());
                heartIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
                toolbarController.setHeartState(false);
            } else {
                cart.addModelToWishlist(loadedProduct);
                heartIcon.setImageResource(FilterUtils.getLikedHeartIcon());
                toolbarController.setHeartState(true);
            }
            toolbarController.setCounts(cart.getWishlistCount(), cart.getShoppingCartCount());
            filterListener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());
        };
        toolbarController = new ToolbarView(builder);

        // The extra page header is built only when the app settings define a product header style;
        // its clicks go to the activity as page-block openings.
        if (AppSettings.getProductHeaderStyle() != null) {
            ListHeader.Builder builderTop = new ListHeader.Builder();
            builderTop.parent = fragment.findViewById(R.id.page_header_container);
            builderTop.inflater = inflater;
            builderTop.context = inflater.getContext();
            builderTop.type = AppSettings.getProductHeaderStyle();
            builderTop.style = ListHeader.HeaderStyle.PRODUCT;
            builderTop.listener = type -> filterListener.openPageBlock(type);
            builderTop.item = AppUtils.getCustomContent().getHeaderStyleProductPageHeader();
            new ListHeader(builderTop);
        }

        // Snackbars attach to the activity's coordinator layout, not to this fragment's view, so
        // they sit at the screen's bottom edge.
        coordinatorLayout = getActivity().findViewById(R.id.fragment_coordinator_layout);
        parentLayout = fragment.findViewById(R.id.parent_layout);
        scrollView = fragment.findViewById(R.id.productpage_scroll_view);
        viewPagerContainer = fragment.findViewById(R.id.view_pager_container);
        viewPager = fragment.findViewById(R.id.view_pager);
        viewPagerDots = fragment.findViewById(R.id.view_pager_dots_indicator);
        saleBadge = fragment.findViewById(R.id.sale_badge);
        productTitle = fragment.findViewById(R.id.product_title);
        stockTitle = fragment.findViewById(R.id.stock_title);
        originalPrice = fragment.findViewById(R.id.original_price);
        price = fragment.findViewById(R.id.price);
        optionsRecyclerView = fragment.findViewById(R.id.product_options_recyclerview);
        addToCartButton = fragment.findViewById(R.id.add_to_cart);
        heartIconContainer = fragment.findViewById(R.id.heart_icon_container);
        heartIcon = fragment.findViewById(R.id.heart_icon);
        inStockInfoTitle = fragment.findViewById(R.id.in_stock_info_title);
        deliveryInfoContainer = fragment.findViewById(R.id.deliverytimeframe_info_container);
        deliveryInfoTitle = fragment.findViewById(R.id.deliverytimeframe_info_title);
        descriptionWebView = fragment.findViewById(R.id.description_web_view);
        readMoreTitle = fragment.findViewById(R.id.read_more_title);

        specificationsContainer = fragment.findViewById(R.id.specifications_container);
        specificationsTitle = fragment.findViewById(R.id.specifications_title);
        specificationsNextIcon = fragment.findViewById(R.id.specifications_next_icon);

        customerReviewsTitle = fragment.findViewById(R.id.customer_reviews_title);
        customerReviewsNextIcon = fragment.findViewById(R.id.customer_reviews_next_icon);

        relatedProductsContainer = fragment.findViewById(R.id.related_products_container);
        relatedTitle = fragment.findViewById(R.id.related_title);
        relatedSeeAlsoTitle =fragment.findViewById(R.id.related_see_also_title);
        relatedRecyclerView = fragment.findViewById(R.id.related_recyclerview);

        errorMessageView = fragment.findViewById(R.id.error_message);
        progressBar = fragment.findViewById(R.id.progress_bar);

        // ----------dynamic elements----------
        Context context = inflater.getContext();

        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));

        specificationsNextIcon.setImageResource(FilterUtils.getTriangularRightIcon());
        customerReviewsNextIcon.setImageResource(FilterUtils.getTriangularRightIcon());

        heartIcon.setImageResource(FilterUtils.getEmptyHeartIcon());

        // Applies the configured aspect ratio to the image pager by cloning the container's
        // constraints, changing the pager's ratio and writing them back.
        ConstraintSet set = new ConstraintSet();
        set.clone(viewPagerContainer);
        set.setDimensionRatio(R.id.view_pager, AppSettings.getProductPageImageRatio());
        set.applyTo(viewPagerContainer);
        saleBadge.setBackgroundColor(AppSettings.getSaleLabelColor(context));

        viewPagerDots.setSelectedColor(AppSettings.getMainColor(context));

        Context fontContext = inflater.getContext();
        FontManager.FontWeight fontWeightRegular = FontManager.FontWeight.REGULAR;
        FontManager.FontWeight fontWeightMedium = FontManager.FontWeight.SEMI_BOLD;

        // ---------- text ----------
        relatedTitle.setText(AppUtils.getString(R.string.also_something_for_you));
        relatedSeeAlsoTitle.setText(AppUtils.getString(R.string.see_also));
        readMoreTitle.setText(AppUtils.getString(R.string.read_more));
        customerReviewsTitle.setText(AppUtils.getString(R.string.customer_reviews));
        specificationsTitle.setText(AppUtils.getString(R.string.specifications));
        stockTitle.setText(AppUtils.getString(R.string.in_stock));

        // ----------dynamic fonts----------
        setCartButtonState(addToCartButton, true);
        setInStockVisible(true);

        saleBadge.setTypeface(FontManager.getInstance().getTypeface(fontWeightRegular, fontContext));
        productTitle.setTypeface(FontManager.getInstance().getTypeface(fontWeightMedium, fontContext));
        stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, fontContext));
        originalPrice.setTypeface(FontManager.getInstance().getTypeface(fontWeightMedium, fontContext));
        price.setTypeface(FontManager.getInstance().getTypeface(fontWeightMedium, fontContext));
        addToCartButton.setTypeface(FontManager.getInstance().getTypeface(fontWeightMedium, fontContext));
        inStockInfoTitle.setTypeface(FontManager.getInstance().getTypeface(fontWeightRegular, fontContext));
        deliveryInfoTitle.setTypeface(FontManager.getInstance().getTypeface(fontWeightRegular, fontContext));
        readMoreTitle.setTypeface(FontManager.getInstance().getTypeface(fontWeightMedium, fontContext));
        specificationsTitle.setTypeface(FontManager.getInstance().getTypeface(fontWeightMedium, fontContext));
        customerReviewsTitle.setTypeface(FontManager.getInstance().getTypeface(fontWeightMedium, fontContext));
        relatedTitle.setTypeface(FontManager.getInstance().getTypeface(fontWeightMedium, fontContext));
        relatedSeeAlsoTitle.setTypeface(FontManager.getInstance().getTypeface(fontWeightRegular, fontContext));
        errorMessageView.setTypeface(FontManager.getInstance().getTypeface(fontWeightRegular, fontContext));

        // Reset stock labels
        updateLowStockLabel(null);
        setStockMessage(null, false);

        //---------- progress dialog ----------
        progressDialog = new LoadingDialog(fontContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);

        // ---------- images slider ----------
        loadedImages = new ArrayList<>();
        imagesAdapter = new ProductImagePagerAdapter(fontContext, loadedImages, this);
        viewPager.setAdapter(imagesAdapter);
        viewPager.setCurrentItem(0, false);
        // Beyond the preloading, the dots indicator is bound to the pager so its page count
        // follows the adapter.
        viewPager.setOffscreenPageLimit(1); // preload one page to left and right
        viewPagerDots.setViewPager(viewPager);

        // ---------- product options ----------
        productOptions = new ArrayList<>();
        productVariants = new ArrayList<>();
        optionsAdapter = new ProductOptionAdapter(hostActivity.getSupportFragmentManager(), productOptions, productVariants, PageType.PRODUCT_PAGE, this);
        optionsRecyclerView.setAdapter(optionsAdapter);
        // Animators are off for both lists because they are rebuilt with notifyDataSetChanged and
        // single inserts and removes during loading.
        optionsRecyclerView.setItemAnimator(null);
        optionsRecyclerView.setLayoutManager(new LinearLayoutManager(optionsRecyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is turned off because the options list sits inside the page's
        // ScrollView and should scroll with it.
        optionsRecyclerView.setNestedScrollingEnabled(false);

        // ---------- related products ----------
        DividerStyle optionsDivider = DividerStyle.DIVIDER_3;
        optionsRecyclerView.addItemDecoration(
                new DividerDecoration(fontContext, optionsDivider.color, optionsDivider.size, optionsDivider.size));
        // The related adapter shares this list, gets the app's image resizing and ratio settings,
        // and receives this fragment for wishlist and open-product callbacks.
        relatedProductsList = new ArrayList<>();
        relatedProductsAdapter = new RelatedProductAdapter(
                fontContext, relatedProductsList, false,
                AppSettings.getProductImageResizing(), AppSettings.getProductImageRatio(), this);
        relatedRecyclerView.setAdapter(relatedProductsAdapter);
        relatedRecyclerView.setItemAnimator(null);
        relatedRecyclerView.setLayoutManager(new LinearLayoutManager(relatedRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        DividerStyle relatedDivider = DividerStyle.DIVIDER_2;
        relatedRecyclerView.addItemDecoration(
                new DividerDecoration(fontContext, relatedDivider.color, relatedDivider.size, relatedDivider.size));
        // The scroll listener gets this fragment and a context to work with the related strip.
        relatedRecyclerView.addOnScrollListener(new ReviewScrollListener(this, fontContext));

        // ----------content listeners----------
        addToCartButton.setOnClickListener(v -> addToCart(fontContext, v));
        // The heart next to the price does the same wishlist toggle and count update as the
        // toolbar heart, but without the toolbar's check that a product has loaded.
        heartIconContainer.setOnClickListener(v -> {
            if (cart.isInWishlist(loadedProduct.getId())) {
                cart.removeFromWishlist(loadedProduct.getId());
                heartIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
                toolbarController.setHeartState(false);
            } else {
                cart.addModelToWishlist(loadedProduct);
                heartIcon.setImageResource(FilterUtils.getLikedHeartIcon());
                toolbarController.setHeartState(true);
            }
            toolbarController.setCounts(cart.getWishlistCount(), cart.getShoppingCartCount());
            filterListener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());
            }
        );

        // Toggles between the 200-limited and the full description. It reloads the web view as
        // HTML with the matching length argument (0 when expanding, 200 when collapsing) and swaps
        // the link text between "read less" and "read more".
        readMoreTitle.setOnClickListener(v -> {
            isDescriptionExpanded = !isDescriptionExpanded;
            if (isDescriptionExpanded) {
                descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(fontContext, 0, true),
                        "text/html", "UTF-8", null);
                readMoreTitle.setText(AppUtils.getString(R.string.read_less));
            } else {
                descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(fontContext, 200, true),
                        "text/html", "UTF-8", null);
                descriptionWebView.setVisibility(View.VISIBLE);
                readMoreTitle.setVisibility(View.VISIBLE);
                readMoreTitle.setText(AppUtils.getString(R.string.read_more));
            }
        });

        // Passes the loaded product's specifications to the activity to show.
        specificationsContainer.setOnClickListener(v -> filterListener.showSpecifications(loadedProduct.getSpecifications()));

        // The "see also" link passes the whole id array, not just the loaded pages, and only when
        // there is at least one id.
        relatedSeeAlsoTitle.setOnClickListener(v -> {
            if (relatedProductsIds != null && relatedProductsIds.length > 0) {
                filterListener.onRelatedProductsClick(relatedProductsIds);
            }
        });

        // Sends the current wishlist and cart counts to the activity when the view is created.
        filterListener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());

        return fragment;
    }

    /**
     * Reloads the product on every resume, not only the first time, so returning to the page
     * refreshes price and stock.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadProduct(hostActivity, productId, productUrl);
    }

    /**
     * The related product list goes through CacheManager under a fresh random UUID on each save;
     * only that key is put in the bundle, and onCreate reads the list back with it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("productId", productId);
        outState.putString("productUrl", productUrl);

        outState.putParcelable("loadedProduct", loadedProduct);
        outState.putStringArrayList("productImages", loadedImages);
        outState.putLongArray("relatedProductsIds", relatedProductsIds);
        outState.putParcelableArrayList("productOptions", productOptions);
        outState.putParcelableArrayList("productVariants", productVariants);

        outState.putBoolean("isDescriptionExpanded", isDescriptionExpanded);

        outState.putInt("loadedRelatedProductsListSize", loadedRelatedProductsListSize);
        outState.putString("loadedRelatedProducts-uuid", UUID.randomUUID().toString());
        CacheManager.saveList(outState.getString("loadedRelatedProducts-uuid"), relatedProductsList);
        outState.putInt("relatedProductsLoadingOffset", relatedProductsLoadingOffset);
        outState.putBoolean("isRelatedProductsLoading", isRelatedProductsLoading);
        outState.putBoolean("isRelatedProductsListFinished", isRelatedProductsListFinished);

        outState.putBoolean("isFirebaseAnalyticsViewItemSent", isFirebaseAnalyticsViewItemSent);
    }

    /**
     * Cancelling here, plus the isCanceled checks in every callback, keeps replies from touching
     * the views while stopped. isRelatedProductsLoading is cleared so a later page request is not
     * blocked.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (productCall != null)
            productCall.cancel();

        if (relatedProductsCall != null) {
            relatedProductsCall.cancel();
            isRelatedProductsLoading = false;
        }

        if (noConnectionSnackbar != null)
            noConnectionSnackbar.dismiss();

        if (cartSnackbar != null)
            cartSnackbar.dismiss();

        if (loadErrorSnackbar != null)
            loadErrorSnackbar.dismiss();

        if (relatedErrorSnackbar != null)
            relatedErrorSnackbar.dismiss();
    }

    /**
     * Clears Glide's in-memory image cache when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Glide.get(getActivity()).clearMemory();
    }

    /**
     * After this point onShortLinkCreated sees a null listener and skips its work.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        filterListener = null;
    }

    // =========================================================================================
    // Loading product
    // =========================================================================================

    public final void loadProduct(Context context, Long productId, String productUrl) {
        // Offline: shows an indefinite snackbar whose Retry runs this method again with the same
        // arguments, and sends no request.
        if (!ApptonizeApplication.networkState.isConnected()) {
            Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> loadProduct(context, productId, productUrl));
            noConnectionSnackbar = snackbar;
            snackbar.show();
        } else {
            // Hides the page and the error text behind the progress bar until a callback answers.
            showProgress();

            ShopApi api = AppUtils.getApi(false);
            // Example: an id of 0 with a URL loads by URL; an id of 0 with no URL goes straight to
            // the error view without a request.
            if (productId != null && productId > 0) {
                productCall = api.getProductById(productId);
            } else if (productUrl != null) {
                productCall = api.getProductByUrl(productUrl);
            } else {
                showLoadError(context, productId, productUrl, null);
                return;
            }

            productCall.enqueue(new Callback<Product2>() {
                @Override
                public void onResponse(Call<Product2> call, Response<Product2> response) {
                    // A cancelled call (see onStop) is ignored completely.
                    if (call.isCanceled())
                        return;

                    if (LaunchFlags.getInstance().debugLoggingEnabled)
                        Log.d(TAG, "LoadingProduct onResponse, isSuccessful = " + response.isSuccessful());
                    hideProgressBar(ProductPageFragment8.this);

                    // On an error status, the backend's messages are parsed from the response and
                    // shown on the error view.
                    if (!response.isSuccessful()) {
                        ErrorResponse errorResponse = AppUtils.parseError(response);
                        showLoadError(context, productId, productUrl, errorResponse.getErrorMessage());
                    } else {
                        if (response.body() != null) {
                            loadedProduct = response.body();
                            Context responseContext = context;

                            // Sends the analytics event with the product's id, name, brand id and
                            // brand name, then sets the flag so a later reload does not repeat it.
                            if (!isFirebaseAnalyticsViewItemSent) {
                                Bundle bundle = new Bundle();
                                bundle.putString("content_type", "product");
                                bundle.putString("item_id", String.valueOf(loadedProduct.getId()));
                                bundle.putString("item_name", loadedProduct.getName());
                                bundle.putString("item_brand", String.valueOf(loadedProduct.getBrandId()));
                                bundle.putString("item_brand_name", loadedProduct.getBrand());
                                FilterUtils.logAnalyticsEvent(responseContext, "view_item", bundle);
                                isFirebaseAnalyticsViewItemSent = true;
                            }

                            // The product id goes into the recently viewed store for every
                            // configured style except the first one.
                            if (AppSettings.getRecentlyViewedStyle2() != AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1) {
                                cart.saveRecentlyViewed(loadedProduct.getId());
                            }

                            // These three top bar styles show the brand as the title. All other
                            // styles get the full title and the name through setTitleForMode, and
                            // every style gets the brand as the subtitle.
                            if (AppSettings.getTopBarProductPageStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_20 || AppSettings.getTopBarProductPageStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_21
                                    || AppSettings.getTopBarProductPageStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21) {
                                toolbarController.setTitle(loadedProduct.getBrand());
                            } else {
                                toolbarController.setTitleForMode(loadedProduct.getFullTitle(), loadedProduct.getName());
                            }
                            toolbarController.setSubtitle(loadedProduct.getBrand());

                            // The sale badge needs both the app setting and the product's sale
                            // flag. Its text is always set to the formatted discount percentage,
                            // even while it is hidden.
                            saleBadge.setVisibility(AppSettings.isProductShowSaleLabel() && loadedProduct.isSale() ? View.VISIBLE : View.GONE);
                            saleBadge.setText(AppUtils.formatPercent(loadedProduct.getDiscountPercentage()));
                            productTitle.setText(loadedProduct.getFullTitle() != null ? loadedProduct.getFullTitle() : "");
                            updatePrices(loadedProduct.getOriginalPrice(), loadedProduct.getPrice());
                            updateStockInfo(loadedProduct.getDeliveryTimeFrame(), loadedProduct.getVariants());
                            // Product images are turned into a URL list; with no images,
                            // showImages still leaves one entry so the pager has a page.
                            showImages(toImageUrls(loadedProduct.getImages()));

                            float averageRating = loadedProduct.getAverageRating();
                            // ratingBar is inherited from the reviews base class.
                            ratingBar.setRating(averageRating);

                            // Product options
                            setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(loadedProduct.getVariants()));
                            setInStockVisible(!FilterUtils.allVariantsUnavailable(loadedProduct.getVariants()));
                            // Options and variants are cleared and the adapter notified before
                            // refilling, so a reload never shows the previous product's options.
                            productOptions.clear();
                            productVariants.clear();
                            optionsAdapter.notifyDataSetChanged();

                            // The options list is filled only when the product has both options
                            // and variants; if either is missing or empty, it is hidden and
                            // addToCart skips the selection check.
                            if (loadedProduct.getOptions() != null && !loadedProduct.getOptions().isEmpty() &&
                                    loadedProduct.getVariants() != null && !loadedProduct.getVariants().isEmpty()) {
                                productOptions.addAll(loadedProduct.getOptions());
                                productVariants.addAll(loadedProduct.getVariants());

                                // Asks Strings.collectOptions, using the adapter, for the options
                                // to consider, and passes the result to
                                // FilterUtils.hasSingleValueOption.
                                ArrayList<ProductOption> availableOptionsIds = Strings.collectOptions(loadedProduct, optionsAdapter, loadedProduct.getOptions());
                                // The list is shown when hasSingleValueOption is false or the
                                // settings force a dropdown. In that case, if every option is
                                // single-valued, the low-stock hint is taken from the first
                                // variant.
                                if (!FilterUtils.hasSingleValueOption(availableOptionsIds, loadedProduct.getVariants()) || AppSettings.isShowDropdownForSingleVariant2()) {
                                    optionsRecyclerView.setVisibility(View.VISIBLE);
                                    if (FilterUtils.allOptionsSingleValued(loadedProduct.getOptions(), loadedProduct.getVariants())) {
                                        updateLowStockLabel(loadedProduct.getVariants().get(0));
                                    }
                                } else {
                                    // Otherwise the list is hidden only when every option is
                                    // single-valued, and Strings.sendVariants hands the options to
                                    // the adapter.
                                    optionsRecyclerView.setVisibility(FilterUtils.allOptionsSingleValued(loadedProduct.getOptions(), loadedProduct.getVariants()) ? View.GONE : View.VISIBLE);
                                    ProductOptionAdapter adapter = optionsAdapter;
                                    Strings.sendVariants(loadedProduct, loadedProduct.getOptions(), adapter);
                                }
                            } else {
                                optionsRecyclerView.setVisibility(View.GONE);
                            }

                            // Description
                            isDescriptionExpanded = false;
                            readMoreTitle.setText(AppUtils.getString(R.string.read_more));
                            if (loadedProduct.getDescriptionLength(true) == 0) {
                                descriptionWebView.setVisibility(View.GONE);
                                readMoreTitle.setVisibility(View.GONE);
                            } else {
                                if (loadedProduct.getDescriptionLength(true) > 200) {
                                    descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(responseContext, 200, true),
                                            "text/html", "UTF-8", null);
                                    descriptionWebView.setVisibility(View.VISIBLE);
                                    readMoreTitle.setVisibility(View.VISIBLE);
                                } else {
                                    descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(responseContext, 0, true),
                                            "text/html", "UTF-8", null);
                                    descriptionWebView.setVisibility(View.VISIBLE);
                                    readMoreTitle.setVisibility(View.GONE);
                                }
                            }

                            // The page heart and toolbar heart are set from the wishlist so they
                            // match the stored state after each load.
                            if(cart.isInWishlist(loadedProduct.getId())) {
                                heartIcon.setImageResource(FilterUtils.getLikedHeartIcon());
                                toolbarController.setHeartState(true);
                            } else {
                                heartIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
                                toolbarController.setHeartState(false);
                            }

                            // Specifications
                            if (loadedProduct.getSpecifications() == null || loadedProduct.getSpecifications().isEmpty()) {
                                specificationsContainer.setVisibility(View.GONE);
                            } else {
                                specificationsContainer.setVisibility(View.VISIBLE);
                            }

                            // Related products
                            isRelatedProductsLoading = false;
                            isRelatedProductsListFinished = false;
                            relatedProductsLoadingOffset = 0;
                            relatedProductsIds = null;
                            loadedRelatedProductsListSize = 0;
                            relatedProductsList.clear();
                            relatedProductsAdapter.notifyDataSetChanged();

                            if (loadedProduct.getRelatedProductsIds() == null ||
                                    loadedProduct.getRelatedProductsIds().length == 0) {
                                relatedProductsContainer.setVisibility(View.GONE);
                            } else {
                                relatedProductsContainer.setVisibility(View.VISIBLE);
                                relatedProductsIds = loadedProduct.getRelatedProductsIds();
                                // Right after the reset above, every check here passes, so the
                                // first page of up to 10 ids is requested.
                                if (!isRelatedProductsLoading && !isRelatedProductsListFinished && relatedProductsLoadingOffset == 0 &&
                                        relatedProductsIds.length != 0 && relatedProductsList.isEmpty()) {
                                    loadRelatedProducts(responseContext, relatedProductsIds, relatedProductsLoadingOffset, 10);
                                }
                            }
                        } else {
                            // A successful status with an empty body is treated like a failure and
                            // shows the error view.
                            showLoadError(context, productId, productUrl, null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<Product2> call, Throwable t) {
                    if (call.isCanceled())
                        return;

                    if (LaunchFlags.getInstance().errorLoggingEnabled)
                        Log.e(TAG, "LoadingProduct onFailure " + t.getMessage());
                    hideProgressBar(ProductPageFragment8.this);
                    showLoadError(context, productId, productUrl, null);
                }
            });
        }
    }

    /**
     * With backend messages, they are joined with a comma and line break, so {"A", "B"} shows as
     * "A," then "B" on the next line. With null, the generic loading-error text is shown. The page
     * is hidden behind the message, and the Retry snackbar calls loadProduct with the same
     * arguments.
     */
    public final void showLoadError(Context context, Long productId, String productUrl, String[] backendErrors) {
        errorMessageView.setText(backendErrors != null ? TextUtils.join(",\n", backendErrors) :
                AppUtils.getString(R.string.error_loading_data_text));
        scrollView.setVisibility(View.INVISIBLE);
        errorMessageView.setVisibility(View.VISIBLE);

        Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> loadProduct(context, productId, productUrl));
        loadErrorSnackbar = snackbar;
        snackbar.show();
    }

    /**
     * Works only if the progress bar is not yet visible, so repeated calls do not re-hide views.
     * It also clears a previous error message.
     */
    public final void showProgress() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            scrollView.setVisibility(View.INVISIBLE);
            errorMessageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static so the network callbacks can pass the fragment explicitly. It reveals the page only
     * if the bar is not already gone.
     */
    public static void hideProgressBar(ProductPageFragment8 fragment) {
        if (fragment.progressBar != null && fragment.progressBar.getVisibility() != View.GONE) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty input gives an empty list, never null, so showImages can call isEmpty on the
     * result.
     */
    public final ArrayList<String> toImageUrls(ArrayList<ProductImage> imageObjects) {
        ArrayList<String> imageUrls = new ArrayList<>();
        if (imageObjects != null && !imageObjects.isEmpty()) {
            for (ProductImage productImage : imageObjects)
                imageUrls.add(productImage.getImgUrl());
        }
        return imageUrls;
    }

    /**
     * An original price of 0 hides the struck-out price; the current price is always shown, so
     * updatePrices(0, 0) displays a formatted zero.
     */
    public final void updatePrices(double originalPriceValue, double priceValue) {
        if (originalPriceValue != 0) {
            originalPrice.setVisibility(View.VISIBLE);
            originalPrice.setText(AppUtils.formatPrice(originalPriceValue));
        } else {
            originalPrice.setVisibility(View.GONE);
        }
        price.setText(AppUtils.formatPrice(priceValue));
    }

    /**
     * If any variant has stock above 0, the in-stock delivery message is shown. If none does, the
     * out-of-stock message is shown, and if either argument is null the delivery row is hidden.
     */
    public final void updateStockInfo(DeliveryTimeFrame deliveryTimeFrame, ArrayList<ProductVariant> variants) {
        if (deliveryTimeFrame != null && variants != null) {
            for (ProductVariant variant : variants) {
                if (variant.getInStock() > 0) {
                    setStockMessage(deliveryTimeFrame, true);
                    return;
                }
            }
            setStockMessage(deliveryTimeFrame, false);
        } else {
            setStockMessage(null, false);
        }
    }

    /**
     * A message that is null, empty or only whitespace hides the delivery row instead of showing
     * blank text.
     */
    public final void setStockMessage(DeliveryTimeFrame deliveryTimeFrame, boolean isInStock) {
        if (isInStock && deliveryTimeFrame != null && deliveryTimeFrame.getInStockMessage() != null && !deliveryTimeFrame.getInStockMessage().trim().isEmpty()) {
            deliveryInfoTitle.setText(deliveryTimeFrame.getInStockMessage());
            deliveryInfoContainer.setVisibility(View.VISIBLE);
        } else if (!isInStock && deliveryTimeFrame != null && deliveryTimeFrame.getOutOfStockMessage() != null && !deliveryTimeFrame.getOutOfStockMessage().trim().isEmpty()) {
            deliveryInfoTitle.setText(deliveryTimeFrame.getOutOfStockMessage());
            deliveryInfoContainer.setVisibility(View.VISIBLE);
        } else {
            deliveryInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * An empty input becomes a single empty-string entry, so the pager and its dots keep one page.
     * The pager always jumps back to the first image without animating.
     */
    public final void showImages(ArrayList<String> images) {
        loadedImages.clear();
        if (!images.isEmpty()) {
            loadedImages.addAll(images);
        } else {
            loadedImages.add("");
        }
        imagesAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    public final void updateLowStockLabel(ProductVariant variant) {
        // Only the stock layouts at positions 1 and 2 show a low stock hint
        int stockLayout = AppSettings.getProductStockLayout().ordinal();
        if (stockLayout != 1 && stockLayout != 2) {
            inStockInfoTitle.setVisibility(View.GONE);
        } else if (variant != null && variant.getInStock() == 1) {
            inStockInfoTitle.setText(AppUtils.getString(R.string.only_1_item_in_stock));
            inStockInfoTitle.setVisibility(View.VISIBLE);
        } else if (variant != null && variant.getInStock() >= 2 && variant.getInStock() <= 3) {
            String lowStockText = AppUtils.getString(R.string.only_items_in_stock_formatted);
            inStockInfoTitle.setText(String.format(lowStockText, variant.getInStock()));
            inStockInfoTitle.setVisibility(View.VISIBLE);
        } else {
            inStockInfoTitle.setVisibility(View.GONE);
        }
    }

    public final void setInStockVisible(boolean isInStock) {
        // The label shows only when the settings enable it and the caller reports stock, and it is
        // then always green with the in-stock text.
        if (AppSettings.isShowInStockLabel() && isInStock) {
            stockTitle.setTextColor(getResources().getColor(R.color.colorGreenStock));
            stockTitle.setText(AppUtils.getString(R.string.in_stock));
            stockTitle.setVisibility(View.VISIBLE);
        } else {
            stockTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Requests one page of related products: ids from loadOffset up to loadOffset + loadCount, cut
     * off at the end of the array. If the strip already has items, a null placeholder row is
     * appended while loading; if it is empty, the full-page progress bar is used instead.
     */
    public final void loadRelatedProducts(Context context, long[] relatedProductsIds, int loadOffset, int loadCount) {
        if (!ApptonizeApplication.networkState.isConnected()) {
            Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> loadRelatedProducts(context, relatedProductsIds, loadOffset, loadCount));
            noConnectionSnackbar = snackbar;
            snackbar.show();
        } else {
            // Set before the request so other callers can tell a page is in flight; every callback
            // path clears it.
            isRelatedProductsLoading = true;
            if (!relatedProductsList.isEmpty()) {
                // The placeholder is appended via post on the list's view, so it lands after any
                // pending layout; the callbacks remove it the same way.
                relatedRecyclerView.post(() -> {
                    relatedProductsList.add(null);
                    relatedProductsAdapter.notifyItemInserted(relatedProductsList.size() - 1);
                });
            } else {
                showProgress();
            }

            // Build JSON with variable parameters
            JSONObject jsonParams = new JSONObject();
            try {
                JSONArray productIdsArray = new JSONArray();
                // Example: with 15 ids, offset 10 and count 10, indices 10 to 14 are sent and the
                // loop stops at 15, giving the body {"ids":[five ids]}.
                for (int i = 0; i < loadCount; i++) {
                    int idIndex = loadOffset + i;
                    if (idIndex < relatedProductsIds.length)
                        productIdsArray.put(relatedProductsIds[idIndex]);
                    else
                        break;
                }
                jsonParams.put("ids", productIdsArray);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // The ids go as a JSON body to the products-by-ids endpoint; if building the JSON
            // failed, the error is recorded and whatever was built is still sent.
            RequestBody jsonPayload = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    jsonParams.toString());
            relatedProductsCall = AppUtils.getApi(false).getProductsByIds(jsonPayload);
            relatedProductsCall.enqueue(new Callback<ArrayList<Product>>() {
                @Override
                public void onResponse(Call<ArrayList<Product>> call, Response<ArrayList<Product>> response) {
                    if (call.isCanceled())
                        return;

                    if (LaunchFlags.getInstance().debugLoggingEnabled)
                        Log.d(TAG, "LoadingRelatedProducts onResponse, isSuccessful = " + response.isSuccessful());
                    isRelatedProductsLoading = false;

                    // Removes the trailing placeholder when the strip already had items, otherwise
                    // hides the full-page progress bar, before looking at the result.
                    if (!relatedProductsList.isEmpty()) {
                        relatedRecyclerView.post(() -> {
                            relatedProductsList.remove(relatedProductsList.size() - 1);
                            relatedProductsAdapter.notifyItemRemoved(relatedProductsList.size());
                        });
                    } else {
                        hideProgressBar(ProductPageFragment8.this);
                    }

                    if (!response.isSuccessful()) {
                        ErrorResponse errorResponse = AppUtils.parseError(response);
                        showRelatedError(ProductPageFragment8.this, context, relatedProductsIds, loadOffset, loadCount, errorResponse.getErrorMessage());
                    } else {
                        if (response.body() != null) {
                            // Example: 15 ids, offset 10, count 10 gives offset 20, and since 20
                            // >= 15 the list is marked finished.
                            relatedProductsLoadingOffset += loadCount;
                            isRelatedProductsListFinished = relatedProductsLoadingOffset >= relatedProductsIds.length;
                            loadedRelatedProductsListSize = relatedProductsList.size() + response.body().size();

                            // The new products are appended in a posted runnable so they follow
                            // the placeholder removal queued above.
                            relatedRecyclerView.post(() -> {
                                relatedProductsList.addAll(response.body());
                                relatedProductsAdapter.notifyDataSetChanged();
                                // The strip is hidden only when paging has finished and no product
                                // at all came back.
                                if (!(relatedProductsList.isEmpty() && isRelatedProductsListFinished))
                                    return;
                                relatedProductsContainer.setVisibility(View.GONE);
                            });
                        } else {
                            showRelatedError(ProductPageFragment8.this, context, relatedProductsIds, loadOffset, loadCount, null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Product>> call, Throwable t) {
                    // Failure follows the same placeholder or progress cleanup as an error
                    // response, then shows the related-products error.
                    if (call.isCanceled())
                        return;

                    if (LaunchFlags.getInstance().errorLoggingEnabled)
                        Log.e(TAG, "LoadingRelatedProducts onFailure " + t.getMessage());
                    isRelatedProductsLoading = false;
                    if (!relatedProductsList.isEmpty()) {
                        relatedRecyclerView.post(() -> {
                            relatedProductsList.remove(relatedProductsList.size() - 1);
                            relatedProductsAdapter.notifyItemRemoved(relatedProductsList.size());
                        });
                    } else {
                        hideProgressBar(ProductPageFragment8.this);
                    }
                    showRelatedError(ProductPageFragment8.this, context, relatedProductsIds, loadOffset, loadCount, null);
                }
            });
        }
    }

    /**
     * Static and given the fragment explicitly. It shows the messages (or generic text) as a long
     * toast, hides the related strip, and offers a Retry that requests the same offset and count
     * again.
     */
    public static void showRelatedError(ProductPageFragment8 fragment, Context appContext, long[] relatedProductsIds, int loadOffset, int loadCount, String[] backendErrors) {
        Toast.makeText(appContext, (backendErrors != null ? TextUtils.join(",\n", backendErrors) :
                AppUtils.getString(R.string.error_loading_data_text)), Toast.LENGTH_LONG).show();
        fragment.relatedProductsContainer.setVisibility(View.GONE);

        Snackbar snackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> fragment.loadRelatedProducts(appContext, relatedProductsIds, loadOffset, loadCount));
        fragment.relatedErrorSnackbar = snackbar;
        snackbar.show();
    }

    /**
     * Adds the selected variant to the cart, or one more of it if the same product, variant and
     * option ids are already there. While a product with options and variants still has unselected
     * options, it only lists the missing option names in a toast.
     */
    public void addToCart(Context context, View v) {
        // Check add-to-cart conditions
        if (!productOptions.isEmpty() && !productVariants.isEmpty() && !optionsAdapter.isSelectionComplete()) {
            // Not all options selected
            Toast.makeText(context, String.format("%s: %s",
                    AppUtils.getString(R.string.please_select), TextUtils.join(", ", optionsAdapter.computeMissingOptionNames())), Toast.LENGTH_LONG).show();
        } else {
            // Prepare product info
            ArrayList<String> selectedIdsList = optionsAdapter.selectedIds;
            // The variant is looked up from the adapter's selected option ids; with no match, the
            // variant id is "" and the tax rate 0.
            ArrayList<ProductVariant> selectedVariants = optionsAdapter.findProductsByIds(selectedIdsList);
            String selectedVariantId = selectedVariants != null ? selectedVariants.get(0).getId() : "";
            double selectedVariantTax = selectedVariants != null ? selectedVariants.get(0).getTaxRate() : 0;

            // Check if product already exists in cart
            CartItem cartItem = cart.getShoppingCartItem(this.loadedProduct.getId(), selectedVariantId, selectedIdsList);
            // An existing line for the same product, variant id and option ids gets its quantity
            // raised by one; otherwise a new line is added with quantity 1 and the selected value
            // names.
            if (cartItem != null) {
                cart.updateShoppingCartQuantity(this.loadedProduct.getId(), selectedVariantId,
                        selectedIdsList, cartItem.getQuantity() + 1, true);
            } else {
                cart.addModelToShoppingCart(this.loadedProduct, selectedVariantId, selectedIdsList, optionsAdapter.computeSelectedValueNames(), selectedVariantTax, 1);
            }

            // New counts go to the toolbar badges and the activity, then a short snackbar offers
            // to open the cart.
            toolbarController.setCounts(cart.getWishlistCount(), cart.getShoppingCartCount());
            filterListener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());

            Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_item_added_to_cart), Snackbar.LENGTH_SHORT);
            snackbar.setAction(AppUtils.getString(R.string.snackbar_open), view -> filterListener.onProductPageCartClick());
            cartSnackbar = snackbar;
            snackbar.show();
        }
    }

    // =========================================================================================
    // Dynamic links
    // ========================================================================================

    public void createShareLink(LayoutInflater inflater) {
        final Context context = inflater.getContext();

        String domain = AppSettings.getDynamicLinkDomain2();
        // The share needs a configured link domain; when it is empty, only a toast is shown.
        if (domain.isEmpty()) {
            Toast.makeText(context, AppUtils.getString(R.string.error_fdl_domain_missing), Toast.LENGTH_SHORT).show();
        } else {
            if (!ApptonizeApplication.networkState.isConnected()) {
                AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_LONG).show();
            } else {
                // Nothing happens when no product is loaded or its website URL cannot be turned
                // into a Uri.
                Uri websiteUri = loadedProduct != null ? FilterUtils.buildUri(loadedProduct.getWebsiteUrl(), true) : null;
                if(websiteUri != null) {
                    Uri imageUri = null;

                    // The first product image, if any, becomes the link preview image; otherwise
                    // Uri.EMPTY is passed.
                    if (loadedProduct.getImages() != null && !loadedProduct.getImages().isEmpty()) {
                        imageUri = FilterUtils.buildUri(loadedProduct.getImages().get(0).getImgUrl(), true);
                    }

                    // Build the long dynamic link
                    DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                            .setLink(websiteUri)
                            .setDomainUriPrefix(domain)
                            .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                            .setIosParameters(new DynamicLink.IosParameters.Builder(AppSettings.getDynamicLinkIosIbi2())
                                    .setAppStoreId(AppSettings.getDynamicLinkIosIsi2())
                                    .build())
                            .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                                    .setTitle(loadedProduct.getFullTitle())
                                    .setDescription(loadedProduct.getShortDescription())
                                    .setImageUrl(imageUri == null ? Uri.EMPTY : imageUri)
                                    .build())
                            .buildDynamicLink();

                    String dialogTitle = AppUtils.getString(R.string.please_wait);
                    String dialogMessage = AppUtils.getString(R.string.creating_short_link);
                    // The dialog is shown only if it is not already up, so repeated long-presses
                    // do not stack titles.
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.setTitle(dialogTitle);
                        progressDialog.setMessage(dialogMessage);
                        progressDialog.show();
                    }

                    // Shorten the link, then share it
                    Task<ShortDynamicLink> shortLinkTask = FirebaseDynamicLinks.getInstance().createDynamicLink()
                            .setLongLink(dynamicLink.getUri())
                            .buildShortDynamicLink(ShortDynamicLink.Suffix.UNGUESSABLE);
                    // Shortening uses an unguessable suffix, and the result is handled on the main
                    // thread so the callback can touch views and dialogs.
                    shortLinkTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD,
                            task -> onShortLinkCreated(context, dynamicLink, task));
                }
            }
        }
    }

    /**
     * Skips everything, including dismissing the dialog, once the activity is detached. On success
     * it shares the short link; on failure it shows a toast and shares the long link.
     */
    public void onShortLinkCreated(Context context, DynamicLink dynamicLink, Task<ShortDynamicLink> task) {
        if (filterListener != null) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (task.isSuccessful()) {
                Uri shortLink = task.getResult().getShortLink();
                task.getResult().getPreviewLink();
                shareLink(context, shortLink.toString());
            } else {
                // Fall back to the long dynamic link
                Toast.makeText(context, AppUtils.getString(R.string.error_creating_short_link),
                        Toast.LENGTH_SHORT).show();
                shareLink(context, dynamicLink.getUri().toString());
            }
        }
    }

    /**
     * Logs a "share" analytics event with the product id and name when a product is loaded, then
     * opens the system chooser with the link as plain text.
     */
    public final void shareLink(Context context, String shortLink) {
        // Track the 'share' analytics event
        if (loadedProduct != null) {
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "product");
            bundle.putString("item_id", String.valueOf(loadedProduct.getId()));
            bundle.putString("item_name", loadedProduct.getName());
            FilterUtils.logAnalyticsEvent(context, "share", bundle);
        }

        // Build a sharing intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shortLink);

        startActivity(Intent.createChooser(intent, AppUtils.getString(R.string.share_with)));
    }

    // =========================================================================================
    // Listeners
    // =========================================================================================

    @Override
    public void onImageClick(ArrayList<String> images, int selectedImage) {
        // Opens the full-screen viewer at the tapped image. When the viewer reports a position,
        // the pager scrolls there with animation, so both stay on the same image.
        ImageViewerDialog dialog = ImageViewerDialog.newInstance(images, selectedImage);
        dialog.listener = position -> viewPager.setCurrentItem(position, true);
        FragmentTransaction t = getFragmentManager().beginTransaction();
        t.add(dialog, ImageViewerDialog.class.getSimpleName());
        t.commit();
    }

    @Override
    public void onMenuUpdated(ProductVariant selectedVariant, boolean showImage) {
        // With no variant selected, the price shows 0 with no original price, the stock hints
        // clear, and the cart button and in-stock label turn off. The product's images come back
        // unless showImage is set.
        if (selectedVariant == null) {
            // No variant selected: clear price information and disable the add-to-cart button
            updatePrices(0, 0);
            updateLowStockLabel(null);
            setStockMessage(null, false);
            if (!showImage) {
                showImages(toImageUrls(loadedProduct.getImages()));
            }
            setCartButtonState(addToCartButton, false);
            setInStockVisible(false);
        } else {
            updatePrices(selectedVariant.getOriginalPrice(), selectedVariant.getPrice());

            // The low-stock count is shown only when every option is single-valued.
            if (FilterUtils.allOptionsSingleValued(loadedProduct.getOptions(), loadedProduct.getVariants())) {
                updateLowStockLabel(selectedVariant);
            } else {
                updateLowStockLabel(null);
            }
            // The delivery message follows the chosen variant's stock rather than the whole
            // product's.
            setStockMessage(loadedProduct.getDeliveryTimeFrame(), selectedVariant.getInStock() > 0);

            // When showImage is false, the pager shows only the variant's own image if it resolves
            // to a Uri, and otherwise all product images.
            if (!showImage) {
                if (selectedVariant.getImage() != null) {
                    Uri imageUri = FilterUtils.buildUri(selectedVariant.getImage().getImg(), true);
                    if (imageUri != null) {
                        showImages(new ArrayList<>(Collections.singletonList(imageUri.toString())));
                    } else {
                        showImages(toImageUrls(loadedProduct.getImages()));
                    }
                } else {
                    showImages(toImageUrls(loadedProduct.getImages()));
                }
            }
            // A variant can be added to the cart when it has stock or accepts backorders;
            // otherwise the button and the in-stock label turn off.
            if (selectedVariant.getInStock() > 0 || selectedVariant.isBackorder()) {
                setCartButtonState(addToCartButton, true);
                setInStockVisible(true);
            } else {
                setCartButtonState(addToCartButton, false);
                setInStockVisible(false);
            }
        }
    }

    @Override
    public void onMenuSave(String selectedLabels, String attributeMaterials, ArrayList<String> allLabels, ArrayList<String> selectedIdsList, ArrayList<String> attributeMaterialsList, boolean isSelectionCompleted) {
        // Only when both the callback and the adapter report an incomplete selection, it previews
        // the first variant matching the partial selection. It shows that variant's image if it
        // resolves, otherwise the product images; a null match changes nothing.
        if (!isSelectionCompleted && !optionsAdapter.isSelectionComplete()) {
            ArrayList<ProductVariant> selectedVariants = FilterUtils.filterVariantsByOptions(optionsAdapter.productOptions, selectedIdsList);
            if (selectedVariants != null) {
                if (selectedVariants.get(0).getImage() != null) {
                    Uri imageUri = FilterUtils.buildUri(selectedVariants.get(0).getImage().getImg(), true);
                    if (imageUri != null)
                        showImages(new ArrayList<>(Collections.singletonList(imageUri.toString())));
                    else
                        showImages(toImageUrls(loadedProduct.getImages()));
                } else {
                    showImages(toImageUrls(loadedProduct.getImages()));
                }
            }
        }
    }

    /**
     * Returns the page to product-level values: the product's prices, the delivery message across
     * all variants, all images, and cart and stock state from whether any variant is available.
     */
    @Override
    public void onMenuAdd(String selectedLabels, String attributeMaterials, ArrayList<String> allLabels, ArrayList<String> selectedIdsList, ArrayList<String> attributeMaterialsList) {
        updatePrices(loadedProduct.getOriginalPrice(), loadedProduct.getPrice());
        updateLowStockLabel(null);
        updateStockInfo(loadedProduct.getDeliveryTimeFrame(), loadedProduct.getVariants());
        showImages(toImageUrls(loadedProduct.getImages()));
        setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(loadedProduct.getVariants()));
        setInStockVisible(!FilterUtils.allVariantsUnavailable(loadedProduct.getVariants()));
    }

    /**
     * Gives the option adapter the loaded product; this is null until the first product response
     * arrives.
     */
    @Override
    public Product2 getProduct() {
        return loadedProduct;
    }

    /**
     * Wishlist toggle for a related product card. It stores a Product, unlike the page heart's
     * Product2, then pushes the new counts to the toolbar and the activity.
     */
    @Override
    public void toggleWishlist(Product product) {
        if (cart.isInWishlist(product.getId())) {
            cart.removeFromWishlist(product.getId());
        } else {
            cart.addProductToWishlist(product);
        }
        toolbarController.setCounts(cart.getWishlistCount(), cart.getShoppingCartCount());
        filterListener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());
    }

    /**
     * Lets the related adapter mark hearts from the same local wishlist store.
     */
    @Override
    public boolean isInWishlist(long filterId) {
        return cart.isInWishlist(filterId);
    }

    /**
     * Opening a related product is left to the activity.
     */
    @Override
    public void openProduct(long id) {
        filterListener.openProduct(id);
    }

    /**
     * The toolbar callbacks from here down only forward the click to the activity's matching
     * product-page handler.
     */
    @Override
    public void onSearchClick() {
        filterListener.onProductPageSearchClick();
    }

    @Override
    public void onMenuClick() {
        filterListener.onProductsMenuClick();
    }

    @Override
    public void onWishlistClick() {
        filterListener.onProductPageWishlistClick();
    }

    @Override
    public void onBackClick() {
        filterListener.onProductPageBack();
    }

    @Override
    public void onCartClick() {
        filterListener.onProductPageCartClick();
    }
}
