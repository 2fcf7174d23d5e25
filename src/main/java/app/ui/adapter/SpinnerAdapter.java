/*
 * Shows SelectableOption items as a single-choice list inside a filter dialog, optionally with
 * each product variant's image and prices. selectedPosition starts at the first option flagged
 * selected. A tap clears the old item's flag and redraws it, flags and redraws the new item, then
 * hands it to the listener's selectItem. Binding colours each row by its active and selected
 * flags, and inactive rows ignore taps. Glide loads the icons, and onViewRecycled cancels them
 * when a row is reused.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.callbacks.FilterDialogView;
import app.model.cart.SelectableOption;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.font.FontManager;

import nl.galnenia.galnenia.R;

public class SpinnerAdapter extends RecyclerView.Adapter<SpinnerAdapter.SpinnerViewHolder> {

    public ArrayList<SelectableOption> items;
    public FilterDialogView listener;
    public Context context;
    /**
     * Index of the flagged item, or -1 when none is flagged; it is kept alongside the items' own
     * selected flags so that a new tap can unflag the old item.
     */
    public int selectedPosition = -1;
    /**
     * Both flags are fixed in the constructor and decide in onBindViewHolder whether images and
     * prices are drawn.
     */
    public boolean showImages;
    public boolean showPrices;

    public class SpinnerViewHolder extends RecyclerView.ViewHolder {

        public TextView priceTextView;
        public TextView valueTextView;
        public TextView originalPriceTextView;
        public ImageView iconImageView;
        public ConstraintLayout container;

        public SpinnerViewHolder(View view) {
            super(view);

            FontManager.FontWeight fontWeightRegular = FontManager.FontWeight.REGULAR;
            FontManager.FontWeight fontWeightSemiBold = FontManager.FontWeight.SEMI_BOLD;

            container = view.findViewById(R.id.container);
            iconImageView = view.findViewById(R.id.icon);
            valueTextView = view.findViewById(R.id.value);
            originalPriceTextView = view.findViewById(R.id.original_price);
            priceTextView = view.findViewById(R.id.price);

            valueTextView.setTypeface(FontManager.getInstance()
                    .getTypeface(fontWeightRegular, SpinnerAdapter.this.context));
            originalPriceTextView.setTypeface(FontManager.getInstance()
                    .getTypeface(fontWeightRegular, SpinnerAdapter.this.context));
            priceTextView.setTypeface(FontManager.getInstance()
                    .getTypeface(fontWeightSemiBold, SpinnerAdapter.this.context));

            // Resolves the tap to its item, ignores inactive items, moves the flag from the
            // previous item to this one, and only then notifies the listener.
            view.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                //Bzzz, item is disabled.
                if (!items.get(getAdapterPosition()).isActive()) return;

                // unselect the previous selection
                if (selectedPosition != -1) {
                    // The earlier item is unflagged and redrawn first. Tapping the item that is
                    // already chosen sets its flag false and then true again, so it stays chosen
                    // and the listener is still called.
                    items.get(selectedPosition).setSelected(false);
                    notifyItemChanged(selectedPosition);
                }
                items.get(getAdapterPosition()).setSelected(true);
                notifyItemChanged(getAdapterPosition());
                // Updated after both flags change, so the next tap finds this item as the one to
                // clear.
                selectedPosition = getAdapterPosition();
                listener.selectItem(items.get(getAdapterPosition()));
            });
        }
    }

    public SpinnerAdapter(Context context, ArrayList<SelectableOption> options,
                          boolean showImages, boolean showPrices, FilterDialogView listener) {
        this.context = context;
        this.items = options;
        this.showImages = showImages;
        this.showPrices = showPrices;
        this.listener = listener;
        int i = 0;
        // i counts positions while walking the options, so the first flagged option gives the
        // starting selection and later flagged ones are not looked at.
        for (SelectableOption option : options) {
            if (option.isSelected()) {
                selectedPosition = i;
                break;
            }
            i++;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(SpinnerViewHolder holder, int position) {
        final SelectableOption option = items.get(position);

        // With a description the title becomes both parts joined by one space, so "Red" and "XL"
        // give "Red XL"; with a null description it is the title alone.
        String title = "";
        if (option.getDescription() == null) {
            title = option.getTitle();
        } else {
            title = String.format("%s %s", option.getTitle(), option.getDescription());
        }

        holder.valueTextView.setText(title);
        //Show Image
        Uri uri = null;
        // A URI is built only when images are enabled and the option has a variant with an image;
        // otherwise uri stays null and the icon is hidden.
        if (showImages && option.getProductVariant() != null && option.getProductVariant().getImage() != null) {
            uri = FilterUtils.buildUri(option.getProductVariant().getImage().getImgT(), true);
        }
        if (uri != null) {
            holder.iconImageView.setVisibility(View.VISIBLE);
            // Loaded with fit-centre scaling, no animation, and the decoded resource cached on
            // disk.
            Glide.with(holder.iconImageView.getContext())
                    .load(uri)
                    .apply(new RequestOptions().fitCenter().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(holder.iconImageView);
        } else {
            holder.iconImageView.setVisibility(View.GONE);
        }

        // Prices need both the flag and a variant; otherwise both price views are hidden, which
        // also clears any prices a recycled row still shows.
        if (showPrices && option.getProductVariant() != null) {
            holder.originalPriceTextView.setVisibility(View.VISIBLE);
            holder.priceTextView.setVisibility(View.VISIBLE);

            //Show original Price only when it is set
            if (option.getProductVariant().getOriginalPrice() != 0.0) {
                holder.originalPriceTextView.setVisibility(View.VISIBLE);
                holder.originalPriceTextView.setText(AppUtils.formatPrice(option.getProductVariant().getOriginalPrice()));
            } else {
                holder.originalPriceTextView.setVisibility(View.GONE);
            }

            holder.priceTextView.setText(AppUtils.formatPrice(option.getProductVariant().getPrice()));

        } else {
            holder.originalPriceTextView.setVisibility(View.GONE);
            holder.priceTextView.setVisibility(View.GONE);
        }

        //Update color of current selected element

        if (option.isActive() && option.isSelected()) {
            holder.container.setBackgroundColor(AppSettings.getMainColor(this.context));
            holder.valueTextView.setTextColor(ContextCompat.getColor(context, R.color.spinnerItemSelectedTextColor));
            holder.originalPriceTextView.setTextColor(ContextCompat.getColor(context, R.color.spinnerItemSelectedTextColor));
            holder.priceTextView.setTextColor(ContextCompat.getColor(context, R.color.spinnerItemSelectedTextColor));
            GradientDrawable drawableOriginalPrice = (GradientDrawable) holder.originalPriceTextView.getBackground();
            // The 0.7 dp outline width is converted to pixels and then cut to a whole number by
            // the int cast.
            drawableOriginalPrice.setStroke((int) FilterUtils.dpToPixels(0.7f),
                    ContextCompat.getColor(context, R.color.spinnerItemSelectedTextColor));


        } else if (option.isActive() && !option.isSelected()) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.spinnerItemBackgroundColor));
            holder.valueTextView.setTextColor(ContextCompat.getColor(context, R.color.spinnerItemPrimaryTextColor));
            holder.originalPriceTextView.setTextColor(ContextCompat.getColor(context, R.color.spinnerItemPrimaryTextColor));
            holder.priceTextView.setTextColor(ContextCompat.getColor(context, R.color.spinnerItemPrimaryTextColor));
            GradientDrawable drawableOriginalPrice = (GradientDrawable) holder.originalPriceTextView.getBackground();
            drawableOriginalPrice.setStroke((int) FilterUtils.dpToPixels(0.7f),
                    ContextCompat.getColor(context, R.color.spinnerItemPrimaryTextColor));
        } else if (!option.isActive()) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.spinnerItemBackgroundColor));
            holder.valueTextView.setTextColor(ContextCompat.getColor(context, R.color.spinnerItemSecondaryTextColor));
            holder.originalPriceTextView.setTextColor(ContextCompat.getColor(context, R.color.spinnerItemSecondaryTextColor));
            holder.priceTextView.setTextColor(ContextCompat.getColor(context, R.color.spinnerItemSecondaryTextColor));
            GradientDrawable drawableOriginalPrice = (GradientDrawable) holder.originalPriceTextView.getBackground();
            drawableOriginalPrice.setStroke((int) FilterUtils.dpToPixels(0.7f),
                    ContextCompat.getColor(context, R.color.spinnerItemSecondaryTextColor));
        }
    }

    @Override
    public SpinnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_spinner_dialog_fragment, parent, false);

        return new SpinnerViewHolder(item);
    }

    @Override
    public void onViewRecycled(SpinnerViewHolder holder) {
        // Cancels any pending load and clears the image, so a reused view does not later receive
        // the picture meant for its earlier item.
        Glide.with(holder.iconImageView.getContext()).clear(holder.iconImageView);

    }
}
