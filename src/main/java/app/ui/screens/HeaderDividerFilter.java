package app.ui.screens;

import androidx.recyclerview.widget.RecyclerView;

import app.shopping.ui.decoration.DividerDecoration;

/**
 * Decides which divider is visible and which divider is not
 * based on the view type of an item
 */
public class HeaderDividerFilter implements DividerDecoration.DividerFilter {
    /**
     * Needs the fragment's adapter to be set before the decoration first asks about a position.
     */
    public final CategoriesFragment fragment;

    public HeaderDividerFilter(CategoriesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isSkippedPosition(int position, RecyclerView recyclerView) {
        // No position is ever skipped; every item gets a divider decision.
        return false;
    }

    @Override
    public boolean isHeaderPosition(int position, RecyclerView recyclerView) {
        // Items of view type 0 count as headers; other types are regular rows.
        return fragment.adapter.getItemViewType(position) == 0;
    }
}
