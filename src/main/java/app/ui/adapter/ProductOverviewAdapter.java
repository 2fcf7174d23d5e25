/*
 * Binds a list of products to a RecyclerView in one of seventeen layout styles chosen by
 * OverviewType, and shows null list entries as a loading-spinner row. onCreateViewHolder picks a
 * layout and holder class for the style. onBindViewHolder loads the product image through Glide,
 * fills the prices, then the style's own fields such as brand, stock label, rating and sale badge,
 * and finally the wishlist heart. The holders are inner classes that share the adapter's context,
 * items and listener; their click handlers look up the product by adapter position and pass it to
 * the listener cast to ProductsOverviewFragment, so that listener must be such a fragment.
 * Wishlist toggles and quantity changes update shared state and then rebind the row or update it
 * in place.
 */
package app.ui.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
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

import java.util.ArrayList;

import app.ui.adapter.animation.AnimatedRecyclerAdapter;
import app.ui.screens.ProductsOverviewFragment;
import app.callbacks.ProductActionListener2;
import app.font.FontManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.ui.Strings;
import shop.model.Product;

import nl.galnenia.galnenia.R;
import nl.galnenia.galnenia.app.widget.apptonize.ApptonizeRatingBar;

public class ProductOverviewAdapter extends AnimatedRecyclerAdapter {

    /**
     * Selects the item layout and the binding rules for every row of one adapter; the number given
     * to each constant is 1 for the three image-left styles and otherwise equals the digit after
     * OVERVIEW_.
     */
    public enum OverviewType {
        OVERVIEW_IMAGELEFT_1(1),
        OVERVIEW_IMAGELEFT_2(1),
        OVERVIEW_IMAGELEFT_3(1),
        OVERVIEW_1_ROW_1(1),
        OVERVIEW_2_ROW_1(2),
        OVERVIEW_2_ROW_2(2),
        OVERVIEW_2_ROW_3(2),
        OVERVIEW_2_ROW_4(2),
        OVERVIEW_2_ROW_5(2),
        OVERVIEW_2_ROW_6(2),
        OVERVIEW_2_ROW_7(2),
        /**
         * onCreateViewHolder builds this style with the same layout and holder as
         * OVERVIEW_2_ROW_4, and onBindViewHolder binds it in the same branch, so the two stay
         * alike only while both case lists name them together.
         */
        OVERVIEW_2_ROW_8_DUPLICATE_OF_OVERVIEW_2_ROW_4(2),
        /**
         * Built with the same layout and holder as OVERVIEW_2_ROW_7, and bound in the same branch
         * as that style and OVERVIEW_2_ROW_10.
         */
        OVERVIEW_2_ROW_9_DUPLICATE_OF_OVERVIEW_2_ROW_7(2),
        OVERVIEW_2_ROW_10(2),
        /**
         * The only style built with PriceFromViewHolder and item_product_overview_3.
         */
        OVERVIEW_2_ROW_D1(2),
        OVERVIEW_3_ROW_1(3),
        OVERVIEW_3_ROW_2(3);

        /**
         * Public and not final, and each enum constant is a single shared instance, so an
         * assignment here changes the value for every user of that constant.
         */
        public int rowCount;

        OverviewType(int rowCount) {
            this.rowCount = rowCount;
        }
    }

    /**
     * Read by the holders for colours and typefaces, and by the Glide failure callback for the
     * preview background colour; the holders can reach it only because they are inner, non-static
     * classes.
     */
    public Context context;
    /**
     * Null entries mark spinner rows. Holders index into this same list by adapter position at
     * click time, so structural edits must be reported to the adapter before the next click, or
     * the position can point at a different product.
     */
    public ArrayList<Product> items;
    /**
     * Read by both onCreateViewHolder and onBindViewHolder. The bind casts assume the holder was
     * built for the current value, so after a change the holders created for the old value must
     * not be bound again.
     */
    public OverviewType overviewType;
    /**
     * Declared as ProductActionListener2, but every use in this class casts it to
     * ProductsOverviewFragment to reach its cart, navigator, toolbar, click and add-to-cart
     * members.
     */
    public ProductActionListener2 listener;

    /**
     * View-type codes returned by getItemViewType. All product styles share PRODUCT and are told
     * apart through overviewType, not through separate view types.
     */
    private static final int PRODUCT = 0;
    private static final int PROGRESSBAR = 1;

    /**
     * Keeps the caller's list reference without copying it, so later edits to that list, such as
     * adding a null entry for a spinner row, are what the adapter renders once it is notified.
     */
    public ProductOverviewAdapter(Context context, ArrayList<Product> items, OverviewType overviewType, ProductActionListener2 listener) {
        this.context = context;
        this.items = items;
        this.overviewType = overviewType;
        this.listener = listener;
    }

    /**
     * Scales each item from zero to full size on both axes when the configured animation style has
     * ordinal 1; for any other style it returns null, and AnimatedRecyclerAdapter decides what
     * that means.
     */
    @Override
    public Animator[] createAnimators(View view) {
        // Only the second animation style scales the item in
        if (AppUtils.getAppConfig().getOverviewPage().getAnimationStyle().ordinal() != 1) {
            return null;
        }
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(view, "scaleX", .0f, 1f);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(view, "scaleY", .0f, 1f);
        // A pivot at the left edge and the bottom makes the item grow out of its bottom-left
        // corner. The height is read when this runs, so a view not yet laid out has height 0 and
        // grows from its top-left corner instead.
        view.setPivotY(view.getHeight());
        view.setPivotX(0);
        return new ObjectAnimator[]{scaleAnimX, scaleAnimY};
    }

