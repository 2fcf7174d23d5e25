package shop.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.shopping.api.SortingOption;
import common.util.ExceptionHelper;

public class AppConfig implements Parcelable, Serializable {

    public static final double DEFAULT_CARTPAGE_MINIMUM_ORDER_VALUE = 0.0;

    public static final boolean DEFAULT_GENERAL_ADD_COMPANYNAME_TO_DELIVERYADDRESS = false;
    public static final boolean DEFAULT_GENERAL_CORPORATE_ACCOUNT = false;
    public static final boolean DEFAULT_GENERAL_MOBILE_PHONENUMBER_REQUIRED = false;
    public static final boolean DEFAULT_GENERAL_PHONENUMBER_REQUIRED = false;

    public static final boolean DEFAULT_GENERAL_SHOW_DROPDOWN_FOR_SINGLE_VARIANT = false;
    public static final boolean DEFAULT_GENERAL_SHOW_MESSAGES_PAGE = false;
    public static final boolean DEFAULT_OVERVIEWPAGE_ADDTOWISHLIST = false;
    public static final boolean DEFAULT_OVERVIEWPAGE_SHOWNUMBEROFITEMS = false;
    public static final boolean DEFAULT_OVERVIEWPAGE_SHOWREVIEWS = false;
    public static final boolean DEFAULT_OVERVIEWPAGE_SHOWSALELABEL = false;
    public static final boolean DEFAULT_OVERVIEWPAGE_SHOWSTOCK = false;
    public static final boolean DEFAULT_PRODUCTPAGE_SHOWREVIEWS = true;
    public static final boolean DEFAULT_PRODUCTPAGE_SHOWSALELABEL = false;
    public static final boolean DEFAULT_PRODUCTPAGE_SHOWSTOCK = false;
    public static final boolean DEFAULT_PRODUCTPAGE_SHOWTABBAR = false;
    public static final GeneralSettings.ShopType DEFAULT_GENERAL_SHOPTYPE = GeneralSettings.ShopType.SHOPIFY;

    public static final GeneralSettings.PhoneNumberFormat DEFAULT_GENERAL_PHONENUMBER_FORMAT = GeneralSettings.PhoneNumberFormat.DEFAULT;
    public static final SortingOption DEFAULT_GENERAL_SORTING_SEARCH = SortingOption.MOSTVIEWED;
    public static final GeneralSettings.UpdateWarning DEFAULT_GENERAL_UPDATEWARNING = GeneralSettings.UpdateWarning.NONE;
    /**
     * Null colour and font defaults mean "not configured". For colours, getColorInt then falls
     * back to the colour resource passed by the caller.
     */
    public static final String DEFAULT_LAYOUT_FONT = null;
    public static final String DEFAULT_LAYOUT_MAIN_COLOR = null;
    public static final String DEFAULT_LAYOUT_BACKGROUND_COLOR = null;
    public static final String DEFAULT_LAYOUT_TOPBAR_COLOR = null;
    public static final String DEFAULT_LAYOUT_TABBAR_COLOR = null;


    public static final String DEFAULT_LAYOUT_REGULAR_ICONS_COLOR = null;
    public static final String DEFAULT_LAYOUT_TOPBAR_ICONS_COLOR = null;
    public static final String DEFAULT_LAYOUT_TABBAR_ICONS_ACTIVE_COLOR = null;
    public static final String DEFAULT_LAYOUT_TABBAR_ICONS_INACTIVE_COLOR = null;

    public static final String DEFAULT_LAYOUT_TOPBAR_CIRCLE_BACKGROUND_COLOR = null;
    public static final String DEFAULT_LAYOUT_TOPBAR_CIRCLE_COLOR = null;
    public static final String DEFAULT_LAYOUT_TOPBAR_TEXT_COLOR = null;

    public static final String DEFAULT_LAYOUT_TABBAR_CIRCLE_BACKGROUND_COLOR = null;
    public static final String DEFAULT_LAYOUT_TABBAR_CIRCLE_COLOR = null;
    public static final String DEFAULT_LAYOUT_TABBAR_TEXT_COLOR = null;

