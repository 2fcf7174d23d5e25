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

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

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

/**
 * This fragment shows the full product page of a product.
 * The product is loaded from the server, either by its product id or by its product url.
 */

public class ProductFragment7 extends ProductReviewsFragment implements StringListListener,
        SelectionListener, MenuEditListener, ToolbarView.ToolbarListener {

    public static final String logTag = ProductFragment7.class.getSimpleName();

    public EnterpriseDbHelper wishlist;
    public FragmentActivity hostActivity;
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

    public Call<Product2> productCall;
    public Call<ArrayList<Product>> relatedCall;

    public CoordinatorLayout coordinatorLayout;
    public RelativeLayout parentLayout;
    public ToolbarView productToolbar;
    public ScrollView scrollView;
    public ConstraintLayout viewPagerContainer;
    public ViewPager viewPager;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            productId = savedInstanceState.getLong("productId");
            productUrl = savedInstanceState.getString("productUrl");
            loadedProduct = savedInstanceState.getParcelable("loadedProduct");
            productImages = savedInstanceState.getStringArrayList("productImages");
            // The key is "relatedProductsIds", with "Products" in it, while the field is
            // relatedProductIds. onSaveInstanceState() writes this same spelling, so rename both or neither.
            relatedProductIds = savedInstanceState.getLongArray("relatedProductsIds");
            productOptions = savedInstanceState.getParcelableArrayList("productOptions");
            productVariants = savedInstanceState.getParcelableArrayList("productVariants");
            selectedQuantity = savedInstanceState.getInt("selectedQuantity");
            manuallySelectedVariant = savedInstanceState.getParcelable("manuallySelectedVariant");
            isDescriptionExpanded = savedInstanceState.getBoolean("isDescriptionExpanded");
            loadedRelatedListSize = savedInstanceState.getInt("loadedRelatedProductsListSize");
            // The related products come back from CacheManager using the key saved in onSaveInstanceState(), not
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
            if (getArguments() == null)
                throw new IllegalArgumentException("getArguments() == null");
            productId = getArguments().getLong("productId");
            productUrl = getArguments().getString("productUrl");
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter must already be set by onAttach() before the view is built.
        reviewsPresenter.onProductPageShown();

        View view = inflater.inflate(R.layout.fragment_productpage_14, container, false);

        wishlist = new EnterpriseDbHelper(inflater.getContext());

        ToolbarView.Builder toolbarBuilder = new ToolbarView.Builder();
        toolbarBuilder.setContainer((ViewGroup) view.findViewById(R.id.toolbar_container));
        toolbarBuilder.setScrollOverlapView((ViewGroup) view.findViewById(R.id.productpage_scroll_view));
        toolbarBuilder.setLayoutInflater(inflater);
        toolbarBuilder.setContext(inflater.getContext());
        toolbarBuilder.setStyle(AppSettings.getTopBarProductPageStyle());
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
            if (loadedProduct == null) return;
            if (wishlist.isInWishlist(loadedProduct.getId())) {
                wishlist.removeFromWishlist(loadedProduct.getId());
                likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
                productToolbar.setHeartState(false);
            }
            else {
                wishlist.addModelToWishlist(loadedProduct);
                likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
                productToolbar.setHeartState(true);
            }
            productToolbar.setCounts(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
            reviewsPresenter.updateRange(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
        });
        productToolbar = new ToolbarView(toolbarBuilder);

        if (AppSettings.getProductHeaderStyle() != null) {
            ListHeader.Builder headerBuilder = new ListHeader.Builder();
            headerBuilder.setContainer((ViewGroup) view.findViewById(R.id.page_header_container));
            headerBuilder.setLayoutInflater(inflater);
            headerBuilder.setContext(inflater.getContext());
            headerBuilder.setStyle(AppSettings.getProductHeaderStyle());
            headerBuilder.setListType(ListHeader.HeaderStyle.PRODUCT);
            headerBuilder.setListener(entry -> {
                reviewsPresenter.openPageBlock(entry);
            });
            headerBuilder.setSelectedFilterType(AppUtils.getCustomContent().getHeaderStyleProductPageHeader());
            new ListHeader(headerBuilder);
        }

        // The coordinator layout belongs to the activity, so snackbars are attached outside this
        // fragment's view.
        coordinatorLayout = getActivity().findViewById(R.id.fragment_coordinator_layout);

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

        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(inflater.getContext()));
        addToCartContainer.setBackgroundColor(AppSettings.getBackgroundColor(inflater.getContext()));

        readMoreArrow.setImageResource(FilterUtils.getTriangularDownIcon());
        reviewsNextIcon.setImageResource(FilterUtils.getTriangularRightIcon());
        likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
        shareIcon.setImageResource(FilterUtils.getShareIcon());

        ConstraintSet constraints = new ConstraintSet();
        Strings.applyConstraintLabel(constraints, viewPagerContainer, R.id.view_pager);
        constraints.applyTo(viewPagerContainer);

        saleBadge.setBackgroundColor(AppSettings.getSaleLabelColor(inflater.getContext()));

        pageIndicator.setSelectedColor(AppSettings.getMainColor(inflater.getContext()));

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

        Strings.applyTextViewFont(regular, context, saleBadge);

        Strings.applyTextViewFont(regular, context, brandText);
        productTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.MEDIUM, context));
        stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));

        Strings.applyTextViewFont(semiBold, context, priceFromTitle);
        Strings.applyTextViewFont(semiBold, context, originalPrice);
        Strings.applyTextViewFont(semiBold, context, priceText);
        Strings.applyTextViewFont(regular, context, deliveryTimeFrameTitle);
        Strings.applyButtonFont(semiBold, context, addToCartButton);

        Strings.applyTextViewFont(regular, context, quantityValue);

        Strings.applyTextViewFont(regular, context, readMoreTitle);

        Strings.applyTextViewFont(semiBold, context, reviewsTitle);

        Strings.applyTextViewFont(semiBold, context, relatedTitle);
        Strings.applyTextViewFont(regular, context, relatedSeeAlsoTitle);

        Strings.applyTextViewFont(regular, context, errorMessage);

        updateStockMessage(null, false);

        progressDialog = new LoadingDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The image list is created here and given to the adapter. setImages later changes this
        // same list in place.
        productImages = Strings.setDialogCancelable(progressDialog, true);
        imagePagerAdapter = new ProductImagePagerAdapter(context, productImages, this);
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.setCurrentItem(0,false);
        viewPager.setOffscreenPageLimit(1);

        productOptions = Strings.attachViewPager(pageIndicator, viewPager);
        productVariants = new ArrayList<>();
        selectedOptionIds = new ArrayList<>();

        relatedProducts = new ArrayList<>();
        relatedAdapter = new RelatedProductAdapter(context, relatedProducts, false, AppSettings.getProductImageResizing(), AppSettings.getProductImageRatio(), this);
        relatedRecyclerView.setAdapter(relatedAdapter);
        // Item animations are turned off so that adding and removing the placeholder card does not
        // animate.
        relatedRecyclerView.setItemAnimator(null);
        Strings.setLinearLayout(RecyclerView.HORIZONTAL, false, relatedRecyclerView); // horizontal layout
        DividerStyle dividerStyle = DividerStyle.DIVIDER_2;
        relatedRecyclerView.addItemDecoration(new DividerDecoration(context, dividerStyle.color, dividerStyle.size, dividerStyle.size));
        relatedRecyclerView.addOnScrollListener(new ComparisonScrollListener(this, context));

        updateQuantityButtons(context, selectedQuantity);

        minusIcon.setOnClickListener(v -> {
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
            reviewsPresenter.openBrand(loadedProduct.getBrandId());
        });
        addToCartButton.setOnClickListener(addToCartView -> {
            // The product goes straight to the cart when it has no options, has no variants, or
            // every option already has a selected value. Otherwise the options dialog opens for
            // the first option that has no selection.
            if (productOptions.isEmpty() || productVariants.isEmpty() || FilterUtils.allOptionsMatch(productOptions, selectedOptionIds)) {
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
                likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
                productToolbar.setHeartState(false);
            }
            else {
                wishlist.addModelToWishlist(loadedProduct);
                likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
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
            readMoreArrow.setImageResource(isDescriptionExpanded ? FilterUtils.getTriangularUpIcon() : FilterUtils.getTriangularDownIcon());
        });
        relatedSeeAlsoTitle.setOnClickListener(relatedSeeAlsoTitleView -> {
            if (relatedProductIds != null && relatedProductIds.length > 0) {
                reviewsPresenter.onRelatedProductsClick(relatedProductIds);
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
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
        try {
            // The host activity must implement FilterListener. If it does not, the error is
            // recorded and the cast failure is thrown again with a readable message.
            reviewsPresenter = (FilterListener)getActivity();
        }
        catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity().toString() + " must implement " + FilterListener.class.getSimpleName());
        }
    }

    /**
     * Requests a new load of the product.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The product is requested again on every call, using the stored id and/or url.
        loadProduct(hostActivity, productId, productUrl); //load from productId and/or productUrl
    }

    /**
     * Clears the memory cache of the image loader.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Glide.get(getActivity()).clearMemory();
    }

    /**
     * Cancels the running requests and dismisses the shown snackbars.
     */
    @Override
    public void onPause() {
        super.onPause();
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
            noConnectionSnackbar.dismiss(); //dismiss the 'no connection' snackbar
        }
        if (addedToCartSnackbar != null) {
            addedToCartSnackbar.dismiss(); //dismiss the 'added to cart' snackbar
        }
        if (loadErrorSnackbar != null) {
            loadErrorSnackbar.dismiss(); //dismiss the 'load error' snackbar
        }
        if (requestErrorSnackbar != null) {
            requestErrorSnackbar.dismiss(); //dismiss the 'request error' snackbar
        }
    }

    /**
     * This method clears the reference to the listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // The presenter is cleared here, and onShortLinkCreated checks for null because of it.
        reviewsPresenter = null;
    }

    /**
     * This method saves the class global variables in the instance state.
     * @param outState {@link Bundle}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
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
            noConnectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> {
                loadProduct(context, id, url);
            });
            noConnectionSnackbar.show();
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
        productCall.enqueue(new Callback<Product2>() {
            @Override
            public void onResponse(Call<Product2> call, Response<Product2> response) {
                // When call.isCanceled() is true, the callback stops here, so neither the loaded product
                // nor any view is touched.
                if (call.isCanceled())
                    return;

                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String logMessage = Strings.appendResult(response, Strings.startBuilder("LoadingProduct onResponse, isSuccessful = "));
                if (launchFlags.debugLoggingEnabled)
                    Log.d(logTag, logMessage);

                showContent(ProductFragment7.this); //hide loading animation

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        loadedProduct = response.body(); //save loaded product locally

                        // view_item is logged once per fragment. The flag is saved and restored
                        // with the instance state, so a reload or a recreation does not log it
                        // again.
                        if (!isViewItemAnalyticsSent) {
                            //analytics
                            Bundle params = Strings.createBundleWith("content_type", "product");
                            params.putString("item_id", String.valueOf(loadedProduct.getId()));
                            params.putString("item_name", loadedProduct.getName());
                            params.putString("item_brand", String.valueOf(loadedProduct.getBrandId()));
                            params.putString("item_brand_name", loadedProduct.getBrand());
                            FilterUtils.logAnalyticsEvent(context, "view_item", params);
                            isViewItemAnalyticsSent = true;
                        }

                        // Recently viewed ids are saved only when the home page uses a style other
                        // than RECENTLY_VIEWED_1.
                        if (AppSettings.getRecentlyViewedStyle2() != AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1) {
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
                        if (Strings.setDescriptionText(R.string.read_more, readMoreTitle, loadedProduct, true) == 0) { //If there is no description
                            descriptionWebView.setVisibility(View.GONE);
                            readMoreTitle.setVisibility(View.GONE);
                            readMoreArrow.setVisibility(View.GONE);
                        }
                        else if (loadedProduct.getDescriptionLength(true) > 400) {
                            descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(context, 400, false), "text/html", "UTF-8", null);
                            descriptionWebView.setVisibility(View.VISIBLE);
                            readMoreTitle.setVisibility(View.VISIBLE);
                            readMoreArrow.setVisibility(View.VISIBLE);
                            readMoreArrow.setImageResource(FilterUtils.getTriangularDownIcon());
                        }
                        else {
                            descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(context, 0, false), "text/html", "UTF-8", null);
                            descriptionWebView.setVisibility(View.VISIBLE);
                            readMoreTitle.setVisibility(View.GONE);
                            readMoreArrow.setVisibility(View.GONE);
                        }

                        if (wishlist.isInWishlist(loadedProduct.getId())) {
                            likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
                            productToolbar.setHeartState(true);
                        }
                        else {
                            likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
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
                        relatedAdapter.notifyDataSetChanged();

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
            public void onFailure(Call<Product2> call, Throwable t) {
                if (call.isCanceled())
                    return;

                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String logMessage = Strings.appendMessage(t, Strings.startBuilder("LoadingProduct onFailure "));
                if (launchFlags.errorLoggingEnabled)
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
        loadErrorSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> {
            loadProduct(context, id, url);
        });
        loadErrorSnackbar.show();
    }

    /**
     * Update visual elements with data from the loaded product
     * @param context {@link Context}
     * @param product {@link Product2}
     */
    private void updateUiElements(final Context context, final Product2 product) {
        // Update appropriate toolbar with either the name, brand or both, based on the style setting
        if (AppSettings.getTopBarProductPageStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_20
                || AppSettings.getTopBarProductPageStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_21
                || AppSettings.getTopBarProductPageStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21) {
            productToolbar.setTitle(product.getBrand());
        }
        else {
            productToolbar.setTitleForMode(product.getFullTitle(), product.getName());
        }
        productToolbar.setSubtitle(product.getBrand());

        // If sale label is enabled and the product is on sale, show this
        saleBadge.setVisibility(AppSettings.isProductShowSaleLabel() && product.isSale() ? View.VISIBLE : View.GONE);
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
        setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(product.getVariants()));

        // Update 'In stock' indicator
        updateInStockLabel(!FilterUtils.allVariantsUnavailable(product.getVariants()));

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
            if (FilterUtils.allOptionsSingleValued(product.getOptions(), product.getVariants()) && !AppSettings.isShowDropdownForSingleVariant2()) {
                // First, get the option ids of the sole variant
                ArrayList<String> allSelectedOptionIds = FilterUtils.getSingleValueOptionIds(product.getOptions(), product.getVariants());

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
                    if (FilterUtils.allOptionsMatch(productOptions, selectedOptionIds)) {
                        ArrayList<Product2.ProductVariant> productVariantList = FilterUtils.filterVariantsByOptions(productVariants, selectedOptionIds);
                        // Only the first matching variant is taken.
                        manuallySelectedVariant = productVariantList == null ? null : productVariantList.get(0);
                        onMenuUpdated(manuallySelectedVariant, true);
                    }

                    ArrayList<Product2.ProductVariant> previousVariants = FilterUtils.filterVariantsByOptions(productVariants, previouslySelectedOptionIds);
                    // An empty string stands for "no matching variant" when passed on to
                    // onMenuSave.
                    String previousVariantId = previousVariants == null ? "" : previousVariants.get(0).getId();

                    ArrayList<Product2.ProductVariant> selectedVariants = FilterUtils.filterVariantsByOptions(productVariants, selectedOptionIds);
                    String selectedVariantId = selectedVariants == null ? "" : selectedVariants.get(0).getId();

                    // Use the single valued options to update the gallery image
                    onMenuSave(previousVariantId, selectedVariantId, previouslySelectedOptionIds, selectedOptionIds, FilterUtils.getMatchingValueNames(productOptions, selectedOptionIds), true);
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
    public boolean isInWishlist(long id) {
        return wishlist.isInWishlist(id);
    }

    @Override
    public void onWishlistClick() {
        reviewsPresenter.onProductPageWishlistClick();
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
            minusIcon.setTextColor(ContextCompat.getColor(context, R.color.iconTintNotActive));
            minusIcon.setClickable(false);
        }
        else if (quantity > 1) {
            minusIcon.setTextColor(AppSettings.getRegularIconsColor(context));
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
        if (AppSettings.getDynamicLinkDomain().isEmpty()) {
            Strings.showToast(R.string.error_fdl_domain_missing, context, Toast.LENGTH_SHORT);
            return;
        }
        if (!ApptonizeApplication.NetworkStatus.isConnected()) {
            Strings.showSnackbar(R.string.snackbar_no_connection, coordinatorLayout, Snackbar.LENGTH_LONG);
            return;
        }
        if (loadedProduct == null) {
            return;
        }
        // Nothing is shared when the website URL does not give a Uri.
        final Uri productUri = FilterUtils.buildUri(loadedProduct.getWebsiteUrl(), true);
        if (productUri != null) {
            Uri productImageUri = null;
            if (loadedProduct.getImages() != null && !loadedProduct.getImages().isEmpty()) {
                productImageUri = FilterUtils.buildUri(loadedProduct.getImages().get(0).getImgUrl(), true);
            }

            // Uri.EMPTY is used when the product has no image, because the social image parameter
            // is always set.
            final DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(productUri)
                    .setDomainUriPrefix(AppSettings.getDynamicLinkDomain())
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                    .setIosParameters(new DynamicLink.IosParameters.Builder(AppSettings.getDynamicLinkIosIbi2())
                            .setAppStoreId(AppSettings.getDynamicLinkIosIsi2())
                            .build())
                    .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                            .setTitle(loadedProduct.getFullTitle())
                            .setDescription(loadedProduct.getShortDescription())
                            .setImageUrl(productImageUri == null ? Uri.EMPTY : productImageUri)
                            .build())
                    .buildDynamicLink();

            String dialogTitle = AppUtils.getString(R.string.please_wait);
            String dialogMessage = AppUtils.getString(R.string.creating_short_link);

            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setTitle(dialogTitle);
                progressDialog.setMessage(dialogMessage);
                progressDialog.show();
            }

            Task<ShortDynamicLink> shortLinkTask = FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLongLink(dynamicLink.getUri())
                    .buildShortDynamicLink();

            shortLinkTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, task -> {
                onShortLinkCreated(context, dynamicLink, task);
            });
        }
    }

    public void onShortLinkCreated(Context context, DynamicLink dynamicLinkExporter, Task<ShortDynamicLink> task) {
        // reviewsPresenter is set to null in onDetach(). A short-link result that arrives after that is
        // dropped, without touching the dialog or sharing.
        if (reviewsPresenter == null) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (task.isSuccessful()) {
            Uri shortLink = task.getResult().getShortLink();
            task.getResult().getPreviewLink();
            shareLink(context, shortLink.toString());
        }
        else {
            Toast.makeText(context, AppUtils.getString(R.string.error_creating_short_link), Toast.LENGTH_SHORT).show();
            // If the short link cannot be created, the long dynamic link is shared instead, after
            // an error toast.
            shareLink(context, dynamicLinkExporter.getUri().toString());
        }
    }

    public final void shareLink(Context context, String url) {
        // The share event is logged only when a product is loaded. The intent is sent either way.
        if (loadedProduct != null) {
            Bundle params = new Bundle();
            params.putString("content_type", "product");
            params.putString("item_id", String.valueOf(loadedProduct.getId()));
            params.putString("item_name", loadedProduct.getName());
            FilterUtils.logAnalyticsEvent(context, "share", params);
        }

        Intent shareLinkIntent = new Intent(Intent.ACTION_SEND);

        shareLinkIntent.setType("text/plain");
        shareLinkIntent.putExtra(Intent.EXTRA_TEXT, url);

        // A chooser is always shown, so the user picks the target app every time.
        Intent shareIntent = Intent.createChooser(shareLinkIntent, AppUtils.getString(R.string.share_with));
        startActivity(shareIntent);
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
            noConnectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> {
                loadRelatedProducts(context, productIds, offset, loadCount);
            });
            noConnectionSnackbar.show();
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
            Strings.recordJsonError(e);
        }

        // The request body is JSON of the form {"ids":[...]}.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), idsJson.toString());

        relatedCall = AppUtils.getShopApi(false).getProductsByIds(requestBody);

        relatedCall.enqueue(new Callback<ArrayList<Product>>() {
            @Override
            public void onResponse(Call<ArrayList<Product>> call, Response<ArrayList<Product>> response) {
                // When call.isCanceled() is true, nothing is changed, and isRelatedLoading is left as onPause()
                // set it.
                if (call.isCanceled())
                    return;

                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String logMessage = Strings.appendResult(response, Strings.startBuilder("LoadingRelatedProducts onResponse, isSuccessful = "));
                if (launchFlags.debugLoggingEnabled)
                    Log.d(logTag, logMessage);

                isRelatedLoading = false;
                // Remove the loading card, or hide the loading animation
                if (!relatedProducts.isEmpty()) {
                    relatedRecyclerView.post(() -> {
                        // This removes the trailing placeholder added before the request. The
                        // removal is notified at the old last index, which equals the new size.
                        Strings.removeAt(relatedProducts, -1);
                        relatedAdapter.notifyItemRemoved(relatedProducts.size());
                    });
                }
                else {
                    showContent(ProductFragment7.this);
                }

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The offset moves forward by loadCount whether or not the server returned
                        // that many items. With 23 ids and a page size of 10, the offset goes 0,
                        // 10, 20, 30, and the list counts as finished once 30 >= 23.
                        isRelatedListFinished = (relatedLoadingOffset += loadCount) >= productIds.length;
                        // This counts the items already shown plus the new page. The new page is
                        // added later, in the posted onRelatedProductsLoaded call.
                        loadedRelatedListSize = relatedProducts.size() + response.body().size();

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
            public void onFailure(Call<ArrayList<Product>> call, Throwable t) {
                if (call.isCanceled())
                    return;

                LaunchFlags launchFlags = LaunchFlags.getInstance();
                String logMessage = Strings.appendMessage(t, Strings.startBuilder("LoadingRelatedProducts onFailure "));
                if (launchFlags.errorLoggingEnabled)
                    Log.e(logTag, logMessage);

                isRelatedLoading = false;
                if (!relatedProducts.isEmpty()) {
                    relatedRecyclerView.post(() -> {
                        Strings.removeAt(relatedProducts, -1);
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
            public void onRelatedProductsLoaded(Response<ArrayList<Product>> response) {
                relatedProducts.addAll(response.body());
                relatedAdapter.notifyDataSetChanged();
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
    public static void showRelatedProductsError(ProductFragment7 fragment, Context context, long[] productIds, int offset, int loadCount, String[] errorMessages) {
        // The message is built the same way as in showLoadError. On any error the whole related
        // block is hidden until a retry succeeds.
        String message = errorMessages == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", errorMessages);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        fragment.relatedProductsContainer.setVisibility(View.GONE);

        fragment.requestErrorSnackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), BaseTransientBottomBar.LENGTH_INDEFINITE);
        fragment.requestErrorSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), v -> {
            // A retry asks for the same slice again, using the offset captured at the time of the
            // original request.
            fragment.loadRelatedProducts(context, productIds, offset, loadCount);
        });
        fragment.requestErrorSnackbar.show();
    }

    /**
     * If the wishlist-icon within a related products item is clicked, it must be added/removed from the wishlist
     * @param product {@link Product}
     */
    @Override
    public void toggleWishlist(Product product) {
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
            if (!FilterUtils.optionMatchesAny(productOption, menuOptionIds)) {
                Product2.ProductOption.OptionValue matchingOption = FilterUtils.findMatchingValue(productOption, menuOptionIds);
                String firstPartialSelection = matchingOption == null ? null : matchingOption.getId();
                ArrayList<SelectableOption> itemList = FilterUtils.buildOptionItems(productOption, firstPartialSelection, productVariants);
                ArrayList<String> matchingOptionIds = new ArrayList<>(menuOptionIds); //make a copy
                // The option's own partial selection is taken out of the copy. This way the value
                // states are worked out only from the other selected options, and the caller's
                // list is not changed.
                matchingOptionIds.remove(firstPartialSelection);
                FilterUtils.updateOptionStates(matchingOptionIds, itemList, productVariants, FilterUtils.filterVariantsByOptions(productVariants, matchingOptionIds), PageType.PRODUCT_PAGE);
                FilterItemsDialog optionsDialog = FilterItemsDialog.newInstance(
                        itemList, productOption.getName(), true, true, false
                );
                optionsDialog.listener = new ItemSelectionHandler(this, menuOptionIds, firstPartialSelection, productOption, optionsDialog);
                optionsDialog.show(getParentFragmentManager(), FilterItemsDialog.class.getSimpleName());
                break;
            }
        }
    }

    @Override
    public void onBackClick() {
        reviewsPresenter.onProductPageBack();
    }

    @Override
    public void onMenuClick() {
        reviewsPresenter.onProductsMenuClick();
    }

    @Override
    public void onCartClick() {
        reviewsPresenter.onProductPageCartClick();
    }

    @Override
    public void onSearchClick() {
        reviewsPresenter.onProductPageSearchClick();
    }

    /**
     * Adds the selected variant with the selected quantity to the shopping cart
     */
    public final void addToCart() {
        ArrayList<Product2.ProductVariant> productVariantList = FilterUtils.filterVariantsByOptions(productVariants, selectedOptionIds);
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
            ArrayList<String> menuOptionValues = FilterUtils.getMatchingValueNames(productOptions, selectedOptionIds);
            wishlist.addModelToShoppingCart(loadedProduct, productVariantId, selectedOptionIds, menuOptionValues, vatPercentage, selectedQuantity);
        }

        //Show a snackbar with actions
        productToolbar.setCounts(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
        reviewsPresenter.updateRange(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
        addedToCartSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_item_added_to_cart), Snackbar.LENGTH_SHORT);
        addedToCartSnackbar.setAction(AppUtils.getString(R.string.snackbar_open), v -> {
            reviewsPresenter.onProductPageCartClick();
        });
        addedToCartSnackbar.show();
    }

    /**
     * This method updates the in stock label only if product stock is shown in app config
     * @param stockState Product stock state
     */
    public final void updateInStockLabel(boolean stockState) {
        // The label is hidden when stock display is off in the config or the product is not in
        // stock. It is shown green only when both allow it.
        if (!AppSettings.isProductShowStock() || !stockState) { //If stock display is disabled in the app config or if product is not in stock
            stockTitle.setVisibility(View.GONE);
            return;
        }
        stockTitle.setTextColor(getResources().getColor(R.color.colorGreenStock)); //green color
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
        imagePagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    /**
     * Shows the image viewer dialog for the given images
     * @param urlList List of Image URLs
     * @param position Selected page of the ViewPager
     */
    @Override
    public void onImageClick(ArrayList<String> urlList, int position) {
        ImageViewerDialog imageViewerDialog = ImageViewerDialog.newInstance(urlList, position);
        imageViewerDialog.listener = selectedPage -> {
            // The pager jumps, with animation, to the page last shown in the image viewer.
            viewPager.setCurrentItem(selectedPage, true);
        };
        imageViewerDialog.show(getParentFragmentManager(), ImageViewerDialog.class.getSimpleName());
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
                    Uri imageUri = Strings.getImageUri(selectedVariant, true);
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
    public void openProduct(long id) {
        reviewsPresenter.openProduct(id);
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
        if (!isGroupController && !FilterUtils.allOptionsMatch(productOptions, selectedOptionIds)) {
            ArrayList<Product2.ProductVariant> productVariantList = FilterUtils.filterVariantsByOptions(productVariants, selectedIds);
            if (productVariantList != null) {
                // The variant's own image is used when it gives a Uri. Otherwise the full product
                // gallery is shown again.
                if (productVariantList.get(0).getImage() != null) {
                    Uri imageUri = Strings.getImageUri(productVariantList.get(0), true);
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
        setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(loadedProduct.getVariants()));
        updateInStockLabel(!FilterUtils.allVariantsUnavailable(loadedProduct.getVariants()));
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
