package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.util.AppUtils;
import shop.model.AppConfig;
import shop.model.Country;

/**
 * What the loaders save comes back after the app restarts: a new process starts with an empty
 * memory cache, so the values must come from EnterpriseDbHelper's cache table.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void savedObjectsAndListsComeBackAfterARestartRemovedOnesDoNot() {
        Gson gson = new Gson();
        // Settings stored through storeAppConfig must survive the restart.
        AppUtils.storeAppConfig(gson.fromJson("{\"productpage\":{\"pagelayout\":\"product_page_3\"}}", AppConfig.class));
        ArrayList<Country> countries = gson.fromJson("[{\"code\":\"NL\",\"name\":\"Netherlands\"},{\"code\":\"BE\",\"name\":\"Belgium\"}]",
                new TypeToken<ArrayList<Country>>() { }.getType());
        CacheManager.saveList("COUNTRIES", countries);
        // The filter top list is stored and then cleared. Its absence after the restart shows the
        // clear reached the database and not only memory.
        AppUtils.setFilterTopList(new ItemBundle(new ArrayList<>(), null, new ArrayList<>()));
        AppUtils.clearFilterCache();

        // This clears only the memory cache. The database is left as it is.
        newProcess();

        assertEquals(AppConfig.ProductPageStyle.ProductPageLayout.PRODUCT_PAGE_3, AppUtils.getSettings().getProductPage().getPageLayout());
        ArrayList<Country> loaded = AppUtils.getCountries();
        assertEquals(2, loaded.size());
        // Checking the second entry shows that the list order survives too.
        assertEquals("BE", loaded.get(1).getCode());
        assertEquals("Belgium", loaded.get(1).getName());
        assertNull(CacheManager.load("FILTER_TOP_LIST", ItemBundle.CREATOR));
    }

    /** A restarted app has lost its static memory cache; only the database remains. */
    private static void newProcess() {
        CacheManager.getMemoryCache().clear();
    }
}
