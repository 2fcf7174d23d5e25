/*
 * Lets the user pick one free gift product for the checkout cart and stores the choice in the
 * local database. The price and the list of cart gifts arrive as arguments or saved state.
 * onCreateView flattens every gift's products into a two-column grid, tagging each product with
 * its gift id. A tap either saves the product at once, when no choice is needed, or opens an
 * option dialog for the first option still unchosen; the dialog's SelectionListener carries the
 * partial selection onward. Saving replaces the stored gifts and asks the host to close the
 * screen.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import app.ui.adapter.GiftAdapter;
import app.callbacks.GiftListener;
import app.callbacks.GiftsActions;
import app.model.cart.CartItem;
import app.font.FontManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.EnterpriseDbHelper;
import app.util.FilterUtils;
import shop.model.AppConfig;
import shop.model.CheckoutCart;
import shop.model.Product2;
import nl.galnenia.galnenia.R;

public class GiftsFragment extends Fragment implements GiftListener {

    public GiftsActions actions;
    public RelativeLayout rootLayout;
    public ImageButton backButton;
    public TextView titleView;
    public RecyclerView giftsRecyclerView;
    public GiftAdapter adapter;
    /**
     * price is passed to GiftAdapter; price and gifts are both saved and restored under "price"
     * and "gifts".
     */
    public double price;
    public ArrayList<CheckoutCart.CartGift> gifts;
    /**
     * Created in onCreateView and used by addToCart, so addToCart depends on the view having been
     * created.
     */
    public EnterpriseDbHelper cartHelper;

    public GiftsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            actions = (GiftsActions) requireContext();

        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // A host that does not implement GiftsActions fails at attach time, after the
            // exception is logged to Crashlytics.
            throw new ClassCastException(requireContext().toString() + " must implement " + GiftsActions.class.getSimpleName());

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments; with neither, creation throws rather than showing an
        // empty screen.
        if (savedInstanceState != null) {
            price = savedInstanceState.getDouble("price");
            gifts = savedInstanceState.getParcelableArrayList("gifts");

        } else {
            Bundle argument = getArguments();

            if (argument != null) {
                price = argument.getDouble("price");
                gifts = getArguments().getParcelableArrayList("gifts");

            } else {
                throw new IllegalArgumentException("getArguments() == null");

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is told the screen opened before the layout is inflated, on every view
        // creation.
        actions.onGiftsScreenOpened();
        View v = inflater.inflate(R.layout.fragment_gifts, container, false);
        cartHelper = new EnterpriseDbHelper(inflater.getContext());

        rootLayout = v.findViewById(R.id.parent_layout);
        backButton = v.findViewById(R.id.back_icon);
        titleView = v.findViewById(R.id.gifts_title);
        giftsRecyclerView = v.findViewById(R.id.gifts_recyclerview);

        Context context = inflater.getContext();
        rootLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        backButton.setImageResource(FilterUtils.getTriangularLeftIcon());

        titleView.setText(AppUtils.getString(R.string.gifts_title));

        titleView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));

        adapter = new GiftAdapter(context, price, this);
        giftsRecyclerView.setAdapter(adapter);
        giftsRecyclerView.setItemAnimator(null);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        giftsRecyclerView.setLayoutManager(gridLayoutManager);

        // The back arrow only asks the host to close; nothing is saved to the cart.
        backButton.setOnClickListener(view -> actions.closeGifts());

        // Collect the products of all gifts, marked as gift products
        ArrayList giftProducts = new ArrayList<>();
        // Each gift's products are tagged with that gift's id, then joined into one list; e.g.
        // gifts with 2 and 3 products give 5 cells in the 2-column grid, 3 rows.
        for (CheckoutCart.CartGift gift : gifts) {
            gift.markProductsAsGift(gift.getId());
            giftProducts.addAll(gift.getProducts());
        }
        // The adapter's list is replaced, not appended, so recreating the view does not duplicate
        // products.
        adapter.gifts.clear();
        adapter.gifts.addAll(giftProducts);
        adapter.notifyDataSetChanged();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Glide.get(requireContext()).clearMemory();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        actions = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("price", price);
        outState.putParcelableArrayList("gifts", gifts);
    }

    /**
     * Decision tree: with no options or no variants, the product is added with no selected
     * options. If every option has one value and the single-variant dropdown setting is off, those
     * values are picked automatically. Otherwise, any single-valued options are preselected under
     * the same setting, and a dialog asks for the rest.
     */
    public void onProductSelected(CartItem productGift) {
        if (productGift.getOptions() != null && !productGift.getOptions().isEmpty() && productGift.getVariants() != null && !productGift.getVariants().isEmpty()) {
            // gift contains variants with options
            if (FilterUtils.allOptionsSingleValued(productGift.getOptions(), productGift.getVariants())
                    && !AppSettings.isShowDropdownForSingleVariant2()) {
                // Auto Select all single value options
                addToCart(productGift, FilterUtils.getSingleValueOptionIds(productGift.getOptions(), productGift.getVariants()));

            } else {
                // Check for single option in product
                ArrayList<String> selectedOptionValues = new ArrayList<>();
                if (FilterUtils.hasSingleValueOption(productGift.getOptions(), productGift.getVariants())
                        && !AppSettings.isShowDropdownForSingleVariant2()) {
                    // Auto Select all single value options
                    selectedOptionValues.addAll(FilterUtils.getSingleValueOptionIds(productGift.getOptions(), productGift.getVariants()));
                }
                showOptionsDialog(productGift, selectedOptionValues);
            }

        } else {
            // gift does not contain variants
            addToCart(productGift, new ArrayList<>());
        }
    }

    public final void addToCart(CartItem product, ArrayList<String> selectedOptionValues) {
        ArrayList<Product2.ProductVariant> filteredVariant = FilterUtils.filterVariantsByOptions(product.getVariants(), selectedOptionValues);
        // The first variant matching the selected option ids becomes the selected variant; a null
        // filter result stores an empty id.
        product.setSelectedVariantId(filteredVariant == null ? "" : filteredVariant.get(0).getId());
        product.setSelectedOptionsIds(selectedOptionValues);
        product.setQuantity(1);
        // clearGifts runs before saveGift, and the quantity is fixed at 1; the host then closes
        // the gifts screen.
        cartHelper.clearGifts();
        cartHelper.saveGift(product);
        actions.closeGifts();
    }

    public final void showOptionsDialog(CartItem product, ArrayList<String> selectedOptionValues) {
        // Options already covered by selectedOptionValues are skipped; if every option is covered,
        // the loop ends without showing a dialog or saving anything.
        for (Product2.ProductOption option : product.getOptions()) {
            if (FilterUtils.optionMatchesAny(option, selectedOptionValues)) {
                continue;
            }
            Product2.ProductOption.OptionValue selectedValue = FilterUtils.findMatchingValue(option, selectedOptionValues);
            String selectedValueId = selectedValue == null ? null : selectedValue.getId();

            // Both trailing flags are true only for the CARTPAGE_2 cart layout; the items are
            // built from this option and the product's variants.
            FilterItemsDialog filterItemsDialog = FilterItemsDialog.newInstance(FilterUtils.buildOptionItems(option, null, product.getVariants()),
                    option.getName(), true, AppSettings.getCartPageLayout() == AppConfig.CartPageConfig.CartPageLayout.CARTPAGE_2,
                    AppSettings.getCartPageLayout() == AppConfig.CartPageConfig.CartPageLayout.CARTPAGE_2);
            // The listener receives the running selection, the current value id, the product and
            // the dialog, so the flow can continue after this dialog is answered.
            filterItemsDialog.listener = new SelectionListener(this, selectedOptionValues, selectedValueId, product, filterItemsDialog);

            filterItemsDialog.show(getFragmentManager(), FilterItemsDialog.class.getSimpleName());
            // Only the first option that is not yet selected gets a dialog
            break;
        }
    }
}
