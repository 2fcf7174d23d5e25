/*
 * Gift picker list: each CartItem in gifts becomes a card with an image, a title and a choose
 * button that is enabled only when balance covers the gift's from-amount. Images load through
 * Glide, with GiftImageListener showing or hiding the not-found text. onViewRecycled clears the
 * request so a recycled card does not receive a stale image. Choosing a gift, by the button or by
 * tapping the card, calls onProductSelected on the listener, which must be a GiftsFragment. The
 * gifts list starts empty, and nothing in this adapter adds to it.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import app.callbacks.GiftListener;
import app.font.FontManager;
import app.model.cart.CartItem;
import app.ui.screens.GiftsFragment;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.util.HtmlUtils;

import nl.galnenia.galnenia.R;

/**
 * Adapter that shows the gift options that the user can select.
 */
public class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list of items that it shows in the list.
     */
    public final ArrayList<CartItem> gifts = new ArrayList<>();

    /**
     * The listener to handle click events in the list.
     */
    public GiftListener listener;

    /**
     * The handler that resets the pressed state of the choose button.
     */
    public Handler handler;

    /**
     * The balance that decides which gifts can be chosen.
     */
    public double balance;

    /**
     * GiftAdapter constructor.
     *
     * @param context  The context that initialized the adapter.
     * @param balance  The balance that is compared with the amount each gift needs.
     * @param listener The listener to handle click events in the list.
     */
    public GiftAdapter(Context context, double balance, GiftListener listener) {
        this.balance = balance;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type; the switch in onBindViewHolder handles only case 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                GiftHolder giftHolder = (GiftHolder) holder;
                CartItem gift = gifts.get(giftHolder.getAdapterPosition());

                // Resets the placeholder state that a recycled card may carry from a failed load
                // before the new request starts; GiftImageListener sets it again when this load
                // finishes.
                giftHolder.image.setBackgroundColor(Color.TRANSPARENT);
                giftHolder.notFoundView.setVisibility(View.GONE);

                Glide.with(giftHolder.image.getContext())
                        .load(gift.getImgUrl())
                        .listener(new GiftImageListener(giftHolder))
                        .apply(((RequestOptions) new RequestOptions().fitCenter().dontAnimate())
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                        .into(giftHolder.image);

                giftHolder.titleView.setText(gift.getName());

                // An exact match enables the button. With a balance of 30 and a gift from 50, the
                // button is disabled, shown in black, and displays the spend-more text with the
                // formatted difference of 20.
                if (balance >= gift.getFromAmount()) {
                    giftHolder.chooseButton.setText(AppUtils.getString(R.string.choose));
                    giftHolder.chooseButton.setTextColor(Color.WHITE);
                    giftHolder.chooseButton.setEnabled(true);
                } else {
                    String amount = AppUtils.formatPrice(gift.getFromAmount() - balance);
                    giftHolder.chooseButton.setText(HtmlUtils.toSpanned(String.format(AppUtils.getString(R.string.spend_more), amount)));
                    giftHolder.chooseButton.setTextColor(Color.BLACK);
                    giftHolder.chooseButton.setEnabled(false);
                }
                break;
        }
    }

    /**
     * It applies styling and behaviour to the static and dynamic assets of the item.
     */
    public class GiftHolder extends RecyclerView.ViewHolder {

        public LinearLayout parentView;
        public ImageView image;
        public TextView notFoundView;
        public TextView titleView;
        public TextView chooseButton;

        @SuppressLint("ClickableViewAccessibility")
        public GiftHolder(View itemView) {
            super(itemView);

            parentView = itemView.findViewById(R.id.gift_parent_view);

            ConstraintLayout imageContainer = itemView.findViewById(R.id.image_container);

            image = itemView.findViewById(R.id.image);
            notFoundView = itemView.findViewById(R.id.image_not_found);
            titleView = itemView.findViewById(R.id.title);
            chooseButton = itemView.findViewById(R.id.choose_gift);

            notFoundView.setText(AppUtils.getString(R.string.error_image_not_found));
            chooseButton.setText(AppUtils.getString(R.string.choose));

            notFoundView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, itemView.getContext()));
            titleView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, itemView.getContext()));

            // Recolours the button's state drawable in place, so the background must be a
            // StateListDrawable with at least four GradientDrawable children. Child 0 gets the
            // disabled colour, child 1 the main colour darkened by the 0.7 factor, and children 2
            // and 3 the plain main colour.
            StateListDrawable buttonBackground = (StateListDrawable) chooseButton.getBackground();
            Drawable[] drawables = ((DrawableContainer.DrawableContainerState) buttonBackground.getConstantState()).getChildren();
            ((GradientDrawable) drawables[0]).setColor(ContextCompat.getColor(chooseButton.getContext(), R.color.buttonBackgroundDisabled));
            ((GradientDrawable) drawables[1]).setColor(FilterUtils.darkenColor(AppSettings.getMainColor(chooseButton.getContext()), 0.7f));
            ((GradientDrawable) drawables[2]).setColor(AppSettings.getMainColor(chooseButton.getContext()));
            ((GradientDrawable) drawables[3]).setColor(AppSettings.getMainColor(chooseButton.getContext()));

            // With a null listener the tap does nothing.
            chooseButton.setOnClickListener(v -> {
                if (listener != null) {
                    CartItem gift = gifts.get(getAdapterPosition());
                    ((GiftsFragment) listener).onProductSelected(gift);
                }
            });

            // A tap on the card acts like the button, but only while the button is enabled. It
            // triggers the button's own click, then shows the button pressed for 100 ms.
            parentView.setOnClickListener(v -> {
                if (!chooseButton.isEnabled())
                    return;

                chooseButton.performClick();
                chooseButton.setPressed(true);
                // The handler is kept in the adapter so onDetachedFromRecyclerView can cancel a
                // pending press reset.
                handler = new Handler();
                handler.postDelayed(() -> chooseButton.setPressed(false), 100L);
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Drops any pending press reset so it does not run on the views of a detached list.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The cast holds because onCreateViewHolder only ever creates GiftHolder.
        GiftHolder vh = (GiftHolder) holder;
        Glide.with(vh.image.getContext()).clear(vh.image);
    }
}
