/*
 * Shows one product page. onResume loads the product through the shop API, by id when positive and
 * otherwise by URL, and the callback fills the views: price, stock, options, images, description,
 * specifications and wishlist state. It then requests related products ten ids at a time. The host
 * activity is cast in onAttach to the listener held in reviewsPresenter; navigation and wishlist
 * or cart count updates go through it, and it is cleared in onDetach. Option adapter callbacks
 * (onMenuUpdated, onMenuSave, onMenuAdd) change the price, stock, images and cart button for the
 * chosen variant. onPause cancels pending calls. onSaveInstanceState writes the state to the
 * bundle, except the related list, which goes to CacheManager under a random UUID key.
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

import n.a.a.b.d.listeners.FilterListener;
import n.a.a.b.d.listeners.MenuEditListener;
import n.a.a.b.d.listeners.SelectionListener;
import n.a.a.b.d.listeners.StringListListener;

import app.model.cart.CartItem;
import shop.model.AppConfig;
import shop.model.ErrorResponse;
import shop.model.Product;
import shop.model.Product2;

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
import app.cache.CacheManager;
import app.font.FontManager;
import app.shopping.api.ShopApi;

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
 * The toolbar callbacks onSearchClick, onMenuClick, onWishlistClick, onBackClick and onCartClick
 * only forward to reviewsPresenter. The other callbacks react to image taps, option menus and
 * related-product actions.
 */
