package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cache.CacheManager;
import app.model.cart.CategoryFilter;
import app.model.cart.ProductFilter;
import shop.model.CatalogData;

/**
 * The rules the product filter rests on, over a small catalog (as the server's filter calls give it): categories
 * 1 (with sub-category 2) and 3; colours Black 501 / White 502 and materials Cotton 511 / Wool 512.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterUtilsTest {

    private static final Gson GSON = new Gson();

    @Before
    public void catalog() {
        // The filter cache outlives a single test; resetting it makes each test compute from the
        // catalog saved below.
        AppUtils.resetFilters();
        // Products 3 and 4 list sub-category 2 before 1. Product 5 has no filter values and the
        // lowest price, 7.5.
        CacheManager.save("LOADED_PRODUCT_FILTERS", GSON.fromJson("{\"productsdata\": ["
                + "{\"id\": 1, \"price\": 10, \"pc\": [1], \"pfv\": [501, 511]},"
                + "{\"id\": 2, \"price\": 20, \"pc\": [1], \"pfv\": [502, 511]},"
                + "{\"id\": 3, \"price\": 30, \"pc\": [2, 1], \"pfv\": [501, 512]},"
                + "{\"id\": 4, \"price\": 40, \"pc\": [2, 1], \"pfv\": [502, 512]},"
                + "{\"id\": 5, \"price\": 7.5, \"pc\": [3], \"pfv\": []}],"
                + "\"categories\": [{\"id\": 1, \"name\": \"Clothing\", \"subcategories\": [{\"id\": 2, \"name\": \"Jackets\"}]},"
                + "{\"id\": 3, \"name\": \"Shoes\"}]}", CatalogData.class));
        // Material is listed before Colour, so the name order asserted later comes from the filter
        // code, not from this list.
        List<shop.model.ProductFilter> groups = GSON.fromJson("["
                + "{\"id\": 902, \"name\": \"Material\", \"pfv\": [{\"id\": 511, \"name\": \"Cotton\"}, {\"id\": 512, \"name\": \"Wool\"}]},"
                + "{\"id\": 901, \"name\": \"Colour\", \"pfv\": [{\"id\": 501, \"name\": \"Black\"}, {\"id\": 502, \"name\": \"White\"}]}]",
                new TypeToken<ArrayList<shop.model.ProductFilter>>() { }.getType());
        CacheManager.saveList("LOADED_FILTER_VALUES", groups);
    }

    /** Ids by category (sub-categories included) or of all products; values of one filter widen, of two filters narrow; price bounds count. */
    @Test
    public void productIdsNarrowByCategoryValuesAndPrice() {
        // Category 1 includes its sub-category's products 3 and 4.
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), ids(1L, null, null));
        assertEquals(Arrays.asList(3L, 4L), ids(2L, null, null));
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L), ids(null, null, null));
        // An unknown category gives an empty list, not all products.
        assertEquals(Arrays.asList(), ids(99L, null, null));
        // Two values of one filter widen: Black or White keeps all four.
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), ids(1L, new Long[]{501L, 502L}, null));
        // Values of two filters narrow: Black and Wool leaves only product 3.
        assertEquals(Arrays.asList(3L), ids(1L, new Long[]{501L, 512L}, null));
        // Both bounds are inclusive: 20 and 30 are kept, 10 and 40 are not.
        assertEquals(Arrays.asList(2L, 3L), ids(null, null, new Double[]{20.0, 30.0}));
        // White gives products 2 and 4; the lower bound 25 drops product 2 at 20.
        assertEquals(Arrays.asList(4L), ids(1L, new Long[]{502L}, new Double[]{25.0, 40.0}));
    }

    /** A category's price range runs from its lowest price to its highest, padded to span more than one. */
    @Test
    public void priceRangesPerCategoryArePadded() {
        // From 10 to 40 already spans more than one, so no padding.
        assertArrayEquals(new Double[]{10.0, 40.0}, AppUtils.getFilterCache().priceRangeByCategory.get(1L));
        assertArrayEquals(new Double[]{30.0, 40.0}, AppUtils.getFilterCache().priceRangeByCategory.get(2L));
        // Category 3 has the single price 7.5, so its upper bound is padded to 7.5 + 1.01 = 8.51.
        assertEquals(7.5 + 1.01, AppUtils.getFilterCache().priceRangeByCategory.get(3L)[1], 1e-6);
        // Key -1 covers all products, from 7.5 to 40.
        assertArrayEquals(new Double[]{7.5, 40.0}, AppUtils.getFilterCache().priceRangeByCategory.get(-1L));
        // An upper bound below low + 1.01 is raised to it: 5 and 6 both become 6.01, as does 5.4,
        // while 9 stays.
        assertEquals(6.01, FilterUtils.padUpperBound(5, 5), 1e-6);
        assertEquals(6.01, FilterUtils.padUpperBound(5, 6), 1e-6);
        assertEquals(6.01, FilterUtils.padUpperBound(5, 5.4), 1e-6);
        assertEquals(9.0, FilterUtils.padUpperBound(5, 9), 1e-6);
    }

    /**
     * With Black chosen in Jackets, each colour counts as if it replaced Black, each material counts with Black;
     * a value that would leave nothing is dropped, the chosen one comes first, the filters go by name.
     */
    @Test
    public void countsPerValueReplaceTheChoiceInTheirOwnFilter() {
        // In Jackets (products 3, 4) with Black: White counted in place of Black leaves 4, so 1.
        // Cotton with Black leaves nothing and is dropped. Wool with Black leaves 3, so 1.
        ArrayList<ProductFilter> filters = new GetRegularFiltersTask(2L, new Long[]{501L}, null, null).doInBackground();
        assertEquals(Arrays.asList("Colour: Black 1 selected, White 1", "Material: Wool 1"), describe(filters));
        // In category 1, priced 15 to 40: Black leaves only 3, since 1 costs 10. White in its
        // place keeps 2 and 4. Cotton with Black would only be 1 and is dropped.
        filters = new GetRegularFiltersTask(1L, new Long[]{501L}, new Double[]{15.0, 40.0}, null).doInBackground();
        assertEquals(Arrays.asList("Colour: Black 1 selected, White 2", "Material: Wool 1"), describe(filters));
    }

    /** The category list of the filter is depth first with the depth as indentation; a search's keeps the branches holding its results. */
    @Test
    public void categoryListsFollowTheTree() {
        ArrayList<CatalogData.Category> tree = AppUtils.getFilterData().getCategories();
        List<String> all = new ArrayList<>();
        // Starting at depth 0, Jackets is listed right after its parent at depth 1.
        for (CategoryFilter item : FilterUtils.buildCategoryItems(0, tree)) all.add(item.getRootLevel() + " " + item.getName());
        assertEquals(Arrays.asList("0 Clothing", "1 Jackets", "0 Shoes"), all);
        List<String> search = new ArrayList<>();
        // With 2 given, Clothing stays as the parent of Jackets and Shoes is left out.
        for (CategoryFilter item : FilterUtils.buildSearchCategoryItems(0, tree, new long[]{2L})) search.add(item.getName());
        assertEquals(Arrays.asList("Clothing", "Jackets"), search);
        // An empty array gives no categories at all, not the whole tree.
        assertTrue(FilterUtils.buildSearchCategoryItems(0, tree, new long[0]).isEmpty());
    }

    private static List<Long> ids(Long categoryId, Long[] valueIds, Double[] price) {
        // Copied into a list so the order the call returns is compared too.
        return new ArrayList<>(FilterUtils.filterProductIds(categoryId, valueIds, price));
    }

    private static List<String> describe(List<ProductFilter> filters) {
        List<String> out = new ArrayList<>();
        for (ProductFilter filter : filters) {
            StringBuilder line = new StringBuilder(filter.getName()).append(":");
            for (ProductFilter value : filter.getSubFilters()) {
                // A space follows the colon before the first value, and a comma separates the
                // later ones.
                line.append(line.toString().endsWith(":") ? " " : ", ").append(value.getName()).append(' ')
                        .append(value.getNumberOfFilteredProducts()).append(value.isSelected() ? " selected" : "");
            }
            out.add(line.toString());
        }
        return out;
    }
}
