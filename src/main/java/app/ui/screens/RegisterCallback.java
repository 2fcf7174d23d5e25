/*
 * Handles the response to a registration request for RegisterFragment, keeping the entered names
 * and email so they can be stored once the server accepts them. Every non-canceled outcome hides
 * the fragment's progress first. A successful response carrying a customer id and identifier logs
 * a sign_up analytics event and stores the id, identifier, display name and email in GuestPrefs.
 * It then clears the stored guest details, resets the chat identity, empties the form and notifies
 * the listener. Any other outcome shows an error message or a toast.
 */
package app.ui.screens;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.ui.Strings;

import shop.model.Customer;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.util.GuestPrefs;
import app.util.LaunchFlags;

import nl.galnenia.galnenia.R;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import zendesk.chat.Chat;

public class RegisterCallback implements Callback<Customer> {

    public final RegisterFragment page;
    public final Context context;
    public final String firstName;
    public final String middleName;
    public final String lastName;
    public final String email;

    public RegisterCallback(
            final RegisterFragment page,
            final Context context,
            final String firstName,
            final String middleName,
            final String lastName,
            final String email) {
        this.page = page;
        this.context = context;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.email = email;
    }

    @Override
    public void onResponse(final Call<Customer> call, final Response<Customer> response) {
        // A canceled call returns before logging or hiding progress.
        if (call.isCanceled()) {
            return;
        }

        if (LaunchFlags.getInstance().debugLogging) {
            Log.d(RegisterFragment.TAG, Strings.appendStatus(response, Strings.newBuilder(
                    "UserManagementRegister onResponse, isSuccessful = ")));
        }

        RegisterFragment.hideProgress(page, context);
        if (!response.isSuccessful()) {
            Strings.showMessage(AppUtils.getErrorMessage(response), ",\n", context, 1);
        } else if (response.body() == null || response.body().getCustomerId() == null || response.body().getCustomerIdentifier() == null) {
            Strings.showToast(R.string.registration_failed, context, Toast.LENGTH_SHORT);
        } else {
            FilterUtils.logAnalyticsEvent(context, "sign_up", null);

            GuestPrefs.getInstance().saveString(context, "customer_id", response.body().getCustomerId());
            GuestPrefs.getInstance().saveString(context, "customer_identifier", response.body().getCustomerIdentifier());
            // With a null or blank middle name, "%s %s%s" gives first, a space, then last, for
            // example "Anna Berg". Otherwise the middle part built by Strings.buildString from the
            // middle name and a trailing space is placed between them.
            GuestPrefs.getInstance().saveString(context, "customer_name", String.format("%s %s%s",
                    this.firstName,
                    this.middleName != null && !this.middleName.trim().isEmpty() ? Strings.buildString(new StringBuilder(), this.middleName, " ") : "",
                    this.lastName));
            GuestPrefs.getInstance().saveString(context, "customer_email", this.email);
            GuestPrefs.getInstance().clearGuestDetails(context);
            Chat.INSTANCE.resetIdentity();

            // The whole form, including the password, is emptied before onRegistered receives the
            // fragment's navDrawerId and actionAfter.
            this.page.firstName.getText().clear();
            page.middleName.getText().clear();
            page.lastName.getText().clear();
            page.phoneNumber.getText().clear();
            page.mobilePhoneNumber.getText().clear();
            page.email.getText().clear();
            page.password.getText().clear();
            page.companyName.getText().clear();
            page.vat.getText().clear();
            page.chamberOfCommerce.getText().clear();
            this.page.listener.onRegistered(this.page.navDrawerId, this.page.actionAfter);
        }
    }

    @Override
    public void onFailure(final Call<Customer> call, final Throwable t) {
        // Same cancel guard as onResponse.
        if (call.isCanceled()) {
            return;
        }

        if (LaunchFlags.getInstance().errorLogging) {
            Log.e(RegisterFragment.TAG, Strings.appendThrowable(t, Strings.newBuilder(
                    "UserManagementRegister onFailure ")));
        }

        // A transport failure hides progress just as a response does, then shows the same
        // registration-failed toast used for an incomplete body.
        RegisterFragment.hideProgress(this.page, this.context);
        Strings.showToast(R.string.registration_failed, this.context, Toast.LENGTH_SHORT);
    }
}
