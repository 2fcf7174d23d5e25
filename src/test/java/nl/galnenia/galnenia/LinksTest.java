/*
 * Follows each kind of link, from home content blocks, the page header and drawer items, to where
 * it leads. The open helper waits for home, clicks the view that the lambda picks from the current
 * HomeFragment, waits for the target screen, presses back and returns that screen so its arguments
 * can be read. The menu helper taps a drawer item and returns the next activity started outside
 * the app, or null if none was started.
 */
package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import java.util.function.Function;

import app.ui.screens.CategoriesFragment;
import app.ui.screens.HomeFragment;
import app.ui.screens.PageFragment;
import app.ui.screens.ProductsOverviewFragment;
import app.ui.screens.StartChatDialogFragment;
import app.ui.screens.productpage.base.ProductReviewsFragment;
import nl.galnenia.galnenia.app.activity.MainActivity;
import stubs.server.ShopServer;

/** Where links lead. */
public class LinksTest extends AppTestBase {

    /** A content block or header of each link type opens its target. */
    @Test
    public void blockAndHeaderLinksOpenTheirTargets() throws Exception {
        // Switches home 3 to the 1_row_1 style, so that its first two children are separate blocks
        // linking to a product's reviews and to a page.
        ShopServer.settings().getAsJsonObject("homepage").addProperty("home3", "1_row_1");
        MainActivity activity = AppRunner.launch();
        // The lambda runs on the HomeFragment found after each back, so it never reads views from
        // an earlier screen.
        assertEquals(20L, open(activity, home -> block(home.home2Recycler, 0), ProductsOverviewFragment.class)
                .requireArguments().getLong("selectedCategoryId"));
        assertEquals(101L, open(activity, home -> block(home.home2Recycler, 1), ProductsOverviewFragment.class)
                .requireArguments().getLong("selectedBrandId"));
        assertEquals(1005L, open(activity, home -> block(home.home3Recycler, 0), ProductReviewsFragment.class)
                .requireArguments().getLong("productId"));
        assertEquals(1L, open(activity, home -> block(home.home3Recycler, 1), PageFragment.class)
                .requireArguments().getLong("pageId"));
        // The first child of the page header links to a category list titled with the category's
        // name.
        assertEquals("Clothing", open(activity, home -> block(home.requireView().findViewById(R.id.page_header_container), 0),
                CategoriesFragment.class).requireArguments().getString("toolbarTitle"));
    }

    /** A web address opens in a custom tab, or with no tab provider in a view intent; whatsapp: and zendesk: open the chats. */
    @Test
    public void externalLinksOpenOutsideTheApp() throws Exception {
        // Spaces and the plus sign are stripped from this number before the jid suffix is added.
        ShopServer.settings().getAsJsonObject("general").addProperty("whatsapp", "+31 6 1234 5678");
        MainActivity activity = AppRunner.launch();
        // The web link arrives as a plain view intent of the shop's base URL.
        Intent web = menu(activity, "Our website");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(System.getProperty("shop.baseUrl"), web.getDataString());
        Intent whatsapp = menu(activity, "WhatsApp us");
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("31612345678@s.whatsapp.net", whatsapp.getStringExtra("jid"));
        // The chat link opens the start-chat dialog inside the app, so the intent this returns is
        // not checked.
        menu(activity, "Chat with us");
        assertNotNull(AppRunner.waitFor(activity, () -> AppRunner.find(activity, StartChatDialogFragment.class)));
    }

    private static View block(ViewGroup list, int index) {
        return list.getChildAt(index);
    }

    private static <T extends Fragment> T open(MainActivity activity, Function<HomeFragment, View> link, Class<T> screen) throws Exception {
        HomeFragment home = AppRunner.waitFor(activity, () -> AppRunner.find(activity, HomeFragment.class));
        link.apply(home).performClick();
        T shown = AppRunner.waitFor(activity, () -> AppRunner.find(activity, screen));
        activity.onBackPressed();
        return shown;
    }

    private static Intent menu(MainActivity activity, String item) {
        AppRunner.menuItem(activity, item);
        // Reads only the next started activity, so each call has to follow its own item tap.
        return shadowOf(activity).getNextStartedActivity();
    }
}
