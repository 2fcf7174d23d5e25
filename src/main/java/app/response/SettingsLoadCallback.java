/*
 * Applies the startup app configuration and then starts the work that depends on it. On success
 * the config is stored and the update-warning preferences are adjusted. Facebook analytics and
 * Zendesk chat are initialized when their keys are non-blank, and a notification channel is
 * created on API 26 and above. One downloadable-font request is then issued per weight for each
 * font slot whose family is supported, and only after that is LOAD_SETTINGS marked done. A 401
 * with keyValidationFailed set switches to key validation, and every other outcome calls
 * showLoadError.
 */
package app.response;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import app.ui.Strings;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import app.util.LaunchFlags;
import shop.model.AppConfig;
import app.util.GuestPrefs;
import app.util.AppUtils;
import app.font.FontManager;
import app.font.TypefaceCallback;
import app.font.FontRequestState;
import app.font.TypefaceMap;
import app.util.FilterUtils;

import nl.galnenia.galnenia.R;
import nl.galnenia.galnenia.app.activity.SplashActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zendesk.chat.Chat;

public class SettingsLoadCallback implements Callback<AppConfig> {
	
	public final SplashActivity activity;
	
	public SettingsLoadCallback(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResponse(Call<AppConfig> call, Response<AppConfig> response) {
		if (call.isCanceled()) return;
		LaunchFlags flags = LaunchFlags.getInstance();
		String logMsg = Strings.finishWithResponse(response, Strings.newBuilder("LoadingSettings onResponse, isSuccessful = "));
		if (flags.debugLoggingEnabled) Log.d(SplashActivity.TAG, logMsg);
		if (response.isSuccessful() && response.body() != null) {
			// The steps below read the config back through AppUtils.getAppConfig() after this
			// store.
			AppUtils.storeAppConfig(response.body());
			SplashActivity activity = this.activity;
			// bestEffort is shared across the font loop. Each weight sets it to TRUE before
			// building its query and resets it to null after the request, so every query carries
			// the besteffort parameter.
			Boolean bestEffort = null;
			// The shown-warning flag is cleared on every successful settings load.
			GuestPrefs.getInstance().remove(activity, "update_warning_shown");
			// Reset the ignored flag when this build is newer than the last warned version
			Float fallback = 0.0F;
			// Both sides use the same 0.0 fallback. The ignored flag is removed only when the
			// build's own version literal is strictly greater than the stored one.
			if (FilterUtils.parseFloat("4.37", fallback) > FilterUtils.parseFloat(GuestPrefs.getInstance().getString(activity, "update_warning_last_version", null), fallback)) {
				GuestPrefs.getInstance().remove(activity, "update_warning_ignored");
			}
			// Initialize Facebook analytics when a key is configured
			if (!AppUtils.getAppConfig().getGeneral().getFacebookAnalyticsKey().trim().isEmpty()) {
				// Reached only when the key has non-whitespace characters. The untrimmed key is
				// what gets passed on.
				FacebookSdk.setApplicationId(AppUtils.getAppConfig().getGeneral().getFacebookAnalyticsKey());
				FacebookSdk.sdkInitialize(activity.getApplicationContext());
				FacebookSdk.setAutoInitEnabled(true);
				FacebookSdk.setAutoLogAppEventsEnabled(true);
				FacebookSdk.setAdvertiserIDCollectionEnabled(true);
				AppEventsLogger.activateApp(activity.getApplication());
			}
			// The key must be non-blank under the same rule as the Facebook key. Chat is then
			// initialized with the activity and its package name.
			if (!AppUtils.getAppConfig().getGeneral().getZendeskApiKey().trim().isEmpty()) {
				Chat.INSTANCE.init(activity, AppUtils.getAppConfig().getGeneral().getZendeskApiKey(), activity.getPackageName());
			}
			// Notification channels exist only from API 26. The importance argument 3 is
			// NotificationManager.IMPORTANCE_DEFAULT.
			if (Build.VERSION.SDK_INT >= 26) {
				String channelId = AppUtils.getString(activity, R.string.default_notification_channel_id);
				String channelName = AppUtils.getString(activity, R.string.channel_name);
				NotificationChannel channel = new NotificationChannel(channelId, channelName, 3);
				activity.getSystemService(NotificationManager.class).createNotificationChannel(channel);
			}
			// The three slots named here are reset to FALSE before the loop issues any request or
			// reports any result.
			activity.fontStates.put(FontManager.FontSlot.FIRST, Boolean.FALSE);
			activity.fontStates.put(FontManager.FontSlot.SECOND, Boolean.FALSE);
			activity.fontStates.put(FontManager.FontSlot.THIRD, Boolean.FALSE);
			// Request every weight of each supported font family from the Google Fonts provider
			FontManager.FontSlot[] slots = FontManager.FontSlot.values();
			for (FontManager.FontSlot slot : slots) {
				// Each slot gets its own FontManager and SplashStepListener, so handler,
				// requestState and finished are kept per slot.
				FontManager manager = new FontManager(activity, new SplashStepListener(activity, slot));
				String familyName = TypefaceMap.familyName(slot);
				// A slot with no family name, or with a family outside supportedFamilies, requests
				// nothing and reports its result at once through the else branch.
				if (familyName != null && manager.supportedFamilies.indexOf(familyName) >= 0) {
					// Request state is reset before the first weight of the slot is requested.
					manager.requestState = new FontRequestState(manager);
					manager.finished = false;
					FontManager.FontWeight[] weights = FontManager.FontWeight.values();
					for (FontManager.FontWeight weight : weights) {
						Context context = manager.context;
						Integer weightValue = weight.value;
						Boolean requested = Boolean.TRUE;
						Integer checkedWeight;
						// A null weight value omits the weight parameter. A non-null value must
						// lie in 1..999, or onResponse throws IllegalArgumentException before
						// LOAD_SETTINGS is marked.
						if (weightValue != null) {
							int intValue = weightValue;
							if (intValue <= 0 || intValue >= 1000) {
								throw new IllegalArgumentException("Weight must be between 0 and 1000 (exclusive)");
							}
							checkedWeight = intValue;
						} else {
							checkedWeight = null;
						}
						if (requested != null) {
							bestEffort = Boolean.TRUE;
						}
						String query;
						// requested is always TRUE, so bestEffort was just set and this plain-name
						// branch is not taken. For a weight of 400 the builder gets "&weight=400"
						// and then "&besteffort=true" appended.
						if (checkedWeight == null && bestEffort == null) {
							query = familyName;
						} else {
							StringBuilder builder = Strings.joinToBuilder("name=", familyName);
							if (checkedWeight != null) {
								builder.append("&weight=");
								builder.append(checkedWeight);
							}
							if (bestEffort != null) {
								builder.append("&besteffort=");
								builder.append(bestEffort);
							}
							query = builder.toString();
						}
						LaunchFlags queryFlags = LaunchFlags.getInstance();
						String queryMsg = Strings.concat("Requesting a font. Query: ", query);
						if (queryFlags.debugLoggingEnabled) Log.d("c", queryMsg);
						// The authority and package are those of the Google Play services font
						// provider. The certificate array lets the system verify that provider.
						FontRequest request = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query,
								R.array.com_google_android_gms_fonts_certs);
						TypefaceCallback callback = new TypefaceCallback(manager, weight);
						// The "fonts" HandlerThread is started on the slot's first weight and
						// reused for its remaining weights.
						if (manager.handler == null) {
							HandlerThread thread = new HandlerThread("fonts");
							thread.start();
							manager.handler = new Handler(thread.getLooper());
						}
						FontsContractCompat.requestFont(context, request, callback, manager.handler);
						// Cleared so the next weight sets it afresh.
						bestEffort = null;
					}
				} else {
					// The cast holds because this manager was built with a SplashStepListener a
					// few lines above.
					SplashStepListener listener = (SplashStepListener) manager.listener;
					SplashActivity.onFontResult(listener.step, listener.activity);
				}
				// Cleared after each slot as well, including slots with an unsupported family.
				bestEffort = null;
			}
			// This flag is set once the font requests are issued, not when the fonts arrive. Font
			// outcomes are reported separately through each slot's listener.
			SplashActivity.setFlagStatus(this.activity, SplashActivity.LoadStep.LOAD_SETTINGS, true);
		} else if (response.code() == 401 && activity.keyValidationFailed) {
			activity.cancelRequests();
			activity.showKeyValidation(true);
		} else {
			activity.showLoadError();
		}
	}
	
	@Override
	public void onFailure(Call<AppConfig> call, Throwable t) {
		if (call.isCanceled()) return;
		LaunchFlags flags = LaunchFlags.getInstance();
		String logMsg = Strings.finishWithError(t, Strings.newBuilder("LoadingSettings onFailure "));
		if (flags.errorLoggingEnabled) Log.e(SplashActivity.TAG, logMsg);
		// A network failure always shows the load error, so settings are required for startup.
		activity.showLoadError();
	}
}
