package nl.galnenia.galnenia.app.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Map;

import app.callbacks.KeyValidationListener;
import app.font.FontManager;
import app.response.BrandsLoadCallback;
import app.response.CategoriesLoadCallback;
import app.response.ContentBlockLoadCallback;
import app.response.CountriesCallback;
import app.response.CountryByIpCallback;
import app.response.CustomContentLoadCallback;
import app.response.MenuLoadCallback;
import app.response.SettingsLoadCallback;
import app.response.SplashLoadStateMap;
import app.response.StepStateMap;
import app.shopping.api.ApiConfig;
import app.shopping.api.ShopApi;
import app.ui.screens.ApiKeyDialog;
import app.util.AppUtils;
import app.util.GuestPrefs;

import nl.galnenia.galnenia.R;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The launcher. Without a stored demo key it asks for one; with a key it loads the settings, menu,
 * content blocks, custom content, categories, brands, countries and the country by IP into the
 * cache, and the settings callback loads the fonts. When every step and font slot is done it starts
 * MainActivity with this intent's extras and data (push extras, deep link).
 */
public class SplashActivity extends AppCompatActivity implements KeyValidationListener {

    public static final String TAG = SplashActivity.class.getSimpleName();

    public enum LoadStep {
        LOAD_MENU,
        LOAD_CONTENTBLOCK,
        LOAD_CUSTOM_CONTENT,
        LOAD_CATEGORIES,
        LOAD_BRANDS,
        LOAD_COUNTRIES,
        LOAD_SETTINGS,
        GET_COUNTRY_BY_IP
    }

    /**
     * Any entry still false holds back MainActivity (see startMainActivityWhenLoaded).
     */
    public Map<LoadStep, Boolean> loadStates = new SplashLoadStateMap(this);
    public Map<FontManager.FontSlot, Boolean> fontStates = new StepStateMap(this);
    /** The app runs on a demo key: a 401 on a load brings the key dialog back, for a stored key as for one just chosen. */
    public boolean keyValidationFailed = true;
    /**
     * Every enqueued call is kept so cancelRequests can stop it on retry, on a load error and on
     * destroy.
     */
    public final ArrayList<Call<?>> calls = new ArrayList<>();
    public AlertDialog errorDialog;

    /**
     * Every report, done or not, checks again whether MainActivity can start.
     */
    public static void setFlagStatus(SplashActivity activity, LoadStep step, boolean done) {
        activity.loadStates.put(step, done);
        activity.startMainActivityWhenLoaded();
    }

    public static void setLoadStatus(SplashActivity activity, LoadStep step, boolean done) {
        setFlagStatus(activity, step, done);
    }

    /**
     * A font slot counts as done as soon as any result arrives for it.
     */
    public static void onFontResult(FontManager.FontSlot slot, SplashActivity activity) {
        activity.fontStates.put(slot, true);
        activity.startMainActivityWhenLoaded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The restored dialog carries on its own flow. Starting a second dialog or load here would
        // duplicate it.
        if (getSupportFragmentManager().findFragmentByTag(ApiKeyDialog.TAG) != null) {
            return; // the key dialog came back with a recreated activity
        }
        String key = GuestPrefs.getInstance().getString2(this, "demo_api_key", "");
        // A blank or whitespace-only key asks for a key. The false flag means no validation has
        // failed yet.
        if (key.trim().isEmpty()) {
            showKeyValidation(false);
            return;
        }
        ApiKeyDialog.launchWithKey(this, key);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ApiKeyDialog) {
            ((ApiKeyDialog) fragment).host = this;
        }
    }

    /** The setting shop.baseUrl, when given, wins over the environment's base URL (AppUtils.setBaseUrl). */
    @Override
    public void launchMainActivityWithChosenBaseUrl(String baseUrl, String apiKey) {
        // The URL and key are both set before loadData, so the requests it sends use them.
        AppUtils.setBaseUrl(baseUrl);
        ApiConfig.apiKey[0] = apiKey;
        loadData();
    }

    @Override
    public void exitApp() {
        finish();
    }

    public final void loadData() {
        // Earlier calls are stopped and both state maps replaced, so a retry counts every step
        // afresh.
        cancelRequests();
        loadStates = new SplashLoadStateMap(this);
        fontStates = new StepStateMap(this);
        ShopApi api = AppUtils.getApi(false);
        enqueue(api.getSettings("4.37"), new SettingsLoadCallback(this));
        enqueue(api.getMenu(), new MenuLoadCallback(this));
        enqueue(api.getContentBlock(), new ContentBlockLoadCallback(this));
        enqueue(api.getCustomContent(), new CustomContentLoadCallback(this));
        enqueue(api.getProductCategories(), new CategoriesLoadCallback(this));
        enqueue(api.getBrands(), new BrandsLoadCallback(this));
        enqueue(api.getCountries(), new CountriesCallback(this));
        // The country comes from a separate JSON service, asking only for these fields in the
        // device language.
        enqueue(AppUtils.createJsonApi().fetchJson("status,country,countryCode,city", AppUtils.getLocale().getLanguage()),
                new CountryByIpCallback(this));
    }

    public final <T> void enqueue(Call<T> call, Callback<T> callback) {
        // The call is recorded before it is enqueued, so cancelRequests always reaches it.
        calls.add(call);
        call.enqueue(callback);
    }

    public final void cancelRequests() {
        for (Call<?> call : calls) {
            call.cancel();
        }
        // The list is cleared so cancelled calls do not pile up over retries.
        calls.clear();
    }

    public final void startMainActivityWhenLoaded() {
        // isFinishing stops a late report, after MainActivity has started, from starting it a
        // second time.
        if (isFinishing() || loadStates.containsValue(false) || fontStates.containsValue(false)) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        // Extras are copied only when present. The data is copied even when null.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
    }

    public void showKeyValidation(boolean failed) {
        ApiKeyDialog dialog = new ApiKeyDialog();
        Bundle args = new Bundle();
        args.putBoolean("isKeyValidationFailed", failed);
        dialog.setArguments(args);
        // The dialog cannot be cancelled, so it can be left only through its own actions.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), ApiKeyDialog.TAG);
    }

    public void showLoadError() {
        cancelRequests();
        // Several failing steps can call this. Only the first one shows a dialog, and later calls
        // return here.
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }
        // Close ends the splash. Retry runs loadData again, which cancels the remaining calls and
        // resets the states.
        errorDialog = AppUtils.showDialog(this, text(R.string.error_loading_data_title), text(R.string.error_loading_data_text),
                text(R.string.alert_dialog_close), (dialog, which) -> finish(),
                text(R.string.alert_dialog_retry), (dialog, which) -> loadData());
        errorDialog.show();
    }

    /** The server's text for a string, or the app's own before the settings are loaded. */
    public final String text(int res) {
        String text = AppUtils.getString(res);
        // An empty server text, not a null one, falls back to the app's own resource.
        return text.isEmpty() ? getString(res) : text;
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled together with the activity.
        cancelRequests();
        super.onDestroy();
    }
}
