/*
 * Handles the result of a login request made for a LoginFragment. Each result that was not
 * cancelled first hides the fragment's progress bar. A failed HTTP status shows the server's error
 * messages. A body with both a customer id and an identifier stores the customer in GuestPrefs,
 * drops guest details, resets the chat identity, clears the form and calls the fragment's
 * listener. Any other result shows a short auth-failed toast. The fragment's fields are read
 * directly, so it must still hold its views and listener when the response arrives.
 */
package app.ui.screens;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.ui.Strings;

import shop.model.CustomerData;
import shop.model.ErrorResponse;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.util.LaunchFlags;
import app.util.GuestPrefs;

import nl.galnenia.galnenia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zendesk.chat.Chat;

public class LoginCallback implements Callback<CustomerData> {

    public final LoginFragment owner;
    public final Context appContext;

    public LoginCallback(LoginFragment owner, Context appContext) {
        this.owner = owner;
        this.appContext = appContext;
    }

    @Override
    public void onResponse(Call<CustomerData> call, Response<CustomerData> response) {
        // A cancelled call changes no UI at all, and the progress bar stays as it is.
        if (call.isCanceled()) {
            return;
        }
        if (LaunchFlags.getInstance().debugEnabled) {
            Log.d(LoginFragment.TAG, Strings.appendResponse(response, Strings.startMessage(
                    "UserManagementLogin onResponse, isSuccessful = ")));
        }

        LoginFragment.hideProgressBar(owner, appContext);
        if (!response.isSuccessful()) {
            final ErrorResponse errorResponse = AppUtils.parseErrorResponse(response);
            Strings.showErrorMessages(errorResponse, ",\n", appContext, Toast.LENGTH_LONG);
        } else if (response.body() != null && response.body().getCustomerId() != null && response.body().getCustomerIdentifier() != null) {

            // Reached only with a body and both ids present. getCustomer() must also be non-null
            // here, because it is dereferenced below.
            FilterUtils.logAnalyticsEvent(appContext, "login", null);

            GuestPrefs.getInstance().saveString(appContext, "customer_id", response.body().getCustomerId());
            GuestPrefs.getInstance().saveString(appContext, "customer_identifier", response.body().getCustomerIdentifier());
            GuestPrefs.getInstance().saveString(appContext, "customer_name", response.body().getCustomer().getNameFormatted());
            GuestPrefs.getInstance().saveString(appContext, "customer_email", response.body().getCustomer().getEmail());
            // Guest details are cleared only after the customer keys are saved.
            GuestPrefs.getInstance().clearGuestDetails(appContext);
            Chat.INSTANCE.resetIdentity();

            owner.emailField.getText().clear();
            owner.passwordField.getText().clear();
            // Passes back the navigation drawer id and the follow-up action stored on the
            // fragment.
            owner.listener.onLoginSuccess(owner.selectedNavDrawerId, owner.actionAfter);
        } else {
            Strings.showToast(R.string.auth_failed, appContext, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onFailure(Call<CustomerData> call, Throwable t) {
        if (call.isCanceled()) {
            return;
        }
        if (LaunchFlags.getInstance().errorEnabled) {
            Log.e(LoginFragment.TAG, Strings.appendThrowable(t, Strings.startMessage("UserManagementLogin onFailure ")));
        }

        // A network failure ends the same way as an incomplete successful response: the progress
        // bar is hidden and a short auth-failed toast appears.
        LoginFragment.hideProgressBar(owner, appContext);
        Strings.showToast(R.string.auth_failed, appContext, Toast.LENGTH_SHORT);
    }
}
