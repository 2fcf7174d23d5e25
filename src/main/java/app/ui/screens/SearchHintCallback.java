/*
 * Fills SearchFragment's hint list from the result of a hint request and then tells the hint
 * adapter to refresh. Every call that is not cancelled clears loadedHints first, and only a
 * successful response with a body refills it, so an error or a failure leaves the list empty.
 */
package app.ui.screens;

import android.util.Log;

import app.ui.Strings;

import java.util.ArrayList;

import app.util.LaunchFlags;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchHintCallback implements Callback<ArrayList<String>> {

    public final SearchFragment owner;

    public SearchHintCallback(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<ArrayList<String>> call, Response<ArrayList<String>> response) {
        // A cancelled call returns early and leaves the existing hints in place.
        if (call.isCanceled()) {
            return;
        }

        if (LaunchFlags.getInstance().debugLoggingEnabled) {
            Log.d(SearchFragment.TAG, Strings.responseMessage(
                    response, Strings.messageBuilder("LoadingSearchHint onResponse, isSuccessful = ")));
        }

        // Clearing before the success check means an error response or a null body empties the
        // earlier hints instead of keeping them.
        owner.loadedHints.clear();

        if (response.isSuccessful() && response.body() != null) {
            owner.loadedHints.addAll(response.body());
        }

        owner.hintAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(Call<ArrayList<String>> call, Throwable error) {
        if (call.isCanceled()) {
            return;
        }

        if (LaunchFlags.getInstance().errorLoggingEnabled) {
            Log.e(SearchFragment.TAG, Strings.failureMessage(
                    error, Strings.messageBuilder("LoadingSearchHint onFailure ")));
        }

        owner.loadedHints.clear();

        owner.hintAdapter.notifyDataSetChanged();
    }
}