    /**
     * A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
     */
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A null entry is a placeholder for the spinner; every non-null entry is a product row,
     * whatever the overviewType.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? PROGRESSBAR : PRODUCT;
    }

    /**
     * Binds in three passes: the image and price views every ProductViewHolder has, then the
     * fields of the holder class built for overviewType, then the heart for holders that have one.
     * OVERVIEW_2_ROW_5 and OVERVIEW_3_ROW_2 have no case in the style switch, so their rows get
     * the first pass and, for OVERVIEW_3_ROW_2, the heart.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Spinner rows carry no data, and returning here keeps the null entry away from the
        // product code below.
        if (getItemViewType(position) == PROGRESSBAR) {
            return;
        }

        Product product = items.get(position);

        // A null image URL is replaced by the empty string, so the load call always receives a
        // String.
        String imageUrl = "";
        if (overviewType == ProductOverviewAdapter.OverviewType.OVERVIEW_1_ROW_1) {
            imageUrl =  product.getImgUrl() != null ? product.getImgUrl() : "";
        } else {
            imageUrl =  product.getImgUrl() != null ? product.getImgUrl() : "";
        }

        ((ProductViewHolder)holder).image.setBackgroundColor(Color.TRANSPARENT);
        ((ProductViewHolder)holder).imageNotFound.setVisibility(View.GONE);

        // The two resets just above matter because holders are reused: a row whose last image
        // failed would otherwise keep the grey background and not-found label while this new load
        // runs.
        RequestBuilder requestBuilder = Glide
                .with(((ProductViewHolder)holder).image.getContext())
                .load(imageUrl)
                .listener(new RequestListener() {

                    // Clears the failure look again when the image arrives, then returns false so
                    // Glide itself places the drawable in the ImageView.
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        Drawable drawable = (Drawable)resource;

                        ((ProductViewHolder)holder).image.setBackgroundColor(Color.TRANSPARENT);
                        ((ProductViewHolder)holder).imageNotFound.setVisibility(View.GONE);

                        return false;
                    }

                    // On failure the image area gets the preview background colour and the
                    // not-found label. Returning false leaves the rest of the failure handling to
                    // Glide, and no error drawable is set on this request.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        ((ProductViewHolder)holder).image.setBackgroundColor(ContextCompat.getColor(context, R.color.productImagePreviewBackground));
                        ((ProductViewHolder)holder).imageNotFound.setVisibility(View.VISIBLE);
                        return false;
                    }
                });

        // dontAnimate turns off Glide's default fade, and DiskCacheStrategy.ALL keeps both the
        // downloaded data and the transformed result in the disk cache.
        BaseRequestOptions requestOptions = new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);

        // A resizing mode with ordinal 0 fits the whole image inside the view and ordinal 1 crops
        // it to fill the view. Any other ordinal adds no transformation here, so Glide derives one
        // from the ImageView's scale type.
        switch (AppUtils.getAppConfig().getOverviewPage().getImageResizing().ordinal()) {
            case 0: {
                requestOptions = ((RequestOptions)requestOptions).fitCenter();
                break;
            }
            case 1: {
                requestOptions = ((RequestOptions)requestOptions).centerCrop();
                break;
            }
        }

        // into ties the request to this ImageView and replaces any request still running for it,
        // so a fast-scrolled row never shows the previous product's image once the new load
        // completes.
        requestBuilder
                .apply(requestOptions)
                .into(((ProductViewHolder)holder).image);

        // A non-zero original price is shown next to the current price, and 0 hides it. For
        // example, originalPrice 29.95 with price 19.95 shows both values, while originalPrice 0
        // with price 19.95 shows only 19.95.
        if (product.getOriginalPrice() != 0) {
            ((ProductViewHolder)holder).originalPrice.setText(AppUtils.formatPrice(product.getOriginalPrice()));
            ((ProductViewHolder)holder).originalPrice.setVisibility(View.VISIBLE);
            ((ProductViewHolder)holder).price.setText(AppUtils.formatPrice(product.getPrice()));
        } else {
            ((ProductViewHolder)holder).originalPrice.setVisibility(View.GONE);
            ((ProductViewHolder)holder).price.setText(AppUtils.formatPrice(product.getPrice()));
        }

        // Each case casts to the holder class that onCreateViewHolder builds for the same styles;
        // if the two switches disagree for a style, the cast throws ClassCastException here.
        switch (overviewType) {
            case OVERVIEW_IMAGELEFT_1: {
                StockViewHolder viewHolder = ((StockViewHolder)holder);

                // The price-from label shows only for products with many prices; its text was set
                // once in the holder constructor.
                viewHolder.priceFromTitle.setVisibility(product.isManyPrices() ? View.VISIBLE : View.GONE);

                // A brand made only of spaces is trimmed to empty and hidden, the same as a null
                // brand.
                if (product.getBrand() != null && !product.getBrand().trim().isEmpty()) {
                    viewHolder.brand.setText(product.getBrand());
                    viewHolder.brand.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.brand.setVisibility(View.GONE);
                }

                viewHolder.title.setText(product.getName());

                // Green in-stock label when the default variant has stock above 0 or allows
                // backorder; red out-of-stock label when its stock is 0 or less and it has no
                // backorder; hidden when the indicator setting is off or the product has no
                // default variant. For example, stock 0 with backorder true shows the green label.
                if (AppSettings.isStockIndicatorEnabled() && product.getDefaultVariant() != null && (product.getDefaultVariant().getInStock() > 0 || product.getDefaultVariant().isBackorder())) {
                    viewHolder.stockTitle.setTextColor(context.getResources().getColor(R.color.colorGreenStock));
                    viewHolder.stockTitle.setText(AppUtils.getString(R.string.in_stock));
                    viewHolder.stockTitle.setVisibility(View.VISIBLE);
                } else if (AppSettings.isStockIndicatorEnabled() && product.getDefaultVariant() != null && (product.getDefaultVariant().getInStock() <= 0 && !product.getDefaultVariant().isBackorder())) {
                    viewHolder.stockTitle.setTextColor(context.getResources().getColor(R.color.colorRedStock));
                    viewHolder.stockTitle.setText(AppUtils.getString(R.string.not_in_stock));
                    viewHolder.stockTitle.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.stockTitle.setVisibility(View.GONE);
                }

                // Only the container follows the rating setting; the stars and count are filled
                // either way, so a hidden container still holds current data.
                viewHolder.ratingBarContainer.setVisibility(AppSettings.isRatingEnabled() ? View.VISIBLE : View.GONE);
                viewHolder.ratingBar.setRating(product.getAverageRating());
                // The count is formatted with the app's locale and wrapped in brackets, so 12
                // ratings shows as (12).
                viewHolder.numberOfRatings.setText(String.format(AppUtils.getLocale(), "(%d)", product.getNumberOfRatings()));

                // The badge needs both the sale-label setting and a product on sale; the discount
                // text is written even when the badge stays hidden.
                viewHolder.saleBadge.setVisibility(!AppSettings.isOverviewShowSaleLabel() || !product.isSale() ? View.GONE : View.VISIBLE);
                viewHolder.saleBadge.setText(AppUtils.formatDiscount(product.getDiscountPercentage()));

                break;
            }
            // This style ignores the rating and sale-label settings: the stars show whenever the
            // average rating is above 0, and the badge whenever the product is on sale.
            case OVERVIEW_IMAGELEFT_2: {
                CartViewHolder viewHolder = ((CartViewHolder)holder);

                viewHolder.ratingBar.setVisibility(product.getAverageRating() > 0 ? View.VISIBLE : View.GONE);
                viewHolder.ratingBar.setRating(product.getAverageRating());

                viewHolder.saleBadge.setVisibility(product.isSale() ? View.VISIBLE : View.GONE);
                viewHolder.saleBadge.setText(AppUtils.formatDiscount(product.getDiscountPercentage()));

                if (product.getBrand() != null && !product.getBrand().trim().isEmpty()) {
                    viewHolder.brand.setText(product.getBrand());
                    viewHolder.brand.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.brand.setVisibility(View.GONE);
                }
                viewHolder.title.setText(product.getName());
                // The quantity is read from the Product, which the plus and minus buttons in
                // CartViewHolder update, so a rebound or recycled row shows the amount the user
                // picked.
                viewHolder.quantityValue.setText(String.valueOf(product.getQuantity()));

                break;
            }
            // Same field rules as OVERVIEW_IMAGELEFT_1, applied to a PriceFromViewHolder.
            case OVERVIEW_2_ROW_D1: {
                PriceFromViewHolder viewHolder = ((PriceFromViewHolder)holder);

                viewHolder.priceFromTitle.setVisibility(product.isManyPrices() ? View.VISIBLE : View.GONE);

                if (product.getBrand() != null && !product.getBrand().trim().isEmpty()) {
                    viewHolder.brand.setText(product.getBrand());
                    viewHolder.brand.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.brand.setVisibility(View.GONE);
                }

                viewHolder.title.setText(product.getName());

                // With the indicator setting off, neither branch runs and the label is hidden,
                // even when a default variant exists.
                if (AppSettings.isStockIndicatorEnabled() && product.getDefaultVariant() != null && (product.getDefaultVariant().getInStock() > 0 || product.getDefaultVariant().isBackorder())) {
                    viewHolder.stockTitle.setTextColor(context.getResources().getColor(R.color.colorGreenStock));
                    viewHolder.stockTitle.setText(AppUtils.getString(R.string.in_stock));
                    viewHolder.stockTitle.setVisibility(View.VISIBLE);
                } else if (AppSettings.isStockIndicatorEnabled() && product.getDefaultVariant() != null && (product.getDefaultVariant().getInStock() <= 0 && !product.getDefaultVariant().isBackorder())) {
                    viewHolder.stockTitle.setTextColor(context.getResources().getColor(R.color.colorRedStock));
                    viewHolder.stockTitle.setText(AppUtils.getString(R.string.not_in_stock));
                    viewHolder.stockTitle.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.stockTitle.setVisibility(View.GONE);
                }

                // As in the other setting-driven styles, only the container depends on the rating
                // setting.
                viewHolder.ratingBarContainer.setVisibility(AppSettings.isRatingEnabled() ? View.VISIBLE : View.GONE);
                viewHolder.ratingBar.setRating(product.getAverageRating());
                viewHolder.numberOfRatings.setText(String.format(AppUtils.getLocale(), "(%d)", product.getNumberOfRatings()));

                // Hidden when either the sale-label setting is off or the product is not on sale.
                viewHolder.saleBadge.setVisibility(!AppSettings.isOverviewShowSaleLabel() || !product.isSale() ? View.GONE : View.VISIBLE);
                viewHolder.saleBadge.setText(AppUtils.formatDiscount(product.getDiscountPercentage()));

                break;
            }
            // The stars and count get no visibility change here, and the sale badge follows only
            // isSale, not the sale-label setting.
            case OVERVIEW_2_ROW_6: {
                RatingViewHolder viewHolder = ((RatingViewHolder)holder);
                viewHolder.ratingBar.setRating(product.getAverageRating());
                viewHolder.numberOfRatings.setText(String.format(AppUtils.getLocale(), "(%d)", product.getNumberOfRatings()));

                viewHolder.saleBadge.setVisibility(product.isSale() ? View.VISIBLE : View.GONE);
                viewHolder.saleBadge.setText(AppUtils.formatDiscount(product.getDiscountPercentage()));

                if (product.getBrand() != null && !product.getBrand().trim().isEmpty()) {
                    viewHolder.brand.setText(product.getBrand());
                    viewHolder.brand.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.brand.setVisibility(View.GONE);
                }

                viewHolder.title.setText(product.getName());

                break;
            }
            // Three styles share the rating-and-stock layout. OVERVIEW_3_ROW_1 runs the shared
            // binding first and then overrides part of it below.
            case OVERVIEW_2_ROW_1:
            case OVERVIEW_2_ROW_3:
            case OVERVIEW_3_ROW_1: {
                RatingStockViewHolder viewHolder = ((RatingStockViewHolder)holder);

                viewHolder.title.setText(product.getName());

                // The label colour is set on every bind because a recycled holder may have shown
                // the other stock state before.
                if (AppSettings.isStockIndicatorEnabled() && product.getDefaultVariant() != null && (product.getDefaultVariant().getInStock() > 0 || product.getDefaultVariant().isBackorder())) {
                    viewHolder.stockTitle.setTextColor(context.getResources().getColor(R.color.colorGreenStock));
                    viewHolder.stockTitle.setText(AppUtils.getString(R.string.in_stock));
                    viewHolder.stockTitle.setVisibility(View.VISIBLE);
                } else if (AppSettings.isStockIndicatorEnabled() && product.getDefaultVariant() != null && (product.getDefaultVariant().getInStock() <= 0 && !product.getDefaultVariant().isBackorder())) {
                    viewHolder.stockTitle.setTextColor(context.getResources().getColor(R.color.colorRedStock));
                    viewHolder.stockTitle.setText(AppUtils.getString(R.string.not_in_stock));
                    viewHolder.stockTitle.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.stockTitle.setVisibility(View.GONE);
                }

                // The container visibility may be overridden again further down for the
                // three-column style.
                viewHolder.ratingBarContainer.setVisibility(AppSettings.isRatingEnabled() ? View.VISIBLE : View.GONE);
                viewHolder.ratingBar.setRating(product.getAverageRating());
                viewHolder.numberOfRatings.setText(String.format(AppUtils.getLocale(), "(%d)", product.getNumberOfRatings()));

                viewHolder.saleBadge.setVisibility(!AppSettings.isOverviewShowSaleLabel() || !product.isSale() ? View.GONE : View.VISIBLE);
                viewHolder.saleBadge.setText(AppUtils.formatDiscount(product.getDiscountPercentage()));

                // The three-column style hides the stock label, rating and sale badge and uses
                // smaller text: 14sp for the title and 12sp for both prices. These calls run on
                // every bind, so they also apply to each recycled holder of this style.
                if (overviewType == OverviewType.OVERVIEW_3_ROW_1) {
                    viewHolder.stockTitle.setVisibility(View.GONE);
                    viewHolder.ratingBarContainer.setVisibility(View.GONE);
                    viewHolder.saleBadge.setVisibility(View.GONE);

                    viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP,  14.0f);

                    viewHolder.originalPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP,  12.0f);
                    viewHolder.price.setTextSize(TypedValue.COMPLEX_UNIT_SP,  12.0f);
                }

                break;
            }
            // This holder has no brand view; price-from, stock, rating and sale follow the same
            // rules as in OVERVIEW_IMAGELEFT_1.
            case OVERVIEW_2_ROW_2: {
                PriceRatingViewHolder viewHolder = ((PriceRatingViewHolder)holder);

                // Shown only for products with many prices, as in the other price-from styles.
                viewHolder.priceFromTitle.setVisibility(product.isManyPrices() ? View.VISIBLE : View.GONE);
                viewHolder.title.setText(product.getName());

                if (AppSettings.isStockIndicatorEnabled() && product.getDefaultVariant() != null && (product.getDefaultVariant().getInStock() > 0 || product.getDefaultVariant().isBackorder())) {
                    viewHolder.stockTitle.setTextColor(context.getResources().getColor(R.color.colorGreenStock));
                    viewHolder.stockTitle.setText(AppUtils.getString(R.string.in_stock));
                    viewHolder.stockTitle.setVisibility(View.VISIBLE);
                } else if (AppSettings.isStockIndicatorEnabled() && product.getDefaultVariant() != null && (product.getDefaultVariant().getInStock() <= 0 && !product.getDefaultVariant().isBackorder())) {
                    viewHolder.stockTitle.setTextColor(context.getResources().getColor(R.color.colorRedStock));
                    viewHolder.stockTitle.setText(AppUtils.getString(R.string.not_in_stock));
                    viewHolder.stockTitle.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.stockTitle.setVisibility(View.GONE);
                }

                viewHolder.ratingBarContainer.setVisibility(AppSettings.isRatingEnabled() ? View.VISIBLE : View.GONE);
                viewHolder.ratingBar.setRating(product.getAverageRating());
                viewHolder.numberOfRatings.setText(String.format(AppUtils.getLocale(), "(%d)", product.getNumberOfRatings()));

                viewHolder.saleBadge.setVisibility(!AppSettings.isOverviewShowSaleLabel() || !product.isSale() ? View.GONE : View.VISIBLE);
                viewHolder.saleBadge.setText(AppUtils.formatDiscount(product.getDiscountPercentage()));

                break;
            }
            // Six styles share PriceFromStockViewHolder, built from layout 6 or layout 7 depending
            // on the style, so the binding below is the same for all of them.
            case OVERVIEW_1_ROW_1:
            case OVERVIEW_2_ROW_4:
            case OVERVIEW_2_ROW_7:
            case OVERVIEW_2_ROW_8_DUPLICATE_OF_OVERVIEW_2_ROW_4:
            case OVERVIEW_2_ROW_9_DUPLICATE_OF_OVERVIEW_2_ROW_7:
            case OVERVIEW_2_ROW_10: {
                PriceFromStockViewHolder viewHolder = ((PriceFromStockViewHolder)holder);

                // Visibility is written on every bind because a recycled row may have shown a
                // product with a different price setup.
                viewHolder.priceFromTitle.setVisibility(product.isManyPrices() ? View.VISIBLE : View.GONE);

                if (product.getBrand() != null && !product.getBrand().trim().isEmpty()) {
                    viewHolder.brand.setText(product.getBrand());
                    // OVERVIEW_2_ROW_10 always hides the brand even when it has text; the other
                    // five styles show it when it is non-blank.
                    viewHolder.brand.setVisibility(overviewType == OverviewType.OVERVIEW_2_ROW_10 ? View.GONE : View.VISIBLE);
                } else {
                    viewHolder.brand.setVisibility(View.GONE);
                }

                viewHolder.title.setText(product.getName());

                // Same stock rule as the other styles: a variant on backorder counts as in stock
                // even with zero units.
                if (AppSettings.isStockIndicatorEnabled() && product.getDefaultVariant() != null && (product.getDefaultVariant().getInStock() > 0 || product.getDefaultVariant().isBackorder())) {
                    viewHolder.stockTitle.setTextColor(context.getResources().getColor(R.color.colorGreenStock));
                    viewHolder.stockTitle.setText(AppUtils.getString(R.string.in_stock));
                    viewHolder.stockTitle.setVisibility(View.VISIBLE);
                } else if (AppSettings.isStockIndicatorEnabled() && product.getDefaultVariant() != null && (product.getDefaultVariant().getInStock() <= 0 && !product.getDefaultVariant().isBackorder())) {
                    viewHolder.stockTitle.setTextColor(context.getResources().getColor(R.color.colorRedStock));
                    viewHolder.stockTitle.setText(AppUtils.getString(R.string.not_in_stock));
                    viewHolder.stockTitle.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.stockTitle.setVisibility(View.GONE);
                }

                // The stars and count are filled even when the setting hides their container.
                viewHolder.ratingBarContainer.setVisibility(AppSettings.isRatingEnabled() ? View.VISIBLE : View.GONE);
                viewHolder.ratingBar.setRating(product.getAverageRating());
                viewHolder.numberOfRatings.setText(String.format(AppUtils.getLocale(), "(%d)", product.getNumberOfRatings()));

                // The badge is shown only when both the setting and the product's sale flag allow
                // it.
                viewHolder.saleBadge.setVisibility(!AppSettings.isOverviewShowSaleLabel() || !product.isSale() ? View.GONE : View.VISIBLE);
                viewHolder.saleBadge.setText(AppUtils.formatDiscount(product.getDiscountPercentage()));

                break;
            }
            // The brand branch casts the holder on its own before the shared variable below is
            // declared; both casts refer to the same AddToCartViewHolder.
            case OVERVIEW_IMAGELEFT_3: {
                if (product.getBrand() != null && !product.getBrand().trim().isEmpty()) {
                    AddToCartViewHolder viewHolder = ((AddToCartViewHolder)holder);
                    viewHolder.brand.setText(product.getBrand());
                    viewHolder.brand.setVisibility(View.VISIBLE);
                } else {
                    ((AddToCartViewHolder)holder).brand.setVisibility(View.GONE);
                }

                AddToCartViewHolder viewHolder = ((AddToCartViewHolder)holder);
                viewHolder.title.setText(product.getName());

                // The stock label follows the setting and the default variant as in the other
                // styles; the add-to-cart button's click is wired in the holder, not here.
                if (AppSettings.isStockIndicatorEnabled() && product.getDefaultVariant() != null && (product.getDefaultVariant().getInStock() > 0 || product.getDefaultVariant().isBackorder())) {
                    viewHolder.stockTitle.setTextColor(context.getResources().getColor(R.color.colorGreenStock));
                    viewHolder.stockTitle.setText(AppUtils.getString(R.string.in_stock));
                    viewHolder.stockTitle.setVisibility(View.VISIBLE);
                } else if (AppSettings.isStockIndicatorEnabled() && product.getDefaultVariant() != null && (product.getDefaultVariant().getInStock() <= 0 && !product.getDefaultVariant().isBackorder())) {
                    viewHolder.stockTitle.setTextColor(context.getResources().getColor(R.color.colorRedStock));
                    viewHolder.stockTitle.setText(AppUtils.getString(R.string.not_in_stock));
                    viewHolder.stockTitle.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.stockTitle.setVisibility(View.GONE);
                }

                // The rating container depends only on the app setting, not on whether the product
                // has any ratings.
                viewHolder.ratingBarContainer.setVisibility(AppSettings.isRatingEnabled() ? View.VISIBLE : View.GONE);
                viewHolder.ratingBar.setRating(product.getAverageRating());
                viewHolder.numberOfRatings.setText(String.format(AppUtils.getLocale(), "(%d)", product.getNumberOfRatings()));

                // The discount text is formatted from the product's percentage even while the
                // badge is hidden.
                viewHolder.saleBadge.setVisibility(!AppSettings.isOverviewShowSaleLabel() || !product.isSale() ? View.GONE : View.VISIBLE);
                viewHolder.saleBadge.setText(AppUtils.formatDiscount(product.getDiscountPercentage()));

                break;
            }
        }

        // Only holders that extend WishlistViewHolder have a heart; TitleViewHolder and spinner
        // rows skip this step. The icon reflects the fragment cart's wishlist state at bind time,
        // and onLikeClicked triggers a rebind after each toggle.
        if (holder instanceof WishlistViewHolder) {
            if (((ProductsOverviewFragment)listener).cart.isInWishlist(product.getId())) {
                ((WishlistViewHolder)holder).likeIcon.setImageResource(FilterUtils.getLikedIconRes());
            } else {
                ((WishlistViewHolder)holder).likeIcon.setImageResource(FilterUtils.getUnlikedIconRes());
            }
        }

    }

    /**
     * Picks the layout and holder class from overviewType for product rows, and the spinner layout
     * for null rows. Each holder constructor looks up its views once, applies fonts, colours and
     * fixed texts, and installs its click handlers, so binding only writes data and visibility.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case PRODUCT: {
                switch (overviewType) {
                    case OVERVIEW_IMAGELEFT_1: {
                        return new StockViewHolder(Strings.inflate(parent, R.layout.item_product_overview_9, parent, false));
                    }
                    case OVERVIEW_IMAGELEFT_2: {
                        return new CartViewHolder(Strings.inflate(parent, R.layout.item_product_overview_11, parent, false));
                    }
                    case OVERVIEW_IMAGELEFT_3: {
                        return new AddToCartViewHolder(Strings.inflate(parent, R.layout.item_product_overview_10, parent, false));
                    }
                    // Two layouts back PriceFromStockViewHolder: layout 6 for these three styles
                    // and layout 7 for the three further down. Both layouts must contain every id
                    // that the holder and its parent classes look up.
                    case OVERVIEW_1_ROW_1:
                    case OVERVIEW_2_ROW_4:
                    case OVERVIEW_2_ROW_8_DUPLICATE_OF_OVERVIEW_2_ROW_4: {
                        return new PriceFromStockViewHolder(Strings.inflate(parent, R.layout.item_product_overview_6, parent, false));
                    }
                    case OVERVIEW_2_ROW_1:
                    case OVERVIEW_2_ROW_3:
                    case OVERVIEW_3_ROW_1: {
                        return new RatingStockViewHolder(Strings.inflate(parent, R.layout.item_product_overview_1, parent, false));
                    }
                    case OVERVIEW_2_ROW_2: {
                        return new PriceRatingViewHolder(Strings.inflate(parent, R.layout.item_product_overview_5, parent, false));
                    }
                    case OVERVIEW_2_ROW_5: {
                        return new TitleViewHolder(Strings.inflate(parent, R.layout.item_product_overview_4, parent, false));
                    }
                    case OVERVIEW_2_ROW_6: {
                        return new RatingViewHolder(Strings.inflate(parent, R.layout.item_product_overview_2, parent, false));
                    }
                    case OVERVIEW_2_ROW_7:
                    case OVERVIEW_2_ROW_9_DUPLICATE_OF_OVERVIEW_2_ROW_7:
                    case OVERVIEW_2_ROW_10: {
                        return new PriceFromStockViewHolder(Strings.inflate(parent, R.layout.item_product_overview_7, parent, false));
                    }
                    case OVERVIEW_2_ROW_D1: {
                        return new PriceFromViewHolder(Strings.inflate(parent, R.layout.item_product_overview_3, parent, false));
                    }
                    case OVERVIEW_3_ROW_2: {
                        return new SimpleViewHolder(Strings.inflate(parent, R.layout.item_product_overview_8, parent, false));
                    }
                }
                // Every OverviewType constant has a case above, so this return only satisfies the
                // compiler.
                return null;
            }
            case PROGRESSBAR: {
                return new ProgressViewHolder(Strings.inflate(parent, R.layout.item_product_overview_progressbar, parent, false));
            }
        }
        // getItemViewType returns only PRODUCT or PROGRESSBAR, so this line is reached only for a
        // type code this adapter never produces.
        return null;

    }

    /**
     * Cancels any pending Glide load for the row's image and releases its resource when the row is
     * recycled, so a late result cannot land on the holder after it is reused. Spinner holders
     * have no image and are skipped.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ProductViewHolder) {
            Glide.with((((ProductViewHolder)holder).image).getContext()).clear(((ProductViewHolder)holder).image);
        }
    }

    /**
     * Base class for every product row: it finds the image, not-found label and price views that
     * each product layout must contain, and sets the image's aspect ratio from the app config. It
     * is an inner class, so every subclass shares the adapter's context, items and listener.
     */
    public abstract class ProductViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout imageContainer;
        public ImageView image;
        public TextView imageNotFound;
        public TextView originalPrice;
        public TextView price;

        public ProductViewHolder(View itemView) {
            super(itemView);

            // findViewById returns null for an id the layout lacks, so every product layout needs
            // image_not_found, image_container, image, original_price and price, or the calls
            // below throw.
            imageNotFound = itemView.findViewById(R.id.image_not_found);

            imageContainer = itemView.findViewById(R.id.image_container);
            image = itemView.findViewById(R.id.image);
            originalPrice = itemView.findViewById(R.id.original_price);
            price = itemView.findViewById(R.id.price);

            // The not-found text is set once per holder; binding only toggles its visibility.
            imageNotFound.setText(AppUtils.getString(R.string.error_image_not_found));

            // Copies the container's current constraints, changes only the image's dimension ratio
            // and writes the set back, so the other constraints stay as defined in the layout. The
            // ratio is fixed when the holder is created, so a later config change affects only new
            // holders.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(imageContainer);
            constraintSet.setDimensionRatio(R.id.image, AppUtils.getAppConfig().getOverviewPage().getImageRatioFormatted());
            constraintSet.applyTo(imageContainer);

            imageNotFound.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
        }

    }

    /**
     * Row for null entries; no data is bound to it, and the bar is made visible whatever its
     * layout default is.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder{

        public ProgressBar progressBar;

        public ProgressViewHolder(View v){
            super(v);
            progressBar = v.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holder for OVERVIEW_IMAGELEFT_1, adding brand, stock, rating and sale views to the image,
     * prices and heart from its parent classes. Colours, label text and fonts are set once here;
     * onBindViewHolder only writes data and visibility.
     */
    public class StockViewHolder extends WishlistViewHolder {

        public TextView priceFromTitle;
        public TextView brand;
        public TextView title;
        public TextView stockTitle;
        public LinearLayout ratingBarContainer;
        public TextView numberOfRatings;
        public ApptonizeRatingBar ratingBar;
        public TextView saleBadge;

        public StockViewHolder(View itemView) {
            super(itemView);

            priceFromTitle = itemView.findViewById(R.id.price_from_title);
            brand = itemView.findViewById(R.id.brand);
            title = itemView.findViewById(R.id.title);
            stockTitle = itemView.findViewById(R.id.stock_title);
            ratingBarContainer = itemView.findViewById(R.id.rating_bar_container);
            numberOfRatings = itemView.findViewById(R.id.number_of_ratings);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            saleBadge = itemView.findViewById(R.id.sale_badge);

            // The rating-count colour and sale-badge colour come from app settings and are fixed
            // for the holder's lifetime.
            priceFromTitle.setText(AppUtils.getString(R.string.price_from));
            numberOfRatings.setTextColor(AppSettings.getRatingCountColor(context));
            saleBadge.setBackgroundColor(AppSettings.getSaleBadgeColor(context));

            title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            originalPrice.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            price.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
            brand.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
            priceFromTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
            numberOfRatings.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            saleBadge.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

            // The position is read when the click happens, because the holder may show a different
            // product than when it was created. NO_POSITION (-1) occurs while the row is being
            // removed or is not yet laid out, and returning then keeps items.get from receiving
            // -1.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                // Only the product id is passed to onProductClick, not the Product object.
                long productId = items.get(getAdapterPosition()).getId();
                ((ProductsOverviewFragment) listener).onProductClick(productId);
            });
        }

    }

    /**
     * Holder for OVERVIEW_2_ROW_2: the same views as StockViewHolder except the brand.
     */
    public class PriceRatingViewHolder extends WishlistViewHolder {

        public TextView priceFromTitle;
        public TextView title;
        public LinearLayout ratingBarContainer;
        public ApptonizeRatingBar ratingBar;
        public TextView numberOfRatings;
        public TextView stockTitle;
        public TextView saleBadge;

        public PriceRatingViewHolder(View itemView) {
            super(itemView);

            priceFromTitle = itemView.findViewById(R.id.price_from_title);
            stockTitle = itemView.findViewById(R.id.stock_title);
            ratingBarContainer = itemView.findViewById(R.id.rating_bar_container);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            numberOfRatings = itemView.findViewById(R.id.number_of_ratings);
            saleBadge = itemView.findViewById(R.id.sale_badge);
            title = itemView.findViewById(R.id.title);

            priceFromTitle.setText(AppUtils.getString(R.string.price_from));
            numberOfRatings.setTextColor(AppSettings.getRatingCountColor(context));
            saleBadge.setBackgroundColor(AppSettings.getSaleBadgeColor(context));

            imageNotFound.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            priceFromTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            originalPrice.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            price.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
            stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
            numberOfRatings.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            saleBadge.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

            // Same click rule as the other holders: the product is looked up by its current
            // adapter position.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                long productId = items.get(getAdapterPosition()).getId();
                ((ProductsOverviewFragment) listener).onProductClick(productId);
            });
        }

    }

    /**
     * Holder for OVERVIEW_2_ROW_D1, with the same eight extra views as StockViewHolder, built from
     * item_product_overview_3.
     */
    public class PriceFromViewHolder extends WishlistViewHolder {

        public TextView priceFromTitle;
        public TextView brand;
        public TextView title;
        public TextView stockTitle;
        public LinearLayout ratingBarContainer;
        public TextView numberOfRatings;
        public ApptonizeRatingBar ratingBar;
        public TextView saleBadge;

        public PriceFromViewHolder(View itemView) {
            super(itemView);

            priceFromTitle = itemView.findViewById(R.id.price_from_title);
            saleBadge = itemView.findViewById(R.id.sale_badge);
            ratingBarContainer = itemView.findViewById(R.id.rating_bar_container);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            numberOfRatings = itemView.findViewById(R.id.number_of_ratings);
            stockTitle = itemView.findViewById(R.id.stock_title);
            brand = itemView.findViewById(R.id.brand);
            title = itemView.findViewById(R.id.title);

            priceFromTitle.setText(AppUtils.getString(R.string.price_from));
            saleBadge.setBackgroundColor(AppSettings.getSaleBadgeColor(context));
            numberOfRatings.setTextColor(AppSettings.getRatingCountColor(context));

            imageNotFound.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            priceFromTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            originalPrice.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            price.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
            brand.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
            saleBadge.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            numberOfRatings.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));

            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                long productId = items.get(getAdapterPosition()).getId();
                ((ProductsOverviewFragment) listener).onProductClick(productId);
            });
        }

    }

    /**
     * Shared by six styles across two layouts; both layouts must supply all eight ids looked up
     * below.
     */
    public class PriceFromStockViewHolder extends WishlistViewHolder {

        public TextView priceFromTitle;
        public TextView stockTitle;
        public TextView brand;
        public LinearLayout ratingBarContainer;
        public ApptonizeRatingBar ratingBar;
        public TextView numberOfRatings;
        public TextView saleBadge;
        public TextView title;

        public PriceFromStockViewHolder(View itemView) {
            super(itemView);

            priceFromTitle = itemView.findViewById(R.id.price_from_title);
            stockTitle = itemView.findViewById(R.id.stock_title);
            brand = itemView.findViewById(R.id.brand);
            ratingBarContainer = itemView.findViewById(R.id.rating_bar_container);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            numberOfRatings = itemView.findViewById(R.id.number_of_ratings);
            saleBadge = itemView.findViewById(R.id.sale_badge);
            title = itemView.findViewById(R.id.title);

            // The price-from label text is fixed here, so onBindViewHolder only has to toggle its
            // visibility.
            priceFromTitle.setText(AppUtils.getString(R.string.price_from));
            numberOfRatings.setTextColor(AppSettings.getRatingCountColor(context));
            saleBadge.setBackgroundColor(AppSettings.getSaleBadgeColor(context));

            imageNotFound.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            priceFromTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            originalPrice.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            price.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
            brand.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
            stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
            numberOfRatings.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            saleBadge.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                long productId = items.get(getAdapterPosition()).getId();
                ((ProductsOverviewFragment) listener).onProductClick(productId);
            });
        }

    }

    /**
     * Holder for OVERVIEW_2_ROW_6. Several of its fonts come from the second and third FontManager
     * slots instead of the plain weights the other holders use.
     */
    public class RatingViewHolder extends WishlistViewHolder {

        public TextView numberOfRatings;
        public ApptonizeRatingBar ratingBar;
        public TextView saleBadge;
        public TextView brand;
        public TextView title;

        public RatingViewHolder(View itemView) {
            super(itemView);

            LinearLayout ratingBarContainer = itemView.findViewById(R.id.rating_bar_container);
            numberOfRatings = itemView.findViewById(R.id.number_of_ratings);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            saleBadge = itemView.findViewById(R.id.sale_badge);
            brand = itemView.findViewById(R.id.brand);
            title = itemView.findViewById(R.id.title);

            // Colours are set here, but onBindViewHolder never changes the rating views'
            // visibility for this style.
            saleBadge.setBackgroundColor(AppSettings.getSaleBadgeColor(context));
            numberOfRatings.setTextColor(AppSettings.getRatingCountColor(context));

            imageNotFound.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            title.setTypeface(FontManager.getInstance().getTypefaceForSlot(FontManager.FontWeight.SEMI_BOLD, context, FontManager.FontSlot.SECOND));
            brand.setTypeface(FontManager.getInstance().getTypefaceForSlot(FontManager.FontWeight.REGULAR, context, FontManager.FontSlot.THIRD));
            saleBadge.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            numberOfRatings.setTypeface(FontManager.getInstance().getTypefaceForSlot(FontManager.FontWeight.REGULAR, context, FontManager.FontSlot.THIRD));
            originalPrice.setTypeface(FontManager.getInstance().getTypefaceForSlot(FontManager.FontWeight.REGULAR, context, FontManager.FontSlot.THIRD));
            price.setTypeface(FontManager.getInstance().getTypefaceForSlot(FontManager.FontWeight.REGULAR, context, FontManager.FontSlot.THIRD));

            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                long productId = items.get(getAdapterPosition()).getId();
                ((ProductsOverviewFragment) listener).onProductClick(productId);
            });
        }

    }

    /**
     * Holder for OVERVIEW_IMAGELEFT_2, with an in-row quantity stepper and an add-to-cart button.
     * The chosen quantity is stored on the Product, and addToCart hands that same Product to the
     * fragment.
     */
    public class CartViewHolder extends WishlistViewHolder {

        public ApptonizeRatingBar ratingBar;
        public TextView saleBadge;
        public TextView minusIcon;
        public TextView quantityValue;
        public TextView plusIcon;
        public Button addToCartButton;
        public TextView brand;
        public TextView title;

        public CartViewHolder(View itemView) {
            super(itemView);

            RelativeLayout ratingLikeBarContainer = itemView.findViewById(R.id.rating_like_bar_container);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            saleBadge = itemView.findViewById(R.id.sale_badge);
            minusIcon = itemView.findViewById(R.id.minus_icon);
            quantityValue = itemView.findViewById(R.id.quantity_value);
            plusIcon = itemView.findViewById(R.id.plus_icon);
            addToCartButton = itemView.findViewById(R.id.add_to_cart);
            brand = itemView.findViewById(R.id.brand);
            title = itemView.findViewById(R.id.title);

            // The button label is fixed once per holder; binding never touches it.
            addToCartButton.setText(AppUtils.getString(R.string.add_to_cart));

            // These casts require the sale_badge background in this layout to be a
            // GradientDrawable. The eight radii are x,y pairs for the top-left, top-right,
            // bottom-right and bottom-left corners, so only the bottom-right corner is rounded, by
            // 30 dp.
            GradientDrawable shape = (GradientDrawable) saleBadge.getBackground();
            float cornerRadius = FilterUtils.dpToPx(30.0f);
            float[] cornerRadii = new float[]{0.0f, 0.0f, 0.0f, 0.0f, cornerRadius, cornerRadius, 0.0f, 0.0f};
            shape.setCornerRadii(cornerRadii);

            // setColor fills the rounded shape with the sale colour, while the other holders call
            // setBackgroundColor and so get a plain rectangle.
            shape.setColor(AppSettings.getSaleBadgeColor(context));

            // The original_price background must also be a GradientDrawable. The int cast
            // truncates the border width to whole pixels, so a 1.5 dp value that converts to 2.25
            // px is drawn 2 px wide.
            GradientDrawable shape2 = (GradientDrawable) originalPrice.getBackground();
            shape2.setStroke((int) FilterUtils.dpToPx(1.5f), AppSettings.getBorderColor(context));

            imageNotFound.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
            brand.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            saleBadge.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
            originalPrice.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            price.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            quantityValue.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            addToCartButton.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));

            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                long productId = items.get(getAdapterPosition()).getId();
                ((ProductsOverviewFragment) listener).onProductClick(productId);
            });

            // The quantity never drops below 1. At 1 the new value 0 fails the check and nothing
            // changes; at 3 it becomes 2, both on the Product and in the label, without a rebind.
            minusIcon.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                Product product = items.get(getAdapterPosition());

                // Computed before any write, so a rejected step leaves the Product and the label
                // as they were.
                final int quantity = product.getQuantity() - 1;
                if (quantity < 1) {
                    return;
                }

                product.setQuantity(quantity);
                quantityValue.setText(String.valueOf(quantity));
            });

            // Raises the quantity by one with no upper limit, writing it to the Product so later
            // binds of this row show the same number.
            plusIcon.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                Product product = items.get(getAdapterPosition());
                final int quantity = product.getQuantity() + 1;

                product.setQuantity(quantity);
                quantityValue.setText(String.valueOf(quantity));

            });

            // Passes the Product object, including any quantity set with the stepper, to the
            // fragment's addToCart.
            addToCartButton.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                Product product = items.get(getAdapterPosition());
                ((ProductsOverviewFragment) listener).addToCart(product);
            });
        }

    }

    /**
     * Holder for OVERVIEW_2_ROW_1, OVERVIEW_2_ROW_3 and OVERVIEW_3_ROW_1. It has no brand or
     * price-from view, and the smaller text for the three-column style is applied in
     * onBindViewHolder, not here.
     */
    public class RatingStockViewHolder extends WishlistViewHolder {

        public TextView stockTitle;
        public TextView title;
        public LinearLayout ratingBarContainer;
        public ApptonizeRatingBar ratingBar;
        public TextView numberOfRatings;
        public TextView saleBadge;

        public RatingStockViewHolder(View itemView) {
            super(itemView);

            stockTitle = itemView.findViewById(R.id.stock_title);
            title = itemView.findViewById(R.id.title);
            ratingBarContainer = itemView.findViewById(R.id.rating_bar_container);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            numberOfRatings = itemView.findViewById(R.id.number_of_ratings);
            saleBadge = itemView.findViewById(R.id.sale_badge);

            // The rating-count colour and badge colour are set once; for OVERVIEW_3_ROW_1 these
            // views are hidden on every bind anyway.
            numberOfRatings.setTextColor(AppSettings.getRatingCountColor(context));
            saleBadge.setBackgroundColor(AppSettings.getSaleBadgeColor(context));

            title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            originalPrice.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            price.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
            stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
            numberOfRatings.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            saleBadge.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                long productId = items.get(getAdapterPosition()).getId();
                ((ProductsOverviewFragment) listener).onProductClick(productId);
            });
        }

    }

    /**
     * Holder for OVERVIEW_IMAGELEFT_3: like StockViewHolder without the price-from label, plus an
     * add-to-cart button that passes the row's Product with whatever quantity it currently holds.
     */
    public class AddToCartViewHolder extends WishlistViewHolder {

        public Button addToCartButton;
        public TextView stockTitle;
        public TextView brand;
        public ApptonizeRatingBar ratingBar;
        public TextView numberOfRatings;
        public TextView saleBadge;
        public LinearLayout ratingBarContainer;
        public TextView title;

        public AddToCartViewHolder(View itemView) {
            super(itemView);

            addToCartButton = itemView.findViewById(R.id.add_to_cart);
            stockTitle = itemView.findViewById(R.id.stock_title);
            brand = itemView.findViewById(R.id.brand);
            ratingBarContainer = itemView.findViewById(R.id.rating_bar_container);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            numberOfRatings = itemView.findViewById(R.id.number_of_ratings);
            saleBadge = itemView.findViewById(R.id.sale_badge);
            title = itemView.findViewById(R.id.title);

            addToCartButton.setText(AppUtils.getString(R.string.add_to_cart));

            numberOfRatings.setTextColor(AppSettings.getRatingCountColor(context));
            saleBadge.setBackgroundColor(AppSettings.getSaleBadgeColor(context));

            imageNotFound.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            originalPrice.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            price.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
            brand.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
            addToCartButton.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
            stockTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
            numberOfRatings.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            saleBadge.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                long productId = items.get(getAdapterPosition()).getId();
                ((ProductsOverviewFragment) listener).onProductClick(productId);
            });

            // The product is looked up at click time by its current position, as the item click
            // does.
            addToCartButton.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                Product product = items.get(getAdapterPosition());
                ((ProductsOverviewFragment) listener).addToCart(product);
            });
        }

    }

    /**
     * Holder for OVERVIEW_3_ROW_2: only the image, prices and heart, so binding ends after the
     * shared pass and the wishlist icon.
     */
    public class SimpleViewHolder extends WishlistViewHolder {

        public SimpleViewHolder(View itemView) {
            super(itemView);

            imageNotFound.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            originalPrice.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            price.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));

            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                long productId = items.get(getAdapterPosition()).getId();
                ((ProductsOverviewFragment) listener).onProductClick(productId);
            });
        }

    }

    /**
     * Holder for OVERVIEW_2_ROW_5. It extends ProductViewHolder directly, so its layout needs no
     * heart views and the wishlist step in onBindViewHolder skips it.
     */
    public class TitleViewHolder extends ProductViewHolder {

        public TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);

            title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
            originalPrice.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
            price.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));

            // The whole row opens the product; this holder has no other touch targets.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                long productId = items.get(getAdapterPosition()).getId();
                ((ProductsOverviewFragment) listener).onProductClick(productId);
            });
        }

    }

    /**
     * Adds the heart button to product rows. The heart container is shown or hidden once, at
     * creation, from the app config, so a later config change affects only holders created
     * afterwards.
     */
    public abstract class WishlistViewHolder extends ProductViewHolder {

        public FrameLayout likeIconContainer;
        public ImageView likeIcon;

        public WishlistViewHolder(View itemView) {
            super(itemView);
            // Every layout used by a subclass must contain like_icon_container and like_icon, or
            // the calls below throw.
            likeIconContainer = itemView.findViewById(R.id.like_icon_container);
            likeIcon = itemView.findViewById(R.id.like_icon);

            likeIconContainer.setVisibility(AppUtils.getAppConfig().getOverviewPage().isAddToWishlist() ? View.VISIBLE : View.GONE);

            // The click listener goes on the container rather than the icon, so the whole
            // container area responds.
            likeIconContainer.setOnClickListener(this::onLikeClicked);
        }

        /**
         * Toggles the product in the fragment cart's wishlist, sends the new wishlist and cart
         * counts to the navigator and toolbar, then asks for this row to be rebound so
         * onBindViewHolder redraws the heart from the updated state.
         */
        public void onLikeClicked(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            // Returns early at NO_POSITION, as the other click handlers do, so a tap during
            // removal changes nothing.
            Product product = items.get(getAdapterPosition());
            ProductsOverviewFragment fragment = (ProductsOverviewFragment) listener;

            // Toggle the product in the wishlist
            if (fragment.cart.isInWishlist(product.getId())) {
                // Removal is by id and addition takes the whole Product; isInWishlist checks by
                // id, so both directions agree as long as ids are unique.
                fragment.cart.removeFromWishlist(product.getId());
            } else {
                fragment.cart.addToWishlist(product);
            }
            // The counts are read after the toggle, so both displays show the new totals; for
            // example, a wishlist of 3 shows 4 after an add.
            fragment.navigator.updateRange(fragment.cart.getWishlistCount(), fragment.cart.getCartCount());
            fragment.toolbar.setCounts(fragment.cart.getWishlistCount(), fragment.cart.getCartCount());

            // A full rebind of this position without a payload, so onBindViewHolder runs again:
            // the image is requested again and every field is rewritten, not only the heart.
            notifyItemChanged(getAdapterPosition());
        }

    }

}
