/*
 * Handles the reply to an address update made from EditAddressFragment. After the progress
 * indicator is hidden, a successful reply with a body clears the form and hands owner.actionAfter
 * and the returned address list to owner.callback.onAddressRemoved. Error statuses, empty bodies
 * and network failures only show a message and leave the entered fields in place. Canceled calls
 * are ignored entirely.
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

public class AddressUpdateCallback implements Callback<CustomerResponse> {
    public final @NonNull EditAddressFragment owner;
    public final @NonNull Context context;

    public AddressUpdateCallback(@NonNull EditAddressFragment owner, @NonNull Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onResponse(@NonNull Call<CustomerResponse> call, @NonNull Response<CustomerResponse> response) {
        if (call.isCanceled()) return;
        if (LaunchFlags.getInstance().debugLoggingEnabled) Log.d(EditAddressFragment.TAG, Strings.describeResponse(response, Strings.builder("UserManagementAccountPut onResponse, isSuccessful = ")));

        EditAddressFragment.hideProgress(owner);
        if (!response.isSuccessful()) {
            Strings.showMessage(AppUtils.getErrorMessage(response), ',' + "\n", context, Toast.LENGTH_LONG);
        } else {
            if (response.body() != null) {
                EditAddressFragment.clearFields(owner);
                // The callback receives the server's list rather than one held by the fragment, so
                // the caller sees the addresses as stored after the update.
                owner.callback.onAddressRemoved(owner.actionAfter, response.body().getAddresses());
            } else {
                Strings.showToast(R.string.updating_address_failed, context, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onFailure(@NonNull Call<CustomerResponse> call, @NonNull Throwable t) {
        if (call.isCanceled()) return;
        if (LaunchFlags.getInstance().errorLoggingEnabled) Log.e(EditAddressFragment.TAG, Strings.describeThrowable(t, Strings.builder("UserManagementAccountPut onFailure ")));

        EditAddressFragment.hideProgress(owner);
        // The fields are not cleared on this path, so the user's input remains in the form.
        Strings.showToast(R.string.updating_address_failed, context, Toast.LENGTH_SHORT);
    }
}
