/*
 * Handles the password-reset reply for a ForgotPasswordFragment. Cancelled calls are ignored, and
 * in every other case the progress bar is hidden first. On success it shows the server's message,
 * clears the email field and notifies callbacks.onPasswordReset. Server errors and network
 * failures only show a toast and keep the entered email.
 */
package app.ui.screens;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.ui.Strings;

import shop.model.ErrorResponse;
import shop.model.Message;
import app.util.AppUtils;
import app.util.LaunchFlags;

import nl.galnenia.galnenia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordCallback implements Callback<Message> {

    public final ForgotPasswordFragment fragment;
    public final Context context;

    public ResetPasswordCallback(ForgotPasswordFragment forgotPasswordFragment, Context context) {
        fragment = forgotPasswordFragment;
        this.context = context;
    }

    @Override
    public void onResponse(Call<Message> call, Response<Message> response) {
        if (call.isCanceled()) {
            // call was canceled
            return;
        }
        LaunchFlags flags = LaunchFlags.getInstance();
        if (flags.debugLoggingEnabled) {
            Log.d(ForgotPasswordFragment.TAG, Strings.appendSuccessful(response, Strings.newBuilder("UserManagementResetPassword " +
                    "onResponse, isSuccessful = ")));
        }
        ForgotPasswordFragment.hideProgressBar(fragment, context);
        if (response.isSuccessful()) {
            // The toast text comes from the response body's message.
            Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_LONG).show();
            // The email is cleared only on success, so after a failure the user can send it again
            // unchanged.
            fragment.emailField.getText().clear();
            fragment.callbacks.onPasswordReset();
        } else {
            ErrorResponse errorResponse = AppUtils.parseError(response);
            // Parsed server messages are joined with ",\n" and shown in a long toast.
            Strings.toastErrorMessages(errorResponse, ",\n", context, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onFailure(Call<Message> call, Throwable t) {
        if (call.isCanceled()) {
            // call was canceled
            return;
        }

        LaunchFlags flags = LaunchFlags.getInstance();
        if (flags.errorLoggingEnabled) {
            Log.e(ForgotPasswordFragment.TAG,
                    Strings.appendThrowable(t, Strings.newBuilder("UserManagementResetPassword onFailure ")));
        }
        ForgotPasswordFragment.hideProgressBar(fragment, context);
        // Network failures show a fixed short message, and the host is not notified.
        Strings.toastString(R.string.send_reset_failed, context, Toast.LENGTH_SHORT);
    }
}
