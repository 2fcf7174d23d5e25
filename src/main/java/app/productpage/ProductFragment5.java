/*
 * Shows one product page. It fetches a product by numeric id or by URL through the shop API, then
 * fills the image pager, prices, stock and delivery labels, option selection, wishlist state and
 * specifications link, and then pages through the related products by id. onCreate takes productId
 * and productUrl from the saved state or the arguments, and onCreateView binds the views and
 * creates the lists the adapters share. onResume starts loadProduct; a successful response runs
 * updateViews, which resets the related-products paging fields and requests the first page of ten
 * ids. onPause cancels both pending calls and dismisses the stored snackbars, and
 * onSaveInstanceState writes the same keys onCreate reads back. After every wishlist or cart
 * change, the counts are read again from the local database helper and pushed to both the toolbar
 * badges and the host activity.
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
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.rd.PageIndicatorView;

import com.bumptech.glide.Glide;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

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
import app.ui.screens.HtmlDialogFragment;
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
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;
import app.shopping.ui.dialog.LoadingDialog;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;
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
 * Implements the adapter, option-dialog and toolbar callback interfaces, so those components call
 * straight back into this fragment. reviewsPresenter and ratingBar are used below but not declared
 * here, so they come from ProductReviewsFragment.
 */
public class ProductFragment5 extends ProductReviewsFragment implements StringListListener, SelectionListener, MenuEditListener, ToolbarView.ToolbarListener {

    /**
     * Log tag for the debug and error lines written by the two network callbacks when the matching
     * LaunchFlags switch is on.
     */
    public static final String TAG = ProductFragment5.class.getSimpleName();

    // VIEWS
    public CoordinatorLayout coordinatorLayout;
    public RelativeLayout parentLayout;
    public HackScrollView scrollView;
    public ConstraintLayout viewPagerContainer;
    public ViewPagerVertical viewPager;
    public PageIndicatorView pageIndicator;
    public FloatingActionButton shareFab, infoFab, likeFab;
    public TextView saleBadge, productTitle, stockTitle, originalPriceView, priceView;
    public Button addToCartButton;
    public LinearLayout deliveryInfoContainer;
    public TextView deliveryInfoTitle;
    public RelativeLayout specificationsContainer;
    public TextView specificationsTitle;
    public ImageView specificationsIcon;
    public TextView reviewsTitle;
    public ImageView reviewsIcon;
    public LinearLayout relatedContainer;
    public TextView relatedTitle, relatedSeeAlsoTitle;
    public RecyclerView relatedRecyclerView;
    public TextView errorMessageView;
    public ProgressBar progressBar;

    /**
     * Spinner dialog that is visible only while shareProduct waits for the short-link task;
     * onDynamicLinkCreated dismisses it.
     */
    public LoadingDialog loadingDialog; // For Dynamic Links (Share URLs)

    // ADAPTERS
    public ProductImagePagerAdapter imagesAdapter;
    public RelatedProductAdapter relatedAdapter;

    // ACTIVITY AND HOST
    public FragmentActivity hostActivity;
    /**
     * The host activity, cast in onAttach. It is set to null in onDetach, and onDynamicLinkCreated
     * checks for that null to skip work after the fragment has left its activity.
     */
    public FilterListener filterListener;

    // SNACKBARS
    public Snackbar noConnectionSnackbar, addedSnackbar, errorSnackbar, requestErrorSnackbar;

    // DB
    public EnterpriseDbHelper dbHelper;

    // TOOLBAR
    public ToolbarView toolbarView;

    // DATA
    public Call<Product2> productCall;
    /**
     * Preferred lookup key when it is greater than zero; otherwise loadProduct falls back to
     * productUrl.
     */
    public long productId;
    public String productUrl;
    /**
     * Stays null until the first successful product response. The share path and the toolbar heart
     * listener check for null before using it.
     */
    public Product2 product;
    /**
     * Backing list shared by reference with imagesAdapter. updateImages clears and refills it in
     * place, because assigning a new list would leave the adapter on the old one.
     */
    public ArrayList<String> productImages;
    /**
     * Options and variants are copied from the product only when it has both. If either list is
     * empty, add to cart skips the variant picker.
     */
    public ArrayList<Product2.ProductOption> productOptions;
    public ArrayList<Product2.ProductVariant> productVariants;
    /**
     * Ids of the chosen option values. updateViews clears it on every load and may sort it in
     * place, so its order carries no meaning.
     */
    public ArrayList<String> selectedOptionIds;

    /**
     * Full list of related ids. Each request sends only the slice that starts at relatedOffset.
     */
    public long[] relatedProductIds;
    /**
     * Shared with relatedAdapter. While a later page is loading it holds a trailing null entry as
     * the loading row, so its size can be one larger than the number of products.
     */
    public ArrayList<Product> relatedProducts;
    public Call<ArrayList<Product>> relatedCall;
    /**
     * Set in the related response to the size of the new page plus the current list size.
     */
    public int relatedListSize = 0;
    /**
     * Index in relatedProductIds where the next page starts. Each successful related response
     * moves it forward by the page limit.
     */
    public int relatedOffset = 0;
    /**
     * True from the moment a related request is built until a response, a failure or onPause
     * resets it.
     */
    public boolean relatedLoading = false;
    public boolean relatedFinished = false;

    /**
     * Guards the view_item analytics event so it is logged once per fragment instance. It is kept
     * across state saves, so the reload in every onResume does not log the event again.
     */
    public boolean analyticsSent = false;

    // LIFECYCLE CALLBACKS
    // ===================

