/*
 * Lists one delivery method's options inside an options row, each drawn as a select-box line with
 * a label and the currently chosen value. The owning DeliveryMethodAdapter refills the options
 * list on each bind and sets optionClickListener. Tapping a value text passes the tapped option to
 * that listener, which opens the choice dialog. Every option uses the same view type and layout.
 */
package app.ui.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.callbacks.OptionClickListener;
import shop.model.PurchaseOrder;
import app.font.FontManager;

import nl.galnenia.galnenia.R;

public class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, in which case taps on a value are ignored.
     */
    public OptionClickListener optionClickListener;

    /**
     * Final, so the owner refills it in place instead of assigning a new list.
     */
    public final ArrayList<PurchaseOrder.DeliveryMethod.DeliveryOption> options;

    public OptionAdapter() {
        this.options = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public int getItemViewType(int position) {
        // every option type is shown as a select box for now
        switch (options.get(position).getType()) {
            default:
                return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View selectBoxItem = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_delivery_option_selectbox, viewGroup, false);
        return new SelectBoxViewHolder(selectBoxItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder's current adapter position picks the option to bind.
        PurchaseOrder.DeliveryMethod.DeliveryOption option = options.get(holder.getAdapterPosition());

        if (holder instanceof OptionViewHolder) {
            ((OptionViewHolder) holder).nameText.setText(option.getLabel());

            // value changing viewholder
            // with a payload, shows the name of the select box value whose id matches it
            if (holder instanceof SelectBoxViewHolder) {
                // A String payload is shown as the name of the select-box value with the same id:
                // payload "b" with values (a, Small) and (b, Large) shows "Large". With no match,
                // or no values, the text is set to null and shows empty. Without a String payload
                // the option's own name is shown.
                if (option.getPayload() != null && option.getPayload() instanceof String) {
                    String payload = (String) option.getPayload();
                    String valueName = null;
                    if (option.getSelectBoxValues() != null) {
                        for (PurchaseOrder.DeliveryMethod.DeliveryOption.OptionValue value : option.getSelectBoxValues()) {
                            if (value.getId().equals(payload)) {
                                valueName = value.getName();
                                break;
                            }
                        }
                    }
                    ((SelectBoxViewHolder) holder).valueText.setText(valueName);
                } else {
                    ((SelectBoxViewHolder) holder).valueText.setText(option.getName());
                }
            }
        }
    }

    /**
     * Base holder that finds the label view and sets its regular font; SelectBoxViewHolder adds
     * the value view.
     */
    public abstract class OptionViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;

        public OptionViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.option_name);


            Typeface typeface = FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, nameText.getContext());

            nameText.setTypeface(typeface);
        }
    }

    public class SelectBoxViewHolder extends OptionViewHolder {

        public TextView valueText;

        public SelectBoxViewHolder(View itemView) {
            super(itemView);
            valueText = itemView.findViewById(R.id.option_label);


            valueText.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR,
                    valueText.getContext()));

            // Only the value text is clickable, not the whole row, and the NO_POSITION guard skips
            // taps on a row that is leaving the list.
            valueText.setOnClickListener(v -> {
                int i = getAdapterPosition();
                if (i == RecyclerView.NO_POSITION) return;
                if (OptionAdapter.this.optionClickListener != null) {
                    PurchaseOrder.DeliveryMethod.DeliveryOption option = OptionAdapter.this.options.get(i);
                    OptionAdapter.this.optionClickListener.onOptionClick(option);
                }
            });
        }
    }
}
