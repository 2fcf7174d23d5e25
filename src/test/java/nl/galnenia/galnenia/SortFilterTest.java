/*
 * Tests the sort and filter screens of a product list, each run as a separate activity that
 * MainActivity starts for a result. Because Robolectric only records such starts, started builds
 * the activity from the captured intent, and returnTo hands its result back with receiveResult
 * before reading the reloaded list. Filter steps move from the top level (FilterTopLevelFragment),
 * which shows an "items found" count, to a value list (FilterBottomFragment) and back. Each step
 * waits for the expected count before clicking, which keeps the clicks in step with the screen's
 * reloads. dragRightThumb feeds raw touch events to the price range bar.
 */
package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import app.shopping.api.SortingOption;
import app.shopping.ui.RangeBarView;
import app.ui.screens.FilterBottomFragment;
import app.ui.screens.FilterTopLevelFragment;
import app.ui.screens.ProductsOverviewFragment;
import app.ui.screens.SearchFragment;
import nl.galnenia.galnenia.app.activity.FilterActivity;
import nl.galnenia.galnenia.app.activity.MainActivity;
import nl.galnenia.galnenia.app.activity.SortByActivity;
import stubs.server.ShopServer;

/** Sorting a product list and filtering it, each in its own activity started for a result. */
public class SortFilterTest extends AppTestBase {

    /**
     * Runs before every test, so each launch shows the sort and filter buttons the helpers click.
     */
    @Before
    public void sortAndFilterButtons() {
        // the seed's overview shows no sort/filter bar (sortfilter_1); style 2 shows the sort and filter buttons
        ShopServer.settings().getAsJsonObject("overviewpage").addProperty("sortfilter", "sortfilter_2");
    }

    /** The sort button opens the sort screen; price low to high comes back and the list reloads in that order. */
    @Test
    public void sortChoiceReloadsTheListInThatOrder() throws Exception {
        MainActivity main = AppRunner.launch();
        // The four shoes must come back ordered by price ascending.
        ProductsOverviewFragment sorted = sortBy(main, open(main, "Shoes"), "Price low to high");
        // The fragment holds the chosen option, which shows the result reached it.
        assertEquals(SortingOption.PRICE_ASC, sorted.productsSortingType);
        assertEquals(Arrays.asList("Canvas Sneaker", "Trail Runner", "Hiking Boot Mid", "Leather Boot"), AppRunner.names(sorted));
    }

    /** In the filter screen (with counts) a colour and a lower price bound leave the matching shoes; reset brings all four back. */
    @Test
    public void priceAndValueLeaveMatchingProductsAndResetBringsAllBack() throws Exception {
        MainActivity main = AppRunner.launch();
        // The four shoes split by colour with counts. Choosing Brown leaves two, and pulling the
        // upper price pin to 0.9 of the bar leaves one.
        ProductsOverviewFragment filtered = valueAndPrice(main, open(main, "Shoes"), "Colour",
                Arrays.asList("Black (1)", "White (1)", "Brown (2)"), "Brown (2)", 0.9);
        // After filtering inside a category, the list loads the matching product ids within that
        // category.
        assertEquals(ProductsOverviewFragment.ProductsLoadingType.BY_PRODUCTS_IDS_WITH_CATEGORY, filtered.loadingType);
        assertEquals(Arrays.asList("Hiking Boot Mid"), AppRunner.names(filtered));
        // Reset brings back all four shoes.
        assertEquals(4, AppRunner.names(reset(main, filtered)).size());
    }

    /** Search results filtered by a brand and a price range keep that brand's products in the range; reset brings all back. */
    @Test
    public void searchFilterByBrandAndPriceAndReset() throws Exception {
        MainActivity main = AppRunner.launch();
        // A fraction of 0.5 pulls the upper price bound to the middle of the bar.
        ProductsOverviewFragment filtered = valueAndPrice(main, search(main, "jacket"), "Brands",
                Arrays.asList("Riverstone", "Alpaca Works"), "Alpaca Works", 0.5);
        // Filtered search results stay loaded by the search input, not by product ids.
        assertEquals(ProductsOverviewFragment.ProductsLoadingType.BY_SEARCH_INPUT, filtered.loadingType);
        assertEquals(Arrays.asList("Wool Overshirt"), AppRunner.names(filtered));
        assertEquals(4, AppRunner.names(reset(main, filtered)).size());
    }

    /** A sub-category chosen in the filter reloads the filters for it; its list, sorted again, keeps to its products. */
    @Test
    public void filterToSubCategoryThenSortKeepsTheFilteredList() throws Exception {
        MainActivity main = AppRunner.launch();
        // The unfiltered Accessories list counts 8 items before a sub-category is chosen.
        FilterActivity filter = filters(main, open(main, "Accessories"));
        apply(pick(filter, shownFilters(filter, 8), "Category"), "Bags");
        // Four bags remain after the sub-category is applied.
        ProductsOverviewFragment bags = viewResults(main, filter, 4);
        assertEquals(Arrays.asList("Canvas Tote", "Hip Pack", "Daypack 20L", "Weekender Duffel"), AppRunner.names(bags));
        // Sorting again must keep the sub-category: the loading type, title and products all stay
        // those of Bags.
        ProductsOverviewFragment sorted = sortBy(main, bags, "Name Z–A");
        assertEquals(ProductsOverviewFragment.ProductsLoadingType.BY_PRODUCTS_IDS_WITH_CATEGORY, sorted.loadingType);
        assertEquals("Bags", sorted.toolbarTitle);
        assertEquals(Arrays.asList("Weekender Duffel", "Hip Pack", "Daypack 20L", "Canvas Tote"), AppRunner.names(sorted));
    }

