/*
 * Loads page settings during splash startup. A successful, non-null body is stored under
 * "CUSTOM_CONTENT" and LOAD_CUSTOM_CONTENT is marked done. A 401 with keyValidationFailed set
 * cancels requests and shows key validation. All other responses and failures call showLoadError,
 * so this step must succeed for startup to complete.
 */
package app.response;

import android.util.Log;

import app.ui.Strings;

import shop.model.PageSettings;
import app.util.LaunchFlags;
import app.cache.CacheManager;

import nl.galnenia.galnenia.app.activity.SplashActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomContentLoadCallback implements Callback<PageSettings> {
	
	public final SplashActivity activity;
	
	public CustomContentLoadCallback(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResponse(Call<PageSettings> call, Response<PageSettings> response) {
		// Checked before anything else so a cancelled request has no effect on the activity.
		if (call.isCanceled()) return;
		LaunchFlags flags = LaunchFlags.getInstance();
		String logMsg = Strings.finishWithResponse(response, Strings.newBuilder("LoadingCustomContent onResponse, isSuccessful = "));
		if (flags.debugLoggingEnabled) Log.d(SplashActivity.TAG, logMsg);
		// Both a success status and a non-null body are required before caching.
		if (response.isSuccessful() && response.body() != null) {
			CacheManager.save("CUSTOM_CONTENT", response.body());
			SplashActivity.setFlagStatus(activity, SplashActivity.LoadStep.LOAD_CUSTOM_CONTENT, true);
		} else if (response.code() == 401 && activity.keyValidationFailed) {
			// Only a 401 combined with a set keyValidationFailed flag leads here. Any other 401
			// shows the load error.
			activity.cancelRequests();
			activity.showKeyValidation(true);
		} else {
			activity.showLoadError();
		}
	}
	
	@Override
	public void onFailure(Call<PageSettings> call, Throwable t) {
		if (call.isCanceled()) return;
		LaunchFlags flags = LaunchFlags.getInstance();
		String logMsg = Strings.finishWithError(t, Strings.newBuilder("LoadingCustomContent onFailure "));
		if (flags.errorLoggingEnabled) Log.e(SplashActivity.TAG, logMsg);
		// A failed transport is fatal to this step, like an error response.
		activity.showLoadError();
	}
}
