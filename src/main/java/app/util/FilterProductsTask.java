/*
 * Filters product ids for a category, selected ids and price ranges off the main thread through
 * FilterUtils.filterProductIds, then updates the FilterActivity that the listener carries. The
 * listener must be a FilterCallbackOne, since each callback casts it to reach that activity.
 * Progress is shown before the work and hidden on cancel or completion. On completion the ids are
 * stored on the activity and in AppUtils, the top-level filter fragment is shown with the match
 * count, and a GetRegularFiltersTask starts with the current selection.
 */
package app.util;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.commons.lang3.ArrayUtils;

import java.util.LinkedHashSet;

import app.response.FilterCallbackOne;
import app.model.cart.CategoryFilter;
import app.ui.screens.FilterTopLevelFragment;

import nl.galnenia.galnenia.R;
import nl.galnenia.galnenia.app.activity.FilterActivity;

/**
 * AsyncTask that filters the product ids in the background
 */
public class FilterProductsTask extends AsyncTask<Void, Void, LinkedHashSet<Long>> {

	public interface Callback {

	}

	public Long categoryId;
	public Long[] selectedIds;
	public Double[] priceRanges;

	public Callback listener;

	public FilterProductsTask(Long categoryId, Long[] selectedIds, Double[] priceRanges, Callback listener) {
		this.categoryId = categoryId;
		this.selectedIds = selectedIds;
		this.priceRanges = priceRanges;
		this.listener = listener;
	}

	@Override
	public LinkedHashSet<Long> doInBackground(Void[] params) {
		// A cancel before work starts skips the filtering. AsyncTask then calls onCancelled
		// instead of onPostExecute.
		if (isCancelled()) {
			return null;
		}

		return FilterUtils.filterProductIds(categoryId, selectedIds, priceRanges);
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		FilterCallbackOne callback = (FilterCallbackOne) listener;
		if (LaunchFlags.getInstance().debugLoggingEnabled) {
			Log.d(FilterActivity.TAG, "FilterProductsTask: onCancelled()");
		}
		callback.activity.hideProgress();
	}

	@Override
	public void onPostExecute(LinkedHashSet<Long> productIds) {
		super.onPostExecute(productIds);
		FilterActivity activity = ((FilterCallbackOne) listener).activity;
		// productIds must be non-null here, since it is converted to a primitive long array.
		activity.filteredProductIds = ArrayUtils.toPrimitive(productIds.toArray(new Long[0]));
		AppUtils.setFilteredProductIds(activity.filteredProductIds);
		activity.showFragment(FilterTopLevelFragment.newInstance(activity.pageType,
				AppUtils.getString(R.string.filters_title),
				FilterUtils.createCategoryItem(activity.pageType, activity.subFilters),
				activity.priceFilter, activity.brandFilters, activity.filteredProductIds.length), true);
		activity.hideProgress();

		// Start the follow-up task with the current selection
		Long[] selectedFilterIds = activity.selectedBrandIds.toArray(new Long[0]);
		CategoryFilter category = activity.selectedCategory;
		// A null selected category passes a null category id to the follow-up task.
		activity.filterValuesTask = new GetRegularFiltersTask(category == null ? null : Long.valueOf(category.getId()),
				selectedFilterIds, activity.priceFilter.getCurrentValue(), activity.filterValuesListener);
		activity.filterValuesTask.execute(new Void[0]);
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		FilterActivity.showProgressFromCallback(((FilterCallbackOne) listener).activity, AppUtils.getString(R.string.filtering));
	}
}