    public static final String DEFAULT_LAYOUT_SORT_FILTER_COLOR = null;
    public static final String DEFAULT_LAYOUT_VIEW_SELECTION_COLOR = null;
    public static final String DEFAULT_LAYOUT_CART_BUTTON_COLOR = null;
    public static final String DEFAULT_LAYOUT_ADD_TO_WISHLIST_BUTTON_COLOR = null;
    public static final String DEFAULT_LAYOUT_ACTION_TEXT_COLOR = null;
    public static final String DEFAULT_LAYOUT_HOME1_TEXT_COLOR = null;
    public static final String DEFAULT_LAYOUT_RATINGBAR_STAR_COLOR = null;
    public static final String DEFAULT_LAYOUT_SALE_LABEL_COLOR = null;
    public static final Style.TrayTheme DEFAULT_SYSTEM_TRAY_COLOR = Style.TrayTheme.DARK;

    public static final int DEFAULT_LAYOUT_ICON_SET = 1;

    /**
     * Ratio defaults are {width, height} arrays that getImageRatio can return as-is. They are
     * mutable and shared, so they must not be modified in place.
     */
    public static final float[] DEFAULT_IMAGES_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_IMAGES_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;

    public static final ColorResolver.SearchType DEFAULT_HOMEPAGE_SEARCH_TYPE = ColorResolver.SearchType.SEARCH_1;
    public static final HomepageSettings.ContentBlockStyle DEFAULT_HOMEPAGE_HOME1 = HomepageSettings.ContentBlockStyle.ROW_1_1;
    public static final float[] DEFAULT_HOMEPAGE_HOME1_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_HOMEPAGE_HOME1_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final HomepageSettings.ContentBlockStyle DEFAULT_HOMEPAGE_HOME2 = HomepageSettings.ContentBlockStyle.ROW_1_1;
    public static final float[] DEFAULT_HOMEPAGE_HOME2_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_HOMEPAGE_HOME2_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final HomepageSettings.ContentBlockStyle DEFAULT_HOMEPAGE_HOME3 = HomepageSettings.ContentBlockStyle.ROW_1_1;
    public static final float[] DEFAULT_HOMEPAGE_HOME3_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_HOMEPAGE_HOME3_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final HomepageSettings.MarginType DEFAULT_HOMEPAGE_MARGIN_TYPE = HomepageSettings.MarginType.MARGIN_1;
    public static final HomepageSettings.RecentlyViewedStyle DEFAULT_HOMEPAGE_RECENTLYVIEWED_STYLE = HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1;
    public static final float[] DEFAULT_HOMEPAGE_RECENTLYVIEWED_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_HOMEPAGE_RECENTLYVIEWED_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final ColorResolver.SearchType DEFAULT_OVERVIEWPAGE_SEARCH_TYPE = ColorResolver.SearchType.SEARCH_1;
    public static final Settings.SortFilter DEFAULT_OVERVIEWPAGE_SORTFILTER = Settings.SortFilter.SORTFILTER_1;
    public static final Settings.ViewSelection DEFAULT_OVERVIEWPAGE_VIEWSELECTION = Settings.ViewSelection.VIEW_1;
    public static final float[] DEFAULT_OVERVIEWPAGE_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_OVERVIEWPAGE_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final Settings.AvailableView[] DEFAULT_OVERVIEWPAGE_AVAILABLEVIEWS = {Settings.AvailableView.OVERVIEW_IMAGELEFT_1};
    public static final Settings.AnimationStyle DEFAULT_OVERVIEWPAGE_ANIMATION_STYLE = Settings.AnimationStyle.ANIMATION_1;
    public static final Settings.FilterStyle DEFAULT_OVERVIEWPAGE_FILTER_STYLE = Settings.FilterStyle.FILTER_1;
    public static final HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_HOME_PAGEHEADER = null;
    public static final HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_HOME_PAGEFOOTER = null;
    public static final HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_HOME_HOME1 = null;
    public static final HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_HOME_HOME2 = null;
    public static final HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_HOME_HOME3 = null;
    public static final HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_OVERVIEW_PAGEHEADER = null;
    public static final HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_PRODUCT_PAGEHEADER = null;
    public static final ProductPageStyle.ProductPageLayout DEFAULT_PRODUCTPAGE_LAYOUT = ProductPageStyle.ProductPageLayout.PRODUCT_PAGE_1;
    public static final ProductPageStyle.ProductStockLayout DEFAULT_PRODUCTPAGE_STOCK_LAYOUT = ProductPageStyle.ProductStockLayout.PAGE_STOCK_1;
    public static final float[] DEFAULT_PRODUCTPAGE_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_PRODUCTPAGE_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final CategoryPageStyle.CategoryLayout DEFAULT_CATEGORYPAGE_LAYOUT = CategoryPageStyle.CategoryLayout.CATEGORYPAGE_1;
    public static final float[] DEFAULT_CATEGORYPAGE_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_CATEGORYPAGE_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final WishlistPageConfig.WishlistPageLayout DEFAULT_WISHLISTPAGE_LAYOUT = WishlistPageConfig.WishlistPageLayout.WISHLISTPAGE_1;
    public static final float[] DEFAULT_WISHLISTPAGE_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_WISHLISTPAGE_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final CartPageConfig.CartPageLayout DEFAULT_CARTPAGE_LAYOUT = CartPageConfig.CartPageLayout.CARTPAGE_1;
    public static final float[] DEFAULT_CARTPAGE_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_CARTPAGE_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final CartPageConfig.CartStockLayout DEFAULT_CARTPAGE_STOCK_LAYOUT = CartPageConfig.CartStockLayout.CART_STOCK_1;
    public static final OrderPageConfig.OrderPageLayout DEFAULT_ORDERPAGE_LAYOUT = OrderPageConfig.OrderPageLayout.ORDERPAGE_1;
    public static final ConfirmationPageConfig.ConfirmationPageLayout DEFAULT_CONFIRMATIONPAGE_LAYOUT = ConfirmationPageConfig.ConfirmationPageLayout.CONFIRMATIONPAGE_1;
    public static final NavigationConfig.MenuStyle DEFAULT_NAVIGATION_MENU = NavigationConfig.MenuStyle.MENU_1;
    public static final NavigationConfig.TabBarStyle DEFAULT_NAVIGATION_TABBAR = NavigationConfig.TabBarStyle.TABBAR_1;
    public static final NavigationConfig.TopBarStyle DEFAULT_NAVIGATION_TOPBAR = NavigationConfig.TopBarStyle.TOPBAR_1;
    /**
     * The per-page top bar defaults chain to one another, so they all equal TOPBAR_1 unless one
     * link in the chain is changed. Changing one link changes every default after it.
     */
    public static final NavigationConfig.TopBarStyle DEFAULT_NAVIGATION_TOPBAR_HOME = DEFAULT_NAVIGATION_TOPBAR;
    public static final NavigationConfig.TopBarStyle DEFAULT_NAVIGATION_TOPBAR_CATEGORYPAGE = DEFAULT_NAVIGATION_TOPBAR_HOME;
    public static final NavigationConfig.TopBarStyle DEFAULT_NAVIGATION_TOPBAR_OVERVIEWPAGE = DEFAULT_NAVIGATION_TOPBAR_CATEGORYPAGE;
    public static final NavigationConfig.TopBarStyle DEFAULT_NAVIGATION_TOPBAR_PRODUCTPAGE = DEFAULT_NAVIGATION_TOPBAR_OVERVIEWPAGE;
    public static final GiftModule.GiftStyle DEFAULT_GIFTMODULE_STYLE = GiftModule.GiftStyle.GIFT_1;
    public static final ReviewsModule.ReviewsStyle DEFAULT_REVIEWS_STYLE = ReviewsModule.ReviewsStyle.REVIEWS_1;

