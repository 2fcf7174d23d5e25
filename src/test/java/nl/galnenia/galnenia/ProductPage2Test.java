/*
 * Drives a set of product-page designs through the running app, each test opening a product by
 * name with AppRunner.openProduct and then waiting for the fragment class that design must
 * produce. viewAndAdd is the shared path for the one-line design tests. It checks the name and
 * price, picks size M through pickSize, and presses plus once fewer than the wanted quantity. It
 * then adds to the cart and reads both the badge and the cart stored through EnterpriseDbHelper.
 * The video helper drives the embedded player's WebView and its JavaScript bridge by hand, and the
 * two named tests probe the stock limit of one design and the brand strip of another.
 */
package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

import app.model.cart.CartItem;
import app.productpage.ProductFragment;
import app.productpage.ProductFragment2;
import app.productpage.ProductFragment3;
import app.productpage.ProductFragment4;
import app.productpage.ProductFragment5;
import app.productpage.ProductFragment6;
import app.productpage.ProductFragment7;
import app.ui.screens.FilterItemsDialog;
import app.ui.screens.ProductsOverviewFragment;
import app.util.AppUtils;
import app.util.EnterpriseDbHelper;
import nl.galnenia.galnenia.app.activity.MainActivity;
import shop.model.Product;

/**
 * Each product-page design, from the launcher against the stand-in with that design
 * set: a product opened from a product list shows its name and price; a chosen variant added to
 * the cart raises the cart badge; where the design has a quantity picker, the chosen quantity is
 * the quantity of the cart line. Then the designs' own parts: the product video, the quantity
 * picker's stock limit, and "more from" the product's brand.
 */
public class ProductPage2Test extends AppTestBase {

    /**
     * The third argument is the quantity that must end up in the cart; viewAndAdd presses plus one
     * time fewer, so a design given 1 is never asked for a plus_icon at all.
     */
    @Test public void productPage4() throws Exception { viewAndAdd("product_page_4", ProductFragment.class, 1); }
    @Test public void productPage7() throws Exception { viewAndAdd("product_page_7", ProductFragment2.class, 1); }
    @Test public void productPage9() throws Exception { viewAndAdd("product_page_9", ProductFragment4.class, 3); }
    @Test public void productPage12() throws Exception { viewAndAdd("product_page_12", ProductFragment3.class, 3); }
    @Test public void productPage13() throws Exception { viewAndAdd("product_page_13", ProductFragment5.class, 1); }
    @Test public void productPage14() throws Exception { viewAndAdd("product_page_14", ProductFragment7.class, 3); }
    @Test public void productPageD1() throws Exception { viewAndAdd("product_page_d1", ProductFragment6.class, 1); }
    /**
     * Only these two designs are driven through the player; each must hold a youtube_player_view
     * whose first child's first child is the WebView.
     */
    @Test public void productPage4Video() throws Exception { video("product_page_4", ProductFragment.class); }
    @Test public void productPage9Video() throws Exception { video("product_page_9", ProductFragment4.class); }

    /**
     * The quantity picker of product_page_9 stops at the stock of the chosen variant (the Striped
     * Long Sleeve's preselected default, 4 in stock) and says so; the cart line gets that quantity.
     */
    @Test
    public void productPage9QuantityStopsAtStock() throws Exception {
        // No size is picked in this test, so the stored variant is the one the page preselects.
        MainActivity activity = AppRunner.openProduct("product_page_9", "Striped Long Sleeve");
        View view = AppRunner.productPage(activity, ProductFragment4.class, "Striped Long Sleeve");
        // Five presses against a stock of 4: the value must stop at 4, and the refused press
        // raises the stock toast checked below.
        for (int i = 0; i < 5; i++) view.findViewById(R.id.plus_icon).performClick();
        assertEquals("4", ((TextView) view.findViewById(R.id.quantity_value)).getText().toString());
        assertEquals("Only 4 items in stock", ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.add_to_cart).performClick();
        // The cart is read back from the local database, so this checks what was stored and not
        // only what the page shows.
        ArrayList<CartItem> lines = new EnterpriseDbHelper(activity).getShoppingCart();
        // Not the size M variant of the other tests, which shows the preselected default was the
        // one added.
        assertEquals("1003001", lines.get(0).getSelectedVariantId());
        assertEquals(4, lines.get(0).getQuantity());
    }

    /** The d1 design's "more from" strip lists the products of the shown product's brand; "Show all" lists them all. */
    @Test
    public void productPageD1MoreFromBrand() throws Exception {
        MainActivity activity = AppRunner.openProduct("product_page_d1", "Basic Tee");
        // Waits only for the fragment; the strip's contents are awaited next, because they fill in
        // after the page itself appears.
        ProductFragment6 page = AppRunner.waitFor(activity, () -> AppRunner.find(activity, ProductFragment6.class));
        View strip = page.requireView().findViewById(R.id.brands_container);
        // The last product of the strip is awaited, so the exact list below is compared only once
        // the strip is complete.
        AppRunner.waitUntil(() -> AppRunner.texts(strip).contains("Striped Long Sleeve"));
        // Order counts: the header with its line break, then Show all, then each product followed
        // by its price or prices, all formatted through AppUtils.formatPrice so the check follows
        // the app's currency format. The last product carries two prices.
        assertEquals(Arrays.asList("More from\nNorthwind", "Show all", "Basic Tee", AppUtils.formatPrice(19.95), "Pocket Tee",
                AppUtils.formatPrice(24.95), "Striped Long Sleeve", AppUtils.formatPrice(39.95), AppUtils.formatPrice(29.95)),
                AppRunner.texts(strip));
        AppRunner.click(strip, "Show all");
        // The supplier returns null until the shown screen is the overview with all three brand
        // products loaded, so waitFor keeps asking through both the navigation and the loading.
        ProductsOverviewFragment list = AppRunner.waitFor(activity, () -> {
            Fragment shown = AppRunner.shown(activity);
            return shown instanceof ProductsOverviewFragment && ((ProductsOverviewFragment) shown).loadedProducts.size() == 3
                    ? (ProductsOverviewFragment) shown : null;
        });
        // Every loaded product must carry the brand, which shows the list is limited to that
        // brand.
        for (Product product : list.loadedProducts) assertEquals("Northwind", product.getBrand());
    }