    /**
     * Opens a drawer entry and returns its product list once loaded.
     */
    private static ProductsOverviewFragment open(MainActivity main, String drawerItem) throws Exception {
        AppRunner.menuItem(main, drawerItem);
        return AppRunner.loaded(main);
    }

    /** Searches for the text from the toolbar's search icon; the result list. */
    private static ProductsOverviewFragment search(MainActivity main, String text) throws Exception {
        // The field is found by its id in the search screen's view, then submitted with the search
        // action.
        main.findViewById(R.id.search_icon).performClick();
        SearchFragment search = AppRunner.waitFor(main, () -> AppRunner.find(main, SearchFragment.class));
        EditText input = search.requireView().findViewById(R.id.search_edittext);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return AppRunner.loaded(main);
    }

    /**
     * Clicks the sort bar, takes over the SortByActivity started for a result, waits until the
     * choice is rendered, picks it and returns the reloaded list.
     */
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

    /**
     * In the filter screen of the list (4 items found) the filter lists the values; the value applied and the upper
     * price pin dragged to the fraction of the bar leave one item; returns the list then shown.
     */
    private static ProductsOverviewFragment valueAndPrice(MainActivity main, ProductsOverviewFragment list, String name,
            List<String> values, String value, double fraction) throws Exception {
        FilterActivity filter = filters(main, list);
        // Both callers start from a list of four items, so the top level must show four before a
        // filter is opened.
        FilterBottomFragment bottom = pick(filter, shownFilters(filter, 4), name);
        assertEquals(values, AppRunner.texts(bottom.filterList));
        apply(bottom, value);
        // After the value is applied both callers' lists show two items, and only then is the
        // range bar dragged.
        dragRightThumb(shownFilters(filter, 2).requireView().findViewById(R.id.range_bar), fraction);
        // One item must remain once the price bound is pulled in.
        return viewResults(main, filter, 1);
    }

    /** Opens a filter's list of values. */
    private static FilterBottomFragment pick(FilterActivity filter, FilterTopLevelFragment top, String name) throws Exception {
        AppRunner.click(top.requireView(), name);
        return AppRunner.waitFor(filter, () -> AppRunner.find(filter, FilterBottomFragment.class));
    }

    private static void apply(FilterBottomFragment values, String value) {
        // The value must be on screen; it is selected first and Apply is pressed afterwards.
        AppRunner.click(values.requireView(), value);
        AppRunner.click(values.requireView(), "Apply");
    }

    private static ProductsOverviewFragment viewResults(MainActivity main, FilterActivity filter, int found) throws Exception {
        // The count must reach the number found before the press, so the results returned match
        // what was counted.
        AppRunner.click(shownFilters(filter, found).requireView(), "View results");
        return returnTo(main, filter);
    }

    /** Opens the filter of the list again, resets it and shows the results. */
    private static ProductsOverviewFragment reset(MainActivity main, ProductsOverviewFragment list) throws Exception {
        FilterActivity filter = filters(main, list);
        // Reset is pressed only once the screen shows the single item of the filtered list.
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
        // The 10 is taken as the thumb radius in dp and scaled to pixels; at a density of 2 it is
        // 20 px.
        float radius = 10 * bar.getResources().getDisplayMetrics().density;
        // The track starts at the left padding plus the radius and loses both paddings and both
        // radii in length. For example, width 1000, 20 px padding on each side and a 20 px radius
        // give a start of 40 and a length of 920.
        float start = bar.getPaddingLeft() + radius, length = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - 2 * radius;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Pressing at start plus length grabs the upper thumb at the track's end, x 960 with the
        // numbers above.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, start + length, y, 0));
        // Moving to start plus fraction times length, a fraction of 0.9 gives 40 + 828 = 868.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, start + (float) fraction * length, y, 0));
        // Lifting at the same point leaves the thumb there, which sets the new upper price bound.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, start + (float) fraction * length, y, 0));
        // Idling lets the filter react to the new range before the count is awaited.
        AppRunner.idle();
    }

    /** The activity MainActivity started for a result, brought up on its intent. */
    private static <T extends Activity> T started(MainActivity main, Class<T> type) throws Exception {
        // waitFor keeps asking until MainActivity has started an activity for a result, then takes
        // that start's intent.
        Intent intent = AppRunner.waitFor(main, () -> shadowOf(main).getNextStartedActivityForResult()).intent;
        // Checks the intent targets the expected activity before that activity is built from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the activity is built and taken through setup
        // here from the captured intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished activity's result back to MainActivity; returns the product list then shown. */
    private static ProductsOverviewFragment returnTo(MainActivity main, Activity child) throws Exception {
        // The child must have finished first so that its result code and data are set.
        AppRunner.waitUntil(child::isFinishing);
        // Delivers the child's result code and data to MainActivity as its activity result,
        // matched to the start through the child's intent.
        shadowOf(main).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // The list is read only after it has reloaded for the returned choice.
        return AppRunner.loaded(main);
    }
}
