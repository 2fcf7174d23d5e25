/*
 * Handles picks made in the value-picker dialog that one option row of ProductOptionAdapter opens.
 * It keeps no selection of its own: each event reads and rewrites the adapter's shared selectedIds
 * list through the holder, refreshes the adapter, then reports the old and new selections and the
 * first variant id each matches to the adapter's MenuEditListener. onItemChanged swaps the value
 * the row held when the dialog opened for the picked one, and refreshItems clears the selection
 * and refills the dialog. Both do nothing once the holder has no adapter position.
 */
package app.product.options;

import java.util.ArrayList;
import java.util.Collections;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ItemChangeListener;
import app.model.cart.SelectableOption;
import shop.model.Product2;
import app.ui.screens.FilterItemsDialog;
import app.util.FilterUtils;

public class OptionSelectionCallback implements ItemChangeListener {

    public final ProductOptionAdapter.ProductOptionItemHolder holder;
    /**
     * Id of the value this row had selected when the dialog opened, or null if none; it is the id
     * removed before the picked id is added.
     */
    public final String optionId;
    public final FilterItemsDialog dialog;

    public OptionSelectionCallback(ProductOptionAdapter.ProductOptionItemHolder holder, String optionId, FilterItemsDialog dialog) {
        this.holder = holder;
        this.optionId = optionId;
        this.dialog = dialog;
    }

    @Override
    public void onItemChanged(SelectableOption item) {
        final int position = holder.getAdapterPosition();
        // Events that arrive after the row is unbound are ignored; refreshItems also needs a valid
        // position to index visibleItems.
        if (position == RecyclerView.NO_POSITION) return;

        // Snapshot taken before any change, so the callbacks can compare the old selection with
        // the new one.
        ArrayList<String> oldIds = new ArrayList<> (holder.adapter.selectedIds);
        ArrayList<String> newIds = new ArrayList<> (holder.adapter.selectedIds);
        // Example: selection [s2, c1], optionId c1, picked c3: newIds becomes [s2, c3], sorted
        // [c3, s2]. With a null optionId nothing is removed.
        newIds.remove(optionId);
        newIds.add(item.getId());
        Collections.sort(newIds);
        // Sorting the shared list in place lets equals compare contents regardless of order. It
        // also leaves the adapter's list sorted.
        Collections.sort(holder.adapter.selectedIds);

        // Equal lists mean the same value was picked again, so nothing is refreshed or reported.
        if (!newIds.equals(holder.adapter.selectedIds)) {
            holder.adapter.selectedIds.clear();
            holder.adapter.selectedIds.addAll(newIds);
            holder.adapter.notifyDataSetChanged();

            // A variant is reported only for a complete selection; a null lookup result is passed
            // on as null.
            if (holder.adapter.isSelectionComplete()) {
                ArrayList<Product2.ProductVariant> products = holder.adapter.findProductsByIds(holder.adapter.selectedIds);
                holder.adapter.selectionCallback.onMenuUpdated(((products == null) ? null : products.get(0)), false);
            }

            // A null lookup result becomes an empty id for both the old and the new selection.
            ArrayList<Product2.ProductVariant> products = FilterUtils.filterVariantsByOptions(holder.adapter.productOptions, oldIds);
            // product id for callback
            String allE = ((products == null) ? "" : products.get(0).getId());
            products = holder.adapter.findProductsByIds(holder.adapter.selectedIds);
            // product id for callback
            String actualE = ((products == null) ? "" : products.get(0).getId());
            holder.adapter.selectionCallback.onMenuSave(allE, actualE, oldIds, holder.adapter.selectedIds, holder.adapter.computeSelectedValueNames(), false);
        }
    }

    @Override
    public void refreshItems() {
        final int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;

        ArrayList<String> oldIds = new ArrayList<> (holder.adapter.selectedIds);

        // In grouped mode the ids from FilterUtils.getSingleValueOptionIds stay selected, so
        // clearing keeps them.
        holder.adapter.selectedIds.clear();
        if (holder.adapter.isGrouped) {
            holder.adapter.selectedIds.addAll(FilterUtils.getSingleValueOptionIds(holder.adapter.allItems, holder.adapter.productOptions));
        }
        holder.adapter.notifyDataSetChanged();

        // Passing null as the current value rebuilds the dialog entries with nothing marked as
        // chosen for this row.
        ArrayList<SelectableOption> optionList = FilterUtils.buildOptionItems(holder.adapter.visibleItems.get(position), null, holder.adapter.productOptions);
        FilterUtils.updateAllOptionStates(optionList, holder.adapter.productOptions, holder.adapter.pageType);
        dialog.updateItems(optionList);

        ArrayList<Product2.ProductVariant> products = FilterUtils.filterVariantsByOptions(holder.adapter.productOptions, oldIds);
        // product id for callback
        String allE = ((products == null) ? "" : products.get(0).getId());

        products = holder.adapter.findProductsByIds(holder.adapter.selectedIds);
        // product id for callback
        String actualE = ((products == null) ? "" : products.get(0).getId());

        holder.adapter.selectionCallback.onMenuAdd(allE, actualE, oldIds, holder.adapter.selectedIds, holder.adapter.computeSelectedValueNames());

        // In the shopping cart the dialog closes after a clear. On other pages it stays open with
        // the refreshed items.
        if (holder.adapter.isShoppingCart) {
            dialog.dismiss();
        }
    }
}
