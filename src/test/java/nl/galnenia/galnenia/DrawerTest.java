/*
 * Drives the navigation drawer in each of the three menu styles the server settings choose, and
 * checks which screen each item opens and with what arguments. Each test edits
 * ShopServer.settings() before AppRunner.launch(), so the menu style has to be set first. The open
 * helper waits for home, taps an item, waits for the target fragment and presses back, so every
 * call starts again from home. The slide helper taps an item in the sliding list that is currently
 * shown and lets the transition settle before the caller reads the new list.
 */
package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;

import app.drawer.ItemClickHandler;
import app.ui.screens.BrandsFragment;
import app.ui.screens.CategoriesFragment;
import app.ui.screens.HomeFragment;
import app.ui.screens.PageFragment;
import app.ui.screens.ProductsOverviewFragment;
import app.ui.screens.SignInTabsFragment;
import nl.galnenia.galnenia.app.activity.MainActivity;
import stubs.server.ShopServer;

/** The drawer menu. */
public class DrawerTest extends AppTestBase {

    /** In the drawer (menu_1) each kind of item opens its screen. */
    @Test
    public void itemsOpenTheirScreens() throws Exception {
        // With no menu setting the default drawer is used. Each open returns to home through back,
        // and the next open waits for HomeFragment again, so these checks can be reordered.
        MainActivity activity = AppRunner.launch();
        assertEquals("Clothing", open(activity, "Clothing", CategoriesFragment.class).requireArguments().getString("toolbarTitle"));
        assertEquals(20L, open(activity, "Shoes", ProductsOverviewFragment.class).requireArguments().getLong("selectedCategoryId"));
        open(activity, "Brands", BrandsFragment.class);
        assertEquals(101L, open(activity, "Northwind", ProductsOverviewFragment.class).requireArguments().getLong("selectedBrandId"));
        assertEquals(1L, open(activity, "About us", PageFragment.class).requireArguments().getLong("pageId"));
        open(activity, "My account", SignInTabsFragment.class);
    }

    /** In a sliding menu (menu_2) an item with a sub menu opens it, its back button returns, a sub item opens its screen. */
    @Test
    public void slidingMenuOpensSubMenusAndGoesBack() throws Exception {
        // Set before launch so the started app sees menu_2.
        ShopServer.settings().getAsJsonObject("navigation").addProperty("menu", "menu_2");
        MainActivity activity = AppRunner.launch();
        ItemClickHandler menu = activity.menuController;
        // getRecyclerView(true) is read again after every step because the list it returns changes
        // as sub menus open and close.
        activity.findViewById(R.id.menu_icon).performClick();
        slide(menu, "Clothing");
        assertEquals(Arrays.asList("T-shirts", "Jackets"), AppRunner.texts(menu.getRecyclerView(true)));
        // findViewById returns the first icon_container in the sub menu list, which acts as its
        // back button. After settling, the top level with Shoes shows again.
        menu.getRecyclerView(true).findViewById(R.id.icon_container).performClick();
        AppRunner.settle();
        assertTrue(AppRunner.texts(menu.getRecyclerView(true)).contains("Shoes"));
        // Reopens the Clothing sub menu so that a sub item can be tapped.
        slide(menu, "Clothing");
        AppRunner.click(menu.getRecyclerView(true), "Jackets");
        ProductsOverviewFragment list = AppRunner.waitFor(activity, () -> AppRunner.find(activity, ProductsOverviewFragment.class));
        // Jackets is a sub item, so its own category id 12 reaches the product list, not the
        // parent's id.
        assertEquals(12L, list.requireArguments().getLong("selectedCategoryId"));
    }

    /** In the tab menu (menu_3) the first two items are tabs; the second tab lists its sub items, which open their screens. */
    @Test
    public void tabMenuListsEachTabsItems() throws Exception {
        ShopServer.settings().getAsJsonObject("navigation").addProperty("menu", "menu_3");
        MainActivity activity = AppRunner.launch();
        ItemClickHandler menu = activity.menuController;
        // Tab index 1 is the second top-level item. Before it is selected, the single list does
        // not hold its sub items.
        assertEquals("Clothing", String.valueOf(menu.tabLayout.getTabAt(1).getText()));
        assertFalse(AppRunner.texts(menu.singleRecycler).contains("Jackets"));
        // The click goes to the tab's view, as a user's tap would, and idle lets the list refill
        // with that tab's items.
        menu.tabLayout.getTabAt(1).view.performClick();
        AppRunner.idle();
        AppRunner.click(menu.singleRecycler, "Jackets");
        ProductsOverviewFragment list = AppRunner.waitFor(activity, () -> AppRunner.find(activity, ProductsOverviewFragment.class));
        assertEquals(12L, list.requireArguments().getLong("selectedCategoryId"));
    }

    /**
     * Returns the fragment found before back is pressed, so callers can still read its arguments
     * after it has left the screen.
     */
    private static <T extends Fragment> T open(MainActivity activity, String item, Class<T> screen) throws Exception {
        AppRunner.waitFor(activity, () -> AppRunner.find(activity, HomeFragment.class));
        AppRunner.menuItem(activity, item);
        T shown = AppRunner.waitFor(activity, () -> AppRunner.find(activity, screen));
        activity.onBackPressed();
        return shown;
    }

    private static void slide(ItemClickHandler menu, String item) {
        RecyclerView list = menu.getRecyclerView(true);
        AppRunner.click(list, item);
        // Lets the slide transition finish so the caller reads the new list and not the old one.
        AppRunner.settle();
    }
}
