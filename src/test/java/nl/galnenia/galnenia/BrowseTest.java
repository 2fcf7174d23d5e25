/*
 * Drives the running app through its browsing screens, each test launching MainActivity through
 * AppRunner against ShopServer and waiting for the screen it expects before asserting. Navigation
 * runs from a drawer item to a category or brand list and then to ProductsOverviewFragment, whose
 * loadingType records which query filled it. loaded(main) returns that list once its products are
 * in, and names(list) gives their titles in order. Two tests change the server first: one restarts
 * it with an enlarged seed file before launch, and the other stops it after launch.
 */
package nl.galnenia.galnenia;

import static nl.galnenia.galnenia.AppRunner.loaded;
import static nl.galnenia.galnenia.AppRunner.names;
import static nl.galnenia.galnenia.AppRunner.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import app.ui.adapter.ProductOverviewAdapter;
import app.ui.screens.BrandsFragment;
import app.ui.screens.CategoriesFragment;
import app.ui.screens.ProductsOverviewFragment;
import app.util.EnterpriseDbHelper;
import nl.galnenia.galnenia.app.activity.MainActivity;
import stubs.server.ShopServer;

/** The category tree, the brands, the product list in its load modes, the related products. */
public class BrowseTest extends AppTestBase {

    /** Clothing (with sub-categories) opens its next level; Jackets (none) opens its products; so does Accessories (display type products), Bags' included. */
    @Test
    public void categoryOpensNextLevelOrItsProducts() throws Exception {
        // Launch comes first because every later AppRunner call works on the activity it returns.
        MainActivity main = AppRunner.launch();
        AppRunner.menuItem(main, "Clothing");
        // waitFor keeps polling until the lambda returns the fragment, since the drawer click only
        // schedules the transaction.
        CategoriesFragment categories = AppRunner.waitFor(main, () -> AppRunner.find(main, CategoriesFragment.class));
        // The rows arrive after the fragment does, so asserting right away could read an empty
        // list.
        AppRunner.waitUntil(() -> AppRunner.texts(categories.categoriesRecyclerView).size() == 2);
        assertEquals(Arrays.asList("T-shirts", "Jackets"), AppRunner.texts(categories.categoriesRecyclerView));
        AppRunner.click(categories.categoriesRecyclerView, "Jackets");
        // loaded waits until the list fragment has its products, so loadingType and names can be
        // read directly.
        ProductsOverviewFragment list = loaded(main);
        assertEquals(ProductsOverviewFragment.ProductsLoadingType.BY_CATEGORY_ID, list.loadingType);
        assertEquals(Arrays.asList("Rain Shell Jacket", "Down Puffer Jacket", "Wool Overshirt", "Softshell Jacket"), names(list));
        // Two back presses undo the two forward steps, the category list and the product list,
        // before the drawer is used again.
        main.onBackPressed();
        main.onBackPressed();
        AppRunner.menuItem(main, "Accessories");
        // Only the count is checked here, so the order in which the merged products arrive doesn't
        // matter.
        assertEquals(8, names(loaded(main)).size());
    }

    /** The drawer's brands item lists the brands; a brand opens its products. */
    @Test
    public void brandOpensItsProducts() throws Exception {
        MainActivity main = AppRunner.launch();
        AppRunner.menuItem(main, "Brands");
        BrandsFragment brands = AppRunner.waitFor(main, () -> AppRunner.find(main, BrandsFragment.class));
        // Brand rows show their titles only after their images load, so a plain click could miss
        // the row.
        clickWhenShown(brands.requireView(), "Alpaca Works");
        ProductsOverviewFragment list = loaded(main);
        assertEquals(ProductsOverviewFragment.ProductsLoadingType.BY_BRAND_ID, list.loadingType);
        assertEquals(Arrays.asList("Down Puffer Jacket", "Merino Scarf", "Wool Beanie", "Wool Overshirt"), names(list));
    }

