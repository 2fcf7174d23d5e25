/*
 * Shows an order's payment methods as a single-choice list with two row kinds: methods that carry
 * options get a nested PaymentOptionsAdapter, and plain methods get a title and icon only. The
 * chosen row is held in selectedPosition, and selectPosition moves that choice, clears the option
 * values of the row it leaves and redraws both rows. Clicking a plain method tells the fragment at
 * once through selectPaymentMethod. Option edits from the nested list write the option's payload
 * and then go through applyOptionChange, which updates the method's selected-options map, selects
 * the method and submits it. In each of these paths presenter is cast to PaymentDetailsFragment.
 */
package app.ui.adapter;

import androidx.core.content.ContextCompat;
import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.shopping.ui.FixedDatePickerDialog;
import app.ui.screens.FilterItemsDialog;
import app.ui.screens.PaymentDetailsFragment;
import app.callbacks.ItemChangeListener;
import app.callbacks.OrderPaymentView;
import app.callbacks.OptionChangeListener;
import app.model.cart.SelectableOption;
import shop.model.PaymentSummary;
import app.util.AppUtils;
import app.font.FontManager;
import app.util.AppSettings;
import app.util.FilterUtils;

import nl.galnenia.galnenia.R;

/**
 * Adapter for the available payment methods for an order
 */
public class PaymentMethodsAdapter extends RecyclerView.Adapter {
    public FragmentActivity activity;
    public ArrayList<PaymentSummary.PaymentMethod> paymentMethods;
    /**
     * Index into paymentMethods of the chosen method, or -1 when none is chosen.
     */
    public int selectedPosition = -1;
    /**
     * Cast to PaymentDetailsFragment in the click handlers and in applyOptionChange, so any other
     * implementation fails with ClassCastException at the first click or option change.
     */
    public OrderPaymentView presenter;

    /**
     * Row for a method with no options; a click both selects it and reports it to the fragment.
     */
    public class RegularMethodViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ImageView checkedIcon;
        public TextView titleView;
        public ImageView iconView;