    public GeneralSettings general;
    public Style layout;
    public ImageSettings images;
    @SerializedName("overviewpage")
    public Settings overviewPage;
    @SerializedName("homepage")
    public HomepageSettings homePage;
    @SerializedName("productpage")
    public ProductPageStyle productPage;
    @SerializedName("headerstyles")
    public HeaderStyles headerStyles;
    @SerializedName("categorypage")
    public CategoryPageStyle categoryPage;
    @SerializedName("wishlistpage")
    public WishlistPageConfig wishlistPage;
    @SerializedName("cartpage")
    public CartPageConfig cartPage;
    @SerializedName("orderpage")
    public OrderPageConfig orderPage;
    @SerializedName("confirmationpage")
    public ConfirmationPageConfig confirmationPage;
    public NavigationConfig navigation;
    @SerializedName("reviews")
    public ReviewsModule reviewsModule;
    @SerializedName("giftmodule")
    public GiftModule giftModule;
    public DynamicLinkConfig firebase;
    public Translations texts;

    /**
     * Every section may be left null by deserialization or by this constructor. Code should go
     * through the getters below, which create an empty section on first access, rather than
     * reading the public fields directly.
     */
    public AppConfig() {}

    /**
     * Lazily replaces a missing section with a fresh default instance and stores it. After the
     * first call the field is never null, and repeated calls return the same object. The other
     * section getters follow the same pattern. None of them is synchronized, so two threads racing
     * on a null field can each create an instance.
     */
    public Translations getTexts() {
        if (texts == null) {
            texts = new Translations();
        }
        return texts;
    }

