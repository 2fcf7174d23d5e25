/*
 * Shows one shop product. It fetches the product by id or URL over Retrofit, fills the images,
 * title, prices, stock and delivery labels, description, options and wishlist state, then loads
 * related products ten IDs per request. Option picks come back through the listener callbacks and
 * re-derive price, stock, images and cart button state from the chosen variant. Each cart or
 * wishlist change is pushed to both the toolbar counts and the host activity's presenter. onResume
 * starts a load, onPause cancels in-flight calls whose callbacks then return early, and sharing
 * turns a Firebase dynamic link into a short link for the system share chooser.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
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
import shop.model.Product2.DeliveryTimeFrame;
import shop.model.Product2.ProductImage;
import shop.model.Product2.ProductOption;
import shop.model.Product2.ProductVariant;
import app.ui.screens.ImageViewerDialog;
import app.ui.Strings;
import app.ui.screens.productpage.base.ProductReviewsFragment;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.EnterpriseDbHelper;
import app.util.ListHeader;
import app.util.LaunchFlags;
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

/**
 * Implements the listener interfaces handed to its adapters and toolbar, so option, image,
 * related-product and toolbar events all land on this instance. The presenter used throughout is
 * the inherited reviewsPresenter, which is set in onAttach and cleared in onDetach.
 */
public class ProductPageFragment2 extends ProductReviewsFragment implements StringListListener, SelectionListener, MenuEditListener, ToolbarView.ToolbarListener {

    public static final String TAG = ProductPageFragment2.class.getSimpleName();

    /**
     * Target of the load. A productId above zero is used first, and productUrl only when the id is
     * null or not above zero. Both come from the arguments or from the saved state.
     */
    public long productId;
    public String productUrl;

    //used to save instance state
    public Product2 loadedProduct;
    /**
     * Backing list handed to imagePagerAdapter in onCreateView. setImages changes it in place and
     * then notifies that adapter.
     */
    public ArrayList<String> productImages;
    /**
     * Related IDs of the loaded product. Null until a product with related IDs loads, then the
     * source for both the paging requests and the see-also list.
     */
    public long[] relatedProductIds;
    /**
     * Handed by reference to optionsAdapter in onCreateView, and cleared and refilled in place
     * after each successful product load.
     */
    public ArrayList<ProductOption> productOptions;
    public ArrayList<ProductVariant> productVariants;
    /**
     * Shown by relatedProductsAdapter. While a later page loads it carries a trailing null entry,
     * which the response or failure handler removes again.
     */
    public ArrayList<Product> relatedProducts;

    /**
     * View references bound in onCreateView. coordinatorLayout belongs to the activity; the rest
     * belong to this fragment's inflated view.
     */
    public CoordinatorLayout coordinatorLayout;
    public RelativeLayout parentLayout;
    public ScrollView scrollView;
    public ToolbarView toolbarController;
    public ConstraintLayout viewPagerContainer;
    public ViewPager viewPager;
    public PageIndicatorView pageIndicator;
    public TextView saleBadge;
    public TextView productTitle;
    public TextView stockTitle;
    public TextView originalPrice;
    public TextView price;
    public FrameLayout shareIconContainer;
    public ImageView shareIcon;
    public FrameLayout likeIconContainer;
    public ImageView likeIcon;
    public RecyclerView productOptionsRecyclerView;
    public Button addToCartButton;
    public TextView inStockInfoTitle;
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
    public TextView errorMessage;
    public ProgressBar progressBar;
    /**
     * Snackbars are kept in fields so that onPause can dismiss any that are still on screen.
     */
    public Snackbar connectionSnackbar;
    public Snackbar cartSnackbar;
    public Snackbar loadErrorSnackbar;
    public Snackbar requestErrorSnackbar;
    /**
     * Created in onCreateView. showProgressDialog opens it only when it is not already showing,
     * and onShortLinkCreated dismisses it.
     */
    public LoadingDialog progressDialog; //shows progress dialog while creating short link for share

    public ProductImagePagerAdapter imagePagerAdapter;
    public ProductOptionAdapter optionsAdapter;
    public RelatedProductAdapter relatedProductsAdapter;
    /**
     * Local store for cart, wishlist and recently viewed items, created in onCreateView. The click
     * handlers and load callbacks read it, so they rely on the view having been created first.
     */
    public EnterpriseDbHelper cart;
    public FragmentActivity hostActivity;
    /**
     * Whether the description shows in full. It is reset to false on each successful load and
     * flipped by the read-more toggle.
     */
    public boolean isDescriptionExpanded = false;

    //pagination state of the related products
    public int relatedProductsListSize = 0;
    /**
     * Index into relatedProductIds where the next related request starts. It advances by the
     * request limit after each successful page.
     */
    public int relatedProductsOffset = 0;

    /**
     * Guards against overlapping related-product requests. It is set before a request and cleared
     * on response, on failure or in onPause.
     */
    public boolean isRelatedProductsLoading = false;
    /**
     * True once the offset has reached or passed the number of related IDs, meaning no pages
     * remain.
     */
    public boolean isRelatedProductsFinished = false;

    //Firebase analytics param to check if the view_item event is sent, to avoid sending it multiple times
    public boolean isViewItemSent = false;

    /**
     * Kept so that onPause can cancel them. Both callbacks check isCanceled first and return
     * without touching any view.
     */
    public Call<Product2> productCall;
    public Call<ArrayList<Product>> relatedProductsCall;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Stored for onResume, which passes it to loadProduct as the context, and for the fragment
        // manager given to the options adapter.
        hostActivity = getActivity();

