/*
 * Shows a dialog where the user types a demo API key, optionally prefixed by an environment name,
 * and starts the host on that environment's base URL. The entered key is stored in GuestPrefs, and
 * a key that differs from the stored one first wipes all stored preferences and the local
 * database. The validation-failed flag arrives in the arguments bundle and survives recreation
 * through the saved state; when set, the key field shows an error and takes focus. A first back
 * press arms an exit for two seconds, and a second press within that window asks the host to exit.
 */
package app.ui.screens;

import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.callbacks.KeyValidationListener;
import app.font.FontManager;
import app.util.AppUtils;
import app.util.GuestPrefs;
import app.util.LaunchFlags;

import nl.galnenia.galnenia.R;

/**
 * Dialog for entering a demo API key, which selects the API environment and base URL.
 */
public class ApiKeyDialog extends DialogFragment {
    public static final String TAG = ApiKeyDialog.class.getSimpleName();

    public TextView demoKeyTitleView;
    public EditText demoKeyField;
    public Button activateButton;
    public TextView titleView;
    public TextView descriptionView;
    /**
     * Set by the first back press and reset to false two seconds later; a back press while it is
     * true exits, provided a host is set.
     */
    public boolean exitPending = false;
    /**
     * Read from the arguments or the saved state; when true, the key field opens with the
     * invalid-key error and takes focus.
     */
    public boolean keyValidationFailed;
    /**
     * Receives the base URL and key, and the exit request. While it is null, activation does
     * nothing and back presses only show the toast.
     */
    public KeyValidationListener host;

    /**
     * Maps the prefix typed before the key to a base URL. PRODUCTION has an empty prefix that a
     * non-empty first part can never equal, so it is the fallback when no prefix matches.
     */
    public enum ApiEnvironment {
        MKDEV("mkdev", "http://mkdev.backend.example/"),
        ACCEPT("acc", "https://accept.backend.example/"),
        PRODUCTION("", "https://api.backend.example/");

        public String prefix;
        public String baseUrl;

        ApiEnvironment(String prefix, String baseUrl) {
            this.prefix = prefix;
            this.baseUrl = baseUrl;
        }
    }

