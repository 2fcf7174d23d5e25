/*
 * Handles the IP-based country lookup during splash loading. A successful response with a body
 * stores its country code in guest preferences under country_code. Every other outcome except a
 * 401 with keyValidationFailed set, including a transport failure, still marks GET_COUNTRY_BY_IP
 * done without storing anything, so the step completes even when the lookup fails. The 401 case
 * cancels requests and shows key validation.
 */
package app.response;

import android.util.Log;

import app.util.GuestPrefs;
import app.util.LaunchFlags;

import nl.galnenia.galnenia.app.activity.SplashActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import shop.model.GeoLocation;

public class CountryByIpCallback implements Callback<GeoLocation>
{
    public final SplashActivity activity;

    public CountryByIpCallback(final SplashActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<GeoLocation> apiCall, Response<GeoLocation> response)
    {
        if (apiCall.isCanceled()) return;

        final LaunchFlags launchFlags = LaunchFlags.getInstance();

        if (launchFlags.debugLogging)
        {
            Log.d(SplashActivity.TAG, "GetCountryById onResponse, isSuccessful = " + response.isSuccessful());
        }

        if (response.isSuccessful() && response.body() != null)
        {
            GuestPrefs.getInstance().putString3(activity, "country_code", response.body().getCountryCode());
            SplashActivity.setLoadStatus(activity, SplashActivity.LoadStep.GET_COUNTRY_BY_IP, true);
        }
        else if (response.raw().code() == 401 && activity.keyValidationFailed)
        {
            activity.cancelRequests();
            activity.showKeyValidation(true);
        }
        else
        {
            // Unlike the country list, a failed lookup is not treated as an error: the step is
            // reported done with no code stored.
            SplashActivity.setLoadStatus(activity, SplashActivity.LoadStep.GET_COUNTRY_BY_IP, true);
        }
    }

    @Override
    public void onFailure(Call<GeoLocation> apiCall, Throwable t)
    {
        if (apiCall.isCanceled()) return;

        if (LaunchFlags.getInstance().errorLogging)
        {
            Log.e(SplashActivity.TAG, "GetCountryById onFailure " + t.getMessage());
        }

        // A transport failure likewise completes the step instead of showing the load error.
        SplashActivity.setLoadStatus(activity, SplashActivity.LoadStep.GET_COUNTRY_BY_IP, true);
    }
}
