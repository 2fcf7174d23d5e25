/*
 * Shows one product page: each onResume requests the product by id or URL through the shop API,
 * then fills the image pager, prices, stock label, description, wishlist heart and a horizontal
 * row of related products that loads in pages. The host activity is cast to FilterListener in
 * onAttach and held as reviewsPresenter; it receives navigation clicks and wishlist and cart
 * counts until onDetach clears it. Option choice runs through showOptionPicker and the onMenuAdd,
 * onMenuUpdated and onMenuSave callbacks, which keep selectedOptionValues, manuallySelectedVariant
 * and selectedQuantity in step with the shown price, images and cart button. Cart and wishlist
 * changes go through EnterpriseDbHelper, and after each change fresh counts go to both the toolbar
 * and the host. Page state is written in onSaveInstanceState and read back in onCreate; the
 * related product list is kept in CacheManager under a random key, and only that key goes in the
 * bundle.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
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

import n.a.a.b.d.listeners.FilterListener;
import n.a.a.b.d.listeners.MenuEditListener;
import n.a.a.b.d.listeners.SelectionListener;
import n.a.a.b.d.listeners.StringListListener;

import app.model.cart.CartItem;
import app.model.cart.SelectableOption;

import shop.model.AppConfig;
import shop.model.ErrorResponse;
import shop.model.Product;
import shop.model.Product2;

import app.product.options.PageType;
import app.product.options.ProductImagePagerAdapter;
import app.product.options.RelatedProductAdapter;

import app.ui.screens.FilterItemsDialog;
import app.ui.screens.ImageViewerDialog;
import app.ui.screens.productpage.base.ProductReviewsFragment;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.EnterpriseDbHelper;
import app.util.FilterUtils;
import app.util.ListHeader;
import app.util.LaunchFlags;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * The overridden callbacks below serve the image pager adapter, the related products adapter, the
 * toolbar and the option dialogs, each of which gets this fragment as its listener.
 */
public class ProductFragment3 extends ProductReviewsFragment implements StringListListener, SelectionListener, MenuEditListener, ToolbarView.ToolbarListener
{

    /**
     * Used as the Log tag; logging only happens when the LaunchFlags debug or error flag is set.
     */
    public static final String logTag = ProductFragment3.class.getSimpleName();

    /**
     * Captured in onAttach and later used as the Context for onResume reloads and quantity button
     * tinting.
     */
    public FragmentActivity hostActivity;
    /**
     * productId and productUrl come from the arguments or from saved state; loadProduct uses the
     * id when it is above 0 and the URL otherwise.
     */
    public long productId;
    public String productUrl;
    /**
     * Null until the first successful product response, so handlers that can run before then
     * either check it or need the page to be loaded.
     */
    public Product2 loadedProduct;

    /**
     * The adapter is built on the same productImages list instance, so updateImages edits that
     * list in place and notifies the adapter instead of assigning a new list.
     */
    public ProductImagePagerAdapter imagePagerAdapter;

    public ArrayList<String> productImages;
    /**
     * Filled only when the product has both options and variants; an empty productOptions or
     * productVariants tells addToCart to skip the option picker.
     */
    public ArrayList<Product2.ProductOption> productOptions;
    public ArrayList<Product2.ProductVariant> productVariants;
    /**
     * Holds option value ids (matched against OptionValue.getId() in showOptionPicker), in no
     * fixed order; setProductUI sorts it before comparing.
     */
    public ArrayList<String> selectedOptionValues;
    /**
     * Never goes below 1 through the minus button, and is set back to 1 on every product load and
     * every variant change.
     */
    public int selectedQuantity = 1;
    /**
     * When set, the plus button stops at its stock count unless the variant allows backorder.
     */
    public Product2.ProductVariant manuallySelectedVariant;

    public boolean isDescriptionExpanded = false;

    /**
     * Full list of related ids; requests send one slice of it at a time, starting at
     * relatedProductsLoadingOffset.
     */
    public long[] relatedProductsIds;
    public RelatedProductAdapter relatedAdapter;
    /**
     * Backing list of relatedAdapter; while a later page loads it can end with a null entry used
     * as the loading row.
     */
    public ArrayList<Product> relatedProducts;
    public int loadedRelatedProductsListSize = 0;
    /**
     * Moves forward by the requested page size after each successful page, not by the number of
     * products returned.
     */
    public int relatedProductsLoadingOffset = 0;
    public boolean isRelatedProductsLoading = false;
    public boolean isRelatedProductsListFinished = false;

    public EnterpriseDbHelper cartManager;

    /**
     * Both calls are kept so onDestroyView can cancel them; the callbacks then return early on
     * isCanceled.
     */
    public Call<Product2> productCall;
    public Call<ArrayList<Product>> relatedProductsCall;
    /**
     * Each snackbar is kept so onDestroyView can dismiss it.
     */
    public Snackbar noConnectionSnackbar;
    public Snackbar addToCartSnackbar;
    public Snackbar loadErrorSnackbar;
    public Snackbar retrySnackbar;

    /**
     * Makes sure the VIEW_ITEM analytics event is logged once per page, even across reloads in
     * onResume and across state restores.
     */
    public boolean isFirebaseAnalyticsViewItemSent = false;

    // views
    public CoordinatorLayout coordinatorLayout;
    /**
     * Built in onCreateView; it shows the title, heart state and counts, and reports its clicks
     * through the ToolbarListener methods below.
     */
    public ToolbarView toolbarController;
    public RelativeLayout parentLayout;
    public TextView errorMessage;
    public ProgressBar progressBar;
    /**
     * Cancelable spinner shown while a short link is being created in shareProduct.
     */
    public LoadingDialog progressDialog;
    public ScrollView scrollView;
    public ConstraintLayout viewPagerContainer;
    public ViewPager viewPager;
    public PageIndicatorView viewPagerDotsIndicator;
    public FrameLayout shareContainer;
    public ImageView shareIcon;
    public FrameLayout likeIconContainer;
    public ImageView likeIcon;
    public TextView saleBadge;
    public TextView productTitle;
    public TextView stockTitle;
    public TextView originalPrice;
    public TextView price;
    public TextView minusIcon;
    public TextView quantityValue;
    public TextView plusIcon;
    public LinearLayout addToCartContainer;
    public View addToCartShadow;
    public Button addToCartButton;
    public WebView descriptionWebView;
    public TextView readMoreTitle;
    public ImageView readMoreArrow;
    public TextView customerReviewsTitle;
    public ImageView customerReviewsNextIcon;
    public LinearLayout relatedProductsContainer;
    public TextView relatedTitle;
    public TextView relatedSeeAlsoTitle;
    public RecyclerView relatedRecyclerView;

