/*
 * Shows one shop product page. On every resume it fetches the product by id or by URL through the
 * shop API, then fills the image pager, prices, sale, stock and delivery labels, option selectors,
 * video and specification rows from the response, and pages in related products ten ids at a time.
 * The hosting activity, cast to FilterListener in onAttach, receives navigation events and
 * wishlist and cart counts, while a local EnterpriseDbHelper stores wishlist, cart and recently
 * viewed entries. Option changes come back through the menu callbacks, which switch prices, images
 * and the add-to-cart state to the chosen variant. Sharing builds a Firebase Dynamic Link and
 * shortens it before the system share sheet opens.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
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
import shop.model.ErrorResponse;
import shop.model.Product;
import shop.model.Product2;
import app.ui.screens.HtmlDialogFragment;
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
import nl.galnenia.galnenia.app.widget.HackScrollView;
import nl.galnenia.galnenia.app.widget.ViewPagerVertical;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for its own adapters and toolbar. Image taps, option changes,
 * related-product wishlist toggles and toolbar buttons all land here, and most of them are
 * forwarded to filterListener, which holds the host activity from onAttach until onDetach.
 */
public class ProductFragment extends ProductReviewsFragment implements StringListListener, SelectionListener,
        MenuEditListener, ToolbarView.ToolbarListener {
    /**
     * Log tag for the debug and error lines written from the Retrofit callbacks when the
     * LaunchFlags switches allow it.
     */
    public static final String TAG = ProductFragment.class.getSimpleName();

    /**
     * Request key for the product. loadProduct uses it only when it is above zero; otherwise it
     * falls back to productUrl.
     */
    public long productId;
    /**
     * Alternative request key, used only when productId is null or not positive.
     */
    public String productUrl;
    /**
     * Stays null until the first successful product response. The share, wishlist, description and
     * option handlers all read it.
     */
    public Product2 loadedProduct;
    /**
     * Ids taken from the loaded product. relatedProductsOffset is an index into this array when
     * pages are requested.
     */
    public long[] relatedProductsIds;
    /**
     * The same list object is handed to imageAdapter, so showImages changes it in place and then
     * notifies the adapter instead of replacing it.
     */
    public ArrayList<String> productImages;
    /**
     * Shared by reference with optionsAdapter. addToCart treats the product as having options only
     * when both this list and productVariants are non-empty.
     */
    public ArrayList<Product2.ProductOption> productOptions;
    public ArrayList<Product2.ProductVariant> productVariants;
    /**
     * Count of related items after the latest page: the list size at response time plus the number
     * of items in the response body.
     */
    public int loadedRelatedProductsListSize = 0;
    /**
     * The adapter's backing list. While a later page loads, its last element is a null
     * placeholder, which the response callbacks remove again.
     */
    public ArrayList<Product> relatedProducts;
    /**
     * Index of the next id to request. Each successful page adds the requested count, even when
     * the server returns fewer items.
     */
    public int relatedProductsOffset = 0;
    /**
     * True from the start of a related request until either callback runs or onPause cancels the
     * request.
     */
    public boolean isRelatedProductsLoading = false;
    /**
     * Set once relatedProductsOffset has reached or passed the length of the id array.
     */
    public boolean isRelatedProductsFinished = false;
    /**
     * Makes sure the analytics view_item event is logged once per fragment instance. It is saved
     * to the bundle so a recreated fragment does not log it again.
     */
    public boolean isViewItemSent = false;
    public ToolbarView toolbar;
    public FilterListener filterListener;

    public FragmentActivity activity;
    public CoordinatorLayout coordinatorLayout;
    public EnterpriseDbHelper cart;
    public RelativeLayout parentLayout;
    public HackScrollView scrollView;
    public ConstraintLayout viewPagerContainer;
    public ViewPagerVertical viewPager;
    public ProductImagePagerAdapter imageAdapter;
    public PageIndicatorView pageIndicator;
    public FloatingActionButton shareFab;
    public FloatingActionButton infoFab;
    public FloatingActionButton likeFab;
    public TextView saleBadge;
    public TextView productTitle;
    public TextView stockTitle;
    public TextView originalPrice;
    public TextView price;
    public RecyclerView optionsRecyclerView;
    public ProductOptionAdapter optionsAdapter;
    public Button addToCartButton;
    public YouTubePlayerView youTubePlayerView;
    public LinearLayout deliveryTimeFrameContainer;
    public TextView deliveryTimeFrameTitle;
    public RelativeLayout specificationsContainer;
    public TextView specificationsTitle;
    public ImageView specificationsIcon;
    public TextView customerReviewsTitle;
    public ImageView customerReviewsIcon;
    public LinearLayout relatedProductsContainer;
    public TextView relatedTitle;
    public TextView relatedSeeAlsoTitle;
    public RecyclerView relatedRecyclerView;
    public RelatedProductAdapter relatedAdapter;
    public TextView errorMessage;
    public ProgressBar progressBar;
    /**
     * Spinner dialog shown only while a share link is being shortened.
     */
    public LoadingDialog progressDialog;
    /**
     * The snackbars are kept in fields so that onPause can dismiss any that are still showing.
     * Each one is replaced every time it is shown again.
     */
    public Snackbar noConnectionSnackbar;
    public Snackbar cartSnackbar;
    public Snackbar loadErrorSnackbar;
    public Snackbar relatedErrorSnackbar;
    /**
     * The live requests are kept so that onPause can cancel them. Their callbacks check isCanceled
     * and then leave the views alone.
     */
    public Call<Product2> productCall;
    public Call<ArrayList<Product>> relatedCall;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        try {
            // The chained assignment makes the inherited reviewsPresenter and filterListener refer
            // to the same activity object.
            this.reviewsPresenter = this.filterListener = (FilterListener) getActivity();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity().toString() +
                    " must implement " + FilterListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment takes everything from the saved bundle, using the keys written in
        // onSaveInstanceState. A new fragment reads only the product key from its arguments.
        if (savedInstanceState != null) {
            productId = savedInstanceState.getLong("productId");
            productUrl = savedInstanceState.getString("productUrl");
            loadedProduct = savedInstanceState.getParcelable("loadedProduct");
            productImages = savedInstanceState.getStringArrayList("productImages");
            relatedProductsIds = savedInstanceState.getLongArray("relatedProductsIds");
            productOptions = savedInstanceState.getParcelableArrayList("productOptions");
            productVariants = savedInstanceState.getParcelableArrayList("productVariants");
            loadedRelatedProductsListSize = savedInstanceState.getInt("loadedRelatedProductsListSize");
            // The bundle stores only a random key. The related list itself is read back from
            // CacheManager under that key.
            relatedProducts = CacheManager.loadList(savedInstanceState.getString("loadedRelatedProducts-uuid"),
                    Product.CREATOR);
            relatedProductsOffset = savedInstanceState.getInt("relatedProductsLoadingOffset");
            isRelatedProductsLoading = savedInstanceState.getBoolean("isRelatedProductsLoading");
            isRelatedProductsFinished = savedInstanceState.getBoolean("isRelatedProductsListFinished");
            isViewItemSent = savedInstanceState.getBoolean("isFirebaseAnalyticsViewItemSent");
        } else {
            // A new fragment must have arguments. When the productId key is missing, getLong
            // returns 0, and loadProduct then falls back to productUrl.
            if (getArguments() == null) {
                throw new IllegalArgumentException("getArguments() == null");
            }
            productId = getArguments().getLong("productId");
            productUrl = getArguments().getString("productUrl");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tells the host that the product page is visible before any view is built.
        filterListener.onProductPageShown();
        View rootView = inflater.inflate(nl.galnenia.galnenia.R.layout.fragment_productpage_4, container, false);
        // A new database helper is created for each view. Every later wishlist and cart call in
        // this class goes through it.
        cart = new EnterpriseDbHelper(inflater.getContext());

        ToolbarView.Builder builder = new ToolbarView.Builder();
        builder.container = rootView.findViewById(nl.galnenia.galnenia.R.id.toolbar_container);
        builder.contentView = rootView.findViewById(nl.galnenia.galnenia.R.id.productpage_scroll_view);
        builder.inflater = inflater;
        builder.context = inflater.getContext();
        builder.type = AppSettings.getTopBarProductPageStyle();
        builder.mode = ToolbarView.ToolbarMode.PRODUCT;
        builder.wishlistCount = cart.getWishlistCount();
        builder.cartCount = cart.getShoppingCartCount();
        builder.listener = this;
        // A long press on the toolbar starts the same share flow as the share button.
        builder.longClickListener = () -> shareProduct(inflater.getContext());
        // The toolbar heart does nothing before a product has loaded. Otherwise it toggles the
        // wishlist entry, keeps the floating heart and the toolbar heart in step, and pushes the
        // new counts to the toolbar and the host.
        builder.heartListener = () -> {
            if (loadedProduct == null) {
                return;
            }
            if (cart.isInWishlist(loadedProduct.getId())) {
                cart.removeFromWishlist(loadedProduct.getId());
                likeFab.setImageResource(FilterUtils.getEmptyHeartIcon());
                toolbar.setHeartState(false);
            } else {
                cart.addModelToWishlist(loadedProduct);
                likeFab.setImageResource(FilterUtils.getLikedHeartIcon());
                toolbar.setHeartState(true);
            }
            toolbar.setCounts(cart.getWishlistCount(), cart.getShoppingCartCount());
            filterListener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());
        };
        toolbar = new ToolbarView(builder);

        // The page header is built only when a product header style is configured. Its taps open
        // page blocks through the host.
        if (AppSettings.getProductHeaderStyle() != null) {
            ListHeader.Builder listHeaderBuilder = new ListHeader.Builder();
            listHeaderBuilder.parent = rootView.findViewById(nl.galnenia.galnenia.R.id.page_header_container);
            listHeaderBuilder.inflater = inflater;
            listHeaderBuilder.context = inflater.getContext();
            listHeaderBuilder.type = AppSettings.getProductHeaderStyle();
            listHeaderBuilder.style = ListHeader.HeaderStyle.PRODUCT;
            listHeaderBuilder.listener = type -> filterListener.openPageBlock(type);
            listHeaderBuilder.item = AppUtils.getCustomContent().getHeaderStyleProductPageHeader();
            new ListHeader(listHeaderBuilder);
        }

        // The coordinator comes from the activity, not from this view. Every snackbar in this
        // class is anchored to it.
        coordinatorLayout = getActivity().findViewById(nl.galnenia.galnenia.R.id.fragment_coordinator_layout);

        parentLayout = rootView.findViewById(nl.galnenia.galnenia.R.id.parent_layout);
        scrollView = rootView.findViewById(nl.galnenia.galnenia.R.id.productpage_scroll_view);
        viewPagerContainer = rootView.findViewById(nl.galnenia.galnenia.R.id.view_pager_container);
        viewPager = rootView.findViewById(nl.galnenia.galnenia.R.id.view_pager);
        pageIndicator = rootView.findViewById(nl.galnenia.galnenia.R.id.view_pager_dots_indicator);
        shareFab = rootView.findViewById(nl.galnenia.galnenia.R.id.share_fab);
        infoFab = rootView.findViewById(nl.galnenia.galnenia.R.id.info_fab);
        likeFab = rootView.findViewById(nl.galnenia.galnenia.R.id.like_fab);
        saleBadge = rootView.findViewById(nl.galnenia.galnenia.R.id.sale_badge);
        productTitle = rootView.findViewById(nl.galnenia.galnenia.R.id.product_title);
        stockTitle = rootView.findViewById(nl.galnenia.galnenia.R.id.stock_title);
        originalPrice = rootView.findViewById(nl.galnenia.galnenia.R.id.original_price);
        price = rootView.findViewById(nl.galnenia.galnenia.R.id.price);
        optionsRecyclerView = rootView.findViewById(nl.galnenia.galnenia.R.id.product_options_recyclerview);
        addToCartButton = rootView.findViewById(nl.galnenia.galnenia.R.id.add_to_cart);
        youTubePlayerView = rootView.findViewById(nl.galnenia.galnenia.R.id.youtube_player_view);
        deliveryTimeFrameContainer = rootView.findViewById(nl.galnenia.galnenia.R.id.deliverytimeframe_info_container);
        deliveryTimeFrameTitle = rootView.findViewById(nl.galnenia.galnenia.R.id.deliverytimeframe_info_title);
        specificationsContainer = rootView.findViewById(nl.galnenia.galnenia.R.id.specifications_container);
        specificationsTitle = rootView.findViewById(nl.galnenia.galnenia.R.id.specifications_title);
        specificationsIcon = rootView.findViewById(nl.galnenia.galnenia.R.id.specifications_next_icon);
        customerReviewsTitle = rootView.findViewById(nl.galnenia.galnenia.R.id.customer_reviews_title);
        customerReviewsIcon = rootView.findViewById(nl.galnenia.galnenia.R.id.customer_reviews_next_icon);
        relatedProductsContainer = rootView.findViewById(nl.galnenia.galnenia.R.id.related_products_container);
        relatedTitle = rootView.findViewById(nl.galnenia.galnenia.R.id.related_title);
        relatedSeeAlsoTitle = rootView.findViewById(nl.galnenia.galnenia.R.id.related_see_also_title);
        relatedRecyclerView = rootView.findViewById(nl.galnenia.galnenia.R.id.related_recyclerview);
        errorMessage = rootView.findViewById(nl.galnenia.galnenia.R.id.error_message);
        progressBar = rootView.findViewById(nl.galnenia.galnenia.R.id.progress_bar);

        Context context = inflater.getContext();

        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        specificationsIcon.setImageResource(FilterUtils.getTriangularRightIcon());
        customerReviewsIcon.setImageResource(FilterUtils.getTriangularRightIcon());
        likeFab.setImageResource(FilterUtils.getEmptyHeartIcon());
        infoFab.setImageResource(FilterUtils.getInfoIcon());
        shareFab.setImageResource(FilterUtils.getShareIcon());
        // Rewrites the container constraints so the image pager is always square, whatever
        // dimension ratio the layout gives it.
        ConstraintSet set = new ConstraintSet();
        set.clone(viewPagerContainer);
        set.setDimensionRatio(nl.galnenia.galnenia.R.id.view_pager, "1:1");
        set.applyTo(viewPagerContainer);
        saleBadge.setBackgroundColor(AppSettings.getSaleLabelColor(context));
        pageIndicator.setSelectedColor(AppSettings.getMainColor(context));

        FontManager manager = FontManager.getInstance();
        Context fragmentContext = inflater.getContext();
        FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;
        FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;
        // Lets the YouTube player follow this fragment's lifecycle, so it pauses and releases
        // together with the fragment.
        getLifecycle().addObserver(youTubePlayerView);

        relatedTitle.setText(AppUtils.getString(nl.galnenia.galnenia.R.string.also_something_for_you));
        relatedSeeAlsoTitle.setText(AppUtils.getString(nl.galnenia.galnenia.R.string.see_also));
        customerReviewsTitle.setText(AppUtils.getString(nl.galnenia.galnenia.R.string.customer_reviews));
        specificationsTitle.setText(AppUtils.getString(nl.galnenia.galnenia.R.string.specifications));
        stockTitle.setText(AppUtils.getString(nl.galnenia.galnenia.R.string.in_stock));
        // Until a product loads, the add-to-cart button starts enabled and the stock label starts
        // visible, provided the stock label setting is on.
        setCartButtonState(addToCartButton, true);
        showInStock(true);

        saleBadge.setTypeface(manager.getTypeface(regular, fragmentContext));
        productTitle.setTypeface(manager.getTypeface(semiBold, fragmentContext));
        stockTitle.setTypeface(manager.getTypeface(FontManager.FontWeight.BOLD, fragmentContext));
        originalPrice.setTypeface(manager.getTypeface(semiBold, fragmentContext));
        price.setTypeface(manager.getTypeface(semiBold, fragmentContext));
        addToCartButton.setTypeface(manager.getTypeface(semiBold, fragmentContext));
        deliveryTimeFrameTitle.setTypeface(manager.getTypeface(regular, fragmentContext));
        specificationsTitle.setTypeface(manager.getTypeface(semiBold, fragmentContext));
        customerReviewsTitle.setTypeface(manager.getTypeface(semiBold, fragmentContext));
        relatedTitle.setTypeface(manager.getTypeface(semiBold, fragmentContext));
        relatedSeeAlsoTitle.setTypeface(manager.getTypeface(regular, fragmentContext));
        errorMessage.setTypeface(manager.getTypeface(regular, fragmentContext));

        scrollView.setViewpagerId(nl.galnenia.galnenia.R.id.view_pager);
        // Hides the delivery message container until a product with a delivery time frame arrives.
        showStockMessage(null, false);

        progressDialog = new LoadingDialog(fragmentContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);

        // Replaces any image list restored in onCreate with a new empty one. The pager is filled
        // again when onResume reloads the product.
        productImages = new ArrayList<>();
        imageAdapter = new ProductImagePagerAdapter(fragmentContext, productImages,
                this);
        viewPager.setAdapter(imageAdapter);
        viewPager.setCurrentItem(0, false);
        // Keeps one page on each side of the current image alive while swiping.
        viewPager.setOffscreenPageLimit(1);
        pageIndicator.setViewPager(viewPager);

        // These also replace the lists restored in onCreate. setData clears them and fills them
        // again for every product it receives.
        productOptions = new ArrayList<>();
        productVariants = new ArrayList<>();
        optionsAdapter = new ProductOptionAdapter(activity.getSupportFragmentManager(),
                productOptions, productVariants, PageType.PRODUCT_PAGE,this);
        optionsRecyclerView.setAdapter(optionsAdapter);
        optionsRecyclerView.setItemAnimator(null);
        optionsRecyclerView.setLayoutManager(new LinearLayoutManager(optionsRecyclerView.getContext(),
                LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is turned off so the option list scrolls together with the outer scroll
        // view.
        optionsRecyclerView.setNestedScrollingEnabled(false);
        DividerStyle optionsDivider = DividerStyle.DIVIDER_3;
        optionsRecyclerView.addItemDecoration(new DividerDecoration(fragmentContext, optionsDivider.color,
                optionsDivider.size, optionsDivider.size));

        // This new list becomes the related adapter's backing list. setData and the paging
        // callbacks change it in place.
        relatedProducts = new ArrayList<>();
        relatedAdapter = new RelatedProductAdapter(fragmentContext, relatedProducts, false,
                AppSettings.getProductImageResizing(),
                AppSettings.getProductImageRatio(), this);
        relatedRecyclerView.setAdapter(relatedAdapter);
        relatedRecyclerView.setItemAnimator(null);
        // Related products scroll horizontally. The scroll listener receives this fragment and can
        // ask for further pages.
        relatedRecyclerView.setLayoutManager(new LinearLayoutManager(relatedRecyclerView.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        DividerStyle relatedDivider = DividerStyle.DIVIDER_2;
        relatedRecyclerView.addItemDecoration(new DividerDecoration(fragmentContext, relatedDivider.color,
                relatedDivider.size, relatedDivider.size));
        relatedRecyclerView.addOnScrollListener(new CatalogScrollListener(this, fragmentContext));

        shareFab.setOnClickListener(view -> shareProduct(fragmentContext));
        infoFab.setOnClickListener(view -> openDescription(fragmentContext, view));
        // Does the same wishlist toggle as the toolbar heart, but without the check for a product
        // that has not loaded yet.
        likeFab.setOnClickListener(view -> {
            if (cart.isInWishlist(loadedProduct.getId())) {
                cart.removeFromWishlist(loadedProduct.getId());
                likeFab.setImageResource(FilterUtils.getEmptyHeartIcon());
                toolbar.setHeartState(false);
            } else {
                cart.addModelToWishlist(loadedProduct);
                likeFab.setImageResource(FilterUtils.getLikedHeartIcon());
                toolbar.setHeartState(true);
            }
            toolbar.setCounts(cart.getWishlistCount(), cart.getShoppingCartCount());
            filterListener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());
        });
        addToCartButton.setOnClickListener(view -> addToCart(fragmentContext, view));
        // The specifications row is shown only when the loaded product has a non-empty
        // specifications list (set in setData).
        specificationsContainer.setOnClickListener(view ->
                filterListener.showSpecifications(loadedProduct.getSpecifications()));
        relatedSeeAlsoTitle.setOnClickListener(view -> {
            // Opens the full related list only when the product supplied related ids.
            if (relatedProductsIds != null && relatedProductsIds.length > 0) {
                filterListener.onRelatedProductsClick(relatedProductsIds);
            }
        });

        // Syncs the host with the stored wishlist and cart counts each time the view is created.
        filterListener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties Glide's in-memory image cache when the view goes away. Images cached on disk are
        // not affected.
        Glide.get(getActivity()).clearMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The product is fetched again on every resume. Coming back to the page therefore runs
        // setData again, which also resets and reloads the related products.
        loadProduct(activity, productId, productUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here means the callbacks return early. The loading flag is cleared by hand,
        // because the related callbacks that would clear it no longer get that far.
        if (productCall != null) {
            productCall.cancel();
        }
        if (relatedCall != null) {
            relatedCall.cancel();
            isRelatedProductsLoading = false;
        }
        if (noConnectionSnackbar != null) {
            noConnectionSnackbar.dismiss();
        }
        if (cartSnackbar != null) {
            cartSnackbar.dismiss();
        }
        if (loadErrorSnackbar != null) {
            loadErrorSnackbar.dismiss();
        }
        if (relatedErrorSnackbar != null) {
            relatedErrorSnackbar.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so that onDynamicLinkComplete can tell that the fragment has left its
        // activity.
        this.filterListener = null;
    }

    /**
     * Shows the progress bar and requests the product, then hands a successful body to setData. An
     * empty body, an error response and a network failure all lead to showLoadError, whose retry
     * calls this method again with the same arguments.
     */
    public final void loadProduct(Context context, Long productId, String productUrl) {
        // When offline, no request is made. An indefinite snackbar offers a retry that calls this
        // method again.
        if (!ApptonizeApplication.NetworkState.isConnected()){
            noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout,
                    AppUtils.getString(nl.galnenia.galnenia.R.string.snackbar_no_connection),
                    Snackbar.LENGTH_INDEFINITE);
            noConnectionSnackbar.setAction(AppUtils.getString(nl.galnenia.galnenia.R.string.snackbar_retry),
                    view -> loadProduct(context, productId, productUrl));
            noConnectionSnackbar.show();
            return;
        }
        showLoading();
        ShopApi api = AppUtils.getShopApi(false);
        // Picks the request key. For example, id 42 requests by id, while id 0 with URL "a"
        // requests by URL. With no usable id and a null URL, the error view is shown without any
        // request.
        if (productId != null && productId > 0) {
            productCall = api.getProductById(productId);
        } else if (productUrl != null) {
            productCall = api.getProductByUrl(productUrl);
        } else {
            showLoadError(context, productId, productUrl, null);
            return;
        }
        // Both callbacks return early when call.isCanceled() is true, before any views are touched.
        productCall.enqueue(new Callback<Product2>() {
            @Override
            public void onResponse(Call<Product2> call, Response<Product2> response) {
                if (call.isCanceled()) {
                    return;
                }
                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String logMessage = "LoadingProduct onResponse, isSuccessful = " + response.isSuccessful();
                if (launchFlags.debugLoggingEnabled) {
                    Log.d(TAG, logMessage);
                }
                // The spinner is hidden before the response is checked, so both the success path
                // and the error path start with the content visible.
                hideLoading();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        loadedProduct = response.body();

                        // The first successful load logs view_item with the product's id, name and
                        // brand. Reloads on later resumes skip it because the flag stays set.
                        if(!isViewItemSent) {
                            Bundle bundle = new Bundle();
                            bundle.putString("content_type", "product");
                            bundle.putString("item_id", String.valueOf(loadedProduct.getId()));
                            bundle.putString("item_name", loadedProduct.getName());
                            bundle.putString("item_brand", String.valueOf(loadedProduct.getBrandId()));
                            bundle.putString("item_brand_name", loadedProduct.getBrand());
                            FilterUtils.logAnalyticsEvent(context, "view_item",
                                    bundle);
                            isViewItemSent = true;
                        }

                        // Recently viewed ids are stored for every configured style except
                        // RECENTLY_VIEWED_1.
                        if (AppSettings.getRecentlyViewedStyle() !=
                                AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1) {
                            cart.saveRecentlyViewed(loadedProduct.getId());
                        }
                        setData(context, loadedProduct);
                    } else {
                        showLoadError(context, productId, productUrl, null);
                    }
                } else {
                    // A non-2xx response is parsed into an ErrorResponse, and its messages are
                    // passed on to the error view.
                    ErrorResponse errorResponse = AppUtils.parseError(response);
                    showLoadError(context, productId, productUrl, errorResponse.getErrorMessage());
                }
            }

            @Override
            public void onFailure(Call<Product2> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String logMessage = "LoadingProduct onFailure " + t.getMessage();
                if (launchFlags.errorLoggingEnabled) {
                    Log.e(TAG, logMessage);
                }
                hideLoading();
                showLoadError(context, productId, productUrl, null);
            }
        });
    }

    /**
     * Hides the product content, shows the error text in its place, and offers a retry snackbar
     * that runs loadProduct again with the same key.
     */
    public final void showLoadError(Context context, Long productId, String productUrl,
                               String[] errorMessages) {
        // With no messages, a generic loading error is shown. Otherwise the messages are joined
        // with a comma and a line break, so ["Not found", "Retry later"] becomes two lines.
        errorMessage.setText(
                errorMessages == null? AppUtils.getString(nl.galnenia.galnenia.R.string.error_loading_data_text) :
                        TextUtils.join(",\n", errorMessages)
        );
        scrollView.setVisibility(View.INVISIBLE);
        errorMessage.setVisibility(View.VISIBLE);

        loadErrorSnackbar = AppUtils.makeSnackbar(coordinatorLayout,
                AppUtils.getString(nl.galnenia.galnenia.R.string.snackbar_request_cannot_be_processed),
                Snackbar.LENGTH_INDEFINITE);
        loadErrorSnackbar.setAction(AppUtils.getString(nl.galnenia.galnenia.R.string.snackbar_retry),
                view -> loadProduct(context, productId, productUrl));
        loadErrorSnackbar.show();
    }

    /**
     * Fills every view from one product response, then resets the related paging state and
     * requests the first page of related items. Option and variant lists are cleared before they
     * are refilled, so nothing from an earlier load remains.
     */
    private void setData(Context context, Product2 product) {
        Context fragmentContext = context;
        // The three listed top bar styles show only the brand as the toolbar title. All other
        // styles show the full title and name. The brand subtitle is set in both cases.
        if (AppSettings.getTopBarProductPageStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_20
                && AppSettings.getTopBarProductPageStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_21
                && AppSettings.getTopBarProductPageStyle()
                        != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21) {
            toolbar.setTitleForMode(product.getFullTitle(), product.getName());
        } else {
            toolbar.setBrandTitle(product.getBrand());
        }
        toolbar.setSubtitle(product.getBrand());
        // The sale badge needs both the global setting and the product's sale flag. Its text is
        // always set to the discount percentage.
        saleBadge.setVisibility(
                AppSettings.isProductShowSaleLabel() && product.isSale() ? View.VISIBLE :
                        View.GONE
        );
        saleBadge.setText(AppUtils.formatPercent(product.getDiscountPercentage()));
        // A missing full title is shown as an empty string instead of passing null to the text
        // view.
        productTitle.setText(product.getFullTitle() == null ? "" : product.getFullTitle() );
        showPrices(product.getOriginalPrice(), product.getPrice());
        // Chooses the delivery message from whether any variant has stock. The button and stock
        // label below instead check whether every variant is unavailable.
        updateStockStatus(product.getDeliveryTimeFrame(), product.getVariants());
        showImages(imageUrls(product.getImages()));
        float rating = product.getAverageRating();
        ratingBar.setRating(rating);
        // The button stays enabled unless FilterUtils reports that all variants are unavailable.
        setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(product.getVariants()));
        showInStock(!FilterUtils.allVariantsUnavailable(product.getVariants()));

        // The shared lists are emptied and the adapter notified before refilling, so the adapter
        // never shows options from the previous load.
        productOptions.clear();
        productVariants.clear();
        optionsAdapter.notifyDataSetChanged();
        // Option rows are shown only when the product has both options and variants. Otherwise the
        // whole list is hidden.
        if (product.getOptions() != null && !product.getOptions().isEmpty() &&
                product.getVariants() != null && !product.getVariants().isEmpty()) {
            productOptions.addAll(product.getOptions());
            productVariants.addAll(product.getVariants());
            optionsAdapter.setData(product.getOptions(), product.getVariants());
            // When some option has only one possible value and dropdowns for single variants are
            // turned off, those values are preselected. The list is hidden completely only when
            // every option is single-valued.
            if (FilterUtils.hasSingleValueOption(product.getOptions(), product.getVariants()) &&
                    !AppSettings.isShowDropdownForSingleVariant()) {
                optionsRecyclerView.setVisibility(
                        FilterUtils.allOptionsSingleValued(product.getOptions(), product.getVariants()) ?
                                View.GONE : View.VISIBLE);
                optionsAdapter.updateSelection(FilterUtils.getSingleValueOptionIds(product.getOptions(), product.getVariants()));
            } else {
                optionsRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            optionsRecyclerView.setVisibility(View.GONE);
        }

        // The info button appears only when the formatted description is non-empty.
        // openDescription shows that same formatted text.
        if (!product.getDescriptionFormatted(fragmentContext, 0, true).isEmpty()) {
            infoFab.setVisibility(View.VISIBLE);
        } else {
            infoFab.setVisibility(View.GONE);
        }

        // Matches the heart icons to the stored wishlist, because the product may have been added
        // or removed on another screen.
        if (cart.isInWishlist(product.getId())) {
            likeFab.setImageResource(FilterUtils.getLikedHeartIcon());
            toolbar.setHeartState(true);
        } else {
            likeFab.setImageResource(FilterUtils.getEmptyHeartIcon());
            toolbar.setHeartState(false);
        }

        // A video is shown only when the extra data carries a second data value. loadVideo turns
        // that value into a video id once the player is ready.
        if (product.getExtraData() != null && product.getExtraData().getData2() != null) {
            youTubePlayerView.setVisibility(View.VISIBLE);
            youTubePlayerView.getYouTubePlayerWhenReady(youTubePlayer -> loadVideo( product,
                    youTubePlayer));
        } else {
            youTubePlayerView.setVisibility(View.GONE);
        }

        if (product.getSpecifications() != null && !product.getSpecifications().isEmpty()) {
            specificationsContainer.setVisibility(View.VISIBLE);
        } else {
            specificationsContainer.setVisibility(View.GONE);
        }

        // A new product means a new related list, so all paging state is reset and the adapter is
        // notified before any page is requested.
        isRelatedProductsLoading = false;
        isRelatedProductsFinished = false;
        relatedProductsOffset = 0;
        relatedProductsIds = null;
        loadedRelatedProductsListSize = 0;
        relatedProducts.clear();
        relatedAdapter.notifyDataSetChanged();

        if (product.getRelatedProductsIds() != null &&
                product.getRelatedProductsIds().length != 0) {
            relatedProductsContainer.setVisibility(View.VISIBLE);

            relatedProductsIds = product.getRelatedProductsIds();
            // Right after the reset above, every clause except the id count is already true, so
            // the first page of up to ten ids is requested here.
            if (!isRelatedProductsLoading &&
                    !isRelatedProductsFinished &&
                    relatedProductsOffset == 0 &&
                    relatedProductsIds.length != 0 &&
                    relatedProducts.isEmpty()) {
                loadRelatedProducts(context, relatedProductsIds, relatedProductsOffset, 10);
            }
        } else {
            relatedProductsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Requests one page of related products, ids[offset] up to ids[offset + count - 1], and stops
     * early at the end of the array. The first page uses the full-screen spinner. Later pages
     * append a null placeholder row, which is removed when the response arrives.
     */
    public final void loadRelatedProducts(Context context, long[] ids, int offset, int count) {
        // Offline, no request is sent. The retry snackbar repeats this same page with the same
        // offset and count.
        if (!ApptonizeApplication.NetworkState.isConnected()){
            noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout,
                    AppUtils.getString(nl.galnenia.galnenia.R.string.snackbar_no_connection),
                    Snackbar.LENGTH_INDEFINITE);
            noConnectionSnackbar.setAction(AppUtils.getString(nl.galnenia.galnenia.R.string.snackbar_retry),
                    view -> loadRelatedProducts(context, ids, offset, count));
            noConnectionSnackbar.show();
            return;
        }
        // Set before the request is started and cleared in both callbacks and in onPause(), so a stale
        // true value cannot block later pages.
        isRelatedProductsLoading = true;
        // A non-empty list means this is a later page, so a placeholder row is added at the end.
        // This is posted to the RecyclerView, not done during a scroll callback.
        if (!relatedProducts.isEmpty()) {
            relatedRecyclerView.post(() -> {
                relatedProducts.add(null);
                relatedAdapter.notifyItemInserted(relatedProducts.size() - 1);
            });
        } else {
            showLoading();
        }

        // Builds {"ids":[...]} from the page window. For example, with 23 ids, offset 20 and count
        // 10, the loop adds indexes 20, 21 and 22 and then stops.
        JSONObject productIdsObject = new JSONObject();
        try {
            JSONArray itemsArray = new JSONArray();
            for (int i = 0; i < count; i++) {
                if (i + offset >= ids.length) {
                    break;
                }
                itemsArray.put(ids[i + offset]);
            }
            productIdsObject.put("ids", itemsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String strIds = productIdsObject.toString();
        // The id object is sent as a UTF-8 JSON request body.
        RequestBody requestIds = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strIds);

        relatedCall = AppUtils.getShopApi(false).getProductsByIds(requestIds);
        relatedCall.enqueue(new Callback<ArrayList<Product>>() {
            @Override
            public void onResponse(Call<ArrayList<Product>> call, Response<ArrayList<Product>>
                    response) {
                if (call.isCanceled()) {
                    return;
                }
                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String logMessage = "LoadingRelatedProducts onResponse, isSuccessful = " + response.isSuccessful();
                if (launchFlags.debugLoggingEnabled) {
                    Log.d(TAG, logMessage);
                }
                isRelatedProductsLoading = false;
                // Removes the placeholder row added for a later page, or hides the spinner for the
                // first page. The removal is posted, so it runs on the UI thread before
                // appendProducts, which is posted after it.
                if (!relatedProducts.isEmpty()) {
                    relatedRecyclerView.post(() -> {
                        relatedProducts.remove(relatedProducts.size() - 1);
                        relatedAdapter.notifyItemRemoved(relatedProducts.size());
                    });
                } else {
                    hideLoading();
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Moves the offset forward by the requested count. With 23 ids and count
                        // 10, the offset goes 0, 10, 20, 30, and only the last step marks the list
                        // finished.
                        isRelatedProductsFinished = (relatedProductsOffset += count) >= ids.length;
                        loadedRelatedProductsListSize = relatedProducts.size() +
                                response.body().size();
                        relatedRecyclerView.post(() -> appendProducts(response));
                    } else {
                        showRelatedError(context, ids, offset, count, null);
                    }
                } else {
                    ErrorResponse errorResponse = AppUtils.parseError(response);
                    showRelatedError(context, ids, offset, count, errorResponse.getErrorMessage());
                }
            }

            // Adds the received page to the shared list and redraws it. If the last page leaves
            // the list empty, the related section is hidden.
            private void appendProducts(Response<ArrayList<Product>> response) {
                relatedProducts.addAll(response.body());
                relatedAdapter.notifyDataSetChanged();
                if (relatedProducts.isEmpty() && isRelatedProductsFinished) {
                    relatedProductsContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Product>> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String logMessage = "LoadingRelatedProducts onFailure " + t.getMessage();
                if (launchFlags.errorLoggingEnabled) {
                    Log.e(TAG, logMessage);
                }
                isRelatedProductsLoading = false;
                if (!relatedProducts.isEmpty()) {
                    relatedRecyclerView.post(() -> {
                        relatedProducts.remove(relatedProducts.size() - 1);
                        relatedAdapter.notifyItemRemoved(relatedProducts.size());
                    });
                } else {
                    hideLoading();
                }
                // A network failure shows the same error and retry as an empty or failed response,
                // with the page arguments unchanged.
                showRelatedError(context, ids, offset, count, null);
            }
        });
    }

    /**
     * Shows the error as a long toast and hides the related section. An indefinite snackbar offers
     * to request the same page again, using the same message rules as showLoadError.
     */
    public final void showRelatedError(Context context, long[] ids, int offset, int count,
                                  String[] errorMessages) {
        Toast.makeText(context,
                errorMessages == null? AppUtils.getString(nl.galnenia.galnenia.R.string.error_loading_data_text) :
                        TextUtils.join(",\n", errorMessages),
                Toast.LENGTH_LONG).show();
        relatedProductsContainer.setVisibility(View.GONE);

        relatedErrorSnackbar = AppUtils.makeSnackbar(coordinatorLayout,
                AppUtils.getString(nl.galnenia.galnenia.R.string.snackbar_request_cannot_be_processed),
                Snackbar.LENGTH_INDEFINITE);
        relatedErrorSnackbar.setAction(AppUtils.getString(nl.galnenia.galnenia.R.string.snackbar_retry),
                view -> loadRelatedProducts(context, ids, offset, count));
        relatedErrorSnackbar.show();
    }

    /**
     * Builds a long Dynamic Link for the product's website URL, with store parameters and social
     * preview tags, then asks Firebase to shorten it. Without a configured domain, a network
     * connection, a loaded product or a buildable website URI, it returns early.
     */
    public final void shareProduct(Context context) {
        if (AppSettings.getDynamicLinkDomain().isEmpty()) {
            Toast.makeText(context, nl.galnenia.galnenia.R.string.error_fdl_domain_missing,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ApptonizeApplication.NetworkState.isConnected()) {
            Snackbar.make(coordinatorLayout, nl.galnenia.galnenia.R.string.snackbar_no_connection,
                    Snackbar.LENGTH_LONG).show();
            return;
        }

        // Absolute URI of the product page
        Uri websiteUri =
                loadedProduct == null ? null : FilterUtils.buildUri(loadedProduct.getWebsiteUrl(), true);
        if (websiteUri == null) {
            return;
        }

        // Image shown in social share previews
        Uri imageUri = null;
        // Only the first product image is used for the social preview. Uri.EMPTY is set when no
        // image URI can be built.
        if (loadedProduct.getImages() != null && !loadedProduct.getImages().isEmpty()) {
            String productImage = loadedProduct.getImages().get(0).getImgUrl();
            imageUri = FilterUtils.buildUri(productImage, true);
        }

        DynamicLink.Builder shortLinkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(websiteUri)
                .setDomainUriPrefix(AppSettings.getDynamicLinkDomain())
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .setIosParameters(new DynamicLink.IosParameters.Builder(AppSettings.getDynamicLinkIosIbi())
                        .setAppStoreId(AppSettings.getDynamicLinkIosIsi())
                        .build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(loadedProduct.getFullTitle())
                        .setDescription(loadedProduct.getShortDescription())
                        .setImageUrl(imageUri == null ? Uri.EMPTY : imageUri)
                        .build());
        // The long link is built locally and kept. It is shortened next and also used as the
        // fallback if shortening fails.
        DynamicLink createdLink = shortLinkBuilder.buildDynamicLink();

        String loadingTitle = AppUtils.getString(nl.galnenia.galnenia.R.string.please_wait);
        String loadingText = AppUtils.getString(nl.galnenia.galnenia.R.string.creating_short_link);
        // The dialog is shown only if it is not already visible, so repeated taps do not stack
        // dialogs.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setTitle(loadingTitle);
            progressDialog.setMessage(loadingText);
            progressDialog.show();
        }

        // The completion listener runs on the main thread, so onDynamicLinkComplete can touch
        // dialogs and start activities directly.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(createdLink.getUri())
                .buildShortDynamicLink()
                .addOnCompleteListener(TaskExecutors.MAIN_THREAD,
                        task -> onDynamicLinkComplete(context, createdLink, task));
    }

    /**
     * Receives the shortening result. If the fragment has detached in the meantime, filterListener
     * is null and the result is ignored.
     */
    public void onDynamicLinkComplete(Context context, DynamicLink linkCreated, Task<ShortDynamicLink> task) {
        if(filterListener == null) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // A short link is shared when one was created. On failure a toast is shown and the long
        // link built earlier is shared instead, so the share sheet opens in both cases.
        if (task.isSuccessful()) {
            // Short link created
            Uri shortLink = task.getResult().getShortLink();
            task.getResult().getPreviewLink();

            launchShareIntent(context, shortLink.toString());
        } else {
            // Error building short link
            Toast.makeText(context, AppUtils.getString(nl.galnenia.galnenia.R.string.error_creating_short_link),
                    Toast.LENGTH_SHORT).show();
            launchShareIntent(context, linkCreated.getUri().toString());
        }
    }

    /**
     * Logs a share analytics event when a product is loaded, then opens a chooser for a plain-text
     * send intent whose text is the link.
     */
    public final void launchShareIntent(Context context, String stringUrl) {
        if(loadedProduct != null){
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "product");
            bundle.putString("item_id", String.valueOf(loadedProduct.getId()));
            bundle.putString("item_name", loadedProduct.getName());
            FilterUtils.logAnalyticsEvent(context, "share", bundle);
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, stringUrl);
        startActivity(Intent.createChooser(sendIntent, AppUtils.getString(nl.galnenia.galnenia.R.string.share_with)));
    }

    /**
     * Turns image entries into URL strings in their original order. A null or empty list gives an
     * empty result, never null.
     */
    public final ArrayList<String> imageUrls(ArrayList<Product2.ProductImage> productImages) {
        ArrayList<String> imageUrls = new ArrayList<>();
        if (productImages == null || productImages.isEmpty()) {
            return imageUrls;
        }
        for (Product2.ProductImage productImage: productImages) {
            imageUrls.add(productImage.getImgUrl());
        }
        return imageUrls;
    }

    /**
     * Swaps the pager's images in place and jumps back to the first page without animation. An
     * empty input puts in one empty-string entry, so the pager always keeps one page.
     */
    public final void showImages(ArrayList<String> arrayList) {
        productImages.clear();
        if (!arrayList.isEmpty()) {
            productImages.addAll(arrayList);
        } else {
            productImages.add("");
        }
        imageAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    /**
     * An original price of zero hides the struck-through price. For example, 29.99 and 19.99 show
     * both prices, while 0 and 19.99 show only 19.99.
     */
    public final void showPrices(double oldPrice, double newPrice) {
        if (oldPrice != 0.00f) {
            originalPrice.setVisibility(View.VISIBLE);
            originalPrice.setText(AppUtils.formatPrice(oldPrice));
        } else {
            originalPrice.setVisibility(View.GONE);
        }
        price.setText(AppUtils.formatPrice(newPrice));
    }

    /**
     * The stock label appears only when the stock label setting is on and the product or variant
     * is available. In every other case it is hidden.
     */
    public final void showInStock(boolean inStock) {
        if (AppSettings.isProductShowStockLabel() && inStock) {
            stockTitle.setTextColor(getResources().getColor(nl.galnenia.galnenia.R.color.colorGreenStock));
            stockTitle.setText(AppUtils.getString(nl.galnenia.galnenia.R.string.in_stock));
            stockTitle.setVisibility(View.VISIBLE);
        } else {
            stockTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Treats the product as in stock as soon as one variant has a stock count above zero. A
     * missing time frame or a missing variant list hides the delivery message.
     */
    public final void updateStockStatus(Product2.DeliveryTimeFrame deliveryTimeFrame,
                                        ArrayList<Product2.ProductVariant> variants) {
        if (deliveryTimeFrame == null || variants == null) {
            showStockMessage(null, false);
            return;
        }
        for (Product2.ProductVariant productVariant: variants) {
            if (productVariant.getInStock() > 0) {
                showStockMessage(deliveryTimeFrame, true);
                return;
            }
        }
        showStockMessage(deliveryTimeFrame, false);
    }

    /**
     * Shows the in-stock or out-of-stock delivery text depending on inStock. If that text is null
     * or only whitespace, the container is hidden instead of showing a blank line.
     */
    public final void showStockMessage(Product2.DeliveryTimeFrame deliveryTimeFrame, boolean inStock) {
        if (inStock && deliveryTimeFrame != null && deliveryTimeFrame.getInStockMessage() != null &&
                !deliveryTimeFrame.getInStockMessage().trim().isEmpty()) {
            deliveryTimeFrameTitle.setText(deliveryTimeFrame.getInStockMessage());
            deliveryTimeFrameContainer.setVisibility(View.VISIBLE);
        } else if (!inStock &&
                deliveryTimeFrame != null && deliveryTimeFrame.getOutOfStockMessage() != null &&
                !deliveryTimeFrame.getOutOfStockMessage().trim().isEmpty()) {
            deliveryTimeFrameTitle.setText(deliveryTimeFrame.getOutOfStockMessage());
            deliveryTimeFrameContainer.setVisibility(View.VISIBLE);
        } else {
            deliveryTimeFrameContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Does anything only when the bar is not already visible. It then hides the content and the
     * error text while the spinner shows.
     */
    public final void showLoading() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            scrollView.setVisibility(View.INVISIBLE);
            errorMessage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reveals the scroll view again only when the spinner was showing. The error text is left as
     * it was.
     */
    public final void hideLoading() {
        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onImageClick(ArrayList<String> images, int index) {
        ImageViewerDialog fragmentDialog = ImageViewerDialog.newInstance(images, index);
        fragmentDialog.listener = i -> viewPager.setCurrentItem(i, true);

        fragmentDialog.show(getParentFragmentManager(), ImageViewerDialog.class.getSimpleName());
    }

    /**
     * Shows the same formatted description that decided whether the info button is visible.
     * Closing the dialog simply dismisses it.
     */
    public void openDescription(Context context, View view) {
        HtmlDialogFragment htmlFragmentDialog = HtmlDialogFragment.newInstance(loadedProduct.getDescriptionFormatted(context, 0, true));
        htmlFragmentDialog.closeListener = htmlFragmentDialog::dismiss;

        htmlFragmentDialog.show(getParentFragmentManager(), HtmlDialogFragment.class.getSimpleName());
    }

    /**
     * Adds the chosen product and variant to the local cart, or raises the quantity by one if an
     * identical line exists. It then updates the counts and offers a snackbar that opens the cart.
     */
    public void addToCart(Context context, View view) {
        // When the product has options, adding is blocked until every option is chosen. The toast
        // lists the missing option names, separated by commas.
        if (!productOptions.isEmpty() && !productVariants.isEmpty()) {
            if (!optionsAdapter.isSelectionComplete()) {
                Toast.makeText(context,
                        String.format("%s: %s", AppUtils.getString(nl.galnenia.galnenia.R.string.please_select),
                                TextUtils.join(", ", optionsAdapter.computeMissingOptionNames())),
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
        ArrayList<String> productOptionIds = optionsAdapter.selectedIds;
        // Looks up the variants that match the selected option ids. With no match, an empty
        // variant id and a 0.0 tax rate are stored.
        ArrayList<Product2.ProductVariant> productVariants = optionsAdapter.findProductsByIds(productOptionIds);
        String productVariantId = productVariants == null? "" : productVariants.get(0).getId();
        double productVariantTaxRate = productVariants == null? 0.0 : productVariants.get(0).getTaxRate();
        // A cart line is identified by product id, variant id and option ids together. Re-adding
        // the same combination raises its quantity instead of creating a second line.
        CartItem cartItem = cart.getShoppingCartItem(loadedProduct.getId(), productVariantId, productOptionIds);
        if (cartItem != null) {
            cart.updateShoppingCartQuantity(
                    loadedProduct.getId(), productVariantId, productOptionIds,
                    cartItem.getQuantity() + 1, true
            );
        } else {
            cart.addModelToShoppingCart(loadedProduct, productVariantId, productOptionIds,
                    optionsAdapter.computeSelectedValueNames(), productVariantTaxRate, 1);
        }
        // The toolbar and the host both receive the new counts so their badges stay in step.
        toolbar.setCounts(cart.getWishlistCount(), cart.getShoppingCartCount());
        filterListener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());

        cartSnackbar = AppUtils.makeSnackbar(coordinatorLayout,
                AppUtils.getString(nl.galnenia.galnenia.R.string.snackbar_item_added_to_cart),
                Snackbar.LENGTH_SHORT);
        cartSnackbar.setAction(AppUtils.getString(nl.galnenia.galnenia.R.string.snackbar_open),
                view1 -> filterListener.onProductPageCartClick());
        cartSnackbar.show();
    }

    @Override
    public void onMenuClick() {
        filterListener.onProductsMenuClick();
    }

    @Override
    public void onSearchClick() {
        filterListener.onProductPageSearchClick();
    }

    @Override
    public void onWishlistClick() {
        filterListener.onProductPageWishlistClick();
    }

    @Override
    public void onCartClick() {
        filterListener.onProductPageCartClick();
    }

    @Override
    public void onBackClick() {
        filterListener.onProductPageBack();
    }

    @Override
    public void onMenuUpdated(Product2.ProductVariant productVariant, boolean aggregate) {
        if (productVariant == null) {
            showPrices(0.00f, 0.00f);
            showStockMessage(null, false);
            if (!aggregate) {
                showImages(imageUrls(loadedProduct.getImages()));
            }
            setCartButtonState(addToCartButton, false);
            showInStock(false);
        } else {
            showPrices(productVariant.getOriginalPrice(), productVariant.getPrice());
            showStockMessage(loadedProduct.getDeliveryTimeFrame(),
                    productVariant.getInStock() > 0);
            if (!aggregate) {
                // A variant's own image is shown alone when it has one and FilterUtils can build a
                // URI for it. Otherwise the product's full image set is shown again.
                if (productVariant.getImage() != null) {
                    Uri productVariantImageUri = FilterUtils.buildUri(productVariant.getImage().getImg(), true);
                    if (productVariantImageUri != null) {
                        showImages(new ArrayList<>(Collections.singletonList(productVariantImageUri.toString())));
                    } else {
                        showImages(imageUrls(loadedProduct.getImages()));
                    }
                } else {
                    showImages(imageUrls(loadedProduct.getImages()));
                }
            }
            // A variant can be added when it has stock or allows backorders. Stock 0 with
            // backorder still enables the button.
            if (productVariant.getInStock() <= 0 && !productVariant.isBackorder()) {
                setCartButtonState(addToCartButton, false);
                showInStock(false);
            } else {
                setCartButtonState(addToCartButton, true);
                showInStock(true);
            }
        }
    }

    @Override
    public void toggleWishlist(Product product) {
        if (cart.isInWishlist(product.getId())) {
            cart.removeFromWishlist(product.getId());
        } else {
            cart.addProductToWishlist(product);
        }
        toolbar.setCounts(cart.getWishlistCount(), cart.getShoppingCartCount());
        filterListener.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());
    }

    @Override
    public boolean isInWishlist(long productId) {
        return cart.isInWishlist(productId);
    }

    @Override
    public void openProduct(long productId) {
        filterListener.openProduct(productId);
    }

    @Override
    public Product2 getProduct() {
        return loadedProduct;
    }

    @Override
    public void onMenuAdd(String menuCodeString, String menuDescription, final ArrayList<String> menuDescriptionList,
                          final ArrayList<String> menuCodeList, final ArrayList<String> menuPartCodeList) {
        showPrices(loadedProduct.getOriginalPrice(), loadedProduct.getPrice());
        updateStockStatus(loadedProduct.getDeliveryTimeFrame(), loadedProduct.getVariants());
        showImages(imageUrls(loadedProduct.getImages()));
        setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(loadedProduct.getVariants()));
        showInStock(!FilterUtils.allVariantsUnavailable(loadedProduct.getVariants()));
    }

    @Override
    public void onMenuSave(String menuCodeString, String menuDescription, final ArrayList<String> menuDescriptionList,
                           final ArrayList<String> menuCodeList, final ArrayList<String> menuPartCodeList,
                           boolean delete) {
        if (!delete && !optionsAdapter.isSelectionComplete()) {
            ArrayList<Product2.ProductVariant> filteredVariants = FilterUtils.filterVariantsByOptions(
                    optionsAdapter.productOptions, menuCodeList);
            if (filteredVariants != null) {
                if (filteredVariants.get(0).getImage() != null) {
                    Uri productVariantImageUri = FilterUtils.buildUri(filteredVariants.get(0).getImage().getImg(), true);
                    if (productVariantImageUri != null) {
                        showImages(new ArrayList<>(Collections.singletonList(productVariantImageUri.toString())));
                        return;
                    }
                }
                showImages(imageUrls(loadedProduct.getImages()));
            }
        }
    }

    /**
     * Extracts a YouTube id from the product's second extra data value and starts playing it from
     * zero seconds.
     */
    public static void loadVideo(Product2 product, YouTubePlayer youTubePlayer) {
        String youtubeVideoId = FilterUtils.getVideoId(product.getExtraData().getData2());
        youTubePlayer.loadVideo(youtubeVideoId, 0);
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
        // The related list is not put into the bundle. It is stored through CacheManager under a
        // fresh random key, and only the key goes into the bundle. onCreate() reads the list back with
        // that same key.
        outState.putString("loadedRelatedProducts-uuid", UUID.randomUUID().toString());
        CacheManager.saveList(outState.getString("loadedRelatedProducts-uuid"), relatedProducts);
        // The paging counters and the analytics flag are saved as well, so a recreated fragment
        // continues from the same point.
        outState.putInt("relatedProductsLoadingOffset", relatedProductsOffset);
        outState.putBoolean("isRelatedProductsLoading", isRelatedProductsLoading);
        outState.putBoolean("isRelatedProductsListFinished", isRelatedProductsFinished);
        outState.putBoolean("isFirebaseAnalyticsViewItemSent", isViewItemSent);
    }
}
