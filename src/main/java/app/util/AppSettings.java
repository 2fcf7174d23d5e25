package app.util;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.productpage.ProductFragment;
import app.productpage.ProductFragment2;
import app.productpage.ProductFragment3;
import app.productpage.ProductFragment4;
import app.productpage.ProductFragment5;
import app.productpage.ProductFragment6;
import app.productpage.ProductFragment7;
import app.productpage.ProductPageFragment;
import app.productpage.ProductPageFragment2;
import app.productpage.ProductPageFragment3;
import app.productpage.ProductPageFragment4;
import app.productpage.ProductPageFragment5;
import app.productpage.ProductPageFragment6;
import app.productpage.ProductPageFragment7;
import app.productpage.ProductPageFragment8;
import app.productpage.ProductPageFragment9;
import app.ui.adapter.ProductOverviewAdapter;
import shop.model.AppConfig;
import shop.model.HomePage;

/**
 * Static read-only accessors over the configuration returned by AppUtils.getAppConfig(). Each call
 * reads the current config again, so callers always see whatever config is loaded at the time of
 * the call, and nothing is cached here.
 */
public class AppSettings {

	/**
	 * Section General
	 */

	public static String getCurrencyCode(){
		// A missing currency yields an empty string rather than null, so callers can concatenate
		// or compare the code without a null check.
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();
		AppConfig.Currency currency = generalSettings.getCurrency();
		if(currency != null)
			return currency.getCode();
		else
			return "";
	}

	/**
	 * Same empty-string fallback as getCurrencyCode, but this returns the currency's value (the
	 * symbol) rather than its code.
	 */
	public static String getCurrencySymbol(){
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();
		AppConfig.Currency currency = generalSettings.getCurrency();
		if(currency != null)
			return currency.getValue();
		else
			return "";
	}

	public static String getWhatsapp(){
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();
		return generalSettings.getWhatsapp();
	}

	public static boolean isAddCompanyNameToDeliveryAddress(){
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();
		return generalSettings.isAddCompanyNameToDeliveryAddress();
	}

	/**
	 * For a SHOPIFY shop this always reports false, whatever the general settings say. Other shop
	 * types pass the configured flag through.
	 */
	public static boolean isMobilePhoneNumberRequired(){
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();

		if(AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.SHOPIFY){
			return false;
		} else {
			return generalSettings.isMobilePhoneNumberRequired();
		}
	}

	/**
	 * Same rule as isMobilePhoneNumberRequired: SHOPIFY never requires a phone number, and other
	 * shop types use the configured flag.
	 */
	public static boolean isPhoneNumberRequired(){
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();

		if(AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.SHOPIFY){
			return false;
		} else {
			return generalSettings.isPhoneNumberRequired();
		}
	}

	/**
	 * Corporate accounts are switched off for SHOPIFY regardless of configuration.
	 */
	public static boolean isCorporateAccount() {
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();

		if(AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.SHOPIFY){
			return false;
		} else {
			return generalSettings.isCorporateAccount();
		}
	}

	public static boolean isShowDropdownForSingleVariant(){
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();
		return generalSettings.isShowDropdownForSingleVariant();
	}

	public static boolean isShowMessagesPage(){
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();
		return generalSettings.isShowMessagesPage();
	}

	/**
	 * Returns a boxed Long, so callers must allow for a null page id.
	 */
	public static Long getPageIdMessages() {
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();

		return generalSettings.getPageIdMessages();
	}

	public static int getRateBannerVisits() {
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();

		return generalSettings.getRateBannerVisits();
	}

	/**
	 * For a SHOPIFY shop this forces PhoneNumberFormat.DEFAULT, so the configured format only
	 * applies to other shop types.
	 */
	public static AppConfig.GeneralSettings.PhoneNumberFormat getPhoneNumberFormat() {
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();

		if(AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.SHOPIFY){
			return AppConfig.GeneralSettings.PhoneNumberFormat.DEFAULT;
		} else {
			return generalSettings.getPhoneNumberFormat();
		}
	}

	public static AppConfig.GeneralSettings.ShopType getShopType()  {
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();
		return generalSettings.getShopType();
	}

	public static AppConfig.GeneralSettings.UpdateWarning getUpdateWarning()  {
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();
		return generalSettings.getUpdateWarning();
	}

	/**
	 * Section Firebase
	 */

	public static String getDynamicLinkDomain()  {
		AppConfig.FirebaseSettings firebaseSettings = AppUtils.getAppConfig().getFirebase();
		return firebaseSettings.getDynamicLinkDomain();
	}

