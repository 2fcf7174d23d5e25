/*
 * Lets the user set a new account password. onCreateView reads the customer id and identifier from
 * GuestPrefs, builds the form and wires the save label to submitPasswordChange. That method checks
 * both fields locally. When they pass and the device is online, it swaps the save label for a
 * progress bar and enqueues an updateAccount call with a JSON body, handing this fragment to
 * PasswordChangeCallback. hideProgress turns that swap back. The host activity must implement
 * ChangePasswordCallback, which receives the screen-ready and back events, and onPause cancels any
 * pending call.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import app.callbacks.ChangePasswordCallback;
import app.font.FontManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.GuestPrefs;
import app.util.FilterUtils;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import shop.model.CustomerResponse;

public class ChangePasswordFragment extends Fragment {

    public static final String TAG = ChangePasswordFragment.class.getSimpleName();

    public RelativeLayout parentLayout;
    public ImageButton backButton;
    public CoordinatorLayout coordinatorLayout;
    public TextView toolbarTitle;
    public TextView actionTitle;
    public ProgressBar progressBar;
    public TextView newPasswordTitle;
    public EditText newPassword;
    public TextView confirmPasswordTitle;
    public EditText confirmPassword;
    public String customerId;
    public String customerIdentifier;

    /**
     * Set from the host activity in onAttach and cleared in onDetach. onCreateView and the back
     * click call it without a null check, so they rely on the fragment being attached.
     */
    public ChangePasswordCallback listener;
    /**
     * Holds the most recent updateAccount call so onPause can cancel it; each submit replaces it.
     */
    public Call<CustomerResponse> request;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement the callback; otherwise the cast failure is recorded
            // to Crashlytics and rethrown with a message naming the missing interface.
            listener = (ChangePasswordCallback) requireContext();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(requireContext()
                    .toString() +
                    " must implement " +
                    ChangePasswordCallback.class.getSimpleName());
        }
    }

    // Required empty public constructor
    public ChangePasswordFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These restored values last only until onCreateView, which reads both again from
        // GuestPrefs, so the stored preferences win whenever a view is built.
        if (savedInstanceState != null) {
            customerId =
                    savedInstanceState.getString("customerId");
            customerIdentifier =
                    savedInstanceState.getString("customerIdentifier");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Called before inflation; onAttach has already set the listener at this point in the
        // lifecycle.
        listener.onScreenReady();
        View view =
                inflater.inflate(R.layout.fragment_change_password, container, false);

        //Set up Arguments
        customerId = GuestPrefs.getInstance().getString(inflater.getContext(), "customer_id", null);
        // Either value is null when its preference is missing. Android's JSONObject.put removes
        // the key for a null value, so that field is then left out of the request body.
        customerIdentifier = GuestPrefs.getInstance().getString(inflater.getContext(), "customer_identifier", null);

        //Initialize Views
        coordinatorLayout =
                requireActivity().findViewById(R.id.fragment_coordinator_layout);
        parentLayout = view.findViewById(R.id.parent_layout);
        backButton = view.findViewById(R.id.icon1);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        actionTitle = view.findViewById(R.id.action_title);
        progressBar = view.findViewById(R.id.action_progress_bar);
        newPasswordTitle = view.findViewById(R.id.new_password_title);
        newPassword = view.findViewById(R.id.new_password);
        confirmPasswordTitle = view.findViewById(R.id.confirm_password_title);
        confirmPassword = view.findViewById(R.id.confirm_password);

        Context context = inflater.getContext();

        //Set up Background
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));

        //Set up Icons
        backButton.setImageResource(FilterUtils.getTriangularLeftIcon());

        //Set up Font
        FontManager fontManager = FontManager.getInstance();
        FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;
        FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;

        toolbarTitle.setText(AppUtils.getString(R.string.change_password));

        actionTitle.setText(AppUtils.getString(R.string.toolbar_save_button));

        newPasswordTitle.setText(AppUtils.getString(R.string.new_password));

        confirmPasswordTitle.setText(AppUtils.getString(
                R.string.confirm_password));


        //Set up Font Family
        toolbarTitle.setTypeface(fontManager.getTypeface(FontManager.FontWeight.BOLD, context));
        actionTitle.setTypeface(fontManager.getTypeface(semiBold, context));
        newPasswordTitle.setTypeface(fontManager.getTypeface(semiBold, context));
        newPassword.setTypeface(fontManager.getTypeface(regular, context));
        confirmPasswordTitle.setTypeface(fontManager.getTypeface(semiBold, context));
        confirmPassword.setTypeface(fontManager.getTypeface(regular, context));

        // The back arrow only reports to the host; leaving the screen is up to the activity.
        backButton.setOnClickListener(backClickedView -> listener.onBackClick());

        //Initialize Action Click
        actionTitle.setOnClickListener(savedClickedView -> submitPasswordChange(context));

        return view;
    }

    @Override
    public void onDetach() {
        // Mark the lifecycle call as handled
        super.onDetach();
        // Dropped so the fragment keeps no reference to the activity it has left.
        listener = null;
    }

    @Override
    public void onPause() {
        // Mark the lifecycle call as handled
        super.onPause();
        if (request != null) {
            // Stops a pending password update whenever the screen leaves the foreground, not only
            // when it is destroyed.
            request.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same keys onCreate reads back.
        outState.putString("customerId", customerId);
        outState.putString("customerIdentifier", customerIdentifier);
    }

    /**
     * Runs on every tap of the save label. It clears old errors, runs four checks, and either
     * focuses a failing field or sends the request. When there is no connection, only a snackbar
     * is shown.
     */
    public final void submitPasswordChange(Context context) {
        //Set up Error Checking
        boolean cancel = false;
        View focus = null;

        //Set Up No Errors
        newPassword.setError(null);
        // Both errors are reset first so that a field fixed since the last tap loses its old
        // message.
        confirmPassword.setError(null);

        //Set up Password match
        if (!confirmPassword.getText().toString().equals(
                newPassword.getText().toString())) {
            confirmPassword.setError(AppUtils.getString(
                    R.string.error_password_match));
            focus = confirmPassword;
            cancel = true;
        }

        //Set up Empty Confirmation Password Check
        if (TextUtils.isEmpty(confirmPassword.getText().toString())) {
            confirmPassword.setError(AppUtils.getString(
                    R.string.error_field_required));
            focus = confirmPassword;
            cancel = true;
        }

        // FilterUtils decides the minimum; an empty field fails here too, but the empty check
        // below then replaces this message.
        if (!FilterUtils.hasMinimumLength(newPassword.getText().toString())) {
            newPassword.setError(AppUtils.getString(R.string.error_password_invalid));
            focus = newPassword;
            cancel = true;
        }

        //Set up Empty New Password Chceck
        if (TextUtils.isEmpty(newPassword.getText().toString())) {
            // Checks run top to bottom, and each failure overwrites that field's error and the
            // focus target, so the last failing check wins. Example: new empty and confirm "abc"
            // gives confirm the match error; new gets the invalid message, then the required one,
            // and focus ends on the new-password field.
            newPassword.setError(AppUtils.getString(
                    R.string.error_field_required));
            focus = newPassword;
            cancel = true;
        }

        if (cancel) {
            //Focus the invalid field
            focus.requestFocus();
        } else {
            if (!ApptonizeApplication.NetworkState.isConnected()) {

                // The snackbar goes into the coordinator layout looked up in the host activity,
                // not into this fragment's view.
                Strings.showSnackbar(R.string.snackbar_no_connection,
                        coordinatorLayout, Snackbar.LENGTH_LONG);

            } else {

                // These locals shadow the fields of the same names; from here on, newPassword is
                // the entered text, not the EditText.
                String customerId = this.customerId;
                String identifier = this.customerIdentifier;
                // The body carries the trimmed text, while the checks above ran on the untrimmed
                // field contents.
                String newPassword = Strings.getTrimmedText(this.newPassword);

                // Swaps only when the bar is not already showing. The label is made unclickable so
                // it cannot be tapped again while the call is pending.
                if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {

                    actionTitle.setVisibility(View.INVISIBLE);
                    actionTitle.setClickable(false);
                    progressBar.setVisibility(View.VISIBLE);
                }

                JSONObject jsonObject = new JSONObject();
                try {

                    jsonObject.put("customerid", customerId);
                    jsonObject.put("customeridentifier", identifier);
                    jsonObject.put("password", newPassword);

                } catch (JSONException e) {

                    // A put failure is only recorded; the request is still sent with whatever keys
                    // were added.
                    Strings.recordJsonError(e);
                }

                // The JSON is sent as a UTF-8 application/json body.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        jsonObject.toString());

                request = AppUtils.getApiService(false).updateAccount(body);
                // enqueue runs the call asynchronously. The callback receives this fragment and
                // the context captured when the view was built.
                request.enqueue(new PasswordChangeCallback(this, context));
            }
        }
    }

    /**
     * Undoes the swap made in submitPasswordChange. It acts only while the bar is not GONE, so a
     * second call does nothing.
     */
    public static void hideProgress(ChangePasswordFragment owner) {
        if (owner.progressBar != null &&
                owner.progressBar.getVisibility() != View.GONE) {
            owner.progressBar.setVisibility(View.GONE);
            owner.actionTitle.setVisibility(View.VISIBLE);
            owner.actionTitle.setClickable(true);
        }
    }
}
