/*
 * Reads the settings JSON from the test resources with Gson into one AppConfig, writes it into a
 * Parcel and reads a copy back. It then checks the pair two ways: the Gson JSON of the original
 * and the copy must match as strings, and assertSettings checks chosen values of every section on
 * both objects. The steps must run in order: the Parcel is rewound before reading and recycled
 * only after the copy exists. assertSettings takes any AppConfig, so the same checks prove both
 * what Gson read and what the Parcel carried.
 */
package shop.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import app.shopping.api.SortingOption;

/**
 * The settings JSON as the server sends it, read by Gson into AppConfig, handed on through a
 * Parcel and read back: every section must come back unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void settingsSurviveTheParcelUnchanged() throws Exception {
        Gson gson = new Gson();
        AppConfig config;
        // The settings come from settings.json at the test classpath root, read as UTF-8 so the
        // euro sign checked below decodes right; if the file is absent, getResourceAsStream gives
        // null and the reader constructor fails.
        try (Reader in = new InputStreamReader(getClass().getResourceAsStream("/settings.json"), StandardCharsets.UTF_8)) {
            config = gson.fromJson(in, AppConfig.class);
        }

        Parcel parcel = Parcel.obtain();
        // Flags 0 is a plain write; writeParcelable puts the class name ahead of the fields so
        // that readParcelable can find the creator.
        parcel.writeParcelable(config, 0);
        // The write leaves the position at the end of the data; without this rewind the read would
        // start past everything written.
        parcel.setDataPosition(0);
        // AppConfig's class loader resolves the class name written ahead of the fields.
        AppConfig copy = parcel.readParcelable(AppConfig.class.getClassLoader());
        parcel.recycle();

        // The JSON of both sides must match as a whole, which also covers fields assertSettings
        // never names. The checks after it guard against a match in which both sides came out
        // empty or null.
        assertEquals(gson.toJson(config), gson.toJson(copy));
        assertSettings(config);
        assertSettings(copy);
    }

    private static void assertSettings(AppConfig c) {
        AppConfig.GeneralSettings general = c.getGeneral();
        // Gson maps the JSON's strings onto these enum constants, and the copy must return the
        // same constants.
        assertEquals(AppConfig.GeneralSettings.ShopType.LIGHTSPEED, general.getShopType());
        assertEquals("https://shop.example/terms", general.getConditionsUrl());
        assertTrue(general.isPhoneNumberRequired());
        assertFalse(general.isMobilePhoneNumberRequired());
        assertEquals(SortingOption.NEWEST, general.getDefaultSortingSearch());
        assertEquals(Long.valueOf(42), general.getPageIdMessages());
        assertEquals("€", general.getCurrency().getValue());
        assertEquals(200, general.getRateBannerVisits());
        assertEquals(AppConfig.GeneralSettings.UpdateWarning.WARN, general.getUpdateWarning());
        assertEquals("fb-1", general.getFacebookAnalyticsKey());

        AppConfig.Style layout = c.getLayout();
        assertEquals("Lato", layout.getFont());
        assertEquals("Poppins", layout.getThirdFont());
        // This colour is a field read directly, with no getter, and stays the raw hex string.
        assertEquals("#333333", layout.tabBarIconsColorInactive);
        assertEquals(AppConfig.Style.TrayTheme.LIGHT, layout.getSystemTrayColor());
        assertEquals(3, layout.getIconSet());

        AppConfig.ImageSettings.ImageSpec logo = c.getImages().getLogo();
        assertEquals("https://shop.example/logo.png", logo.getDefault().getUrl());
        // A zero delta demands an exact match, and 120.5 is held exactly by a float, so any
        // rounding on the way fails here.
        assertEquals(120.5f, logo.getDefault().getWidth(), 0f);
        assertEquals(AppConfig.ColorResolver.ImageResizing.CENTER_CROP, logo.getImageResizing());
        // Ratios are two-element float arrays, 16 and 9 here, compared element by element with no
        // tolerance.
        assertArrayEquals(new float[]{16f, 9f}, c.getImages().getSplashImage().getImageRatio(), 0f);

        AppConfig.Settings overview = c.getOverviewPage();
        assertEquals(AppConfig.ColorResolver.SearchType.SEARCH_4, overview.getSearchType());
        assertEquals(AppConfig.Settings.SortFilter.SORTFILTER_3, overview.getSortFilter());
        // assertArrayEquals compares by position, so the order of the available views in the JSON
        // must survive too.
        assertArrayEquals(new AppConfig.Settings.AvailableView[]{AppConfig.Settings.AvailableView.OVERVIEW_2_ROW_3,
                AppConfig.Settings.AvailableView.OVERVIEW_IMAGELEFT_2}, overview.getAvailableViews());
        assertEquals(AppConfig.Settings.FilterStyle.FILTER_3, overview.getFilterStyle());
        assertTrue(overview.isAddToWishlist());
        assertFalse(overview.isShowSaleLabel());
        assertTrue(overview.isShowReviews());

        AppConfig.HomepageSettings home = c.getHomePage();
        assertEquals(AppConfig.HomepageSettings.ContentBlockStyle.ROW_2_11, home.getHome1());
        assertEquals(AppConfig.HomepageSettings.ContentBlockStyle.ROW_4_2, home.getHome3());
        assertArrayEquals(new float[]{4f, 3f}, home.getImageRatioHome2(), 0f);
        assertEquals(AppConfig.HomepageSettings.MarginType.MARGIN_2, home.getMargins());
        assertEquals(AppConfig.HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_3, home.getRecentlyViewedStyle());

        AppConfig.ProductPageStyle product = c.getProductPage();
        assertEquals(AppConfig.ProductPageStyle.ProductPageLayout.PRODUCT_PAGE_5, product.getPageLayout());
        assertEquals(AppConfig.ProductPageStyle.ProductStockLayout.PAGE_STOCK_2, product.getStockLayout());
        assertTrue(product.isShowTabBar());
        assertFalse(product.isShowReviews());
        assertTrue(product.isShowStock());

        AppConfig.HeaderStyles headers = c.getHeaderStyles();
        assertEquals(AppConfig.HeaderStyles.HeaderStyle.HEADER_12, headers.getHome().getPageHeader());
        assertEquals(AppConfig.HeaderStyles.HeaderStyle.HEADER_IMAGE_1, headers.getHome().getPageFooter());
        assertEquals(AppConfig.HeaderStyles.HeaderStyle.HEADER_5, headers.getOverview().getPageHeader());
        assertEquals(AppConfig.HeaderStyles.HeaderStyle.HEADER_34, headers.getProduct().getPageHeader());

        assertEquals(AppConfig.CategoryPageStyle.CategoryLayout.CATEGORYPAGE_3, c.getCategoryPage().getPageLayout());
        assertEquals(AppConfig.WishlistPageConfig.WishlistPageLayout.WISHLISTPAGE_2, c.getWishlistPage().getPageLayout());
        assertEquals(AppConfig.CartPageConfig.CartStockLayout.CART_STOCK_2, c.getCartPage().getStockLayout());
        // The minimum order value comes out as a double, 25.5, exact with a zero delta.
        assertEquals(25.5, c.getCartPage().getMinimumOrderValue(), 0.0);
        assertEquals(AppConfig.OrderPageConfig.OrderPageLayout.ORDERPAGE_3, c.getOrderPage().getPageLayout());
        assertEquals(AppConfig.ConfirmationPageConfig.ConfirmationPageLayout.CONFIRMATIONPAGE_2, c.getConfirmationPage().getPageLayout());

        AppConfig.NavigationConfig navigation = c.getNavigation();
        assertEquals(AppConfig.NavigationConfig.MenuStyle.MENU_4, navigation.getMenu());
        assertEquals(AppConfig.NavigationConfig.TabBarStyle.TABBAR_3, navigation.getTabBar());
        assertEquals(AppConfig.NavigationConfig.TopBarStyle.TOPBAR_7, navigation.getTopBarHome());
        assertEquals(AppConfig.NavigationConfig.TopBarStyle.TOPBAR_28_DUPLICATE_OF_TOPBAR_21, navigation.getTopBarOverviewPage());
        assertEquals(AppConfig.NavigationConfig.TopBarStyle.TOPBAR_31, navigation.getTopBarProductPage());

        assertEquals(AppConfig.ReviewsModule.ReviewsStyle.REVIEWS_2, c.getReviewsModule().getStyle());
        assertEquals(AppConfig.GiftModule.GiftModuleStyle.GIFT_1, c.getGiftModule().getStyle());
        assertEquals("galnenia.page.link", c.getFirebase().getDynamicLinkDomain());
        assertEquals("nl.galnenia.galnenia", c.getFirebase().getDynamicLinkAndroidApn());
        // Firebase values stay strings, even the numeric-looking 123456.
        assertEquals("123456", c.getFirebase().getDynamicLinkIosIsi());

        AppConfig.Translations texts = c.getTexts();
        assertEquals("Download", texts.getActionDownload());
        assertEquals("Ignore", texts.getActionIgnore());
        assertEquals("Add", texts.getAdd());
        assertEquals("Handling", texts.getDeliveryHandling());
        assertEquals("Delivery method", texts.getDeliveryMethod());
        assertEquals("Description", texts.getDescription());
        assertEquals("items found", texts.getItemsFound());
        // Texts are kept verbatim, inner space included, as this phone placeholder shows.
        assertEquals("06 12345678", texts.getPhoneNumberTextInField());
        assertEquals("Phone number", texts.getPhoneNumber());
        assertEquals("Newest", texts.getSortByNewest());
        assertEquals("Next", texts.getToolbarNextButton());
        assertEquals("Save", texts.getToolbarSaveButton());
        assertEquals("You get a gift", texts.getYouAreGettingGift());
        // A translation the settings give no value reads as null, and it must still be null in the
        // copy rather than any other value.
        assertNull(texts.getVat());
    }
}
