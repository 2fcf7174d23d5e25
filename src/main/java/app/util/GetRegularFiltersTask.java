/*
 * Computes, off the main thread, the regular product filters for a category and hands them to the
 * filter activity. onPreExecute shows a progress message. doInBackground builds one top-level
 * filter per shop filter, and each value carries a product count from
 * FilterUtils.filterProductIds. onPostExecute stores the result on the activity and, when nothing
 * is cached, builds and caches the category and price bundle; it then shows the top-level filter
 * fragment and hides progress. onPreExecute, onPostExecute and onCancelled cast the callback to
 * FilterCallbackTwo, and the activity's fields are written only in onPostExecute on the main
 * thread.
 */
package app.util;

import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import app.model.cart.CategoryFilter;
import app.model.cart.Filter;
import app.model.cart.PriceFilter;
import app.model.cart.ProductFilter;
import app.cache.ItemBundle;
import app.response.FilterCallbackTwo;
import app.ui.screens.FilterTopLevelFragment;
import org.apache.commons.lang3.ArrayUtils;

import nl.galnenia.galnenia.R;
import nl.galnenia.galnenia.app.activity.FilterActivity;

/**
 * Gets the regular filters (for normal browsing).
 * For every value of a filter, the number of products is computed as if that value
 * were selected instead of the other selected values of the same filter.
 *
 * @see FilterCallbackTwo
 */
public class GetRegularFiltersTask extends AsyncTask<Void, Void, ArrayList<ProductFilter>> {
    /**
     * Category passed unchanged to every product-count lookup in doInBackground.
     */
    public Long categoryId;
    /**
     * Must be a FilterCallbackTwo, because each UI stage casts it to reach the activity; any other
     * Callback fails with a ClassCastException.
     */
    public Callback callback;

    /**
     * Ids of the currently selected filter values; null is treated as an empty selection.
     */
    public Long[] selectedIds;
    /**
     * Price bounds passed unchanged to every product-count lookup; this task does not read them
     * itself.
     */
    public Double[] priceRange;

    public GetRegularFiltersTask(Long categoryId, Long[] selectedIds, Double[] priceRange, Callback callback) {
        this.categoryId = categoryId;
        this.callback = callback;
        this.selectedIds = selectedIds;
        this.priceRange = priceRange;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so the message is visible while counts
        // are computed.
        FilterActivity.showProgressFromCallback(((FilterCallbackTwo) callback).activity, AppUtils.getString(R.string.refresh_filters));
    }

