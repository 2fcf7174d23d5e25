/*
 * Handles the reply to saving a customer's address from EditAddressFragment. Unless the call was
 * cancelled, progress is hidden first. A reply with a body clears the form and reports the
 * returned address list with the fragment's actionAfter; an error status or an empty body only
 * shows a toast.
 */
package app.ui.screens;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import shop.model.CustomerResponse;
import app.util.AppUtils;
import app.util.LaunchFlags;

import app.ui.Strings;

import nl.galnenia.galnenia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class UserAccountPutCallback implements Callback<CustomerResponse> {
    public final Context context;
    public final EditAddressFragment owner;

    public UserAccountPutCallback(EditAddressFragment owner, Context context)
    {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response)
    {
        if (call.isCanceled())
            return;

        if (LaunchFlags.getInstance().debugEnabled)
            Log.d(EditAddressFragment.TAG, Strings.appendSuccess(response, Strings.newBuilder("UserManagementAccountPut onResponse, isSuccessful = ")));

        EditAddressFragment.hideProgress(owner);
        // Unlike the purchase-order callback, failures here invoke no callback and leave the
        // form's input in place.
        if (!response.isSuccessful())
        {
            Strings.showJoinedToast(AppUtils.getErrorMessages(response), ",\n", context, Toast.LENGTH_LONG);
        }
        else
        {
            if (response.body() != null) {
                // Fields are cleared only on success, before onAddressSaved receives the server's
                // full address list.
                EditAddressFragment.clearFields(owner);
                owner.callback.onAddressSaved(owner.actionAfter, response.body().getAddresses());
            }
            else
            {
                Strings.showToast(R.string.updating_address_failed, context, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onFailure(Call<CustomerResponse> call, Throwable t)
    {
        // As in onResponse, a cancelled call leaves the progress state untouched.
        if (call.isCanceled())
            return;

        if (LaunchFlags.getInstance().errorEnabled)
            Log.e(EditAddressFragment.TAG, Strings.appendThrowable(t, Strings.newBuilder("UserManagementAccountPut onFailure ")));

        EditAddressFragment.hideProgress(owner);
        Strings.showToast(R.string.updating_address_failed, context, Toast.LENGTH_SHORT);
    }
}
