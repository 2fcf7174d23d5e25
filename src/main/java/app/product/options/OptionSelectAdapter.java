/*
 * A RecyclerView adapter that shows one group of options as single-choice toggles. The options
 * list starts empty and callers fill the public field. A click on an active option either clears
 * it or makes it the only selected one. The listener then receives the option id, a flag that is
 * true for a deselect, and the group index given at construction. Every row is redrawn afterwards.
 */
package app.product.options;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.model.cart.SelectableOption;
import app.util.AppSettings;

import nl.galnenia.galnenia.R;

public class OptionSelectAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final ProductOptionAdapter.OptionSelectListener listener;
    /**
     * Passed back with every click so one listener can tell which option group the click came
     * from.
     */
    public int optionIndex = 0;
    public List<SelectableOption> options;

    public OptionSelectAdapter(Context context, ProductOptionAdapter.OptionSelectListener listener, int optionIndex) {
        this.context = context;
        this.options = new ArrayList<>();
        this.listener = listener;
        this.optionIndex = optionIndex;
    }

    public void onOptionClicked(SelectableOption option, View view) {
        // Inactive options can't be clicked.
        if (!option.isActive()) return;

        // Clicking the selected option again leaves the group with nothing selected, and the
        // listener gets true to mark the removal.
        if (option.isSelected()) {
            option.setSelected(false);
            listener.onOptionSelected(option.getId(), true, optionIndex);
            // A full refresh is needed because the colours of every row follow from isSelected.
            notifyDataSetChanged();
        } else {
            // Clearing every option first keeps at most one option selected in this adapter.
            setAllSelected(false);
            option.setSelected(true);
            listener.onOptionSelected(option.getId(), false, optionIndex);
            notifyDataSetChanged();
        }
    }

    /**
     * Changes only the model. Callers must trigger a redraw, as onOptionClicked does.
     */
    public final void setAllSelected(boolean selected) {
        for (int i = 0; i < options.size(); i++) {
            options.get(i).setSelected(selected);
        }
    }

    @Override
    public int getItemCount() {
        // The public list can be reassigned, so null counts as zero rows.
        return  options == null ? 0 : options.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OptionViewHolder optionViewHolder = (OptionViewHolder) holder;
        SelectableOption option = options.get(position);

        optionViewHolder.nameView.setText(option.getTitle());

        // Active options get the main colour frame, and a filled main colour label when selected.
        // Inactive options get a gray frame and gray text.
        if (option.isActive()) {
            optionViewHolder.container.setBackgroundColor(AppSettings.getMainColor(context));
            if (option.isSelected()) {
                optionViewHolder.nameView.setBackgroundColor(AppSettings.getMainColor(context));
                optionViewHolder.nameView.setTextColor(Color.WHITE);
            } else {
                optionViewHolder.nameView.setBackgroundColor(AppSettings.getBackgroundColor(context));
                optionViewHolder.nameView.setTextColor(Color.BLACK);
            }
        } else {
            optionViewHolder.container.setBackgroundColor(Color.GRAY);
            optionViewHolder.nameView.setBackgroundColor(AppSettings.getBackgroundColor(context));
            optionViewHolder.nameView.setTextColor(Color.GRAY);
        }

        // The listener is set again on every bind because recycled holders would otherwise keep an
        // earlier option.
        optionViewHolder.itemView.setOnClickListener(view -> onOptionClicked(option, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_product_option_2_select, parent, false));
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public RelativeLayout container;

        public OptionViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvOptionName);
            container = itemView.findViewById(R.id.itemContainer);
        }
    }
}
