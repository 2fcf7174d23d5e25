package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import common.util.Strings;

/**
 * Root config that bundles the page and navigation sections below. Each section keeps the raw
 * strings from the JSON and turns them into enums or numbers in its getters, falling back to the
 * defaults declared here. A missing or unknown value therefore never fails; it just yields the
 * default.
 */
public class AppConfig implements Parcelable, Serializable {

    /**
     * These defaults are what every getter returns for a null, blank or unrecognised value.
     * Changing one changes how any config without that key is shown.
     */
    public static final WishlistPageConfig.WishlistPageLayout DEFAULT_WISHLISTPAGE_LAYOUT = WishlistPageConfig.WishlistPageLayout.WISHLISTPAGE_1;
    public static final float[] DEFAULT_WISHLISTPAGE_IMAGERATIO = {1.0F, 1.0F};
    public static final ColorResolver.ImageResizing DEFAULT_WISHLISTPAGE_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final CartPageConfig.CartPageLayout DEFAULT_CARTPAGE_LAYOUT = CartPageConfig.CartPageLayout.CARTPAGE_1;
    public static final float[] DEFAULT_CARTPAGE_IMAGERATIO = {1.0F, 1.0F};
    public static final ColorResolver.ImageResizing DEFAULT_CARTPAGE_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final CartPageConfig.CartStockLayout DEFAULT_CARTPAGE_STOCK_LAYOUT = CartPageConfig.CartStockLayout.CART_STOCK_1;
    public static final OrderPageConfig.OrderPageLayout DEFAULT_ORDERPAGE_LAYOUT = OrderPageConfig.OrderPageLayout.ORDERPAGE_1;
    public static final ConfirmationPageConfig.ConfirmationPageLayout DEFAULT_CONFIRMATIONPAGE_LAYOUT = ConfirmationPageConfig.ConfirmationPageLayout.CONFIRMATIONPAGE_1;
    public static final NavigationConfig.MenuStyle DEFAULT_NAVIGATION_MENU = NavigationConfig.MenuStyle.MENU_1;
    public static final NavigationConfig.TabBarStyle DEFAULT_NAVIGATION_TABBAR = NavigationConfig.TabBarStyle.TABBAR_1;
    public static final NavigationConfig.TopBarStyle DEFAULT_NAVIGATION_TOPBAR = NavigationConfig.TopBarStyle.TOPBAR_1;
    // page-specific top bars fall back, step by step, to the general top bar default
    public static final NavigationConfig.TopBarStyle DEFAULT_NAVIGATION_TOPBAR_HOME = DEFAULT_NAVIGATION_TOPBAR;
    /**
     * Because each page default points at the one before it, changing DEFAULT_NAVIGATION_TOPBAR
     * also moves the home, category, overview and product defaults. Pointing one of these at its
     * own constant breaks only that link in the chain.
     */
    public static final NavigationConfig.TopBarStyle DEFAULT_NAVIGATION_TOPBAR_CATEGORYPAGE = DEFAULT_NAVIGATION_TOPBAR_HOME;
    public static final NavigationConfig.TopBarStyle DEFAULT_NAVIGATION_TOPBAR_OVERVIEWPAGE = DEFAULT_NAVIGATION_TOPBAR_CATEGORYPAGE;
    public static final NavigationConfig.TopBarStyle DEFAULT_NAVIGATION_TOPBAR_PRODUCTPAGE = DEFAULT_NAVIGATION_TOPBAR_OVERVIEWPAGE;

    public static final Parcelable.Creator<AppConfig> CREATOR = new Parcelable.Creator<AppConfig>() {

        @Override
        public AppConfig createFromParcel(Parcel parcel) {
            return new AppConfig(parcel);
        }

        @Override
        public AppConfig[] newArray(int num) {
            return new AppConfig[num];
        }
    };

    /**
     * Wishlist page settings. All fields stay raw strings, so the Parcel and Serializable forms
     * carry exactly what was received, and parsing happens again on every getter call.
     */
    public static class WishlistPageConfig implements Parcelable, Serializable {

