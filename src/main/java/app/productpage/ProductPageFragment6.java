/*
 * Shows one shop product and keeps that page in sync with the cart, the wishlist and the user's
 * option choices. On each resume it requests the product by id or URL and fills the title, prices,
 * stock message, image pager, option list, description, specifications and heart state. It then
 * loads related products ten ids at a time, using a null row at the end of the list as a bottom
 * loader. onCreate restores state from the saved bundle or the arguments. onPause cancels both
 * Retrofit calls, and their callbacks return early once canceled. Every cart or wishlist change
 * goes through EnterpriseDbHelper, and the new counts are pushed to the toolbar and to the host
 * activity held as reviewsPresenter.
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

import app.cache.CacheManager;
import app.font.FontManager;
import n.a.a.b.d.listeners.FilterListener;
import n.a.a.b.d.listeners.MenuEditListener;
import n.a.a.b.d.listeners.SelectionListener;
import n.a.a.b.d.listeners.StringListListener;
import app.model.cart.CartItem;
import app.product.options.PageType;
import app.product.options.ProductImagePagerAdapter;
import app.product.options.ProductOptionAdapter;
import app.product.options.RelatedProductAdapter;
import app.ui.screens.productpage.base.ProductReviewsFragment;
import app.shopping.api.ShopApi;
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;
import app.shopping.ui.dialog.LoadingDialog;
import app.ui.screens.ImageViewerDialog;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.EnterpriseDbHelper;
import app.util.FilterUtils;
import app.util.LaunchFlags;
import app.util.ListHeader;
import app.util.ToolbarView;
import app.ui.Strings;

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

import shop.model.AppConfig;
import shop.model.ErrorResponse;
import shop.model.Product;
import shop.model.Product2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * The fragment passes itself as listener to the image pager adapter, the option adapter, the
 * related-products adapter and the toolbar, so their callbacks arrive in the overridden methods
 * near the end of the class.
 */
public class ProductPageFragment6 extends ProductReviewsFragment implements StringListListener, SelectionListener, MenuEditListener, ToolbarView.ToolbarListener {
    /**
     * Log tag for the debug and error lines written from the request callbacks when LaunchFlags
     * allows them.
     */
    public static final String TAG = ProductPageFragment6.class.getSimpleName();
    /**
     * Kept so onPause can cancel it. Both callbacks check isCanceled first, so a canceled product
     * request never touches the views.
     */
    public Call<Product2> productCall;
    /**
     * Same cancel-on-pause rule as productCall. onPause also clears isRelatedProductsLoading,
     * because a canceled call's callbacks return before they reset it.
     */
    public Call<ArrayList<Product>> relatedProductsCall;
    /**
     * Retry snackbar from showLoadError. Like the other three snackbars, it is kept only so
     * onPause can dismiss it, because the retry snackbars stay open indefinitely.
     */
    public Snackbar loadErrorSnackbar;
    public Snackbar addedToCartSnackbar;
    public Snackbar noConnectionSnackbar;
    public Snackbar relatedErrorSnackbar;
    /**
     * Taken from the activity layout, not from this fragment's view, so every snackbar here is
     * anchored in the host screen.
     */
    public CoordinatorLayout coordinatorLayout;
    /**
     * Created in onCreateView. It serves every wishlist and cart read or write, so handlers that
     * use it only work after the view exists.
     */
    public EnterpriseDbHelper shoppingCart;
    public ToolbarView toolbar;
    public RelativeLayout parentLayout;
    /**
     * Captured in onAttach and used by onResume as the context passed to loadProduct.
     */
    public FragmentActivity activity;

    /**
     * loadProduct uses the id when it is above zero, and falls back to productUrl only when the id
     * is null or not positive.
     */
    public long productId;
    public String productUrl;
    /**
     * Null until the first successful product response. Several handlers read it directly, and the
     * toolbar heart and shareProduct return early when it is still null.
     */
    public Product2 product;
    /**
     * This exact list instance is handed to the image pager adapter, so setProductImages changes
     * it in place and then notifies the adapter instead of replacing it.
     */
    public ArrayList<String> productImages;
    /**
     * All related ids of the loaded product. Pages are cut from it by relatedProductsOffset and a
     * limit of ten.
     */
    public long[] relatedProductIds;
    /**
     * The options list and the variants list are shared with optionsAdapter by reference, and each
     * load clears and refills them in place.
     */
    public ArrayList<Product2.ProductOption> productOptions;
    public ArrayList<Product2.ProductVariant> productVariants;
    /**
     * Shared with relatedProductsAdapter. While a further page loads, one null entry sits at the
     * end as the bottom loader row.
     */
    public ArrayList<Product> relatedProducts;
    /**
     * Flipped by the read-more link and reset to false on every product load, so a freshly loaded
     * description always starts truncated.
     */
    public boolean isDescriptionExpanded = false;
    /**
     * Set after each successful related page to the rows already held plus the rows just received,
     * for example 10 + 10 = 20.
     */
    public int loadedRelatedProductsListSize = 0;
    /**
     * Index of the next related id to request. It grows by the limit after each successful page,
     * so with 23 ids it goes 0, 10, 20, 30.
     */
    public int relatedProductsOffset = 0;
    /**
     * Prevents the first related page from being requested again while a request is in flight. It
     * is set before sending and cleared by both callbacks and by onPause.
     */
    public boolean isRelatedProductsLoading = false;
    /**
     * True once the offset has reached or passed the id count. With 23 ids and a limit of 10 this
     * happens after the third page, when the offset is 30.
     */
    public boolean isRelatedProductsFinished = false;
    /**
     * Stops the view_item analytics event from being sent again. loadProduct runs on every resume,
     * and the flag also survives saved state.
     */
    public boolean isViewItemSent = false;

    /**
     * Spinner dialog shown only while a short dynamic link is being created for sharing.
     */
    public LoadingDialog progressDialog;
    public ScrollView scrollView;
    public TextView errorMessage;
    public ProgressBar progressBar;
    /**
     * Receives the constraints built by Strings.connectViewPager in onCreateView.
     */
    public ConstraintLayout viewPagerContainer;
    public ViewPager viewPager;
    public PageIndicatorView viewPagerIndicator;
    public ProductImagePagerAdapter imagePagerAdapter;
    public RelativeLayout productInfoContainer;
    public TextView productTitle;
    public TextView originalPrice;
    public TextView price;
    public RecyclerView optionsRecyclerView;
    /**
     * Adapter for the option selector rows. Selections made in it come back through onMenuUpdated,
     * onMenuSave and onMenuAdd.
     */
    public ProductOptionAdapter optionsAdapter;
    public Button addToCartButton;
    public FrameLayout favoriteContainer;
    public ImageView favoriteIcon;
    public LinearLayout deliveryTimeFrameContainer;
    public TextView deliveryTimeFrameTitle;
    /**
     * Shows the formatted product description as HTML, either truncated to 300 or complete,
     * depending on isDescriptionExpanded.
     */
    public WebView descriptionWebView;
    public TextView readMoreTitle;
    public RelativeLayout specificationsContainer;
    public TextView specificationsTitle;
    public ImageView specificationsIcon;
    public TextView customerReviewsTitle;
    public ImageView customerReviewsIcon;
    public LinearLayout relatedProductsContainer;
    public TextView relatedTitle;
    public TextView relatedSeeAlsoTitle;
    public RecyclerView relatedRecyclerView;
    /**
     * Its rows open other products through openProduct and toggle their hearts through
     * toggleWishlist, both of which it reaches through this fragment.
     */
    public RelatedProductAdapter relatedProductsAdapter;

