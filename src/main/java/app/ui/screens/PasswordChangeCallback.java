/*
 * Handles the result of a password change request made for a ChangePasswordFragment. It hides the
 * fragment's progress and reports failures as toasts. On success it stores the returned customer
 * id and identifier in GuestPrefs, clears both password fields and calls the fragment's listener.
 */
package app.ui.screens;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.ui.Strings;
import app.util.AppUtils;
import app.util.GuestPrefs;
import app.util.LaunchFlags;
import nl.galnenia.galnenia.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import shop.model.CustomerResponse;
import shop.model.ErrorResponse;

public class PasswordChangeCallback implements Callback<CustomerResponse> {

    public final ChangePasswordFragment host;
    public final Context context;

    public PasswordChangeCallback(final ChangePasswordFragment host, final Context context) {
        this.host = host;
        this.context = context;
    }

    @Override
    public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response) {
        // A canceled call returns before any UI work, including hiding the progress.
        if(call.isCanceled())
            return;

        if(LaunchFlags.getInstance().debugLogging) Log.d(ChangePasswordFragment.TAG, Strings.appendResponse(response, Strings.startMessage("UserManagementAccountPut onResponse, isSuccessful = ")));

        ChangePasswordFragment.hideProgress(host);

        if(!response.isSuccessful()) {
            // Parse error
            ErrorResponse error = AppUtils.parseError(response);
            // Server error messages are shown joined with a comma and a line break.
            Strings.showErrorToast(error, ",\n", context, Toast.LENGTH_LONG);
            return;
        }

        CustomerResponse customerResponse = response.body();

        // A success status alone is not enough: the body, its customer id and its identifier must
        // all be present, or the failure toast is shown and nothing is stored.
        if(customerResponse == null || customerResponse.getCustomerId() == null || customerResponse.getCustomerIdentifier() == null) {
            // Error
            Strings.showToast(R.string.change_password_failed, context, Toast.LENGTH_SHORT);
            return;
        }

        // Both values are stored before the fields are cleared and the listener is notified.
        GuestPrefs.getInstance().putString2(context, "customer_id", customerResponse.getCustomerId());
        GuestPrefs.getInstance().putString2(context, "customer_identifier", customerResponse.getCustomerIdentifier());

        // Clear fields and notify the listener
        host.newPassword.getText().clear();
        host.confirmPassword.getText().clear();
        host.listener.onPasswordChanged();
    }

    @Override
    public void onFailure(Call<CustomerResponse> call, Throwable t) {
        if(call.isCanceled())
            return;

        if(LaunchFlags.getInstance().errorLogging) Log.e(ChangePasswordFragment.TAG, Strings.appendThrowable(t, Strings.startMessage("UserManagementAccountPut onFailure ")));

        ChangePasswordFragment.hideProgress(host);
        Strings.showToast(R.string.change_password_failed, context, Toast.LENGTH_SHORT);
    }
}
