/*
 * Shows a paged product list in a RecyclerView, fetched by brand, by category, by a list of
 * product ids or by a search query, as chosen by loadingType. onCreate reads the query from the
 * arguments or from saved state, onCreateView builds the toolbar, bars and layout-switch icons,
 * and onResume requests the first page of 100 only while nothing is loaded. Each loader sets
 * isProductsLoading and shows a full-screen spinner or a trailing null row. On the Retrofit
 * callback it removes that indicator, advances productsLoadingOffset, sets isProductsListFinished
 * and appends the page to loadedProducts. Failures show an error text with an indefinite retry
 * snackbar, and the share action builds a Firebase Dynamic Link.
 */
package app.ui.screens;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import app.ui.adapter.ProductOverviewAdapter;
import app.ui.adapter.ProductOverviewAdapter.OverviewType;
import app.callbacks.ProductActionListener2;
import app.callbacks.ProductsNavigator;
import app.model.cart.CartItem;
import app.cache.CacheManager;
import app.font.FontManager;
import app.shopping.api.SortingOption;
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;
import app.shopping.ui.dialog.LoadingDialog;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.EnterpriseDbHelper;
import app.util.LaunchFlags;
import app.util.ListHeader;
import app.util.SearchBarHolder;
import app.util.FilterUtils;
import app.util.SortFilterHolder;
import app.util.ToolbarView;
import shop.model.AppConfig;
import shop.model.CatalogData;
import shop.model.CategoryFilter;
import shop.model.ErrorResponse;
import shop.model.Product;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts both the overview page and the search result page. It is passed to ProductOverviewAdapter
 * as its listener, and as ToolbarView.ToolbarListener its toolbar buttons are forwarded to the
 * navigator.
 */
public class ProductsOverviewFragment extends Fragment implements ProductActionListener2, ToolbarView.ToolbarListener {

    public static final String TAG = ProductsOverviewFragment.class.getSimpleName();

    /**
     * Host activity, cast in onAttach and set back to null in onDetach. onShortLinkCreated checks
     * it for null before touching the UI; the other uses expect it to be set.
     */
    public ProductsNavigator navigator;

    // Data

    public CoordinatorLayout coordinatorLayout;
    public RelativeLayout parentLayout;
    public View filterDivider;
    public RelativeLayout viewsFiltersContainer;
    public LinearLayout viewsContainer;
    public ImageView view1;
    public ImageView view2;
    public ImageView view3;
    public ImageView view4;
    public ImageView view5;
    public View viewsDivider;
    public RecyclerView recyclerView;
    public TextView errorMessage;
    public ProgressBar progressBar;
    /**
     * Spinner dialog shown while a short dynamic link is being created. It is built in
     * onCreateView and dismissed in onShortLinkCreated.
     */
    public LoadingDialog progressDialog;

    /**
     * Sort option whose value goes with each request, or nothing when it is null.
     * BY_PRODUCTS_IDS_POST_SORTING does not send it and orders the rows locally instead.
     */
    public SortingOption productsSortingType;
    /**
     * Current row layout. In setProductsPreviewType it also selects a LinearLayoutManager or a
     * GridLayoutManager and sets the column count.
     */
    public OverviewType previewType;

    /**
     * Created once in onCreateView over loadedProducts, and attached again each time the layout
     * changes.
     */
    public ProductOverviewAdapter adapter;

    /**
     * Total reported for the current query, shown in the toolbar and the sort/filter bar; null
     * means unknown and hides the count. It is saved as -1 because a Bundle int cannot hold null.
     */
    public Integer totalItemsCount = null;
    /**
     * Set after each successful page to the current list size plus the size of the received page.
     * It is saved and restored with the other paging fields.
     */
    public int loadedProductsListSize = 0;
    /**
     * Products shown so far, in display order. While a further page loads, the last element is a
     * null placeholder that stands for the loading row, and it is removed before the new page is
     * appended.
     */
    public ArrayList<Product> loadedProducts = new ArrayList<>();
    /**
     * Offset for the next request. For brand, category and search pages it grows by the number of
     * products received. For id pages it grows by the requested quantity.
     */
    public int productsLoadingOffset = 0;
    /**
     * True from the start of a request until its callback runs, and onResume starts nothing while
     * it is true. onDestroy clears it when it cancels a call.
     */
    public boolean isProductsLoading = false;
    /**
     * Set once a page comes back shorter than requested, or, for id pages, once the offset covers
     * all ids. After that onResume starts no request.
     */
    public boolean isProductsListFinished = false;

    public String toolbarTitle = null;

    /**
     * Selects which loader onResume calls. It is read from the arguments or from saved state.
     */
    public ProductsLoadingType loadingType;

    /**
     * Kept so setProductsPreviewType can remove the previous divider decoration before it adds the
     * one for the new layout.
     */
    public DividerDecoration gridDecoration;
    public DividerDecoration listDecoration;

    // Params
    public String searchInput;
    /**
     * Optional search price range as [from, to]. onResume passes it on only when it has exactly
     * two entries and is not the pair it tests there.
     */
    public double[] searchPrice = null;
    /**
     * A value of -1, or any value not above zero, means no filter; onResume turns such ids into
     * null before searching.
     */
    public long searchBrandId = -1;
    public long searchCategoryId = -1;
    /**
     * Passed to navigator.openOverview by both filter buttons.
     */
    public PageType pageType;

    /**
     * These ids, the brand name and the search parameters go to navigator.openProductsFilter on
     * every onCreateView. selectedCategoryId also drives category loading and category share
     * links.
     */
    public long selectedNavDrawerId = -1;
    public long selectedCategoryId = -1;
    public long selectedBrandId = -1;
    /**
     * Brand name from the latest brand response. It is restored from saved state but not from the
     * arguments, so it starts as null in a new fragment.
     */
    public String loadedBrandName = null;

    /**
     * Ids for the three BY_PRODUCTS_IDS loading types. An empty array shows the no-products
     * message without sending any request.
     */
    public long[] productsIds;

    /**
     * Hides the sort/filter bar and the filter divider. The layout-switch strip stays visible when
     * more than one view is configured.
     */
    public boolean forceHideSortFilter;

    public ToolbarView toolbar;
    public SortFilterHolder sortFilterBar;

    /**
     * Limits the view_item_list or view_search_results analytics event to one send per screen.
     * Because it is saved in the state, the limit also holds across re-creation.
     */
    public boolean isFirebaseAnalyticsViewEventSent = false;

    // Snackbars
    public Snackbar noConnectionSnackbar;
    /**
     * Held so that onDestroy can dismiss the indefinite snackbars, which sit on the activity's
     * coordinator layout.
     */
    public Snackbar retrySnackbar;
    public Snackbar cartSnackbar;

    /**
     * Local cart and wishlist store, opened in onCreateView. It supplies the badge counts for the
     * toolbar and the navigator, and it handles addToCart writes.
     */
    public EnterpriseDbHelper cart;
    /**
     * Inflater context from onCreateView. The onResume loaders and shareLink use it, and both run
     * after the view exists.
     */
    public Context context;

    /**
     * Last call of each kind, kept so that onDestroy can cancel it. The callbacks of a cancelled
     * call return at once without touching state.
     */
    public Call<CategoryFilter> searchCall;
    public Call<CategoryFilter> categoryCall;
    public Call<CategoryFilter> brandCall;
    public Call<ArrayList<Product>> productsIdsCall;

    // types of pages
    public enum PageType {
        /**
         * Passed through to the filter screen through navigator.openOverview.
         */
        OVERVIEW,
        SEARCH
    }

    // loading type for both overview and search pages
    public enum ProductsLoadingType {
        /**
         * Each value matches one loader branch in onResume. The three BY_PRODUCTS_IDS values
         * differ only in the sorting and category arguments they pass.
         */
        BY_CATEGORY_ID,
        BY_BRAND_ID,
        BY_PRODUCTS_IDS,
        /**
         * The request carries no sort option, and each page is reordered to follow productsIds.
         */
        BY_PRODUCTS_IDS_POST_SORTING,
        /**
         * Sends selectedCategoryId along with the ids and enables the category analytics event.
         */
        BY_PRODUCTS_IDS_WITH_CATEGORY,
        BY_SEARCH_INPUT
    }