	public static String getDynamicLinkIosIbi()  {
		AppConfig.FirebaseSettings firebaseSettings = AppUtils.getAppConfig().getFirebase();
		return firebaseSettings.getDynamicLinkIosIbi();
	}

	public static String getDynamicLinkIosIsi()  {
		AppConfig.FirebaseSettings firebaseSettings = AppUtils.getAppConfig().getFirebase();
		return firebaseSettings.getDynamicLinkIosIsi();
	}

	/**
	 * Section Images
	 */

	public static String getLogoUrl() {
		// Walks four levels of nested config without null checks; every link from images down to
		// the default logo must be present, or this throws.
		return AppUtils.getAppConfig().getImages().getLogo().getDefault().getUrl();
	}

	/**
	 * Section General Layout Fonts
	 */

	public static String getFont() {
		AppConfig.Layout layout = AppUtils.getAppConfig().getLayout();
		return layout.getFont();
	}

	// Section Colors

	public static int getBackgroundColor(Context context) {
		AppConfig.Layout layout = AppUtils.getAppConfig().getLayout();
		return layout.getBackgroundColorInt(context);
	}

	public static int getCartButtonColor(Context context) {
		AppConfig.Layout layout = AppUtils.getAppConfig().getLayout();
		return layout.getCartButtonColorInt(context);
	}

	public static int getMainColor(Context context) {
		AppConfig.Layout layout = AppUtils.getAppConfig().getLayout();
		return layout.getMainColorInt(context);
	}

	public static int getRatingBarStarColor(Context context) {
		AppConfig.Layout layout = AppUtils.getAppConfig().getLayout();
		return layout.getRatingBarStarColorInt(context);
	}

	public static int getSaleLabelColor(Context context) {
		AppConfig.Layout layout = AppUtils.getAppConfig().getLayout();
		return layout.getSaleLabelColorInt(context);
	}

	public static int getSortFilterColor(Context context) {
		AppConfig.Layout layout = AppUtils.getAppConfig().getLayout();
		return layout.getSortFilterColorInt(context);
	}

	public static int getRegularIconsColor(Context context) {
		AppConfig.Layout layout = AppUtils.getAppConfig().getLayout();
		return layout.getRegularIconsColorInt(context);
	}

	public static int getTabBarIconsInactiveColor(Context context) {
		AppConfig.Layout layout = AppUtils.getAppConfig().getLayout();
		return layout.getTabBarIconsInactiveColorInt(context);
	}

	public static int getTopBarColor(Context context) {
		AppConfig.Layout layout = AppUtils.getAppConfig().getLayout();
		return layout.getTopBarColorInt(context);
	}

	public static int getTopBarIconsColor(Context context) {
		AppConfig.Layout layout = AppUtils.getAppConfig().getLayout();
		return layout.getTopBarIconsColorInt(context);
	}

	public static int getTopBarTextColor(Context context) {
		AppConfig.Layout layout = AppUtils.getAppConfig().getLayout();
		return layout.getTopBarTextColorInt(context);
	}
	public static int getIconSet() {
		AppConfig.Layout layout = AppUtils.getAppConfig().getLayout();
		return layout.getIconSet();
	}

	public static AppConfig.Layout.TrayTheme getSystemTrayColor() {
		AppConfig.Layout layout = AppUtils.getAppConfig().getLayout();
		return layout.getSystemTrayColor();
	}

	/**
	 * Section Home Page
	 */

	public static AppConfig.ColorResolver.SearchType getSearchType(){
		AppConfig.HomepageSettings homepageSettings = AppUtils.getAppConfig().getHomePage();
		return homepageSettings.getSearchType();
	}

	public static AppConfig.HomepageSettings.RecentlyViewedStyle getRecentlyViewedStyle(){
		AppConfig.HomepageSettings homepageSettings = AppUtils.getAppConfig().getHomePage();
		return homepageSettings.getRecentlyViewedStyle();
	}

	public static AppConfig.HomepageSettings.ContentBlockStyle getHomeStyle1(){
		AppConfig.HomepageSettings homepageSettings = AppUtils.getAppConfig().getHomePage();
		return homepageSettings.getHome1();
	}

	public static AppConfig.HomepageSettings.ContentBlockStyle getHomeStyle2(){
		AppConfig.HomepageSettings homepageSettings = AppUtils.getAppConfig().getHomePage();
		return homepageSettings.getHome2();
	}

	public static AppConfig.HomepageSettings.ContentBlockStyle getHomeStyle3(){
		AppConfig.HomepageSettings homepageSettings = AppUtils.getAppConfig().getHomePage();
		return homepageSettings.getHome3();
	}

