/*
 * Builds, off the main thread, the brand filter for a search result and hands it to the filter
 * activity. doInBackground gathers the brands listed in the search filter data under one top-level
 * brand filter, takes each title from AppUtils.getBrands() and marks the selected ids.
 * onPostExecute stores the result on the activity and either rebuilds or re-stores the shared
 * filter bundle. It resets the filtered ids to an empty array, shows the top-level filter fragment
 * with the search result's product count and hides progress. onPreExecute, onPostExecute and
 * onCancelled cast the callback to FilterCallbackThree.
 */
package app.util;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import app.model.cart.CategoryFilter;
import app.model.cart.Filter;
import app.model.cart.PriceFilter;
import app.model.cart.ProductFilter;
import shop.model.ContentBlock;
import app.cache.ItemBundle;
import app.response.FilterCallbackThree;
import app.ui.screens.FilterTopLevelFragment;
import org.apache.commons.lang3.ArrayUtils;

import nl.galnenia.galnenia.R;
import nl.galnenia.galnenia.app.activity.FilterActivity;

/**
 * Gets the search filters
 * (the brands of the search result)
 *
 * @see FilterCallbackThree
 */
public class GetSearchFiltersTask extends AsyncTask<Void, Void, ArrayList<ProductFilter>> {
    /**
     * Must be a FilterCallbackThree, because the UI stages cast it to reach the activity.
     */
    public Callback callback;

    /**
     * Ids of selected brands; null is treated as an empty selection.
     */
    public Long[] selectedIds;

    public GetSearchFiltersTask(Long[] selectedIds, Callback callback) {
        this.callback = callback;
        this.selectedIds = selectedIds;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Shows progress on the main thread before the background work starts.
        FilterActivity.showProgressFromCallback(((FilterCallbackThree) callback).activity, AppUtils.getString(R.string.refresh_filters));
    }

    @Override
    public ArrayList<ProductFilter> doInBackground(Void... params) {
        ArrayList<ProductFilter> filtersToDisplay = null;
        if (!this.isCancelled()) {
            Long[] sIds = this.selectedIds != null ? this.selectedIds : new Long[0];
            Map<ProductFilter, LinkedHashSet<ProductFilter>> subFilters = new LinkedHashMap<>();
            HashSet<Long> brandIds = new HashSet<>();
            if (AppUtils.getSearchResultData().getBrands() != null)
                for (shop.model.CategoryFilter.FilterCount brandId : AppUtils.getSearchResultData().getBrands()) brandIds.add(brandId.getId());
            //Get the brand names for those id's
            if (AppUtils.getSearchFilterData().getBrands() != null) {
                // Only this one top-level filter, with the fixed id -1003L, is ever put in the
                // map, so the result holds at most one filter.
                ProductFilter brand = new ProductFilter(Filter.FilterType.SEARCH_BRAND, -1003L, AppUtils.getString(R.string.brands_menu));
                subFilters.put(brand, new LinkedHashSet<ProductFilter>());
                for (shop.model.CategoryFilter.FilterCount brandId : AppUtils.getSearchFilterData().getBrands()) {
                    LinkedHashSet<ProductFilter> brands = subFilters.get(brand);
                    String title = null;
                    // A linear search for the brand's title; an id not found among the known
                    // brands leaves the title null.
                    for (ContentBlock knownBrand : AppUtils.getBrands()) {
                        if (brandId.getId() == knownBrand.getId()) {
                            title = knownBrand.getTitle();
                            break;
                        }
                    }
                    // Brand values get no sub filters and no product count, so unlike the regular
                    // task none is dropped for having zero products.
                    brands.add(new ProductFilter(Filter.FilterType.SEARCH_BRAND, brandId.getId(), title, null, null));
                }
            }

            filtersToDisplay = new ArrayList<>();
            for (Map.Entry<ProductFilter, LinkedHashSet<ProductFilter>> filter : subFilters.entrySet()) {
                for (ProductFilter subFilter : filter.getValue()) {
                    // The brands are not sorted here; they keep the order of the search filter
                    // data.
                    if (ArrayUtils.contains(sIds, subFilter.getId())) {
                        subFilter.setSelected(true);
                    }
                }
                // An empty brand set adds no top filter, so the returned list can be empty.
                if (!filter.getValue().isEmpty()) {
                    ProductFilter topFilter = new ProductFilter(filter.getKey().getFilterType(), filter.getKey().getId(), filter.getKey().getName(),
                            new ArrayList<>(filter.getValue()), null);
                    filtersToDisplay.add(topFilter);
                }
            }
        }
        return filtersToDisplay;
    }

