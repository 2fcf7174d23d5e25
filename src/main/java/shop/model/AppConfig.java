/*
 * Holds the app's remote configuration as a tree of plain settings objects. Gson fills them from
 * JSON using the @SerializedName keys, and Android can pass them between components as Parcelables
 * or through Java serialization. Most settings are stored as the raw JSON string and only become
 * typed values when their getter runs. The getter trims the string, compares it case-insensitively
 * with the string carried by each constant of a matching enum, and returns a DEFAULT_ constant
 * from the top of AppConfig when the string is null, blank or unrecognised. The ColorResolver
 * helpers apply that same pattern to image ratios, image resizing, search types, header styles and
 * colors, so the page settings classes mostly pass their own field and fallback into them. Each
 * Parcelable writes and reads its fields in one fixed order, and its write method and Parcel
 * constructor must keep that order identical.
 */
package shop.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.galnenia.galnenia.R;

import app.shopping.api.SortingOption;
import app.ui.Strings;
import app.util.FilterUtils;

public class AppConfig implements Parcelable, Serializable {

    /**
     * A zero minimum. CartPageConfig.getMinimumOrderValue returns the literal 0 for an empty value
     * rather than reading this constant, so changing it alone does not change what that method
     * returns.
     */
    public static final double DEFAULT_CARTPAGE_MINIMUM_ORDER_VALUE = 0.0;

    /**
     * Defaults for the boolean switches in GeneralSettings. Those fields are initialised to false
     * in their own declarations, which agrees with these constants, but the declarations do not
     * read the constants; a change here has to be mirrored on the fields to take effect.
     */
    public static final boolean DEFAULT_GENERAL_ADD_COMPANYNAME_TO_DELIVERYADDRESS = false;
    public static final boolean DEFAULT_GENERAL_CORPORATE_ACCOUNT = false;
    public static final boolean DEFAULT_GENERAL_MOBILE_PHONENUMBER_REQUIRED = false;
    public static final boolean DEFAULT_GENERAL_PHONENUMBER_REQUIRED = false;

    /**
     * Product option and messages-page switch defaults; the matching GeneralSettings fields start
     * false in their declarations, independent of these constants.
     */
    public static final boolean DEFAULT_GENERAL_SHOW_DROPDOWN_FOR_SINGLE_VARIANT = false;
    public static final boolean DEFAULT_GENERAL_SHOW_MESSAGES_PAGE = false;
    /**
     * Overview page flag defaults. The Settings no-argument constructor assigns false to the
     * matching fields directly, which agrees with these values but does not read them.
     */
    public static final boolean DEFAULT_OVERVIEWPAGE_ADDTOWISHLIST = false;
    public static final boolean DEFAULT_OVERVIEWPAGE_SHOWNUMBEROFITEMS = false;
    public static final boolean DEFAULT_OVERVIEWPAGE_SHOWREVIEWS = false;
    public static final boolean DEFAULT_OVERVIEWPAGE_SHOWSALELABEL = false;
    public static final boolean DEFAULT_OVERVIEWPAGE_SHOWSTOCK = false;
    /**
     * Product pages show reviews unless configured otherwise. ProductPageStyle's no-argument
     * constructor sets showReviews to true to agree with this. Gson builds through that
     * constructor, so a productpage object without a showreviews key keeps true.
     */
    public static final boolean DEFAULT_PRODUCTPAGE_SHOWREVIEWS = true;
    public static final boolean DEFAULT_PRODUCTPAGE_SHOWSALELABEL = false;
    public static final boolean DEFAULT_PRODUCTPAGE_SHOWSTOCK = false;
    public static final boolean DEFAULT_PRODUCTPAGE_SHOWTABBAR = false;
    /**
     * Returned by GeneralSettings.getShopType when shoptype is missing, blank, or matches neither
     * shop type string.
     */
    public static final GeneralSettings.ShopType DEFAULT_GENERAL_SHOPTYPE = GeneralSettings.ShopType.SHOPIFY;

    /**
     * Returned by getPhoneNumberFormat when phonenumberformat is missing, blank or unrecognised,
     * so such a config behaves like the "default" string.
     */
    public static final GeneralSettings.PhoneNumberFormat DEFAULT_GENERAL_PHONENUMBER_FORMAT = GeneralSettings.PhoneNumberFormat.DEFAULT;
    /**
     * Fallback for getDefaultSortingSearch when defaultsorting_search is missing or matches no
     * SortingOption value.
     */
    public static final SortingOption DEFAULT_GENERAL_SORTING_SEARCH = SortingOption.MOSTVIEWED;
    /**
     * Missing, blank or unknown updatewarning strings resolve to NONE through getUpdateWarning.
     */
    public static final GeneralSettings.UpdateWarning DEFAULT_GENERAL_UPDATEWARNING = GeneralSettings.UpdateWarning.NONE;
    /**
     * Being null, this makes getFont, getSecondFont and getThirdFont return null for an unset or
     * unknown font id, so callers must handle a null family name.
     */
    public static final String DEFAULT_LAYOUT_FONT = null;
    /**
     * A null color default tells ColorResolver.getColorInt to use the color resource passed by the
     * matching Style getter. A non-null string here would instead be parsed with Color.parseColor
     * and take precedence over that resource.
     */
    public static final String DEFAULT_LAYOUT_MAIN_COLOR = null;
    public static final String DEFAULT_LAYOUT_BACKGROUND_COLOR = null;
    public static final String DEFAULT_LAYOUT_TOPBAR_COLOR = null;
    public static final String DEFAULT_LAYOUT_TABBAR_COLOR = null;


    /**
     * Icon color defaults; being null, each corresponding Style getter falls back to its color
     * resource, for example R.color.iconTint for regular icons.
     */
    public static final String DEFAULT_LAYOUT_REGULAR_ICONS_COLOR = null;
    public static final String DEFAULT_LAYOUT_TOPBAR_ICONS_COLOR = null;
    public static final String DEFAULT_LAYOUT_TABBAR_ICONS_ACTIVE_COLOR = null;
    public static final String DEFAULT_LAYOUT_TABBAR_ICONS_INACTIVE_COLOR = null;

    /**
     * Top bar badge defaults; null here means the badge background and text resources are used
     * when the config gives no valid color.
     */
    public static final String DEFAULT_LAYOUT_TOPBAR_CIRCLE_BACKGROUND_COLOR = null;
    public static final String DEFAULT_LAYOUT_TOPBAR_CIRCLE_COLOR = null;
    public static final String DEFAULT_LAYOUT_TOPBAR_TEXT_COLOR = null;

    /**
     * Tab bar badge defaults, resolved like the top bar ones against the badge color resources.
     */
    public static final String DEFAULT_LAYOUT_TABBAR_CIRCLE_BACKGROUND_COLOR = null;
    public static final String DEFAULT_LAYOUT_TABBAR_CIRCLE_COLOR = null;
    public static final String DEFAULT_LAYOUT_TABBAR_TEXT_COLOR = null;

    /**
     * Null here means the sort filter and view selection colors fall back to
     * android.R.color.transparent, whose ARGB value is 0x00000000, when unset.
     */
    public static final String DEFAULT_LAYOUT_SORT_FILTER_COLOR = null;
    public static final String DEFAULT_LAYOUT_VIEW_SELECTION_COLOR = null;
    public static final String DEFAULT_LAYOUT_CART_BUTTON_COLOR = null;
    public static final String DEFAULT_LAYOUT_ADD_TO_WISHLIST_BUTTON_COLOR = null;
    public static final String DEFAULT_LAYOUT_ACTION_TEXT_COLOR = null;
    public static final String DEFAULT_LAYOUT_HOME1_TEXT_COLOR = null;
    public static final String DEFAULT_LAYOUT_RATINGBAR_STAR_COLOR = null;
    public static final String DEFAULT_LAYOUT_SALE_LABEL_COLOR = null;
    /**
     * Returned by Style.getSystemTrayColor both for an unset value and for a string matching
     * neither "light" nor "dark".
     */
    public static final Style.TrayTheme DEFAULT_SYSTEM_TRAY_COLOR = Style.TrayTheme.DARK;

    /**
     * Style.getIconSet returns the literal 1 as its fallback rather than reading this constant, so
     * the two must be changed together.
     */
    public static final int DEFAULT_LAYOUT_ICON_SET = 1;

    /**
     * Width then height of a 1:1 ratio, in the order getImageRatio fills from the text before and
     * after the colon. ImageSettings also formats these two values into the string 1.0:1.0 for the
     * default logo and splash image specs.
     */
    public static final float[] DEFAULT_IMAGES_IMAGERATIO = {1f, 1f};
    /**
     * FIT_CENTER is the fallback image resizing for image specs whose imageresizing is missing or
     * unrecognised.
     */
    public static final ColorResolver.ImageResizing DEFAULT_IMAGES_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;

    /**
     * Homepage search fallback; its type string is search_1.
     */
    public static final ColorResolver.SearchType DEFAULT_HOMEPAGE_SEARCH_TYPE = ColorResolver.SearchType.SEARCH_1;
    /**
     * Default style for the first homepage content block, whose style string is 1_row_1. The home2
     * and home3 defaults below use the same constant.
     */
    public static final HomepageSettings.ContentBlockStyle DEFAULT_HOMEPAGE_HOME1 = HomepageSettings.ContentBlockStyle.ROW_1_1;
    public static final float[] DEFAULT_HOMEPAGE_HOME1_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_HOMEPAGE_HOME1_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final HomepageSettings.ContentBlockStyle DEFAULT_HOMEPAGE_HOME2 = HomepageSettings.ContentBlockStyle.ROW_1_1;
    public static final float[] DEFAULT_HOMEPAGE_HOME2_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_HOMEPAGE_HOME2_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final HomepageSettings.ContentBlockStyle DEFAULT_HOMEPAGE_HOME3 = HomepageSettings.ContentBlockStyle.ROW_1_1;
    public static final float[] DEFAULT_HOMEPAGE_HOME3_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_HOMEPAGE_HOME3_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    /**
     * Fallback for HomepageSettings.getMargins when margins is missing or is neither margin_1 nor
     * margin_2.
     */
    public static final HomepageSettings.MarginType DEFAULT_HOMEPAGE_MARGIN_TYPE = HomepageSettings.MarginType.MARGIN_1;
    /**
     * Fallback for getRecentlyViewedStyle, type string recently_viewed_1.
     */
    public static final HomepageSettings.RecentlyViewedStyle DEFAULT_HOMEPAGE_RECENTLYVIEWED_STYLE = HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1;
    public static final float[] DEFAULT_HOMEPAGE_RECENTLYVIEWED_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_HOMEPAGE_RECENTLYVIEWED_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    /**
     * Overview page search fallback, separate from the homepage one, although both currently use
     * SEARCH_1.
     */
    public static final ColorResolver.SearchType DEFAULT_OVERVIEWPAGE_SEARCH_TYPE = ColorResolver.SearchType.SEARCH_1;
    /**
     * Overview page fallbacks: each is returned by the matching Settings getter when its string is
     * missing, blank or matches no constant.
     */
    public static final Settings.SortFilter DEFAULT_OVERVIEWPAGE_SORTFILTER = Settings.SortFilter.SORTFILTER_1;
    public static final Settings.ViewSelection DEFAULT_OVERVIEWPAGE_VIEWSELECTION = Settings.ViewSelection.VIEW_1;
    public static final float[] DEFAULT_OVERVIEWPAGE_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_OVERVIEWPAGE_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    /**
     * A one-element array. Settings() copies the view type strings from it into availableViews,
     * giving ["overview_imageleft_1"], and getAvailableViews returns this same array whenever
     * nothing configured matches.
     */
    public static final Settings.AvailableView[] DEFAULT_OVERVIEWPAGE_AVAILABLEVIEWS = {Settings.AvailableView.OVERVIEW_IMAGELEFT_1};
    public static final Settings.AnimationStyle DEFAULT_OVERVIEWPAGE_ANIMATION_STYLE = Settings.AnimationStyle.ANIMATION_1;
    public static final Settings.FilterStyle DEFAULT_OVERVIEWPAGE_FILTER_STYLE = Settings.FilterStyle.FILTER_1;
    /**
     * Every header style default is null, so ColorResolver.getHeader returns null for an unset or
     * unrecognised header, and callers must handle a null style.
     */
    public static final HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_HOME_PAGEHEADER = null;
    public static final HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_HOME_PAGEFOOTER = null;
    public static final HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_HOME_HOME1 = null;
    public static final HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_HOME_HOME2 = null;
    public static final HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_HOME_HOME3 = null;
    public static final HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_OVERVIEW_PAGEHEADER = null;
    public static final HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_PRODUCT_PAGEHEADER = null;
    /**
     * Product page fallbacks; the layout's type string is product_page_1 and the stock layout's is
     * product_stock_1.
     */
    public static final ProductPageStyle.ProductPageLayout DEFAULT_PRODUCTPAGE_LAYOUT = ProductPageStyle.ProductPageLayout.PRODUCT_PAGE_1;
    public static final ProductPageStyle.ProductStockLayout DEFAULT_PRODUCTPAGE_STOCK_LAYOUT = ProductPageStyle.ProductStockLayout.PAGE_STOCK_1;
    public static final float[] DEFAULT_PRODUCTPAGE_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_PRODUCTPAGE_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    /**
     * Category page layout fallback, type string categorypage_1.
     */
    public static final CategoryPageStyle.CategoryLayout DEFAULT_CATEGORYPAGE_LAYOUT = CategoryPageStyle.CategoryLayout.CATEGORYPAGE_1;
    public static final float[] DEFAULT_CATEGORYPAGE_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_CATEGORYPAGE_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    /**
     * Wishlist page fallback; its string is wishlist_1, not the constant name.
     */
    public static final WishlistPageConfig.WishlistPageLayout DEFAULT_WISHLISTPAGE_LAYOUT = WishlistPageConfig.WishlistPageLayout.WISHLISTPAGE_1;
    public static final float[] DEFAULT_WISHLISTPAGE_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_WISHLISTPAGE_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    /**
     * Cart page fallbacks; the layout string is cart_1 and the stock layout string is
     * cart_stock_1.
     */
    public static final CartPageConfig.CartPageLayout DEFAULT_CARTPAGE_LAYOUT = CartPageConfig.CartPageLayout.CARTPAGE_1;
    public static final float[] DEFAULT_CARTPAGE_IMAGERATIO = {1f, 1f};
    public static final ColorResolver.ImageResizing DEFAULT_CARTPAGE_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final CartPageConfig.CartStockLayout DEFAULT_CARTPAGE_STOCK_LAYOUT = CartPageConfig.CartStockLayout.CART_STOCK_1;
    /**
     * Order and confirmation page fallbacks, strings orderpage_1 and confirmationpage_1.
     */
    public static final OrderPageConfig.OrderPageLayout DEFAULT_ORDERPAGE_LAYOUT = OrderPageConfig.OrderPageLayout.ORDERPAGE_1;
    public static final ConfirmationPageConfig.ConfirmationPageLayout DEFAULT_CONFIRMATIONPAGE_LAYOUT = ConfirmationPageConfig.ConfirmationPageLayout.CONFIRMATIONPAGE_1;
    /**
     * Navigation fallbacks for menu, tab bar and the general top bar.
     */
    public static final NavigationConfig.MenuStyle DEFAULT_NAVIGATION_MENU = NavigationConfig.MenuStyle.MENU_1;
    public static final NavigationConfig.TabBarStyle DEFAULT_NAVIGATION_TABBAR = NavigationConfig.TabBarStyle.TABBAR_1;
    public static final NavigationConfig.TopBarStyle DEFAULT_NAVIGATION_TOPBAR = NavigationConfig.TopBarStyle.TOPBAR_1;
    /**
     * Each per-page top bar default aliases the one before it, so all four resolve to
     * DEFAULT_NAVIGATION_TOPBAR, currently TOPBAR_1. Changing that single constant moves all four
     * unless one of these lines gets its own value.
     */
    public static final NavigationConfig.TopBarStyle DEFAULT_NAVIGATION_TOPBAR_HOME = DEFAULT_NAVIGATION_TOPBAR;
    public static final NavigationConfig.TopBarStyle DEFAULT_NAVIGATION_TOPBAR_CATEGORYPAGE = DEFAULT_NAVIGATION_TOPBAR_HOME;
    public static final NavigationConfig.TopBarStyle DEFAULT_NAVIGATION_TOPBAR_OVERVIEWPAGE = DEFAULT_NAVIGATION_TOPBAR_CATEGORYPAGE;
    public static final NavigationConfig.TopBarStyle DEFAULT_NAVIGATION_TOPBAR_PRODUCTPAGE = DEFAULT_NAVIGATION_TOPBAR_OVERVIEWPAGE;
    /**
     * Gift and reviews module fallbacks, strings gift_1 and reviews_1.
     */
    public static final GiftModule.GiftModuleStyle DEFAULT_GIFTMODULE_STYLE = GiftModule.GiftModuleStyle.GIFT_1;
    public static final ReviewsModule.ReviewsStyle DEFAULT_REVIEWS_STYLE = ReviewsModule.ReviewsStyle.REVIEWS_1;

    /**
     * Read from the JSON key general; null after parsing when that key is absent, which getGeneral
     * covers.
     */
    public GeneralSettings general;
    /**
     * Read from the key layout and holds fonts, colors, icon set and tray theme.
     */
    public Style layout;
    public ImageSettings images;
    /**
     * The annotations here map lower-case JSON keys such as overviewpage onto camel-case fields; a
     * key spelled differently in the JSON leaves the field null.
     */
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
    /**
     * Read from the key navigation; holds raw menu, tab bar and top bar style strings.
     */
    public NavigationConfig navigation;
    @SerializedName("reviews")
    public ReviewsModule reviewsModule;
    @SerializedName("giftmodule")
    public GiftModule giftModule;
    /**
     * Read from the key firebase and holds dynamic link settings.
     */
    public DynamicLinkConfig firebase;
    /**
     * Read from the key texts; holds UI strings.
     */
    public Translations texts;

    /**
     * Gson uses this constructor, so every section whose key is missing stays null until its
     * getter runs.
     */
    public AppConfig() {}

    /**
     * Lazily creates an empty Translations, whose strings are all null, and stores it. Later calls
     * and a later writeToParcel then see the same object.
     */
    public Translations getTexts() {
        if (texts == null) {
            texts = new Translations();
        }
        return texts;
    }

    /**
     * Creates an empty DynamicLinkConfig on first use; its getters then return empty strings
     * rather than null.
     */
    public DynamicLinkConfig getFirebase() {
        if (this.firebase == null) {
            this.firebase = new DynamicLinkConfig();
        }
        return this.firebase;
    }

    /**
     * On first use stores a ReviewsModule with a null style, which getStyle resolves to REVIEWS_1.
     */
    public ReviewsModule getReviewsModule() {
        if (this.reviewsModule == null) {
            this.reviewsModule = new ReviewsModule();
        }
        return this.reviewsModule;
    }

    /**
     * On first use stores a GiftModule with a null style, which getStyle resolves to GIFT_1.
     */
    public GiftModule getGiftModule() {
        if (this.giftModule == null) {
            this.giftModule = new GiftModule();
        }
        return this.giftModule;
    }

    /**
     * On first use stores a NavigationConfig with all strings null, so every navigation getter
     * returns its DEFAULT_NAVIGATION_ constant.
     */
    public NavigationConfig getNavigation() {
        if (this.navigation == null) {
            this.navigation = new NavigationConfig();
        }
        return this.navigation;
    }

    /**
     * A new Settings is not empty: its constructor fills availableViews from
     * DEFAULT_OVERVIEWPAGE_AVAILABLEVIEWS and sets all flags false.
     */
    public Settings getOverviewPage() {
        if (overviewPage == null) {
            overviewPage = new Settings();
        }
        return overviewPage;
    }

    /**
     * Each page getter below stores a fresh config with a null layout string, so its getPageLayout
     * returns the page's default layout.
     */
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

    /**
     * A new CartPageConfig yields minimum order value 0, and default layout, stock layout, ratio
     * and resizing.
     */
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

    /**
     * A new HomepageSettings has every string null, so each homepage getter returns its
     * DEFAULT_HOMEPAGE_ value.
     */
    public HomepageSettings getHomePage() {
        if (homePage == null) {
            homePage = new HomepageSettings();
        }
        return homePage;
    }

    /**
     * A new GeneralSettings has all booleans false and rateBannerVisits 0, from its field
     * initialisers.
     */
    public GeneralSettings getGeneral() {
        if (general == null) {
            general = new GeneralSettings();
        }
        return general;
    }

    /**
     * A new Style has every color null, so each color getter falls back to its resource color.
     */
    public Style getLayout() {
        if (layout == null) {
            layout = new Style();
        }
        return layout;
    }

    /**
     * A new ImageSettings has null logo and splash image; its own getters then build default
     * ImageSpec objects.
     */
    public ImageSettings getImages() {
        if (this.images == null) {
            this.images = new ImageSettings();
        }
        return this.images;
    }

    /**
     * The returned HeaderStyles also creates its page header groups lazily, so chained calls such
     * as getHeaderStyles().getHome() never meet null.
     */
    public HeaderStyles getHeaderStyles() {
        if (this.headerStyles == null) {
            this.headerStyles = new HeaderStyles();
        }
        return headerStyles;
    }

    /**
     * A new ProductPageStyle starts with showReviews true and the other flags false, from its
     * constructor.
     */
    public ProductPageStyle getProductPage() {
        if (this.productPage == null) {
            this.productPage = new ProductPageStyle();
        }
        return this.productPage;
    }