    /**
     * onCreateView calls reviewsPresenter straight away, so the host activity must implement
     * FilterListener. A failed cast is recorded in Crashlytics and rethrown with a message naming
     * the required interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored so that onResume can start loading with a context that is not tied to the view.
        this.activity = this.getActivity();
        try {
            this.reviewsPresenter = (FilterListener) this.getActivity();
        } catch (ClassCastException castException) {
            FirebaseCrashlytics.getInstance().recordException(castException);
            throw new ClassCastException(this.getActivity().toString() + " must implement " + FilterListener.class.getSimpleName());
        }
    }

    /**
     * Chooses between restoring the whole page state from the saved bundle and taking only the
     * product id and URL from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every key read here must match the key written in onSaveInstanceState. Otherwise the
        // value comes back as null, zero or false.
        if (savedInstanceState != null) {
            ProductPageFragment6.this.productId = savedInstanceState.getLong("productId");
            ProductPageFragment6.this.productUrl = savedInstanceState.getString("productUrl");
            ProductPageFragment6.this.product = savedInstanceState.getParcelable("loadedProduct");
            ProductPageFragment6.this.productImages = savedInstanceState.getStringArrayList("productImages");
            ProductPageFragment6.this.relatedProductIds = savedInstanceState.getLongArray("relatedProductsIds");
            ProductPageFragment6.this.productOptions = savedInstanceState.getParcelableArrayList("productOptions");
            this.productVariants = savedInstanceState.getParcelableArrayList("productVariants");
            this.isDescriptionExpanded = savedInstanceState.getBoolean("isDescriptionExpanded");
            this.loadedRelatedProductsListSize = savedInstanceState.getInt("loadedRelatedProductsListSize");
            // The related products are not stored in the bundle. Only a UUID key is, and the list
            // itself is read back from CacheManager under that key.
            this.relatedProducts = CacheManager.loadList(savedInstanceState.getString("loadedRelatedProducts-uuid"), Product.CREATOR);
            this.relatedProductsOffset = savedInstanceState.getInt("relatedProductsLoadingOffset");
            this.isRelatedProductsLoading = savedInstanceState.getBoolean("isRelatedProductsLoading");
            this.isRelatedProductsFinished = savedInstanceState.getBoolean("isRelatedProductsListFinished");
            this.isViewItemSent = savedInstanceState.getBoolean("isFirebaseAnalyticsViewItemSent");
        } else {
            // Without a saved state the page has nothing to load, so missing arguments fail at
            // once with IllegalArgumentException.
            final Bundle args = this.getArguments();
            if (args == null) {
                throw new IllegalArgumentException("getArguments() == null");
            }
            ProductPageFragment6.this.productId = args.getLong("productId");
            ProductPageFragment6.this.productUrl = args.getString("productUrl");
        }
    }

    /**
     * Writes the same keys that onCreate reads, including the paging counters and flags. Related
     * paging can then resume at the saved offset instead of starting over.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("productId", this.productId);
        outState.putString("productUrl", this.productUrl);
        outState.putParcelable("loadedProduct", this.product);
        outState.putStringArrayList("productImages", this.productImages);
        outState.putLongArray("relatedProductsIds", this.relatedProductIds);
        outState.putParcelableArrayList("productOptions", this.productOptions);
        outState.putParcelableArrayList("productVariants", this.productVariants);
        outState.putBoolean("isDescriptionExpanded", this.isDescriptionExpanded);
        outState.putInt("loadedRelatedProductsListSize", this.loadedRelatedProductsListSize);
        // A new random key is made on each save, so each saved state points to its own
        // CacheManager entry.
        final String uuid = UUID.randomUUID().toString();
        outState.putString("loadedRelatedProducts-uuid", uuid);
        // Reads the key back from outState, which returns the UUID stored on the previous line,
        // and caches the related list under it.
        CacheManager.saveList(outState.getString("loadedRelatedProducts-uuid"), this.relatedProducts);
        outState.putInt("relatedProductsLoadingOffset", this.relatedProductsOffset);
        outState.putBoolean("isRelatedProductsLoading", this.isRelatedProductsLoading);
        outState.putBoolean("isRelatedProductsListFinished", this.isRelatedProductsFinished);
        outState.putBoolean("isFirebaseAnalyticsViewItemSent", this.isViewItemSent);
    }

    /**
     * Inflates the layout, builds the toolbar and the optional header, binds the views, applies
     * colors and fonts, attaches adapters to the shared lists, wires the click handlers and pushes
     * the current counts to the host. Product data is only filled in later by loadProduct.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on onAttach having set reviewsPresenter. onDetach nulls it again.
        this.reviewsPresenter.onProductPageShown();
        final View rootView = inflater.inflate(R.layout.fragment_productpage_8, container, false);
        this.shoppingCart = new EnterpriseDbHelper(inflater.getContext());
        final ToolbarView.Builder toolbarBuilder = new ToolbarView.Builder();
        toolbarBuilder.container = rootView.findViewById(R.id.toolbar_container);
        toolbarBuilder.contentView = rootView.findViewById(R.id.productpage_scroll_view);
        toolbarBuilder.inflater = inflater;
        toolbarBuilder.context = inflater.getContext();
        toolbarBuilder.type = AppSettings.getTopBarStyle();
        toolbarBuilder.mode = ToolbarView.ToolbarMode.PRODUCT;
        // Counts are read once here so the toolbar badges are right before any product has loaded.
        toolbarBuilder.wishlistCount = this.shoppingCart.getWishlistCount();
        toolbarBuilder.cartCount = this.shoppingCart.getShoppingCartCount();
        toolbarBuilder.listener = this;
        // A long click on the toolbar starts the dynamic-link share flow.
        toolbarBuilder.longClickListener = () -> this.shareProduct(inflater);
        // Returns while the product is still unloaded. Otherwise it toggles the wishlist entry,
        // swaps both the page heart and the toolbar heart, then re-reads the counts. Adding to a
        // wishlist of 2 therefore shows 3.
        toolbarBuilder.heartListener = () -> {
            if (this.product == null) return;
            if (this.shoppingCart.isInWishlist(this.product.getId())) {
                this.shoppingCart.removeFromWishlist(this.product.getId());
                this.favoriteIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
                this.toolbar.setHeartState(false);
            } else {
                this.shoppingCart.addModelToWishlist(this.product);
                this.favoriteIcon.setImageResource(FilterUtils.getLikedHeartIcon());
                this.toolbar.setHeartState(true);
            }
            // Counts are read after the change, so the toolbar and the host activity both see the
            // updated totals.
            this.toolbar.setCounts(this.shoppingCart.getWishlistCount(), this.shoppingCart.getShoppingCartCount());
            this.reviewsPresenter.updateRange(this.shoppingCart.getWishlistCount(), this.shoppingCart.getShoppingCartCount());
        };
        this.toolbar = new ToolbarView(toolbarBuilder);
        // The header is built only when a page header type is configured. The ListHeader it
        // creates is not kept in a field.
        if (AppSettings.getPageHeaderType() != null) {
            final ListHeader.Builder headerBuilder = new ListHeader.Builder();
            headerBuilder.parent = rootView.findViewById(R.id.page_header_container);
            headerBuilder.inflater = inflater;
            headerBuilder.context = inflater.getContext();
            headerBuilder.type = AppSettings.getPageHeaderType();
            headerBuilder.style = ListHeader.HeaderStyle.PRODUCT;
            // Taps on header blocks are forwarded to the host through openPageBlock.
            headerBuilder.listener = e -> this.reviewsPresenter.openPageBlock(e);
            headerBuilder.item = AppUtils.getStyleSettings().getHeaderStyleProductPageHeader();
            new ListHeader(headerBuilder);
        }
        // Looked up in the activity, not in rootView, which is why every snackbar below uses this
        // layout as its anchor.
        this.coordinatorLayout = this.getActivity().findViewById(R.id.fragment_coordinator_layout);
        this.parentLayout = rootView.findViewById(R.id.parent_layout);
        this.scrollView = rootView.findViewById(R.id.productpage_scroll_view);
        this.viewPagerContainer = rootView.findViewById(R.id.view_pager_container);
        this.viewPager = rootView.findViewById(R.id.view_pager);
        this.viewPagerIndicator = rootView.findViewById(R.id.view_pager_dots_indicator);
        this.productInfoContainer = rootView.findViewById(R.id.product_info_container1);
        this.productTitle = rootView.findViewById(R.id.product_title);
        this.originalPrice = rootView.findViewById(R.id.original_price);
        this.price = rootView.findViewById(R.id.price);
        this.optionsRecyclerView = rootView.findViewById(R.id.product_options_recyclerview);
        this.addToCartButton = rootView.findViewById(R.id.add_to_cart);
        this.favoriteContainer = rootView.findViewById(R.id.heart_icon_container);
        this.favoriteIcon = rootView.findViewById(R.id.heart_icon);
        this.deliveryTimeFrameContainer = rootView.findViewById(R.id.deliverytimeframe_info_container);
        this.deliveryTimeFrameTitle = rootView.findViewById(R.id.deliverytimeframe_info_title);
        this.descriptionWebView = rootView.findViewById(R.id.description_web_view);
        this.readMoreTitle = rootView.findViewById(R.id.read_more_title);
        this.specificationsContainer = rootView.findViewById(R.id.specifications_container);
        this.specificationsTitle = rootView.findViewById(R.id.specifications_title);
        this.specificationsIcon = rootView.findViewById(R.id.specifications_next_icon);
        this.customerReviewsTitle = rootView.findViewById(R.id.customer_reviews_title);
        this.customerReviewsIcon = rootView.findViewById(R.id.customer_reviews_next_icon);
        this.relatedProductsContainer = rootView.findViewById(R.id.related_products_container);
        this.relatedTitle = rootView.findViewById(R.id.related_title);
        this.relatedSeeAlsoTitle = rootView.findViewById(R.id.related_see_also_title);
        this.relatedRecyclerView = rootView.findViewById(R.id.related_recyclerview);
        this.errorMessage = rootView.findViewById(R.id.error_message);
        this.progressBar = rootView.findViewById(R.id.progress_bar);
        final Context context = inflater.getContext();
        this.parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        this.productInfoContainer.setBackgroundColor(AppSettings.getBackgroundColor(context));
        this.specificationsIcon.setImageResource(FilterUtils.getTriangularRightIcon());
        this.customerReviewsIcon.setImageResource(FilterUtils.getTriangularRightIcon());
        this.favoriteIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
        // The view pager constraints come from Strings.connectViewPager and take effect only when
        // applied to the container on the next line.
        final ConstraintSet constraintSet = new ConstraintSet();
        Strings.connectViewPager(constraintSet, viewPagerContainer, R.id.view_pager);
        constraintSet.applyTo(viewPagerContainer);
        this.viewPagerIndicator.setSelectedColor(AppSettings.getAccentColor(context));
        FontManager.FontWeight titleFontWeight = FontManager.FontWeight.SEMI_BOLD;
        FontManager.FontWeight contentFontWeight = FontManager.FontWeight.REGULAR;
        this.relatedTitle.setText(AppUtils.getString(R.string.also_something_for_you));
        this.relatedSeeAlsoTitle.setText(AppUtils.getString(R.string.see_also));
        this.readMoreTitle.setText(AppUtils.getString(R.string.read_more));
        this.customerReviewsTitle.setText(AppUtils.getString(R.string.customer_reviews));
        this.specificationsTitle.setText(AppUtils.getString(R.string.specifications));
        // The add-to-cart button starts enabled through the inherited setCartButtonState, and each
        // product load sets it again.
        setCartButtonState(this.addToCartButton, true);
        Strings.applyTypeface(contentFontWeight, context, this.productTitle);
        Strings.applyTypeface(contentFontWeight, context, this.originalPrice);
        Strings.applyTypeface(contentFontWeight, context, this.price);
        Strings.applyButtonTypeface(titleFontWeight, context, this.addToCartButton);
        Strings.applyTypeface(contentFontWeight, context, this.deliveryTimeFrameTitle);
        Strings.applyTypeface(titleFontWeight, context, this.readMoreTitle);
        Strings.applyTypeface(titleFontWeight, context, this.specificationsTitle);
        Strings.applyTypeface(titleFontWeight, context, this.customerReviewsTitle);
        Strings.applyTypeface(titleFontWeight, context, this.relatedTitle);
        Strings.applyTypeface(contentFontWeight, context, this.relatedSeeAlsoTitle);
        Strings.applyTypeface(contentFontWeight, context, this.errorMessage);
        // Called with no time frame, so the delivery row stays hidden until a product or variant
        // provides a message.
        this.updateStockMessage(null, false);
        // Created here but shown only by shareProduct while the short link is being built.
        this.progressDialog = new LoadingDialog(context);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.productImages = Strings.createList(this.progressDialog, true);
        // The pager adapter gets the productImages list itself, which is why setProductImages
        // edits that list in place.
        this.imagePagerAdapter = new ProductImagePagerAdapter(context, this.productImages, this);
        this.viewPager.setAdapter(this.imagePagerAdapter);
        this.viewPager.setCurrentItem(0, false);
        // Keeps one page on each side of the current image alive.
        this.viewPager.setOffscreenPageLimit(1);
        this.productOptions = Strings.createOptionList(this.viewPagerIndicator, this.viewPager);
        this.productVariants = new ArrayList<>();
        // The adapter starts with empty selections and PRODUCT_PAGE as its type, and it reports
        // option changes back to this fragment.
        this.optionsAdapter = new ProductOptionAdapter(this.productOptions, this.productVariants, new ArrayList<String>(), PageType.PRODUCT_PAGE, this);
        this.optionsRecyclerView.setAdapter(this.optionsAdapter);
        // Removing the item animator lets the in-place clears and refills redraw without item
        // animations.
        this.optionsRecyclerView.setItemAnimator(null);
        Strings.configureLayout(1, false, this.optionsRecyclerView);
        // Nested scrolling is turned off so the option rows move with the outer ScrollView instead
        // of scrolling by themselves.
        this.optionsRecyclerView.setNestedScrollingEnabled(false);
        final DividerStyle optionsDivider = DividerStyle.DIVIDER_3;
        this.relatedProducts = Strings.attachDivider(this.optionsRecyclerView, new DividerDecoration(context, optionsDivider.color, optionsDivider.size, optionsDivider.size));
        this.relatedProductsAdapter = new RelatedProductAdapter(context, this.relatedProducts, false, AppSettings.getProductImageResizing(), AppSettings.getProductImageRatio(), this);
        this.relatedRecyclerView.setAdapter(this.relatedProductsAdapter);
        this.relatedRecyclerView.setItemAnimator(null);
        Strings.configureLayout(0, false, this.relatedRecyclerView);
        final DividerStyle relatedDivider = DividerStyle.DIVIDER_2;
        // Related rows get the DIVIDER_2 spacing, and the option rows receive the DIVIDER_3
        // decoration in the step above.
        this.relatedRecyclerView.addItemDecoration(new DividerDecoration(context, relatedDivider.color, relatedDivider.size, relatedDivider.size));
        this.relatedRecyclerView.addOnScrollListener(new RecentScrollListener(this, context));
        // The captured layout context is reused for the toasts that addToCart may show.
        this.addToCartButton.setOnClickListener(v -> this.addToCart(context, v));
        // Does the same toggle as the toolbar heart listener, so both icons and both count
        // displays stay in step whichever heart is tapped.
        this.favoriteContainer.setOnClickListener(v -> {
            if (this.shoppingCart.isInWishlist(this.product.getId())) {
                this.shoppingCart.removeFromWishlist(this.product.getId());
                this.favoriteIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
                this.toolbar.setHeartState(false);
            } else {
                this.shoppingCart.addModelToWishlist(this.product);
                this.favoriteIcon.setImageResource(FilterUtils.getLikedHeartIcon());
                this.toolbar.setHeartState(true);
            }
            this.toolbar.setCounts(this.shoppingCart.getWishlistCount(), this.shoppingCart.getShoppingCartCount());
            this.reviewsPresenter.updateRange(this.shoppingCart.getWishlistCount(), this.shoppingCart.getShoppingCartCount());
        });
        // The assignment inside the if flips the flag and tests its new value. When expanded it
        // loads the whole description with limit 0; when collapsed it loads the 300-limit version
        // again and relabels the link.
        this.readMoreTitle.setOnClickListener(v -> {
            if (this.isDescriptionExpanded = !this.isDescriptionExpanded) {
                this.descriptionWebView.loadDataWithBaseURL(null, this.product.getDescriptionFormatted(context, 0, true), "text/html", "UTF-8", null);
                this.readMoreTitle.setText(AppUtils.getString(R.string.read_less));
            } else {
                this.descriptionWebView.loadDataWithBaseURL(null, this.product.getDescriptionFormatted(context, 300, true), "text/html", "UTF-8", null);
                this.descriptionWebView.setVisibility(View.VISIBLE);
                this.readMoreTitle.setVisibility(View.VISIBLE);
                this.readMoreTitle.setText(AppUtils.getString(R.string.read_more));
            }
        });
        // Passes the loaded product's specifications to the host activity, which decides how to
        // show them.
        this.specificationsContainer.setOnClickListener(v -> this.reviewsPresenter.showSpecifications(this.product.getSpecifications()));
        // Forwards the full related id array only when it exists and is not empty, so a tap before
        // loading does nothing.
        this.relatedSeeAlsoTitle.setOnClickListener(v -> {
            if (this.relatedProductIds != null && this.relatedProductIds.length > 0) {
                this.reviewsPresenter.onRelatedProductsClick(this.relatedProductIds);
            }
        });
        // Sends the initial counts to the host, matching the values already given to the toolbar.
        this.reviewsPresenter.updateRange(this.shoppingCart.getWishlistCount(), this.shoppingCart.getShoppingCartCount());
        return rootView;
    }

    /**
     * Logs a share analytics event with the product id and name only when a product is loaded. It
     * then opens a system chooser that sends the URL as plain text.
     */
    public final void startShareIntent(final Context context, final String url) {
        if (this.product != null) {
            final Bundle bundle = new Bundle();
            bundle.putString("content_type", "product");
            bundle.putString("item_id", String.valueOf(this.product.getId()));
            bundle.putString("item_name", this.product.getName());
            FilterUtils.logAnalyticsEvent(context, "share", bundle);
        }
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_TEXT, url);
        ProductPageFragment6.this.startActivity(Intent.createChooser(share, AppUtils.getString(R.string.share_with)));
    }

    /**
     * Runs only when the progress bar exists and is not already visible. The content is made
     * INVISIBLE, so it keeps its layout space, and any old error text is hidden.
     */
    public final void showLoading() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            scrollView.setVisibility(View.INVISIBLE);
            errorMessage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, so it takes the fragment explicitly. It shows the content again only when the bar is
     * not already gone, and it leaves errorMessage as it is.
     */
    public static void hideLoading(ProductPageFragment6 fragment) {
        if (fragment.progressBar != null && fragment.progressBar.getVisibility() != View.GONE) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Server messages are joined with a comma and a line break, so ["A", "B"] shows as "A," above
     * "B". A null array shows the generic error text, and the retry action calls loadProduct again
     * with the same id and URL.
     */
    public final void showLoadError(final Context context, final Long id, final String url, final String[] errorMessages) {
        errorMessage.setText(errorMessages == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", errorMessages));
        scrollView.setVisibility(View.INVISIBLE);
        errorMessage.setVisibility(View.VISIBLE);
        loadErrorSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        loadErrorSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> this.loadProduct(context, id, url));
        loadErrorSnackbar.show();
    }

    /**
     * Related failures do not replace the page. They show a toast, hide the related section and
     * offer a retry that requests the same offset and limit again.
     */
    public static void showRelatedLoadError(ProductPageFragment6 fragment, final Context context, final long[] relatedProductIds, final int offset, final int limit, final String[] errorMessages) {
        Toast.makeText(context, errorMessages == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", errorMessages), Toast.LENGTH_LONG).show();
        fragment.relatedProductsContainer.setVisibility(View.GONE);
        fragment.relatedErrorSnackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        fragment.relatedErrorSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> fragment.loadRelatedProducts(context, relatedProductIds, offset, limit));
        fragment.relatedErrorSnackbar.show();
    }

    /**
     * A product counts as in stock when any variant has a positive stock count. Stock values of 0,
     * 0 and 3 give the in-stock message, and all zeros give the out-of-stock message.
     */
    public final void updateDeliveryInfo(final Product2.DeliveryTimeFrame deliveryTimeFrame, final ArrayList<Product2.ProductVariant> productVariants) {
        // Without a time frame or a variant list there is no message to show, so the delivery row
        // is hidden.
        if (deliveryTimeFrame == null || productVariants == null) {
            this.updateStockMessage(null, false);
            return;
        }
        for (final Product2.ProductVariant productVariant : productVariants) {
            if (productVariant.getInStock() > 0) {
                this.updateStockMessage(deliveryTimeFrame, true);
                return;
            }
        }
        this.updateStockMessage(deliveryTimeFrame, false);
    }

    /**
     * Offline, it shows an indefinite retry snackbar and sends nothing. Online, it shows the
     * spinner and requests the product by id, or by URL when the id is null or not positive. With
     * neither id nor URL it goes straight to the error view.
     */
    public final void loadProduct(final Context context, final Long id, final String url) {
        if (!ApptonizeApplication.NetworkStatus.isConnected()) {
            noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            noConnectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> this.loadProduct(context, id, url));
            noConnectionSnackbar.show();
            return;
        }
        // The spinner is shown before the request, and both callbacks hide it before deciding
        // between the error view and the content.
        this.showLoading();

        final ShopApi apiService = AppUtils.getApi(false);

        if (id != null && id > 0) {
            productCall = apiService.getProductById(id);
        } else if (url != null) {
            productCall = apiService.getProductByUrl(url);
        } else {
            this.showLoadError(context, id, url, null);
            return;
        }

        // Both callbacks first check for a canceled call, because onPause cancels productCall and
        // a late callback must not update views.
        productCall.enqueue(new Callback<Product2>() {
            @Override
            public void onResponse(Call<Product2> call, Response<Product2> response) {
                if (call.isCanceled()) {
                    return;
                }
                final LaunchFlags flags = LaunchFlags.getInstance();
                // The log line is always built, but it is written only when the debug flag is on.
                final String message = Strings.appendResponse(response, Strings.startMessage("LoadingProduct onResponse, isSuccessful = "));
                if (flags.debugEnabled) {
                    Log.d(TAG, message);
                }
                // The spinner is hidden first in every branch, so the error text or the content
                // becomes visible after it.
                hideLoading(ProductPageFragment6.this);
                if (!response.isSuccessful()) {
                    // The error body's messages become the text of the error view, joined by
                    // showLoadError.
                    final ErrorResponse errorResponse = AppUtils.parseError(response);
                    showLoadError(context, id, url, errorResponse.getErrorMessage());
                } else if (response.body() != null) {
                    // A successful response replaces the product and refreshes each section in
                    // turn. Later handlers such as addToCart, sharing and option callbacks read
                    // this field.
                    ProductPageFragment6.this.product = response.body();
                    // FirebaseAnalytics
                    if (!ProductPageFragment6.this.isViewItemSent) {
                        // The view_item event carries the product id, name, brand id and brand
                        // name, and it is sent at most once because of the flag set below.
                        final Bundle view = Strings.bundleOf("content_type", "product");
                        view.putString("item_id", String.valueOf(ProductPageFragment6.this.product.getId()));
                        view.putString("item_name", ProductPageFragment6.this.product.getName());
                        view.putString("item_brand", String.valueOf(ProductPageFragment6.this.product.getBrandId()));
                        view.putString("item_brand_name", ProductPageFragment6.this.product.getBrand());
                        FilterUtils.logAnalyticsEvent(context, "view_item", view);
                        ProductPageFragment6.this.isViewItemSent = true;
                    }
                    // PRODUCT NAVIGATION RECENT
                    if (AppSettings.getRecentlyViewedStyle() != AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1) {
                        // The product is stored as recently viewed for every recently-viewed style
                        // except RECENTLY_VIEWED_1.
                        ProductPageFragment6.this.shoppingCart.saveRecentlyViewed(ProductPageFragment6.this.product.getId());
                    }
                    // TOOLBAR
                    if (AppSettings.getTopBarStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_20
                            || AppSettings.getTopBarStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_21
                            || AppSettings.getTopBarStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21) {
                        // These three top bar styles show the brand as the toolbar title. Every
                        // other style gets the full title and the name, and all styles then
                        // receive the brand.
                        ProductPageFragment6.this.toolbar.setBrandTitle(ProductPageFragment6.this.product.getBrand());
                    } else {
                        ProductPageFragment6.this.toolbar.setTitleForMode(ProductPageFragment6.this.product.getFullTitle(), ProductPageFragment6.this.product.getName());
                    }
                    ProductPageFragment6.this.toolbar.setBrand(ProductPageFragment6.this.product.getBrand());
                    // TITLE
                    ProductPageFragment6.this.productTitle.setText(ProductPageFragment6.this.product.getFullTitle() == null ? "" : ProductPageFragment6.this.product.getFullTitle());
                    // PRICES
                    ProductPageFragment6.this.updatePrices(ProductPageFragment6.this.product.getOriginalPrice(), ProductPageFragment6.this.product.getPrice());
                    // DELIVERY INFO
                    ProductPageFragment6.this.updateDeliveryInfo(ProductPageFragment6.this.product.getDeliveryTimeFrame(), ProductPageFragment6.this.product.getVariants());
                    // PRODUCT IMAGES
                    ProductPageFragment6.this.setProductImages(ProductPageFragment6.this.imageUrls(ProductPageFragment6.this.product.getImages()));
                    // RATING
                    float rating = (float) ProductPageFragment6.this.product.getAverageRating();
                    // The average rating is cast to float and shown in the inherited rating bar.
                    ProductPageFragment6.this.ratingBar.setRating(rating);
                    // ADD TO CART BUTTON
                    ProductPageFragment6.this.setCartButtonState(ProductPageFragment6.this.addToCartButton, !FilterUtils.allVariantsUnavailable(ProductPageFragment6.this.product.getVariants()));
                    // MENU OPTIONS
                    ProductPageFragment6.this.productOptions.clear();
                    // The shared lists are emptied and the adapter notified before refilling, so
                    // options from an earlier load do not linger if the new product has none.
                    ProductPageFragment6.this.productVariants.clear();
                    ProductPageFragment6.this.optionsAdapter.notifyDataSetChanged();
                    // Options are shown only when the product has both options and variants. A
                    // product with options but no variants hides the selector.
                    if (ProductPageFragment6.this.product.getOptions() != null && !ProductPageFragment6.this.product.getOptions().isEmpty() && ProductPageFragment6.this.product.getVariants() != null && !ProductPageFragment6.this.product.getVariants().isEmpty()) {
                        ProductPageFragment6.this.productOptions.addAll(ProductPageFragment6.this.product.getOptions());
                        ProductPageFragment6.this.productVariants.addAll(ProductPageFragment6.this.product.getVariants());
                        // Only when hasSingleValueOption is true and the setting to show a
                        // dropdown for a single variant is off does the page take the single-value
                        // path below.
                        final boolean isAnySizeAvailable = FilterUtils.hasSingleValueOption(Strings.collectOptions(ProductPageFragment6.this.product, optionsAdapter, ProductPageFragment6.this.product.getOptions()), ProductPageFragment6.this.product.getVariants());
                        if (isAnySizeAvailable && !AppSettings.isShowDropdownForSingleVariant()) {
                            // In that path the selector is hidden when every option has a single
                            // value, and Strings.bindOptions is still applied to the adapter.
                            ProductPageFragment6.this.optionsRecyclerView.setVisibility(FilterUtils.allOptionsSingleValued(ProductPageFragment6.this.product.getOptions(), ProductPageFragment6.this.product.getVariants()) ? View.GONE : View.VISIBLE);
                            Strings.bindOptions(ProductPageFragment6.this.product, product.getOptions(), ProductPageFragment6.this.optionsAdapter);
                        } else {
                            ProductPageFragment6.this.optionsRecyclerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ProductPageFragment6.this.optionsRecyclerView.setVisibility(View.GONE);
                    }
                    // DESCRIPTION
                    ProductPageFragment6.this.isDescriptionExpanded = false;
                    if (Strings.applyReadMore(R.string.read_more, readMoreTitle, product, true) != 0) {
                        // Descriptions longer than 300 are cut to the 300-limit form with a
                        // read-more link. A length of 450 takes this branch, while a length of 120
                        // shows in full with no link.
                        if (ProductPageFragment6.this.product.getDescriptionLength(true) > 300) {
                            ProductPageFragment6.this.descriptionWebView.loadDataWithBaseURL(null, ProductPageFragment6.this.product.getDescriptionFormatted(context, 300, true), "text/html", "UTF-8", null);
                            ProductPageFragment6.this.descriptionWebView.setVisibility(View.VISIBLE);
                            ProductPageFragment6.this.readMoreTitle.setVisibility(View.VISIBLE);
                        } else {
                            ProductPageFragment6.this.descriptionWebView.loadDataWithBaseURL(null, ProductPageFragment6.this.product.getDescriptionFormatted(context, 0, true), "text/html", "UTF-8", null);
                            ProductPageFragment6.this.descriptionWebView.setVisibility(View.VISIBLE);
                            ProductPageFragment6.this.readMoreTitle.setVisibility(View.GONE);
                        }
                    } else {
                        // When applyReadMore returns 0, both the description and the read-more
                        // link are hidden.
                        ProductPageFragment6.this.descriptionWebView.setVisibility(View.GONE);
                        ProductPageFragment6.this.readMoreTitle.setVisibility(View.GONE);
                    }
                    // FAVORITE
                    if (ProductPageFragment6.this.shoppingCart.isInWishlist(ProductPageFragment6.this.product.getId())) {
                        ProductPageFragment6.this.favoriteIcon.setImageResource(FilterUtils.getLikedHeartIcon());
                        ProductPageFragment6.this.toolbar.setHeartState(true);
                    } else {
                        ProductPageFragment6.this.favoriteIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
                        ProductPageFragment6.this.toolbar.setHeartState(false);
                    }
                    // SPECIFICATIONS
                    if (ProductPageFragment6.this.product.getSpecifications() == null || ProductPageFragment6.this.product.getSpecifications().isEmpty()) {
                        // The specifications row appears only when the product has at least one
                        // specification.
                        ProductPageFragment6.this.specificationsContainer.setVisibility(View.GONE);
                    } else {
                        ProductPageFragment6.this.specificationsContainer.setVisibility(View.VISIBLE);
                    }
                    // RELATED PRODUCTS
                    ProductPageFragment6.this.isRelatedProductsLoading = false;
                    ProductPageFragment6.this.isRelatedProductsFinished = false;
                    ProductPageFragment6.this.relatedProductsOffset = 0;
                    ProductPageFragment6.this.relatedProductIds = null;
                    ProductPageFragment6.this.loadedRelatedProductsListSize = 0;
                    ProductPageFragment6.this.relatedProducts.clear();
                    ProductPageFragment6.this.relatedProductsAdapter.notifyDataSetChanged();
                    // A product without related ids hides the whole related section, and no
                    // request is sent.
                    if (product.getRelatedProductsIds() == null || product.getRelatedProductsIds().length == 0) {
                        ProductPageFragment6.this.relatedProductsContainer.setVisibility(View.GONE);
                    } else {
                        ProductPageFragment6.this.relatedProductsContainer.setVisibility(View.VISIBLE);
                        // The ids are stored in the field for paging and see-also, and also kept
                        // in a local for the guard below.
                        final long[] ids = ProductPageFragment6.this.relatedProductIds = ProductPageFragment6.this.product.getRelatedProductsIds();
                        // Right after the reset above these conditions all hold, so the first page
                        // of ten ids is requested.
                        if (!ProductPageFragment6.this.isRelatedProductsLoading && !ProductPageFragment6.this.isRelatedProductsFinished
                                && ProductPageFragment6.this.relatedProductsOffset == 0 && ids.length != 0) {
                            if (ProductPageFragment6.this.relatedProducts.isEmpty()) {
                                ProductPageFragment6.this.loadRelatedProducts(context, ProductPageFragment6.this.relatedProductIds, ProductPageFragment6.this.relatedProductsOffset, 10);
                            }
                        }
                    }
                } else {
                    // A successful response with an empty body is treated as a load error with the
                    // generic message.
                    showLoadError(context, id, url, null);
                }
            }

            @Override
            public void onFailure(Call<Product2> call, Throwable throwable) {
                if (call.isCanceled()) {
                    return;
                }
                final LaunchFlags flags = LaunchFlags.getInstance();
                final String message = Strings.appendFailure(throwable, Strings.startMessage("LoadingProduct onFailure "));
                if (flags.errorEnabled) {
                    Log.e(TAG, message);
                }
                hideLoading(ProductPageFragment6.this);
                showLoadError(context, id, url, null);
            }
        });
    }

    /**
     * Requests one page of related products by posting a JSON list of ids. While the list already
     * has rows it appends a null loader row, and otherwise it shows the full-page spinner.
     * Offline, it offers a retry snackbar for the same page.
     */
    public final void loadRelatedProducts(final Context context, final long[] relatedProductIds, final int offset, final int limit) {
        if (!ApptonizeApplication.NetworkStatus.isConnected()) {
            noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            noConnectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> this.loadRelatedProducts(context, relatedProductIds, offset, limit));
            noConnectionSnackbar.show();
            return;
        }
        // Set before the request is built. Both callbacks clear it, and onPause clears it when it
        // cancels the call.
        this.isRelatedProductsLoading = true;

        // When rows are already shown, the loader entry is added through a post on the list view
        // so that the change is queued on the view's own message queue.
        if (!this.relatedProducts.isEmpty()) {
            this.relatedRecyclerView.post(() -> {
                // REFRESH IS RUNNING, ADD NULL TO TRIGGER PROGRESS BAR
                this.relatedProducts.add(null);
                this.relatedProductsAdapter.notifyItemInserted(this.relatedProducts.size() - 1);
            });
        } else {
            this.showLoading();
        }

        // CREATE JSON BODY
        final JSONObject ids = new JSONObject();
        try {
            final JSONArray idsArray = new JSONArray();
            // Takes at most limit ids starting at offset and stops at the end of the array. With
            // 23 ids, offset 20 and limit 10, it sends the ids at indexes 20, 21 and 22.
            for (int i = 0; i < limit; i++) {
                final int index = i + offset;
                if (index >= relatedProductIds.length) {
                    break;
                }
                idsArray.put(relatedProductIds[index]);
            }
            ids.put("ids", idsArray);
        } catch (final JSONException exception) {
            Strings.logException(exception);
        }

        // The id list is sent as a UTF-8 JSON request body.
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ids.toString());

        // SEND REQUEST
        this.relatedProductsCall = AppUtils.getApi(false).getProductsByIds(requestBody);
        this.relatedProductsCall.enqueue(new Callback<ArrayList<Product>>() {
            @Override
            public void onResponse(final Call<ArrayList<Product>> call, final Response<ArrayList<Product>> response) {
                if (call.isCanceled()) {
                    return;
                }
                final LaunchFlags flags = LaunchFlags.getInstance();
                final String message = Strings.appendResponse(response, Strings.startMessage("LoadingRelatedProducts onResponse, isSuccessful = "));
                if (flags.debugEnabled) {
                    Log.d(TAG, message);
                }
                // Cleared before any branch, so a retry or the next page can start even after an
                // error response.
                ProductPageFragment6.this.isRelatedProductsLoading = false;
                // If rows were present when the response arrived, the loader entry is removed in a
                // post. notifyItemRemoved gets the size after removal, which is the index the last
                // entry had. Otherwise the full-page spinner from the first page is hidden.
                if (!ProductPageFragment6.this.relatedProducts.isEmpty()) {
                    // REMOVE BOTTOM LOADER
                    ProductPageFragment6.this.relatedRecyclerView.post(() -> {
                        Strings.removeAt(ProductPageFragment6.this.relatedProducts, -1);
                        ProductPageFragment6.this.relatedProductsAdapter.notifyItemRemoved(ProductPageFragment6.this.relatedProducts.size());
                    });
                } else {
                    ProductPageFragment6.hideLoading(ProductPageFragment6.this);
                }
                if (!response.isSuccessful()) {
                    final ErrorResponse errorResponse = AppUtils.parseError(response);
                    ProductPageFragment6.showRelatedLoadError(ProductPageFragment6.this, context, relatedProductIds, offset, limit, errorResponse.getErrorMessage());
                } else if (response.body() != null) {
                    // The offset moves forward by the limit even when fewer ids remain. With 23
                    // ids the third page moves it from 20 to 30, and since 30 is at least 23 the
                    // list is marked finished.
                    ProductPageFragment6.this.isRelatedProductsFinished = (ProductPageFragment6.this.relatedProductsOffset += limit) >= relatedProductIds.length;
                    ProductPageFragment6.this.loadedRelatedProductsListSize = ProductPageFragment6.this.relatedProducts.size() + response.body().size();
                    // Appending is posted on the same view as the loader removal above, so it runs
                    // after that removal in queue order.
                    ProductPageFragment6.this.relatedRecyclerView.post(() -> this.appendItems(response));
                } else {
                    ProductPageFragment6.showRelatedLoadError(ProductPageFragment6.this, context, relatedProductIds, offset, limit, null);
                }
            }

            @Override
            public void onFailure(final Call<ArrayList<Product>> call, final Throwable throwable) {
                if (call.isCanceled()) {
                    return;
                }
                final LaunchFlags flags = LaunchFlags.getInstance();
                final String message = Strings.appendFailure(throwable, Strings.startMessage("LoadingRelatedProducts onFailure "));
                if (flags.errorEnabled) {
                    Log.e(TAG, message);
                }
                ProductPageFragment6.this.isRelatedProductsLoading = false;
                if (!ProductPageFragment6.this.relatedProducts.isEmpty()) {
                    // REMOVE BOTTOM LOADER
                    ProductPageFragment6.this.relatedRecyclerView.post(() -> {
                        Strings.removeAt(ProductPageFragment6.this.relatedProducts, -1);
                        ProductPageFragment6.this.relatedProductsAdapter.notifyItemRemoved(ProductPageFragment6.this.relatedProducts.size());
                    });
                } else {
                    ProductPageFragment6.hideLoading(ProductPageFragment6.this);
                }
                ProductPageFragment6.showRelatedLoadError(ProductPageFragment6.this, context, relatedProductIds, offset, limit, null);
            }

            // Adds the received rows to the shared list and refreshes the adapter. The section is
            // hidden only when the list is still empty after the last page.
            public void appendItems(final Response<ArrayList<Product>> response) {
                ProductPageFragment6.this.relatedProducts.addAll(response.body());
                ProductPageFragment6.this.relatedProductsAdapter.notifyDataSetChanged();
                if (ProductPageFragment6.this.relatedProducts.isEmpty() && ProductPageFragment6.this.isRelatedProductsFinished) {
                    ProductPageFragment6.this.relatedProductsContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * When the product has options and variants but the selection is incomplete, it shows a toast
     * naming the missing options, such as the please-select text followed by "Size, Color".
     * Otherwise it adds the chosen variant or raises its quantity, then refreshes the counts and
     * offers an open-cart snackbar.
     */
    public void addToCart(final Context context, final View view) {
        if (!this.productOptions.isEmpty() && !this.productVariants.isEmpty() && !this.optionsAdapter.isSelectionComplete()) {
            Toast.makeText(context, String.format("%s: %s", AppUtils.getString(R.string.please_select), TextUtils.join(", ", this.optionsAdapter.computeMissingOptionNames())), Toast.LENGTH_LONG).show();
        } else {
            final ProductOptionAdapter optionsAdapter = this.optionsAdapter;
            final ArrayList<String> selectedIds = optionsAdapter.selectedIds;
            // The variants matching the selected option ids are looked up. Only the first match
            // supplies the SKU and tax rate.
            final ArrayList<Product2.ProductVariant> variants = optionsAdapter.findProductsByIds(selectedIds);
            // With no matching variants, for example when the product has no options, the SKU is
            // empty and the tax rate is 0.
            final String sku = variants == null ? "" : variants.get(0).getId();
            final double taxRate = variants == null ? 0 : variants.get(0).getTaxRate();
            // A cart line is identified by product id, SKU and selected option ids, so different
            // option choices of the same product become separate lines.
            final CartItem existingItem = this.shoppingCart.getShoppingCartItem(this.product.getId(), sku, selectedIds);

            if (existingItem != null) {
                // An existing line gets its quantity increased by one, for example from 2 to 3. A
                // new line starts at quantity 1.
                this.shoppingCart.updateShoppingCartQuantity(this.product.getId(), sku, selectedIds, existingItem.getQuantity() + 1, true);
            } else {
                this.shoppingCart.addModelToShoppingCart(this.product, sku, selectedIds, this.optionsAdapter.computeSelectedValueNames(), taxRate, 1);
            }

            // Counts are read after the cart write, so the toolbar and host show the new cart
            // total.
            this.toolbar.setCounts(this.shoppingCart.getWishlistCount(), this.shoppingCart.getShoppingCartCount());
            this.reviewsPresenter.updateRange(this.shoppingCart.getWishlistCount(), this.shoppingCart.getShoppingCartCount());
            addedToCartSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_item_added_to_cart), Snackbar.LENGTH_SHORT);
            addedToCartSnackbar.setAction(AppUtils.getString(R.string.snackbar_open), (v) -> reviewsPresenter.onProductPageCartClick());
            addedToCartSnackbar.show();
        }
    }

    /**
     * Checks three things in order: a dynamic-link domain is configured, the device is online, and
     * a product is loaded. It then builds a long Firebase dynamic link from the product's website
     * URL and starts shortening it. The result arrives in onShortLinkCreated.
     */
    public void shareProduct(final LayoutInflater inflater) {
        final Context context = inflater.getContext();
        if (AppSettings.getDynamicLinkDomain2().isEmpty()) {
            Strings.showToast(R.string.error_fdl_domain_missing, context, Toast.LENGTH_SHORT);
            return;
        }
        if (!ApptonizeApplication.NetworkStatus.isConnected()) {
            Strings.showSnackbar(R.string.snackbar_no_connection, this.coordinatorLayout, Snackbar.LENGTH_LONG);
            return;
        }
        if (this.product == null) return;
        // When the website URL gives no Uri nothing happens, so the spinner is not shown and no
        // share is started.
        final Uri link = FilterUtils.buildUri(this.product.getWebsiteUrl(), true);
        if (link != null) {
            Uri imageLink = null;
            // Only the first product image is used for the social preview. Without images
            // Uri.EMPTY is passed instead.
            if (product.getImages() != null && !product.getImages().isEmpty()) {
                final Product2.ProductImage image = product.getImages().get(0);
                imageLink = FilterUtils.buildUri(image.getImgUrl(), true);
            }
            // The iOS parameters and the domain prefix come from AppSettings. The social title and
            // description come from the product's full title and short description.
            final DynamicLink buildLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(link)
                    .setDomainUriPrefix(AppSettings.getDynamicLinkDomain2())
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                    .setIosParameters(new DynamicLink.IosParameters.Builder(AppSettings.getDynamicLinkIosIbi2())
                            .setAppStoreId(AppSettings.getDynamicLinkIosIsi2())
                            .build())
                    .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                            .setTitle(product.getFullTitle())
                            .setDescription(product.getShortDescription())
                            .setImageUrl(imageLink == null ? Uri.EMPTY : imageLink)
                            .build())
                    .buildDynamicLink();
            final String titleMessage = AppUtils.getString(R.string.please_wait);
            final String contentMessage = AppUtils.getString(R.string.creating_short_link);
            // The dialog is shown only when it is not already showing, so repeated long presses do
            // not stack dialogs.
            if (this.progressDialog != null && !this.progressDialog.isShowing()) {
                this.progressDialog.setTitle(titleMessage);
                this.progressDialog.setMessage(contentMessage);
                this.progressDialog.show();
            }
            // Shorten the long link with an unguessable suffix
            final Task<ShortDynamicLink> shortLinkTask = FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLongLink(buildLink.getUri())
                    .buildShortDynamicLink(ShortDynamicLink.Suffix.UNGUESSABLE);
            // The listener runs on the main thread, which lets onShortLinkCreated dismiss the
            // dialog and start the chooser directly.
            shortLinkTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, task -> onShortLinkCreated(context, buildLink, task));
        }
    }

    /**
     * Returns at once when the fragment has been detached, since onDetach nulls reviewsPresenter.
     * Otherwise it closes the spinner and shares the short link, or after a toast falls back to
     * the long link when shortening failed.
     */
    public void onShortLinkCreated(final Context context, final DynamicLink buildLink, final Task<ShortDynamicLink> task) {
        if (this.reviewsPresenter == null) {
            return;
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (task.isSuccessful()) {
            final Uri shortLink = task.getResult().getShortLink();
            task.getResult().getPreviewLink();
            this.startShareIntent(context, shortLink.toString());
        } else {
            Toast.makeText(context, AppUtils.getString(R.string.error_creating_short_link), Toast.LENGTH_SHORT).show();
            this.startShareIntent(context, buildLink.getUri().toString());
        }
    }

    @Override
    public void onResume() {
        // The product is requested on every resume, including after a pause that canceled the
        // previous request.
        super.onResume();
        loadProduct(activity, this.productId, this.productUrl);
    }

    @Override
    public void onPause() {
        // Cancels any running requests so their callbacks stop early, and dismisses the snackbars
        // that would otherwise stay on the host layout.
        super.onPause();
        if (productCall != null) {
            productCall.cancel();
        }
        if (relatedProductsCall != null) {
            relatedProductsCall.cancel();
            this.isRelatedProductsLoading = false;
        }
        if (noConnectionSnackbar != null) {
            noConnectionSnackbar.dismiss();
        }
        if (addedToCartSnackbar != null) {
            addedToCartSnackbar.dismiss();
        }
        if (loadErrorSnackbar != null) {
            loadErrorSnackbar.dismiss();
        }
        if (relatedErrorSnackbar != null) {
            relatedErrorSnackbar.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees Glide's memory cache once the image-heavy view is destroyed.
        Glide.get(this.getActivity()).clearMemory();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a short-link result arriving after detach is ignored by
        // onShortLinkCreated.
        reviewsPresenter = null;
    }

    /**
     * Shows the in-stock or the out-of-stock message of the time frame, depending on the flag. A
     * missing or whitespace-only message hides the row, so with the flag true and an in-stock
     * message of "  " the row is hidden even if an out-of-stock message exists.
     */
    public final void updateStockMessage(final Product2.DeliveryTimeFrame timeFrame, final boolean isInStock) {
        if (isInStock && timeFrame != null && timeFrame.getInStockMessage() != null && !timeFrame.getInStockMessage().trim().isEmpty()) {
            deliveryTimeFrameTitle.setText(timeFrame.getInStockMessage());
            deliveryTimeFrameContainer.setVisibility(View.VISIBLE);
        } else if (!isInStock && timeFrame != null && timeFrame.getOutOfStockMessage() != null && !timeFrame.getOutOfStockMessage().trim().isEmpty()) {
            deliveryTimeFrameTitle.setText(timeFrame.getOutOfStockMessage());
            deliveryTimeFrameContainer.setVisibility(View.VISIBLE);
        } else {
            deliveryTimeFrameContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The original price appears only when it is non-zero, so passing (0, 19.99) hides it and
     * shows only the current price. The current price is always set, even to a formatted 0.
     */
    public final void updatePrices(final double originalValue, final double priceValue) {
        if (originalValue != 0) {
            this.originalPrice.setVisibility(View.VISIBLE);
            this.originalPrice.setText(AppUtils.formatPrice(originalValue));
        } else {
            this.originalPrice.setVisibility(View.GONE);
        }
        this.price.setText(AppUtils.formatPrice(priceValue));
    }

    /**
     * Edits the list shared with the pager adapter. An empty input becomes a single empty entry so
     * the pager still has one page, and the pager returns to the first image.
     */
    public final void setProductImages(final ArrayList<String> images) {
        this.productImages.clear();
        if (!images.isEmpty()) {
            this.productImages.addAll(images);
        } else {
            this.productImages.add("");
        }
        this.imagePagerAdapter.notifyDataSetChanged();
        this.viewPager.setCurrentItem(0, false);
    }

    /**
     * Turns a product's image objects into their URLs. A null or empty input gives an empty list.
     */
    public final ArrayList<String> imageUrls(final ArrayList<Product2.ProductImage> items) {
        final ArrayList<String> result = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            for (final Product2.ProductImage image : items) {
                result.add(image.getImgUrl());
            }
        }
        return result;
    }

    /**
     * Lets the related-products adapter ask for each row's heart state.
     */
    @Override
    public boolean isInWishlist(final long itemId) {
        return this.shoppingCart.isInWishlist(itemId);
    }

    /**
     * Toggles the heart for a related product, which uses addProductToWishlist instead of the
     * Product2 method. The main heart icon is left alone and only the counts are refreshed.
     */
    @Override
    public void toggleWishlist(final Product product) {
        if (this.shoppingCart.isInWishlist(product.getId())) {
            this.shoppingCart.removeFromWishlist(product.getId());
        } else {
            this.shoppingCart.addProductToWishlist(product);
        }
        this.toolbar.setCounts(this.shoppingCart.getWishlistCount(), this.shoppingCart.getShoppingCartCount());
        this.reviewsPresenter.updateRange(this.shoppingCart.getWishlistCount(), this.shoppingCart.getShoppingCartCount());
    }

    @Override
    public void onSearchClick() {
        // The toolbar buttons below only forward their taps to the host activity, which does the
        // navigation.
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
     * Opens a full-screen image dialog at the tapped position. Its listener scrolls the page pager
     * to the image last shown in the dialog, so both stay on the same picture.
     */
    @Override
    public void onImageClick(final ArrayList<String> items, final int position) {
        final ImageViewerDialog dialog = ImageViewerDialog.newInstance(items, position);
        dialog.listener = index -> this.viewPager.setCurrentItem(index, true);
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(dialog, ImageViewerDialog.class.getSimpleName());
        transaction.commit();
    }

    @Override
    public Product2 getProduct() {
        return this.product;
    }

    /**
     * A null variant means no valid combination. Prices go to 0, the stock row hides and the cart
     * button is disabled. A chosen variant sets its own prices and stock message and enables the
     * cart when stock is positive or backorder is allowed, so stock 0 with backorder still enables
     * it. Images change only when allowReset is false.
     */
    @Override
    public void onMenuUpdated(Product2.ProductVariant item, boolean allowReset) {
        if (item == null) {
            this.updatePrices(0, 0);
            this.updateStockMessage(null, false);
            if (!allowReset) {
                this.setProductImages(this.imageUrls(this.product.getImages()));
            }
            this.setCartButtonState(addToCartButton, false);
        } else {
            this.updatePrices(item.getOriginalPrice(), item.getPrice());
            this.updateStockMessage(this.product.getDeliveryTimeFrame(), item.getInStock() > 0);
            if (!allowReset) {
                if (item.getImage() != null) {
                    // The variant's own image is used when its Uri can be built. In every other
                    // case the full product gallery is shown again.
                    final Uri uri = Strings.getImageUri(item, true);
                    if (uri != null) {
                        this.setProductImages(new ArrayList<>(Collections.singletonList(uri.toString())));
                    } else {
                        this.setProductImages(this.imageUrls(this.product.getImages()));
                    }
                } else {
                    this.setProductImages(this.imageUrls(this.product.getImages()));
                }
            }
            if (item.getInStock() <= 0 && !item.isBackorder()) {
                this.setCartButtonState(addToCartButton, false);
                return;
            }
            this.setCartButtonState(addToCartButton, true);
        }
    }

    @Override
    public void openProduct(long itemId) {
        reviewsPresenter.openProduct(itemId);
    }

    /**
     * Acts only for a non-update save while the selection is still partial. Variants are filtered
     * by the chosen values and the first match's image, or else the gallery, is shown. A null
     * filter result leaves the images unchanged.
     */
    @Override
    public void onMenuSave(String title, String subtitle, ArrayList<String> items, ArrayList<String> values, ArrayList<String> variants, boolean update) {
        if (!update) {
            if (!optionsAdapter.isSelectionComplete()) {
                final ArrayList<Product2.ProductVariant> filteredVariants = FilterUtils.filterVariantsByOptions(optionsAdapter.productOptions, values);
                if (filteredVariants == null) {
                    return;
                }
                if (filteredVariants.get(0).getImage() != null) {
                    final Uri uri = Strings.getImageUri(filteredVariants.get(0), true);
                    if (uri != null) {
                        setProductImages(new ArrayList<>(Collections.singletonList(uri.toString())));
                    } else {
                        setProductImages(this.imageUrls(product.getImages()));
                    }
                } else {
                    setProductImages(this.imageUrls(product.getImages()));
                }
            }
        }
    }

    /**
     * Resets the page to product-level values: the base prices, the delivery message from all
     * variants, the full gallery, and a cart button enabled unless every variant is unavailable.
     */
    @Override
    public void onMenuAdd(String title, String subtitle, ArrayList<String> items, ArrayList<String> values, ArrayList<String> variants) {
        this.updatePrices(product.getOriginalPrice(), product.getPrice());
        this.updateDeliveryInfo(product.getDeliveryTimeFrame(), product.getVariants());
        this.setProductImages(this.imageUrls(product.getImages()));
        this.setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(product.getVariants()));
    }

}