        // The host activity must implement FilterListener. If it does not, the cast failure is
        // recorded in Crashlytics and rethrown with a message naming the activity, so attaching
        // fails at once.
        try {
            reviewsPresenter = (FilterListener) getActivity();
        } catch (ClassCastException cce) {
            FirebaseCrashlytics.getInstance().recordException(cce);
            throw new ClassCastException(getActivity().toString() + " must implement " + FilterListener.class.getSimpleName());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the load target and display state under the same keys onSaveInstanceState
        // writes. The related list is fetched from CacheManager using the UUID key saved with the
        // state.
        if (savedInstanceState != null) {//restored from saved state
            productId = savedInstanceState.getLong("productId");
            productUrl = savedInstanceState.getString("productUrl");

            loadedProduct = savedInstanceState.getParcelable("loadedProduct");
            productImages = savedInstanceState.getStringArrayList("productImages");
            relatedProductIds = savedInstanceState.getLongArray("relatedProductsIds");
            productOptions = savedInstanceState.getParcelableArrayList("productOptions");
            productVariants = savedInstanceState.getParcelableArrayList("productVariants");
            isDescriptionExpanded = savedInstanceState.getBoolean("isDescriptionExpanded");

            relatedProductsListSize = savedInstanceState.getInt("loadedRelatedProductsListSize");
            // Only the cache key travels in the Bundle; the list itself is looked up from
            // CacheManager.
            relatedProducts = CacheManager.loadList(savedInstanceState.getString("loadedRelatedProducts-uuid"), Product.CREATOR);
            relatedProductsOffset = savedInstanceState.getInt("relatedProductsLoadingOffset");
            isRelatedProductsLoading = savedInstanceState.getBoolean("isRelatedProductsLoading");
            isRelatedProductsFinished = savedInstanceState.getBoolean("isRelatedProductsListFinished");
            isViewItemSent = savedInstanceState.getBoolean("isFirebaseAnalyticsViewItemSent");

        } else {//first creation
            // On first creation the arguments are mandatory. Bundle.getLong returns 0 when
            // productId is absent, and loadProduct treats 0 as no id and falls back to productUrl.
            Bundle arguments = getArguments();
            if (arguments != null) {
                productId = arguments.getLong("productId"); //init with productId, otherwise with productUrl
                productUrl = arguments.getString("productUrl");

            } else {
                throw new IllegalArgumentException("getArguments() == null");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Notifies the presenter before inflating, each time the view is created.
        reviewsPresenter.onProductPageShown();

        View view = inflater.inflate(R.layout.fragment_productpage_5, container, false);

        // Opened per view creation. The toolbar counts below and every later wishlist or cart
        // update read from this instance.
        cart = new EnterpriseDbHelper(inflater.getContext());

        ToolbarView.Builder builder = new ToolbarView.Builder();
        builder.container = view.findViewById(R.id.toolbar_container);
        builder.contentView = view.findViewById(R.id.productpage_scroll_view);
        builder.inflater = inflater;
        builder.context = inflater.getContext();
        builder.type = AppSettings.getTopBarStyle();
        builder.mode = ToolbarView.ToolbarMode.PRODUCT;
        // Counts are seeded from the store here; later changes reach the toolbar through
        // setCounts.
        builder.cartCount = cart.getCartCount();
        builder.wishlistCount = cart.getWishlistCount();
        builder.listener = this;
        // A long press on the toolbar shares the product, just as the share icon does.
        builder.longClickListener = () -> shareProduct(inflater.getContext());
        // Returns while no product has loaded yet. Otherwise it toggles wishlist membership, swaps
        // the in-page icon, mirrors the liked state on the toolbar and republishes both counts.
        builder.heartListener = () -> {
            if (loadedProduct == null) {
                return;
            }
            if (cart.isInWishlist(loadedProduct.getId())) {
                cart.removeFromWishlist(loadedProduct.getId());
                likeIcon.setImageResource(FilterUtils.getUnlikedIcon());
                toolbarController.setLiked(false);
            } else {
                cart.addModelToWishlist(loadedProduct);
                likeIcon.setImageResource(FilterUtils.getLikedIcon());
                toolbarController.setLiked(true);
            }
            toolbarController.setCounts(cart.getWishlistCount(), cart.getCartCount());
            reviewsPresenter.updateRange(cart.getWishlistCount(), cart.getCartCount());
        };
        toolbarController = new ToolbarView(builder);

        // A header block is added only when header settings exist. Its filter taps are forwarded
        // to the presenter's openPageBlock.
        if (AppSettings.getProductPageHeaders() != null) {

            ListHeader.Builder headerBuilder = new ListHeader.Builder();
            headerBuilder.parent = view.findViewById(R.id.page_header_container);
            headerBuilder.inflater = inflater;
            headerBuilder.context = inflater.getContext();
            headerBuilder.type = AppSettings.getProductPageHeaders();
            headerBuilder.style = ListHeader.HeaderStyle.PRODUCT;
            headerBuilder.listener = filters -> reviewsPresenter.openPageBlock(filters);
            headerBuilder.item = AppUtils.getCustomContent().getHeaderStyleProductPageHeader();

            new ListHeader(headerBuilder);
        }

        // Looked up on the activity, not on this fragment's view, so every snackbar here anchors
        // to the activity's coordinator layout.
        coordinatorLayout = getActivity().findViewById(R.id.fragment_coordinator_layout);
        parentLayout = view.findViewById(R.id.parent_layout);
        scrollView = view.findViewById(R.id.productpage_scroll_view);
        viewPagerContainer = view.findViewById(R.id.view_pager_container);
        viewPager = view.findViewById(R.id.view_pager);
        pageIndicator = view.findViewById(R.id.view_pager_dots_indicator);
        saleBadge = view.findViewById(R.id.sale_badge);
        productTitle = view.findViewById(R.id.product_title);
        stockTitle = view.findViewById(R.id.stock_title);
        originalPrice = view.findViewById(R.id.original_price);
        price = view.findViewById(R.id.price);
        shareIconContainer = view.findViewById(R.id.share_icon_container);
        shareIcon = view.findViewById(R.id.share_icon);
        likeIconContainer = view.findViewById(R.id.like_icon_container);
        likeIcon = view.findViewById(R.id.like_icon);
        productOptionsRecyclerView = view.findViewById(R.id.product_options_recyclerview);
        addToCartButton = view.findViewById(R.id.add_to_cart);
        inStockInfoTitle = view.findViewById(R.id.in_stock_info_title);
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

        final Context context = inflater.getContext();

        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        specificationsNextIcon.setImageResource(FilterUtils.getNextIcon());
        customerReviewsNextIcon.setImageResource(FilterUtils.getNextIcon());
        likeIcon.setImageResource(FilterUtils.getUnlikedIcon());
        shareIcon.setImageResource(FilterUtils.getShareIcon());

        //set the viewPager ratio
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the container's existing constraints first, so applying the set changes
        // only the pager's 16:9 ratio and keeps the rest of the layout.
        constraintSet.clone(viewPagerContainer);
        constraintSet.setDimensionRatio(R.id.view_pager, "16:9");
        constraintSet.applyTo(viewPagerContainer);

        saleBadge.setBackgroundColor(AppSettings.getSaleBadgeColor(context));
        pageIndicator.setSelectedColor(AppSettings.getAccentColor(context));

        saleBadge.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
        productTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
        stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
        originalPrice.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
        price.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
        addToCartButton.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
        inStockInfoTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
        deliveryTimeFrameTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
        readMoreTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
        specificationsTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
        customerReviewsTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
        relatedTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
        relatedSeeAlsoTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
        errorMessage.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

        relatedTitle.setText(AppUtils.getString(R.string.also_something_for_you));
        relatedSeeAlsoTitle.setText(AppUtils.getString(R.string.see_also));
        readMoreTitle.setText(AppUtils.getString(R.string.read_more));
        customerReviewsTitle.setText(AppUtils.getString(R.string.customer_reviews));
        specificationsTitle.setText(AppUtils.getString(R.string.specifications));
        stockTitle.setText(AppUtils.getString(R.string.in_stock));
        // Starts in an in-stock, enabled state with no stock or delivery message until the product
        // load sets real values.
        setCartButtonState(addToCartButton, true);
        updateStockVisibility(true);
        updateStockMessage(null);
        updateDeliveryInfo(null, false);


        //set up image pager adapter
        progressDialog = new LoadingDialog(context);
        // Indeterminate spinner, shown while the short-link task runs.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // Fresh list handed to the pager adapter. Later image changes go through setImages so that
        // the list and the adapter stay in step.
        productImages = new ArrayList<>();
        imagePagerAdapter = new ProductImagePagerAdapter(context, productImages, this);
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.setCurrentItem(0, false);
        // Keeps one page on each side of the current image built.
        viewPager.setOffscreenPageLimit(1);

        //set up options recycler view
        pageIndicator.setViewPager(viewPager);
        // Both lists are shared by reference with optionsAdapter, so the load clears and refills
        // them instead of assigning new lists.
        productOptions = new ArrayList<>();
        productVariants = new ArrayList<>();
        optionsAdapter = new ProductOptionAdapter(hostActivity.getSupportFragmentManager(), productOptions, productVariants, PageType.PRODUCT_PAGE, this);
        productOptionsRecyclerView.setAdapter(optionsAdapter);
        // With no item animator, option rows rebind without animation when the selection changes.
        productOptionsRecyclerView.setItemAnimator(null);
        productOptionsRecyclerView.setLayoutManager(new LinearLayoutManager(productOptionsRecyclerView.getContext(), RecyclerView.VERTICAL, false));
        // Nested scrolling is off, so the option list scrolls as part of the outer ScrollView.
        productOptionsRecyclerView.setNestedScrollingEnabled(false);
        productOptionsRecyclerView.addItemDecoration(new DividerDecoration(context, DividerStyle.DIVIDER_3.color, DividerStyle.DIVIDER_3.size, DividerStyle.DIVIDER_3.size));

        //set up related recycler view
        relatedProducts = new ArrayList<>();
        // Horizontal strip of related cards. The adapter shares relatedProducts by reference, and
        // paging appends to that list in place.
        relatedProductsAdapter = new RelatedProductAdapter(context, relatedProducts, false, AppSettings.getProductImageResizing(), AppSettings.getProductImageRatio(), this);
        relatedRecyclerView.setAdapter(relatedProductsAdapter);
        relatedRecyclerView.setItemAnimator(null);
        relatedRecyclerView.setLayoutManager(new LinearLayoutManager(relatedRecyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        relatedRecyclerView.addItemDecoration(new DividerDecoration(context, DividerStyle.DIVIDER_2.color, DividerStyle.DIVIDER_2.size, DividerStyle.DIVIDER_2.size));
        relatedRecyclerView.addOnScrollListener(new CategoryScrollListener(this, context));


        /*
         * Add Click Listeners to the views
         */

        //like or unlike the product
        likeIconContainer.setOnClickListener(v -> {
            // Expects loadedProduct to be set. It toggles membership, swaps the icon, mirrors the
            // state on the toolbar and republishes the wishlist and cart counts.
            if (cart.isInWishlist(loadedProduct.getId())) {
                cart.removeFromWishlist(loadedProduct.getId());
                likeIcon.setImageResource(FilterUtils.getUnlikedIcon());
                toolbarController.setLiked(false);
            } else {
                cart.addModelToWishlist(loadedProduct);
                likeIcon.setImageResource(FilterUtils.getLikedIcon());
                toolbarController.setLiked(true);
            }
            toolbarController.setCounts(cart.getWishlistCount(), cart.getCartCount());
            reviewsPresenter.updateRange(cart.getWishlistCount(), cart.getCartCount());
        });

        //share the product
        shareIconContainer.setOnClickListener(v -> shareProduct(context));

        //add the product to the cart
        addToCartButton.setOnClickListener(v -> addToCart(context, v));

        //show/hide the full description
        readMoreTitle.setOnClickListener(v -> {
            // Flips the state first, then renders it. The expanded state loads the description
            // with a limit of 0, and the collapsed state with 200, matching the initial load. A
            // product must already be loaded.
            isDescriptionExpanded = !isDescriptionExpanded;

            if (isDescriptionExpanded) {

                descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(context, 0, true), "text/html", "UTF-8", null);
                readMoreTitle.setText(AppUtils.getString(R.string.read_less));

            } else {

                // The collapsed branch also makes both the web view and the toggle visible again.
                descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(context, 200, true), "text/html", "UTF-8", null);
                descriptionWebView.setVisibility(View.VISIBLE);
                readMoreTitle.setVisibility(View.VISIBLE);
                readMoreTitle.setText(AppUtils.getString(R.string.read_more));
            }
        });

        //show product specifications
        specificationsContainer.setOnClickListener(v -> reviewsPresenter.showSpecifications(loadedProduct.getSpecifications()));

        //show the related products in list
        relatedSeeAlsoTitle.setOnClickListener(v -> {
            // Opens the list only when related IDs exist and the array is non-empty. Before a
            // load, or for a product without related items, the tap does nothing.
            if (relatedProductIds != null) {
                if (relatedProductIds.length > 0) {
                    reviewsPresenter.onRelatedProductsClick(relatedProductIds);
                }
            }
        });

        // Publishes the current counts to the presenter once the view is built.
        reviewsPresenter.updateRange(cart.getWishlistCount(), cart.getCartCount());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads on every resume, so returning to the page refetches the product and restarts
        // related paging from offset 0.
        loadProduct(hostActivity, productId, productUrl);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling makes the pending product callback return at its isCanceled check.
        if (productCall != null) {
            productCall.cancel();
        }

        // The loading flag is cleared here because the cancelled callback returns before it would
        // clear the flag itself.
        if (relatedProductsCall != null) {
            relatedProductsCall.cancel();
            isRelatedProductsLoading = false;
        }

        if (connectionSnackbar != null) {
            connectionSnackbar.dismiss();
        }

        if (cartSnackbar != null) {
            cartSnackbar.dismiss();
        }

        if (loadErrorSnackbar != null) {
            loadErrorSnackbar.dismiss();
        }

        if (requestErrorSnackbar != null) {
            requestErrorSnackbar.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops Glide's in-memory image cache when the fragment is destroyed.
        Glide.get(getActivity()).clearMemory();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late callbacks, such as onShortLinkCreated, can see that the fragment is
        // detached and stop.
        reviewsPresenter = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("productId", productId);
        outState.putString("productUrl", productUrl);

        outState.putParcelable("loadedProduct", loadedProduct);
        outState.putStringArrayList("productImages", productImages);
        outState.putLongArray("relatedProductsIds", relatedProductIds);
        outState.putParcelableArrayList("productOptions", productOptions);
        outState.putParcelableArrayList("productVariants", productVariants);
        outState.putBoolean("isDescriptionExpanded", isDescriptionExpanded);

        outState.putInt("loadedRelatedProductsListSize", relatedProductsListSize);
        outState.putString("loadedRelatedProducts-uuid", UUID.randomUUID().toString());
        // Reads the key back from outState, so the cache entry and the Bundle use the same string.
        CacheManager.saveList(outState.getString("loadedRelatedProducts-uuid"), relatedProducts);
        outState.putInt("relatedProductsLoadingOffset", relatedProductsOffset);
        outState.putBoolean("isRelatedProductsLoading", isRelatedProductsLoading);
        outState.putBoolean("isRelatedProductsListFinished", isRelatedProductsFinished);
        outState.putBoolean("isFirebaseAnalyticsViewItemSent", isViewItemSent);
    }

    @Override
    public Product2 getProduct() {
        return loadedProduct;
    }

    @Override
    public boolean isInWishlist(long productId) {
        return cart.isInWishlist(productId);
    }

    @Override
    public void toggleWishlist(Product product) {
        if (cart.isInWishlist(product.getId())) {
            cart.removeFromWishlist(product.getId());
        } else {
            cart.addToWishlist(product);
        }
        toolbarController.setCounts(cart.getWishlistCount(), cart.getCartCount());
        reviewsPresenter.updateRange(cart.getWishlistCount(), cart.getCartCount());
    }

    @Override
    public void onMenuClick() {
        reviewsPresenter.onProductsMenuClick();
    }

    @Override
    public void onSearchClick() {
        reviewsPresenter.onProductPageSearchClick();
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

    @Override
    public void onImageClick(ArrayList<String> imageUrls, int position) {
        ImageViewerDialog dialog = ImageViewerDialog.newInstance(imageUrls, position);
        dialog.listener = selectedPosition -> viewPager.setCurrentItem(selectedPosition, true);
        getFragmentManager().beginTransaction().add(dialog, ImageViewerDialog.class.getSimpleName()).commit();
    }

    @Override
    public void onMenuUpdated(ProductVariant productVariant, boolean skipImageUpdate) {
        if (productVariant == null) {
            updatePrices(0.0, 0.0);
            updateStockMessage(null);
            updateDeliveryInfo(null, false);
            if (!skipImageUpdate) {
                setImages(imageUrls(loadedProduct.getImages()));
            }
            setCartButtonState(addToCartButton, false);
            updateStockVisibility(false);
        } else {
            updatePrices(productVariant.getOriginalPrice(), productVariant.getPrice());
            if (FilterUtils.allOptionsSingleValued(loadedProduct.getOptions(), loadedProduct.getVariants())) {
                updateStockMessage(productVariant);
            } else {
                updateStockMessage(null);
            }
            updateDeliveryInfo(loadedProduct.getDeliveryTimeFrame(), productVariant.getInStock() > 0);
            if (!skipImageUpdate) {
                if (productVariant.getImage() != null) {
                    // A variant image that parses replaces the gallery with that one URL. A
                    // missing or unparsable image falls back to all product images.
                    Uri imageUri = FilterUtils.parseUrl(productVariant.getImage().getImg(), true);
                    if (imageUri != null) {
                        setImages(new ArrayList<>(Collections.singletonList(imageUri.toString())));
                    } else {
                        setImages(imageUrls(loadedProduct.getImages()));
                    }
                } else {
                    setImages(imageUrls(loadedProduct.getImages()));
                }
            }
            if (productVariant.getInStock() <= 0 && !productVariant.isBackorder()) {
                setCartButtonState(addToCartButton, false);
                updateStockVisibility(false);
            } else {
                setCartButtonState(addToCartButton, true);
                updateStockVisibility(true);
            }
        }
    }

    /**
     * Taps on related products are forwarded to the presenter to open that product.
     */
    @Override
    public void openProduct(long productId) {
        reviewsPresenter.openProduct(productId);
    }

    @Override
    public void onMenuSave(String optionId, String valueId, ArrayList<String> selectedOptionIds, ArrayList<String> selectedValueIds, ArrayList<String> selectedValueNames, boolean isLastOption) {
        if (!isLastOption && !optionsAdapter.isSelectionComplete()) {
            ArrayList<ProductVariant> variants = FilterUtils.findVariants(optionsAdapter.productOptions, selectedValueIds);
            if (variants != null) {
                if (variants.get(0).getImage() != null) {
                    Uri imageUri = FilterUtils.parseUrl(variants.get(0).getImage().getImg(), true);
                    if (imageUri != null) {
                        setImages(new ArrayList<>(Collections.singletonList(imageUri.toString())));
                        return;
                    }
                }
                setImages(imageUrls(loadedProduct.getImages()));
            }
        }
    }

    @Override
    public void onMenuAdd(String optionId, String valueId, ArrayList<String> selectedOptionIds, ArrayList<String> selectedValueIds, ArrayList<String> selectedValueNames) {
        updatePrices(loadedProduct.getOriginalPrice(), loadedProduct.getPrice());
        updateStockMessage(null);
        updateStockInfo(loadedProduct.getDeliveryTimeFrame(), loadedProduct.getVariants());
        setImages(imageUrls(loadedProduct.getImages()));
        setCartButtonState(addToCartButton, !FilterUtils.isSoldOut(loadedProduct.getVariants()));
        updateStockVisibility(!FilterUtils.isSoldOut(loadedProduct.getVariants()));
    }

    /**
     * Without a connection, shows an indefinite snackbar whose retry calls this method again with
     * the same arguments. Otherwise it shows the spinner and picks the request: a positive id
     * wins, then the URL, and with neither it shows the load error at once. For example, id 0 with
     * a URL set loads by URL.
     */
    public final void loadProduct(final Context context, final Long productId, final String productUrl) {

        if (!ApptonizeApplication.NetworkState.isConnected()) {
            Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> loadProduct(context, productId, productUrl));
            connectionSnackbar = snackbar;
            snackbar.show();
        } else {
            showProgress();

            ShopApi shopApi = AppUtils.getApi(false);

            if (productId != null && productId > 0) {
                productCall = shopApi.getProductById(productId);
            } else {
                if (productUrl != null) {
                    productCall = shopApi.getProductByUrl(productUrl);
                } else { //all attempts failed !!
                    showLoadError(context, productId, productUrl, null);
                    return;
                }
            }

            productCall.enqueue(new Callback<Product2>() {
                @Override
                public void onResponse(Call<Product2> call, Response<Product2> response) {
                    if (call.isCanceled()) return;

                    if (LaunchFlags.getInstance().debugEnabled)
                        Log.d(TAG, "LoadingProduct onResponse, isSuccessful = " + response.isSuccessful());

                    hideProgressBar(ProductPageFragment2.this);

                    //if response was not successful
                    if (!response.isSuccessful()) {
                        ErrorResponse err = AppUtils.parseError(response);

                        showLoadError(context, productId, productUrl, err.getErrorMessage());

                    } else {
                        // The body is stored in loadedProduct before anything else, because every
                        // update below reads that field.
                        if (response.body() != null) {
                            loadedProduct = response.body();

                            //Firebase Analytics view_item Event
                            if (!isViewItemSent) {
                                // Logged at most once per fragment. The flag is saved with the
                                // state, so recreation and repeated resumes do not log the event
                                // again.
                                final Bundle bundle = new Bundle();
                                bundle.putString("content_type", "product");
                                bundle.putString("item_id", String.valueOf(loadedProduct.getId()));
                                bundle.putString("item_name", loadedProduct.getName());
                                bundle.putString("item_brand", String.valueOf(loadedProduct.getBrandId()));
                                bundle.putString("item_brand_name", loadedProduct.getBrand());
                                FilterUtils.logEvent(context, "view_item", bundle);
                                isViewItemSent = true;
                            }


                            // Recently viewed tracking is skipped only for the RECENTLY_VIEWED_1
                            // style.
                            if (AppSettings.getRecentlyViewedStyle() != AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1) {
                                cart.addToRecentlyViewed(loadedProduct.getId());
                            }

                            // Load and update data views...
                            if (AppSettings.getTopBarStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_20
                                    && AppSettings.getTopBarStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_21
                                    && AppSettings.getTopBarStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21) {
                                // Top bar styles TOPBAR_20, TOPBAR_21 and
                                // TOPBAR_28_DUPLICATE_OF_TOPBAR_21 show just the brand as title;
                                // the other styles get the full title and the name.
                                toolbarController.setTitles(loadedProduct.getFullTitle(), loadedProduct.getName());
                            } else {
                                toolbarController.setTitle(loadedProduct.getBrand());
                            }
                            toolbarController.setBrand(loadedProduct.getBrand());
                            updateSaleBadge();
                            updateProductTitle();
                            updatePrices(loadedProduct.getOriginalPrice(), loadedProduct.getPrice());
                            updateStockInfo(loadedProduct.getDeliveryTimeFrame(), loadedProduct.getVariants());
                            setImages(imageUrls(loadedProduct.getImages()));
                            updateRating(loadedProduct.getAverageRating());
                            setCartButtonState(addToCartButton, !FilterUtils.isSoldOut(loadedProduct.getVariants()));
                            updateStockVisibility(!FilterUtils.isSoldOut(loadedProduct.getVariants()));


                            // Emptied and notified before refilling, so a product without options
                            // leaves no rows from a previous load.
                            productOptions.clear();
                            productVariants.clear();
                            optionsAdapter.notifyDataSetChanged();

                            // if product_options and product_variants are available
                            if (loadedProduct.getOptions() != null && !loadedProduct.getOptions().isEmpty() && loadedProduct.getVariants() != null && !loadedProduct.getVariants().isEmpty()) {
                                // Options and variants are copied only when both are non-empty;
                                // otherwise the option list is hidden further down.
                                productOptions.addAll(loadedProduct.getOptions());
                                productVariants.addAll(loadedProduct.getVariants());
                                // Options with a single value are preselected unless the settings
                                // ask for a dropdown even then.
                                if (FilterUtils.hasSingleValueOption(Strings.collectOptions(loadedProduct, optionsAdapter, loadedProduct.getOptions()), loadedProduct.getVariants()) && !AppSettings.isShowDropdownForSingleVariant2()) {

                                    // With a single variant, the list is hidden, because there is
                                    // nothing to choose.
                                    if (FilterUtils.allOptionsSingleValued(loadedProduct.getOptions(), loadedProduct.getVariants())) {
                                        productOptionsRecyclerView.setVisibility(View.GONE);
                                    } else {
                                        productOptionsRecyclerView.setVisibility(View.VISIBLE);
                                    }

                                    Strings.sendVariants(loadedProduct, loadedProduct.getOptions(), optionsAdapter);
                                } else {
                                    productOptionsRecyclerView.setVisibility(View.VISIBLE);

                                    // A single variant still gets its low-stock message straight
                                    // away.
                                    if (FilterUtils.allOptionsSingleValued(loadedProduct.getOptions(), loadedProduct.getVariants())) {
                                        // Takes the first variant, on the condition just checked
                                        // that every option is single valued.
                                        updateStockMessage(loadedProduct.getVariants().get(0));
                                    }
                                }
                            } else {
                                productOptionsRecyclerView.setVisibility(View.GONE);
                            }

                            // Each load starts collapsed. An empty description hides both views; a
                            // length over 200 shows the 200-limited text with read-more; anything
                            // else shows the full text without the toggle. For example, a length
                            // of 150 shows all of it with no toggle.
                            isDescriptionExpanded = false;
                            readMoreTitle.setText(AppUtils.getString(R.string.read_more));
                            if (loadedProduct.getDescriptionLength(true) == 0) {
                                descriptionWebView.setVisibility(View.GONE);
                                readMoreTitle.setVisibility(View.GONE);
                            } else {
                                if (loadedProduct.getDescriptionLength(true) > 200) { //if description length > 200
                                    descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(context, 200, true), "text/html", "UTF-8", null);
                                    descriptionWebView.setVisibility(View.VISIBLE);
                                    readMoreTitle.setVisibility(View.VISIBLE);
                                } else {
                                    descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(context, 0, true), "text/html", "UTF-8", null);
                                    descriptionWebView.setVisibility(View.VISIBLE);
                                    readMoreTitle.setVisibility(View.GONE);
                                }
                            }

                            // Syncs both like icons with the stored wishlist state of the loaded
                            // product.
                            if (cart.isInWishlist(loadedProduct.getId())) {
                                likeIcon.setImageResource(FilterUtils.getLikedIcon());
                                toolbarController.setLiked(true);
                            } else {
                                likeIcon.setImageResource(FilterUtils.getUnlikedIcon());
                                toolbarController.setLiked(false);
                            }

                            //check if specifications are available
                            if (loadedProduct.getSpecifications() != null && !loadedProduct.getSpecifications().isEmpty()) {
                                // The specifications row shows only for a non-empty list, since
                                // its click passes that list to the presenter.
                                specificationsContainer.setVisibility(View.VISIBLE);
                            } else {
                                specificationsContainer.setVisibility(View.GONE);
                            }

                            //reset the related products attributes
                            isRelatedProductsLoading = false;
                            // Related paging restarts from scratch for each loaded product, and
                            // the adapter is notified after clearing so that no old cards remain.
                            isRelatedProductsFinished = false;
                            relatedProductsOffset = 0;
                            relatedProductIds = null;
                            relatedProductsListSize = 0;
                            relatedProducts.clear();
                            relatedProductsAdapter.notifyDataSetChanged();

                            //check if related are available and load them
                            if (loadedProduct.getRelatedProductsIds() != null && loadedProduct.getRelatedProductsIds().length != 0) {
                                relatedProductsContainer.setVisibility(View.VISIBLE);

                                relatedProductIds = loadedProduct.getRelatedProductsIds(); //IDs of the related products of the loaded product

                                // With the state just reset, this requests the first page: IDs at
                                // positions 0 to 9.
                                if (!isRelatedProductsLoading && !isRelatedProductsFinished && relatedProductsOffset == 0
                                        && relatedProductIds.length != 0 && relatedProducts.isEmpty()) {
                                    loadRelatedProducts(context, relatedProductIds, relatedProductsOffset, 10);
                                }

                            } else {
                                relatedProductsContainer.setVisibility(View.GONE);
                            }
                        } else {
                            showLoadError(context, productId, productUrl, null);
                        }
                    }

                }

                @Override
                public void onFailure(Call<Product2> call, Throwable t) {
                    // A network failure hides the spinner and shows the generic load error with a
                    // retry.
                    if (call.isCanceled()) return;

                    if (LaunchFlags.getInstance().errorEnabled) Log.e(TAG, "LoadingProduct onFailure " + t.getMessage());

                    hideProgressBar(ProductPageFragment2.this);
                    showLoadError(context, productId, productUrl, null);
                }
            });
        }
    }

    public final void loadRelatedProducts(final Context context, final long[] productsIds, final int offset, final int limit) {

        if (!ApptonizeApplication.NetworkState.isConnected()) {
            Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            // The retry repeats the same page with the same offset and limit.
            snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> loadRelatedProducts(context, productsIds, offset, limit));
            connectionSnackbar = snackbar;
            snackbar.show();
        } else {
            isRelatedProductsLoading = true;

            if (!relatedProducts.isEmpty()) {
                // Added through post so the adapter change runs on the view's message queue. The
                // removal in the callbacks is posted as well, so it runs after this insert.
                relatedRecyclerView.post(() -> {
                    relatedProducts.add(null);
                    relatedProductsAdapter.notifyItemInserted(relatedProducts.size() - 1);
                });
            } else {
                showProgress();
            }

            JSONObject reqIds = new JSONObject();
            try {

                JSONArray ids = new JSONArray();
                // Copies IDs from offset up to offset + limit - 1, stopping at the end of the
                // array. For example, with 25 IDs, offset 20 and limit 10, positions 20 to 24 are
                // sent, then pos 25 breaks the loop.
                for (int i = 0; i < limit; i++) {
                    int pos = i + offset;
                    if (pos >= productsIds.length) {
                        break;
                    } else {
                        ids.put(productsIds[pos]);
                    }
                }
                reqIds.put("ids", ids);

            } catch (JSONException exception) {
                // A JSON error is only recorded; the request still goes out with whatever reqIds
                // holds.
                FirebaseCrashlytics.getInstance().recordException(exception);
            }

            // Sends reqIds as a JSON body with a UTF-8 charset.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reqIds.toString());
            relatedProductsCall = AppUtils.getApi(false).getProductsByIds(body);

            relatedProductsCall.enqueue(new Callback<ArrayList<Product>>() {
                @Override
                public void onResponse(Call<ArrayList<Product>> call, Response<ArrayList<Product>> response) {
                    if (call.isCanceled()) return;

                    if (LaunchFlags.getInstance().debugEnabled)
                        Log.d(TAG, "LoadingRelatedProducts onResponse, isSuccessful = " + response.isSuccessful());

                    // Cleared before any UI work, so a new page can be requested even if this one
                    // failed.
                    isRelatedProductsLoading = false;

                    if (!relatedProducts.isEmpty()) {
                        //remove the last temporary added null item (loading progress) on UI
                        relatedRecyclerView.post(() -> {
                            // Posted after the placeholder insert, so it removes that trailing
                            // null entry. After the removal, the size equals the removed index,
                            // and that is the position notified.
                            final int lastItemPosition = relatedProducts.size() - 1;
                            relatedProducts.remove(lastItemPosition);
                            relatedProductsAdapter.notifyItemRemoved(relatedProducts.size());
                        });
                    } else {
                        hideProgressBar(ProductPageFragment2.this);
                    }

                    //if response was not successful
                    if (!response.isSuccessful()) {
                        ErrorResponse err = AppUtils.parseError(response);

                        showRelatedProductsError(ProductPageFragment2.this, context, productsIds, offset, limit, err.getErrorMessage());

                    } else {
                        ArrayList<Product> relatedList = response.body();
                        if (relatedList != null) {

                            // Advances the field offset by limit, not from the offset argument.
                            // With 25 IDs and limit 10, it goes from 0 to 10 and 10 to 20 without
                            // finishing, then 20 to 30, and 30 >= 25 marks the list finished.
                            isRelatedProductsFinished = (relatedProductsOffset += limit) >= productsIds.length; //increase offset for the next request
                            relatedProductsListSize = relatedProducts.size() + relatedList.size(); // adding the next products

                            // Appending is posted, so it runs after the posted placeholder removal
                            // and the new products land after the existing ones.
                            relatedRecyclerView.post(() -> appendProducts(response));
                        } else {
                            showRelatedProductsError(ProductPageFragment2.this, context, productsIds, offset, limit, null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Product>> call, Throwable t) {
                    if (call.isCanceled()) return;

                    if (LaunchFlags.getInstance().errorEnabled)
                        Log.e(TAG, "LoadingRelatedProducts onFailure " + t.getMessage());

                    // Same cleanup as a failed response: clear the flag, drop the placeholder or
                    // hide the spinner, then offer a retry of the same page.
                    isRelatedProductsLoading = false;

                    if (!relatedProducts.isEmpty()) {
                        //remove the last temporary added null item (loading progress) on UI
                        relatedRecyclerView.post(() -> {
                            final int lastItemPosition = relatedProducts.size() - 1;
                            relatedProducts.remove(lastItemPosition);
                            relatedProductsAdapter.notifyItemRemoved(relatedProducts.size());
                        });
                    } else {
                        hideProgressBar(ProductPageFragment2.this);
                    }

                    showRelatedProductsError(ProductPageFragment2.this, context, productsIds, offset, limit, null);
                }

                public void appendProducts(Response<ArrayList<Product>> response) {
                    // Runs on the view queue. It hides the related section only when nothing was
                    // loaded and no pages remain.
                    relatedProducts.addAll(response.body());
                    relatedProductsAdapter.notifyDataSetChanged();
                    if (relatedProducts.isEmpty() && isRelatedProductsFinished) {
                        relatedProductsContainer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Needs a dynamic link domain setting, a connection, and a loaded product whose website URL
     * parses; otherwise it shows a toast or a snackbar, or does nothing. It builds a long dynamic
     * link with a social title, description and first image, shows the wait dialog, and requests a
     * short link whose completion goes to onShortLinkCreated.
     */
    public final void shareProduct(final Context context) {
        if (AppSettings.getDynamicLinkDomain().isEmpty()) {
            Toast.makeText(context, R.string.error_fdl_domain_missing, Toast.LENGTH_SHORT).show();
        } else {
            if (!ApptonizeApplication.NetworkState.isConnected()) {
                Snackbar.make(coordinatorLayout, R.string.snackbar_no_connection, Snackbar.LENGTH_LONG).show();
            } else {
                // A null product or an unparsable URL yields a null deep link, and the share is
                // then skipped without a message.
                Uri deepLinkUri = loadedProduct == null ? null : FilterUtils.parseUrl(loadedProduct.getWebsiteUrl(), true);

                if (deepLinkUri != null) {

                    // The first product image becomes the social preview. Uri.EMPTY is used below
                    // when there is no image or it fails to parse.
                    Uri socialImageUri = null;
                    if (loadedProduct.getImages() != null && !loadedProduct.getImages().isEmpty()) {
                        socialImageUri = FilterUtils.parseUrl(loadedProduct.getImages().get(0).getImgUrl(), true);
                    }

                    final DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                            .setLink(deepLinkUri)
                            .setDomainUriPrefix(AppSettings.getDynamicLinkDomain())
                            .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                            .setIosParameters(new DynamicLink.IosParameters.Builder(AppSettings.getIosBundleId())
                                    .setAppStoreId(AppSettings.getIosAppStoreId())
                                    .build())
                            .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                                    .setTitle(loadedProduct.getFullTitle()) //Social title
                                    .setDescription(loadedProduct.getShortDescription()) //Social short description
                                    .setImageUrl(socialImageUri == null ? Uri.EMPTY : socialImageUri) //Social image
                                    .build())
                            .buildDynamicLink();

                    String title = AppUtils.getString(R.string.please_wait);
                    String message = AppUtils.getString(R.string.creating_short_link);

                    showProgressDialog(title, message);

                    // The long link from the first builder is passed to a second builder, which
                    // only asks for a short form of it.
                    FirebaseDynamicLinks.getInstance().createDynamicLink()
                            .setLongLink(dynamicLink.getUri())
                            .buildShortDynamicLink()
                            .addOnCompleteListener(task -> onShortLinkCreated(context, dynamicLink, task));
                }
            }
        }
    }

    public final void setImages(ArrayList<String> imgUrls) {
        // Replaces the gallery in place. An empty input still leaves one empty entry, so the pager
        // keeps one page, and the view returns to the first image.
        productImages.clear();

        if (!imgUrls.isEmpty()) {
            productImages.addAll(imgUrls);
        } else {
            productImages.add("");
        }

        imagePagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    public void addToCart(final Context context, View view) {

        // When the product has options and variants, every option must be chosen first. The toast
        // lists the missing option names, joined by commas.
        if (!productOptions.isEmpty() && !productVariants.isEmpty() && !optionsAdapter.isSelectionComplete()) {
            Toast.makeText(context, String.format("%s: %s", AppUtils.getString(R.string.please_select), TextUtils.join(", ", optionsAdapter.computeMissingOptionNames())), Toast.LENGTH_LONG).show();
        } else {
            // Resolves the selected IDs to variants. With none found, the item is stored with an
            // empty variant id and a tax rate of 0.
            ArrayList<String> selectedVariantIds = optionsAdapter.selectedIds;
            ArrayList<ProductVariant> variants = optionsAdapter.findProductsByIds(selectedVariantIds);

            String productVariantId = variants == null ? "" : variants.get(0).getId();
            double taxRate = (variants == null) ? 0 : variants.get(0).getTaxRate();

            // An existing line with the same product, variant and selected IDs has its quantity
            // raised by one. Otherwise a new line with quantity 1 is added, with the chosen value
            // names and the tax rate.
            CartItem cartItem = cart.findCartItem(loadedProduct.getId(), productVariantId, selectedVariantIds);
            if (cartItem != null) {
                cart.updateCartItemQuantity(loadedProduct.getId(), productVariantId, selectedVariantIds, cartItem.getQuantity() + 1, true);
            } else {
                cart.addToCart(loadedProduct, productVariantId, selectedVariantIds, optionsAdapter.computeSelectedValueNames(), taxRate, 1);
            }
            toolbarController.setCounts(cart.getWishlistCount(), cart.getCartCount());
            reviewsPresenter.updateRange(cart.getWishlistCount(), cart.getCartCount());

            // The confirmation offers a shortcut to the cart, and the snackbar is kept so that
            // onPause can dismiss it.
            Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_item_added_to_cart), Snackbar.LENGTH_SHORT);
            snackbar.setAction(AppUtils.getString(R.string.snackbar_open), v -> reviewsPresenter.onProductPageCartClick());
            cartSnackbar = snackbar;
            snackbar.show();
        }
    }

    private void updateSaleBadge() {
        // The badge is visible only with the setting on and the product on sale; the percentage
        // text is set either way.
        saleBadge.setVisibility((AppSettings.isSaleBadgeEnabled() && loadedProduct.isSale()) ? View.VISIBLE : View.GONE);
        saleBadge.setText(AppUtils.formatPercent(loadedProduct.getDiscountPercentage()));
    }

    private void updateProductTitle() {
        // A null full title shows as empty text.
        productTitle.setText(loadedProduct.getFullTitle() == null ? "" : loadedProduct.getFullTitle());
    }

    private void updateRating(float avgRating) {
        ratingBar.setRating(avgRating);
    }

    /**
     * Show visibility of the stock text in stock title view
     */
    public final void updateStockVisibility(boolean inStock) {
        // The label needs both the stock-label setting and inStock. Its colour and text are set
        // again each time it is shown.
        if (AppSettings.isStockLabelEnabled() && inStock) {
            stockTitle.setTextColor(getResources().getColor(R.color.colorGreenStock));
            stockTitle.setText(AppUtils.getString(R.string.in_stock));
            stockTitle.setVisibility(View.VISIBLE);
        } else {
            stockTitle.setVisibility(View.GONE);
        }
    }

    public final void updatePrices(double ori, double special) {
        // An original price of 0 hides the original price view. For example, (0.0, 19.5) shows
        // only 19.5 formatted, while (25.0, 19.5) shows both prices.
        if (ori != 0) {
            originalPrice.setVisibility(View.VISIBLE);
            originalPrice.setText(AppUtils.formatPrice(ori));
        } else {
            originalPrice.setVisibility(View.GONE);
        }

        price.setText(AppUtils.formatPrice(special));
    }

    /**
     * Updates stock message for in stock quantity.
     *
     * @param productVariant The product variant.
     */
    public final void updateStockMessage(ProductVariant productVariant) {
        // Only stock quantity modes with ordinal 1 or 2 show a message. Within those, stock 1 uses
        // the single-item string and stock 2 or 3 the formatted count. Any other stock, or a null
        // variant, hides it; for example, stock 4 shows nothing.
        int ordinal = AppSettings.getStockQuantityMode().ordinal();
        if (ordinal != 1 && ordinal != 2) {
            inStockInfoTitle.setVisibility(View.GONE);
        } else if (productVariant != null && productVariant.getInStock() == 1) {
            inStockInfoTitle.setText(AppUtils.getString(R.string.only_1_item_in_stock));
            inStockInfoTitle.setVisibility(View.VISIBLE);
        } else if (productVariant != null && productVariant.getInStock() >= 2 && productVariant.getInStock() <= 3) {
            inStockInfoTitle.setText(String.format(AppUtils.getString(R.string.only_items_in_stock_formatted), productVariant.getInStock()));
            inStockInfoTitle.setVisibility(View.VISIBLE);
        } else {
            inStockInfoTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Updates delivery info depending on the stock status of the variants.
     *
     * @param deliveryTimeFrame delivery time frame info
     * @param productVariants   product variants
     */
    public final void updateStockInfo(DeliveryTimeFrame deliveryTimeFrame, ArrayList<ProductVariant> productVariants) {

        // The product counts as in stock if any variant has stock above 0. Stocks 0, 0, 3 give the
        // in-stock message, all zero give the out-of-stock one, and a null frame or list hides the
        // row.
        if (deliveryTimeFrame != null && productVariants != null) {
            for (ProductVariant productVariant : productVariants) {
                if (productVariant.getInStock() > 0) {
                    updateDeliveryInfo(deliveryTimeFrame, true);
                    return;
                }
            }
            updateDeliveryInfo(deliveryTimeFrame, false);
        } else {
            updateDeliveryInfo(null, false);
        }
    }

    /**
     * Updates delivery info depending on its stock status.
     *
     * @param deliveryTimeFrame delivery time frame info
     * @param inStock           product in stock or not
     */
    public final void updateDeliveryInfo(DeliveryTimeFrame deliveryTimeFrame, boolean inStock) {
        // Picks the message matching inStock, and shows the row only when that message is non-null
        // and not blank after trimming.
        if (inStock && deliveryTimeFrame != null && deliveryTimeFrame.getInStockMessage() != null && !deliveryTimeFrame.getInStockMessage().trim().isEmpty()) {
            deliveryTimeFrameTitle.setText(deliveryTimeFrame.getInStockMessage());
            deliveryTimeFrameContainer.setVisibility(View.VISIBLE);
        } else if (!inStock && deliveryTimeFrame != null && deliveryTimeFrame.getOutOfStockMessage() != null && !deliveryTimeFrame.getOutOfStockMessage().trim().isEmpty()) {
            deliveryTimeFrameTitle.setText(deliveryTimeFrame.getOutOfStockMessage());
            deliveryTimeFrameContainer.setVisibility(View.VISIBLE);
        } else {
            deliveryTimeFrameContainer.setVisibility(View.GONE);
        }
    }

    public final void shareText(Context context, String text) {
        // The share event is logged only when a product is loaded; the chooser opens either way.
        if (loadedProduct != null) {
            //Firebase Analytics share Event
            final Bundle bundle = new Bundle();
            bundle.putString("content_type", "product");
            bundle.putString("item_id", String.valueOf(loadedProduct.getId()));
            bundle.putString("item_name", loadedProduct.getName());
            FilterUtils.logEvent(context, "share", bundle);
        }

        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        startActivity(Intent.createChooser(sendIntent, AppUtils.getString(R.string.share_with)));
    }

    private void showProgressDialog(final String title, final String message) {
        // Does nothing when the dialog is null or already showing, so repeated share taps do not
        // reset its text.
        if (progressDialog == null) return;

        if (!progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * Dismisses the progress dialog and shares the short link, or the long dynamic link
     * when the short link could not be created.
     *
     * @param context       context used for the toast and the share intent
     * @param dynamicLink   long dynamic link of the product
     * @param shortLinkTask task creating the short link
     */
    public void onShortLinkCreated(final Context context, DynamicLink dynamicLink, Task<ShortDynamicLink> shortLinkTask) {
        // The presenter is cleared in onDetach, so a link that finishes after detach is dropped
        // without touching the dialog or starting an activity.
        if (reviewsPresenter == null) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Success shares the short link. Failure shows a toast and falls back to the long link, so
        // a URL is shared in both cases.
        if (shortLinkTask.isSuccessful()) {

            Uri shortLink = shortLinkTask.getResult().getShortLink();
            Uri previewLink = shortLinkTask.getResult().getPreviewLink();

            shareText(context, shortLink.toString());

        } else {
            Toast.makeText(context, AppUtils.getString(R.string.error_creating_short_link), Toast.LENGTH_SHORT).show();

            shareText(context, dynamicLink.getUri().toString());
        }
    }

    public final ArrayList<String> imageUrls(ArrayList<ProductImage> productImages) {
        // Always returns a new list. Null or empty input gives an empty list, which setImages
        // turns into a single empty page.
        ArrayList<String> imgUrls = new ArrayList<>();
        if (productImages != null && !productImages.isEmpty()) {
            for (ProductImage productImage : productImages) {
                imgUrls.add(productImage.getImgUrl());
            }
        }
        return imgUrls;
    }

    public final void showProgress() {
        // Acts only if the bar is not already visible: it hides the content and the error and
        // shows the bar. The content is made invisible rather than gone, so it keeps its layout
        // space.
        if (progressBar != null) {
            if (progressBar.getVisibility() != View.VISIBLE) {
                scrollView.setVisibility(View.INVISIBLE);
                errorMessage.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Static with an explicit instance, and called from the anonymous callbacks. It reveals the
     * content only when the bar was not already gone.
     */
    public static void hideProgressBar(ProductPageFragment2 productPageFragment2) {
        if (productPageFragment2.progressBar != null) {
            if (productPageFragment2.progressBar.getVisibility() != View.GONE) {
                productPageFragment2.progressBar.setVisibility(View.GONE);
                productPageFragment2.scrollView.setVisibility(View.VISIBLE);
            }
        }
    }

    //only for loading product data
    public final void showLoadError(final Context context, final Long productId, final String productUrl, final String[] errorMessagesArray) {
        // Joins the server messages with a comma and a newline, or uses the generic text when
        // there are none. It then hides the content, shows the message, and offers a retry of the
        // same load.
        errorMessage.setText(errorMessagesArray == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", errorMessagesArray));
        scrollView.setVisibility(View.INVISIBLE);
        errorMessage.setVisibility(View.VISIBLE);

        Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> loadProduct(context, productId, productUrl));
        loadErrorSnackbar = snackbar;
        snackbar.show();
    }

    public static void showRelatedProductsError(final ProductPageFragment2 productPageFragment2, final Context context, final long[] productsIds, final int offset, final int limit, final String[] errorMessagesArray) {
        // Shows the messages in a toast, hides the whole related section, and offers a snackbar
        // retry of the same page.
        Toast.makeText(context, errorMessagesArray == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", errorMessagesArray), Toast.LENGTH_LONG).show();
        productPageFragment2.relatedProductsContainer.setVisibility(View.GONE);

        Snackbar snackbar = AppUtils.makeSnackbar(productPageFragment2.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> productPageFragment2.loadRelatedProducts(context, productsIds, offset, limit));
        productPageFragment2.requestErrorSnackbar = snackbar;
        snackbar.show();
    }
}