    /**
     * The host must implement ProductsNavigator. Otherwise the cast failure is recorded to
     * Crashlytics and rethrown as a new ClassCastException that names the host and the missing
     * interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            navigator = (ProductsNavigator) requireContext();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(requireContext().toString()
                    + " must implement " + ProductsNavigator.class.getSimpleName());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments, so a re-created fragment keeps its loaded
        // pages instead of starting over. With neither source the fragment cannot know what to
        // load and throws. A saved count of -1 turns back into null.
        if (savedInstanceState != null) {
            // Restore value of data
            totalItemsCount = savedInstanceState.getInt("totalItemsCount") == -1 ? null : savedInstanceState.getInt("totalItemsCount");
            loadedProductsListSize = savedInstanceState.getInt("loadedProductsListSize");
            // The Bundle holds only a key, and CacheManager returns the list that
            // onSaveInstanceState stored under that key.
            loadedProducts = CacheManager.loadList(savedInstanceState.getString("loadedProducts-uuid"), Product.CREATOR);
            productsLoadingOffset = savedInstanceState.getInt("productsLoadingOffset");
            // A re-created fragment has no request in flight, so loading starts again from here.
            isProductsLoading = false;
            isProductsListFinished = savedInstanceState.getBoolean("isProductsListFinished");
            previewType = (OverviewType) savedInstanceState.getSerializable("productsPreviewType");
            productsSortingType = (SortingOption) savedInstanceState.getSerializable("productsSortingType");
            loadingType = (ProductsLoadingType) savedInstanceState.getSerializable("productsLoadingType");
            pageType = (PageType) savedInstanceState.getSerializable("pageType");
            toolbarTitle = savedInstanceState.getString("toolbarTitleString");
            searchInput = savedInstanceState.getString("searchInput");
            searchPrice = savedInstanceState.getDoubleArray("searchPrice");
            searchBrandId = savedInstanceState.getLong("searchBrandId");
            searchCategoryId = savedInstanceState.getLong("searchCategoryId");
            selectedNavDrawerId = savedInstanceState.getLong("selectedNavDrawerId");
            selectedCategoryId = savedInstanceState.getLong("selectedCategoryId");
            selectedBrandId = savedInstanceState.getLong("selectedBrandId");
            loadedBrandName = savedInstanceState.getString("loadedBrandName");
            productsIds = savedInstanceState.getLongArray("productsIds");
            forceHideSortFilter = savedInstanceState.getBoolean("forceHideSortFilter");
            isFirebaseAnalyticsViewEventSent = savedInstanceState.getBoolean("isFirebaseAnalyticsViewEventSent");
        } else if (getArguments() != null) {
            previewType = (OverviewType) getArguments().getSerializable("productsPreviewType");
            productsSortingType = (SortingOption) getArguments().getSerializable("productsSortingType");
            loadingType = (ProductsLoadingType) getArguments().getSerializable("productsLoadingType");
            pageType = (PageType) getArguments().getSerializable("pageType");
            toolbarTitle = getArguments().getString("toolbarTitle");
            searchInput = getArguments().getString("searchInput");
            searchPrice = getArguments().getDoubleArray("searchPrice");
            searchBrandId = getArguments().getLong("searchBrandId", -1);
            searchCategoryId = getArguments().getLong("searchCategoryId", -1);
            selectedNavDrawerId = getArguments().getLong("selectedNavDrawerId", -1);
            selectedCategoryId = getArguments().getLong("selectedCategoryId", -1);
            selectedBrandId = getArguments().getLong("selectedBrandId", -1);
            productsIds = getArguments().getLongArray("productsIds");
            forceHideSortFilter = getArguments().getBoolean("forceHideSortFilter", false);
        } else {
            throw new IllegalArgumentException("getArguments() == null");
        }

    }

    /**
     * Writes every field that onCreate reads back, under the same keys. The title is saved as
     * toolbarTitleString, while the argument key is toolbarTitle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("totalItemsCount", totalItemsCount == null ? -1 : totalItemsCount);
        outState.putInt("loadedProductsListSize", loadedProductsListSize);
        // A fresh random key is made on each save, so each save has its own cache entry. The key
        // is put into outState first because saveList reads it back from there.
        outState.putString("loadedProducts-uuid", UUID.randomUUID().toString());
        CacheManager.saveList(outState.getString("loadedProducts-uuid"), loadedProducts);
        outState.putInt("productsLoadingOffset", productsLoadingOffset);
        outState.putBoolean("isProductsListFinished", isProductsListFinished);
        outState.putSerializable("productsPreviewType", previewType);
        outState.putSerializable("productsSortingType", productsSortingType);
        outState.putSerializable("productsLoadingType", loadingType);
        outState.putSerializable("pageType", pageType);
        outState.putString("toolbarTitleString", toolbarTitle);
        outState.putString("searchInput", searchInput);
        outState.putDoubleArray("searchPrice", searchPrice);
        outState.putLong("searchBrandId", searchBrandId);
        outState.putLong("searchCategoryId", searchCategoryId);
        outState.putLong("selectedNavDrawerId", selectedNavDrawerId);
        outState.putLong("selectedCategoryId", selectedCategoryId);
        outState.putLong("selectedBrandId", selectedBrandId);
        outState.putString("loadedBrandName", loadedBrandName);
        outState.putLongArray("productsIds", productsIds);
        outState.putBoolean("forceHideSortFilter", forceHideSortFilter);
        outState.putBoolean("isFirebaseAnalyticsViewEventSent", isFirebaseAnalyticsViewEventSent);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the whole view from the app config each time it runs. Fields restored in onCreate
     * supply the title, the count, the selected layout and the rows, so a re-created fragment
     * shows its list again without a new request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hands the current filter selection to the navigator on every view creation, before the
        // layout is inflated.
        navigator.openProductsFilter(selectedNavDrawerId, selectedCategoryId, selectedBrandId, loadedBrandName, searchInput, searchPrice, searchBrandId, searchCategoryId);
        final View rootView = inflater.inflate(R.layout.fragment_products_overview, container, false);

        // Counts from this cart helper seed the toolbar badges and navigator.updateRange at the
        // end of this method.
        cart = new EnterpriseDbHelper(inflater.getContext());
        context = inflater.getContext();

        // Toolbar

        toolbar = new ToolbarView(new ToolbarView.Builder()
                .setToolbarContainer(rootView.findViewById(R.id.toolbar_container))
                .setCoordinatorLayout(rootView.findViewById(R.id.coordinator_layout))
                .setInflater(inflater)
                .setContext(inflater.getContext())
                .setTopBar(AppUtils.getAppConfig().getNavigation().getTopBarOverviewPage())
                .setPageType(ToolbarView.ToolbarMode.OVERVIEW)
                .setWishlistCount(cart.getWishlistCount())
                .setCartCount(cart.getShoppingCartCount())
                .setListener(this)
                .setShareListener(this::shareLink));

        // Page title header

        if(AppSettings.getOverviewHeaderStyle() != null) {
            // Built only when an overview header style is configured; a click on the header opens
            // the linked page block through the navigator.
            new ListHeader(new ListHeader.Builder()
                    .setHeaderContainer(rootView.findViewById(R.id.page_header_container))
                    .setInflater(inflater)
                    .setContext(inflater.getContext())
                    .setHeaderStyle(AppSettings.getOverviewHeaderStyle())
                    .setType(ListHeader.HeaderStyle.OVERVIEW)
                    .setListener(header -> navigator.openPageBlock(header))
                    .setHeaderText(AppUtils.getStyles().getHeaderStyleOverviewPageHeader()));
        }

        // Search bar

        if(AppUtils.getAppConfig().getOverviewPage().getSearchType() != AppConfig.ColorResolver.SearchType.SEARCH_1) {
            // Built for every search type except SEARCH_1. Its sort and filter buttons call the
            // same navigator methods as the sort/filter bar, with the current previewType and
            // pageType.
            SearchBarHolder.SearchBarBuilder searchBuilder = new SearchBarHolder.SearchBarBuilder();
            searchBuilder.parent = rootView.findViewById(R.id.appbar_search_bar_container);
            searchBuilder.inflater = inflater;
            searchBuilder.context = inflater.getContext();
            searchBuilder.searchType = AppUtils.getAppConfig().getOverviewPage().getSearchType();
            searchBuilder.pageMode = SearchBarHolder.PageMode.OVERVIEW;
            searchBuilder.onSearchClickListener = () -> navigator.openSearch();
            searchBuilder.onSortClickListener = () -> navigator.openOverviewType(previewType);
            searchBuilder.onFilterClickListener = () -> navigator.openOverview(previewType, pageType);
            new SearchBarHolder(searchBuilder);
        }

        // Sort filter

        if(AppSettings.getOverviewSortFilter() != AppConfig.Settings.SortFilter.SORTFILTER_1) {
            // Built unless the setting is SORTFILTER_1, using a main container and a small one.
            // Otherwise sortFilterBar stays null, which setToolbarTitle and setTotalItemsCount
            // check for.
            SortFilterHolder.SortFilterBuilder sortFilterBuilder = new SortFilterHolder.SortFilterBuilder();
            sortFilterBuilder.parent = rootView.findViewById(R.id.appbar_sort_filter_container_main);
            sortFilterBuilder.altParent = rootView.findViewById(R.id.appbar_sort_filter_container_small);
            sortFilterBuilder.inflater = inflater;
            sortFilterBuilder.context = inflater.getContext();
            sortFilterBuilder.sortFilter = AppSettings.getOverviewSortFilter();
            sortFilterBuilder.callback = new SortFilterHolder.SortFilterCallback() {
                        @Override
                        public void onSortClick() {
                            navigator.openOverviewType(previewType);
                        }

                        @Override
                        public void onFilterClick() {
                            navigator.openOverview(previewType, pageType);
                        }
                    };
            // The forced-hide flag goes to the holder, which receives it at construction time.
            sortFilterBuilder.hidden = forceHideSortFilter;
            sortFilterBar = new SortFilterHolder(sortFilterBuilder);
        }

        // Snackbars anchor to the activity's coordinator layout rather than to one inside this
        // fragment's view.
        coordinatorLayout = requireActivity().findViewById(R.id.fragment_coordinator_layout);

        parentLayout = rootView.findViewById(R.id.parent_layout);
        filterDivider = rootView.findViewById(R.id.filter_divider);
        viewsFiltersContainer = rootView.findViewById(R.id.views_filters_container);
        viewsContainer = rootView.findViewById(R.id.views_container);
        view1 = rootView.findViewById(R.id.view_1);
        view2 = rootView.findViewById(R.id.view_2);
        view3 = rootView.findViewById(R.id.view_3);
        view4 = rootView.findViewById(R.id.view_4);
        view5 = rootView.findViewById(R.id.view_5);
        viewsDivider = rootView.findViewById(R.id.views_divider);
        recyclerView = rootView.findViewById(R.id.products_overview_recyclerview);
        errorMessage = rootView.findViewById(R.id.error_message);
        progressBar = rootView.findViewById(R.id.progress_bar);

        final Context viewContext = inflater.getContext();
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(viewContext));
        viewsFiltersContainer.setBackgroundColor(AppUtils.getAppConfig().getLayout().getViewSelectionColorInt(viewContext));

        // Places the icon row. VIEW_1 puts it at the start edge, VIEW_2 centres it and VIEW_3 puts
        // it just before the small sort/filter container, each vertically centred. Any other value
        // keeps the params from the layout file.
        switch (AppUtils.getAppConfig().getOverviewPage().getViewSelection()) {
            case VIEW_1:
                RelativeLayout.LayoutParams params_1 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                params_1.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
                params_1.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                viewsContainer.setLayoutParams(params_1);
                break;
            case VIEW_2:
                RelativeLayout.LayoutParams params_2 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                params_2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                params_2.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                viewsContainer.setLayoutParams(params_2);
                break;
            case VIEW_3:
                RelativeLayout.LayoutParams params_3 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                params_3.addRule(RelativeLayout.START_OF, R.id.appbar_sort_filter_container_small);
                params_3.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                viewsContainer.setLayoutParams(params_3);
                break;
        }

        // Icons appear only when more than one layout can be chosen, and each visible slot gets an
        // icon set matching its layout.
        if(AppSettings.getOverviewAvailableViews() != null
                && AppSettings.getOverviewAvailableViews().length > 1) {
            viewsContainer.setVisibility(VISIBLE);
            final ArrayList<ImageView> imageList = new ImageViewList(this);
            // Slot i is shown when the config lists more than i views. For example, with three
            // views slots 0 to 2 get icons and any later slots are hidden.
            for (int i = 0; i < imageList.size(); i++) {
                if (AppSettings.getOverviewAvailableViews().length > i) {
                    imageList.get(i).setVisibility(VISIBLE);
                    final ImageView imageView = imageList.get(i);
                    int imageResource;
                    // Icon set matching the layout of the available view
                    switch (AppSettings.getOverviewAvailableViews()[i].ordinal()) {
                        // Ordinals 0 to 2 use the ic_1pr_imageleft set; FilterUtils.pickIcon gets
                        // all 41 variants and the configured icon style.
                        case 0:
                        case 1:
                        case 2:
                            imageResource = FilterUtils.pickIcon(Arrays.asList(
                                    R.drawable.ic_1pr_imageleft1, R.drawable.ic_1pr_imageleft2, R.drawable.ic_1pr_imageleft3,
                                    R.drawable.ic_1pr_imageleft4, R.drawable.ic_1pr_imageleft5, R.drawable.ic_1pr_imageleft6,
                                    R.drawable.ic_1pr_imageleft7, R.drawable.ic_1pr_imageleft8, R.drawable.ic_1pr_imageleft9,
                                    R.drawable.ic_1pr_imageleft10, R.drawable.ic_1pr_imageleft11, R.drawable.ic_1pr_imageleft12,
                                    R.drawable.ic_1pr_imageleft13, R.drawable.ic_1pr_imageleft14, R.drawable.ic_1pr_imageleft15,
                                    R.drawable.ic_1pr_imageleft16, R.drawable.ic_1pr_imageleft17, R.drawable.ic_1pr_imageleft18,
                                    R.drawable.ic_1pr_imageleft19, R.drawable.ic_1pr_imageleft20, R.drawable.ic_1pr_imageleft21,
                                    R.drawable.ic_1pr_imageleft22, R.drawable.ic_1pr_imageleft23, R.drawable.ic_1pr_imageleft24,
                                    R.drawable.ic_1pr_imageleft25, R.drawable.ic_1pr_imageleft26, R.drawable.ic_1pr_imageleft27,
                                    R.drawable.ic_1pr_imageleft28, R.drawable.ic_1pr_imageleft29, R.drawable.ic_1pr_imageleft30,
                                    R.drawable.ic_1pr_imageleft31, R.drawable.ic_1pr_imageleft32, R.drawable.ic_1pr_imageleft33,
                                    R.drawable.ic_1pr_imageleft34, R.drawable.ic_1pr_imageleft35, R.drawable.ic_1pr_imageleft36,
                                    R.drawable.ic_1pr_imageleft37, R.drawable.ic_1pr_imageleft38, R.drawable.ic_1pr_imageleft39,
                                    R.drawable.ic_1pr_imageleft40, R.drawable.ic_1pr_imageleft41), AppSettings.getIconStyle());
                            break;
                        // Ordinal 3 uses the ic_1pr_imagetop set, chosen the same way.
                        case 3:
                            imageResource = FilterUtils.pickIcon(Arrays.asList(
                                    R.drawable.ic_1pr_imagetop1, R.drawable.ic_1pr_imagetop2, R.drawable.ic_1pr_imagetop3,
                                    R.drawable.ic_1pr_imagetop4, R.drawable.ic_1pr_imagetop5, R.drawable.ic_1pr_imagetop6,
                                    R.drawable.ic_1pr_imagetop7, R.drawable.ic_1pr_imagetop8, R.drawable.ic_1pr_imagetop9,
                                    R.drawable.ic_1pr_imagetop10, R.drawable.ic_1pr_imagetop11, R.drawable.ic_1pr_imagetop12,
                                    R.drawable.ic_1pr_imagetop13, R.drawable.ic_1pr_imagetop14, R.drawable.ic_1pr_imagetop15,
                                    R.drawable.ic_1pr_imagetop16, R.drawable.ic_1pr_imagetop17, R.drawable.ic_1pr_imagetop18,
                                    R.drawable.ic_1pr_imagetop19, R.drawable.ic_1pr_imagetop20, R.drawable.ic_1pr_imagetop21,
                                    R.drawable.ic_1pr_imagetop22, R.drawable.ic_1pr_imagetop23, R.drawable.ic_1pr_imagetop24,
                                    R.drawable.ic_1pr_imagetop25, R.drawable.ic_1pr_imagetop26, R.drawable.ic_1pr_imagetop27,
                                    R.drawable.ic_1pr_imagetop28, R.drawable.ic_1pr_imagetop29, R.drawable.ic_1pr_imagetop30,
                                    R.drawable.ic_1pr_imagetop31, R.drawable.ic_1pr_imagetop32, R.drawable.ic_1pr_imagetop33,
                                    R.drawable.ic_1pr_imagetop34, R.drawable.ic_1pr_imagetop35, R.drawable.ic_1pr_imagetop36,
                                    R.drawable.ic_1pr_imagetop37, R.drawable.ic_1pr_imagetop38, R.drawable.ic_1pr_imagetop39,
                                    R.drawable.ic_1pr_imagetop40, R.drawable.ic_1pr_imagetop41), AppSettings.getIconStyle());
                            break;
                        // Ordinals 4 to 14 share the ic_2pr_imagetop set.
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                            imageResource = FilterUtils.pickIcon(Arrays.asList(
                                    R.drawable.ic_2pr_imagetop1, R.drawable.ic_2pr_imagetop2, R.drawable.ic_2pr_imagetop3,
                                    R.drawable.ic_2pr_imagetop4, R.drawable.ic_2pr_imagetop5, R.drawable.ic_2pr_imagetop6,
                                    R.drawable.ic_2pr_imagetop7, R.drawable.ic_2pr_imagetop8, R.drawable.ic_2pr_imagetop9,
                                    R.drawable.ic_2pr_imagetop10, R.drawable.ic_2pr_imagetop11, R.drawable.ic_2pr_imagetop12,
                                    R.drawable.ic_2pr_imagetop13, R.drawable.ic_2pr_imagetop14, R.drawable.ic_2pr_imagetop15,
                                    R.drawable.ic_2pr_imagetop16, R.drawable.ic_2pr_imagetop17, R.drawable.ic_2pr_imagetop18,
                                    R.drawable.ic_2pr_imagetop19, R.drawable.ic_2pr_imagetop20, R.drawable.ic_2pr_imagetop21,
                                    R.drawable.ic_2pr_imagetop22, R.drawable.ic_2pr_imagetop23, R.drawable.ic_2pr_imagetop24,
                                    R.drawable.ic_2pr_imagetop25, R.drawable.ic_2pr_imagetop26, R.drawable.ic_2pr_imagetop27,
                                    R.drawable.ic_2pr_imagetop28, R.drawable.ic_2pr_imagetop29, R.drawable.ic_2pr_imagetop30,
                                    R.drawable.ic_2pr_imagetop31, R.drawable.ic_2pr_imagetop32, R.drawable.ic_2pr_imagetop33,
                                    R.drawable.ic_2pr_imagetop34, R.drawable.ic_2pr_imagetop35, R.drawable.ic_2pr_imagetop36,
                                    R.drawable.ic_2pr_imagetop37, R.drawable.ic_2pr_imagetop38, R.drawable.ic_2pr_imagetop39,
                                    R.drawable.ic_2pr_imagetop40, R.drawable.ic_2pr_imagetop41), AppSettings.getIconStyle());
                            break;
                        // Ordinals 15 and 16 use the ic_3pr_imagetop set.
                        case 15:
                        case 16:
                            imageResource = FilterUtils.pickIcon(Arrays.asList(
                                    R.drawable.ic_3pr_imagetop1, R.drawable.ic_3pr_imagetop2, R.drawable.ic_3pr_imagetop3,
                                    R.drawable.ic_3pr_imagetop4, R.drawable.ic_3pr_imagetop5, R.drawable.ic_3pr_imagetop6,
                                    R.drawable.ic_3pr_imagetop7, R.drawable.ic_3pr_imagetop8, R.drawable.ic_3pr_imagetop9,
                                    R.drawable.ic_3pr_imagetop10, R.drawable.ic_3pr_imagetop11, R.drawable.ic_3pr_imagetop12,
                                    R.drawable.ic_3pr_imagetop13, R.drawable.ic_3pr_imagetop14, R.drawable.ic_3pr_imagetop15,
                                    R.drawable.ic_3pr_imagetop16, R.drawable.ic_3pr_imagetop17, R.drawable.ic_3pr_imagetop18,
                                    R.drawable.ic_3pr_imagetop19, R.drawable.ic_3pr_imagetop20, R.drawable.ic_3pr_imagetop21,
                                    R.drawable.ic_3pr_imagetop22, R.drawable.ic_3pr_imagetop23, R.drawable.ic_3pr_imagetop24,
                                    R.drawable.ic_3pr_imagetop25, R.drawable.ic_3pr_imagetop26, R.drawable.ic_3pr_imagetop27,
                                    R.drawable.ic_3pr_imagetop28, R.drawable.ic_3pr_imagetop29, R.drawable.ic_3pr_imagetop30,
                                    R.drawable.ic_3pr_imagetop31, R.drawable.ic_3pr_imagetop32, R.drawable.ic_3pr_imagetop33,
                                    R.drawable.ic_3pr_imagetop34, R.drawable.ic_3pr_imagetop35, R.drawable.ic_3pr_imagetop36,
                                    R.drawable.ic_3pr_imagetop37, R.drawable.ic_3pr_imagetop38, R.drawable.ic_3pr_imagetop39,
                                    R.drawable.ic_3pr_imagetop40, R.drawable.ic_3pr_imagetop41), AppSettings.getIconStyle());
                            break;
                        default:
                            imageResource = -1;
                            break;
                    }
                    imageView.setImageResource(imageResource);
                } else {
                    imageList.get(i).setVisibility(GONE);
                }
            }
        } else {
            viewsContainer.setVisibility(GONE);
        }

        // Sets the visibility of the divider and of the strip that holds the icons and the
        // sort/filter bar. With forced hide and three views, the divider is hidden but the strip
        // stays visible. Without forced hide, one view with SORTFILTER_5 shows both, one view with
        // another setting hides both, and several views with SORTFILTER_1 show the strip but not
        // the divider.
        if (forceHideSortFilter) {
            filterDivider.setVisibility(GONE);
            viewsFiltersContainer.setVisibility(AppSettings.getOverviewAvailableViews().length > 1 ? VISIBLE : GONE);
        } else if (AppSettings.getOverviewAvailableViews().length > 1
                || AppSettings.getOverviewSortFilter() == AppConfig.Settings.SortFilter.SORTFILTER_5) {
            filterDivider.setVisibility(AppSettings.getOverviewSortFilter() != AppConfig.Settings.SortFilter.SORTFILTER_1
                    ? VISIBLE : GONE);
            viewsFiltersContainer.setVisibility(VISIBLE);
        } else {
            filterDivider.setVisibility(GONE);
            viewsFiltersContainer.setVisibility(GONE);
        }

        // Shows the restored title and count. In a new fragment both stay empty until the first
        // page arrives, unless a title came in the arguments.
        setToolbarTitle(toolbarTitle);
        setTotalItemsCount(totalItemsCount);

        errorMessage.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, viewContext));
        filterDivider.setBackgroundColor(DividerStyle.DEFAULT_VIEW_LINE.color);
        filterDivider.getLayoutParams().height = (int) DividerStyle.DEFAULT_VIEW_LINE.size;
        viewsDivider.setBackgroundColor(DividerStyle.DEFAULT_VIEW_LINE.color);
        viewsDivider.getLayoutParams().height = (int) DividerStyle.DEFAULT_VIEW_LINE.size;

        // Cancelable spinner reused by shareLink while a short link is being created.
        progressDialog = new LoadingDialog(viewContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);

        // The adapter must exist before setProductsPreviewType runs, because that method sets its
        // overviewType and attaches it.
        adapter = new ProductOverviewAdapter(viewContext, loadedProducts, previewType, this);

        // override is true because previewType already equals this type, and the early return
        // would otherwise skip attaching the adapter and the layout manager.
        setProductsPreviewType(previewType, viewContext, true);

        recyclerView.addOnScrollListener(new ProductScrollListener(this, viewContext));

        // Each icon switches to the layout configured for its own slot in the available views. A
        // tap on the layout already in use returns early inside setProductsPreviewType.
        view1.setOnClickListener(v -> setProductsPreviewType(AppSettings.getOverviewLayoutType(AppSettings.getOverviewAvailableViews()[0]), viewContext, false));
        view2.setOnClickListener(v -> setProductsPreviewType(AppSettings.getOverviewLayoutType(AppSettings.getOverviewAvailableViews()[1]), viewContext, false));
        view3.setOnClickListener(v -> setProductsPreviewType(AppSettings.getOverviewLayoutType(AppSettings.getOverviewAvailableViews()[2]), viewContext, false));
        view4.setOnClickListener(v -> setProductsPreviewType(AppSettings.getOverviewLayoutType(AppSettings.getOverviewAvailableViews()[3]), viewContext, false));
        view5.setOnClickListener(v -> setProductsPreviewType(AppSettings.getOverviewLayoutType(AppSettings.getOverviewAvailableViews()[4]), viewContext, false));

        // Pushes the current wishlist and cart counts to the navigator each time the view is
        // built.
        navigator.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());
        return rootView;
    }

    /**
     * Opens the product page for a tapped row through the navigator.
     */
    public void onProductClick(long productId) {
        navigator.openProduct(productId);
    }