    @Override
    public void onAttach(Context paramContext) {
        // The host must implement FilterListener. Anything else makes the cast fail: the exception
        // is recorded and then rethrown with the host's name in the message.
        super.onAttach(paramContext);

        hostActivity = getActivity();

        try {
            // The same host object serves as both the reviews presenter used by the superclass and
            // the filter listener used here.
            reviewsPresenter = filterListener = (FilterListener) getActivity();
        } catch (ClassCastException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw new ClassCastException(getActivity().toString() + " must implement " + FilterListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore path. The related products are not put into the Bundle directly; only a UUID key
        // is read here, and the list is fetched from CacheManager under it. onCreateView later
        // assigns fresh lists to the image, option, variant and related fields.
        if (savedInstanceState != null) {

            productId = savedInstanceState.getLong("productId");
            productUrl = savedInstanceState.getString("productUrl");
            product = savedInstanceState.getParcelable("loadedProduct");
            productImages = savedInstanceState.getStringArrayList("productImages");
            relatedProductIds = savedInstanceState.getLongArray("relatedProductsIds");
            productOptions = savedInstanceState.getParcelableArrayList("productOptions");
            productVariants = savedInstanceState.getParcelableArrayList("productVariants");
            relatedListSize = savedInstanceState.getInt("loadedRelatedProductsListSize");
            relatedProducts = CacheManager.loadList(savedInstanceState.getString("loadedRelatedProducts-uuid"), Product.CREATOR);
            relatedOffset = savedInstanceState.getInt("relatedProductsLoadingOffset");
            relatedLoading = savedInstanceState.getBoolean("isRelatedProductsLoading");
            relatedFinished = savedInstanceState.getBoolean("isRelatedProductsListFinished");
            analyticsSent = savedInstanceState.getBoolean("isFirebaseAnalyticsViewItemSent");

        } else {

            // Fresh start: arguments are required, and their absence throws. A missing productId
            // key reads as 0, which later sends loadProduct to the URL lookup.
            Bundle args = getArguments();
            if (args == null) {
                throw new IllegalArgumentException("getArguments() == null");
            } else {
                productId = args.getLong("productId");
                productUrl = args.getString("productUrl");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Tells the host that a product page is showing before anything is inflated or bound.
        filterListener.onProductPageShown();

        // View, adapters and such
        // -----------------------
        View rootView = inflater.inflate(R.layout.fragment_productpage_13, container, false);
        // Database helper for wishlist and cart reads and writes. Every handler below uses it, so
        // it must exist before the toolbar builder reads the initial counts.
        dbHelper = new EnterpriseDbHelper(inflater.getContext());
        // The toolbar is built from a mutable builder. Every field must be set before the
        // ToolbarView constructor reads it.
        ToolbarView.Builder toolbarBuilder = new ToolbarView.Builder();
        toolbarBuilder.container = rootView.findViewById(R.id.toolbar_container);
        toolbarBuilder.contentView = rootView.findViewById(R.id.productpage_scroll_view);
        toolbarBuilder.inflater = inflater;
        toolbarBuilder.context = inflater.getContext();
        toolbarBuilder.type = AppSettings.getTopBarProductPageStyle();
        toolbarBuilder.mode = ToolbarView.ToolbarMode.PRODUCT;
        // Initial badge counts come straight from the database. After each wishlist or cart change
        // they are refreshed through updateBadges.
        toolbarBuilder.wishlistCount = dbHelper.getWishlistCount();
        toolbarBuilder.cartCount = dbHelper.getCartQuantity();
        toolbarBuilder.listener = this;
        // A long press on the toolbar starts the same sharing flow as the share button.
        toolbarBuilder.longClickListener = () -> shareProduct(inflater.getContext());
        // Toolbar heart handler. It does nothing until a product has loaded; otherwise it toggles
        // the wishlist entry, keeps the like button icon and the toolbar heart in step, and pushes
        // the new counts to the toolbar and the host.
        toolbarBuilder.heartListener = () -> {
            if (product == null) {
                return;
            }
            if (dbHelper.isInWishlist(product.getId())) {
                dbHelper.removeFromWishlist(product.getId());
                likeFab.setImageResource(FilterUtils.getLikeIcon());
                toolbarView.setLiked(false);
            } else {
                dbHelper.addToWishlist(product);
                likeFab.setImageResource(FilterUtils.getLikedIcon());
                toolbarView.setLiked(true);
            }

            toolbarView.updateBadges(dbHelper.getWishlistCount(), dbHelper.getCartQuantity());
            filterListener.updateRange(dbHelper.getWishlistCount(), dbHelper.getCartQuantity());
        };
        toolbarView = new ToolbarView(toolbarBuilder);

        // Page header
        if (AppSettings.getProductPageHeader() != null) {

            ListHeader.Builder headerBuilder = new ListHeader.Builder();
            headerBuilder.parent = rootView.findViewById(R.id.page_header_container);
            headerBuilder.inflater = inflater;
            headerBuilder.context = inflater.getContext();
            headerBuilder.type = AppSettings.getProductPageHeader();
            headerBuilder.style = ListHeader.HeaderStyle.PRODUCT;
            headerBuilder.listener = type -> filterListener.openPageBlock(type);
            headerBuilder.item = AppUtils.getCustomContent().getHeaderStyleProductPageHeader();
            new ListHeader(headerBuilder);
        }

        // Bind views
        coordinatorLayout = getActivity().findViewById(R.id.fragment_coordinator_layout);
        parentLayout = rootView.findViewById(R.id.parent_layout);
        scrollView = rootView.findViewById(R.id.productpage_scroll_view);
        viewPagerContainer = rootView.findViewById(R.id.view_pager_container);
        viewPager = rootView.findViewById(R.id.view_pager);
        pageIndicator = rootView.findViewById(R.id.view_pager_dots_indicator);
        shareFab = rootView.findViewById(R.id.share_fab);
        infoFab = rootView.findViewById(R.id.info_fab);
        likeFab = rootView.findViewById(R.id.like_fab);
        saleBadge = rootView.findViewById(R.id.sale_badge);
        productTitle = rootView.findViewById(R.id.product_title);
        stockTitle = rootView.findViewById(R.id.stock_title);
        originalPriceView = rootView.findViewById(R.id.original_price);
        priceView = rootView.findViewById(R.id.price);
        addToCartButton = rootView.findViewById(R.id.add_to_cart);
        deliveryInfoContainer = rootView.findViewById(R.id.deliverytimeframe_info_container);
        deliveryInfoTitle = rootView.findViewById(R.id.deliverytimeframe_info_title);
        specificationsContainer = rootView.findViewById(R.id.specifications_container);
        specificationsTitle = rootView.findViewById(R.id.specifications_title);
        specificationsIcon = rootView.findViewById(R.id.specifications_next_icon);
        reviewsTitle = rootView.findViewById(R.id.customer_reviews_title);
        reviewsIcon = rootView.findViewById(R.id.customer_reviews_next_icon);
        relatedContainer = rootView.findViewById(R.id.related_products_container);
        relatedTitle = rootView.findViewById(R.id.related_title);
        relatedSeeAlsoTitle = rootView.findViewById(R.id.related_see_also_title);
        relatedRecyclerView = rootView.findViewById(R.id.related_recyclerview);
        errorMessageView = rootView.findViewById(R.id.error_message);
        progressBar = rootView.findViewById(R.id.progress_bar);

        // Set UI colors
        Context context = inflater.getContext();
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        specificationsIcon.setImageResource(FilterUtils.getNextIcon());
        reviewsIcon.setImageResource(FilterUtils.getNextIcon());
        likeFab.setImageResource(FilterUtils.getLikeIcon());
        infoFab.setImageResource(FilterUtils.getInfoIcon());
        shareFab.setImageResource(FilterUtils.getShareIcon());

        // Constraint layout to position the view pager
        ConstraintSet cHelpers = new ConstraintSet();
        cHelpers.clone(viewPagerContainer);
        cHelpers.setDimensionRatio(R.id.view_pager, "1:1");
        cHelpers.applyTo(viewPagerContainer);

        // Badge and indicator colors
        saleBadge.setBackgroundColor(AppSettings.getSaleBadgeColor(context));
        pageIndicator.setSelectedColor(AppSettings.getIndicatorColor(context));

        // Fonts
        Context fontContext = inflater.getContext();
        FontManager.FontWeight regLabels = FontManager.FontWeight.REGULAR, boldLabels = FontManager.FontWeight.SEMI_BOLD;
        relatedTitle.setText(AppUtils.getString(R.string.also_something_for_you));
        relatedSeeAlsoTitle.setText(AppUtils.getString(R.string.see_also));
        reviewsTitle.setText(AppUtils.getString(R.string.customer_reviews));
        specificationsTitle.setText(AppUtils.getString(R.string.specifications));
        stockTitle.setText(AppUtils.getString(R.string.in_stock));
        // Starting state before any product arrives: the cart button is enabled and the in-stock
        // label is shown if enabled. updateViews corrects both from the variants' stock.
        setCartButtonState(addToCartButton, true);
        updateStockLabel(true);
        saleBadge.setTypeface(FontManager.getInstance().getTypeface(regLabels, fontContext));
        productTitle.setTypeface(FontManager.getInstance().getTypeface(boldLabels, fontContext));
        stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, fontContext));
        originalPriceView.setTypeface(FontManager.getInstance().getTypeface(boldLabels, fontContext));
        priceView.setTypeface(FontManager.getInstance().getTypeface(boldLabels, fontContext));
        addToCartButton.setTypeface(FontManager.getInstance().getTypeface(boldLabels, fontContext));
        deliveryInfoTitle.setTypeface(FontManager.getInstance().getTypeface(regLabels, fontContext));
        specificationsTitle.setTypeface(FontManager.getInstance().getTypeface(boldLabels, fontContext));
        reviewsTitle.setTypeface(FontManager.getInstance().getTypeface(boldLabels, fontContext));
        relatedTitle.setTypeface(FontManager.getInstance().getTypeface(boldLabels, fontContext));
        relatedSeeAlsoTitle.setTypeface(FontManager.getInstance().getTypeface(regLabels, fontContext));
        errorMessageView.setTypeface(FontManager.getInstance().getTypeface(regLabels, fontContext));

        // -----------------------

        // Set scroll view, view pager and dialog
        scrollView.setViewpagerId(R.id.view_pager);
        // Passing a null timeframe falls through to the branch that hides the delivery container
        // until real data arrives.
        updateDeliveryMessage(null, false);
        // Dialog shown while a short share link is being created. It is cancelable, so the user
        // can close it before the link task completes.
        loadingDialog = new LoadingDialog(fontContext);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Images ViewPager
        loadingDialog.setCancelable(true);
        // New list handed to the image adapter. From here on updateImages must change this
        // instance, not replace it.
        productImages = new ArrayList<>();
        imagesAdapter = new ProductImagePagerAdapter(fontContext, productImages, this);
        viewPager.setAdapter(imagesAdapter);
        // Starts on the first image, and keeps only one page on each side alive to limit memory
        // for large product photos.
        viewPager.setCurrentItem(0, false);
        viewPager.setOffscreenPageLimit(1);

        // View pager indicator
        pageIndicator.setViewPager(viewPager);

        // Options
        productOptions = new ArrayList<>();
        productVariants = new ArrayList<>();
        selectedOptionIds = new ArrayList<>();

        // Related products
        relatedProducts = new ArrayList<>();
        relatedAdapter = new RelatedProductAdapter(fontContext, relatedProducts, false, AppSettings.getProductCardStyle(), AppSettings.getProductCardOptions(), this);
        relatedRecyclerView.setAdapter(relatedAdapter);
        // Removing the item animator means inserting and removing the loading row does not run
        // change animations.
        relatedRecyclerView.setItemAnimator(null);
        // Related products scroll horizontally, with a divider between cards.
        relatedRecyclerView.setLayoutManager(new LinearLayoutManager(relatedRecyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        relatedRecyclerView.addItemDecoration(new DividerDecoration(fontContext, DividerStyle.DIVIDER_2.color, DividerStyle.DIVIDER_2.size, DividerStyle.DIVIDER_2.size));
        relatedRecyclerView.addOnScrollListener(new CartScrollListener(this, fontContext));

        // OnClick listeners
        addToCartButton.setOnClickListener(v -> {

            boolean hasVariants = !productVariants.isEmpty();
            boolean hasOptions = !productOptions.isEmpty();

            if (hasVariants && hasOptions && !FilterUtils.areOptionsSelected(productOptions, selectedOptionIds)) {
                showVariantPicker(selectedOptionIds);
            } else {
                addToCart();
            }
        });

        // Share and info buttons use the inflater context captured in onCreateView.
        shareFab.setOnClickListener(v -> shareProduct(fontContext));
        infoFab.setOnClickListener(v -> showDescription(fontContext, v));
        // Same wishlist toggle as the toolbar heart listener, so that the floating button and the
        // toolbar heart show the same state whichever one is tapped.
        likeFab.setOnClickListener(view -> {

            if (dbHelper.isInWishlist(product.getId())) {
                dbHelper.removeFromWishlist(product.getId());
                likeFab.setImageResource(FilterUtils.getLikeIcon());
                toolbarView.setLiked(false);
            } else {
                dbHelper.addToWishlist(product);
                likeFab.setImageResource(FilterUtils.getLikedIcon());
                toolbarView.setLiked(true);
            }

            toolbarView.updateBadges(dbHelper.getWishlistCount(), dbHelper.getCartQuantity());
            filterListener.updateRange(dbHelper.getWishlistCount(), dbHelper.getCartQuantity());
        });

        // Hands the product's specification list to the host to display.
        specificationsContainer.setOnClickListener(v -> filterListener.showSpecifications(product.getSpecifications()));
        // Opens the full related list in the host only when there is at least one related id.
        relatedSeeAlsoTitle.setOnClickListener(v -> {
            if (relatedProductIds != null && relatedProductIds.length > 0) {
                filterListener.onRelatedProductsClick(relatedProductIds);
            }
        });

        // Sends the current wishlist and cart counts to the host once the view is ready.
        filterListener.updateRange(dbHelper.getWishlistCount(), dbHelper.getCartQuantity());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears Glide's memory cache when the view goes away, freeing the decoded product images
        // held for the pager.
        Glide.get(getActivity()).clearMemory();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach there is no host. onDynamicLinkCreated checks this null to avoid sharing
        // from a detached fragment.
        filterListener = null;
    }

    @Override
    public void onPause() {
        // Both calls are cancelled. relatedLoading is reset by hand, because a cancelled call's
        // callbacks return early on isCanceled and would never clear the flag.
        super.onPause();

        // Cancel API calls
        if (productCall != null) {
            productCall.cancel();
        }

        if (relatedCall != null) {
            relatedCall.cancel();
            relatedLoading = false;
        }

        // Snackbars
        if (noConnectionSnackbar != null) {
            noConnectionSnackbar.dismiss();
        }

        if (addedSnackbar != null) {
            addedSnackbar.dismiss();
        }

        if (errorSnackbar != null) {
            errorSnackbar.dismiss();
        }

        if (requestErrorSnackbar != null) {
            requestErrorSnackbar.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. Returning to the page fetches the product again and, through
        // updateViews, restarts related paging from offset 0.
        loadProduct(hostActivity, productId, productUrl);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys onCreate reads back.
        outState.putLong("productId", productId);
        outState.putString("productUrl", productUrl);
        outState.putParcelable("loadedProduct", product);
        outState.putStringArrayList("productImages", productImages);
        outState.putLongArray("relatedProductsIds", relatedProductIds);
        outState.putParcelableArrayList("productOptions", productOptions);
        outState.putParcelableArrayList("productVariants", productVariants);
        outState.putInt("loadedRelatedProductsListSize", relatedListSize);
        // A fresh random key is made on each save. The related list itself goes to CacheManager
        // under that key, and only the key travels in the Bundle.
        outState.putString("loadedRelatedProducts-uuid", UUID.randomUUID().toString());
        CacheManager.saveList(outState.getString("loadedRelatedProducts-uuid"), relatedProducts);
        outState.putInt("relatedProductsLoadingOffset", relatedOffset);
        outState.putBoolean("isRelatedProductsLoading", relatedLoading);
        outState.putBoolean("isRelatedProductsListFinished", relatedFinished);
        outState.putBoolean("isFirebaseAnalyticsViewItemSent", analyticsSent);
    }

    // UI METHODS
    // ==========
    public final void showLoading() {

        // Does nothing before the progress bar is bound or while it is already visible. The scroll
        // view becomes INVISIBLE, so it keeps its layout space, while the error text is fully
        // removed.
        if (progressBar == null || progressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        // Show progress bar and hide the rest
        scrollView.setVisibility(View.INVISIBLE);
        errorMessageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Static helper taking the fragment explicitly, used from the anonymous callbacks. It does
     * nothing when the bar is already GONE, and it leaves the error text as it is.
     */
    public static void hideLoading(ProductFragment5 fragment) {

        if (fragment.progressBar == null || fragment.progressBar.getVisibility() == View.GONE) {
            return;
        }

        // Hide progress bar and show the rest
        fragment.progressBar.setVisibility(View.GONE);
        fragment.scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Server messages are joined with a comma and a line break, so ["A","B"] becomes "A,\nB"; a
     * null array shows the generic load-error text. The retry action repeats loadProduct with the
     * same id and URL.
     */
    public final void showLoadError(Context fontContext, Long productId, String productUrl, String[] messages) {

        String errorMessage = messages == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", messages);

        // Show error text and hide the rest
        errorMessageView.setText(errorMessage);
        scrollView.setVisibility(View.INVISIBLE);
        errorMessageView.setVisibility(View.VISIBLE);

        // Show snackbar
        Snackbar errorSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), BaseTransientBottomBar.LENGTH_INDEFINITE);
        errorSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> loadProduct(fontContext, productId, productUrl));
        errorSnackbar.show();

        // The local variable hides the field of the same name, so the qualified form is needed to
        // store it for onPause.
        ProductFragment5.this.errorSnackbar = errorSnackbar;
    }

    /**
     * Walks the options in order and opens a selection dialog for the first option that has no
     * selected value in filterIds. The break means only one dialog opens per call.
     */
    public final void showVariantPicker(ArrayList<String> filterIds) {

        for (Product2.ProductOption productOption : productOptions) {

            boolean optionFound = FilterUtils.isOptionSelected(productOption, filterIds);

            if (!optionFound) {

                // notNullId can stay null when the option has no selected value in filterIds.
                Product2.ProductOption.OptionValue selectedOption = FilterUtils.getSelectedValue(productOption, filterIds);
                String notNullId = null;

                if (selectedOption != null) {
                    notNullId = selectedOption.getId();
                }

                // The dialog's choices are this option's values, built against the variant list
                // with the current value, if any, marked.
                ArrayList<SelectableOption> options = FilterUtils.getSelectableValues(productOption, notNullId, productVariants);

                // Works on a copy without this option's own value, so that availability is
                // computed only from the selections on the other options. The caller's list is
                // left unchanged.
                ArrayList<String> otherFilterIds = new ArrayList<>(filterIds);
                otherFilterIds.remove(notNullId);
                ArrayList<Product2.ProductVariant> variants = FilterUtils.findVariants(productVariants, otherFilterIds);
                FilterUtils.updateSelectableValues(otherFilterIds, options, productVariants, variants, PageType.PRODUCT_PAGE);

                FilterItemsDialog newFragment = FilterItemsDialog.newInstance(options, productOption.getName(), true, true, false);
                // The callback receives the selection list, the current value id, the option and
                // the dialog itself.
                newFragment.listener = new CartSelectionCallback(this, filterIds, notNullId, productOption, newFragment);
                newFragment.show(getParentFragmentManager(), FilterItemsDialog.class.getSimpleName());

                break;
            }
        }
    }

    /**
     * Shows the product description as formatted HTML in a dialog whose close action just
     * dismisses it. The product must already be loaded, because it is read without a null check.
     */
    public void showDescription(Context context, View view) {
        HtmlDialogFragment newFragment = HtmlDialogFragment.newInstance(product.getDescriptionFormatted(context, 0, true));
        newFragment.closeListener = newFragment::dismiss;
        newFragment.show(getParentFragmentManager(), HtmlDialogFragment.class.getSimpleName());
    }

    // ADAPTER METHODS
    // ===============
    public static void showRelatedError(ProductFragment5 fragment, Context fontContext, long[] ids, int offset, int limit, String[] messages) {

        String errorMessage = messages == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", messages);
        Toast.makeText(fontContext, errorMessage, Toast.LENGTH_LONG).show();
        fragment.relatedContainer.setVisibility(View.GONE);

        Snackbar requestErrorSnackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), BaseTransientBottomBar.LENGTH_INDEFINITE);
        requestErrorSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> fragment.loadRelatedProducts(fontContext, ids, offset, limit));

        fragment.requestErrorSnackbar = requestErrorSnackbar;
        requestErrorSnackbar.show();
    }

    /**
     * When offline, only a retry snackbar is shown and no request is made. Otherwise the lookup
     * uses the id when it is greater than zero, then the URL, then shows the generic error. For
     * example, productId 0 with a non-null productUrl goes to getProductByUrl.
     */
    public final void loadProduct(Context fontContext, final Long productId, final String productUrl) {

        if (!ApptonizeApplication.networkState.isConnected()) {

            Snackbar noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), BaseTransientBottomBar.LENGTH_INDEFINITE);
            noConnectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> loadProduct(fontContext, productId, productUrl));
            noConnectionSnackbar.show();

            this.noConnectionSnackbar = noConnectionSnackbar;
            return;
        }

