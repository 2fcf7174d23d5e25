/*
 * Hosts the product filter screens for a category overview or a search: it loads filter data
 * through Retrofit calls and AsyncTasks, shows a top-level fragment with animated detail fragments
 * on the back stack, and returns the chosen category, brand and price in a result intent once the
 * back stack is empty. onLoadingStateChanged records each finished load step in loadingStates and
 * only continues when every entry is true, then starts the follow-up task for the page type.
 * Filter lists, product ids and cached search filters are shared through AppUtils, alongside the
 * Bundle state. onCreate must run before any load, since it creates loadingStates and the three
 * task listeners. Notification extras or a dynamic link end the activity with RESULT_CANCELED so
 * the caller can route them.
 */
package nl.galnenia.galnenia.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import app.response.FilterCallbackOne;
import app.response.FilterCallbackThree;
import app.response.FilterCallbackTwo;
import app.response.FilterStateMap;
import app.response.FilterValuesCallback;
import app.response.ProductFiltersCallback;
import app.ui.screens.FilterBottomFragment;
import app.ui.screens.FilterTopLevelFragment;
import app.ui.screens.ProductsOverviewFragment;
import app.callbacks.FilterListener;
import app.callbacks.FilterNavigator;
import app.model.cart.CategoryFilter;
import app.model.cart.Filter;
import app.model.cart.PriceFilter;
import app.model.cart.ProductFilter;
import shop.model.CatalogData;
import app.util.AppUtils;
import app.util.AppSettings;
import app.util.FilterProductsTask;
import app.util.GetRegularFiltersTask;
import app.util.GetSearchFiltersTask;
import app.util.LaunchFlags;
import app.util.FilterUtils;
import app.cache.CacheManager;
import app.cache.ItemBundle;
import app.font.FontManager;
import app.ui.Strings;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The FilterActivity shows the product filters, either for a category overview or for a search query,
 * and returns the selected filters as the activity result.
 */
public class FilterActivity extends AppCompatActivity implements FilterNavigator, FilterListener {
    /**
     * Log tag for the debug, warning and error logging below; each log call is gated by a
     * LaunchFlags switch.
     */
    public static final String TAG = FilterActivity.class.getSimpleName();
    // The loading filter states
    public enum LoadStep {
        /**
         * Each constant is a key in loadingStates; loadFilters and loadSearchFilters set the steps
         * they start to false and the steps unused for the page type to true.
         */
        LOAD_FILTER_VALUES,
        LOAD_PRODUCT_FILTERS,
        LOAD_PRODUCT_SEARCH_FILTERS
    }

    // The dimmed background of loading widget
    public LinearLayout dimmedBackground;
    /**
     * Container of the loading indicator; showProgress and hideProgress do nothing while it is
     * null, and both toggle dimmedBackground together with it.
     */
    public LinearLayout progressContainer;
    public TextView progressTitle;
    // The layout containing the fragments
    public RelativeLayout parentLayout;
    // Used to anchor the snackbars
    public CoordinatorLayout coordinatorLayout;
    // Used to show a lack of network connection
    public Snackbar noConnectionSnackbar;
    // Used to show a failed request
    public Snackbar errorSnackbar;
    // The keys of the states we need to collect
    public Map<LoadStep, Boolean> loadingStates;
    // The category id passed in the intent extras
    public long categoryId = -1L;
    // The input to search form
    public String searchInput = null;
    // The type of page the filters are shown for
    public ProductsOverviewFragment.PageType pageType = null;
    /**
     * The three filter lists are kept together: they are written to AppUtils as an ItemBundle only
     * when all three are non-null, and a category change or reset nulls all of them before
     * loadFilters.
     */
    public ArrayList<CategoryFilter> subFilters = null;
    public PriceFilter priceFilter = null;
    public ArrayList<ProductFilter> brandFilters = null;

    /**
     * Handed to AppUtils in onSaveInstanceState and on return; on an overview page its length, or
     * 0 when null, is the product count shown by the top-level fragment.
     */
    public long[] filteredProductIds = null;
    // category and its brands
    public CategoryFilter selectedCategory = null;
    /**
     * Insertion order is kept, so the first element is the one sent as the single brand id in
     * search requests and in the result; e.g. ids collected as 12 then 7 send only 12.
     */
    public LinkedHashSet<Long> selectedBrandIds = null;

