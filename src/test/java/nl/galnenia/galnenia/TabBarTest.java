/*
 * Robolectric tests of the bottom tab bar and the topbar_8 top bar, checked against rows written
 * straight into EnterpriseDbHelper. fill writes one wishlist entry and one cart item after launch.
 * The tests then click tabs or icons, wait for the matching fragment, and read the badge or count
 * views. The database and the activity share the same store, so a change made through the returned
 * helper shows on the next screen change.
 */
package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import java.util.ArrayList;

import app.model.cart.CartItem;
import app.ui.screens.HomeFragment;
import app.ui.screens.SearchFragment;
import app.ui.screens.ShoppingCartFragment;
import app.ui.screens.SignInTabsFragment;
import app.ui.screens.WishlistFragment;
import app.util.BottomNavigationBar.Tab;
import app.util.EnterpriseDbHelper;
import nl.galnenia.galnenia.app.activity.MainActivity;
import stubs.server.ShopServer;

/** The bottom tab bar and the top bar. */
public class TabBarTest extends AppTestBase {

    /** The tabs (tabbar_2) open their screens; the wishlist and cart badges show the database's counts. */
    @Test
    public void tabsOpenTheirScreensAndBadgesFollowTheDatabase() throws Exception {
        // The rows are written after launch, so badges are read only after a tab click has moved
        // the screen on.
        MainActivity activity = AppRunner.launch();
        EnterpriseDbHelper db = fill(activity);
        tab(activity, Tab.WISHLIST, WishlistFragment.class);
        assertEquals("1", badge(activity, Tab.WISHLIST));
        // The expected "2" comes from the single cart item written by fill.
        assertEquals("2", badge(activity, Tab.SHOPPING_CART));
        tab(activity, Tab.SEARCH, SearchFragment.class);
        tab(activity, Tab.SHOPPING_CART, ShoppingCartFragment.class);
        // 1005 is the only wishlist entry, so this brings the wishlist count to zero.
        db.removeFromWishlist(1005);
        tab(activity, Tab.HOME, HomeFragment.class);
        // badge returns null when the badge is not VISIBLE, so this asserts the badge is hidden at
        // a count of zero.
        assertNull(badge(activity, Tab.WISHLIST));
        // The cart badge is compared with the database count rather than a fixed value.
        assertEquals(String.valueOf(db.getShoppingCartCount()), badge(activity, Tab.SHOPPING_CART));
        tab(activity, Tab.PROFILE, SignInTabsFragment.class);
    }

    /** The top bar (topbar_8) shows the database's counts and opens wishlist and cart; the home search bar opens the search. */
    @Test
    public void topBarShowsTheCountsAndOpensScreens() throws Exception {
        // Both settings are changed before launch, so MainActivity is built with the topbar_8 and
        // search_3 variants.
        ShopServer.settings().getAsJsonObject("navigation").addProperty("topbar_home", "topbar_8");
        ShopServer.settings().getAsJsonObject("homepage").addProperty("search", "search_3");
        MainActivity activity = AppRunner.launch();
        fill(activity);
        ((ViewGroup) activity.findViewById(R.id.search_bar_container)).getChildAt(0).performClick();
        backHome(activity, SearchFragment.class);
        // The counts are read on the home screen after returning from search.
        assertEquals("1", ((TextView) activity.findViewById(R.id.wishlist_count)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.shopping_cart_count)).getText().toString());
        activity.findViewById(R.id.wishlist_icon).performClick();
        backHome(activity, WishlistFragment.class);
        activity.findViewById(R.id.shopping_cart_icon).performClick();
        // The last screen is only awaited, with no back step.
        AppRunner.waitFor(activity, () -> AppRunner.find(activity, ShoppingCartFragment.class));
    }

    /**
     * Seeds one wishlist entry, 1005, and one cart item, 1013, through a helper on the activity.
     * The helper is returned so a test can change the rows later.
     */
    private static EnterpriseDbHelper fill(MainActivity activity) {
        EnterpriseDbHelper db = new EnterpriseDbHelper(activity);
        db.saveWishlistEntry(1005, "Rain Shell Jacket", "Riverstone");
        db.addProductToShoppingCart(new CartItem(1013, "Wool Beanie", "Alpaca Works", 24.95, 20.62, 24.95, 20.62, null, "1013001",
                new ArrayList<>(), new ArrayList<>(), 0.21, 2));
        return db;
    }

    /**
     * Clicks the tab's root view and blocks until a fragment of the given class is found.
     */
    private static void tab(MainActivity activity, Tab tab, Class<? extends Fragment> screen) throws Exception {
        activity.bottomNavigationBar.items.get(tab).root.performClick();
        AppRunner.waitFor(activity, () -> AppRunner.find(activity, screen));
    }

    /**
     * Waits for the opened screen first, so that back pops that screen and nothing before it, then
     * waits for HomeFragment to return.
     */
    private static void backHome(MainActivity activity, Class<? extends Fragment> screen) throws Exception {
        AppRunner.waitFor(activity, () -> AppRunner.find(activity, screen));
        activity.onBackPressed();
        AppRunner.waitFor(activity, () -> AppRunner.find(activity, HomeFragment.class));
    }

    /**
     * Folds visibility and text into one value: the text when the badge is visible, otherwise
     * null.
     */
    private static String badge(MainActivity activity, Tab tab) {
        TextView badge = activity.bottomNavigationBar.items.get(tab).badge;
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }
}