public class ProductPageFragment3 extends ProductReviewsFragment
        implements StringListListener, SelectionListener, MenuEditListener, ToolbarView.ToolbarListener {

	/**
	 * Tag for the debug and error log lines the network callbacks write when LaunchFlags enables
	 * logging.
	 */
	public static final String TAG = ProductPageFragment3.class.getSimpleName();
	/**
	 * loadProduct uses this id when it is non-null and greater than zero; otherwise it falls back
	 * to productUrl.
	 */
	public long productId;
	public String productUrl;
	/**
	 * Stays null until the first successful response; the toolbar heart listener and shareProduct
	 * check for this before using it.
	 */
	public Product2 product;
	/**
	 * The full list of related ids from the loaded product, requested in slices by
	 * loadRelatedProducts; null until a product with related ids is loaded.
	 */
	public long[] relatedProductIds;
	/**
	 * Makes the "view_item" analytics event fire once per fragment, even though onResume reloads
	 * the product on every resume. It is saved in the bundle, so it also survives recreation.
	 */
	public boolean isViewItemSent = false;
	public boolean isDescriptionExpanded = false;
	/**
	 * One helper handles both wishlist and shopping cart storage, and supplies the counts pushed
	 * to the toolbar and the presenter.
	 */
	public EnterpriseDbHelper wishlist;
	/**
	 * Captured in onAttach; onResume uses it as the context for loadProduct, and it provides the
	 * fragment manager for the options adapter.
	 */
	public FragmentActivity hostActivity;
	/**
	 * These lists are handed to the adapters by reference, so the code changes them in place and
	 * then calls notify on the adapter instead of replacing them.
	 */
	public ArrayList<String> productImages;
	public ArrayList<Product> relatedProducts;
	public ArrayList<Product2.ProductOption> productOptions;
	public ArrayList<Product2.ProductVariant> productVariants;
	public RelatedProductAdapter relatedAdapter;
	public ProductImagePagerAdapter viewPagerAdapter;
	public ProductOptionAdapter optionsAdapter;
	/**
	 * The size of the related list after the last successful page, computed as the current size
	 * plus the page size before that page is appended.
	 */
	public int loadedRelatedProductsCount = 0;
	/**
	 * The index into relatedProductIds where the next page starts. A successful response moves it
	 * forward by the page limit.
	 */
	public int relatedProductsOffset = 0;
	/**
	 * True while a related-products request is in flight. It is cleared by the callbacks and by
	 * onPause, because canceled calls return before the callbacks can clear it.
	 */
	public boolean isRelatedLoading = false;
	/**
	 * Set once relatedProductsOffset reaches or passes the number of related ids.
	 */
	public boolean isRelatedFinished = false;

	/**
	 * Kept in fields so onPause can dismiss every snackbar still showing.
	 */
	public Snackbar noConnectionSnackbar;
	public Snackbar cartSnackbar;
	public Snackbar errorSnackbar;
	public Snackbar requestErrorSnackbar;
	/**
	 * Spinner dialog shown while a short share link is being built.
	 */
	public LoadingDialog progressDialog;

	/**
	 * Kept so onPause can cancel the request; the callbacks check isCanceled because a response
	 * can still arrive after cancel.
	 */
	public Call<Product2> productCall;
	public Call<ArrayList<Product>> relatedCall;


	public ToolbarView toolbar;

	/**
	 * Comes from the activity layout, not from rootView; every snackbar on this page is anchored
	 * to it.
	 */
	public CoordinatorLayout coordinatorLayout;
	public RelativeLayout parentLayout;
	public ScrollView scrollView;

	// Product images
	public ConstraintLayout viewPagerContainer;
	public ViewPager viewPager;
	public PageIndicatorView pageIndicator;

	// Product information
	public TextView saleBadge;
	public TextView productTitle;
	public TextView stockTitle;
	public TextView originalPrice;
	public TextView price;
	public TextView selectedOptionText;

	// Product options
	public RecyclerView optionsRecyclerView;

	// Add to cart
	public Button addToCartButton;

	// Delivery time frame information
	public LinearLayout deliveryInfoContainer;
	public TextView deliveryInfoTitle;

	// Actual description
	public WebView descriptionWebView;
	public TextView readMoreTitle;

	// Social and utility options
	public FrameLayout shareIconContainer;
	public ImageView shareIcon;
	public FrameLayout likeIconContainer;
	public ImageView likeIcon;

	// Specifications info
	public RelativeLayout specificationsContainer;
	public TextView specificationsTitle;
	public ImageView specificationsNextIcon;

	// Customer reviews
	public TextView customerReviewsTitle;
	public ImageView customerReviewsNextIcon;

	// Related products
	public LinearLayout relatedProductsContainer;
	public TextView relatedTitle;
	public TextView relatedSeeAlsoTitle;
	public RecyclerView relatedRecyclerView;

	/**
	 * errorMessage and progressBar take the place of scrollView while a load fails or is in
	 * progress.
	 */
	public TextView errorMessage;
	public ProgressBar progressBar;

	/**
	 * Static helper that takes the fragment explicitly. The message joins server errors with
	 * ",\n", so {"A","B"} becomes "A,\nB"; when errors is null it uses the generic load error
	 * text. The retry action repeats the same slice: ids, offset and limit.
	 */
	public static void showRelatedProductsError(ProductPageFragment3 productPageFragment, final Context context, final long[] ids, final int offset, final int limit, String[] errors) {
		String msg;
		if (errors != null) {
			msg = TextUtils.join(",\n", errors);
		} else {
			msg = AppUtils.getString(R.string.error_loading_data_text);
		}
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

		// The related section is hidden on error and only the retry snackbar remains visible.
		productPageFragment.relatedProductsContainer.setVisibility(View.GONE);
		productPageFragment.requestErrorSnackbar = AppUtils.createSnackbar(productPageFragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
		productPageFragment.requestErrorSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), new View.OnClickListener() {
			@Override public void onClick(View v) {
				productPageFragment.loadRelatedProducts(context, ids, offset, limit);
			}
		});
		productPageFragment.requestErrorSnackbar.show();
	}
	/**
	 * Acts only when the bar exists and is not already gone; it then reveals the scroll view
	 * again. It is the counterpart of showLoadingIndicator.
	 */
	public static void hideProgress(ProductPageFragment3 productPageFragment) {
		// Hide loading indicator
		if (productPageFragment.progressBar != null && productPageFragment.progressBar.getVisibility() != View.GONE) {
			productPageFragment.progressBar.setVisibility(View.GONE);
			productPageFragment.scrollView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The host activity must implement FilterListener. If it does not, the cast failure is
	 * recorded to Crashlytics and rethrown with a message naming the activity.
	 */
	@Override public void onAttach(final Context context) {
		super.onAttach(context);
		hostActivity = getActivity();
		try {
			reviewsPresenter = (FilterListener) getActivity();
		} catch (ClassCastException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			throw new ClassCastException(getActivity().toString()
					+ " must implement " + FilterListener.class.getSimpleName());
		}
	}
	/**
	 * Saved state takes priority over arguments. With neither present the fragment cannot know
	 * which product to show, so it throws IllegalArgumentException.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			productId = savedInstanceState.getLong("productId");
			productUrl = savedInstanceState.getString("productUrl");
			product = savedInstanceState.getParcelable("loadedProduct");
			productImages = savedInstanceState.getStringArrayList("productImages");
			relatedProductIds = savedInstanceState.getLongArray("relatedProductsIds");
			productOptions = savedInstanceState.getParcelableArrayList("productOptions");
			productVariants = savedInstanceState.getParcelableArrayList("productVariants");
			isDescriptionExpanded = savedInstanceState.getBoolean("isDescriptionExpanded");
			loadedRelatedProductsCount = savedInstanceState.getInt("loadedRelatedProductsListSize");
			// The related product list is not stored in the bundle itself. It is looked up in
			// CacheManager under the UUID key that onSaveInstanceState wrote.
			relatedProducts = CacheManager.loadList(savedInstanceState.getString("loadedRelatedProducts-uuid"), Product.CREATOR);
			relatedProductsOffset = savedInstanceState.getInt("relatedProductsLoadingOffset");
			isRelatedLoading = savedInstanceState.getBoolean("isRelatedProductsLoading");
			isRelatedFinished = savedInstanceState.getBoolean("isRelatedProductsListFinished");
			isViewItemSent = savedInstanceState.getBoolean("isFirebaseAnalyticsViewItemSent");
		} else if (getArguments() != null) {
			productId = getArguments().getLong("productId");
			productUrl = getArguments().getString("productUrl");
		} else {
			throw new IllegalArgumentException("getArguments() == null");
		}

	}



	//--------------------------------------------------------------------------------
	// onCreateView()
	//--------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Tells the presenter the product page is showing before any view is built.
		reviewsPresenter.onProductPageShown();

		// Inflate layout and set up views
		View rootView = inflater.inflate(R.layout.fragment_productpage_10, container, false);

		// Both the wishlist and the cart counts come from this helper, so it must exist before the
		// toolbar builder reads them below.
		wishlist = new EnterpriseDbHelper(inflater.getContext());

		// Set up toolbar
		ToolbarView.Builder toolbarBuilder = new ToolbarView.Builder();
		toolbarBuilder.container = rootView.findViewById(R.id.toolbar_container);
		toolbarBuilder.contentView = rootView.findViewById(R.id.productpage_scroll_view);
		toolbarBuilder.inflater = inflater;
		toolbarBuilder.context = inflater.getContext();
		toolbarBuilder.type = AppSettings.getTopBarProductPageStyle();
		toolbarBuilder.mode = ToolbarView.ToolbarMode.PRODUCT;
		toolbarBuilder.wishlistCount = wishlist.getWishlistCount();
		toolbarBuilder.cartCount = wishlist.getShoppingCartCount();
		toolbarBuilder.listener = this;
		// A long click on the toolbar shares the product the same way the share icon does.
		toolbarBuilder.longClickListener = () -> shareProduct(inflater.getContext());
		// Returns early until a product has loaded. Otherwise it toggles wishlist membership and
		// keeps the page heart icon, the toolbar heart and both counts in step.
		toolbarBuilder.heartListener = () -> {
			if (product == null) {
				return;
			}
			if (wishlist.isInWishlist(product.getId())) {
				wishlist.removeFromWishlist(product.getId());
				likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
				toolbar.setHeartState(false);
			} else {
				wishlist.addModelToWishlist(product);
				likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
				toolbar.setHeartState(true);
			}
			toolbar.setCounts(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
			reviewsPresenter.updateRange(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
		};
		// The toolbar builds itself from the builder; the fragment then keeps only the
		// ToolbarView.
		toolbar = new ToolbarView(toolbarBuilder);

		// Header styles
		if (AppSettings.getProductHeaderStyle() != null) {
			ListHeader.Builder headerBuilder = new ListHeader.Builder();
			headerBuilder.parent = rootView.findViewById(R.id.page_header_container);
			headerBuilder.inflater = inflater;
			headerBuilder.context = inflater.getContext();
			headerBuilder.type = AppSettings.getProductHeaderStyle();
			headerBuilder.style = ListHeader.HeaderStyle.PRODUCT;
			headerBuilder.listener = filterType -> reviewsPresenter.openPageBlock(filterType);
			headerBuilder.item = AppUtils.getCustomContent().getHeaderStyleProductPageHeader();
			new ListHeader(headerBuilder);
		}
		
		// Get everything from the layout
		coordinatorLayout = getActivity().findViewById(R.id.fragment_coordinator_layout);
		parentLayout = rootView.findViewById(R.id.parent_layout);
		scrollView = rootView.findViewById(R.id.productpage_scroll_view);
		// Product images
		viewPagerContainer = rootView.findViewById(R.id.view_pager_container);
		viewPager = rootView.findViewById(R.id.view_pager);
		pageIndicator = rootView.findViewById(R.id.view_pager_dots_indicator);
		// Product information
		saleBadge = rootView.findViewById(R.id.sale_badge);
		productTitle = rootView.findViewById(R.id.product_title);
		stockTitle = rootView.findViewById(R.id.stock_title);
		originalPrice = rootView.findViewById(R.id.original_price);
		price = rootView.findViewById(R.id.price);
		selectedOptionText = rootView.findViewById(R.id.product_selected_option);
		// Product options
		optionsRecyclerView = rootView.findViewById(R.id.product_options_recyclerview);
		// Add to cart
		addToCartButton = rootView.findViewById(R.id.add_to_cart);
		// Delivery time frame information
		deliveryInfoContainer = rootView.findViewById(R.id.deliverytimeframe_info_container);
		deliveryInfoTitle = rootView.findViewById(R.id.deliverytimeframe_info_title);
		// Actual description
		descriptionWebView = rootView.findViewById(R.id.description_web_view);
		readMoreTitle = rootView.findViewById(R.id.read_more_title);
		// Social and utility options
		shareIconContainer = rootView.findViewById(R.id.share_icon_container);
		shareIcon = rootView.findViewById(R.id.share_icon);
		likeIconContainer = rootView.findViewById(R.id.like_icon_container);
		likeIcon = rootView.findViewById(R.id.like_icon);
		// Specifications
		specificationsContainer = rootView.findViewById(R.id.specifications_container);
		specificationsTitle = rootView.findViewById(R.id.specifications_title);
		specificationsNextIcon = rootView.findViewById(R.id.specifications_next_icon);
		// Customer reviews
		customerReviewsTitle = rootView.findViewById(R.id.customer_reviews_title);
		customerReviewsNextIcon = rootView.findViewById(R.id.customer_reviews_next_icon);
		// Related products
		relatedProductsContainer = rootView.findViewById(R.id.related_products_container);
		relatedTitle = rootView.findViewById(R.id.related_title);
		relatedSeeAlsoTitle = rootView.findViewById(R.id.related_see_also_title);
		relatedRecyclerView = rootView.findViewById(R.id.related_recyclerview);
		// Other
		errorMessage = rootView.findViewById(R.id.error_message);
		progressBar = rootView.findViewById(R.id.progress_bar);

		// Set class values
		Context context = inflater.getContext();
		// The settings are read through the inflater's context, since the fragment context is what
		// the styling helpers take.
		parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
		specificationsNextIcon.setImageResource(FilterUtils.getTriangularRightIcon());
		customerReviewsNextIcon.setImageResource(FilterUtils.getTriangularRightIcon());
		likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
		shareIcon.setImageResource(FilterUtils.getShareIcon());

		// A ConstraintSet must be cloned from the container, changed and applied back. This step
		// sets the image pager's aspect ratio to the value FilterUtils returns.
		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(viewPagerContainer);
		constraintSet.setDimensionRatio(R.id.view_pager, FilterUtils.getProductImageDimensionRatio());
		constraintSet.applyTo(viewPagerContainer);
		saleBadge.setBackgroundColor(AppSettings.getSaleLabelColor(context));
		pageIndicator.setSelectedColor(AppSettings.getMainColor(context));

		// Apply the configured fonts to all views
		Context fragmentContext = inflater.getContext();
		FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;
		FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;
		// Main product views
		saleBadge.setTypeface(FontManager.getInstance().getTypeface(regular, fragmentContext));
		productTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, fragmentContext));
		// Stock title always uses bold
		stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, fragmentContext));
		originalPrice.setTypeface(FontManager.getInstance().getTypeface(semiBold, fragmentContext));
		price.setTypeface(FontManager.getInstance().getTypeface(semiBold, fragmentContext));
		selectedOptionText.setTypeface(FontManager.getInstance().getTypeface(regular, fragmentContext));
		addToCartButton.setTypeface(FontManager.getInstance().getTypeface(semiBold, fragmentContext));
		deliveryInfoTitle.setTypeface(FontManager.getInstance().getTypeface(regular, fragmentContext));
		readMoreTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, fragmentContext));
		specificationsTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, fragmentContext));
		customerReviewsTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, fragmentContext));
		relatedTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, fragmentContext));
		relatedSeeAlsoTitle.setTypeface(FontManager.getInstance().getTypeface(regular, fragmentContext));
		errorMessage.setTypeface(FontManager.getInstance().getTypeface(regular, fragmentContext));

		// Set all the things
		relatedTitle.setText(AppUtils.getString(R.string.also_something_for_you));
		relatedSeeAlsoTitle.setText(AppUtils.getString(R.string.see_also));
		readMoreTitle.setText(AppUtils.getString(R.string.read_more));
		customerReviewsTitle.setText(AppUtils.getString(R.string.customer_reviews));
		specificationsTitle.setText(AppUtils.getString(R.string.specifications));
		stockTitle.setText(AppUtils.getString(R.string.in_stock));
		// Defaults before any product is known: the cart button is enabled, the in-stock label is
		// shown and the delivery info is hidden. The load callback overwrites all three.
		setCartButtonState(addToCartButton, true);
		updateStockLabel(true);

		showStockMessage(null, false);
		// Instantiate progress dialog
		progressDialog = new LoadingDialog(fragmentContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);

		// Set up everything else
		productImages = new ArrayList<>();
		viewPagerAdapter = new ProductImagePagerAdapter(fragmentContext, productImages, this);
		viewPager.setAdapter(viewPagerAdapter);
		// Starts on the first image and keeps one neighbouring page on each side in memory.
		viewPager.setCurrentItem(0, false);
		viewPager.setOffscreenPageLimit(1);
		pageIndicator.setViewPager(viewPager);
		productOptions = new ArrayList<>();
		productVariants = new ArrayList<>();
		// The adapter shares productOptions and productVariants with this fragment. That is why
		// the load callback clears and refills them and then notifies the adapter.
		optionsAdapter = new ProductOptionAdapter(hostActivity.getSupportFragmentManager(), productOptions, productVariants, PageType.PRODUCT_PAGE, this);
		optionsRecyclerView.setAdapter(optionsAdapter);
		// With no item animator, items change without animation when the option list is refreshed.
		optionsRecyclerView.setItemAnimator(null);
		optionsRecyclerView.setLayoutManager(new LinearLayoutManager(optionsRecyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
		// Nested scrolling is off, so the option list scrolls with the enclosing ScrollView
		// instead of on its own.
		optionsRecyclerView.setNestedScrollingEnabled(false);

		optionsRecyclerView.addItemDecoration(new DividerDecoration(fragmentContext, DividerStyle.DIVIDER_3.color, DividerStyle.DIVIDER_3.size, DividerStyle.DIVIDER_3.size));
		relatedProducts = new ArrayList<>();
		// Related products are shown in a horizontal list, with dividers and a scroll listener
		// that receives this fragment.
		relatedAdapter = new RelatedProductAdapter(fragmentContext, relatedProducts, false, AppSettings.getProductImageResizing(), AppSettings.getProductImageRatio(), this);
		relatedRecyclerView.setAdapter(relatedAdapter);
		relatedRecyclerView.setItemAnimator(null);
		relatedRecyclerView.setLayoutManager(new LinearLayoutManager(relatedRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
		relatedRecyclerView.addItemDecoration(new DividerDecoration(fragmentContext, DividerStyle.DIVIDER_2.color, DividerStyle.DIVIDER_2.size, DividerStyle.DIVIDER_2.size));
		relatedRecyclerView.addOnScrollListener(new WishlistScrollListener(this, fragmentContext));

		// Set clickhandlers
		addToCartButton.setOnClickListener(v -> addToCart(fragmentContext, v));
		// Toggles between the full description (a limit of 0) and a version cut to 200, loaded as
		// HTML into the WebView. Collapsing also makes the WebView and the read-more title visible
		// again.
		readMoreTitle.setOnClickListener(v -> {
			isDescriptionExpanded = !isDescriptionExpanded;
			if (isDescriptionExpanded) {
				descriptionWebView.loadDataWithBaseURL(null, product.getDescriptionFormatted(fragmentContext, 0, true), "text/html", "UTF-8", null);
				readMoreTitle.setText(AppUtils.getString(R.string.read_less));
			} else {
				descriptionWebView.loadDataWithBaseURL(null, product.getDescriptionFormatted(fragmentContext, 200, true), "text/html", "UTF-8", null);
				descriptionWebView.setVisibility(View.VISIBLE);
				readMoreTitle.setVisibility(View.VISIBLE);
				readMoreTitle.setText(AppUtils.getString(R.string.read_more));
			}
		});
		shareIconContainer.setOnClickListener(v -> shareProduct(fragmentContext));
		// Does the same wishlist toggle as the toolbar heart listener, so both hearts and the
		// counts stay in step.
		likeIconContainer.setOnClickListener(v -> {
			if (wishlist.isInWishlist(product.getId())) {
				wishlist.removeFromWishlist(product.getId());
				likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
				toolbar.setHeartState(false);
			} else {
				wishlist.addModelToWishlist(product);
				likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
				toolbar.setHeartState(true);
			}
			toolbar.setCounts(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
			reviewsPresenter.updateRange(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
		});
		specificationsContainer.setOnClickListener(v -> {
			reviewsPresenter.showSpecifications(product.getSpecifications());
		});
		// Opens the related product list only when there are related ids, and passes the whole id
		// array.
		relatedSeeAlsoTitle.setOnClickListener(v -> {
			if (relatedProductIds != null && relatedProductIds.length > 0) {
				reviewsPresenter.onRelatedProductsClick(relatedProductIds);
			}
		});
		// Pushes the stored counts to the presenter once the view is ready.
		reviewsPresenter.updateRange(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());

		return rootView;
	}

	/**
	 * The check runs only when the product has both options and variants. The toast is the
	 * please-select text, a colon, then the missing option names joined by ", ". Without a
	 * complete selection no variant can be resolved.
	 */
	public void addToCart(Context context, View v) {
		// All options must be selected before a variant can be added to the cart
		if (!productOptions.isEmpty() && !productVariants.isEmpty() && !optionsAdapter.isSelectionComplete()) {
			Toast.makeText(context, String.format("%s: %s", AppUtils.getString(R.string.please_select), TextUtils.join(", ", optionsAdapter.computeMissingOptionNames())), Toast.LENGTH_LONG).show();
			return;
		}
		ArrayList<String> selectedIds = optionsAdapter.selectedIds;
		ArrayList<Product2.ProductVariant> resolvedVariants = optionsAdapter.findProductsByIds(selectedIds);
		// When no variant matches the selected ids, the cart entry uses an empty variant id and a
		// tax rate of 0.0. Otherwise the first matching variant supplies both.
		String resolvedId = resolvedVariants == null ? "" : resolvedVariants.get(0).getId();
		double resolvedTaxPercentage = resolvedVariants == null ? 0.0 : resolvedVariants.get(0).getTaxRate();

		// Add product to cart
		CartItem cartItem = wishlist.getShoppingCartItem(product.getId(), resolvedId, selectedIds);
		if (cartItem != null) {
			wishlist.updateShoppingCartQuantity(product.getId(), resolvedId, selectedIds, cartItem.getQuantity() + 1, true);
		} else {
			wishlist.addModelToShoppingCart(product, resolvedId, selectedIds, optionsAdapter.computeSelectedValueNames(), resolvedTaxPercentage, 1);
		}
		// The counts are refreshed after the cart change so the toolbar and the presenter show the
		// new cart total.
		toolbar.setCounts(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
		reviewsPresenter.updateRange(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());

		// Show snackbar
		cartSnackbar = AppUtils.createSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_item_added_to_cart), Snackbar.LENGTH_SHORT);
		// The snackbar's open action goes straight to the cart through the presenter.
		cartSnackbar.setAction(AppUtils.getString(R.string.snackbar_open), v1 -> reviewsPresenter.onProductPageCartClick());
		cartSnackbar.show();
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		// Clears Glide's in-memory image cache when the view goes away.
		Glide.get(getActivity()).clearMemory();
	}
	@Override public void onDetach() {
		super.onDetach();
		// onShortLinkCreated checks this null to detect that the fragment has been detached before
		// the link task finished.
		reviewsPresenter = null;
	}
	@Override public void onPause() {
		super.onPause();
		
		// Both requests are canceled, and isRelatedLoading is reset by hand, because canceled
		// callbacks return early and would never clear it.
		if (productCall != null) {
			productCall.cancel();
		}
		if (relatedCall != null) {
			relatedCall.cancel();
			isRelatedLoading = false;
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
	//--------------------------------------------------------------------------------

	public final void showLoadError(final Context context, final Long productId, final String productUrl, String[] errors) {
		String msg;
		if (errors != null) {
			msg = TextUtils.join(",\n", errors);
		} else {
			msg = AppUtils.getString(R.string.error_loading_data_text);
		}
		errorMessage.setText(msg);
		scrollView.setVisibility(View.INVISIBLE);
		errorMessage.setVisibility(View.VISIBLE);
		errorSnackbar = AppUtils.createSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
		errorSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> loadProduct(context, productId, productUrl));
		errorSnackbar.show();
	}

	/**
	 * The product is reloaded on every resume, which refreshes price and stock after the user
	 * returns to the page.
	 */
	@Override public void onResume() {
		super.onResume();
		loadProduct(hostActivity, productId, productUrl);
	}
	/**
	 * Without a connection it shows a retry snackbar and sends no request. Otherwise it shows the
	 * loading indicator and picks an endpoint: by id when the id is non-null and positive, else by
	 * URL. With neither it shows the load error.
	 */
	public final void loadProduct(final Context context, final Long productId, final String productUrl) {
		if (!ApptonizeApplication.networkState.isConnected()) {
			noConnectionSnackbar = AppUtils.createSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
			noConnectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> loadProduct(context, productId, productUrl));
			noConnectionSnackbar.show();
		} else {
			showLoadingIndicator();
			ShopApi api = AppUtils.getShopApi(false);
			// productId is a boxed Long, so both null and 0 fall through to the URL lookup.
			if (productId != null && productId > 0) {
				productCall = api.getProductById(productId);
			} else if (productUrl != null) {
				productCall = api.getProductByUrl(productUrl);
			} else {
				showLoadError(context, productId, productUrl, null);
				return;
			}
			productCall.enqueue(new Callback<Product2>() {
				@Override public void onResponse(Call<Product2> call, Response<Product2> response) {
					// When you call call.cancel(), there is still a risk this callback will be called
					if (call.isCanceled()) {
						return;
					}
					LaunchFlags flags = LaunchFlags.getInstance();
					String logMessage = "LoadingProduct onResponse, isSuccessful = " + response.isSuccessful();
					if (flags.debugLogging) {
						Log.d(TAG, logMessage);
					}

					// Hide loading indicator
					hideProgress(ProductPageFragment3.this);

					// On a failed HTTP status, the server's error messages are parsed from the
					// body and shown.
					if (!response.isSuccessful()) {
						ErrorResponse error = AppUtils.parseError(response);
						showLoadError(context, productId, productUrl, error.getErrorMessage());
					} else if (response.body() != null) {
						product = response.body();
						// Logged only once; the flag is then set so later reloads do not send it
						// again.
						if (!isViewItemSent) {
							Bundle bundle = new Bundle();
							bundle.putString("content_type", "product");
							bundle.putString("item_id", String.valueOf(product.getId()));
							bundle.putString("item_name", product.getName());
							bundle.putString("item_brand", String.valueOf(product.getBrandId()));
							bundle.putString("item_brand_name", product.getBrand());
							FilterUtils.logAnalyticsEvent(context, "view_item", bundle);
							isViewItemSent = true;
						}
						// Adds the product to the recently viewed list unless the recently viewed
						// style is RECENTLY_VIEWED_1.
						if (AppSettings.getRecentlyViewedStyle2() != AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1) {
							wishlist.saveRecentlyViewed(product.getId());
						}
						// For the three listed top bar styles the toolbar title is the brand. Any
						// other style gets the full title through setTitleForMode. The subtitle is
						// always the brand.
						if (AppSettings.getTopBarProductPageStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_20
								&& AppSettings.getTopBarProductPageStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_21
								&& AppSettings.getTopBarProductPageStyle() != AppConfig.NavigationConfig.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21) {
							toolbar.setTitleForMode(product.getFullTitle(), product.getName());
						} else {
							toolbar.setTitle(product.getBrand());
						}
						toolbar.setSubtitle(product.getBrand());
						// The badge shows only when the sale label setting is on and the product
						// is on sale. Its percentage text is set either way.
						saleBadge.setVisibility(AppSettings.isProductShowSaleLabel() && product.isSale() ? View.VISIBLE : View.GONE);
						saleBadge.setText(AppUtils.formatPercent(product.getDiscountPercentage()));
						productTitle.setText(product.getFullTitle() == null ? "" : product.getFullTitle());
						showPrices(product.getOriginalPrice(), product.getPrice());
						updateStockStatus(product.getDeliveryTimeFrame(), product.getVariants());
						showImages(imageUrls(product.getImages()));
						float averageRating = product.getAverageRating();
						ratingBar.setRating(averageRating);

						// The cart button and the stock label are enabled or shown unless every
						// variant is unavailable.
						setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(product.getVariants()));
						updateStockLabel(!FilterUtils.allVariantsUnavailable(product.getVariants()));
						// Product options
						productOptions.clear();
						productVariants.clear();
						optionsAdapter.notifyDataSetChanged();
						// Options are shown only when the product has both options and variants;
						// otherwise the option list and the selected-option text are hidden.
						if (product.getOptions() != null && !product.getOptions().isEmpty()
								&& product.getVariants() != null && !product.getVariants().isEmpty()) {
							productOptions.addAll(product.getOptions());
							productVariants.addAll(product.getVariants());

							ArrayList<Product2.ProductOption> optionsIds = Strings.collectOptions(product, optionsAdapter, product.getOptions());
							// The dropdown list is used when some option has several values, or
							// when the setting forces a dropdown for a single variant. Otherwise
							// the variants are sent straight to the adapter, and when every option
							// has a single value only a text line is shown. That text pairs the
							// condition label with the first option's first value name.
							if (!FilterUtils.hasSingleValueOption(optionsIds, product.getVariants()) || AppSettings.isShowDropdownForSingleVariant2()) {
								optionsRecyclerView.setVisibility(View.VISIBLE);
								selectedOptionText.setVisibility(View.GONE);
							} else {
								optionsRecyclerView.setVisibility(FilterUtils.allOptionsSingleValued(product.getOptions(), product.getVariants()) ? View.GONE : View.VISIBLE);
								Strings.sendVariants(product, product.getOptions(), optionsAdapter);
								selectedOptionText.setVisibility(FilterUtils.allOptionsSingleValued(product.getOptions(), product.getVariants()) ? View.VISIBLE : View.GONE);
								selectedOptionText.setText(String.format("%s: %s", AppUtils.getString(R.string.condition), product.getOptions().get(0).getValues().get(0).getName()));
							}
						} else {
							optionsRecyclerView.setVisibility(View.GONE);
							selectedOptionText.setVisibility(View.GONE);
						}
						// A reload always starts collapsed. A length over 200, say 350, loads a
						// version cut to 200 and shows read more. A length from 1 to 200, say 150,
						// loads the full text and hides read more. A length of 0 hides both views.
						isDescriptionExpanded = false;
						readMoreTitle.setText(AppUtils.getString(R.string.read_more));
						if (product.getDescriptionLength(true) != 0) {
							if (product.getDescriptionLength(true) > 200) {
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
						// Syncs both heart icons with the stored wishlist state of this product.
						if (wishlist.isInWishlist(product.getId())) {
							likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
							toolbar.setHeartState(true);
						} else {
							likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
							toolbar.setHeartState(false);
						}

						// The specifications row shows only when the list is non-null and
						// non-empty.
						if (product.getSpecifications() != null && !product.getSpecifications().isEmpty()) {
							specificationsContainer.setVisibility(View.VISIBLE);
						} else {
							specificationsContainer.setVisibility(View.GONE);
						}

						// Related products
						isRelatedLoading = false;
						isRelatedFinished = false;
						relatedProductsOffset = 0;
						relatedProductIds = null;

						// Reset all loading data
						loadedRelatedProductsCount = 0;
						relatedProducts.clear();
						relatedAdapter.notifyDataSetChanged();

						if (product.getRelatedProductsIds() != null && product.getRelatedProductsIds().length != 0) {
							relatedProductsContainer.setVisibility(View.VISIBLE);
							relatedProductIds = product.getRelatedProductsIds();
							// Right after the reset these guards all pass, so the first page of 10
							// ids is requested here whenever the product has related ids.
							if (!isRelatedLoading && !isRelatedFinished && relatedProductsOffset == 0 && relatedProductIds.length != 0 && relatedProducts.isEmpty()) {
								loadRelatedProducts(context, relatedProductIds, relatedProductsOffset, 10);
							}
						} else {
							relatedProductsContainer.setVisibility(View.GONE);
						}
					} else {
						showLoadError(context, productId, productUrl, null);
					}
				}
				// Network or parsing failures hide the spinner and show the generic load error
				// with a retry.
				@Override public void onFailure(Call<Product2> call, Throwable throwable) {
					// When you call call.cancel(), there is still a risk this callback will be called
					if (call.isCanceled()) {
						return;
					}
					LaunchFlags flags = LaunchFlags.getInstance();
					String logMessage = "LoadingProduct onFailure " + throwable.getMessage();
					if (flags.errorLogging) {
						Log.e(TAG, logMessage);
					}

					// Hide loading indicator
					hideProgress(ProductPageFragment3.this);

					showLoadError(context, productId, productUrl, null);
				}
			});
		}
	}
	/**
	 * Maps each image to its URL in the same order. A null or empty input gives an empty list, and
	 * showImages then puts in one placeholder page.
	 */
	public final ArrayList<String> imageUrls(ArrayList<Product2.ProductImage> images) {
		ArrayList<String> imageUrls = new ArrayList<>();
		if (images != null && !images.isEmpty()) {
			for (Product2.ProductImage img : images) {
				imageUrls.add(img.getImgUrl());
			}
		}
		return imageUrls;
	}
	/**
	 * The related product list goes to CacheManager under a fresh random UUID, and only that key
	 * goes into the bundle; onCreate reads the list back with the same key.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
		outState.putLong("productId", productId);
		outState.putString("productUrl", productUrl);
		outState.putParcelable("loadedProduct", product);
		outState.putStringArrayList("productImages", productImages);
		outState.putLongArray("relatedProductsIds", relatedProductIds);
		outState.putParcelableArrayList("productOptions", productOptions);
		outState.putParcelableArrayList("productVariants", productVariants);
		outState.putBoolean("isDescriptionExpanded", isDescriptionExpanded);
		outState.putInt("loadedRelatedProductsListSize", loadedRelatedProductsCount);
		outState.putString("loadedRelatedProducts-uuid", UUID.randomUUID().toString());
		CacheManager.saveList(outState.getString("loadedRelatedProducts-uuid"), relatedProducts);
		outState.putInt("relatedProductsLoadingOffset", relatedProductsOffset);
		outState.putBoolean("isRelatedProductsLoading", isRelatedLoading);
		outState.putBoolean("isRelatedProductsListFinished", isRelatedFinished);
		outState.putBoolean("isFirebaseAnalyticsViewItemSent", isViewItemSent);
	}
	/**
	 * Without a connection it offers a retry for the same slice. Otherwise it marks loading, shows
	 * a progress indicator, sends the id slice as JSON and appends the returned products.
	 */
	public final void loadRelatedProducts(final Context context, final long[] relatedProductIds, int offset, int limit) {
		if (!ApptonizeApplication.networkState.isConnected()) {
			noConnectionSnackbar = AppUtils.createSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
			noConnectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry), view -> loadRelatedProducts(context, relatedProductIds, offset, limit));
			noConnectionSnackbar.show();
		} else {
			isRelatedLoading = true;
			// Show loading indicator
			if (!relatedProducts.isEmpty()) {
				relatedRecyclerView.post(() -> {
					relatedProducts.add(null);
					relatedAdapter.notifyItemInserted(relatedProducts.size() - 1);
				});
			} else {
				showLoadingIndicator();
			}

			// Create request body
			JSONObject requestBody = new JSONObject();
			try {
				JSONArray ids = new JSONArray();
				// Takes up to limit ids starting at offset and stops at the end of the array. With
				// 23 ids, offset 20 and limit 10, only ids 20, 21 and 22 are sent, as
				// {"ids":[...]}.
				for (int i = 0; i < limit; i++) {
					if ((i + offset) >= relatedProductIds.length) {
						break;
					}
					ids.put(relatedProductIds[i + offset]);
				}
				requestBody.put("ids", ids);
			} catch (JSONException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBody.toString());

			// Do request
			relatedCall = AppUtils.getShopApi(false).getProductsByIds(body);
			relatedCall.enqueue(new Callback<ArrayList<Product>>() {
				@Override public void onResponse(Call<ArrayList<Product>> call, Response<ArrayList<Product>> response) {
					// When you call call.cancel(), there is still a risk this callback will be called
					if (call.isCanceled()) {
						return;
					}
					LaunchFlags flags = LaunchFlags.getInstance();
					String logMessage = "LoadingRelatedProducts onResponse, isSuccessful = " + response.isSuccessful();
					if (flags.debugLogging) {
						Log.d(TAG, logMessage);
					}
					isRelatedLoading = false;

					// Hide loading indicator
					if (!relatedProducts.isEmpty()) {
						relatedRecyclerView.post(() -> {
							relatedProducts.remove(relatedProducts.size() - 1);
							relatedAdapter.notifyItemRemoved(relatedProducts.size());
						});
					} else {
						hideProgress(ProductPageFragment3.this);
					}

					if (!response.isSuccessful()) {
						ErrorResponse error = AppUtils.parseError(response);
						showRelatedProductsError(ProductPageFragment3.this, context, relatedProductIds, offset, limit, error.getErrorMessage());
					} else if (response.body() != null) {
						// This advances the shared field relatedProductsOffset, not the offset
						// parameter. With 23 ids and limit 10 the field goes 10, 20, 30, and the
						// list is marked finished at 30.
						isRelatedFinished = (relatedProductsOffset += limit) >= relatedProductIds.length;
						loadedRelatedProductsCount = relatedProducts.size() + response.body().size();
						// Posted after the loading-row removal, so the new products are appended
						// once that row is gone.
						relatedRecyclerView.post(() -> addRelatedProducts(response));
					} else {
						showRelatedProductsError(ProductPageFragment3.this, context, relatedProductIds, offset, limit, null);
					}
				}
				@Override public void onFailure(Call<ArrayList<Product>> call, Throwable throwable) {
					// When you call call.cancel(), there is still a risk this callback will be called
					if (call.isCanceled()) {
						return;
					}
					LaunchFlags flags = LaunchFlags.getInstance();
					String logMessage = "LoadingRelatedProducts onFailure " + throwable.getMessage();
					if (flags.errorLogging) {
						Log.e(TAG, logMessage);
					}
					isRelatedLoading = false;

					// Hide loading indicator
					if (!relatedProducts.isEmpty()) {
						relatedRecyclerView.post(() -> {
							relatedProducts.remove(relatedProducts.size() - 1);
							relatedAdapter.notifyItemRemoved(relatedProducts.size());
						});
					} else {
						hideProgress(ProductPageFragment3.this);
					}

					showRelatedProductsError(ProductPageFragment3.this, context, relatedProductIds, offset, limit, null);
				}
				// After appending, the related section is hidden if the list is still empty and no
				// ids remain.
				public void addRelatedProducts(Response<ArrayList<Product>> response) {
					relatedProducts.addAll(response.body());
					relatedAdapter.notifyDataSetChanged();
					if (relatedProducts.isEmpty() && isRelatedFinished) {
						relatedProductsContainer.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Three checks come first: a dynamic link domain must be configured, the device must be
	 * online, and a loaded product must give a website URI. Only then is a long dynamic link
	 * built, with Android and iOS parameters and social preview tags.
	 */
	public final void shareProduct(final Context context) {
		if (AppSettings.getDynamicLinkDomain2().isEmpty()) {
			Toast.makeText(context, AppUtils.getString(R.string.error_fdl_domain_missing), Toast.LENGTH_SHORT).show();
		} else if (!ApptonizeApplication.networkState.isConnected()) {
			AppUtils.createSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_LONG).show();
		} else {
			// Link to the product's website
			Uri link = product == null ? null : FilterUtils.buildUri(product.getWebsiteUrl(), true);
			if (link != null) {

				// Get thumbnail
				Uri thumbnail = product.getImages() != null && !product.getImages().isEmpty() ? FilterUtils.buildUri(product.getImages().get(0).getImgUrl(), true) : null;

				// Create dynamic links components
				DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
						.setLink(link)
						.setDomainUriPrefix(AppSettings.getDynamicLinkDomain2())
						.setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
						.setIosParameters(new DynamicLink.IosParameters.Builder(AppSettings.getIosBundleId())
								.setAppStoreId(AppSettings.getIosAppStoreId())
								.build())
						.setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
								.setTitle(product.getFullTitle())
								.setDescription(product.getShortDescription())
								.setImageUrl(thumbnail == null ? Uri.EMPTY : thumbnail)
								.build())
						.buildDynamicLink();

				// Show loading message
				String title = AppUtils.getString(R.string.please_wait);
				String message = AppUtils.getString(R.string.creating_short_link);
				// The dialog is shown only if it is not already showing, so repeated share taps do
				// not stack dialogs.
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.setTitle(title);
					progressDialog.setMessage(message);
					progressDialog.show();
				}

				// Build short dynamic link and share it after completion
				FirebaseDynamicLinks.getInstance().createDynamicLink()
						.setLongLink(dynamicLink.getUri())
						.buildShortDynamicLink()
						.addOnCompleteListener(task -> onShortLinkCreated(context, dynamicLink, task));
			}

		}
	}

	/**
	 * Does nothing if the fragment was detached meanwhile. Otherwise it closes the dialog and
	 * shares the short link, or on failure shows a toast and shares the long link instead.
	 */
	public void onShortLinkCreated(Context context, DynamicLink dynamicLink, Task<ShortDynamicLink> task) {
		// The listener is cleared once the fragment is detached
		if (reviewsPresenter == null) { return; }
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (task.isSuccessful()) {
			// Short link created
			Uri shortLink = task.getResult().getShortLink();
			Uri flowchartLink = task.getResult().getPreviewLink();
			shareLink(context, shortLink.toString());
		} else {
			// Error while creating short link
			Toast.makeText(context, AppUtils.getString(R.string.error_creating_short_link), Toast.LENGTH_SHORT).show();
			shareLink(context, dynamicLink.getUri().toString());
		}
	}
	/**
	 * Logs a "share" analytics event when a product is loaded, then opens the system chooser with
	 * the link as plain text.
	 */
	public final void shareLink(final Context context, final String link) {
		// Log event
		if (product != null) {
			Bundle logBundle = new Bundle();
			logBundle.putString("content_type", "product");
			logBundle.putString("item_id", String.valueOf(product.getId()));
			logBundle.putString("item_name", product.getName());
			FilterUtils.logAnalyticsEvent(context, "share", logBundle);
		}

		// Start share activity
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, link);
		startActivity(Intent.createChooser(share, AppUtils.getString(R.string.share_with)));
	}

	/**
	 * Acts only when the bar is not already visible: it hides the content and any error message
	 * while loading.
	 */
	public final void showLoadingIndicator() {
		if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
			scrollView.setVisibility(View.INVISIBLE);
			errorMessage.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The product counts as in stock when at least one variant has a stock count above zero. With
	 * a null delivery time frame or a null variant list, the delivery info is hidden.
	 */
	public final void updateStockStatus(Product2.DeliveryTimeFrame deliveryTimeFrame, ArrayList<Product2.ProductVariant> variants) {
		if (deliveryTimeFrame != null && variants != null) {
			boolean hasStock = false;
			for (Product2.ProductVariant variant : variants) {
				if (variant.getInStock() > 0) {
					hasStock = true;
					break;
				}
			}
			showStockMessage(deliveryTimeFrame, hasStock);
		} else {
			showStockMessage(null, false);
		}
	}

	/**
	 * Picks the in-stock or out-of-stock message based on hasStock, and hides the container when
	 * the chosen message is null or only whitespace. For example, "  " hides the row.
	 */
	public final void showStockMessage(Product2.DeliveryTimeFrame deliveryTimeFrame, boolean hasStock) {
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

	@Override
	public Product2 getProduct() {
		return product;
	}

	@Override
	public boolean isInWishlist(long filterId) {
		return wishlist.isInWishlist(filterId);
	}

	/**
	 * The label is hidden when the show-stock setting is off or the item is out of stock; only the
	 * in-stock state is ever shown, in green.
	 */
	public final void updateStockLabel(boolean inStock) {
		if (!AppSettings.isProductShowStock()) {
			stockTitle.setVisibility(View.GONE);
		}  else if (inStock) {
			stockTitle.setTextColor(getResources().getColor(R.color.colorGreenStock));
			stockTitle.setText(AppUtils.getString(R.string.in_stock));
			stockTitle.setVisibility(View.VISIBLE);
		} else {
			stockTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * An original price of exactly 0.0 means there is none to show, so that view is hidden. The
	 * current price is always set, even when it is 0.0.
	 */
	public final void showPrices(double originalPrice, double price) {
		if (originalPrice != 0.0d) {
			this.originalPrice.setVisibility(View.VISIBLE);
			this.originalPrice.setText(AppUtils.formatPrice(originalPrice));
		} else {
			this.originalPrice.setVisibility(View.GONE);
		}
		this.price.setText(AppUtils.formatPrice(price));
	}

	/**
	 * Used for related products, which are Product rather than Product2, so it stores them with
	 * addProductToWishlist. The counts are then refreshed.
	 */
	@Override
	public void toggleWishlist(Product model) {
		if (wishlist.isInWishlist(model.getId())) {
			wishlist.removeFromWishlist(model.getId());
		} else {
			wishlist.addProductToWishlist(model);
		}
		toolbar.setCounts(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
		reviewsPresenter.updateRange(wishlist.getWishlistCount(), wishlist.getShoppingCartCount());
	}

	@Override
	public void onSearchClick() {
		reviewsPresenter.onProductPageSearchClick();
	}

	/**
	 * The shared list is filled in place for the pager adapter. An empty input adds one "" entry
	 * so the pager still has one page, and the view jumps back to the first page.
	 */
	public final void showImages(ArrayList<String> imageUrls) {
		productImages.clear();
		if (!imageUrls.isEmpty()) {
			productImages.addAll(imageUrls);
		} else {
			productImages.add("");
		}
		viewPagerAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(0, false);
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

	@Override
	public void onImageClick(ArrayList<String> mediaUrls, int position) {
		// Opens the full-screen viewer at the tapped image. When the viewer reports a page, the
		// pager scrolls to match it.
		ImageViewerDialog imageViewerDialog = ImageViewerDialog.newInstance(mediaUrls, position);
		imageViewerDialog.listener = page -> viewPager.setCurrentItem(page, true);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.add(imageViewerDialog, ImageViewerDialog.class.getSimpleName());
		transaction.commit();
	}
	@Override
	public void onMenuUpdated(Product2.ProductVariant variant, boolean imagesUpdated) {
		// A null variant means the selection matches nothing: prices show 0, the delivery info is
		// hidden, the product images come back unless already updated, and the cart button is
		// disabled.
		if (variant == null) {
			showPrices(0.0d, 0.0d);
			showStockMessage(null, false);
			if (!imagesUpdated) {
				showImages(imageUrls(product.getImages()));
			}
			setCartButtonState(addToCartButton, false);
			updateStockLabel(false);
		} else {
			// Variant price and stock are combined with the product's delivery time frame.
			// imagesUpdated true leaves the pager as it is.
			showPrices(variant.getOriginalPrice(), variant.getPrice());
			showStockMessage(product.getDeliveryTimeFrame(), variant.getInStock() > 0);
			if (!imagesUpdated) {
				if (variant.getImage() != null) {
					// The variant image is shown alone when its URI can be built; otherwise the
					// product's own images are shown.
					Uri imageUrl = FilterUtils.buildUri(variant.getImage().getImg(), true);
					if (imageUrl != null) {
						showImages(new ArrayList<>(Collections.singletonList(imageUrl.toString())));
					} else {
						showImages(imageUrls(product.getImages()));
					}
				} else {
					showImages(imageUrls(product.getImages()));
				}
			}
			// A variant can be bought when it has stock or accepts backorders; only when both fail
			// are the cart button and the stock label turned off.
			if (variant.getInStock() <= 0 && !variant.isBackorder()) {
				setCartButtonState(addToCartButton, false);
				updateStockLabel(false);
			} else {
				setCartButtonState(addToCartButton, true);
				updateStockLabel(true);
			}
		}
	}

	@Override public void openProduct(long productId) {
		reviewsPresenter.openProduct(productId);
	}

	/**
	 * Returns when the menu was canceled or the selection is already complete. For a partial
	 * selection it filters variants by the chosen ids and shows the first match's image, falling
	 * back to the product images.
	 */
	@Override public void onMenuSave(String title, String description, ArrayList<String> ids, ArrayList<String> selectedIds, ArrayList<String> palleteIds, boolean canceled) {
		if (canceled || optionsAdapter.isSelectionComplete()) { return; }
		// Select variant and show its image if applicable
		ArrayList<Product2.ProductVariant> resolvedVariants = FilterUtils.filterVariantsByOptions(optionsAdapter.productOptions, selectedIds);
		if (resolvedVariants != null) {
			// Update image
			if (resolvedVariants.get(0).getImage() != null) {
				Uri imageUrl = FilterUtils.buildUri(resolvedVariants.get(0).getImage().getImg(), true);
				if (imageUrl != null) {
					showImages(new ArrayList<>(Collections.singletonList(imageUrl.toString())));
				} else {
					showImages(imageUrls(product.getImages()));
				}
			} else {
				showImages(imageUrls(product.getImages()));
			}
		}
	}
	/**
	 * Resets price, stock message, images and cart state to the product level, as the load
	 * callback sets them.
	 */
	@Override public void onMenuAdd(String title, String description, ArrayList<String> ids, ArrayList<String> selectedIds, ArrayList<String> pallleteIds) {
		showPrices(product.getOriginalPrice(), product.getPrice());
		updateStockStatus(product.getDeliveryTimeFrame(), product.getVariants());
		showImages(imageUrls(product.getImages()));
		setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(product.getVariants()));
		updateStockLabel(!FilterUtils.allVariantsUnavailable(product.getVariants()));
	}
}