    /**
     * Static, so the fragment is passed in explicitly. The toast shows the server messages joined
     * by a comma and newline (two messages give "first,\nsecond"), or the generic loading error
     * when there are none. The related row is hidden, and the indefinite snackbar's retry asks for
     * the same offset and page size, so the page that failed is the one requested again.
     */
    public static void showRelatedLoadError(@NonNull ProductFragment3 fragment, @NonNull Context context, @NonNull long[] relatedProductsIds, int relatedProductsLoadingOffset, int pageSize, @Nullable String[] errorMessages)
    {
        Toast.makeText(context, errorMessages == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", errorMessages), Toast.LENGTH_LONG).show();

        fragment.relatedProductsContainer.setVisibility(View.GONE);
        Snackbar snackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), (view) -> fragment.loadRelatedProducts(context, relatedProductsIds, relatedProductsLoadingOffset, pageSize));
        fragment.retrySnackbar = snackbar;
        snackbar.show();
    }

    /**
     * Does nothing before the views are bound (progressBar is null) or when the progress bar is
     * already gone, so callers can invoke it after every response without checking.
     */
    public static void showContent(@NonNull ProductFragment3 fragment)
    {
        if (fragment.progressBar == null)
            return;

        if (fragment.progressBar.getVisibility() != View.GONE)
        {
            // Reverses showLoading: the spinner is hidden and the scroll content and cart bar
            // shown again.
            fragment.progressBar.setVisibility(View.GONE);
            fragment.addToCartContainer.setVisibility(View.VISIBLE);
            fragment.addToCartShadow.setVisibility(View.VISIBLE);
            fragment.scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The host activity must implement FilterListener; if it does not, the cast failure is
     * recorded in Crashlytics and rethrown with a message naming the host.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.hostActivity = getActivity();
        try
        {
            // reviewsPresenter is declared in the parent class; this fragment sends all navigation
            // and count updates through it.
            reviewsPresenter = (FilterListener) getActivity();
        } catch (ClassCastException e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity().toString() + " must implement " + FilterListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments; the keys read here are the ones written
        // in onSaveInstanceState.
        if (savedInstanceState != null)
        {
            productId = savedInstanceState.getLong("productId");
            productUrl = savedInstanceState.getString("productUrl");
            loadedProduct = savedInstanceState.getParcelable("loadedProduct");
            productImages = savedInstanceState.getStringArrayList("productImages");
            relatedProductsIds = savedInstanceState.getLongArray("relatedProductsIds");
            productOptions = savedInstanceState.getParcelableArrayList("productOptions");
            productVariants = savedInstanceState.getParcelableArrayList("productVariants");
            selectedQuantity = savedInstanceState.getInt("selectedQuantity");
            manuallySelectedVariant = savedInstanceState.getParcelable("manuallySelectedVariant");
            isDescriptionExpanded = savedInstanceState.getBoolean("isDescriptionExpanded");
            loadedRelatedProductsListSize = savedInstanceState.getInt("loadedRelatedProductsListSize");
            // The related product list is not in the bundle itself: it is loaded from CacheManager
            // using the random key that onSaveInstanceState stored.
            relatedProducts = CacheManager.loadList(savedInstanceState.getString("loadedRelatedProducts-uuid"), Product.CREATOR);
            relatedProductsLoadingOffset = savedInstanceState.getInt("relatedProductsLoadingOffset");
            isRelatedProductsLoading = savedInstanceState.getBoolean("isRelatedProductsLoading");
            isRelatedProductsListFinished = savedInstanceState.getBoolean("isRelatedProductsListFinished");
            isFirebaseAnalyticsViewItemSent = savedInstanceState.getBoolean("isFirebaseAnalyticsViewItemSent");
        }
        else
        {
            Bundle arguments = getArguments();
            // Arguments are required on first creation; without them there is no product id or URL
            // to load.
            if (arguments == null)
                throw new IllegalArgumentException("getArguments() == null");

            productId = arguments.getLong("productId");
            productUrl = getArguments().getString("productUrl");
        }
    }

    /**
     * Tells the host first, then builds the toolbar and optional header, binds and styles the
     * views, sets up both adapters and wires the click handlers. The image, option, variant,
     * selection and related lists are set to new empty lists here, and the content comes from the
     * loadProduct call in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        reviewsPresenter.onProductPageShown();

        View v = inflater.inflate(R.layout.fragment_productpage_12, container, false);

        // Created for each view with the inflater's context; every wishlist, cart and recently
        // viewed action in this page goes through it.
        cartManager = new EnterpriseDbHelper(inflater.getContext());

        // toolbar
        ToolbarView.Builder toolbarBuilder = new ToolbarView.Builder();
        toolbarBuilder.container = v.findViewById(R.id.toolbar_container);
        toolbarBuilder.contentView = v.findViewById(R.id.productpage_scroll_view);
        toolbarBuilder.inflater = inflater;
        toolbarBuilder.context = inflater.getContext();
        toolbarBuilder.type = AppSettings.getTopBarProductPageStyle();
        toolbarBuilder.mode = ToolbarView.ToolbarMode.PRODUCT;
        // The toolbar starts with the current stored wishlist and cart counts, before any product
        // is loaded.
        toolbarBuilder.wishlistCount = cartManager.getWishlistCount();
        toolbarBuilder.cartCount = cartManager.getShoppingCartCount();
        toolbarBuilder.listener = this;
        // A long press on the toolbar shares the product, the same as tapping the share icon.
        toolbarBuilder.longClickListener = () -> shareProduct(inflater.getContext());
        toolbarBuilder.heartListener = () ->
        {
            // Heart taps before the product has loaded are ignored.
            if (loadedProduct == null)
                return;

            // add or remove from wishlist
            if (cartManager.isInWishlist(loadedProduct.getId()))
            {
                cartManager.removeFromWishlist(loadedProduct.getId());
                likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
                toolbarController.setHeartState(false);
            }
            else
            {
                cartManager.addModelToWishlist(loadedProduct);
                likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
                toolbarController.setHeartState(true);
            }

            toolbarController.setCounts(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());
            reviewsPresenter.updateRange(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());
        };
        toolbarController = new ToolbarView(toolbarBuilder);

        // header
        if (AppSettings.getProductPageHeader() != null)
        {
            // Only built when a product page header type is configured; the ListHeader object is
            // not kept after construction.
            ListHeader.Builder headerBuilder = new ListHeader.Builder();
            headerBuilder.parent = v.findViewById(R.id.page_header_container);
            headerBuilder.inflater = inflater;
            headerBuilder.context = inflater.getContext();
            headerBuilder.type = AppSettings.getProductPageHeader();
            headerBuilder.style = ListHeader.HeaderStyle.PRODUCT;
            // Links tapped in the header are passed to the host to open.
            headerBuilder.listener = link -> reviewsPresenter.openPageBlock(link);
            headerBuilder.item = AppUtils.getCustomContent().getHeaderStyleProductPageHeader();
            ListHeader header = new ListHeader(headerBuilder);
        }

        // views
        coordinatorLayout = getActivity().findViewById(R.id.fragment_coordinator_layout);
        parentLayout = v.findViewById(R.id.parent_layout);
        scrollView = v.findViewById(R.id.productpage_scroll_view);
        viewPagerContainer = v.findViewById(R.id.view_pager_container);
        viewPager = v.findViewById(R.id.view_pager);
        viewPagerDotsIndicator = v.findViewById(R.id.view_pager_dots_indicator);
        descriptionWebView = v.findViewById(R.id.description_web_view);
        readMoreTitle = v.findViewById(R.id.read_more_title);
        readMoreArrow = v.findViewById(R.id.read_more_arrow);
        minusIcon = v.findViewById(R.id.minus_icon);
        quantityValue = v.findViewById(R.id.quantity_value);
        plusIcon = v.findViewById(R.id.plus_icon);
        shareIcon = v.findViewById(R.id.share_icon);
        shareContainer = v.findViewById(R.id.share_container);
        likeIcon = v.findViewById(R.id.like_icon);
        likeIconContainer = v.findViewById(R.id.like_icon_container);
        saleBadge = v.findViewById(R.id.sale_badge);
        productTitle = v.findViewById(R.id.product_title);
        stockTitle = v.findViewById(R.id.stock_title);
        originalPrice = v.findViewById(R.id.original_price);
        price = v.findViewById(R.id.price);
        addToCartContainer = v.findViewById(R.id.add_to_cart_container);
        addToCartShadow = v.findViewById(R.id.add_to_cart_shadow);
        addToCartButton = v.findViewById(R.id.add_to_cart);
        customerReviewsTitle = v.findViewById(R.id.customer_reviews_title);
        customerReviewsNextIcon = v.findViewById(R.id.customer_reviews_next_icon);
        relatedProductsContainer = v.findViewById(R.id.related_products_container);
        relatedTitle = v.findViewById(R.id.related_title);
        relatedSeeAlsoTitle = v.findViewById(R.id.related_see_also_title);
        relatedRecyclerView = v.findViewById(R.id.related_recyclerview);
        errorMessage = v.findViewById(R.id.error_message);
        progressBar = v.findViewById(R.id.progress_bar);

        Context context = inflater.getContext();

        // The page and the cart bar get the configured background color; icons come from
        // FilterUtils so they follow the app's icon set.
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        addToCartContainer.setBackgroundColor(AppSettings.getBackgroundColor(context));
        readMoreArrow.setImageResource(FilterUtils.getTriangularDownIcon());
        customerReviewsNextIcon.setImageResource(FilterUtils.getTriangularRightIcon());
        likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
        shareIcon.setImageResource(FilterUtils.getShareIcon());

        // The pager height comes from the screen width and the configured width:height ratio; with
        // a width of 1080 and a ratio of {4, 3}, the height is 1080 / (4 / 3) = 810.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(viewPagerContainer);
        float[] imageRatio = AppUtils.getAppConfig().getProductPage().getImageRatio();
        constraintSet.constrainHeight(R.id.view_pager, (int) (AppUtils.getCurrentScreenWidth() / (imageRatio[0] / imageRatio[1])));
        constraintSet.applyTo(viewPagerContainer);

        saleBadge.setBackgroundColor(AppSettings.getSaleBadgeColor(context));
        viewPagerDotsIndicator.setSelectedColor(AppSettings.getAccentColor(context));

        Context fontContext = inflater.getContext();

        FontManager.FontWeight fontRegular = FontManager.FontWeight.REGULAR;
        FontManager.FontWeight fontSemiBold = FontManager.FontWeight.SEMI_BOLD;

        relatedTitle.setText(AppUtils.getString(R.string.also_something_for_you));
        relatedSeeAlsoTitle.setText(AppUtils.getString(R.string.see_also));
        readMoreTitle.setText(AppUtils.getString(R.string.read_more));
        customerReviewsTitle.setText(AppUtils.getString(R.string.customer_reviews));
        stockTitle.setText(AppUtils.getString(R.string.in_stock));
        // Until a product arrives, the cart button is enabled and the stock label shows "in stock"
        // where stock status is turned on.
        setCartButtonState(addToCartButton, true);
        updateStockStatus(true);

        saleBadge.setTypeface(FontManager.getInstance().getTypeface(fontRegular, fontContext));
        productTitle.setTypeface(FontManager.getInstance().getTypeface(fontSemiBold, fontContext));
        stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, fontContext));
        originalPrice.setTypeface(FontManager.getInstance().getTypeface(fontSemiBold, fontContext));
        price.setTypeface(FontManager.getInstance().getTypeface(fontSemiBold, fontContext));
        addToCartButton.setTypeface(FontManager.getInstance().getTypeface(fontSemiBold, fontContext));
        quantityValue.setTypeface(FontManager.getInstance().getTypeface(fontRegular, fontContext));
        readMoreTitle.setTypeface(FontManager.getInstance().getTypeface(fontRegular, fontContext));
        customerReviewsTitle.setTypeface(FontManager.getInstance().getTypeface(fontSemiBold, fontContext));
        relatedTitle.setTypeface(FontManager.getInstance().getTypeface(fontSemiBold, fontContext));
        relatedSeeAlsoTitle.setTypeface(FontManager.getInstance().getTypeface(fontRegular, fontContext));
        errorMessage.setTypeface(FontManager.getInstance().getTypeface(fontRegular, fontContext));

        // The dialog is cancelable, so the user can close it while the short link request is still
        // running.
        progressDialog = new LoadingDialog(fontContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);

        productImages = new ArrayList<>();
        // The adapter gets the fragment as its listener, which supplies onImageClick and
        // getProduct.
        imagePagerAdapter = new ProductImagePagerAdapter(fontContext, productImages, ProductFragment3.this);
        viewPager.setAdapter(imagePagerAdapter);
        // Starts at the first image with one offscreen page on each side; the dots indicator
        // follows the same pager.
        viewPager.setCurrentItem(0, false);
        viewPager.setOffscreenPageLimit(1);
        viewPagerDotsIndicator.setViewPager(viewPager);
        productOptions = new ArrayList<>();
        productVariants = new ArrayList<>();
        selectedOptionValues = new ArrayList<>();
        relatedProducts = new ArrayList<>();
        // The adapter shares relatedProducts, so loads add to or remove from that list and then
        // notify the adapter.
        relatedAdapter = new RelatedProductAdapter(fontContext, relatedProducts, false, AppSettings.getProductCellStyle(), AppSettings.getProductCellLayout(), this);
        relatedRecyclerView.setAdapter(relatedAdapter);
        // With no item animator, the loading row insert and removal and the page appends are
        // redrawn without animation.
        relatedRecyclerView.setItemAnimator(null);
        // Related products scroll sideways in one row with DIVIDER_2 spacing between cells.
        relatedRecyclerView.setLayoutManager(new LinearLayoutManager(relatedRecyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        DividerStyle dividerStyle = DividerStyle.DIVIDER_2;
        relatedRecyclerView.addItemDecoration(new DividerDecoration(fontContext, dividerStyle.color, dividerStyle.size, dividerStyle.size));
        relatedRecyclerView.addOnScrollListener(new HistoryScrollListener(ProductFragment3.this, fontContext));

        // With the quantity at 1, this greys out the minus button and makes it unclickable.
        updateQuantityButtons(fontContext, selectedQuantity);

        minusIcon.setOnClickListener((View.OnClickListener) view ->
                                     {
            // Keeps the quantity at 1 or above: from 1, 1 - 1 < 1, so the tap is ignored.
            if (selectedQuantity - 1 < 1)
                return;

            selectedQuantity--;
            quantityValue.setText(String.valueOf(selectedQuantity));
            updateQuantityButtons(fontContext, selectedQuantity);
        });

        plusIcon.setOnClickListener((View.OnClickListener) view ->
                                    {
            // A step up is allowed when no variant is selected, when the variant's stock is above
            // the current quantity, or when it allows backorder; with stock 3 and quantity 2 the
            // quantity goes to 3, and the next tap is refused because 3 > 3 is false.
            if (manuallySelectedVariant == null || manuallySelectedVariant.getInStock() > selectedQuantity || manuallySelectedVariant.isBackorder())
            {
                selectedQuantity++;
                quantityValue.setText(String.valueOf(selectedQuantity));
                updateQuantityButtons(fontContext, selectedQuantity);
            }
            else
            {
                // At the stock limit the toast gives the count; a stock of 0 or less shows no
                // toast.
                if (manuallySelectedVariant.getInStock() == 1)
                    Toast.makeText(fontContext, AppUtils.getString(R.string.only_1_item_in_stock), Toast.LENGTH_SHORT).show();
                else if (manuallySelectedVariant.getInStock() > 1)
                    Toast.makeText(fontContext, String.format(AppUtils.getString(R.string.only_items_in_stock_formatted), manuallySelectedVariant.getInStock()), Toast.LENGTH_SHORT).show();
            }
        });

        addToCartButton.setOnClickListener((View.OnClickListener) view ->
                                           {
            // If the product has options and variants but not every option has a value yet, the
            // picker opens for the first unchosen option and nothing is added to the cart.
            if (!productOptions.isEmpty() && !productVariants.isEmpty() && !FilterUtils.allOptionsMatch(productOptions, selectedOptionValues))
                showOptionPicker(selectedOptionValues);
            else
                addToCart();
        });

        shareContainer.setOnClickListener(view -> shareProduct(fontContext));

        // Does the same wishlist toggle as the toolbar heart listener, so both hearts and the
        // counts stay in step whichever one is tapped.
        likeIconContainer.setOnClickListener(view ->
                                             {
            // add or remove from wishlist
            if (cartManager.isInWishlist(loadedProduct.getId()))
            {
                cartManager.removeFromWishlist(loadedProduct.getId());
                likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
                toolbarController.setHeartState(false);
            }
            else
            {
                cartManager.addModelToWishlist(loadedProduct);
                likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
                toolbarController.setHeartState(true);
            }

            toolbarController.setCounts(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());
            reviewsPresenter.updateRange(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());
        });

        readMoreTitle.setOnClickListener(view ->
                                         {
            // Each tap switches state: collapsed reloads the description cut at 200 with "read
            // more"; expanded loads it with a limit of 0, which is the value setProductUI passes
            // for full text.
            isDescriptionExpanded = !isDescriptionExpanded;
            if (!isDescriptionExpanded)
            {
                descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(fontContext, 200, false), "text/html", "UTF-8", null);

                descriptionWebView.setVisibility(View.VISIBLE);
                readMoreTitle.setVisibility(View.VISIBLE);
                readMoreArrow.setVisibility(View.VISIBLE);
                readMoreTitle.setText(AppUtils.getString(R.string.read_more));
            }
            else
            {
                descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(fontContext, 0, false), "text/html", "UTF-8", null);
                readMoreTitle.setText(AppUtils.getString(R.string.read_less));
            }

            // The arrow points up when expanded and down when collapsed.
            readMoreArrow.setImageResource(isDescriptionExpanded ? FilterUtils.getTriangularUpIcon() : FilterUtils.getTriangularDownIcon());
        });

        relatedSeeAlsoTitle.setOnClickListener(view ->
                                               {
            // Tapping "see also" passes the whole related id array to the host, but only when
            // there is at least one id.
            if (relatedProductsIds != null && relatedProductsIds.length > 0)
                reviewsPresenter.onRelatedProductsClick(relatedProductsIds);
        });

        // Sends the stored counts to the host so its own badges match the toolbar.
        reviewsPresenter.updateRange(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());

        return v;
    }

    /**
     * Adds the current selection to the cart, or raises the quantity of a matching cart row, then
     * refreshes counts and offers an "open" snackbar. A null result from filterVariantsByOptions
     * means no variant matched, and the code then falls back to an empty variant id and a tax of
     * 0.0. An existing row is matched by product id, variant id and option values; with 2 already
     * in the cart and a selected quantity of 3, its quantity becomes 5.
     */
    public final void addToCart()
    {
        ArrayList<Product2.ProductVariant> filteredVariants = FilterUtils.filterVariantsByOptions(productVariants, selectedOptionValues);

        String matchingVariantId = filteredVariants != null ? filteredVariants.get(0).getId() : "";
        double matchingVariantTax = filteredVariants != null ? filteredVariants.get(0).getTaxRate() : 0.0;

        CartItem existingModel = cartManager.getShoppingCartItem(loadedProduct.getId(), matchingVariantId, selectedOptionValues);

        if (existingModel != null)
        {
            cartManager.updateShoppingCartQuantity(loadedProduct.getId(), matchingVariantId, selectedOptionValues, existingModel.getQuantity() + selectedQuantity, true);
        }
        else
        {
            // New rows also store the readable names of the chosen values and the variant's tax
            // rate.
            cartManager.addModelToShoppingCart(loadedProduct, matchingVariantId, selectedOptionValues, FilterUtils.getMatchingValueNames(productOptions, selectedOptionValues), matchingVariantTax, selectedQuantity);
        }

        toolbarController.setCounts(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());
        reviewsPresenter.updateRange(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());

        addToCartSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_item_added_to_cart), Snackbar.LENGTH_SHORT);
        addToCartSnackbar
                .setAction(AppUtils.getString(R.string.snackbar_open),
                           (View view) -> reviewsPresenter.onProductPageCartClick()).show();
    }

    /**
     * When offline, an indefinite snackbar offers a retry with the same arguments and the current
     * screen is left as is. Otherwise the loading state is shown and the request is queued; the
     * response either fills the page through setProductUI or shows the error view with its own
     * retry.
     */
    public final void loadProduct(@NonNull Context context, @Nullable Long id, @Nullable String url)
    {
        if (!ApptonizeApplication.NetworkState.isOnline())
        {
            noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            noConnectionSnackbar
                    .setAction(AppUtils.getString(R.string.snackbar_retry),
                               (View view) -> loadProduct(context, id, url)).show();

            return;
        }

        showLoading();

        ShopApi api = AppUtils.getShopApi(false);
        // A positive id takes precedence; a product id of 0 together with a URL requests the
        // product by URL, and with neither there is nothing to request.
        if (id != null && id > 0) {productCall = api.getProductById(id);}
        else if (url != null) {productCall = api.getProductByUrl(url);}
        else
        {
            showLoadError(context, id, url, null);
            return;
        }

        productCall.enqueue(new Callback<Product2>()
        {
            @Override
            public void onResponse(Call<Product2> call, Response<Product2> response)
            {
                // Cancelled calls come from onDestroyView, and their views may already be gone, so
                // they are ignored.
                if (call.isCanceled())
                    return;

                if (LaunchFlags.getInstance().debugEnabled)
                    Log.d(logTag, "LoadingProduct onResponse, isSuccessful = " + response.isSuccessful());

                // The spinner is hidden first; showLoadError then hides the content again, which
                // leaves only the error message shown.
                showContent(ProductFragment3.this);

                if (!response.isSuccessful())
                {
                    ErrorResponse errorResponse = AppUtils.parseError(response);
                    showLoadError(context, id, url, errorResponse.getErrorMessage());
                }
                else
                {
                    if (response.body() != null)
                    {
                        // update UI
                        loadedProduct = response.body();

                        // The VIEW_ITEM event records the item id, name, brand id and brand name,
                        // and is logged only once because of the flag.
                        if (!isFirebaseAnalyticsViewItemSent)
                        {
                            Bundle params = new Bundle();
                            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "product");
                            params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(loadedProduct.getId()));
                            params.putString(FirebaseAnalytics.Param.ITEM_NAME, loadedProduct.getName());
                            params.putString(FirebaseAnalytics.Param.ITEM_BRAND, String.valueOf(loadedProduct.getBrandId()));
                            params.putString("item_brand_name", loadedProduct.getBrand());

                            FilterUtils.logAnalyticsEvent(context, FirebaseAnalytics.Event.VIEW_ITEM, params);
                            isFirebaseAnalyticsViewItemSent = true;
                        }

                        // update recently viewed
                        if (AppSettings.getRecentlyViewedStyle() != AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1)
                            cartManager.saveRecentlyViewed(loadedProduct.getId());

                        // update views
                        ProductFragment3.this.setProductUI(context, loadedProduct);
                    }
                    else
                    {
                        // A successful response with no body is treated as a loading error.
                        showLoadError(context, id, url, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<Product2> call, Throwable t)
            {
                if (call.isCanceled())
                    return;

                if (LaunchFlags.getInstance().errorEnabled)
                    Log.e(logTag, "LoadingProduct onFailure " + t.getMessage());

                // Network failures show the generic error view with a retry.
                showContent(ProductFragment3.this);
                showLoadError(context, id, url, null);
            }
        });
    }

    /**
     * Fills every part of the page from one product. It resets the selection, the quantity and the
     * description state, applies the default variant selection, and restarts the related product
     * paging with a first page of 10. It runs after each successful load, so a reload in onResume
     * starts the page again from this state.
     */
    private void setProductUI(@NonNull Context context, @NonNull Product2 product)
    {
        // The three top bar styles listed here show only the brand as the title; every other style
        // shows the full title and the name. The brand is set in both cases.
        if (AppSettings.getTopBarProductPageStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_20 && AppSettings.getTopBarProductPageStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_21
                && AppSettings.getTopBarProductPageStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21)
            toolbarController.setTitles(product.getFullTitle(), product.getName());
        else
            toolbarController.setBrandTitle(product.getBrand());
        toolbarController.setBrand(product.getBrand());

        // The badge shows only when sale badges are enabled and the product is on sale; its
        // percentage text is set either way.
        saleBadge.setVisibility(AppSettings.isSaleBadgeEnabled() && product.isSale() ? View.VISIBLE : View.GONE);
        saleBadge.setText(AppUtils.formatPercent(product.getDiscountPercentage()));
        productTitle.setText(product.getFullTitle() == null ? "" : product.getFullTitle());
        // Prices and images start at product level; a variant chosen later replaces them through
        // onMenuUpdated.
        updatePrices(product.getOriginalPrice(), product.getPrice());
        updateImages(imageUrls(product.getImages()));
        float averageRating = product.getAverageRating();
        // ratingBar belongs to the parent class.
        ratingBar.setRating(averageRating);
        // The cart button and stock label stay enabled unless every variant is unavailable.
        setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(product.getVariants()));
        updateStockStatus(!FilterUtils.allVariantsUnavailable(product.getVariants()));

        // The old product's options, variants and selection are cleared so they cannot mix with
        // the new product's data.
        productOptions.clear();
        productVariants.clear();
        selectedOptionValues.clear();
        if (product.getOptions() != null && !product.getOptions().isEmpty() && product.getVariants() != null && !product.getVariants().isEmpty())
        {
            productOptions.addAll(product.getOptions());
            productVariants.addAll(product.getVariants());

            // preselect the default option values when available
            if (FilterUtils.hasDefaultSelection(product.getOptions(), product.getVariants()) && !AppSettings.isVariantPreselectionDisabled())
            {
                // previousSelection copies selectedOptionValues, which was just cleared, so it is
                // empty here and any non-empty default selection differs from it. Both lists are
                // sorted so that the comparison does not depend on order.
                ArrayList<String> defaultSelection = FilterUtils.getDefaultSelection(product.getOptions(), product.getVariants());
                ArrayList<String> previousSelection = new ArrayList<>(selectedOptionValues);
                Collections.sort(defaultSelection);
                Collections.sort(selectedOptionValues);
                if (!defaultSelection.equals(selectedOptionValues))
                {
                    selectedOptionValues.clear();
                    selectedOptionValues.addAll(defaultSelection);
                    // A variant is picked only when the defaults give a value for every option;
                    // onMenuUpdated is called with isFromUser true, which updates price, stock and
                    // quantity but leaves the images as they are.
                    if (FilterUtils.allOptionsMatch(productOptions, selectedOptionValues))
                    {
                        ArrayList<Product2.ProductVariant> matchingVariants = FilterUtils.filterVariantsByOptions(productVariants, selectedOptionValues);
                        // No matching variant leaves manuallySelectedVariant null, which
                        // onMenuUpdated handles as unavailable.
                        manuallySelectedVariant = matchingVariants == null ? null : matchingVariants.get(0);
                        onMenuUpdated(manuallySelectedVariant, true);
                    }

                    // Old and new variant ids fall back to an empty string when no variant matches
                    // either selection.
                    ArrayList<Product2.ProductVariant> oldVariants = FilterUtils.filterVariantsByOptions(productVariants, previousSelection);
                    String oldVariantId = oldVariants == null ? "" : oldVariants.get(0).getId();
                    ArrayList<Product2.ProductVariant> newVariants = FilterUtils.filterVariantsByOptions(productVariants, selectedOptionValues);
                    String newVariantId = newVariants == null ? "" : newVariants.get(0).getId();
                    onMenuSave(oldVariantId, newVariantId, previousSelection, selectedOptionValues, FilterUtils.getMatchingValueNames(productOptions, selectedOptionValues), true);
                }
            }
        }

        // The quantity is reset after the preselection, so a new product always starts at 1.
        selectedQuantity = 1;
        quantityValue.setText(String.valueOf(1));
        updateQuantityButtons(hostActivity, selectedQuantity);

        isDescriptionExpanded = false;
        readMoreTitle.setText(AppUtils.getString(R.string.read_more));
        // Descriptions longer than 200 are shown cut to 200 with a "read more" toggle; from 1 to
        // 200 they are shown whole with no toggle; a length of 0 hides the section. With a length
        // of 350 the first branch runs, and with 120 the second.
        if (product.getDescriptionLength(true) != 0)
        {
            if (product.getDescriptionLength(true) > 200)
            {
                descriptionWebView.loadDataWithBaseURL(null, product.getDescriptionFormatted(context, 200, false), "text/html", "UTF-8", null);
                descriptionWebView.setVisibility(View.VISIBLE);
                readMoreTitle.setVisibility(View.VISIBLE);
                readMoreArrow.setVisibility(View.VISIBLE);
                readMoreArrow.setImageResource(FilterUtils.getTriangularDownIcon());
            }
            else
            {
                descriptionWebView.loadDataWithBaseURL(null, product.getDescriptionFormatted(context, 0, false), "text/html", "UTF-8", null);
                descriptionWebView.setVisibility(View.VISIBLE);
                readMoreTitle.setVisibility(View.GONE);
                readMoreArrow.setVisibility(View.GONE);
            }
        }
        else
        {
            descriptionWebView.setVisibility(View.GONE);
            readMoreTitle.setVisibility(View.GONE);
            readMoreArrow.setVisibility(View.GONE);
        }

        // The page heart and the toolbar heart both follow the stored wishlist state of this
        // product.
        if (cartManager.isInWishlist(product.getId()))
        {
            likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
            toolbarController.setHeartState(true);
        }
        else
        {
            likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
            toolbarController.setHeartState(false);
        }

        // The reviews title is built from a format string with the review count.
        customerReviewsTitle.setText(String.format(AppUtils.getString(R.string.reviews), product.getNumberOfReviews()));

        // reset related products
        isRelatedProductsLoading = false;
        // Paging state is reset before the new product's related ids are read, so items from an
        // earlier load are not kept.
        isRelatedProductsListFinished = false;
        relatedProductsLoadingOffset = 0;
        relatedProductsIds = null;
        loadedRelatedProductsListSize = 0;
        relatedProducts.clear();
        relatedAdapter.notifyDataSetChanged();

        if (product.getRelatedProductsIds() != null && product.getRelatedProductsIds().length != 0)
        {
            relatedProductsContainer.setVisibility(View.VISIBLE);
            relatedProductsIds = product.getRelatedProductsIds();
            // Right after the reset above these guards all hold, so a product with related ids
            // always requests its first page of 10 here.
            if (!isRelatedProductsLoading && !isRelatedProductsListFinished && relatedProductsLoadingOffset == 0 && relatedProductsIds.length != 0 && relatedProducts.isEmpty())
                loadRelatedProducts(context, relatedProductsIds, relatedProductsLoadingOffset, 10);
        }
        else
        {
            relatedProductsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Requests one page of related products by id. When offline, a retry snackbar with the same
     * arguments is shown. A first page uses the full-page spinner; later pages add a null loading
     * row at the end of the list instead. The request body is {"ids": [...]} holding the ids from
     * offset up to offset + pageSize, cut off at the array end.
     */
    public final void loadRelatedProducts(@NonNull Context context, @NonNull long[] relatedProductsIds, int offset, int pageSize)
    {
        if (!ApptonizeApplication.NetworkState.isOnline())
        {
            noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            noConnectionSnackbar
                    .setAction(AppUtils.getString(R.string.snackbar_retry),
                               (View view) -> loadRelatedProducts(context, relatedProductsIds, offset, pageSize)).show();

            return;
        }

        // update views
        isRelatedProductsLoading = true;

        // The loading row is added through post so that the list and adapter change on the view's
        // message queue, in order with the later removal and append.
        if (!relatedProducts.isEmpty())
            relatedRecyclerView.post(() ->
            {
                relatedProducts.add(null);
                relatedAdapter.notifyItemInserted(relatedProducts.size() - 1);
            });
        else
            showLoading();

        // generate request
        JSONObject json = new JSONObject();
        try
        {
            JSONArray jsonArray = new JSONArray();
            // Takes the slice of the id array for this page: with 23 ids, offset 20 and page size
            // 10, only the ids at 20, 21 and 22 are sent, and the loop stops at index 23.
            for (int i = 0; i < pageSize; i++)
            {
                int currentOffset = i + offset;
                if (currentOffset < relatedProductsIds.length)
                    jsonArray.put(relatedProductsIds[currentOffset]);
                else
                    break;
            }

            json.put("ids", jsonArray);
        } catch (JSONException e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The JSON object is sent as a UTF-8 JSON request body with OkHttp's
        // RequestBody.create(MediaType, String).
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        relatedProductsCall = AppUtils.getShopApi(false).getProductsByIds(body);
        relatedProductsCall.enqueue(new Callback<ArrayList<Product>>()
        {
            @Override
            public void onResponse(Call<ArrayList<Product>> call, Response<ArrayList<Product>> response)
            {
                if (call.isCanceled())
                    return;

                if (LaunchFlags.getInstance().debugEnabled)
                    Log.d(logTag, "LoadingRelatedProducts onResponse, isSuccessful = " + response.isSuccessful());

                isRelatedProductsLoading = false;

                // An empty list means the full-page spinner was used, so the content is shown
                // again; otherwise the trailing loading row is removed through post, which queues
                // it after the posted insertion.
                if (relatedProducts.isEmpty())
                    showContent(ProductFragment3.this);
                else
                    relatedRecyclerView.post(() ->
                                             {
                        relatedProducts.remove(relatedProducts.size() - 1);
                        relatedAdapter.notifyItemRemoved(relatedProducts.size());
                    });

                if (!response.isSuccessful())
                {
                    ErrorResponse errorResponse = AppUtils.parseError(response);
                    // The server's error messages, when present, go to the toast, and the retry
                    // repeats the same offset.
                    showRelatedLoadError(ProductFragment3.this, context, relatedProductsIds, offset, pageSize, errorResponse.getErrorMessage());
                }
                else if (response.body() != null)
                {
                    // With 23 ids and a page size of 10, the offset goes 0, 10, 20, 30, and the
                    // list counts as finished once the offset reaches 30, because 30 >= 23.
                    relatedProductsLoadingOffset += pageSize;
                    isRelatedProductsListFinished = relatedProductsLoadingOffset >= relatedProductsIds.length;
                    // The size is computed from the list size at this moment plus the number of
                    // products returned.
                    loadedRelatedProductsListSize = relatedProducts.size() + response.body().size();

                    // The append is posted so that it runs after the loading row removal queued
                    // above.
                    relatedRecyclerView.post(() -> appendRelatedProducts(response));
                }
                else
                {
                    showRelatedLoadError(ProductFragment3.this, context, relatedProductsIds, offset, pageSize, null);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Product>> call, Throwable t)
            {
                if (call.isCanceled())
                    return;

                if (LaunchFlags.getInstance().errorEnabled)
                    Log.e(logTag, "LoadingRelatedProducts onFailure " + t.getMessage());

                isRelatedProductsLoading = false;

                if (relatedProducts.isEmpty())
                    showContent(ProductFragment3.this);
                else
                    relatedRecyclerView.post(() ->
                                             {
                        relatedProducts.remove(relatedProducts.size() - 1);
                        relatedAdapter.notifyItemRemoved(relatedProducts.size());
                    });

                showRelatedLoadError(ProductFragment3.this, context, relatedProductsIds, offset, pageSize, null);
            }

            // Adds the page to the shared list and refreshes the adapter; if every page has loaded
            // and the list is still empty, the related section is hidden.
            private void appendRelatedProducts(@NonNull Response<ArrayList<Product>> response)
            {
                relatedProducts.addAll(response.body());
                relatedAdapter.notifyDataSetChanged();

                if (relatedProducts.isEmpty() && isRelatedProductsListFinished)
                    relatedProductsContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shares a short dynamic link to the loaded product's website URL. Each of these stops it
     * early: a missing link domain (with a toast), no connection (with a snackbar), no loaded
     * product, or a website URL that cannot be turned into a Uri. The long link carries Android
     * and iOS parameters and a social preview with the title, the short description and the first
     * image, or Uri.EMPTY when there is none.
     */
    public final void shareProduct(@NonNull Context context)
    {
        String domainUriPrefix = AppSettings.getDynamicLinkDomain();
        if (domainUriPrefix.isEmpty())
        {
            Toast.makeText(context, AppUtils.getString(R.string.error_fdl_domain_missing), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!ApptonizeApplication.NetworkState.isOnline())
        {
            AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_LONG).show();
            return;
        }

        if (loadedProduct == null)
            return;

        Uri deepLink = FilterUtils.buildUri(loadedProduct.getWebsiteUrl(), true);
        if (deepLink == null)
            return;

        Uri imageUri = null;
        if (loadedProduct.getImages() != null && !loadedProduct.getImages().isEmpty())
            imageUri = FilterUtils.buildUri(loadedProduct.getImages().get(0).getImgUrl(), true);

        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(deepLink)
                .setDomainUriPrefix(domainUriPrefix)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .setIosParameters(new DynamicLink.IosParameters.Builder(AppSettings.getIosBundleId()).setAppStoreId(AppSettings.getIosAppStoreId()).build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                                                    .setTitle(loadedProduct.getFullTitle())
                                                    .setDescription(loadedProduct.getShortDescription())
                                                    .setImageUrl(imageUri != null ? imageUri : Uri.EMPTY)
                                                    .build())
                .buildDynamicLink();

        String loadingTitle = AppUtils.getString(R.string.please_wait);
        String loadingMessage = AppUtils.getString(R.string.creating_short_link);
        // The progress dialog is shown only if it is not already showing, so repeated share taps
        // do not open it again.
        if (progressDialog != null && !progressDialog.isShowing())
        {
            progressDialog.setTitle(loadingTitle);
            progressDialog.setMessage(loadingMessage);
            progressDialog.show();
        }

        // The short link request runs asynchronously; onShortLinkComplete closes the dialog and
        // shares either the short link or the long one.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(dynamicLink.getUri())
                .buildShortDynamicLink()
                .addOnCompleteListener(task -> onShortLinkComplete(context, dynamicLink, task));
    }

    /**
     * Opens a picker for the first option that has no value in the selection, and the loop ends
     * there, so one dialog opens at a time. The item states are computed against a copy of the
     * selection with this option's earlier value removed, so availability depends only on the
     * other chosen options. HistorySelectionCallback gets the fragment, the selection, the earlier
     * value id, the option and the dialog.
     */
    public final void showOptionPicker(@NonNull ArrayList<String> selectedOptions)
    {
        for (Product2.ProductOption option : productOptions)
            if (!FilterUtils.optionMatchesAny(option, selectedOptions))
            {
                Product2.ProductOption.OptionValue previouslySelectedOption = FilterUtils.findMatchingValue(option, selectedOptions);
                String previouslySelectedOptionId = previouslySelectedOption != null ? previouslySelectedOption.getId() : null;

                ArrayList<SelectableOption> selectableOptions = FilterUtils.buildOptionItems(option, previouslySelectedOptionId, productVariants);
                ArrayList<String> customSelectedOptions = new ArrayList<>(selectedOptions);
                customSelectedOptions.remove(previouslySelectedOptionId);
                ArrayList<Product2.ProductVariant> filteredVariants = FilterUtils.filterVariantsByOptions(productVariants, customSelectedOptions);
                FilterUtils.updateOptionStates(customSelectedOptions, selectableOptions, productVariants, filteredVariants, PageType.PRODUCT_PAGE);

                FilterItemsDialog dialog = FilterItemsDialog.newInstance(selectableOptions, option.getName(), true,
                        true, false);
                dialog.listener = new HistorySelectionCallback(this, selectedOptions, previouslySelectedOptionId, option, dialog);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(dialog, FilterItemsDialog.class.getSimpleName());
                transaction.commit();
                break;
            }
    }

    /**
     * A quantity of 1 gives the minus button the inactive tint and makes it unclickable; above 1
     * it is active. Values below 1 leave it unchanged, and the plus button is not touched here.
     */
    public final void updateQuantityButtons(@NonNull Context context, int selectedQuantity)
    {
        if (selectedQuantity == 1)
        {
            minusIcon.setTextColor(ContextCompat.getColor(context, R.color.iconTintNotActive));
            minusIcon.setClickable(false);
        }
        else if (selectedQuantity > 1)
        {
            minusIcon.setTextColor(AppSettings.getActiveIconColor(context));
            minusIcon.setClickable(true);
        }
    }

    /**
     * Maps product images to their URL strings; a null or empty list gives an empty list, which
     * updateImages turns into one blank page.
     */
    public final ArrayList<String> imageUrls(@Nullable ArrayList<Product2.ProductImage> productImages)
    {
        ArrayList<String> imageUrls = new ArrayList<>();

        if (productImages != null && !productImages.isEmpty())
            for (Product2.ProductImage image : productImages)
                imageUrls.add(image.getImgUrl());

        return imageUrls;
    }

    /**
     * Runs only when the spinner is not yet visible. The scroll view is made INVISIBLE rather than
     * GONE, so it keeps its layout while the cart bar, shadow and error message are hidden.
     */
    public final void showLoading()
    {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE)
        {
            scrollView.setVisibility(View.INVISIBLE);
            addToCartContainer.setVisibility(View.GONE);
            addToCartShadow.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the server messages joined by a comma and newline, or the generic text, hides the
     * content and cart bar, and offers an indefinite retry that calls loadProduct with the same id
     * and URL. The spinner is left as it is; callers in the response paths hide it first with
     * showContent.
     */
    public final void showLoadError(@NonNull Context context, @Nullable Long id, @Nullable String url, @Nullable String[] errorMessages)
    {
        errorMessage.setText(errorMessages != null ? TextUtils.join(",\n", errorMessages) : AppUtils.getString(R.string.error_loading_data_text));

        scrollView.setVisibility(View.INVISIBLE);
        addToCartContainer.setVisibility(View.GONE);
        addToCartShadow.setVisibility(View.GONE);
        errorMessage.setVisibility(View.VISIBLE);

        loadErrorSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        loadErrorSnackbar
                .setAction(AppUtils.getString(R.string.snackbar_retry),
                           (View view) -> loadProduct(context, id, url)).show();
    }

    /**
     * shows the price and, when not zero, the original price
     */
    public final void updatePrices(double originalPriceValue, double priceValue)
    {
        // A zero original price hides that field; onMenuUpdated passes 0.0 and 0.0 for an
        // unavailable selection, which hides the original price and shows a formatted zero as the
        // price.
        if (originalPriceValue != 0.0)
        {
            originalPrice.setVisibility(View.VISIBLE);
            originalPrice.setText(AppUtils.formatPrice(originalPriceValue));
        }
        else
        {
            originalPrice.setVisibility(View.GONE);
        }

        price.setText(AppUtils.formatPrice(priceValue));
    }

    /**
     * replaces the images of the image pager, an empty list shows a single empty image
     *
     * @param imageUrls list of product image url strings
     */
    public final void updateImages(ArrayList<String> imageUrls)
    {
        // The list is changed in place because the pager adapter holds this same instance; the
        // empty string placeholder keeps one page so the pager is never empty, and the pager goes
        // back to the first image.
        productImages.clear();

        if (!imageUrls.isEmpty())
            productImages.addAll(imageUrls);
        else
            productImages.add("");

        imagePagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    public final void updateStockStatus(boolean hasAnyStock)
    {
        // Only the in-stock case is labelled, in green; when there is no stock the label is
        // hidden, just as it is when stock status is turned off.
        if (AppSettings.isStockStatusVisible() && hasAnyStock)
        {
            stockTitle.setTextColor(getResources().getColor(R.color.colorGreenStock));
            stockTitle.setText(AppUtils.getString(R.string.in_stock));
            stockTitle.setVisibility(View.VISIBLE);
        }
        else
        {
            stockTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Used by the related products adapter to show the heart state of each cell.
     */
    @Override
    public boolean isInWishlist(long productId)
    {
        return cartManager.isInWishlist(productId);
    }

    @Override
    public void toggleWishlist(Product product)
    {
        // Related items are Product rather than Product2, so they are stored with
        // addProductToWishlist; the counts in the toolbar and host are then refreshed.
        if (cartManager.isInWishlist(product.getId()))
            cartManager.removeFromWishlist(product.getId());
        else
            cartManager.addProductToWishlist(product);

        toolbarController.setCounts(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());
        reviewsPresenter.updateRange(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());
    }

    /**
     * A tapped related product is opened by the host.
     */
    @Override
    public void openProduct(long id)
    {
        reviewsPresenter.openProduct(id);
    }

    /**
     * The toolbar's back, search, wishlist, menu and cart clicks are each passed to the matching
     * host method.
     */
    @Override
    public void onBackClick()
    {
        reviewsPresenter.onProductPageBack();
    }

    @Override
    public void onSearchClick()
    {
        reviewsPresenter.onProductPageSearchClick();
    }

    @Override
    public void onWishlistClick()
    {
        reviewsPresenter.onProductPageWishlistClick();
    }

    @Override
    public void onMenuClick()
    {
        reviewsPresenter.onProductsMenuClick();
    }

    @Override
    public void onCartClick()
    {
        reviewsPresenter.onProductPageCartClick();
    }

    /**
     * Returns null until the first successful load.
     */
    @Override
    public Product2 getProduct()
    {
        return loadedProduct;
    }

    @Override
    public void onImageClick(ArrayList<String> strings, int startPosition)
    {
        // The viewer dialog reports a position back, and the pager then scrolls to that image with
        // animation.
        ImageViewerDialog dialog = ImageViewerDialog.newInstance(strings, startPosition);
        dialog.listener = (newPosition) -> viewPager.setCurrentItem(newPosition, true);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(dialog, ImageViewerDialog.class.getSimpleName());
        transaction.commit();
    }

    /**
     * Sets the page back to product level: product prices and all product images, the cart button
     * and stock label based on whether any variant is available, and a quantity of 1.
     */
    @Override
    public void onMenuAdd(String oldVariantId, String newVariantId, ArrayList<String> oldVariantOptionValues, ArrayList<String> newVariantOptionValues, ArrayList<String> newVariantOptionsText)
    {
        updatePrices(loadedProduct.getOriginalPrice(), loadedProduct.getPrice());
        updateImages(imageUrls(loadedProduct.getImages()));
        setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(loadedProduct.getVariants()));
        updateStockStatus(!FilterUtils.allVariantsUnavailable(loadedProduct.getVariants()));

        this.selectedQuantity = 1;
        quantityValue.setText(String.valueOf(1));
        updateQuantityButtons(hostActivity, selectedQuantity);
    }

    @Override
    public void onMenuUpdated(Product2.ProductVariant newAvailableVariant, boolean isFromUser)
    {
        // A null variant means the selection matches nothing available: prices are zeroed, the
        // cart button is disabled and the stock label hidden. Product images are restored only
        // when the call is not from the user.
        if (newAvailableVariant == null)
        {
            updatePrices(0.0, 0.0);
            if (!isFromUser)
                updateImages(imageUrls(loadedProduct.getImages()));
            setCartButtonState(addToCartButton, false);
            updateStockStatus(false);
        }
        else
        {
            // Prices come from the chosen variant. When the call is not from the user, the pager
            // shows only the variant's image if it gives a valid Uri, and the product images
            // otherwise.
            updatePrices(newAvailableVariant.getOriginalPrice(), newAvailableVariant.getPrice());

            if (!isFromUser)
            {
                if (newAvailableVariant.getImage() != null)
                {
                    // use image of current variant or use main product images if no image is found
                    Uri imageUri = FilterUtils.buildUri(newAvailableVariant.getImage().getImg(), true);
                    if (imageUri != null)
                        updateImages(new ArrayList<>(Collections.singletonList(imageUri.toString())));
                    else
                        updateImages(imageUrls(loadedProduct.getImages()));
                }
                else
                {
                    // use main product images if no image is found
                    updateImages(imageUrls(loadedProduct.getImages()));
                }
            }

            // A variant counts as buyable when it has stock above 0 or allows backorder; stock 0
            // with backorder keeps the cart button enabled.
            if (newAvailableVariant.getInStock() <= 0 && !newAvailableVariant.isBackorder())
            {
                setCartButtonState(addToCartButton, false);
                updateStockStatus(false);
            }
            else
            {
                setCartButtonState(addToCartButton, true);
                updateStockStatus(true);
            }
        }

        // Any variant change sets the quantity back to 1, so a quantity chosen for one variant
        // cannot carry over past another variant's stock limit.
        this.selectedQuantity = 1;
        quantityValue.setText(String.valueOf(1));
        updateQuantityButtons(hostActivity, selectedQuantity);
    }

    @Override
    public void onMenuSave(String oldVariantId, String newVariantId, ArrayList<String> oldVariantOptionValues, ArrayList<String> newVariantOptionValues, ArrayList<String> newVariantOptionsText, boolean isFromUser)
    {
        // Only acts when the call is not from the user and the selection still leaves some option
        // without a value. It takes the first variant that matches the new values and shows its
        // image alone if that image gives a valid Uri, and the product images otherwise.
        if (!isFromUser && !FilterUtils.allOptionsMatch(productOptions, selectedOptionValues))
        {
            ArrayList<Product2.ProductVariant> filteredVariants = FilterUtils.filterVariantsByOptions(productVariants, newVariantOptionValues);
            if (filteredVariants != null)
            {
                if (filteredVariants.get(0).getImage() != null)
                {
                    // use image of current variant or use main product images if no image is found
                    Uri imageUri = FilterUtils.buildUri(filteredVariants.get(0).getImage().getImg(), true);
                    if (imageUri != null)
                    {
                        updateImages(new ArrayList<>(Collections.singletonList(imageUri.toString())));
                        return;
                    }
                }

                // use main product images if no image is found
                updateImages(imageUrls(loadedProduct.getImages()));
            }
        }
    }

    /**
     * Returns when reviewsPresenter is null, which happens after onDetach. If the short link was
     * created it is shared; if not, a toast reports the failure and the long link is shared
     * instead, so sharing still goes ahead.
     */
    public void onShortLinkComplete(@NonNull Context context, @NonNull DynamicLink dynamicLink, @NonNull Task<ShortDynamicLink> task)
    {
        if (reviewsPresenter == null)
            return;

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if (task.isSuccessful())
        {
            ShortDynamicLink shortDynamicLink = task.getResult();
            Uri shortLink = shortDynamicLink.getShortLink();
            Uri flowchartLink = shortDynamicLink.getPreviewLink();

            shareLink(context, shortLink.toString());
        }
        else
        {
            Toast.makeText(context, AppUtils.getString(R.string.error_creating_short_link), Toast.LENGTH_SHORT).show();

            shareLink(context, dynamicLink.getUri().toString());
        }
    }

    /**
     * Logs a SHARE analytics event when a product is loaded, then opens the system chooser with
     * the link as plain text.
     */
    public final void shareLink(@NonNull Context context, @NonNull String link)
    {
        if (loadedProduct != null)
        {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "product");
            params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(loadedProduct.getId()));
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, loadedProduct.getName());
            FilterUtils.logAnalyticsEvent(context, FirebaseAnalytics.Event.SHARE, params);
        }

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(sharingIntent, AppUtils.getString(R.string.share_with)));
    }

    /**
     * The keys here must match the ones read in onCreate. For the related list, a new random UUID
     * is created on each save, the list is stored in CacheManager under it, and only the UUID goes
     * in the bundle.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        outState.putLong("productId", productId);
        outState.putString("productUrl", productUrl);
        outState.putParcelable("loadedProduct", loadedProduct);
        outState.putStringArrayList("productImages", productImages);
        outState.putLongArray("relatedProductsIds", relatedProductsIds);
        outState.putParcelableArrayList("productOptions", productOptions);
        outState.putParcelableArrayList("productVariants", productVariants);
        outState.putInt("selectedQuantity", selectedQuantity);
        outState.putParcelable("manuallySelectedVariant", manuallySelectedVariant);
        outState.putBoolean("isDescriptionExpanded", isDescriptionExpanded);

        outState.putInt("loadedRelatedProductsListSize", loadedRelatedProductsListSize);
        outState.putString("loadedRelatedProducts-uuid", UUID.randomUUID().toString());
        CacheManager.saveList(outState.getString("loadedRelatedProducts-uuid"), relatedProducts);
        outState.putInt("relatedProductsLoadingOffset", relatedProductsLoadingOffset);
        outState.putBoolean("isRelatedProductsLoading", isRelatedProductsLoading);
        outState.putBoolean("isRelatedProductsListFinished", isRelatedProductsListFinished);

        outState.putBoolean("isFirebaseAnalyticsViewItemSent", isFirebaseAnalyticsViewItemSent);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Clears Glide's in-memory image cache whenever the page is paused.
        Glide.get(getActivity()).clearMemory();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The product is requested again on every resume, and setProductUI then resets the
        // selection, quantity and related paging.
        loadProduct(hostActivity, productId, productUrl);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // cancel API call if the Retrofit API call is in progress
        if (productCall != null)
            productCall.cancel();
        if (relatedProductsCall != null)
        {
            relatedProductsCall.cancel();
            isRelatedProductsLoading = false;
        }

        // dismiss the snackbars
        if (noConnectionSnackbar != null)
            noConnectionSnackbar.dismiss();
        if (addToCartSnackbar != null)
            addToCartSnackbar.dismiss();
        if (loadErrorSnackbar != null)
            loadErrorSnackbar.dismiss();
        if (retrySnackbar != null)
            retrySnackbar.dismiss();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clearing the host here lets onShortLinkComplete detect that the fragment is detached and
        // return early.
        reviewsPresenter = null;
    }

}
