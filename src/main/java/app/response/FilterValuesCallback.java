/*
 * Handles the filter values request for the filter screen. A successful response with a body is
 * cached under LOADED_FILTER_VALUES and LOAD_FILTER_VALUES is reported done. An unsuccessful
 * response, a null body or a transport failure cancels the activity's requests and shows a generic
 * error snackbar. There is no 401 branch, so an authorisation failure is handled like any other
 * error. Cancelled calls return without effect.
 */
package app.response;

import android.util.Log;

import java.util.ArrayList;

import app.cache.CacheManager;
import app.util.AppUtils;
import app.util.LaunchFlags;

import nl.galnenia.galnenia.R;
import nl.galnenia.galnenia.app.activity.FilterActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import shop.model.ProductFilter;

public class FilterValuesCallback implements Callback<ArrayList<ProductFilter>>
{
    public final FilterActivity activity;

    public FilterValuesCallback(final FilterActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<ArrayList<ProductFilter>> apiCall, Response<ArrayList<ProductFilter>> response)
    {
        if (apiCall.isCanceled()) return;

        final LaunchFlags launchFlags = LaunchFlags.getInstance();

        if (launchFlags.debugLogging)
        {
            Log.d(FilterActivity.TAG, "LoadingFilterValues onResponse, isSuccessful = " + response.isSuccessful());
        }

        if (response.isSuccessful() && response.body() != null)
        {
            CacheManager.saveList("LOADED_FILTER_VALUES", response.body());
            FilterActivity.onLoadingStateChanged(activity, FilterActivity.LoadStep.LOAD_FILTER_VALUES, true);
        }
        else
        {
            // Requests are cancelled before the snackbar is shown, so the error ends the whole
            // filter load rather than just this step.
            activity.cancelRequests();

            String errorMessage = AppUtils.getString(R.string.snackbar_request_cannot_be_processed);
            FilterActivity.showErrorSnackbar(activity, errorMessage);
        }
    }

    @Override
    public void onFailure(Call<ArrayList<ProductFilter>> apiCall, Throwable t)
    {
        if (apiCall.isCanceled()) return;

        if (LaunchFlags.getInstance().errorLogging)
        {
            Log.e(FilterActivity.TAG, "LoadingFilterValues onFailure " + t.getMessage());
        }

        // A transport failure takes the same path as a bad response: cancel, then the generic
        // message.
        activity.cancelRequests();

        String errorMessage = AppUtils.getString(R.string.snackbar_request_cannot_be_processed);
        FilterActivity.showErrorSnackbar(activity, errorMessage);
    }
}
