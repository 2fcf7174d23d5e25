/*
 * Shows delivery methods as a single-choice RecyclerView list, keeping the chosen row in
 * selectedPosition and drawing a filled or empty circle to match. A method with a non-empty
 * options list gets an OptionsViewHolder with a nested OptionAdapter. Tapping one of its options
 * opens a FilterItemsDialog, and the value picked there is written into the method's
 * selected-options map by setOptionSelected, which also selects that method and reports to the
 * DeliveryMethodListener. A method without options uses a RegularViewHolder, whose tap selects the
 * row and reports the method id at once. The checkout-facing accessors read the selected method to
 * tell whether it needs options, whether all are filled, and which labels are still missing.
 */
package app.ui.adapter;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.DeliveryMethodListener;
import app.callbacks.ItemChangeListener;
import app.callbacks.OptionClickListener;
import app.model.cart.SelectableOption;
import shop.model.PurchaseOrder;
import app.ui.screens.FilterItemsDialog;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.font.FontManager;
import app.shopping.ui.decoration.DividerDecoration;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import nl.galnenia.galnenia.R;

public class DeliveryMethodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public FragmentActivity activity;
    public ArrayList<PurchaseOrder.DeliveryMethod> deliveryMethods;

    public DeliveryMethodListener listener;
    /**
     * Index into deliveryMethods of the chosen method, or -1 when none is chosen; the constructor,
     * setItems, clearSelection and updateSelection all write it.
     */
    public int selectedPosition = -1;

    public DeliveryMethodAdapter(FragmentActivity activity,
                                 ArrayList<PurchaseOrder.DeliveryMethod> deliveryMethods,
                                 DeliveryMethodListener listener) {
        this.activity = activity;
        // The given list object itself is kept, not a copy, and setItems later empties and refills
        // this same object, so the caller's list changes with it.
        this.deliveryMethods = deliveryMethods;
        this.listener = listener;
        this.selectedPosition = -1;

        // Takes the first method whose isSelected flag is set: with items 1 and 3 flagged,
        // selectedPosition becomes 1; with none flagged it stays -1.
        for (int i = 0; i < deliveryMethods.size(); i++) {
            if (deliveryMethods.get(i).isSelected()) {
                this.selectedPosition = i;
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return deliveryMethods == null ? 0 : deliveryMethods.size();
    }

    public boolean hasOptions() {
        // True when the selected method's row would be drawn as type 0, that is, when it has a
        // non-empty options list. The position is passed straight to getItemViewType, so this is
        // only meaningful once a method is selected.
        return (getItemViewType(selectedPosition) == 0);
    }

    public boolean isAllOptionsSelected() {
        // With no selection the answer is false; otherwise the method model decides completeness
        // itself.
        PurchaseOrder.DeliveryMethod selectedMethod = getSelectedMethod();
        if (selectedMethod != null) {
            return selectedMethod.isAllOptionsSelected();
        }
        return false;
    }

    public PurchaseOrder.DeliveryMethod getSelectedMethod() {
        // Returns null for position -1 or an empty list, so every caller null-checks the result.
        if (this.selectedPosition != -1 && deliveryMethods != null && !deliveryMethods.isEmpty()) {
            return this.deliveryMethods.get(selectedPosition);
        } else return null;
    }

    /**
     * Collects, in option order, the display names of the selected method's options whose key is
     * missing from its selected-options map. For example, options keyed a, b, c with only b chosen
     * give the names of a and c. With no selection the array is empty.
     */
    public String[] getUnselectedOptionLabels() {

        ArrayList<String> UnselectedLabel = new ArrayList<>();
        PurchaseOrder.DeliveryMethod selectedMethod = getSelectedMethod();
        if (selectedMethod != null) {
            for (PurchaseOrder.DeliveryMethod.DeliveryOption option : selectedMethod.getOptions()) {
                if (!selectedMethod.getSelectedOptions().containsKey(option.getKey())) {
                    UnselectedLabel.add(option.getName());
                }
            }
        }
        return UnselectedLabel.toArray(new String[0]);
    }

    // Names the checkout screen calls
    public PurchaseOrder.DeliveryMethod getSelectedDeliveryMethod() { return getSelectedMethod(); }
    public boolean hasRequiredInputs() { return hasOptions(); }
    public boolean areRequiredInputsFilled() { return isAllOptionsSelected(); }
    public String[] getMissingInputs() { return getUnselectedOptionLabels(); }
    /**
     * Besides removing the highlight, this discards the chosen options of every method.
     */
    public void resetSelection() { clearSelection(); }
    /**
     * Copies the given methods into the adapter's existing list rather than swapping the list
     * object.
     */
    public void setDeliveryMethods(List<PurchaseOrder.DeliveryMethod> deliveryMethodList) { setItems(deliveryMethodList); }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a method with a non-empty options list, and type 1 is one whose list is null
        // or empty. onCreateViewHolder and onBindViewHolder switch on these same two numbers, so
        // all three must stay in step.
        if (deliveryMethods.get(position).getOptions() != null && !deliveryMethods.get(position).getOptions().isEmpty()) {
            return 0; // type zero means delivery method with options
        } else {
            return 1; // type one means delivery method without options
        }
    }

    /**
     * Every row is redrawn because any method's options may have been reset, not only the row that
     * was highlighted.
     */
    public void clearSelection() {
        selectedPosition = -1;
        for (PurchaseOrder.DeliveryMethod deliveryMethod : deliveryMethods) {
            deliveryMethod.resetSelectedOptions();
        }
        notifyDataSetChanged();
    }

    public void setItems(List<PurchaseOrder.DeliveryMethod> deliveryMethodList) {
        // The selection index is worked out from the incoming list before the backing list is
        // emptied and refilled, so it matches the new row order.
        selectedPosition = -1;
        for (int i = 0; i < deliveryMethodList.size(); i++) {
            if (deliveryMethodList.get(i).isSelected()) {
                selectedPosition = i;
                break;
            }
        }
        deliveryMethods.clear();
        deliveryMethods.addAll(deliveryMethodList);
        notifyDataSetChanged();
    }

    /**
     * Row for a method without options. Nothing else has to be filled in, so a tap both selects
     * the row and reports the method id to the listener.
     */
    public class RegularViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public ImageView checkedIcon;
        public TextView title;
        public TextView subtitle;
        public TextView price;

        public RegularViewHolder(View itemView) {
            super(itemView);
            FontManager.FontWeight regularWeight = FontManager.FontWeight.REGULAR;

            container = itemView.findViewById(R.id.delivery_method_container);
            checkedIcon = itemView.findViewById(R.id.checked_icon);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            price = itemView.findViewById(R.id.price);

            // All three texts get the regular weight, with the typeface looked up through the
            // adapter's activity.
            title.setTypeface(FontManager.getInstance().getTypeface(regularWeight, DeliveryMethodAdapter.this.activity));
            subtitle.setTypeface(FontManager.getInstance().getTypeface(regularWeight, DeliveryMethodAdapter.this.activity));
            price.setTypeface(FontManager.getInstance().getTypeface(regularWeight, DeliveryMethodAdapter.this.activity));

            container.setOnClickListener(v -> {
                int i = getAdapterPosition();
                // NO_POSITION means the row is being removed or is not laid out yet, and using it
                // would index the list at -1.
                if (i == RecyclerView.NO_POSITION) return;
                // The adapter's selection changes before the listener runs, so a listener that
                // calls getSelectedMethod during the callback already sees this row.
                updateSelection(selectedPosition, i);
                listener.onDeliveryMethodSelected(deliveryMethods.get(i).getDeliveryMethodId());

            });
        }
    }

    /**
     * Row for a method that has options, with a nested list of them. Tapping the row only selects
     * it; the listener hears about this method only when an option value is set or cleared through
     * setOptionSelected.
     */
    public class OptionsViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public ImageView checkedIcon;
        public TextView title;
        public TextView subtitle;
        public TextView price;
        public RecyclerView optionsList;

        public OptionAdapter optionsAdapter;

        public OptionsViewHolder(View itemView) {
            super(itemView);
            // Style init
            FontManager.FontWeight regularWeight = FontManager.FontWeight.REGULAR;

            container = itemView.findViewById(R.id.delivery_method_container);
            checkedIcon = itemView.findViewById(R.id.checked_icon);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            price = itemView.findViewById(R.id.price);
            optionsList = itemView.findViewById(R.id.rv_options);

            title.setTypeface(FontManager.getInstance()
                    .getTypeface(regularWeight, DeliveryMethodAdapter.this.activity));
            subtitle.setTypeface(FontManager.getInstance()
                    .getTypeface(regularWeight, DeliveryMethodAdapter.this.activity));
            price.setTypeface(FontManager.getInstance()
                    .getTypeface(regularWeight, DeliveryMethodAdapter.this.activity));

            // RecyclerView init
            optionsAdapter = new OptionAdapter();
            // Each holder creates its OptionAdapter once, and onBindViewHolder refills that
            // adapter's options for whichever method the recycled holder shows.
            optionsList.setAdapter(optionsAdapter);
            optionsList.setLayoutManager(new LinearLayoutManager(optionsList.getContext()));
            optionsList.addItemDecoration(new DividerDecoration(DeliveryMethodAdapter.this.activity, 0,
                    FilterUtils.dpToPixels(4), FilterUtils.dpToPixels(4)));
            // The nested adapter reports only the tapped option object, so the outer holder's own
            // adapter position is used to find the method it belongs to.
            optionsAdapter.optionClickListener = new OptionClickListener() {
                @Override
                public void onOptionClick(PurchaseOrder.DeliveryMethod.DeliveryOption deliveryOption) {
                    // SelectBox onClick

                    int i = getAdapterPosition();
                    // Skips the click if this method row has left the list since it was drawn.
                    if (i == RecyclerView.NO_POSITION) return;

                    PurchaseOrder.DeliveryMethod deliveryMethod = deliveryMethods.get(i);
                    // The clicked option is matched to the element in this method's own options
                    // list, and that element is the one whose payload the dialog callbacks later
                    // change.
                    int position = deliveryMethod.getOptions().indexOf(deliveryOption);
                    final PurchaseOrder.DeliveryMethod.DeliveryOption currentOption =
                            deliveryMethod.getOptions().get(position);

                    // Builds one dialog entry per select-box value and flags the one whose id
                    // equals the option's current payload, so the dialog opens with the earlier
                    // choice marked. With payload "x" and values "w" and "x", only the second
                    // entry is flagged.
                    ArrayList<SelectableOption> selectableOptions = new ArrayList<>();
                    if (currentOption.getSelectBoxValues() != null) {
                        for (PurchaseOrder.DeliveryMethod.DeliveryOption.OptionValue optionValues : currentOption.getSelectBoxValues()) {
                            SelectableOption option = new SelectableOption(optionValues.getId(), optionValues.getName(),
                                    optionValues.getId().equals(currentOption.getPayload()));
                            selectableOptions.add(option);
                        }
                    }
                    // Open dialog with the select box values
                    FilterItemsDialog dialog = FilterItemsDialog.newInstance(selectableOptions,
                            currentOption.getLabel(), false, false,
                            false);

                    // onItemChanged stores the picked entry's id as the payload and records the
                    // option as chosen. refreshItems clears the payload and removes the option
                    // from the chosen set.
                    dialog.listener = new ItemChangeListener() {
                        @Override
                        public void onItemChanged(SelectableOption option) {

                            // The dialog can answer after the row has gone, so the position is
                            // checked again at callback time.
                            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                            currentOption.setPayload(option.getId());
                            // The position is read again here rather than reusing the one taken at
                            // click time, so the method index follows any changes to the list
                            // while the dialog was open.
                            DeliveryMethodAdapter.setOptionSelected(DeliveryMethodAdapter.this,
                                    currentOption, getAdapterPosition(), true);
                        }

                        @Override
                        public void refreshItems() {
                            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                            currentOption.setPayload(null);
                            DeliveryMethodAdapter.setOptionSelected(DeliveryMethodAdapter.this,
                                    currentOption, getAdapterPosition(), false);
                        }
                    };

                    // Shown on the activity's fragment manager, tagged with the dialog's simple
                    // class name.
                    dialog.show(DeliveryMethodAdapter.this.activity.getSupportFragmentManager(), FilterItemsDialog.class.getSimpleName());
                }
            };

            // Selecting this row tells the listener nothing yet; the listener hears of it only
            // once an option value changes.
            container.setOnClickListener(v -> {
                int i = getAdapterPosition();
                if (i == RecyclerView.NO_POSITION) return;
                updateSelection(selectedPosition, i);
            });
        }

    }


    /**
     * Stores the new position and, when a different row was selected before, resets that method's
     * chosen options and redraws it. The new row is always redrawn. Going from 2 to 5 resets
     * method 2 and refreshes rows 2 and 5. Going from 5 to 5 keeps method 5's options and
     * refreshes only row 5, which is what lets setOptionSelected add options one at a time.
     */
    public final void updateSelection(int oldSelectedPosition, int newSelectedPosition) {
        // unselect old selection and reset its selected options

        selectedPosition = newSelectedPosition;

        if (oldSelectedPosition != -1 && oldSelectedPosition != newSelectedPosition) {
            deliveryMethods.get(oldSelectedPosition).resetSelectedOptions();
            notifyItemChanged(oldSelectedPosition);
        }
        // select the new one
        notifyItemChanged(newSelectedPosition);
    }

    /**
     * update the selected options of the delivery method and report them to the listener.
     * operations are done on the actual datasource items.
     **/
    public static void setOptionSelected(DeliveryMethodAdapter adapter,
                                         PurchaseOrder.DeliveryMethod.DeliveryOption option,
                                         int methodPosition, boolean isSelected) {

        // The method is read from the adapter's live list, so the change lands in the model shared
        // with the checkout screen.
        final PurchaseOrder.DeliveryMethod deliveryMethod = adapter.deliveryMethods.get(methodPosition);
        // add or remove the option payload
        if (isSelected) {
            // The map stores the payload's string form under the option key. onItemChanged sets
            // the payload just before calling here, so it is present when isSelected is true.
            deliveryMethod.getSelectedOptions().put(option.getKey(), option.getPayload().toString());
        } else {
            deliveryMethod.getSelectedOptions().remove(option.getKey());
        }
        // Setting an option on a method that is not selected also selects it, and updateSelection
        // then resets the previously selected method's options.
        adapter.updateSelection(adapter.selectedPosition, methodPosition);
        // The listener receives the method id, whether every option now has a value, and the
        // method's live selected-options map.
        adapter.listener.onDeliveryOptionsChanged(deliveryMethod.getDeliveryMethodId(),
                deliveryMethod.isAllOptionsSelected(),
                deliveryMethod.getSelectedOptions());
    }

    /**
     * return the view holder for the specified item. It will be regular or option type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null only for a view type other than 0 or 1, which getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0:
                View optionsItem = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_delivery_method_options, viewGroup, false);
                holder = new OptionsViewHolder(optionsItem);
                break;
            case 1:
                View regularItem = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_delivery_method_regular, viewGroup, false);
                holder = new RegularViewHolder(regularItem);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PurchaseOrder.DeliveryMethod deliveryMethod = deliveryMethods.get(position);

        // Each case casts to the holder class that onCreateViewHolder built for the same view
        // type.
        switch (getItemViewType(position)) {
            case 0:
                // The selected row gets the checked circle tinted in the app's main colour, and
                // the others get the empty circle in checkboxNormal. Both branches set the image
                // and the tint because recycled holders keep the state of their last row.
                if (position == selectedPosition) {
                    ((OptionsViewHolder) holder).checkedIcon.setImageResource(FilterUtils.getCheckedCircleIcon());
                    ((OptionsViewHolder) holder).checkedIcon.setColorFilter((AppSettings.getMainColor(this.activity)), PorterDuff.Mode.SRC_ATOP);
                } else {
                    ((OptionsViewHolder) holder).checkedIcon.setImageResource(FilterUtils.getEmptyCircleIcon());
                    ((OptionsViewHolder) holder).checkedIcon.setColorFilter(ContextCompat.getColor(this.activity, R.color.checkboxNormal), PorterDuff.Mode.SRC_ATOP);
                }

                ((OptionsViewHolder) holder).title.setText(deliveryMethod.getName());
                // The description is shown only when it has text after trimming; otherwise the
                // subtitle is hidden, which also clears any subtitle a recycled row still shows.
                if (deliveryMethod.getDescription() != null && !deliveryMethod.getDescription().trim().isEmpty()) {
                    ((OptionsViewHolder) holder).subtitle.setText(deliveryMethod.getDescription());
                    ((OptionsViewHolder) holder).subtitle.setVisibility(View.VISIBLE);
                } else {
                    ((OptionsViewHolder) holder).subtitle.setVisibility(View.GONE);
                }

                ((OptionsViewHolder) holder).price.setText(AppUtils.formatPrice(deliveryMethod.getDeliveryCosts()));
                OptionAdapter optionsAdapter = ((OptionsViewHolder) holder).optionsAdapter;
                // options is final, so it is emptied and refilled in place. It holds the same
                // option objects as the method, so payloads set through the dialog appear after
                // the next bind.
                optionsAdapter.options.clear();
                optionsAdapter.options.addAll(deliveryMethod.getOptions());
                optionsAdapter.notifyDataSetChanged();

                break;
            case 1:
                // Same circle logic as the options row, applied to the regular holder's views.
                if (position == selectedPosition) {
                    ((RegularViewHolder) holder).checkedIcon.setImageResource(FilterUtils.getCheckedCircleIcon());
                    ((RegularViewHolder) holder).checkedIcon.setColorFilter((AppSettings.getMainColor(this.activity)), PorterDuff.Mode.SRC_ATOP);
                } else {
                    ((RegularViewHolder) holder).checkedIcon.setImageResource(FilterUtils.getEmptyCircleIcon());
                    ((RegularViewHolder) holder).checkedIcon.setColorFilter(ContextCompat.getColor(this.activity, R.color.checkboxNormal), PorterDuff.Mode.SRC_ATOP);
                }

                ((RegularViewHolder) holder).title.setText(deliveryMethod.getName());
                if (deliveryMethod.getDescription() != null && !deliveryMethod.getDescription().trim().isEmpty()) {
                    ((RegularViewHolder) holder).subtitle.setText(deliveryMethod.getDescription());
                    ((RegularViewHolder) holder).subtitle.setVisibility(View.VISIBLE);
                } else {
                    ((RegularViewHolder) holder).subtitle.setVisibility(View.GONE);
                }

                ((RegularViewHolder) holder).price.setText(AppUtils.formatPrice(deliveryMethod.getDeliveryCosts()));

                break;
        }
    }
}