    /**
     * Opens the Basic Tee from a result list in the design, checks name and price, picks size M
     * (from the option row, or from the picker that add to cart opens in designs without option
     * rows), raises the quantity with the plus of the designs that have a quantity picker, adds to
     * the cart and checks the badge and the stored line.
     */
    private static void viewAndAdd(String layout, Class<? extends Fragment> design, int quantity) throws Exception {
        MainActivity activity = AppRunner.openProduct(layout, "Basic Tee");
        // The design class decides which fragment is waited for, so a wrong pairing of layout name
        // and class is caught here.
        Fragment page = AppRunner.waitFor(activity, () -> AppRunner.find(activity, design));
        View view = page.requireView();
        // The name may sit inside a longer text, such as one carrying the brand, so each text is
        // checked with contains rather than compared in full.
        AppRunner.waitUntil(() -> AppRunner.texts(view).stream().anyMatch(text -> text.contains("Basic Tee")));
        // The message is the list of all the page's texts, so a failed price check shows what was
        // rendered instead.
        assertTrue(AppRunner.texts(view).toString(), AppRunner.texts(view).contains(AppUtils.formatPrice(19.95)));
        // A null here marks a design without option rows; in such a design the size picker is
        // reached through add to cart instead.
        ViewGroup options = view.findViewById(R.id.product_options_recyclerview);
        // The size is taken to be the first option row.
        if (options != null) pickSize(activity, options.getChildAt(0));
        // The count starts at 1 because the page starts at one item: quantity 3 gives two presses
        // and quantity 1 gives none.
        for (int i = 1; i < quantity; i++) view.findViewById(R.id.plus_icon).performClick();
        // With option rows the size is already set and add to cart adds at once. Without them,
        // pickSize taps add to cart to open the picker, and choosing M completes the add.
        if (options != null) view.findViewById(R.id.add_to_cart).performClick();
        else pickSize(activity, view.findViewById(R.id.add_to_cart));
        // The badge shows the item count, so it equals the chosen quantity and not the number of
        // cart lines.
        assertEquals(String.valueOf(quantity), AppRunner.cartBadge(activity).getText().toString());
        assertEquals(View.VISIBLE, AppRunner.cartBadge(activity).getVisibility());
        ArrayList<CartItem> lines = new EnterpriseDbHelper(activity).getShoppingCart();
        // A single line shows that the plus presses raised the quantity of one line instead of
        // adding several lines.
        assertEquals(1, lines.size());
        // The variant id expected for the Basic Tee in size M, the same one ProductPageTest
        // checks.
        assertEquals("1001002", lines.get(0).getSelectedVariantId());
        assertEquals(quantity, lines.get(0).getQuantity());
    }

    /**
     * Opens the Rain Shell Jacket, whose data has a video link; the system's network broadcast lets
     * the player start its web page, which reports ready (done here as the page's script would):
     * the player then loads the video id of the link.
     */
    private static void video(String layout, Class<? extends Fragment> design) throws Exception {
        MainActivity activity = AppRunner.openProduct(layout, "Rain Shell Jacket");
        Fragment page = AppRunner.waitFor(activity, () -> AppRunner.find(activity, design));
        ViewGroup player = page.requireView().findViewById(R.id.youtube_player_view);
        AppRunner.waitUntil(() -> player.getVisibility() == View.VISIBLE);
        // The player's web page is started only after this network broadcast, so without it no
        // WebView bridge would be set up.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the queued main-thread work, so the WebView exists before it is looked up.
        AppRunner.idle();
        // The WebView is found two levels under the player view; this path breaks if the player's
        // view nesting changes.
        ShadowWebView web = shadowOf((WebView) ((ViewGroup) player.getChildAt(0)).getChildAt(0));
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) web.getJavascriptInterface("YouTubePlayerBridge");
        // The two calls replay, in the order the page's script would send them, the API-ready and
        // player-ready signals the player waits for.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        // The player loads videos through a javascript: URL, so the last loaded URL shows the id
        // taken from the product's video link and a start time of 0.
        AppRunner.waitUntil(() -> "javascript:loadVideo('RainShell05', 0.0)".equals(web.getLastLoadedUrl()));
    }

    /** Taps the view that opens the size picker, scrolls the picker's list to M and picks it. */
    private static void pickSize(MainActivity activity, View opener) throws Exception {
        // The opener is either an option row or add to cart; either one must bring up the
        // FilterItemsDialog.
        opener.performClick();
        FilterItemsDialog picker = AppRunner.waitFor(activity, () -> AppRunner.find(activity, FilterItemsDialog.class));
        // The scroll is repeated inside the wait because the list may fill after the dialog shows,
        // and only rows scrolled into view appear among its texts.
        AppRunner.waitUntil(() -> {
            AppRunner.scrollTo(picker.itemsRecyclerView, "M");
            return AppRunner.texts(picker.itemsRecyclerView).contains("M");
        });
        // The click goes to the dialog's whole view, in which the M row is now bound.
        AppRunner.click(picker.requireView(), "M");
    }
}