	/**
	 * NEWEST maps to the Home2 ratio and SEARCH_AND_CATEGORIES maps to the Home3 ratio. Every
	 * other section, including any new one, falls back to the Home1 ratio.
	 */
	public static String getHomeImageRatio(HomePage.HomeItem.HomeSection homeSection) {
		AppConfig.HomepageSettings homepageSettings = AppUtils.getAppConfig().getHomePage();

		switch(homeSection){
			case NEWEST:
				return homepageSettings.getImageRatioHome2Formatted();
			case SEARCH_AND_CATEGORIES:
				return homepageSettings.getImageRatioHome3Formatted();
			default:
				return homepageSettings.getImageRatioHome1Formatted();
		}
	}

	/**
	 * Section Navigation
	 */

	public static AppConfig.NavigationConfig.MenuStyle getMenuStyle() {
		AppConfig.NavigationConfig navigationConfig = AppUtils.getAppConfig().getNavigation();
		return navigationConfig.getMenu();
	}

	public static AppConfig.NavigationConfig.TopBarStyle getTopBarCategoryPageStyle() {
		AppConfig.NavigationConfig navigationConfig = AppUtils.getAppConfig().getNavigation();
		return navigationConfig.getTopBarCategoryPage();
	}

	public static AppConfig.NavigationConfig.TopBarStyle getTopBarHomeStyle() {
		AppConfig.NavigationConfig navigationConfig = AppUtils.getAppConfig().getNavigation();
		return navigationConfig.getTopBarHome();
	}

	public static AppConfig.NavigationConfig.TopBarStyle getTopBarProductPageStyle() {
		AppConfig.NavigationConfig navigationConfig = AppUtils.getAppConfig().getNavigation();
		return navigationConfig.getTopBarProductPage();
	}

	public static AppConfig.NavigationConfig.TabBarStyle getTabBarStyle() {
		AppConfig.NavigationConfig navigationConfig = AppUtils.getAppConfig().getNavigation();
		return navigationConfig.getTabBar();
	}

	public static AppConfig.NavigationConfig.TopBarStyle getTopBarStyle() {
		AppConfig.NavigationConfig navigationConfig = AppUtils.getAppConfig().getNavigation();
		return navigationConfig.getTopBar();
	}

	/**
	 * Section Shopping Cart
	 */

	public static AppConfig.CartPageConfig.CartPageLayout getCartPageLayout() {
		AppConfig.CartPageConfig cartPageConfig = AppUtils.getAppConfig().getCartPage();
		return cartPageConfig.getPageLayout();
	}

	public static AppConfig.CartPageConfig.CartStockLayout getCartStockLayout() {
		AppConfig.CartPageConfig cartPageConfig = AppUtils.getAppConfig().getCartPage();
		return cartPageConfig.getStockLayout();
	}

	public static double getCartMinimumOrderValue() {
		AppConfig.CartPageConfig cartPageConfig = AppUtils.getAppConfig().getCartPage();
		return cartPageConfig.getMinimumOrderValue();
	}

	/**
	 * Section Product Overviews
	 */

	public static boolean isOverviewShowSaleLabel(){
		AppConfig.OverviewPageConfig overviewPageConfig = AppUtils.getAppConfig().getOverviewPage();
		return overviewPageConfig.isShowSaleLabel();
	}

	public static boolean isOverviewShowStock(){
		AppConfig.OverviewPageConfig overviewPageConfig = AppUtils.getAppConfig().getOverviewPage();
		return overviewPageConfig.isShowStock();
	}

	public static boolean isOverviewShowReviews(){
		AppConfig.OverviewPageConfig overviewPageConfig = AppUtils.getAppConfig().getOverviewPage();
		return overviewPageConfig.isShowReviews();
	}

	public static AppConfig.OverviewPageConfig.AvailableView[] getOverviewAvailableViews(){
		AppConfig.OverviewPageConfig overviewPageConfig = AppUtils.getAppConfig().getOverviewPage();
		return overviewPageConfig.getAvailableViews();
	}

	public static AppConfig.OverviewPageConfig.SortFilter getOverviewSortFilter(){
		AppConfig.OverviewPageConfig overviewPageConfig = AppUtils.getAppConfig().getOverviewPage();
		return overviewPageConfig.getSortFilter();
	}