        @SerializedName("pagelayout")
        public String pageLayout;
        /**
         * The match ignores surrounding whitespace and letter case, so " Wishlist_2 " resolves to
         * WISHLISTPAGE_2. Any string that matches no constant gives the default rather than null.
         */
        public WishlistPageLayout getPageLayout() {
            if (pageLayout == null || pageLayout.trim().isEmpty()) {
                return DEFAULT_WISHLISTPAGE_LAYOUT;
            }
            for (WishlistPageLayout wishlistPageLayout : WishlistPageLayout.values()) {
                if (pageLayout.trim().equalsIgnoreCase(wishlistPageLayout.value())) {
                    return wishlistPageLayout;
                }
            }
            return DEFAULT_WISHLISTPAGE_LAYOUT;
        }

        @SerializedName("imageratio")
        public String imageRatio;
        /**
         * The ratio is parsed from the raw string on each call. The default array is a shared
         * static instance, so callers should not modify what they get back.
         */
        public float[] getImageRatio() { return ColorResolver.getImageRatio(imageRatio, DEFAULT_WISHLISTPAGE_IMAGERATIO); }
        public String getImageRatioFormatted() { return ColorResolver.getImageRatioFormatted(imageRatio, DEFAULT_WISHLISTPAGE_IMAGERATIO); }

        @SerializedName("imageresizing")
        public String imageResizing;
        public ColorResolver.ImageResizing getImageResizing() {
            return ColorResolver.getImageResizing(imageResizing, DEFAULT_WISHLISTPAGE_IMAGERESIZING);
        }

        /**
         * The strings passed to the constants are the values expected in the config. The constant
         * names can be renamed freely, but changing a string stops existing configs from matching
         * it.
         */
        public enum WishlistPageLayout {
            WISHLISTPAGE_1("wishlist_1"),
            WISHLISTPAGE_2("wishlist_2");
            public String value;
            WishlistPageLayout(String value) {
                this.value = value;
            }
            public String value() {
                return value;
            }
        }

        public static final Parcelable.Creator<WishlistPageConfig> CREATOR = new Parcelable.Creator<WishlistPageConfig>() {

            @Override
            public WishlistPageConfig createFromParcel(Parcel parcel) {
                return new WishlistPageConfig(parcel);
            }

            @Override
            public WishlistPageConfig[] newArray(int num) {
                return new WishlistPageConfig[num];
            }
        };

        public WishlistPageConfig() {}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(pageLayout);
            parcel.writeString(imageRatio);
            parcel.writeString(imageResizing);
        }

