/*
 * Static, read-only facade over the config object returned by AppUtils.getAppConfig(), grouped by
 * config section: general, Firebase links, images, layout colors, home page, navigation, cart,
 * overviews, category, product and order pages, and header styles. Each getter fetches the config
 * again on every call, and the class keeps no state of its own, so results follow whatever config
 * AppUtils holds at that moment. A few getters add rules on top of the raw values. Shopify shops
 * turn off the phone, mobile and corporate requirements, header styles also need a matching flag
 * from AppUtils.getFlags(), and enum values are mapped to adapter types or product page fragments.
 * The last block only re-exposes these getters under further names.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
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

import nl.galnenia.galnenia.R;

public class AppSettings {

	/**
	 * Section General
	 */

	public static String getCurrencyCode(){
		// The general section is dereferenced without a null check, so every general getter
		// expects the config to carry it. Only the currency inside it is allowed to be absent.
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();
		AppConfig.GeneralSettings.Currency currency = generalSettings.getCurrency();
		// A missing currency yields an empty string rather than null, so callers can concatenate
		// the code directly into text without checking it first.
		if(currency != null)
			return currency.getCode();
		else
			return "";
	}

	public static String getCurrencySymbol(){
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();
		AppConfig.GeneralSettings.Currency currency = generalSettings.getCurrency();
		// The symbol comes from getValue(), while getCurrencyCode() reads getCode() from the same
		// Currency object. Both fall back to an empty string when no currency is configured.
		if(currency != null)
			return currency.getValue();
		else
			return "";
	}

	public static String getWhatsapp(){
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();
		// Passed through as stored, with no null or empty handling in this class.
		return generalSettings.getWhatsapp();
	}

	public static boolean isAddCompanyNameToDeliveryAddress(){
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();
		return generalSettings.isAddCompanyNameToDeliveryAddress();
	}

	public static boolean isMobilePhoneNumberRequired(){
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();

		// getShopType() fetches the config a second time. For SHOPIFY the configured flag is
		// ignored and false is returned, so a Shopify shop never requires a mobile number,
		// whatever the general section says.
		if(AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.SHOPIFY){
			return false;
		} else {
			return generalSettings.isMobilePhoneNumberRequired();
		}
	}

	public static boolean isPhoneNumberRequired(){
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();

		// Same Shopify override as the mobile check. For SHOPIFY the result is false; for any
		// other shop type, including a null one (the == comparison does not throw), the configured
		// flag decides.
		if(AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.SHOPIFY){
			return false;
		} else {
			return generalSettings.isPhoneNumberRequired();
		}
	}

	public static boolean isCorporateAccount() {
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();

		// Corporate accounts are likewise forced off for SHOPIFY. For every other shop type the
		// configured flag is returned.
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
	 * Returned as the boxed Long that the general section supplies, so callers that unbox it must
	 * handle whatever that getter returns.
	 */
	public static Long getPageIdMessages() {
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();

		return generalSettings.getPageIdMessages();
	}

	public static int getRateBannerVisits() {
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();

		return generalSettings.getRateBannerVisits();
	}

	public static AppConfig.GeneralSettings.PhoneNumberFormat getPhoneNumberFormat() {
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();

		// For SHOPIFY the DEFAULT format is returned, so a configured phone number format only
		// takes effect for other shop types.
		if(AppSettings.getShopType() == AppConfig.GeneralSettings.ShopType.SHOPIFY){
			return AppConfig.GeneralSettings.PhoneNumberFormat.DEFAULT;
		} else {
			return generalSettings.getPhoneNumberFormat();
		}
	}

	public static AppConfig.GeneralSettings.ShopType getShopType()  {
		AppConfig.GeneralSettings generalSettings = AppUtils.getAppConfig().getGeneral();
		// Single source for the Shopify checks above. Because it re-reads the config each time,
		// those checks see a changed shop type on their next call.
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
		// The Firebase section is typed as DynamicLinkConfig. These three getters return its
		// strings unchanged.
		AppConfig.DynamicLinkConfig firebaseSettings = AppUtils.getAppConfig().getFirebase();
		return firebaseSettings.getDynamicLinkDomain();
	}

	public static String getDynamicLinkIosIbi()  {
		AppConfig.DynamicLinkConfig firebaseSettings = AppUtils.getAppConfig().getFirebase();
		return firebaseSettings.getDynamicLinkIosIbi();
	}

	public static String getDynamicLinkIosIsi()  {
		AppConfig.DynamicLinkConfig firebaseSettings = AppUtils.getAppConfig().getFirebase();
		return firebaseSettings.getDynamicLinkIosIsi();
	}

	/**
	 * Section Images
	 */

	public static String getLogoUrl() {
		// Walks images, logo, the default entry and its URL in one chain. Each step must be
		// non-null, since none of them is checked here.
		return AppUtils.getAppConfig().getImages().getLogo().getDefault().getUrl();
	}

	/**
	 * Section General Layout Fonts
	 */

	public static String getFont() {
		AppConfig.Style layout = AppUtils.getAppConfig().getLayout();
		return layout.getFont();
	}

	// Section Colors

	public static int getBackgroundColor(Context context) {
		// Each color is resolved by the layout section's matching *Int method using the Context
		// passed in; this class only forwards the Context and returns the int.
		AppConfig.Style layout = AppUtils.getAppConfig().getLayout();
		return layout.getBackgroundColorInt(context);
	}

	public static int getCartButtonColor(Context context) {
		AppConfig.Style layout = AppUtils.getAppConfig().getLayout();
		return layout.getCartButtonColorInt(context);
	}

	public static int getMainColor(Context context) {
		AppConfig.Style layout = AppUtils.getAppConfig().getLayout();
		return layout.getMainColorInt(context);
	}

	public static int getRatingBarStarColor(Context context) {
		AppConfig.Style layout = AppUtils.getAppConfig().getLayout();
		return layout.getRatingBarStarColorInt(context);
	}

	public static int getSaleLabelColor(Context context) {
		AppConfig.Style layout = AppUtils.getAppConfig().getLayout();
		return layout.getSaleLabelColorInt(context);
	}

	public static int getSortFilterColor(Context context) {
		AppConfig.Style layout = AppUtils.getAppConfig().getLayout();
		return layout.getSortFilterColorInt(context);
	}

	public static int getRegularIconsColor(Context context) {
		AppConfig.Style layout = AppUtils.getAppConfig().getLayout();
		return layout.getRegularIconsColorInt(context);
	}

	public static int getTabBarIconsInactiveColor(Context context) {
		AppConfig.Style layout = AppUtils.getAppConfig().getLayout();
		return layout.getTabBarIconsInactiveColorInt(context);
	}

	public static int getTopBarColor(Context context) {
		AppConfig.Style layout = AppUtils.getAppConfig().getLayout();
		return layout.getTopBarColorInt(context);
	}

	public static int getTopBarIconsColor(Context context) {
		AppConfig.Style layout = AppUtils.getAppConfig().getLayout();
		return layout.getTopBarIconsColorInt(context);
	}

	public static int getTopBarTextColor(Context context) {
		AppConfig.Style layout = AppUtils.getAppConfig().getLayout();
		return layout.getTopBarTextColorInt(context);
	}
	/**
	 * Unlike the color getters, the icon set needs no Context and comes back as a plain int from
	 * the layout section.
	 */
	public static int getIconSet() {
		AppConfig.Style layout = AppUtils.getAppConfig().getLayout();
		return layout.getIconSet();
	}

	/**
	 * The tray theme is returned as an enum, not as a resolved color, so callers decide how to
	 * apply it.
	 */
	public static AppConfig.Style.TrayTheme getSystemTrayColor() {
		AppConfig.Style layout = AppUtils.getAppConfig().getLayout();
		return layout.getSystemTrayColor();
	}

	/**
	 * Section Home Page
	 */

	public static AppConfig.ColorResolver.SearchType getSearchType(){
		// The search type enum is declared under ColorResolver in AppConfig but is stored on the
		// home page section.
		AppConfig.HomepageSettings homepageSettings = AppUtils.getAppConfig().getHomePage();
		return homepageSettings.getSearchType();
	}

	public static AppConfig.HomepageSettings.RecentlyViewedStyle getRecentlyViewedStyle(){
		AppConfig.HomepageSettings homepageSettings = AppUtils.getAppConfig().getHomePage();
		return homepageSettings.getRecentlyViewedStyle();
	}

	/**
	 * The three home content-block styles are read by position: getHomeStyle1, 2 and 3 return
	 * getHome1, 2 and 3 of the home page section.
	 */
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
	 * HOME_2 maps to the Home2 ratio and HOME_3 maps to the Home3 ratio. Every
	 * other section, including any new one, falls back to the Home1 ratio.
	 */
	public static String getHomeImageRatio(HomePage.HomeItem.HomeSection homeSection) {
		AppConfig.HomepageSettings homepageSettings = AppUtils.getAppConfig().getHomePage();

		// A null section throws NullPointerException at this switch. The formatted ratio strings
		// come straight from the home page settings, with no parsing here.
		switch(homeSection){
			case HOME_2:
				return homepageSettings.getImageRatioHome2Formatted();
			case HOME_3:
				return homepageSettings.getImageRatioHome3Formatted();
			default:
				return homepageSettings.getImageRatioHome1Formatted();
		}
	}

	/**
	 * Section Navigation
	 */

	public static AppConfig.NavigationConfig.MenuStyle getMenuStyle() {
		// Each navigation getter returns one enum-typed style from the navigation section. The
		// overview-page top bar is reached only through getTopBarListPage further down.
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
		// Returned as a double straight from the cart section, with no rounding or currency
		// conversion in this class.
		return cartPageConfig.getMinimumOrderValue();
	}

	/**
	 * Section Product Overviews
	 */

	public static boolean isOverviewShowSaleLabel(){
		// Overview-page flags are separate from the product-page flags further down, so
		// isOverviewShowSaleLabel and isProductShowSaleLabel can disagree.
		AppConfig.Settings overviewPageConfig = AppUtils.getAppConfig().getOverviewPage();
		return overviewPageConfig.isShowSaleLabel();
	}

	public static boolean isOverviewShowStock(){
		AppConfig.Settings overviewPageConfig = AppUtils.getAppConfig().getOverviewPage();
		return overviewPageConfig.isShowStock();
	}

	public static boolean isOverviewShowReviews(){
		AppConfig.Settings overviewPageConfig = AppUtils.getAppConfig().getOverviewPage();
		return overviewPageConfig.isShowReviews();
	}

	public static AppConfig.Settings.AvailableView[] getOverviewAvailableViews(){
		AppConfig.Settings overviewPageConfig = AppUtils.getAppConfig().getOverviewPage();
		// Each entry of the returned array can be turned into an adapter layout type with
		// getOverviewLayoutType.
		return overviewPageConfig.getAvailableViews();
	}

	public static AppConfig.Settings.SortFilter getOverviewSortFilter(){
		AppConfig.Settings overviewPageConfig = AppUtils.getAppConfig().getOverviewPage();
		return overviewPageConfig.getSortFilter();
	}

	public static ProductOverviewAdapter.OverviewType getOverviewLayoutType(AppConfig.Settings.AvailableView policyType){
		// Maps each AvailableView to the OverviewType of the same name; for example,
		// OVERVIEW_2_ROW_3 gives OverviewType.OVERVIEW_2_ROW_3. A null argument throws at the
		// switch.
		switch(policyType){
			case OVERVIEW_IMAGELEFT_1: return ProductOverviewAdapter.OverviewType.OVERVIEW_IMAGELEFT_1;
			case OVERVIEW_IMAGELEFT_2: return ProductOverviewAdapter.OverviewType.OVERVIEW_IMAGELEFT_2;
			case OVERVIEW_IMAGELEFT_3: return ProductOverviewAdapter.OverviewType.OVERVIEW_IMAGELEFT_3;
			case OVERVIEW_1_ROW_1: return ProductOverviewAdapter.OverviewType.OVERVIEW_1_ROW_1;
			case OVERVIEW_2_ROW_1: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_1;
			case OVERVIEW_2_ROW_2: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_2;
			case OVERVIEW_2_ROW_3: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_3;
			case OVERVIEW_2_ROW_4: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_4;
			case OVERVIEW_2_ROW_5: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_5;
			case OVERVIEW_2_ROW_6: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_6;
			case OVERVIEW_2_ROW_7: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_7;
			case OVERVIEW_2_ROW_8_DUPLICATE_OF_OVERVIEW_2_ROW_4: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_8_DUPLICATE_OF_OVERVIEW_2_ROW_4;
			case OVERVIEW_2_ROW_9_DUPLICATE_OF_OVERVIEW_2_ROW_7: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_9_DUPLICATE_OF_OVERVIEW_2_ROW_7;
			case OVERVIEW_2_ROW_10: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_10;
			case OVERVIEW_2_ROW_D1: return ProductOverviewAdapter.OverviewType.OVERVIEW_2_ROW_D1;
			case OVERVIEW_3_ROW_1: return ProductOverviewAdapter.OverviewType.OVERVIEW_3_ROW_1;
			case OVERVIEW_3_ROW_2: return ProductOverviewAdapter.OverviewType.OVERVIEW_3_ROW_2;
		}
		// Reached only for an AvailableView constant not listed above. Callers get null for such a
		// value and must handle it.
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
		// Product-page flags come from the product page section, independent of the overview flags
		// above.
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

	/**
	 * Formatted ratio string as supplied by the product page section, with no parsing or
	 * validation here.
	 */
	public static String getProductImageRatio(){
		AppConfig.ProductPageStyle productPageStyle = AppUtils.getAppConfig().getProductPage();
		return productPageStyle.getImageRatioFormatted();
	}

	public static AppConfig.ProductPageStyle.ProductPageLayout getProductPageLayout() {
		AppConfig.ProductPageStyle productPageStyle = AppUtils.getAppConfig().getProductPage();
		// This layout is the value that createProductFragment switches on to pick the fragment
		// class.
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
		// A header style needs two things: the page's entry in the header-styles section and a
		// non-null flag from AppUtils.getFlags(). Only the flag's presence is tested, not its
		// value. For example, if getHome() is set but getHeaderStyleHomePageHeader() is null, the
		// result is null even though a page header is configured.
		if(styles.getHome() != null && AppUtils.getFlags().getHeaderStyleHomePageHeader() != null){
			return styles.getHome().getPageHeader();
		} else
			return null;
	}

	public static AppConfig.HeaderStyles.HeaderStyle getHomePageFooterStyle() {
		AppConfig.HeaderStyles styles = AppUtils.getAppConfig().getHeaderStyles();
		// The footer has its own flag, so the home header and footer can be switched on
		// independently, even though both read the same home entry.
		if(styles.getHome() != null && AppUtils.getFlags().getHeaderStyleHomePageFooter() != null){
			return styles.getHome().getPageFooter();
		} else
			return null;
	}

	public static AppConfig.HeaderStyles.HeaderStyle getOverviewHeaderStyle() {
		AppConfig.HeaderStyles styles = AppUtils.getAppConfig().getHeaderStyles();
		// The overview page header is gated by its own overview entry and flag, under the same two
		// conditions.
		if(styles.getOverview() != null && AppUtils.getFlags().getHeaderStyleOverviewPageHeader() != null){
			return styles.getOverview().getPageHeader();
		} else
			return null;
	}

	public static AppConfig.HeaderStyles.HeaderStyle getHomeHeaderStyle1() {
		AppConfig.HeaderStyles styles = AppUtils.getAppConfig().getHeaderStyles();
		// Home1 to Home3 each check a separate flag against the same home entry, so any one block
		// can lose its header while the others keep theirs.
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

	public static AppConfig.HeaderStyles.HeaderStyle getProductHeaderStyle() {
		AppConfig.HeaderStyles styles = AppUtils.getAppConfig().getHeaderStyles();
		// Product header style, also returned by five alias names at the end of the class.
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
		// Each page layout is served by the class that inflates the matching fragment_productpage
		// layout (product_page_1 is ProductPageFragment8, which inflates fragment_productpage_1).
		Fragment fragment;
		// The layout is re-read from the config on every call, so a changed layout takes effect
		// for the next fragment created.
		AppConfig.ProductPageStyle.ProductPageLayout pageLayout = AppSettings.getProductPageLayout();
		switch (pageLayout) {
			case PRODUCT_PAGE_1:
				fragment = new ProductPageFragment8();
				break;
			case PRODUCT_PAGE_2:
				fragment = new ProductPageFragment9();
				break;
			case PRODUCT_PAGE_3:
				fragment = new ProductPageFragment();
				break;
			case PRODUCT_PAGE_4:
				fragment = new ProductFragment();
				break;
			case PRODUCT_PAGE_5:
				fragment = new ProductPageFragment2();
				break;
			case PRODUCT_PAGE_6:
				fragment = new ProductPageFragment4();
				break;
			case PRODUCT_PAGE_7:
				fragment = new ProductFragment2();
				break;
			case PRODUCT_PAGE_8:
				fragment = new ProductPageFragment6();
				break;
			case PRODUCT_PAGE_9:
				fragment = new ProductFragment4();
				break;
			case PRODUCT_PAGE_10:
				fragment = new ProductPageFragment3();
				break;
			case PRODUCT_PAGE_11:
				fragment = new ProductPageFragment5();
				break;
			case PRODUCT_PAGE_12:
				fragment = new ProductFragment3();
				break;
			case PRODUCT_PAGE_13:
				fragment = new ProductFragment5();
				break;
			case PRODUCT_PAGE_14:
				fragment = new ProductFragment7();
				break;
			case PRODUCT_PAGE_15:
				fragment = new ProductPageFragment7();
				break;
			case PRODUCT_PAGE_D1:
				fragment = new ProductFragment6();
				break;
			default:
				return null;
		}
		// Only reached after a concrete fragment was chosen, so every non-null result has its
		// arguments set; the default branch leaves none.
		Bundle bundle = new Bundle();
		bundle.putLong("productId", productId);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Second entry point with identical behavior, including the null result for an unknown layout.
	 */
	public static Fragment newProductFragment(long productId) { return createProductFragment(productId); }

	/**
	 * Names the callers use for the settings above
	 */

	public static AppConfig.GeneralSettings.ShopType getShopType2() { return getShopType(); }
	/**
	 * From here on, each name returns exactly what the getter it calls returns, with no extra
	 * logic. The Shopify overrides, header-flag rules and null results above therefore apply to
	 * these names too.
	 */
	public static boolean isShowDropdownForSingleVariant2() { return isShowDropdownForSingleVariant(); }
	/**
	 * isAutoSelectDisabled and the three preselection names below all read the single-variant
	 * dropdown flag, so they always agree with isShowDropdownForSingleVariant.
	 */
	public static boolean isAutoSelectDisabled() { return isShowDropdownForSingleVariant(); }
	public static boolean isVariantPreselectionDisabled() { return isShowDropdownForSingleVariant(); }
	public static boolean isVariantPreselectDisabled() { return isShowDropdownForSingleVariant(); }
	public static boolean isOptionPreselectionDisabled() { return isShowDropdownForSingleVariant(); }
	public static boolean isAddCompanyNameToDeliveryAddress2() { return isAddCompanyNameToDeliveryAddress(); }
	/**
	 * isCompanyNameEnabled reports the flag for adding the company name to the delivery address.
	 */
	public static boolean isCompanyNameEnabled() { return isAddCompanyNameToDeliveryAddress(); }
	public static Long getPageIdMessages2() { return getPageIdMessages(); }
	public static boolean isShowMessagesPage2() { return isShowMessagesPage(); }
	public static int getRateBannerVisits2() { return getRateBannerVisits(); }
	/**
	 * getRateBannerOrdersCount returns the same number as getRateBannerVisits.
	 */
	public static int getRateBannerOrdersCount() { return getRateBannerVisits(); }
	/**
	 * These return the required flags, so both are false for a Shopify shop.
	 */
	public static boolean isPhoneNumberEnabled() { return isPhoneNumberRequired(); }
	public static boolean isMobilePhoneNumberEnabled() { return isMobilePhoneNumberRequired(); }
	public static String getCurrency() { return getCurrencyCode(); }
	public static String getWhatsappNumber() { return getWhatsapp(); }
	/**
	 * getReleaseStatus returns the configured UpdateWarning value unchanged.
	 */
	public static AppConfig.GeneralSettings.UpdateWarning getReleaseStatus() { return getUpdateWarning(); }
	public static String getDynamicLinkDomain2() { return getDynamicLinkDomain(); }
	/**
	 * getFdlDomain returns the dynamic link domain.
	 */
	public static String getFdlDomain() { return getDynamicLinkDomain(); }
	public static String getDynamicLinkIosIbi2() { return getDynamicLinkIosIbi(); }
	/**
	 * getIosBundleId returns the ibi value. getIosAppStoreId and getAppStoreId below both return
	 * the isi value.
	 */
	public static String getIosBundleId() { return getDynamicLinkIosIbi(); }
	public static String getDynamicLinkIosIsi2() { return getDynamicLinkIosIsi(); }
	public static String getIosAppStoreId() { return getDynamicLinkIosIsi(); }
	public static String getAppStoreId() { return getDynamicLinkIosIsi(); }
	public static String getFont2() { return getFont(); }
	/**
	 * Five color names resolve to the main color, so changing the main color changes the accent,
	 * primary, indicator, page indicator and active icon colors together.
	 */
	public static int getAccentColor(Context context) { return getMainColor(context); }
	public static int getPrimaryColor(Context context) { return getMainColor(context); }
	public static int getIndicatorColor(Context context) { return getMainColor(context); }
	public static int getPageIndicatorColor(Context context) { return getMainColor(context); }
	public static int getActiveIconColor(Context context) { return getMainColor(context); }
	public static int getSaleBadgeColor(Context context) { return getSaleLabelColor(context); }
	/**
	 * getBorderColor shares the sale label color with getSaleBadgeColor.
	 */
	public static int getBorderColor(Context context) { return getSaleLabelColor(context); }
	/**
	 * Both icon color names return the inactive tab bar icon color.
	 */
	public static int getIconColor(Context context) { return getTabBarIconsInactiveColor(context); }
	public static int getTabBarIconsColor(Context context) { return getTabBarIconsInactiveColor(context); }
	public static int getRatingCountColor(Context context) { return getRatingBarStarColor(context); }
	public static int getSortFilterBackgroundColor(Context context) { return getSortFilterColor(context); }
	/**
	 * The only getter in this block that ignores the config. It reads a fixed color resource
	 * through ContextCompat, so it does not change with the layout section.
	 */
	public static int getImageBackgroundColor(Context context) { return ContextCompat.getColor(context, R.color.productImagePreviewBackground); }
	public static int getIconSet2() { return getIconSet(); }
	public static int getIconStyle() { return getIconSet(); }
	public static AppConfig.Style.TrayTheme getSystemTrayColor2() { return getSystemTrayColor(); }
	/**
	 * getStatusBarType returns the tray theme enum, the same as getSystemTrayColor.
	 */
	public static AppConfig.Style.TrayTheme getStatusBarType() { return getSystemTrayColor(); }
	public static AppConfig.ColorResolver.SearchType getSearchType2() { return getSearchType(); }
	public static AppConfig.HomepageSettings.RecentlyViewedStyle getRecentlyViewedStyle2() { return getRecentlyViewedStyle(); }
	public static AppConfig.NavigationConfig.MenuStyle getMenuType() { return getMenuStyle(); }
	public static AppConfig.NavigationConfig.TabBarStyle getTabBarType() { return getTabBarStyle(); }
	public static AppConfig.NavigationConfig.TopBarStyle getTopBarHomePage() { return getTopBarHomeStyle(); }
	public static AppConfig.NavigationConfig.TopBarStyle getTopBarCategoryPage() { return getTopBarCategoryPageStyle(); }
	public static AppConfig.NavigationConfig.TopBarStyle getTopBarProductPage() { return getTopBarProductPageStyle(); }
	/**
	 * getToolbarStyle returns the product page top bar, not the general top bar from
	 * getTopBarStyle().
	 */
	public static AppConfig.NavigationConfig.TopBarStyle getToolbarStyle() { return getTopBarProductPageStyle(); }
	/**
	 * Reads the overview-page top bar straight from the navigation section.
	 */
	public static AppConfig.NavigationConfig.TopBarStyle getTopBarListPage() { return AppUtils.getAppConfig().getNavigation().getTopBarOverviewPage(); }
	/**
	 * The sale badge follows the product page flag, while the stock indicator and rating names
	 * follow the overview page flags.
	 */
	public static boolean isSaleBadgeEnabled() { return isProductShowSaleLabel(); }
	public static boolean isStockIndicatorEnabled() { return isOverviewShowStock(); }
	public static boolean isRatingEnabled() { return isOverviewShowReviews(); }
	/**
	 * The five stock label names all read the product page stock flag.
	 */
	public static boolean isStockLabelEnabled() { return isProductShowStock(); }
	public static boolean isStockStatusVisible() { return isProductShowStock(); }
	public static boolean isShowInStockLabel() { return isProductShowStock(); }
	public static boolean isInStockLabelEnabled() { return isProductShowStock(); }
	public static boolean isProductShowStockLabel() { return isProductShowStock(); }
	public static AppConfig.Settings.AvailableView[] getPreviewTypes() { return getOverviewAvailableViews(); }
	/**
	 * Inherits the null result for unlisted views from getOverviewLayoutType.
	 */
	public static ProductOverviewAdapter.OverviewType getPreviewType(AppConfig.Settings.AvailableView policyType) { return getOverviewLayoutType(policyType); }
	public static AppConfig.CategoryPageStyle.CategoryLayout getCategoryLayout() { return getCategoryPageLayout(); }
	public static AppConfig.CategoryPageStyle.CategoryLayout getCategoryPageType() { return getCategoryPageLayout(); }
	/**
	 * All five header names return the product page header, so they are null under the same two
	 * conditions as getProductHeaderStyle.
	 */
	public static AppConfig.HeaderStyles.HeaderStyle getProductPageHeader() { return getProductHeaderStyle(); }
	public static AppConfig.HeaderStyles.HeaderStyle getProductPageHeaders() { return getProductHeaderStyle(); }
	public static AppConfig.HeaderStyles.HeaderStyle getPageHeader() { return getProductHeaderStyle(); }
	public static AppConfig.HeaderStyles.HeaderStyle getPageHeaderType() { return getProductHeaderStyle(); }
	public static AppConfig.HeaderStyles.HeaderStyle getHeaderStyleProductPageHeader() { return getProductHeaderStyle(); }
	public static String getProductPageImageRatio() { return getProductImageRatio(); }
	public static AppConfig.ColorResolver.ImageResizing getImageDisplayMode() { return getProductImageResizing(); }
	public static AppConfig.ProductPageStyle.ProductStockLayout getStockQuantityMode() { return getProductStockLayout(); }
	public static AppConfig.ProductPageStyle.ProductStockLayout getStockInfoMode() { return getProductStockLayout(); }
	/**
	 * The card and cell style names return the product image resizing mode. The card options and
	 * cell layout names below return the product image ratio string.
	 */
	public static AppConfig.ColorResolver.ImageResizing getProductCardStyle() { return getProductImageResizing(); }
	public static AppConfig.ColorResolver.ImageResizing getProductCellStyle() { return getProductImageResizing(); }
	public static String getProductCardOptions() { return getProductImageRatio(); }
	public static String getProductCellLayout() { return getProductImageRatio(); }
}
