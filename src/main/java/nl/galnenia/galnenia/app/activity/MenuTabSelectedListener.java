package nl.galnenia.galnenia.app.activity;

import com.google.android.material.tabs.TabLayout;

import app.drawer.ItemClickHandler;
import app.ui.adapter.SubMenuAdapter;

/**
 * The two-tab drawer (menu style 3): the first tab shows the menu's first item list, the second
 * tab its second list.
 */
public class MenuTabSelectedListener implements TabLayout.OnTabSelectedListener {

    public final ItemClickHandler menu;
    public final SubMenuAdapter adapter;

    public MenuTabSelectedListener(ItemClickHandler menu, SubMenuAdapter adapter) {
        this.menu = menu;
        this.adapter = adapter;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 0 shows primaryItems and any other tab shows secondaryItems. The selected id
        // and type are passed along with either list.
        adapter.updateItems(tab.getPosition() == 0 ? menu.primaryItems : menu.secondaryItems, menu.selectedId,
                menu.selectedType);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Reselecting the shown tab keeps the list as it is.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