        public WishlistPageConfig(Parcel parcel) {
            pageLayout = parcel.readString();
            imageRatio = parcel.readString();
            imageResizing = parcel.readString();
        }
    }

    /**
     * Cart page settings. They are parcelled the same way as the other sections, with five
     * positional string fields.
     */
    public static class CartPageConfig implements Parcelable, Serializable {

        @SerializedName("pagelayout")
        public String pageLayout;
        public CartPageLayout getPageLayout() {
            if (pageLayout == null || pageLayout.trim().isEmpty()) {
                return DEFAULT_CARTPAGE_LAYOUT;
            }
            for (CartPageLayout cartPageLayout : CartPageLayout.values()) {
                if (pageLayout.trim().equalsIgnoreCase(cartPageLayout.value())) {
                    return cartPageLayout;
                }
            }
            return DEFAULT_CARTPAGE_LAYOUT;
        }

        @SerializedName("imageratio")
        public String imageRatio;
        public float[] getImageRatio() { return ColorResolver.getImageRatio(imageRatio, DEFAULT_CARTPAGE_IMAGERATIO); }
        public String getImageRatioFormatted() { return ColorResolver.getImageRatioFormatted(imageRatio, DEFAULT_CARTPAGE_IMAGERATIO); }

        @SerializedName("stocklayout")
        public String stockLayout;
        /**
         * Stock layout matches against type() rather than value(). Otherwise it follows the same
         * trim, ignore-case and fallback rule as the page layout.
         */
        public CartStockLayout getStockLayout() {
            if (stockLayout == null || stockLayout.trim().isEmpty()) {
                return DEFAULT_CARTPAGE_STOCK_LAYOUT;
            }
            for (CartStockLayout cartStockLayout : CartStockLayout.values()) {
                if (stockLayout.trim().equalsIgnoreCase(cartStockLayout.type())) {
                    return cartStockLayout;
                }
            }
            return DEFAULT_CARTPAGE_STOCK_LAYOUT;
        }

        @SerializedName("imageresizing")
        public String imageResizing;
        public ColorResolver.ImageResizing getImageResizing() {
            return ColorResolver.getImageResizing(imageResizing, DEFAULT_CARTPAGE_IMAGERESIZING);
        }

        @SerializedName("minimumordervalue")
        public String minimumOrderValue;
        /**
         * Returns 0 when no minimum is configured. A value that still fails to parse after cleanup
         * also yields 0, after it is logged, so callers cannot tell "none" apart from
         * "unreadable".
         */
        public double getMinimumOrderValue() {
            if (minimumOrderValue == null || minimumOrderValue.trim().isEmpty()) {
                return 0;
            }
            // 1. remove all whitespace
            // 2. replace ',' decimal seperator with '.'
            String cleanedMinimumOrderValue = minimumOrderValue.replaceAll("\\s+",
                    "").replace(",", ".");
            // Both the default and the catch fall through to this 0.0. A parse failure therefore
            // never propagates out of the getter.
            Double amount = 0.0;
            try {
                // For example, "1 234,50" becomes "1234.50", which parses to 1234.5. A comma used
                // as a thousands separator, as in "1,234.50", becomes "1.234.50". That string does
                // not parse, so the result is 0.
                amount = Double.parseDouble(cleanedMinimumOrderValue.trim());
            } catch (NullPointerException | NumberFormatException e) {
                Strings.logException(e);
            }
            return amount;
        }

        /**
         * The config strings are "cart_1" through "cart_7". Adding a layout needs a new constant
         * here before configs can select it.
         */
        public enum CartPageLayout {
            CARTPAGE_1("cart_1"),
            CARTPAGE_2("cart_2"),
            CARTPAGE_3("cart_3"),
            CARTPAGE_4("cart_4"),
            CARTPAGE_5("cart_5"),
            CARTPAGE_6("cart_6"),
            CARTPAGE_7("cart_7");
            public String value;
            CartPageLayout(String value) {
                this.value = value;
            }
            public String value() {
                return value;
            }
        }

        public enum CartStockLayout {
            CART_STOCK_1("cart_stock_1"),
            CART_STOCK_2("cart_stock_2"),
            CART_STOCK_3("cart_stock_3"),
            CART_STOCK_4("cart_stock_4");
            public String type;
            CartStockLayout(String type) {
                this.type = type;
            }
            public String type() {
                return type;
            }
        }

        public static final Parcelable.Creator<CartPageConfig> CREATOR = new Parcelable.Creator<CartPageConfig>() {

            @Override
            public CartPageConfig createFromParcel(Parcel parcel) {
                return new CartPageConfig(parcel);
            }

            @Override
            public CartPageConfig[] newArray(int num) {
                return new CartPageConfig[num];
            }
        };

        public CartPageConfig() {}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(pageLayout);
            parcel.writeString(imageRatio);
            parcel.writeString(stockLayout);
            parcel.writeString(imageResizing);
            parcel.writeString(minimumOrderValue);
        }

        public CartPageConfig(Parcel parcel) {
            pageLayout = parcel.readString();
            imageRatio = parcel.readString();
            stockLayout = parcel.readString();
            imageResizing = parcel.readString();
            minimumOrderValue = parcel.readString();
        }
    }

    /**
     * Order page settings, which hold only the page layout.
     */
    public static class OrderPageConfig implements Parcelable, Serializable {

        @SerializedName("pagelayout")
        public String pageLayout;
        public OrderPageLayout getPageLayout() {
            if (pageLayout == null || pageLayout.trim().isEmpty()) {
                return DEFAULT_ORDERPAGE_LAYOUT;
            }
            for (OrderPageLayout orderPageLayout : OrderPageLayout.values()) {
                if (pageLayout.trim().equalsIgnoreCase(orderPageLayout.value())) {
                    return orderPageLayout;
                }
            }
            return DEFAULT_ORDERPAGE_LAYOUT;
        }

        public enum OrderPageLayout {
            ORDERPAGE_1("orderpage_1"),
            ORDERPAGE_2("orderpage_2"),
            ORDERPAGE_3("orderpage_3");
            public String value;
            OrderPageLayout(String value) {
                this.value = value;
            }
            public String value() {
                return value;
            }
        }

        public static final Parcelable.Creator<OrderPageConfig> CREATOR = new Parcelable.Creator<OrderPageConfig>() {

            @Override
            public OrderPageConfig createFromParcel(Parcel parcel) {
                return new OrderPageConfig(parcel);
            }

            @Override
            public OrderPageConfig[] newArray(int num) {
                return new OrderPageConfig[num];
            }
        };

        public OrderPageConfig() {}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // This is the single parcelled field. If a field is added, it must be written here and
            // read in the constructor in the same position.
            parcel.writeString(pageLayout);
        }

        public OrderPageConfig(Parcel parcel) {
            pageLayout = parcel.readString();
        }
    }

    /**
     * Confirmation page settings, which hold only the page layout.
     */
    public static class ConfirmationPageConfig implements Parcelable, Serializable {

        @SerializedName("pagelayout")
        public String pageLayout;
        public ConfirmationPageLayout getPageLayout() {
            if (pageLayout == null || pageLayout.trim().isEmpty()) {
                return DEFAULT_CONFIRMATIONPAGE_LAYOUT;
            }
            for (ConfirmationPageLayout confirmationPageLayout : ConfirmationPageLayout.values()) {
                if (pageLayout.trim().equalsIgnoreCase(confirmationPageLayout.value())) {
                    return confirmationPageLayout;
                }
            }
            return DEFAULT_CONFIRMATIONPAGE_LAYOUT;
        }

        public enum ConfirmationPageLayout {
            CONFIRMATIONPAGE_1("confirmationpage_1"),
            CONFIRMATIONPAGE_2("confirmationpage_2");
            public String value;
            ConfirmationPageLayout(String value) {
                this.value = value;
            }
            public String value() {
                return value;
            }
        }

        public static final Parcelable.Creator<ConfirmationPageConfig> CREATOR = new Parcelable.Creator<ConfirmationPageConfig>() {

            @Override
            public ConfirmationPageConfig createFromParcel(Parcel parcel) {
                return new ConfirmationPageConfig(parcel);
            }

            @Override
            public ConfirmationPageConfig[] newArray(int num) {
                return new ConfirmationPageConfig[num];
            }
        };

        public ConfirmationPageConfig() {}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // This is the single parcelled field and must stay in step with the Parcel
            // constructor.
            parcel.writeString(pageLayout);
        }

        public ConfirmationPageConfig(Parcel parcel) {
            pageLayout = parcel.readString();
        }
    }

    /**
     * Navigation styles for the menu, tab bar and top bars. Each page-specific top bar is resolved
     * on its own. A blank page value does not read the general topBar field; it falls back to the
     * matching static default.
     */
    public static class NavigationConfig implements Parcelable, Serializable {

        public String menu;
        public MenuStyle getMenu() {
            if (menu == null || menu.trim().isEmpty()) {
                return DEFAULT_NAVIGATION_MENU;
            }
            for (MenuStyle menuStyle : MenuStyle.values()) {
                if (menu.trim().equalsIgnoreCase(menuStyle.getStyle())) {
                    return menuStyle;
                }
            }
            return DEFAULT_NAVIGATION_MENU;
        }

        @SerializedName("tabbar")
        public String tabBar;
        public TabBarStyle getTabBar() {
            if (tabBar == null || tabBar.trim().isEmpty()) {
                return DEFAULT_NAVIGATION_TABBAR;
            }
            for (TabBarStyle tabBarStyle : TabBarStyle.values()) {
                if (tabBar.trim().equalsIgnoreCase(tabBarStyle.getStyle())) {
                    return tabBarStyle;
                }
            }
            return DEFAULT_NAVIGATION_TABBAR;
        }

        @SerializedName("topbar")
        public String topBar;
        public TopBarStyle getTopBar() {
            if (topBar == null || topBar.trim().isEmpty()) {
                return DEFAULT_NAVIGATION_TOPBAR;
            }
            for (TopBarStyle topBarStyle : TopBarStyle.values()) {
                if (topBar.trim().equalsIgnoreCase(topBarStyle.getStyle())) {
                    return topBarStyle;
                }
            }
            return DEFAULT_NAVIGATION_TOPBAR;
        }

        @SerializedName("topbar_home")
        public String topBarHome;
        /**
         * An unrecognised home value gives DEFAULT_NAVIGATION_TOPBAR_HOME. It does not give
         * whatever getTopBar() resolves for this config.
         */
        public TopBarStyle getTopBarHome() {
            if (topBarHome == null || topBarHome.trim().isEmpty()) {
                return DEFAULT_NAVIGATION_TOPBAR_HOME;
            }
            for (TopBarStyle topBarStyle : TopBarStyle.values()) {
                if (topBarHome.trim().equalsIgnoreCase(topBarStyle.getStyle())) {
                    return topBarStyle;
                }
            }
            return DEFAULT_NAVIGATION_TOPBAR_HOME;
        }

        @SerializedName("topbar_categorypage")
        public String topBarCategoryPage;
        public TopBarStyle getTopBarCategoryPage() {
            if (topBarCategoryPage == null || topBarCategoryPage.trim().isEmpty()) {
                return DEFAULT_NAVIGATION_TOPBAR_CATEGORYPAGE;
            }
            for (TopBarStyle topBarStyle : TopBarStyle.values()) {
                if (topBarCategoryPage.trim().equalsIgnoreCase(topBarStyle.getStyle())) {
                    return topBarStyle;
                }
            }
            return DEFAULT_NAVIGATION_TOPBAR_CATEGORYPAGE;
        }

        @SerializedName("topbar_overviewpage")
        public String topBarOverviewPage;
        public TopBarStyle getTopBarOverviewPage() {
            if (topBarOverviewPage == null || topBarOverviewPage.trim().isEmpty()) {
                return DEFAULT_NAVIGATION_TOPBAR_OVERVIEWPAGE;
            }
            for (TopBarStyle topBarStyle : TopBarStyle.values()) {
                if (topBarOverviewPage.trim().equalsIgnoreCase(topBarStyle.getStyle())) {
                    return topBarStyle;
                }
            }
            return DEFAULT_NAVIGATION_TOPBAR_OVERVIEWPAGE;
        }

        @SerializedName("topbar_productpage")
        public String topBarProductPage;
        public TopBarStyle getTopBarProductPage() {
            if (topBarProductPage == null || topBarProductPage.trim().isEmpty()) {
                return DEFAULT_NAVIGATION_TOPBAR_PRODUCTPAGE;
            }
            for (TopBarStyle topBarStyle : TopBarStyle.values()) {
                if (topBarProductPage.trim().equalsIgnoreCase(topBarStyle.getStyle())) {
                    return topBarStyle;
                }
            }
            return DEFAULT_NAVIGATION_TOPBAR_PRODUCTPAGE;
        }

        /**
         * The config strings are "menu_1" through "menu_11". The lookup compares against
         * getStyle(), not the constant name.
         */
        public enum MenuStyle {
            MENU_1("menu_1"),
            MENU_2("menu_2"),
            MENU_3("menu_3"),
            MENU_4("menu_4"),
            MENU_5("menu_5"),
            MENU_6("menu_6"),
            MENU_7("menu_7"),
            MENU_8("menu_8"),
            MENU_9("menu_9"),
            MENU_10("menu_10"),
            MENU_11("menu_11");

            public String style;

            MenuStyle(String style) {
                this.style = style;
            }

            public String getStyle() {
                return style;
            }
        }

        public enum TabBarStyle {
            TABBAR_1("tabbar_1"),
            TABBAR_2("tabbar_2"),
            TABBAR_3("tabbar_3"),
            TABBAR_4("tabbar_4"),
            TABBAR_5("tabbar_5"),
            TABBAR_6("tabbar_6"),
            TABBAR_7("tabbar_7"),
            TABBAR_8("tabbar_8");

            public String style;

            TabBarStyle(String style) {
                this.style = style;
            }

            public String getStyle() {
                return style;
            }
        }

        /**
         * Lookup goes by the style string. "topbar_28" and "topbar_32" therefore resolve to their
         * own constants, whatever the constant names suggest. Each string is unique, so the order
         * of constants does not affect which one matches.
         */
        public enum TopBarStyle {
            TOPBAR_1("topbar_1"),
            TOPBAR_2("topbar_2"),
            TOPBAR_3("topbar_3"),
            TOPBAR_4("topbar_4"),
            TOPBAR_5("topbar_5"),
            TOPBAR_6("topbar_6"),
            TOPBAR_7("topbar_7"),
            TOPBAR_8("topbar_8"),
            TOPBAR_9("topbar_9"),
            TOPBAR_10("topbar_10"),
            TOPBAR_11("topbar_11"),
            TOPBAR_12("topbar_12"),
            TOPBAR_13("topbar_13"),
            TOPBAR_14("topbar_14"),
            TOPBAR_15("topbar_15"),
            TOPBAR_16("topbar_16"),
            TOPBAR_17("topbar_17"),
            TOPBAR_18("topbar_18"),
            TOPBAR_19("topbar_19"),
            TOPBAR_20("topbar_20"),
            TOPBAR_21("topbar_21"),
            TOPBAR_22("topbar_22"),
            TOPBAR_23("topbar_23"),
            TOPBAR_24("topbar_24"),
            TOPBAR_25("topbar_25"),
            TOPBAR_26("topbar_26"),
            TOPBAR_27("topbar_27"),
            /**
             * Removing or merging this constant would make "topbar_28" in a config fall back to
             * the default.
             */
            TOPBAR_28_DUPLICATE_OF_TOPBAR_21("topbar_28"),
            TOPBAR_29("topbar_29"),
            TOPBAR_30("topbar_30"),
            TOPBAR_31("topbar_31"),
            TOPBAR_32_DUPLICATE_OF_TOPBAR_2("topbar_32");

            public String style;

            TopBarStyle(String style) {
                this.style = style;
            }

            public String getStyle() {
                return style;
            }
        }

        public static final Parcelable.Creator<NavigationConfig> CREATOR = new Parcelable.Creator<NavigationConfig>() {

            @Override
            public NavigationConfig createFromParcel(Parcel parcel) {
                return new NavigationConfig(parcel);
            }

            @Override
            public NavigationConfig[] newArray(int num) {
                return new NavigationConfig[num];
            }
        };

        public NavigationConfig() {}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(menu);
            parcel.writeString(tabBar);
            parcel.writeString(topBar);
            parcel.writeString(topBarHome);
            parcel.writeString(topBarCategoryPage);
            parcel.writeString(topBarOverviewPage);
            parcel.writeString(topBarProductPage);
        }

        public NavigationConfig(Parcel parcel) {
            menu = parcel.readString();
            tabBar = parcel.readString();
            topBar = parcel.readString();
            topBarHome = parcel.readString();
            topBarCategoryPage = parcel.readString();
            topBarOverviewPage = parcel.readString();
            topBarProductPage = parcel.readString();
        }
    }
}
