/*
 * Handles the splash screen's country list request. A successful response with a body is cached
 * under COUNTRIES and marks LOAD_COUNTRIES done. A 401 while the activity's keyValidationFailed
 * flag is set cancels requests and shows key validation. Any other response, or a transport
 * failure, shows the load error. Cancelled calls are ignored on both paths.
 */
package app.response;

import android.util.Log;

import java.util.ArrayList;

import app.cache.CacheManager;
import app.util.LaunchFlags;

import nl.galnenia.galnenia.app.activity.SplashActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import shop.model.Country;

public class CountriesCallback implements Callback<ArrayList<Country>>
{
    public final SplashActivity activity;

    public CountriesCallback(final SplashActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<ArrayList<Country>> apiCall, Response<ArrayList<Country>> response)
    {
        // Cancelled calls still reach this method, so returning here keeps them from changing the
        // activity.
        if (apiCall.isCanceled()) return;

        final LaunchFlags launchFlags = LaunchFlags.getInstance();

        if (launchFlags.debugLogging)
        {
            Log.d(SplashActivity.TAG, "LoadingCountries onResponse, isSuccessful = " + response.isSuccessful());
        }

        if (response.isSuccessful() && response.body() != null)
        {
            CacheManager.saveList("COUNTRIES", response.body());
            SplashActivity.setLoadStatus(activity, SplashActivity.LoadStep.LOAD_COUNTRIES, true);
        }
        else if (response.raw().code() == 401 && activity.keyValidationFailed)
        {
            // Reached only for a 401 while keyValidationFailed is set; other requests are
            // cancelled before key validation is shown.
            activity.cancelRequests();
            activity.showKeyValidation(true);
        }
        else
        {
            // Covers unsuccessful codes, a null body, and a 401 while keyValidationFailed is
            // false.
            activity.showLoadError();
        }
    }

    @Override
    public void onFailure(Call<ArrayList<Country>> apiCall, Throwable t)
    {
        if (apiCall.isCanceled()) return;

        if (LaunchFlags.getInstance().errorLogging)
        {
            Log.e(SplashActivity.TAG, "LoadingCountries onFailure " + t.getMessage());
        }

        activity.showLoadError();
    }
}