    // PRODUCTS LOADING
    public final void loadProductsByBrandId(final Context context, final long brandId, final int offset, final int quantity, final SortingOption selectedSortType) {
        // Loads one page of a brand. When offline, it shows an indefinite no-connection snackbar
        // whose action repeats this call with the same arguments, and it returns without touching
        // the loading state.
        if (!ApptonizeApplication.NetworkState.isConnected()) {
            noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            noConnectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry),
                    (v) -> loadProductsByBrandId(context, brandId, offset, quantity, selectedSortType));
            noConnectionSnackbar.show();
            return;
        }
        // From here the flag stays true until a callback of a call that was not cancelled clears
        // it.
        isProductsLoading = true;

        // When rows are already shown, a null appended to loadedProducts becomes the loading row
        // at the end. For the first page the full-screen progress bar is used instead. The append
        // is posted to the RecyclerView's queue rather than run inline.
        if (!loadedProducts.isEmpty()) {
            recyclerView.post(() -> {
                loadedProducts.add(null);
                adapter.notifyItemInserted(loadedProducts.size() - 1);
            });
        } else {
            showLoadingIndicator();
        }

        // A null sort option sends null as the sort argument.
        brandCall = AppUtils.getApi(false).getProductsByBrand(brandId, offset, quantity, selectedSortType == null ? null : selectedSortType.value);

        brandCall.enqueue(new Callback<CategoryFilter>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(Call<CategoryFilter> call, Response<CategoryFilter> response) {
                // onDestroy cancels pending calls, and a cancelled call's callbacks change
                // nothing.
                if (call.isCanceled()) {
                    return;
                }

                if (LaunchFlags.getInstance().debugLoggingEnabled) { Log.d(TAG, "LoadingProductsByBrandId onResponse, isSuccessful = " + response.isSuccessful()); }
                isProductsLoading = false;

                // Undoes the indicator from the start of the call. The removal is posted to the
                // same queue as the earlier append, so it runs after it, and showProducts is
                // posted later, so the page is appended after the placeholder is gone.
                if (!loadedProducts.isEmpty()) {
                    recyclerView.post(() -> {
                        loadedProducts.remove(loadedProducts.size() - 1);
                        adapter.notifyItemRemoved(loadedProducts.size());
                    });
                } else {
                    hideProgressBar(ProductsOverviewFragment.this);
                }

                // A non-successful response shows the messages from parseError. A successful
                // response with no body is handled like a failure and shows the default text.
                if (!response.isSuccessful()) {
                    ErrorResponse errorResponse = AppUtils.parseError(response);
                    showBrandError(ProductsOverviewFragment.this, context, brandId, offset, quantity, selectedSortType, errorResponse.getErrorMessage());
                } else {
                    if (response.body() != null) {
                        // Logs view_item_list with the brand id and name once. The flag is saved,
                        // so re-creation does not log the event again.
                        if (!isFirebaseAnalyticsViewEventSent) {
                            Bundle params = new Bundle();
                            params.putString("item_brand", String.valueOf(brandId));
                            params.putString("item_brand_name", response.body().getBrandName());
                            FilterUtils.logAnalyticsEvent(context, "view_item_list", params);
                            isFirebaseAnalyticsViewEventSent = true;
                        }
                        // Paging bookkeeping. For example, a request for 100 from offset 0 that
                        // receives 37 moves the offset to 37 and marks the list finished, while
                        // receiving exactly 100 leaves room for another page.
                        productsLoadingOffset += response.body().getProducts().size();
                        isProductsListFinished = response.body().getProducts().size() < quantity; // Looks like the list is finished
                        loadedProductsListSize = loadedProducts.size() + response.body().getProducts().size();
                        // The brand name is kept for saved state and for
                        // navigator.openProductsFilter, and it is handed to the navigator at once.
                        loadedBrandName = response.body().getBrandName();
                        navigator.setBrandName(loadedBrandName);

                        recyclerView.post(() -> showProducts(response));
                    } else {
                        showBrandError(ProductsOverviewFragment.this, context, brandId, offset, quantity, selectedSortType, null);
                    }
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onFailure(Call<CategoryFilter> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }

                if (LaunchFlags.getInstance().errorLoggingEnabled) { Log.e(TAG, "LoadingProductsByBrandId onFailure " + t.getMessage()); }

                isProductsLoading = false;
                if (!loadedProducts.isEmpty()) {
                    recyclerView.post(() -> {
                        loadedProducts.remove(loadedProducts.size() - 1);
                        adapter.notifyItemRemoved(loadedProducts.size());
                    });
                } else {
                    hideProgressBar(ProductsOverviewFragment.this);
                }
                // Snackbar > Cannot process your request
                showBrandError(ProductsOverviewFragment.this, context, brandId, offset, quantity, selectedSortType, null);
            }

            // Runs on the UI thread through post. It appends the page and refreshes all rows, then
            // takes the toolbar title and total count from the response. An empty first page that
            // also ends the list shows the no-products message.
            public void showProducts(Response<CategoryFilter> response) {
                loadedProducts.addAll(response.body().getProducts());
                adapter.notifyDataSetChanged();

                toolbarTitle = response.body().getBrandName();
                totalItemsCount = response.body().getNumberOfProducts();
                setToolbarTitle(toolbarTitle);
                setTotalItemsCount(totalItemsCount);

                if (loadedProducts.isEmpty() && isProductsListFinished) {
                    setNoProductsVisible(true);
                }
            }
        });
    }

    /**
     * Static helper that replaces the list with an error text, using the server messages joined by
     * a comma and newline or the default loading error. It also shows an indefinite retry
     * snackbar. Retry reloads the same brand from the same offset, so a failed later page is
     * requested again rather than skipped.
     */
    public static void showBrandError(ProductsOverviewFragment fragment, Context context, long brandId, int offset, int quantity, SortingOption selectedSortType, String[] errorMessage) {
        fragment.errorMessage.setText(errorMessage == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", errorMessage));
        fragment.recyclerView.setVisibility(GONE);
        fragment.errorMessage.setVisibility(VISIBLE);
        fragment.retrySnackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        fragment.retrySnackbar.setAction(AppUtils.getString(R.string.snackbar_retry),
                v -> fragment.loadProductsByBrandId(context, brandId, offset, quantity, selectedSortType));
        fragment.retrySnackbar.show();
    }

    public final void loadProductsByCategoryId(final Context context, final long categoryId, final int offset, final int quantity, final SortingOption selectedSortType) {
        // Same flow as loadProductsByBrandId, applied to a category: the same indicator handling,
        // paging rules and retry. Only the endpoint, the analytics fields and the title source
        // differ, and no brand name is stored.
        if (!ApptonizeApplication.NetworkState.isConnected()) {
            noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            noConnectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry),
                    (v) -> loadProductsByCategoryId(context, categoryId, offset, quantity, selectedSortType));
            noConnectionSnackbar.show();
            return;
        }
        isProductsLoading = true;

        if (!loadedProducts.isEmpty()) {
            recyclerView.post(() -> {
                loadedProducts.add(null);
                adapter.notifyItemInserted(loadedProducts.size() - 1);
            });
        } else {
            showLoadingIndicator();
        }

        categoryCall = AppUtils.getApi(false).getProductsByCategory(categoryId, offset, quantity, selectedSortType == null ? null : selectedSortType.value);

        categoryCall.enqueue(new Callback<CategoryFilter>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(Call<CategoryFilter> call, Response<CategoryFilter> response) {
                if (call.isCanceled()) {
                    return;
                }

                if (LaunchFlags.getInstance().debugLoggingEnabled) { Log.d(TAG, "LoadingProductsByCategoryId onResponse, isSuccessful = " + response.isSuccessful()); }
                isProductsLoading = false;

                if (!loadedProducts.isEmpty()) {
                    recyclerView.post(() -> {
                        loadedProducts.remove(loadedProducts.size() - 1);
                        adapter.notifyItemRemoved(loadedProducts.size());
                    });
                } else {
                    hideProgressBar(ProductsOverviewFragment.this);
                }

                if (!response.isSuccessful()) {
                    ErrorResponse errorResponse = AppUtils.parseError(response);
                    showCategoryError(ProductsOverviewFragment.this, context, categoryId, offset, quantity, selectedSortType, errorResponse.getErrorMessage());
                } else {
                    if (response.body() != null) {
                        if (!isFirebaseAnalyticsViewEventSent) {
                            Bundle params = new Bundle();
                            params.putString("item_category", String.valueOf(categoryId));
                            params.putString("item_category_name", response.body().getCategoryName());
                            FilterUtils.logAnalyticsEvent(context, "view_item_list", params);
                            isFirebaseAnalyticsViewEventSent = true;
                        }
                        productsLoadingOffset += response.body().getProducts().size();
                        isProductsListFinished = response.body().getProducts().size() < quantity; // Looks like the list is finished
                        loadedProductsListSize = loadedProducts.size() + response.body().getProducts().size();

                        recyclerView.post(() -> showProducts(response));
                    } else {
                        showCategoryError(ProductsOverviewFragment.this, context, categoryId, offset, quantity, selectedSortType, null);
                    }
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onFailure(Call<CategoryFilter> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }

                if (LaunchFlags.getInstance().errorLoggingEnabled) { Log.e(TAG, "LoadingProductsByCategoryId onFailure " + t.getMessage()); }

                isProductsLoading = false;
                if (!loadedProducts.isEmpty()) {
                    recyclerView.post(() -> {
                        loadedProducts.remove(loadedProducts.size() - 1);
                        adapter.notifyItemRemoved(loadedProducts.size());
                    });
                } else {
                    hideProgressBar(ProductsOverviewFragment.this);
                }
                // Snackbar > Cannot process your request
                showCategoryError(ProductsOverviewFragment.this, context, categoryId, offset, quantity, selectedSortType, null);
            }

            // The toolbar title comes from the category name in the response.
            public void showProducts(Response<CategoryFilter> response) {
                loadedProducts.addAll(response.body().getProducts());
                adapter.notifyDataSetChanged();

                toolbarTitle = response.body().getCategoryName();
                totalItemsCount = response.body().getNumberOfProducts();
                setToolbarTitle(toolbarTitle);
                setTotalItemsCount(totalItemsCount);

                if (loadedProducts.isEmpty() && isProductsListFinished) { // Empty list for this category
                    setNoProductsVisible(true);
                }
            }
        });
    }

    /**
     * Same error display as showBrandError; retry runs loadProductsByCategoryId again with the
     * original arguments.
     */
    public static void showCategoryError(ProductsOverviewFragment fragment, Context context, long categoryId, int offset, int quantity, SortingOption selectedSortType, String[] errorMessage) {
        fragment.errorMessage.setText(errorMessage == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", errorMessage));
        fragment.recyclerView.setVisibility(GONE);
        fragment.errorMessage.setVisibility(VISIBLE);
        fragment.retrySnackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        fragment.retrySnackbar.setAction(AppUtils.getString(R.string.snackbar_retry),
                v -> fragment.loadProductsByCategoryId(context, categoryId, offset, quantity, selectedSortType));
        fragment.retrySnackbar.show();
    }

    /**
     * Loads one slice of a fixed id list by posting a JSON body. A non-null categoryId is sent
     * along with the ids and enables the analytics event. sortAfterLoading true reorders each page
     * to follow productsIds instead of the server order. Offline handling and the loading
     * indicator match the other loaders.
     */
    public final void loadProductsByIds(final Context context, final long[] productsIds, final int offset, final int quantity, final SortingOption selectedSortType, final Long categoryId, final Boolean sortAfterLoading) {
        if (!ApptonizeApplication.NetworkState.isConnected()) {
            noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            noConnectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry),
                    (v) -> loadProductsByIds(context, productsIds, offset, quantity, selectedSortType, categoryId, sortAfterLoading));
            noConnectionSnackbar.show();
            return;
        }
        isProductsLoading = true;

        if (!loadedProducts.isEmpty()) {
            recyclerView.post(() -> {
                loadedProducts.add(null);
                adapter.notifyItemInserted(loadedProducts.size() - 1);
            });
        } else {
            showLoadingIndicator();
        }

        // The body holds ids (the full array on every page), offset, quantity, categoryid and
        // sorting. A JSONException is only printed, and the request still goes out with the fields
        // put so far.
        final JSONObject requestData = new JSONObject();
        try {
            requestData.put("ids", new JSONArray(productsIds));
            requestData.put("offset", offset);
            requestData.put("quantity", quantity);
            requestData.put("categoryid", categoryId == null ? null : (long) categoryId);
            requestData.put("sorting", selectedSortType != null ? selectedSortType.value : null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses the OkHttp 3 RequestBody.create(MediaType, String) form to send the JSON as UTF-8.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestData.toString());
        productsIdsCall = AppUtils.getApi(false).getProductsByIds(requestBody);

        productsIdsCall.enqueue(new Callback<ArrayList<Product>>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(Call<ArrayList<Product>> call, Response<ArrayList<Product>> response) {
                if (call.isCanceled()) {
                    return;
                }

                if (LaunchFlags.getInstance().debugLoggingEnabled) { Log.d(TAG, "LoadingProductsByIds onResponse, isSuccessful = " + response.isSuccessful()); }
                isProductsLoading = false;

                if (!loadedProducts.isEmpty()) {
                    recyclerView.post(() -> {
                        loadedProducts.remove(loadedProducts.size() - 1);
                        adapter.notifyItemRemoved(loadedProducts.size());
                    });
                } else {
                    hideProgressBar(ProductsOverviewFragment.this);
                }

                if (!response.isSuccessful()) {
                    ErrorResponse errorResponse = AppUtils.parseError(response);
                    showIdsError(ProductsOverviewFragment.this, context, productsIds, offset, quantity, selectedSortType, categoryId, sortAfterLoading, errorResponse.getErrorMessage());
                } else {
                    if (response.body() != null) {
                        // The category name for the event is the current toolbarTitle, since this
                        // response is a bare product list.
                        if (!isFirebaseAnalyticsViewEventSent && categoryId != null) {
                            Bundle params = new Bundle();
                            params.putString("item_category", String.valueOf(categoryId));
                            params.putString("item_category_name", toolbarTitle);
                            FilterUtils.logAnalyticsEvent(context, "view_item_list", params);
                            isFirebaseAnalyticsViewEventSent = true;
                        }
                        // Here the offset moves by the requested quantity, not by the number of
                        // products returned, and the list ends once the offset covers all ids. For
                        // example, 250 ids in pages of 100 give offsets 100, 200 and 300, and the
                        // third page marks the list finished even if some ids returned no product.
                        productsLoadingOffset += quantity;
                        isProductsListFinished = productsLoadingOffset >= productsIds.length;
                        loadedProductsListSize = loadedProducts.size() + response.body().size();
                        recyclerView.post(() -> showProducts(sortAfterLoading, quantity, offset, productsIds, response));
                    } else {
                        showIdsError(ProductsOverviewFragment.this, context, productsIds, offset, quantity, selectedSortType, categoryId, sortAfterLoading, null);
                    }
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onFailure(Call<ArrayList<Product>> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }

                if (LaunchFlags.getInstance().errorLoggingEnabled) { Log.e(TAG, "LoadingProductsByIds onFailure " + t.getMessage()); }

                isProductsLoading = false;
                if (!loadedProducts.isEmpty()) {
                    recyclerView.post(() -> {
                        loadedProducts.remove(loadedProducts.size() - 1);
                        adapter.notifyItemRemoved(loadedProducts.size());
                    });
                } else {
                    hideProgressBar(ProductsOverviewFragment.this);
                }
                // Snackbar > Cannot process your request
                showIdsError(ProductsOverviewFragment.this, context, productsIds, offset, quantity, selectedSortType, categoryId, sortAfterLoading, null);
            }

            // With sortAfterLoading true, the page is built in id order. For each index from
            // offset up to offset + quantity - 1 that is below the id count, it takes the first
            // returned product with that id. For example, ids [7, 3, 9] at offset 0 with response
            // [3, 9, 7] give [7, 3, 9]. An id with no match is skipped, and returned products
            // outside the slice are dropped.
            public void showProducts(Boolean sortAfterLoading, int quantity, int offset, long[] productsIds, Response<ArrayList<Product>> response) {
                if(sortAfterLoading != null && sortAfterLoading) {
                    // Keep the order of the requested ids
                    ArrayList<Product> orderedProducts = new ArrayList<>();
                    for (int i = 0; i < quantity; i++) {
                        final int currentIndex = i + offset;
                        if (currentIndex < productsIds.length) {
                            for (Product product : response.body()) {
                                if (productsIds[currentIndex] == product.getId()) {
                                    orderedProducts.add(product);
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                    loadedProducts.addAll(orderedProducts);
                } else {
                    loadedProducts.addAll(response.body());
                }
                adapter.notifyDataSetChanged();

                // The total is the id count rather than a figure from the server, and the title
                // stays as it was passed in.
                totalItemsCount = productsIds.length;
                setToolbarTitle(toolbarTitle);
                setTotalItemsCount(totalItemsCount);

                if (loadedProducts.isEmpty() && isProductsListFinished) {
                    setNoProductsVisible(true);
                }
            }
        });
    }

    /**
     * Same error display as the other loaders; retry repeats the id request with all the original
     * arguments, including the slice offset.
     */
    public static void showIdsError(ProductsOverviewFragment fragment, Context context, long[] productsIds, int offset, int quantity, SortingOption selectedSortType, Long categoryId, Boolean sortAfterLoading, String[] errorMessage) {
        fragment.errorMessage.setText(errorMessage == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", errorMessage));
        fragment.recyclerView.setVisibility(GONE);
        fragment.errorMessage.setVisibility(VISIBLE);
        fragment.retrySnackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        fragment.retrySnackbar.setAction(AppUtils.getString(R.string.snackbar_retry),
                v -> fragment.loadProductsByIds(context, productsIds, offset, quantity, selectedSortType, categoryId, sortAfterLoading));
        fragment.retrySnackbar.show();
    }

    /**
     * Loads one page of search results. Optional filters are sent only when they are non-null, and
     * the caller turns unset ids and the default price pair into null. Paging, indicators and
     * retry follow loadProductsByBrandId.
     */
    public final void loadProductsBySearchInput(final Context context, final String searchInput, final Long searchBrandId, final Long searchCategoryId, final Double[] searchPrice, final int offset, final int quantity, final SortingOption selectedSortType) {
        if (!ApptonizeApplication.NetworkState.isConnected()) {
            noConnectionSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            noConnectionSnackbar.setAction(AppUtils.getString(R.string.snackbar_retry),
                    (v) -> loadProductsBySearchInput(context, searchInput, searchBrandId, searchCategoryId, searchPrice, offset, quantity, selectedSortType));
            noConnectionSnackbar.show();
            return;
        }
        isProductsLoading = true;

        if (!loadedProducts.isEmpty()) {
            recyclerView.post(() -> {
                loadedProducts.add(null);
                adapter.notifyItemInserted(loadedProducts.size() - 1);
            });
        } else {
            showLoadingIndicator();
        }

        // Every value is a string. offset and quantity are always added, while sorting, categoryid
        // and brandid are added only when non-null.
        final HashMap<String, String> params = new HashMap<>();
        params.put("input", searchInput);
        params.put("offset", String.valueOf(offset));
        params.put("quantity", String.valueOf(quantity));
        if (selectedSortType != null) params.put("sorting", selectedSortType.value);
        if (searchCategoryId != null) params.put("categoryid", String.valueOf(searchCategoryId));
        if (searchBrandId != null) params.put("brandid", String.valueOf(searchBrandId));
        // The price range is sent only as a complete pair, as pricefrom and priceto in Double's
        // string form, for example 10.0 and 50.0.
        if (searchPrice != null && searchPrice.length == 2) {
            params.put("pricefrom", String.valueOf(searchPrice[0]));
            params.put("priceto", String.valueOf(searchPrice[1]));
        }

        searchCall = AppUtils.getApi(false).searchProducts(params);

        searchCall.enqueue(new Callback<CategoryFilter>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(Call<CategoryFilter> call, Response<CategoryFilter> response) {
                if (call.isCanceled()) {
                    return;
                }

                if (LaunchFlags.getInstance().debugLoggingEnabled) { Log.d(TAG, "LoadingProductsBySearchInput onResponse, isSuccessful = " + response.isSuccessful()); }
                isProductsLoading = false;

                if (!loadedProducts.isEmpty()) {
                    recyclerView.post(() -> {
                        loadedProducts.remove(loadedProducts.size() - 1);
                        adapter.notifyItemRemoved(loadedProducts.size());
                    });
                } else {
                    hideProgressBar(ProductsOverviewFragment.this);
                }

                if (!response.isSuccessful()) {
                    ErrorResponse errorResponse = AppUtils.parseError(response);
                    showSearchError(ProductsOverviewFragment.this, context, searchInput, searchBrandId, searchCategoryId, searchPrice, offset, quantity, selectedSortType, errorResponse.getErrorMessage());
                } else {
                    if (response.body() != null) {
                        // Search logs view_search_results with the search term, instead of
                        // view_item_list.
                        if (!isFirebaseAnalyticsViewEventSent) {
                            Bundle bundle = new Bundle();
                            bundle.putString("search_term", searchInput);
                            FilterUtils.logAnalyticsEvent(context, "view_search_results", bundle);
                            isFirebaseAnalyticsViewEventSent = true;
                        }
                        productsLoadingOffset += response.body().getProducts().size();
                        isProductsListFinished = response.body().getProducts().size() < quantity; // Looks like the list is finished
                        loadedProductsListSize = loadedProducts.size() + response.body().getProducts().size();
                        recyclerView.post(() -> showProducts(response));
                    } else {
                        showSearchError(ProductsOverviewFragment.this, context, searchInput, searchBrandId, searchCategoryId, searchPrice, offset, quantity, selectedSortType, null);
                    }
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onFailure(Call<CategoryFilter> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }

                if (LaunchFlags.getInstance().errorLoggingEnabled) { Log.e(TAG, "LoadingProductsBySearchInput onFailure " + t.getMessage()); }

                isProductsLoading = false;
                if (!loadedProducts.isEmpty()) {
                    recyclerView.post(() -> {
                        loadedProducts.remove(loadedProducts.size() - 1);
                        adapter.notifyItemRemoved(loadedProducts.size());
                    });
                } else {
                    hideProgressBar(ProductsOverviewFragment.this);
                }
                // Snackbar > Cannot process your request
                showSearchError(ProductsOverviewFragment.this, context, searchInput, searchBrandId, searchCategoryId, searchPrice, offset, quantity, selectedSortType, null);
            }

            // Unlike the other loaders, search results leave the toolbar title unchanged and
            // update only the count.
            public void showProducts(Response<CategoryFilter> response) {
                loadedProducts.addAll(response.body().getProducts());
                adapter.notifyDataSetChanged();

                totalItemsCount = response.body().getNumberOfProducts();
                setTotalItemsCount(totalItemsCount);

                if (loadedProducts.isEmpty() && isProductsListFinished) { // Search for no products
                    setNoProductsVisible(true);
                }
            }
        });
    }

    /**
     * Retry runs the same search again with the same filters, offset, quantity and sort option.
     */
    public static void showSearchError(ProductsOverviewFragment fragment, Context context, String searchInput, Long searchBrandId, Long searchCategoryId, Double[] searchPrice, int offset, int quantity, SortingOption selectedSortType, String[] errorMessage) {
        fragment.errorMessage.setText(errorMessage == null ? AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", errorMessage));
        fragment.recyclerView.setVisibility(GONE);
        fragment.errorMessage.setVisibility(VISIBLE);
        fragment.retrySnackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_request_cannot_be_processed), Snackbar.LENGTH_INDEFINITE);
        fragment.retrySnackbar.setAction(AppUtils.getString(R.string.snackbar_retry),
                v -> fragment.loadProductsBySearchInput(context, searchInput, searchBrandId, searchCategoryId, searchPrice, offset, quantity, selectedSortType));
        fragment.retrySnackbar.show();
    }

    /**
     * Called from the callbacks with the fragment instance. It does nothing when the bar is null
     * or already gone; otherwise it hides the bar and shows the list in its place.
     */
    public static void hideProgressBar(ProductsOverviewFragment fragment) {
        if (fragment.progressBar != null && fragment.progressBar.getVisibility() != GONE) {
            fragment.progressBar.setVisibility(GONE);
            fragment.recyclerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Switches the row layout. It highlights the matching icon, re-attaches the adapter with the
     * new type, replaces the divider decoration and installs a linear or grid layout manager. A
     * call with the current type returns early unless override is true.
     */
    public final void setProductsPreviewType(final OverviewType overviewType, final Context context, final boolean override) {
        if (previewType == overviewType && !override) {
            return;
        }
        previewType = overviewType;

        // Icons are matched to the configured views by slot index. The slot whose layout equals
        // overviewType gets background_rectangle and the others have their background cleared. For
        // example, with views [A, B] and overviewType B, only view2 is highlighted.
        final ArrayList<ImageView> imageList = new ArrayList<ImageView>() {{
            add(view1);
            add(view2);
            add(view3);
            add(view4);
            add(view5);
        }};

        for (int i = 0; i < imageList.size(); i++) {
            if (AppSettings.getOverviewAvailableViews().length > i
                    && overviewType == AppSettings.getOverviewLayoutType(AppSettings.getOverviewAvailableViews()[i])) {
                imageList.get(i).setBackgroundResource(R.drawable.background_rectangle);
            } else {
                imageList.get(i).setBackgroundResource(0);
            }
        }

        // Setting the adapter again makes the RecyclerView drop its current row views and bind
        // them again, now using the new overviewType.
        adapter.overviewType = previewType;
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null); // Disable item changed animation

        // Any earlier decoration of either kind is removed before the new one is added, so
        // dividers do not pile up when the layout is switched.
        if (recyclerView.getItemDecorationCount() != 0 && gridDecoration != null) {
            recyclerView.removeItemDecoration(gridDecoration);
        }
        if (recyclerView.getItemDecorationCount() != 0 && listDecoration != null) {
            recyclerView.removeItemDecoration(listDecoration);
        }

        // The image-left layouts and OVERVIEW_1_ROW_1 use a vertical list, and the multi-column
        // layouts use a grid with previewType.rowCount columns. A type in neither group keeps the
        // previous layout manager and has no divider.
        switch (overviewType) {
            case OVERVIEW_IMAGELEFT_1:
            case OVERVIEW_IMAGELEFT_2:
            case OVERVIEW_IMAGELEFT_3:
            case OVERVIEW_1_ROW_1:

                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
                final DividerStyle listStyle = AppUtils.getDividerStyle(previewType);
                if (listStyle != null) {
                    listDecoration = new DividerDecoration(context, listStyle.color, listStyle.size, listStyle.size);
                    recyclerView.addItemDecoration(listDecoration);
                }
                break;
            // COLUMNS
            case OVERVIEW_2_ROW_1:
            case OVERVIEW_2_ROW_2:
            case OVERVIEW_2_ROW_3:
            case OVERVIEW_2_ROW_4:
            case OVERVIEW_2_ROW_5:
            case OVERVIEW_2_ROW_6:
            case OVERVIEW_2_ROW_7:

            case OVERVIEW_2_ROW_8_DUPLICATE_OF_OVERVIEW_2_ROW_4:
            case OVERVIEW_2_ROW_9_DUPLICATE_OF_OVERVIEW_2_ROW_7:
            case OVERVIEW_2_ROW_10:

            case OVERVIEW_2_ROW_D1:
            case OVERVIEW_3_ROW_1:
            case OVERVIEW_3_ROW_2:

                final GridLayoutManager layoutManager = new GridLayoutManager(context, previewType.rowCount);
                // Sets how many columns each item spans. For example, with rowCount 2 a product
                // fills one of the two columns, while the loading row fills both and sits alone
                // below the last products.
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // View type 0 is a product, 1 is the loading row spanning the full width
                        switch (adapter.getItemViewType(position)) {
                            case 0:
                                return 1;
                            case 1:
                                return previewType.rowCount;
                            default:
                                return -1;
                        }
                    }
                });
                recyclerView.setLayoutManager(layoutManager);
                // Item type Grid
                final DividerStyle gridStyle = AppUtils.getDividerStyle(previewType);
                if (gridStyle != null) {
                    gridDecoration = new DividerDecoration(context, gridStyle.color, gridStyle.size, gridStyle.size);
                    recyclerView.addItemDecoration(gridDecoration);
                }
                break;
        }
    }

    /**
     * The count is shown only when it is known and the overview config enables it. A bar that was
     * not built is skipped.
     */
    public final void setTotalItemsCount(Integer totalItemCount) {
        if (totalItemCount == null
                || !AppUtils.getAppConfig().getOverviewPage().isShowNumberOfItems()) {
            if (toolbar != null) this.toolbar.setItemCount(null);
            if (sortFilterBar != null) this.sortFilterBar.setItemCount(null);
        } else {
            if (toolbar != null) this.toolbar.setItemCount(totalItemCount);
            if (sortFilterBar != null) this.sortFilterBar.setItemCount(totalItemCount);
        }

    }

    /**
     * Blank or whitespace-only titles clear the title on both bars instead of showing empty text.
     */
    public final void setToolbarTitle(String title) {
        if (title == null || title.trim().isEmpty()) {
            if (toolbar != null) this.toolbar.setTitle(null);
            if (sortFilterBar != null) this.sortFilterBar.setCategoryTitle(null);
        } else {
            if (toolbar != null) this.toolbar.setTitle(title);
            if (sortFilterBar != null) this.sortFilterBar.setCategoryTitle(title);
        }
    }

    /**
     * Shares the errorMessage view with the error helpers. Hiding it also brings the list back,
     * which is how onResume clears an earlier empty state.
     */
    public final void setNoProductsVisible(boolean visible) {
        if (visible) {
            errorMessage.setText(AppUtils.getString(R.string.no_products_found));
            recyclerView.setVisibility(GONE);
            errorMessage.setVisibility(VISIBLE);
        } else {
            errorMessage.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Replaces the list and any error text with the full-screen progress bar. A bar that is
     * already visible is left as it is.
     */
    public final void showLoadingIndicator() {
        if (progressBar != null && progressBar.getVisibility() != VISIBLE) {
            recyclerView.setVisibility(GONE);
            errorMessage.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
        }
    }

    // TOOLBAR

    /**
     * When the 'Search' button was clicked on toolbar
     */
    @Override
    public void onSearchClick() {
        navigator.openSearch();
    }

    /**
     * When the 'Menu' button was clicked on toolbar
     */
    @Override
    public void onMenuClick() {
        navigator.openMenu();
    }

    /**
     * When the 'Cart' button was clicked on toolbar
     */
    @Override
    public void onCartClick() {
        navigator.openCart();
    }

    /**
     * When the 'Wishlist' button was clicked on toolbar
     */
    @Override
    public void onWishlistClick() {
        navigator.openWishlist();
    }

    /**
     * When the 'Back' button was clicked in header
     */
    @Override
    public void onBackClick() {
        navigator.onProductsBack();
    }

    // PRODUCT ACTIONS

    /**
     * Adds the product to the shopping cart, or raises its quantity when it is already there
     */
    public void addToCart(Product product) {
        // Looks the product up with an empty variant key and no options, the same values used when
        // adding it. For example, with 2 in the cart and a product quantity of 1, the line is
        // updated to 3.
        CartItem item = cart.getShoppingCartItem(product.getId(),"", new ArrayList<>());
        if (item != null) {
            cart.updateShoppingCartQuantity(product.getId(),  "", new ArrayList<>(), item.getQuantity() + product.getQuantity(), true);
        } else {
            cart.addVariantToShoppingCart(product, "", new ArrayList<>(), new ArrayList<>(), 0.0, product.getQuantity());
        }
        // Badge counts are read again from the store after the write and sent to both the toolbar
        // and the navigator.
        toolbar.setCounts(cart.getWishlistCount(), cart.getShoppingCartCount());
        navigator.updateRange(cart.getWishlistCount(), cart.getShoppingCartCount());

        // Short snackbar whose Open action goes to the cart; it is kept so onDestroy can dismiss
        // it.
        cartSnackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_item_added_to_cart), Snackbar.LENGTH_SHORT);
        cartSnackbar.setAction(AppUtils.getString(R.string.snackbar_open), (v) -> navigator.openCart());
        cartSnackbar.show();
    }

    // FIREBASE DYNAMIC LINK

    public void shareLink() {
        // Builds a shareable link for the current category or brand, shortens it and hands it to a
        // share chooser.
        final Context context = this.context;
        // A link needs a configured dynamic link domain and a network connection. If either is
        // missing, its own message is shown and nothing else happens.
        if (AppSettings.getFdlDomain().isEmpty()) {
            Toast.makeText(context, R.string.error_fdl_domain_missing, Toast.LENGTH_SHORT).show();
        } else if (!ApptonizeApplication.NetworkState.isConnected()) {
            Snackbar.make(coordinatorLayout, R.string.snackbar_no_connection, Snackbar.LENGTH_LONG).show();
        } else {
            Uri.Builder builder = null;
            // A category link is the category's own URL from the cached catalog plus category_id.
            // Nothing is built when the id is unset or the category is not found.
            if (selectedCategoryId > 0) {
                CatalogData.Category category = FilterUtils.findCategory(selectedCategoryId, AppUtils.getCategories());
                if (category != null) {
                    builder = FilterUtils.parseUrl(category.getUrl(), true).buildUpon()
                            .appendQueryParameter("category_id", String.valueOf(selectedCategoryId));
                }
            }
            // A set brand id replaces any category link with the website URL plus brand_id,
            // because it is checked second. With neither id set, the share button does nothing.
            if (selectedBrandId > 0) {
                builder = FilterUtils.parseUrl(AppUtils.getAppConfig().getGeneral().getWebsiteUrl(), true).buildUpon()
                        .appendQueryParameter("brand_id", String.valueOf(selectedBrandId));
            }
            final Uri link = builder == null ? null : builder.build();
            if (link != null) {
                // The long link targets the built URL and carries Android and iOS parameters from
                // the settings. It also carries the page title for social previews, or an empty
                // title when none is known.
                final DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLink(link)
                        .setDomainUriPrefix(AppSettings.getFdlDomain())
                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                        .setIosParameters(new DynamicLink.IosParameters.Builder(AppSettings.getIosBundleId())
                                .setAppStoreId(AppSettings.getIosAppStoreId())
                                .build())
                        .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(toolbarTitle != null ? toolbarTitle : "")
                                .build())
                        .buildDynamicLink();

                String title = AppUtils.getString(R.string.please_wait);
                String message = AppUtils.getString(R.string.creating_short_link);
                // The dialog is shown only when it is not already up, so a second tap while a link
                // is being shortened reuses the open dialog.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                    progressDialog.show();
                }

                // A second builder shortens the long link, and the result arrives later in
                // onShortLinkCreated.
                FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLongLink(dynamicLink.getUri())
                        .buildShortDynamicLink()
                        .addOnCompleteListener(task -> onShortLinkCreated(context, dynamicLink, task));
            }
        }
    }

    /**
     * Runs when shortening ends. After onDetach the navigator is null and nothing happens. On
     * success the short link is shared; on failure a toast is shown and the long link is shared
     * instead.
     */
    public void onShortLinkCreated(Context context, DynamicLink dynamicLink, Task<ShortDynamicLink> task) {
        if (navigator == null) {
            return;
        }
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        String mShortLink;
        if (task.isSuccessful()) {
            // Short link created
            Uri shortFDL = task.getResult().getShortLink();
            Uri flowchartLink = task.getResult().getPreviewLink();
            mShortLink = shortFDL.toString();
            shareText(mShortLink);
        } else {
            // Error
            Toast.makeText(context, AppUtils.getString(R.string.error_creating_short_link), Toast.LENGTH_SHORT).show();
            mShortLink = dynamicLink.getUri().toString();
            shareText(mShortLink);
        }
    }

    /**
     * Sends the text as a plain-text ACTION_SEND, wrapped in a chooser titled from share_with.
     */
    public final void shareText(String text) {
        Intent myIntent = new Intent(Intent.ACTION_SEND);
        myIntent.setType("text/plain");
        myIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(myIntent, AppUtils.getString(R.string.share_with)));
    }

    /**
     * Clears Glide's in-memory image cache when the system reports low memory.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(requireContext()).clearMemory();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        navigator = null;
    }

    /**
     * Cancels any pending call so that its callback returns early, and resets the loading flag. It
     * also dismisses the snackbars, which live on the activity's layout.
     */
    @Override
    public void onDestroy() {
        if (searchCall != null) {
            searchCall.cancel();
            isProductsLoading = false;
        }
        if (categoryCall != null) {
            categoryCall.cancel();
            isProductsLoading = false;
        }
        if (brandCall != null) {
            brandCall.cancel();
            isProductsLoading = false;
        }
        if (productsIdsCall != null) {
            productsIdsCall.cancel();
            isProductsLoading = false;
        }
        if (noConnectionSnackbar != null) noConnectionSnackbar.dismiss();
        if (retrySnackbar != null) retrySnackbar.dismiss();
        if (cartSnackbar != null) cartSnackbar.dismiss();
        super.onDestroy();
    }

    /**
     * Starts the first page of 100 for the configured loading type. It does so only when nothing
     * is loading, nothing is loaded, the offset is 0 and the list is not finished. Returning to a
     * screen that already has rows therefore sends no request, and later pages are not requested
     * from here.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Start loading from offset
        if (loadingType == ProductsLoadingType.BY_SEARCH_INPUT
                && !isProductsLoading && !isProductsListFinished
                && productsLoadingOffset == 0 && loadedProducts.isEmpty()) {
            // Ids not above zero become null so that no filter is sent. The price pair is passed,
            // boxed, only when it has two entries and is not exactly 0 and 1.01f.
            loadProductsBySearchInput(context, searchInput,
                    searchBrandId > 0 ? searchBrandId : null,
                    searchCategoryId > 0 ? searchCategoryId : null,
                    searchPrice != null && searchPrice.length == 2
                            && (searchPrice[0] != 0 || searchPrice[1] != 1.01f)
                            ? ArrayUtils.toObject(searchPrice) : null,
                    productsLoadingOffset, 100, productsSortingType);
        }
        // Category and brand pages start the same way, from offset 0 with the stored sort option.
        if (loadingType == ProductsLoadingType.BY_CATEGORY_ID
                && !isProductsLoading && !isProductsListFinished
                && productsLoadingOffset == 0 && loadedProducts.isEmpty()) {
            loadProductsByCategoryId(context, selectedCategoryId, productsLoadingOffset, 100, productsSortingType);
        }
        if (loadingType == ProductsLoadingType.BY_BRAND_ID
                && !isProductsLoading && !isProductsListFinished
                && productsLoadingOffset == 0 && loadedProducts.isEmpty()) {
            loadProductsByBrandId(context, selectedBrandId, productsLoadingOffset, 100, productsSortingType);
        }
        // For id lists, an empty array shows the no-products message without a request. Otherwise
        // any earlier empty message is cleared before loading.
        if (loadingType == ProductsLoadingType.BY_PRODUCTS_IDS) {
            if(productsIds.length != 0) {
                setNoProductsVisible(false);
                if (!isProductsLoading && !isProductsListFinished
                        && productsLoadingOffset == 0 && productsIds.length != 0
                        && loadedProducts.isEmpty()) {
                    loadProductsByIds(context, productsIds, productsLoadingOffset, 100, productsSortingType, null, null);
                }
            } else {
                setNoProductsVisible(true);
            }
        }
        if (loadingType == ProductsLoadingType.BY_PRODUCTS_IDS_POST_SORTING) {
            if(productsIds.length != 0) {
                setNoProductsVisible(false);
                if (!isProductsLoading && !isProductsListFinished
                        && productsLoadingOffset == 0 && productsIds.length != 0
                        && loadedProducts.isEmpty()) {
                    // Post-sorting passes no sort option and sets sortAfterLoading to true, so the
                    // rows follow the order of the ids.
                    loadProductsByIds(context, productsIds, productsLoadingOffset, 100, null, null, true);
                }
            } else {
                setNoProductsVisible(true);
            }
        }
        if (loadingType == ProductsLoadingType.BY_PRODUCTS_IDS_WITH_CATEGORY) {
            if(productsIds.length != 0) {
                setNoProductsVisible(false);
                if (!isProductsLoading && !isProductsListFinished
                        && productsLoadingOffset == 0 && productsIds.length != 0
                        && loadedProducts.isEmpty()) {
                    // Passes selectedCategoryId with the ids; it goes into the request body and
                    // enables the category analytics event.
                    loadProductsByIds(context, productsIds, productsLoadingOffset, 100, productsSortingType, selectedCategoryId, null);
                }
            } else {
                setNoProductsVisible(true);
            }
        }
    }
}
