/*
 * Shows a list of languages, each row giving the native name and the name, and reports a tapped
 * row to the listener. The constructor copies the given list into languages, which drives the item
 * count, binding and clicks, while allLanguages keeps the reference that was passed in. The view
 * holder is an inner class, so it reads context, languages and listener from its adapter instance.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.callbacks.LanguageSelectListener;
import app.font.FontManager;
import app.ui.Strings;
import app.font.FontManager.FontWeight;
import app.model.cart.Language;
import app.ui.screens.LanguagePickerDialog;

import nl.galnenia.galnenia.R;

public class LanguageAdapter extends RecyclerView.Adapter {

    public ArrayList<Language> allLanguages;
    public ArrayList<Language> languages;
    public Context context;
    public LanguageSelectListener listener;

    public LanguageAdapter(Context context, ArrayList<Language> languages, LanguageSelectListener listener) {
        this.context = context;
        allLanguages = languages;
        this.listener = listener;
        // Copy constructor: the list passed in must be non-null, and later changes to that list do
        // not reach languages.
        this.languages = new ArrayList<>(allLanguages);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates the item layout into the parent without attaching it
        View view = Strings.inflateView(viewGroup, R.layout.item_language, viewGroup, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;

        Language language = languages.get(i);
        languageViewHolder.nativeNameView.setText(language.getNativeName());
        languageViewHolder.nameView.setText(language.getName());
    }

    @Override
    public int getItemCount() {
        return languages == null ? 0 : languages.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        public TextView nativeNameView;
        public TextView nameView;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            FontWeight fontWeightRegular = FontWeight.REGULAR;

            nativeNameView = itemView.findViewById(R.id.native_name);
            nameView = itemView.findViewById(R.id.name);

            // Only the name gets the regular font from FontManager; the native name keeps the
            // layout's typeface.
            nameView.setTypeface(FontManager.getInstance().getTypeface(fontWeightRegular, context));

            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();

                // NO_POSITION comes back while the row is being removed or a data change is
                // pending layout, so the tap is dropped rather than indexing with -1.
                if (position == RecyclerView.NO_POSITION)
                    return;

                // The listener must be a LanguagePickerDialog at runtime, or this cast throws
                // ClassCastException.
                Language language = languages.get(getAdapterPosition());
                ((LanguagePickerDialog) listener).onLanguageSelected(language);
            });
        }
    }
}
