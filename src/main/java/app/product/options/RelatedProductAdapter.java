/*
 * Shows related products in a RecyclerView. A non-null list entry becomes a product card and a
 * null entry becomes a progress row. Each product card loads its image with Glide. If the load
 * fails, the card shows a tinted background and a "not found" text, and both are reset when a load
 * succeeds. The card also shows the title, the prices and a wishlist heart whose state comes from
 * the SelectionListener. The image ratio, the like-button visibility and the fonts are set once in
 * each holder's constructor, so changing those adapter fields later does not affect holders that
 * already exist. Card and heart clicks go back to the listener, and recycling a card clears its
 * image request.
 */
package app.product.options;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import n.a.a.b.d.listeners.SelectionListener;
import shop.model.AppConfig;
import shop.model.Product;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.font.FontManager;
import app.font.FontManager.FontWeight;

import app.ui.Strings;

import java.util.ArrayList;

import nl.galnenia.galnenia.R;

/**
 * An adapter intended to be used with a RecyclerView to display related products.
 */
public class RelatedProductAdapter extends RecyclerView.Adapter {

    /**
     * Used for the fallback background colour of a failed image and for loading the typefaces in
     * each holder.
     */
    public Context context;
    /**
     * Null entries mark progress rows. A null list makes getItemCount return 0, so nothing is
     * bound.
     */
    public ArrayList<Product> products;
    public boolean likeEnabled;
    public AppConfig.ColorResolver.ImageResizing displayMode;
    /**
     * Applied to the image view inside the image container through a ConstraintSet, once per
     * holder when it is created.
     */
    public String dimensionRatio;
    /**
     * Read on every bind to choose the heart icon, and called from both click handlers, so it must
     * not be null once items are bound.
     */
    public SelectionListener listener;

    public RelatedProductAdapter(Context context, ArrayList<Product> products, boolean likeEnabled, AppConfig.ColorResolver.ImageResizing displayMode, String dimensionRatio, SelectionListener listener) {
        this.context = context;
        this.products = products;
        this.likeEnabled = likeEnabled;
        this.displayMode = displayMode;
        this.dimensionRatio = dimensionRatio;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a list [product, product, null] yields types 0, 0 and 1, so the last row
        // becomes a ProgressViewHolder.
        return products.get(position) != null ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Product product = products.get(position);
        String fallbackImage = "";
        switch (getItemViewType(position)) {
            case 0:
                // The background and the not-found text are reset before loading because a reused
                // holder may still show an earlier failure.
                String imgUrl = product.getImgUrl() == null ? fallbackImage : product.getImgUrl();
                ((ProductViewHolder) holder).productImage.setBackgroundColor(0);
                ((ProductViewHolder) holder).notFoundText.setVisibility(View.GONE);
                // The listener toggles the failure look for this holder, using the holder captured
                // for this bind.
                RequestBuilder request = Glide.with(((ProductViewHolder)holder).productImage.getContext())
                        .load(imgUrl)
                        .listener(new RequestListener() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                ((ProductViewHolder) holder).productImage.setBackgroundColor(ContextCompat.getColor(context, R.color.productImagePreviewBackground));
                                ((ProductViewHolder) holder).notFoundText.setVisibility(View.VISIBLE);
                                // Returning false lets Glide go on and update the target itself,
                                // so the listener only adds to the default handling.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                ((ProductViewHolder) holder).productImage.setBackgroundColor(0);
                                ((ProductViewHolder) holder).notFoundText.setVisibility(View.GONE);
                                return false;
                            }
                        });
                // No fade or animation on load, and the disk cache keeps the decoded, transformed
                // image rather than the source data.
                RequestOptions options = new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                // Only FIT_CENTER and CENTER_CROP change the scaling; any other mode keeps the options set
                // above.
                switch (displayMode) {
                    case FIT_CENTER:
                        options.fitCenter();
                        break;
                    case CENTER_CROP:
                        options.centerCrop();
                        break;
                }
                // The options are applied after the switch so the chosen scaling is part of the
                // request.
                request.apply(options)
                        .into(((ProductViewHolder)holder).productImage);

                // The heart is evaluated on every bind, which is what lets notifyItemChanged in
                // the like handler show the new wishlist state.
                if (listener.isInWishlist(product.getId())) {
                    ((ProductViewHolder)holder).likeIcon.setImageResource(FilterUtils.getLikedHeartIcon());
                } else {
                    ((ProductViewHolder)holder).likeIcon.setImageResource(FilterUtils.getEmptyHeartIcon());
                }

