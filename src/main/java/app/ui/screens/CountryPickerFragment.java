/*
 * Shows a searchable list of countries in a dialog with no window title, and reports the tapped
 * country to a listener before closing. The list arrives through newInstance's arguments under
 * "itemsList". It is kept across recreation under "items" in the saved state and handed to a
 * CountryAdapter together with this fragment as its CountryPickerListener. Each edit of the search
 * field goes to a FilterTextWatcher that is given this fragment. The keyboard is raised once the
 * view is posted, and lowered on the search action or when a country is chosen.
 */
package app.ui.screens;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.Strings;

import java.util.ArrayList;

import app.ui.adapter.CountryAdapter;
import app.callbacks.CountrySelectListener;
import app.callbacks.CountryPickerListener;
import app.font.FontManager;
import app.util.AppUtils;
import shop.model.Country;

import nl.galnenia.galnenia.R;

public class CountryPickerFragment extends DialogFragment implements CountryPickerListener {

    /**
     * Filled in onCreate from the saved state or the arguments, and passed to the adapter in
     * onCreateView.
     */
    public ArrayList<Country> countries;
    public TextView           titleView;
    public EditText           searchEditText;
    public RecyclerView       countryList;

    public CountryAdapter     adapter;
    /**
     * Nothing in this class assigns it, so while it stays null, selectCountry only hides the
     * keyboard and closes the dialog.
     */
    public CountrySelectListener listener;

    /**
     * Puts the list in the arguments bundle, which the fragment manager keeps across recreation.
     * Create the picker through this method, because onCreate throws when a first creation has no
     * arguments.
     */
    public static CountryPickerFragment newInstance(ArrayList<Country> countries) {
        CountryPickerFragment fragment = new CountryPickerFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("itemsList", countries);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the keyboard if any view has focus, reports the country, then dismisses. getActivity()
     * is dereferenced without a check, so this must run while the fragment is attached.
     */
    public void selectCountry(Country country) {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
        if (listener != null) {
            listener.onCountrySelected(country);
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the saved key "items", not the argument key "itemsList". A restored fragment reads
        // only the copy that onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            countries = savedInstanceState.getParcelableArrayList("items");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                countries = args.getParcelableArrayList("itemsList");
            } else {
                throw new IllegalArgumentException("getArguments() == null");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_country_picker, container, false);

        titleView = view.findViewById(R.id.title);
        searchEditText = view.findViewById(R.id.search_edittext);
        countryList = view.findViewById(R.id.country_picker_recycler_view);

        final Context context = inflater.getContext();
        titleView.setText(AppUtils.getString(R.string.select_country));
        searchEditText.setHint(AppUtils.getString(R.string.search_hint));
        titleView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
        searchEditText.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

        // Fill the countries list
        adapter = new CountryAdapter(context, countries, this);

        countryList.setAdapter(adapter);
        countryList.setItemAnimator(null);
        Strings.setupRecyclerView(RecyclerView.VERTICAL, false, countryList);

        // Posted so that focus and the soft keyboard are requested after the view is attached to a
        // window. The activity check covers a fragment that was detached before the posted action
        // ran.
        searchEditText.post(() -> {
            searchEditText.requestFocusFromTouch();
            if (getActivity() != null) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEditText, 0);
            }
        });
        searchEditText.addTextChangedListener(new FilterTextWatcher(this));

        // The search action only hides the keyboard, and returning true consumes it. Any other
        // action returns false and keeps its default handling.
        searchEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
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
        // Stored under "items", the key that onCreate reads back when the fragment is recreated.
        outState.putParcelableArrayList("items", countries);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before the dialog's content is set, which is why it
        // is done right after the dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

}
