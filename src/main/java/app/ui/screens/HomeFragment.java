/*
 * Builds the shop's home screen from a toolbar, optional page, section and footer headers, an
 * optional search bar, three configurable content sections laid out as 12-column grids, and a
 * horizontal strip of recently viewed products. Recently viewed product ids are read from a local
 * SQLite table, newest first. Their product data is then fetched from a remote API in pages of
 * ten, with paging state kept in fields and carried across recreation through the saved Bundle and
 * CacheManager. Toolbar, header, item and product actions are forwarded to the host activity,
 * which must implement HomeNavigator. Wishlist toggles change the local database and then refresh
 * the toolbar counts.
 */
package app.ui.screens;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.UUID;

import app.ui.adapter.HomeAdapter;
import app.product.options.RelatedProductAdapter;
import app.callbacks.HomeNavigator;
import app.callbacks.ProductActionListener;
import n.a.a.b.d.listeners.SelectionListener;
import shop.model.AppConfig.HomepageSettings;
import shop.model.AppConfig.HomepageSettings.ContentBlockStyle;
import shop.model.AppConfig.HomepageSettings.RecentlyViewedStyle;
import shop.model.AppConfig.ColorResolver.SearchType;
import shop.model.AppConfig.NavigationConfig.TopBarStyle;
import shop.model.ErrorResponse;
import shop.model.Product;
import shop.model.HomePage.HomeItem;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.EnterpriseDbHelper;
import app.util.LaunchFlags;
import app.util.ListHeader;
import app.util.SearchBarHolder;
import app.util.ToolbarView;
import app.cache.CacheManager;
import app.font.FontManager;
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;

import app.ui.Strings;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.ArrayUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This fragment is the homepage of the app. Its content is shown through
 * RecyclerViews in the page itself.
 */
