/*
 * Shows the products of a past order in the same row layout as the order lines, with image, name,
 * quantity, variant name and price, and opens a product when its row is tapped. Binding starts a
 * Glide load with a ProductImageListener. That listener returns false from both callbacks and does
 * not touch the not-found label, so the label stays hidden after each bind. Recycling clears the
 * Glide request, and a tap on a product marked unavailable stops at a short toast.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import app.callbacks.OrderDetailsContract;
import app.font.FontManager;
import app.font.FontManager.FontWeight;
import app.ui.Strings;
import app.ui.screens.OrderDetailsFragment;
import app.util.AppUtils;
import shop.model.Order;

import nl.galnenia.galnenia.R;

public class ProductAdapter extends RecyclerView.Adapter {

    public ArrayList<Order.OrderProduct> items;
    public Context context;
    public OrderDetailsContract callback;

    public ProductAdapter(Context context, ArrayList<Order.OrderProduct> items, OrderDetailsContract callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates the item layout into the parent without attaching it
        View view = Strings.inflateView(viewGroup, R.layout.item_order_overview, viewGroup, false);
        return new ProductViewHolder(view);
    }

    /**
     * Cancels this ImageView's pending load and releases its image so a reused holder does not
     * show the previous product's picture.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ProductViewHolder productViewHolder = (ProductViewHolder) holder;

        Glide.with(productViewHolder.imageView.getContext()).clear(productViewHolder.imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ProductViewHolder productViewHolder = (ProductViewHolder) holder;

        Order.OrderProduct item = items.get(i);
        String imageUrl = item.getImgUrl();

        // Reset on every bind because holders are reused across products.
        productViewHolder.imageNotFoundView.setVisibility(View.GONE);

        // Same request options as the order lines: fit-centred, no transition animation, decoded
        // image cached on disk.
        Glide.with(productViewHolder.imageView.getContext())
                .load(imageUrl)
                .listener(new ProductImageListener(this))
                .apply(  new RequestOptions().fitCenter().dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(productViewHolder.imageView);

        productViewHolder.productNameView.setText(item.getName());
        // Locale-aware formatting, e.g. label Q and quantity 2 give "Q 2".
        productViewHolder.quantityView.setText(String.format(AppUtils.getLocale(), "%s %d", AppUtils.getString(R.string.order_qty), item.getQuantity()));

        // The variant row shows only for a variant whose name is not blank after trimming, e.g. "
        // " hides it; the untrimmed name is what gets displayed.
        if (item.getVariant() != null && !item.getVariant().getName().trim().isEmpty()) {
            productViewHolder.variantView.setText(item.getVariant().getName());
            productViewHolder.variantView.setVisibility(View.VISIBLE);
        } else {
            productViewHolder.variantView.setVisibility(View.GONE);
        }

        // There is no original-price view in this adapter, so the price is shown on every row,
        // formatted by AppUtils.formatPrice.
        productViewHolder.priceView.setText(AppUtils.formatPrice(item.getPrice()));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        public TextView imageNotFoundView;
        public ImageView imageView;
        public TextView productNameView;
        public TextView quantityView;
        public TextView variantView;
        public TextView priceView;

        public ProductViewHolder(View itemView) {
            super(itemView);

            FontWeight fontWeightRegular = FontWeight.REGULAR;

            imageView = itemView.findViewById(R.id.image);
            imageNotFoundView = itemView.findViewById(R.id.image_not_found);
            productNameView = itemView.findViewById(R.id.product_name);
            quantityView = itemView.findViewById(R.id.quantity_title);
            variantView = itemView.findViewById(R.id.variant_title);
            priceView = itemView.findViewById(R.id.price);

            imageNotFoundView.setText(AppUtils.getString(R.string.error_image_not_found));

            imageNotFoundView.setTypeface(FontManager.getInstance().getTypeface(fontWeightRegular, context));
            productNameView.setTypeface(FontManager.getInstance().getTypeface(fontWeightRegular, context));
            quantityView.setTypeface(FontManager.getInstance().getTypeface(fontWeightRegular, context));
            variantView.setTypeface(FontManager.getInstance().getTypeface(fontWeightRegular, context));
            // All text uses the regular face except the price, which is semi-bold.
            priceView.setTypeface(FontManager.getInstance().getTypeface(FontWeight.SEMI_BOLD, context));

            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();

                // Taps are dropped while the row has no adapter position, e.g. while it is being
                // removed.
                if (position == RecyclerView.NO_POSITION)
                    return;

                Order.OrderProduct item = items.get(getAdapterPosition());

                // An unavailable product shows a short toast, built with the adapter's context,
                // and goes no further. An available one passes its id to the callback, which must
                // be an OrderDetailsFragment at runtime or the cast throws ClassCastException.
                if (!item.isAvailable()) {
                    Toast.makeText(context,
                                   AppUtils.getString(R.string.product_not_available),
                                   Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                ((OrderDetailsFragment) callback).openOrder(items.get(getAdapterPosition()).getId());
            });
        }
    }
}
