/*
 * Tells the brands list's divider decoration that no position is skipped, and that a position is a
 * header when the brands adapter reports view type 0 for it.
 */
package app.ui.screens;

import androidx.recyclerview.widget.RecyclerView;

import app.shopping.ui.decoration.DividerDecoration;

public class ViewTypeItemFilter implements DividerDecoration.DividerFilter {
    public final BrandsFragment adapter;

    public ViewTypeItemFilter(BrandsFragment brandsFragment) {
        this.adapter = brandsFragment;
    }

    @Override
    public boolean isSkippedPosition(int position, RecyclerView parent) {
        return false;
    }

    @Override
    public boolean isHeaderPosition(int position, RecyclerView parent) {
        return this.adapter.brandsAdapter.getItemViewType(position) == 0;
    }
}