    /**
     * Writes the sections in a fixed order that the Parcel constructor reads back. homePage is
     * written before overviewPage here, unlike the field declarations, and both sides must keep
     * that. writeParcelable records each child's class name before its contents and accepts null,
     * so a section never fetched through its getter crosses the parcel as null.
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

    /**
     * Returns 0 because no section holds file descriptors; every value parcelled here is a string,
     * number, boolean or nested object of those.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR field by name when unparcelling. It rebuilds an AppConfig
     * through the Parcel constructor and allocates arrays for parcelled arrays.
     */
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
     * Reads the sections in exactly the order writeToParcel wrote them. Each read passes the
     * section class's own loader so readParcelable can instantiate the class name recorded in the
     * parcel, and a section written as null comes back null.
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

    /**
     * Static helpers that turn raw configuration strings into typed values. Each one takes the
     * fallback to use for null, blank or unrecognised input, so every settings class can share one
     * parsing rule and differ only in its default.
     */
    public static class ColorResolver {

        /**
         * Each constant carries the lower-case string expected in the JSON. getSearchType matches
         * against that string, not against the constant name.
         */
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

            /**
             * Public and non-final, like the string fields of the other enums here; the lookups
             * read it through type().
             */
            public String type;

            SearchType(String type) {
                this.type = type;
            }

            public String type() {
                return type;
            }

        }

        /**
         * The type strings equal the constant names, and matching ignores case, so "center_crop"
         * also selects CENTER_CROP.
         */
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

        /**
         * Builds a string of the form H, w:h with one decimal per part from the parsed ratio.
         * Locale.ENGLISH keeps the decimal point a dot even where the device locale uses a comma.
         * Example: "16:9" gives "H, 16.0:9.0", and a null string with the {1,1} default gives "H,
         * 1.0:1.0".
         */
        public static String getImageRatioFormatted(String string, float[] defaultValue) {
            float[] imageRatio = getImageRatio(string, defaultValue);
            return String.format(Locale.ENGLISH, "H, %.1f:%.1f", imageRatio[0], imageRatio[1]);
        }

        /**
         * Parses a width:height string into a two-element array, element 0 from before the colon
         * and element 1 from after it. Null, blank, colonless or unparsable input returns the
         * caller's default array object itself; only a successful parse returns a new array.
         */
        public static float[] getImageRatio(String string, float[] defaultValue) {
            // The blank check runs before whitespace removal, so a string of only spaces returns
            // the default here without touching the regex.
            if (string == null || string.trim().isEmpty()) {
                return defaultValue;
            }

            // Remove whitespace
            string = string.replaceAll("\\s+", "");

            // Allocated per call and filled only on success, so each parsed ratio is a separate
            // array.
            float[] imageRatio = {0f, 0f};

            // Both groups are greedy and need at least one character, so the split falls at the
            // last colon. "4:3" yields 4 and 3. "1:2:3" yields "1:2" and "3", then fails in
            // parseFloat. ":9" and "16:" do not match and return the default.
            Pattern r = Pattern.compile("(.+):(.+)");
            try {
                Matcher m = r.matcher(string);
                if (m.find()) {
                    // Parse Float from the two matched string groups
                    imageRatio[0] = Float.parseFloat(m.group(1).trim());
                    // parseFloat accepts Java float syntax, so "16.5:9" gives {16.5, 9.0}, while
                    // "a:b" throws NumberFormatException and is handled below.
                    imageRatio[1] = Float.parseFloat(m.group(2).trim());
                } else {
                    // A string without a usable colon returns the default silently, unlike a parse
                    // failure, which is reported first.
                    return defaultValue;
                }
            } catch (NumberFormatException | IllegalStateException e) {
                // The exception is handed to Strings.reportRuntimeException before the default is
                // returned, so the caller receives a usable ratio and no exception.
                Strings.reportRuntimeException(e);
                return defaultValue;
            }

            return imageRatio;
        }

        /**
         * Trims the string and compares it case-insensitively with each constant's type, keeping
         * the first hit. Example: " center_crop " gives CENTER_CROP, and "stretch" gives the
         * caller's default.
         */
        public static ImageResizing getImageResizing(String string, ImageResizing defaultValue) {
            if (string == null || string.trim().isEmpty()) {
                return defaultValue;
            }

            // Starts as the default so that a loop that finds no match returns it unchanged.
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
         * Same matching rule as getImageResizing. equalsIgnoreCase compares whole strings, so
         * "search_1" selects SEARCH_1 and never SEARCH_12, and "SEARCH_12" selects SEARCH_12.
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
         * Returns the constant whose type equals the trimmed string ignoring case, then tries the
         * aliases below, and otherwise the given default. Every caller in this file passes a null
         * default. Example: "Header_14" gives HEADER_14, while "header_9" matches no constant and
         * no alias and so gives the default.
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
                // No HeaderStyle constant carries these three strings, so the loop above never
                // returns for them and control always reaches this check for such input.
                return HeaderStyles.HeaderStyle.HEADER_34;
            }

