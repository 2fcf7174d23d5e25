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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rd.PageIndicatorView;

import d.e.a.c.p.e0;
import d.e.a.c.p.g_2;
import d.e.a.c.p.i_2;

import f.n.a.e_2;
import f.n.a.s_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import app.product.options.PageType;
import app.product.options.ProductImagePagerAdapter;
import app.product.options.RelatedProductAdapter;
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
import app.ui.screens.FilterItemsDialog;
import app.ui.screens.ImageViewerDialog;
import app.ui.screens.productpage.base.ProductReviewsFragment;
import app.util.AppConfigAccess;
import app.util.AppUtils;
import app.util.EnterpriseDbHelper;
import app.util.LaunchFlags;
import app.util.ListHeader;
import app.util.ShopUtils;
import app.util.ToolbarView;
import app.shopping.api.ShopApi;
import app.cache.CacheManager;
import app.font.FontManager;
import app.shop.core.main.views.decorations.DividerDecoration;
import app.shop.core.main.views.decorations.DividerStyle;
import app.shop.core.main.views.dialogs.LoadingDialog;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import o.c0;
import o.j0;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import r.b0;
import r.f_2;

/**
 * This fragment shows the full product page of a product.
 * The product is loaded from the server, either by its product id or by its product url.
 */

public class ProductFragment7 extends ProductReviewsFragment implements StringListListener,
        SelectionListener, MenuEditListener, ToolbarView.ToolbarListener {

    public static final String logTag = ProductFragment7.class.getSimpleName();

    public EnterpriseDbHelper wishlist;
    public e_2 hostActivity;
    public RelatedProductAdapter relatedAdapter;

    public Snackbar noConnectionSnackbar;
    public Snackbar addedToCartSnackbar;
    public Snackbar loadErrorSnackbar;
    public Snackbar requestErrorSnackbar;
    public LoadingDialog progressDialog;

    //Restore instance state
    public long productId;
    public String productUrl;
    public Product2 loadedProduct;
    public ArrayList<String> productImages;
    public long[] relatedProductIds;
    public ArrayList<Product2.ProductOption> productOptions;
    public ArrayList<Product2.ProductVariant> productVariants;
    public int selectedQuantity = 1;
    public Product2.ProductVariant manuallySelectedVariant;
    public boolean isDescriptionExpanded = false;
    public int loadedRelatedListSize = 0;
    public ArrayList<Product> relatedProducts;
    public int relatedLoadingOffset = 0;
    public boolean isRelatedLoading = false;
    public boolean isRelatedListFinished = false;
    public boolean isViewItemAnalyticsSent = false;

    public ArrayList<String> selectedOptionIds;

    public r.d_2<Product2> productCall;
    public r.d_2<ArrayList<Product>> relatedCall;

    public CoordinatorLayout coordinatorLayout;
    public RelativeLayout parentLayout;
    public ToolbarView productToolbar;
    public ScrollView scrollView;
    public ConstraintLayout viewPagerContainer;
    public f.a0.a.b viewPager;
    public PageIndicatorView pageIndicator;
    public ProductImagePagerAdapter imagePagerAdapter;
    public FrameLayout shareContainer;
    public ImageView shareIcon;
    public FrameLayout likeIconContainer;
    public ImageView likeIcon;
    public TextView saleBadge;
    public TextView brandText;
    public TextView productTitle;
    public TextView stockTitle;
    public TextView priceFromTitle;
    public TextView originalPrice;
    public TextView priceText;
    public LinearLayout deliveryTimeFrameContainer;
    public TextView deliveryTimeFrameTitle;
    public TextView minusIcon;
    public TextView quantityValue;
    public TextView plusIcon;
    public LinearLayout addToCartContainer;
    public View addToCartShadow;
    public Button addToCartButton;
    public TextView reviewsTitle;
    public ImageView reviewsNextIcon;
    public LinearLayout relatedProductsContainer;
    public TextView relatedTitle;
    public TextView relatedSeeAlsoTitle;
    public RecyclerView relatedRecyclerView;
    public WebView descriptionWebView;
    public TextView readMoreTitle;
    public ImageView readMoreArrow;
    public TextView errorMessage;
    public ProgressBar progressBar;

    /**
     * Called when the fragment is first created.
     * Load the parameters from the instance state or the arguments.
     * @param savedInstanceState {@link Bundle}
     */
    @Override
    public void O(Bundle savedInstanceState) {
        super.O(savedInstanceState);

        if (savedInstanceState != null) {
            productId = savedInstanceState.getLong("productId");
            productUrl = savedInstanceState.getString("productUrl");
            loadedProduct = savedInstanceState.getParcelable("loadedProduct");
            productImages = savedInstanceState.getStringArrayList("productImages");
            // The key is "relatedProductsIds", with "Products" in it, while the field is
            // relatedProductIds. Y() writes this same spelling, so rename both or neither.
            relatedProductIds = savedInstanceState.getLongArray("relatedProductsIds");
            productOptions = savedInstanceState.getParcelableArrayList("productOptions");
            productVariants = savedInstanceState.getParcelableArrayList("productVariants");
            selectedQuantity = savedInstanceState.getInt("selectedQuantity");
            manuallySelectedVariant = savedInstanceState.getParcelable("manuallySelectedVariant");
            isDescriptionExpanded = savedInstanceState.getBoolean("isDescriptionExpanded");
            loadedRelatedListSize = savedInstanceState.getInt("loadedRelatedProductsListSize");
            // The related products come back from CacheManager using the key saved in Y(), not
            // from the Bundle. The key string here must match the one written there exactly.
            relatedProducts = CacheManager.loadList(savedInstanceState.getString("loadedRelatedProducts-uuid"), Product.CREATOR);
            relatedLoadingOffset = savedInstanceState.getInt("relatedProductsLoadingOffset");
            isRelatedLoading = savedInstanceState.getBoolean("isRelatedProductsLoading");
            isRelatedListFinished = savedInstanceState.getBoolean("isRelatedProductsListFinished");
            isViewItemAnalyticsSent = savedInstanceState.getBoolean("isFirebaseAnalyticsViewItemSent");
        }
        else {
            // Without a saved state, the fragment needs arguments containing productId and/or
            // productUrl.
            if (g == null)
                throw new IllegalArgumentException("getArguments() == null");
            productId = g.getLong("productId");
            productUrl = g.getString("productUrl");
        }
    }

    /**
     *
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's UI should be attached to. The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return The inflated view.
     */
    @Override
    public View P(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter must already be set by N() before the view is built.
        reviewsPresenter.prepareProductPage();

        View view = inflater.inflate(R.layout.fragment_productpage_14, container, false);

        wishlist = new EnterpriseDbHelper(inflater.getContext());

        ToolbarView.Builder toolbarBuilder = new ToolbarView.Builder();
        toolbarBuilder.setContainer((ViewGroup) view.findViewById(R.id.toolbar_container));
        toolbarBuilder.setScrollOverlapView((ViewGroup) view.findViewById(R.id.productpage_scroll_view));
        toolbarBuilder.setLayoutInflater(inflater);
        toolbarBuilder.setContext(inflater.getContext());
        toolbarBuilder.setStyle(AppConfigAccess.getTopBarProductPageStyle());
        toolbarBuilder.setToolbarMode(ToolbarView.ToolbarMode.PRODUCT);
        toolbarBuilder.setWishlistCount(wishlist.getWishlistCount());
        toolbarBuilder.setShoppingCartCount(wishlist.getShoppingCartCount());
        toolbarBuilder.setToolbarListener(this);
        toolbarBuilder.setShareListener(() -> {
            shareProduct(inflater.getContext());
        });
        toolbarBuilder.setLikeListener(() -> {
            // Like this handler, the like container below needs loadedProduct to be set; before a
            // successful load it is null.
            if (wishlist.isInWishlist(loadedProduct.getId())) {
                wishlist.removeFromWishlist(loadedProduct.getId());
                likeIcon.setImageResource(ShopUtils.getEmptyHeartIcon());
                productToolbar.setHeartState(false);
            }
            else {
                wishlist.addModelToWishlist(loadedProduct);
                likeIcon.setImageResource(ShopUtils.getLikedHeartIcon());
                productToolbar.setHeartState(true);
            }
            productToolbar.setCounts(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
            reviewsPresenter.updateRange(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
        });
        productToolbar = new ToolbarView(toolbarBuilder);

        if (AppConfigAccess.getProductHeaderStyle() != null) {
            ListHeader.Builder headerBuilder = new ListHeader.Builder();
            headerBuilder.setContainer((ViewGroup) view.findViewById(R.id.page_header_container));
            headerBuilder.setLayoutInflater(inflater);
            headerBuilder.setContext(inflater.getContext());
            headerBuilder.setStyle(AppConfigAccess.getProductHeaderStyle());
            headerBuilder.setListType(ListHeader.ListType.PRODUCT);
            headerBuilder.setListener(entry -> {
                reviewsPresenter.applyFilterType(entry);
            });
            headerBuilder.setSelectedFilterType(AppUtils.getConfig().getHeaderStyleProductPageHeader());
            new ListHeader(headerBuilder);
        }

        // The coordinator layout belongs to the activity, so snackbars are attached outside this
        // fragment's view.
        coordinatorLayout = r().findViewById(R.id.fragment_coordinator_layout);

        parentLayout = view.findViewById(R.id.parent_layout);

        scrollView = view.findViewById(R.id.productpage_scroll_view);
        viewPagerContainer = view.findViewById(R.id.view_pager_container);
        viewPager = view.findViewById(R.id.view_pager);
        pageIndicator = view.findViewById(R.id.view_pager_dots_indicator);
        descriptionWebView = view.findViewById(R.id.description_web_view);

        readMoreTitle = view.findViewById(R.id.read_more_title);
        readMoreArrow = view.findViewById(R.id.read_more_arrow);

        saleBadge = view.findViewById(R.id.sale_badge);
        brandText = view.findViewById(R.id.product_brand);
        productTitle = view.findViewById(R.id.product_title);
        stockTitle = view.findViewById(R.id.stock_title);

        priceFromTitle = view.findViewById(R.id.price_from_title);
        originalPrice = view.findViewById(R.id.original_price);
        priceText = view.findViewById(R.id.price);

        deliveryTimeFrameContainer = view.findViewById(R.id.deliverytimeframe_info_container);
        deliveryTimeFrameTitle = view.findViewById(R.id.deliverytimeframe_info_title);

        shareContainer = view.findViewById(R.id.share_container);
        shareIcon = view.findViewById(R.id.share_icon);
        likeIconContainer = view.findViewById(R.id.like_icon_container);
        likeIcon = view.findViewById(R.id.like_icon);

        minusIcon = view.findViewById(R.id.minus_icon);
        quantityValue = view.findViewById(R.id.quantity_value);
        plusIcon = view.findViewById(R.id.plus_icon);

        addToCartContainer = view.findViewById(R.id.add_to_cart_container);
        addToCartShadow = view.findViewById(R.id.add_to_cart_shadow);
        addToCartButton = view.findViewById(R.id.add_to_cart);

        reviewsTitle = view.findViewById(R.id.customer_reviews_title);
        reviewsNextIcon = view.findViewById(R.id.customer_reviews_next_icon);
        relatedProductsContainer = view.findViewById(R.id.related_products_container);
        relatedTitle = view.findViewById(R.id.related_title);
        relatedSeeAlsoTitle = view.findViewById(R.id.related_see_also_title);
        relatedRecyclerView = view.findViewById(R.id.related_recyclerview);

        errorMessage = view.findViewById(R.id.error_message);
        progressBar = view.findViewById(R.id.progress_bar);

        parentLayout.setBackgroundColor(AppConfigAccess.getBackgroundColor(inflater.getContext()));
        addToCartContainer.setBackgroundColor(AppConfigAccess.getBackgroundColor(inflater.getContext()));

        readMoreArrow.setImageResource(ShopUtils.getTriangularDownIcon());
        reviewsNextIcon.setImageResource(ShopUtils.getTriangularRightIcon());
        likeIcon.setImageResource(ShopUtils.getEmptyHeartIcon());
        shareIcon.setImageResource(ShopUtils.getShareIcon());

        f.g.b.c constraints = new f.g.b.c();
        d.b.b.a.a.Q(constraints, viewPagerContainer, R.id.view_pager);
        constraints.a(viewPagerContainer);

        saleBadge.setBackgroundColor(AppConfigAccess.getSaleLabelColor(inflater.getContext()));

        pageIndicator.setSelectedColor(AppConfigAccess.getMainColor(inflater.getContext()));

        final Context context = inflater.getContext();
        final FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;
        final FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;

        relatedTitle.setText(AppUtils.getString(R.string.also_something_for_you));
        relatedSeeAlsoTitle.setText(AppUtils.getString(R.string.see_also));

        priceFromTitle.setText(AppUtils.getString(R.string.price_from));
        readMoreTitle.setText(AppUtils.getString(R.string.read_more));
        reviewsTitle.setText(AppUtils.getString(R.string.customer_reviews));
        stockTitle.setText(AppUtils.getString(R.string.in_stock));

        setCartButtonState(addToCartButton, true);
        updateInStockLabel(true);

        d.b.b.a.a.b0(regular, context, saleBadge);

        d.b.b.a.a.b0(regular, context, brandText);
        productTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.MEDIUM, context));
        stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));

        d.b.b.a.a.b0(semiBold, context, priceFromTitle);
        d.b.b.a.a.b0(semiBold, context, originalPrice);
        d.b.b.a.a.b0(semiBold, context, priceText);
        d.b.b.a.a.b0(regular, context, deliveryTimeFrameTitle);
        d.b.b.a.a.Z(semiBold, context, addToCartButton);

        d.b.b.a.a.b0(regular, context, quantityValue);

        d.b.b.a.a.b0(regular, context, readMoreTitle);

        d.b.b.a.a.b0(semiBold, context, reviewsTitle);

        d.b.b.a.a.b0(semiBold, context, relatedTitle);
        d.b.b.a.a.b0(regular, context, relatedSeeAlsoTitle);

        d.b.b.a.a.b0(regular, context, errorMessage);

        updateStockMessage(null, false);

        progressDialog = new LoadingDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The image list is created here and given to the adapter. setImages later changes this
        // same list in place.
        productImages = d.b.b.a.a.J(progressDialog, true);
        imagePagerAdapter = new ProductImagePagerAdapter(context, productImages, this);
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.w(0,false);
        viewPager.setOffscreenPageLimit(1);

        productOptions = d.b.b.a.a.G(pageIndicator, viewPager);
        productVariants = new ArrayList<>();
        selectedOptionIds = new ArrayList<>();

        relatedProducts = new ArrayList<>();
        relatedAdapter = new RelatedProductAdapter(context, relatedProducts, false, AppConfigAccess.getProductImageResizing(), AppConfigAccess.getProductImageRatio(), this);
        relatedRecyclerView.setAdapter(relatedAdapter);
        // Item animations are turned off so that adding and removing the placeholder card does not
        // animate.
        relatedRecyclerView.setItemAnimator(null);
        d.b.b.a.a.P(0, false, relatedRecyclerView); // horizontal layout
        DividerStyle dividerStyle = DividerStyle.DIVIDER_2;
        relatedRecyclerView.addItemDecoration(new DividerDecoration(context, dividerStyle.thickness, dividerStyle.margin, dividerStyle.margin));
        relatedRecyclerView.addOnScrollListener(new ComparisonScrollListener(this, context));

        updateQuantityButtons(context, selectedQuantity);

        minusIcon.setOnClickListener(this_minusIcon -> {
            // The quantity never drops below 1.
            if (selectedQuantity - 1 < 1) {
                return;
            }
            quantityValue.setText(String.valueOf(--selectedQuantity));
            updateQuantityButtons(context, selectedQuantity);
        });
        plusIcon.setOnClickListener(plusIconView -> {
            // For a chosen variant that is not on backorder, the quantity cannot go above its
            // stock. With a stock of 3 and a quantity of 3, a toast is shown and the value stays
            // at 3. A stock of 0 or less blocks the increase without a toast. With no variant
            // chosen there is no limit.
            if (manuallySelectedVariant != null && manuallySelectedVariant.getInStock() <= selectedQuantity && !manuallySelectedVariant.isBackorder()) {
                if (manuallySelectedVariant.getInStock() == 1) {
                    Toast.makeText(context, AppUtils.getString(R.string.only_1_item_in_stock), Toast.LENGTH_SHORT).show();
                }
                else if (manuallySelectedVariant.getInStock() > 1) {
                    Toast.makeText(context, String.format(AppUtils.getString(R.string.only_items_in_stock_formatted), manuallySelectedVariant.getInStock()), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            quantityValue.setText(String.valueOf(++selectedQuantity));
            updateQuantityButtons(context, selectedQuantity);
        });
        brandText.setOnClickListener(brandView -> {
            reviewsPresenter.removeFilter(loadedProduct.getBrandId());
        });
        addToCartButton.setOnClickListener(addToCartView -> {
            // The product goes straight to the cart when it has no options, has no variants, or
            // every option already has a selected value. Otherwise the options dialog opens for
            // the first option that has no selection.
            if (productOptions.isEmpty() || productVariants.isEmpty() || ShopUtils.allOptionsMatch(productOptions, selectedOptionIds)) {
                addToCart(); //If all options are selected OR if no variants exist, then add the product to the shoppingcart
            }
            else { //Otherwise open options menu
                showOptionsDialog(selectedOptionIds);
            }
        });
        shareContainer.setOnClickListener(shareProductView -> {
            shareProduct(inflater.getContext());
        });
        likeIconContainer.setOnClickListener(likeIconContainerView -> {
            if (wishlist.isInWishlist(loadedProduct.getId())) {
                wishlist.removeFromWishlist(loadedProduct.getId());
                likeIcon.setImageResource(ShopUtils.getEmptyHeartIcon());
                productToolbar.setHeartState(false);
            }
            else {
                wishlist.addModelToWishlist(loadedProduct);
                likeIcon.setImageResource(ShopUtils.getLikedHeartIcon());
                productToolbar.setHeartState(true);
            }
            productToolbar.setCounts(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
            reviewsPresenter.updateRange(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
        });
        readMoreTitle.setOnClickListener(readMoreTitleView -> {
            isDescriptionExpanded = !isDescriptionExpanded; //switch expanded and not expanded
            //When the description is expanded the whole description is shown
            //When not expanded, only a limited part of the description is shown
            if (isDescriptionExpanded) {
                descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(context, 0, false), "text/html", "UTF-8", null);
                readMoreTitle.setText(AppUtils.getString(R.string.read_less));
            }
            else {
                descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(context, 400, false), "text/html", "UTF-8", null);
                descriptionWebView.setVisibility(View.VISIBLE);
                readMoreTitle.setVisibility(View.VISIBLE);
                readMoreArrow.setVisibility(View.VISIBLE);
                readMoreTitle.setText(AppUtils.getString(R.string.read_more));
            }
            readMoreArrow.setImageResource(isDescriptionExpanded ? ShopUtils.getTriangularUpIcon() : ShopUtils.getTriangularDownIcon());
        });
        relatedSeeAlsoTitle.setOnClickListener(relatedSeeAlsoTitleView -> {
            if (relatedProductIds != null && relatedProductIds.length > 0) {
                reviewsPresenter.removeItems(relatedProductIds);
            }
        });

        reviewsPresenter.updateRange(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());

        return view;
    }

    /**
     * This method caches the parent activity and then tries to cast it to a {@link FilterListener}.
     * If this doesn't succeed, a {@link ClassCastException} is thrown
     */
    @Override
    public void N(Context context) {
        super.N(context);
        hostActivity = r();
        try {
            // The host activity must implement FilterListener. If it does not, the error is
            // recorded and the cast failure is thrown again with a readable message.
            reviewsPresenter = (FilterListener)r();
        }
        catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(r().toString() + " must implement " + FilterListener.class.getSimpleName());
        }
    }

    /**
     * Requests a new load of the product.
     */
    @Override
    public void X() {
        super.X();
        // The product is requested again on every call, using the stored id and/or url.
        loadProduct(hostActivity, productId, productUrl); //load from productId and/or productUrl
    }

    /**
     * Clears the memory cache of the image loader.
     */
    @Override
    public void R() {
        super.R();
        d.c.a.c.c(r()).b();
    }

    /**
     * Cancels the running requests and dismisses the shown snackbars.
     */
    @Override
    public void V() {
        super.V();
        // Cancelling the related request also clears the loading flag, so a later load is not
        // blocked by it.
        if (productCall != null) {
            productCall.cancel(); //cancel Retrofit Product call
        }
        if (relatedCall != null) {
            relatedCall.cancel(); //cancel Retrofit Related Products call
            isRelatedLoading = false;
        }
        if (noConnectionSnackbar != null) {
            // Every snackbar that is still showing is dismissed, so none of them outlives the
            // screen.
            noConnectionSnackbar.a(3); //dismiss the 'no connection' snackbar
        }
        if (addedToCartSnackbar != null) {
            addedToCartSnackbar.a(3); //dismiss the 'added to cart' snackbar
        }
        if (loadErrorSnackbar != null) {
            loadErrorSnackbar.a(3); //dismiss the 'load error' snackbar
        }
        if (requestErrorSnackbar != null) {
            requestErrorSnackbar.a(3); //dismiss the 'request error' snackbar
        }
    }

    /**
     * This method clears the reference to the listener.
     */
    @Override
    public void S() {
        super.S();
        // The presenter is cleared here, and onShortLinkCreated checks for null because of it.
        reviewsPresenter = null;
    }

    /**
     * This method saves the class global variables in the instance state.
     * @param outState {@link Bundle}
     */
    @Override
    public void Y(Bundle outState) {
        outState.putLong("productId", productId);
        outState.putString("productUrl", productUrl);
        outState.putParcelable("loadedProduct", loadedProduct);
        outState.putStringArrayList("productImages", productImages);
        outState.putLongArray("relatedProductsIds", relatedProductIds);
        outState.putParcelableArrayList("productOptions", productOptions);
        outState.putParcelableArrayList("productVariants", productVariants);
        outState.putInt("selectedQuantity", selectedQuantity);
        outState.putParcelable("manuallySelectedVariant", manuallySelectedVariant);
        outState.putBoolean("isDescriptionExpanded", isDescriptionExpanded);
        outState.putInt("loadedRelatedProductsListSize", loadedRelatedListSize);
        // A fresh random key is written on every save and the related list is stored in
        // CacheManager under it, not in the Bundle itself. The restore step reads the same
        // "loadedRelatedProducts-uuid" key back, so both key strings must stay identical.
        outState.putString("loadedRelatedProducts-uuid", UUID.randomUUID().toString());
        CacheManager.saveList(outState.getString("loadedRelatedProducts-uuid"), relatedProducts);
        outState.putInt("relatedProductsLoadingOffset", relatedLoadingOffset);
        outState.putBoolean("isRelatedProductsLoading", isRelatedLoading);
        outState.putBoolean("isRelatedProductsListFinished", isRelatedListFinished);
        outState.putBoolean("isFirebaseAnalyticsViewItemSent", isViewItemAnalyticsSent);
    }

    /**
     * Load the requested product from the server.
     * @param context {@link Context}
     * @param id Explicitly chosen Product ID
     * @param url Product URL
     */
    public final void loadProduct(final Context context, final Long id, final String url) {
        if (!ApptonizeApplication.NetworkStatus.isConnected()) {
            noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), BaseTransientBottomBar.LENGTH_INDEFINITE);
            noConnectionSnackbar.j(AppUtils.getString(R.string.snackbar_retry), v -> {
                loadProduct(context, id, url);
            });
            noConnectionSnackbar.k();
            return;
        }

        showLoading();

        ShopApi api = AppUtils.getShopApi(false);

        // A positive id takes priority over the url. An id that is null, 0 or negative falls back
        // to the url. With neither available, the error state is shown at once and no request is
        // made.
        if (id != null && id > 0) {
            productCall = api.getProductById(id);
        }
        else if (url != null){
            productCall = api.getProductByUrl(url);
        }
        else {
            showLoadError(context, id, url, null);
            return;
        }
        productCall.I0(new f_2<Product2>() {
            @Override
            public void a(r.d_2<Product2> call, b0<Product2> response) {
                // When call.r() is true, the callback stops here, so neither the loaded product
                // nor any view is touched.
                if (call.r())
                    return;

                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String logMessage = d.b.b.a.a.z(response, d.b.b.a.a.B("LoadingProduct onResponse, isSuccessful = "));
                if (launchFlags.firstFlag)
                    Log.d(logTag, logMessage);

                showContent(ProductFragment7.this); //hide loading animation

                if (response.a()) {
                    if (response.b != null) {
                        loadedProduct = response.b; //save loaded product locally

                        // view_item is logged once per fragment. The flag is saved and restored
                        // with the instance state, so a reload or a recreation does not log it
                        // again.
                        if (!isViewItemAnalyticsSent) {
                            //analytics
                            Bundle params = d.b.b.a.a.h0("content_type", "product");
                            params.putString("item_id", String.valueOf(loadedProduct.getId()));
                            params.putString("item_name", loadedProduct.getName());
                            params.putString("item_brand", String.valueOf(loadedProduct.getBrandId()));
                            params.putString("item_brand_name", loadedProduct.getBrand());
                            ShopUtils.logAnalyticsEvent(context, "view_item", params);
                            isViewItemAnalyticsSent = true;
                        }

                        // Recently viewed ids are saved only when the home page uses a style other
                        // than RECENTLY_VIEWED_1.
                        if (AppConfigAccess.getRecentlyViewedStyle2() != AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1) {
                            wishlist.saveRecentlyViewed(loadedProduct.getId());
                        }

                        updateUiElements(context, loadedProduct);

                        // Every successful load resets the quantity to 1 and collapses the
                        // description, whatever state was restored.
                        selectedQuantity = 1;
                        quantityValue.setText(String.valueOf(1));

                        updateQuantityButtons(hostActivity, selectedQuantity);

                        isDescriptionExpanded = false;
                        // This helper returns the description length. A result of 0 hides the
                        // description block and its read-more controls.
                        if (d.b.b.a.a.b(R.string.read_more, readMoreTitle, loadedProduct, true) == 0) { //If there is no description
                            descriptionWebView.setVisibility(View.GONE);
                            readMoreTitle.setVisibility(View.GONE);
                            readMoreArrow.setVisibility(View.GONE);
                        }
                        else if (loadedProduct.getDescriptionLength(true) > 400) {
                            descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(context, 400, false), "text/html", "UTF-8", null);
                            descriptionWebView.setVisibility(View.VISIBLE);
                            readMoreTitle.setVisibility(View.VISIBLE);
                            readMoreArrow.setVisibility(View.VISIBLE);
                            readMoreArrow.setImageResource(ShopUtils.getTriangularDownIcon());
                        }
                        else {
                            descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(context, 0, false), "text/html", "UTF-8", null);
                            descriptionWebView.setVisibility(View.VISIBLE);
                            readMoreTitle.setVisibility(View.GONE);
                            readMoreArrow.setVisibility(View.GONE);
                        }

                        if (wishlist.isInWishlist(loadedProduct.getId())) {
                            likeIcon.setImageResource(ShopUtils.getLikedHeartIcon());
                            productToolbar.setHeartState(true);
                        }
                        else {
                            likeIcon.setImageResource(ShopUtils.getEmptyHeartIcon());
                            productToolbar.setHeartState(false);
                        }

                        reviewsTitle.setText(String.format(AppUtils.getString(R.string.reviews), loadedProduct.getNumberOfReviews()));

                        // Reload the related products info
                        isRelatedLoading = false;
                        isRelatedListFinished = false;
                        relatedLoadingOffset = 0;
                        relatedProductIds = null;
                        loadedRelatedListSize = 0;

                        relatedProducts.clear();
                        relatedAdapter.mObservable.b();

                        if (loadedProduct.getRelatedProductsIds() == null || loadedProduct.getRelatedProductsIds().length == 0) { //check if the related list is empty
                            relatedProductsContainer.setVisibility(View.GONE);
                        }
                        else {
                            relatedProductsContainer.setVisibility(View.VISIBLE);
                            relatedProductIds = loadedProduct.getRelatedProductsIds();
                            //load related items from server
                            if (!isRelatedLoading
                                    && !isRelatedListFinished
                                    && relatedLoadingOffset == 0
                                    && relatedProductIds.length != 0
                                    && relatedProducts.isEmpty()) {
                                // Related products are fetched 10 ids per request, starting at
                                // offset 0.
                                loadRelatedProducts(context, relatedProductIds, relatedLoadingOffset, 10);
                            }
                        }
                    }
                    else {
                        showLoadError(context, id, url, null);
                    }
                }
                else {
                    // errorResponse is dereferenced without a check here.
                    ErrorResponse errorResponse = AppUtils.parseErrorResponse(response);
                    showLoadError(context, id, url, errorResponse.getErrorMessage());
                }
            }
            @Override
            public void b(r.d_2<Product2> call, Throwable t) {
                if (call.r())
                    return;

                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String logMessage = d.b.b.a.a.w(t, d.b.b.a.a.B("LoadingProduct onFailure "));
                if (launchFlags.thirdFlag)
                    Log.e(logTag, logMessage);

                showContent(ProductFragment7.this); //show error
                showLoadError(context, id, url, null);
            }
        });
    }

    /**
     * Show inner product page containers
     * - Description Box
     * - Review Box
     * - Related Products container
     * This is done if a product is loaded or loading fails in order to hide the loading animation
     */
    public static void showContent(ProductFragment7 fragment) {
        // This only acts while the progress bar is visible. A second call, or a call before the
        // views exist, does nothing. The error message's visibility is left as it is.
        if (fragment.progressBar != null && fragment.progressBar.getVisibility() != View.GONE) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.addToCartContainer.setVisibility(View.VISIBLE);
            fragment.addToCartShadow.setVisibility(View.VISIBLE);
            fragment.scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show loading animation instead of inner page containers (see
     * {@link ProductFragment7#showContent(ProductFragment7)})
     */
    public final void showLoading() {
        // The views are switched only when the bar is not already showing, so repeated calls are
        // harmless. The error message is hidden here.
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            scrollView.setVisibility(View.INVISIBLE);
            addToCartContainer.setVisibility(View.GONE);
            addToCartShadow.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show error message instead of inner page containers (see
     * {@link ProductFragment7#showContent(ProductFragment7)}).
     * Then offer a 'retry' button.
     * @param context {@link Context}
     * @param id Explicitly choose product ID
     * @param url Product URL
     * @param errorMessages Array of error messages
     */
    public final void showLoadError(Context context, Long id, String url, String[] errorMessages) {
        // Several server messages are joined one per line, with a comma at the end of each line;
        // ["A", "B"] shows as "A,\nB". Null falls back to the generic text.
        errorMessage.setText(errorMessages == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", errorMessages));
        scrollView.setVisibility(View.INVISIBLE);
        addToCartContainer.setVisibility(View.GONE);
        addToCartShadow.setVisibility(View.GONE);
        errorMessage.setVisibility(View.VISIBLE);

        // The retry button repeats the load with the same id and url.
        loadErrorSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), BaseTransientBottomBar.LENGTH_INDEFINITE);
        loadErrorSnackbar.j(AppUtils.getString(R.string.snackbar_retry), v -> {
            loadProduct(context, id, url);
        });
        loadErrorSnackbar.k();
    }

    /**
     * Update visual elements with data from the loaded product
     * @param context {@link Context}
     * @param product {@link Product2}
     */
    private void updateUiElements(final Context context, final Product2 product) {
        // Update appropriate toolbar with either the name, brand or both, based on the style setting
        if (AppConfigAccess.getTopBarProductPageStyle() == AppConfig.TopBarSettings.TopBarStyle.TOPBAR_20
                || AppConfigAccess.getTopBarProductPageStyle() == AppConfig.TopBarSettings.TopBarStyle.TOPBAR_21
                || AppConfigAccess.getTopBarProductPageStyle() == AppConfig.TopBarSettings.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21) {
            productToolbar.setTitle(product.getBrand());
        }
        else {
            productToolbar.setTitleForMode(product.getFullTitle(), product.getName());
        }
        productToolbar.setSubtitle(product.getBrand());

        // If sale label is enabled and the product is on sale, show this
        saleBadge.setVisibility(AppConfigAccess.isProductShowSaleLabel() && product.isSale() ? View.VISIBLE : View.GONE);
        saleBadge.setText(AppUtils.formatPercentage(product.getDiscountPercentage()));

        // If the brand name is not null/empty it is shown
        if (product.getBrand() != null && !product.getBrand().trim().isEmpty()) {
            brandText.setText(product.getBrand());
            brandText.setVisibility(View.VISIBLE);
        }
        else {
            brandText.setVisibility(View.GONE);
        }

        // Set product name
        productTitle.setText(product.getFullTitle() == null ? "" : product.getFullTitle());

        // Update prices
        updatePrices(product.getOriginalPrice(), product.getPrice(), product.isManyPrices());

        // Show delivery time frame info and stock message states
        updateStockState(product.getDeliveryTimeFrame(), product.getVariants());

        // Show product images
        setImages(imageUrls(product.getImages()));

        // Show product review stars
        float rating = product.getAverageRating();
        ratingBar.setRating(rating);

        // Disable cart button if all products are out of stock
        setCartButtonState(addToCartButton, !ShopUtils.allVariantsUnavailable(product.getVariants()));

        // Update 'In stock' indicator
        updateInStockLabel(!ShopUtils.allVariantsUnavailable(product.getVariants()));

        // Clear local option & variant lists
        productOptions.clear();
        productVariants.clear();
        selectedOptionIds.clear();

        // Options and variants are only kept when the product has both. Otherwise the lists stay
        // empty, and add-to-cart skips the options dialog.
        if (product.getOptions() != null && !product.getOptions().isEmpty()
                && product.getVariants() != null && !product.getVariants().isEmpty()) {
            // Initialize options
            productOptions.addAll(product.getOptions());
            productVariants.addAll(product.getVariants());

            // Options that each have only one value are selected automatically, unless the config
            // asks to show a dropdown even for a single variant.
            if (ShopUtils.allOptionsSingleValued(product.getOptions(), product.getVariants()) && !AppConfigAccess.isShowDropdownForSingleVariant2()) {
                // First, get the option ids of the sole variant
                ArrayList<String> allSelectedOptionIds = ShopUtils.getSingleValueOptionIds(product.getOptions(), product.getVariants());

                // selectedOptionIds was cleared above, so on this path this copy is always empty.
                // previousVariantId therefore comes from filtering with no option ids.
                ArrayList<String> previouslySelectedOptionIds = new ArrayList<>(selectedOptionIds);

                // Sort both to check if they are equal
                Collections.sort(allSelectedOptionIds);
                Collections.sort(selectedOptionIds);

                // Only update the selection if the single-valued option ids differ from the selected ones
                if (!allSelectedOptionIds.equals(selectedOptionIds)) {
                    // Clear the selected options list and add the single valued options to ensure they are selected
                    selectedOptionIds.clear();
                    selectedOptionIds.addAll(allSelectedOptionIds);

                    // If all options are selected, show the matching variant
                    if (ShopUtils.allOptionsMatch(productOptions, selectedOptionIds)) {
                        ArrayList<Product2.ProductVariant> productVariantList = ShopUtils.filterVariantsByOptions(productVariants, selectedOptionIds);
                        // Only the first matching variant is taken.
                        manuallySelectedVariant = productVariantList == null ? null : productVariantList.get(0);
                        onMenuUpdated(manuallySelectedVariant, true);
                    }

                    ArrayList<Product2.ProductVariant> previousVariants = ShopUtils.filterVariantsByOptions(productVariants, previouslySelectedOptionIds);
                    // An empty string stands for "no matching variant" when passed on to
                    // onMenuSave.
                    String previousVariantId = previousVariants == null ? "" : previousVariants.get(0).getId();

                    ArrayList<Product2.ProductVariant> selectedVariants = ShopUtils.filterVariantsByOptions(productVariants, selectedOptionIds);
                    String selectedVariantId = selectedVariants == null ? "" : selectedVariants.get(0).getId();

                    // Use the single valued options to update the gallery image
                    onMenuSave(previousVariantId, selectedVariantId, previouslySelectedOptionIds, selectedOptionIds, ShopUtils.getMatchingValueNames(productOptions, selectedOptionIds), true);
                }
            }
        }
    }

    /**
     * Updates the product prices (original price, new price, 'Price from...')
     * @param oldPrice Original price without sale price discount
     * @param newPrice Sale price (or normal price if the product is not on sale)
     * @param isManyPrices <i>true</i> if the prices within the product vary
     */
    public final void updatePrices(double oldPrice, double newPrice, boolean isManyPrices) {
        // An original price of 0 means there is no discount, so the struck-through price is
        // hidden.
        if (oldPrice != 0) {
            originalPrice.setVisibility(View.VISIBLE);
            originalPrice.setText(AppUtils.formatPrice(oldPrice));
        }
        else {
            originalPrice.setVisibility(View.GONE);
        }
        priceText.setText(AppUtils.formatPrice(newPrice));
        priceFromTitle.setVisibility(isManyPrices ? View.VISIBLE : View.GONE); //show or hide the 'Price From...' title if there are different prices
    }

    /**
     * Checks whether the product with the given id is in the wishlist
     * @param id Product ID
     * @return <i>true</i> if the product is in the wishlist
     */
    @Override
    public boolean isFilterSelected(long id) {
        return wishlist.isInWishlist(id);
    }

    @Override
    public void onFilterCallback() {
        reviewsPresenter.showFilters();
    }

    /**
     * Update the minus icon state for the given quantity
     * @param context {@link Context}
     * @param quantity Updated quantity in shopping cart
     */
    public final void updateQuantityButtons(Context context, int quantity) {
        // At quantity 1 the minus icon is greyed out and not clickable. Values below 1 leave it
        // unchanged.
        if (quantity == 1) {
            minusIcon.setTextColor(f.i.f.a.b(context, R.color.iconTintNotActive));
            minusIcon.setClickable(false);
        }
        else if (quantity > 1) {
            minusIcon.setTextColor(AppConfigAccess.getRegularIconsColor(context));
            minusIcon.setClickable(true);
        }
    }

    /**
     * Get product variant image URIs from a list of {@link Product2.ProductImage}s
     * @param images {@link Product2.ProductImage}
     * @return List of Image URIs
     */
    public final ArrayList<String> imageUrls(ArrayList<Product2.ProductImage> images) {
        ArrayList<String> imageUrls = new ArrayList<>();
        if (images != null && !images.isEmpty()) {
            for (Product2.ProductImage image : images) {
                imageUrls.add(image.getImgUrl());
            }
        }
        return imageUrls;
    }

    /**
     * Creates a short dynamic link for the loaded product and shares it
     */
    public final void shareProduct(Context context) {
        // An empty dynamic-link domain stops sharing before any network check or link building.
        if (AppConfigAccess.getDynamicLinkDomain().isEmpty()) {
            d.b.b.a.a.K(R.string.error_fdl_domain_missing, context, Toast.LENGTH_SHORT);
            return;
        }
        if (!ApptonizeApplication.NetworkStatus.isConnected()) {
            d.b.b.a.a.L(R.string.snackbar_no_connection, coordinatorLayout, 0);
            return;
        }
        // Nothing is shared when the website URL does not give a Uri.
        final Uri productUri = ShopUtils.buildUri(loadedProduct.getWebsiteUrl(), true);
        if (productUri != null) {
            Uri productImageUri = null;
            if (loadedProduct.getImages() != null && !loadedProduct.getImages().isEmpty()) {
                productImageUri = ShopUtils.buildUri(loadedProduct.getImages().get(0).getImgUrl(), true);
            }

            d.e.d.k.b.b();
            Bundle params = d.b.b.a.a.T();
            d.e.d.c firebaseApp = d.e.d.c.c();
            firebaseApp.a();
            Bundle paramsBundle = d.b.b.a.a.g0(params, "apiKey", firebaseApp.c_3.a, "parameters");

            paramsBundle.putParcelable("link", productUri);

            String androidFdlDomain = AppConfigAccess.getDynamicLinkDomain();
            if (androidFdlDomain.matches("(https:\\/\\/)?[a-z0-9]{3,}\\.app\\.goo\\.gl$")
                    || androidFdlDomain.matches("(https:\\/\\/)?[a-z0-9]{3,}\\.page\\.link$")) {
                params.putString("domain", androidFdlDomain.replace("https://", ""));
            }
            Bundle androidParametersBundle = d.b.b.a.a.e0(params, "domainUriPrefix", androidFdlDomain);

            d.e.d.c packageFirebaseApp = d.e.d.c.c();
            packageFirebaseApp.a();
            androidParametersBundle.putString("apn", packageFirebaseApp.a_4.getPackageName());

            paramsBundle.putAll(new d.e.d.k.a.a_2(androidParametersBundle, null).a);

            Bundle iosParametersBundle = d.b.b.a.a.h0("ibi", AppConfigAccess.getDynamicLinkIosIbi2());
            iosParametersBundle.putString("isi", AppConfigAccess.getDynamicLinkIosIsi2());

            paramsBundle.putAll(new d.e.d.k.a.b(iosParametersBundle, null).a);

            Bundle socialMetaTagParameters = new Bundle();
            socialMetaTagParameters.putString("st", loadedProduct.getFullTitle());
            socialMetaTagParameters.putString("sd", loadedProduct.getShortDescription());
            // Uri.EMPTY is used when the product has no image, because the social image parameter
            // is always set.
            socialMetaTagParameters.putParcelable("si", productImageUri == null ? Uri.EMPTY : productImageUri);

            final d.e.d.k.a dynamicLink = d.b.b.a.a.d(paramsBundle, new d.e.d.k.a.c(socialMetaTagParameters, null).a, params, params);

            String dialogTitle = AppUtils.getString(R.string.please_wait);
            String dialogMessage = AppUtils.getString(R.string.creating_short_link);

            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setTitle(dialogTitle);
                progressDialog.setMessage(dialogMessage);
                progressDialog.show();
            }

            d.e.d.k.e.f_2 dynamicLinks = (d.e.d.k.e.f_2) d.e.d.k.b.b();
            Bundle shortLinkBundle = d.b.b.a.a.T();
            d.e.d.c shortLinkFirebaseApp = d.e.d.c.c();
            shortLinkFirebaseApp.a();
            shortLinkBundle.putParcelable("dynamicLink", d.b.b.a.a.x(shortLinkBundle, "apiKey", shortLinkFirebaseApp.c_3.a, "parameters", dynamicLink));
            // The short-link request cannot run without the Firebase API key, so this throws
            // before any request is made.
            if (shortLinkBundle.getString("apiKey") == null)
                throw new IllegalArgumentException("Missing API key. Set with setApiKey().");

            d.e.d.k.e.f_2.c(shortLinkBundle);

            g_2 shortLinkTask = d.b.b.a.a.c(shortLinkBundle, dynamicLinks.a_4, 1);

            d.e.a.c.p.c shortLinkTaskOnCompleteListener = task -> {
                onShortLinkCreated(context, dynamicLink, task);
            };

            ((e0) shortLinkTask).b(i_2.a, shortLinkTaskOnCompleteListener);
        }
    }

    public void onShortLinkCreated(Context context, d.e.d.k.a dynamicLinkExporter, g_2 task) {
        // reviewsPresenter is set to null in S(). A short-link result that arrives after that is
        // dropped, without touching the dialog or sharing.
        if (reviewsPresenter == null) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (task.m()) {
            Uri shortLink = ((d.e.d.k.d_2) task.k()).g0();
            ((d.e.d.k.d_2) task.k()).L0();
            shareLink(context, shortLink.toString());
        }
        else {
            Toast.makeText(context, AppUtils.getString(R.string.error_creating_short_link), Toast.LENGTH_SHORT).show();
            // If the short link cannot be created, the long dynamic link is shared instead, after
            // an error toast.
            shareLink(context, dynamicLinkExporter.a().toString());
        }
    }

    public final void shareLink(Context context, String url) {
        // The share event is logged only when a product is loaded. The intent is sent either way.
        if (loadedProduct != null) {
            Bundle params = new Bundle();
            params.putString("content_type", "product");
            params.putString("item_id", String.valueOf(loadedProduct.getId()));
            params.putString("item_name", loadedProduct.getName());
            ShopUtils.logAnalyticsEvent(context, "share", params);
        }

        Intent shareLinkIntent = new Intent(Intent.ACTION_SEND);

        shareLinkIntent.setType("text/plain");
        shareLinkIntent.putExtra(Intent.EXTRA_TEXT, url);

        // A chooser is always shown, so the user picks the target app every time.
        Intent shareIntent = Intent.createChooser(shareLinkIntent, AppUtils.getString(R.string.share_with));
        s0(shareIntent);
    }

    /**
     * Load a part of the related products from the server
     * @param context {@link Context}
     * @param productIds product ID's
     * @param offset List offset
     * @param loadCount Amount of products to load at a time
     */
    public final void loadRelatedProducts(Context context, long[] productIds, int offset, int loadCount) {
        if (!ApptonizeApplication.NetworkStatus.isConnected()) {
            noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), BaseTransientBottomBar.LENGTH_INDEFINITE);
            noConnectionSnackbar.j(AppUtils.getString(R.string.snackbar_retry), v -> {
                loadRelatedProducts(context, productIds, offset, loadCount);
            });
            noConnectionSnackbar.k();
            return;
        }

        isRelatedLoading = true;
        // Show a loading card if items are already shown, otherwise the full loading animation
        if (!relatedProducts.isEmpty()) {
            relatedRecyclerView.post(() -> {
                // A null entry is appended as the loading card. It goes through post(), and so
                // does its removal in the callbacks, so the insert and the remove run in order on
                // the RecyclerView's queue.
                relatedProducts.add(null);
                relatedAdapter.notifyItemInserted(relatedProducts.size() - 1);
            });
        }
        else {
            showLoading();
        }

        JSONObject idsJson = new JSONObject();
        try {
            JSONArray idsJsonArray = new JSONArray();
            // Only ids from offset up to offset + loadCount are sent, and never past the end of
            // the array. With offset 20, loadCount 10 and 23 ids, the indices sent are 20, 21 and
            // 22.
            for (int i = 0; i < loadCount && i + offset < productIds.length; i++) {
                idsJsonArray.put(productIds[i + offset]);
            }
            idsJson.put("ids", idsJsonArray);
        } catch (JSONException e) {
            d.b.b.a.a.c0(e);
        }

        // The request body is JSON of the form {"ids":[...]}.
        j0 requestBody = j0.create(c0.d("application/json; charset=utf-8"), idsJson.toString());

        relatedCall = AppUtils.getShopApi(false).getProductsByIds(requestBody);

        relatedCall.I0(new f_2<ArrayList<Product>>() {
            @Override
            public void a(r.d_2<ArrayList<Product>> call, b0<ArrayList<Product>> response) {
                // When call.r() is true, nothing is changed, and isRelatedLoading is left as V()
                // set it.
                if (call.r())
                    return;

                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String logMessage = d.b.b.a.a.z(response, d.b.b.a.a.B("LoadingRelatedProducts onResponse, isSuccessful = "));
                if (launchFlags.firstFlag)
                    Log.d(logTag, logMessage);

                isRelatedLoading = false;
                // Remove the loading card, or hide the loading animation
                if (!relatedProducts.isEmpty()) {
                    relatedRecyclerView.post(() -> {
                        // This removes the trailing placeholder added before the request. The
                        // removal is notified at the old last index, which equals the new size.
                        d.b.b.a.a.U(relatedProducts, -1);
                        relatedAdapter.notifyItemRemoved(relatedProducts.size());
                    });
                }
                else {
                    showContent(ProductFragment7.this);
                }

                if (response.a()) {
                    if (response.b != null) {
                        // The offset moves forward by loadCount whether or not the server returned
                        // that many items. With 23 ids and a page size of 10, the offset goes 0,
                        // 10, 20, 30, and the list counts as finished once 30 >= 23.
                        isRelatedListFinished = (relatedLoadingOffset += loadCount) >= productIds.length;
                        // This counts the items already shown plus the new page. The new page is
                        // added later, in the posted onRelatedProductsLoaded call.
                        loadedRelatedListSize = relatedProducts.size() + response.b.size();

                        relatedRecyclerView.post(() -> onRelatedProductsLoaded(response));
                    }
                    else {
                        showRelatedProductsError(ProductFragment7.this, context, productIds, offset, loadCount, null);
                    }
                }
                else {
                    ErrorResponse errorResponse = AppUtils.parseErrorResponse(response);
                    showRelatedProductsError(ProductFragment7.this, context, productIds, offset, loadCount, errorResponse.getErrorMessage());
                }
            }
            @Override
            public void b(r.d_2<ArrayList<Product>> call, Throwable t) {
                if (call.r())
                    return;

                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String logMessage = d.b.b.a.a.w(t, d.b.b.a.a.B("LoadingRelatedProducts onFailure "));
                if (launchFlags.thirdFlag)
                    Log.e(logTag, logMessage);

                isRelatedLoading = false;
                if (!relatedProducts.isEmpty()) {
                    relatedRecyclerView.post(() -> {
                        d.b.b.a.a.U(relatedProducts, -1);
                        relatedAdapter.notifyItemRemoved(relatedProducts.size());
                    });
                }
                else {
                    showContent(ProductFragment7.this);
                }

                showRelatedProductsError(ProductFragment7.this, context, productIds, offset, loadCount, null);
            }

            /**
             * This method updates the related products info with the new list:
             * - Add the new items to the list
             * - Update the list
             * - Hide the related products container if no items can be shown
             */
            public void onRelatedProductsLoaded(b0<ArrayList<Product>> response) {
                relatedProducts.addAll(response.b);
                relatedAdapter.mObservable.b();
                // The block is hidden only when every page has been requested and nothing came
                // back.
                if (relatedProducts.isEmpty() && isRelatedListFinished) {
                    relatedProductsContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Show error Toast and snackbar with the option to retry loading related items
     * @param context {@link Context}
     * @param errorMessages Optional error messages
     */
    public static void showRelatedProductsError(ProductFragment7 this_progFrag, Context context, long[] productIds, int offset, int loadCount, String[] errorMessages) {
        // The message is built the same way as in showLoadError. On any error the whole related
        // block is hidden until a retry succeeds.
        String message = errorMessages == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", errorMessages);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        this_progFrag.relatedProductsContainer.setVisibility(View.GONE);

        this_progFrag.requestErrorSnackbar = AppUtils.makeSnackbar(this_progFrag.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), BaseTransientBottomBar.LENGTH_INDEFINITE);
        this_progFrag.requestErrorSnackbar.j(AppUtils.getString(R.string.snackbar_retry), v -> {
            // A retry asks for the same slice again, using the offset captured at the time of the
            // original request.
            this_progFrag.loadRelatedProducts(context, productIds, offset, loadCount);
        });
        this_progFrag.requestErrorSnackbar.k();
    }

    /**
     * If the wishlist-icon within a related products item is clicked, it must be added/removed from the wishlist
     * @param product {@link Product}
     */
    @Override
    public void onProductLoaded(Product product) {
        // A tap on the heart of a related item toggles it in the wishlist, and the counters are
        // then refreshed in both the toolbar and the presenter.
        if (wishlist.isInWishlist(product.getId())) {
            wishlist.removeFromWishlist(product.getId());
        }
        else {
            wishlist.addProductToWishlist(product);
        }
        productToolbar.setCounts(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
        reviewsPresenter.updateRange(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
    }

    /**
     * This method is executed if the user clicks on the addToCart button and the OptionsDialog
     * can be shown to set the options and variant
     * @param menuOptionIds Array list of selected options
     */
    public final void showOptionsDialog(ArrayList<String> menuOptionIds) {
        // Only the first option without a matching selected value gets a dialog; the break stops
        // after that one. If every option matches, nothing opens.
        for (Product2.ProductOption productOption : productOptions) {
            if (!ShopUtils.optionMatchesAny(productOption, menuOptionIds)) {
                Product2.ProductOption.OptionValue matchingOption = ShopUtils.findMatchingValue(productOption, menuOptionIds);
                String firstPartialSelection = matchingOption == null ? null : matchingOption.getId();
                ArrayList<SelectableOption> itemList = ShopUtils.buildOptionItems(productOption, firstPartialSelection, productVariants);
                ArrayList<String> matchingOptionIds = new ArrayList<>(menuOptionIds); //make a copy
                // The option's own partial selection is taken out of the copy. This way the value
                // states are worked out only from the other selected options, and the caller's
                // list is not changed.
                matchingOptionIds.remove(firstPartialSelection);
                ShopUtils.updateOptionStates(matchingOptionIds, itemList, productVariants, ShopUtils.filterVariantsByOptions(productVariants, matchingOptionIds), PageType.PRODUCT_PAGE);
                FilterItemsDialog optionsDialog = FilterItemsDialog.newInstance(
                        itemList, productOption.getName(), true, true, false
                );
                optionsDialog.setListener(new ItemSelectionHandler(this, menuOptionIds, firstPartialSelection, productOption, optionsDialog));
                s_2 transaction = new f.n.a.a((f.n.a.k_2) u());
                transaction.g(0, optionsDialog, FilterItemsDialog.class.getSimpleName(), 1);
                transaction.f();
                break;
            }
        }
    }

    @Override
    public void onBackClick() {
        reviewsPresenter.navigateBack();
    }

    @Override
    public void onMenuClick() {
        reviewsPresenter.showHome();
    }

    @Override
    public void onCartClick() {
        reviewsPresenter.showError();
    }

    @Override
    public void onSearchClick() {
        reviewsPresenter.onBackPressed2();
    }

    /**
     * Adds the selected variant with the selected quantity to the shopping cart
     */
    public final void addToCart() {
        ArrayList<Product2.ProductVariant> productVariantList = ShopUtils.filterVariantsByOptions(productVariants, selectedOptionIds);
        // When no variant matches the selection, the cart entry gets an empty variant id and a tax
        // rate of 0.0. When several match, only the first is used.
        String productVariantId = productVariantList == null ? "" : productVariantList.get(0).getId();
        double vatPercentage =  productVariantList == null ? 0.0 : productVariantList.get(0).getTaxRate();

        //If an item alike the product is found
        CartItem storedProduct = wishlist.getShoppingCartItem(loadedProduct.getId(), productVariantId, selectedOptionIds);
        // An existing cart line with the same product, variant and options has its quantity
        // raised. For example, 2 stored plus 3 selected gives 5, instead of a second line being
        // added.
        if (storedProduct != null) {
            //update current shopping cart with additional selectedQuantity
            wishlist.updateShoppingCartQuantity(loadedProduct.getId(), productVariantId, selectedOptionIds, storedProduct.getQuantity() + selectedQuantity, true);
        }
        else {
            //Add a new cart item with the current productOptions
            ArrayList<String> menuOptionValues = ShopUtils.getMatchingValueNames(productOptions, selectedOptionIds);
            wishlist.addModelToShoppingCart(loadedProduct, productVariantId, selectedOptionIds, menuOptionValues, vatPercentage, selectedQuantity);
        }

        //Show a snackbar with actions
        productToolbar.setCounts(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
        reviewsPresenter.updateRange(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
        addedToCartSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_item_added_to_cart), Snackbar.LENGTH_SHORT);
        addedToCartSnackbar.j(AppUtils.getString(R.string.snackbar_open), v -> {
            reviewsPresenter.showError();
        });
        addedToCartSnackbar.k();
    }

    /**
     * This method updates the in stock label only if product stock is shown in app config
     * @param stockState Product stock state
     */
    public final void updateInStockLabel(boolean stockState) {
        // The label is hidden when stock display is off in the config or the product is not in
        // stock. It is shown green only when both allow it.
        if (!AppConfigAccess.isProductShowStock() || !stockState) { //If stock display is disabled in the app config or if product is not in stock
            stockTitle.setVisibility(View.GONE);
            return;
        }
        stockTitle.setTextColor(B().getColor(R.color.colorGreenStock)); //green color
        stockTitle.setText(AppUtils.getString(R.string.in_stock)); //show string 'In stock' from strings.xml
        stockTitle.setVisibility(View.VISIBLE);
    }

    /**
     * @param deliveryTimeFrame {@link Product2.DeliveryTimeFrame} object
     * @param productVariantsList List of {@link Product2.ProductVariant}
     */
    public final void updateStockState(Product2.DeliveryTimeFrame deliveryTimeFrame, ArrayList<Product2.ProductVariant> productVariantsList) {
        // A single variant with stock above 0 is enough for the in-stock message. Backorder is not
        // counted here.
        if (deliveryTimeFrame != null && productVariantsList != null) {
            for (Product2.ProductVariant mainProductVariant : productVariantsList) {
                if (mainProductVariant.getInStock() > 0) {
                    updateStockMessage(deliveryTimeFrame, true);
                    return;
                }
            }
            updateStockMessage(deliveryTimeFrame, false); //show the out of stock message
        }
        else { //If no stock message data is provided
            updateStockMessage(null, false);
        }
    }

    /**
     * @param deliveryTimeFrame {@link Product2.DeliveryTimeFrame} object
     * @param isInStock true or false
     */
    public final void updateStockMessage(Product2.DeliveryTimeFrame deliveryTimeFrame, boolean isInStock) {
        // A message made only of whitespace counts as missing, and the container is hidden.
        if (isInStock && deliveryTimeFrame != null && deliveryTimeFrame.getInStockMessage() != null && !deliveryTimeFrame.getInStockMessage().trim().isEmpty()) {
            deliveryTimeFrameTitle.setText(deliveryTimeFrame.getInStockMessage());
            deliveryTimeFrameContainer.setVisibility(View.VISIBLE);
        }
        else if (!isInStock && deliveryTimeFrame != null && deliveryTimeFrame.getOutOfStockMessage() != null && !deliveryTimeFrame.getOutOfStockMessage().trim().isEmpty()) {
            deliveryTimeFrameTitle.setText(deliveryTimeFrame.getOutOfStockMessage());
            deliveryTimeFrameContainer.setVisibility(View.VISIBLE);
        }
        else {
            deliveryTimeFrameContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the given image URLs in the ViewPager, or an empty page if there are none
     * @param urls List of Image URLs
     */
    public final void setImages(ArrayList<String> urls) {
        productImages.clear();
        // urls must not be null.
        if (!urls.isEmpty()) {
            productImages.addAll(urls);
        }
        else {
            // With no image URLs, one empty entry is added so the pager still shows a single empty
            // page.
            productImages.add("");
        }
        // The adapter holds this same list instance, so it is changed in place and then notified,
        // and the pager returns to the first page.
        imagePagerAdapter.h();
        viewPager.w(0, false);
    }

    /**
     * Shows the image viewer dialog for the given images
     * @param urlList List of Image URLs
     * @param position Selected page of the ViewPager
     */
    @Override
    public void onStringsLoaded(ArrayList<String> urlList, int position) {
        ImageViewerDialog imageViewerDialog = ImageViewerDialog.newInstance(urlList, position);
        imageViewerDialog.setListener(selectedPage -> {
            // The pager jumps, with animation, to the page last shown in the image viewer.
            viewPager.w(selectedPage, true);
        });
        s_2 transaction = new f.n.a.a((f.n.a.k_2) u());
        transaction.g(0, imageViewerDialog, ImageViewerDialog.class.getSimpleName(), 1);
        transaction.f();
    }

    /**
     * Show the updated page state for the selected variant
     * @param selectedVariant Variant to get images from
     * @param retainImagePosition <i>true</i> if the current images should be kept
     */
    @Override
    public void onMenuUpdated(Product2.ProductVariant selectedVariant, boolean retainImagePosition) {
        // With no matching variant, prices show 0, stock is cleared and adding to the cart is
        // disabled.
        if (selectedVariant == null) {
            updatePrices(0.0, 0.0, false);
            updateStockMessage(null, false);
            if (!retainImagePosition) {
                setImages(imageUrls(loadedProduct.getImages()));
            }
            setCartButtonState(addToCartButton, false);
            updateInStockLabel(false);
        }
        else {
            updatePrices(selectedVariant.getOriginalPrice(), selectedVariant.getPrice(), false);
            updateStockMessage(loadedProduct.getDeliveryTimeFrame(), selectedVariant.getInStock() > 0);
            if (!retainImagePosition) {
                if (selectedVariant.getImage() != null) {
                    Uri imageUri = d.b.b.a.a.I(selectedVariant, true);
                    if (imageUri != null) {
                        ArrayList<String> imageUrls = new ArrayList<>(Collections.singletonList(imageUri.toString()));
                        setImages(imageUrls);
                    }
                    else {
                        setImages(imageUrls(loadedProduct.getImages()));
                    }
                }
                else {
                    setImages(imageUrls(loadedProduct.getImages()));
                }
            }
            // A variant on backorder can be added to the cart even with no stock.
            if (selectedVariant.getInStock() > 0 || selectedVariant.isBackorder()) {
                setCartButtonState(addToCartButton, true);
                updateInStockLabel(true);
            }
            else {
                setCartButtonState(addToCartButton, false);
                updateInStockLabel(false);
            }
        }
        // Any change of variant resets the quantity to 1, so the stock limit in the plus handler
        // always starts from a valid value.
        selectedQuantity = 1;
        quantityValue.setText(String.valueOf(1));
        updateQuantityButtons(hostActivity, selectedQuantity);
    }

    /**
     * Forwards the given product ID to the listener
     * @param id ID of the selected item
     */
    @Override
    public void removeProduct(long id) {
        reviewsPresenter.selectItem(id);
    }

    /**
     * Shows the image of the variant matching the selected option IDs while not all options are selected
     * @param previousVariantId Variant ID from before the change
     * @param newVariantId Variant ID after the change
     * @param lastSelectedIds Selected option IDs before the change
     * @param selectedIds Current option IDs of the menu
     * @param selectedMenuValues Names of the selected menu values
     * @param isGroupController if <i>true</i>, the images are not changed
     */
    @Override
    public void onMenuSave(String previousVariantId, String newVariantId, ArrayList<String> lastSelectedIds, ArrayList<String> selectedIds, ArrayList<String> selectedMenuValues, boolean isGroupController) {
        // The gallery only follows a partial selection. Once every option is chosen, or when
        // called as group controller, the images are left to onMenuUpdated.
        if (!isGroupController && !ShopUtils.allOptionsMatch(productOptions, selectedOptionIds)) {
            ArrayList<Product2.ProductVariant> productVariantList = ShopUtils.filterVariantsByOptions(productVariants, selectedIds);
            if (productVariantList != null) {
                // The variant's own image is used when it gives a Uri. Otherwise the full product
                // gallery is shown again.
                if (productVariantList.get(0).getImage() != null) {
                    Uri imageUri = d.b.b.a.a.I(productVariantList.get(0), true);
                    if (imageUri != null) {
                        ArrayList<String> imageUrls = new ArrayList<>(Collections.singletonList(imageUri.toString()));
                        setImages(imageUrls);
                        return;
                    }
                }
                setImages(imageUrls(loadedProduct.getImages()));
            }
        }
    }

    /**
     * Resets the prices, stock state, images and quantity to those of the loaded product
     */
    @Override
    public void onMenuAdd(String menuItemId, String newVariantId, ArrayList<String> deselectedOptionValueIds, ArrayList<String> previousOptionValueIds, ArrayList<String> activeMenuValueIds) {
        // Everything goes back to the product-level values, the way they are after a fresh load.
        updatePrices(loadedProduct.getOriginalPrice(), loadedProduct.getPrice(), loadedProduct.isManyPrices());
        updateStockState(loadedProduct.getDeliveryTimeFrame(), loadedProduct.getVariants());
        setImages(imageUrls(loadedProduct.getImages()));
        setCartButtonState(addToCartButton, !ShopUtils.allVariantsUnavailable(loadedProduct.getVariants()));
        updateInStockLabel(!ShopUtils.allVariantsUnavailable(loadedProduct.getVariants()));
        selectedQuantity = 1;
        quantityValue.setText(String.valueOf(1));
        updateQuantityButtons(hostActivity, selectedQuantity);
    }

    /**
     * @return The loaded Product
     */
    @Override
    public Product2 getProduct() {
        return loadedProduct;
    }
}
