/*
 * Handles the result of sending a new review for AddReviewFragment. Both outcomes skip cancelled
 * calls, optionally log, and reset the send button through AddReviewFragment.resetSendButton. A
 * successful response then clears the form and shows a thank-you snackbar, while an error response
 * or a failure shows a message.
 */
package app.ui.screens;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import app.ui.Strings;

import app.util.AppUtils;
import app.util.LaunchFlags;

import nl.galnenia.galnenia.R;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class ReviewCreateCallback implements Callback<Void> {

    public final AddReviewFragment owner;
    public final Context context;

    public ReviewCreateCallback(AddReviewFragment owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // A cancelled call returns before touching the fragment, so its views keep their current
        // state.
        if (call.isCanceled()) {
            return;
        }

        if (LaunchFlags.getInstance().debugLoggingEnabled) {
            Log.d(AddReviewFragment.TAG, Strings.responseMessage(
                    response, Strings.messageBuilder("ReviewsCreate onResponse, isSuccessful = ")));
        }

        AddReviewFragment.resetSendButton(owner, context);

        // An error response keeps the form contents. The error message text is shown in a long
        // toast, with ",\n" passed as the separator.
        if (!response.isSuccessful()) {
            Strings.showErrorMessage(AppUtils.getErrorMessage(response), ",\n", context,
                    Toast.LENGTH_LONG
            );

        } else {
            // Resets the form for a new review: the rating goes back to 5 stars and both text
            // inputs are emptied.
            owner.ratingBar.setRating(5.0f);
            owner.nameInput.getText().clear();
            owner.reviewInput.getText().clear();

            Snackbar snackbar = AppUtils
                    .makeSnackbar(
                            owner.coordinatorLayout,
                            AppUtils.getString(R.string.snackbar_thank_you_review),
                            Snackbar.LENGTH_INDEFINITE
                    );
            // The indefinite snackbar stays on screen until its close action runs the fragment's
            // back handling. It is stored on the fragment before being shown.
            snackbar.setAction(AppUtils.getString(R.string.snackbar_close), owner::onBackClicked);
            owner.snackbar = snackbar;

            owner.snackbar.show();
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable error) {
        if (call.isCanceled()) {
            return;
        }

        if (LaunchFlags.getInstance().errorLoggingEnabled) {
            Log.e(AddReviewFragment.TAG, Strings.failureMessage(
                    error, Strings.messageBuilder("ReviewsCreate onFailure ")));
        }

        AddReviewFragment.resetSendButton(owner, context);

        // Something went wrong during creation of the review
        Strings.showToast(R.string.adding_review_failed, context, Toast.LENGTH_SHORT);
    }
}
