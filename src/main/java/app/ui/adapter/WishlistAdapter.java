/*
 * Displays wishlist products in one of two card layouts chosen by the app config, with null
 * entries shown as a loading spinner row. The product list is held by reference and edited in
 * place when a row is deleted, and the handlers treat actionListener as a WishlistFragment,
 * reaching its database helper, snackbar fields and toolbar refresh. Binding loads the thumbnail
 * with Glide and fills name, brand and prices, and for the second layout shows whether the product
 * is already in the cart; onViewRecycled cancels the image load. Delete offers undo through a
 * snackbar, and add-to-cart writes to the cart store and refreshes counts.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;

import app.callbacks.CartCallbacks;
import app.model.cart.CartItem;
import shop.model.Product;
import app.ui.screens.WishlistFragment;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.font.FontManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.galnenia.galnenia.R;

public class WishlistAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller rather than copied: onDeleteClick removes from this same list, and a
     * null element stands for the loading row.
     */
    public ArrayList<Product> items;
    public Context context;
    /**
     * Binding and every click handler cast this to WishlistFragment, so any other CartCallbacks
     * would throw ClassCastException.
     */
    public CartCallbacks actionListener;

    public WishlistAdapter(Context context, ArrayList<Product> items, CartCallbacks actionListener) {
        this.context = context;
        this.items = items;
        this.actionListener = actionListener;
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The null check runs before the config is read, so a loading row is type 0 whatever
        // layout is configured.
        if (items.get(position) == null) {
            return 0;
        }
        // Any layout other than WISHLISTPAGE_1 or WISHLISTPAGE_2 yields -1, for which onCreateViewHolder
        // returns null.
        switch (AppUtils.getConfig().getWishlistPage().getPageLayout()) {
            case WISHLISTPAGE_1:
                return 1;
            case WISHLISTPAGE_2:
                return 2;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new WishlistAdapter.ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wishlist_progressbar, parent, false));

            case 1:
                return new WishlistAdapter.ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wishlist_1, parent, false));

            case 2:
                return new WishlistAdapter.AddToCartViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wishlist_2, parent, false));
        }
        return null;
    }

    @Override 
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // For the progress row the product is null and no case matches, so the spinner holder is
        // left as it was created.
        final Product product = items.get(position);

        switch (getItemViewType(position)) {
            // Case 2 has no break and falls through into case 1: AddToCartViewHolder extends
            // ProductViewHolder, so after setting the in-cart marker it shares the rest of the
            // binding. INVISIBLE rather than GONE keeps the marker's space in the layout.
            case 2:
                View addedView = ((AddToCartViewHolder) holder).addedView;
                boolean exists = ((WishlistFragment) actionListener).isInShoppingCart(product.getId());
                addedView.setVisibility(exists ? View.VISIBLE : View.INVISIBLE);

            case 1:
                final ProductViewHolder productHolder = (ProductViewHolder) holder;
                // A null image URL becomes an empty string, and the not-found label is hidden
                // first so a recycled row does not show an earlier failure before this request
                // reports.
                String thumbUrl = product.getImgUrl() == null ? "" : product.getImgUrl();

                productHolder.imageNotFound.setVisibility(View.GONE);
                RequestBuilder<Drawable> imageRequest = Glide.with(productHolder.image.getContext())
                        .load(thumbUrl)
                        .listener(new RequestListener<Drawable>() {
                            // Both callbacks return false so Glide still updates the target
                            // itself; the listener only toggles the not-found label.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                ((ProductViewHolder) holder).imageNotFound.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                ((ProductViewHolder) holder).imageNotFound.setVisibility(View.GONE);
                                return false;
                            }
                        });

                // With neither CENTER_CROP nor FIT_CENTER, no scale transform is added and the
                // ImageView's own scaleType applies.
                BaseRequestOptions requestOptions = new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

                switch (AppUtils.getConfig().getWishlistPage().getImageResizing()) {
                    case CENTER_CROP:
                        requestOptions.centerCrop();
                        break;
                    case FIT_CENTER:
                        requestOptions.fitCenter();
                        break;
                }

                // into starts the request on the holder's image view, replacing any earlier
                // request on that view.
                imageRequest.apply(requestOptions).into(productHolder.image);

                productHolder.productName.setText(product.getName());

                // A null or blank brand hides the brand line; trim makes a string of only spaces
                // count as blank.
                if (product.getBrand() == null || product.getBrand().trim().isEmpty()) {
                    productHolder.brand.setVisibility(View.GONE);
                } else {
                    productHolder.brand.setText(product.getBrand());
                    productHolder.brand.setVisibility(View.VISIBLE);
                }

                // Only an original price of exactly 0 hides the original-price view; with
                // originalPrice 0 and price 19.5 just the formatted 19.5 shows, while a nonzero
                // original price shows both values.
                if (product.getOriginalPrice() != 0) {
                    productHolder.originalPrice.setText(AppUtils.formatPrice(product.getOriginalPrice()));
                    productHolder.originalPrice.setVisibility(View.VISIBLE);
                    productHolder.price.setText(AppUtils.formatPrice(product.getPrice()));

                } else {
                    productHolder.originalPrice.setVisibility(View.GONE);
                    productHolder.price.setText(AppUtils.formatPrice(product.getPrice()));
                }
                break;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only product rows, including the AddToCartViewHolder subclass, hold a Glide target;
        // clearing it cancels a pending load so it cannot land in the view after reuse.
        if (holder instanceof ProductViewHolder) {
            ProductViewHolder productHolder = (ProductViewHolder) holder;
            Glide.with(productHolder.image.getContext()).clear(productHolder.image);
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progress_bar);
            // The spinner is made visible once at creation; onBindViewHolder never changes this
            // holder.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout imageContainer;
        public ImageView image;
        public TextView imageNotFound;
        public TextView productName;
        public TextView brand;
        public ImageView deleteIcon;
        public TextView originalPrice;
        public TextView price;

        public ProductViewHolder(View view) {
            super(view);

            FontManager.FontWeight weightRegular = FontManager.FontWeight.REGULAR;

            image = view.findViewById(R.id.image);
            imageContainer = view.findViewById(R.id.image_container);
            imageNotFound = view.findViewById(R.id.image_not_found);
            productName = view.findViewById(R.id.product_name);
            brand = view.findViewById(R.id.brand);
            deleteIcon = view.findViewById(R.id.delete_icon);
            originalPrice = view.findViewById(R.id.original_price);
            price = view.findViewById(R.id.price);

            imageNotFound.setText(AppUtils.getString(R.string.error_image_not_found));
            deleteIcon.setImageResource(FilterUtils.getCancelIcon());

            // The image's aspect ratio comes from the wishlist config and is applied to the
            // container's constraints once per holder, not on each bind.
            ConstraintSet set = new ConstraintSet();
            set.clone(imageContainer);
            set.setDimensionRatio(R.id.image, AppUtils.getConfig().getWishlistPage().getImageRatioFormatted());
            set.applyTo(imageContainer);

            imageNotFound.setTypeface(FontManager.getInstance().getTypeface(weightRegular, context));
            productName.setTypeface(FontManager.getInstance().getTypeface(weightRegular, context));
            brand.setTypeface(FontManager.getInstance().getTypeface(weightRegular, context));
            originalPrice.setTypeface(FontManager.getInstance().getTypeface(weightRegular, context));
            price.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));

            // The position is read at click time, not captured at bind, so taps stay correct after
            // deletions shift rows; NO_POSITION means the row is being removed or not laid out,
            // and the tap is ignored.
            view.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                ((WishlistFragment) actionListener).openProduct(items.get(getAdapterPosition()).getId());
            });

            deleteIcon.setOnClickListener(this::onDeleteClick);
        }

        /**
         * The product is read before removal so undo can restore it, and notifyItemRemoved follows
         * the list change at once so the RecyclerView animates only that row; the stored wishlist
         * entry is then removed by id.
         */
        public void onDeleteClick(View view) {
            final int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) return;

            final Product deletedProduct = items.get(adapterPosition);
            items.remove(adapterPosition);
            notifyItemRemoved(adapterPosition);

            WishlistFragment fragment = (WishlistFragment) actionListener;
            fragment.databaseHelper.removeFromWishlist(deletedProduct.getId());
            fragment.lastDeletedProduct = deletedProduct;
            // This checks the fragment's own products list, not this adapter's items; when it
            // is empty the empty view is shown and the stored wishlist is cleared.
            if (fragment.products.size() == 0) {
                fragment.setEmptyState(true);
                fragment.databaseHelper.clearWishlist();
            }
            fragment.refreshToolbarCounts();

            // Product and position are held in locals captured by the undo lambda, so a later
            // delete that overwrites fragment.lastDeletedProduct does not change what this
            // snackbar restores; undo reinserts at the original index through
            // fragment.insertProduct.
            Product restoredProduct = fragment.lastDeletedProduct;
            Snackbar snackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_item_deleted), Snackbar.LENGTH_LONG);
            snackbar.setAction(AppUtils.getString(R.string.snackbar_undo), v -> fragment.insertProduct(restoredProduct, adapterPosition, v));
            fragment.pendingSnackbar = snackbar;
            snackbar.show();
        }
    }

    public class AddToCartViewHolder extends ProductViewHolder {

        public ImageView markIcon;
        public ImageView shoppingIcon;
        public View addToCartContainer;
        public View addedView;
        public View addView;

        public AddToCartViewHolder(View view) {
            super(view);

            // Overrides the SEMI_BOLD price font set by the ProductViewHolder constructor, so this
            // layout shows the price bold.
            price.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));

            addToCartContainer = view.findViewById(R.id.add_shopping_cart_container);
            addedView = view.findViewById(R.id.added);
            addView = view.findViewById(R.id.add);
            TextView plus = view.findViewById(R.id.plusIcon);
            shoppingIcon = view.findViewById(R.id.shoppingIcon);
            markIcon = view.findViewById(R.id.markIcon);

    shoppingIcon.setImageResource(FilterUtils.getShoppingCartIcon());

            // The check-mark drawables in order; FilterUtils.getIconResourceAt picks one of them
            // using AppSettings.getIconSet2(), so the mark follows app settings.
            List<Integer> iconsSet2 = Arrays.asList(
                    R.drawable.ic_check_mark1,
                    R.drawable.ic_check_mark2,
                    R.drawable.ic_check_mark3,
                    R.drawable.ic_check_mark4,
                    R.drawable.ic_check_mark5,
                    R.drawable.ic_check_mark6,
                    R.drawable.ic_check_mark7,
                    R.drawable.ic_check_mark8,
                    R.drawable.ic_check_mark9,
                    R.drawable.ic_check_mark10,
                    R.drawable.ic_check_mark11,
                    R.drawable.ic_check_mark12,
                    R.drawable.ic_check_mark13,
                    R.drawable.ic_check_mark14,
                    R.drawable.ic_check_mark15,
                    R.drawable.ic_check_mark16,
                    R.drawable.ic_check_mark17,
                    R.drawable.ic_check_mark18,
                    R.drawable.ic_check_mark19,
                    R.drawable.ic_check_mark20,
                    R.drawable.ic_check_mark21,
                    R.drawable.ic_check_mark22,
                    R.drawable.ic_check_mark23,
                    R.drawable.ic_check_mark24,
                    R.drawable.ic_check_mark25,
                    R.drawable.ic_check_mark26,
                    R.drawable.ic_check_mark27,
                    R.drawable.ic_check_mark28,
                    R.drawable.ic_check_mark29,
                    R.drawable.ic_check_mark30,
                    R.drawable.ic_check_mark31,
                    R.drawable.ic_check_mark32,
                    R.drawable.ic_check_mark33,
                    R.drawable.ic_check_mark34,
                    R.drawable.ic_check_mark35,
                    R.drawable.ic_check_mark36,
                    R.drawable.ic_check_mark37,
                    R.drawable.ic_check_mark38,
                    R.drawable.ic_check_mark39,
                    R.drawable.ic_check_mark40,
                    R.drawable.ic_check_mark41
            );

            // The next lines tint the add outline and the added fill with the main color, which
            // needs both layout backgrounds to be GradientDrawable shapes, or the casts throw.
            markIcon.setImageResource(FilterUtils.getIconResourceAt(iconsSet2, AppSettings.getIconSet2()));

            ((GradientDrawable) addView.getBackground()).setStroke((int) FilterUtils.dpToPixels(1), AppSettings.getMainColor(context));
            ((GradientDrawable) addedView.getBackground()).setColor(AppSettings.getMainColor(context));
            addToCartContainer.setOnClickListener(this::onAddToCartClick);
        }

        /**
         * Acts only when the product is not yet in the cart, so taps do nothing once it is there;
         * the added marker is shown at once, before the database write, rather than on the next
         * rebind.
         */
        public void onAddToCartClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

            Product product = items.get(getAdapterPosition());

            boolean exists = ((WishlistFragment) actionListener).isInShoppingCart(product.getId());
            if (!exists) {
                addedView.setVisibility(View.VISIBLE);

                WishlistFragment fragment = (WishlistFragment) actionListener;
                // The cart item is looked up with an empty string and an empty list for its other
                // arguments; if one is found its quantity goes up by one, so a quantity of 2 is
                // written back as 3, otherwise the product is added as a new entry.
                CartItem item = fragment.databaseHelper.getCartItem(product.getId(), "", new ArrayList<>());

                if (item != null) { // product is already a cart item
                    fragment.databaseHelper.updateQuantity(product.getId(), "", new ArrayList<>(), item.getQuantity() + 1, true);
                } else {
                    fragment.databaseHelper.addProduct(product, "", new ArrayList<>(), new ArrayList<>(), 0, 1);
                }

                // Counts are refreshed after the write so the toolbar shows the new cart; the
                // snackbar's action opens the cart through fragment.onOpenCartClicked, and the
                // snackbar is stored as fragment.retrySnackbar before it is shown.
                fragment.refreshToolbarCounts();

                Snackbar snackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout, AppUtils.getString(R.string.snackbar_item_added_to_cart), Snackbar.LENGTH_SHORT);
                snackbar.setAction(AppUtils.getString(R.string.snackbar_open), fragment::onOpenCartClicked);
                fragment.retrySnackbar = snackbar;
                snackbar.show();
            }
        }
    }
}
