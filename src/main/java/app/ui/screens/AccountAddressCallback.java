/*
 * Handles the server's reply to a request that returns a CustomerResponse for the profile screen,
 * and refreshes the owning ProfileFragment's address list from it. Each outcome that is not a
 * cancellation first dismisses the progress dialog. It then shows either the server's address list
 * or the addresses already held in owner.userData. Errors reach the user as a long message or a
 * short toast, and LaunchFlags decides whether anything is logged.
 */
package app.ui.screens;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.ui.Strings;

import shop.model.CustomerResponse;

import app.util.AppUtils;
import app.util.LaunchFlags;

import nl.galnenia.galnenia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountAddressCallback implements Callback<CustomerResponse> {
    public final @NonNull ProfileFragment owner;
    public final @NonNull Context context;

    public AccountAddressCallback(@NonNull ProfileFragment owner, @NonNull Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onResponse(@NonNull Call<CustomerResponse> call, @NonNull Response<CustomerResponse> response) {
        // A canceled call returns before anything else, so the dialog and the list stay as they
        // are.
        if (call.isCanceled()) return;
        if (LaunchFlags.getInstance().debugLoggingEnabled) Log.d(ProfileFragment.TAG, Strings.describeResponse(response, Strings.builder("UserManagementAccountPut onResponse, isSuccessful = ")));

        ProfileFragment.dismissProgressDialog(owner);
        if (!response.isSuccessful()) {
            Strings.showMessage(AppUtils.getErrorMessage(response), ',' + "\n", context, Toast.LENGTH_LONG);
            // On an error status the list is reset to the cached addresses, so it shows what was
            // held before the request.
            owner.setAddresses(owner.userData.getAddresses());
        } else {
            if (response.body() != null) {
                owner.setAddresses(response.body().getAddresses());
            } else {
                Strings.showToast(R.string.updating_address_failed, context, Toast.LENGTH_SHORT);
                owner.setAddresses(owner.userData.getAddresses());
            }
        }
    }

    @Override
    public void onFailure(@NonNull Call<CustomerResponse> call, @NonNull Throwable t) {
        if (call.isCanceled()) return;
        if (LaunchFlags.getInstance().errorLoggingEnabled) Log.e(ProfileFragment.TAG, Strings.describeThrowable(t, Strings.builder("UserManagementAccountPut onFailure ")));

        ProfileFragment.dismissProgressDialog(owner);
        Strings.showToast(R.string.updating_address_failed, context, Toast.LENGTH_SHORT);
        owner.setAddresses(owner.userData.getAddresses());
    }
}
