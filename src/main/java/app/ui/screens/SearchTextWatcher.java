/*
 * Filters the language picker's list as the user types, rebuilding the list the adapter shows in
 * place from its full list.
 */
package app.ui.screens;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.List;

import app.model.cart.Language;

public class SearchTextWatcher implements TextWatcher {

    public final LanguagePickerDialog owner;

    public SearchTextWatcher(LanguagePickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable searched) {

        String searchString = searched.toString().trim();
        List<Language> allLanguages = owner.languageAdapter.allLanguages;
        List<Language> languages = owner.languageAdapter.languages;
        // The shown list is cleared and refilled in place before the adapter is refreshed. An
        // empty or all-space query restores every language.
        languages.clear();
        if (searchString.trim().isEmpty()) {
            languages.addAll(allLanguages);
        } else {
            // Case-insensitive prefix match on the native or plain name. The else-if adds each
            // language at most once and keeps the full list's order. Example: "de" matches a
            // language whose native name starts with "De".
            for (Language iter : allLanguages) {
                if (iter.getNativeName().toLowerCase().startsWith(
                        searchString.toLowerCase())) {
                    languages.add(iter);
                } else if (iter.getName().toLowerCase().startsWith(
                        searchString.toLowerCase())) {
                    languages.add(iter);
                }
            }
        }
        owner.languageAdapter.notifyDataSetChanged();
    }
}
