/*
 * The test stores an AppConfig parsed from JSON through storeAppConfig and saves custom content
 * under "CUSTOM_CONTENT" in CacheManager. It then asks AppSettings for each style. Values present
 * in the JSON come back as enums, and absent ones must equal AppConfig's DEFAULT_ constants.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cache.CacheManager;
import app.productpage.ProductPageFragment;
import shop.model.AppConfig;
import shop.model.PageSettings;

/** The settings facade reads the stored settings: a set style is answered, an unset one gives its default. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void answersTheStylesTheSettingsSetAndTheDefaultsElsewhere() {
        Gson gson = new Gson();
        AppUtils.storeAppConfig(gson.fromJson("{\"productpage\":{\"pagelayout\":\"product_page_3\"},\"navigation\":{\"menu\":\"menu_4\"},"
                + "\"headerstyles\":{\"home\":{\"pageheader\":\"header_12\",\"pagefooter\":\"header_5\"}}}", AppConfig.class));
        // The custom content holds a block for the home page header only (as CustomContentLoadCallback stores it).
        CacheManager.save("CUSTOM_CONTENT", gson.fromJson("{\"headerstyle_home_pageheader\":{}}", PageSettings.class));

        assertEquals(AppConfig.ProductPageStyle.ProductPageLayout.PRODUCT_PAGE_3, AppSettings.getProductPageLayout());
        // With product_page_3 stored, the factory must return a ProductPageFragment or a subclass;
        // the id 1L is an arbitrary product.
        assertTrue(AppSettings.createProductFragment(1L) instanceof ProductPageFragment);
        assertEquals(AppConfig.NavigationConfig.MenuStyle.MENU_4, AppSettings.getMenuStyle());
        assertEquals(AppConfig.HeaderStyles.HeaderStyle.HEADER_12, AppSettings.getHomePageHeaderStyle());
        // The footer is expected to be null even though the settings name header_5 for it, since
        // the custom content saved above holds only the block headerstyle_home_pageheader.
        assertNull(AppSettings.getHomePageFooterStyle());

        // The JSON sets no category page, top bar, tray colour or icon set, so these four fall
        // back to their defaults.
        assertEquals(AppConfig.DEFAULT_CATEGORYPAGE_LAYOUT, AppSettings.getCategoryPageLayout());
        assertEquals(AppConfig.DEFAULT_NAVIGATION_TOPBAR_HOME, AppSettings.getTopBarHomeStyle());
        assertEquals(AppConfig.DEFAULT_SYSTEM_TRAY_COLOR, AppSettings.getSystemTrayColor());
        assertEquals(AppConfig.DEFAULT_LAYOUT_ICON_SET, AppSettings.getIconSet());
    }
}
