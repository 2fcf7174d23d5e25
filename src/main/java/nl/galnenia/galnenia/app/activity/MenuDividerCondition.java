package nl.galnenia.galnenia.app.activity;

import androidx.recyclerview.widget.RecyclerView;

import app.model.cart.MenuButton;
import app.shopping.ui.decoration.DividerDecoration;
import app.ui.adapter.DrawerAdapter;

/**
 * Dividers of a drawer list: the back and close button rows get no line of their own.
 */
public class MenuDividerCondition implements DividerDecoration.DividerFilter {

    public final DrawerAdapter adapter;

    public MenuDividerCondition(DrawerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isSkippedPosition(int position, RecyclerView parent) {
        // No row is skipped. The divider of every row is decided by isHeaderPosition alone.
        return false;
    }

    @Override
    public boolean isHeaderPosition(int position, RecyclerView parent) {
        // Rows holding a MenuButton count as headers. The position must exist in adapter.items, or
        // get throws.
        return adapter.items.get(position) instanceof MenuButton;
    }
}
