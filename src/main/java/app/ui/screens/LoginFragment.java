/*
 * Login tab screen: it collects email and password, validates them locally, then posts them as
 * JSON through the API service and hands the reply to a LoginCallback. The drawer id, post-login
 * action and guest-ordering flag come from arguments or saved state in onCreate and are written
 * back in onSaveInstanceState. The hosting activity must implement FragmentCallbacks, which
 * onAttach enforces and onDetach clears. Forgot-password and guest ordering go through that host,
 * while account creation uses a separately assigned CreateAccountListener. Any pending login call
 * is cancelled in onPause.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.material.snackbar.Snackbar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import app.callbacks.FragmentCallbacks;
import shop.model.CustomerData;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LaunchFlags;
import app.util.FilterUtils;
import app.font.FontManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.Strings;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class LoginFragment
extends Fragment
{
    public static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Handed to the host through setSelectedNavDrawerId each time the view is created.
     */
    public long selectedNavDrawerId;
    public SignInTabsFragment.PostLoginAction actionAfter;
    /**
     * Controls whether the order-as-guest link is shown and clickable.
     */
    public boolean isOrderAsGuestPossible;

    public CoordinatorLayout coordinatorLayout;
    public RelativeLayout parentLayout;
    public TextView enterEmailTitle;
    public EditText emailField;
    public TextView enterPasswordTitle;
    public TextView forgotPasswordTitle;
    public EditText passwordField;
    public Button loginButton;
    public ProgressBar progressBar;
    public TextView newCustomerTitle;
    public TextView orderAsGuestTitle;

    /**
     * The hosting activity, set in onAttach and nulled in onDetach; the click handlers call it
     * without a null check.
     */
    public FragmentCallbacks listener;
    /**
     * Set by whoever creates the fragment and not restored after recreation; while it is null the
     * new-customer link does nothing.
     */
    public CreateAccountListener createAccountListener;

    /**
     * The most recently started login request, kept so onPause can cancel it.
     */
    public Call<CustomerData> loginCall;

    public interface CreateAccountListener
    {
        void onCreateAccount();
    }

    /**
     * Undoes the loading state set in login by hiding the spinner and restoring the button's label
     * and clickability. It acts only while the spinner is not already GONE, so a second call
     * changes nothing.
     */
    public static void hideProgressBar(LoginFragment showFragment, Context context)
    {
        if (showFragment.progressBar != null
                && showFragment.progressBar.getVisibility() != View.GONE) {
            showFragment.progressBar.setVisibility(View.GONE);
            showFragment.loginButton.setText(AppUtils.getString(R.string.log_in));
            showFragment.loginButton.setClickable(true);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try {
            // Casting requireActivity fails fast when the host lacks FragmentCallbacks; the
            // exception is recorded to Crashlytics and rethrown with a message naming the context.
            this.listener = (FragmentCallbacks) requireActivity();
        }
        catch (ClassCastException e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(requireContext().toString() + " must implement " + FragmentCallbacks.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read first; with neither saved state nor arguments the fragment throws,
        // so it must be created with an arguments Bundle.
        if (savedInstanceState != null)
        {
            selectedNavDrawerId = savedInstanceState.getLong("selectedNavDrawerId");
            actionAfter = (SignInTabsFragment.PostLoginAction) savedInstanceState.getSerializable("actionAfter");
            // The key is "isOrderAsAGuestPossible", which differs from the field name. It must
            // match the key written in onSaveInstanceState and the one used by whoever builds the arguments.
            isOrderAsGuestPossible = savedInstanceState.getBoolean("isOrderAsAGuestPossible");
        }
        else if (getArguments() != null)
        {
            selectedNavDrawerId = getArguments().getLong("selectedNavDrawerId");
            actionAfter = (SignInTabsFragment.PostLoginAction) getArguments().getSerializable("actionAfter");
            isOrderAsGuestPossible = getArguments().getBoolean("isOrderAsAGuestPossible");
        }
        else
            throw new IllegalArgumentException("getArguments() == null");

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The listener is set in onAttach and cleared in onDetach. This call assumes the view is created
        // only while attached.
        listener.setSelectedNavDrawerId(selectedNavDrawerId);

        View root = inflater.inflate(R.layout.fragment_tab_login, container, false);
        // The snackbar anchor is looked up in the activity layout, not in this fragment's view, so
        // if the activity lacks fragment_coordinator_layout, coordinatorLayout is null when the
        // no-connection snackbar is shown.
        coordinatorLayout = requireActivity().findViewById(R.id.fragment_coordinator_layout);

        parentLayout = root.findViewById(R.id.parent_layout);
        enterEmailTitle = root.findViewById(R.id.enter_your_email_title);
        emailField = root.findViewById(R.id.email);
        enterPasswordTitle = root.findViewById(R.id.enter_your_password_title);
        forgotPasswordTitle = root.findViewById(R.id.forgot_password_title);
        passwordField = root.findViewById(R.id.password);
        loginButton = root.findViewById(R.id.login);
        progressBar = root.findViewById(R.id.progress_bar);
        newCustomerTitle = root.findViewById(R.id.new_customer_title);
        orderAsGuestTitle = root.findViewById(R.id.order_as_guest_title);

        final Context context = inflater.getContext();

        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));

        final Context validatedContext = inflater.getContext();
        // The titles above the two fields use SEMI_BOLD, and every other view uses REGULAR.
        final FontManager.FontWeight requiredFontWeight = FontManager.FontWeight.SEMI_BOLD;
        final FontManager.FontWeight currentFontWeight = FontManager.FontWeight.REGULAR;

        enterEmailTitle.setText(AppUtils.getString(R.string.enter_your_email));
        emailField.setHint(AppUtils.getString(R.string.example_gmail_com));
        enterPasswordTitle.setText(AppUtils.getString(R.string.enter_your_password));
        passwordField.setHint(AppUtils.getString(R.string.password));
        forgotPasswordTitle.setText(AppUtils.getString(R.string.forgot_password));
        loginButton.setText(AppUtils.getString(R.string.log_in));
        newCustomerTitle.setText(AppUtils.getString(R.string.new_customer_q));
        orderAsGuestTitle.setText(AppUtils.getString(R.string.order_as_a_guest));

        enterEmailTitle.setTypeface(FontManager.getInstance().getTypeface(requiredFontWeight, validatedContext));
        emailField.setTypeface(FontManager.getInstance().getTypeface(currentFontWeight, validatedContext));
        enterPasswordTitle.setTypeface(FontManager.getInstance().getTypeface(requiredFontWeight, validatedContext));
        forgotPasswordTitle.setTypeface(FontManager.getInstance().getTypeface(currentFontWeight, validatedContext));
        passwordField.setTypeface(FontManager.getInstance().getTypeface(currentFontWeight, validatedContext));
        loginButton.setTypeface(FontManager.getInstance().getTypeface(currentFontWeight, validatedContext));
        newCustomerTitle.setTypeface(FontManager.getInstance().getTypeface(currentFontWeight, validatedContext));
        orderAsGuestTitle.setTypeface(FontManager.getInstance().getTypeface(currentFontWeight, validatedContext));

        // The guest link is hidden with GONE rather than INVISIBLE, so it takes no space when
        // guest ordering is off.
        if (isOrderAsGuestPossible) {
            orderAsGuestTitle.setVisibility(View.VISIBLE);
            orderAsGuestTitle.setOnClickListener(v -> listener.onOrderAsGuest());
        } else {
            orderAsGuestTitle.setVisibility(View.GONE);
        }

        forgotPasswordTitle.setOnClickListener(v -> listener.onForgotPassword());
        // Pressing the keyboard's done key on the password field runs the same login path as the
        // button.
        passwordField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(validatedContext, v, actionId, event));
        loginButton.setOnClickListener(v -> login(validatedContext));
        newCustomerTitle.setOnClickListener(v -> {
            if (createAccountListener != null)
                createAccountListener.onCreateAccount();
        });

        return root;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pausing cancels the in-flight request and resets the button, so the screen is ready
        // again on return. loginCall is not cleared after a reply, so this also runs for a call
        // that has already finished.
        if (loginCall != null) {
            loginCall.cancel();
            hideProgressBar(this, getContext());
        }
    }

    /**
     * Writes the same three keys that onCreate reads back, including the isOrderAsAGuestPossible
     * spelling.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putLong("selectedNavDrawerId", selectedNavDrawerId);
        savedInstanceState.putSerializable("actionAfter", actionAfter);
        savedInstanceState.putBoolean("isOrderAsAGuestPossible", isOrderAsGuestPossible);
    }

    /**
     * Validates both fields, then does one of three things: focuses the offending field, shows a
     * no-connection snackbar or sends the request. Each check overwrites focusView, so when
     * several fail the email field, checked last, takes focus. For a field that is both invalid
     * and empty, the required-field error is set afterwards and is the one shown. Example: an
     * empty email with a valid password sets only email errors and focuses the email field.
     */
    public final void login(Context context)
    {
        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        boolean cancel = false;
        View focusView = null;

        // Check for not valid pwd.
        String password = passwordField.getText().toString();
        if (!FilterUtils.isValidPassword(password))
        {
            passwordField.setError(AppUtils.getString(R.string.error_password_invalid));
            focusView = passwordField;
            cancel = true;
        }

        // Check for empty pwd.
        if (TextUtils.isEmpty(passwordField.getText().toString()))
        {
            passwordField.setError(AppUtils.getString(R.string.error_field_required));
            focusView = passwordField;
            cancel = true;
        }

        // Check for a valid email address.
        String email = emailField.getText().toString().trim();
        if (!FilterUtils.isValidEmail(email))
        {
            emailField.setError(AppUtils.getString(R.string.error_email_invalid));
            focusView = emailField;
            cancel = true;
        }

        // Check for empty email address.
        if (Strings.isEmpty(emailField))
        {
            emailField.setError(AppUtils.getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, because each check that sets cancel also
        // sets focusView.
        if (cancel)
            focusView.requestFocus();
        else if (!ApptonizeApplication.connectionChecker.isConnected())
            Strings.showSnackbar(R.string.snackbar_no_connection, coordinatorLayout, Snackbar.LENGTH_LONG);
        else
        {
            final String username = Strings.textOf(emailField);
            final String pwd = passwordField.getText().toString();

            // The spinner replaces the button label and the button is made unclickable, which
            // blocks another tap while a request is pending; the guard skips this when the spinner
            // is already visible.
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                loginButton.setText("");
                loginButton.setClickable(false);
                progressBar.setVisibility(View.VISIBLE);
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("email", username);
                jsonObject.put("password", pwd);
            } catch (JSONException e) {
                // A JSONException is only logged, so the request still goes out with whatever keys
                // were added.
                Strings.logException(e);
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

            // The new call replaces any earlier reference. Only the latest call is cancelled in onPause.
            loginCall = AppUtils.getApiService(false).login(body);
            // LoginCallback receives this fragment and the context to report the result.
            loginCall.enqueue(new LoginCallback(this, context));
        }
    }

    /**
     * Returns false even for the done action, which leaves the event unconsumed so the framework's
     * default handling still runs; other actions are ignored.
     */
    public boolean onEditorAction(Context context, TextView textView, int id, KeyEvent keyEvent)
    {
        if (id == EditorInfo.IME_ACTION_DONE)
        {
            if (LaunchFlags.getInstance().debugEnabled)
                Log.d(TAG, "Keyboard action done clicked!");
            login(context);
            return false;
        }
        return false;
    }
}