            return defaultValue;
        }

        /**
         * Resolves a color string to a packed ARGB int. Blank or missing input uses defaultValue
         * when it is non-null, and otherwise the color resource colorResId read through
         * ContextCompat, which needs a valid Context. Example: "#FF0000" parses to opaque red,
         * 0xFFFF0000.
         */
        public static int getColorInt(Context context, String string, String defaultValue, int colorResId) {
            if (string == null || string.trim().isEmpty()) {
                // Every Style getter passes a null defaultValue, so this branch returns the
                // resource color for them.
                return defaultValue == null ? ContextCompat.getColor(context, colorResId) : Color.parseColor(defaultValue);
            }

            int retValue;

            try {
                // Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of color names, and throws
                // IllegalArgumentException for anything else, such as "FF0000" without the leading
                // #.
                retValue = Color.parseColor(string.trim());
            } catch (IllegalArgumentException e) {
                // A malformed color is recorded to Crashlytics as a non-fatal exception and
                // printed, then the same fallback as for blank input is returned, so the caller
                // gets a color rather than the exception.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                return defaultValue == null ? ContextCompat.getColor(context, colorResId) : Color.parseColor(defaultValue);
            }

            return retValue;
        }

    }

    /**
     * Holds UI strings from the config's texts object, one field per JSON key. Nothing here
     * supplies fallback text, and writeString and readString carry nulls unchanged, so a text
     * missing from the JSON stays null even after crossing a parcel.
     */
    public static class Translations implements Parcelable, Serializable
    {
        /**
         * Android unparcels Translations through this creator, which delegates to the Parcel
         * constructor.
         */
        public static final Parcelable.Creator<Translations> CREATOR = new Parcelable.Creator<Translations>() {
            @Override
            public Translations createFromParcel(Parcel parcel) {
                return new Translations(parcel);
            }

            @Override
            public Translations[] newArray(int size) {
                return new Translations[size];
            }
        };

        /**
         * Keys in the texts object are snake_case; each annotation maps one key onto a camelCase
         * field, and keys that are already single words, such as add, need no annotation.
         */
        @SerializedName("action_download")
        public String actionDownload;
        @SerializedName("action_ignore")
        public String actionIgnore;
        @SerializedName("action_remind_later")
        public String actionRemindLater;
        @SerializedName("action_update")
        public String actionUpdate;
        public String add;
        @SerializedName("add_address")
        public String addAddress;
        @SerializedName("add_new_address")
        public String addNewAddress;
        @SerializedName("add_review")
        public String addReview;
        @SerializedName("add_to_cart")
        public String addToCart;
        @SerializedName("adding_review_failed")
        public String addingReviewFailed;
        public String address;
        @SerializedName("address_remove")
        public String addressRemove;
        public String addresses;
        @SerializedName("addresses_load_failed")
        public String addressesLoadFailed;
        @SerializedName("alert_dialog_close")
        public String alertDialogClose;
        @SerializedName("alert_dialog_go_to_website")
        public String alertDialogGoToWebsite;
        @SerializedName("alert_dialog_no")
        public String alertDialogNo;
        @SerializedName("alert_dialog_retry")
        public String alertDialogRetry;
        @SerializedName("also_something_for_you")
        public String alsoSomethingForYou;
        @SerializedName("also_viewed")
        public String alsoViewed;
        @SerializedName("auth_failed")
        public String authFailed;
        @SerializedName("billing_address")
        public String billingAddress;
        @SerializedName("billing_address_same_as_delivery")
        public String billingAddressSameAsDelivery;
        @SerializedName("bottom_bar_chat")
        public String bottomBarChat;
        @SerializedName("bottom_bar_home")
        public String bottomBarHome;
        @SerializedName("bottom_bar_menu")
        public String bottomBarMenu;
        @SerializedName("bottom_bar_profile")
        public String bottomBarProfile;
        @SerializedName("bottom_bar_search")
        public String bottomBarSearch;
        @SerializedName("bottom_bar_shopping_cart")
        public String bottomBarShoppingCart;
        @SerializedName("bottom_bar_wishlist")
        public String bottomBarWishlist;
        @SerializedName("brands_menu")
        public String brandsMenu;
        public String business;
        public String cancel;
        /**
         * These keys begin with a digit after cart_, so the fields keep the digits inside their
         * camelCase names while the annotations preserve the exact JSON spelling.
         */
        @SerializedName("cart_5_discount_100eur_applied")
        public String cart5Discount100EurApplied;
        @SerializedName("cart_5_discount_75eur_applied")
        public String cart5Discount75EurApplied;
        @SerializedName("cart_5_discount_slogan")
        public String cart5DiscountSlogan;
        @SerializedName("cart_extra_information")
        public String cartExtraInformation;
        @SerializedName("cart_we_will_order_one")
        public String cartWeWillOrderOne;
        public String category;
        @SerializedName("category_not_found")
        public String categoryNotFound;
        @SerializedName("chamber_of_commerce")
        public String chamberOfCommerce;
        @SerializedName("change_password")
        public String changePassword;
        @SerializedName("change_password_failed")
        public String changePasswordFailed;
        public String checkout;
        public String choose;
        @SerializedName("choose_gift")
        public String chooseGift;
        public String city;
        @SerializedName("click_back_to_exit")
        public String clickBackToExit;
        @SerializedName("company_name")
        public String companyName;
        @SerializedName("company_name_business")
        public String companyNameBusiness;
        public String condition;
        @SerializedName("confirm_password")
        public String confirmPassword;
        @SerializedName("confirmation_title")
        public String confirmationTitle;
        @SerializedName("continue_shopping")
        public String continueShopping;
        public String country;
        @SerializedName("creating_order_failed")
        public String creatingOrderFailed;
        @SerializedName("creating_short_link")
        public String creatingShortLink;
        @SerializedName("customer_reviews")
        public String customerReviews;
        @SerializedName("customer_type")
        public String customerType;
        public String date;
        @SerializedName("default_address")
        public String defaultAddress;
        @SerializedName("default_address_checkbox")
        public String defaultAddressCheckbox;
        @SerializedName("default_address_checkbox_profile")
        public String defaultAddressCheckboxProfile;
        @SerializedName("delivery_address")
        public String deliveryAddress;
        @SerializedName("delivery_billing_address")
        public String deliveryBillingAddress;
        @SerializedName("delivery_billing_addresses_missing")
        public String deliveryBillingAddressesMissing;
        @SerializedName("delivery_handling")
        public String deliveryHandling;
        @SerializedName("delivery_method")
        public String deliveryMethod;
        public String description;
        public String discount;
        @SerializedName("discount_code")
        public String discountCode;
        public String done;
        public String edit;
        @SerializedName("edit_address")
        public String editAddress;
        @SerializedName("edit_your_profile")
        public String editYourProfile;
        @SerializedName("email_address")
        public String emailAddress;
        @SerializedName("empty_orders")
        public String emptyOrders;
        @SerializedName("empty_shopping_cart")
        public String emptyShoppingCart;
        @SerializedName("empty_wishlist")
        public String emptyWishlist;
        @SerializedName("enter_your_email")
        public String enterYourEmail;
        @SerializedName("enter_your_password")
        public String enterYourPassword;
        /**
         * From here annotation and field share a line; the mapping is the same as for the two-line
         * entries above.
         */
        @SerializedName("error_billing_address_not_selected") public String errorBillingAddressNotSelected;
        @SerializedName("error_creating_short_link") public String errorCreatingShortLink;
        @SerializedName("error_delivery_address_not_selected") public String errorDeliveryAddressNotSelected;
        @SerializedName("error_delivery_method_not_selected") public String errorDeliveryMethodNotSelected;
        @SerializedName("error_email_invalid") public String errorEmailInvalid;
        @SerializedName("error_field_required") public String errorFieldRequired;
        @SerializedName("error_image_not_found") public String errorImageNotFound;
        @SerializedName("error_loading_data_text") public String errorLoadingDataText;
        @SerializedName("error_loading_data_title") public String errorLoadingDataTitle;
        @SerializedName("error_loading_payment_methods") public String errorLoadingPaymentMethods;
        @SerializedName("error_loading_payment_status") public String errorLoadingPaymentStatus;
        @SerializedName("error_password_invalid") public String errorPasswordInvalid;
        @SerializedName("error_password_match") public String errorPasswordMatch;
        @SerializedName("error_payment_method_not_selected") public String errorPaymentMethodNotSelected;
        @SerializedName("error_url_not_found") public String errorUrlNotFound;
        @SerializedName("example_gmail_com") public String exampleGmailCom;
        @SerializedName("filter_confirm") public String filterConfirm;
        public String filtering;
        @SerializedName("filters_reset") public String filtersReset;
        @SerializedName("filters_title") public String filtersTitle;
        @SerializedName("find_product") public String findProduct;
        @SerializedName("first_name") public String firstName;
        @SerializedName("for_the_attention_of") public String forTheAttentionOf;
        @SerializedName("forgot_password") public String forgotPassword;
        public String gift;
        @SerializedName("gifts_title") public String giftsTitle;
        @SerializedName("home_topbar_subtitle") public String homeTopbarSubtitle;
        @SerializedName("home_topbar_title") public String homeTopbarTitle;
        @SerializedName("house_number") public String houseNumber;
        @SerializedName("house_number_ext") public String houseNumberExt;
        @SerializedName("identification_number") public String identificationNumber;
        @SerializedName("in_stock") public String inStock;
        public String incl;
        public String information;
        public String item;
        @SerializedName("item_found") public String itemFound;
        public String items;
        @SerializedName("items_found") public String itemsFound;
        @SerializedName("last_name") public String lastName;
        @SerializedName("load_filters") public String loadFilters;
        @SerializedName("log_in") public String logIn;
        public String messages;
        @SerializedName("messages_page_button") public String messagesPageButton;
        @SerializedName("middle_name_optional") public String middleNameOptional;
        @SerializedName("minimum_order_amount") public String minimumOrderAmount;
        @SerializedName("mobile_phone_number") public String mobilePhoneNumber;
        @SerializedName("mobile_phone_number_required") public String mobilePhoneNumberRequired;
        public String more;
        @SerializedName("more_from") public String moreFrom;
        @SerializedName("my_profile") public String myProfile;
        public String name;
        @SerializedName("new_customer") public String newCustomer;
        @SerializedName("new_customer_q") public String newCustomerQ;
        @SerializedName("new_password") public String newPassword;
        public String newsletters;
        @SerializedName("newsletters_description") public String newslettersDescription;
        @SerializedName("no_browsers_found") public String noBrowsersFound;
        @SerializedName("no_gift_selected") public String noGiftSelected;
        @SerializedName("no_products_found") public String noProductsFound;
        @SerializedName("no_reviews") public String noReviews;
        @SerializedName("no_thanks") public String noThanks;
        @SerializedName("not_in_stock") public String notInStock;
        @SerializedName("only_1_item_in_stock") public String only1ItemInStock;
        @SerializedName("only_items_in_stock_formatted") public String onlyItemsInStockFormatted;
        @SerializedName("open_with") public String openWith;
        @SerializedName("order_as_a_guest") public String orderAsAGuest;
        @SerializedName("order_comment_header") public String orderCommentHeader;
        @SerializedName("order_comment_text") public String orderCommentText;
        @SerializedName("order_details") public String orderDetails;
        @SerializedName("order_number") public String orderNumber;
        @SerializedName("order_qty") public String orderQty;
        @SerializedName("order_title") public String orderTitle;
        public String orders;
        @SerializedName("orders_load_failed") public String ordersLoadFailed;
        public String overview;
        public String password;
        public String pay;
        @SerializedName("payment_failed") public String paymentFailed;
        @SerializedName("payment_method") public String paymentMethod;
        @SerializedName("payment_status") public String paymentStatus;
        @SerializedName("payment_title") public String paymentTitle;
        public String personal;
        /**
         * Its key, phonenumber_textinfield, has no underscore between phone and number, unlike
         * phone_number and phone_number_required. The annotation must keep that exact spelling or
         * the field stays null.
         */
        @SerializedName("phonenumber_textinfield") public String phoneNumberTextInField;
        @SerializedName("phone_number") public String phoneNumber;
        @SerializedName("phone_number_required") public String phoneNumberRequired;
        @SerializedName("please_rate_item") public String pleaseRateItem;
        @SerializedName("please_select") public String pleaseSelect;
        @SerializedName("please_wait") public String pleaseWait;
        public String postcode;
        public String price;
        @SerializedName("price_from") public String priceFrom;
        @SerializedName("price_incl_vat") public String priceInclVat;
        @SerializedName("proceed_to_payment") public String proceedToPayment;
        @SerializedName("processing_your_order") public String processingYourOrder;
        @SerializedName("product_not_available") public String productNotAvailable;
        public String quantity;
        @SerializedName("rate_app") public String rateApp;
        @SerializedName("rate_app_subtitle") public String rateAppSubtitle;
        @SerializedName("rate_us") public String rateUs;
        public String rating;
        @SerializedName("read_less") public String readLess;
        @SerializedName("read_more") public String readMore;
        @SerializedName("recently_viewed") public String recentlyViewed;
        @SerializedName("refresh_filters") public String refreshFilters;
        public String register;
        @SerializedName("registration_failed") public String registrationFailed;
        @SerializedName("related_products") public String relatedProducts;
        @SerializedName("release_notification_block_text") public String releaseNotificationBlockText;
        @SerializedName("release_notification_block_title") public String releaseNotificationBlockTitle;
        @SerializedName("release_notification_warning_text") public String releaseNotificationWarningText;
        @SerializedName("release_notification_warning_title") public String releaseNotificationWarningTitle;
        @SerializedName("removing_discountcode_failed") public String removingDiscountcodeFailed;
        @SerializedName("request_password") public String requestPassword;
        @SerializedName("reset_password") public String resetPassword;
        public String reviews;
        @SerializedName("reviews_load_failed") public String reviewsLoadFailed;
        @SerializedName("saving_address_failed") public String savingAddressFailed;
        public String search;
        @SerializedName("search_hint") public String searchHint;
        @SerializedName("search_q") public String searchQ;
        @SerializedName("searched_for") public String searchedFor;
        @SerializedName("see_also") public String seeAlso;
        @SerializedName("select_address") public String selectAddress;
        @SerializedName("select_billing_address") public String selectBillingAddress;
        @SerializedName("select_country") public String selectCountry;
        @SerializedName("select_delivery_address") public String selectDeliveryAddress;
        @SerializedName("select_language") public String selectLanguage;
        @SerializedName("selecting_delivery_method_failed") public String selectingDeliveryMethodFailed;
        @SerializedName("selecting_payment_method_failed") public String selectingPaymentMethodFailed;
        @SerializedName("send_reset_description") public String sendResetDescription;
        @SerializedName("send_reset_failed") public String sendResetFailed;
        @SerializedName("send_review") public String sendReview;
        public String settings;
        @SerializedName("share_with") public String shareWith;
        @SerializedName("shipping_cost_info_be") public String shippingCostInfoBe;
        @SerializedName("shipping_cost_info_nl") public String shippingCostInfoNl;
        @SerializedName("shopping_cart_title") public String shoppingCartTitle;
        @SerializedName("show_all") public String showAll;
        @SerializedName("sign_out") public String signOut;
        @SerializedName("snackbar_close") public String snackbarClose;
        @SerializedName("snackbar_item_added_to_cart") public String snackbarItemAddedToCart;
        @SerializedName("snackbar_item_deleted") public String snackbarItemDeleted;
        @SerializedName("snackbar_no_connection") public String snackbarNoConnection;
        @SerializedName("snackbar_open") public String snackbarOpen;
        @SerializedName("snackbar_request_cannot_be_processed") public String snackbarRequestCannotBeProcessed;
        @SerializedName("snackbar_retry") public String snackbarRetry;
        @SerializedName("snackbar_thank_you_review") public String snackbarThankYouReview;
        @SerializedName("snackbar_undo") public String snackbarUndo;
        @SerializedName("sort_by_mostviewed") public String sortByMostviewed;
        @SerializedName("sort_by_name_asc") public String sortByNameAsc;
        @SerializedName("sort_by_name_desc") public String sortByNameDesc;
        @SerializedName("sort_by_newest") public String sortByNewest;
        @SerializedName("sort_by_price_asc") public String sortByPriceAsc;
        @SerializedName("sort_by_price_desc") public String sortByPriceDesc;
        @SerializedName("sort_by_reset") public String sortByReset;
        @SerializedName("sort_by_title") public String sortByTitle;
        public String sorting;
        public String specifications;
        @SerializedName("specify_delivery_address_for_discount") public String specifyDeliveryAddressForDiscount;
        @SerializedName("spend_another_for_gift") public String spendAnotherForGift;
        @SerializedName("spend_more") public String spendMore;
        @SerializedName("start_chat") public String startChat;
        public String street;
        @SerializedName("subtotal_excl_vat") public String subtotalExclVat;
        @SerializedName("subtotal_excl_vat_checkout") public String subtotalExclVatCheckout;
        @SerializedName("terms_conditions_accent_text") public String termsConditionsAccentText;
        @SerializedName("terms_conditions_full") public String termsConditionsFull;
        @SerializedName("the_same_as_delivery_address") public String theSameAsDeliveryAddress;
        @SerializedName("to_charge") public String toCharge;
        @SerializedName("toolbar_close_button") public String toolbarCloseButton;
        @SerializedName("toolbar_next_button") public String toolbarNextButton;
        @SerializedName("toolbar_save_button")
        public String toolbarSaveButton;
        public String total;
        @SerializedName("total_incl_vat")
        public String totalInclVat;
        @SerializedName("total_incl_vat_checkout")
        public String totalInclVatCheckout;
        @SerializedName("updating_address_failed")
        public String updatingAddressFailed;
        @SerializedName("updating_order_failed")
        public String updatingOrderFailed;
        @SerializedName("updating_personal_details")
        public String updatingPersonalDetails;
        @SerializedName("updating_personal_details_failed")
        public String updatingPersonalDetailsFailed;
        @SerializedName("userprofile_load_failed")
        public String userprofileLoadFailed;
        @SerializedName("userprofile_loading")
        public String userprofileLoading;
        public String validate;
        @SerializedName("validating_discountcode_failed")
        public String validatingDiscountcodeFailed;
        @SerializedName("variant_in_stock")
        public String variantInStock;
        @SerializedName("variant_not_in_stock")
        public String variantNotInStock;
        public String vat;
        @SerializedName("view_results")
        public String viewResults;
        @SerializedName("we_will_order_one")
        public String weWillOrderOne;
        @SerializedName("wishlist_title")
        public String wishlistTitle;
        @SerializedName("write_a_review")
        public String writeAReview;
        @SerializedName("you_are_getting_gift")
        public String youAreGettingGift;

        /**
         * Gson creates Translations through this constructor, so keys absent from the texts object
         * leave their fields null.
         */
        public Translations() {
        }

        /**
         * The getters return the raw field with no default, so a key absent from the JSON yields
         * null here.
         */
        public String getActionDownload() {
            return this.actionDownload;
        }

        public String getActionIgnore() {
            return this.actionIgnore;
        }

        public String getActionRemindLater() {
            return this.actionRemindLater;
        }

        public String getActionUpdate() {
            return this.actionUpdate;
        }

        public String getAdd() {
            return this.add;
        }

        public String getAddAddress() {
            return this.addAddress;
        }

        public String getAddNewAddress() {
            return this.addNewAddress;
        }

        public String getAddReview() {
            return this.addReview;
        }

        public String getAddToCart() {
            return this.addToCart;
        }

        public String getAddingReviewFailed() {
            return this.addingReviewFailed;
        }

        public String getAddress() {
            return this.address;
        }

        public String getAddressRemove() {
            return this.addressRemove;
        }

        public String getAddresses() {
            return this.addresses;
        }

        public String getAddressesLoadFailed() {
            return this.addressesLoadFailed;
        }

        public String getAlertDialogClose() {
            return alertDialogClose;
        }

        public String getAlertDialogGoToWebsite() {
            return alertDialogGoToWebsite;
        }

        public String getAlertDialogNo() {
            return alertDialogNo;
        }

        public String getAlertDialogRetry() {
            return alertDialogRetry;
        }

        public String getAlsoSomethingForYou() {
            return alsoSomethingForYou;
        }

        public String getAlsoViewed() {
            return alsoViewed;
        }

        public String getAuthFailed() {
            return authFailed;
        }

        public String getBillingAddress() {
            return billingAddress;
        }

        public String getBillingAddressSameAsDelivery() {
            return billingAddressSameAsDelivery;
        }

        public String getBottomBarChat() {
            return bottomBarChat;
        }

        public String getBottomBarHome() {
            return bottomBarHome;
        }

        public String getBottomBarMenu() {
            return bottomBarMenu;
        }

        public String getBottomBarProfile() {
            return bottomBarProfile;
        }

        public String getBottomBarSearch() {
            return bottomBarSearch;
        }

        public String getBottomBarShoppingCart() {
            return bottomBarShoppingCart;
        }

        public String getBottomBarWishlist() {
            return bottomBarWishlist;
        }

        public String getBrandsMenu() {
            return brandsMenu;
        }

        public String getBusiness() {
            return business;
        }

        public String getCancel() {
            return cancel;
        }

        public String getCart5Discount100EurApplied() {
            return cart5Discount100EurApplied;
        }

        public String getCart5Discount75EurApplied() {
            return cart5Discount75EurApplied;
        }

        public String getCart5DiscountSlogan() {
            return cart5DiscountSlogan;
        }

        public String getCartExtraInformation() {
            return cartExtraInformation;
        }

        public String getCartWeWillOrderOne() {
            return cartWeWillOrderOne;
        }

        public String getCategory() {
            return category;
        }

        public String getCategoryNotFound() {
            return categoryNotFound;
        }

        public String getChamberOfCommerce() {
            return chamberOfCommerce;
        }

        public String getChangePassword() {
            return changePassword;
        }

        public String getChangePasswordFailed() {
            return changePasswordFailed;
        }

        public String getCheckout() {
            return checkout;
        }

        public String getChoose() {
            return choose;
        }

        public String getChooseGift() {
            return chooseGift;
        }

        public String getCity() {
            return city;
        }

        public String getClickBackToExit() {
            return clickBackToExit;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getCompanyNameBusiness() {
            return companyNameBusiness;
        }

        public String getCondition() {
            return condition;
        }

        public String getConfirmPassword() {
            return confirmPassword;
        }

        public String getConfirmationTitle() {
            return confirmationTitle;
        }

        public String getContinueShopping() {
            return continueShopping;
        }

        public String getCountry() {
            return country;
        }

        public String getCreatingOrderFailed() {
            return creatingOrderFailed;
        }

        public String getCreatingShortLink() {
            return creatingShortLink;
        }

        public String getCustomerReviews() {
            return customerReviews;
        }

        public String getCustomerType() {
            return customerType;
        }

        public String getDate() {
            return date;
        }

        public String getDefaultAddress() {
            return defaultAddress;
        }

        public String getDefaultAddressCheckbox() {
            return defaultAddressCheckbox;
        }

        public String getDefaultAddressCheckboxProfile() {
            return defaultAddressCheckboxProfile;
        }

        public String getDeliveryAddress() {
            return deliveryAddress;
        }

        public String getDeliveryBillingAddress() {
            return deliveryBillingAddress;
        }

        public String getDeliveryBillingAddressesMissing() {
            return deliveryBillingAddressesMissing;
        }

        public String getDeliveryHandling() {
            return deliveryHandling;
        }

        public String getDeliveryMethod() {
            return deliveryMethod;
        }

        public String getDescription() {
            return description;
        }

        public String getDiscount() {
            return discount;
        }

        public String getDiscountCode() {
            return discountCode;
        }

        public String getDone() {
            return done;
        }

        public String getEdit() {
            return edit;
        }

        public String getEditAddress() {
            return editAddress;
        }

        public String getEditYourProfile() {
            return editYourProfile;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public String getEmptyOrders() {
            return emptyOrders;
        }

        public String getEmptyShoppingCart() {
            return emptyShoppingCart;
        }

        public String getEmptyWishlist() {
            return emptyWishlist;
        }

        public String getEnterYourEmail() {
            return enterYourEmail;
        }

        public String getEnterYourPassword() {
            return enterYourPassword;
        }

        public String getErrorBillingAddressNotSelected() {
            return errorBillingAddressNotSelected;
        }

        public String getErrorCreatingShortLink() {
            return errorCreatingShortLink;
        }

        public String getErrorDeliveryAddressNotSelected() {
            return errorDeliveryAddressNotSelected;
        }

        public String getErrorDeliveryMethodNotSelected() {
            return errorDeliveryMethodNotSelected;
        }

        public String getErrorEmailInvalid() {
            return errorEmailInvalid;
        }

        public String getErrorFieldRequired() {
            return errorFieldRequired;
        }

        public String getErrorImageNotFound() {
            return errorImageNotFound;
        }

        public String getErrorLoadingDataText() {
            return errorLoadingDataText;
        }

        public String getErrorLoadingDataTitle() {
            return errorLoadingDataTitle;
        }

        public String getErrorLoadingPaymentMethods() {
            return errorLoadingPaymentMethods;
        }

        public String getErrorLoadingPaymentStatus() {
            return errorLoadingPaymentStatus;
        }

        public String getErrorPasswordInvalid() {
            return errorPasswordInvalid;
        }

        public String getErrorPasswordMatch() {
            return errorPasswordMatch;
        }

        public String getErrorPaymentMethodNotSelected() {
            return errorPaymentMethodNotSelected;
        }

        public String getErrorUrlNotFound() {
            return errorUrlNotFound;
        }

        public String getExampleGmailCom() {
            return exampleGmailCom;
        }

        public String getFilterConfirm() {
            return filterConfirm;
        }

        public String getFiltering() {
            return filtering;
        }

        public String getFiltersReset() {
            return filtersReset;
        }

        public String getFiltersTitle() {
            return filtersTitle;
        }

        public String getFindProduct() {
            return findProduct;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getForTheAttentionOf() {
            return forTheAttentionOf;
        }

        public String getForgotPassword() {
            return forgotPassword;
        }

        public String getGift() {
            return gift;
        }

        public String getGiftsTitle() {
            return giftsTitle;
        }

        public String getHomeTopbarSubtitle() {
            return homeTopbarSubtitle;
        }

        public String getHomeTopbarTitle() {
            return homeTopbarTitle;
        }

        public String getHouseNumber() {
            return houseNumber;
        }

        public String getHouseNumberExt() {
            return houseNumberExt;
        }

        public String getIdentificationNumber() {
            return identificationNumber;
        }

        public String getInStock() {
            return inStock;
        }

        public String getIncl() {
            return incl;
        }

        public String getInformation() {
            return information;
        }

        public String getItem() {
            return item;
        }

        public String getItemFound() {
            return itemFound;
        }

        public String getItems() {
            return items;
        }

        public String getItemsFound() {
            return itemsFound;
        }

        public String getLastName() {
            return lastName;
        }

        public String getLoadFilters() {
            return loadFilters;
        }

        public String getLogIn() {
            return logIn;
        }

        public String getMessages() {
            return messages;
        }

        public String getMessagesPageButton() {
            return messagesPageButton;
        }

        public String getMiddleNameOptional() {
            return middleNameOptional;
        }

        public String getMinimumOrderAmount() {
            return minimumOrderAmount;
        }

        public String getMobilePhoneNumber() {
            return mobilePhoneNumber;
        }

        public String getMobilePhoneNumberRequired() {
            return mobilePhoneNumberRequired;
        }

        public String getMore() {
            return more;
        }

        public String getMoreFrom() {
            return moreFrom;
        }

        public String getMyProfile() {
            return myProfile;
        }

        public String getName() {
            return name;
        }

        public String getNewCustomer() {
            return newCustomer;
        }

        public String getNewCustomerQ() {
            return newCustomerQ;
        }

        public String getNewPassword() {
            return newPassword;
        }

        public String getNewsletters() {
            return newsletters;
        }

        public String getNewslettersDescription() {
            return newslettersDescription;
        }

        public String getNoBrowsersFound() {
            return noBrowsersFound;
        }

        public String getNoGiftSelected() {
            return noGiftSelected;
        }

        public String getNoProductsFound() {
            return noProductsFound;
        }

        public String getNoReviews() {
            return noReviews;
        }

        public String getNoThanks() {
            return noThanks;
        }

        public String getNotInStock() {
            return notInStock;
        }

        public String getOnly1ItemInStock() {
            return only1ItemInStock;
        }

        public String getOnlyItemsInStockFormatted() {
            return onlyItemsInStockFormatted;
        }

        public String getOpenWith() {
            return openWith;
        }

        public String getOrderAsAGuest() {
            return orderAsAGuest;
        }

        public String getOrderCommentHeader() {
            return orderCommentHeader;
        }

        public String getOrderCommentText() {
            return orderCommentText;
        }

        public String getOrderDetails() {
            return orderDetails;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public String getOrderQty() {
            return orderQty;
        }

        public String getOrderTitle() {
            return orderTitle;
        }

        public String getOrders() {
            return orders;
        }

        public String getOrdersLoadFailed() {
            return ordersLoadFailed;
        }

        public String getOverview() {
            return overview;
        }

        public String getPassword() {
            return password;
        }

        public String getPay() {
            return pay;
        }

        public String getPaymentFailed() {
            return paymentFailed;
        }

        public String getPaymentMethod() {
            return paymentMethod;
        }

        public String getPaymentStatus() {
            return paymentStatus;
        }

        public String getPaymentTitle() {
            return paymentTitle;
        }

        public String getPersonal() {
            return personal;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getPhoneNumberRequired() {
            return phoneNumberRequired;
        }

        public String getPhoneNumberTextInField() {
            return phoneNumberTextInField;
        }

        public String getPleaseRateItem() {
            return pleaseRateItem;
        }

        public String getPleaseSelect() {
            return pleaseSelect;
        }

        public String getPleaseWait() {
            return pleaseWait;
        }

        public String getPostcode() {
            return postcode;
        }

        public String getPrice() {
            return price;
        }

        public String getPriceFrom() {
            return priceFrom;
        }

        public String getPriceInclVat() {
            return priceInclVat;
        }

        public String getProceedToPayment() {
            return proceedToPayment;
        }

        public String getProcessingYourOrder() {
            return processingYourOrder;
        }

        public String getProductNotAvailable() {
            return productNotAvailable;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getRateApp() {
            return rateApp;
        }

        public String getRateAppSubtitle() {
            return rateAppSubtitle;
        }

        public String getRateUs() {
            return rateUs;
        }

        public String getRating() {
            return rating;
        }

        public String getReadLess() {
            return readLess;
        }

        public String getReadMore() {
            return readMore;
        }

        public String getRecentlyViewed() {
            return recentlyViewed;
        }

        public String getRefreshFilters() {
            return refreshFilters;
        }

        public String getRegister() {
            return register;
        }

        public String getRegistrationFailed() {
            return registrationFailed;
        }

        public String getRelatedProducts() {
            return relatedProducts;
        }

        public String getReleaseNotificationBlockText() {
            return releaseNotificationBlockText;
        }

        public String getReleaseNotificationBlockTitle() {
            return releaseNotificationBlockTitle;
        }

        public String getReleaseNotificationWarningText() {
            return releaseNotificationWarningText;
        }

        public String getReleaseNotificationWarningTitle() {
            return releaseNotificationWarningTitle;
        }

        public String getRemovingDiscountcodeFailed() {
            return removingDiscountcodeFailed;
        }

        public String getRequestPassword() {
            return requestPassword;
        }

        public String getResetPassword() {
            return resetPassword;
        }

        public String getReviews() {
            return reviews;
        }

        public String getReviewsLoadFailed() {
            return reviewsLoadFailed;
        }

        public String getSavingAddressFailed() {
            return savingAddressFailed;
        }

        public String getSearch() {
            return search;
        }

        public String getSearchHint() {
            return searchHint;
        }

        public String getSearchQ() {
            return searchQ;
        }

        public String getSearchedFor() {
            return searchedFor;
        }

        public String getSeeAlso() {
            return seeAlso;
        }

        public String getSelectAddress() {
            return selectAddress;
        }

        public String getSelectBillingAddress() {
            return selectBillingAddress;
        }

        public String getSelectCountry() {
            return selectCountry;
        }

        public String getSelectDeliveryAddress() {
            return selectDeliveryAddress;
        }

        public String getSelectLanguage() {
            return selectLanguage;
        }

        public String getSelectingDeliveryMethodFailed() {
            return selectingDeliveryMethodFailed;
        }

        public String getSelectingPaymentMethodFailed() {
            return selectingPaymentMethodFailed;
        }

        public String getSendResetDescription() {
            return sendResetDescription;
        }

        public String getSendResetFailed() {
            return sendResetFailed;
        }

        public String getSendReview() {
            return sendReview;
        }

        public String getSettings() {
            return settings;
        }

        public String getShareWith() {
            return shareWith;
        }

        public String getShippingCostInfoBe() {
            return shippingCostInfoBe;
        }

        public String getShippingCostInfoNl() {
            return shippingCostInfoNl;
        }

        public String getShoppingCartTitle() {
            return shoppingCartTitle;
        }

        public String getShowAll() {
            return showAll;
        }

        public String getSignOut() {
            return signOut;
        }

        public String getSnackbarClose() {
            return snackbarClose;
        }

        public String getSnackbarItemAddedToCart() {
            return snackbarItemAddedToCart;
        }

        public String getSnackbarItemDeleted() {
            return snackbarItemDeleted;
        }

        public String getSnackbarNoConnection() {
            return snackbarNoConnection;
        }

        public String getSnackbarOpen() {
            return snackbarOpen;
        }

        public String getSnackbarRequestCannotBeProcessed() {
            return snackbarRequestCannotBeProcessed;
        }

        public String getSnackbarRetry() {
            return snackbarRetry;
        }

        public String getSnackbarThankYouReview() {
            return snackbarThankYouReview;
        }

        public String getSnackbarUndo() {
            return snackbarUndo;
        }

        public String getSortByMostviewed() {
            return sortByMostviewed;
        }

        public String getSortByNameAsc() {
            return sortByNameAsc;
        }

        public String getSortByNameDesc() {
            return sortByNameDesc;
        }

        public String getSortByNewest() {
            return sortByNewest;
        }

        public String getSortByPriceAsc() {
            return sortByPriceAsc;
        }

        public String getSortByPriceDesc() {
            return sortByPriceDesc;
        }

        public String getSortByReset() {
            return sortByReset;
        }

        public String getSortByTitle() {
            return sortByTitle;
        }

        public String getSorting() {
            return sorting;
        }

        public String getSpecifications() {
            return specifications;
        }

        public String getSpecifyDeliveryAddressForDiscount() {
            return specifyDeliveryAddressForDiscount;
        }

        public String getSpendAnotherForGift() {
            return spendAnotherForGift;
        }

        public String getSpendMore() {
            return spendMore;
        }

        public String getStartChat() {
            return startChat;
        }

        public String getStreet() {
            return street;
        }

        public String getSubtotalExclVat() {
            return subtotalExclVat;
        }

        public String getSubtotalExclVatCheckout() {
            return subtotalExclVatCheckout;
        }

        public String getTermsConditionsAccentText() {
            return termsConditionsAccentText;
        }

        public String getTermsConditionsFull() {
            return termsConditionsFull;
        }

        public String getTheSameAsDeliveryAddress() {
            return theSameAsDeliveryAddress;
        }

        public String getToCharge() {
            return toCharge;
        }

        public String getToolbarCloseButton() {
            return toolbarCloseButton;
        }

        public String getToolbarNextButton() {
            return toolbarNextButton;
        }

        public String getToolbarSaveButton() {
            return toolbarSaveButton;
        }

        public String getTotal() {
            return total;
        }

        public String getTotalInclVat() {
            return totalInclVat;
        }

        public String getTotalInclVatCheckout() {
            return totalInclVatCheckout;
        }

        public String getUpdatingAddressFailed() {
            return updatingAddressFailed;
        }

        public String getUpdatingOrderFailed() {
            return updatingOrderFailed;
        }

        public String getUpdatingPersonalDetails() {
            return updatingPersonalDetails;
        }

        public String getUpdatingPersonalDetailsFailed() {
            return updatingPersonalDetailsFailed;
        }

        public String getUserprofileLoadFailed() {
            return userprofileLoadFailed;
        }

        public String getUserprofileLoading() {
            return userprofileLoading;
        }

        public String getValidate() {
            return validate;
        }

        public String getValidatingDiscountcodeFailed() {
            return validatingDiscountcodeFailed;
        }

        public String getVariantInStock() {
            return variantInStock;
        }

        public String getVariantNotInStock() {
            return variantNotInStock;
        }

        public String getVat() {
            return vat;
        }

        public String getViewResults() {
            return viewResults;
        }

        public String getWeWillOrderOne() {
            return weWillOrderOne;
        }

        public String getWishlistTitle() {
            return wishlistTitle;
        }

        public String getWriteAReview() {
            return writeAReview;
        }

        public String getYouAreGettingGift() {
            return youAreGettingGift;
        }

        /**
         * Writes every string in a fixed order that the Parcel constructor reads in the same
         * sequence. A new text needs a writeString here and a readString there at matching
         * positions; otherwise every later field would shift by one without any error.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(actionDownload);
            dest.writeString(actionIgnore);
            dest.writeString(actionRemindLater);
            dest.writeString(actionUpdate);
            dest.writeString(add);
            dest.writeString(addAddress);
            dest.writeString(addNewAddress);
            dest.writeString(addReview);
            dest.writeString(addToCart);
            dest.writeString(addingReviewFailed);
            dest.writeString(address);
            dest.writeString(addressRemove);
            dest.writeString(addresses);
            dest.writeString(addressesLoadFailed);
            dest.writeString(alertDialogClose);
            dest.writeString(alertDialogGoToWebsite);
            dest.writeString(alertDialogNo);
            dest.writeString(alertDialogRetry);
            dest.writeString(alsoSomethingForYou);
            dest.writeString(alsoViewed);
            dest.writeString(authFailed);
            dest.writeString(billingAddress);
            dest.writeString(billingAddressSameAsDelivery);
            dest.writeString(bottomBarChat);
            dest.writeString(bottomBarHome);
            dest.writeString(bottomBarMenu);
            dest.writeString(bottomBarProfile);
            dest.writeString(bottomBarSearch);
            dest.writeString(bottomBarShoppingCart);
            dest.writeString(bottomBarWishlist);
            dest.writeString(brandsMenu);
            dest.writeString(business);
            dest.writeString(cancel);
            dest.writeString(cart5Discount100EurApplied);
            dest.writeString(cart5Discount75EurApplied);
            dest.writeString(cart5DiscountSlogan);
            dest.writeString(cartExtraInformation);
            dest.writeString(cartWeWillOrderOne);
            dest.writeString(category);
            dest.writeString(categoryNotFound);
            dest.writeString(chamberOfCommerce);
            dest.writeString(changePassword);
            dest.writeString(changePasswordFailed);
            dest.writeString(checkout);
            dest.writeString(choose);
            dest.writeString(chooseGift);
            dest.writeString(city);
            dest.writeString(clickBackToExit);
            dest.writeString(companyName);
            dest.writeString(companyNameBusiness);
            dest.writeString(condition);
            dest.writeString(confirmPassword);
            dest.writeString(confirmationTitle);
            dest.writeString(continueShopping);
            dest.writeString(country);
            dest.writeString(creatingOrderFailed);
            dest.writeString(creatingShortLink);
            dest.writeString(customerReviews);
            dest.writeString(customerType);
            dest.writeString(date);
            dest.writeString(defaultAddress);
            dest.writeString(defaultAddressCheckbox);
            dest.writeString(defaultAddressCheckboxProfile);
            dest.writeString(deliveryAddress);
            dest.writeString(deliveryBillingAddress);
            dest.writeString(deliveryBillingAddressesMissing);
            dest.writeString(deliveryHandling);
            dest.writeString(deliveryMethod);
            dest.writeString(description);
            dest.writeString(discount);
            dest.writeString(discountCode);
            dest.writeString(done);
            dest.writeString(edit);
            dest.writeString(editAddress);
            dest.writeString(editYourProfile);
            dest.writeString(emailAddress);
            dest.writeString(emptyOrders);
            dest.writeString(emptyShoppingCart);
            dest.writeString(emptyWishlist);
            dest.writeString(enterYourEmail);
            dest.writeString(enterYourPassword);
            dest.writeString(errorBillingAddressNotSelected);
            dest.writeString(errorCreatingShortLink);
            dest.writeString(errorDeliveryAddressNotSelected);
            dest.writeString(errorDeliveryMethodNotSelected);
            dest.writeString(errorEmailInvalid);
            dest.writeString(errorFieldRequired);
            dest.writeString(errorImageNotFound);
            dest.writeString(errorLoadingDataText);
            dest.writeString(errorLoadingDataTitle);
            dest.writeString(errorLoadingPaymentMethods);
            dest.writeString(errorLoadingPaymentStatus);
            dest.writeString(errorPasswordInvalid);
            dest.writeString(errorPasswordMatch);
            dest.writeString(errorPaymentMethodNotSelected);
            dest.writeString(errorUrlNotFound);
            dest.writeString(exampleGmailCom);
            dest.writeString(filterConfirm);
            dest.writeString(filtering);
            dest.writeString(filtersReset);
            dest.writeString(filtersTitle);
            dest.writeString(findProduct);
            dest.writeString(firstName);
            dest.writeString(forTheAttentionOf);
            dest.writeString(forgotPassword);
            dest.writeString(gift);
            dest.writeString(giftsTitle);
            dest.writeString(homeTopbarSubtitle);
            dest.writeString(homeTopbarTitle);
            dest.writeString(houseNumber);
            dest.writeString(houseNumberExt);
            dest.writeString(identificationNumber);
            dest.writeString(inStock);
            dest.writeString(incl);
            dest.writeString(information);
            dest.writeString(item);
            dest.writeString(itemFound);
            dest.writeString(items);
            dest.writeString(itemsFound);
            dest.writeString(lastName);
            dest.writeString(loadFilters);
            dest.writeString(logIn);
            dest.writeString(messages);
            dest.writeString(messagesPageButton);
            dest.writeString(middleNameOptional);
            dest.writeString(minimumOrderAmount);
            dest.writeString(mobilePhoneNumber);
            dest.writeString(mobilePhoneNumberRequired);
            dest.writeString(more);
            dest.writeString(moreFrom);
            dest.writeString(myProfile);
            dest.writeString(name);
            dest.writeString(newCustomer);
            dest.writeString(newCustomerQ);
            dest.writeString(newPassword);
            dest.writeString(newsletters);
            dest.writeString(newslettersDescription);
            dest.writeString(noBrowsersFound);
            dest.writeString(noGiftSelected);
            dest.writeString(noProductsFound);
            dest.writeString(noReviews);
            dest.writeString(noThanks);
            dest.writeString(notInStock);
            dest.writeString(only1ItemInStock);
            dest.writeString(onlyItemsInStockFormatted);
            dest.writeString(openWith);
            dest.writeString(orderAsAGuest);
            dest.writeString(orderCommentHeader);
            dest.writeString(orderCommentText);
            dest.writeString(orderDetails);
            dest.writeString(orderNumber);
            dest.writeString(orderQty);
            dest.writeString(orderTitle);
            dest.writeString(orders);
            dest.writeString(ordersLoadFailed);
            dest.writeString(overview);
            dest.writeString(password);
            dest.writeString(pay);
            dest.writeString(paymentFailed);
            dest.writeString(paymentMethod);
            dest.writeString(paymentStatus);
            dest.writeString(paymentTitle);
            dest.writeString(personal);
            // phoneNumberTextInField is written before phoneNumber, matching the field
            // declarations; the Parcel constructor follows this write order, not the order of the
            // getters.
            dest.writeString(phoneNumberTextInField);
            dest.writeString(phoneNumber);
            dest.writeString(phoneNumberRequired);
            dest.writeString(pleaseRateItem);
            dest.writeString(pleaseSelect);
            dest.writeString(pleaseWait);
            dest.writeString(postcode);
            dest.writeString(price);
            dest.writeString(priceFrom);
            dest.writeString(priceInclVat);
            dest.writeString(proceedToPayment);
            dest.writeString(processingYourOrder);
            dest.writeString(productNotAvailable);
            dest.writeString(quantity);
            dest.writeString(rateApp);
            dest.writeString(rateAppSubtitle);
            dest.writeString(rateUs);
            dest.writeString(rating);
            dest.writeString(readLess);
            dest.writeString(readMore);
            dest.writeString(recentlyViewed);
            dest.writeString(refreshFilters);
            dest.writeString(register);
            dest.writeString(registrationFailed);
            dest.writeString(relatedProducts);
            dest.writeString(releaseNotificationBlockText);
            dest.writeString(releaseNotificationBlockTitle);
            dest.writeString(releaseNotificationWarningText);
            dest.writeString(releaseNotificationWarningTitle);
            dest.writeString(removingDiscountcodeFailed);
            dest.writeString(requestPassword);
            dest.writeString(resetPassword);
            dest.writeString(reviews);
            dest.writeString(reviewsLoadFailed);
            dest.writeString(savingAddressFailed);
            dest.writeString(search);
            dest.writeString(searchHint);
            dest.writeString(searchQ);
            dest.writeString(searchedFor);
            dest.writeString(seeAlso);
            dest.writeString(selectAddress);
            dest.writeString(selectBillingAddress);
            dest.writeString(selectCountry);
            dest.writeString(selectDeliveryAddress);
            dest.writeString(selectLanguage);
            dest.writeString(selectingDeliveryMethodFailed);
            dest.writeString(selectingPaymentMethodFailed);
            dest.writeString(sendResetDescription);
            dest.writeString(sendResetFailed);
            dest.writeString(sendReview);
            dest.writeString(settings);
            dest.writeString(shareWith);
            dest.writeString(shippingCostInfoBe);
            dest.writeString(shippingCostInfoNl);
            dest.writeString(shoppingCartTitle);
            dest.writeString(showAll);
            dest.writeString(signOut);
            dest.writeString(snackbarClose);
            dest.writeString(snackbarItemAddedToCart);
            dest.writeString(snackbarItemDeleted);
            dest.writeString(snackbarNoConnection);
            dest.writeString(snackbarOpen);
            dest.writeString(snackbarRequestCannotBeProcessed);
            dest.writeString(snackbarRetry);
            dest.writeString(snackbarThankYouReview);
            dest.writeString(snackbarUndo);
            dest.writeString(sortByMostviewed);
            dest.writeString(sortByNameAsc);
            dest.writeString(sortByNameDesc);
            dest.writeString(sortByNewest);
            dest.writeString(sortByPriceAsc);
            dest.writeString(sortByPriceDesc);
            dest.writeString(sortByReset);
            dest.writeString(sortByTitle);
            dest.writeString(sorting);
            dest.writeString(specifications);
            dest.writeString(specifyDeliveryAddressForDiscount);
            dest.writeString(spendAnotherForGift);
            dest.writeString(spendMore);
            dest.writeString(startChat);
            dest.writeString(street);
            dest.writeString(subtotalExclVat);
            dest.writeString(subtotalExclVatCheckout);
            dest.writeString(termsConditionsAccentText);
            dest.writeString(termsConditionsFull);
            dest.writeString(theSameAsDeliveryAddress);
            dest.writeString(toCharge);
            dest.writeString(toolbarCloseButton);
            dest.writeString(toolbarNextButton);
            dest.writeString(toolbarSaveButton);
            dest.writeString(total);
            dest.writeString(totalInclVat);
            dest.writeString(totalInclVatCheckout);
            dest.writeString(updatingAddressFailed);
            dest.writeString(updatingOrderFailed);
            dest.writeString(updatingPersonalDetails);
            dest.writeString(updatingPersonalDetailsFailed);
            dest.writeString(userprofileLoadFailed);
            dest.writeString(userprofileLoading);
            dest.writeString(validate);
            dest.writeString(validatingDiscountcodeFailed);
            dest.writeString(variantInStock);
            dest.writeString(variantNotInStock);
            dest.writeString(vat);
            dest.writeString(viewResults);
            dest.writeString(weWillOrderOne);
            dest.writeString(wishlistTitle);
            dest.writeString(writeAReview);
            // Last string written; the Parcel constructor's final read must stay paired with it.
            dest.writeString(youAreGettingGift);
        }

        /**
         * Mirror of writeToParcel. Each readString returns the next value in write order, so
         * reordering either method alone would assign texts to the wrong fields silently.
         */
        public Translations(Parcel in) {
            actionDownload = in.readString();
            actionIgnore = in.readString();
            actionRemindLater = in.readString();
            actionUpdate = in.readString();
            add = in.readString();
            addAddress = in.readString();
            addNewAddress = in.readString();
            addReview = in.readString();
            addToCart = in.readString();
            addingReviewFailed = in.readString();
            address = in.readString();
            addressRemove = in.readString();
            addresses = in.readString();
            addressesLoadFailed = in.readString();
            alertDialogClose = in.readString();
            alertDialogGoToWebsite = in.readString();
            alertDialogNo = in.readString();
            alertDialogRetry = in.readString();
            alsoSomethingForYou = in.readString();
            alsoViewed = in.readString();
            authFailed = in.readString();
            billingAddress = in.readString();
            billingAddressSameAsDelivery = in.readString();
            bottomBarChat = in.readString();
            bottomBarHome = in.readString();
            bottomBarMenu = in.readString();
            bottomBarProfile = in.readString();
            bottomBarSearch = in.readString();
            bottomBarShoppingCart = in.readString();
            bottomBarWishlist = in.readString();
            brandsMenu = in.readString();
            business = in.readString();
            cancel = in.readString();
            cart5Discount100EurApplied = in.readString();
            cart5Discount75EurApplied = in.readString();
            cart5DiscountSlogan = in.readString();
            cartExtraInformation = in.readString();
            cartWeWillOrderOne = in.readString();
            category = in.readString();
            categoryNotFound = in.readString();
            chamberOfCommerce = in.readString();
            changePassword = in.readString();
            changePasswordFailed = in.readString();
            checkout = in.readString();
            choose = in.readString();
            chooseGift = in.readString();
            city = in.readString();
            clickBackToExit = in.readString();
            companyName = in.readString();
            companyNameBusiness = in.readString();
            condition = in.readString();
            confirmPassword = in.readString();
            confirmationTitle = in.readString();
            continueShopping = in.readString();
            country = in.readString();
            creatingOrderFailed = in.readString();
            creatingShortLink = in.readString();
            customerReviews = in.readString();
            customerType = in.readString();
            date = in.readString();
            defaultAddress = in.readString();
            defaultAddressCheckbox = in.readString();
            defaultAddressCheckboxProfile = in.readString();
            deliveryAddress = in.readString();
            deliveryBillingAddress = in.readString();
            deliveryBillingAddressesMissing = in.readString();
            deliveryHandling = in.readString();
            deliveryMethod = in.readString();
            description = in.readString();
            discount = in.readString();
            discountCode = in.readString();
            done = in.readString();
            edit = in.readString();
            editAddress = in.readString();
            editYourProfile = in.readString();
            emailAddress = in.readString();
            emptyOrders = in.readString();
            emptyShoppingCart = in.readString();
            emptyWishlist = in.readString();
            enterYourEmail = in.readString();
            enterYourPassword = in.readString();
            errorBillingAddressNotSelected = in.readString();
            errorCreatingShortLink = in.readString();
            errorDeliveryAddressNotSelected = in.readString();
            errorDeliveryMethodNotSelected = in.readString();
            errorEmailInvalid = in.readString();
            errorFieldRequired = in.readString();
            errorImageNotFound = in.readString();
            errorLoadingDataText = in.readString();
            errorLoadingDataTitle = in.readString();
            errorLoadingPaymentMethods = in.readString();
            errorLoadingPaymentStatus = in.readString();
            errorPasswordInvalid = in.readString();
            errorPasswordMatch = in.readString();
            errorPaymentMethodNotSelected = in.readString();
            errorUrlNotFound = in.readString();
            exampleGmailCom = in.readString();
            filterConfirm = in.readString();
            filtering = in.readString();
            filtersReset = in.readString();
            filtersTitle = in.readString();
            findProduct = in.readString();
            firstName = in.readString();
            forTheAttentionOf = in.readString();
            forgotPassword = in.readString();
            gift = in.readString();
            giftsTitle = in.readString();
            homeTopbarSubtitle = in.readString();
            homeTopbarTitle = in.readString();
            houseNumber = in.readString();
            houseNumberExt = in.readString();
            identificationNumber = in.readString();
            inStock = in.readString();
            incl = in.readString();
            information = in.readString();
            item = in.readString();
            itemFound = in.readString();
            items = in.readString();
            itemsFound = in.readString();
            lastName = in.readString();
            loadFilters = in.readString();
            logIn = in.readString();
            messages = in.readString();
            messagesPageButton = in.readString();
            middleNameOptional = in.readString();
            minimumOrderAmount = in.readString();
            mobilePhoneNumber = in.readString();
            mobilePhoneNumberRequired = in.readString();
            more = in.readString();
            moreFrom = in.readString();
            myProfile = in.readString();
            name = in.readString();
            newCustomer = in.readString();
            newCustomerQ = in.readString();
            newPassword = in.readString();
            newsletters = in.readString();
            newslettersDescription = in.readString();
            noBrowsersFound = in.readString();
            noGiftSelected = in.readString();
            noProductsFound = in.readString();
            noReviews = in.readString();
            noThanks = in.readString();
            notInStock = in.readString();
            only1ItemInStock = in.readString();
            onlyItemsInStockFormatted = in.readString();
            openWith = in.readString();
            orderAsAGuest = in.readString();
            orderCommentHeader = in.readString();
            orderCommentText = in.readString();
            orderDetails = in.readString();
            orderNumber = in.readString();
            orderQty = in.readString();
            orderTitle = in.readString();
            orders = in.readString();
            ordersLoadFailed = in.readString();
            overview = in.readString();
            password = in.readString();
            pay = in.readString();
            paymentFailed = in.readString();
            paymentMethod = in.readString();
            paymentStatus = in.readString();
            paymentTitle = in.readString();
            personal = in.readString();
            // Same position as in writeToParcel: the text-in-field string precedes phoneNumber and
            // phoneNumberRequired.
            phoneNumberTextInField = in.readString();
            phoneNumber = in.readString();
            phoneNumberRequired = in.readString();
            pleaseRateItem = in.readString();
            pleaseSelect = in.readString();
            pleaseWait = in.readString();
            postcode = in.readString();
            price = in.readString();
            priceFrom = in.readString();
            priceInclVat = in.readString();
            proceedToPayment = in.readString();
            processingYourOrder = in.readString();
            productNotAvailable = in.readString();
            quantity = in.readString();
            rateApp = in.readString();
            rateAppSubtitle = in.readString();
            rateUs = in.readString();
            rating = in.readString();
            readLess = in.readString();
            readMore = in.readString();
            recentlyViewed = in.readString();
            refreshFilters = in.readString();
            register = in.readString();
            registrationFailed = in.readString();
            relatedProducts = in.readString();
            releaseNotificationBlockText = in.readString();
            releaseNotificationBlockTitle = in.readString();
            releaseNotificationWarningText = in.readString();
            releaseNotificationWarningTitle = in.readString();
            removingDiscountcodeFailed = in.readString();
            requestPassword = in.readString();
            resetPassword = in.readString();
            reviews = in.readString();
            reviewsLoadFailed = in.readString();
            savingAddressFailed = in.readString();
            search = in.readString();
            searchHint = in.readString();
            searchQ = in.readString();
            searchedFor = in.readString();
            seeAlso = in.readString();
            selectAddress = in.readString();
            selectBillingAddress = in.readString();
            selectCountry = in.readString();
            selectDeliveryAddress = in.readString();
            selectLanguage = in.readString();
            selectingDeliveryMethodFailed = in.readString();
            selectingPaymentMethodFailed = in.readString();
            sendResetDescription = in.readString();
            sendResetFailed = in.readString();
            sendReview = in.readString();
            settings = in.readString();
            shareWith = in.readString();
            shippingCostInfoBe = in.readString();
            shippingCostInfoNl = in.readString();
            shoppingCartTitle = in.readString();
            showAll = in.readString();
            signOut = in.readString();
            snackbarClose = in.readString();
            snackbarItemAddedToCart = in.readString();
            snackbarItemDeleted = in.readString();
            snackbarNoConnection = in.readString();
            snackbarOpen = in.readString();
            snackbarRequestCannotBeProcessed = in.readString();
            snackbarRetry = in.readString();
            snackbarThankYouReview = in.readString();
            snackbarUndo = in.readString();
            sortByMostviewed = in.readString();
            sortByNameAsc = in.readString();
            sortByNameDesc = in.readString();
            sortByNewest = in.readString();
            sortByPriceAsc = in.readString();
            sortByPriceDesc = in.readString();
            sortByReset = in.readString();
            sortByTitle = in.readString();
            sorting = in.readString();
            specifications = in.readString();
            specifyDeliveryAddressForDiscount = in.readString();
            spendAnotherForGift = in.readString();
            spendMore = in.readString();
            startChat = in.readString();
            street = in.readString();
            subtotalExclVat = in.readString();
            subtotalExclVatCheckout = in.readString();
            termsConditionsAccentText = in.readString();
            termsConditionsFull = in.readString();
            theSameAsDeliveryAddress = in.readString();
            toCharge = in.readString();
            toolbarCloseButton = in.readString();
            toolbarNextButton = in.readString();
            toolbarSaveButton = in.readString();
            total = in.readString();
            totalInclVat = in.readString();
            totalInclVatCheckout = in.readString();
            updatingAddressFailed = in.readString();
            updatingOrderFailed = in.readString();
            updatingPersonalDetails = in.readString();
            updatingPersonalDetailsFailed = in.readString();
            userprofileLoadFailed = in.readString();
            userprofileLoading = in.readString();
            validate = in.readString();
            validatingDiscountcodeFailed = in.readString();
            variantInStock = in.readString();
            variantNotInStock = in.readString();
            vat = in.readString();
            viewResults = in.readString();
            weWillOrderOne = in.readString();
            wishlistTitle = in.readString();
            writeAReview = in.readString();
            youAreGettingGift = in.readString();
        }

        @Override
        public int describeContents() {
            // Returns 0 since only strings are parcelled.
            return 0;
        }
    }

    /**
     * Dynamic link settings read from the firebase JSON object. Its getters turn a missing value
     * into an empty string, so callers can test isEmpty without a null check.
     */
    public static class DynamicLinkConfig implements Parcelable, Serializable {

        /**
         * Each field maps a dynamiclink_ key; the suffixes are used here exactly as they appear in
         * the JSON.
         */
        @SerializedName("dynamiclink_androidapn")
        public String dynamicLinkAndroidApn;

        @SerializedName("dynamiclink_domain")
        public String dynamicLinkDomain;

        @SerializedName("dynamiclink_iosibi")
        public String dynamicLinkIosIbi;

        @SerializedName("dynamiclink_iosisi")
        public String dynamicLinkIosIsi;

        public DynamicLinkConfig() {

        }

        /**
         * Returns "" for a missing value; the other three getters apply the same rule to their own
         * fields.
         */
        public String getDynamicLinkAndroidApn() {
            if (dynamicLinkAndroidApn == null) {
                return "";
            }
            return dynamicLinkAndroidApn;
        }

        public String getDynamicLinkDomain() {
            if (dynamicLinkDomain == null) {
                return "";
            }
            return dynamicLinkDomain;
        }

        public String getDynamicLinkIosIbi() {
            if (dynamicLinkIosIbi == null) {
                return "";
            }
            return dynamicLinkIosIbi;
        }

        public String getDynamicLinkIosIsi() {
            if (dynamicLinkIosIsi == null) {
                return "";
            }
            return dynamicLinkIosIsi;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The parcel order is domain, iOS ibi, Android apn, iOS isi. That differs from the
         * declaration order, and the Parcel constructor uses the same order as this method.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(dynamicLinkDomain);
            dest.writeString(dynamicLinkIosIbi);
            dest.writeString(dynamicLinkAndroidApn);
            dest.writeString(dynamicLinkIosIsi);
        }

        /**
         * Reads in the order writeToParcel wrote, not in declaration order; both methods must
         * change together.
         */
        public DynamicLinkConfig(Parcel in) {
            dynamicLinkDomain = in.readString();
            dynamicLinkIosIbi = in.readString();
            dynamicLinkAndroidApn = in.readString();
            dynamicLinkIosIsi = in.readString();
        }

        public static final Parcelable.Creator<DynamicLinkConfig> CREATOR
                = new Parcelable.Creator<DynamicLinkConfig>() {
            public DynamicLinkConfig createFromParcel(Parcel in) {
                return new DynamicLinkConfig(in);
            }

            public DynamicLinkConfig[] newArray(int size) {
                return new DynamicLinkConfig[size];
            }
        };

    }

    /**
     * Holds the raw reviews style string read from the JSON key style. getStyle maps it to a
     * ReviewsStyle on every call and caches nothing.
     */
    public static class ReviewsModule implements Parcelable, Serializable {

        public static final Parcelable.Creator<ReviewsModule> CREATOR
                = new Parcelable.Creator<ReviewsModule>() {
            public ReviewsModule createFromParcel(Parcel in) {
                return new ReviewsModule(in);
            }

            public ReviewsModule[] newArray(int size) {
                return new ReviewsModule[size];
            }
        };
        public String style;

        public ReviewsModule() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.style);
        }

        public ReviewsModule(Parcel in) {
            this.style = in.readString();
        }

        /**
         * Blank or unknown styles fall back to REVIEWS_1. Matching trims and ignores case, so
         * "Reviews_2" selects REVIEWS_2, while "reviews_3" gives the default.
         */
        public ReviewsStyle getStyle() {
            if (style == null || style.trim().isEmpty()) {
                return DEFAULT_REVIEWS_STYLE;
            }
            ReviewsStyle[] baStyles = ReviewsStyle.values();
            for (ReviewsStyle baStyle : baStyles) {
                if (style.trim().equalsIgnoreCase(baStyle.getStyle())) {
                    return baStyle;
                }
            }
            return DEFAULT_REVIEWS_STYLE;
        }

        /**
         * The strings reviews_1 and reviews_2 are what the JSON must contain; constant names are
         * not matched.
         */
        public enum ReviewsStyle {
            REVIEWS_1("reviews_1"),
            REVIEWS_2("reviews_2");

            public String style;

            ReviewsStyle(String style) {
                this.style = style;
            }

            public String getStyle() {
                return style;
            }
        }

    }

    /**
     * Gift module counterpart of ReviewsModule: one raw style string parcelled on its own and
     * resolved on demand.
     */
    public static class GiftModule implements Parcelable, Serializable {

        public static final Creator<GiftModule> CREATOR = new Creator<GiftModule>() {
            public GiftModule createFromParcel(Parcel in) {
                return new GiftModule(in);
            }

            public GiftModule[] newArray(int size) {
                return new GiftModule[size];
            }
        };
        public String style;

        public GiftModule() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.style);
        }

        public GiftModule(Parcel in) {
            this.style = in.readString();
        }

        /**
         * GIFT_1 is the only constant, so every input, recognised or not, currently resolves to
         * GIFT_1. The loop only makes a difference once more styles are added.
         */
        public GiftModuleStyle getStyle() {
            if (style == null || style.trim().isEmpty()) {
                return DEFAULT_GIFTMODULE_STYLE;
            }
            GiftModuleStyle[] baStyles = GiftModuleStyle.values();
            for (GiftModuleStyle baStyle : baStyles) {
                if (style.trim().equalsIgnoreCase(baStyle.getStyle())) {
                    return baStyle;
                }
            }
            return DEFAULT_GIFTMODULE_STYLE;
        }

        public enum GiftModuleStyle {
            GIFT_1("gift_1");

            public String style;

            GiftModuleStyle(String style) {
                this.style = style;
            }

            public String getStyle() {
                return style;
            }
        }

    }

    /**
     * Wishlist page settings kept as raw strings; each getter parses its string afresh on every
     * call.
     */
    public static class WishlistPageConfig implements Parcelable, Serializable {

        @SerializedName("pagelayout")
        public String pageLayout;
        /**
         * The JSON strings are wishlist_1 and wishlist_2, not the constant names, so
         * "wishlistpage_1" falls back to the default, while " WISHLIST_2 " selects WISHLISTPAGE_2.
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
         * Both ratio getters parse imageratio with the {1,1} wishlist default; "3:4" yields {3.0,
         * 4.0} and "H, 3.0:4.0" respectively.
         */
        public float[] getImageRatio() { return ColorResolver.getImageRatio(imageRatio, DEFAULT_WISHLISTPAGE_IMAGERATIO); }
        public String getImageRatioFormatted() { return ColorResolver.getImageRatioFormatted(imageRatio, DEFAULT_WISHLISTPAGE_IMAGERATIO); }

        @SerializedName("imageresizing")
        public String imageResizing;
        public ColorResolver.ImageResizing getImageResizing() {
            return ColorResolver.getImageResizing(imageResizing, DEFAULT_WISHLISTPAGE_IMAGERESIZING);
        }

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

        /**
         * Creator used by AppConfig's readParcelable for the wishlistpage section.
         */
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

        /**
         * Writes layout, ratio and resizing in declaration order, which the Parcel constructor
         * repeats.
         */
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
     * Cart page settings. Every value stays a raw string until its getter resolves it, including
     * the minimum order value.
     */
    public static class CartPageConfig implements Parcelable, Serializable {

        @SerializedName("pagelayout")
        public String pageLayout;
        /**
         * Matches cart_1 to cart_7. A string equal to a constant name, such as "CARTPAGE_3",
         * matches none and returns CARTPAGE_1.
         */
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
         * Matches the cart_stock_N strings; "Cart_Stock_4" selects CART_STOCK_4 because case is
         * ignored.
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

        /**
         * Stored as the raw JSON string; getMinimumOrderValue normalises and parses it on every
         * call.
         */
        @SerializedName("minimumordervalue")
        public String minimumOrderValue;
        /**
         * Returns the minimum as a double, and 0 when unset. Example: " 12,50 " loses its spaces
         * to become "12,50", then "12.50", and parses to 12.5. A value with both separators, such
         * as "1.000,00", becomes "1.000.00", fails to parse, is logged, and yields 0.0.
         */
        public double getMinimumOrderValue() {
            if (minimumOrderValue == null || minimumOrderValue.trim().isEmpty()) {
                return 0;
            }
            // 1. remove all whitespace
            // 2. replace ',' decimal seperator with '.'
            String cleanedMinimumOrderValue = minimumOrderValue.replaceAll("\\s+",
                    "").replace(",", ".");
            // Starts at 0.0 so that a failed parse returns zero instead of propagating the
            // exception.
            Double amount = 0.0;
            try {
                // parseDouble follows Java double syntax, so "1e3" gives 1000.0, and text such as
                // "12 EUR" becomes "12EUR" and fails.
                amount = Double.parseDouble(cleanedMinimumOrderValue.trim());
            } catch (NullPointerException | NumberFormatException e) {
                // The exception is passed to Strings.logException and then dropped; the method
                // continues with amount still 0.0.
                Strings.logException(e);
            }
            return amount;
        }

        /**
         * Cart layouts are matched on their cart_N strings.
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

        /**
         * Creator used when AppConfig reads the cartpage section from a parcel.
         */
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

        /**
         * Five strings in declaration order; the Parcel constructor reads them back in the same
         * order.
         */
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
     * Order page settings hold only a layout string, resolved against the orderpage_N strings.
     */
    public static class OrderPageConfig implements Parcelable, Serializable {

        @SerializedName("pagelayout")
        public String pageLayout;
        /**
         * "orderpage_3" selects ORDERPAGE_3; "orderpage_4" and blank input both fall back to
         * ORDERPAGE_1.
         */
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
            parcel.writeString(pageLayout);
        }

        public OrderPageConfig(Parcel parcel) {
            pageLayout = parcel.readString();
        }
    }

    /**
     * Confirmation page settings; the single layout string is parcelled alone.
     */
    public static class ConfirmationPageConfig implements Parcelable, Serializable {

        @SerializedName("pagelayout")
        public String pageLayout;
        /**
         * Accepts confirmationpage_1 and confirmationpage_2 ignoring case; anything else gives
         * CONFIRMATIONPAGE_1.
         */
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
            parcel.writeString(pageLayout);
        }

        public ConfirmationPageConfig(Parcel parcel) {
            pageLayout = parcel.readString();
        }
    }

    /**
     * Raw navigation style strings. Each getter resolves only its own string and falls back to its
     * own constant, never to another field.
     */
    public static class NavigationConfig implements Parcelable, Serializable {

        public String menu;
        /**
         * equalsIgnoreCase compares whole strings, so "menu_1" selects MENU_1 and never MENU_10 or
         * MENU_11.
         */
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
        /**
         * Matches tabbar_1 to tabbar_8; unknown values give TABBAR_1.
         */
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
        /**
         * Resolves the general topbar key against the topbar_N strings.
         */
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
         * An unset topbar_home falls back to DEFAULT_NAVIGATION_TOPBAR_HOME, not to whatever the
         * general topbar key resolved to. A config that sets only topbar therefore leaves the home
         * page at TOPBAR_1.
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
        /**
         * Like the home variant, an unset category page value ignores the general topbar setting
         * and uses its own default constant.
         */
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
        /**
         * Overview page top bar; falls back to DEFAULT_NAVIGATION_TOPBAR_OVERVIEWPAGE
         * independently of the other top bar keys.
         */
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
        /**
         * Product page top bar; same independent fallback rule as the other per-page top bars.
         */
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
         * The JSON value must equal a style string such as menu_7; constant names are not
         * accepted.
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
         * Matching uses only the style strings, so "topbar_28" selects
         * TOPBAR_28_DUPLICATE_OF_TOPBAR_21 and "topbar_32" selects
         * TOPBAR_32_DUPLICATE_OF_TOPBAR_2, exactly as for the other constants.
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

        /**
         * Creator used for the navigation section during AppConfig unparcelling.
         */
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

        /**
         * Seven strings in declaration order, mirrored by the Parcel constructor.
         */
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

    /**
     * Category page settings as raw strings for layout, ratio and resizing.
     */
    public static class CategoryPageStyle implements Parcelable, Serializable {

        @SerializedName("pagelayout")
        public String pageLayout;
        @SerializedName("imageratio")
        public String imageRatio;
        @SerializedName("imageresizing")
        public String imageResizing;

        public CategoryPageStyle() {
        }

        /**
         * Layouts are matched on their categorypage_N strings, which happen to mirror the constant
         * names in lower case.
         */
        public enum CategoryLayout {
            CATEGORYPAGE_1("categorypage_1"),
            CATEGORYPAGE_2("categorypage_2"),
            CATEGORYPAGE_3("categorypage_3"),
            CATEGORYPAGE_4("categorypage_4"),
            CATEGORYPAGE_5("categorypage_5"),
            CATEGORYPAGE_6("categorypage_6"),
            CATEGORYPAGE_7("categorypage_7");

            public String value;

            CategoryLayout(String value) {
                this.value = value;
            }

            public String value() {
                return value;
            }
        }

        /**
         * Parsing of the ratio string is done by ColorResolver.getImageRatio, with {1, 1} as the
         * fallback passed in.
         */
        public float[] getImageRatio() {
            return ColorResolver.getImageRatio(this.imageRatio, DEFAULT_CATEGORYPAGE_IMAGERATIO);
        }

        /**
         * Example: imageratio "4:3" gives "H, 4.0:3.0"; a missing ratio gives "H, 1.0:1.0".
         */
        public String getImageRatioFormatted() {
            return ColorResolver.getImageRatioFormatted(this.imageRatio, DEFAULT_CATEGORYPAGE_IMAGERATIO);
        }

        /**
         * Resolves imageresizing against FIT_CENTER and CENTER_CROP, with FIT_CENTER as the
         * fallback.
         */
        public ColorResolver.ImageResizing getImageResizing() {
            return ColorResolver.getImageResizing(this.imageResizing, DEFAULT_CATEGORYPAGE_IMAGERESIZING);
        }

        /**
         * Trims and matches case-insensitively; "categorypage_8" is unknown and gives
         * CATEGORYPAGE_1.
         */
        public CategoryLayout getPageLayout() {
            if ((this.pageLayout == null) || (this.pageLayout.trim().isEmpty())) {
                return DEFAULT_CATEGORYPAGE_LAYOUT;
            }
            for(CategoryLayout layout : CategoryLayout.values()) {
                if (this.pageLayout.trim().equalsIgnoreCase(layout.value())) {
                    return layout;
                }
            }

            return DEFAULT_CATEGORYPAGE_LAYOUT;
        }

        /**
         * Reads layout, ratio and resizing in the order writeToParcel writes them.
         */
        public CategoryPageStyle(Parcel in) {
            this.pageLayout = in.readString();
            this.imageRatio = in.readString();
            this.imageResizing = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.pageLayout);
            dest.writeString(this.imageRatio);
            dest.writeString(this.imageResizing);
        }

        public static final Creator<CategoryPageStyle> CREATOR = new Creator<CategoryPageStyle>() {
            public CategoryPageStyle createFromParcel(Parcel in) {
                return new CategoryPageStyle(in);
            }

            public CategoryPageStyle[] newArray(int size) {
                return new CategoryPageStyle[size];
            }
        };
    }

    /**
     * Product page settings that mix raw strings, resolved on demand, with boolean flags that Gson
     * sets directly from JSON booleans.
     */
    public static class ProductPageStyle implements Parcelable, Serializable {

        @SerializedName("pagelayout")
        public String pageLayout;
        @SerializedName("imageratio")
        public String imageRatio;
        @SerializedName("imageresizing")
        public String imageResizing;

        /**
         * Gson writes JSON booleans straight into these primitives; a missing key keeps the value
         * set by the no-argument constructor.
         */
        @SerializedName("showtabbar")
        public boolean showTabBar;

        @SerializedName("stocklayout")
        public String stockLayout;

        @SerializedName("showreviews")
        public boolean showReviews;

        @SerializedName("showsalelabel")
        public boolean showSaleLabel;

        @SerializedName("showstock")
        public boolean showStock;

        /**
         * Seeds the flags so that a productpage object lacking a flag key behaves as the
         * DEFAULT_PRODUCTPAGE_ constants describe: showReviews starts true and the rest start
         * false.
         */
        public ProductPageStyle() {
            this.showTabBar = false;
            this.showReviews = true;
            this.showSaleLabel = false;
            this.showStock = false;
        }

        public boolean isShowStock() {
            return showStock;
        }

        public boolean isShowSaleLabel() {
            return showSaleLabel;
        }

        public boolean isShowTabBar() {
            return showTabBar;
        }

        public boolean isShowReviews() {
            return showReviews;
        }

        /**
         * Strings are product_stock_N although the constants are named PAGE_STOCK_N; only the
         * strings are matched.
         */
        public enum ProductStockLayout {
            PAGE_STOCK_1("product_stock_1"),
            PAGE_STOCK_2("product_stock_2"),
            PAGE_STOCK_3("product_stock_3"),
            PAGE_STOCK_4("product_stock_4");

            public String type;

            ProductStockLayout(String type) {
                this.type = type;
            }

            public String type(){return type;}
        }

        /**
         * Includes product_page_d1 alongside the numbered layouts. Matching ignores case, so
         * "PRODUCT_PAGE_D1" also selects it.
         */
        public enum ProductPageLayout {
            PRODUCT_PAGE_1("product_page_1"),
            PRODUCT_PAGE_2("product_page_2"),
            PRODUCT_PAGE_3("product_page_3"),
            PRODUCT_PAGE_4("product_page_4"),
            PRODUCT_PAGE_5("product_page_5"),
            PRODUCT_PAGE_6("product_page_6"),
            PRODUCT_PAGE_7("product_page_7"),
            PRODUCT_PAGE_8("product_page_8"),
            PRODUCT_PAGE_9("product_page_9"),
            PRODUCT_PAGE_10("product_page_10"),
            PRODUCT_PAGE_11("product_page_11"),
            PRODUCT_PAGE_12("product_page_12"),
            PRODUCT_PAGE_13("product_page_13"),
            PRODUCT_PAGE_14("product_page_14"),
            PRODUCT_PAGE_15("product_page_15"),
            PRODUCT_PAGE_D1("product_page_d1");

            public String type;

            ProductPageLayout(String type) {
                this.type = type;
            }

            public String type(){return type;}
        }

        /**
         * Parses imageratio with the product page's {1,1} default; "3:2" gives {3.0, 2.0}.
         */
        public float[] getImageRatio() {
            return ColorResolver.getImageRatio(this.imageRatio, DEFAULT_PRODUCTPAGE_IMAGERATIO);
        }

        public String getImageRatioFormatted() {
            return ColorResolver.getImageRatioFormatted(this.imageRatio, DEFAULT_PRODUCTPAGE_IMAGERATIO);
        }

        public ColorResolver.ImageResizing getImageResizing() {
            return ColorResolver.getImageResizing(this.imageResizing, DEFAULT_PRODUCTPAGE_IMAGERESIZING);
        }


        /**
         * Whole-string comparison means "product_page_1" picks PRODUCT_PAGE_1 and never
         * PRODUCT_PAGE_10 through PRODUCT_PAGE_15.
         */
        public ProductPageLayout getPageLayout() {
            if ((this.pageLayout == null) || (this.pageLayout.trim().isEmpty())) {
                return DEFAULT_PRODUCTPAGE_LAYOUT;
            }
            for(ProductPageLayout layout : ProductPageLayout.values()) {
                if (this.pageLayout.trim().equalsIgnoreCase(layout.type())) {
                    return layout;
                }
            }

            return DEFAULT_PRODUCTPAGE_LAYOUT;
        }

        /**
         * Blank or unknown stock layouts give PAGE_STOCK_1.
         */
        public ProductStockLayout getStockLayout() {
            if ((this.stockLayout == null) || (this.stockLayout.trim().isEmpty())) {
                return DEFAULT_PRODUCTPAGE_STOCK_LAYOUT;
            }
            for(ProductStockLayout layout : ProductStockLayout.values()) {
                if (this.stockLayout.trim().equalsIgnoreCase(layout.type())) {
                    return layout;
                }
            }

            return DEFAULT_PRODUCTPAGE_STOCK_LAYOUT;
        }

        /**
         * Booleans are read as single bytes, where any non-zero value means true. Reads interleave
         * with the strings exactly as writeToParcel writes them, with stockLayout between
         * showReviews and showSaleLabel.
         */
        public ProductPageStyle(Parcel in) {
            this.pageLayout = in.readString();
            this.imageRatio = in.readString();
            this.imageResizing = in.readString();
            this.showTabBar = in.readByte() != 0;
            this.showReviews = in.readByte() != 0;
            this.stockLayout = in.readString();
            this.showSaleLabel = in.readByte() != 0;
            this.showStock = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Each boolean becomes a byte of 1 or 0. The order here, not the declaration order, is the
         * contract that the Parcel constructor follows.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.pageLayout);
            dest.writeString(this.imageRatio);
            dest.writeString(this.imageResizing);
            dest.writeByte((byte) (this.showTabBar ? 1 : 0));
            dest.writeByte((byte) (this.showReviews ? 1 : 0));
            dest.writeString(this.stockLayout);
            dest.writeByte((byte) (this.showSaleLabel ? 1 : 0));
            dest.writeByte((byte) (this.showStock ? 1 : 0));
        }

        public static final Creator<ProductPageStyle> CREATOR = new Creator<ProductPageStyle>() {
            public ProductPageStyle createFromParcel(Parcel in) {
                return new ProductPageStyle(in);
            }

            public ProductPageStyle[] newArray(int size) {
                return new ProductPageStyle[size];
            }
        };
    }

    /**
     * Groups the header strings per page under the JSON keys home, product and overview. Each
     * group is created lazily by its getter, so callers reach a group even when the JSON omits it.
     */
    public static class HeaderStyles implements Parcelable, Serializable {
        public HomeHeaderStyle home;
        public ProductHeaderStyle product;
        public OverviewHeaderStyle overview;

        public HeaderStyles() {
        }

        public HomeHeaderStyle getHome() {
            if (this.home == null) {
                this.home = new HomeHeaderStyle();
            }
            return this.home;
        }

        public OverviewHeaderStyle getOverview() {
            if (this.overview == null) {
                this.overview = new OverviewHeaderStyle();
            }
            return this.overview;
        }

        public ProductHeaderStyle getProduct() {
            if (this.product == null) {
                this.product = new ProductHeaderStyle();
            }
            return this.product;
        }

        /**
         * Reads home, overview, product, which differs from the field declaration order but
         * matches writeToParcel; both must stay in step.
         */
        public HeaderStyles(Parcel in) {
            home = in.readParcelable(HomeHeaderStyle.class.getClassLoader());
            overview = in.readParcelable(OverviewHeaderStyle.class.getClassLoader());
            product = in.readParcelable(ProductHeaderStyle.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(home, flags);
            dest.writeParcelable(overview, flags);
            dest.writeParcelable(product, flags);
        }

        public static final Creator<HeaderStyles> CREATOR = new Creator<HeaderStyles>() {
            public HeaderStyles createFromParcel(Parcel in) {
                return new HeaderStyles(in);
            }

            public HeaderStyles[] newArray(int size) {
                return new HeaderStyles[size];
            }
        };

        /**
         * Home page header strings for the page header, page footer and three content blocks, each
         * resolved through ColorResolver.getHeader on demand.
         */
        public static class HomeHeaderStyle implements Parcelable, Serializable {

            @SerializedName("pageheader")
            public String pageHeader;
            @SerializedName("pagefooter")
            public String pageFooter;

            public String home1;
            public String home2;
            public String home3;

            public HomeHeaderStyle() {
            }

            /**
             * Resolution of the header string is delegated to ColorResolver.getHeader, with a
             * null fallback.
             */
            public HeaderStyle getPageHeader() {
                return ColorResolver.getHeader(pageHeader, AppConfig.DEFAULT_HEADERSTYLES_HOME_PAGEHEADER);
            }

            /**
             * Footer strings resolve against the same HeaderStyle constants as headers, so
             * "header_12" here selects HEADER_12, and the null default applies when unset.
             */
            public HeaderStyle getPageFooter() {
                return ColorResolver.getHeader(pageFooter, AppConfig.DEFAULT_HEADERSTYLES_HOME_PAGEFOOTER);
            }

            /**
             * Header for the first content block; the home2 and home3 getters follow the same rule
             * with their own null defaults.
             */
            public HeaderStyle getHome1() {
                return ColorResolver.getHeader(home1, AppConfig.DEFAULT_HEADERSTYLES_HOME_HOME1);
            }

            public HeaderStyle getHome2() {
                return ColorResolver.getHeader(home2, AppConfig.DEFAULT_HEADERSTYLES_HOME_HOME2);
            }

            public HeaderStyle getHome3() {
                return ColorResolver.getHeader(home3, AppConfig.DEFAULT_HEADERSTYLES_HOME_HOME3);
            }

            /**
             * Reads the five strings in the order writeToParcel writes them.
             */
            public HomeHeaderStyle(Parcel in) {
                this.pageHeader = in.readString();
                this.pageFooter = in.readString();
                this.home1 = in.readString();
                this.home2 = in.readString();
                this.home3 = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.pageHeader);
                dest.writeString(this.pageFooter);
                dest.writeString(this.home1);
                dest.writeString(this.home2);
                dest.writeString(this.home3);
            }

            public static final Creator<HomeHeaderStyle> CREATOR = new Creator<HomeHeaderStyle>() {
                public HomeHeaderStyle createFromParcel(Parcel in) {
                    return new HomeHeaderStyle(in);
                }

                public HomeHeaderStyle[] newArray(int size) {
                    return new HomeHeaderStyle[size];
                }
            };
        }

        /**
         * Overview page header holds a single string resolved with a null fallback.
         */
        public static class OverviewHeaderStyle implements Parcelable, Serializable {
            @SerializedName("pageheader")
            public String pageHeader;

            public OverviewHeaderStyle() {
            }

            public HeaderStyle getPageHeader() {
                return ColorResolver.getHeader(pageHeader, AppConfig.DEFAULT_HEADERSTYLES_OVERVIEW_PAGEHEADER);
            }

            public OverviewHeaderStyle(Parcel in) {
                this.pageHeader = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.pageHeader);
            }

            public static final Creator<OverviewHeaderStyle> CREATOR = new Creator<OverviewHeaderStyle>() {
                public OverviewHeaderStyle createFromParcel(Parcel in) {
                    return new OverviewHeaderStyle(in);
                }

                public OverviewHeaderStyle[] newArray(int size) {
                    return new OverviewHeaderStyle[size];
                }
            };
        }

        /**
         * Product page header holds a single string resolved with a null fallback.
         */
        public static class ProductHeaderStyle implements Parcelable, Serializable {
            @SerializedName("pageheader")
            public String pageHeader;

            public ProductHeaderStyle() {
            }

            public HeaderStyle getPageHeader() {
                return ColorResolver.getHeader(pageHeader, AppConfig.DEFAULT_HEADERSTYLES_PRODUCT_PAGEHEADER);
            }

            public ProductHeaderStyle(Parcel in) {
                this.pageHeader = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.pageHeader);
            }

            public static final Creator<ProductHeaderStyle> CREATOR = new Creator<ProductHeaderStyle>() {
                public ProductHeaderStyle createFromParcel(Parcel in) {
                    return new ProductHeaderStyle(in);
                }

                public ProductHeaderStyle[] newArray(int size) {
                    return new ProductHeaderStyle[size];
                }
            };
        }

        /**
         * Each constant couples a type string with a dimension resource id for its text size and a
         * bold flag, and several constants share a size. HEADER_IMAGE_1 carries 0 in place of a
         * resource id. No constant exists for header_9, header_19 or header_29 to header_31;
         * getHeader aliases only the last three.
         */
        public enum HeaderStyle {
            HEADER_IMAGE_1("header_image_1", 0, false),
            HEADER_0("header_0", R.dimen.header_extra_small_text, false),
            HEADER_1("header_1", R.dimen.header_very_small_text_new, false),
            /**
             * The only constant with isBold true; it shares its text size resource with HEADER_1.
             */
            HEADER_2("header_2", R.dimen.header_very_small_text_new, true),
            HEADER_3("header_3", R.dimen.header_medium_small_text, false),
            HEADER_4("header_4", R.dimen.header_medium_text, false),
            HEADER_5("header_5", R.dimen.header_medium_large_text, false),
            HEADER_6("header_6", R.dimen.header_large_text, false),
            HEADER_7("header_7", R.dimen.header_xl_text, false),
            HEADER_8("header_8", R.dimen.header_xxl_text, false),

            HEADER_10("header_10", R.dimen.header_extra_small_text, false),
            HEADER_11("header_11", R.dimen.header_very_small_text, false),
            HEADER_12("header_12", R.dimen.header_small_text, false),
            HEADER_13("header_13", R.dimen.header_medium_small_text, false),
            HEADER_14("header_14", R.dimen.header_medium_text, false),
            HEADER_15("header_15", R.dimen.header_medium_large_text, false),
            HEADER_16("header_16", R.dimen.header_large_text, false),
            HEADER_17("header_17", R.dimen.header_xl_text, false),
            HEADER_18("header_18", R.dimen.header_xxl_text, false),

            HEADER_20("header_20", R.dimen.header_extra_small_text, false),
            HEADER_21("header_21", R.dimen.header_very_small_text, false),
            HEADER_22("header_22", R.dimen.header_small_text, false),
            HEADER_23("header_23", R.dimen.header_medium_small_text, false),
            HEADER_24("header_24", R.dimen.header_medium_text, false),
            HEADER_25("header_25", R.dimen.header_medium_large_text, false),
            HEADER_26("header_26", R.dimen.header_large_text, false),
            HEADER_27("header_27", R.dimen.header_xl_text, false),
            HEADER_28("header_28", R.dimen.header_xxl_text, false),

            HEADER_32("header_32", R.dimen.header_extra_small_text, false),
            HEADER_33("header_33", R.dimen.header_medium_text, false),
            HEADER_34("header_34", R.dimen.header_small_text, false),
            HEADER_35("header_35", R.dimen.header_medium_large_text, false);

            /**
             * Public and mutable, but the accessors below are what getHeader and callers use.
             */
            public String type;
            public int textSizeSpDimen;
            public boolean isBold;

            HeaderStyle(String type, int textSizeDimen, boolean isBold) {
                this.type = type;
                this.textSizeSpDimen = textSizeDimen;
                this.isBold = isBold;
            }

            public boolean isBold() {
                return isBold;
            }

            public int textSizeSpDimen() {
                return textSizeSpDimen;
            }

            public String type() {
                return type;
            }
        }

    }

	/**
	 * Settings for the overview page.
	 */
	public static class Settings implements Parcelable, Serializable {

		/**
		 * SEARCH TYPE: general search option
		 */
		public String search;
		/**
		 * Resolves the overview search string; example "search_13" gives SEARCH_13, and "search_2"
		 * gives the SEARCH_1 default.
		 */
		public ColorResolver.SearchType getSearchType() {
			return ColorResolver.getSearchType(search, DEFAULT_OVERVIEWPAGE_SEARCH_TYPE);
		}

		/**
		 * SORT FILTER: general filter option
		 */
		@SerializedName("sortfilter")
		public String sortFilter;
		/**
		 * Matches against each SortFilter's viewType string; a null or blank sortfilter skips the
		 * loop and returns SORTFILTER_1.
		 */
		public SortFilter getSortFilter() {
			if (sortFilter != null && !sortFilter.trim().isEmpty()) {
				for (SortFilter filter : SortFilter.values()) {
					if (sortFilter.trim().equalsIgnoreCase(filter.viewType())) {
						return filter;
					}
				}
			}
			return DEFAULT_OVERVIEWPAGE_SORTFILTER;
		}

		/**
		 * VIEW SELECTION: general view option
		 */
		@SerializedName("viewselection")
		public String viewSelection;
		/**
		 * Accepts view_1 to view_3 ignoring case; anything else gives VIEW_1.
		 */
		public ViewSelection getViewSelection() {
			if (viewSelection != null && !viewSelection.trim().isEmpty()) {
				for (ViewSelection selection : ViewSelection.values()) {
					if (viewSelection.trim().equalsIgnoreCase(selection.style())) {
						return selection;
					}
				}
			}
			return DEFAULT_OVERVIEWPAGE_VIEWSELECTION;
		}

		/**
		 * 	PRODUCT IMAGE: image ratio
		 */
		@SerializedName("imageratio")
		public String imageRatio;
		/**
		 * The raw string is parsed by ColorResolver, and this page's fallback is the 1:1 ratio.
		 */
		public float[] getImageRatio() {
			return ColorResolver.getImageRatio(imageRatio, DEFAULT_OVERVIEWPAGE_IMAGERATIO);
		}
		/**
		 * Formats the same parsed overview ratio, e.g. "2:3" becomes "H, 2.0:3.0".
		 */
		public String getImageRatioFormatted() {
			return ColorResolver.getImageRatioFormatted(imageRatio, DEFAULT_OVERVIEWPAGE_IMAGERATIO);
		}

		/**
		 * 	PRODUCT IMAGE: image resizing
		 */
		@SerializedName("imageresizing")
		public String imageResizing;
		/**
		 * Resolves imageresizing with FIT_CENTER as the fallback.
		 */
		public ColorResolver.ImageResizing getImageResizing() {
			return ColorResolver.getImageResizing(imageResizing, DEFAULT_OVERVIEWPAGE_IMAGERESIZING);
		}

		/**
		 * ALL AVAILABLE VIEWS
		 */
		@SerializedName("availableviews")
		public String[] availableViews;
		/**
		 * Maps the configured view strings to AvailableView constants in their configured order,
		 * dropping unknown names. A null array returns the default array, as does a result with no
		 * recognised names. Example: ["overview_2_row_1", "bogus", "OVERVIEW_1_ROW_1"] yields
		 * [OVERVIEW_2_ROW_1, OVERVIEW_1_ROW_1].
		 */
		public AvailableView[] getAvailableViews() {
			if (availableViews == null) {
				return DEFAULT_OVERVIEWPAGE_AVAILABLEVIEWS;
			}
			ArrayList<AvailableView> list = new ArrayList<>();
			for (String name : availableViews) {
				// No duplicate check runs, so a name listed twice in the JSON appears twice in the
				// result.
				for (AvailableView view : AvailableView.values()) {
					if (name.trim().equalsIgnoreCase(view.viewType())) {
						list.add(view);
					}
				}
			}
			// An empty JSON array also lands here with an empty list and returns the default, not
			// an empty array.
			return list.isEmpty() ? DEFAULT_OVERVIEWPAGE_AVAILABLEVIEWS : list.toArray(new AvailableView[0]);
		}

		/**
		 * ANIMATION STYLE: general animation option
		 */
		@SerializedName("animationstyle")
		public String animationStyle;
		/**
		 * Accepts animation_1 and animation_2; anything else gives ANIMATION_1.
		 */
		public AnimationStyle getAnimationStyle() {
			if (animationStyle != null && !animationStyle.trim().isEmpty()) {
				for (AnimationStyle style : AnimationStyle.values()) {
					if (animationStyle.trim().equalsIgnoreCase(style.style())) {
						return style;
					}
				}
			}
			return DEFAULT_OVERVIEWPAGE_ANIMATION_STYLE;
		}

		/**
		 * FILTER STYLE: general filter option
		 */
		@SerializedName("filterstyle")
		public String filterStyle;
		/**
		 * Accepts filter_1 to filter_3; anything else gives FILTER_1.
		 */
		public FilterStyle getFilterStyle() {
			if (filterStyle != null && !filterStyle.trim().isEmpty()) {
				for (FilterStyle style : FilterStyle.values()) {
					if (filterStyle.trim().equalsIgnoreCase(style.style())) {
						return style;
					}
				}
			}
			return DEFAULT_OVERVIEWPAGE_FILTER_STYLE;
		}

		/**
		 * SHOW NUMBER OF ITEMS
		 */
		@SerializedName("shownumberofitems")
		public boolean showNumberOfItems;
		/**
		 * Plain flag read; false unless the JSON sets shownumberofitems, given the constructor's
		 * initial value.
		 */
		public boolean isShowNumberOfItems() {
			return showNumberOfItems;
		}

		/**
		 * ADD TO WISHLIST
		 */
		@SerializedName("addtowishlist")
		public boolean addToWishlist;
		public boolean isAddToWishlist() {
			return addToWishlist;
		}

		/**
		 * SHOW SALELABEL
		 */
		@SerializedName("showsalelabel")
		public boolean showSaleLabel;
		public boolean isShowSaleLabel() {
			return showSaleLabel;
		}

		/**
		 * SHOW STOCK
		 */
		@SerializedName("showstock")
		public boolean showStock;
		public boolean isShowStock() {
			return showStock;
		}

		/**
		 * SHOW REVIEWS
		 */
		@SerializedName("showreviews")
		public boolean showReviews;
		public boolean isShowReviews() {
			return showReviews;
		}

		/**
		 * Gson builds through this constructor, so an overviewpage object without availableviews
		 * still lists the default view, ["overview_imageleft_1"]. The flags start false to match
		 * the DEFAULT_OVERVIEWPAGE_ booleans.
		 */
		public Settings() {
			if (DEFAULT_OVERVIEWPAGE_AVAILABLEVIEWS != null) {
				this.availableViews = new String[DEFAULT_OVERVIEWPAGE_AVAILABLEVIEWS.length];
				for (int i = 0; i < DEFAULT_OVERVIEWPAGE_AVAILABLEVIEWS.length; i++) {
					availableViews[i] = DEFAULT_OVERVIEWPAGE_AVAILABLEVIEWS[i].viewType();
				}
			} else {
				this.availableViews = null;
			}
			showNumberOfItems = false;
			addToWishlist = false;
			showSaleLabel = false;
			showStock = false;
			showReviews = false;
		}

		// Parcelable

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Order: five strings, the view array, animation style, two flag bytes, filter style, then
		 * three flag bytes. The Parcel constructor must read in exactly this sequence.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.search);
			dest.writeString(this.sortFilter);
			dest.writeString(this.viewSelection);
			dest.writeString(this.imageRatio);
			dest.writeString(this.imageResizing);
			// writeStringArray also handles a null array, and createStringArray returns null for
			// it in the Parcel constructor.
			dest.writeStringArray(this.availableViews);
			dest.writeString(this.animationStyle);
			dest.writeByte((byte) (this.showNumberOfItems ? 1 : 0));
			dest.writeByte((byte) (this.addToWishlist ? 1 : 0));
			dest.writeString(this.filterStyle);
			dest.writeByte((byte) (this.showSaleLabel ? 1 : 0));
			dest.writeByte((byte) (this.showStock ? 1 : 0));
			dest.writeByte((byte) (this.showReviews ? 1 : 0));
		}

		/**
		 * Mirrors writeToParcel; filterStyle sits between addToWishlist and showSaleLabel on both
		 * sides.
		 */
		public Settings(Parcel in) {
			this.search = in.readString();
			this.sortFilter = in.readString();
			this.viewSelection = in.readString();
			this.imageRatio = in.readString();
			this.imageResizing = in.readString();
			this.availableViews = in.createStringArray();
			this.animationStyle = in.readString();
			this.showNumberOfItems = in.readByte() != 0;
			this.addToWishlist = in.readByte() != 0;
			this.filterStyle = in.readString();
			this.showSaleLabel = in.readByte() != 0;
			this.showStock = in.readByte() != 0;
			this.showReviews = in.readByte() != 0;
		}

		/**
		 * Creator used when AppConfig reads the overviewpage section.
		 */
		public static final Creator<Settings> CREATOR = new Creator<Settings>() {
			@Override
			public Settings createFromParcel(Parcel source) {
				return new Settings(source);
			}

			@Override
			public Settings[] newArray(int size) {
				return new Settings[size];
			}
		};

		/**
		 * Matched on viewType strings; the two constants whose names mention another view still
		 * match only their own strings, overview_2_row_8 and overview_2_row_9.
		 */
		public enum AvailableView {
			OVERVIEW_IMAGELEFT_1("overview_imageleft_1"), // DEFAULT
			OVERVIEW_IMAGELEFT_2("overview_imageleft_2"),
			OVERVIEW_IMAGELEFT_3("overview_imageleft_3"),
			OVERVIEW_1_ROW_1("overview_1_row_1"),
			OVERVIEW_2_ROW_1("overview_2_row_1"),
			OVERVIEW_2_ROW_2("overview_2_row_2"),
			OVERVIEW_2_ROW_3("overview_2_row_3"),
			OVERVIEW_2_ROW_4("overview_2_row_4"),
			OVERVIEW_2_ROW_5("overview_2_row_5"),
			OVERVIEW_2_ROW_6("overview_2_row_6"),
			OVERVIEW_2_ROW_7("overview_2_row_7"),
			OVERVIEW_2_ROW_8_DUPLICATE_OF_OVERVIEW_2_ROW_4("overview_2_row_8"),
			OVERVIEW_2_ROW_9_DUPLICATE_OF_OVERVIEW_2_ROW_7("overview_2_row_9"),
			OVERVIEW_2_ROW_10("overview_2_row_10"),
			/**
			 * Its string has an upper-case D, but matching ignores case, so "overview_2_row_d1"
			 * selects it too.
			 */
			OVERVIEW_2_ROW_D1("overview_2_row_D1"),
			OVERVIEW_3_ROW_1("overview_3_row_1"),
			OVERVIEW_3_ROW_2("overview_3_row_2");

			public String viewType;

			AvailableView(String viewType) {
				this.viewType = viewType;
			}

			public String viewType() {
				return viewType;
			}
		}

		public enum AnimationStyle {
			ANIMATION_1("animation_1"), // DEFAULT
			ANIMATION_2("animation_2");

			public String style;

			AnimationStyle(String style) {
				this.style = style;
			}

			public String style() {
				return style;
			}
		}

		public enum FilterStyle {
			FILTER_1("filter_1"), // DEFAULT
			FILTER_2("filter_2"),
			FILTER_3("filter_3");

			public String style;

			FilterStyle(String style) {
				this.style = style;
			}

			public String style() {
				return style;
			}
		}

		public enum ViewSelection {
			VIEW_1("view_1"), // DEFAULT
			VIEW_2("view_2"),
			VIEW_3("view_3");

			public String style;

			ViewSelection(String style) {
				this.style = style;
			}

			public String style() {
				return style;
			}
		}

		/**
		 * Matched on the sortfilter_N strings.
		 */
		public enum SortFilter {
			SORTFILTER_1("sortfilter_1"), // DEFAULT
			SORTFILTER_2("sortfilter_2"),
			SORTFILTER_3("sortfilter_3"),
			SORTFILTER_4("sortfilter_4"),
			SORTFILTER_5("sortfilter_5"),
			SORTFILTER_6("sortfilter_6"),
			SORTFILTER_7("sortfilter_7"),
			SORTFILTER_8("sortfilter_8");

			public String viewType;

			SortFilter(String viewType) {
				this.viewType = viewType;
			}

			public String viewType() {
				return viewType;
			}
		}
	}

    /**
     * Logo and splash image specs; each is built with default values the first time its getter
     * finds it missing.
     */
    public static class ImageSettings implements Parcelable, Serializable {

        public ImageSpec logo;
        @SerializedName("splashimage") public ImageSpec splashImage;

        public ImageSettings() {}

        /**
         * A missing logo becomes an ImageSpec with an empty ImageSource2, ratio string "1.0:1.0"
         * and resizing "FIT_CENTER". The spec's own getters then parse those back to {1.0, 1.0}
         * and FIT_CENTER. The new spec is stored, so later calls return it.
         */
        public ImageSpec getLogo() {
            if (logo == null) {
                logo = new ImageSpec(new ImageSpec.ImageSource2(),
                        String.format(Locale.ENGLISH, "%.1f:%.1f", DEFAULT_IMAGES_IMAGERATIO[0], DEFAULT_IMAGES_IMAGERATIO[1]),
                        DEFAULT_IMAGES_IMAGERESIZING.type());
            }
            return logo;
        }

        /**
         * Same default construction as getLogo, stored separately so the two specs are distinct
         * objects.
         */
        public ImageSpec getSplashImage() {
            if (splashImage == null) {
                splashImage = new ImageSpec(new ImageSpec.ImageSource2(),
                        String.format(Locale.ENGLISH, "%.1f:%.1f", DEFAULT_IMAGES_IMAGERATIO[0], DEFAULT_IMAGES_IMAGERATIO[1]),
                        DEFAULT_IMAGES_IMAGERESIZING.type());
            }
            return splashImage;
        }

        /**
         * One image: its source under the JSON key default, plus ratio and resizing strings
         * resolved by ColorResolver with the DEFAULT_IMAGES_ fallbacks.
         */
        public static class ImageSpec implements Parcelable, Serializable {
            /**
             * default is a reserved word in Java and cannot be a field name, so the annotation
             * maps that JSON key onto mDefault.
             */
            @SerializedName("default") public ImageSource2 mDefault;
            @SerializedName("imageratio")
            public String imageRatio;
            @SerializedName("imageresizing")
            public String imageResizing;

            /**
             * Reads source, ratio and resizing in the order writeToParcel writes them; a null
             * source comes back null.
             */
            public ImageSpec(Parcel in) {
                mDefault = in.readParcelable(ImageSource2.class.getClassLoader());
                imageRatio = in.readString();
                imageResizing = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(mDefault, flags);
                dest.writeString(imageRatio);
                dest.writeString(imageResizing);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<ImageSpec> CREATOR = new Creator<ImageSpec>() {
                @Override
                public ImageSpec createFromParcel(Parcel in) {
                    return new ImageSpec(in);
                }

                @Override
                public ImageSpec[] newArray(int size) {
                    return new ImageSpec[size];
                }
            };

            /**
             * Used by ImageSettings to build default specs from already formatted ratio and
             * resizing strings.
             */
            public ImageSpec(ImageSource2 aDefault, String imageratio, String imageresizing) {
                mDefault = aDefault;
                imageRatio = imageratio;
                imageResizing = imageresizing;
            }

            /**
             * Creates and stores an empty ImageSource2, with null url and zero size, when no
             * source was given.
             */
            public ImageSource2 getDefault() {
                if (mDefault == null) {
                    mDefault = new ImageSource2();
                }
                return mDefault;
            }

            /**
             * Example: a spec built by getLogo holds "1.0:1.0", which parses to {1.0, 1.0}.
             */
            public float[] getImageRatio() {
                return ColorResolver.getImageRatio(imageRatio, AppConfig.DEFAULT_IMAGES_IMAGERATIO);
            }

            public String getImageRatioFormatted() {
                return ColorResolver.getImageRatioFormatted(imageRatio, AppConfig.DEFAULT_IMAGES_IMAGERATIO);
            }

            public ColorResolver.ImageResizing getImageResizing() {
                return ColorResolver.getImageResizing(imageResizing, AppConfig.DEFAULT_IMAGES_IMAGERESIZING);
            }

            /**
             * Image source: URL plus float width and height, which stay 0 when the JSON gives
             * none.
             */
            public static class ImageSource2 implements Parcelable, Serializable {
                public String url;
                public float width;
                public float height;

                /**
                 * Reads url, width, height in write order; the sizes use readFloat to match
                 * writeFloat.
                 */
                public ImageSource2(Parcel in) {
                    url = in.readString();
                    width = in.readFloat();
                    height = in.readFloat();
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(url);
                    dest.writeFloat(width);
                    dest.writeFloat(height);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                public static final Creator<ImageSource2> CREATOR = new Creator<ImageSource2>() {
                    @Override
                    public ImageSource2 createFromParcel(Parcel in) {
                        return new ImageSource2(in);
                    }

                    @Override
                    public ImageSource2[] newArray(int size) {
                        return new ImageSource2[size];
                    }
                };

                public ImageSource2() {}

                public float getHeight() {
                    return height;
                }

                public String getUrl() {
                    return url;
                }

                public float getWidth() {
                    return width;
                }
            }
        }

        /**
         * Reads logo then splash image, matching writeToParcel.
         */
        public ImageSettings(Parcel in) {
            logo = in.readParcelable(ImageSpec.class.getClassLoader());
            splashImage = in.readParcelable(ImageSpec.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(logo, flags);
            dest.writeParcelable(splashImage, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ImageSettings> CREATOR = new Creator<ImageSettings>() {
            @Override
            public ImageSettings createFromParcel(Parcel in) {
                return new ImageSettings(in);
            }

            @Override
            public ImageSettings[] newArray(int size) {
                return new ImageSettings[size];
            }
        };
    }

    /**
     * Homepage settings as raw strings for search, three content blocks with their ratios and
     * resizing, margins, and the recently viewed block.
     */
    public static class HomepageSettings implements Parcelable, Serializable {

        /**
         * No annotation, so search, home1, home2, home3 and margins are read from keys equal to
         * their names.
         */
        public String search;
        public String home1;
        @SerializedName("imageratiohome1") public String imageRatioHome1;
        @SerializedName("imageresizinghome1") public String imageResizingHome1;
        public String home2;
        @SerializedName("imageratiohome2") public String imageRatioHome2;
        @SerializedName("imageresizinghome2") public String imageResizingHome2;
        public String home3;
        @SerializedName("imageratiohome3") public String imageRatioHome3;
        @SerializedName("imageresizinghome3") public String imageResizingHome3;
        public String margins;
        @SerializedName("recentlyviewed_style") public String recentlyViewedStyle;
        @SerializedName("recentlyviewed_imageratio") public String recentlyViewedImageRatio;
        @SerializedName("recentlyviewed_imageresizing") public String recentlyViewedImageResizing;

        /**
         * Reads the fourteen strings in declaration order, as writeToParcel writes them.
         */
        public HomepageSettings(Parcel in) {
            search = in.readString();
            home1 = in.readString();
            imageRatioHome1 = in.readString();
            imageResizingHome1 = in.readString();
            home2 = in.readString();
            imageRatioHome2 = in.readString();
            imageResizingHome2 = in.readString();
            home3 = in.readString();
            imageRatioHome3 = in.readString();
            imageResizingHome3 = in.readString();
            margins = in.readString();
            recentlyViewedStyle = in.readString();
            recentlyViewedImageRatio = in.readString();
            recentlyViewedImageResizing = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(search);
            dest.writeString(home1);
            dest.writeString(imageRatioHome1);
            dest.writeString(imageResizingHome1);
            dest.writeString(home2);
            dest.writeString(imageRatioHome2);
            dest.writeString(imageResizingHome2);
            dest.writeString(home3);
            dest.writeString(imageRatioHome3);
            dest.writeString(imageResizingHome3);
            dest.writeString(margins);
            dest.writeString(recentlyViewedStyle);
            dest.writeString(recentlyViewedImageRatio);
            dest.writeString(recentlyViewedImageResizing);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<HomepageSettings> CREATOR = new Creator<HomepageSettings>() {
            @Override
            public HomepageSettings createFromParcel(Parcel in) {
                return new HomepageSettings(in);
            }

            @Override
            public HomepageSettings[] newArray(int size) {
                return new HomepageSettings[size];
            }
        };

        public HomepageSettings() {
        }

        /**
         * Matched on recently_viewed_N strings.
         */
        public enum RecentlyViewedStyle {

            RECENTLY_VIEWED_1("recently_viewed_1"),
            RECENTLY_VIEWED_2("recently_viewed_2"),
            RECENTLY_VIEWED_3("recently_viewed_3");

            public String style;

            RecentlyViewedStyle(String style) {
                this.style = style;
            }

            public String style() {
                return this.style;
            }
        }

        /**
         * Matched on margin_1 and margin_2.
         */
        public enum MarginType {

            MARGIN_1("margin_1"),
            MARGIN_2("margin_2");

            public String type;

            MarginType(String type) {
                this.type = type;
            }

            public String type() {
                return this.type;
            }
        }

        /**
         * Style strings begin with the number and then row, such as 2_row_10 for ROW_2_10; the
         * JSON must use that form.
         */
        public enum ContentBlockStyle {

            ROW_1_1("1_row_1"),
            ROW_1_2("1_row_2"),
            ROW_1_3("1_row_3"),
            ROW_1_4("1_row_4"),
            ROW_1_5("1_row_5"),
            ROW_1_6_DUPLICATE_OF_ROW_1_5("1_row_6"),
            ROW_1_7("1_row_7"),
            ROW_1_8("1_row_8"),
            ROW_1_9("1_row_9"),

            ROW_2_1("2_row_1"),
            ROW_2_2("2_row_2"),
            ROW_2_3("2_row_3"),
            ROW_2_4("2_row_4"),
            ROW_2_5("2_row_5"),
            ROW_2_6("2_row_6"),
            ROW_2_7("2_row_7"),
            ROW_2_8("2_row_8"),
            ROW_2_9("2_row_9"),
            ROW_2_10("2_row_10"),
            ROW_2_11("2_row_11"),
            ROW_2_12("2_row_12"),
            ROW_2_13("2_row_13"),
            ROW_2_14("2_row_14"),
            ROW_2_15("2_row_15"),

            ROW_3_1("3_row_1"),
            ROW_3_2("3_row_2"),
            ROW_3_3("3_row_3"),

            ROW_4_1("4_row_1"),
            ROW_4_2("4_row_2"),
            ROW_4_3("4_row_3");

            public String style;

            ContentBlockStyle(String style) {
                this.style = style;
            }

            public String style() {
                return this.style;
            }
        }

        //region GETTERS
        public ContentBlockStyle getContentBlockStyle(String type, ContentBlockStyle defaultStyle) {
            if (type == null || type.trim().isEmpty()) {
                return defaultStyle;
            }
            ContentBlockStyle[] array = ContentBlockStyle.values();
            for (ContentBlockStyle cbs : array) {
                if (type.trim().equalsIgnoreCase(cbs.style())) {
                    return cbs;
                }
            }
            return defaultStyle;
        }

        /**
         * Each homeN getter passes its own field and its own DEFAULT_HOMEPAGE_HOMEN constant to
         * getContentBlockStyle.
         */
        public ContentBlockStyle getHome1() {
            return getContentBlockStyle(home1, DEFAULT_HOMEPAGE_HOME1);
        }

        public ContentBlockStyle getHome2() {
            return getContentBlockStyle(home2, DEFAULT_HOMEPAGE_HOME2);
        }

        public ContentBlockStyle getHome3() {
            return getContentBlockStyle(home3, DEFAULT_HOMEPAGE_HOME3);
        }

        /**
         * Ratio getters pair each block's ratio string with that block's {1,1} default.
         */
        public float[] getImageRatioHome1() {
            return ColorResolver.getImageRatio(imageRatioHome1, DEFAULT_HOMEPAGE_HOME1_IMAGERATIO);
        }

        public String getImageRatioHome1Formatted() {
            return ColorResolver.getImageRatioFormatted(imageRatioHome1, DEFAULT_HOMEPAGE_HOME1_IMAGERATIO);
        }

        public float[] getImageRatioHome2() {
            return ColorResolver.getImageRatio(imageRatioHome2, DEFAULT_HOMEPAGE_HOME2_IMAGERATIO);
        }

        public String getImageRatioHome2Formatted() {
            return ColorResolver.getImageRatioFormatted(imageRatioHome2, DEFAULT_HOMEPAGE_HOME2_IMAGERATIO);
        }

        public float[] getImageRatioHome3() {
            return ColorResolver.getImageRatio(imageRatioHome3, DEFAULT_HOMEPAGE_HOME3_IMAGERATIO);
        }

        public String getImageRatioHome3Formatted() {
            return ColorResolver.getImageRatioFormatted(imageRatioHome3, DEFAULT_HOMEPAGE_HOME3_IMAGERATIO);
        }

        /**
         * Resizing getters fall back to FIT_CENTER per block.
         */
        public ColorResolver.ImageResizing getImageResizingHome1() {
            return ColorResolver.getImageResizing(imageResizingHome1, DEFAULT_HOMEPAGE_HOME1_IMAGERESIZING);
        }

        public ColorResolver.ImageResizing getImageResizingHome2() {
            return ColorResolver.getImageResizing(imageResizingHome2, DEFAULT_HOMEPAGE_HOME2_IMAGERESIZING);
        }

        public ColorResolver.ImageResizing getImageResizingHome3() {
            return ColorResolver.getImageResizing(imageResizingHome3, DEFAULT_HOMEPAGE_HOME3_IMAGERESIZING);
        }

        /**
         * Blank or unknown margins give MARGIN_1.
         */
        public MarginType getMargins() {
            if (margins == null || margins.trim().isEmpty()) {
                return DEFAULT_HOMEPAGE_MARGIN_TYPE;
            }
            MarginType[] array = MarginType.values();
            for (MarginType mt : array) {
                if (margins.trim().equalsIgnoreCase(mt.type())) {
                    return mt;
                }
            }
            return DEFAULT_HOMEPAGE_MARGIN_TYPE;
        }

        public float[] getRecentlyViewedImageRatio() {
            return ColorResolver.getImageRatio(recentlyViewedImageRatio, DEFAULT_HOMEPAGE_RECENTLYVIEWED_IMAGERATIO);
        }

        public String getRecentlyViewedImageRatioFormatted() {
            return ColorResolver.getImageRatioFormatted(recentlyViewedImageRatio, DEFAULT_HOMEPAGE_RECENTLYVIEWED_IMAGERATIO);
        }

        public ColorResolver.ImageResizing getRecentlyViewedImageResizing() {
            return ColorResolver.getImageResizing(recentlyViewedImageResizing, DEFAULT_HOMEPAGE_RECENTLYVIEWED_IMAGERESIZING);
        }

        /**
         * Accepts recently_viewed_1 to recently_viewed_3; anything else gives RECENTLY_VIEWED_1.
         */
        public RecentlyViewedStyle getRecentlyViewedStyle() {
            if (recentlyViewedStyle == null || recentlyViewedStyle.trim().isEmpty()) {
                return DEFAULT_HOMEPAGE_RECENTLYVIEWED_STYLE;
            }
            RecentlyViewedStyle[] array = RecentlyViewedStyle.values();
            for (RecentlyViewedStyle rvs : array) {
                if (recentlyViewedStyle.trim().equalsIgnoreCase(rvs.style())) {
                    return rvs;
                }
            }
            return DEFAULT_HOMEPAGE_RECENTLYVIEWED_STYLE;
        }

        /**
         * Resolves the homepage search string with SEARCH_1 as fallback, independently of the
         * overview page search setting.
         */
        public ColorResolver.SearchType getSearchType() {
            return ColorResolver.getSearchType(search, DEFAULT_HOMEPAGE_SEARCH_TYPE);
        }
        // endregion
    }

    /**
     * Visual style: font ids, color strings, tray theme and icon set, each stored raw and resolved
     * by its getter. The color getters need a Context because their fallback is read from a color
     * resource.
     */
    public static class Style implements Parcelable, Serializable {
        public String font;
        @SerializedName("font2")
        public String secondFont;
        @SerializedName("font3")
        public String thirdFont;
        @SerializedName("maincolor")
        public String mainColor;
        @SerializedName("backgroundcolor")
        public String backgroundColor;
        @SerializedName("topbarcolor")
        public String topBarColor;
        @SerializedName("tabbarcolor")
        public String tabBarColor;
        @SerializedName("regulariconscolor")
        public String regularIconsColor;
        @SerializedName("topbariconscolor")
        public String topBarIconsColor;
        @SerializedName("tabbariconscoloractive")
        public String tabBarIconsColorActive;
        @SerializedName("tabbariconscolorinactive")
        public String tabBarIconsColorInactive;
        @SerializedName("topbarcirclebackgroundcolor")
        public String topBarCircleBackgroundColor;
        @SerializedName("topbarcirclecolor")
        public String topBarCircleColor;
        @SerializedName("topbartextcolor")
        public String topBarTextColor;
        @SerializedName("tabbarcirclebackgroundcolor")
        public String tabBarCircleBackgroundColor;
        @SerializedName("tabbarcirclecolor")
        public String tabBarCircleColor;
        @SerializedName("tabbartextcolor")
        public String tabBarTextColor;
        @SerializedName("cartbuttoncolor")
        public String cartButtonColor;
        @SerializedName("sortfiltercolor")
        public String sortFilterColor;
        @SerializedName("viewselectioncolor")
        public String viewSelectionColor;
        @SerializedName("addtowishlistbuttoncolor")
        public String addToWishlistButtonColor;
        @SerializedName("actiontextcolor")
        public String actionTextColor;
        @SerializedName("home1textcolor")
        public String home1TextColor;
        @SerializedName("ratingbarstarcolor")
        public String ratingBarStarColor;
        @SerializedName("salelabelcolor")
        public String saleLabelColor;
        @SerializedName("systemtraycolor")
        public String systemTrayColor;
        /**
         * Stored as a string such as set_7 and converted to its number by getIconSet.
         */
        @SerializedName("iconset")
        public String iconSet;

        public Style() {
            /* Empty constructor */
        }

        /**
         * Uses R.color.actionTextColor when actiontextcolor is missing or not a valid color
         * string.
         */
        public int getActionTextColorInt(Context context) {
            return ColorResolver.getColorInt(context, actionTextColor, AppConfig.DEFAULT_LAYOUT_ACTION_TEXT_COLOR, R.color.actionTextColor);
        }

        /**
         * Wishlist button and regular icon colors both fall back to R.color.iconTint.
         */
        public int getAddToWishlistButtonColorInt(Context context) {
            return ColorResolver.getColorInt(context, addToWishlistButtonColor, AppConfig.DEFAULT_LAYOUT_ADD_TO_WISHLIST_BUTTON_COLOR, R.color.iconTint);
        }

        public int getBackgroundColorInt(Context context) {
            return ColorResolver.getColorInt(context, backgroundColor, AppConfig.DEFAULT_LAYOUT_BACKGROUND_COLOR, R.color.windowBackground);
        }

        /**
         * Cart button and main color both fall back to R.color.colorAccent.
         */
        public int getCartButtonColorInt(Context context) {
            return ColorResolver.getColorInt(context, cartButtonColor, AppConfig.DEFAULT_LAYOUT_CART_BUTTON_COLOR, R.color.colorAccent);
        }

        /**
         * Maps a font id to its family name. Example: "font_9" gives "Montserrat". Whole-string
         * matching keeps "font_1" from selecting font_10 to font_19, and an unknown id gives null.
         */
        public String getFont() {
            if(this.font != null && !this.font.trim().isEmpty()) {
                for(Style.FontFamily fontFamily : Style.FontFamily.values()) {
                    if(this.font.trim().equalsIgnoreCase(fontFamily.id())) {
                        return fontFamily.familyName();
                    }
                }
            }
            return AppConfig.DEFAULT_LAYOUT_FONT;
        }

        public int getHome1TextColorInt(Context context) {
            return ColorResolver.getColorInt(context, home1TextColor, AppConfig.DEFAULT_LAYOUT_HOME1_TEXT_COLOR, R.color.home1TextColor);
        }

        /**
         * Example: "set_7" gives 7; a missing or unknown value such as "set_99" gives 1.
         */
        public int getIconSet() {
            if(this.iconSet != null && !this.iconSet.trim().isEmpty()) {
                for(Style.IconSet iconSetEntry : Style.IconSet.values()) {
                    if(this.iconSet.trim().equalsIgnoreCase(iconSetEntry.value())) {
                        return iconSetEntry.number();
                    }
                }
            }
            return 1;
        }

        public int getMainColorInt(Context context) {
            return ColorResolver.getColorInt(context, mainColor, AppConfig.DEFAULT_LAYOUT_MAIN_COLOR, R.color.colorAccent);
        }

        public int getRatingBarStarColorInt(Context context) {
            return ColorResolver.getColorInt(context, ratingBarStarColor, AppConfig.DEFAULT_LAYOUT_RATINGBAR_STAR_COLOR, R.color.ratingBarNormal);
        }

        public int getRegularIconsColorInt(Context context) {
            return ColorResolver.getColorInt(context,regularIconsColor, AppConfig.DEFAULT_LAYOUT_REGULAR_ICONS_COLOR, R.color.iconTint);
        }

        public int getSaleLabelColorInt(Context context) {
            return ColorResolver.getColorInt(context, saleLabelColor, AppConfig.DEFAULT_LAYOUT_SALE_LABEL_COLOR, R.color.saleLabel);
        }

        public String getSecondFont() {
            if(this.secondFont != null && !this.secondFont.trim().isEmpty()) {
                for(Style.FontFamily fontFamily : Style.FontFamily.values()) {
                    if(this.secondFont.trim().equalsIgnoreCase(fontFamily.id())) {
                        return fontFamily.familyName();
                    }
                }
            }
            return AppConfig.DEFAULT_LAYOUT_FONT;
        }

        /**
         * Fallback resource is android.R.color.transparent, so an unset or invalid sort filter
         * color yields the fully transparent 0x00000000.
         */
        public int getSortFilterColorInt(Context context) {
            return ColorResolver.getColorInt(context,sortFilterColor, AppConfig.DEFAULT_LAYOUT_SORT_FILTER_COLOR, android.R.color.transparent);
        }

        /**
         * Matches "light" or "dark" ignoring case; a non-blank unknown value and an unset one both
         * end with DARK.
         */
        public Style.TrayTheme getSystemTrayColor() {
            if(this.systemTrayColor != null && !this.systemTrayColor.trim().isEmpty()) {
                for(Style.TrayTheme trayTheme : Style.TrayTheme.values()) {
                    if(this.systemTrayColor.trim().equalsIgnoreCase(trayTheme.value())) {
                        return trayTheme;
                    }
                }
                return AppConfig.DEFAULT_SYSTEM_TRAY_COLOR;
            }
            return AppConfig.DEFAULT_SYSTEM_TRAY_COLOR;
        }

        /**
         * Tab bar badge background and text colors share their badge resources with the top bar
         * badge getters.
         */
        public int getTabBarCircleBackgroundColorInt(Context context) {
            return ColorResolver.getColorInt(context, tabBarCircleBackgroundColor, AppConfig.DEFAULT_LAYOUT_TABBAR_CIRCLE_BACKGROUND_COLOR, R.color.badgeBackgroundColor);
        }

        public int getTabBarCircleColorInt(Context context) {
            return ColorResolver.getColorInt(context, tabBarCircleColor, AppConfig.DEFAULT_LAYOUT_TABBAR_CIRCLE_COLOR, R.color.badgeTextColor);
        }

        public int getTabBarColorInt(Context context) {
            return ColorResolver.getColorInt(context, tabBarColor, AppConfig.DEFAULT_LAYOUT_TABBAR_COLOR, R.color.bottomBarLayoutBackground);
        }

        /**
         * Active and inactive tab icons differ only in their fallback resources, iconTint and
         * iconTintNotActive.
         */
        public int getTabBarIconsActiveColorInt(Context context) {
            return ColorResolver.getColorInt(context, tabBarIconsColorActive, AppConfig.DEFAULT_LAYOUT_TABBAR_ICONS_ACTIVE_COLOR, R.color.iconTint);
        }

        public int getTabBarIconsInactiveColorInt(Context context) {
            return ColorResolver.getColorInt(context, tabBarIconsColorInactive, AppConfig.DEFAULT_LAYOUT_TABBAR_ICONS_INACTIVE_COLOR, R.color.iconTintNotActive);
        }

        public int getTabBarTextColorInt(Context context) {
            return ColorResolver.getColorInt(context, tabBarTextColor, AppConfig.DEFAULT_LAYOUT_TABBAR_TEXT_COLOR, R.color.bottomBarTextColor);
        }

        public String getThirdFont() {
            if(this.thirdFont != null && !this.thirdFont.trim().isEmpty()) {
                for(Style.FontFamily fontFamily : Style.FontFamily.values()) {
                    if(this.thirdFont.trim().equalsIgnoreCase(fontFamily.id())) {
                        return fontFamily.familyName();
                    }
                }
            }
            return AppConfig.DEFAULT_LAYOUT_FONT;
        }

        public int getTopBarCircleBackgroundColorInt(Context context) {
            return ColorResolver.getColorInt(context, topBarCircleBackgroundColor, AppConfig.DEFAULT_LAYOUT_TOPBAR_CIRCLE_BACKGROUND_COLOR, R.color.badgeBackgroundColor);
        }

        public int getTopBarCircleColorInt(Context context) {
            return ColorResolver.getColorInt(context,topBarCircleColor, AppConfig.DEFAULT_LAYOUT_TOPBAR_CIRCLE_COLOR, R.color.badgeTextColor);
        }

        /**
         * Top bar color falls back to R.color.colorPrimary.
         */
        public int getTopBarColorInt(Context context) {
            return ColorResolver.getColorInt(context, topBarColor, AppConfig.DEFAULT_LAYOUT_TOPBAR_COLOR, R.color.colorPrimary);
        }

        public int getTopBarIconsColorInt(Context context) {
            return ColorResolver.getColorInt(context,topBarIconsColor, AppConfig.DEFAULT_LAYOUT_TOPBAR_ICONS_COLOR, R.color.iconTint);
        }

        public int getTopBarTextColorInt(Context context) {
            return ColorResolver.getColorInt(context, topBarTextColor, AppConfig.DEFAULT_LAYOUT_TOPBAR_TEXT_COLOR, R.color.textPrimary);
        }

        /**
         * Same transparent fallback as the sort filter color.
         */
        public int getViewSelectionColorInt(Context context) {
            return ColorResolver.getColorInt(context, viewSelectionColor, AppConfig.DEFAULT_LAYOUT_VIEW_SELECTION_COLOR, android.R.color.transparent);
        }

        /**
         * Creator used for the layout section during AppConfig unparcelling.
         */
        public static final Creator<Style> CREATOR = new Creator<Style>() {
            @Override
            public Style createFromParcel(Parcel parcel) {
                return new Style(parcel);
            }
            @Override
            public Style[] newArray(int i) {
                return new Style[i];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the twenty-seven strings in declaration order; the Parcel constructor reads them
         * in the same order, so a new style field must be added to both at matching positions.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.font);
            parcel.writeString(this.secondFont);
            parcel.writeString(this.thirdFont);
            parcel.writeString(this.mainColor);
            parcel.writeString(this.backgroundColor);
            parcel.writeString(this.topBarColor);
            parcel.writeString(this.tabBarColor);
            parcel.writeString(this.regularIconsColor);
            parcel.writeString(this.topBarIconsColor);
            parcel.writeString(this.tabBarIconsColorActive);
            parcel.writeString(this.tabBarIconsColorInactive);
            parcel.writeString(this.topBarCircleBackgroundColor);
            parcel.writeString(this.topBarCircleColor);
            parcel.writeString(this.topBarTextColor);
            parcel.writeString(this.tabBarCircleBackgroundColor);
            parcel.writeString(this.tabBarCircleColor);
            parcel.writeString(this.tabBarTextColor);
            parcel.writeString(this.cartButtonColor);
            parcel.writeString(this.sortFilterColor);
            parcel.writeString(this.viewSelectionColor);
            parcel.writeString(this.addToWishlistButtonColor);
            parcel.writeString(this.actionTextColor);
            parcel.writeString(this.home1TextColor);
            parcel.writeString(this.ratingBarStarColor);
            parcel.writeString(this.saleLabelColor);
            parcel.writeString(this.systemTrayColor);
            parcel.writeString(this.iconSet);
        }

        /**
         * Mirrors writeToParcel string for string.
         */
        public Style(Parcel parcel) {
            this.font = parcel.readString();
            this.secondFont = parcel.readString();
            this.thirdFont = parcel.readString();
            this.mainColor = parcel.readString();
            this.backgroundColor = parcel.readString();
            this.topBarColor = parcel.readString();
            this.tabBarColor = parcel.readString();
            this.regularIconsColor = parcel.readString();
            this.topBarIconsColor = parcel.readString();
            this.tabBarIconsColorActive = parcel.readString();
            this.tabBarIconsColorInactive = parcel.readString();
            this.topBarCircleBackgroundColor = parcel.readString();
            this.topBarCircleColor = parcel.readString();
            this.topBarTextColor = parcel.readString();
            this.tabBarCircleBackgroundColor = parcel.readString();
            this.tabBarCircleColor = parcel.readString();
            this.tabBarTextColor = parcel.readString();
            this.cartButtonColor = parcel.readString();
            this.sortFilterColor = parcel.readString();
            this.viewSelectionColor = parcel.readString();
            this.addToWishlistButtonColor = parcel.readString();
            this.actionTextColor = parcel.readString();
            this.home1TextColor = parcel.readString();
            this.ratingBarStarColor = parcel.readString();
            this.saleLabelColor = parcel.readString();
            this.systemTrayColor = parcel.readString();
            this.iconSet = parcel.readString();
        }

        /**
         * Each constant maps an id used in the JSON (font_N) to the family name returned by the
         * font getters; only the id is matched.
         */
        public enum FontFamily {
            ABRIL_FATFACE("font_1", "Abril Fatface"),
            ALLERTA("font_2", "Allerta"),
            CINZEL("font_3", "Cinzel"),
            CORMORANT_GARAMOND("font_4", "Cormorant Garamond"),
            ECZAR("font_5", "Eczar"),
            EXO_2("font_6", "Exo 2"),
            LALEZAR("font_7", "Lalezar"),
            LATO("font_8", "Lato"),
            MONTSERRAT("font_9", "Montserrat"),
            OPEN_SANS("font_10", "Open Sans"),
            ORBITRON("font_11", "Orbitron"),
            OSWALD("font_12", "Oswald"),
            PLAY("font_13", "Play"),
            PRATA("font_14", "Prata"),
            PT_SERIF("font_15", "PT Serif"),
            RALEWAY("font_16", "Raleway"),
            ROBOTO("font_17", "Roboto"),
            ROBOTO_SLAB("font_18", "Roboto Slab"),
            RUBIK("font_19", "Rubik"),
            SANSITA("font_20", "Sansita"),
            KARLA("font_21", "Karla"),
            YANTRAMANAV("font_22", "Yantramanav"),
            BREE_SERIF("font_23", "Bree Serif"),
            NUNITO_SANS("font_24","Nunito Sans"),
            POPPINS("font_25","Poppins");

            public String id;
            public String familyName;

            FontFamily(String id, String familyName) {
                this.id = id;
                this.familyName = familyName;
            }

            public String familyName() {
                return this.familyName;
            }
            public String id() {
                return this.id;
            }
        }
        /**
         * Each constant pairs a number with its set_N string; getIconSet matches the string and
         * returns the number.
         */
        public enum IconSet {
            SET1(1, "set_1"),
            SET2(2, "set_2"),
            SET3(3, "set_3"),
            SET4(4, "set_4"),
            SET5(5, "set_5"),
            SET6(6, "set_6"),
            SET7(7, "set_7"),
            SET8(8, "set_8"),
            SET9(9, "set_9"),
            SET10(10, "set_10"),
            SET11(11, "set_11"),
            SET12(12, "set_12"),
            SET13(13, "set_13"),
            SET14(14, "set_14"),
            SET15(15, "set_15"),
            SET16(16, "set_16"),
            SET17(17, "set_17"),
            SET18(18, "set_18"),
            SET19(19, "set_19"),
            SET20(20, "set_20"),
            SET21(21, "set_21"),
            SET22(22, "set_22"),
            SET23(23, "set_23"),
            SET24(24, "set_24"),
            SET25(25, "set_25"),
            SET26(26, "set_26"),
            SET27(27, "set_27"),
            SET28(28, "set_28"),
            SET29(29, "set_29"),
            SET30(30, "set_30"),
            SET31(31, "set_31"),
            SET32(32, "set_32"),
            SET33(33, "set_33"),
            SET34(34, "set_34"),
            SET35(35, "set_35"),
            SET36(36, "set_36"),
            SET37(37, "set_37"),
            SET38(38, "set_38"),
            SET39(39, "set_39"),
            SET40(40, "set_40"),
            SET41(41, "set_41");

            public int number;
            public String value;

            IconSet(int number, String value) {
                this.number = number;
                this.value = value;
            }

            public int number() {
                return this.number;
            }
            public String value() {
                return this.value;
            }
        }
        /**
         * The JSON values are "light" and "dark"; the constant names are not matched.
         */
        public enum TrayTheme {
            LIGHT("light"),
            DARK("dark");

            public String value;

            TrayTheme(String value) {
                this.value = value;
            }

            public String value() {
                return this.value;
            }
        }
    }

    /**
     * General shop settings. Strings are resolved or defaulted in their getters, and booleans and
     * the visit count are read directly from JSON into primitives with declared initial values.
     */
    public static class GeneralSettings implements Parcelable, Serializable {

        @SerializedName("shoptype")
        public String shopType;
        @SerializedName("websiteurl")
        public String websiteUrl;
        @SerializedName("conditionsurl")
        public String conditionsUrl;

        /**
         * Gson constructs through the no-argument constructor, so these initialisers apply and a
         * missing key leaves false.
         */
        @SerializedName("phonenumberrequired")
        public boolean phoneNumberRequired = false;
        @SerializedName("mobilephonenumberrequired")
        public boolean mobilePhoneNumberRequired = false;
        /**
         * Kept raw and resolved by getPhoneNumberFormat against "default" and "lightspeedloyalty".
         */
        @SerializedName("phonenumberformat")
        public String phoneNumberFormat;

        @SerializedName("showdropdownforsinglevariant")
        public boolean showDropdownForSingleVariant = false;

        @SerializedName("defaultsorting_search")
        public String defaultSortingSearch;

        /**
         * Kept as text; getPageIdMessages converts it to a Long.
         */
        @SerializedName("pageid_messages")
        public String pageIdMessages;

        @SerializedName("showmessagespage")
        public boolean showMessagesPage = false;

        /**
         * No annotation, so it is read from the key currency; getCurrency supplies an empty one
         * when absent.
         */
        public Currency currency;

        @SerializedName("corporateaccount")
        public boolean corporateAccount = false;

        @SerializedName("addcompanynametodeliveryaddress")
        public boolean addCompanyNameToDeliveryAddress = false;

        /**
         * An int read directly from JSON, 0 when the key is missing, and parcelled with writeInt.
         */
        @SerializedName("ratebannervisits")
        public int rateBannerVisits = 0;

        @SerializedName("updatewarning")
        public String updateWarning;

        @SerializedName("zendeskapikey")
        public String zendeskApiKey;

        public String whatsapp;

        @SerializedName("facebookanalyticskey")
        public String facebookAnalyticsKey;

        /**
         * The JSON must hold "shopify" or "lightspeed"; matching ignores case and surrounding
         * spaces.
         */
        public enum ShopType {
            SHOPIFY("shopify"),
            LIGHTSPEED("lightspeed");

            public String value;

            ShopType(String value) {
                this.value = value;
            }

            public String value() {
                return this.value;
            }
        }

        public enum PhoneNumberFormat {
            DEFAULT("default"),
            LIGHTSPEED_LOYALTY("lightspeedloyalty");

            public String value;

            PhoneNumberFormat(String value) {
                this.value = value;
            }

            public String value() {
                return this.value;
            }
        }

        /**
         * The JSON strings warn, block and none map to these constants.
         */
        public enum UpdateWarning {
            WARN("warn"),
            BLOCK("block"),
            NONE("none");

            public String value;

            UpdateWarning(String value) {
                this.value = value;
            }

            public String value() {
                return this.value;
            }
        }

        /**
         * Currency holds two raw strings, code and value, parcelled in that order.
         */
        public static class Currency implements Parcelable, Serializable {

            public String code;

            public String value;

            public Currency() {
                // empty constructor
            }


            public Currency(Parcel in) {
                code = in.readString();
                value = in.readString();
            }

            public String getCode() {
                return code;
            }


            public String getValue() {
                return value;
            }


            public int describeContents() {
                return 0;
            }

            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(code);
                dest.writeString(value);
            }

            public static final Creator<Currency> CREATOR = new Creator<Currency>() {
                public Currency createFromParcel(Parcel in) {
                    return new Currency(in);
                }

                public Currency[] newArray(int size) {
                    return new Currency[size];
                }
            };
        }

        public GeneralSettings() {
            // empty constructor
        }

        /**
         * Reads strings, boolean bytes, the currency and the int in the exact order writeToParcel
         * writes them; a change to either method must be made in both.
         */
        public GeneralSettings(Parcel in) {
            shopType = in.readString();
            websiteUrl = in.readString();
            conditionsUrl = in.readString();
            phoneNumberRequired = in.readByte() != 0;
            mobilePhoneNumberRequired = in.readByte() != 0;
            phoneNumberFormat = in.readString();
            showDropdownForSingleVariant = in.readByte() != 0;
            defaultSortingSearch = in.readString();
            pageIdMessages = in.readString();
            showMessagesPage = in.readByte() != 0;
            // readParcelable returns null when no currency was written, which getCurrency later
            // replaces with an empty Currency.
            currency = in.readParcelable(Currency.class.getClassLoader());
            corporateAccount = in.readByte() != 0;
            addCompanyNameToDeliveryAddress = in.readByte() != 0;
            rateBannerVisits = in.readInt();
            updateWarning = in.readString();
            zendeskApiKey = in.readString();
            whatsapp = in.readString();
            facebookAnalyticsKey = in.readString();
        }

        /**
         * Example: " Lightspeed " gives LIGHTSPEED; "woo" gives SHOPIFY.
         */
        public ShopType getShopType() {
            if (shopType != null && !shopType.trim().isEmpty()) {
                for (ShopType type : ShopType.values())
                    if (shopType.trim().equalsIgnoreCase(type.value()))
                        return type;
            }
            return DEFAULT_GENERAL_SHOPTYPE;
        }

        /**
         * URL getters return "" rather than null, so callers can test isEmpty without a null
         * check.
         */
        public String getWebsiteUrl() {
            return websiteUrl != null ? websiteUrl : "";
        }

        public String getConditionsUrl() {
            return conditionsUrl != null ? conditionsUrl : "";
        }

        public boolean isPhoneNumberRequired() {
            return phoneNumberRequired;
        }

        public boolean isMobilePhoneNumberRequired() {
            return mobilePhoneNumberRequired;
        }

        /**
         * Unknown or blank formats give DEFAULT.
         */
        public PhoneNumberFormat getPhoneNumberFormat() {
            if (phoneNumberFormat != null && !phoneNumberFormat.trim().isEmpty()) {
                for (PhoneNumberFormat type : PhoneNumberFormat.values())
                    if (phoneNumberFormat.trim().equalsIgnoreCase(type.value()))
                        return type;
            }
            return DEFAULT_GENERAL_PHONENUMBER_FORMAT;
        }

        public boolean isShowDropdownForSingleVariant() {
            return showDropdownForSingleVariant;
        }

        /**
         * Compares against each SortingOption's public value field, trimmed and ignoring case; a
         * miss gives MOSTVIEWED.
         */
        public SortingOption getDefaultSortingSearch() {
            if (defaultSortingSearch != null && !defaultSortingSearch.trim().isEmpty()) {
                for (SortingOption type : SortingOption.values())
                    if (defaultSortingSearch.trim().equalsIgnoreCase(type.value))
                        return type;
            }
            return DEFAULT_GENERAL_SORTING_SEARCH;
        }

        public boolean isShowMessagesPage() {
            return showMessagesPage;
        }

        /**
         * Passes the raw string to FilterUtils.parseLongOrNull and returns its result; the boxed
         * Long return type allows null, so callers should not unbox it without a check.
         */
        public Long getPageIdMessages() {
            return FilterUtils.parseLongOrNull(pageIdMessages);
        }

        /**
         * Creates and stores an empty Currency, with null code and value, when none was
         * configured.
         */
        public Currency getCurrency() {
            if (currency == null)
                currency = new Currency();

            return currency;
        }

        public boolean isCorporateAccount() {
            return corporateAccount;
        }

        public boolean isAddCompanyNameToDeliveryAddress() {
            return addCompanyNameToDeliveryAddress;
        }

        public int getRateBannerVisits() {
            return rateBannerVisits;
        }

        /**
         * "BLOCK" selects BLOCK because case is ignored; a blank or unknown value gives NONE.
         */
        public UpdateWarning getUpdateWarning() {
            if (updateWarning != null && !updateWarning.trim().isEmpty()) {
                for (UpdateWarning type : UpdateWarning.values())
                    if (updateWarning.trim().equalsIgnoreCase(type.value()))
                        return type;
            }
            return DEFAULT_GENERAL_UPDATEWARNING;
        }

        /**
         * Key getters return "" for a missing value, like the URL getters.
         */
        public String getZendeskApiKey() {
            return zendeskApiKey != null ? zendeskApiKey : "";
        }

        public String getWhatsapp() {
            return whatsapp != null ? whatsapp : "";
        }

        public String getFacebookAnalyticsKey() {
            return facebookAnalyticsKey != null ? facebookAnalyticsKey : "";
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Write order: three strings, two flag bytes, format, flag, two strings, flag, currency,
         * two flags, the int, then four strings. The Parcel constructor reads in exactly this
         * order.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(shopType);
            dest.writeString(websiteUrl);
            dest.writeString(conditionsUrl);
            dest.writeByte((byte) (phoneNumberRequired ? 1 : 0));
            dest.writeByte((byte) (mobilePhoneNumberRequired ? 1 : 0));
            dest.writeString(phoneNumberFormat);
            dest.writeByte((byte) (showDropdownForSingleVariant ? 1 : 0));
            dest.writeString(defaultSortingSearch);
            dest.writeString(pageIdMessages);
            dest.writeByte((byte) (showMessagesPage ? 1 : 0));
            dest.writeParcelable(currency, flags);
            dest.writeByte((byte) (corporateAccount ? 1 : 0));
            dest.writeByte((byte) (addCompanyNameToDeliveryAddress ? 1 : 0));
            dest.writeInt(rateBannerVisits);
            dest.writeString(updateWarning);
            dest.writeString(zendeskApiKey);
            dest.writeString(whatsapp);
            dest.writeString(facebookAnalyticsKey);
        }

        /**
         * Creator used when AppConfig reads the general section.
         */
        public static final Creator<GeneralSettings> CREATOR = new Creator<GeneralSettings>() {
            public GeneralSettings createFromParcel(Parcel in) {
                return new GeneralSettings(in);
            }

            public GeneralSettings[] newArray(int size) {
                return new GeneralSettings[size];
            }
        };
    }

}
