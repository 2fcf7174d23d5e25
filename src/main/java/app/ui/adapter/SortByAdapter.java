/*
 * Shows sort options as a single-choice list, with the chosen row filled in the primary color.
 * selectedPosition records the checked row. On a tap, the previous option is unchecked, the new
 * one is checked, both rows are redrawn and the option is handed to the fragment's listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.ui.Strings;
import app.ui.screens.SortByFragment;
import app.callbacks.SortByContract;
import app.model.cart.FilterOption;
import app.font.FontManager;
import app.font.FontManager.FontWeight;
import app.util.AppSettings;

import nl.galnenia.galnenia.R;

public class SortByAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index of the checked option, or NO_POSITION while none is checked.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;

    public Context context;
    public ArrayList<FilterOption> items;

    public SortByContract listener;

    public SortByAdapter(Context context, ArrayList<FilterOption> items, SortByContract listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // Requires a non-null list. Only the first checked option is recorded, and the loop stops
        // there.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                selectedPosition = i;
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((SortByViewHolder) holder).title.setText(items.get(position).getName());
        // Each row's look comes from its option's checked flag, not from selectedPosition.
        if (items.get(position).isChecked()) {
            ((SortByViewHolder) holder).titleContainer.setBackgroundColor(AppSettings.getPrimaryColor(context));
            ((SortByViewHolder) holder).title.setTextColor(Color.WHITE);
        } else {
            ((SortByViewHolder) holder).titleContainer.setBackgroundColor(Color.TRANSPARENT);
            ((SortByViewHolder) holder).title.setTextColor(ContextCompat.getColor(context, R.color.textPrimary));
        }
    }

    public class SortByViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout titleContainer;
        public TextView title;

        public SortByViewHolder(View itemView) {
            super(itemView);
            this.titleContainer = itemView.findViewById(R.id.title_container);
            this.title = itemView.findViewById(R.id.title);
            this.title.setTypeface(FontManager.getInstance().getTypeface(FontWeight.SEMI_BOLD, context));

            itemView.setOnClickListener(this::onClick);
        }

        /**
         * Unchecks and redraws the old row before checking the new one, so both rows are rebound.
         * A tap on the already selected row unchecks and then rechecks the same option.
         */
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (selectedPosition != RecyclerView.NO_POSITION) {
                items.get(selectedPosition).setChecked(false);
                notifyItemChanged(selectedPosition);
            }
            items.get(getAdapterPosition()).setChecked(true);
            notifyItemChanged(getAdapterPosition());
            selectedPosition = getAdapterPosition();

            ((SortByFragment) listener).listener.onSortSelected(items.get(getAdapterPosition()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and holder.
        return new SortByViewHolder(Strings.inflateView(parent, R.layout.item_sortby, parent, false));
    }

}