    // Callback for the API call of filtering
    public FilterProductsTask.Callback overviewListener;
    // Callback for the API call of getting filter filterValues
    public GetRegularFiltersTask.Callback filterValuesListener;
    // Callback for the API call of searching
    public GetSearchFiltersTask.Callback searchListener;
    // Tasks cancelled in onPause() and started again in onResume()
    public FilterProductsTask overviewTask;
    /**
     * onResume restarts at most one of the three tasks: the first cancelled one in the order
     * overview, filter values, search.
     */
    public GetRegularFiltersTask filterValuesTask;
    public GetSearchFiltersTask searchTask;
    // API calls for loading filters
    public Call<ArrayList<shop.model.ProductFilter>> filtersCall;
    public Call<CatalogData> productFiltersCall;
    /**
     * cancelRequests cancels all three calls; the search callback below checks isCanceled and
     * returns without touching the screen.
     */
    public Call<shop.model.CategoryFilter> searchFiltersCall;

    /**
     * Static wrapper that forwards to the instance showProgress of the given activity.
     */
    public static void showProgressFromCallback(final FilterActivity filterActivity, String message) {
        filterActivity.showProgress(message);
    }

    /**
     * Shows an indefinite snackbar with a retry action over the dimmed background; retry calls
     * loadFilters, which reissues every load for the current page type rather than only the
     * failing request. The snackbar is kept in errorSnackbar so onPause can dismiss it.
     */
    public static void showErrorSnackbar(final FilterActivity filterActivity, String message) {
        Snackbar snackbar = AppUtils.makeSnackbar(filterActivity.coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterActivity.setDimmedBackgroundVisible(false);
                filterActivity.loadFilters();
            }
        });
        filterActivity.errorSnackbar = snackbar;
        filterActivity.setDimmedBackgroundVisible(true);
        filterActivity.errorSnackbar.show();
    }

    /**
     * Gate for the parallel loads: each call records one step, and nothing further happens until
     * every entry in loadingStates is true. Example on an overview page: loadFilters leaves
     * LOAD_FILTER_VALUES and LOAD_PRODUCT_FILTERS false; the first report returns early, the
     * second hides progress and starts GetRegularFiltersTask for categoryId.
     */
    public static void onLoadingStateChanged(final FilterActivity filterActivity, LoadStep state, boolean finished) {
        filterActivity.loadingStates.put(state, finished);

        // continue only when every load step has finished
        for (Map.Entry<LoadStep, Boolean> entry : filterActivity.loadingStates.entrySet()) {
            if (!entry.getValue()) return;
        }

        filterActivity.hideProgress();
        ProductsOverviewFragment.PageType currentPage = filterActivity.pageType;
        if (currentPage == ProductsOverviewFragment.PageType.OVERVIEW) {
            filterActivity.filterValuesTask = new GetRegularFiltersTask(filterActivity.categoryId, null, null, filterActivity.filterValuesListener);
            filterActivity.filterValuesTask.execute();
        } else if (currentPage == ProductsOverviewFragment.PageType.SEARCH) {
            // Brand ids are passed only when both a brand selection and a price filter exist;
            // otherwise the task gets null.
            if (filterActivity.selectedBrandIds != null && filterActivity.priceFilter != null) {
                Long[] selectedBrandIdsArr = filterActivity.selectedBrandIds.toArray(new Long[0]);
                filterActivity.searchTask = new GetSearchFiltersTask(selectedBrandIdsArr, filterActivity.searchListener);
            } else {
                filterActivity.searchTask = new GetSearchFiltersTask(null, filterActivity.searchListener);
            }
            filterActivity.searchTask.execute();
        }
    }

    /**
     * A failed dynamic-link lookup is only logged; the activity carries on.
     */
    public static void onDynamicLinkFailure(Exception e) {
        if (LaunchFlags.getInstance().warningLogsEnabled) Log.w(TAG, "getDynamicLink:onFailure()", e);
    }

    /**
     * Replaces the fragment in fragment_container, tagged with its canonical class name; the guard
     * avoids committing once the activity is finishing or destroyed. With clearBackstack the pop
     * is inclusive from the bottom, so every stacked detail screen is removed first.
     */
    public final void showFragment(Fragment fragment, boolean clearBackstack) {
        if (isFinishing() || isDestroyed()) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Remove the whole back stack before showing the new fragment
        if (clearBackstack && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, fragment.getClass().getCanonicalName());
        ft.commit();
    }

    /**
     * Pushes a detail screen with slide animations; the fragment tag and the back stack entry name
     * are both the canonical class name, which onBackPressed relies on to find the top fragment
     * with findFragmentByTag.
     */
    public void showFragmentWithAnimation(Fragment fragment) {
        if (isFinishing() || isDestroyed()) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, R.animator.enter_from_right, R.animator.exit_to_left);
        ft.replace(R.id.fragment_container, fragment, fragment.getClass().getCanonicalName());
        String backStackName = fragment.getClass().getCanonicalName();
        // add the transaction to the back stack
        ft.addToBackStack(backStackName);
        ft.commit();
    }

    /**
     * The null check allows calls before the views are bound.
     */
    public final void setDimmedBackgroundVisible(boolean toShow) {
        if (dimmedBackground != null) {
            dimmedBackground.setVisibility(toShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the loading overlay with the given title; progressTitle must be bound whenever
     * progressContainer is.
     */
    public final void showProgress(String filterMessage) {
        if (progressContainer == null) return;
        setDimmedBackgroundVisible(true);
        progressTitle.setText(filterMessage);
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * onFilterBack, closeFilters and onFilterChanged all route through onBackPressed, so popping a
     * detail screen, applying its changes and returning the result happen in one place.
     */
    @Override
    public void onFilterBack() {
        onBackPressed();
    }

    /**
     * Resets the filter choices. On an overview page only price and brands are reset and the
     * category stays, so products are filtered again for the current category alone; priceFilter
     * and selectedBrandIds must already be set. On a search page every selection is cleared and
     * the filters are loaded from scratch.
     */
    @Override
    public void openFilters() {
        switch (pageType) {
            case OVERVIEW: {
                // Always reset Price and Brands
                if (selectedCategory == null) {
                    // Price ranges are keyed by category id, with -1 holding the range used when
                    // no category is selected.
                    priceFilter.resetPrice(AppUtils.getFilterState().priceRanges.get(-1L));
                } else {
                    priceFilter.resetPrice(AppUtils.getFilterState().priceRanges.get(selectedCategory.getId()));
                }
                selectedBrandIds.clear();
                overviewTask = new FilterProductsTask((selectedCategory == null ? null : selectedCategory.getId()), null, null,  overviewListener);
                overviewTask.execute();
                break;
            }
            case SEARCH: {
                // Reset all selections and load the filters again
                categoryId = -1L;
                subFilters = null;
                priceFilter = null;
                brandFilters = null;
                filteredProductIds = null;
                selectedCategory = null;
                selectedBrandIds = null;
                AppUtils.resetFilters();
                loadFilters();
                break;
            }
        }
    }

    @Override
    public void openFilter(Filter filter) {
        if (filter instanceof CategoryFilter) {
            showFragmentWithAnimation(FilterBottomFragment.newInstance(filter.getName(), filter.getFilterType(), new ArrayList<Filter>(((CategoryFilter)filter).getSubFilters())));
        } else
        if (filter instanceof ProductFilter) {
            showFragmentWithAnimation(FilterBottomFragment.newInstance(filter.getName(), filter.getFilterType(), new ArrayList<Filter>(((ProductFilter)filter).getSubFilters())));
        }
    }

    /**
     * The range sent is read from priceFilter.getCurrentValue(), not from the two arguments. A
     * search request carries at most one brand, the first in selectedBrandIds, and null when none
     * is selected.
     */
    @Override
    public void openPriceRange(double fromValue, double toValue) {
        switch (pageType) {
            case OVERVIEW: {
                overviewTask = new FilterProductsTask((selectedCategory != null ? selectedCategory.getId() : null), selectedBrandIds.toArray(new Long[0]), priceFilter.getCurrentValue(), overviewListener);
                overviewTask.execute();
                break;
            }
            case SEARCH: {
                Long[] ids = selectedBrandIds.toArray(new Long[0]);
                loadSearchFilters(searchInput, false, ids.length == 0 ? null : ids[0],
                        (selectedCategory != null ? selectedCategory.getId() : null), priceFilter.getCurrentValue());
                break;
            }
        }
    }

    @Override
    public void closeFilters() {
        onBackPressed();
    }

    @Override
    public void onFilterChanged() {
        onBackPressed();
    }

    /**
     * Two roles: with a detail screen on the back stack it pops that screen and applies what
     * changed; with an empty back stack it writes the selection into the result intent and
     * finishes.
     */
    @Override
    public void onBackPressed() {
        int fragmentsInStack = getSupportFragmentManager().getBackStackEntryCount();
        if (fragmentsInStack != 0) {
            // distinguish filterType
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(fragmentsInStack - 1).getName());
            if (fragment instanceof FilterBottomFragment) {
                Filter.FilterType filterType = ((FilterBottomFragment)fragment).filterType;
                // Popped immediately so the top-level fragment is back in fragment_container
                // before it is read below.
                getSupportFragmentManager().popBackStackImmediate();
                // get FilterTopLevelFragment
                Fragment fregment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fregment instanceof FilterTopLevelFragment) {
                    FilterTopLevelFragment filterTopLevelFragment = (FilterTopLevelFragment)fregment;
                    // get selected items and act logically according filterType
                    subFilters = filterTopLevelFragment.categoryFilter.getSubFilters();
                    priceFilter = filterTopLevelFragment.priceFilter;
                    brandFilters = filterTopLevelFragment.regularFilters;
                    // Chosen by the ordinal of the closed screen's filter type: 0 and 4 react to a
                    // changed brand selection, 1 and 3 to a changed category; 0 reruns the
                    // overview filtering while 4 reruns the search request, and other ordinals
                    // only update the lists above.
                    switch (filterType.ordinal()) {
                        case 0: {
                            // brands changed: filter the overview again
                            if (!selectedBrandIds.equals(collectSelectedBrandIds(brandFilters))) {
                                selectedBrandIds = collectSelectedBrandIds(brandFilters);
                                Long[] ids = selectedBrandIds.toArray(new Long[0]);
                                overviewTask = new FilterProductsTask((selectedCategory != null ? selectedCategory.getId() : null), ids, priceFilter.getCurrentValue(), overviewListener);
                                overviewTask.execute();
                            }
                            break;
                        }
                        case 1: {
                            // another category selected: reload the filters for it
                            CategoryFilter newCategory = findSelectedCategory(subFilters);
                            // Reloads only when a category is selected and differs from the
                            // current one; when none is selected nothing changes.
                            if (newCategory != null && (selectedCategory == null || selectedCategory.getId() != newCategory.getId())) {
                                // categoryId is set before the rest is cleared so that loadFilters
                                // requests filters for the new category.
                                categoryId = newCategory.getId();
                                subFilters = null;
                                priceFilter = null;
                                brandFilters = null;
                                filteredProductIds = null;
                                selectedCategory = null;
                                selectedBrandIds = null;
                                AppUtils.resetFilters();
                                loadFilters();
                            }
                            break;
                        }
                        case 3: {
                            CategoryFilter newCategory = findSelectedCategory(subFilters);
                            // Three outcomes: a removed category resets everything to the plain
                            // search, a different category keeps the cached search filters, and
                            // the same category does nothing.
                            if (newCategory == null && selectedCategory != null) {
                                // Category deselected: reset all selections and load the filters again
                                categoryId = -1L;
                                subFilters = null;
                                priceFilter = null;
                                brandFilters = null;
                                filteredProductIds = null;
                                selectedCategory = null;
                                selectedBrandIds = null;
                                AppUtils.resetFilters();
                                loadFilters();
                            } else if (newCategory != null && (selectedCategory == null || selectedCategory.getId() != newCategory.getId())) {
                                categoryId = newCategory.getId();
                                // Reset the selections but keep the cached search filters
                                subFilters = null;
                                priceFilter = null;
                                brandFilters = null;
                                filteredProductIds = null;
                                selectedCategory = null;
                                selectedBrandIds = null;
                                // Read before resetFilters and saved back after, so the cached
                                // full search result survives the reset; loadSearchFilters with a
                                // category then copies its product categories onto the new
                                // response, keeping the complete category list visible.
                                shop.model.CategoryFilter searchFilters = AppUtils.getCachedSearchFilters();
                                AppUtils.resetFilters();
                                AppUtils.saveSearchFilters(searchFilters);
                                loadFilters();
                            }
                            break;
                        }
                        case 4: {
                            // brands changed: load the search filters again
                            if (!selectedBrandIds.equals(collectSelectedBrandIds(brandFilters))) {
                                selectedBrandIds = collectSelectedBrandIds(brandFilters);
                                Long[] ids = selectedBrandIds.toArray(new Long[0]);
                                String input = searchInput;
                                // Only the first selected brand is sent with the search.
                                Long brandId = ids.length == 0 ? null : ids[0];
                                Long categoryId = selectedCategory != null ? selectedCategory.getId() : null;
                                loadSearchFilters(input, false, brandId, categoryId, priceFilter.getCurrentValue());
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        } else {
            // Cached only when all three lists are present, so a later onCreate without saved
            // state can rebuild the top-level screen from them.
            if (subFilters != null && priceFilter != null && brandFilters != null) {
                ItemBundle filterBundle = new ItemBundle(subFilters, priceFilter, brandFilters);
                AppUtils.saveFilterBundle(filterBundle);
            }

            Intent resultIntent = new Intent();
            // -1 and null mark that no category is selected.
            resultIntent.putExtra("selectedCategoryId", selectedCategory == null ? -1L : selectedCategory.getId());
            resultIntent.putExtra("selectedCategoryName", selectedCategory == null ? null : selectedCategory.getName());
            // The boxed price values are unboxed into a primitive array for the extra; e.g. [10.0,
            // 50.0] becomes double[]{10.0, 50.0}, an empty array stays empty, and a missing price
            // filter leaves the extra null.
            double[] priceBoundary = null;
            if (priceFilter != null) {
                Double[] currentPriceValues = priceFilter.getCurrentValue();
                if (currentPriceValues != null) {
                    if (currentPriceValues.length == 0) {
                        priceBoundary = ArrayUtils.EMPTY_DOUBLE_ARRAY;
                    } else {
                        priceBoundary = new double[currentPriceValues.length];
                        for (int i = 0; i < currentPriceValues.length; i++) {
                            priceBoundary[i] = currentPriceValues[i];
                        }
                    }
                }
            }
            resultIntent.putExtra("selectedSearchPrice", priceBoundary);
            Long[] ids = selectedBrandIds == null ? new Long[0] : selectedBrandIds.toArray(new Long[0]);
            // The -1 is promoted to long by the conditional, so the extra is stored as a long: the
            // first selected brand id, or -1 when none.
            resultIntent.putExtra("selectedSearchBrandId", ids.length == 0 ? -1 : ids[0].longValue());
            resultIntent.putExtra("selectedSearchCategoryId", selectedCategory != null ? selectedCategory.getId() : -1L);
            // Product ids go back through AppUtils rather than the intent.
            AppUtils.setFilteredProductIds(filteredProductIds);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // On recreation the selection is restored from the Bundle, while the lists and product ids
        // come from AppUtils, where onSaveInstanceState put them.
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getLong("categoryId");
            searchInput = savedInstanceState.getString("searchInput");
            pageType = (ProductsOverviewFragment.PageType)savedInstanceState.getSerializable("pageType");
            ItemBundle filterBundle = AppUtils.getFilterBundle();
            if (filterBundle != null) {
                subFilters = filterBundle.categoryFilters;
                priceFilter = filterBundle.priceFilter;
                brandFilters = filterBundle.productFilters;
            }
            filteredProductIds = AppUtils.getFilteredProductIds();
            selectedCategory = savedInstanceState.getParcelable("currentSelectedCategory");
            selectedBrandIds = (LinkedHashSet<Long>) savedInstanceState.getSerializable("currentSelectedFiltersIds");
        } else if (getIntent().getExtras() != null) {
            // -1L stands for no category when the extra is absent.
            categoryId = getIntent().getExtras().getLong("selectedCategoryId", -1L);
            searchInput = getIntent().getExtras().getString("selectedSearchInput");
            pageType = (ProductsOverviewFragment.PageType)getIntent().getExtras().getSerializable("pageType");
        }
        // get views
        parentLayout = findViewById(R.id.parent_layout);
        coordinatorLayout = findViewById(R.id.fragment_coordinator_layout);
        dimmedBackground = findViewById(R.id.filter_dimmed_background);
        progressContainer = findViewById(R.id.filter_progress_container);
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        progressTitle = findViewById(R.id.progress_bar_title);
        // set views
        Context context = getApplicationContext();
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));

        // Status bar style follows the ordinal of the configured tray color: 0 uses light status
        // bar icons on API 23 and later, or a fixed color on older versions; 1 uses
        // colorPrimaryDark; other values leave the system default.
        switch (AppSettings.getSystemTrayColor2().ordinal()) {
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FilterUtils.enableLightStatusBar(this);
                } else {
                    FilterUtils.setStatusBarColor2(this, ContextCompat.getColor(context, R.color.lollipopLightStatusBarColor));
                }
                break;
            case 1:
                FilterUtils.setStatusBarColor2(this, ContextCompat.getColor(context, R.color.colorPrimaryDark));
                break;
            default:
                break;
        }
        // progress title text and font
        Context fontContext = getApplicationContext();
        progressTitle.setText(AppUtils.getString(R.string.filtering));
        progressTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.MEDIUM, fontContext));
        // Created here, before onResume can call loadFilters, because the load methods and
        // callbacks write to loadingStates and pass these listeners to the tasks.
        loadingStates = new FilterStateMap(FilterActivity.this);
        overviewListener = new FilterCallbackOne(FilterActivity.this);
        filterValuesListener = new FilterCallbackTwo(FilterActivity.this);
        searchListener = new FilterCallbackThree(FilterActivity.this);
        // Fresh start with cached filters: the selection is derived from the selected flags in the
        // cached lists, and the top-level screen is shown at once with any back stack cleared. The
        // product count is the number of filtered ids on an overview page and the search result's
        // count on a search page.
        if (savedInstanceState == null) {
            ItemBundle filterBundle = AppUtils.getFilterBundle();
            if (filterBundle != null){
                subFilters = filterBundle.categoryFilters;
                priceFilter = filterBundle.priceFilter;
                brandFilters = filterBundle.productFilters;
                filteredProductIds = AppUtils.getFilteredProductIds();
                selectedCategory = findSelectedCategory(subFilters);
                selectedBrandIds = collectSelectedBrandIds(brandFilters);
                showFragment(FilterTopLevelFragment.newInstance(pageType,
                                                                AppUtils.getString(R.string.filters_title),
                                                                FilterUtils.createCategoryItem(pageType, subFilters),
                                                                priceFilter,
                                                                brandFilters,
                                                                (pageType == ProductsOverviewFragment.PageType.OVERVIEW ? (filteredProductIds == null ? 0 : filteredProductIds.length) : AppUtils.getSearchResult().getNumberOfProducts())),
                        true);
            }
        }
    }

    /**
     * Stops in-flight Retrofit calls, dismisses snackbars with their dimmed background and cancels
     * unfinished AsyncTasks; cancel(false) does not interrupt a running task, but isCancelled
     * becomes true, which onResume uses to decide what to restart.
     */
    @Override
    public void onPause() {
        super.onPause();

        cancelRequests();

        if (noConnectionSnackbar != null) {
            setDimmedBackgroundVisible(false);
            noConnectionSnackbar.dismiss();
        }

        if (errorSnackbar != null) {
            setDimmedBackgroundVisible(false);
            errorSnackbar.dismiss();
        }

        if (overviewTask != null && !overviewTask.isCancelled() && overviewTask.getStatus() != AsyncTask.Status.FINISHED) {
            overviewTask.cancel(false);
        }

        if (filterValuesTask != null && !filterValuesTask.isCancelled() && filterValuesTask.getStatus() != AsyncTask.Status.FINISHED) {
            filterValuesTask.cancel(false);
        }

        if (searchTask != null && !searchTask.isCancelled() && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchTask.cancel(false);
        }
    }

    /**
     * The intent stored in AppUtils and the launch intent are both checked for notification extras
     * before dynamic links and before any load is started.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Handle Intents
        handleIntentExtras(AppUtils.getStoredIntent(true));
        final Intent oldIntent = getIntent();

        handleIntentExtras(oldIntent);

        if (oldIntent != null) {
            // Handle Dynamic Links
            Task<PendingDynamicLinkData> pendingDynamic = FirebaseDynamicLinks.getInstance().getDynamicLink(oldIntent);
            // Listeners bound to the activity are removed during onStop, so a late result does not
            // finish a stopped screen.
            pendingDynamic.addOnSuccessListener(this, this::onDynamicLinkSuccess);

            pendingDynamic.addOnFailureListener(this, FilterActivity::onDynamicLinkFailure);
        }

        // Execute now the requests
        if (AppUtils.getFilterBundle() == null) {
            loadFilters();
        } else {
            // Start again a task that was cancelled in onPause()
            if (overviewTask != null && overviewTask.isCancelled()) {
                if (selectedCategory != null && selectedBrandIds != null && priceFilter != null) {
                    overviewTask = new FilterProductsTask((selectedCategory != null ? selectedCategory.getId() : null), selectedBrandIds.toArray(new Long[0]), priceFilter.getCurrentValue(), overviewListener);
                } else {
                    overviewTask = new FilterProductsTask(categoryId, null, null, overviewListener);
                }
                overviewTask.execute();
            } else if (filterValuesTask != null && filterValuesTask.isCancelled()) {
                if (selectedCategory != null && selectedBrandIds != null && priceFilter != null) {
                    filterValuesTask = new GetRegularFiltersTask((selectedCategory != null ? selectedCategory.getId() : null), selectedBrandIds.toArray(new Long[0]), priceFilter.getCurrentValue(), filterValuesListener);
                } else {
                    filterValuesTask = new GetRegularFiltersTask(categoryId, null, null, filterValuesListener);
                }
                filterValuesTask.execute();
            } else if (searchTask != null && searchTask.isCancelled()) {
                if (selectedBrandIds != null && priceFilter != null) {
                    Long[] selectedBrandIdsArr = selectedBrandIds.toArray(new Long[0]);
                    searchTask = new GetSearchFiltersTask(selectedBrandIdsArr, searchListener);
                } else {
                    searchTask = new GetSearchFiltersTask(null, searchListener);
                }
                searchTask.execute();
            }
        }
    }

    /**
     * A dynamic link that FilterUtils turns into a Uri ends the activity with RESULT_CANCELED and
     * that Uri, so the caller handles the deep link; a null link or Uri changes nothing.
     */
    public void onDynamicLinkSuccess(PendingDynamicLinkData data) {
        if (LaunchFlags.getInstance().debugLoggingEnabled) Log.d(TAG, "getDynamicLink:onSuccess()");
        if (data != null) {
            if (data.getLink() != null) {
                Uri deeplink = FilterUtils.buildUri(data.getLink().toString(), true);

                if (deeplink != null) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("shouldHandleDeeplink", true);
                    resultIntent.putExtra("deeplinkUri", deeplink);
                    setResult(Activity.RESULT_CANCELED, resultIntent);
                    finish();
                }
            }
        }
    }

    /**
     * Simple values and the selection go into the Bundle, while the filter lists and product ids
     * go to AppUtils, matching how onCreate restores them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save filter state
        outState.putLong("categoryId", categoryId);
        outState.putString("searchInput", searchInput);
        outState.putSerializable("pageType", pageType);

        if (subFilters != null && priceFilter != null && brandFilters != null) {
            AppUtils.saveFilterBundle(new ItemBundle(subFilters, priceFilter, brandFilters));
        }

        AppUtils.setFilteredProductIds(filteredProductIds);

        outState.putParcelable("currentSelectedCategory", selectedCategory);
        outState.putSerializable("currentSelectedFiltersIds", selectedBrandIds);
    }

    /**
     * Looks for notification extras: a key of product_id, category_id or page_id, matched
     * case-insensitively after trimming, with a value parseLongOrNull accepts, or a shopping_cart
     * key whatever its value. The first match finishes the activity with RESULT_CANCELED and the
     * whole intent attached; e.g. an extra " Category_ID" with value "42" matches.
     */
    public final void handleIntentExtras(final Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            String value;
            for (final String keys : intent.getExtras().keySet()) {
                // Bundle.getString returns null for extras that are not Strings.
                value = intent.getExtras().getString(keys);
                if (LaunchFlags.getInstance().debugLoggingEnabled) Log.d(TAG, "Intent Key: " + keys +
                        ", Value: " + value);
                if (((keys.trim().equalsIgnoreCase("product_id")
                        || keys.trim().equalsIgnoreCase("category_id")
                        || keys.trim().equalsIgnoreCase("page_id"))
                        && FilterUtils.parseLongOrNull(value) != null)
                        || keys.trim().equalsIgnoreCase("shopping_cart")) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("shouldHandleNotification", true);
                    resultIntent.putExtra("notificationIntent", intent);
                    setResult(Activity.RESULT_CANCELED, resultIntent);
                    finish();
                    return;
                }
            }
        }
    }

    /**
     * Starts all loads for the page type, or shows a retry snackbar when offline. An overview page
     * sends two calls in parallel, filter values and product filters for categoryId, and marks the
     * search step finished so it does not block the gate; a search page delegates to
     * loadSearchFilters.
     */
    public final void loadFilters() {
        // Used on an overview page only, to mark the search step as not pending.
        final LoadStep currentLoadStep = LoadStep.LOAD_PRODUCT_SEARCH_FILTERS;

        boolean isConnected = ApptonizeApplication.connectionMonitor.isConnected();
        if (!isConnected) {
            Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection), Snackbar.LENGTH_INDEFINITE);
            final FilterActivity self = this;
            snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    self.setDimmedBackgroundVisible(false);
                    loadFilters();
                }
            });
            noConnectionSnackbar = snackbar;
            setDimmedBackgroundVisible(true);
            noConnectionSnackbar.show();
        } else {
            ProductsOverviewFragment.PageType pageType = this.pageType;
            if (pageType == ProductsOverviewFragment.PageType.OVERVIEW) {
                showProgress(AppUtils.getString(R.string.load_filters));
                loadingStates.put(LoadStep.LOAD_FILTER_VALUES, false);
                loadingStates.put(currentLoadStep, true);

                filtersCall = AppUtils.getApiService(false).getProductFilterValues();
                filtersCall.enqueue(new FilterValuesCallback(FilterActivity.this));

                long id = this.categoryId;
                showProgress(AppUtils.getString(R.string.load_filters));
                loadingStates.put(LoadStep.LOAD_PRODUCT_FILTERS, false);
                loadingStates.put(currentLoadStep, true);

                productFiltersCall = AppUtils.getApiService(false).getProductFilters(id);
                productFiltersCall.enqueue(new ProductFiltersCallback(FilterActivity.this, id));
            } else if (pageType == ProductsOverviewFragment.PageType.SEARCH) {
                String input = this.searchInput;
                long categoryId = this.categoryId;

                // -1 means no category and is sent as null, so the request carries no categoryid.
                loadSearchFilters(input, true, null, categoryId == -1L ? null : categoryId, null);
            }
        }
    }

    /**
     * One search request whose response fills the search filters. The other two steps are marked
     * finished, so this response alone opens the gate in onLoadingStateChanged. With saveResult
     * the response becomes the cached search filters; if a category was given, its product
     * categories are first replaced by the cached ones, so the category list stays that of the
     * search without a category.
     */
    public final void loadSearchFilters(String input, final boolean saveResult, Long brandId, final Long categoryId, Double[] priceFromAndTo) {
        showProgress(AppUtils.getString(R.string.load_filters));
        loadingStates.put(LoadStep.LOAD_PRODUCT_SEARCH_FILTERS, false);
        loadingStates.put(LoadStep.LOAD_FILTER_VALUES, true);
        loadingStates.put(LoadStep.LOAD_PRODUCT_FILTERS, true);
        HashMap<String, String> options = new HashMap<>();
        options.put("input", input);
        // offset and quantity are always sent as 0
        options.put("offset", String.valueOf(0));
        options.put("quantity", String.valueOf(0));
        if (categoryId != null) {
            options.put("categoryid", String.valueOf(categoryId));
        }
        if (brandId != null) {
            options.put("brandid", String.valueOf(brandId));
        }
        // Price is sent only as an exact pair; e.g. {10.0, 50.0} becomes pricefrom 10.0 and
        // priceto 50.0, while null or any other length sends no price.
        if (priceFromAndTo != null && priceFromAndTo.length == 2) {
            options.put("pricefrom", String.valueOf(priceFromAndTo[0]));
            options.put("priceto", String.valueOf(priceFromAndTo[1]));
        }
        // Execute
        searchFiltersCall = AppUtils.getApiService(false).searchProducts(options);
        searchFiltersCall.enqueue(new Callback<shop.model.CategoryFilter>() {
            @Override
            public void onResponse(Call<shop.model.CategoryFilter> call, final Response<shop.model.CategoryFilter> response) {
                // A call cancelled through cancelRequests leaves the screen alone.
                if (call.isCanceled()) {
                    return;
                }
                if (LaunchFlags.getInstance().debugLoggingEnabled)
                    Log.d(TAG, Strings.appendResponse(response, Strings.startMessage("LoadingProductFiltersBySearchInput onResponse, isSuccessful = ")));
                // The response counts as usable only with a body that has both brands and product
                // categories; anything else is handled like a failure.
                if (response.isSuccessful() && response.body() != null
                        && response.body().getBrands() != null
                        && response.body().getProductCategories() != null) {
                    CacheManager.save("LOADED_PRODUCT_SEARCH_FILTERS", response.body() != null ? response.body() : new shop.model.CategoryFilter());
                    if (saveResult) {
                        if (categoryId != null) {
                            response.body().setProductCategories(AppUtils.getCachedSearchFilters().getProductCategories());
                        }
                        AppUtils.saveSearchFilters(response.body());
                    }
                    onLoadingStateChanged(FilterActivity.this, LoadStep.LOAD_PRODUCT_SEARCH_FILTERS, true);
                } else {
                    // Remaining calls are cancelled and progress hidden before the retry snackbar
                    // appears.
                    cancelRequests();
                    showErrorSnackbar(FilterActivity.this, AppUtils.getString(R.string.snackbar_request_cannot_be_processed));
                }
            }

            @Override
            public void onFailure(Call<shop.model.CategoryFilter> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                if (LaunchFlags.getInstance().errorLoggingEnabled)
                    Log.e(TAG, Strings.appendError(t, Strings.startMessage("LoadingProductFiltersBySearchInput onFailure ")));
                cancelRequests();
                showErrorSnackbar(FilterActivity.this, AppUtils.getString(R.string.snackbar_request_cannot_be_processed));
            }
        });
    }

    /**
     * Hides the overlay and cancels all three Retrofit calls; the AsyncTasks are left running, and
     * onPause cancels them separately.
     */
    public final void cancelRequests() {
        hideProgress();
        if (filtersCall != null) {
            filtersCall.cancel();
        }
        if (productFiltersCall != null) {
            productFiltersCall.cancel();
        }
        if (searchFiltersCall != null) {
            searchFiltersCall.cancel();
        }
    }

    /**
     * Returns the first category flagged as selected, or null for a null list or when none is
     * selected.
     */
    public final CategoryFilter findSelectedCategory(ArrayList<CategoryFilter> categoryFilters) {
        if (categoryFilters == null) return null;
        for(CategoryFilter categoryFilter : categoryFilters) {
            if (categoryFilter.isSelected())
                return categoryFilter;
        }
        return null;
    }

    /**
     * Collects ids of selected entries one level down, in each filter's subFilters; top-level
     * entries themselves are not checked. Duplicate ids collapse, and a null list gives an empty
     * set, never null.
     */
    public final LinkedHashSet<Long> collectSelectedBrandIds(ArrayList<ProductFilter> productFilters) {
        LinkedHashSet<Long> selectedBrandIds = new LinkedHashSet<>();
        if (productFilters == null) return selectedBrandIds;
        for(ProductFilter productFilter : productFilters) {
            for(ProductFilter subFilter : productFilter.getSubFilters()) {
                if (subFilter.isSelected()) {
                    selectedBrandIds.add(subFilter.getId());
                }
            }
        }
        return selectedBrandIds;
    }

    /**
     * Counterpart to showProgress, guarded the same way.
     */
    public final void hideProgress() {
        if (progressContainer != null) {
            setDimmedBackgroundVisible(false);
            progressContainer.setVisibility(View.GONE);
        }
    }
}