	/**
	 * Translates a configured overview view into the adapter's layout type. The two DUPLICATE
	 * cases keep their own adapter types even though they repeat another layout. A value with no
	 * case returns null, so a new AvailableView needs a case here. Passing null throws, because
	 * switching on a null enum reference throws.
	 */
	public static ProductOverviewAdapter.OverviewType getOverviewLayoutType(AppConfig.OverviewPageConfig.AvailableView policyType){
		switch(policyType){
			case OVERVIEW_IMAGELEFT_1: return ProductOverviewAdapter.OverviewType.OVERVIEW_IMAGELEFT_1;
			case OVERVIEW_IMAGELEFT_2: return ProductOverviewAdapter.OverviewType.OVERVIEW_IMAGELEFT_2;
			case OVERVIEW_IMAGELEFT_3: return ProductOverviewAdapter.OverviewType.OVERVIEW_IMAGELEFT_3;
			case PRODUCTCARD1: return ProductOverviewAdapter.OverviewType.OVERVIEW_1_ROW_1;
			case PRODUCTCARD2: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_1;
			case PRODUCTCARD3: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_2;
			case PRODUCTCARD4: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_3;
			case PRODUCTCARD5: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_4;
			case PRODUCTCARD6: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_5;
			case PRODUCTCARD7: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_6;
			case PRODUCTCARD8: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_7;
			case PRODUCTCARD9_DUPLICATE__PRODUCTCARD5: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_8_DUPLICATE_OF_OVERVIEW_2_ROW_4;
			case PRODUCTCARD10_DUPLICATE__PRODUCTCARD8: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_9_DUPLICATE_OF_OVERVIEW_2_ROW_7;
			case PRODUCTCARD11: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_10;
			case PRODUCTCARD_DRINKS: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_D1;
			case OVERVIEW_3_ROW_1: return ProductOverviewAdapter.OverviewType.OVERVIEW_3_ROW_1;
			case OVERVIEW_3_ROW_2: return ProductOverviewAdapter.OverviewType.OVERVIEW_3_ROW_2;
		}
		return null;
	}

	/**
	 * Section Category Page
	 */

	public static AppConfig.CategoryPageStyle.CategoryLayout getCategoryPageLayout() {
		AppConfig.CategoryPageStyle categoryPageStyle = AppUtils.getAppConfig().getCategoryPage();
		return categoryPageStyle.getPageLayout();
	}

	/**
	 * Section Product Page
	 */

	public static boolean isProductShowSaleLabel(){
		AppConfig.ProductPageStyle productPageStyle = AppUtils.getAppConfig().getProductPage();
		return productPageStyle.isShowSaleLabel();
	}

	public static boolean isProductShowStock(){
		AppConfig.ProductPageStyle productPageStyle = AppUtils.getAppConfig().getProductPage();
		return productPageStyle.isShowStock();
	}

	public static AppConfig.ColorResolver.ImageResizing getProductImageResizing(){
		AppConfig.ProductPageStyle productPageStyle = AppUtils.getAppConfig().getProductPage();
		return productPageStyle.getImageResizing();
	}

	public static String getProductImageRatio(){
		AppConfig.ProductPageStyle productPageStyle = AppUtils.getAppConfig().getProductPage();
		return productPageStyle.getImageRatioFormatted();
	}

	public static AppConfig.ProductPageStyle.ProductPageLayout getProductPageLayout() {
		AppConfig.ProductPageStyle productPageStyle = AppUtils.getAppConfig().getProductPage();
		return productPageStyle.getPageLayout();
	}

	public static AppConfig.ProductPageStyle.ProductStockLayout getProductStockLayout() {
		AppConfig.ProductPageStyle productPageStyle = AppUtils.getAppConfig().getProductPage();
		return productPageStyle.getStockLayout();
	}

	/**
	 * Section Order Page
	 */

	public static AppConfig.OrderPageConfig.OrderPageLayout getOrderPageLayout() {
		AppConfig.OrderPageConfig orderPageConfig = AppUtils.getAppConfig().getOrderPage();
		return orderPageConfig.getPageLayout();
	}

	/**
	 * Section Header Styles
	 */

	public static AppConfig.HeaderStyles.HeaderStyle getHomePageHeaderStyle() {
		AppConfig.HeaderStyles styles = AppUtils.getAppConfig().getHeaderStyles();
		// A header style is returned only when both the config section exists and the matching
		// flag from AppUtils.getFlags() is non-null. Otherwise null is returned, and callers must
		// handle that.
		if(styles.getHome() != null && AppUtils.getFlags().getHeaderStyleHomePageHeader() != null){
			return styles.getHome().getPageHeader();
		} else
			return null;
	}

	/**
	 * Same two-part gate as the home page header, using the footer flag.
	 */
	public static AppConfig.HeaderStyles.HeaderStyle getHomePageFooterStyle() {
		AppConfig.HeaderStyles styles = AppUtils.getAppConfig().getHeaderStyles();
		if(styles.getHome() != null && AppUtils.getFlags().getHeaderStyleHomePageFooter() != null){
			return styles.getHome().getPageFooter();
		} else
			return null;
	}

