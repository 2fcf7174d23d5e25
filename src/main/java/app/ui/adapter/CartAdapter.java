/*
 * Shows the shopping cart as a RecyclerView list with two kinds of row, product rows and gift
 * rows, both built on a shared base holder that loads the image, name and brand. Binding fills
 * each row from the shared items list and from app-wide settings. The holders' click handlers
 * change quantities or delete rows and report back through the presenter. The delete, quantity and
 * image handlers, and the options adapter's save and add callbacks, cast the presenter to
 * ShoppingCartFragment and use its cart database and methods directly. The delete handler and the
 * option callbacks then ask the fragment to resync the cart with its loaded product variants.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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

import java.util.ArrayList;

import app.product.options.PageType;
import app.product.options.ProductOptionAdapter;
import app.callbacks.CartCallbacks;
import n.a.a.b.d.listeners.MenuEditListener;
import app.model.cart.CartItem;
import shop.model.AppConfig;
import shop.model.Product2;
import app.ui.Strings;
import app.ui.screens.ShoppingCartFragment;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.font.FontManager;
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;
import nl.galnenia.galnenia.R;

/**
 * Raw RecyclerView.Adapter: holders are cast by view type, 0 for products and 1 for gifts,
 * matching getItemViewType.
 */
public class CartAdapter extends RecyclerView.Adapter {
    /**
     * Backing list read by position during binding and clicks. Delete removes from it in place, so
     * the list object passed to the constructor sees the removal too.
     */
    public ArrayList<CartItem> items;
    /**
     * Used for colors, fonts, toasts and the options layout manager.
     */
    public Context context;
    /**
     * Handed to every options adapter as its fragmentHost.
     */
    public FragmentManager fragment;
    /**
     * Typed as CartCallbacks, but the handlers cast it to ShoppingCartFragment, so any other
     * implementation fails with ClassCastException on those paths.
     */
    public CartCallbacks presenter;

    /**
     * Stores the references as given, without copying the list.
     */
    public CartAdapter(Context context, FragmentManager fragment, ArrayList<CartItem> items, CartCallbacks presenter) {
        this.context = context;
        this.fragment = fragment;
        this.items = items;
        this.presenter = presenter;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 0 gets a gift row. getItemViewType only yields 0 or 1.
        if (viewType == 0) {
            // set item layout
            View view = Strings.inflateView(parent, R.layout.item_shopping_cart, parent, false);

            return new ProductViewHolder(view);
        } else {
            // set item view for gift
            View view = Strings.inflateView(parent, R.layout.item_shopping_cart_gift, parent, false);

            // gift view holder
            return new GiftViewHolder(view);
        }
    }

