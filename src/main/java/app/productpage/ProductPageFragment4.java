/*
 * Shows one shop product: each onResume fetches it by id or URL and then fills the toolbar, title,
 * prices, image pager, option list, description, wishlist heart and cart button from the response.
 * A non-empty related-id list starts a second request for related products, taken in slices of
 * ids. The options adapter calls back into onMenuUpdated, onMenuSave and onMenuAdd, which change
 * prices, images and the cart button as the shopper picks values. Cart and wishlist changes go
 * through an EnterpriseDbHelper, and each change pushes new counts to the toolbar and to the host
 * activity, which also receives navigation requests through FilterListener. Loaded state goes into
 * the saved-instance Bundle, with the related list kept in CacheManager under a random key.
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
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.rd.PageIndicatorView;

import app.ui.Strings;

import n.a.a.b.d.listeners.FilterListener;
import n.a.a.b.d.listeners.MenuEditListener;
import n.a.a.b.d.listeners.SelectionListener;
import n.a.a.b.d.listeners.StringListListener;
import app.model.cart.CartItem;
import shop.model.AppConfig;
import shop.model.ErrorResponse;
import shop.model.Product;
import shop.model.Product2;
import app.product.options.PageType;
import app.product.options.ProductImagePagerAdapter;
import app.product.options.ProductOptionAdapter;
import app.product.options.RelatedProductAdapter;
import app.ui.screens.ImageViewerDialog;
import app.ui.screens.productpage.base.ProductReviewsFragment;
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;
import app.shopping.ui.dialog.LoadingDialog;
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

public class ProductPageFragment4 extends ProductReviewsFragment implements StringListListener, SelectionListener, MenuEditListener, ToolbarView.ToolbarListener {
    public static final String TAG = ProductPageFragment4.class.getSimpleName();

    /**
     * Product id from the arguments or the saved state; loadProduct uses it only when it is above
     * 0, otherwise it falls back to productUrl.
     */
    public long productId;
    public String productUrl;
    public Product2 loadedProduct;
    public ArrayList<String> productImages;
    /**
     * Full list of related ids from the loaded product; loadRelatedProducts reads a window of it
     * starting at relatedOffset.
     */
    public long[] relatedProductsIds;
    public ArrayList<Product2.ProductOption> productOptions;
    public ArrayList<Product2.ProductVariant> productVariants;
    public ArrayList<Product> relatedProducts;
    /**
     * Created in onCreateView, so cart and wishlist calls need to come after the view exists.
     */
    public EnterpriseDbHelper cartManager;

    public FragmentActivity hostActivity;
    public FilterListener filterListener;
    public ToolbarView toolbarHelper;
    /**
     * Kept so onPause can cancel the request; the callbacks check isCanceled and ignore anything
     * that arrives after that.
     */
    public Call<Product2> productCall;
    public Call<ArrayList<Product>> relatedProductsCall;
    public Snackbar connectionSnackbar;
    public Snackbar cartSnackbar;
    public Snackbar retrySnackbar;
    public Snackbar errorSnackbar;

    public CoordinatorLayout coordinatorLayout;
    public RelativeLayout parentLayout;
    public ScrollView scrollView;
    public ConstraintLayout viewPagerContainer;
    public ViewPager viewPager;
    public PageIndicatorView dotsIndicator;
    public ProductImagePagerAdapter imageAdapter;
    public TextView titleView;
    public TextView originalPriceView;
    public TextView priceView;
    public RecyclerView optionsRecycler;
    public ProductOptionAdapter optionsAdapter;
    public Button addToCartButton;
    public WebView descriptionWebView;
    public TextView readMoreView;
    public FrameLayout likeContainer;
    public ImageView likeIcon;
    public TextView reviewsTitle;
    public ImageView reviewsNextIcon;
    public LinearLayout relatedContainer;
    public TextView relatedTitle;
    public RecyclerView relatedRecycler;
    public RelatedProductAdapter relatedAdapter;
    public TextView errorView;
    public ProgressBar progressBar;
    public LoadingDialog progressDialog;

    public boolean isDescriptionExpanded = false;
    /**
     * Set when a related response arrives: the list size at that moment plus the number of items
     * returned.
     */
    public int loadedRelatedSize = 0;
    /**
     * Index in relatedProductsIds where the next related request begins; each successful response
     * moves it forward by that request's limit.
     */
    public int relatedOffset = 0;
    /**
     * True while a related request is in flight. onPause clears it when it cancels the call, so a
     * later load is not blocked.
     */
    public boolean isRelatedLoading = false;
    public boolean isRelatedFinished = false;

    /**
     * Makes sure the view_item analytics event goes out only once per product page, even though
     * onResume reloads the product on every resume and the flag survives recreation.
     */
    public boolean isAnalyticsViewItemSent = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        hostActivity = getActivity();

        try {
            // The same host activity is stored both as the superclass's reviewsPresenter and as
            // filterListener. If the cast fails, the error is recorded and then thrown again with
            // a message naming the interface the activity lacks.
            reviewsPresenter = filterListener = (FilterListener) getActivity();
        }
        catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity().toString() + " must implement " + FilterListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved Bundle is the source for the id and URL. Otherwise the fragment
        // arguments are, and those must exist; a missing arguments Bundle throws at once.
        if (savedInstanceState != null) {
            productId = savedInstanceState.getLong("productId");
            productUrl = savedInstanceState.getString("productUrl");

            loadedProduct = savedInstanceState.getParcelable("loadedProduct");

            productImages = savedInstanceState.getStringArrayList("productImages");
            relatedProductsIds = savedInstanceState.getLongArray("relatedProductsIds");
            productOptions = savedInstanceState.getParcelableArrayList("productOptions");
            productVariants = savedInstanceState.getParcelableArrayList("productVariants");

            isDescriptionExpanded = savedInstanceState.getBoolean("isDescriptionExpanded");

            loadedRelatedSize = savedInstanceState.getInt("loadedRelatedProductsListSize");
            // The related list is not stored in the Bundle. Only its key is, and the list is read
            // back from CacheManager using the UUID written in onSaveInstanceState.
            relatedProducts = CacheManager.loadList(savedInstanceState.getString("loadedRelatedProducts-uuid"), Product.CREATOR);
            relatedOffset = savedInstanceState.getInt("relatedProductsLoadingOffset");
            isRelatedLoading = savedInstanceState.getBoolean("isRelatedProductsLoading");
            isRelatedFinished = savedInstanceState.getBoolean("isRelatedProductsListFinished");

            isAnalyticsViewItemSent = savedInstanceState.getBoolean("isFirebaseAnalyticsViewItemSent");
        }
        else {
            if (getArguments() == null) {
                throw new IllegalArgumentException("getArguments() == null");
            }

            productId = getArguments().getLong("productId");
            productUrl = getArguments().getString("productUrl");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tells the host the product page is now showing before any view work happens.
        filterListener.onProductPageShown();

        View view = inflater.inflate(R.layout.fragment_productpage_6, container, false);

        // Made here from the inflater's context; the toolbar counts just below read from it at
        // once.
        cartManager = new EnterpriseDbHelper(inflater.getContext());

        ToolbarView.Builder builder = new ToolbarView.Builder();
        builder.container = view.findViewById(R.id.toolbar_container);
        builder.contentView = view.findViewById(R.id.productpage_scroll_view);
        builder.inflater = inflater;
        builder.context = inflater.getContext();
        builder.type = AppSettings.getTopBarProductPageStyle();
        builder.mode = ToolbarView.ToolbarMode.PRODUCT;
        builder.wishlistCount = cartManager.getWishlistCount();
        builder.cartCount = cartManager.getShoppingCartCount();
        builder.listener = this;
        // A long press on the toolbar starts the dynamic-link share flow.
        builder.longClickListener = () -> shareProduct(inflater);
        // Toolbar heart: it does nothing until a product has loaded. Otherwise it toggles the
        // product in the wishlist and keeps the page heart and the toolbar heart in the same
        // state.
        builder.heartListener = () -> {
            if (loadedProduct == null) {
                return;
            }

            if (cartManager.isInWishlist(loadedProduct.getId())) {
                cartManager.removeFromWishlist(loadedProduct.getId());
                likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
                toolbarHelper.setHeartState(false);
            }
            else {
                cartManager.addModelToWishlist(loadedProduct);
                likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
                toolbarHelper.setHeartState(true);
            }

            // After each wishlist change, the new wishlist and cart counts go to both the toolbar
            // and the host activity.
            toolbarHelper.setCounts(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());
            filterListener.updateRange(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());
        };

        toolbarHelper = new ToolbarView(builder);

        // The extra page header is built only when a product header style is configured; its item
        // clicks go to the host's openPageBlock.
        if (AppSettings.getProductHeaderStyle() != null) {
            ListHeader.Builder headerBuilder = new ListHeader.Builder();
            headerBuilder.parent = view.findViewById(R.id.page_header_container);
            headerBuilder.inflater = inflater;
            headerBuilder.context = inflater.getContext();
            headerBuilder.type = AppSettings.getProductHeaderStyle();
            headerBuilder.style = ListHeader.HeaderStyle.PRODUCT;
            headerBuilder.listener = item -> filterListener.openPageBlock(item);
            headerBuilder.item = AppUtils.getCustomContent().getHeaderStyleProductPageHeader();

            new ListHeader(headerBuilder);
        }

        // Taken from the activity, not from this fragment's view. Every snackbar in this class is
        // anchored to that coordinator layout.
        coordinatorLayout = getActivity().findViewById(R.id.fragment_coordinator_layout);
        parentLayout = view.findViewById(R.id.parent_layout);
        scrollView = view.findViewById(R.id.productpage_scroll_view);
        viewPagerContainer = view.findViewById(R.id.view_pager_container);
        viewPager = view.findViewById(R.id.view_pager);
        dotsIndicator = view.findViewById(R.id.view_pager_dots_indicator);
        titleView = view.findViewById(R.id.product_title);
        originalPriceView = view.findViewById(R.id.original_price);
        priceView = view.findViewById(R.id.price);
        optionsRecycler = view.findViewById(R.id.product_options_recyclerview);
        addToCartButton = view.findViewById(R.id.add_to_cart);
        descriptionWebView = view.findViewById(R.id.description_web_view);
        readMoreView = view.findViewById(R.id.read_more_title);
        likeContainer = view.findViewById(R.id.like_icon_container);
        likeIcon = view.findViewById(R.id.like_icon);
        reviewsTitle = view.findViewById(R.id.customer_reviews_title);
        reviewsNextIcon = view.findViewById(R.id.customer_reviews_next_icon);
        relatedContainer = view.findViewById(R.id.related_products_container);
        relatedTitle = view.findViewById(R.id.related_title);
        relatedRecycler = view.findViewById(R.id.related_recyclerview);
        errorView = view.findViewById(R.id.error_message);
        progressBar = view.findViewById(R.id.progress_bar);

        Context context = inflater.getContext();

        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));

        reviewsNextIcon.setImageResource(FilterUtils.getTriangularRightIcon());
        likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());

        ConstraintSet constraintSet = new ConstraintSet();
        Strings.constrainTo(constraintSet, viewPagerContainer, R.id.view_pager);
        constraintSet.applyTo(viewPagerContainer);

        dotsIndicator.setSelectedColor(AppSettings.getMainColor(context));

        Context fontContext = inflater.getContext();
        FontManager.FontWeight regularWeight = FontManager.FontWeight.REGULAR;
        FontManager.FontWeight semiBoldWeight = FontManager.FontWeight.SEMI_BOLD;

        relatedTitle.setText(AppUtils.getString(R.string.also_viewed));
        readMoreView.setText(AppUtils.getString(R.string.read_more));
        reviewsTitle.setText(AppUtils.getString(R.string.customer_reviews));

        // The cart button starts out available. setupView and the option callbacks then set it
        // from variant availability.
        setCartButtonState(addToCartButton, true);

        Strings.applyFont(semiBoldWeight, fontContext, titleView);
        Strings.applyFont(regularWeight, fontContext, originalPriceView);
        Strings.applyFont(semiBoldWeight, fontContext, priceView);
        Strings.applyButtonFont(semiBoldWeight, fontContext, addToCartButton);
        Strings.applyFont(semiBoldWeight, fontContext, readMoreView);
        Strings.applyFont(semiBoldWeight, fontContext, reviewsTitle);
        Strings.applyFont(semiBoldWeight, fontContext, relatedTitle);

        errorView.setTypeface(FontManager.getInstance().getTypeface(regularWeight, fontContext));

        progressDialog = new LoadingDialog(fontContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Create view pager
        productImages = Strings.createImageList(progressDialog, true);

        // The adapter is handed the productImages list itself. setImages only clears and refills
        // that same list and then notifies, so the field must not be pointed at a new list once
        // this adapter exists.
        imageAdapter = new ProductImagePagerAdapter(fontContext, productImages, this);
        viewPager.setAdapter(imageAdapter);
        // Starts on the first image without animation; setImages resets to page 0 the same way
        // after each change.
        viewPager.setCurrentItem(0, false);
        viewPager.setOffscreenPageLimit(1);

        // Create option list
        productOptions = Strings.createOptionList(dotsIndicator, viewPager);
        // Both lists are shared with optionsAdapter. setupView clears and refills them in place,
        // so the adapter and addToCart see the same options and variants.
        productVariants = new ArrayList<>();

        optionsAdapter = new ProductOptionAdapter(hostActivity.getSupportFragmentManager(), productOptions, productVariants, PageType.PRODUCT_PAGE, this);
        optionsRecycler.setAdapter(optionsAdapter);
        // The item animator is turned off so that refreshing the option rows does not animate.
        optionsRecycler.setItemAnimator(null);
        Strings.setLinearLayout(RecyclerView.VERTICAL, false, optionsRecycler);
        optionsRecycler.setNestedScrollingEnabled(false);

        // Create related product list
        DividerStyle relatedDividerStyle = DividerStyle.DIVIDER_3;

        // Shared with relatedAdapter. loadRelatedProducts adds a trailing null entry to it as a
        // loading row while more items are fetched.
        relatedProducts = Strings.createRelatedList(optionsRecycler, new DividerDecoration(fontContext, relatedDividerStyle.color, relatedDividerStyle.size, relatedDividerStyle.size));
        relatedAdapter = new RelatedProductAdapter(fontContext, relatedProducts, false, AppSettings.getProductImageResizing(), AppSettings.getProductImageRatio(), this);
        relatedRecycler.setAdapter(relatedAdapter);
        relatedRecycler.setItemAnimator(null);
        Strings.setLinearLayout(RecyclerView.HORIZONTAL, false, relatedRecycler);

        DividerStyle relatedRecyclerDividerStyle = DividerStyle.DIVIDER_2;
        relatedRecycler.addItemDecoration(new DividerDecoration(fontContext, relatedRecyclerDividerStyle.color, relatedRecyclerDividerStyle.size, relatedRecyclerDividerStyle.size));
        // The scroll listener receives this fragment and the context.
        relatedRecycler.addOnScrollListener(new BrandScrollListener(this, fontContext));

        // Button listeners
        addToCartButton.setOnClickListener(v -> addToCart(fontContext, v));

        // Switches between the full description (limit argument 0) and the shortened one (the same
        // 200 that setupView uses as its length threshold), and changes the link text to read less
        // or read more.
        readMoreView.setOnClickListener(v -> {
            isDescriptionExpanded = !isDescriptionExpanded;

            if (isDescriptionExpanded) {
                descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(fontContext, 0, true), "text/html", "UTF-8", null);
                readMoreView.setText(AppUtils.getString(R.string.read_less));
            }
            else {
                descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(fontContext, 200, true), "text/html", "UTF-8", null);
                descriptionWebView.setVisibility(View.VISIBLE);
                readMoreView.setVisibility(View.VISIBLE);
                readMoreView.setText(AppUtils.getString(R.string.read_more));
            }
        });

        // Page heart: toggles the loaded product in the wishlist and then keeps the toolbar heart
        // and both counts in step, the same way the toolbar heart does.
        likeContainer.setOnClickListener(v -> {
            if (cartManager.isInWishlist(loadedProduct.getId())) {
                cartManager.removeFromWishlist(loadedProduct.getId());
                likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
                toolbarHelper.setHeartState(false);
            }
            else {
                cartManager.addModelToWishlist(loadedProduct);
                likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
                toolbarHelper.setHeartState(true);
            }

            toolbarHelper.setCounts(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());
            filterListener.updateRange(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());
        });

        // Sends the current counts to the host as soon as the view is built, before any product
        // data arrives.
        filterListener.updateRange(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The product is requested again every time onResume() runs, which reloads the page.
        loadProduct(hostActivity, productId, productUrl);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both network calls are cancelled here. The callbacks then return early because
        // isCanceled is true, so no view is touched after pausing.
        if (productCall != null) {
            productCall.cancel();
        }

        if (relatedProductsCall != null) {
            relatedProductsCall.cancel();
            isRelatedLoading = false;
        }

        // All snackbars are dismissed so that their retry actions cannot start requests while the
        // page is paused.
        if (connectionSnackbar != null) {
            connectionSnackbar.dismiss();
        }

        if (cartSnackbar != null) {
            cartSnackbar.dismiss();
        }

        if (retrySnackbar != null) {
            retrySnackbar.dismiss();
        }

        if (errorSnackbar != null) {
            errorSnackbar.dismiss();
        }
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

        outState.putInt("loadedRelatedProductsListSize", loadedRelatedSize);
        // A new random key is made on every save and the related list is stored in CacheManager
        // under it. onCreate reads it back with the same key.
        outState.putString("loadedRelatedProducts-uuid", UUID.randomUUID().toString());
        CacheManager.saveList(outState.getString("loadedRelatedProducts-uuid"), relatedProducts);
        outState.putInt("relatedProductsLoadingOffset", relatedOffset);
        outState.putBoolean("isRelatedProductsLoading", isRelatedLoading);
        outState.putBoolean("isRelatedProductsListFinished", isRelatedFinished);

        outState.putBoolean("isFirebaseAnalyticsViewItemSent", isAnalyticsViewItemSent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears Glide's in-memory image cache when the fragment is destroyed.
        Glide.get(getActivity()).clearMemory();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the host reference here is what onShortLinkCreated checks, so a late share
        // result does nothing after detach.
        filterListener = null;
    }

    @Override
    public void onImageClick(ArrayList<String> images, int position) {
        ImageViewerDialog imageViewerDialog = ImageViewerDialog.newInstance(images, position);
        // When the shopper moves to another image in the full-screen viewer, the page's pager
        // follows to that same position.
        imageViewerDialog.listener = image -> viewPager.setCurrentItem(image, true);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(imageViewerDialog, ImageViewerDialog.class.getSimpleName());
        ft.commit();
    }

    @Override
    public boolean isInWishlist(long id) {
        return cartManager.isInWishlist(id);
    }

    @Override
    public void toggleWishlist(Product relatedProduct) {
        // For related items the wishlist entry is built from the lighter Product model through
        // addProductToWishlist, while the page's own product uses addModelToWishlist.
        if (cartManager.isInWishlist(relatedProduct.getId())) {
            cartManager.removeFromWishlist(relatedProduct.getId());
        }
        else {
            cartManager.addProductToWishlist(relatedProduct);
        }

        toolbarHelper.setCounts(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());
        filterListener.updateRange(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());
    }

    @Override
    public void openProduct(long id) {
        filterListener.openProduct(id);
    }

    @Override
    public void onMenuUpdated(Product2.ProductVariant variant, boolean initLoad) {
        // No matching variant: both prices go to 0 and the cart button is turned off. setPrices
        // hides the original price when it is 0.
        if (variant == null) {
            setPrices(0, 0);

            // Image swaps are skipped while the options first load, so the product's own images
            // stay in place.
            if (!initLoad) {
                setImages(imageUrls(loadedProduct.getImages()));
            }

            setCartButtonState(addToCartButton, false);
        }
        else {
            setPrices(variant.getOriginalPrice(), variant.getPrice());

            if (!initLoad) {
                // A variant image is used as the only pager entry when it resolves to a URI. If
                // there is no image or no URI, the pager goes back to the product's full image
                // list.
                if (variant.getImage() != null) {
                    Uri imageUri = Strings.getVariantUri(variant, true);

                    if (imageUri != null) {
                        setImages(new ArrayList<>(Collections.singletonList(imageUri.toString())));
                    }
                    else {
                        setImages(imageUrls(loadedProduct.getImages()));
                    }
                }
                else {
                    setImages(imageUrls(loadedProduct.getImages()));
                }
            }

            // The cart stays available when the variant has stock above zero or allows backorder.
            // For example, 0 in stock with backorder enabled still counts as available.
            if (variant.getInStock() > 0 || variant.isBackorder()) {
                setCartButtonState(addToCartButton, true);
            }
            else {
                setCartButtonState(addToCartButton, false);
            }
        }
    }

    @Override
    public void onMenuSave(String title, String price, ArrayList<String> titleList, ArrayList<String> priceList, ArrayList<String> options, boolean initLoad) {
        // Only reacts after the first load, and only while the selection is still incomplete. It
        // then shows the image of the first variant that matches the values picked so far.
        if (!initLoad) {
            if (!optionsAdapter.isSelectionComplete()) {
                ArrayList<Product2.ProductVariant> variants = FilterUtils.filterVariantsByOptions(optionsAdapter.productOptions, priceList);

                if (variants != null) {
                    if (variants.get(0).getImage() != null) {
                        Uri imageUri = Strings.getVariantUri(variants.get(0), true);

                        if (imageUri != null) {
                            setImages(new ArrayList<>(Collections.singletonList(imageUri.toString())));
                        }
                        else {
                            setImages(imageUrls(loadedProduct.getImages()));
                        }
                    }
                    else {
                        setImages(imageUrls(loadedProduct.getImages()));
                    }
                }
            }
        }
    }

    @Override
    public void onMenuAdd(String title, String price, ArrayList<String> titleList, ArrayList<String> priceList, ArrayList<String> options) {
        // Puts the product-level prices and images back, and enables the cart only if at least one
        // variant is still available.
        setPrices(loadedProduct.getOriginalPrice(), loadedProduct.getPrice());
        setImages(imageUrls(loadedProduct.getImages()));

        setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(loadedProduct.getVariants()));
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
    public void onBackClick() {
        filterListener.onProductPageBack();
    }

    @Override
    public void onCartClick() {
        filterListener.onProductPageCartClick();
    }

    @Override
    public Product2 getProduct() {
        return loadedProduct;
    }

    public final void loadProduct(final Context context, final Long productId, final String productUrl) {
        // Offline: no request is made. Instead an indefinite snackbar offers a retry with the same
        // id and URL.
        if (!ApptonizeApplication.NetworkState.isOnline()) {
            connectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE)
                    .setAction(AppUtils.getString(R.string.snackbar_retry), view -> loadProduct(context, productId, productUrl));
            connectionSnackbar.show();
        }
        else {
            showProgress();

            ShopApi api = AppUtils.getShopApi(false);

            // The id is preferred. A null or zero id falls back to the URL, and if the URL is also
            // null the error view is shown right away with no request.
            if (productId != null && productId > 0) {
                productCall = api.getProductById(productId);
            }
            else {
                if (productUrl != null) {
                    productCall = api.getProductByUrl(productUrl);
                }
                else {
                    showLoadError(context, productId, productUrl, null);
                    return;
                }
            }

            productCall.enqueue(new Callback<Product2>() {
                @Override
                public void onResponse(Call<Product2> call, Response<Product2> response) {
                    // Calls are cancelled in onPause(). Returning here keeps a late response from
                    // touching views or state after that point.
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags launchFlags = LaunchFlags.getInstance();
                    String message = Strings.appendResponse(response, Strings.newMessage("LoadingProduct onResponse, isSuccessful = "));
                    if (launchFlags.debugLoggingEnabled) {
                        Log.d(TAG, message);
                    }

                    // The spinner is hidden before the body is checked, so that on failure the
                    // error view set by showLoadError is what stays on screen.
                    hideProgress();

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            loadedProduct = response.body();

                            if (!isAnalyticsViewItemSent) {
                                // Sends the analytics item fields once, then sets the flag so that
                                // later resumes, which reload the product, do not send it again.
                                Bundle analyticsParams = Strings.bundleOf("content_type", "product");
                                analyticsParams.putString("item_id", String.valueOf(loadedProduct.getId()));
                                analyticsParams.putString("item_name", loadedProduct.getName());
                                analyticsParams.putString("item_brand", String.valueOf(loadedProduct.getBrandId()));
                                analyticsParams.putString("item_brand_name", loadedProduct.getBrand());

                                FilterUtils.logAnalyticsEvent(context, "view_item", analyticsParams);
                                isAnalyticsViewItemSent = true;
                            }

                            // The product id is saved to recently viewed for every recently-viewed
                            // style except RECENTLY_VIEWED_1.
                            if (AppSettings.getRecentlyViewedStyle2() != AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1) {
                                cartManager.saveRecentlyViewed(loadedProduct.getId());
                            }

                            setupView(context, loadedProduct);
                        }
                        else {
                            showLoadError(context, productId, productUrl, null);
                        }
                    }
                    else {
                        // On an error status, the server's error messages are parsed and shown
                        // joined in the error view.
                        ErrorResponse errorResponse = AppUtils.parseError(response);
                        showLoadError(context, productId, productUrl, errorResponse.getErrorMessage());
                    }
                }

                @Override
                public void onFailure(Call<Product2> call, Throwable error) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags launchFlags = LaunchFlags.getInstance();
                    String message = Strings.appendError(error, Strings.newMessage("LoadingProduct onFailure "));
                    if (launchFlags.errorLoggingEnabled) {
                        Log.e(TAG, message);
                    }

                    hideProgress();
                    // A transport failure shows the generic error text, since no message array is
                    // passed.
                    showLoadError(context, productId, productUrl, null);
                }
            });
        }
    }

    public final void loadRelatedProducts(final Context context, final long[] ids, final int offset, final int limit) {
        if (!ApptonizeApplication.NetworkState.isOnline()) {
            connectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE)
                    .setAction(AppUtils.getString(R.string.snackbar_retry), view -> loadRelatedProducts(context, ids, offset, limit));
            connectionSnackbar.show();
        }
        else {
            // Marks a related request as running before anything else. The response and failure
            // callbacks clear it.
            isRelatedLoading = true;

            // When items are already showing, a null entry is appended as a loading row at the
            // end. When the list is empty, the full-page spinner is used instead, which also hides
            // the page's scroll view until hideProgress runs.
            if (!relatedProducts.isEmpty()) {
                relatedRecycler.post(() -> {
                    relatedProducts.add(null);
                    relatedAdapter.notifyItemInserted(relatedProducts.size() - 1);
                });
            }
            else {
                showProgress();
            }

            JSONObject params = new JSONObject();

            try {
                JSONArray idArray = new JSONArray();

                // Copies at most limit ids starting at offset and stops at the end of the array.
                // For example, with 23 ids, offset 20 and limit 10, only ids 20, 21 and 22 are
                // sent.
                for (int i = 0; i < limit; i++) {
                    if (offset + i < ids.length) {
                        idArray.put(ids[offset + i]);
                    }
                    else {
                        break;
                    }
                }

                params.put("ids", idArray);
            }
            catch (JSONException e) {
                Strings.logError(e);
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
            relatedProductsCall = AppUtils.getShopApi(false).getProductsByIds(body);
            relatedProductsCall.enqueue(new Callback<ArrayList<Product>>() {
                @Override
                public void onResponse(Call<ArrayList<Product>> call, Response<ArrayList<Product>> response) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags launchFlags = LaunchFlags.getInstance();
                    String message = Strings.appendResponse(response, Strings.newMessage("LoadingRelatedProducts onResponse, isSuccessful = "));
                    if (launchFlags.debugLoggingEnabled) {
                        Log.d(TAG, message);
                    }

                    isRelatedLoading = false;

                    // Mirrors the start of the request: the trailing loading row is removed if the
                    // list had items, otherwise the spinner is hidden. The removal is posted, so
                    // it runs before the append posted below.
                    if (!relatedProducts.isEmpty()) {
                        relatedRecycler.post(() -> {
                            relatedProducts.remove(relatedProducts.size() - 1);
                            relatedAdapter.notifyItemRemoved(relatedProducts.size());
                        });
                    }
                    else {
                        hideProgress();
                    }

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // Moves the relatedOffset field forward, not the offset parameter, and
                            // marks the list finished once it reaches the end. For example, with
                            // 23 ids and limit 10, the offset goes 0 to 10, 10 to 20, and 20 to
                            // 30, and only the last step sets finished.
                            isRelatedFinished = (relatedOffset += limit) >= ids.length;

                            loadedRelatedSize = relatedProducts.size() + response.body().size();
                            relatedRecycler.post(() -> {
                                relatedProducts.addAll(response.body());
                                relatedAdapter.notifyDataSetChanged();

                                // The related section is hidden only when every slice has been
                                // loaded and none of them returned an item.
                                if (relatedProducts.isEmpty() && isRelatedFinished) {
                                    relatedContainer.setVisibility(View.GONE);
                                }
                                else {
                                    relatedContainer.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        else {
                            // A successful status with an empty body is treated like a failure,
                            // and the retry uses the same offset and limit.
                            showRelatedError(context, ids, offset, limit, null);
                        }
                    }
                    else {
                        ErrorResponse errorResponse = AppUtils.parseError(response);
                        showRelatedError(context, ids, offset, limit, errorResponse.getErrorMessage());
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Product>> call, Throwable error) {
                    if (call.isCanceled()) {
                        return;
                    }

                    LaunchFlags launchFlags = LaunchFlags.getInstance();
                    String message = Strings.appendError(error, Strings.newMessage("LoadingRelatedProducts onFailure "));
                    if (launchFlags.errorLoggingEnabled) {
                        Log.e(TAG, message);
                    }

                    isRelatedLoading = false;

                    // Same cleanup as in onResponse: the loading row is removed or the spinner is
                    // hidden before the error is shown.
                    if (!relatedProducts.isEmpty()) {
                        relatedRecycler.post(() -> {
                            relatedProducts.remove(relatedProducts.size() - 1);
                            relatedAdapter.notifyItemRemoved(relatedProducts.size());
                        });
                    }
                    else {
                        hideProgress();
                    }

                    showRelatedError(context, ids, offset, limit, null);
                }
            });
        }
    }

    public void shareProduct(LayoutInflater inflater) {
        Context context = inflater.getContext();

        // With no dynamic-link domain configured, a toast explains it and nothing is shared.
        if (AppSettings.getDynamicLinkDomain().isEmpty()) {
            Strings.showToast(R.string.error_fdl_domain_missing, context, Toast.LENGTH_SHORT);
            return;
        }

        // Offline shows a snackbar. With no product loaded, or a website URL that gives no URI,
        // nothing happens at all.
        if (!ApptonizeApplication.NetworkState.isOnline()) {
            Strings.showSnackbar(R.string.snackbar_no_connection, coordinatorLayout, Snackbar.LENGTH_LONG);
        }
        else if (loadedProduct != null) {
            Uri link = FilterUtils.buildUri(loadedProduct.getWebsiteUrl(), true);
            if (link != null) {
                Uri imagePreview = null;

                // The first product image becomes the social preview image. With no images,
                // Uri.EMPTY is passed to the preview builder.
                if (loadedProduct.getImages() != null && !loadedProduct.getImages().isEmpty()) {
                    imagePreview = FilterUtils.buildUri(loadedProduct.getImages().get(0).getImgUrl(), true);
                }

                String dynamicLinkDomain = AppSettings.getDynamicLinkDomain();

                // The long link is built first. It points at the product's website URL under the
                // configured domain, with Android and iOS parameters and title, description and
                // image tags for social previews.
                DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLink(link)
                        .setDomainUriPrefix(dynamicLinkDomain)
                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                        .setIosParameters(new DynamicLink.IosParameters.Builder(AppSettings.getIosBundleId())
                                .setAppStoreId(AppSettings.getAppStoreId())
                                .build())
                        .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(loadedProduct.getFullTitle())
                                .setDescription(loadedProduct.getShortDescription())
                                .setImageUrl(imagePreview != null ? imagePreview : Uri.EMPTY)
                                .build())
                        .buildDynamicLink();

                String message = AppUtils.getString(R.string.please_wait);
                String messageDetails = AppUtils.getString(R.string.creating_short_link);

                // The wait dialog is shown only if it is not already showing, so repeated long
                // presses do not stack dialogs.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setTitle(message);
                    progressDialog.setMessage(messageDetails);
                    progressDialog.show();
                }

                // The long link is then sent to be shortened; the result is handled in
                // onShortLinkCreated on completion.
                FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLongLink(dynamicLink.getUri())
                        .buildShortDynamicLink()
                        .addOnCompleteListener(task -> onShortLinkCreated(context, dynamicLink, task));
            }
        }
    }

    public void onShortLinkCreated(Context context, DynamicLink dynamicLink, Task<ShortDynamicLink> task) {
        // filterListener is set to null in onDetach(), so a null value here means the fragment has been
        // torn down while the short link was still being created, and nothing is shown.
        if (filterListener == null) {
            return;
        }

        // The wait dialog closes whether the shortening worked or not.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (task.isSuccessful()) {
            //noinspection ConstantConditions
            Uri shortLinkUri = task.getResult().getShortLink();
            task.getResult().getPreviewLink();

            shareLink(context, shortLinkUri.toString());
        }
        else {
            Toast.makeText(context, AppUtils.getString(R.string.error_creating_short_link), Toast.LENGTH_SHORT).show();
            shareLink(context, dynamicLink.getUri().toString());
        }
    }

    public final void shareLink(Context context, String link) {
        // A share analytics event is logged only when the product is loaded. The share intent is
        // sent either way.
        if (loadedProduct != null) {
            Bundle eventShareParams = new Bundle();

            eventShareParams.putString("content_type", "product");
            eventShareParams.putString("item_id", String.valueOf(loadedProduct.getId()));
            eventShareParams.putString("item_name", loadedProduct.getName());

            FilterUtils.logAnalyticsEvent(context, "share", eventShareParams);
        }

        // A plain-text send intent carrying only the link, opened through the system chooser.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(shareIntent, AppUtils.getString(R.string.share_with)));
    }

    private void setupView(final Context context, final Product2 product) {
        // The three listed top-bar styles show only the brand as the toolbar title. Every other
        // style gets both the full title and the name.
        if (AppSettings.getTopBarProductPageStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_20
                && AppSettings.getTopBarProductPageStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_21
                && AppSettings.getTopBarProductPageStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21) {
            toolbarHelper.setTitleForMode(product.getFullTitle(), product.getName());
        }
        else {
            toolbarHelper.setSingleTitle(product.getBrand());
        }
        toolbarHelper.setBrand(product.getBrand());
        titleView.setText(product.getFullTitle() != null ? product.getFullTitle() : "");

        // Product-level prices, images, rating and cart state come first. A chosen variant later
        // replaces them through onMenuUpdated.
        setPrices(product.getOriginalPrice(), product.getPrice());
        setImages(imageUrls(product.getImages()));
        float averageRating = product.getAverageRating();
        ratingBar.setRating(averageRating);
        setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(product.getVariants()));

        // The shared option lists are emptied and the adapter notified before refilling, so a
        // reload does not keep the options of an earlier response.
        productOptions.clear();
        productVariants.clear();
        optionsAdapter.notifyDataSetChanged();

        // The options block is hidden if either options or variants are missing or empty, because
        // a selection needs both.
        if (product.getOptions() == null || product.getOptions().isEmpty() || product.getVariants() == null || product.getVariants().isEmpty()) {
            optionsRecycler.setVisibility(View.GONE);
        }
        else {
            productOptions.addAll(product.getOptions());
            productVariants.addAll(product.getVariants());

            // When a single-value option exists and single-variant dropdowns are turned off, the
            // selection is set for the shopper. The whole list is hidden only if every option has
            // a single value.
            if (FilterUtils.hasSingleValueOption(Strings.getSelectionOptions(product, optionsAdapter, product.getOptions()), product.getVariants()) && !AppSettings.isShowDropdownForSingleVariant2()) {
                optionsRecycler.setVisibility(FilterUtils.allOptionsSingleValued(product.getOptions(), product.getVariants()) ? View.GONE : View.VISIBLE);
                ProductOptionAdapter optionsAdapter = this.optionsAdapter;
                Strings.setOptionsSelection(product, product.getOptions(), optionsAdapter);
            }
            else {
                optionsRecycler.setVisibility(View.VISIBLE);
            }
        }

        // A fresh load always starts with the description collapsed.
        isDescriptionExpanded = false;

        boolean hasDescription = Strings.applyReadMore(R.string.read_more, readMoreView, product, true) != 0;

        if (hasDescription) {
            // Longer than 200: the shortened HTML is shown with a read-more link. Otherwise the
            // full text is shown and the link is hidden.
            if (product.getDescriptionLength(true) > 200) {
                descriptionWebView.loadDataWithBaseURL(null, product.getDescriptionFormatted(context, 200, true), "text/html", "UTF-8", null);
                descriptionWebView.setVisibility(View.VISIBLE);
                readMoreView.setVisibility(View.VISIBLE);
            }
            else {
                descriptionWebView.loadDataWithBaseURL(null, product.getDescriptionFormatted(context, 0, true), "text/html", "UTF-8", null);
                descriptionWebView.setVisibility(View.VISIBLE);
                readMoreView.setVisibility(View.GONE);
            }
        }
        else {
            descriptionWebView.setVisibility(View.GONE);
            readMoreView.setVisibility(View.GONE);
        }

        // Both hearts are set from the stored wishlist, so they are correct after every reload.
        if (cartManager.isInWishlist(product.getId())) {
            likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
            toolbarHelper.setHeartState(true);
        }
        else {
            likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
            toolbarHelper.setHeartState(false);
        }

        // All related-paging state is reset before the new product's ids are read, so a reload
        // starts again from offset 0 with an empty list.
        isRelatedLoading = false;
        isRelatedFinished = false;
        relatedOffset = 0;
        relatedProductsIds = null;
        loadedRelatedSize = 0;
        relatedProducts.clear();
        relatedAdapter.notifyDataSetChanged();

        if (product.getRelatedProductsIds() == null || product.getRelatedProductsIds().length == 0) {
            relatedContainer.setVisibility(View.GONE);
        }
        else {
            relatedContainer.setVisibility(View.VISIBLE);

            relatedProductsIds = product.getRelatedProductsIds();

            // Right after the reset above, every flag is at its starting value, so the first slice
            // of 10 related products is requested.
            if (!isRelatedLoading && !isRelatedFinished && relatedOffset == 0 && relatedProductsIds.length != 0 && relatedProducts.isEmpty()) {
                loadRelatedProducts(context, relatedProductsIds, relatedOffset, 10);
            }
        }
    }

    public final void showLoadError(final Context context, final Long productId, final String productUrl, String[] message) {
        // Server messages are joined with a comma and a newline. For example, ["a", "b"] becomes
        // "a,\nb". A null array shows the generic loading error.
        errorView.setText(message != null ? TextUtils.join(",\n", message) : AppUtils.getString(R.string.error_loading_data_text));
        // The page content is hidden and the error text shown, and an indefinite snackbar retries
        // the same product request.
        scrollView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);

        retrySnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE)
                .setAction(AppUtils.getString(R.string.snackbar_retry), view -> loadProduct(context, productId, productUrl));
        retrySnackbar.show();
    }

    public final void showRelatedError(final Context context, final long[] ids, final int offset, final int limit, String[] message) {
        Toast.makeText(context, message != null ? TextUtils.join(",\n", message) : AppUtils.getString(R.string.error_loading_data_text), Toast.LENGTH_LONG).show();
        // A related failure hides the whole related section. The retry snackbar repeats the same
        // slice of ids, offset and limit.
        relatedContainer.setVisibility(View.GONE);

        errorSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE)
                .setAction(AppUtils.getString(R.string.snackbar_retry), view -> loadRelatedProducts(context, ids, offset, limit));
        errorSnackbar.show();
    }

    public final void showProgress() {
        // This acts only when the bar is not visible yet, so calling it again while loading
        // changes nothing. It also hides the error view so that a retry starts clean.
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            scrollView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public final void hideProgress() {
        // This shows the scroll view again but leaves the error view alone. showLoadError, called
        // after it, hides the content once more.
        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    public final void setImages(ArrayList<String> images) {
        productImages.clear();

        // The list is never left empty. With no images, one empty-string entry is added so that
        // the pager still has one page.
        if (!images.isEmpty()) {
            productImages.addAll(images);
        }
        else {
            productImages.add("");
        }

        imageAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    public final void setPrices(double originalPrice, double price) {
        // An original price of exactly 0 hides the original-price view. Any other value is
        // formatted and shown.
        if (originalPrice != 0) {
            originalPriceView.setVisibility(View.VISIBLE);
            originalPriceView.setText(AppUtils.formatPrice(originalPrice));
        }
        else {
            originalPriceView.setVisibility(View.GONE);
        }

        priceView.setText(AppUtils.formatPrice(price));
    }

    /**
     * A null or empty image list gives an empty result, which setImages then turns into its single
     * empty entry.
     */
    public final ArrayList<String> imageUrls(ArrayList<Product2.ProductImage> productImages) {
        ArrayList<String> imageUrls = new ArrayList<>();

        if (productImages != null && !productImages.isEmpty()) {
            for (Product2.ProductImage image : productImages) {
                imageUrls.add(image.getImgUrl());
            }
        }

        return imageUrls;
    }

    public void addToCart(Context context, View view) {
        // When the product has options and variants but not every option has a value, a toast
        // lists the missing option names and nothing is added.
        if (!productOptions.isEmpty() && !productVariants.isEmpty() && !optionsAdapter.isSelectionComplete()) {
            Toast.makeText(context, String.format("%s: %s", AppUtils.getString(R.string.please_select), TextUtils.join(", ", optionsAdapter.computeMissingOptionNames())), Toast.LENGTH_LONG).show();
            return;
        }

        ArrayList<String> selectedValues = optionsAdapter.selectedIds;
        ArrayList<Product2.ProductVariant> selectedVariants = optionsAdapter.findProductsByIds(selectedValues);
        // With no matching variant, the variant id is the empty string and the tax rate is 0.
        String variantId = selectedVariants != null ? selectedVariants.get(0).getId() : "";

        double taxRate = selectedVariants != null ? selectedVariants.get(0).getTaxRate() : 0;

        CartItem cartItem = cartManager.getShoppingCartItem(loadedProduct.getId(), variantId, selectedValues);

        // If the cart already holds the same product, variant and selected values, its quantity
        // goes up by 1. Otherwise a new line is added with quantity 1.
        if (cartItem != null) {
            cartManager.updateShoppingCartQuantity(loadedProduct.getId(), variantId, selectedValues, cartItem.getQuantity() + 1, true);
        }
        else {
            cartManager.addModelToShoppingCart(loadedProduct, variantId, selectedValues, optionsAdapter.computeSelectedValueNames(), taxRate, 1);
        }

        toolbarHelper.setCounts(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());
        filterListener.updateRange(cartManager.getWishlistCount(), cartManager.getShoppingCartCount());

        // A short snackbar confirms the add and offers to open the cart through the host.
        cartSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_item_added_to_cart), Snackbar.LENGTH_SHORT)
                .setAction(AppUtils.getString(R.string.snackbar_open), view2 -> filterListener.onProductPageCartClick());
        cartSnackbar.show();
    }
}
