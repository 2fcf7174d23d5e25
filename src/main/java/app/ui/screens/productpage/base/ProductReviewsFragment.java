/*
 * Supplies shared pieces for product page fragments. After the view is created it wires the rating
 * bar and a reviews container; the page settings show or hide the container, and a tap on it asks
 * reviewsPresenter for all reviews of the current product. setCartButtonState switches a cart
 * button between an enabled add-to-cart look and a disabled out-of-stock look. Subclasses supply
 * the product through getProduct.
 */
package app.ui.screens.productpage.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import n.a.a.b.d.listeners.FilterListener;
import shop.model.Product2;
import app.util.AppSettings;
import app.util.AppUtils;
import app.font.FontManager;

import nl.galnenia.galnenia.app.widget.apptonize.ApptonizeRatingBar;

/**
 * Base fragment for product pages with a reviews section and a cart button.
 */
public abstract class ProductReviewsFragment extends Fragment {

    /**
     * Only looked up and stored here; this class does nothing else with it.
     */
    public ApptonizeRatingBar ratingBar;
    public RelativeLayout reviewsContainer;
    /**
     * Not assigned in this class; it must be set before the reviews container is tapped, or the
     * click handler throws NullPointerException.
     */
    public FilterListener reviewsPresenter;

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        view.getContext();

        // Visibility 0 is View.VISIBLE and 8 is View.GONE, so with reviews turned off in the
        // product page settings the container takes no layout space.
        this.ratingBar = view.findViewById(nl.galnenia.galnenia.R.id.rating_bar);
        (this.reviewsContainer = (RelativeLayout) view.findViewById(nl.galnenia.galnenia.R.id.reviews_container))
                .setVisibility(AppUtils.getPageSettings().getProductPage().isShowReviews() ? 0 : 8);

        // The product is checked at tap time, so a tap while getProduct returns null does nothing.
        this.reviewsContainer.setOnClickListener(clickedView -> {
            if (getProduct() != null) {
                this.reviewsPresenter.onReviewSummaryShowAllReviewsClick(getProduct().getId());
            }
        });
    }

    /**
     * Both states set the same semibold font; only enablement, colour and text differ.
     * requireContext throws IllegalStateException if the fragment is not attached when this runs.
     */
    public void setCartButtonState(Button button, boolean inStock) {
        FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;
        if (inStock) {
            button.setEnabled(true);
            button.setClickable(true);
            // -1 is the colour int for opaque white.
            button.setTextColor(-1);
            button.setTypeface(FontManager.getInstance().getFontTypeface(semiBold, requireContext()));
            button.setText(AppUtils.getString(nl.galnenia.galnenia.R.string.add_to_cart));
        } else {
            button.setEnabled(false);
            button.setClickable(false);
            // Disabled text takes the configured cart button colour, resolved through the button's
            // own context.
            button.setTextColor(AppSettings.getCartButtonColor(button.getContext()));
            button.setTypeface(FontManager.getInstance().getFontTypeface(semiBold, requireContext()));
            button.setText(AppUtils.getString(nl.galnenia.galnenia.R.string.not_in_stock));
        }
    }

    /**
     * May return null; the reviews click handler checks for that before reading the id.
     */
    public abstract Product2 getProduct();
}
