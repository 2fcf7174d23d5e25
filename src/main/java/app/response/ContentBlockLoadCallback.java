/*
 * Fetches the home page content at startup. Unlike the brands and categories steps, it never
 * blocks on failure. Success caches the body under "CONTENT_BLOCK" and marks LOAD_CONTENTBLOCK
 * done. Every outcome except a cancelled call or the 401 key-validation case also marks the step
 * done without caching anything.
 */
package app.response;

import android.util.Log;

import app.ui.Strings;

import shop.model.HomePage;
import app.util.LaunchFlags;

import nl.galnenia.galnenia.app.activity.SplashActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContentBlockLoadCallback implements Callback<HomePage> {
	
	public final SplashActivity activity;
	
	public ContentBlockLoadCallback(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResponse(Call<HomePage> call, Response<HomePage> response) {
		// The step is captured once because both the success and the fallback branches flag it.
		SplashActivity.LoadStep loadItem = SplashActivity.LoadStep.LOAD_CONTENTBLOCK;
		// Cancelled calls return before the step is flagged, so they leave it incomplete.
		if (call.isCanceled()) return;
		LaunchFlags flags = LaunchFlags.getInstance();
		String logMsg = Strings.finishWithResponse(response, Strings.newBuilder("LoadingContentBlock onResponse, isSuccessful = "));
		if (flags.debugLoggingEnabled) Log.d(SplashActivity.TAG, logMsg);
		if (response.isSuccessful() && response.body() != null) {
			app.cache.CacheManager.save("CONTENT_BLOCK", response.body());
			SplashActivity.setFlagStatus(activity, loadItem, true);
		} else if (response.code() == 401 && activity.keyValidationFailed) {
			// A 401 with keyValidationFailed set is the only outcome that stops startup here, by
			// cancelling requests and prompting for the key.
			activity.cancelRequests();
			activity.showKeyValidation(true);
		} else {
			// Error responses, including a null body, still complete the step, so startup
			// continues with nothing cached for this key.
			SplashActivity.setFlagStatus(activity, loadItem, true);
		}
	}
	
	@Override
	public void onFailure(Call<HomePage> call, Throwable t) {
		if (call.isCanceled()) return;
		LaunchFlags flags = LaunchFlags.getInstance();
		String logMsg = Strings.finishWithError(t, Strings.newBuilder("LoadingContentBlock onFailure "));
		if (flags.errorLoggingEnabled) Log.e(SplashActivity.TAG, logMsg);
		// A network failure also completes the step after optional error logging, matching the
		// error-response branch.
		SplashActivity.setFlagStatus(activity, SplashActivity.LoadStep.LOAD_CONTENTBLOCK, true);
	}
}