        // Show progress bar
        showLoading();

        ShopApi shopApi = AppUtils.getShopApi(false);

        if (productId != null && productId > 0) {
            productCall = shopApi.getProductById(productId);

        } else if (productUrl != null) {
            productCall = shopApi.getProductByUrl(productUrl);

        } else {
            showLoadError(fontContext, productId, productUrl, null);
            return;
        }

        // Asynchronous request. Retrofit runs these callbacks on Android's main thread, so the
        // views are changed directly inside them.
        productCall.enqueue(new Callback<Product2>() { // Start asynchronous call

            @Override
            public void onResponse(Call<Product2> call, Response<Product2> response) {

                if (call.isCanceled()) {
                    return;
                }

                if (LaunchFlags.getInstance().debugEnabled) {
                    Log.d(TAG, "LoadingProduct onResponse, isSuccessful = " + response.isSuccessful());
                }

                // Hidden before the result is inspected, so that both the error view and the
                // product views are shown on a clean screen.
                hideLoading(ProductFragment5.this);

                if (!response.isSuccessful()) {
                    // A non-2xx response is parsed into an ErrorResponse, and its message array
                    // becomes the error text.
                    ErrorResponse errorResponse = AppUtils.parseError(response);
                    showLoadError(fontContext, productId, productUrl, errorResponse.getErrorMessage());

                } else {

                    if (response.body() != null) {
                        product = response.body();

                        // view_item is logged only for the first successful load of this fragment
                        // instance.
                        if (!analyticsSent) {

                            // Firebase Analytics
                            Bundle eventParams = new Bundle();
                            eventParams.putString("content_type", "product");
                            eventParams.putString("item_id", String.valueOf(ProductFragment5.this.product.getId()));
                            eventParams.putString("item_name", ProductFragment5.this.product.getName());
                            eventParams.putString("item_brand", String.valueOf(ProductFragment5.this.product.getBrandId()));
                            eventParams.putString("item_brand_name", ProductFragment5.this.product.getBrand());
                            FilterUtils.logEvent(fontContext, "view_item", eventParams);

                            analyticsSent = true;
                        }

                        // Updates last viewed product records
                        if (AppSettings.getRecentlyViewedStyle() != AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1) {
                            dbHelper.addRecentlyViewed(product.getId());
                        }

                        ProductFragment5.this.updateViews(fontContext, product);

                    } else {
                        // A 2xx response with an empty body is treated like a failure and shows
                        // the generic text.
                        showLoadError(fontContext, productId, productUrl, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<Product2> call, Throwable t) {

                if (call.isCanceled()) {
                    return;
                }

                if (LaunchFlags.getInstance().errorEnabled) {
                    Log.e(TAG, "LoadingProduct onFailure " + t.getMessage());
                }

                hideLoading(ProductFragment5.this);
                // A network or parsing failure shows the generic text; the cause goes only to the
                // error log.
                showLoadError(fontContext, productId, productUrl, null);
            }
        });
    }

    /**
     * Requests one page of related products as a slice of ids. With 25 ids, offset 20 and limit
     * 10, indices 20 to 24 are sent, and the loop stops at index 25.
     */
    public final void loadRelatedProducts(Context fontContext, long[] ids, int offset, int limit) {

        if (!ApptonizeApplication.networkState.isConnected()) {

            Snackbar noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), BaseTransientBottomBar.LENGTH_INDEFINITE);
            noConnectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> loadRelatedProducts(fontContext, ids, offset, limit));

            this.noConnectionSnackbar = noConnectionSnackbar;
            noConnectionSnackbar.show();
            return;
        }

