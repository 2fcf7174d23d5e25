/*
 * Handles the result of the account-update request sent from EditUserDetailsFragment. Both
 * outcomes first drop cancelled calls and then hide the fragment's progress indicator. A
 * successful response tells the fragment's listener that the account was updated, an error
 * response shows the server's messages in a long toast, and a network failure shows a short
 * generic toast.
 */
package app.ui.screens;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.LaunchFlags;

import app.ui.Strings;

import nl.galnenia.galnenia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import shop.model.CustomerResponse;

public class AccountPutCallback2 implements Callback<CustomerResponse> {
    public final EditUserDetailsFragment accountFragment;
    public final Context context;

    public AccountPutCallback2(EditUserDetailsFragment accountFragment, Context context) {
        this.accountFragment = accountFragment;
        this.context = context;
    }

    @Override
    public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response) {
        // A cancelled call returns before anything else runs, so the fragment, its progress
        // indicator and its listener are not touched after cancellation.
        if(call.isCanceled()) return;

        if (LaunchFlags.getInstance().debugLoggingEnabled)
            Log.d(EditUserDetailsFragment.TAG, Strings.appendResponse(response, Strings.newBuilder("UserManagementAccountPut onResponse, isSuccessful = ")));
        EditUserDetailsFragment.hideProgress(accountFragment);

        if(!response.isSuccessful()) {
            // Each error message from the response goes on its own line, because they are joined
            // with a comma and a newline; for example, two messages become "A,\nB".
            Strings.showJoinedToast(AppUtils.getErrorMessages(response), ",\n", context, Toast.LENGTH_LONG);
        } else {
            // This is only reached for a 2xx response, and it hands control back to the fragment's
            // listener.
            accountFragment.listener.onAccountUpdated();
        }
    }

    @Override
    public void onFailure(Call<CustomerResponse> call, Throwable t) {
        if(call.isCanceled()) return;

        if (LaunchFlags.getInstance().errorLoggingEnabled)
            Log.e(EditUserDetailsFragment.TAG, Strings.appendThrowable(t, Strings.newBuilder("UserManagementAccountPut onFailure ")));
        EditUserDetailsFragment.hideProgress(accountFragment);
        Strings.showToast(R.string.updating_personal_details_failed, context, Toast.LENGTH_SHORT);
    }
}