    public DynamicLinkConfig getFirebase() {
        if (this.firebase == null) {
            this.firebase = new DynamicLinkConfig();
        }
        return this.firebase;
    }

    public ReviewsModule getReviewsModule() {
        if (this.reviewsModule == null) {
            this.reviewsModule = new ReviewsModule();
        }
        return this.reviewsModule;
    }

    public GiftModule getGiftModule() {
        if (this.giftModule == null) {
            this.giftModule = new GiftModule();
        }
        return this.giftModule;
    }

    public NavigationConfig getNavigation() {
        if (this.navigation == null) {
            this.navigation = new NavigationConfig();
        }
        return this.navigation;
    }

    public Settings getOverviewPage() {
        if (overviewPage == null) {
            overviewPage = new Settings();
        }
        return overviewPage;
    }

    public ConfirmationPageConfig getConfirmationPage() {
        if (this.confirmationPage == null) {
            this.confirmationPage = new ConfirmationPageConfig();
        }
        return this.confirmationPage;
    }

    public OrderPageConfig getOrderPage() {
        if (this.orderPage == null) {
            this.orderPage = new OrderPageConfig();
        }
        return this.orderPage;
    }

    public CartPageConfig getCartPage() {
        if (this.cartPage == null) {
            this.cartPage = new CartPageConfig();
        }
        return this.cartPage;
    }

    public WishlistPageConfig getWishlistPage() {
        if (this.wishlistPage == null) {
            this.wishlistPage = new WishlistPageConfig();
        }
        return this.wishlistPage;
    }

    public CategoryPageStyle getCategoryPage() {
        if (this.categoryPage == null) {
            this.categoryPage = new CategoryPageStyle();
        }
        return this.categoryPage;
    }

    public HomepageSettings getHomePage() {
        if (homePage == null) {
            homePage = new HomepageSettings();
        }
        return homePage;
    }

    public GeneralSettings getGeneral() {
        if (general == null) {
            general = new GeneralSettings();
        }
        return general;
    }

    public Style getLayout() {
        if (layout == null) {
            layout = new Style();
        }
        return layout;
    }

    public ImageSettings getImages() {
        if (this.images == null) {
            this.images = new ImageSettings();
        }
        return this.images;
    }

    public HeaderStyles getHeaderStyles() {
        if (this.headerStyles == null) {
            this.headerStyles = new HeaderStyles();
        }
        return headerStyles;
    }

    public ProductPageStyle getProductPage() {
        if (this.productPage == null) {
            this.productPage = new ProductPageStyle();
        }
        return this.productPage;
    }

