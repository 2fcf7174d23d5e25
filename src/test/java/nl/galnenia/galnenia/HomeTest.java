/*
 * Checks how the home screen lays out its seeded blocks in each style, and the recently viewed
 * strip, by reading the child views of HomeFragment's recyclers and measuring their positions. The
 * home helper waits until the fragment on top is a HomeFragment with a view, so it also works
 * after going back from a product. The carousel helper waits for the carousel row to be bound
 * before returning its pager. viewProduct waits until the product page holds its product before
 * going back, so the visit is complete before the app leaves that page.
 */
package nl.galnenia.galnenia;

import static nl.galnenia.galnenia.AppRunner.loaded;
import static nl.galnenia.galnenia.AppRunner.names;
import static nl.galnenia.galnenia.AppRunner.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.productpage.ProductPageFragment8;
import app.ui.screens.HomeFragment;
import nl.galnenia.galnenia.app.activity.MainActivity;
import stubs.server.ShopServer;

/** The home screen's content blocks in the styles the settings choose, and the recently viewed strip. */
public class HomeTest extends AppTestBase {

    /** Seed styles under their headers: home 1 a block with title and subtitle, home 2 two images side by side, home 3 a carousel. */
    @Test
    public void blocksOfTheSeedShowInTheirStylesAndABlockOpensItsCategory() throws Exception {
        MainActivity activity = AppRunner.launch();
        HomeFragment home = home(activity);
        // The first seven texts follow the block order: the home 1 header and block, the home 2
        // header, then the carousel's header and first slide.
        assertEquals(Arrays.asList("Featured", "New season", "Fresh jackets for rainy days", "Shop by", "Discover", "Rain Shell Jacket", "Stay dry"),
                AppRunner.texts(home.requireView()).subList(0, 7));
        View shoes = home.home2Recycler.getChildAt(0), brand = home.home2Recycler.getChildAt(1);
        assertEquals(2, home.home2Recycler.getChildCount());
        // Equal tops, with the second view's left edge at or past the first view's right edge,
        // show the two images side by side in one row.
        assertEquals(shoes.getTop(), brand.getTop());
        assertTrue(brand.getLeft() >= shoes.getRight());
        ViewPager carousel = carousel(home);
        assertEquals(3, carousel.getAdapter().getCount());
        // The dots indicator counts the same three pages as the pager's adapter.
        assertEquals(3, ((PageIndicatorView) home.home3Recycler.getChildAt(0).findViewById(R.id.view_pager_dots_indicator)).getCount());
        assertEquals(Arrays.asList("Rain Shell Jacket", "Stay dry"), AppRunner.texts(carousel.getChildAt(0)));

        // The home 1 block links to a category. Its four jackets are compared as a set because
        // their order is not checked.
        home.home1Recycler.getChildAt(0).performClick();
        assertEquals(new HashSet<>(Arrays.asList("Rain Shell Jacket", "Down Puffer Jacket", "Wool Overshirt", "Softshell Jacket")),
                new HashSet<>(names(loaded(activity))));
    }

    /** Products opened before show in the strip newest first, here between home 2 and home 3, and "more" lists them. */
    @Test
    public void recentlyViewedStripShowsOpenedProductsAndMoreListsThem() throws Exception {
        // recently_viewed_3 is the style that places the strip between home 2 and home 3, as the
        // layout checks below confirm.
        ShopServer.settings().getAsJsonObject("homepage").addProperty("recentlyviewed_style", "recently_viewed_3");
        MainActivity activity = AppRunner.launch();
        HomeFragment first = home(activity);
        // The strip stays hidden while nothing has been viewed.
        assertEquals(View.GONE, first.recentlyViewedContainer.getVisibility());
        // The first view comes from the carousel's first slide and the second from the category
        // list, so Down Puffer Jacket is the newer of the two.
        carousel(first).getChildAt(0).performClick();
        viewProduct(activity);
        home(activity).home1Recycler.getChildAt(0).performClick();
        AppRunner.click(loaded(activity).requireView(), "Down Puffer Jacket");
        viewProduct(activity);
        // Goes back from the category list to home.
        activity.onBackPressed();

        HomeFragment home = home(activity);
        // The strip fills in after home shows, so it is polled until the first viewed product
        // appears.
        AppRunner.waitUntil(() -> AppRunner.texts(home.recentlyViewedRecycler).contains("Rain Shell Jacket"));
        List<String> strip = AppRunner.texts(home.recentlyViewedRecycler);
        // Newest first: the product viewed second comes before the one viewed first.
        assertTrue(strip.toString(), strip.indexOf("Down Puffer Jacket") < strip.indexOf("Rain Shell Jacket"));
        assertTrue(home.recentlyViewedContainer.getTop() >= home.home2Recycler.getBottom());
        assertTrue(home.home3Recycler.getTop() >= home.recentlyViewedContainer.getBottom());
        home.moreTitle.performClick();
        // More lists the same two products in the strip's order.
        assertEquals(Arrays.asList("Down Puffer Jacket", "Rain Shell Jacket"), names(loaded(activity)));
    }

    /** Waits until the product page has its product, then goes back. */
    private static void viewProduct(MainActivity activity) throws Exception {
        AppRunner.waitUntil(() -> AppRunner.find(activity, ProductPageFragment8.class) != null
                && AppRunner.find(activity, ProductPageFragment8.class).loadedProduct != null);
        activity.onBackPressed();
    }

    private static HomeFragment home(MainActivity activity) throws Exception {
        return AppRunner.waitFor(activity, () -> {
            Fragment shown = shown(activity);
            // Returns null while home is not on top or has no view, and waitFor keeps polling
            // until then.
            return shown instanceof HomeFragment && shown.getView() != null ? (HomeFragment) shown : null;
        });
    }

    private static ViewPager carousel(HomeFragment home) throws Exception {
        // Returns null until the first carousel row is bound, so waitFor keeps polling.
        return AppRunner.waitFor(null, () -> home.home3Recycler.getChildCount() > 0
                ? (ViewPager) home.home3Recycler.getChildAt(0).findViewById(R.id.view_pager) : null);
    }
}
