/*
 * Shows a form where the user enters an email address and requests a password reset from the API.
 * The host context must implement ForgotPasswordListener, which is told when the screen is shown
 * and handles back navigation. Pressing the reset button or Done on the keyboard validates the
 * address and checks the network. It then swaps the button label for a spinner and enqueues a JSON
 * request whose response goes to ResetPasswordCallback. The pending call is kept so that onPause
 * can cancel it.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.material.snackbar.Snackbar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.Strings;

import app.callbacks.ForgotPasswordListener;
import app.font.FontManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LaunchFlags;
import app.util.FilterUtils;

import retrofit2.Call;

import shop.model.Message;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment used for creating a reset password request and shipping it to the API
 */
@SuppressWarnings("ConstantConditions")
public class ForgotPasswordFragment extends Fragment {
    public static final String TAG = ForgotPasswordFragment.class.getSimpleName();

    public RelativeLayout parentLayout;
    public ImageButton backButton;

    public TextView titleView;
    public TextView actionTitleView;
    public TextView descriptionView;
    public TextView emailTitleView;
    public EditText emailField;
    public Button resetButton;
    public ProgressBar progressBar;

    public CoordinatorLayout coordinatorLayout;
    public ForgotPasswordListener callbacks;

    /**
     * Holds the most recent reset request; each send replaces it, and onPause cancels it.
     */
    public Call<Message> pendingCall;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host context does not implement the listener, the cast failure is recorded in
        // Crashlytics and rethrown with a message naming the required interface.
        try {
            callbacks = (ForgotPasswordListener) requireContext();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(requireContext().toString() +
                    " must implement " + ForgotPasswordListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Relies on onAttach having set callbacks; onDetach clears it again, so it is only valid
        // while attached.
        callbacks.onForgotPasswordShown();
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        // The coordinator is looked up in the activity, not in this fragment's view, and is the
        // anchor for the offline snackbar.
        coordinatorLayout = requireActivity().findViewById(R.id.fragment_coordinator_layout);
        parentLayout = rootView.findViewById(R.id.parent_layout);
        backButton = rootView.findViewById(R.id.icon1);

        titleView = rootView.findViewById(R.id.toolbar_title);
        actionTitleView = rootView.findViewById(R.id.action_title);
        descriptionView = rootView.findViewById(R.id.description);
        emailTitleView = rootView.findViewById(R.id.email_title);
        emailField = rootView.findViewById(R.id.email);
        resetButton = rootView.findViewById(R.id.reset_password);
        progressBar = rootView.findViewById(R.id.progress_bar);

        // Get components
        Context context = inflater.getContext();
        FontManager fontManager = FontManager.getInstance();

        // Set background color
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));

        backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
        titleView.setText(AppUtils.getString(R.string.request_password));
        actionTitleView.setText(AppUtils.getString(R.string.toolbar_next_button));
        emailField.setHint(AppUtils.getString(R.string.example_gmail_com));
        emailTitleView.setText(AppUtils.getString(R.string.email_address));
        descriptionView.setText(AppUtils.getString(R.string.send_reset_description));
        resetButton.setText(AppUtils.getString(R.string.reset_password));

        // The toolbar's action title is given text and a font below but stays hidden on this
        // screen.
        actionTitleView.setVisibility(View.GONE);

        // Set custom font
        titleView.setTypeface(fontManager.getTypeface(FontManager.FontWeight.BOLD, context));
        actionTitleView.setTypeface(fontManager.getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
        descriptionView.setTypeface(fontManager.getTypeface(FontManager.FontWeight.REGULAR, context));
        emailTitleView.setTypeface(fontManager.getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
        emailField.setTypeface(fontManager.getTypeface(FontManager.FontWeight.REGULAR, context));
        resetButton.setTypeface(fontManager.getTypeface(FontManager.FontWeight.REGULAR, context));

        // Set listeners
        backButton.setOnClickListener(v -> {
            callbacks.navigateBack();
        });

        // Done on the keyboard takes the same path as tapping the reset button.
        emailField.setOnEditorActionListener((textView, actionId, keyEvent) ->
                onEmailEditorAction(context, textView, actionId, keyEvent));

        resetButton.setOnClickListener((v) -> requestPasswordReset(context));

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Only IME_ACTION_DONE starts the request; returning false leaves the keyboard's default Done
     * handling in place.
     */
    public boolean onEmailEditorAction(Context context, TextView textView, int actionId, KeyEvent key) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (LaunchFlags.getInstance().debugLoggingEnabled)
                Log.d(TAG, "Keyboard action done clicked!");
            requestPasswordReset(context);
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The call is cancelled when the screen pauses; it is null until the first request is
        // sent.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
    }

    /**
     * Validates entered email adress and sends a password reset request to the API
     *
     * @param context the context to build dialogs/use components
     */
    public final void requestPasswordReset(Context context) {
        // Reset errors.
        emailField.setError(null);

        // Both checks run in order. For an empty field the required-field message is set last, so
        // it replaces any format error.
        boolean cancel = false;
        View focusView = null;

        if (!FilterUtils.isValidEmail(
                emailField.getText().toString().trim())) {
            emailField.setError(AppUtils.getString(R.string.error_email_invalid));
            focusView = emailField;
            cancel = true;
        }

        // The email address is required.
        if (Strings.isTextEmpty(emailField)) {
            emailField.setError(AppUtils.getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        }

        // A failed check only focuses the field. An offline device only shows a snackbar, and the
        // button and spinner are left unchanged.
        if (cancel) {
            // There was an error; focus the form field with the error.
            focusView.requestFocus();
        } else if (!ApptonizeApplication.NetworkStatus.isConnected()) {
            Strings.showSnackbar(R.string.snackbar_no_connection, coordinatorLayout, Snackbar.LENGTH_LONG);
        } else {
            String resForgotPassword = Strings.getTrimmedText(emailField);
            // Show a progress spinner, and kick off a background task to
            // perform the reset password request.
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                resetButton.setText("");
                resetButton.setClickable(false);
                progressBar.setVisibility(View.VISIBLE);
            }
            apiCall(context, resForgotPassword);
        }
    }

    /**
     * Constructs and sends the request to the API
     *
     * @param context              the context to build dialogs/use components
     * @param resetPasswordRequest the entered email address from the input
     */
    private void apiCall(Context context, String resetPasswordRequest) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", resetPasswordRequest);
        } catch (JSONException e) {
            // A JSONException here is only recorded, and the body is then sent without the
            // email field.
            Strings.recordJsonError(e);
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // The call is stored before it is enqueued so that onPause can cancel it while it is still
        // in flight.
        pendingCall = AppUtils.getApiService(false).resetPassword(body);
        pendingCall.enqueue(new ResetPasswordCallback(this, context));
    }

    /**
     * Reverses the spinner swap made in requestPasswordReset by restoring the button label and
     * making it clickable. When the bar is missing or already gone, nothing changes.
     */
    public static void hideProgressBar(ForgotPasswordFragment fragment, Context context) {
        if (fragment.progressBar != null && fragment.progressBar.getVisibility() != View.GONE) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.resetButton.setText(AppUtils.getString(R.string.reset_password));
            fragment.resetButton.setClickable(true);
        }
    }
}
