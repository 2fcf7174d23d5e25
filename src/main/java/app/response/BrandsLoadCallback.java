/*
 * Handles the splash screen's brands request. A successful response with a non-null body is cached
 * under "BRANDS" and marks the LOAD_BRANDS step done on the activity. A 401 while the activity's
 * keyValidationFailed flag is set stops the other requests and shows key validation. Every other
 * outcome calls showLoadError.
 */
package app.response;

import android.util.Log;

import app.ui.Strings;

import java.util.ArrayList;

import shop.model.ContentBlock;
import app.util.LaunchFlags;
import app.cache.CacheManager;

import nl.galnenia.galnenia.app.activity.SplashActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrandsLoadCallback implements Callback<ArrayList<ContentBlock>> {
	
	public final SplashActivity activity;
	
	public BrandsLoadCallback(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResponse(Call<ArrayList<ContentBlock>> call, Response<ArrayList<ContentBlock>> response) {
		// Both callbacks return before logging or touching the activity once the call is
		// cancelled, so a cancelled request neither marks its step nor shows an error.
		if (call.isCanceled()) return;
		LaunchFlags flags = LaunchFlags.getInstance();
		String logMsg = Strings.finishWithResponse(response, Strings.newBuilder("LoadingBrands onResponse, isSuccessful = "));
		if (flags.debugLoggingEnabled) Log.d(SplashActivity.TAG, logMsg);
		// A successful status with a null body fails this test and falls through to showLoadError.
		if (response.isSuccessful() && response.body() != null) {
			CacheManager.saveList("BRANDS", response.body());
			SplashActivity.setFlagStatus(activity, SplashActivity.LoadStep.LOAD_BRANDS, true);
		} else if (response.code() == 401 && activity.keyValidationFailed) {
			// Reached only when both conditions hold. A 401 with keyValidationFailed unset goes to
			// the error branch instead.
			activity.cancelRequests();
			activity.showKeyValidation(true);
		} else {
			activity.showLoadError();
		}
	}
	
	@Override
	public void onFailure(Call<ArrayList<ContentBlock>> call, Throwable t) {
		if (call.isCanceled()) return;
		LaunchFlags flags = LaunchFlags.getInstance();
		String logMsg = Strings.finishWithError(t, Strings.newBuilder("LoadingBrands onFailure "));
		if (flags.errorLoggingEnabled) Log.e(SplashActivity.TAG, logMsg);
		// Transport failures have no 401 path and always end in showLoadError. They are logged
		// only when error logging is on.
		activity.showLoadError();
	}
}