    /**
     * Fills the views found in onCreateView, so it must run after those lookups; the key field
     * starts with the stored key, or empty on first use.
     */
    void afterViews(Context context) {
        // Init custom fonts
        FontManager fontManager = FontManager.getInstance();

        // Set text from strings resources
        activateButton.setText(AppUtils.getLocalizedString(context, R.string.activate));
        descriptionView.setText(AppUtils.getLocalizedString(context, R.string.api_key_description));
        titleView.setText(AppUtils.getLocalizedString(context, R.string.apptonize_demo_app));
        demoKeyTitleView.setText(AppUtils.getLocalizedString(context, R.string.enter_demo_key));
        demoKeyField.setHint(AppUtils.getLocalizedString(context, R.string.key));
        demoKeyField.setText(GuestPrefs.getInstance().getString2(context, "demo_api_key", ""));

        // Show errors
        if (keyValidationFailed) {
            demoKeyField.setError(AppUtils.getLocalizedString(context, R.string.api_key_invalid));
            demoKeyField.requestFocus();
        }

        // Set custom fonts
        titleView.setTypeface(fontManager.getTypeface(FontManager.FontWeight.BOLD, context));
        demoKeyTitleView.setTypeface(fontManager.getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
        demoKeyField.setTypeface(fontManager.getTypeface(FontManager.FontWeight.REGULAR, context));
        activateButton.setTypeface(fontManager.getTypeface(FontManager.FontWeight.REGULAR, context));
        descriptionView.setTypeface(fontManager.getTypeface(FontManager.FontWeight.REGULAR, context));

        // Both the keyboard Done action and the button send the trimmed field text to
        // saveKeyAndLaunch.
        demoKeyField.setOnEditorActionListener((v, actionId, event) ->
                onDemoKeyEditorAction(context, v, actionId, event));
        activateButton.setOnClickListener(view ->
                saveKeyAndLaunch(context, demoKeyField.getText().toString().trim()));
    }

    /**
     * Only IME_ACTION_DONE saves; returning false leaves the event unconsumed, so the keyboard's
     * default handling still runs.
     */
    public boolean onDemoKeyEditorAction(Context context, TextView textView, int actionId, KeyEvent key) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (LaunchFlags.getInstance().debugLoggingEnabled)
                Log.d(TAG, "Keyboard action done clicked!");
            saveKeyAndLaunch(context, demoKeyField.getText().toString().trim());
        }
        return false;
    }

    public final void saveKeyAndLaunch(Context context, String enteredKey) {
        if (host != null) {
            String oldApiKey = GuestPrefs.getInstance().getString2(context, "demo_api_key", "");
            // The comparison ignores case, so "ACC-abc" after "acc-abc" keeps the stored data,
            // while "acc-xyz" clears it.
            if (!oldApiKey.equalsIgnoreCase(enteredKey)) {
                // Key changed: clear the stored preferences and the local database
                synchronized (GuestPrefs.getInstance()) {
                    // The clear has to happen before the new key is written below; in the other
                    // order it would erase the key just saved.
                    GuestPrefs.getInstance().getPreferences(context).edit().clear().apply();
                }
                context.deleteDatabase("enterprise_db");
            }

            // Store the entered key
            GuestPrefs.getInstance().putString2(context, "demo_api_key", enteredKey);
            launchWithKey(host, enteredKey);
            dismiss();
        }
    }

    /** Starts the host on the environment and the key that an entered (or stored) key names. */
    public static void launchWithKey(KeyValidationListener host, String enteredKey) {
        ApiEnvironment apiEnvironment = ApiEnvironment.PRODUCTION;
        StringBuilder actualApiKey = new StringBuilder();

        // An optional environment prefix precedes the actual key, separated by '-'
        String[] split = enteredKey.trim().replaceAll("\\s+", "").split("-");
        // An empty key, or one starting with '-', leaves split[0] empty, so the host gets
        // PRODUCTION with an empty key.
        if (split.length != 0 && !split[0].trim().isEmpty()) {
            for (ApiEnvironment environment : ApiEnvironment.values()) {
                if (split[0].equalsIgnoreCase(environment.prefix)) {
                    apiEnvironment = environment;
                    break;
                }
            }
            // A matched prefix drops the first part and the remaining parts are rejoined with '-'.
            // ["acc","ab","12"] gives ACCEPT with "ab-12", while ["xyz","ab"] matches nothing and
            // stays on PRODUCTION with "xyz-ab".
            for (int i = apiEnvironment == ApiEnvironment.PRODUCTION ? 0 : 1; i < split.length; i++) {
                actualApiKey.append(actualApiKey.length() != 0 ? "-" : "").append(split[i]);
            }
        }
        host.launchMainActivityWithChosenBaseUrl(
                apiEnvironment.baseUrl, actualApiKey.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved state wins over the arguments and no exit is pending. With
        // neither bundle present, creation fails.
        if (savedInstanceState != null) {
            keyValidationFailed = savedInstanceState.getBoolean("isKeyValidationFailed");
            exitPending = false;
        } else {
            Bundle args = getArguments();
            if (args != null) {
                keyValidationFailed = args.getBoolean("isKeyValidationFailed");
            } else {
                throw new IllegalArgumentException("getArguments() == null");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dialog_api_picker, container, false);
        titleView = root.findViewById(R.id.title);
        demoKeyTitleView = root.findViewById(R.id.demo_key_title);
        demoKeyField = root.findViewById(R.id.demo_key);
        activateButton = root.findViewById(R.id.activate);
        descriptionView = root.findViewById(R.id.description);
        // The inflater's context is used for strings, fonts, preferences and the later database
        // deletion.
        afterViews(inflater.getContext());

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isKeyValidationFailed", keyValidationFailed);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (exitPending && host != null) {
                    host.exitApp();
                    super.onBackPressed();
                } else {
                    exitPending = true;
                    Toast.makeText(requireContext(),
                            AppUtils.getString(R.string.click_back_to_exit),
                            Toast.LENGTH_SHORT).show();
                    // A no-argument Handler posts to the current thread's looper, so the flag
                    // resets on the UI thread after 2000 ms.
                    new Handler().postDelayed(() -> exitPending = false, 2000); // 2 sec
                }
            }
        };
        // Drops the window title bar, since the layout supplies its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

}