    /**
     * The write order must match the read order in AppConfig(Parcel) field for field. Reordering,
     * adding or removing one side only shifts every later field. Null sections are written as null
     * and come back null, which the lazy getters then replace.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(general, flags);
        parcel.writeParcelable(layout, flags);
        parcel.writeParcelable(images, flags);
        parcel.writeParcelable(homePage, flags);
        parcel.writeParcelable(overviewPage, flags);
        parcel.writeParcelable(headerStyles, flags);
        parcel.writeParcelable(productPage, flags);
        parcel.writeParcelable(categoryPage, flags);
        parcel.writeParcelable(wishlistPage, flags);
        parcel.writeParcelable(cartPage, flags);
        parcel.writeParcelable(orderPage, flags);
        parcel.writeParcelable(confirmationPage, flags);
        parcel.writeParcelable(navigation, flags);
        parcel.writeParcelable(reviewsModule, flags);
        parcel.writeParcelable(giftModule, flags);
        parcel.writeParcelable(firebase, flags);
        parcel.writeParcelable(texts, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppConfig> CREATOR = new Creator<AppConfig>() {
        @Override
        public AppConfig createFromParcel(Parcel in) {
            return new AppConfig(in);
        }

        @Override
        public AppConfig[] newArray(int size) {
            return new AppConfig[size];
        }
    };

    /**
     * Reads the sections in exactly the order writeToParcel writes them. Each read uses the
     * section's own class loader so the nested Parcelable can be found when unparcelled.
     */
    public AppConfig(Parcel in) {
        this.general = in.readParcelable(GeneralSettings.class.getClassLoader());
        this.layout = in.readParcelable(Style.class.getClassLoader());
        this.images = in.readParcelable(ImageSettings.class.getClassLoader());
        this.homePage = in.readParcelable(HomepageSettings.class.getClassLoader());
        this.overviewPage = in.readParcelable(Settings.class.getClassLoader());
        this.headerStyles = in.readParcelable(HeaderStyles.class.getClassLoader());
        this.productPage = in.readParcelable(ProductPageStyle.class.getClassLoader());
        this.categoryPage = in.readParcelable(CategoryPageStyle.class.getClassLoader());
        this.wishlistPage = in.readParcelable(WishlistPageConfig.class.getClassLoader());
        this.cartPage = in.readParcelable(CartPageConfig.class.getClassLoader());
        this.orderPage = in.readParcelable(OrderPageConfig.class.getClassLoader());
        this.confirmationPage = in.readParcelable(ConfirmationPageConfig.class.getClassLoader());
        this.navigation = in.readParcelable(NavigationConfig.class.getClassLoader());
        this.reviewsModule = in.readParcelable(ReviewsModule.class.getClassLoader());
        this.giftModule = in.readParcelable(GiftModule.class.getClassLoader());
        this.firebase = in.readParcelable(DynamicLinkConfig.class.getClassLoader());
        this.texts = in.readParcelable(Translations.class.getClassLoader());
    }

    public static class ColorResolver {

        public enum SearchType {
            SEARCH_1("search_1"),
            SEARCH_3("search_3"),
            SEARCH_4("search_4"),
            SEARCH_5_DUPLICATE_OF_SEARCH_3("search_5"),
            SEARCH_6("search_6"),
            SEARCH_7("search_7"),
            SEARCH_8("search_8"),
            SEARCH_9("search_9"),
            SEARCH_12("search_12"),
            SEARCH_13("search_13");

            public String type;

            SearchType(String type) {
                this.type = type;
            }

            public String type() {
                return type;
            }

        }

        public enum ImageResizing {
            FIT_CENTER("FIT_CENTER"),
            CENTER_CROP("CENTER_CROP");

            public String type;

            ImageResizing(String type) {
                this.type = type;
            }

            public String type() {
                return type;
            }

        }

        public static String getImageRatioFormatted(String string, float[] defaultValue) {
            float[] imageRatio = getImageRatio(string, defaultValue);
            // Always one decimal place with a dot, whatever the device locale, because the format
            // is pinned to Locale.ENGLISH. A "16:9" input gives "H, 16.0:9.0". A ratio like 4.25
            // comes out rounded to one place.
            return String.format(Locale.ENGLISH, "H, %.1f:%.1f", imageRatio[0], imageRatio[1]);
        }