    @Override
    public ArrayList<ProductFilter> doInBackground(Void... params) {
        // Stays null if the task was cancelled before this point; AsyncTask then calls onCancelled
        // instead of onPostExecute.
        ArrayList<ProductFilter> filtersToDisplay = null;
        if (!this.isCancelled()) {
            Long cId = this.categoryId;
            Long[] sIds = this.selectedIds != null ? this.selectedIds : new Long[0];
            Double[] pRange = this.priceRange;
            // Insertion order keeps filters in the order AppUtils.getProductFilters returns them
            // until the name sort below; a key equal to an earlier one reuses its set, so the
            // values of such filters end up under one entry.
            Map<ProductFilter, LinkedHashSet<ProductFilter>> subFilters = new LinkedHashMap<>();
            for (shop.model.ProductFilter filter : AppUtils.getProductFilters()) {
                ProductFilter pF = new ProductFilter(Filter.FilterType.REGULAR, filter.getId(), filter.getName());
                if (subFilters.get(pF) == null) {
                    subFilters.put(pF, new LinkedHashSet<ProductFilter>());
                }
                // Each value's count answers how many products match if this value replaced the
                // current choices in the same filter. Example: selected {5, 7, 9}, and this filter
                // has values {7, 8}; for value 8 the query ids become {5, 9, 8}, and for value 7
                // they become {5, 9, 7}, while choices from other filters (5 and 9) stay in force.
                for (shop.model.ProductFilter.FilterValue filterValue : filter.getProductFilterValues()) {
                    LinkedHashSet<ProductFilter> subFilterSet = subFilters.get(pF);

                    // Remove every selected value of this filter from the selected ids
                    Long[] filteredOutIds = sIds;
                    // Each value starts again from sIds, and every removal builds a new array, so
                    // the caller's selectedIds array is never changed.
                    for (shop.model.ProductFilter.FilterValue fv : filter.getProductFilterValues()) {
                        if (ArrayUtils.contains(filteredOutIds, fv.getId())) {
                            Long removeId = fv.getId();
                            BitSet toRemove = new BitSet();
                            if (filteredOutIds != null) {
                                // Collects every index holding removeId, duplicates included, by
                                // resuming the search one past the last hit; for {7, 5, 7} with
                                // removeId 7 it sets bits 0 and 2.
                                for (int i = 0; i < filteredOutIds.length; ) {
                                    int removeIndex = ArrayUtils.indexOf(filteredOutIds, removeId, i);
                                    if (removeIndex == ArrayUtils.INDEX_NOT_FOUND) {
                                        break;
                                    }
                                    toRemove.set(removeIndex);
                                    i = removeIndex + 1;
                                }
                            }

                            if (filteredOutIds != null) {
                                int end = Array.getLength(filteredOutIds);
                                // The new array is sized to the ids that survive; for the example
                                // above it has length 1.
                                Object result = Array.newInstance(filteredOutIds.getClass().getComponentType(), end - toRemove.cardinality());

                                int srcIndex = 0;
                                int destIndex = 0;
                                int count;

                                // Copies each run of kept ids lying between removed positions, and
                                // nextClearBit skips a block of adjacent removed indexes at once.
                                // For {7, 5, 7}: bit 0 copies nothing and srcIndex becomes 1, then
                                // bit 2 copies {5} and srcIndex becomes 3.
                                for (int i = toRemove.nextSetBit(0); i >= 0; i = toRemove.nextSetBit(srcIndex)) {
                                    count = i - srcIndex;
                                    if (count > 0) {
                                        System.arraycopy(filteredOutIds, srcIndex, result, destIndex, count);
                                        destIndex += count;
                                    }
                                    srcIndex = toRemove.nextClearBit(i);
                                }
                                // Copies the kept ids after the last removed position, or the
                                // whole array when nothing was removed; in the example the count
                                // is 0.
                                count = end - srcIndex;
                                if (count > 0) {
                                    System.arraycopy(filteredOutIds, srcIndex, result, destIndex, count);
                                }
                                filteredOutIds = (Long[]) result;
                            }
                        }
                    }

                    // Add the id of this value to the remaining selected ids
                    Long addId = filterValue.getId();
                    Class<?> type;
                    if (filteredOutIds != null) {
                        type = filteredOutIds.getClass().getComponentType();
                    } else if (addId != null) {
                        type = addId.getClass();
                    } else {
                        throw new IllegalArgumentException("Arguments cannot both be null");
                    }

                    int length = (filteredOutIds != null ? Array.getLength(filteredOutIds) : 0);
                    Object result;
                    if (filteredOutIds != null) {
                        // Appends addId as the last element of a copy one longer, so the value's
                        // own id always joins the query even when it was not selected.
                        result = Array.newInstance(filteredOutIds.getClass().getComponentType(), length + 1);
                        System.arraycopy(filteredOutIds, 0, result, 0, length);
                    } else {
                        result = Array.newInstance(type, 1);
                    }
                    Array.set(result, Array.getLength(result) - 1, addId);
                    filteredOutIds = (Long[]) result;

                    // The count from FilterUtils.filterProductIds is stored as this value's number
                    // of filtered products, and that number decides below whether the value is
                    // shown.
                    subFilterSet.add(new ProductFilter(Filter.FilterType.REGULAR, filterValue.getId(), filterValue.getName(), null,
                            FilterUtils.filterProductIds(cId, filteredOutIds, pRange)));
                }
            }

            filtersToDisplay = new ArrayList<>();
            for (Map.Entry<ProductFilter, LinkedHashSet<ProductFilter>> filter : subFilters.entrySet()) {
                if (!filter.getValue().isEmpty()) {
                    for (ProductFilter subFilter : filter.getValue()) {
                        // Selection is checked against the original ids, not against the per-value
                        // query arrays.
                        if (ArrayUtils.contains(sIds, subFilter.getId())) {
                            subFilter.setSelected(true);
                        }
                    }
                    ArrayList<ProductFilter> subFilterList = new ArrayList<>();
                    for (ProductFilter subFilter : filter.getValue()) {
                        // Values with no products are dropped unless they are selected, so a
                        // selected value stays visible even when it matches nothing.
                        if (subFilter.isSelected() || subFilter.getNumberOfFilteredProducts() > 0) subFilterList.add(subFilter);
                    }
                    ProductFilter topFilter = new ProductFilter(filter.getKey().getFilterType(), filter.getKey().getId(), filter.getKey().getName(),
                            subFilterList, null);
                    // A filter is shown only if one of its kept values has products or is
                    // selected.
                    if (topFilter.getTotalNumberOfFilteredProducts() > 0 || topFilter.hasSelectedSubfilters()) filtersToDisplay.add(topFilter);
                }
            }
            // Filters are ordered by FilterUtils.compareByName; their values are reordered in the
            // loop below.
            Collections.sort(filtersToDisplay, FilterUtils::compareByName);
            // Within each filter, values are reordered as selected first, then those with results,
            // then those without results. Each group keeps its earlier order. After the filtering
            // above the last group can only hold values that are selected, and those were already
            // taken by the first group.
            for (ProductFilter f : filtersToDisplay) {
                ArrayList<ProductFilter> selected = new ArrayList<>();
                ArrayList<ProductFilter> notSelected = new ArrayList<>();
                ArrayList<ProductFilter> noResult = new ArrayList<>();
                for (ProductFilter sf : f.getSubFilters()) {
                    if (sf.isSelected()) selected.add(sf);
                    else if (sf.getNumberOfFilteredProducts() > 0) notSelected.add(sf);
                    else noResult.add(sf);
                }
                ArrayList<ProductFilter> fil = new ArrayList<>();
                fil.addAll(selected);
                fil.addAll(notSelected);
                fil.addAll(noResult);
                f.setSubFilters(fil);
            }
        }
        return filtersToDisplay;
    }