    @Override
    public void onPostExecute(ArrayList<ProductFilter> filtersToDisplay) {
        super.onPostExecute(filtersToDisplay);
        ((FilterCallbackThree) callback).activity.brandFilters = filtersToDisplay;
        // Unlike the regular task, both branches set the bundle, filteredProductIds and the selections.
        // This branch rebuilds categories and price from search data, while the else branch reuses
        // the activity's current values.
        if (AppUtils.getFilterBundle() == null || AppUtils.getCachedFilterIds() == null) {
            ArrayList<CategoryFilter> subFilters;
            // A linked set drops duplicate category ids and keeps their order before they become a
            // primitive array.
            LinkedHashSet<Long> productCatIds = new LinkedHashSet<>();
            if (AppUtils.getSearchFilterData().getProductCategories() != null)
                for (shop.model.CategoryFilter.FilterCount fC : AppUtils.getSearchFilterData().getProductCategories()) productCatIds.add(fC.getId());
            subFilters = FilterUtils.buildSearchCategoryItems(0, AppUtils.getSearchCategories(),
                    ArrayUtils.toPrimitive(productCatIds.toArray(new Long[0])));
            // The price range runs from the search's minimum price to an upper bound computed by
            // FilterUtils.padUpperBound from the minimum and maximum.
            PriceFilter priceFilter = new PriceFilter(AppUtils.getString(R.string.price),
                    new Double[]{AppUtils.getSearchFilterData().getMinPrice(),
                            FilterUtils.padUpperBound(AppUtils.getSearchFilterData().getMinPrice(), AppUtils.getSearchFilterData().getMaxPrice())});
            // Only an exact id match is selected; with no match no category is selected, unlike
            // the regular task, which falls back to the last item.
            for (int i = 0; i < subFilters.size(); i++) {
                if (subFilters.get(i).getId() == (((FilterCallbackThree) callback).activity.categoryId)) {
                    subFilters.get(i).setSelected(true);
                    break;
                }
            }
            AppUtils.setFilterBundle(new ItemBundle(subFilters, priceFilter, ((FilterCallbackThree) callback).activity.brandFilters));
            ItemBundle bundle = AppUtils.getFilterBundle();
            ((FilterCallbackThree) callback).activity.subFilters = bundle.categoryFilters;
            ((FilterCallbackThree) callback).activity.priceFilter = bundle.priceFilter;
            ((FilterCallbackThree) callback).activity.brandFilters = bundle.productFilters;
            ((FilterCallbackThree) callback).activity.filteredProductIds = new long[0];
            // No product ids are kept for search filtering, so an empty array is cached; the
            // fragment takes its count from the search result instead.
            AppUtils.setCachedFilterIds(((FilterCallbackThree) callback).activity.filteredProductIds);
            ((FilterCallbackThree) callback).activity.selectedCategory =
                    ((FilterCallbackThree) callback).activity.findSelectedCategory(((FilterCallbackThree) callback).activity.subFilters);
            ((FilterCallbackThree) callback).activity.selectedBrandIds =
                    ((FilterCallbackThree) callback).activity.collectSelectedBrandIds(((FilterCallbackThree) callback).activity.brandFilters);
        } else {
            // Re-stores the activity's current categories and price together with the new brand
            // filters.
            AppUtils.setFilterBundle(new ItemBundle(((FilterCallbackThree) callback).activity.subFilters,
                    ((FilterCallbackThree) callback).activity.priceFilter,
                    ((FilterCallbackThree) callback).activity.brandFilters));
            ItemBundle bundle = AppUtils.getFilterBundle();
            ((FilterCallbackThree) callback).activity.subFilters = bundle.categoryFilters;
            ((FilterCallbackThree) callback).activity.priceFilter = bundle.priceFilter;
            ((FilterCallbackThree) callback).activity.brandFilters = bundle.productFilters;
            ((FilterCallbackThree) callback).activity.filteredProductIds = new long[0];
            AppUtils.setCachedFilterIds(((FilterCallbackThree) callback).activity.filteredProductIds);
            ((FilterCallbackThree) callback).activity.selectedCategory =
                    ((FilterCallbackThree) callback).activity.findSelectedCategory(((FilterCallbackThree) callback).activity.subFilters);
            ((FilterCallbackThree) callback).activity.selectedBrandIds =
                    ((FilterCallbackThree) callback).activity.collectSelectedBrandIds(((FilterCallbackThree) callback).activity.brandFilters);
        }

        ((FilterCallbackThree) callback).activity.showFragment(
                FilterTopLevelFragment.newInstance(((FilterCallbackThree) callback).activity.pageType, AppUtils.getString(R.string.filters_title),
                        FilterUtils.createCategoryItem(((FilterCallbackThree) callback).activity.pageType, ((FilterCallbackThree) callback).activity.subFilters),
                        ((FilterCallbackThree) callback).activity.priceFilter, ((FilterCallbackThree) callback).activity.brandFilters,
                        AppUtils.getSearchResultData().getNumberOfProducts()),
                true);
        ((FilterCallbackThree) callback).activity.hideProgress();
    }

    @Override
    public void onCancelled() {
        // Runs instead of onPostExecute after cancellation, so the progress shown at the start is
        // hidden here.
        super.onCancelled();
        LaunchFlags globalFlags = LaunchFlags.getInstance();
        if (globalFlags.debugLoggingEnabled) {
            Log.d(FilterActivity.TAG, "GetSearchRegularFiltersTask: onCancelled()");
        }
        ((FilterCallbackThree) callback).activity.hideProgress();
    }

    /**
     * Empty type; the stages cast it to FilterCallbackThree to reach the activity.
     */
    public interface Callback {
    }
}