        /**
         * Parses a "width:height" string into {width, height}. Null, blank, unmatched or
         * unparsable input returns defaultValue itself, not a copy. The DEFAULT_* ratio arrays are
         * shared public static arrays, so a caller that writes into the returned array changes the
         * default for every later caller.
         */
        public static float[] getImageRatio(String string, float[] defaultValue) {
            if (string == null || string.trim().isEmpty()) {
                return defaultValue;
            }

            // Remove whitespace
            string = string.replaceAll("\\s+", "");

            float[] imageRatio = {0f, 0f};

            // The first group is greedy, so with more than one colon the split is at the last one.
            // "1:2:3" gives groups "1:2" and "3", and parsing "1:2" throws NumberFormatException,
            // so the default is returned.
            Pattern r = Pattern.compile("(.+):(.+)");
            try {
                Matcher m = r.matcher(string);
                if (m.find()) {
                    // Parse Float from the two matched string groups
                    imageRatio[0] = Float.parseFloat(m.group(1).trim());
                    imageRatio[1] = Float.parseFloat(m.group(2).trim());
                } else {
                    return defaultValue;
                }
            } catch (NumberFormatException | IllegalStateException e) {
                ExceptionHelper.handle(e);
                return defaultValue;
            }

            return imageRatio;
        }

        /**
         * Case-insensitive, trimmed match against each constant's type string. Unknown values fall
         * back to defaultValue, so a misspelt setting silently keeps the default rather than
         * failing.
         */
        public static ImageResizing getImageResizing(String string, ImageResizing defaultValue) {
            if (string == null || string.trim().isEmpty()) {
                return defaultValue;
            }

            ImageResizing retValue = defaultValue;
            for (ImageResizing imageResizing : ImageResizing.values()) {
                if (string.trim().equalsIgnoreCase(imageResizing.type())) {
                    retValue = imageResizing;
                    break;
                }
            }

            return retValue;
        }

        /**
         * Same matching rules as getImageResizing: trimmed, case-insensitive, with defaultValue
         * for blank or unknown input. The config string "search_5" resolves to
         * SEARCH_5_DUPLICATE_OF_SEARCH_3, not to SEARCH_3.
         */
        public static SearchType getSearchType(String string, SearchType defaultValue) {
            if (string == null || string.trim().isEmpty()) {
                return defaultValue;
            }

            SearchType retValue = defaultValue;
            for (SearchType searchType : SearchType.values()) {
                if (string.trim().equalsIgnoreCase(searchType.type())) {
                    retValue = searchType;
                    break;
                }
            }

            return retValue;
        }

        /**
         * Exact enum type names are tried first. Only after that are the retired names below
         * redirected, so adding an enum constant whose type is one of those names would take
         * precedence over the redirect.
         */
        public static HeaderStyles.HeaderStyle getHeader(String string, HeaderStyles.HeaderStyle defaultValue) {
            if (string == null || string.trim().isEmpty()) {
                return defaultValue;
            }

            for (HeaderStyles.HeaderStyle headerStyle : HeaderStyles.HeaderStyle.values()) {
                if (string.trim().equalsIgnoreCase(headerStyle.type())) {
                    return headerStyle;
                }
            }

            // header_29, header_30 and header_31 map to HEADER_34
            if (string.trim().equalsIgnoreCase("header_29") || string.trim().equalsIgnoreCase("header_30") || string.trim().equalsIgnoreCase("header_31")) {
                return HeaderStyles.HeaderStyle.HEADER_34;
            }

            return defaultValue;
        }

        /**
         * Resolves a configured colour string to an ARGB int. The order is: the configured value,
         * then defaultValue if it is non-null, then the colour resource colorResId. Input is
         * trimmed before parsing, so " #FF0000 " works.
         */
        public static int getColorInt(Context context, String string, String defaultValue, int colorResId) {
            if (string == null || string.trim().isEmpty()) {
                // The resource colour is used only when defaultValue is null. A non-null
                // defaultValue is parsed without a try, so a malformed default throws
                // IllegalArgumentException to the caller. That differs from the lenient handling
                // of the string argument.
                return defaultValue == null ? ContextCompat.getColor(context, colorResId) : Color.parseColor(defaultValue);
            }

            int retValue;

            try {
                retValue = Color.parseColor(string.trim());
            } catch (IllegalArgumentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                return defaultValue == null ? ContextCompat.getColor(context, colorResId) : Color.parseColor(defaultValue);
            }

            return retValue;
        }

    }

}