                ((ProductViewHolder)holder).titleText.setText(product.getName());

                // An original price of 0.0 means only the current price is shown. For example,
                // 24.95 with price 19.95 shows both, while 0.0 hides the original-price view. That
                // view has to be hidden explicitly because a reused holder may have left it
                // visible.
                if (product.getOriginalPrice() != 0.0) {
                    ((ProductViewHolder)holder).originalPriceText.setText(AppUtils.formatPrice(product.getOriginalPrice()));
                    ((ProductViewHolder)holder).originalPriceText.setVisibility(View.VISIBLE);
                    ((ProductViewHolder)holder).priceText.setText(AppUtils.formatPrice(product.getPrice()));

                } else {
                    ((ProductViewHolder)holder).originalPriceText.setVisibility(View.GONE);
                    ((ProductViewHolder)holder).priceText.setText(AppUtils.formatPrice(product.getPrice()));

                }
                // Type 1 progress rows need no binding, so there is no case for them.
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The type comes from getItemViewType; any value other than 0 or 1 returns null.
        switch (viewType) {
            case 0:
                return new ProductViewHolder(Strings.inflate(parent, R.layout.item_related_product, parent, false));
            case 1:
                return new ProgressViewHolder(Strings.inflate(parent, R.layout.item_related_product_progressbar, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // cancel the image load of the recycled item
        if (holder instanceof ProductViewHolder) {
            ProductViewHolder productHolder = (ProductViewHolder) holder;
            // Clearing the request stops a late image load from landing in a holder that now shows
            // another product.
            Glide.with(productHolder.productImage.getContext()).clear(productHolder.productImage);
        }
    }

    /**
     * Looks up the card views once and applies the holder-wide setup, so every later bind only
     * changes content.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout imageContainer;
        public ImageView productImage;
        public TextView notFoundText;
        public FrameLayout likeContainer;
        public ImageView likeIcon;
        public TextView titleText;
        public TextView originalPriceText;
        public TextView priceText;

        public ProductViewHolder(View view) {
            super(view);
            imageContainer = view.findViewById(R.id.image_container);
            productImage = view.findViewById(R.id.image);
            notFoundText = view.findViewById(R.id.image_not_found);
            likeContainer = view.findViewById(R.id.like_icon_container);
            likeIcon = view.findViewById(R.id.like_icon);
            titleText = view.findViewById(R.id.title);
            originalPriceText = view.findViewById(R.id.original_price);
            priceText = view.findViewById(R.id.price);

            // Set once here, because only its visibility changes per bind.
            notFoundText.setText(AppUtils.getString(R.string.error_image_not_found));

            // The ratio is cloned from the container's current constraints and must be applied
            // back with applyTo, or the change has no effect.
            ConstraintSet set = new ConstraintSet();
            set.clone(imageContainer);
            set.setDimensionRatio(R.id.image, dimensionRatio);
            set.applyTo(imageContainer);

            // Fixed per holder from likeEnabled, which is read at creation time.
            likeContainer.setVisibility(likeEnabled ? View.VISIBLE : View.GONE);

            notFoundText.setTypeface(FontManager.getInstance().getTypeface(FontWeight.REGULAR, context));
            titleText.setTypeface(FontManager.getInstance().getTypeface(FontWeight.REGULAR, context));
            originalPriceText.setTypeface(FontManager.getInstance().getTypeface(FontWeight.REGULAR, context));
            priceText.setTypeface(FontManager.getInstance().getTypeface(FontWeight.SEMI_BOLD, context));

            // The position is read at click time. NO_POSITION (-1) occurs while the item is being
            // removed or laid out again, and using it in products.get would throw.
            view.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {return;}
                listener.openProduct(products.get(getAdapterPosition()).getId());
            });

            likeContainer.setOnClickListener(v -> {
                // Like the card click, this handler ignores clicks at NO_POSITION.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {return;}
                // The wishlist is toggled first, and then the row is rebound so onBindViewHolder
                // reads the new state from isInWishlist.
                listener.toggleWishlist(products.get(getAdapterPosition()));
                notifyItemChanged(getAdapterPosition());
            });
        }
    }

    /**
     * Holder for null entries. Its progress bar is forced visible when the holder is created, and
     * nothing changes it on bind.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
