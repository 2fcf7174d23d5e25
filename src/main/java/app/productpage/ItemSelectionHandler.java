/*
 * Handles choices made in a product page's option dialog, keeping a shared list of chosen option
 * value ids in step with the owner screen. onItemChanged swaps this option's id for the tapped
 * one. It adds to the cart once FilterUtils finds every option chosen, or reopens the dialog
 * otherwise, then reports old and new variant ids to the owner. refreshItems resets the list,
 * reloads the dialog's items and reports the change the same way.
 */
package app.productpage;

import java.util.ArrayList;
import java.util.Collections;

import app.callbacks.ItemChangeListener;
import app.model.cart.SelectableOption;
import shop.model.Product2;
import app.product.options.PageType;
import app.ui.screens.FilterItemsDialog;
import app.util.AppSettings;
import app.util.FilterUtils;

/**
 * Reacts to option changes in the options dialog of a product page.
 */
public class ItemSelectionHandler implements ItemChangeListener {
    /**
     * Product screen whose options, variants, cart and menu methods every path here reads or
     * calls.
     */
    public final ProductFragment7 owner;
    /**
     * The caller's list is stored by reference and edited in place, so the caller sees every sort,
     * clear and refill done here.
     */
    public final ArrayList productIds;
    /**
     * Final, so every tap on this handler removes this same original id, even after the list has
     * changed.
     */
    public final String selectedId;
    /**
     * Option whose choices refreshItems rebuilds into the dialog's item list.
     */
    public final Product2.ProductOption productPage;
    /**
     * Dialog that refreshItems pushes the rebuilt items into.
     */
    public final FilterItemsDialog listener;

    public ItemSelectionHandler(final ProductFragment7 owner,
                                final ArrayList productIds,
                                final String selectedId,
                                final Product2.ProductOption productPage,
                                final FilterItemsDialog listener) {
        this.owner = owner;
        this.productIds = productIds;
        this.selectedId = selectedId;
        this.productPage = productPage;
        this.listener = listener;
    }

    @Override
    public void onItemChanged(final SelectableOption item) {
        // Snapshot taken before the in-place sort and edits, so onMenuSave receives the old
        // selection in its original order.
        final ArrayList previousIds = new ArrayList(productIds);

        // replace the previously selected id with the new one
        final ArrayList ids = new ArrayList(productIds);
        // remove(Object) drops only the first equal id; if selectedId is absent nothing is removed
        // and the list grows by one.
        ids.remove(selectedId);
        ids.add(item.getId());

        // Sorting both lets equals ignore order, and it reorders the caller's list even when
        // nothing else changes. Example: productIds [c, a], selectedId c, tapped b gives [a, b]
        // against [a, c], so the branch runs. Tapping c gives [a, c] twice, so the method returns
        // without any call.
        Collections.sort(ids);
        Collections.sort(productIds);

        if (!ids.equals(productIds)) {
            // Refills the existing list instead of replacing it, because the field is final and
            // the caller holds the same list.
            productIds.clear();
            productIds.addAll(ids);

            // Check if all options are selected
            if (FilterUtils.allOptionsMatch(owner.productOptions, productIds)) {
                // With a full selection, the first matching variant, or null when the lookup
                // returns null, goes to onMenuUpdated after the cart call.
                final ArrayList variants = FilterUtils.filterVariantsByOptions(owner.productVariants, productIds);
                owner.addToCart();
                owner.onMenuUpdated(variants == null ? null : (Product2.ProductVariant) variants.get(0), false);
                // Clearing after the add resets the choice for the next pick; ids from
                // getSingleValueOptionIds are put back unless the dropdown setting is on, the same
                // reset refreshItems does.
                productIds.clear();
                if (FilterUtils.hasSingleValueOption(owner.productOptions, owner.productVariants)
                        && !AppSettings.isShowDropdownForSingleVariant2()) {
                    productIds.addAll(FilterUtils.getSingleValueOptionIds(owner.productOptions, owner.productVariants));
                }
            } else {
                // Incomplete selection: the dialog is shown again with the ids chosen so far.
                owner.showOptionsDialog(productIds);
            }

            // A null result from filterVariantsByOptions yields an empty id here instead of
            // reading the first variant.
            final ArrayList previousVariants = FilterUtils.filterVariantsByOptions(owner.productVariants, previousIds);
            final String variantId2 = previousVariants == null ? "" : ((Product2.ProductVariant) previousVariants.get(0)).getId();

            final ArrayList nowVariants = FilterUtils.filterVariantsByOptions(owner.productVariants, productIds);
            final String variantId3 = nowVariants == null ? "" : ((Product2.ProductVariant) nowVariants.get(0)).getId();

            // Reached on both branches; after an add, productIds is already the reset list rather
            // than the completed selection.
            owner.onMenuSave(variantId2, variantId3, previousIds, productIds,
                    FilterUtils.getMatchingValueNames(owner.productOptions, productIds), false);
        }
    }

    /**
     * Resets the selection to the single-value ids or to empty, rebuilds the dialog's items and
     * reports the change through onMenuAdd, using the same before and after lookups as
     * onItemChanged.
     */
    @Override
    public void refreshItems() {
        final ArrayList previousIds = new ArrayList(productIds);

        productIds.clear();
        if (FilterUtils.hasSingleValueOption(owner.productOptions, owner.productVariants)
                && !AppSettings.isShowDropdownForSingleVariant2()) {
            productIds.addAll(FilterUtils.getSingleValueOptionIds(owner.productOptions, owner.productVariants));
        }

        // Items are rebuilt from productPage with a null second argument, and their states are
        // recomputed for the product page before the dialog receives them.
        final ArrayList<SelectableOption> items = FilterUtils.buildOptionItems(productPage, null, owner.productVariants);
        FilterUtils.updateAllOptionStates(items, owner.productVariants, PageType.PRODUCT_PAGE);
        listener.updateItems(items);

        final ArrayList previousVariants = FilterUtils.filterVariantsByOptions(owner.productVariants, previousIds);
        final String variantId2 = previousVariants == null ? "" : ((Product2.ProductVariant) previousVariants.get(0)).getId();

        final ArrayList nowVariants = FilterUtils.filterVariantsByOptions(owner.productVariants, productIds);
        final String variantId3 = nowVariants == null ? "" : ((Product2.ProductVariant) nowVariants.get(0)).getId();

        // Unlike onItemChanged, this reports through onMenuAdd and passes no trailing boolean.
        owner.onMenuAdd(variantId2, variantId3, previousIds, productIds,
                FilterUtils.getMatchingValueNames(owner.productOptions, productIds));
    }
}
