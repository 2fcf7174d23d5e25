/*
 * Handles the result of a retrofit call that saves an address and returns a CustomerResponse,
 * updating the AddAddressFragment it was built with. Every non-canceled outcome first restores the
 * fragment's action title. An unsuccessful HTTP status shows the error message taken from the
 * response. A successful response with a body clears every input field and passes the returned
 * address list to the fragment's listener. An empty body or a transport failure shows a short
 * toast instead.
 */
package app.ui.screens;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.ui.Strings;

import shop.model.CustomerResponse;
import app.util.AppUtils;
import app.util.LaunchFlags;

import nl.galnenia.galnenia.R;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class AccountPutCallback implements Callback<CustomerResponse> {

    public final AddAddressFragment page;
    public final Context context;

    public AccountPutCallback(final AddAddressFragment page, final Context context) {
        this.page = page;
        this.context = context;
    }

    @Override
    public void onResponse(final Call<CustomerResponse> call, final Response<CustomerResponse> response) {
        // A canceled call returns before logging or touching the fragment, so it produces no UI
        // change.
        if (call.isCanceled()) {
            return;
        }

        if (LaunchFlags.getInstance().debugLogging) {
            Log.d(AddAddressFragment.TAG, Strings.appendStatus(response,
                    Strings.newBuilder("UserManagementAccountPut onResponse, isSuccessful = ")));
        }

        // Runs before the branch so the title is restored on every non-canceled response, whether
        // it succeeded or failed.
        AddAddressFragment.showActionTitle(this.page);
        if (!response.isSuccessful()) {
            Strings.showMessage(AppUtils.getErrorMessage(response), ",\n", this.context, 1);
        } else {
            // A 2xx status can still carry no body; that case falls to the toast below instead of
            // dereferencing null.
            if (response.body() != null) {
                this.page.firstName.getText().clear();
                this.page.lastName.getText().clear();
                this.page.street.getText().clear();
                this.page.houseNumber.getText().clear();
                this.page.houseNumberExt.getText().clear();
                this.page.postcode.getText().clear();
                this.page.city.getText().clear();
                this.page.country.getText().clear();
                this.page.phoneNumber.getText().clear();
                this.page.companyName.getText().clear();
                this.page.defaultCheckbox.setChecked(false);
                // Hands the fragment's actionAfter value and the saved address list to its
                // listener only after the whole form, including the default checkbox, has been
                // reset.
                this.page.listener.showAddressList(this.page.actionAfter, response.body().getAddresses());
            } else {
                Strings.showToast(R.string.saving_address_failed, this.context, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onFailure(final Call<CustomerResponse> call, final Throwable t) {
        // Same cancel guard as onResponse: a canceled call gets no logging, title change or toast.
        if (call.isCanceled()) {
            return;
        }

        if (LaunchFlags.getInstance().errorLogging) {
            Log.e(AddAddressFragment.TAG, Strings.appendThrowable(t,
                    Strings.newBuilder("UserManagementAccountPut onFailure ")));
        }

        AddAddressFragment.showActionTitle(this.page);
        // A network or parsing failure gets the same toast as a successful response with an empty
        // body.
        Strings.showToast(R.string.saving_address_failed, this.context, Toast.LENGTH_SHORT);
    }
}