    @Override
    public void onPostExecute(ArrayList<ProductFilter> filtersToDisplay) {
        super.onPostExecute(filtersToDisplay);
        ((FilterCallbackTwo) callback).activity.brandFilters = filtersToDisplay;
        // Only when no bundle or no cached ids exist; otherwise the activity keeps its earlier
        // categories, price and ids, and only brandFilters changes.
        if (AppUtils.getFilterBundle() == null || AppUtils.getCachedFilterIds() == null) {
            ArrayList<CategoryFilter> subFilters = FilterUtils.buildCategoryItems(0, AppUtils.getCategoryData().getCategories());
            PriceFilter priceFilter = null;
            // Selects the category matching the activity's categoryId, or else the last item; with
            // an empty list nothing is selected and priceFilter stays null.
            for (int i = 0; i < subFilters.size(); i++) {
                if (subFilters.get(i).getId() == ((FilterCallbackTwo) callback).activity.categoryId ||
                        i == subFilters.size() - 1) {
                    subFilters.get(i).setSelected(true);
                    // The price range comes from the filter cache, keyed by the chosen category's
                    // id.
                    priceFilter = new PriceFilter(AppUtils.getString(R.string.price), AppUtils.getFilterCache().priceRangeByCategory.get(subFilters.get(i).getId()));
                    break;
                }
            }
            // The bundle is stored globally and read back, so the activity fields below refer to
            // the lists the bundle holds.
            AppUtils.setFilterBundle(new ItemBundle(subFilters, priceFilter, ((FilterCallbackTwo) callback).activity.brandFilters));
            ItemBundle bundle = AppUtils.getFilterBundle();
            ((FilterCallbackTwo) callback).activity.subFilters = bundle.categoryFilters;
            ((FilterCallbackTwo) callback).activity.priceFilter = bundle.priceFilter;
            ((FilterCallbackTwo) callback).activity.brandFilters = bundle.productFilters;
            // Ids for the active category are converted to a primitive array. A missing entry
            // gives an empty array, so filteredProductIds.length below is never taken on null.
            LinkedHashSet<Long> priceV = AppUtils.getFilterCache().filterIdsByCategory.get(((FilterCallbackTwo) callback).activity.categoryId);
            ((FilterCallbackTwo) callback).activity.filteredProductIds = priceV != null ?
                    ArrayUtils.toPrimitive(priceV.toArray(new Long[0])) : new long[0];
            // Caching the ids, together with the bundle, makes a later run skip this branch.
            AppUtils.setCachedFilterIds(((FilterCallbackTwo) callback).activity.filteredProductIds);
            ((FilterCallbackTwo) callback).activity.selectedCategory =
                    ((FilterCallbackTwo) callback).activity.findSelectedCategory(((FilterCallbackTwo) callback).activity.subFilters);
            ((FilterCallbackTwo) callback).activity.selectedBrandIds =
                    ((FilterCallbackTwo) callback).activity.collectSelectedBrandIds(((FilterCallbackTwo) callback).activity.brandFilters);
        }
        ((FilterCallbackTwo) callback).activity.showFragment(
                FilterTopLevelFragment.newInstance(((FilterCallbackTwo) callback).activity.pageType, AppUtils.getString(R.string.filters_title),
                        FilterUtils.createCategoryItem(((FilterCallbackTwo) callback).activity.pageType, ((FilterCallbackTwo) callback).activity.subFilters),
                        ((FilterCallbackTwo) callback).activity.priceFilter, ((FilterCallbackTwo) callback).activity.brandFilters,
                        ((FilterCallbackTwo) callback).activity.filteredProductIds.length),
                true);
        ((FilterCallbackTwo) callback).activity.hideProgress();
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // onCancelled runs on the main thread in place of onPostExecute, so the progress shown in
        // onPreExecute is hidden here instead.
        LaunchFlags globalFlags = LaunchFlags.getInstance();
        if (globalFlags.debugLoggingEnabled) {
            Log.d(FilterActivity.TAG, "GetRegularFiltersTask: onCancelled()");
        }
        ((FilterCallbackTwo) callback).activity.hideProgress();
    }

    /**
     * Empty type; the stages cast it to FilterCallbackTwo to reach the activity.
     */
    public interface Callback {
    }
}
