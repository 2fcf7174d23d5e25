/*
 * Lists search suggestions, drawing each with the first occurrence of the current query tinted,
 * and starts a search when a suggestion is tapped. The query is fixed at construction and applied
 * on every bind. The tap handler passes the stored suggestion text to the listener, cast to
 * SearchFragment.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ui.screens.SearchFragment;
import app.callbacks.HintsCallback;
import app.font.FontManager;
import app.util.FilterUtils;

import nl.galnenia.galnenia.R;

public class SearchHintAdapter extends RecyclerView.Adapter {

    public Context context;
    public ArrayList<String> hints;
    public HintsCallback listener;
    public String query;

    public SearchHintAdapter(Context context, ArrayList<String> list, String query, HintsCallback listener) {
        this.context = context;
        hints = list;
        this.listener = listener;
        this.query = query;
    }

    @Override
    public int getItemCount() {
        return hints == null ? 0 : hints.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchHintHolder searchHintHolder = (SearchHintHolder) holder;

        // highlight the first occurrence of the query in the hint
        String hintToUse = hints.get(position).toLowerCase();
        // The hint is lowercased before matching, and Pattern.quote makes the query match as
        // literal text, so the query must be non-null. Matcher.quoteReplacement keeps any $ or \
        // in the replacement literal. Masking with 0x00ffffff drops the alpha byte, so 0xFF212121
        // becomes "#212121".
        String hintHtml = hintToUse.replaceFirst(Pattern.quote(query), Matcher.quoteReplacement(String.format("<font color=%s>%s</font>", new StringBuilder("#").append(Integer.toHexString
                (ContextCompat.getColor(context, R.color.textPrimary) & 0x00ffffff)).toString(), query)));

        // The whole lowercased hint is parsed as HTML, so the font tag becomes a coloured span,
        // and any markup characters in the hint are read as markup too.
        searchHintHolder.resultTitle.setText(Html.fromHtml(hintHtml), TextView.BufferType.SPANNABLE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchHintHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_hint, parent, false));
    }

    public class SearchHintHolder extends RecyclerView.ViewHolder {

        public ImageView searchIcon;
        public TextView resultTitle;

        public SearchHintHolder(@NonNull View itemView) {
            super(itemView);
            searchIcon = itemView.findViewById(R.id.search_icon);
            resultTitle = itemView.findViewById(R.id.result_title);

            // The icon and font do not change between rows, so they are set once per holder; only
            // the text changes on each bind.
            searchIcon.setImageResource(FilterUtils.getSearchIcon());
            resultTitle.setTypeface(FontManager.getInstance().getFont(FontManager.FontWeight.REGULAR, context));

            // The search uses the hint as stored, not the lowercased text shown in the row.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;

                ((SearchFragment) listener).performSearch(hints.get(getAdapterPosition()));
            });
        }
    }
}
