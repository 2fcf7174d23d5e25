package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.shopping.api.SortingOption;
import app.shopping.ui.RangeBarView;
import app.ui.screens.FilterBottomFragment;
import app.ui.screens.FilterTopLevelFragment;
import app.ui.screens.ProductsOverviewFragment;
import nl.galnenia.galnenia.app.activity.FilterActivity;
import nl.galnenia.galnenia.app.activity.MainActivity;
import nl.galnenia.galnenia.app.activity.SortByActivity;
import stubs.server.ShopServer;

/** Issue 8, jobs 4 and 5: sorting a product list and filtering it, each in its own activity started for a result. */
@RunWith(RobolectricTestRunner.class)
public class SortFilterTest {

    @Before
    public void server() throws Exception {
        AppRunner.newInstall();
        AppRunner.startServer();
        // the seed's overview shows no sort/filter bar (sortfilter_1); style 2 shows the sort and filter buttons
        ShopServer.settings().getAsJsonObject("overviewpage").addProperty("sortfilter", "sortfilter_2");
    }

    @AfterClass
    public static void stop() {
        ShopServer.stop();
    }

    /** The sort button opens the sort screen; price low to high comes back and the list reloads in that order. */
    @Test
    public void sortChoiceReloadsTheListInThatOrder() throws Exception {
        MainActivity main = AppRunner.launch();
        ProductsOverviewFragment sorted = sortBy(main, open(main, "Shoes"), "Price low to high");
        assertEquals(SortingOption.PRICE_ASC, sorted.productsSortingType);
        assertEquals(Arrays.asList("Canvas Sneaker", "Trail Runner", "Hiking Boot Mid", "Leather Boot"), BrowseTest.names(sorted));
    }

    /** In the filter screen (with counts) a colour and a lower price bound leave the matching shoes; reset brings all four back. */
    @Test
    public void priceAndValueLeaveMatchingProductsAndResetBringsAllBack() throws Exception {
        MainActivity main = AppRunner.launch();
        FilterActivity filter = filters(main, open(main, "Shoes"));
        FilterBottomFragment colours = pick(filter, shownFilters(filter, 4), "Colour");
        assertEquals(Arrays.asList("Black (1)", "White (1)", "Brown (2)"), AppRunner.texts(colours.filterList));
        apply(colours, "Brown (2)");
        dragRightThumb(shownFilters(filter, 2).requireView().findViewById(R.id.range_bar), 0.9);
        ProductsOverviewFragment filtered = viewResults(main, filter, 1);
        assertEquals(ProductsOverviewFragment.ProductsLoadingType.BY_PRODUCTS_IDS_WITH_CATEGORY, filtered.loadingType);
        assertEquals(Arrays.asList("Hiking Boot Mid"), BrowseTest.names(filtered));
        assertEquals(4, BrowseTest.names(reset(main, filtered)).size());
    }

    /** Search results filtered by a brand and a price range keep that brand's products in the range; reset brings all back. */
    @Test
    public void searchFilterByBrandAndPriceAndReset() throws Exception {
        MainActivity main = AppRunner.launch();
        FilterActivity filter = filters(main, BrowseTest.search(main, "jacket"));
        FilterBottomFragment brands = pick(filter, shownFilters(filter, 4), "Brands");
        assertEquals(Arrays.asList("Riverstone", "Alpaca Works"), AppRunner.texts(brands.filterList));
        apply(brands, "Alpaca Works");
        dragRightThumb(shownFilters(filter, 2).requireView().findViewById(R.id.range_bar), 0.5);
        ProductsOverviewFragment filtered = viewResults(main, filter, 1);
        assertEquals(ProductsOverviewFragment.ProductsLoadingType.BY_SEARCH_INPUT, filtered.loadingType);
        assertEquals(Arrays.asList("Wool Overshirt"), BrowseTest.names(filtered));
        assertEquals(4, BrowseTest.names(reset(main, filtered)).size());
    }

