/*
 * Checks how MainActivity routes a launcher intent. Each case relaunches with a fresh intent
 * through opened, waits for the expected fragment and reads the arguments it was given. Push
 * extras carry plain string values, while dynamic links wrap the target address in a link query
 * parameter whose base comes from the shop.baseUrl system property.
 */
package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import app.ui.screens.PageFragment;
import app.ui.screens.ProductsOverviewFragment;
import app.ui.screens.ShoppingCartFragment;
import app.ui.screens.productpage.base.ProductReviewsFragment;
import nl.galnenia.galnenia.app.activity.MainActivity;

/** Push extras and dynamic links on the launcher's intent. */
public class DeepLinkTest extends AppTestBase {

    /** The push extras product_id, category_id, page_id and shopping_cart open their screens. */
    @Test
    public void pushExtrasOpenTheirScreens() throws Exception {
        // Every opened call relaunches the app, and this first launch starts it once before them.
        AppRunner.launch();
        // The extra is the string "1005" but the argument is a long, so the app parses the value.
        assertEquals(1005L, opened(extra("product_id", "1005"), ProductReviewsFragment.class).requireArguments().getLong("productId"));
        assertEquals(20L, opened(extra("category_id", "20"), ProductsOverviewFragment.class).requireArguments().getLong("selectedCategoryId"));
        assertEquals(1L, opened(extra("page_id", "1"), PageFragment.class).requireArguments().getLong("pageId"));
        // For shopping_cart, only the opening of the cart is checked.
        opened(extra("shopping_cart", "1"), ShoppingCartFragment.class);
    }

    /** A dynamic link opens a category, a brand, or else the product at the link's address. */
    @Test
    public void dynamicLinksOpenTheirTargets() throws Exception {
        AppRunner.launch();
        String base = System.getProperty("shop.baseUrl");
        assertEquals(20L, opened(link(base + "?category_id=20"), ProductsOverviewFragment.class).requireArguments().getLong("selectedCategoryId"));
        assertEquals(101L, opened(link(base + "?brand_id=101"), ProductsOverviewFragment.class).requireArguments().getLong("selectedBrandId"));
        // This address has no category or brand parameter, so it takes the product route.
        String product = base + "products/rain-shell-jacket";
        ProductReviewsFragment page = opened(link(product), ProductReviewsFragment.class);
        assertEquals(product, page.requireArguments().getString("productUrl"));
        // The title appears only after the product has loaded from its address.
        AppRunner.waitUntil(() -> AppRunner.texts(page.requireView()).contains("Riverstone Rain Shell Jacket"));
    }

    private static Intent extra(String key, String value) {
        return new Intent().putExtra(key, value);
    }

    private static Intent link(String deepLink) {
        // appendQueryParameter encodes the target address, so its own query parameters survive
        // inside the link.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.shop.example/").buildUpon().appendQueryParameter("link", deepLink).build());
    }

    private static <T extends Fragment> T opened(Intent launcher, Class<T> screen) throws Exception {
        // relaunch returns the activity that handled this intent, and that activity is searched
        // for the screen.
        MainActivity activity = AppRunner.relaunch(launcher);
        return AppRunner.waitFor(activity, () -> AppRunner.find(activity, screen));
    }
}
