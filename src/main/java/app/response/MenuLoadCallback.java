/*
 * Loads the menu items at startup and treats the step as optional. A successful, non-null body is
 * cached under "MENU_ITEMS" and LOAD_MENU is marked done. Error responses and network failures
 * mark the step done too, without caching anything. A 401 with keyValidationFailed set is the one
 * outcome that halts startup, by cancelling requests and showing key validation.
 */
package app.response;

import android.util.Log;

import app.ui.Strings;

import java.util.ArrayList;

import shop.model.MenuItem2;
import app.util.LaunchFlags;
import app.cache.CacheManager;

import nl.galnenia.galnenia.app.activity.SplashActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuLoadCallback implements Callback<ArrayList<MenuItem2>> {
	
	public final SplashActivity activity;
	
	public MenuLoadCallback(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResponse(Call<ArrayList<MenuItem2>> call, Response<ArrayList<MenuItem2>> response) {
		// The step is held in a local because two branches mark it.
		SplashActivity.LoadStep loadItem = SplashActivity.LoadStep.LOAD_MENU;
		// Returning early on cancellation leaves LOAD_MENU unmarked.
		if (call.isCanceled()) return;
		LaunchFlags flags = LaunchFlags.getInstance();
		String logMsg = Strings.finishWithResponse(response, Strings.newBuilder("LoadingMenu onResponse, isSuccessful = "));
		if (flags.debugLoggingEnabled) Log.d(SplashActivity.TAG, logMsg);
		if (response.isSuccessful() && response.body() != null) {
			CacheManager.saveList("MENU_ITEMS", response.body());
			// Marked only after the list is saved, so completion on this path implies a cached
			// menu.
			SplashActivity.setFlagStatus(activity, loadItem, true);
		} else if (response.code() == 401 && activity.keyValidationFailed) {
			activity.cancelRequests();
			activity.showKeyValidation(true);
		} else {
			// A non-401 error or a null body still completes the step, so a missing menu does not
			// stop startup.
			SplashActivity.setFlagStatus(activity, loadItem, true);
		}
	}
	
	@Override
	public void onFailure(Call<ArrayList<MenuItem2>> call, Throwable t) {
		if (call.isCanceled()) return;
		LaunchFlags flags = LaunchFlags.getInstance();
		String logMsg = Strings.finishWithError(t, Strings.newBuilder("LoadingMenu onFailure "));
		if (flags.errorLoggingEnabled) Log.e(SplashActivity.TAG, logMsg);
		// A network failure completes the step the same way as an error response.
		SplashActivity.setFlagStatus(activity, SplashActivity.LoadStep.LOAD_MENU, true);
	}
}