        // Set before the request is built, and cleared in both callbacks and in onPause.
        relatedLoading = true;

        // Loading item at the end of the list, or the progress bar for an empty list
        if (!relatedProducts.isEmpty()) {
            relatedRecyclerView.post(() -> {
                relatedProducts.add(null);
                relatedAdapter.notifyItemInserted(relatedProducts.size() - 1);
            });
        } else {
            showLoading();
        }

        // Request body with the ids of the next page
        JSONObject requestJson = new JSONObject();
        // Builds a JSON body of the form {"ids":[...]}. A JSON error is recorded, and the request
        // is still sent with whatever the object holds.
        try {
            JSONArray idsJson = new JSONArray();
            for (int i = 0; i < limit; i++) {
                int index = i + offset;
                if (index >= ids.length) {
                    break;
                }
                idsJson.put(ids[index]);
            }
            requestJson.put("ids", idsJson);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // okhttp3's (MediaType, String) overload sends the JSON as UTF-8.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson.toString());
        relatedCall = AppUtils.getShopApi(false).getProductsByIds(requestBody);
        relatedCall.enqueue(new Callback<ArrayList<Product>>() {

            @Override
            public void onResponse(Call<ArrayList<Product>> call, Response<ArrayList<Product>> response) {

                if (call.isCanceled()) {
                    return;
                }

                if (LaunchFlags.getInstance().debugEnabled) {
                    Log.d(TAG, "LoadingRelatedProducts onResponse, isSuccessful = " + response.isSuccessful());
                }

                // Cleared before the body is checked, so another page can be requested even when
                // this one failed.
                relatedLoading = false;

                // Remove the loading item or hide the progress bar
                if (!relatedProducts.isEmpty()) {
                    relatedRecyclerView.post(() -> {
                        relatedProducts.remove(relatedProducts.size() - 1);
                        relatedAdapter.notifyItemRemoved(relatedProducts.size());
                    });
                } else {
                    hideLoading(ProductFragment5.this);
                }

                if (!response.isSuccessful()) {
                    ErrorResponse errorResponse = AppUtils.parseError(response);
                    showRelatedError(ProductFragment5.this, fontContext, ids, offset, limit, errorResponse.getErrorMessage());

                } else if (response.body() != null) {
                    // The field relatedOffset is moved forward, not the offset parameter. With 25
                    // ids and a limit of 10, it becomes 10, then 20 (not finished), then 30, which
                    // is at least 25, so paging is finished.
                    relatedFinished = (relatedOffset += limit) >= ids.length;
                    relatedListSize = response.body().size() + relatedProducts.size();
                    // Appending is posted after the removal of the loading row was posted. The
                    // main-thread queue runs them in that order, so the placeholder is gone before
                    // the new products are added.
                    relatedRecyclerView.post(() -> showRelatedProducts(response));

                } else {
                    showRelatedError(ProductFragment5.this, fontContext, ids, offset, limit, null);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Product>> call, Throwable t) {

                if (call.isCanceled()) {
                    return;
                }

                if (LaunchFlags.getInstance().errorEnabled) {
                    Log.e(TAG, "LoadingRelatedProducts onFailure " + t.getMessage());
                }

                relatedLoading = false;

                if (!relatedProducts.isEmpty()) {
                    relatedRecyclerView.post(() -> {
                        relatedProducts.remove(relatedProducts.size() - 1);
                        relatedAdapter.notifyItemRemoved(relatedProducts.size());
                    });
                } else {
                    hideLoading(ProductFragment5.this);
                }

                showRelatedError(ProductFragment5.this, fontContext, ids, offset, limit, null);
            }

            // Appends the page and refreshes the whole adapter. The section is hidden only when
            // paging has finished and nothing was ever added.
            public void showRelatedProducts(Response<ArrayList<Product>> response) {
                relatedProducts.addAll(response.body());
                relatedAdapter.notifyDataSetChanged();

                if (relatedProducts.isEmpty()) {
                    if (relatedFinished) {
                        relatedContainer.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Applies a loaded product to every view and resets the option and related-paging state. It
     * runs on each successful load, so anything left over from an earlier load is cleared here.
     */
    private void updateViews(final Context fontContext, Product2 product) {

        // Update product views
        this.product = product;

        // Toolbar titles
        if (AppSettings.getTopBarProductPageStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_20 && AppSettings.getTopBarProductPageStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_21 && AppSettings.getTopBarProductPageStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21) {
            toolbarView.setTitles(product.getFullTitle(), product.getName());
        } else {
            toolbarView.setBrandTitle(product.getBrand());
        }

        toolbarView.setBrandName(product.getBrand());

        // Updates product UI
        saleBadge.setVisibility(AppSettings.isSaleBadgeEnabled() && product.isSale() ? View.VISIBLE : View.GONE);
        saleBadge.setText(AppUtils.formatPercent(product.getDiscountPercentage()));
        productTitle.setText(product.getFullTitle() == null ? "" : product.getFullTitle());
        updatePrices(product.getOriginalPrice(), product.getPrice());
        updateDeliveryInfo(product.getDeliveryTimeFrame(), product.getVariants());
        updateImages(getImageUrls(product.getImages()));

        // Rating
        float rating = product.getAverageRating();
        // The average rating goes to the rating bar inherited from the reviews superclass.
        ratingBar.setRating(rating);

        // Cart button
        setCartButtonState(addToCartButton, !FilterUtils.isOutOfStock(product.getVariants()));

        // Stock title
        updateStockLabel(!FilterUtils.isOutOfStock(product.getVariants()));

        // Options
        productOptions.clear();
        productVariants.clear();
        selectedOptionIds.clear();

        // Options are kept only when the product has both options and variants; otherwise all
        // three lists stay empty.
        if (product.getOptions() != null && !product.getOptions().isEmpty() && product.getVariants() != null && !product.getVariants().isEmpty()) {

            productOptions.addAll(product.getOptions());
            productVariants.addAll(product.getVariants());

            // Preselection runs only when the helper says the options can be preselected and the
            // setting does not disable it.
            if (FilterUtils.canPreselectOptions(product.getOptions(), product.getVariants()) && !AppSettings.isVariantPreselectDisabled()) {

                ArrayList<String> currentIds = FilterUtils.getPreselectedOptionIds(product.getOptions(), product.getVariants());
                // oldIds copies selectedOptionIds after it was cleared above, so it is empty here.
                // Both lists are sorted, so the comparison does not depend on order, and the
                // branch runs whenever the preselected ids are not empty.
                ArrayList<String> oldIds = new ArrayList<>(selectedOptionIds);
                Collections.sort(currentIds);
                Collections.sort(selectedOptionIds);

                if (!currentIds.equals(selectedOptionIds)) {
                    selectedOptionIds.clear();
                    selectedOptionIds.addAll(currentIds);

                    // With every option filled in, the matching variant sets prices, stock and
                    // delivery, and imagesOnly true leaves the image pager alone. No match passes
                    // null, which zeroes the prices and disables the button.
                    if (FilterUtils.areOptionsSelected(productOptions, selectedOptionIds)) {
                        ArrayList<Product2.ProductVariant> variants = FilterUtils.findVariants(productVariants, selectedOptionIds);
                        onMenuUpdated(variants == null ? null : variants.get(0), true);
                    }

                    ArrayList<Product2.ProductVariant> oldVariants = FilterUtils.findVariants(productVariants, oldIds);
                    // An empty string stands for "no matching variant". onMenuSave is called with
                    // imagesOnly true, and in this class that flag makes the call do nothing.
                    String oldId = oldVariants == null ? "" : oldVariants.get(0).getId();
                    ArrayList<Product2.ProductVariant> newVariants = FilterUtils.findVariants(productVariants, selectedOptionIds);
                    String newId = newVariants == null ? "" : newVariants.get(0).getId();
                    ArrayList<String> options = FilterUtils.getSelectedOptionNames(productOptions, selectedOptionIds);
                    onMenuSave(oldId, newId, oldIds, selectedOptionIds, options, true);
                }
            }
        }

        // INFO button
        if (!product.getDescriptionFormatted(fontContext, 0, true).isEmpty()) {
            infoFab.setVisibility(View.VISIBLE);
        } else {
            infoFab.setVisibility(View.GONE);
        }

        // LIKE button
        if (dbHelper.isInWishlist(product.getId())) {
            likeFab.setImageResource(FilterUtils.getLikedIcon());
            toolbarView.setLiked(true);
        } else {
            likeFab.setImageResource(FilterUtils.getLikeIcon());
            toolbarView.setLiked(false);
        }

        // SPECIFICATIONS button
        if (product.getSpecifications() != null && !product.getSpecifications().isEmpty()) {
            specificationsContainer.setVisibility(View.VISIBLE);
        } else {
            specificationsContainer.setVisibility(View.GONE);
        }

        // RELATED section
        relatedLoading = false;
        relatedFinished = false;
        relatedOffset = 0;
        relatedProductIds = null;
        relatedListSize = 0;
        relatedProducts.clear();
        relatedAdapter.notifyDataSetChanged();

        if (product.getRelatedProductsIds() != null && product.getRelatedProductsIds().length != 0) {
            relatedContainer.setVisibility(View.VISIBLE);
            relatedProductIds = product.getRelatedProductsIds();

            // Load the first page of related products
            if (!relatedLoading && !relatedFinished && relatedOffset == 0 && relatedProductIds.length != 0 && relatedProducts.isEmpty()) {
                this.loadRelatedProducts(fontContext, relatedProductIds, relatedOffset, 10);
            }
        } else {
            relatedContainer.setVisibility(View.GONE);
        }
    }

    /**
     * An original price of 0 means there is none, and the struck price is hidden. For example, (0,
     * 19.99) shows only the formatted 19.99; (24.99, 19.99) shows both.
     */
    public final void updatePrices(double origPrice, double finalPrice) {

        // Original price
        if (origPrice != 0) {
            originalPriceView.setVisibility(View.VISIBLE);
            originalPriceView.setText(AppUtils.formatPrice(origPrice));

        } else { // No original price
            originalPriceView.setVisibility(View.GONE);
        }

        // Price
        priceView.setText(AppUtils.formatPrice(finalPrice));
    }

    /**
     * Chooses the in-stock or out-of-stock message according to hasStock. A null timeframe, a null
     * message or a message of only whitespace hides the container; for example, hasStock true with
     * an in-stock message of two spaces trims to empty and hides it.
     */
    public final void updateDeliveryMessage(Product2.DeliveryTimeFrame deliveryTimeFrame, boolean hasStock) {

        if (hasStock && deliveryTimeFrame != null && deliveryTimeFrame.getInStockMessage() != null && !deliveryTimeFrame.getInStockMessage().trim().isEmpty()) {
            deliveryInfoTitle.setText(deliveryTimeFrame.getInStockMessage());
            deliveryInfoContainer.setVisibility(View.VISIBLE);

        } else if (!hasStock && deliveryTimeFrame != null && deliveryTimeFrame.getOutOfStockMessage() != null && !deliveryTimeFrame.getOutOfStockMessage().trim().isEmpty()) {
            deliveryInfoTitle.setText(deliveryTimeFrame.getOutOfStockMessage());
            deliveryInfoContainer.setVisibility(View.VISIBLE);

        } else {
            deliveryInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * One variant with stock above 0 is enough to use the in-stock message. An empty variant list
     * counts as out of stock, and a null timeframe or a null variant list hides the row.
     */
    public final void updateDeliveryInfo(Product2.DeliveryTimeFrame deliveryTimeFrame, ArrayList<Product2.ProductVariant> variants) {

        if (deliveryTimeFrame != null && variants != null) {

            boolean hasAtLeastOneVariantInStock = false;

            for (Product2.ProductVariant variant : variants) {
                if (variant.getInStock() > 0) {
                    hasAtLeastOneVariantInStock = true;
                    break;
                }
            }

            updateDeliveryMessage(deliveryTimeFrame, hasAtLeastOneVariantInStock);

        } else {
            updateDeliveryMessage(null, false);
        }
    }

    /**
     * Only an in-stock label exists. It is shown when the setting is on and the item is in stock,
     * and hidden in every other case. The text and green color are set each time.
     */
    public final void updateStockLabel(boolean isInStock) {

        if (AppSettings.isStockLabelEnabled() && isInStock) {
            stockTitle.setTextColor(getResources().getColor(R.color.colorGreenStock));
            stockTitle.setText(AppUtils.getString(R.string.in_stock));
            stockTitle.setVisibility(View.VISIBLE);
        } else {
            stockTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the order of the images. A null or empty input gives an empty list, which updateImages
     * turns into a single placeholder page.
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
     * Changes the shared list in place. An empty input becomes one placeholder entry, so the pager
     * always has at least one page.
     */
    public final void updateImages(ArrayList<String> images) {

        // Update image list and notify the adapter
        productImages.clear();

        if (!images.isEmpty()) {
            productImages.addAll(images);
        } else {
            productImages.add("");
        }

        // Set image to first page
        imagesAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    // SHARING
    // =======
    public final void shareProduct(Context context) {

        if (AppSettings.getDynamicLinkDomain().isEmpty()) {
            Toast.makeText(context, R.string.error_fdl_domain_missing, Toast.LENGTH_SHORT).show();

        } else if (!ApptonizeApplication.networkState.isConnected()) {
            AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), BaseTransientBottomBar.LENGTH_LONG).show();

        } else if (product != null) {
            Uri productUri = FilterUtils.parseUri(product.getWebsiteUrl(), true);

            if (productUri != null) {
                Uri imageUri;

                if (product.getImages() != null && !product.getImages().isEmpty()) {
                    imageUri = FilterUtils.parseUri(product.getImages().get(0).getImgUrl(), true);
                } else {
                    // Without a product image, the social preview image is Uri.EMPTY.
                    imageUri = null;
                }

                // Builds the long dynamic link with Android and iOS parameters and social preview
                // tags taken from the product.
                DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLink(productUri)
                        .setDomainUriPrefix(AppSettings.getDynamicLinkDomain())
                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                        .setIosParameters(new DynamicLink.IosParameters.Builder(AppSettings.getIosBundleId())
                                .setAppStoreId(AppSettings.getIosAppStoreId())
                                .build())
                        .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(product.getFullTitle())
                                .setDescription(product.getShortDescription())
                                .setImageUrl(imageUri == null ? Uri.EMPTY : imageUri)
                                .build())
                        .buildDynamicLink();

                String title = AppUtils.getString(R.string.please_wait);
                String message = AppUtils.getString(R.string.creating_short_link);

                // The dialog is shown only if it is not already up, so repeated share taps do not
                // stack it.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.setTitle(title);
                    loadingDialog.setMessage(message);
                    loadingDialog.show();
                }

                // Asks for a short form of the long link. The listener runs on the main thread, so
                // it can change the dialog and start an activity.
                Task<ShortDynamicLink> shortLinkTask = FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLongLink(dynamicLink.getUri())
                        .buildShortDynamicLink();
                shortLinkTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, task -> onDynamicLinkCreated(context, dynamicLink, task));
            }
        }
    }

    /**
     * Does nothing after detach. Otherwise it closes the dialog and shares the short link, or, if
     * the task failed, shows a toast and shares the long link, so sharing still happens.
     */
    public void onDynamicLinkCreated(Context fontContext, DynamicLink link, Task<ShortDynamicLink> task) {

        if (filterListener == null) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (task.isSuccessful()) {

            Uri uri = task.getResult().getShortLink();
            task.getResult().getPreviewLink();
            String shortLinkString = uri.toString();
            shareText(fontContext, shortLinkString);

        } else {

            Toast.makeText(fontContext, AppUtils.getString(R.string.error_creating_short_link), Toast.LENGTH_SHORT).show();
            shareText(fontContext, link.getUri().toString());
        }
    }

    /**
     * Logs a share analytics event only when a product is loaded, then opens the system chooser
     * for plain-text sharing.
     */
    public final void shareText(Context context, String text) {

        if (product != null) {

            // Firebase Analytics
            Bundle eventParams = new Bundle();
            eventParams.putString("content_type", "product");
            eventParams.putString("item_id", String.valueOf(product.getId()));
            eventParams.putString("item_name", product.getName());
            FilterUtils.logEvent(context, "share", eventParams);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, AppUtils.getString(R.string.share_with)));
    }

    /* INTERFACE METHODS */

    // Viewpager listeners
    @Override
    public void onImageClick(ArrayList<String> images, int startIndex) {

        // Dialog
        ImageViewerDialog newFragment = ImageViewerDialog.newInstance(images, startIndex);
        newFragment.listener = positionOnClose -> viewPager.setCurrentItem(positionOnClose, true); // Scroll programmatically
        newFragment.show(getParentFragmentManager(), ImageViewerDialog.class.getSimpleName());
    }

    // Related Recycler View listener
    @Override
    public boolean isInWishlist(long id) {
        return dbHelper.isInWishlist(id);
    }

    @Override
    public void openProduct(long id) {
        filterListener.openProduct(id);
    }

    @Override
    public void toggleWishlist(Product product) {

        if (dbHelper.isInWishlist(product.getId())) {
            dbHelper.removeFromWishlist(product.getId());

        } else {
            dbHelper.addRelatedToWishlist(product);
        }

        toolbarView.updateBadges(dbHelper.getWishlistCount(), dbHelper.getCartQuantity());
        filterListener.updateRange(dbHelper.getWishlistCount(), dbHelper.getCartQuantity());
    }

    // Variant listener. Updates other values in the view based on the selected variation
    @Override
    public void onMenuUpdated(Product2.ProductVariant variation, boolean imagesOnly) {

        if (variation == null) {
            updatePrices(0, 0);
            updateDeliveryMessage(null, false);

            if (!imagesOnly) {
                updateImages(getImageUrls(product.getImages()));
            }

            setCartButtonState(addToCartButton, false);
            updateStockLabel(false);

        } else {
            updatePrices(variation.getOriginalPrice(), variation.getPrice());
            // Delivery text uses the product-level timeframe but the stock of this variation.
            updateDeliveryMessage(product.getDeliveryTimeFrame(), variation.getInStock() > 0);

            if (!imagesOnly) {
                if (variation.getImage() != null) {
                    // The variation's own image is used when its URL parses; otherwise the pager
                    // falls back to all product images.
                    Uri imgUri = FilterUtils.parseUri(variation.getImage().getImg(), true);

                    if (imgUri != null) {
                        updateImages(new ArrayList<>(Collections.singletonList(imgUri.toString())));
                    } else {
                        updateImages(getImageUrls(product.getImages()));
                    }

                } else {
                    updateImages(getImageUrls(product.getImages()));
                }
            }

            // Backorder keeps the cart button enabled even at zero stock, but the stock label then
            // stays hidden.
            if (variation.getInStock() > 0 || variation.isBackorder()) {
                setCartButtonState(addToCartButton, true);
                updateStockLabel(true);

            } else {
                setCartButtonState(addToCartButton, false);
                updateStockLabel(false);
            }
        }
    }

    // Options listeners
    @Override
    public void onMenuSave(String oldPrimaryId, String newPrimaryId, ArrayList<String> oldIds, ArrayList<String> newIds, ArrayList<String> noSelectionIds, boolean imagesOnly) {
        if (!imagesOnly && !FilterUtils.areOptionsSelected(productOptions, selectedOptionIds)) {
            ArrayList<Product2.ProductVariant> variants = FilterUtils.findVariants(productVariants, newIds);

            if (variants != null) {
                if (variants.get(0).getImage() != null) {
                    Uri imgUri = FilterUtils.parseUri(variants.get(0).getImage().getImg(), true);

                    if (imgUri != null) {
                        updateImages(new ArrayList<>(Collections.singletonList(imgUri.toString())));
                    } else {
                        updateImages(getImageUrls(product.getImages()));
                    }

                } else {
                    updateImages(getImageUrls(product.getImages()));
                }
            }
        }
    }

    @Override
    public void onMenuAdd(String oldPrimaryId, String newPrimaryId, ArrayList<String> oldIds, ArrayList<String> newIds, ArrayList<String> noSelectionIds) {
        updatePrices(product.getOriginalPrice(), product.getPrice());
        updateDeliveryInfo(product.getDeliveryTimeFrame(), product.getVariants());
        updateImages(getImageUrls(product.getImages()));
        setCartButtonState(addToCartButton, !FilterUtils.isOutOfStock(product.getVariants()));
        updateStockLabel(!FilterUtils.isOutOfStock(product.getVariants()));
    }

    // TOOLBAR METHODS
    // ===============
    @Override
    public void onBackClick() {
        filterListener.onProductPageBack();
    }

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
    public void onCartClick() {
        filterListener.onProductPageCartClick();
    }

    /**
     * Resolves the selected variant; with no match, the id is "" and the tax rate is 0. A cart
     * line that matches the product, variant and option ids is increased by one (2 becomes 3);
     * otherwise a new line with quantity 1 is added. Badges, the host and an "Open" snackbar
     * follow.
     */
    public final void addToCart() {

        ArrayList<Product2.ProductVariant> variants = FilterUtils.findVariants(productVariants, selectedOptionIds);
        String primaryId = variants == null ? "" : variants.get(0).getId();
        double taxRate = variants == null ? 0.0 : variants.get(0).getTaxRate();
        CartItem cartItem = dbHelper.findCartItem(product.getId(), primaryId, selectedOptionIds);

        if (cartItem != null) {
            dbHelper.updateCartItem(product.getId(), primaryId, selectedOptionIds, cartItem.getQuantity() + 1, true);
        } else {
            dbHelper.addCartItem(product, primaryId, selectedOptionIds, FilterUtils.getSelectedOptionNames(productOptions, selectedOptionIds), taxRate, 1);
        }

        toolbarView.updateBadges(dbHelper.getWishlistCount(), dbHelper.getCartQuantity());
        filterListener.updateRange(dbHelper.getWishlistCount(), dbHelper.getCartQuantity());

        Snackbar b = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_item_added_to_cart), BaseTransientBottomBar.LENGTH_SHORT);
        b.setAction(AppUtils.getString(R.string.snackbar_open), v -> filterListener.onProductPageCartClick());
        addedSnackbar = b;
        b.show();
    }

    @Override
    public Product2 getProduct() {
        return product;
    }
}
