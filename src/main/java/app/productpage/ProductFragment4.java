/*
 * Shows one product page: on every resume it fetches the product through Retrofit by id, or by URL
 * when the id is missing or not positive, then fills the image pager, brand, title, prices, stock
 * label, option list, description WebView, YouTube player and review count. The host activity must
 * implement FilterListener; onAttach stores it and onDetach clears it, and late share or network
 * callbacks check that field or their call's cancel flag before touching views. Quantity buttons,
 * add to cart, wishlist hearts, sharing and the option adapter's callbacks all read and change the
 * shared fields selectedQuantity, productOptions, productVariants and hasOnlyOneOption. A fresh
 * load, onMenuUpdated and onMenuAdd each reset the quantity to 1 and recompute the plus and minus
 * button states. Scalar state and the loaded product are written to the instance Bundle under
 * fixed keys and read back in onCreate.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.rd.PageIndicatorView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;

import app.product.options.PageType;
import app.product.options.ProductImagePagerAdapter;
import app.product.options.ProductOptionAdapter;
import n.a.a.b.d.listeners.FilterListener;
import n.a.a.b.d.listeners.MenuEditListener;
import n.a.a.b.d.listeners.SelectionListener;
import n.a.a.b.d.listeners.StringListListener;
import app.model.cart.CartItem;
import shop.model.AppConfig;
import shop.model.ErrorResponse;
import shop.model.Product;
import shop.model.Product2;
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
import app.font.FontManager;
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;
import app.shopping.ui.dialog.LoadingDialog;

import nl.galnenia.galnenia.ApptonizeApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductFragment4 extends ProductReviewsFragment implements StringListListener, SelectionListener, MenuEditListener, ToolbarView.ToolbarListener {

	/**
	 * Tag for the debug and error log lines written by the product request callbacks.
	 */
	public static final String logTag = ProductFragment4.class.getSimpleName();

	/**
	 * Key shared by the fragment arguments and the saved instance state, so onCreate reads the id
	 * the same way in both branches; PRODUCT_URL below works the same way.
	 */
	private static final String PRODUCT_ID = "productId";
	private static final String PRODUCT_URL = "productUrl";
	/**
	 * True when the product has no options or variants, or when every option has a single value;
	 * only then do onMenuUpdated and onMenuAdd write prices, because the price container is
	 * visible just in this case.
	 */
	public boolean hasOnlyOneOption;
	public long productId;
	public String productUrl;
	/**
	 * Null until the first successful response or a restore from saved state; the share flow and
	 * toolbar heart check it, and most other handlers expect it to be set.
	 */
	public Product2 loadedProduct;
	/**
	 * List handed to imagePagerAdapter in onCreateView; setProductImages clears and refills this
	 * same object and then notifies the adapter, so it is not reassigned after the adapter is
	 * built.
	 */
	public ArrayList<String> productImages;
	public long[] relatedProductsIds;
	/**
	 * Option and variant lists handed to ProductOptionAdapter at construction and refilled in
	 * place on each load; the test "has options" used everywhere is both lists being non-empty.
	 */
	public ArrayList<Product2.ProductOption> productOptions;
	public ArrayList<Product2.ProductVariant> productVariants;
	/**
	 * Quantity the next add to cart uses; decreaseQuantity keeps it at 1 or more, increaseQuantity
	 * caps it by the selected variant's stock unless it allows backorder, and loads or option
	 * changes reset it to 1.
	 */
	public int selectedQuantity = 1;
	/**
	 * When true the WebView holds the full description, when false a 200 character preview; each
	 * load resets it to false.
	 */
	public boolean isDescriptionExpanded = false;
	/**
	 * Activity captured in onAttach and used as the Context for loading and for the quantity
	 * button updates triggered by adapter callbacks.
	 */
	public FragmentActivity hostActivity;
	/**
	 * Host activity cast to FilterListener; it is null after onDetach, which onShortLinkCreated
	 * treats as "fragment gone".
	 */
	public FilterListener listener;
	/**
	 * Most recent product request; onPause cancels it and both callbacks return at once for a
	 * cancelled call, so a paused page does not update its views.
	 */
	public Call<Product2> productCall;

	//Widgets
	public CoordinatorLayout coordinatorLayout;
	public RelativeLayout parentLayout;
	public ScrollView scrollView;
	public ConstraintLayout viewPagerContainer;
	public ViewPager viewPager;
	public PageIndicatorView pageIndicator;
	public TextView saleBadge;

	//Image overlay
	public ImageView likeIcon;
	public FrameLayout likeIconContainer;
	public ImageView shareIcon;
	public FrameLayout shareContainer;

	//General info widgets
	public TextView productBrand;
	public TextView productTitle;
	public TextView stockTitle;
	public LinearLayout priceContainer;
	public TextView inclVatTitle;
	public TextView originalPrice;
	public TextView price;

	//Variant options recyclerview
	public RecyclerView productOptionsRecyclerView;
	public ProductOptionAdapter variantSelectorAdapter;

	//Description
	public WebView descriptionWebView;
	public TextView readMoreTitle;
	public ImageView readMoreArrow;

	//YouTube player view
	public YouTubePlayerView youTubePlayerView;

	//Reviews
	public TextView customerReviewsTitle;
	public ImageView customerReviewsNextIcon;

	//Quantity
	public TextView minusIcon;
	public TextView quantityValue;
	public TextView plusIcon;

	//Add to cart container
	public LinearLayout addToCartContainer;
	public View addToCartShadow;
	public Button addToCartButton;

	//Errors
	public TextView errorMessage;
	/**
	 * Snackbars are kept in fields so onPause can dismiss whichever ones are showing.
	 */
	public Snackbar noConnectionSnackbar;
	public Snackbar addedToCartSnackbar;
	public Snackbar loadErrorSnackbar;

	//Loading
	public LoadingDialog progressDialog;
	/**
	 * Visible only while a request is in flight; loadProduct and hideLoadingBar use its visibility
	 * to avoid re-hiding or re-showing the content twice.
	 */
	public ProgressBar progressBar;

	//Firebase analytics
	public boolean isAnalyticsViewItemSent = false;

	//Local database
	public EnterpriseDbHelper wishlistStore;

	//Toolbar
	public ToolbarView toolbarController;

	/**
	 * Pager adapter over productImages; the fragment is also passed as its click listener, so
	 * onImageClick receives image taps.
	 */
	public ProductImagePagerAdapter imagePagerAdapter;

	/**
	 * Extracts a video id from the product's extra data through FilterUtils and starts it at
	 * second 0; it is called only once the player view reports it is ready.
	 */
	public static void bindExtraData(Product2 product, YouTubePlayer player) {
		String videoId = FilterUtils.parseVideoId(product.getExtraData().getData2());
		player.loadVideo(videoId, 0);
	}

	/**
	 * Acts only while the bar exists and is not already GONE, so a second call does nothing; it
	 * hides the bar and reveals the scroll content and the add-to-cart bar that loadProduct hid.
	 */
	public static void hideLoadingBar(ProductFragment4 fragment) {
		if (fragment.progressBar != null && fragment.progressBar.getVisibility() != View.GONE) {
			fragment.progressBar.setVisibility(View.GONE);
			fragment.addToCartContainer.setVisibility(View.VISIBLE);
			fragment.addToCartShadow.setVisibility(View.VISIBLE);
			fragment.scrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops with a toast when no dynamic link domain is configured, with a snackbar when offline,
	 * and silently when the product is not loaded or its URL cannot be built. Otherwise it builds
	 * a long Firebase Dynamic Link carrying the product's website URL, title, short description
	 * and first image, shows the progress dialog, and asks Firebase to shorten it; the result
	 * arrives in onShortLinkCreated.
	 */
	public final void shareProduct(Context context) {
		if (AppSettings.getDynamicLinkDomain2().isEmpty()) {
			Strings.showToast(nl.galnenia.galnenia.R.string.error_fdl_domain_missing, context, Toast.LENGTH_SHORT);
		} else {
			if (ApptonizeApplication.connectivity.isConnected()) {
			// Null either because no product is loaded yet or because buildUri returned null; both
			// skip the whole share block.
			Uri link = this.loadedProduct == null ? null : FilterUtils.buildUri(this.loadedProduct.getWebsiteUrl(), true);
				if (link != null) {
					Uri imageLink;
					// Only the first image becomes the link preview image; a missing or empty
					// image list leaves imageLink null.
					if (this.loadedProduct.getImages() != null && !this.loadedProduct.getImages().isEmpty())
						imageLink = FilterUtils.buildUri(this.loadedProduct.getImages().get(0).getImgUrl(), true);
					else
						imageLink = null;

					// An empty Uri is used when the product has no images, so the social tags
					// never hold a null image.
					final DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
							.setLink(link)
							.setDomainUriPrefix(AppSettings.getDynamicLinkDomain2())
							.setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
							.setIosParameters(new DynamicLink.IosParameters.Builder(AppSettings.getDynamicLinkIosIbi2())
									.setAppStoreId(AppSettings.getDynamicLinkIosIsi2())
									.build())
							.setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
									.setTitle(this.loadedProduct.getFullTitle())
									.setDescription(this.loadedProduct.getShortDescription())
									.setImageUrl(imageLink == null ? Uri.EMPTY : imageLink)
									.build())
							.buildDynamicLink();
					String progressTitle = AppUtils.getString(nl.galnenia.galnenia.R.string.please_wait);
					String progressMessage = AppUtils.getString(nl.galnenia.galnenia.R.string.creating_short_link);
					// The isShowing check keeps a second tap from re-showing a dialog that is
					// already on screen.
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog.setTitle(progressTitle);
						progressDialog.setMessage(progressMessage);
						progressDialog.show();
					}
					final Context finalContext = context;
					// A second builder wraps only the long link's URI for shortening; dynamicLink
					// itself is kept so the failure path can share the long form.
					Task<ShortDynamicLink> task = FirebaseDynamicLinks.getInstance().createDynamicLink()
							.setLongLink(dynamicLink.getUri())
							.buildShortDynamicLink();
					// The main-thread executor lets onShortLinkCreated dismiss the dialog and
					// start the chooser activity directly.
					task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, completedTask -> onShortLinkCreated(finalContext, dynamicLink, completedTask));
				}
			} else
				Strings.showSnackbar(nl.galnenia.galnenia.R.string.snackbar_no_connection, coordinatorLayout, Snackbar.LENGTH_LONG);
		}

	}

	/**
	 * Quantity 1 greys the minus button and makes it unclickable; any larger value restores the
	 * regular icon colour and clickability; a value below 1 leaves the button unchanged.
	 */
	public final void updateMinusButton(Context context, int quantity) {
		if (quantity == 1) {
			minusIcon.setTextColor(ContextCompat.getColor(context, nl.galnenia.galnenia.R.color.iconTintNotActive));
			minusIcon.setClickable(false);
		} else if (quantity > 1) {
			minusIcon.setTextColor(AppSettings.getRegularIconsColor(context));
			minusIcon.setClickable(true);
		}
	}

	/**
	 * Only sets the plus button colour; clickability stays on and increaseQuantity does the real
	 * stock check. With options, or before any product is loaded, it is grey until the selection
	 * is complete, then grey when the first matching variant has stock at or below the quantity
	 * without backorder: stock 3 at quantity 3 is grey, at quantity 2 regular. A loaded product
	 * without options always gets the regular colour.
	 */
	public final void updatePlusButton(Context context, ArrayList<Product2.ProductVariant> variants, boolean hasProductOptions, boolean isSelectionComplete, int quantity) {
		if (hasProductOptions || loadedProduct == null) {
			if (!isSelectionComplete) {
				plusIcon.setTextColor(ContextCompat.getColor(context, nl.galnenia.galnenia.R.color.iconTintNotActive));
			} else {
				// Null means no variant matches the selected value ids, so the button stays grey.
				if (variants != null) {
					Product2.ProductVariant currentVariant = variants.get(0);
					if (currentVariant.getInStock() <= quantity && !currentVariant.isBackorder()) {
						plusIcon.setTextColor(ContextCompat.getColor(context, nl.galnenia.galnenia.R.color.iconTintNotActive));
					} else {
						plusIcon.setTextColor(AppSettings.getRegularIconsColor(context));
					}
				} else {
					plusIcon.setTextColor(ContextCompat.getColor(context, nl.galnenia.galnenia.R.color.iconTintNotActive));
				}
			}
		} else {
			plusIcon.setTextColor(AppSettings.getRegularIconsColor(context));
		}
	}

	/**
	 * Returns a new list with the image URLs in their original order; null or empty input gives an
	 * empty list, which setProductImages turns into its single placeholder entry.
	 */
	public final ArrayList<String> toImageUrls(ArrayList<Product2.ProductImage> productImages) {
		ArrayList<String> imageUrls = new ArrayList<>();
		if (productImages != null && !productImages.isEmpty()) {
			for (Product2.ProductImage productImage : productImages) {
				imageUrls.add(productImage.getImgUrl());
			}
		}
		return imageUrls;
	}

	/**
	 * Returns early once the fragment is detached (listener is cleared in onDetach). If shortening fails,
	 * the long link is shared instead, so the user still gets a link.
	 */
	public void onShortLinkCreated(Context context, DynamicLink dynamicLink, Task<ShortDynamicLink> task) {
		if (listener == null) return;
		// The dialog is dismissed first so it is not left behind the share chooser.
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		if (task.isSuccessful()) {
			Uri shortLink = task.getResult().getShortLink();
			task.getResult().getPreviewLink();
			shareText(context, shortLink.toString());
		} else {
			Toast.makeText(context, AppUtils.getString(nl.galnenia.galnenia.R.string.error_creating_short_link), Toast.LENGTH_SHORT).show();
			shareText(context, dynamicLink.getUri().toString());
		}
	}

	/**
	 * Fails fast when the host does not implement FilterListener: the exception is recorded in
	 * Crashlytics and rethrown with a message naming the activity and the interface. The same cast
	 * object also becomes the base class's reviewsPresenter.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		hostActivity = getActivity();
		try {
			reviewsPresenter = listener = (FilterListener) getActivity();
		} catch (ClassCastException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			throw new ClassCastException(getActivity().toString() + " must implement " + FilterListener.class.getSimpleName());
		}
	}

	/**
	 * At quantity 1 it returns without change; otherwise the pre-decrement updates the field
	 * before it is shown, e.g. 2 becomes 1 and the minus button then turns grey.
	 */
	public void decreaseQuantity(Context context, View v) {
		if (selectedQuantity - 1 < 1) return; //Quantity cannot be < 1
		quantityValue.setText(String.valueOf(--selectedQuantity));
		updateMinusButton(context, selectedQuantity);
		// The plus state is recomputed because lowering the quantity can move it back under the
		// stock limit.
		updatePlusButton(context, variantSelectorAdapter.findProductsByIds(variantSelectorAdapter.selectedIds), !productOptions.isEmpty() && !productVariants.isEmpty(), variantSelectorAdapter.isSelectionComplete(), selectedQuantity);
	}

	/**
	 * Restores every saved field when a Bundle exists, otherwise reads the id and URL from the
	 * arguments, which are then required. No request starts here; onResume loads the product.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			hasOnlyOneOption = savedInstanceState.getBoolean("isProductHasOnlyOneOption");
			productId = savedInstanceState.getLong(PRODUCT_ID);
			productUrl = savedInstanceState.getString(PRODUCT_URL);
			loadedProduct = savedInstanceState.getParcelable("loadedProduct");
			productImages = savedInstanceState.getStringArrayList("productImages");
			relatedProductsIds = savedInstanceState.getLongArray("relatedProductsIds");
			productOptions = savedInstanceState.getParcelableArrayList("productOptions");
			productVariants = savedInstanceState.getParcelableArrayList("productVariants");
			selectedQuantity = savedInstanceState.getInt("selectedQuantity");
			isDescriptionExpanded = savedInstanceState.getBoolean("isDescriptionExpanded");
			isAnalyticsViewItemSent = savedInstanceState.getBoolean("isFirebaseAnalyticsViewItemSent");
		} else {
			Bundle bundle = getArguments();
			if (bundle == null) throw new IllegalArgumentException("getArguments() == null");
			productId = bundle.getLong(PRODUCT_ID);
			productUrl = bundle.getString(PRODUCT_URL);
		}
	}

	/**
	 * Increments when no variant matches (a product without options), when stock exceeds the
	 * quantity, or when the variant allows backorder. Example: stock 5 at quantity 4 becomes 5; at
	 * 5 a toast says only 5 are in stock. Stock 1 uses its own message, and stock 0 or below shows
	 * nothing.
	 */
	public void increaseQuantity(Context context, View v) {
		ArrayList<Product2.ProductVariant> currentVariants = variantSelectorAdapter.findProductsByIds(variantSelectorAdapter.selectedIds);
		// Only the first matching variant is checked for stock and backorder.
		Product2.ProductVariant currentVariant = (currentVariants == null ? null : currentVariants.get(0));
		if (currentVariant == null || currentVariant.getInStock() > selectedQuantity || currentVariant.isBackorder()) {
			quantityValue.setText(String.valueOf(++selectedQuantity));
			updateMinusButton(context, selectedQuantity);
			updatePlusButton(context, variantSelectorAdapter.findProductsByIds(variantSelectorAdapter.selectedIds), !productOptions.isEmpty() && !productVariants.isEmpty(), variantSelectorAdapter.isSelectionComplete(), selectedQuantity);
		} else if (currentVariant.getInStock() == 1)
			Toast.makeText(context, AppUtils.getString(nl.galnenia.galnenia.R.string.only_1_item_in_stock), Toast.LENGTH_SHORT).show();
		else if (currentVariant.getInStock() > 1)
			Toast.makeText(context, String.format(AppUtils.getString(nl.galnenia.galnenia.R.string.only_items_in_stock_formatted), currentVariant.getInStock()), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Needs onAttach to have run, since it notifies the host first. It then inflates the layout,
	 * opens the local store, builds the toolbar and optional header, binds and styles the widgets,
	 * wires the pager and option adapters and the click handlers, and finally pushes the wishlist
	 * and cart counts to the host.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listener.onProductPageShown();
		View root = inflater.inflate(nl.galnenia.galnenia.R.layout.fragment_productpage_9, container, false);

		// Created before the toolbar because the toolbar builder reads the wishlist and cart
		// counts from it.
		wishlistStore = new EnterpriseDbHelper(inflater.getContext());

		//Toolbar
			ToolbarView.Builder toolbar = new ToolbarView.Builder();
			toolbar.container = root.findViewById(nl.galnenia.galnenia.R.id.toolbar_container);
			toolbar.contentView = root.findViewById(nl.galnenia.galnenia.R.id.productpage_scroll_view);
			toolbar.inflater = inflater;
			toolbar.context = inflater.getContext();
			toolbar.type = AppSettings.getTopBarProductPageStyle();
			toolbar.mode = ToolbarView.ToolbarMode.PRODUCT;
			toolbar.wishlistCount = wishlistStore.getWishlistCount();
			toolbar.cartCount = wishlistStore.getShoppingCartCount();
			toolbar.listener = this;
			toolbar.longClickListener = () -> shareProduct(inflater.getContext());
			toolbar.heartListener = () -> {
				// Heart taps before a product has loaded are ignored.
				if (loadedProduct == null) return;
				if (wishlistStore.isInWishlist(loadedProduct.getId())) {
					wishlistStore.removeFromWishlist(loadedProduct.getId());
					likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
					toolbarController.setHeartState(false);
				} else {
					wishlistStore.addModelToWishlist(loadedProduct);
					likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
					toolbarController.setHeartState(true);
				}
				// After a toggle both the toolbar badges and the host receive fresh counts, so
				// they stay equal.
				toolbarController.setCounts(wishlistStore.getWishlistCount(), wishlistStore.getShoppingCartCount());
				listener.updateRange(wishlistStore.getWishlistCount(), wishlistStore.getShoppingCartCount());
			};
			toolbarController = new ToolbarView(toolbar);

		//Product page header
		if (AppSettings.getProductHeaderStyle() != null) {
            ListHeader.Builder pageHeader = new ListHeader.Builder();
            pageHeader.parent = root.findViewById(nl.galnenia.galnenia.R.id.page_header_container);
            pageHeader.inflater = inflater;
            pageHeader.context = inflater.getContext();
            pageHeader.type = AppSettings.getProductHeaderStyle();
            pageHeader.style = ListHeader.HeaderStyle.PRODUCT;
            pageHeader.listener = filterType -> listener.openPageBlock(filterType);
            pageHeader.item = AppUtils.getCustomContent().getHeaderStyleProductPageHeader();
            new ListHeader(pageHeader);
        }

		// Taken from the activity, not from this fragment's root, so every snackbar here anchors
		// to the activity's coordinator layout.
		coordinatorLayout =  getActivity().findViewById(nl.galnenia.galnenia.R.id.fragment_coordinator_layout);
		parentLayout = root.findViewById(nl.galnenia.galnenia.R.id.parent_layout);
		scrollView = root.findViewById(nl.galnenia.galnenia.R.id.productpage_scroll_view);

		viewPagerContainer = root.findViewById(nl.galnenia.galnenia.R.id.view_pager_container);
		viewPager = root.findViewById(nl.galnenia.galnenia.R.id.view_pager);
		pageIndicator = root.findViewById(nl.galnenia.galnenia.R.id.view_pager_dots_indicator);

		saleBadge = root.findViewById(nl.galnenia.galnenia.R.id.sale_badge);

		//Image overlay
		likeIcon = root.findViewById(nl.galnenia.galnenia.R.id.like_icon);
		likeIconContainer = root.findViewById(nl.galnenia.galnenia.R.id.like_icon_container);
		shareIcon = root.findViewById(nl.galnenia.galnenia.R.id.share_icon);
		shareContainer = root.findViewById(nl.galnenia.galnenia.R.id.share_container);

		//General info widgets
		productTitle = root.findViewById(nl.galnenia.galnenia.R.id.product_title);
		productBrand = root.findViewById(nl.galnenia.galnenia.R.id.product_brand);
		stockTitle = root.findViewById(nl.galnenia.galnenia.R.id.stock_title);
		priceContainer = root.findViewById(nl.galnenia.galnenia.R.id.price_container);
		inclVatTitle = root.findViewById(nl.galnenia.galnenia.R.id.incl_vat_title);
		originalPrice = root.findViewById(nl.galnenia.galnenia.R.id.original_price);
		price = root.findViewById(nl.galnenia.galnenia.R.id.price);

		//Variant options recyclerview
		productOptionsRecyclerView = root.findViewById(nl.galnenia.galnenia.R.id.product_options_recyclerview);

		//Description
		descriptionWebView = root.findViewById(nl.galnenia.galnenia.R.id.description_web_view);
		readMoreTitle = root.findViewById(nl.galnenia.galnenia.R.id.read_more_title);
		readMoreArrow = root.findViewById(nl.galnenia.galnenia.R.id.read_more_arrow);

		//YouTube player view
		youTubePlayerView = root.findViewById(nl.galnenia.galnenia.R.id.youtube_player_view);

		//Reviews
		customerReviewsTitle = root.findViewById(nl.galnenia.galnenia.R.id.customer_reviews_title);
		customerReviewsNextIcon = root.findViewById(nl.galnenia.galnenia.R.id.customer_reviews_next_icon);

		//Error message
		errorMessage = root.findViewById(nl.galnenia.galnenia.R.id.error_message);

		//Loading bar
		progressBar = root.findViewById(nl.galnenia.galnenia.R.id.progress_bar);

		//Quantity
		minusIcon = root.findViewById(nl.galnenia.galnenia.R.id.minus_icon);
		quantityValue = root.findViewById(nl.galnenia.galnenia.R.id.quantity_value);
		plusIcon = root.findViewById(nl.galnenia.galnenia.R.id.plus_icon);

		//Add to cart container
		addToCartContainer = root.findViewById(nl.galnenia.galnenia.R.id.add_to_cart_container);
		addToCartShadow = root.findViewById(nl.galnenia.galnenia.R.id.add_to_cart_shadow);
		addToCartButton = root.findViewById(nl.galnenia.galnenia.R.id.add_to_cart);

			//Setup design
			Context context = inflater.getContext();
			parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
			addToCartContainer.setBackgroundColor(AppSettings.getBackgroundColor(context));
			readMoreArrow.setImageResource(FilterUtils.getTriangularDownIcon());
			customerReviewsNextIcon.setImageResource(FilterUtils.getTriangularRightIcon());
			likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
			shareIcon.setImageResource(FilterUtils.getShareIcon());
			ConstraintSet constraintSet = new ConstraintSet();
			Strings.applyConstraintLabel(constraintSet, viewPagerContainer, nl.galnenia.galnenia.R.id.view_pager);
			constraintSet.applyTo(viewPagerContainer);
			saleBadge.setBackgroundColor(AppSettings.getSaleLabelColor(context));
			pageIndicator.setSelectedColor(AppSettings.getMainColor(context));

			//Set fonts
			Context fontContext = inflater.getContext();
			FontManager.FontWeight boldWeight = FontManager.FontWeight.SEMI_BOLD;
			FontManager.FontWeight regularWeight = FontManager.FontWeight.REGULAR;
			// Registering the player view as a lifecycle observer passes the fragment's lifecycle
			// events to the player.
			getLifecycle().addObserver(youTubePlayerView);
			Strings.applyTextViewFont(regularWeight, fontContext, saleBadge);
			Strings.applyTextViewFont(boldWeight, fontContext, productTitle);
			Strings.applyTextViewFont(regularWeight, fontContext, productBrand);
			stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, fontContext));
			Strings.applyTextViewFont(regularWeight, fontContext, inclVatTitle);
			Strings.applyTextViewFont(regularWeight, fontContext, originalPrice);
			Strings.applyTextViewFont(boldWeight, fontContext, price);
			Strings.applyButtonFont(boldWeight, fontContext, addToCartButton);
			Strings.applyTextViewFont(regularWeight, fontContext, quantityValue);
			Strings.applyTextViewFont(regularWeight, fontContext, readMoreTitle);
			Strings.applyTextViewFont(boldWeight, fontContext, customerReviewsTitle);
			errorMessage.setTypeface(FontManager.getInstance().getTypeface(regularWeight, fontContext));

		//Set texts and colors with app config data
		readMoreTitle.setText(AppUtils.getString(nl.galnenia.galnenia.R.string.read_more));
		customerReviewsTitle.setText(AppUtils.getString(nl.galnenia.galnenia.R.string.customer_reviews));
		inclVatTitle.setText(AppUtils.getString(nl.galnenia.galnenia.R.string.price_incl_vat));
		stockTitle.setText(AppUtils.getString(nl.galnenia.galnenia.R.string.in_stock));
		// Until a product loads, the cart button is enabled and the stock label shows "in stock";
		// the load response recomputes both.
		setCartButtonState(addToCartButton, true);
		updateStockLabel(true);

		//Set view pager adapter
		progressDialog = new LoadingDialog(fontContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The list returned by this Strings helper becomes productImages and is shared with the
		// pager adapter built on the next line.
		productImages = Strings.setDialogCancelable(progressDialog, true);
		imagePagerAdapter = new ProductImagePagerAdapter(fontContext, productImages, this);
		viewPager.setAdapter(imagePagerAdapter);
		// Starts on the first page without animation and keeps one page on each side of the
		// current one in memory.
		viewPager.setCurrentItem(0, false);
		viewPager.setOffscreenPageLimit(1);

		//Setup variant options
		productOptions = Strings.attachViewPager(pageIndicator, viewPager);
		// A new empty list, so any variants restored in onCreate are replaced until the next load
		// refills it.
		productVariants = new ArrayList<>();
		// The adapter gets both lists and this fragment as its listener, which is how
		// onMenuUpdated, onMenuSave and onMenuAdd are reached.
		variantSelectorAdapter = new ProductOptionAdapter(hostActivity.getSupportFragmentManager(), productOptions, productVariants, PageType.PRODUCT_PAGE, this);
		productOptionsRecyclerView.setAdapter(variantSelectorAdapter);
		// With no item animator, selection changes redraw the rows without change animations.
		productOptionsRecyclerView.setItemAnimator(null);
		Strings.setLinearLayout(RecyclerView.VERTICAL, false, productOptionsRecyclerView);
		// Nested scrolling is off so the option list scrolls together with the outer ScrollView.
		productOptionsRecyclerView.setNestedScrollingEnabled(false);
		productOptionsRecyclerView.addItemDecoration(new DividerDecoration(fontContext, DividerStyle.DIVIDER_3.color, DividerStyle.DIVIDER_3.size, DividerStyle.DIVIDER_3.size));

		//Setup quantity
			updateMinusButton(fontContext, selectedQuantity);
			updatePlusButton(fontContext, variantSelectorAdapter.findProductsByIds(variantSelectorAdapter.selectedIds), !productOptions.isEmpty() && !productVariants.isEmpty(), variantSelectorAdapter.isSelectionComplete(), selectedQuantity);

		//Setup listeners
			minusIcon.setOnClickListener((v) -> decreaseQuantity(fontContext, v));
			plusIcon.setOnClickListener((v) -> increaseQuantity(fontContext, v));
			addToCartButton.setOnClickListener((v) -> addToCart(fontContext, v));
			shareContainer.setOnClickListener((v) -> shareProduct(fontContext));
			// Same wishlist toggle as the toolbar heart, keeping the overlay icon, toolbar heart
			// and badge counts in step.
			likeIconContainer.setOnClickListener((v) -> {
				if (wishlistStore.isInWishlist(loadedProduct.getId())) {
					wishlistStore.removeFromWishlist(loadedProduct.getId());
					likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
					toolbarController.setHeartState(false);
				} else {
					wishlistStore.addModelToWishlist(loadedProduct);
					likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
					toolbarController.setHeartState(true);
				}
				toolbarController.setCounts(wishlistStore.getWishlistCount(), wishlistStore.getShoppingCartCount());
				listener.updateRange(wishlistStore.getWishlistCount(), wishlistStore.getShoppingCartCount());
			});
			// Flips isDescriptionExpanded: expanded loads the full description (limit 0) and shows
			// "read less", collapsed loads the 200 character preview and shows "read more". The
			// arrow points up when expanded and down otherwise.
			readMoreTitle.setOnClickListener((v) -> {
				isDescriptionExpanded = !isDescriptionExpanded;
				if (isDescriptionExpanded) {
					descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(fontContext, 0, false), "text/html", "UTF-8", null);
					readMoreTitle.setText(AppUtils.getString(nl.galnenia.galnenia.R.string.read_less));
				} else {
					descriptionWebView.loadDataWithBaseURL(null, loadedProduct.getDescriptionFormatted(fontContext, 200, false), "text/html", "UTF-8", null);
					descriptionWebView.setVisibility(View.VISIBLE);
					readMoreTitle.setVisibility(View.VISIBLE);
					readMoreArrow.setVisibility(View.VISIBLE);
					readMoreTitle.setText(AppUtils.getString(nl.galnenia.galnenia.R.string.read_more));
				}
				readMoreArrow.setImageResource(isDescriptionExpanded ? FilterUtils.getTriangularUpIcon() : FilterUtils.getTriangularDownIcon());
			});

		// Pushes the current counts to the host each time the view is created.
		listener.updateRange(wishlistStore.getWishlistCount(), wishlistStore.getShoppingCartCount());
		return root;
	}

	/**
	 * A product with options and an incomplete selection gets a toast naming the missing options,
	 * e.g. "Please select: Size, Colour". Otherwise an existing cart line with the same product,
	 * variant id and value ids has its quantity raised, e.g. 2 plus a selected 3 gives 5; if no
	 * such line exists a new one is added. Badges are refreshed and a snackbar offers to open the
	 * cart.
	 */
	public void addToCart(Context context, View v) {
		if (!productOptions.isEmpty() && !productVariants.isEmpty() && !variantSelectorAdapter.isSelectionComplete()) {
			String message = String.format("%s: %s", AppUtils.getString(nl.galnenia.galnenia.R.string.please_select), TextUtils.join(", ", variantSelectorAdapter.computeMissingOptionNames()));
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		} else {
			ArrayList<String> selectedValueIds = variantSelectorAdapter.selectedIds;
			ArrayList<Product2.ProductVariant> selectedVariants = variantSelectorAdapter.findProductsByIds(selectedValueIds);
			// Without a matching variant, a product with no options, the cart line uses an empty
			// variant id and a tax rate of 0.
			String variantId = (selectedVariants == null ? "" : selectedVariants.get(0).getId());
			double taxRate = (selectedVariants == null ? 0 : selectedVariants.get(0).getTaxRate());
			CartItem cartItem = wishlistStore.getShoppingCartItem(loadedProduct.getId(), variantId, selectedValueIds);
			if (cartItem != null) {
				wishlistStore.updateShoppingCartQuantity(loadedProduct.getId(), variantId, selectedValueIds, cartItem.getQuantity() + selectedQuantity, true);
			} else {
				wishlistStore.addModelToShoppingCart(loadedProduct, variantId, selectedValueIds, variantSelectorAdapter.computeSelectedValueNames(), taxRate, selectedQuantity);
			}
			toolbarController.setCounts(wishlistStore.getWishlistCount(), wishlistStore.getShoppingCartCount());
			listener.updateRange(wishlistStore.getWishlistCount(), wishlistStore.getShoppingCartCount());
			//Display a snackbar with the option to view the cart
			Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(nl.galnenia.galnenia.R.string.snackbar_item_added_to_cart), Snackbar.LENGTH_SHORT);
			snackbar.setAction(AppUtils.getString(nl.galnenia.galnenia.R.string.snackbar_open), action -> listener.onProductPageCartClick());
			addedToCartSnackbar = snackbar;
			addedToCartSnackbar.show();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Glide.get(getActivity()).clearMemory();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	/**
	 * The text is the server messages joined with a comma and newline, or a generic message when
	 * none are given. The content and cart bar are hidden and an indefinite snackbar retries
	 * loadProduct with the same arguments; the id is a boxed Long, so null passes through.
	 */
	public final void showLoadError(Context context, Long productId, String productUrl, String[] errorMessage) {
		this.errorMessage.setText(errorMessage == null ? AppUtils.getString(nl.galnenia.galnenia.R.string.error_loading_data_text) : TextUtils.join(",\n", errorMessage));
		scrollView.setVisibility(View.INVISIBLE);
		addToCartContainer.setVisibility(View.GONE);
		addToCartShadow.setVisibility(View.GONE);
		this.errorMessage.setVisibility(View.VISIBLE);
		Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(nl.galnenia.galnenia.R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction(AppUtils.getString(nl.galnenia.galnenia.R.string.snackbar_retry), (v) -> this.loadProduct(context, productId, productUrl));
		loadErrorSnackbar = snackbar;
		loadErrorSnackbar.show();
	}

	/**
	 * Logs a share analytics event only when a product is loaded, then opens a plain-text
	 * ACTION_SEND chooser with the given text.
	 */
	public final void shareText(Context context, String text) {
		if (loadedProduct != null) {
			Bundle shareProduct = new Bundle();
			shareProduct.putString("content_type", "product");
			shareProduct.putString("item_id", String.valueOf(loadedProduct.getId()));
			shareProduct.putString("item_name", loadedProduct.getName());
			FilterUtils.logAnalyticsEvent(context, "share", shareProduct);
		}
		Intent shareTextIntent = new Intent(Intent.ACTION_SEND);
		shareTextIntent.setType("text/plain");
		shareTextIntent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(shareTextIntent, AppUtils.getString(nl.galnenia.galnenia.R.string.share_with)));
	}

	/**
	 * Cancels any in-flight product request and dismisses all three snackbars; because onResume
	 * reloads, each return to the foreground starts a new request.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (productCall != null)
			productCall.cancel();
		if (noConnectionSnackbar != null)
			noConnectionSnackbar.dismiss();
		if (addedToCartSnackbar != null)
			addedToCartSnackbar.dismiss();
		if (loadErrorSnackbar != null)
			loadErrorSnackbar.dismiss();
	}

	/**
	 * Shows a green "in stock" label only when the configuration enables stock display and inStock
	 * is true; in every other case the label is hidden rather than showing an out-of-stock text.
	 */
	public final void updateStockLabel(boolean inStock) {
		if (AppSettings.isProductShowStock() && inStock) {
			stockTitle.setTextColor(getResources().getColor(nl.galnenia.galnenia.R.color.colorGreenStock));
			stockTitle.setText(AppUtils.getString(nl.galnenia.galnenia.R.string.in_stock));
			stockTitle.setVisibility(View.VISIBLE);
		} else {
			stockTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * An original price of 0 hides the crossed-out price; the current price is always written, so
	 * onMenuUpdated's call with 0 and 0 shows the formatted value 0.
	 */
	public final void updatePrices(double originalPriceValue, double priceValue) {
		if (originalPriceValue != 0) {
			originalPrice.setVisibility(View.VISIBLE);
			originalPrice.setText(AppUtils.formatPrice(originalPriceValue));
		} else {
			originalPrice.setVisibility(View.GONE);
		}
		price.setText(AppUtils.formatPrice(priceValue));
	}

	/**
	 * Reloads the product each time the fragment resumes, using the activity saved in onAttach as
	 * the Context.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadProduct(hostActivity, productId, productUrl);
	}

	/**
	 * Refills the shared list in place and returns the pager to page 0; the argument must not be
	 * null.
	 */
	public final void setProductImages(ArrayList<String> productImages) {
		this.productImages.clear();
		if (!productImages.isEmpty()) {
			this.productImages.addAll(productImages);
		} else {
			//Add empty String (dummy image item)
			this.productImages.add("");
		}
		imagePagerAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(0, false);
	}

	/**
	 * The keys match those read in onCreate, so each saved field comes back under the same name.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isProductHasOnlyOneOption", hasOnlyOneOption);
		outState.putLong(PRODUCT_ID, productId);
		outState.putString(PRODUCT_URL, productUrl);
		outState.putParcelable("loadedProduct", loadedProduct);
		outState.putStringArrayList("productImages", productImages);
		outState.putLongArray("relatedProductsIds", relatedProductsIds);
		outState.putParcelableArrayList("productOptions", productOptions);
		outState.putParcelableArrayList("productVariants", productVariants);
		outState.putInt("selectedQuantity", selectedQuantity);
		outState.putBoolean("isDescriptionExpanded", isDescriptionExpanded);
		outState.putBoolean("isFirebaseAnalyticsViewItemSent", isAnalyticsViewItemSent);
	}

	@Override
	public boolean isInWishlist(long filterId) {
		return wishlistStore.isInWishlist(filterId);
	}

	/**
	 * Toggles a product of the other Product type, using addProductToWishlist rather than
	 * addModelToWishlist, then refreshes the badges.
	 */
	@Override
	public void toggleWishlist(Product product) {
		if (wishlistStore.isInWishlist(product.getId()))
			wishlistStore.removeFromWishlist(product.getId());
		else
			wishlistStore.addProductToWishlist(product);
		//Update badges
		toolbarController.setCounts(wishlistStore.getWishlistCount(), wishlistStore.getShoppingCartCount());
		listener.updateRange(wishlistStore.getWishlistCount(), wishlistStore.getShoppingCartCount());
	}

	/**
	 * This toolbar callback and the four after it forward straight to the host listener.
	 */
	@Override
	public void onSearchClick() {
		listener.onProductPageSearchClick();
	}

	@Override
	public void onMenuClick() {
		listener.onProductsMenuClick();
	}

	@Override
	public void onWishlistClick() {
		listener.onProductPageWishlistClick();
	}

	@Override
	public void onBackClick() {
		listener.onProductPageBack();
	}

	@Override
	public void onCartClick() {
		listener.onProductPageCartClick();
	}

	/**
	 * Opens the full-screen viewer at the tapped image; when the viewer reports a position, the
	 * pager scrolls there with animation.
	 */
	@Override
	public void onImageClick(ArrayList<String> productImages, int startingPosition) {
		ImageViewerDialog imageViewerDialogFragment = ImageViewerDialog.newInstance(productImages, startingPosition);
		imageViewerDialogFragment.listener = currentPosition -> viewPager.setCurrentItem(currentPosition, true);
		imageViewerDialogFragment.show(getParentFragmentManager(), ImageViewerDialog.class.getSimpleName());
	}

	/**
	 * Called by the option adapter with the resolved variant, or null. With null, prices are
	 * cleared in single-option mode, images reset when no variant is selected, and the cart and
	 * stock label are disabled. With a variant, its prices and image apply, and the cart is
	 * disabled only at stock 0 or below without backorder: stock 0 with backorder stays enabled.
	 * In every case the quantity resets to 1.
	 */
	@Override
	public void onMenuUpdated(Product2.ProductVariant productVariant, boolean isVariantSelected) {
		if (productVariant == null) {
			if (hasOnlyOneOption) updatePrices(0, 0);
			if (!isVariantSelected) setProductImages(toImageUrls(loadedProduct.getImages()));
			setCartButtonState(addToCartButton, false);
			updateStockLabel(false);
		} else {
			if (hasOnlyOneOption) updatePrices(productVariant.getOriginalPrice(), productVariant.getPrice());
			if (!isVariantSelected)
				if (productVariant.getImage() != null) {
					// The helper can return null even when the variant has an image, in which case
					// the product's own images are shown.
					Uri imageUrl = Strings.getImageUri(productVariant, true);
					if (imageUrl != null) {
						setProductImages(new ArrayList<>(Collections.singletonList(imageUrl.toString())));
					} else {
						setProductImages(toImageUrls(loadedProduct.getImages()));
					}
				} else {
					setProductImages(toImageUrls(loadedProduct.getImages()));
				}
			if (productVariant.getInStock() <= 0 && !productVariant.isBackorder()) {
				setCartButtonState(addToCartButton, false);
				updateStockLabel(false);
			} else {
				setCartButtonState(addToCartButton, true);
				updateStockLabel(true);
			}
		}
		//Reset quantity
		selectedQuantity = 1;
		quantityValue.setText(String.valueOf(1));
		updateMinusButton(hostActivity, selectedQuantity);
		updatePlusButton(hostActivity, variantSelectorAdapter.findProductsByIds(variantSelectorAdapter.selectedIds), !productOptions.isEmpty() && !productVariants.isEmpty(), variantSelectorAdapter.isSelectionComplete(), selectedQuantity);
	}

	@Override
	public void openProduct(long idToRemove) {
		listener.openProduct(idToRemove);
	}

	/**
	 * Only while no variant is selected and the selection is incomplete, the variants matching the
	 * chosen value names are looked up and the first match's image previews the partial choice; no
	 * match leaves the images unchanged.
	 */
	@Override
	public void onMenuSave(String optionId, String variantId, ArrayList<String> optionNames, ArrayList<String> valueNames, ArrayList<String> chosenOptionIds, boolean isVariantSelected) {
		if (!isVariantSelected && !variantSelectorAdapter.isSelectionComplete()) {
			ArrayList<Product2.ProductVariant> matchingVariants = FilterUtils.filterVariantsByOptions(variantSelectorAdapter.productOptions, valueNames);
			if (matchingVariants != null) {
				if (matchingVariants.get(0).getImage() != null) {
					Uri imageUrl = Strings.getImageUri(matchingVariants.get(0), true);
					if (imageUrl != null) {
						setProductImages(new ArrayList<>(Collections.singletonList(imageUrl.toString())));
					} else {
						setProductImages(toImageUrls(loadedProduct.getImages()));
					}
				} else {
					setProductImages(toImageUrls(loadedProduct.getImages()));
				}
			}
		}
	}

	/**
	 * Returns the page to product level: product prices in single-option mode, all product images,
	 * cart and stock label enabled unless every variant is unavailable, and quantity 1.
	 */
	@Override
	public void onMenuAdd(String optionId, String variantId, ArrayList<String> optionNames, ArrayList<String> valueNames, ArrayList<String> chosenOptionIds) {
		//Reset img, prices and stock label
		if (hasOnlyOneOption) updatePrices(loadedProduct.getOriginalPrice(), loadedProduct.getPrice());
		setProductImages(toImageUrls(loadedProduct.getImages()));
		setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(loadedProduct.getVariants()));
		updateStockLabel(!FilterUtils.allVariantsUnavailable(loadedProduct.getVariants()));
		//Reset quantity
		selectedQuantity = 1;
		quantityValue.setText(String.valueOf(1));
		updateMinusButton(hostActivity, selectedQuantity);
		updatePlusButton(hostActivity, variantSelectorAdapter.findProductsByIds(variantSelectorAdapter.selectedIds), !productOptions.isEmpty() && !productVariants.isEmpty(), variantSelectorAdapter.isSelectionComplete(), selectedQuantity);
	}

	/**
	 * Returns the product from the last successful load, or null before one.
	 */
	@Override
	public Product2 getProduct() {
		return loadedProduct;
	}

	/**
	 * Offline, an indefinite snackbar offers a retry. Online, it shows the progress bar with the
	 * content hidden, picks the request by id or URL, and enqueues it; Retrofit on Android
	 * delivers both callbacks on the main thread, so they update views directly.
	 */
	public final void loadProduct(final Context context, final Long productId, final String productUrl) {
		if (ApptonizeApplication.connectivity.isConnected()) {
			// Skipped when the bar is already visible, so overlapping calls do not hide the
			// content again.
			if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
				scrollView.setVisibility(View.INVISIBLE);
				addToCartContainer.setVisibility(View.GONE);
				addToCartShadow.setVisibility(View.GONE);
				errorMessage.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);

			}
			ShopApi apiService = AppUtils.getApiService(false);
		// The id wins when it is positive; id 0 with a URL requests by URL, and with neither an
		// error is shown without any request.
		if (productId != null && productId > 0)
			productCall = apiService.getProductById(productId);
		else if (productUrl != null)
			productCall = apiService.getProductByUrl(productUrl);
		else {
				showLoadError(context, productId, productUrl, null);
				return;
			}

			productCall.enqueue(new Callback<Product2>() {
				@Override
				public void onResponse(Call<Product2> apiCall, final Response<Product2> response) {
					// A call cancelled in onPause is dropped here.
					if (apiCall.isCanceled()) return;
					LaunchFlags launchFlags = LaunchFlags.getInstance();
					String message = "LoadingProduct onResponse, isSuccessful = " + response.isSuccessful();
					if (launchFlags.debugLogging) Log.d(logTag, message);
					// The bar is hidden before branching, so success and error paths both start
					// with the content visible.
					hideLoadingBar(ProductFragment4.this);
					if (response.isSuccessful()) {
						if (response.body() != null) {
							loadedProduct = response.body();

							//If this API call is successful a view item analytics event is sent to Firebase
							if (!isAnalyticsViewItemSent) {
								Bundle params = Strings.createBundleWith("content_type", "product");
								params.putString("item_id", String.valueOf(loadedProduct.getId()));
								params.putString("item_name", loadedProduct.getName());
								params.putString("item_brand", String.valueOf(loadedProduct.getBrandId()));
								params.putString("item_brand_name", loadedProduct.getBrand());
								FilterUtils.logAnalyticsEvent(context, "view_item", params);
								isAnalyticsViewItemSent = true;
							}

							//Save this product in the history
							if (AppSettings.getRecentlyViewedStyle2() != AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1)
								wishlistStore.saveRecentlyViewed(loadedProduct.getId());

							// Final copy of the product for the YouTube lambda below.
							final Product2 product = loadedProduct;

							// These three top bar styles put the brand in the title; every other
							// style gets the full title and the name.
							if (AppSettings.getTopBarProductPageStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_20 ||
									AppSettings.getTopBarProductPageStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_21 ||
									AppSettings.getTopBarProductPageStyle() == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21) {
								toolbarController.setTitle(product.getBrand());
							} else {
								toolbarController.setTitleForMode(product.getFullTitle(), product.getName());
							}

							toolbarController.setSubtitle(product.getBrand());
							saleBadge.setVisibility(AppSettings.isProductShowSaleLabel() && product.isSale() ? View.VISIBLE : View.GONE);
							saleBadge.setText(AppUtils.formatDiscount(product.getDiscountPercentage()));
							// A null or whitespace-only brand hides the brand text.
							if (product.getBrand() != null && !product.getBrand().trim().isEmpty()) {
								productBrand.setText(product.getBrand());
								productBrand.setVisibility(View.VISIBLE);
							} else {
								productBrand.setVisibility(View.GONE);
							}
							productTitle.setText(product.getName() == null ? "" : product.getName());
							setProductImages(toImageUrls(product.getImages()));
							float rating = product.getAverageRating();
							// ratingBar is inherited and shows the average rating.
							ratingBar.setRating(rating);
							// The cart button and stock label stay enabled unless every variant is
							// unavailable.
							setCartButtonState(addToCartButton, !FilterUtils.allVariantsUnavailable(product.getVariants()));
							updateStockLabel(!FilterUtils.allVariantsUnavailable(product.getVariants()));

							//Setup variant options
							productOptions.clear();
							productVariants.clear();
							variantSelectorAdapter.notifyDataSetChanged();
							// Missing options or missing variants mean a single-option product:
							// the option list is hidden and the product's own prices are shown.
							if (product.getOptions() == null || product.getOptions().isEmpty() || product.getVariants() == null || product.getVariants().isEmpty()) {
								hasOnlyOneOption = true;
								productOptionsRecyclerView.setVisibility(View.GONE);
								priceContainer.setVisibility(View.VISIBLE);
								updatePrices(product.getOriginalPrice(), product.getPrice());
							} else {
								productOptions.addAll(product.getOptions());
								productVariants.addAll(product.getVariants());
								// Single-valued options hide the selector unless the configuration
								// forces a dropdown. hasOnlyOneOption, the list and the price
								// container all follow whether every option has one value, and the
								// variants are passed to the adapter through Strings.sendVariants.
								if (FilterUtils.hasSingleValueOption(Strings.collectOptions(product, variantSelectorAdapter, product.getOptions()), product.getVariants()) && !AppSettings.isShowDropdownForSingleVariant2()) {
									hasOnlyOneOption = FilterUtils.allOptionsSingleValued(product.getOptions(), product.getVariants());
									productOptionsRecyclerView.setVisibility(FilterUtils.allOptionsSingleValued(product.getOptions(), product.getVariants()) ? View.GONE : View.VISIBLE);
									priceContainer.setVisibility(FilterUtils.allOptionsSingleValued(product.getOptions(), product.getVariants()) ? View.VISIBLE : View.GONE);
									// Local copy of the field, the same adapter object.
									ProductOptionAdapter variantSelectorAdapter = ProductFragment4.this.variantSelectorAdapter;
									Strings.sendVariants(product, product.getOptions(), variantSelectorAdapter);
								} else {
									hasOnlyOneOption = false;
									productOptionsRecyclerView.setVisibility(View.VISIBLE);
									priceContainer.setVisibility(View.GONE);
									//Preselect the default variant in stock, else the first variant in stock
									Product2.ProductVariant targetVariant = null;
									for (Product2.ProductVariant productVariant : product.getVariants())
										if (productVariant.isDefault() && (productVariant.getInStock() > 0 || productVariant.isBackorder())) {
											targetVariant = productVariant;
											break;
										} else if (targetVariant == null && (productVariant.getInStock() > 0 || productVariant.isBackorder()))
											targetVariant = productVariant;
									if (targetVariant != null)
										variantSelectorAdapter.updateSelection(targetVariant.getOptionIds());
								}
							}

							//Reset quantity
							selectedQuantity = 1;
							quantityValue.setText(String.valueOf(1));
							updateMinusButton(hostActivity, selectedQuantity);
							updatePlusButton(hostActivity, variantSelectorAdapter.findProductsByIds(variantSelectorAdapter.selectedIds), !productOptions.isEmpty() && !productVariants.isEmpty(), variantSelectorAdapter.isSelectionComplete(), selectedQuantity);

							//Set description
							isDescriptionExpanded = false;
							// A nonzero result from this helper shows the description; zero hides
							// the WebView, the read more text and the arrow. Longer than 200
							// characters shows the preview with the toggle, otherwise the full
							// text without it.
							if (Strings.setDescriptionText(nl.galnenia.galnenia.R.string.read_more, readMoreTitle, product, false) != 0) {
								if (product.getDescriptionLength(false) > 200) {
									//Load 200 characters
									descriptionWebView.loadDataWithBaseURL(null, product.getDescriptionFormatted(context, 200, false), "text/html", "UTF-8", null);
									descriptionWebView.setVisibility(View.VISIBLE);
									readMoreTitle.setVisibility(View.VISIBLE);
									readMoreArrow.setVisibility(View.VISIBLE);
									readMoreArrow.setImageResource(FilterUtils.getTriangularDownIcon());
								} else {
									//Load the whole description
									descriptionWebView.loadDataWithBaseURL(null, product.getDescriptionFormatted(context, 0, false), "text/html", "UTF-8", null);
									descriptionWebView.setVisibility(View.VISIBLE);
									readMoreTitle.setVisibility(View.GONE);
									readMoreArrow.setVisibility(View.GONE);
								}
							} else {
								descriptionWebView.setVisibility(View.GONE);
								readMoreTitle.setVisibility(View.GONE);
								readMoreArrow.setVisibility(View.GONE);
							}

							//Set YouTube player
							if (product.getExtraData() != null && product.getExtraData().getData2() != null) {
								youTubePlayerView.setVisibility(View.VISIBLE);
								youTubePlayerView.getYouTubePlayerWhenReady((youTubePlayer) -> bindExtraData(product, youTubePlayer));
							} else {
								youTubePlayerView.setVisibility(View.GONE);
							}

							//Fill like icon
							if (wishlistStore.isInWishlist(product.getId())) {
								likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
								toolbarController.setHeartState(true);
							} else {
								likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
								toolbarController.setHeartState(false);
							}

							//Set reviews
							customerReviewsTitle.setText(String.format(AppUtils.getString(nl.galnenia.galnenia.R.string.reviews), product.getNumberOfReviews()));
						} else {
							// A successful response with an empty body is treated as a load error.
							ProductFragment4.this.showLoadError(context, productId, productUrl, null);
						}
					} else {
						// An error status has its body parsed and the server's messages shown.
						ErrorResponse errorResponse = AppUtils.parseError(response);
						showLoadError(context, productId, productUrl, errorResponse.getErrorMessage());
					}
				}

				@Override
				public void onFailure(Call<Product2> apiCall, Throwable t) {
					// After a transport failure, a cancelled call is ignored; otherwise the error
					// is logged when error logging is on, the bar is hidden and the generic error
					// is shown.
					if (apiCall.isCanceled()) return;
					LaunchFlags launchFlags = LaunchFlags.getInstance();
					String message = "LoadingProduct onFailure " + t.getMessage();
					if (launchFlags.errorLogging) Log.e(logTag, message);
					hideLoadingBar(ProductFragment4.this);
					showLoadError(context, productId, productUrl, null);
				}
			});
		} else {
			// The snackbar is kept in a field so onPause can dismiss it; its action retries with
			// the same arguments.
			Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(nl.galnenia.galnenia.R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
			snackbar.setAction(AppUtils.getString(nl.galnenia.galnenia.R.string.snackbar_retry), (v) -> this.loadProduct(context, productId, productUrl));
			noConnectionSnackbar = snackbar;
			noConnectionSnackbar.show();
		}
	}
}