	/**
	 * The overview header is gated by the overview section and the overview page-header flag.
	 */
	public static AppConfig.HeaderStyles.HeaderStyle getOverviewHeaderStyle() {
		AppConfig.HeaderStyles styles = AppUtils.getAppConfig().getHeaderStyles();
		if(styles.getOverview() != null && AppUtils.getFlags().getHeaderStyleOverviewPageHeader() != null){
			return styles.getOverview().getPageHeader();
		} else
			return null;
	}

	/**
	 * The three home content headers each pair the home section with their own flag, Home1 to
	 * Home3.
	 */
	public static AppConfig.HeaderStyles.HeaderStyle getHomeHeaderStyle1() {
		AppConfig.HeaderStyles styles = AppUtils.getAppConfig().getHeaderStyles();
		if(styles.getHome() != null && AppUtils.getFlags().getHeaderStyleHomeHome1() != null){
			return styles.getHome().getHome1();
		} else
			return null;
	}

	public static AppConfig.HeaderStyles.HeaderStyle getHomeHeaderStyle2() {
		AppConfig.HeaderStyles styles = AppUtils.getAppConfig().getHeaderStyles();
		if(styles.getHome() != null && AppUtils.getFlags().getHeaderStyleHomeHome2() != null){
			return styles.getHome().getHome2();
		} else
			return null;
	}

	public static AppConfig.HeaderStyles.HeaderStyle getHomeHeaderStyle3() {
		AppConfig.HeaderStyles styles = AppUtils.getAppConfig().getHeaderStyles();
		if(styles.getHome() != null && AppUtils.getFlags().getHeaderStyleHomeHome3() != null){
			return styles.getHome().getHome3();
		} else
			return null;
	}

	/**
	 * The product header is gated by the product section and the product page-header flag.
	 */
	public static AppConfig.HeaderStyles.HeaderStyle getProductHeaderStyle() {
		AppConfig.HeaderStyles styles = AppUtils.getAppConfig().getHeaderStyles();
		if(styles.getProduct() != null && AppUtils.getFlags().getHeaderStyleProductPageHeader() != null){
			return styles.getProduct().getPageHeader();
		} else
			return null;
	}

	/**
	 * Section Functions
	 */

	public static Fragment createProductFragment(long productId) {
		// Builds the product page fragment chosen by the configured page layout and passes the
		// product id as the "productId" argument. An unknown layout returns null before any
		// arguments are set, so callers must check the result. A null layout throws in the switch.
		Fragment fragment;
		AppConfig.ProductPageStyle.ProductPageLayout pageLayout = AppSettings.getProductPageLayout();
		switch (pageLayout) {
			case PRODUCT_PAGE_1:
				fragment = new ProductPageFragment();
				break;
			case PRODUCT_PAGE_2:
				fragment = new ProductPageFragment2();
				break;
			case PRODUCT_PAGE_3:
				fragment = new ProductPageFragment3();
				break;
			case PRODUCT_PAGE_4:
				fragment = new ProductPageFragment4();
				break;
			case PRODUCT_PAGE_5:
				fragment = new ProductPageFragment5();
				break;
			case PRODUCT_PAGE_6:
				fragment = new ProductPageFragment6();
				break;
			case PRODUCT_PAGE_7:
				fragment = new ProductPageFragment7();
				break;
			case PRODUCT_PAGE_8:
				fragment = new ProductPageFragment8();
				break;
			case PRODUCT_PAGE_9:
				fragment = new ProductPageFragment9();
				break;
			case PRODUCT_FRAGMENT:
				fragment = new ProductFragment();
				break;
			case PRODUCT_FRAGMENT2:
				fragment = new ProductFragment2();
				break;
			case PRODUCT_FRAGMENT3:
				fragment = new ProductFragment3();
				break;
			case PRODUCT_FRAGMENT4:
				fragment = new ProductFragment4();
				break;
			case PRODUCT_FRAGMENT5:
				fragment = new ProductFragment5();
				break;
			case PRODUCT_FRAGMENT6:
				fragment = new ProductFragment6();
				break;
			case PRODUCT_FRAGMENT7:
				fragment = new ProductFragment7();
				break;
			default:
				return null;
		}
		// The argument key "productId" must match the key the product fragments read back.
		Bundle bundle = new Bundle();
		bundle.putLong("productId", productId);
		fragment.setArguments(bundle);
		return fragment;
	}
}
