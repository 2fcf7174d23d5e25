/*
 * Provides a product search screen: a text field above a list of autocomplete hints, plus back and
 * clear buttons. The host activity must implement SearchListener. It is told when the screen
 * opens, when it closes, and which query was submitted. fetchHints replaces any pending hint
 * request with a new one, whose response goes to SearchHintCallback. userInput and loadedHints
 * survive recreation through the saved bundle. onDestroy cancels the pending request and any
 * queued handler work.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.Strings;

import java.util.ArrayList;

import app.ui.adapter.SearchHintAdapter;
import app.callbacks.HintsCallback;
import app.callbacks.SearchListener;
import app.util.AppUtils;
import app.util.AppSettings;
import app.util.FilterUtils;
import app.font.FontManager;
import app.shopping.ui.decoration.DividerStyle;
import app.shopping.ui.decoration.DividerDecoration;

import nl.galnenia.galnenia.R;

public class SearchFragment extends Fragment implements HintsCallback {

    public static final String TAG = SearchFragment.class.getSimpleName();

    public SearchListener listener;

    public RelativeLayout rootLayout;
    public ImageButton backButton;
    public EditText searchEditText;
    public ImageButton clearButton;
    public RecyclerView hintsList;
    public SearchHintAdapter hintAdapter;

    /**
     * Created in onCreateView. onDestroy removes every callback and message still queued on it.
     */
    public Handler handler;
    /**
     * At most one request is kept. fetchHints cancels the previous one before replacing it, and
     * onDestroy cancels whatever is left.
     */
    public retrofit2.Call<ArrayList<String>> hintsRequest;
    public String userInput = "";
    /**
     * This same list is given to SearchHintAdapter and is what onSaveInstanceState stores.
     */
    public ArrayList<String> loadedHints = new ArrayList<>();

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement SearchListener fails here: the error is recorded and
            // rethrown with the activity's name.
            listener = (SearchListener) getActivity();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity().toString() + " must implement " + SearchListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // These keys match the ones onSaveInstanceState writes.
            userInput = savedInstanceState.getString("userInput");
            loadedHints = savedInstanceState.getStringArrayList("loadedHints");
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Called every time a view is created, before inflation. It relies on onAttach having set
        // the listener.
        listener.onSearchOpened();

        View root = inflater.inflate(R.layout.fragment_search, container, false);

        rootLayout = root.findViewById(R.id.parent_layout);
        backButton = root.findViewById(R.id.back_icon);
        searchEditText = root.findViewById(R.id.search_edittext);
        clearButton = root.findViewById(R.id.end_icon);
        hintsList = root.findViewById(R.id.search_hints_recyclerview);

        // Background color
        final Context ctx = inflater.getContext();
        rootLayout.setBackgroundColor(AppSettings.getBackgroundColor(ctx));

        backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
        clearButton.setImageResource(R.drawable.ic_barcode_close);
        // Shows and enables the clear button only when the field already holds text. INVISIBLE
        // keeps its space in the layout.
        if (searchEditText.getText().toString().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setClickable(true);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
            clearButton.setClickable(false);
        }

        // Text through AppUtils, font provided through FontManager
        final Context cts = inflater.getContext();
        searchEditText.setHint(AppUtils.getLocalizedString(R.string.find_product));
        searchEditText.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, cts));

        // The no-argument Handler binds to the current thread's looper, here the main thread.
        handler = new Handler();

        // Settings for list of Suggestions
        hintAdapter = new SearchHintAdapter(cts, loadedHints, userInput, this);
        hintsList.setAdapter(hintAdapter);
        hintsList.setItemAnimator(null);

        Strings.setLinearLayoutManager(RecyclerView.VERTICAL, false, hintsList);

        hintsList.addItemDecoration(new DividerDecoration(cts, DividerStyle.DEFAULT.color, DividerStyle.DEFAULT.size, DividerStyle.DEFAULT.size));

        // Focus the search field and show the keyboard once the view is laid out
        searchEditText.post(() -> {
            searchEditText.requestFocusFromTouch();
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEditText, 0);
            }
        });

        searchEditText.addTextChangedListener(new FieldTextWatcher(this, cts));

        // The search action is always consumed, even with an empty field, but only non-empty text
        // is searched, and it is trimmed first. Other actions return false so their default
        // handling continues.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!Strings.isEmpty(searchEditText)) performSearch(searchEditText.getText().toString().trim());
                return true;
            }
            return false;
        });

        // Click listeners
        backButton.setOnClickListener(view -> {
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
            listener.onSearchClose();
        });

        // Clearing the Editable fires the field's text watchers, just as typing does.
        clearButton.setOnClickListener(view -> searchEditText.getText().clear());

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach. onAttach sets it again before the next onCreateView calls
        // onSearchOpened.
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a hint response from arriving after the fragment is destroyed.
        if (hintsRequest != null) {
            hintsRequest.cancel();
        }

        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the two fields that onCreate restores.
        outState.putString("userInput", userInput);
        outState.putStringArrayList("loadedHints", loadedHints);
    }

    // Requests search hints, cancelling any running request
    public static void fetchHints(final SearchFragment host, final Context ctx, final String query) {

        if (host.hintsRequest != null) {
            host.hintsRequest.cancel();
        }

        host.hintsRequest = AppUtils.getApi(false).autocompleteProducts(query);
        host.hintsRequest.enqueue
                (new SearchHintCallback(host));
    }

    // Hides the keyboard, logs the search and passes the query on
    public void performSearch(String query) {
        // Hide the keyboard
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }

        // Log the search term as an analytics event
        FragmentActivity hostActivity = getActivity();
        Bundle bundle = new Bundle();
        bundle.putString("search_term",  query);
        FilterUtils.logAnalyticsEvent(hostActivity, "search", bundle);

        listener.onSearch(query);
    }
}
