/*
 * Shows the lines of a cart or order, each with a product image, name, quantity, chosen options
 * and price. Binding first resets the not-found label, then starts a Glide load whose
 * ImageVisibilityListener shows or hides that label for this holder, then fills the text fields.
 * Recycling clears the Glide load on the image view. Because holders are reused across rows, every
 * bind sets each optional view's visibility in both branches.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import app.font.FontManager;
import app.font.FontManager.FontWeight;
import app.model.cart.CartItem;
import app.ui.Strings;
import app.util.AppUtils;

import nl.galnenia.galnenia.R;

public class OrderLineAdapter extends RecyclerView.Adapter {

    public ArrayList<CartItem> items;
    public Context context;

    public OrderLineAdapter(Context context, ArrayList<CartItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates the item layout into the parent without attaching it
        View view = Strings.inflateView(viewGroup, R.layout.item_order_overview, viewGroup, false);
        return new OrderLineViewHolder(view);
    }

    /**
     * Clearing the request cancels any load still pending for this ImageView and frees its image,
     * so a reused holder cannot receive the previous row's picture.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        OrderLineViewHolder productViewHolder = (OrderLineViewHolder) holder;
        Glide.with(productViewHolder.imageView.getContext()).clear(productViewHolder.imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        OrderLineViewHolder orderLineViewHolder = (OrderLineViewHolder) holder;

        CartItem item = items.get(i);
        String imageUrl = item.getImgUrl();

        // Hidden before the load starts because a reused holder may still show it from an earlier
        // failed load; the listener shows it again only if this load fails.
        orderLineViewHolder.imageNotFoundView.setVisibility(View.GONE);

        // DiskCacheStrategy.RESOURCE stores the decoded, fit-centred image on disk rather than the
        // raw download, and dontAnimate turns off any transition when the image appears.
        Glide.with(orderLineViewHolder.imageView.getContext())
                  .load(imageUrl)
                  .listener(new ImageVisibilityListener(this,
                                                 orderLineViewHolder))
                  .apply(new RequestOptions().fitCenter().dontAnimate()
                          .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                  .into(orderLineViewHolder.imageView);

        orderLineViewHolder.productNameView.setText(item.getName());
        // Formats with the app locale, e.g. label Q and quantity 3 give "Q 3".
        orderLineViewHolder.quantityView.setText(
                String.format(AppUtils.getLocale(), "%s %d", AppUtils.getString(R.string.order_qty), item.getQuantity()));

        // Option values are joined with commas, e.g. Red and L become "Red, L"; with no options
        // the row is hidden.
        if (!item.getSelectedOptionsValues().isEmpty()) {
            orderLineViewHolder.variantView.setText(TextUtils.join(", ", item.getSelectedOptionsValues()));
            orderLineViewHolder.variantView.setVisibility(View.VISIBLE);
        } else {
            orderLineViewHolder.variantView.setVisibility(View.GONE);
        }

        // Gifts show the gift string instead of a price and never show an original price. Other
        // lines always show the current price, and show the original price as well only when it is
        // not 0.0, e.g. 0.0 hides it while 19.99 shows it beside the price.
        if (!item.isGift()) {
            if (item.getOriginalPrice() != 0.0) {
                orderLineViewHolder.originalPriceView.setText(AppUtils.formatPrice(item.getOriginalPrice()));
                orderLineViewHolder.originalPriceView.setVisibility(View.VISIBLE);
                orderLineViewHolder.priceView.setText(AppUtils.formatPrice(item.getPrice()));
            } else {
                orderLineViewHolder.originalPriceView.setVisibility(View.GONE);
                orderLineViewHolder.priceView.setText(AppUtils.formatPrice(item.getPrice()));
            }
        } else {
            orderLineViewHolder.originalPriceView.setVisibility(View.GONE);
            orderLineViewHolder.priceView.setText(AppUtils.getString(R.string.gift));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class OrderLineViewHolder extends RecyclerView.ViewHolder {

        public TextView imageNotFoundView;
        public ImageView imageView;
        public TextView productNameView;
        public TextView quantityView;
        public TextView variantView;
        public TextView originalPriceView;
        public TextView priceView;

        public OrderLineViewHolder(View itemView) {
            super(itemView);

            FontWeight fontWeightRegular = FontWeight.REGULAR;

            imageView = itemView.findViewById(R.id.image);
            imageNotFoundView = itemView.findViewById(R.id.image_not_found);
            productNameView = itemView.findViewById(R.id.product_name);
            quantityView = itemView.findViewById(R.id.quantity_title);
            variantView = itemView.findViewById(R.id.variant_title);
            originalPriceView = itemView.findViewById(R.id.original_price);
            priceView = itemView.findViewById(R.id.price);

            // The not-found text is set once per holder here; binding only switches its
            // visibility.
            imageNotFoundView.setText(AppUtils.getString(R.string.error_image_not_found));

            imageNotFoundView.setTypeface(FontManager.getInstance().getTypeface(fontWeightRegular, context));
            productNameView.setTypeface(FontManager.getInstance().getTypeface(fontWeightRegular, context));
            quantityView.setTypeface(FontManager.getInstance().getTypeface(fontWeightRegular, context));
            variantView.setTypeface(FontManager.getInstance().getTypeface(fontWeightRegular, context));
            originalPriceView.setTypeface(FontManager.getInstance().getTypeface(fontWeightRegular, context));
            // Every text uses the regular face except the price, which is semi-bold.
            priceView.setTypeface(FontManager.getInstance().getTypeface(FontWeight.SEMI_BOLD, context));
        }
    }
}