    /**
     * Binds in two passes: first the shared image, name and brand part for both types, then the
     * options, quantity, price and stock parts for product rows only. Each view whose visibility
     * varies is set on every branch because holders are reused across positions.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        CartItem item = items.get(position);

        // Both view types pass this check. It guards the cast to BaseViewHolder.
        if (holder.getItemViewType() == 1 || holder.getItemViewType() == 0) {
            // cast view holder
            BaseViewHolder viewHolder = (BaseViewHolder) holder;

            // get image url
            String image = item.getImgUrl();

            // hide the image not found text
            viewHolder.imageNotFoundText.setVisibility(View.GONE);

            // set  image
            RequestBuilder request = Glide.with(viewHolder.imageView.getContext()).load(image)
                    .listener(new RequestListener() {

                        // Shows the not-found text over the image. Returning false lets Glide
                        // carry on with its normal failure handling.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {

                            viewHolder.imageNotFoundText.setVisibility(View.VISIBLE);

                            return false;
                        }

                        // Hides the not-found text again on success, which matters when a reused
                        // holder failed for an earlier item. Returning false lets Glide set the
                        // image itself.
                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

                            viewHolder.imageNotFoundText.setVisibility(View.GONE);

                            return false;
                        }
                    });

            // apply the configured image resizing
            BaseRequestOptions options = (RequestOptions) new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            // The resizing setting's ordinal picks the scale: 0 applies fitCenter, 1 applies
            // centerCrop, and any other value leaves the options without a scale transform.
            int ordinal = AppUtils.getAppConfig().getCartPage().getImageResizing().ordinal();
            if (ordinal != 0) {
                if (ordinal == 1) {
                    options.centerCrop();
                }
            } else {
                options.fitCenter();
            }
            // Loading into the ImageView replaces any request still pending on this reused view.
            request.apply(options).into(viewHolder.imageView);

            // set name
            viewHolder.nameText.setText(item.getName());

            // set brand text
            if (item.getBrand() != null
                    && !item.getBrand().trim().isEmpty()
                    && AppSettings.getCartPageLayout() != AppConfig.CartPageConfig.CartPageLayout.CARTPAGE_7) {
                // Brand appears only when it has non-whitespace text and the layout is not
                // CARTPAGE_7. For example, a brand of two spaces trims to empty and the view is
                // hidden.
                viewHolder.brandText.setText(item.getBrand());
                viewHolder.brandText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.brandText.setVisibility(View.GONE);
            }
        }

        // product view holder
        if (holder.getItemViewType() == 0) {
            // cast holder
            ProductViewHolder viewHolder = (ProductViewHolder) holder;

            // set product options
            if (item.getOptions() != null && !item.getOptions().isEmpty() && item.getVariants() != null
                    && !item.getVariants().isEmpty()) {

                // A new options adapter is built on every bind and seeded with the item's current
                // selected option ids. It is kept on the holder so the plus and minus handlers can
                // query it.
                ProductOptionAdapter adapter = new ProductOptionAdapter(item.getOptions(),
                        item.getVariants(),
                        item.getSelectedOptionsIds(),
                        PageType.SHOPPING_CART,
                        new MenuEditListener() {
                            // Live changes while choosing options are ignored. Only save and add
                            // write to the database.
                            @Override
                            public void onMenuUpdated(Product2.ProductVariant variant, boolean allOptionsSelected) {
                            }

                            // Saving writes the chosen variant and options to this item's database
                            // row with quantity 1 and the last flag true. It then asks the
                            // fragment to resync the cart with its loaded variants.
                            @Override
                            public void onMenuSave(String selectedVariantId, String selectedVariantTitle,
                                                   ArrayList<String> selectedProductOptionsIds,
                                                   ArrayList<String> selectedOptionsIds,
                                                   ArrayList<String> selectedOptionsValues,
                                                   boolean allOptionsSelected) {
                                ShoppingCartFragment cartFragment = (ShoppingCartFragment) presenter;
                                cartFragment.cartDatabase.updateItem(item.getId(),
                                        selectedVariantId,
                                        selectedVariantTitle,
                                        selectedProductOptionsIds,
                                        selectedOptionsIds,
                                        selectedOptionsValues,
                                        1, true);
                                cartFragment.syncCartWithProducts(cartFragment.loadedProductVariants);
                            }

                            // Same database update as save, but with the last flag false.
                            @Override
                            public void onMenuAdd(String selectedVariantId, String selectedVariantTitle,
                                                  ArrayList<String> selectedProductOptionsIds,
                                                  ArrayList<String> selectedOptionsIds,
                                                  ArrayList<String> selectedOptionsValues) {
                                ShoppingCartFragment cartFragment = (ShoppingCartFragment) presenter;
                                cartFragment.cartDatabase.updateItem(item.getId(),
                                        selectedVariantId,
                                        selectedVariantTitle,
                                        selectedProductOptionsIds,
                                        selectedOptionsIds,
                                        selectedOptionsValues,
                                        1, false);
                                cartFragment.syncCartWithProducts(cartFragment.loadedProductVariants);
                            }
                        });
                // The options adapter gets the fragment manager through this field, not its
                // constructor.
                adapter.fragmentHost = fragment;

                viewHolder.optionsAdapter = adapter;
                viewHolder.optionsRecycler.setAdapter(adapter);

                // The options list is hidden when every option has a single value and the setting
                // for showing a dropdown in that case is off. Otherwise it is shown.
                if (FilterUtils.allOptionsSingleValued(item.getOptions(), item.getVariants()) && !AppSettings.isShowDropdownForSingleVariant2())
                    viewHolder.optionsRecycler.setVisibility(View.GONE);
                else
                    viewHolder.optionsRecycler.setVisibility(View.VISIBLE);
            } else {
                // Items lacking either options or variants get no options list.
                viewHolder.optionsRecycler.setVisibility(View.GONE);
            }

            // set quantity text
            viewHolder.quantityText.setText(String.valueOf(item.getQuantity()));

            // set prices
            if (item.getOriginalPrice() != 0) {
                // A nonzero original price is shown next to the current price. Zero hides it.
                viewHolder.originalPriceText.setText(AppUtils.formatPrice(item.getOriginalPrice()));
                viewHolder.originalPriceText.setVisibility(View.VISIBLE);
                viewHolder.priceText.setText(AppUtils.formatPrice(item.getPrice()));
            } else {
                viewHolder.originalPriceText.setVisibility(View.GONE);
                viewHolder.priceText.setText(AppUtils.formatPrice(item.getPrice()));
            }

            // set minus icon color
            if (item.getQuantity() == 1) {
                // At quantity 1 the minus button is greyed and made unclickable. Above 1 it takes
                // the primary color and becomes clickable again.
                viewHolder.minusButton.setTextColor(ContextCompat.getColor(context, R.color.iconTintNotActive));
                viewHolder.minusButton.setClickable(false);
            } else if (item.getQuantity() > 1) {
                viewHolder.minusButton.setTextColor(AppSettings.getPrimaryColor(context));
                viewHolder.minusButton.setClickable(true);
            }

            // set plus icon color
            if (item.getOptions() != null && !item.getOptions().isEmpty() && item.getVariants() != null
                    && !item.getVariants().isEmpty()) {
                // Runs under the same condition that built the adapter above, so it reads this
                // item's own selection. Plus stays greyed until every option is selected.
                if (!viewHolder.optionsAdapter.isSelectionComplete()) {
                    viewHolder.plusButton.setTextColor(ContextCompat.getColor(context, R.color.iconTintNotActive));
                } else {
                    // Plus is active only if the first variant matching the selected ids has more
                    // stock than the quantity or allows backorder. For example, stock 5 with
                    // quantity 3 is active, while stock 5 with quantity 5 is greyed. A null result
                    // greys it too.
                    ArrayList<Product2.ProductVariant> products = viewHolder.optionsAdapter.findProductsByIds(viewHolder.optionsAdapter.selectedIds);

                    if (products == null) {
                        viewHolder.plusButton.setTextColor(ContextCompat.getColor(context, R.color.iconTintNotActive));
                    } else if (products.get(0).getInStock() > item.getQuantity() || products.get(0).isBackorder()) {
                        viewHolder.plusButton.setTextColor(AppSettings.getPrimaryColor(context));
                    } else {
                        viewHolder.plusButton.setTextColor(ContextCompat.getColor(context, R.color.iconTintNotActive));
                    }
                }
            } else {
                // Items without options have no stock limit here, so plus is always active.
                viewHolder.plusButton.setTextColor(AppSettings.getPrimaryColor(context));
            }

            // Hidden first because a reused holder may still show the note from an earlier item.
            viewHolder.noteText.setVisibility(View.GONE);
            // The backorder note is only considered for stock layouts 3 and 4.
            if (AppSettings.getCartStockLayout() == AppConfig.CartPageConfig.CartStockLayout.CART_STOCK_3 || AppSettings.getCartStockLayout() == AppConfig.CartPageConfig.CartStockLayout.CART_STOCK_4) {
                if (item.getVariants() != null && !item.getVariants().isEmpty()) {
                    for (Product2.ProductVariant variant : item.getVariants()) {
                        if (variant.getId().equalsIgnoreCase(item.getSelectedVariantId())) {
                            // The note appears when the selected variant, matched by id ignoring
                            // case, has stock below 1 but allows backorder. The loop stops at that
                            // match.
                            if (variant.getInStock() < 1 && variant.isBackorder()) {
                                viewHolder.noteText.setVisibility(View.VISIBLE);
                                viewHolder.noteText.setText(AppUtils.getString(R.string.cart_we_will_order_one));
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the position itself as the id, so after a deletion each later item's id drops by
     * one.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Gift items map to type 1 and all others to type 0, which picks both the layout and the
     * holder class.
     */
    @Override
    public int getItemViewType(int position) {
        CartItem item = items.get(position);

        if (item.isGift())
            return 1;
        else
            return 0;
    }

