/*
 * Watches SearchFragment's search field. After each edit it stores the trimmed text as the
 * fragment's user input and as the hint adapter's query, schedules a hint fetch 500 ms later, and
 * shows the clear button only while the field has text.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class FieldTextWatcher implements TextWatcher {
    public final SearchFragment owner;
    public final Context context;

    public FieldTextWatcher(SearchFragment owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        owner.userInput = s.toString().trim();
        owner.hintAdapter.query = owner.userInput;

        // Each edit posts its own delayed fetch, and earlier posts are not removed here. The
        // lambda reads owner.userInput when it runs, so three quick keystrokes give three fetches,
        // all for the latest text.
        owner.handler.postDelayed(() -> SearchFragment.fetchHints(owner, context, owner.userInput), 500);

        // The length test uses the untrimmed text, so a field holding only spaces still shows the
        // clear button.
        if (s.toString().length() > 0) {
            owner.clearButton.setVisibility(View.VISIBLE);
            owner.clearButton.setClickable(true);
        } else {
            owner.clearButton.setVisibility(View.INVISIBLE);
            owner.clearButton.setClickable(false);
        }
    }
}
