/*
 * Shows a searchable list of languages in a dialog without a title bar and reports the chosen one
 * to an outside listener. newInstance() puts the list into the arguments, and onCreate() takes it
 * from saved state or, failing that, from those arguments. onCreateView() then builds the adapter
 * with this dialog as its selection listener. A row choice reaches onLanguageSelected(), which
 * hides the keyboard, forwards the language to selectionListener and dismisses.
 * onSaveInstanceState() stores the list under its own key, so a re-created dialog has it before
 * the view is rebuilt.
 */
package app.ui.screens;

import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.ui.adapter.LanguageAdapter;
import app.callbacks.LanguageSelectListener;
import app.model.cart.Language;
import app.util.AppUtils;
import app.font.FontManager;

import nl.galnenia.galnenia.R;

public class LanguagePickerDialog extends DialogFragment implements LanguageSelectListener {

    public TextView titleView;
    public EditText searchEditText;

    public LanguageAdapter languageAdapter;
    public RecyclerView languageRecyclerView;

    public ArrayList<Language> languages;

    /**
     * Receives the chosen language. It may be left null, and then a selection only closes the
     * dialog.
     */
    public LanguageSelectListener selectionListener;

    /**
     * The list is passed through the arguments Bundle under "itemsList" so that it survives
     * re-creation. onCreate() throws if the arguments are missing.
     */
    public static LanguagePickerDialog newInstance(ArrayList<Language> itemsList) {
        LanguagePickerDialog dialog = new LanguagePickerDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("itemsList", itemsList);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onLanguageSelected(Language country) {
        // Hides the soft keyboard before dismissing, so it does not stay open over the screen
        // underneath.
        if (requireActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
        if (selectionListener != null) selectionListener.onLanguageSelected(country);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is checked before the arguments. onSaveInstanceState() writes the list under
        // "items", while newInstance() uses "itemsList".
        if (savedInstanceState != null) {
            languages = savedInstanceState.getParcelableArrayList("items");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                languages = args.getParcelableArrayList("itemsList");
            } else {
                throw new IllegalArgumentException("getArguments() == null");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_language_picker, container, false);

        titleView = view.findViewById(R.id.title);
        searchEditText = view.findViewById(R.id.search_edittext);
        languageRecyclerView = view.findViewById(R.id.language_picker_recycler_view);

        Context context = inflater.getContext();
        titleView.setText(AppUtils.getString(R.string.select_language));
        searchEditText.setHint(AppUtils.getString(R.string.search_hint));
        titleView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
        searchEditText.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
        // recycler view
        languageAdapter = new LanguageAdapter(context, languages, this);
        // The adapter was given this dialog as its listener, so row clicks arrive in
        // onLanguageSelected().
        languageRecyclerView.setAdapter(languageAdapter);
        // With no item animator, list changes appear at once without animation.
        languageRecyclerView.setItemAnimator(null);
        languageRecyclerView.setLayoutManager(
                new LinearLayoutManager(languageRecyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        // need to focus and show soft input
        searchEditText.post(() -> {
            // Runs from a task posted to the search field, after the view is attached. The
            // getActivity() check covers a dialog that was detached before the task runs.
            searchEditText.requestFocusFromTouch();
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager)requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEditText, 0);
            };
        });
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        // The keyboard's search key only hides the keyboard and reports the action as handled.
        // Other actions return false and get default handling.
        searchEditText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (requireActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager)requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }
                return true;
            }
            return false;
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("items", languages);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        // Removes the dialog window's title bar so only the layout's own title view appears.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