        public RegularMethodViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.payment_method_container);
            checkedIcon = itemView.findViewById(R.id.checked_icon);
            titleView = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.icon);
            titleView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, activity));

            container.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // A holder that was removed, or is waiting for layout, reports NO_POSITION (-1),
                // which paymentMethods.get would reject.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The current selection is passed as the previous position so that switching
                // methods clears the option values of the old one.
                selectPosition(selectedPosition, position);

                // Apply method change
                ((PaymentDetailsFragment) presenter)
                        .selectPaymentMethod(paymentMethods.get(position).getProviderId(), paymentMethods.get(position).getMethodId());
            });
        }
    }

    /**
     * Row for a method with options. Each holder creates its nested adapter once, and
     * onBindViewHolder refills it for whichever method the holder is bound to.
     */
    public class OptionsMethodViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ImageView checkedIcon;
        public TextView titleView;
        public ImageView iconView;
        public RecyclerView optionsList;
        public PaymentOptionsAdapter optionsAdapter;

        public OptionsMethodViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.payment_method_container);
            checkedIcon = itemView.findViewById(R.id.checked_icon);
            titleView = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.icon);
            optionsList = itemView.findViewById(R.id.rv_options);
            titleView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, activity));

            optionsAdapter = new PaymentOptionsAdapter();
            optionsList.setAdapter(optionsAdapter);
            optionsList.setLayoutManager(new LinearLayoutManager(optionsList.getContext()));
            // The listener belongs to the holder, not to a method, so each callback reads
            // getAdapterPosition at event time to find the method the recycled holder now shows.
            optionsAdapter.optionListener = new OptionChangeListener() {
                @Override
                public void onOptionChecked(PaymentSummary.PaymentMethod.PaymentMethodOption option, boolean checked) {
                    int methodPosition = getAdapterPosition();
                    if (methodPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    PaymentSummary.PaymentMethod method = paymentMethods.get(methodPosition);
                    // The option is found again in the method's own list by equals; the nested
                    // adapter is filled from this same list on bind.
                    PaymentSummary.PaymentMethod.PaymentMethodOption methodOption =
                            method.getOptions().get(method.getOptions().indexOf(option));
                    // The stored value "1" is what PaymentOptionsAdapter reads as checked; any
                    // other value shows as unchecked.
                    methodOption.setPayload(checked ? "1" : "0");

                    // The checked flag decides whether the option's key is put into the method's
                    // selected options or removed from them.
                    applyOptionChange(getAdapter(), methodOption, methodPosition, checked);
                }

                @Override
                public void onOptionValueChanged(PaymentSummary.PaymentMethod.PaymentMethodOption option, String newValue) {
                    int methodPosition = getAdapterPosition();
                    if (methodPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    PaymentSummary.PaymentMethod method = paymentMethods.get(methodPosition);
                    PaymentSummary.PaymentMethod.PaymentMethodOption methodOption =
                            method.getOptions().get(method.getOptions().indexOf(option));
                    methodOption.setPayload(newValue);

                    // Empty text counts as unselected: "" removes the key, while "abc" stores
                    // "abc" under it.
                    applyOptionChange(getAdapter(), methodOption, methodPosition, !newValue.isEmpty());
                }

                @Override
                public void onOptionClicked(PaymentSummary.PaymentMethod.PaymentMethodOption option) {
                    int methodPosition = getAdapterPosition();
                    if (methodPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    PaymentSummary.PaymentMethod method = paymentMethods.get(methodPosition);
                    PaymentSummary.PaymentMethod.PaymentMethodOption methodOption =
                            method.getOptions().get(method.getOptions().indexOf(option));
                    // Date options open a date picker; every other clicked option opens a
                    // single-choice list dialog.
                    if (option.getType() == PaymentSummary.PaymentMethod.PaymentMethodOption.OptionType.DATE) {
                        // The calendar starts at the current date, which becomes the picker's
                        // initial day; the listener writes the picked fields into it.
                        final Calendar myCalendar = Calendar.getInstance();

                        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, monthOfYear);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // monthOfYear is zero-based like Calendar.MONTH, so it is set
                            // unchanged; the pattern then prints the month one-based and
                            // zero-padded, for example month index 0 prints as "01".
                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", AppUtils.getLocale());
                            methodOption.setPayload(sdfDate.format(myCalendar.getTime()));

                            // Apply option change
                            applyOptionChange(getAdapter(), methodOption, methodPosition, true);
                        };
                        FixedDatePickerDialog pickerDialog = new FixedDatePickerDialog(
                                new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog), date,
                                myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH));

                        pickerDialog.setOnShowListener(AppUtils::onDatePickerShown);
                        // The day, month and year spinners have no public id constants, so their
                        // ids are looked up by name in the platform's own resources; getIdentifier
                        // returns 0 when a name is not found.
                        Resources system = Resources.getSystem();
                        DatePicker datePicker = pickerDialog.getDatePicker();
                        int dayId = system.getIdentifier("day", "id", "android");
                        int monthId = system.getIdentifier("month", "id", "android");
                        int yearId = system.getIdentifier("year", "id", "android");
                        // Customize month/day/year
                        NumberPicker dayPicker = datePicker.findViewById(dayId);
                        NumberPicker monthPicker = datePicker.findViewById(monthId);
                        NumberPicker yearPicker = datePicker.findViewById(yearId);
                        AppUtils.customizeNumberPicker(dayPicker);
                        AppUtils.customizeNumberPicker(monthPicker);
                        AppUtils.customizeNumberPicker(yearPicker);

                        // getWindow can return null, so the background is only replaced when a
                        // window exists.
                        if (pickerDialog.getWindow() != null) {
                            pickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                        pickerDialog.show();
                    } else {
                        // Each select-box value becomes a selectable entry, and the one whose id
                        // equals the current payload is marked as selected. A null value list
                        // gives an empty dialog.
                        ArrayList<SelectableOption> filterOptions = new ArrayList<>();
                        if (methodOption.getSelectBoxValues() != null) {
                            for (PaymentSummary.PaymentMethod.PaymentMethodOption.OptionValue optionValue : methodOption.getSelectBoxValues()) {
                                filterOptions.add(new SelectableOption(optionValue.getId(), optionValue.getName(), optionValue.getId().equals(methodOption.getPayload())));
                            }
                        }

                        FilterItemsDialog filterItemsDialog = FilterItemsDialog
                                .newInstance(filterOptions, paymentMethods.get(methodPosition).getOptions().get(0).getLabel(), false, false, false);
                        filterItemsDialog.listener = new ItemChangeListener() {
                            @Override
                            public void onItemChanged(SelectableOption item) {
                                // Make sure the view is still valid
                                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                                    return;
                                }
                                methodOption.setPayload(item.getId());

                                // Apply option change
                                applyOptionChange(getAdapter(), methodOption, getAdapterPosition(), true);
                            }

                            @Override
                            public void refreshItems() {
                                // Make sure the view is still valid
                                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                                    return;
                                }

                                // Apply option change
                                methodOption.setPayload(null);
                                applyOptionChange(getAdapter(), methodOption, getAdapterPosition(), false);
                            }
                        };
                        // The dialog is added under its simple class name as tag.
                        filterItemsDialog.show(activity.getSupportFragmentManager(), FilterItemsDialog.class.getSimpleName());
                    }
                }
            };
            // Clicking the row only selects it; the fragment hears about this method only once one
            // of its options changes and applyOptionChange submits it.
            container.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    selectPosition(selectedPosition, getAdapterPosition());
                }
            });
        }

        /**
         * Gives the listener code the outer adapter, which the static applyOptionChange needs.
         */
        final PaymentMethodsAdapter getAdapter() {
            return PaymentMethodsAdapter.this;
        }
    }

    /**
     * Keeps the given list itself, not a copy. The first method flagged as selected becomes the
     * initial selection; if none is flagged, the selection stays -1.
     */
    public PaymentMethodsAdapter(FragmentActivity activity, ArrayList<PaymentSummary.PaymentMethod> paymentMethods, OrderPaymentView presenter) {
        this.activity = activity;
        this.paymentMethods = paymentMethods;
        this.presenter = presenter;

        // Check if a payment method was automatically selected
        selectedPosition = -1;
        for (int i = 0; i < paymentMethods.size(); i++) {
            if (paymentMethods.get(i).isSelected()) {
                selectedPosition = i;
                break;
            }
        }
    }

    /**
     * Get the labels for options which are not selected yet
     * @return The string array containing the labels
     */
    public String[] getUnselectedOptionLabels() {
        // Collects the labels of the selected method's options whose key is missing from its
        // selected-options map. With no selection the array is empty.
        ArrayList<String> optionLabels = new ArrayList<>();

        PaymentSummary.PaymentMethod method = getSelectedMethod();
        if (method != null) {
            for (PaymentSummary.PaymentMethod.PaymentMethodOption option : method.getOptions()) {
                if (!method.getSelectedOptions().containsKey(option.getKey())) {
                    optionLabels.add(option.getLabel());
                }
            }
        }

        return optionLabels.toArray(new String[0]);
    }

    /**
     * Get the currently selected payment method
     * @return The selected method
     */
    public PaymentSummary.PaymentMethod getSelectedMethod() {
        // Returns null when nothing is selected or the list is null or empty; otherwise
        // selectedPosition is taken as an index into the list.
        if (selectedPosition != -1 && paymentMethods != null && !paymentMethods.isEmpty()) {
            return paymentMethods.get(selectedPosition);
        }

        return null;
    }

    /**
     * Check if the currently selected method has options
     * @return True if it has options, false otherwise
     */
    public boolean hasSelectedOptions() {
        // Relies on view type 0 meaning that the method at that position has a non-empty options
        // list.
        return getItemViewType(selectedPosition) == 0;
    }

    /**
     * Check if all options have been filled for the selected method
     * @return True if it is, false otherwise
     */
    public boolean isAllOptionsSelected() {
        PaymentSummary.PaymentMethod method = getSelectedMethod();
        if (method != null) {
            return method.isAllOptionsSelected();
        }

        return false;
    }

    /**
     * Reset the payment method selection
     */
    public void clearSelection() {
        // Clears the selection and the option values of every method, then rebinds all rows so no
        // checked icon or filled option remains.
        selectedPosition = -1;
        for (PaymentSummary.PaymentMethod method : paymentMethods) {
            method.resetSelectedOptions();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return paymentMethods == null ? 0 : paymentMethods.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Does this method have options?
        if (paymentMethods.get(position).getOptions() != null && !paymentMethods.get(position).getOptions().isEmpty()) {
            // Yes
            return 0;
        } else {
            // No
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaymentSummary.PaymentMethod method = paymentMethods.get(position);

        // The cast for each case matches the holder that onCreateViewHolder builds for the same
        // type.
        switch (getItemViewType(position)) {
            case 0:
                // The selected row gets a checked circle tinted with the main color; any other row
                // gets an empty circle tinted with the normal checkbox color.
                if (position == selectedPosition) {
                    ((OptionsMethodViewHolder) holder).checkedIcon.setImageResource(FilterUtils.getCheckedCircleIcon());
                    ((OptionsMethodViewHolder) holder).checkedIcon.setColorFilter(AppSettings.getMainColor(activity), android.graphics.PorterDuff.Mode.SRC_ATOP);
                } else {
                    ((OptionsMethodViewHolder) holder).checkedIcon.setImageResource(FilterUtils.getEmptyCircleIcon());
                    ((OptionsMethodViewHolder) holder).checkedIcon.setColorFilter(ContextCompat.getColor(activity, R.color.checkboxNormal), android.graphics.PorterDuff.Mode.SRC_ATOP);
                }
                ((OptionsMethodViewHolder) holder).titleView.setText(method.getName());
                PaymentOptionsAdapter optionsAdapter = ((OptionsMethodViewHolder) holder).optionsAdapter;
                // The nested list is refilled from the method's own option objects on every bind,
                // so payloads written by the listener show up on the next redraw.
                optionsAdapter.options.clear();
                optionsAdapter.options.addAll(method.getOptions());
                optionsAdapter.notifyDataSetChanged();
                // dontAnimate drops Glide's fade-in, and RESOURCE caches only the transformed
                // image on disk.
                Glide.with(((OptionsMethodViewHolder) holder).iconView.getContext())
                        .load(method.getIcon())
                        .apply(new RequestOptions().fitCenter().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                        .into(((OptionsMethodViewHolder) holder).iconView);
                break;
            case 1:
                if (position == selectedPosition) {
                    ((RegularMethodViewHolder) holder).checkedIcon.setImageResource(FilterUtils.getCheckedCircleIcon());
                    ((RegularMethodViewHolder) holder).checkedIcon.setColorFilter(AppSettings.getMainColor(activity), android.graphics.PorterDuff.Mode.SRC_ATOP);
                } else {
                    ((RegularMethodViewHolder) holder).checkedIcon.setImageResource(FilterUtils.getEmptyCircleIcon());
                    ((RegularMethodViewHolder) holder).checkedIcon.setColorFilter(ContextCompat.getColor(activity, R.color.checkboxNormal), android.graphics.PorterDuff.Mode.SRC_ATOP);
                }
                ((RegularMethodViewHolder) holder).titleView.setText(method.getName());
                Glide.with(((RegularMethodViewHolder) holder).iconView.getContext())
                        .load(method.getIcon())
                        .apply(new RequestOptions().fitCenter().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                        .into(((RegularMethodViewHolder) holder).iconView);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new OptionsMethodViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_method_options, parent, false));
            case 1:
                return new RegularMethodViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_method_regular, parent, false));
            default:
                // getItemViewType only returns 0 or 1, so the null branch is not reached from this
                // adapter.
                return null;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clearing the Glide request on recycle stops a pending load from landing in an ImageView
        // that now shows another method.
        if (holder instanceof OptionsMethodViewHolder) {
            Glide.with(((OptionsMethodViewHolder) holder).iconView.getContext())
                    .clear(((OptionsMethodViewHolder) holder).iconView);
        } else if (holder instanceof RegularMethodViewHolder) {
            Glide.with(((RegularMethodViewHolder) holder).iconView.getContext())
                    .clear(((RegularMethodViewHolder) holder).iconView);
        }
    }

    /**
     * Sets the selection and redraws the new row. A different, valid previous row also has its
     * option values reset and is redrawn. For example, previous 2 and position 0 reset method 2
     * and rebind rows 2 and 0, while previous 0 and position 0 only rebind row 0 and keep its
     * options.
     */
    public final void selectPosition(int previousPosition, int position) {
        selectedPosition = position;

        // If a different payment method got selected, reset the option values of the previous payment method
        if (previousPosition != -1 && previousPosition != position) {
            paymentMethods.get(previousPosition).resetSelectedOptions();
            notifyItemChanged(previousPosition);
        }
        notifyItemChanged(position);
    }

    /**
     * Records the option's payload as a string under its key when isSelected is true, so the
     * payload must not be null in that case; otherwise it removes the key. It then selects the
     * method and submits the method's ids, a completeness flag and the selected-options map to the
     * fragment.
     */
    public static void applyOptionChange(PaymentMethodsAdapter adapter, PaymentSummary.PaymentMethod.PaymentMethodOption option,
                                         int methodPosition, boolean isSelected) {
        // Select the parent method
        PaymentSummary.PaymentMethod method = adapter.paymentMethods.get(methodPosition);
        if (isSelected) {
            method.getSelectedOptions().put(option.getKey(), option.getPayload().toString());
        } else {
            method.getSelectedOptions().remove(option.getKey());
        }
        // Editing an option of a method that was not selected makes that method the selection and
        // resets the one that was selected before.
        adapter.selectPosition(adapter.selectedPosition, methodPosition);

        // Apply option change
        PaymentDetailsFragment fragment = (PaymentDetailsFragment) adapter.presenter;
        // Reads the order's identifiers straight from the fragment's fields, so the fragment must
        // have them set before any option changes.
        fragment.submitPaymentMethod(fragment.activity, fragment.purchaseOrderId, fragment.purchaseOrderIdentifier,
                method.getProviderId(), method.getMethodId(),
                method.isAllOptionsSelected(), method.getSelectedOptions());
    }
}