public class HomeFragment extends Fragment
    implements ProductActionListener,
    SelectionListener,
    ToolbarView.ToolbarListener,
    ToolbarView.ToolbarHost {

  /// PUBLIC API

  /** The Fragment's class name to be used for logging. */
  public static final String TAG = HomeFragment.class.getSimpleName();

  /**
   * Creates the fragment with the navigation drawer id stored in its arguments. On a fresh start
   * onCreate reads the id back from there and throws if the arguments are missing, so this factory
   * must be used rather than the bare constructor.
   */
  public static HomeFragment newInstance(long selectedNavDrawerId) {
    HomeFragment fragment = new HomeFragment();

    Bundle args = new Bundle();
    args.putLong("selectedNavDrawerId", selectedNavDrawerId);
    fragment.setArguments(args);

    return fragment;
  }



  /// FIELDS

  public ToolbarView toolbar;

  /**
   * Host activity callbacks, set in onAttach from the context and cleared in onDetach; every
   * navigation and count update goes through it.
   */
  public HomeNavigator navigator;

  /**
   * Context captured in onCreateView and reused by onResume to request the first recently viewed
   * page.
   */
  public Context appContext;

  public CoordinatorLayout coordinatorLayout;
  /**
   * Indefinite offline snackbar from loadRecentlyViewed, whose retry repeats the same page
   * request; dismissed in onPause.
   */
  public Snackbar requestSnackbar;
  /**
   * Indefinite failure snackbar created by showLoadError; also dismissed in onPause.
   */
  public Snackbar errorSnackbar;

  /**
   * The latest products-by-ids request; onPause cancels it, and its callbacks then return without
   * touching views.
   */
  public Call<ArrayList<Product>> pendingCall;

  public RelativeLayout toolbarContainer;
  public RelativeLayout scrollContent;

  public RecyclerView home1Recycler;
  public RecyclerView home2Recycler;
  public RecyclerView home3Recycler;

  /**
   * Holds only the decoration created by the latest setupHomeSection call, since each of the three
   * section calls overwrites it.
   */
  public DividerDecoration sectionDecoration;

  public LinearLayout recentlyViewedContainer;
  public TextView recentlyViewedTitle;
  public TextView moreTitle;
  public ProgressBar recentlyViewedProgress;
  public RecyclerView recentlyViewedRecycler;
  /**
   * Receives loadedProducts by reference, so every change to that list here must be followed by a
   * notify call on this adapter.
   */
  public RelatedProductAdapter recentlyViewedAdapter;
  /**
   * Local database helper opened in onCreateView; it serves the recently viewed table and the
   * wishlist and cart counts.
   */
  public EnterpriseDbHelper favoritesDatabase;
  /**
   * Recently viewed product ids, most recent first and without duplicates, rebuilt from the
   * database on every onCreateView.
   */
  public long[] recentlyViewedIds;
  public long selectedNavDrawerId;

  /**
   * Number of products loaded so far plus those in the latest page; set on each successful
   * response and saved in the Bundle.
   */
  public int loadedListSize = 0;
  /**
   * Products shown in the strip; while a further page loads, the list ends with a null placeholder
   * row.
   */
  public ArrayList<Product> loadedProducts = new ArrayList<>();
  /**
   * Start index in recentlyViewedIds of the next page; each successful response advances it by the
   * page limit.
   */
  public int loadingOffset = 0;
  /**
   * True from the start of a request until its response or failure arrives, or until onPause
   * cancels it.
   */
  public boolean isLoading = false;
  /**
   * Becomes true once loadingOffset reaches or passes the id count, for example after three pages
   * of ten when there are 25 ids.
   */
  public boolean isListFinished = false;

  /// UTILITY METHODS

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // This makes sure that the container activity has implemented
    // the callback interface. If not, it throws an exception.
    try {
      // requireContext is the host activity here, so this cast checks that the activity implements
      // HomeNavigator. On failure the exception is recorded with Crashlytics and rethrown with a
      // clearer message.
      this.navigator = (HomeNavigator) requireContext();
    } catch (ClassCastException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      throw new ClassCastException(requireContext().toString()
          + " must implement " + HomeNavigator.class.getSimpleName());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // On restore, the paging state comes back from the saved Bundle. The ids are read from the
    // database again in onCreateView regardless.
    if (savedInstanceState != null) {
      // Restores the drawer id and the recently viewed paging state. The product list itself comes
      // from CacheManager, under the key saved in onSaveInstanceState, rather than from the
      // Bundle.
      this.selectedNavDrawerId = savedInstanceState.getLong("selectedNavDrawerId");

      this.recentlyViewedIds = savedInstanceState.getLongArray("recentlyViewedProductsIds");
      this.loadedListSize = savedInstanceState.getInt("loadedRecentlyViewedProductsListSize");
      this.loadedProducts = CacheManager.loadList(
          savedInstanceState.getString("loadedRecentlyViewedProducts-uuid"),
          Product.CREATOR);
      this.loadingOffset = savedInstanceState.getInt("recentlyViewedProductsLoadingOffset");
      this.isLoading = savedInstanceState.getBoolean("isRecentlyViewedProductsLoading");
      this.isListFinished = savedInstanceState.getBoolean("isRecentlyViewedProductsListFinished");
    } else {
      // On a fresh start, the drawer id must come from the arguments set by newInstance.
      Bundle args = getArguments();
      if (args == null) {
        throw new IllegalArgumentException("getArguments() == null");
      }

      this.selectedNavDrawerId = args.getLong("selectedNavDrawerId");
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

    // Tells the host which drawer entry to highlight before any views are built.
    navigator.setSelectedNavDrawerId(selectedNavDrawerId);

    View rootView = inflater.inflate(R.layout.fragment_homepage, container, false);

    // A new helper is created on each view creation, so it follows the view's lifetime rather than
    // the fragment's.
    favoritesDatabase = new EnterpriseDbHelper(inflater.getContext());

    this.appContext = inflater.getContext();

    LinkedHashSet<Long> ids;
    synchronized (favoritesDatabase) {
      ids = new LinkedHashSet<>();

      SQLiteDatabase db = favoritesDatabase.getReadableDatabase();

      // Reads every row of the recently viewed table, newest first by date_time_ms. Adding to the
      // LinkedHashSet keeps only the first, newest occurrence of each product id. For example,
      // rows (5 at 300 ms), (8 at 200 ms) and (5 at 100 ms) give the ids 5 then 8.
      Cursor cursor = db.query(
          "products_recently_viewed_table",  // The table to query
          null,                              // The array of columns to return (pass null to get all)
          null,                              // The columns for the WHERE clause
          null,                              // The values for the WHERE clause
          null,                              // don't group the rows
          null,                              // don't filter by row groups
          String.format("%s DESC", "date_time_ms")  // The sort order
      );

      // A null cursor or an empty table leaves ids empty, and onResume then hides the strip.
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          do {
            long storedId = cursor.getLong(cursor.getColumnIndex("product_id"));
            ids.add(storedId);
          } while (cursor.moveToNext());
        }

        cursor.close();
      }

      // Closes the readable database once the ids are copied out; the counts below are read
      // afterwards through the helper's own methods.
      db.close();
    }

    // Unboxes the ordered set into the long[] that is saved in the Bundle and passed to the API
    // and to openRecentlyViewed.
    recentlyViewedIds = ArrayUtils.toPrimitive(ids.toArray(new Long[]{ }));

    ToolbarView.Builder toolbarBuilder = new ToolbarView.Builder();
    toolbarBuilder.container = rootView.findViewById(R.id.toolbar_container);
    toolbarBuilder.contentView = rootView.findViewById(R.id.homepage_scrollview);
    toolbarBuilder.inflater = inflater;
    toolbarBuilder.context = inflater.getContext();
    toolbarBuilder.type = AppSettings.getTopBarHomeStyle();
    toolbarBuilder.mode = ToolbarView.ToolbarMode.HOME;
    toolbarBuilder.wishlistCount = favoritesDatabase.getWishlistCount();
    toolbarBuilder.cartCount = favoritesDatabase.getShoppingCartCount();
    toolbarBuilder.listener = this;
    // The toolbar gets this fragment as its host only when the second messages page is enabled and
    // has a page id; otherwise host stays null.
    toolbarBuilder.host = AppSettings.isShowMessagesPage2() && AppSettings.getPageIdMessages2() != null ? this : null;
    toolbar = new ToolbarView(toolbarBuilder);

    // Initialize header views
    if (AppSettings.getHomePageHeaderStyle() != null) {
      // Each of the five header and footer blocks below is built only when its style is
      // configured. No header instance is stored in a field, because clicks reach the navigator
      // through the listener lambda.
      ListHeader.Builder headerBuilder = new ListHeader.Builder();
      headerBuilder.parent = rootView.findViewById(R.id.page_header_container);
      headerBuilder.divider = rootView.findViewById(R.id.page_header_divider);
      headerBuilder.inflater = inflater;
      headerBuilder.context = inflater.getContext();
      headerBuilder.type = AppSettings.getHomePageHeaderStyle();
      headerBuilder.style = ListHeader.HeaderStyle.HOME;
      headerBuilder.listener = homeItem -> navigator.openPageBlock(homeItem);
      headerBuilder.item = AppUtils.getHeaderStyles().getHeaderStyleHomePageHeader();
      new ListHeader(headerBuilder);
    }

    if (AppSettings.getHomeHeaderStyle1() != null) {
      ListHeader.Builder headerBuilder = new ListHeader.Builder();
      headerBuilder.parent = rootView.findViewById(R.id.home1_header_container);
      headerBuilder.divider = rootView.findViewById(R.id.home1_header_divider);
      headerBuilder.inflater = inflater;
      headerBuilder.context = inflater.getContext();
      headerBuilder.type = AppSettings.getHomeHeaderStyle1();
      headerBuilder.style = ListHeader.HeaderStyle.HOME;
      headerBuilder.listener = homeItem -> navigator.openPageBlock(homeItem);
      headerBuilder.item = AppUtils.getHeaderStyles().getHeaderStyleHomeHome1();
      new ListHeader(headerBuilder);
    }

    if (AppSettings.getHomeHeaderStyle2() != null) {
      ListHeader.Builder headerBuilder = new ListHeader.Builder();
      headerBuilder.parent = rootView.findViewById(R.id.home2_header_container);
      headerBuilder.divider = rootView.findViewById(R.id.home2_header_divider);
      headerBuilder.inflater = inflater;
      headerBuilder.context = inflater.getContext();
      headerBuilder.type = AppSettings.getHomeHeaderStyle2();
      headerBuilder.style = ListHeader.HeaderStyle.HOME;
      headerBuilder.listener = homeItem -> navigator.openPageBlock(homeItem);
      headerBuilder.item = AppUtils.getHeaderStyles().getHeaderStyleHomeHome2();
      new ListHeader(headerBuilder);
    }

    if (AppSettings.getHomeHeaderStyle3() != null) {
      ListHeader.Builder headerBuilder = new ListHeader.Builder();
      headerBuilder.parent = rootView.findViewById(R.id.home3_header_container);
      headerBuilder.divider = rootView.findViewById(R.id.home3_header_divider);
      headerBuilder.inflater = inflater;
      headerBuilder.context = inflater.getContext();
      headerBuilder.type = AppSettings.getHomeHeaderStyle3();
      headerBuilder.style = ListHeader.HeaderStyle.HOME;
      headerBuilder.listener = homeItem -> navigator.openPageBlock(homeItem);
      headerBuilder.item = AppUtils.getHeaderStyles().getHeaderStyleHomeHome3();
      new ListHeader(headerBuilder);
    }

    // The footer uses the same header builder; with RECENTLY_VIEWED_3 it is moved below section 3
    // further down.
    if (AppSettings.getHomePageFooterStyle() != null) {
      ListHeader.Builder headerBuilder = new ListHeader.Builder();
      headerBuilder.parent = rootView.findViewById(R.id.page_footer_container);
      headerBuilder.divider = rootView.findViewById(R.id.page_footer_divider);
      headerBuilder.inflater = inflater;
      headerBuilder.context = inflater.getContext();
      headerBuilder.type = AppSettings.getHomePageFooterStyle();
      headerBuilder.style = ListHeader.HeaderStyle.HOME;
      headerBuilder.listener = homeItem -> navigator.openPageBlock(homeItem);
      headerBuilder.item = AppUtils.getHeaderStyles().getHeaderStyleHomePageFooter();
      new ListHeader(headerBuilder);
    }

    // Initialize search bar view
    if (AppSettings.getSearchType2() != SearchType.SEARCH_1) {
      // The search bar is added for every search type except SEARCH_1. The first-divider rules in
      // setupHomeSection count a shown search bar as content above section 1.
      SearchBarHolder.SearchBarBuilder searchBuilder = new SearchBarHolder.SearchBarBuilder();
      searchBuilder.parent = rootView.findViewById(R.id.search_bar_container);
      searchBuilder.inflater = inflater;
      searchBuilder.context = inflater.getContext();
      searchBuilder.searchType = AppSettings.getSearchType2();
      searchBuilder.pageMode = SearchBarHolder.PageMode.HOME;
      searchBuilder.onSearchClickListener = () -> navigator.openSearch();
      new SearchBarHolder(searchBuilder);
    }

    // The coordinator layout belongs to the activity, not to rootView, and anchors every snackbar
    // shown here.
    coordinatorLayout = requireActivity().findViewById(R.id.fragment_coordinator_layout);
    toolbarContainer = rootView.findViewById(R.id.parent_layout);
    scrollContent = rootView.findViewById(R.id.homepage_scrollview_content);
    home1Recycler = rootView.findViewById(R.id.home1_recyclerview);
    home2Recycler = rootView.findViewById(R.id.home2_recyclerview);
    home3Recycler = rootView.findViewById(R.id.home3_recyclerview);

    recentlyViewedContainer = rootView.findViewById(R.id.recently_viewed_products_container);
    recentlyViewedTitle = rootView.findViewById(R.id.recently_viewed_title);
    moreTitle = rootView.findViewById(R.id.more_title);
    recentlyViewedProgress = rootView.findViewById(R.id.recently_viewed_progress_bar);
    recentlyViewedRecycler = rootView.findViewById(R.id.recently_viewed_recyclerview);

    Context context = inflater.getContext();

    // Set background color
    toolbarContainer.setBackgroundColor(AppSettings.getBackgroundColor(context));

    // Set margins
    switch (AppUtils.getDesignSettings().getHomePage().getMargins().ordinal()) {
      // Margin mode is chosen by ordinal. Ordinal 0 removes all content margins. Ordinal 1 sets
      // horizontal activity margins plus bottom padding, with clipToPadding off so content scrolls
      // through the padding. Any other ordinal keeps the layout's own margins.
      case 0:
        ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams)scrollContent.getLayoutParams();
        contentParams.setMargins(0,0,0,0);
        scrollContent.setLayoutParams(contentParams);
        break;

      case 1:
        ViewGroup.MarginLayoutParams contentParams1 = (ViewGroup.MarginLayoutParams)scrollContent.getLayoutParams();
        contentParams1.setMargins(
                (int)getResources().getDimension(R.dimen.activity_horizontal_margin),0,
                (int)getResources().getDimension(R.dimen.activity_horizontal_margin),0
        );
        scrollContent.setLayoutParams(contentParams1);
        scrollContent.setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen.activity_vertical_margin));
        scrollContent.setClipToPadding(false);
        break;
    }

    // Move the recently viewed products between home 2 and home 3
    if (AppSettings.getRecentlyViewedStyle2() == RecentlyViewedStyle.RECENTLY_VIEWED_3) {
      // Recently viewed products
      RelativeLayout.LayoutParams recentProductsParams = (RelativeLayout.LayoutParams) rootView
              .findViewById(R.id.recently_viewed_products_container).getLayoutParams();
      // RECENTLY_VIEWED_3 re-chains the RelativeLayout so the strip sits between sections 2 and 3.
      // The strip goes below section 2, section 3's header goes below the strip, and the footer
      // goes below section 3. Each BELOW rule is removed before it is re-added, so every view
      // keeps a single anchor.
      recentProductsParams.removeRule(RelativeLayout.BELOW);
      recentProductsParams.addRule(RelativeLayout.BELOW, R.id.home2_recyclerview);
      rootView.findViewById(R.id.recently_viewed_products_container).setLayoutParams(recentProductsParams);

      // Home 3 header
      RelativeLayout.LayoutParams header3Params = (RelativeLayout.LayoutParams) rootView
              .findViewById(R.id.home3_header_container).getLayoutParams();
      header3Params.removeRule(RelativeLayout.BELOW);
      header3Params.addRule(RelativeLayout.BELOW, R.id.recently_viewed_products_container);
      rootView.findViewById(R.id.home3_header_container).setLayoutParams(header3Params);

      // Home page footer
      RelativeLayout.LayoutParams footerParams = (RelativeLayout.LayoutParams) rootView
              .findViewById(R.id.page_footer_container).getLayoutParams();
      footerParams.removeRule(RelativeLayout.BELOW);
      footerParams.addRule(RelativeLayout.BELOW, R.id.home3_recyclerview);
      rootView.findViewById(R.id.page_footer_container).setLayoutParams(footerParams);
    }

    toolbar.setTitle(AppUtils.getString(R.string.home_topbar_title));
    // Only top bar style TOPBAR_6 shows a subtitle; every other style passes a null subtitle.
    String subTitle = null;
    if (AppSettings.getTopBarHomeStyle() == TopBarStyle.TOPBAR_6)
      subTitle = AppUtils.getString(R.string.home_topbar_subtitle);
    toolbar.setSubtitle(subTitle);

    recentlyViewedTitle.setText(AppUtils.getString(R.string.recently_viewed));
    moreTitle.setText(AppUtils.getString(R.string.more));

    recentlyViewedTitle.setTypeface(
        FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
    moreTitle.setTypeface(
        FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

    // White text color, shared by the sections in ROW_2_11 style
    final int[] whiteTextColor = { ContextCompat.getColor(context, android.R.color.white) };
    // If home 2 is in ROW_2_11 style, make its text white
    final int[] homeBlockTextColor2 = AppSettings.getHomeStyle2() == ContentBlockStyle.ROW_2_11
            ? whiteTextColor
            : null;
    // If home 1 is in ROW_2_11 style, make its text white
    final int[] homeBlockTextColor1 = AppSettings.getHomeStyle1() == ContentBlockStyle.ROW_2_11
            ? whiteTextColor
            : new int[]{ AppUtils.getDesignSettings().getLayout().getHome1TextColorInt(context) };
    // Sections in ROW_2_11 style all share one single-element white color array. Otherwise section
    // 1 gets the layout's configured text color, and sections 2 and 3 get null.
    final int[] homeBlockTextColor3 = AppSettings.getHomeStyle3() == ContentBlockStyle.ROW_2_11
            ? whiteTextColor
            : null;

    // Each section gets its own adapter, grid and divider from setupHomeSection. Afterwards
    // sectionDecoration holds the last decoration any of these three calls created.
    setupHomeSection(context, HomeItem.HomeSection.HOME_1, AppSettings.getHomeStyle1(),
        AppUtils.getHomeContent().getHome1Formatted(), home1Recycler, homeBlockTextColor1);
    setupHomeSection(context, HomeItem.HomeSection.HOME_2, AppSettings.getHomeStyle2(),
        AppUtils.getHomeContent().getHome2Formatted(), home2Recycler, homeBlockTextColor2);
    setupHomeSection(context, HomeItem.HomeSection.HOME_3, AppSettings.getHomeStyle3(),
        AppUtils.getHomeContent().getHome3Formatted(), home3Recycler, homeBlockTextColor3);

    // Initialize the recently viewed products list
    recentlyViewedAdapter = new RelatedProductAdapter(
        context,
        this.loadedProducts,
        false,
        AppUtils.getDesignSettings().getHomePage().getRecentlyViewedImageResizing(),
        AppUtils.getDesignSettings().getHomePage().getRecentlyViewedImageRatioFormatted(),
        this);

    // The adapter was given loadedProducts itself, so products restored in onCreate are already in
    // it.
    recentlyViewedRecycler.setAdapter(recentlyViewedAdapter);
    // With no item animator, the placeholder row that is inserted and removed during paging
    // appears and disappears without animation.
    recentlyViewedRecycler.setItemAnimator(null);

    Strings.setLinearLayoutManager(RecyclerView.HORIZONTAL, false, recentlyViewedRecycler);
    DividerStyle dividerStyle = DividerStyle.DIVIDER_2;
    recentlyViewedRecycler.addItemDecoration(
        new DividerDecoration(context, dividerStyle.color, dividerStyle.size, dividerStyle.size));

    // Paging on scroll is handled by LazyLoadScrollListener, which receives this fragment and the
    // context.
    recentlyViewedRecycler.addOnScrollListener(new

        LazyLoadScrollListener(this, context));

    // The more link opens the full recently viewed list only when there is at least one id.
    moreTitle.setOnClickListener(v -> {
      if (this.recentlyViewedIds != null
              && this.recentlyViewedIds.length > 0) {
        navigator.openRecentlyViewed(recentlyViewedIds);
      }
    });

    // Reports the current wishlist and cart counts to the host through openRange, as
    // toggleWishlist also does after each change.
    this.navigator.openRange(favoritesDatabase.getWishlistCount(),
            favoritesDatabase.getShoppingCartCount());

    return rootView;
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Cleared so the activity is not held after detach; anything that calls navigator needs the
    // fragment to be attached.
    this.navigator = null;
  }


  /// LIFECYCLE METHODS

  @Override
  public void onResume() {
    super.onResume();

    // Show the recently viewed section, if there are elements to show
    if (AppSettings.getRecentlyViewedStyle2() == RecentlyViewedStyle.RECENTLY_VIEWED_1
        || this.recentlyViewedIds.length == 0) {
      // The strip is hidden for style RECENTLY_VIEWED_1, or when no product has been viewed.
      setRecentlyViewedVisible(false);
    } else {
      setRecentlyViewedVisible(true);

      // Every resume starts paging over. The list and counters are reset, including any state
      // restored in onCreate, and the first page of up to ten ids is requested.
      this.loadedListSize = 0;
      this.loadedProducts.clear();
      this.loadingOffset = 0;
      this.isLoading = false;
      this.isListFinished = false;

      if (recentlyViewedIds.length != 0) {
        loadRecentlyViewed(appContext, recentlyViewedIds, 0, 10);
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Release the image loader's memory cache
    Glide.get(requireContext()).clearMemory();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    savedInstanceState.putLong("selectedNavDrawerId", selectedNavDrawerId);

    savedInstanceState.putLongArray("recentlyViewedProductsIds", this.recentlyViewedIds);
    savedInstanceState.putInt("loadedRecentlyViewedProductsListSize", this.loadedListSize);
    // A fresh random key is made on each save. The product list is stored in CacheManager under
    // that key instead of in the Bundle, and onCreate loads it back with Product.CREATOR.
    savedInstanceState.putString("loadedRecentlyViewedProducts-uuid", UUID.randomUUID().toString());
    CacheManager.saveList(
        savedInstanceState.getString("loadedRecentlyViewedProducts-uuid"),
        this.loadedProducts);
    savedInstanceState.putInt("recentlyViewedProductsLoadingOffset", this.loadingOffset);
    savedInstanceState.putBoolean("isRecentlyViewedProductsLoading", isLoading);
    savedInstanceState.putBoolean("isRecentlyViewedProductsListFinished", this.isListFinished);
  }

  @Override
  public void onPause() {
    super.onPause();

    // Cancel the running request and dismiss the snackbars
    if (this.pendingCall != null) {
      // A cancelled call makes both callbacks return early, so isLoading is cleared here instead.
      this.pendingCall.cancel();
      this.isLoading = false;
    }
    if (this.requestSnackbar != null) {
      this.requestSnackbar.dismiss();
    }
    if (this.errorSnackbar != null) {
      this.errorSnackbar.dismiss();
    }
  }



  /// INTERFACE METHODS

  @Override
  public boolean isInWishlist(long id) {
    return favoritesDatabase.isInWishlist(id);
  }

  @Override
  public void toggleWishlist(Product product) {
    // Flips wishlist membership, then refreshes the toolbar badges and the host with counts read
    // back from the database.
    if (favoritesDatabase.isInWishlist(product.getId())) {
      favoritesDatabase.removeFromWishlist(product.getId());
    } else {
      favoritesDatabase.addProductToWishlist(product);
    }

    toolbar.setCounts(
        favoritesDatabase.getWishlistCount(),
        favoritesDatabase.getShoppingCartCount());

    this.navigator.openRange(
        favoritesDatabase.getWishlistCount(),
        favoritesDatabase.getShoppingCartCount());
  }

  @Override
  public void onSearchClick() {
    navigator.openSearch();
  }

  @Override
  public void onMenuClick() {
    navigator.openMenu();
  }

  @Override
  public void onWishlistClick(){ navigator.openWishlist(); }

  @Override
  public void onBackClick(){ navigator.goBack(); }

  @Override
  public void onCartClick(){ navigator.openCart(); }

  @Override
  public void openProduct(long product) {
    navigator.openProduct(product);
  }


  public void onItemClick(HomeItem item) {
    navigator.openHomeItem(item);
  }

  /**
   * Requests one page of recently viewed products: up to limit ids starting at offset, clipped at
   * the end of the array. It shows a loading state, sends the ids as JSON, and on success appends
   * the returned products in id order. On failure it hides the strip and offers a retry with the
   * same arguments.
   */
  public final void loadRecentlyViewed(
      final Context context, final long[] ids, final int offset, final int limit) {

    // No internet, show snackbar
    if (!ApptonizeApplication.NetworkState.isConnected()) {
      // When offline, no request is made and isLoading is left unchanged; the retry action calls
      // this method again with identical arguments.
      requestSnackbar = AppUtils.makeSnackbar(
          coordinatorLayout,
          AppUtils.getString(R.string.snackbar_no_connection),
          Snackbar.LENGTH_INDEFINITE);

      requestSnackbar.setAction(
          AppUtils.getString(R.string.snackbar_retry),
          v -> loadRecentlyViewed(context, ids, offset, limit));

      requestSnackbar.show();
      return;
    }

    isLoading = true;

    // When products are already shown, a null row is appended as a loading placeholder. The append
    // is posted to the RecyclerView, so the insert and its notify run together later on the main
    // thread.
    if (!this.loadedProducts.isEmpty()) {
      recentlyViewedRecycler.post(() -> {
        loadedProducts.add(null);
        recentlyViewedAdapter.notifyItemInserted(this.loadedProducts.size() - 1);
      });
    } else {
      // For the first page, the progress bar is shown in place of the list and the more link is
      // blanked and disabled, unless the progress bar is already visible.
      if (recentlyViewedProgress != null
          && recentlyViewedProgress.getVisibility() != View.VISIBLE) {
        recentlyViewedRecycler.setVisibility(View.INVISIBLE);
        moreTitle.setText("");
        moreTitle.setClickable(false);
        recentlyViewedProgress.setVisibility(View.VISIBLE);
      }
    }

    JSONObject body = new JSONObject();
    try {
      JSONArray idArray = new JSONArray();
      // Collects up to limit ids starting at offset. With 25 ids, offset 20 and limit 10, it sends
      // ids 20 to 24 and stops at the end of the array.
      for (int i = 0; i < limit; i++) {
        if (i + offset < ids.length) {
          idArray.put(ids[i + offset]);
        } else {
          break;
        }
      }

      // The request body is a JSON object whose ids key holds this array.
      body.put("ids", idArray);
    } catch (JSONException ex) {
      Strings.handleException(ex);
    }

    RequestBody requestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
    // The call is kept in pendingCall so onPause can cancel it; enqueue runs it asynchronously and
    // reports back through the callback below.
    pendingCall = AppUtils.getApiService(false).getProductsByIds(requestBody);
    pendingCall.enqueue(new Callback<ArrayList<Product>>() {
      @Override
      public void onResponse(Call<ArrayList<Product>> call, Response<ArrayList<Product>> response) {
        // A cancelled call, for instance one cancelled in onPause, must not touch the views or the
        // loading state.
        if (call.isCanceled()){
          return;
        }

        if (LaunchFlags.getInstance().debugLoggingEnabled) {
          Log.d(TAG, Strings.appendSuccessful(response,
              Strings.startBuilder("LoadingRecentlyViewedProducts onResponse, isSuccessful = ")));
        }
        // The request is over whatever its outcome, so a further page may now be requested.
        isLoading = false;

        // Removes the trailing placeholder. After removal, the list size equals the placeholder's
        // old index: 11 rows with the null at 10 give notifyItemRemoved(10). For the first page,
        // the progress state is reset instead.
        if (!loadedProducts.isEmpty()) {
          recentlyViewedRecycler.post(() -> {
            Strings.removeFromEnd(loadedProducts, -1);
            recentlyViewedAdapter.notifyItemRemoved(loadedProducts.size());
          });
        } else {
          resetLoadingState(HomeFragment.this);
        }

        if (!response.isSuccessful()) {
          // Shows the error messages parsed from the error body; the same page arguments are kept
          // for the retry.
          final ErrorResponse errorResponse = AppUtils.parseError(response);

          showLoadError(HomeFragment.this, context, ids, offset, limit, errorResponse.getErrorMessage());
        } else {
          if (response.body() != null) {
            // Paging advances by the full limit even when fewer products come back. With 25 ids
            // and limit 10, loadingOffset goes 10, 20, 30, and isListFinished becomes true at 30.
            isListFinished = (loadingOffset += limit) >= ids.length;
            loadedListSize = loadedProducts.size() + response.body().size();

            // If a placeholder removal was queued above, this append runs after it, because posted
            // tasks run in order.
            recentlyViewedRecycler.post(() -> appendProducts(limit, offset, ids, response));
          } else {
            // A successful response with no body is treated as a generic load failure.
            showLoadError(HomeFragment.this, context, ids, offset, limit, null);
          }
        }
      }

      @Override
      public void onFailure(Call<ArrayList<Product>> call, Throwable t) {
        if (call.isCanceled()){
          return;
        }

        if (LaunchFlags.getInstance().errorLoggingEnabled) {
          Log.e(TAG, Strings.appendThrowable(t,
              Strings.startBuilder("LoadingRecentlyViewedProducts onFailure ")));
        }
        // A network or parsing failure gets the same clean-up as a failed response, followed by
        // the generic error message.
        isLoading = false;

        if (!loadedProducts.isEmpty()) {
          recentlyViewedRecycler.post(() -> {
            Strings.removeFromEnd(loadedProducts, -1);
            recentlyViewedAdapter.notifyItemRemoved(loadedProducts.size());
          });
        } else {
          resetLoadingState(HomeFragment.this);
        }

        showLoadError(HomeFragment.this, context, ids, offset, limit, null);
      }

      // Keeps the order of recentlyViewedIds rather than the response order, and skips ids the
      // server did not return. For example, ids 7, 3, 9 with a response of 9 and 7 give 7 then 9.
      // For each id, only the first matching product is taken.
      public void appendProducts(int limit, int offset, long[] ids, Response<ArrayList<Product>> response) {
        final ArrayList<Product> additionalList = new ArrayList<>();
        for (int i = 0; i < limit && i + offset < ids.length; i++) {
          final long id = ids[i + offset];

          for (Product product: response.body()) {
            if (id == product.getId()) {
              additionalList.add(product);
              break;
            }
          }
        }

        loadedProducts.addAll(additionalList);
        // The whole list is redrawn. If no product was found and there are no more ids, the strip
        // is hidden.
        recentlyViewedAdapter.notifyDataSetChanged();

        if (loadedProducts.isEmpty() && isListFinished) {
          setRecentlyViewedVisible(false);
        }
      }
    });
  }

  /**
   * Uses GONE rather than INVISIBLE, so a hidden section takes no space in the layout.
   */
  public final void setRecentlyViewedVisible(boolean visible) {
    // Show the corresponding section
    recentlyViewedContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Binds one content section. It sets a HomeAdapter over the section's items and a 12-column
   * vertical grid whose span per item comes from the item view type. When the section has items
   * and its style has a divider, it also adds a DividerDecoration whose first divider depends on
   * what is shown above.
   */
  public final void setupHomeSection(Context context,
                      HomeItem.HomeSection homeSection,
                      ContentBlockStyle style,
                      ArrayList<HomeItem> homeItems,
                      RecyclerView recyclerView,
                      int[] textColor) {

    HomeAdapter adapter = new HomeAdapter(context, homeItems, textColor, this);

    recyclerView.setAdapter(adapter);
    recyclerView.setItemAnimator(null);

    // Twelve columns let the span table below express full, half, third and quarter widths as 12,
    // 6, 4 and 3.
    final GridLayoutManager layoutManager =
        new GridLayoutManager(context, 12, GridLayoutManager.VERTICAL, false);

    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        //get item view type
        int itemType = adapter.getItemViewType(position);

        // Spans by view type: type 0 takes 1 column, types 11 to 19 a full row, types 21 to 29 and
        // 210 to 215 half a row, types 31 to 33 a third and types 41 to 43 a quarter. So two
        // type-22 items share one row.
        switch (itemType) {
          case 0:
            return 1;

          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 17:
          case 18:
          case 19:
            return 12;

          case 21:
          case 22:
          case 23:
          case 24:
          case 25:
          case 26:
          case 27:
          case 28:
          case 29:
            return 6;

          case 31:
          case 32:
          case 33:
            return 4;

          case 41:
          case 42:
          case 43:
            return 3;

          case 210:
          case 211:
          case 212:
          case 213:
          case 214:
          case 215:
            return 6;

          default:
            return -1;
        }
      }
    });
    recyclerView.setLayoutManager(layoutManager);
    // With nested scrolling off, the surrounding scroll view drives scrolling for the whole page.
    recyclerView.setNestedScrollingEnabled(false);

    // A null divider style means the section draws no dividers. Later sections make this same call
    // to decide whether they must draw their own first divider.
    DividerStyle styleDef = AppUtils.getDividerStyle(style);

    // If there are items and a non-null divider style, provide the divider
    if (!homeItems.isEmpty()
        && styleDef != null) {

      sectionDecoration = new DividerDecoration(
          context, styleDef.color, styleDef.size, styleDef.size);

      sectionDecoration.filter = new DividerDecoration.DividerFilter() {
        @Override
        public boolean isHeaderPosition(int position, RecyclerView parent) {
          // Positions of view type 0 count as header positions for the divider.
          return adapter.getItemViewType(position) == 0;
        }

        @Override
        public boolean isSkippedPosition(int position, RecyclerView parent) {
          return false;
        }
      };

      // The first divider is provided when something is shown above this section
      switch (homeSection.ordinal()) {
        // Section 1 draws its first divider when the page header, section 1's header or the search
        // bar sits above it.
        case 0:
          if (AppSettings.getHomePageHeaderStyle() != null
              || AppSettings.getHomeHeaderStyle1() != null
              || AppSettings.getSearchType2() != SearchType.SEARCH_1) {
            sectionDecoration.firstDividerEnabled = true;
          }
          break;
        case 1:
          // Section 2 draws a first divider in three cases: it has its own header; section 1 is
          // empty but something is shown above it; or section 1 has items but no divider style, so
          // it drew no closing divider.
          if (AppSettings.getHomeHeaderStyle2() != null
              || (AppUtils.getHomeContent().getHome1Formatted().isEmpty()
                  && (AppSettings.getHomePageHeaderStyle() != null
                      || AppSettings.getHomeHeaderStyle1() != null
                      || AppSettings.getSearchType2() != SearchType.SEARCH_1))
              || (!AppUtils.getHomeContent().getHome1Formatted().isEmpty()
                  && AppUtils.getDividerStyle(AppSettings.getHomeStyle1()) == null)) {
            sectionDecoration.firstDividerEnabled = true;
          }
          break;
        case 2:
          // Section 3 applies the same rule one step further down. It draws a first divider when
          // it has its own header, when section 2 is empty but has a header, or when section 2 has
          // items but no divider style. With section 2 empty and headerless, it falls back to the
          // section 1 cases.
          if ((AppSettings.getHomeHeaderStyle3() != null)
                  || (AppUtils.getHomeContent().getHome2Formatted().isEmpty()
                      && AppSettings.getHomeHeaderStyle2() != null)
                  || (!AppUtils.getHomeContent().getHome2Formatted().isEmpty()
                      && AppUtils.getDividerStyle(AppSettings.getHomeStyle2()) == null)
                  || (AppUtils.getHomeContent().getHome2Formatted().isEmpty()
                      && AppSettings.getHomeHeaderStyle2() == null
                      && AppUtils.getHomeContent().getHome1Formatted().isEmpty()
                      && (AppSettings.getHomePageHeaderStyle() != null
                          || AppSettings.getHomeHeaderStyle1() != null
                          || AppSettings.getSearchType2() != SearchType.SEARCH_1))
                  || (AppUtils.getHomeContent().getHome2Formatted().isEmpty()
                      && AppSettings.getHomeHeaderStyle2() == null
                      && !AppUtils.getHomeContent().getHome1Formatted().isEmpty()
                      && AppUtils.getDividerStyle(AppSettings.getHomeStyle1()) == null)) {
            sectionDecoration.firstDividerEnabled = true;
          }
          break;
      }

      // Every decorated section always closes with a last divider.
      sectionDecoration.lastDividerEnabled = true;

      // Keep the default divider offsets for these styles
      if (AppUtils.getDesignSettings().getHomePage().getMargins() != HomepageSettings.MarginType.MARGIN_2) {
        // Outside MARGIN_2, style ordinals 16, 20 and 22 get an offset provider that returns the
        // default offset at both ends.
        switch (style.ordinal()) {
          case 16:
          case 20:
          case 22:
            sectionDecoration.offsetProvider = new DividerDecoration.OffsetProvider() {
              @Override
              public int getStartOffset(int itemPosition, RecyclerView parent, int defaultOffset) {
                return defaultOffset;
              }

              @Override
              public int getEndOffset(int itemPosition, RecyclerView parent, int defaultOffset) {
                return defaultOffset;
              }
            };
            break;
        }
      }

      recyclerView.addItemDecoration(sectionDecoration);
    }
    // If no item decorators should be present and there are some, remove them
    else if (recyclerView.getItemDecorationCount() != 0
              && sectionDecoration != null) {
        // A section with no items or no divider style removes whatever decoration
        // sectionDecoration holds, but only when the RecyclerView has at least one decoration.
        recyclerView.removeItemDecoration(sectionDecoration);
    }
  }


  /// UTILITY INTERFACE METHODS

  public static void resetLoadingState(HomeFragment fragment) {
    // Ends the first-page loading state by hiding the progress bar and restoring the list and the
    // more link. It does nothing when the progress bar is missing or already gone.
    if (fragment.recentlyViewedProgress != null
        && fragment.recentlyViewedProgress.getVisibility() != View.GONE) {
      fragment.recentlyViewedProgress.setVisibility(View.GONE);
      fragment.moreTitle.setText(AppUtils.getString(R.string.more));
      fragment.moreTitle.setClickable(true);
      fragment.recentlyViewedRecycler.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Reports a failed page load with a long Toast. The Toast shows the error messages joined by a
   * comma and a newline, so "Not found" and "Timeout" appear on two lines, or a generic text when
   * no messages are given. It then hides the strip and shows an indefinite retry snackbar.
   */
  public static void showLoadError(
      HomeFragment fragment, Context context, long[] ids, int offset, int limit, String[] errorMsg) {

    // Show the error message in a Toast
    Toast.makeText(
        context,
        errorMsg == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", errorMsg),
        Toast.LENGTH_LONG).show();
    fragment.setRecentlyViewedVisible(false);

    // Show a Snackbar as retry option
    fragment.errorSnackbar = AppUtils.makeSnackbar(
        fragment.coordinatorLayout,
        AppUtils.getString(R.string.snackbar_request_cannot_be_processed),
        Snackbar.LENGTH_INDEFINITE);

    fragment.errorSnackbar.setAction(
        AppUtils.getString(R.string.snackbar_retry),
        v -> {
          // The retry shows the strip again before repeating the same request, so its progress bar
          // or placeholder row is visible.
          fragment.setRecentlyViewedVisible(true);
          fragment.loadRecentlyViewed(context, ids, offset, limit);
        });

    fragment.errorSnackbar.show();
  }

}
