/*
 * Shows one payment method's options as rows of three kinds, picked from the option type's
 * ordinal: a text input, a clickable label for select or date values, and a checkbox. The owner
 * fills options and sets optionListener. Rows do not change the model themselves; they report the
 * option at the holder's current position to the listener. Binding reads each option's payload
 * back into its row, as input text, as a select value's name or raw date, or as the checked state
 * when the payload is "1".
 */
package app.ui.adapter;

import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.callbacks.OptionChangeListener;
import shop.model.PaymentSummary;
import app.util.HtmlUtils;
import app.util.AppSettings;
import app.font.FontManager;

import nl.galnenia.galnenia.R;
import nl.galnenia.galnenia.app.widget.apptonize.ApptonizeEdittextFocus;

/**
 * Adapter for the options of a payment method
 */
public class PaymentOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is final, so the owner refills it in place with clear and addAll instead of
     * replacing it.
     */
    public final ArrayList<PaymentSummary.PaymentMethod.PaymentMethodOption> options = new ArrayList<>();
    /**
     * May be null; every row handler checks it before calling.
     */
    public OptionChangeListener optionListener;

    /**
     * Base class for all three row kinds, holding the option-name label they share.
     */
    public abstract class OptionViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public OptionViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.option_name);
            nameView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, nameView.getContext()));
        }
    }

    /**
     * Input option ViewHolder
     */
    public class InputOptionViewHolder extends OptionViewHolder {
        public ApptonizeEdittextFocus inputField;

        public InputOptionViewHolder(View itemView) {
            super(itemView);

            inputField = itemView.findViewById(R.id.option_input);
            inputField.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, inputField.getContext()));
            // Typed text reaches the listener only through the field's done-button callback; edits
            // that never trigger it are not reported.
            inputField.setOnDoneButtonListener(() -> {
                // Make sure the view is still valid
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                if (optionListener != null && inputField.getText() != null) {
                    optionListener.onOptionValueChanged(options.get(getAdapterPosition()), inputField.getText().toString());
                }
            });
        }
    }

    /**
     * Select option ViewHolder
     */
    public class SelectOptionViewHolder extends OptionViewHolder {
        public TextView labelView;

        public SelectOptionViewHolder(View itemView) {
            super(itemView);

            labelView = itemView.findViewById(R.id.option_label);
            labelView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, labelView.getContext()));
            // The click only reports the option; the listener decides whether a date picker or a
            // list dialog opens.
            labelView.setOnClickListener(v -> {
                // Make sure the view is still valid
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                if (optionListener != null) {
                    optionListener.onOptionClicked(options.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Checkbox option ViewHolder
     */
    public class CheckOptionViewHolder extends OptionViewHolder {
        public CheckBox checkBox;
        public TextView labelView;

        public CheckOptionViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.option_checkbox);
            labelView = itemView.findViewById(R.id.option_text);
            labelView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, labelView.getContext()));
            checkBox.setOnClickListener(v -> {
                // Make sure the view is still valid
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                PaymentSummary.PaymentMethod.PaymentMethodOption option = options.get(getAdapterPosition());
                if (optionListener != null) {
                    // The new state is the opposite of the stored one: a null payload or any value
                    // other than "1" reports true, and "1" reports false. The CheckBox's own state
                    // is not read; the next bind sets it from the payload.
                    optionListener.onOptionChecked(option, option.getPayload() == null
                            || !option.getPayload().toString().equals("1"));
                }
            });
        }
    }

    public PaymentOptionsAdapter() {

    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind follows the enum's declaration order: ordinal 1 gives an input row (1),
        // ordinal 2 a checkbox row (3), and any other ordinal a select row (2). Reordering the
        // enum constants changes which row an option gets.
        switch (options.get(position).getType().ordinal()) {
            case 1:
                return 1;
            case 2:
                return 3;
            default:
                return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The option is looked up by the position argument.
        PaymentSummary.PaymentMethod.PaymentMethodOption option = options.get(position);
        // Every holder that onCreateViewHolder builds extends OptionViewHolder, so the name label
        // is always set.
        if (holder instanceof OptionViewHolder) {
            ((OptionViewHolder) holder).nameView.setText(option.getLabel());

            if (holder instanceof SelectOptionViewHolder) {
                // A payload that is not a String is treated like no payload, and the option name
                // is shown instead.
                if (option.getPayload() != null && option.getPayload() instanceof String) {
                    // Date payloads are shown as stored; other payloads are ids mapped to a
                    // select-box value's name. If no id matches, valueName stays null.
                    if (option.getType() == PaymentSummary.PaymentMethod.PaymentMethodOption.OptionType.DATE) {
                        ((SelectOptionViewHolder) holder).labelView.setText((String) option.getPayload());
                    } else {
                        // Show the name of the select box value matching the payload
                        String payload = (String) option.getPayload();
                        String valueName = null;
                        if (option.getSelectBoxValues() != null) {
                            for (PaymentSummary.PaymentMethod.PaymentMethodOption.OptionValue value : option.getSelectBoxValues()) {
                                if (value.getId().equals(payload)) {
                                    valueName = value.getName();
                                    break;
                                }
                            }
                        }
                        ((SelectOptionViewHolder) holder).labelView.setText(valueName);
                    }
                } else {
                    ((SelectOptionViewHolder) holder).labelView.setText(option.getName());
                }
            }

            if (holder instanceof InputOptionViewHolder) {
                // The phone key uses the phone keyboard; every other option uses a text keyboard.
                if (option.getKey().equalsIgnoreCase(PaymentSummary.PaymentMethod.PaymentMethodOption.OptionKey.PHONE.value())) {
                    ((InputOptionViewHolder) holder).inputField.setInputType(InputType.TYPE_CLASS_PHONE);
                } else {
                    ((InputOptionViewHolder) holder).inputField.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                ((InputOptionViewHolder) holder).inputField.setText("");
                ((InputOptionViewHolder) holder).inputField.setHint("");
                if (option.getPayload() != null && option.getPayload() instanceof String) {
                    ((InputOptionViewHolder) holder).inputField.setText((String) option.getPayload());
                } else {
                    ((InputOptionViewHolder) holder).inputField.setHint(option.getName());
                }
            }

            if (holder instanceof CheckOptionViewHolder) {
                // For the terms key, the name is parsed as HTML and its links are made clickable
                // in the main color.
                if (option.getKey().equalsIgnoreCase(PaymentSummary.PaymentMethod.PaymentMethodOption.OptionKey.TERMS.value())) {
                    ((CheckOptionViewHolder) holder).labelView.setText(HtmlUtils.toSpanned(option.getName()));
                    ((CheckOptionViewHolder) holder).labelView.setLinkTextColor(AppSettings.getMainColor(((CheckOptionViewHolder) holder).checkBox.getContext()));
                    ((CheckOptionViewHolder) holder).labelView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    ((CheckOptionViewHolder) holder).labelView.setText(option.getName());
                }

                // The box is checked only when the payload is exactly the string "1".
                if (option.getPayload() != null && option.getPayload() instanceof String
                        && option.getPayload().toString().equals("1")) {
                    ((CheckOptionViewHolder) holder).checkBox.setChecked(true);
                } else {
                    ((CheckOptionViewHolder) holder).checkBox.setChecked(false);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new InputOptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_option_input, parent, false));
            case 3:
                return new CheckOptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_option_check, parent, false));
            // Type 2 and any unknown type both fall through to the select row, which matches the
            // default branch of getItemViewType.
            case 2:
            default:
                return new SelectOptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_option_selectbox, parent, false));
        }
    }
}