    /** A list of 124 loads 100, the rest on scrolling to its end; a card's heart adds to the wishlist; the second view icon switches the cards to rows. */
    @Test
    public void listPagesAndSwitchesPreviewStyle() throws Exception {
        // The Shoes category holds 4 products, as the retry test's count shows, plus the 120
        // copies, which makes 124: a first page of 100 and a second of 24.
        ShopServer.start(port, seedWithMoreShoes(120));
        MainActivity main = AppRunner.launch();
        AppRunner.menuItem(main, "Shoes");
        ProductsOverviewFragment list = loaded(main);
        assertEquals(100, list.loadedProducts.size());
        // Scrolling to index 99, the last row of the first page, is what starts the next load.
        list.recyclerView.scrollToPosition(99);
        // Waiting for isProductsLoading as well ensures the finished flag is read only after the
        // second load is complete.
        AppRunner.waitUntil(() -> list.loadedProducts.size() == 124 && !list.isProductsLoading);
        assertTrue(list.isProductsListFinished);
        assertTrue(list.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        // findViewHolderForAdapterPosition returns null for rows that aren't laid out, so the test
        // scrolls back to the top and idles first.
        list.recyclerView.scrollToPosition(0);
        AppRunner.idle();
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.like_icon_container).performClick();
        // The local database is checked rather than the icon, which proves the tap was stored.
        assertTrue(new EnterpriseDbHelper(main).isInWishlist(list.loadedProducts.get(0).getId()));
        // After the switch the layout manager is no longer a grid, and previewType names the row
        // style.
        list.view2.performClick();
        AppRunner.idle();
        assertEquals(ProductOverviewAdapter.OverviewType.OVERVIEW_IMAGELEFT_1, list.previewType);
        assertFalse(list.recyclerView.getLayoutManager() instanceof GridLayoutManager);
    }

    /** A product page's "See also" lists its related products (no sort or filter there); a tap on one opens its page. */
    @Test
    public void relatedProductsLinkListsThem() throws Exception {
        MainActivity main = AppRunner.launch();
        AppRunner.menuItem(main, "Shoes");
        AppRunner.click(loaded(main).recyclerView, "Trail Runner");
        // The lambda returns null while the list is still on top, so it resolves only once the
        // product page has replaced it.
        clickWhenShown(AppRunner.waitFor(main, () -> shown(main) instanceof ProductsOverviewFragment ? null : shown(main).getView()), "See also");
        ProductsOverviewFragment related = loaded(main);
        assertEquals(ProductsOverviewFragment.ProductsLoadingType.BY_PRODUCTS_IDS, related.loadingType);
        assertEquals("Related products", related.toolbarTitle);
        assertEquals(Arrays.asList("Hiking Boot Mid", "Canvas Sneaker"), names(related));
        assertTrue(related.forceHideSortFilter);
        AppRunner.click(related.recyclerView, "Canvas Sneaker");
        // The page that opens receives the tapped product's id under productId.
        assertEquals(1011L, AppRunner.waitFor(main, () -> shown(main).getArguments()).getLong("productId"));
    }

    /** When the shop can't be reached the list says so and offers a retry, which loads it once the shop answers again. */
    @Test
    public void unreachableShopShowsErrorAndRetryLoadsTheList() throws Exception {
        MainActivity main = AppRunner.launch();
        // Stopping after launch lets startup succeed, so only the Shoes list request fails.
        ShopServer.stop();
        AppRunner.menuItem(main, "Shoes");
        // find is used instead of loaded, which would wait for products that never arrive.
        ProductsOverviewFragment list = AppRunner.waitFor(main, () -> AppRunner.find(main, ProductsOverviewFragment.class));
        AppRunner.waitUntil(() -> list.errorMessage.getVisibility() == View.VISIBLE);
        assertEquals("The data could not be loaded. Please try again.", list.errorMessage.getText().toString());
        // The server restarts on the same port, so the app's base address still reaches it.
        ShopServer.start(port);
        // Retry is looked up across the whole window rather than inside the list's view.
        AppRunner.click(main.getWindow().getDecorView(), "Retry");
        // These are the 4 Shoes products from the unmodified seed.
        assertEquals(4, names(loaded(main)).size());
        assertEquals(View.VISIBLE, list.recyclerView.getVisibility());
        assertEquals(View.GONE, list.errorMessage.getVisibility());
    }

    /** Clicks the text once it shows (the rows show their titles once their images have loaded). */
    private static void clickWhenShown(View root, String text) throws Exception {
        // The wait polls every text under root until the wanted one appears.
        AppRunner.waitUntil(() -> AppRunner.texts(root).contains(text));
        AppRunner.click(root, text);
    }

    /** The seed with copies of a shoe added to the Shoes category. */
    private static String seedWithMoreShoes(int count) throws Exception {
        // The default seed is read from the classpath resource next to ShopServer.
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                ShopServer.class.getResourceAsStream("/stubs/server/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray products = seed.getAsJsonArray("products");
        // deepCopy gives each copy its own tree, so setting its id and slug leaves the original
        // and the other copies untouched.
        JsonObject shoe = products.get(8).getAsJsonObject();
        for (int i = 1; i <= count; i++) {
            JsonObject copy = shoe.deepCopy();
            // Ids run from 5001 to 5000+count and slugs from -1 to -count, so no two copies clash.
            copy.addProperty("id", 5000 + i);
            copy.addProperty("slug", "trail-runner-" + i);
            products.add(copy);
        }
        // The temporary file is deleted when the JVM exits, and its path is what ShopServer.start
        // takes.
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