    /** A sub-category chosen in the filter reloads the filters for it; its list, sorted again, keeps to its products. */
    @Test
    public void filterToSubCategoryThenSortKeepsTheFilteredList() throws Exception {
        MainActivity main = AppRunner.launch();
        FilterActivity filter = filters(main, open(main, "Accessories"));
        apply(pick(filter, shownFilters(filter, 8), "Category"), "Bags");
        ProductsOverviewFragment bags = viewResults(main, filter, 4);
        assertEquals(Arrays.asList("Canvas Tote", "Hip Pack", "Daypack 20L", "Weekender Duffel"), BrowseTest.names(bags));
        ProductsOverviewFragment sorted = sortBy(main, bags, "Name Z–A");
        assertEquals(ProductsOverviewFragment.ProductsLoadingType.BY_PRODUCTS_IDS_WITH_CATEGORY, sorted.loadingType);
        assertEquals("Bags", sorted.toolbarTitle);
        assertEquals(Arrays.asList("Weekender Duffel", "Hip Pack", "Daypack 20L", "Canvas Tote"), BrowseTest.names(sorted));
    }

    private static ProductsOverviewFragment open(MainActivity main, String drawerItem) throws Exception {
        BrowseTest.openDrawerItem(main, drawerItem);
        return BrowseTest.loaded(main);
    }

    private static ProductsOverviewFragment sortBy(MainActivity main, ProductsOverviewFragment list, String choice) throws Exception {
        list.requireView().findViewById(R.id.sort_container_1).performClick();
        SortByActivity sort = started(main, SortByActivity.class);
        AppRunner.waitUntil(() -> AppRunner.texts(sort.getWindow().getDecorView()).contains(choice));
        AppRunner.click(sort.getWindow().getDecorView(), choice);
        return returnTo(main, sort);
    }

    private static FilterActivity filters(MainActivity main, ProductsOverviewFragment list) throws Exception {
        list.requireView().findViewById(R.id.filters_container_1).performClick();
        return started(main, FilterActivity.class);
    }

    /** Opens a filter's list of values. */
    private static FilterBottomFragment pick(FilterActivity filter, FilterTopLevelFragment top, String name) throws Exception {
        AppRunner.click(top.requireView(), name);
        return AppRunner.waitFor(filter, () -> AppRunner.find(filter, FilterBottomFragment.class));
    }

    private static void apply(FilterBottomFragment values, String value) {
        AppRunner.click(values.requireView(), value);
        AppRunner.click(values.requireView(), "Apply");
    }

    private static ProductsOverviewFragment viewResults(MainActivity main, FilterActivity filter, int found) throws Exception {
        AppRunner.click(shownFilters(filter, found).requireView(), "View results");
        return returnTo(main, filter);
    }

    /** Opens the filter of the list again, resets it and shows the results. */
    private static ProductsOverviewFragment reset(MainActivity main, ProductsOverviewFragment list) throws Exception {
        FilterActivity filter = filters(main, list);
        AppRunner.click(shownFilters(filter, 1).requireView(), "Reset");
        return viewResults(main, filter, 4);
    }

    /** The top level of the filter screen once it shows the given number of matches. */
    private static FilterTopLevelFragment shownFilters(FilterActivity filter, int found) throws Exception {
        return AppRunner.waitFor(filter, () -> {
            FilterTopLevelFragment top = AppRunner.find(filter, FilterTopLevelFragment.class);
            return top != null && top.getView() != null
                    && AppRunner.texts(top.getView()).contains(found == 1 ? "1 item found" : found + " items found") ? top : null;
        });
    }

    /** Drags the upper price pin from the end of the bar to the given fraction of its length, as a finger would. */
    private static void dragRightThumb(RangeBarView bar, double fraction) {
        float radius = 10 * bar.getResources().getDisplayMetrics().density;
        float start = bar.getPaddingLeft() + radius, length = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - 2 * radius;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, start + length, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, start + (float) fraction * length, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, start + (float) fraction * length, y, 0));
        AppRunner.idle();
    }

    /** The activity MainActivity started for a result, brought up on its intent. */
    private static <T extends Activity> T started(MainActivity main, Class<T> type) throws Exception {
        Intent intent = AppRunner.waitFor(main, () -> shadowOf(main).getNextStartedActivityForResult()).intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished activity's result back to MainActivity; returns the product list then shown. */
    private static ProductsOverviewFragment returnTo(MainActivity main, Activity child) throws Exception {
        AppRunner.waitUntil(child::isFinishing);
        shadowOf(main).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return BrowseTest.loaded(main);
    }
}
