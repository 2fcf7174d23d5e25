/*
 * Loads the category list during splash startup. A successful, non-null body is cached under
 * "CATEGORY_VALUES" and LOAD_CATEGORIES is flagged done. A 401 while keyValidationFailed is set
 * cancels outstanding requests and opens key validation, and anything else reports a load error.
 */
package app.response;

import android.util.Log;

import app.ui.Strings;

import java.util.ArrayList;

import shop.model.CatalogData;
import app.util.LaunchFlags;
import app.cache.CacheManager;

import nl.galnenia.galnenia.app.activity.SplashActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoriesLoadCallback implements Callback<ArrayList<CatalogData.Category>> {
	
	public final SplashActivity activity;
	
	public CategoriesLoadCallback(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResponse(Call<ArrayList<CatalogData.Category>> call, Response<ArrayList<CatalogData.Category>> response) {
		// The isCanceled guard comes first so a cancelled call logs nothing and leaves the
		// activity's state untouched.
		if (call.isCanceled()) return;
		LaunchFlags flags = LaunchFlags.getInstance();
		String logMsg = Strings.finishWithResponse(response, Strings.newBuilder("LoadingCategories onResponse, isSuccessful = "));
		if (flags.debugLoggingEnabled) Log.d(SplashActivity.TAG, logMsg);
		// A null body counts as a failure even with a 2xx status, so the step stays unmarked.
		if (response.isSuccessful() && response.body() != null) {
			CacheManager.saveList("CATEGORY_VALUES", response.body());
			SplashActivity.setFlagStatus(activity, SplashActivity.LoadStep.LOAD_CATEGORIES, true);
		} else if (response.code() == 401 && activity.keyValidationFailed) {
			// This branch needs both a 401 and keyValidationFailed already set on the activity.
			// Otherwise a 401 is treated like any other error.
			activity.cancelRequests();
			activity.showKeyValidation(true);
		} else {
			activity.showLoadError();
		}
	}
	
	@Override
	public void onFailure(Call<ArrayList<CatalogData.Category>> call, Throwable t) {
		if (call.isCanceled()) return;
		LaunchFlags flags = LaunchFlags.getInstance();
		String logMsg = Strings.finishWithError(t, Strings.newBuilder("LoadingCategories onFailure "));
		if (flags.errorLoggingEnabled) Log.e(SplashActivity.TAG, logMsg);
		// No response code exists here, so a network failure always shows the load error.
		activity.showLoadError();
	}
}