    /**
     * Clears the image and cancels any pending Glide load, so a recycled row does not show a late
     * result from its old item.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {

        if (holder.getItemViewType() == 0 || holder.getItemViewType() == 1) {
            BaseViewHolder viewHolder = (BaseViewHolder) holder;

            Glide.with(viewHolder.imageView.getContext()).clear(viewHolder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Inner, non-static holder, so it can read the adapter's items, context and presenter.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public ImageView deleteIcon;
        public ImageView imageView;
        public TextView nameText;
        public TextView brandText;
        public TextView imageNotFoundText;
        public ConstraintLayout imageContainer;

        /**
         * Both row layouts must provide the delete icon, image, not-found text, name, brand and
         * image container looked up here.
         */
        public BaseViewHolder(View itemView) {
            super(itemView);

            // get fonts
            FontManager.FontWeight light = FontManager.FontWeight.REGULAR;

            // find views
            deleteIcon = itemView.findViewById(R.id.delete_icon);
            imageView = itemView.findViewById(R.id.image);
            imageNotFoundText = itemView.findViewById(R.id.image_not_found);
            nameText = itemView.findViewById(R.id.product_name);
            brandText = itemView.findViewById(R.id.brand);
            imageContainer = itemView.findViewById(R.id.image_container);

            // set item content
            deleteIcon.setImageResource(FilterUtils.getDeleteIconRes());
            imageNotFoundText.setText(AppUtils.getString(R.string.error_image_not_found));

            // apply image ratio
            ConstraintSet set = new ConstraintSet();
            // Cloning first keeps the container's existing constraints, so only the image's
            // dimension ratio changes.
            set.clone(imageContainer);
            set.setDimensionRatio(R.id.image, AppUtils.getAppConfig().getCartPage().getImageRatioFormatted());
            set.applyTo(imageContainer);

            // set fonts
            imageNotFoundText.setTypeface(FontManager.getInstance().getTypeface(light, context));
            nameText.setTypeface(FontManager.getInstance().getTypeface(light, context));
            brandText.setTypeface(FontManager.getInstance().getTypeface(light, context));

            // set click listeners
            deleteIcon.setOnClickListener(this::onDeleteClick);
        }

