/*
 * Turns a user's pick for one product option into an update of the shared list of selected value
 * ids. When every option is matched, the cart is filled and the fragment receives the matching
 * variant before the selection resets. A partial selection instead opens the option picker. Each
 * real change and each refreshItems call tells the fragment which variant matched first before and
 * after. refreshItems also clears the selection and rebuilds this option's dialog entries.
 */
package app.productpage;

import java.util.ArrayList;
import java.util.Collections;

import app.callbacks.ItemChangeListener;
import app.model.cart.SelectableOption;
import app.product.options.PageType;
import app.ui.screens.FilterItemsDialog;
import app.util.AppSettings;
import app.util.FilterUtils;
import shop.model.Product2;

public class HistorySelectionCallback implements ItemChangeListener {

    public final ProductFragment3 fragment;
    /**
     * Selected value ids, updated in place, so every holder of this same list sees each change.
     */
    public final ArrayList items;
    /**
     * Value id replaced by each pick. If it is absent from the list, the pick is only appended.
     */
    public final String previousId;
    public final Product2.ProductOption option;
    public final FilterItemsDialog adapter;

    public HistorySelectionCallback(ProductFragment3 fragment, ArrayList items,
                                    String previousId, Product2.ProductOption option, FilterItemsDialog adapter) {
        this.fragment = fragment;
        this.items = items;
        this.previousId = previousId;
        this.option = option;
        this.adapter = adapter;
    }

    @Override
    public void onItemChanged(SelectableOption item) {
        // Copy of the selection before the change, used afterwards to find the old variant.
        ArrayList previous = new ArrayList(items);

        ArrayList newItems = new ArrayList(items);
        // Example: items [b, a], previousId a, pick c yields [b, c]. Re-picking a yields [b, a],
        // which sorts equal to items, so the method does nothing more.
        newItems.remove(previousId);
        newItems.add(item.getId());
        Collections.sort(newItems);
        // Sorting both lists lets equals ignore order. This sort also reorders the shared list
        // when nothing changes.
        Collections.sort(items);
        if (!newItems.equals(items)) {
            items.clear();
            items.addAll(newItems);

            if (FilterUtils.allOptionsMatch(fragment.productOptions, items)) {
                ArrayList<Product2.ProductVariant> variants = FilterUtils.filterVariantsByOptions(fragment.productVariants, items);
                // Here the cart add happens before the fragment is told about the variant, which
                // is null when nothing matches and otherwise the first match.
                fragment.addToCart();
                fragment.onMenuUpdated(variants == null ? null : variants.get(0), false);
                // After the cart add, the selection is cleared and then refilled with the ids of
                // single-value options, unless the setting wants a dropdown for them.
                items.clear();

                if (FilterUtils.hasSingleValueOption(fragment.productOptions, fragment.productVariants)
                        && !AppSettings.isShowDropdownForSingleVariant2())
                    items.addAll(FilterUtils.getSingleValueOptionIds(fragment.productOptions, fragment.productVariants));
            } else fragment.showOptionPicker(items);
            ArrayList<Product2.ProductVariant> originalVariants = FilterUtils.filterVariantsByOptions(fragment.productVariants, previous);
            // If no variant matches, an empty id is reported.
            String originalId = originalVariants == null ? "" : originalVariants.get(0).getId();
            ArrayList<Product2.ProductVariant> currentVariants = FilterUtils.filterVariantsByOptions(fragment.productVariants, items);
            String currentId = currentVariants == null ? "" : currentVariants.get(0).getId();
            // Passes the old and new first-match ids, both selections and the value names of the
            // current selection.
            fragment.onMenuSave(originalId, currentId, previous, items, FilterUtils.getMatchingValueNames(fragment.productOptions, items), false);
        }
    }

    @Override
    public void refreshItems() {
        ArrayList previous = new ArrayList(items);
        // Clears the entire selection, then reseeds only the single-value option ids when allowed.
        items.clear();

        if (FilterUtils.hasSingleValueOption(fragment.productOptions, fragment.productVariants)
                && !AppSettings.isShowDropdownForSingleVariant2())
            items.addAll(FilterUtils.getSingleValueOptionIds(fragment.productOptions, fragment.productVariants));

        // Recreates this option's entries and refreshes their states for the product page before
        // the adapter displays them.
        ArrayList<SelectableOption> optionItems = FilterUtils.buildOptionItems(option, null, fragment.productVariants);
        FilterUtils.updateAllOptionStates(optionItems, fragment.productVariants, PageType.PRODUCT_PAGE);
        adapter.updateItems(optionItems);
        ArrayList<Product2.ProductVariant> originalVariants = FilterUtils.filterVariantsByOptions(fragment.productVariants, previous);
        String originalId = originalVariants == null ? "" : originalVariants.get(0).getId();

        ArrayList<Product2.ProductVariant> currentVariants = FilterUtils.filterVariantsByOptions(fragment.productVariants, items);
        String currentId = currentVariants == null ? "" : currentVariants.get(0).getId();
        // The refresh path reports through onMenuAdd, which has no trailing flag.
        fragment.onMenuAdd(originalId, currentId, previous, items, FilterUtils.getMatchingValueNames(fragment.productOptions, items));
    }
}
