/*
 * Filters the country list of a CountryPickerFragment's adapter as the user types. After every
 * edit it rebuilds the adapter's filtered list from the full list and redraws it.
 */
package app.ui.screens;

import android.text.Editable;
import android.text.TextWatcher;

import app.ui.adapter.CountryAdapter;
import shop.model.Country;

public class FilterTextWatcher implements TextWatcher{

    public final CountryPickerFragment fragment;

    public FilterTextWatcher(CountryPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        CountryAdapter adapter = fragment.adapter;
        String query = s.toString().trim();
        // Cleared first so each edit rebuilds the result from the full list instead of narrowing
        // the previous result.
        adapter.filteredCountries.clear();
        // A blank query restores every country. Otherwise matching is a case-insensitive prefix
        // test after trimming, so " ne" matches "Netherlands" but not "Kenya".
        if (!query.trim().isEmpty()) {
            // Keep the countries whose name starts with the query.
            for (Country country : adapter.countries) {
                if (country.getName().toLowerCase().startsWith(query.toLowerCase())) {
                    adapter.filteredCountries.add(country);
                }
            }
        } else {
            adapter.filteredCountries.addAll(adapter.countries);
        }
        adapter.notifyDataSetChanged();
    }
}
