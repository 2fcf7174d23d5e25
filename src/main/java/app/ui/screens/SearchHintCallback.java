package app.ui.screens;

import android.util.Log;

import app.helpers.Strings;

import java.util.ArrayList;

import app.util.LaunchFlags;

import r.b0;
import r.d_2;
import r.f_2;

public class SearchHintCallback implements f_2<ArrayList<String>> {

    public final SearchFragment owner;

    public SearchHintCallback(SearchFragment owner) {
        this.owner = owner;
    }

    /**
     * Results from a cancelled call are dropped, since the screen may already be gone.
     */
    @Override
    public void a(d_2<ArrayList<String>> call, b0<ArrayList<String>> response) {
        if (call.r()) {
            return;
        }

        if (LaunchFlags.getInstance().firstFlag) {
            Log.d(SearchFragment.TAG, Strings.responseMessage(
                    response, Strings.messageBuilder("LoadingSearchHint onResponse, isSuccessful = ")));
        }

        // The old hints are always cleared, so a failed or empty response leaves an empty list and
        // not stale hints.
        owner.loadedHints.clear();

        // A successful response can still have a null body; in that case the list stays empty.
        if (response.a() && response.b != null) {
            owner.loadedHints.addAll(response.b);
        }

        owner.hintAdapter.notifyDataSetChanged();
    }

    @Override
    public void b(d_2<ArrayList<String>> call, Throwable error) {
        if (call.r()) {
            return;
        }

        if (LaunchFlags.getInstance().thirdFlag) {
            Log.e(SearchFragment.TAG, Strings.failureMessage(
                    error, Strings.messageBuilder("LoadingSearchHint onFailure ")));
        }

        // Failure also clears the hints so the list does not show results from an earlier query.
        owner.loadedHints.clear();

        owner.hintAdapter.notifyDataSetChanged();
    }
}
