/*
 * Loads catalog data for the filter screen's chosen category. A usable response needs a successful
 * status and a body with both products data and categories, and categoryId must also be found
 * among those categories. Otherwise requests are cancelled and a category-not-found snackbar is
 * shown. A valid body is cached under LOADED_PRODUCT_FILTERS and LOAD_PRODUCT_FILTERS is reported
 * done. Any other response, or a transport failure, cancels requests and shows the generic error.
 */
package app.response;

import android.util.Log;

import app.cache.CacheManager;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.util.LaunchFlags;

import nl.galnenia.galnenia.R;
import nl.galnenia.galnenia.app.activity.FilterActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import shop.model.CatalogData;

public class ProductFiltersCallback implements Callback<CatalogData>
{
    public final FilterActivity activity;
    /**
     * Id of the category whose filters are requested, checked against the categories in the
     * response.
     */
    public final long categoryId;

    public ProductFiltersCallback(final FilterActivity activity, long categoryId)
    {
        this.activity = activity;
        this.categoryId = categoryId;
    }

    @Override
    public void onResponse(Call<CatalogData> apiCall, Response<CatalogData> response)
    {
        if (apiCall.isCanceled()) return;

        if (LaunchFlags.getInstance().debugLogging)
        {
            Log.d(FilterActivity.TAG, "LoadingProductFiltersByCategoryId onResponse, isSuccessful = " + response.isSuccessful());
        }

        if (response.isSuccessful() && response.body() != null &&
                response.body().getProductsData() != null &&
                response.body().getCategories() != null)
        {
            // A category missing from an otherwise valid response gets its own error message,
            // distinct from a failed request.
            if (FilterUtils.findCategoryItemById(categoryId, response.body().getCategories()) == null)
            {
                activity.cancelRequests();

                final String errorMessage = AppUtils.getString(R.string.category_not_found);
                FilterActivity.showErrorSnackbar(activity, errorMessage);

                // Returning here keeps the response from being cached or the step from being
                // reported done.
                return;
            }

            final CatalogData responseData = response.body() == null ? new CatalogData() : response.body();
            CacheManager.save("LOADED_PRODUCT_FILTERS", responseData);
            FilterActivity.onLoadingStateChanged(activity, FilterActivity.LoadStep.LOAD_PRODUCT_FILTERS, true);
        }
        else
        {
            // Covers unsuccessful codes, a null body, and a body lacking products data or
            // categories.
            activity.cancelRequests();

            final String errorMessage = AppUtils.getString(R.string.snackbar_request_cannot_be_processed);
            FilterActivity.showErrorSnackbar(activity, errorMessage);
        }
    }

    @Override
    public void onFailure(Call<CatalogData> apiCall, Throwable t)
    {
        if (apiCall.isCanceled()) return;

        if (LaunchFlags.getInstance().errorLogging)
        {
            Log.e(FilterActivity.TAG, "LoadingProductFiltersByCategoryId onFailure " + t.getMessage());
        }

        // Transport failures also abort the filter load before the generic error is shown.
        activity.cancelRequests();

        final String errorMessage = AppUtils.getString(R.string.snackbar_request_cannot_be_processed);
        FilterActivity.showErrorSnackbar(activity, errorMessage);
    }
}
