/*
 * Reacts to a choice among a cart item's options by swapping the current option's id in the shared
 * selected-id list for the chosen id. If the list changes and all options then match, the item is
 * added to the cart; otherwise the options dialog is shown again. Refreshing clears the selection
 * and dismisses the filter dialog.
 */
package app.ui.screens;

import java.util.ArrayList;
import java.util.Collections;

import app.callbacks.ItemChangeListener;
import app.model.cart.CartItem;
import app.model.cart.SelectableOption;
import app.util.FilterUtils;

public class SelectionListener implements ItemChangeListener {
    public final CartItem options;
    public final String currentId;
    public final FilterItemsDialog callback;
    public final ArrayList selectedIds;
    public final GiftsFragment presenter;

    public SelectionListener(GiftsFragment presenter, ArrayList selectedIds, String currentId, CartItem options, FilterItemsDialog callback) {
        this.presenter = presenter;
        this.selectedIds = selectedIds;
        this.currentId = currentId;
        this.options = options;
        this.callback = callback;
    }

    @Override
    public void onItemChanged(SelectableOption selectableOption) {
        ArrayList updatedOptionsIds = new ArrayList(selectedIds);
        updatedOptionsIds.remove(currentId);
        updatedOptionsIds.add(selectableOption.getId());

        // Sorting both lists makes the comparison ignore order, and it also reorders the shared
        // list. Choosing the id already held, such as replacing "a" in [b,a] with "a", leaves the
        // lists equal and does nothing.
        Collections.sort(updatedOptionsIds);
        Collections.sort(selectedIds);
        if (!updatedOptionsIds.equals(selectedIds)) {
            selectedIds.clear();
            selectedIds.addAll(updatedOptionsIds);

            if (FilterUtils.allOptionsMatch(options.getOptions(), selectedIds)) {
                presenter.addToCart(options, selectedIds);
            } else {
                presenter.showOptionsDialog(options, selectedIds);
            }
        }
    }

    @Override
    public void refreshItems() {
        selectedIds.clear();
        callback.dismiss();
    }
}
