/*
 * Shows one product's page. On each resume it fetches the product by id or URL through ShopApi,
 * then updateUI fills the image pager, prices, stock and delivery labels, option list, description
 * and wishlist heart, and starts paging related products in batches of ten. Option choices come
 * back through onMenuUpdated, onMenuSave and onMenuAdd, which redraw price, stock, images and the
 * cart button for the chosen variant. Cart and wishlist writes go through cartManager and are
 * mirrored to the toolbar and to the host activity, held as reviewsPresenter from onAttach until
 * onDetach.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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

import app.ui.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import app.product.options.ProductImagePagerAdapter;
import app.product.options.PageType;
import app.product.options.ProductOptionAdapter;
import app.product.options.RelatedProductAdapter;
import app.model.cart.CartItem;
import shop.model.AppConfig;
import shop.model.ErrorResponse;
import shop.model.Product;
import shop.model.Product2;
import shop.model.Product2.DeliveryTimeFrame;
import shop.model.Product2.ProductImage;
import shop.model.Product2.ProductVariant;
import n.a.a.b.d.listeners.MenuEditListener;
import n.a.a.b.d.listeners.FilterListener;
import n.a.a.b.d.listeners.StringListListener;
import n.a.a.b.d.listeners.SelectionListener;
import app.ui.screens.ImageViewerDialog;
import app.ui.screens.productpage.base.ProductReviewsFragment;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.util.EnterpriseDbHelper;
import app.util.LaunchFlags;
import app.util.ListHeader;
import app.util.ToolbarView;
import app.shopping.api.ShopApi;
import app.cache.CacheManager;
import app.font.FontManager;
import app.font.FontManager.FontWeight;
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

public class ProductPageFragment7 extends ProductReviewsFragment implements StringListListener, SelectionListener, MenuEditListener, ToolbarView.ToolbarListener {

    /**
     * Tag for the debug and error log lines written by the two network callbacks.
     */
    public static final String TAG = ProductPageFragment7.class.getSimpleName();

    /**
     * Built in onCreateView. Every wishlist or cart change here also updates its heart state and
     * counts, so it stays in step with likeIcon and cartManager.
     */
    public ToolbarView toolbarHelper;
    public CoordinatorLayout coordinatorLayout;
    public RelativeLayout parentLayout;
    public ScrollView scrollView;
    public ConstraintLayout viewPagerContainer;
    public ViewPager viewPager;
    public PageIndicatorView dotsIndicator;
    public TextView saleBadge;
    public TextView productTitle;
    public TextView stockTitle;
    public TextView priceFromTitle;
    public TextView originalPrice;
    public TextView price;
    public RecyclerView optionsRecyclerView;
    public Button addToCartButton;
    public TextView inStockInfoTitle;
    public LinearLayout deliveryTimeFrameContainer;
    public TextView deliveryTimeFrameTitle;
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
    public LinearLayout relatedProductsContainer;
    public TextView relatedTitle;
    public TextView relatedSeeAlsoTitle;
    public RecyclerView relatedRecyclerView;
    public TextView errorMessage;
    public ProgressBar progressBar;

    /**
     * The four snackbars are kept in fields only so that onPause can dismiss whichever ones are
     * still on screen.
     */
    public Snackbar noConnectionSnackbar;
    public Snackbar cartSnackbar;
    public Snackbar errorSnackbar;
    public Snackbar requestErrorSnackbar;

    /**
     * Cached in onAttach. onResume uses it as the context for loadProduct, and it supplies the
     * support fragment manager for the options adapter.
     */
    public FragmentActivity activity;
    /**
     * Used only by shareProduct, to show a spinner while the short link is requested.
     */
    public LoadingDialog progressDialog;
    /**
     * Created anew in each onCreateView. Every cart and wishlist read or write on this page goes
     * through it.
     */
    public EnterpriseDbHelper cartManager;
    /**
     * Set from the fragment arguments or from saved state. loadProduct prefers the id when it is
     * above zero and only falls back to productUrl otherwise.
     */
    public long productId;
    public String productUrl;
    /**
     * Stays null until the first successful product response. The toolbar heart handler and
     * shareProduct test for null before reading it.
     */
    public Product2 loadedProduct;
    /**
     * The image pager adapter is built on this list object, so updateImages clears and refills it
     * in place rather than replacing it.
     */
    public ArrayList<String> productImages;
    /**
     * Set by updateUI from the product and null when the product has none. The see-also click
     * forwards it only when it is non-null and non-empty.
     */
    public long[] relatedProductsIds;
    public ProductImagePagerAdapter productImagesAdapter;
    /**
     * Both lists are handed to optionsAdapter by reference. updateUI clears and refills them, and
     * addToCart treats a non-empty pair as meaning the product needs an option selection.
     */
    public ArrayList<Product2.ProductOption> productOptions;
    public ArrayList<Product2.ProductVariant> productVariants;
    public ProductOptionAdapter optionsAdapter;
    /**
     * Holds the related products loaded so far. While a further batch loads, it also holds a
     * trailing null that stands for the loading row.
     */
    public ArrayList<Product> relatedProducts;
    public RelatedProductAdapter relatedProductsAdapter;
    /**
     * Switched by the read-more handler and set back to false on every updateUI.
     */
    public boolean isDescriptionExpanded = false;
    /**
     * Both calls are kept so onPause can cancel them. Their callbacks check isCanceled first and
     * return without touching the UI.
     */
    public Call<Product2> productCall;
    public Call<ArrayList<Product>> relatedProductsCall;
    public int loadedRelatedProductsListSize = 0;
    /**
     * Index into relatedProductsIds where the next batch starts. Each successful response moves it
     * forward by the batch limit, whatever number of items actually came back.
     */
    public int relatedProductsLoadingOffset = 0;
    /**
     * Set while a related-products request is in flight and cleared when it answers, fails or is
     * cancelled in onPause.
     */
    public boolean isRelatedProductsLoading = false;
    /**
     * Becomes true once the offset has reached the end of the id array. addLoadedProducts uses it
     * to decide whether an empty section should be hidden.
     */
    public boolean isRelatedProductsListFinished = false;
    public boolean isFirebaseAnalyticsViewItemSent = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();

        // The host activity must implement FilterListener. If it does not, the cast failure is
        // recorded to Crashlytics and rethrown with a message naming the activity, so attaching
        // fails at once rather than later.
        try {
            reviewsPresenter = (FilterListener) getActivity();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity().toString() + " must implement " + FilterListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, each field is read back under the same key that onSaveInstanceState
        // wrote. The related list is not stored in the bundle; it is fetched from CacheManager
        // under the UUID key saved with it.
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
            relatedProducts = CacheManager.loadList(savedInstanceState.getString("loadedRelatedProducts-uuid"), Product.CREATOR);
            relatedProductsLoadingOffset = savedInstanceState.getInt("relatedProductsLoadingOffset");
            isRelatedProductsLoading = savedInstanceState.getBoolean("isRelatedProductsLoading");
            isRelatedProductsListFinished = savedInstanceState.getBoolean("isRelatedProductsListFinished");
            isFirebaseAnalyticsViewItemSent = savedInstanceState.getBoolean("isFirebaseAnalyticsViewItemSent");
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                productId = bundle.getLong("productId");
                productUrl = bundle.getString("productUrl");
            } else {
                throw new IllegalArgumentException("getArguments() == null");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is told the page is shown before anything is inflated. The product data itself
        // only arrives later, from the load started in onResume.
        reviewsPresenter.onProductPageShown();
        View view = inflater.inflate(R.layout.fragment_productpage_15, container, false);

        // Created before the toolbar builder is filled, because the builder reads the wishlist and
        // cart counts from it.
        cartManager = new EnterpriseDbHelper(inflater.getContext());

        ToolbarView.Builder toolbarBuilder = new ToolbarView.Builder();
        toolbarBuilder.container = view.findViewById(R.id.toolbar_container);
        toolbarBuilder.contentView = view.findViewById(R.id.productpage_scroll_view);
        toolbarBuilder.inflater = inflater;
        toolbarBuilder.context = inflater.getContext();
        toolbarBuilder.type = AppSettings.getTopBarStyle();
        toolbarBuilder.mode = ToolbarView.ToolbarMode.PRODUCT;
        toolbarBuilder.wishlistCount = cartManager.getWishlistCount();
        toolbarBuilder.cartCount = cartManager.getCartCount();
        toolbarBuilder.listener = this;
        // A long click on the toolbar starts the same share flow as the share icon.
        toolbarBuilder.longClickListener = () -> shareProduct(inflater.getContext());
        // Uses loadedProduct, so it does nothing until the product has loaded. It flips the
        // wishlist state and then refreshes both the toolbar and the host counts.
        toolbarBuilder.heartListener = () -> {
            if (loadedProduct == null) return;
            if (cartManager.isInWishlist(loadedProduct.getId())){
                cartManager.removeFromWishlist(loadedProduct.getId());
                likeIcon.setImageResource(FilterUtils.getLikeIcon());
                toolbarHelper.setHeartState(false);
            } else {
                cartManager.addToWishlist(loadedProduct);
                likeIcon.setImageResource(FilterUtils.getLikedIcon());
                toolbarHelper.setHeartState(true);
            }
            toolbarHelper.setCounts(cartManager.getWishlistCount(), cartManager.getCartCount());
            reviewsPresenter.updateRange(cartManager.getWishlistCount(), cartManager.getCartCount());
        };
        toolbarHelper = new ToolbarView(toolbarBuilder);

        // The page header block is built only when AppSettings provides a header type. Taps on it
        // are passed to the host through openPageBlock.
        if (AppSettings.getPageHeader() != null) {
            ListHeader.Builder headerBuilder = new ListHeader.Builder();
            headerBuilder.parent = view.findViewById(R.id.page_header_container);
            headerBuilder.inflater = inflater;
            headerBuilder.context = inflater.getContext();
            headerBuilder.type = AppSettings.getPageHeader();
            headerBuilder.style = ListHeader.HeaderStyle.PRODUCT;
            headerBuilder.listener = header -> reviewsPresenter.openPageBlock(header);
            headerBuilder.item = AppUtils.getCustomContent().getHeaderStyleProductPageHeader();
            new ListHeader(headerBuilder);
        }

        // Taken from the activity rather than from this fragment's view. Every snackbar on this
        // page is anchored to it.
        coordinatorLayout = getActivity().findViewById(R.id.fragment_coordinator_layout);

        parentLayout = view.findViewById(R.id.parent_layout);
        scrollView = view.findViewById(R.id.productpage_scroll_view);
        viewPagerContainer = view.findViewById(R.id.view_pager_container);
        viewPager = view.findViewById(R.id.view_pager);
        dotsIndicator = view.findViewById(R.id.view_pager_dots_indicator);
        saleBadge = view.findViewById(R.id.sale_badge);
        productTitle = view.findViewById(R.id.product_title);
        stockTitle = view.findViewById(R.id.stock_title);
        priceFromTitle = view.findViewById(R.id.price_from_title);
        originalPrice = view.findViewById(R.id.original_price);
        price = view.findViewById(R.id.price);
        optionsRecyclerView = view.findViewById(R.id.product_options_recyclerview);
        addToCartButton = view.findViewById(R.id.add_to_cart);
        inStockInfoTitle = view.findViewById(R.id.in_stock_info_title);
        deliveryTimeFrameContainer = view.findViewById(R.id.deliverytimeframe_info_container);
        deliveryTimeFrameTitle = view.findViewById(R.id.deliverytimeframe_info_title);
        descriptionWebView = view.findViewById(R.id.description_web_view);
        readMoreTitle = view.findViewById(R.id.read_more_title);
        shareIconContainer = view.findViewById(R.id.share_icon_container);
        shareIcon = view.findViewById(R.id.share_icon);
        likeIconContainer = view.findViewById(R.id.like_icon_container);
        likeIcon = view.findViewById(R.id.like_icon);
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

        Context context = inflater.getContext();

        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        specificationsNextIcon.setImageResource(FilterUtils.getNextIcon());
        customerReviewsNextIcon.setImageResource(FilterUtils.getNextIcon());
        likeIcon.setImageResource(FilterUtils.getLikeIcon());
        shareIcon.setImageResource(FilterUtils.getShareIcon());

        // A constraint set is prepared for the pager inside its container and applied, so the
        // image area is laid out before any images arrive.
        ConstraintSet productLayoutConstraintSet = new ConstraintSet();
        Strings.prepareConstraints(productLayoutConstraintSet, viewPagerContainer, R.id.view_pager);
        productLayoutConstraintSet.applyTo(viewPagerContainer);

        saleBadge.setBackgroundColor(AppSettings.getSaleBadgeColor(context));
        dotsIndicator.setSelectedColor(AppSettings.getAccentColor(context));

        Context viewContext = inflater.getContext();
        FontWeight regular = FontWeight.REGULAR;
        FontWeight semiBold = FontWeight.SEMI_BOLD;

        priceFromTitle.setText(AppUtils.getString(R.string.price_from));
        relatedTitle.setText(AppUtils.getString(R.string.also_something_for_you));
        relatedSeeAlsoTitle.setText(AppUtils.getString(R.string.see_also));
        readMoreTitle.setText(AppUtils.getString(R.string.read_more));
        customerReviewsTitle.setText(AppUtils.getString(R.string.customer_reviews));
        specificationsTitle.setText(AppUtils.getString(R.string.specifications));
        stockTitle.setText(AppUtils.getString(R.string.in_stock));
        // Before any data arrives, the cart button starts enabled and the in-stock label is shown,
        // the latter subject to the AppSettings switch checked in updateInStockLabel.
        setCartButtonState(addToCartButton, true);
        updateInStockLabel(true);

        Strings.setTypeface(regular, viewContext, saleBadge);
        productTitle.setTypeface(FontManager.getInstance().getTypeface(FontWeight.MEDIUM, viewContext));
        stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontWeight.BOLD, viewContext));
        Strings.setTypeface(semiBold, viewContext, priceFromTitle);
        Strings.setTypeface(semiBold, viewContext, originalPrice);
        Strings.setTypeface(semiBold, viewContext, price);
        Strings.setButtonTypeface(semiBold, viewContext, addToCartButton);
        Strings.setTypeface(regular, viewContext, inStockInfoTitle);
        Strings.setTypeface(regular, viewContext, deliveryTimeFrameTitle);
        Strings.setTypeface(semiBold, viewContext, readMoreTitle);
        Strings.setTypeface(semiBold, viewContext, specificationsTitle);
        Strings.setTypeface(semiBold, viewContext, customerReviewsTitle);
        Strings.setTypeface(semiBold, viewContext, relatedTitle);
        Strings.setTypeface(regular, viewContext, relatedSeeAlsoTitle);
        errorMessage.setTypeface(FontManager.getInstance().getTypeface(regular, viewContext));

        // Passing null hides the low-stock hint, and null with false hides the delivery row, until
        // a product or variant supplies real values.
        updateStockText(null);
        showDeliveryInfo(null, false);

        progressDialog = new LoadingDialog(viewContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The list returned here becomes productImages and is shared with the pager adapter built
        // next.
        productImages = Strings.setCancelableAndCreateList(progressDialog, true);

        // The adapter reads productImages by reference. Anything that changes the images has to
        // mutate that same list and notify the adapter, as updateImages does.
        productImagesAdapter = new ProductImagePagerAdapter(viewContext, productImages, this);
        viewPager.setAdapter(productImagesAdapter);
        viewPager.setCurrentItem(0, false);
        // One page on each side of the current image is kept alive, so neighbouring images are
        // ready before a swipe.
        viewPager.setOffscreenPageLimit(1);

        productOptions = Strings.attachIndicator(dotsIndicator, viewPager);

        productVariants = new ArrayList<>();

        // The adapter shares the productOptions and productVariants lists with this fragment and
        // reports selections back through the listener callbacks, with this fragment passed as the
        // listener.
        optionsAdapter = new ProductOptionAdapter(activity.getSupportFragmentManager(), productOptions, productVariants, PageType.PRODUCT_PAGE,this);
        optionsRecyclerView.setAdapter(optionsAdapter);
        // Item animations are off, so the full-list refreshes done by updateUI redraw without
        // animating rows.
        optionsRecyclerView.setItemAnimator(null);
        Strings.setLinearLayoutManager(RecyclerView.VERTICAL, false, optionsRecyclerView);
        // Nested scrolling is off so the options list does not scroll on its own inside the outer
        // ScrollView.
        optionsRecyclerView.setNestedScrollingEnabled(false);

        // The list returned here becomes relatedProducts, which the related adapter below is built
        // on.
        relatedProducts = Strings.addDecorationAndCreateList(optionsRecyclerView, new DividerDecoration(viewContext, DividerStyle.DIVIDER_3.color, DividerStyle.DIVIDER_3.size, DividerStyle.DIVIDER_3.size));

        relatedProductsAdapter = new RelatedProductAdapter(viewContext, relatedProducts, false, AppSettings.getProductImageResizing(), AppSettings.getProductImageRatio(), this);
        relatedRecyclerView.setAdapter(relatedProductsAdapter);
        relatedRecyclerView.setItemAnimator(null);
        Strings.setLinearLayoutManager(RecyclerView.HORIZONTAL, false, relatedRecyclerView);
        relatedRecyclerView.addItemDecoration(new DividerDecoration(viewContext, DividerStyle.DIVIDER_2.color, DividerStyle.DIVIDER_2.size, DividerStyle.DIVIDER_2.size));
        // A scroll listener on the horizontal related list receives the fragment and the context.
        relatedRecyclerView.addOnScrollListener(new ProductScrollListener2(this, viewContext));

        // The context of the inflater is captured, so the handler adds to cart with the same
        // context the view was built with.
        addToCartButton.setOnClickListener(clicked -> addToCart(viewContext, clicked));

        // The handler flips isDescriptionExpanded. Expanded loads the description with limit 0,
        // the value updateUI uses for descriptions that fit. Collapsed reloads it cut to 200
        // characters and resets the label to read more.
        readMoreTitle.setOnClickListener(v -> {
            isDescriptionExpanded = !isDescriptionExpanded;
            if (isDescriptionExpanded) {
                descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(viewContext, 0, true), "text/html", "UTF-8", null);
                readMoreTitle.setText(AppUtils.getString(R.string.read_less));
            } else {
                descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(viewContext, 200, true), "text/html", "UTF-8", null);
                descriptionWebView.setVisibility(View.VISIBLE);
                readMoreTitle.setVisibility(View.VISIBLE);
                readMoreTitle.setText(AppUtils.getString(R.string.read_more));
            }
        });

        shareIconContainer.setOnClickListener(v -> shareProduct(viewContext));

        // This does the same as the toolbar heart handler. It flips the loaded product's wishlist
        // membership, swaps the icon, sets the toolbar heart, and pushes the new counts to the
        // toolbar and the host.
        likeIconContainer.setOnClickListener(v -> {
            if (cartManager.isInWishlist(loadedProduct.getId())){
                cartManager.removeFromWishlist(loadedProduct.getId());
                likeIcon.setImageResource(FilterUtils.getLikeIcon());
                toolbarHelper.setHeartState(false);
            } else {
                cartManager.addToWishlist(loadedProduct);
                likeIcon.setImageResource(FilterUtils.getLikedIcon());
                toolbarHelper.setHeartState(true);
            }
            toolbarHelper.setCounts(cartManager.getWishlistCount(), cartManager.getCartCount());
            reviewsPresenter.updateRange(cartManager.getWishlistCount(), cartManager.getCartCount());
        });

        // The specifications of the loaded product are handed to the host for display. updateUI
        // only shows this row when that list is non-empty.
        specificationsContainer.setOnClickListener(v -> reviewsPresenter.showSpecifications(loadedProduct.getSpecifications()));

        // See-also forwards the full id array to the host, not just the part already loaded, and
        // does nothing when there are no ids.
        relatedSeeAlsoTitle.setOnClickListener(v -> {
            if (relatedProductsIds != null && relatedProductsIds.length > 0) {
                reviewsPresenter.onRelatedProductsClick(relatedProductsIds);
            }
        });

        // The host gets the current wishlist and cart counts as soon as the view exists, before
        // any product has loaded.
        reviewsPresenter.updateRange(cartManager.getWishlistCount(), cartManager.getCartCount());
        return view;
    }

    @Override
    public void onImageClick(ArrayList<String> images, int startingPosition) {
        ImageViewerDialog dialog = ImageViewerDialog.newInstance(images, startingPosition);
        dialog.listener = position -> viewPager.setCurrentItem(position, true);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(0, dialog, ImageViewerDialog.class.getSimpleName());
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadProduct(activity, productId, productUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Glide's memory cache is cleared when the fragment is destroyed, which releases the
        // product and related images it decoded.
        Glide.get(getActivity()).clearMemory();
    }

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
        if (noConnectionSnackbar != null) {
            noConnectionSnackbar.dismiss();
        }
        if (cartSnackbar != null) {
            cartSnackbar.dismiss();
        }
        if (errorSnackbar != null) {
            errorSnackbar.dismiss();
        }
        if (requestErrorSnackbar != null) {
            requestErrorSnackbar.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on reviewsPresenter is null. onDynamicLinkCreated reads that null as a sign
        // the fragment is detached and returns early.
        reviewsPresenter = null;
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
        outState.putBoolean("isDescriptionExpanded", isDescriptionExpanded);
        outState.putInt("loadedRelatedProductsListSize", loadedRelatedProductsListSize);

        outState.putString("loadedRelatedProducts-uuid", UUID.randomUUID().toString());
        CacheManager.saveList(outState.getString("loadedRelatedProducts-uuid"), relatedProducts);

        outState.putInt("relatedProductsLoadingOffset", relatedProductsLoadingOffset);
        outState.putBoolean("isRelatedProductsLoading", isRelatedProductsLoading);
        outState.putBoolean("isRelatedProductsListFinished", isRelatedProductsListFinished);
        outState.putBoolean("isFirebaseAnalyticsViewItemSent", isFirebaseAnalyticsViewItemSent);
    }

    /**
     * Without a connection, an indefinite snackbar offers a retry with the same arguments.
     * Otherwise the request is by id when it is above zero, then by URL. For example, id 0 with a
     * URL calls getProductByUrl, while id 0 and a null URL shows the error view at once.
     */
    public final void loadProduct(final Context context, final Long productId, final String productUrl) {
        if (ApptonizeApplication.NetworkState.isConnected()) {
            showProgress();

            // Load product details from API
            ShopApi api = AppUtils.getApiService(false);

            // Request product by id or by url
            if (productId != null && productId > 0) {
                productCall = api.getProductById(productId);
            } else if (productUrl != null) {
                productCall = api.getProductByUrl(productUrl);
            } else {
                showError(context, productId, productUrl,null);
                return;
            }


            productCall.enqueue(new Callback<Product2>() {
                @Override
                public void onResponse(Call<Product2> call, Response<Product2> response) {
                    if (call.isCanceled()) { //Ignore ongoing callback if request cancelled.
                        return;
                    }
                    if (LaunchFlags.getInstance().debugLoggingEnabled) Log.d(TAG, Strings.appendSuccessful(response, Strings.newBuilder("LoadingProduct onResponse, isSuccessful = ")));
                    // The spinner is hidden before the branches below, so the success path and
                    // both error paths all leave it off.
                    hideProgress(ProductPageFragment7.this);
                    if (response.isSuccessful()) { // isSuccessful check.
                        if (response.body() != null) {
                            loadedProduct = response.body();

                            // Log item view to the Firebase Analytics only once per fragment lifecycle (to prevent duplicates on configuration change)
                            if (!isFirebaseAnalyticsViewItemSent) {
                                Bundle bundle = Strings.bundleOf("content_type", "product");
                                bundle.putString("item_id", String.valueOf(loadedProduct.getId()));
                                bundle.putString("item_name", loadedProduct.getName());
                                bundle.putString("item_brand", String.valueOf(loadedProduct.getBrandId()));
                                bundle.putString("item_brand_name", loadedProduct.getBrand());
                                FilterUtils.logEvent(context, "view_item", bundle);

                                isFirebaseAnalyticsViewItemSent = true;
                            }

                            // The product is recorded as recently viewed for every style except
                            // RECENTLY_VIEWED_1.
                            if (AppSettings.getRecentlyViewedStyle() != AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1) {
                                cartManager.saveRecentlyViewed(loadedProduct.getId());
                            }

                            // Success ends in updateUI, which draws the whole page from
                            // loadedProduct and starts the first related-products batch.
                            ProductPageFragment7.this.updateUI(context, loadedProduct);
                        } else {
                            showError(context, productId, productUrl,null);
                        }
                    } else {
                        // For a non-2xx response the body is parsed as an ErrorResponse. showError
                        // joins its messages one per line.
                        ErrorResponse error = AppUtils.parseError(response);
                        showError(context, productId, productUrl, error.getErrorMessage());
                    }
                }

                @Override
                public void onFailure(Call<Product2> call, Throwable t) {
                    if (call.isCanceled()) { //Ignore ongoing callback if request cancelled.
                        return;
                    }
                    if (LaunchFlags.getInstance().errorLoggingEnabled) Log.e(TAG, Strings.appendThrowable(t, Strings.newBuilder("LoadingProduct onFailure ")));
                    hideProgress(ProductPageFragment7.this);

                    showError(context, productId, productUrl,null);
                }
            });
        } else {
            // Kept in noConnectionSnackbar so onPause can dismiss it. Its retry calls loadProduct
            // again with the same context, id and URL.
            noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            noConnectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), (view) -> {
                loadProduct(context, productId, productUrl);
            });
            noConnectionSnackbar.show();
        }
    }

    /**
     * Requests at most limit ids starting at offset. For example, with 23 ids, offset 20 and limit
     * 10, the loop adds ids 20 to 22 and stops at i = 3. Offline, a retry snackbar repeats the
     * same call.
     */
    public final void loadRelatedProducts(final Context context, final long[] ids, final int offset, final int limit) {
        if (ApptonizeApplication.NetworkState.isConnected()) {
            isRelatedProductsLoading = true;

            // When the list already shows items, a null row is appended as the loading indicator
            // at the end. For the first batch, the full-page spinner is shown instead.
            if (!relatedProducts.isEmpty()) {
                relatedRecyclerView.post(() -> {
                    relatedProducts.add(null);
                    relatedProductsAdapter.notifyItemInserted(relatedProducts.size() - 1);
                });
            } else {
                showProgress();
            }

            // The request body has the form {"ids":[...]}. If building it fails, the stack trace
            // is printed and an empty object is sent.
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray productsIds = new JSONArray();
                for (int i = 0; i < limit; i++) {
                    if (offset + i < ids.length) {
                        productsIds.put(ids[offset + i]);
                    } else {
                        break;
                    }
                }
                jsonObject.put("ids", productsIds);
            } catch (JSONException e) {
                Strings.printStackTrace(e);
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

            relatedProductsCall = AppUtils.getApiService(false).getProductsByIds(body);
            relatedProductsCall.enqueue(new Callback<ArrayList<Product>>() {
                @Override
                public void onResponse(Call<ArrayList<Product>> call, Response<ArrayList<Product>> response) {
                    if (call.isCanceled()) // Ignore ongoing callback if request cancelled.
                        return;
                    if (LaunchFlags.getInstance().debugLoggingEnabled) Log.d(TAG, Strings.appendSuccessful(response, Strings.newBuilder("LoadingRelatedProducts onResponse, isSuccessful = ")));
                    // The flag is cleared before the result is handled, so a retry or a later
                    // batch can start.
                    isRelatedProductsLoading = false;

                    // The loading row added earlier is removed on the same view's message queue.
                    // notifyItemRemoved is given the list size after removal, which was the
                    // trailing row's index.
                    if (!relatedProducts.isEmpty()) {
                        relatedRecyclerView.post(() -> {
                            Strings.removeFromEnd(relatedProducts, -1);
                            relatedProductsAdapter.notifyItemRemoved(relatedProducts.size());
                        });
                    } else {
                        hideProgress(ProductPageFragment7.this);
                    }

                    if (response.isSuccessful()) { // isSuccessful check.
                        if (response.body() != null) {
                            // The offset always moves forward by limit, and the list counts as
                            // finished once that reaches the id count. With 23 ids and limit 10,
                            // offsets go 10, 20, 30, so the third batch finishes it.
                            isRelatedProductsListFinished = (relatedProductsLoadingOffset += limit) >= ids.length;
                            loadedRelatedProductsListSize = relatedProducts.size() + response.body().size();

                            // This is posted after the removal of the loading row, and posts on
                            // one view run in order, so the row is gone before the new items are
                            // appended.
                            relatedRecyclerView.post(() -> addLoadedProducts(response));
                        } else {
                            // A successful response with no body is handled like a failure: it
                            // goes to the same error path, with retry at the same offset.
                            showLoadError(ProductPageFragment7.this, context, ids, offset, limit, null);
                        }
                    } else {
                        ErrorResponse error = AppUtils.parseError(response);
                        showLoadError(ProductPageFragment7.this, context, ids, offset, limit, error.getErrorMessage());
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Product>> call, Throwable t) {
                    if (call.isCanceled()) //Ignore ongoing callback if request cancelled.
                        return;
                    if (LaunchFlags.getInstance().errorLoggingEnabled) Log.e(TAG, Strings.appendThrowable(t, Strings.newBuilder("LoadingRelatedProducts onFailure ")));
                    isRelatedProductsLoading = false;

                    // Failure undoes the loading state the same way a response does, then reports
                    // the error with a retry for the same batch.
                    if (!relatedProducts.isEmpty()) {
                        relatedRecyclerView.post(() -> {
                            Strings.removeFromEnd(relatedProducts, -1);
                            relatedProductsAdapter.notifyItemRemoved(relatedProducts.size());
                        });
                    } else {
                        hideProgress(ProductPageFragment7.this);
                    }

                    showLoadError(ProductPageFragment7.this, context, ids, offset, limit, null);
                }

                // Appends the batch and refreshes the whole adapter.
                private void addLoadedProducts(Response<ArrayList<Product>> response) {
                    relatedProducts.addAll(response.body());
                    relatedProductsAdapter.notifyDataSetChanged();

                    // The related section is hidden only when nothing has been loaded and no ids
                    // remain. An empty batch with ids still left keeps it visible.
                    if (relatedProducts.isEmpty() && isRelatedProductsListFinished) {
                        relatedProductsContainer.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            noConnectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), (view) -> {
                loadRelatedProducts(context, ids, offset, limit);
            });
            noConnectionSnackbar.show();
        }
    }

    /**
     * The fragment is passed in explicitly because the method is static. The related section is
     * hidden, a toast shows the joined server messages or a generic text, and the retry snackbar
     * repeats the failed batch with its own offset and limit.
     */
    public static void showLoadError(ProductPageFragment7 fragment, Context context, long[] relatedProductsIds, int relatedProductsLoadingOffset, int limit, String[] strings) {
        String errorMessage;
        if (strings == null) {
            errorMessage = AppUtils.getString(R.string.error_loading_data_text);
        } else {
            errorMessage = TextUtils.join(",\n", strings);
        }
        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();

        fragment.relatedProductsContainer.setVisibility(View.GONE);
        Snackbar snackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> fragment.loadRelatedProducts(context, relatedProductsIds, relatedProductsLoadingOffset, limit));
        // Stored in requestErrorSnackbar so onPause can dismiss it.
        fragment.requestErrorSnackbar = snackbar;
        fragment.requestErrorSnackbar.show();
    }

    /**
     * The method is static and takes the fragment explicitly. It acts only when the bar exists and
     * is not already gone, so repeated calls are harmless. It brings back the content hidden by
     * showProgress.
     */
    public static void hideProgress(ProductPageFragment7 fragment) {
        if (fragment.progressBar != null && fragment.progressBar.getVisibility() != View.GONE) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.scrollView.setVisibility(View.VISIBLE);
        }
    }

    private void updateUI(Context context, Product2 product) {
        // For the three listed top-bar styles the toolbar title is the brand. The other styles get
        // the full title and name through setTitleForMode. The subtitle is set to the brand either
        // way.
        if (AppSettings.getTopBarStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_20 || AppSettings.getTopBarStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_21 || AppSettings.getTopBarStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21) {
            toolbarHelper.setTitle(product.getBrand());
        } else {
            toolbarHelper.setTitleForMode(product.getFullTitle(), product.getName());
        }
        toolbarHelper.setSubtitle(product.getBrand());

        // The sale badge is visible only when AppSettings enables it and the product is on sale.
        saleBadge.setVisibility(AppSettings.isSaleBadgeEnabled() && product.isSale() ? View.VISIBLE : View.GONE);
        Strings.bindSaleBadge(product, saleBadge);
        productTitle.setText(product.getFullTitle() == null ? "" : product.getFullTitle());
        updatePrices(product.getOriginalPrice(), product.getPrice(), product.isManyPrices());
        updateStockStatus(product.getDeliveryTimeFrame(), product.getVariants());
        updateImages(extractImageUrls(product.getImages()));
        float rating = product.getAverageRating();
        ratingBar.setRating(rating);

        // The cart button and the in-stock label are both driven by the same out-of-stock check
        // over all variants.
        setCartButtonState(addToCartButton, !FilterUtils.isOutOfStock(product.getVariants()));
        updateInStockLabel(!FilterUtils.isOutOfStock(product.getVariants()));

        // The option lists are emptied and the adapter notified before refilling, so a reload on
        // resume does not stack a second copy of the options.
        productOptions.clear();
        productVariants.clear();
        optionsAdapter.notifyDataSetChanged();
        // The options list appears only when the product has both options and variants. Otherwise
        // it is hidden and addToCart skips the selection check.
        if (product.getOptions() != null && !product.getOptions().isEmpty() && product.getVariants() != null && !product.getVariants().isEmpty()) {
            productOptions.addAll(product.getOptions());
            productVariants.addAll(product.getVariants());

            // When the options bound by Strings.bindOptions match a variant and auto-select is
            // allowed, options are preselected and the list is hidden for a single-variant
            // product. Otherwise the list stays visible, and a single-variant product gets its
            // low-stock hint from its first variant.
            if (FilterUtils.hasMatchingVariant(Strings.bindOptions(product, optionsAdapter, product.getOptions()), product.getVariants()) && !AppSettings.isAutoSelectDisabled()) {
                optionsRecyclerView.setVisibility(FilterUtils.hasSingleVariant(product.getOptions(), product.getVariants()) ? View.GONE : View.VISIBLE);
                Strings.preselectOptions(product, product.getOptions(), optionsAdapter);
            } else {
                optionsRecyclerView.setVisibility(View.VISIBLE);
                if (FilterUtils.hasSingleVariant(product.getOptions(), product.getVariants())) {
                    updateStockText(product.getVariants().get(0));
                }
            }
        } else {
            optionsRecyclerView.setVisibility(View.GONE);
        }

        isDescriptionExpanded = false;
        // A non-zero description length shows the web view. For example, a 350-character
        // description is cut to 200 with read more shown, a 120-character one is loaded whole with
        // read more hidden, and a zero length hides both views.
        if (Strings.setTextAndGetDescriptionLength(R.string.read_more, readMoreTitle, product, true) != 0) {
            if (product.getDescriptionLength(true) > 200) {
                // Long descriptions are cut to 200 characters until read more is tapped
                descriptionWebView.loadDataWithBaseURL(null, product.getDescriptionFormatted(context, 200, true), "text/html", "UTF-8", null);
                descriptionWebView.setVisibility(View.VISIBLE);
                readMoreTitle.setVisibility(View.VISIBLE);
            } else {
                descriptionWebView.loadDataWithBaseURL(null, product.getDescriptionFormatted(context, 0, true), "text/html", "UTF-8", null);
                descriptionWebView.setVisibility(View.VISIBLE);
                readMoreTitle.setVisibility(View.GONE);
            }
        } else {
            descriptionWebView.setVisibility(View.GONE);
            readMoreTitle.setVisibility(View.GONE);
        }

        // The like icon and the toolbar heart are both set from the wishlist state, so a change
        // made elsewhere shows up after a reload.
        if (cartManager.isInWishlist(product.getId())) {
            likeIcon.setImageResource(FilterUtils.getLikedIcon());
            toolbarHelper.setHeartState(true);
        } else {
            likeIcon.setImageResource(FilterUtils.getLikeIcon());
            toolbarHelper.setHeartState(false);
        }

        if (product.getSpecifications() != null && !product.getSpecifications().isEmpty()) {
            specificationsContainer.setVisibility(View.VISIBLE);
        } else {
            specificationsContainer.setVisibility(View.GONE);
        }

        // The related-products paging is reset to its start. Right after this reset the guard
        // below holds whenever ids exist, so a product with related ids always requests its first
        // batch of 10.
        isRelatedProductsLoading = false;
        isRelatedProductsListFinished = false;
        relatedProductsLoadingOffset = 0;
        relatedProductsIds = null;
        loadedRelatedProductsListSize = 0;
        relatedProducts.clear();
        relatedProductsAdapter.notifyDataSetChanged();

        if (product.getRelatedProductsIds() != null && product.getRelatedProductsIds().length != 0) {
            relatedProductsContainer.setVisibility(View.VISIBLE);

            relatedProductsIds = product.getRelatedProductsIds();
            if (!isRelatedProductsLoading && !isRelatedProductsListFinished && relatedProductsLoadingOffset == 0 && relatedProductsIds.length != 0 && relatedProducts.isEmpty())
                loadRelatedProducts(context, relatedProductsIds, relatedProductsLoadingOffset, 10);
        } else {
            relatedProductsContainer.setVisibility(View.GONE);
        }
    }

    public void addToCart(Context context, View view) {
        // A product with options needs a complete selection. Otherwise a toast lists the missing
        // option names and nothing is added.
        if (!productOptions.isEmpty() && !productVariants.isEmpty() && !optionsAdapter.isSelectionComplete()) {
            Toast.makeText(context, String.format("%s: %s", AppUtils.getString(R.string.please_select), TextUtils.join(", ", optionsAdapter.computeMissingOptionNames())), Toast.LENGTH_LONG).show();
            return;
        }

        ArrayList<String> selectedIds = optionsAdapter.selectedIds;
        ArrayList<ProductVariant> variants = optionsAdapter.findProductsByIds(selectedIds);

        // The first variant matching the selected ids gives the variant id and tax rate. When no
        // variants are found, an empty id and a tax rate of 0 are used.
        String variantId = variants == null ? "" : variants.get(0).getId();
        double variantTaxRate = variants == null ? 0 : variants.get(0).getTaxRate();

        CartItem existingItem = cartManager.getShoppingCartItem(loadedProduct.getId(), variantId, selectedIds);
        // The same product, variant and selection already in the cart raises its quantity by one,
        // so 2 becomes 3. Otherwise a new line is added with quantity 1 and the names of the
        // selected values.
        if (existingItem != null) {
            cartManager.updateShoppingCartQuantity(loadedProduct.getId(), variantId, selectedIds, existingItem.getQuantity() + 1, true);
        } else {
            cartManager.addModelToShoppingCart(loadedProduct, variantId, selectedIds, optionsAdapter.computeSelectedValueNames(), variantTaxRate, 1);
        }

        toolbarHelper.setCounts(cartManager.getWishlistCount(), cartManager.getCartCount());
        reviewsPresenter.updateRange(cartManager.getWishlistCount(), cartManager.getCartCount());

        // The confirmation snackbar's open action goes to the cart through the host.
        cartSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_item_added_to_cart), Snackbar.LENGTH_SHORT);
        cartSnackbar.setAction(AppUtils.getString(R.string.snackbar_open), v -> reviewsPresenter.onProductPageCartClick());
        cartSnackbar.show();
    }

    @Override
    public void toggleWishlist(Product selectedItem) {
        if (cartManager.isInWishlist(selectedItem.getId())) {
            cartManager.removeFromWishlist(selectedItem.getId());
        } else {
            cartManager.addItemToWishlist(selectedItem);
        }

        toolbarHelper.setCounts(cartManager.getWishlistCount(), cartManager.getCartCount());
        reviewsPresenter.updateRange(cartManager.getWishlistCount(), cartManager.getCartCount());
    }

    @Override
    public boolean isInWishlist(long id) {
        return cartManager.isInWishlist(id);
    }

    @Override
    public void onBackClick() { reviewsPresenter.onProductPageBack(); }

    @Override
    public void onWishlistClick() { reviewsPresenter.onProductPageWishlistClick(); }

    @Override
    public void onCartClick() { reviewsPresenter.onProductPageCartClick(); }

    @Override
    public void onSearchClick() { reviewsPresenter.onProductPageSearchClick(); }

    @Override
    public void onMenuClick() { reviewsPresenter.onProductsMenuClick(); }

    @Override
    public Product2 getProduct() {
        return loadedProduct;
    }

    @Override
    public void onMenuAdd(String title, String sku, ArrayList<String> imageUrls, ArrayList<String> options, ArrayList<String> availableOptions) {
        updatePrices(loadedProduct.getOriginalPrice(), loadedProduct.getPrice(), loadedProduct.isManyPrices());
        updateStockText(null);
        updateStockStatus(loadedProduct.getDeliveryTimeFrame(), loadedProduct.getVariants());
        updateImages(extractImageUrls(loadedProduct.getImages()));
        setCartButtonState(addToCartButton, !FilterUtils.isOutOfStock(loadedProduct.getVariants()));
        updateInStockLabel(!FilterUtils.isOutOfStock(loadedProduct.getVariants()));
    }

    @Override
    public void onMenuUpdated(ProductVariant variant, boolean isColorChange) {
        // A null variant means the chosen options match none. Prices are drawn as 0.0, so the
        // original price is hidden, the stock and delivery rows are hidden, and the cart is
        // disabled. On a colour change the images are left as they are.
        if (variant == null) {
            updatePrices(0.0, 0.0, false);
            updateStockText(null);
            showDeliveryInfo(null, false);

            if (!isColorChange) updateImages(extractImageUrls(loadedProduct.getImages()));
            setCartButtonState(addToCartButton, false);
            updateInStockLabel(false);
        } else {
            // A variant always has a single price, so the from label is hidden.
            updatePrices(variant.getOriginalPrice(), variant.getPrice(), false);

            // The low-stock hint is shown only for a single-variant product. For other products it
            // is hidden.
            if (FilterUtils.hasSingleVariant(loadedProduct.getOptions(), loadedProduct.getVariants()))
                updateStockText(variant);
            else updateStockText(null);

            // The delivery message comes from the product, but the choice between its in-stock and
            // out-of-stock text depends on this variant's stock count.
            showDeliveryInfo(loadedProduct.getDeliveryTimeFrame(), variant.getInStock() > 0);

            // Outside a colour change, the pager shows the variant's own image when its URI
            // resolves. Otherwise it falls back to all product images.
            if (!isColorChange) {
                if (variant.getImage() != null) {
                    Uri imgUri = Strings.getImageUri(variant, true);
                    if (imgUri != null)
                        updateImages(new ArrayList<>(Collections.singletonList(imgUri.toString())));
                    else
                        updateImages(extractImageUrls(loadedProduct.getImages()));
                } else {
                    updateImages(extractImageUrls(loadedProduct.getImages()));
                }
            }

            // A variant can be bought while it has stock or allows backorder. Stock 0 with
            // backorder still enables the button; stock 0 without backorder disables it.
            if (variant.getInStock() <= 0 && !variant.isBackorder()) {
                setCartButtonState(addToCartButton, false);
                updateInStockLabel(false);
            } else {
                setCartButtonState(addToCartButton, true);
                updateInStockLabel(true);
            }

        }
    }

    @Override
    public void openProduct(long id) {
        // A related product tap is handed to the host, which opens that product's page.
        reviewsPresenter.openProduct(id);
    }

    @Override
    public void onMenuSave(String title, String sku, ArrayList<String> imageUrls, ArrayList<String> options, ArrayList<String> availableOptions, boolean isColorChange) {
        // While a non-colour selection is still incomplete, the image of the first variant
        // matching the partial options is previewed. When no variant matches, the images stay as
        // they are.
        if (!isColorChange && !optionsAdapter.isSelectionComplete()) {
            ArrayList<ProductVariant> products = FilterUtils.findVariants(optionsAdapter.productOptions, options);
            if (products != null) {
                if (products.get(0).getImage() != null) {
                    Uri imgUri = Strings.getImageUri(products.get(0), true);
                    if (imgUri != null)
                        updateImages(new ArrayList<>(Collections.singletonList(imgUri.toString())));
                    else
                        updateImages(extractImageUrls(loadedProduct.getImages()));
                } else {
                    updateImages(extractImageUrls(loadedProduct.getImages()));
                }
            }
        }
    }

    public final void updateInStockLabel(boolean inStock) {
        // The label appears only when AppSettings enables it and the product or variant is in
        // stock. In every other case it is hidden.
        if (AppSettings.isInStockLabelEnabled() && inStock) {
            stockTitle.setTextColor(getResources().getColor(R.color.colorGreenStock));
            stockTitle.setText(AppUtils.getString(R.string.in_stock));
            stockTitle.setVisibility(View.VISIBLE);
        } else {
            stockTitle.setVisibility(View.GONE);
        }
    }

    public final void showProgress() {
        // This runs only when the bar exists and is not yet visible. The content is made INVISIBLE
        // rather than GONE, which keeps its layout space, and any earlier error text is hidden.
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            scrollView.setVisibility(View.INVISIBLE);
            errorMessage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public final void showError(Context context, Long productId, String productUrl, String[] strings) {
        // The server's messages are joined one per line, or a generic text is used when there are
        // none. The page content is hidden behind the message, and an indefinite snackbar retries
        // loadProduct with the same id and URL.
        String errorMessage = strings == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", strings);
        this.errorMessage.setText(errorMessage);
        scrollView.setVisibility(View.INVISIBLE);
        this.errorMessage.setVisibility(View.VISIBLE);

        Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> this.loadProduct(context, productId, productUrl));
        errorSnackbar = snackbar;
        errorSnackbar.show();
    }

    /**
     * Returns a new list with one URL per image in order. A null or empty input gives an empty
     * list, which updateImages then fills with a placeholder page.
     */
    public final ArrayList<String> extractImageUrls(ArrayList<ProductImage> images) {
        ArrayList<String> imageUrls = new ArrayList<>();
        if (images != null && !images.isEmpty()) {
            for (ProductImage image : images) {
                imageUrls.add(image.getImgUrl());
            }
        }
        return imageUrls;
    }

    public final void updatePrices(double originalPrice, double price, boolean manyPrices) {
        // An original price of exactly 0.0 hides that view. For example, (29.99, 19.99, false)
        // shows both prices and hides the from label, while (0.0, 19.99, true) shows only 19.99
        // with the from label.
        if (originalPrice != 0.0) {
            this.originalPrice.setVisibility(View.VISIBLE);
            this.originalPrice.setText(AppUtils.formatPrice(originalPrice));
        } else {
            this.originalPrice.setVisibility(View.GONE);
        }
        this.price.setText(AppUtils.formatPrice(price));
        priceFromTitle.setVisibility(manyPrices ? View.VISIBLE : View.GONE);
    }

    public final void updateImages(ArrayList<String> imageUrls) {
        productImages.clear();
        // The list is never left empty, so the pager always has at least one page. The pager then
        // goes back to the first page without animation.
        if (!imageUrls.isEmpty()) {
            productImages.addAll(imageUrls);
        } else {
            productImages.add(""); // placeholder when empty image
        }
        productImagesAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false); // Reset view pager to first image
    }

    public final void updateStockStatus(DeliveryTimeFrame deliverTimeFrame, ArrayList<ProductVariant> productVariants) {
        // A missing time frame or variant list hides the delivery row. Otherwise the product
        // counts as in stock when any one variant has stock above zero.
        if (deliverTimeFrame == null || productVariants == null) {
            showDeliveryInfo(null, false);
        } else {
            boolean variantInStock = false;
            for (ProductVariant variant : productVariants) {
                if (variant.getInStock() > 0) {
                    variantInStock = true;
                    break;
                }
            }
            showDeliveryInfo(deliverTimeFrame, variantInStock);
        }
    }

    public final void showDeliveryInfo(DeliveryTimeFrame deliveryTimeFrame, boolean variantInStock) {
        // The in-stock message is used when stocked and the out-of-stock message when not. A
        // message that is null or only whitespace hides the row instead.
        if (variantInStock && deliveryTimeFrame != null && deliveryTimeFrame.getInStockMessage() != null && !deliveryTimeFrame.getInStockMessage().trim().isEmpty()) {
            deliveryTimeFrameTitle.setText(deliveryTimeFrame.getInStockMessage());
            deliveryTimeFrameContainer.setVisibility(View.VISIBLE);
        } else if (!variantInStock && deliveryTimeFrame != null && deliveryTimeFrame.getOutOfStockMessage() != null && !deliveryTimeFrame.getOutOfStockMessage().trim().isEmpty()) {
            deliveryTimeFrameTitle.setText(deliveryTimeFrame.getOutOfStockMessage());
            deliveryTimeFrameContainer.setVisibility(View.VISIBLE);
        } else {
            deliveryTimeFrameContainer.setVisibility(View.GONE);
        }
    }

    public final void updateStockText(ProductVariant variant) {
        // Only the second and third stock info modes show low stock hints
        int ordinal = AppSettings.getStockInfoMode().ordinal();
        if (ordinal != 1 && ordinal != 2) {
            inStockInfoTitle.setVisibility(View.GONE);
        } else if (variant != null && variant.getInStock() == 1) {
            inStockInfoTitle.setText(AppUtils.getString(R.string.only_1_item_in_stock));
            inStockInfoTitle.setVisibility(View.VISIBLE);
        } else if (variant != null && variant.getInStock() >= 2 && variant.getInStock() <= 3) {
            inStockInfoTitle.setText(String.format(AppUtils.getString(R.string.only_items_in_stock_formatted), variant.getInStock()));
            inStockInfoTitle.setVisibility(View.VISIBLE);
        } else {
            inStockInfoTitle.setVisibility(View.GONE);
        }
    }

    public final void shareProduct(Context context) {
        // Nothing is shared when no dynamic-link domain is configured, and offline a snackbar is
        // shown instead. Without a loaded product, or when its website URL gives no Uri, the
        // method returns silently.
        String deepLinkDomain = AppSettings.getDynamicLinkDomain();
        if (deepLinkDomain.isEmpty()) {
            Strings.showToast(R.string.error_fdl_domain_missing, context, Toast.LENGTH_SHORT);
        } else if (ApptonizeApplication.NetworkState.isConnected()) {
            Uri fallbackUri = loadedProduct == null ? null : FilterUtils.toUri(loadedProduct.getWebsiteUrl(), true);
            if (fallbackUri != null) {
                Uri imageUri = null;
                // The first product image becomes the social preview image. Without one, Uri.EMPTY
                // is passed.
                if (loadedProduct.getImages() != null && !loadedProduct.getImages().isEmpty()) {
                    imageUri = FilterUtils.toUri(loadedProduct.getImages().get(0).getImgUrl(), true);
                }

                // Build dynamic link.
                DynamicLink deepLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLink(fallbackUri)
                        .setDomainUriPrefix(deepLinkDomain)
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

                // Load text strings for Progress dialog
                String pleaseWait = AppUtils.getString(R.string.please_wait);
                String creatingShortLink = AppUtils.getString(R.string.creating_short_link);

                // Show progress dialog unless it is already showing
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setTitle(pleaseWait);
                    progressDialog.setMessage(creatingShortLink);
                    progressDialog.show();
                }

                // Request a short dynamic link; the long link is shared if that fails
                Task<ShortDynamicLink> linkTask = FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLongLink(deepLink.getUri())
                        .buildShortDynamicLink(ShortDynamicLink.Suffix.UNGUESSABLE);
                // The short link is requested with an unguessable suffix, and its result is
                // handled on the main thread.
                linkTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, task -> onDynamicLinkCreated(context, deepLink, task));
            }
        } else {
            Strings.showSnackbar(R.string.snackbar_no_connection, coordinatorLayout, Snackbar.LENGTH_LONG);
        }
    }

    public void onDynamicLinkCreated(Context context, DynamicLink deepLink, Task<ShortDynamicLink> task) {
        if (reviewsPresenter == null) { //isDetached check
            return;
        }
        // The spinner is closed whatever the outcome. A successful task shares the short link;
        // otherwise a toast reports the failure and the long link is shared instead.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (task.isSuccessful()) {
            Uri shortLink = task.getResult().getShortLink();
            task.getResult().getPreviewLink();
            shareText(context, shortLink.toString());
        } else {
            Toast.makeText(context, AppUtils.getString(R.string.error_creating_short_link), Toast.LENGTH_SHORT).show();
            shareText(context, deepLink.getUri().toString());
        }
    }

    public final void shareText(Context context, String shareText) {
        // A share event is logged only when a product is loaded. The text is then offered through
        // the system chooser as plain text.
        if (loadedProduct != null) {
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "product");
            bundle.putString("item_id", String.valueOf(loadedProduct.getId()));
            bundle.putString("item_name", loadedProduct.getName());
            FilterUtils.logEvent(context, "share", bundle);
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(sharingIntent, AppUtils.getString(R.string.share_with)));
    }
}