        /**
         * The list removal comes before notifyItemRemoved so the item count already matches when
         * RecyclerView learns of the change. The database delete and the fragment callbacks
         * follow.
         */
        public void onDeleteClick(View v) {
            // ignore clicks while the item has no adapter position
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            // get product
            CartItem product = items.get(getAdapterPosition());

            // remove item from list
            items.remove(getAdapterPosition());

            // update data set
            notifyItemRemoved(getAdapterPosition());

            // callback
            ShoppingCartFragment cartFragment = (ShoppingCartFragment) CartAdapter.this.presenter;
            // Gift rows are deleted with deleteGift and other rows with deleteItem. The row is
            // then kept as lastDeletedProduct for the undo paths.
            if (!product.isGift())
                cartFragment.cartDatabase.deleteItem(product, true);
            else
                cartFragment.cartDatabase.deleteGift(product);
            cartFragment.lastDeletedProduct = product;

            // The count is read after the delete above, so it reflects this removal.
            int numItems = cartFragment.cartDatabase.countItems();

            // An empty cart shows the empty state and clears any gifts still stored in the
            // database.
            if (numItems == 0) {
                // show empty state
                cartFragment.showEmptyState(true);

                // The remaining gifts are read before clearGifts, so the undo action can still get at
                // the first of them.
                ArrayList<CartItem> gifts = cartFragment.cartDatabase.getGifts();
                cartFragment.cartDatabase.clearGifts();

                final CartItem lastDeletedProduct = cartFragment.lastDeletedProduct;
                // A custom undo is offered only when the deleted row was not a gift and the
                // database still held gifts before clearing. All other cases use the fragment's
                // standard undo snackbar.
                if (!lastDeletedProduct.isGift() && !gifts.isEmpty()) {
                    // The undo action carries the deleted item and only the first stored gift. For
                    // example, if two gifts were cleared, only gifts.get(0) is passed back.
                    final CartItem itemToDelete = cartFragment.lastDeletedProduct;
                    final CartItem gift = gifts.get(0);
                    Snackbar snackbar = AppUtils.makeSnackbar(cartFragment.coordinatorLayout,
                            AppUtils.getString(R.string.snackbar_item_deleted),
                            Snackbar.LENGTH_LONG);
                    snackbar.setAction(AppUtils.getString(R.string.snackbar_undo),
                            view -> cartFragment.onUndoRemoveClick(itemToDelete, gift, view));
                    // Stored on the fragment so the fragment can reach the snackbar that is
                    // showing.
                    cartFragment.undoSnackbar = snackbar;
                    snackbar.show();
                } else {
                    cartFragment.onProductRemoved(cartFragment.lastDeletedProduct);
                }
            } else {
                // With items left, the fragment's onProductRemoved handles the removal.
                cartFragment.onProductRemoved(cartFragment.lastDeletedProduct);
            }

            // Runs on every deletion path, after the database changes above.
            cartFragment.syncCartWithProducts(cartFragment.loadedProductVariants);
        }
    }

    /**
     * Product row holder: it adds the options list, quantity controls, prices and the backorder
     * note to the shared views.
     */
    public class ProductViewHolder extends BaseViewHolder {
        public RecyclerView optionsRecycler;
        /**
         * Set in onBindViewHolder only when the item has options and variants. The plus and minus
         * handlers read it only under that same condition.
         */
        public ProductOptionAdapter optionsAdapter;
        public TextView quantityTitle;
        public TextView minusButton;
        public TextView quantityText;
        public TextView plusButton;
        public TextView originalPriceText;
        public TextView priceText;
        public TextView noteText;

        public ProductViewHolder(View itemView) {
            super(itemView);

            // get fonts
            FontManager.FontWeight light = FontManager.FontWeight.REGULAR;
            FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;

            // find views
            optionsRecycler = itemView.findViewById(R.id.product_options_recyclerview);
            quantityTitle = itemView.findViewById(R.id.quantity_title);
            minusButton = itemView.findViewById(R.id.minus_icon);
            quantityText = itemView.findViewById(R.id.quantity_value);
            plusButton = itemView.findViewById(R.id.plus_icon);
            originalPriceText = itemView.findViewById(R.id.original_price);
            priceText = itemView.findViewById(R.id.price);
            noteText = itemView.findViewById(R.id.note);

            // set option recycler
            optionsRecycler.setItemAnimator(null);
            optionsRecycler.setLayoutManager(new LinearLayoutManager(context));
            optionsRecycler.setNestedScrollingEnabled(false);
            DividerStyle dividerStyle = DividerStyle.DIVIDER_3;
            // Divider color and size both come from DIVIDER_3, and its size is passed for two
            // arguments.
            optionsRecycler.addItemDecoration(new DividerDecoration(context, dividerStyle.color, dividerStyle.size, dividerStyle.size));

            // set item content
            quantityTitle.setText(AppUtils.getString(R.string.quantity));

            // set fonts
            imageNotFoundText.setTypeface(FontManager.getInstance().getTypeface(light, context));
            nameText.setTypeface(FontManager.getInstance().getTypeface(light, context));
            brandText.setTypeface(FontManager.getInstance().getTypeface(light, context));
            quantityTitle.setTypeface(FontManager.getInstance().getTypeface(light, context));
            quantityText.setTypeface(FontManager.getInstance().getTypeface(light, context));
            originalPriceText.setTypeface(FontManager.getInstance().getTypeface(light, context));
            priceText.setTypeface(FontManager.getInstance().getTypeface(semiBold, context));
            noteText.setTypeface(FontManager.getInstance().getTypeface(light, context), Typeface.ITALIC);

            // set click listeners
            imageView.setOnClickListener(v -> {
                // ignore clicks while the item has no adapter position
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;

                // Tapping the image of a product row reports this item's id to the fragment
                // through onGiftChosen.
                long id = items.get(getAdapterPosition()).getId();
                ((ShoppingCartFragment) presenter).onGiftChosen(id);
            });
            minusButton.setOnClickListener(this::onMinusClick);
            plusButton.setOnClickListener(this::onPlusClick);
        }

        /**
         * Quantity never goes below 1 here. For example, at quantity 1 the check 1 - 1 < 1 returns
         * early.
         */
        public void onMinusClick(View v) {
            // ignore clicks while the item has no adapter position
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            CartItem cartItem = items.get(getAdapterPosition());

            // block function if quantity is 1
            if (cartItem.getQuantity() - 1 < 1) return;

            // decrease quantity
            if (cartItem.getOptions() != null && !cartItem.getOptions().isEmpty() && cartItem.getVariants() != null
                    && !cartItem.getVariants().isEmpty()) {

                // For items with options, a decrease needs a complete selection and a matching
                // variant. Otherwise the tap does nothing.
                if (!optionsAdapter.isSelectionComplete())
                    return;

                ArrayList<Product2.ProductVariant> products = optionsAdapter.findProductsByIds(optionsAdapter.selectedIds);
                if (products == null)
                    return;

                Product2.ProductVariant variant = products.get(0);

                // The model is changed in place and the row's views are updated directly, without
                // notifying the adapter, before the fragment is told.
                cartItem.setQuantity(cartItem.getQuantity() - 1);

                // set quantity text
                quantityText.setText(String.valueOf(cartItem.getQuantity()));

                // set minus icon color
                if (cartItem.getQuantity() == 1) {
                    minusButton.setTextColor(ContextCompat.getColor(context, R.color.iconTintNotActive));
                    minusButton.setClickable(false);
                }

                // set plus icon color
                if (!variant.isBackorder() && cartItem.getQuantity() < variant.getInStock()) {
                    plusButton.setTextColor(AppSettings.getPrimaryColor(context));
                }

                ((ShoppingCartFragment) presenter).onQuantityDecreased(cartItem);
            } else {
                // decrease quantity
                cartItem.setQuantity(cartItem.getQuantity() - 1);

                // set quantity text
                quantityText.setText(String.valueOf(cartItem.getQuantity()));

                // set minus icon color
                if (cartItem.getQuantity() == 1) {
                    minusButton.setTextColor(ContextCompat.getColor(context, R.color.iconTintNotActive));
                    minusButton.setClickable(false);
                }

                ((ShoppingCartFragment) presenter).onQuantityDecreased(cartItem);
            }
        }

        /**
         * Mirrors the minus handler, but for items with options it also enforces the selected
         * variant's stock before increasing.
         */
        public void onPlusClick(View v) {
            // ignore clicks while the item has no adapter position
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            CartItem cartItem = items.get(getAdapterPosition());

            // increase quantity
            if (cartItem.getOptions() != null && !cartItem.getOptions().isEmpty() && cartItem.getVariants() != null
                    && !cartItem.getVariants().isEmpty()) {
                if (!optionsAdapter.isSelectionComplete())
                    return;

                ArrayList<Product2.ProductVariant> products = optionsAdapter.findProductsByIds(optionsAdapter.selectedIds);
                if (products == null)
                    return;

                Product2.ProductVariant variant = products.get(0);

                // cancel if stock not available
                if (variant.getInStock() <= cartItem.getQuantity() && !variant.isBackorder()) {
                    if (variant.getInStock() == 1) {
                        Toast.makeText(context, AppUtils.getString(R.string.only_1_item_in_stock), Toast.LENGTH_SHORT).show();
                    } else if (variant.getInStock() > 1) {
                        Toast.makeText(context, String.format(AppUtils.getString(R.string.only_items_in_stock_formatted), variant.getInStock()), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // For example, stock 3 with quantity 2 passes the check above and becomes 3.
                cartItem.setQuantity(cartItem.getQuantity() + 1);

                // set quantity text
                quantityText.setText(String.valueOf(cartItem.getQuantity()));

                // set minus icon color
                if (cartItem.getQuantity() > 1) {
                    minusButton.setTextColor(AppSettings.getPrimaryColor(context));
                    minusButton.setClickable(true);
                }

                // set plus icon color
                if (!variant.isBackorder() && cartItem.getQuantity() >= variant.getInStock()) {
                    plusButton.setTextColor(ContextCompat.getColor(context, R.color.iconTintNotActive));
                }

                ((ShoppingCartFragment) presenter).onQuantityIncreased(cartItem);
            } else {
                // increase quantity
                cartItem.setQuantity(cartItem.getQuantity() + 1);

                // set quantity text
                quantityText.setText(String.valueOf(cartItem.getQuantity()));

                // set minus icon color
                if (cartItem.getQuantity() > 1) {
                    // Without options no stock limit applies, so each tap raises the quantity, and
                    // minus becomes active from 2.
                    minusButton.setTextColor(AppSettings.getPrimaryColor(context));
                    minusButton.setClickable(true);
                }

                ((ShoppingCartFragment) presenter).onQuantityIncreased(cartItem);
            }
        }
    }

    /**
     * Gift row holder: it adds only the gift label to the shared views, with no quantity or price
     * controls.
     */
    public class GiftViewHolder extends BaseViewHolder {
        public TextView giftText;

        public GiftViewHolder(View itemView) {
            super(itemView);

            // find views
            giftText = itemView.findViewById(R.id.gift);

            // set content
            giftText.setText(AppUtils.getString(R.string.gift));

            // set fonts
            giftText.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
        }
    }
}
