package shop.model;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import nl.galnenia.galnenia.R;

/**
 * Implements both Parcelable and Serializable, so each nested style must also stay Serializable,
 * or Java serialization of an AppConfig holding it fails.
 */
public class AppConfig implements Parcelable, Serializable {

    /**
     * These header defaults are null, so a home, overview or product header that is missing or
     * unmatched may come back as null from the getters below; callers must handle a null
     * HeaderStyle.
     */
    public static final AppConfig.HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_HOME_PAGEHEADER = null;
    public static final AppConfig.HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_HOME_PAGEFOOTER = null;
    public static final AppConfig.HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_HOME_HOME1 = null;
    public static final AppConfig.HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_HOME_HOME2 = null;
    public static final AppConfig.HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_HOME_HOME3 = null;
    public static final AppConfig.HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_OVERVIEW_PAGEHEADER = null;
    public static final AppConfig.HeaderStyles.HeaderStyle DEFAULT_HEADERSTYLES_PRODUCT_PAGEHEADER = null;

    public static final AppConfig.ProductPageStyle.ProductPageLayout DEFAULT_PRODUCTPAGE_LAYOUT = AppConfig.ProductPageStyle.ProductPageLayout.PRODUCT_PAGE_1;
    public static final AppConfig.ProductPageStyle.ProductStockLayout DEFAULT_PRODUCTPAGE_STOCK_LAYOUT = AppConfig.ProductPageStyle.ProductStockLayout.PAGE_STOCK_1;

    /**
     * Ratio defaults are width to height, so {1, 1} means square images. The arrays are public and
     * mutable; changing an element changes the fallback everywhere it is used.
     */
    public static final float[] DEFAULT_PRODUCTPAGE_IMAGERATIO = new float[]{1, 1};
    public static final CategoryFilter.ImageResizing DEFAULT_PRODUCTPAGE_IMAGERESIZING = CategoryFilter.ImageResizing.FIT_CENTER;

    public static final CategoryPageStyle.CategoryLayout DEFAULT_CATEGORYPAGE_LAYOUT = CategoryPageStyle.CategoryLayout.CATEGORYPAGE_1;

    public static final float[] DEFAULT_CATEGORYPAGE_IMAGERATIO = new float[]{1, 1};
    public static final CategoryFilter.ImageResizing DEFAULT_CATEGORYPAGE_IMAGERESIZING = CategoryFilter.ImageResizing.FIT_CENTER;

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
         * Each constant carries the lowercase string used in the config; getPageLayout matches
         * against these strings, so renaming a value breaks lookup of existing configs.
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
         * Parsing of the ratio string is done by CategoryFilter.getImageRatio, with {1, 1} as the
         * fallback passed in.
         */
        public float[] getImageRatio() {
            return CategoryFilter.getImageRatio(this.imageRatio, DEFAULT_CATEGORYPAGE_IMAGERATIO);
        }

        public String getImageRatioFormatted() {
            return CategoryFilter.getImageRatioFormatted(this.imageRatio, DEFAULT_CATEGORYPAGE_IMAGERATIO);
        }

        public CategoryFilter.ImageResizing getImageResizing() {
            return CategoryFilter.getImageResizing(this.imageResizing, DEFAULT_CATEGORYPAGE_IMAGERESIZING);
        }

        /**
         * Maps the configured layout string to an enum value. Leading and trailing spaces and
         * letter case are ignored, so " CategoryPage_3 " resolves to CATEGORYPAGE_3. Null, blank
         * or unknown strings all fall back to DEFAULT_CATEGORYPAGE_LAYOUT.
         */
        public CategoryLayout getPageLayout() {
            if ((this.pageLayout == null) || (this.pageLayout.trim().isEmpty())) {
                return DEFAULT_CATEGORYPAGE_LAYOUT;
            }
            for(CategoryLayout layout : CategoryLayout.values()) {
                // The trimmed value is recomputed on each pass; the loop stops at the first match,
                // and values are unique so order does not matter.
                if (this.pageLayout.trim().equalsIgnoreCase(layout.value())) {
                    return layout;
                }
            }

            return DEFAULT_CATEGORYPAGE_LAYOUT;
        }

        /**
         * Reads the three strings in the same order writeToParcel writes them; both must change
         * together.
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

    public static class ProductPageStyle implements Parcelable, Serializable {

        @SerializedName("pagelayout")
        public String pageLayout;
        @SerializedName("imageratio")
        public String imageRatio;
        @SerializedName("imageresizing")
        public String imageResizing;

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
         * These defaults apply only when the object is built here; showReviews starts true, while
         * the other three flags start false.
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
         * The type strings are the values expected in the "stocklayout" config field.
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
         * The type strings are the values expected in the "pagelayout" config field.
         * PRODUCT_PAGE_D1 is matched like any other entry.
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

        public float[] getImageRatio() {
            return CategoryFilter.getImageRatio(this.imageRatio, DEFAULT_PRODUCTPAGE_IMAGERATIO);
        }

        public String getImageRatioFormatted() {
            return CategoryFilter.getImageRatioFormatted(this.imageRatio, DEFAULT_PRODUCTPAGE_IMAGERATIO);
        }

        public CategoryFilter.ImageResizing getImageResizing() {
            return CategoryFilter.getImageResizing(this.imageResizing, DEFAULT_PRODUCTPAGE_IMAGERESIZING);
        }


        /**
         * Same lookup rule as the category layout: trimmed, case-insensitive, and null, blank or
         * unknown values give DEFAULT_PRODUCTPAGE_LAYOUT (PRODUCT_PAGE_1).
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
         * Resolves the stock layout string the same way; anything unmatched, including null or
         * whitespace, yields PAGE_STOCK_1.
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

        public ProductPageStyle(Parcel in) {
            this.pageLayout = in.readString();
            this.imageRatio = in.readString();
            this.imageResizing = in.readString();
            this.showTabBar = in.readByte() != 0;
            // The read order here must match writeToParcel exactly: three strings, two bytes,
            // stockLayout, then two more bytes. Moving stockLayout or any flag on one side only
            // shifts every later field and misreads the parcel.
            this.showReviews = in.readByte() != 0;
            this.stockLayout = in.readString();
            this.showSaleLabel = in.readByte() != 0;
            this.showStock = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order is the wire format read back by the Parcel constructor; keep both in
            // step when adding or moving a field.
            dest.writeString(this.pageLayout);
            dest.writeString(this.imageRatio);
            dest.writeString(this.imageResizing);
            // Booleans travel as one byte each, 1 for true and 0 for false; the reader treats any
            // nonzero byte as true.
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

    public static class HeaderStyles implements Parcelable, Serializable {
        public HomeHeaderStyle home;
        public ProductHeaderStyle product;
        public OverviewHeaderStyle overview;

        public HeaderStyles() {
        }

        /**
         * Never returns null: a missing home block from the config is replaced with an empty style
         * and stored, so later calls return the same instance.
         */
        public HomeHeaderStyle getHome() {
            if (this.home == null) {
                this.home = new HomeHeaderStyle();
            }
            return this.home;
        }

        /**
         * Never returns null; an absent overview block becomes an empty style that is cached in
         * the field.
         */
        public OverviewHeaderStyle getOverview() {
            if (this.overview == null) {
                this.overview = new OverviewHeaderStyle();
            }
            return this.overview;
        }

        /**
         * Never returns null; an absent product block becomes an empty style that is cached in the
         * field.
         */
        public ProductHeaderStyle getProduct() {
            if (this.product == null) {
                this.product = new ProductHeaderStyle();
            }
            return this.product;
        }

        public HeaderStyles(Parcel in) {
            // Nested styles are read in the order home, overview, product, which differs from
            // field declaration order (home, product, overview) but matches writeToParcel. Any
            // change must keep both sides identical.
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
            // writeParcelable accepts null, so unset nested styles are written as null and come
            // back null; the lazy getters then replace them with empty instances.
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
             * Resolution of the header string is delegated to CategoryFilter.getHeader, with a
             * null fallback.
             */
            public HeaderStyle getPageHeader() {
                return CategoryFilter.getHeader(pageHeader, AppConfig.DEFAULT_HEADERSTYLES_HOME_PAGEHEADER);
            }

            public HeaderStyle getPageFooter() {
                return CategoryFilter.getHeader(pageFooter, AppConfig.DEFAULT_HEADERSTYLES_HOME_PAGEFOOTER);
            }

            public HeaderStyle getHome1() {
                return CategoryFilter.getHeader(home1, AppConfig.DEFAULT_HEADERSTYLES_HOME_HOME1);
            }

            public HeaderStyle getHome2() {
                return CategoryFilter.getHeader(home2, AppConfig.DEFAULT_HEADERSTYLES_HOME_HOME2);
            }

            public HeaderStyle getHome3() {
                return CategoryFilter.getHeader(home3, AppConfig.DEFAULT_HEADERSTYLES_HOME_HOME3);
            }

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

        public static class OverviewHeaderStyle implements Parcelable, Serializable {
            @SerializedName("pageheader")
            public String pageHeader;

            public OverviewHeaderStyle() {
            }

            public HeaderStyle getPageHeader() {
                return CategoryFilter.getHeader(pageHeader, AppConfig.DEFAULT_HEADERSTYLES_OVERVIEW_PAGEHEADER);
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

        public static class ProductHeaderStyle implements Parcelable, Serializable {
            @SerializedName("pageheader")
            public String pageHeader;

            public ProductHeaderStyle() {
            }

            public HeaderStyle getPageHeader() {
                return CategoryFilter.getHeader(pageHeader, AppConfig.DEFAULT_HEADERSTYLES_PRODUCT_PAGEHEADER);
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
         * Each style pairs its config string with a text size dimension resource and a bold flag.
         * HEADER_IMAGE_1 uses 0 in place of a resource id, so code reading textSizeSpDimen must
         * not resolve it as a dimension for that entry. HEADER_2 is the only bold style.
         */
        public enum HeaderStyle {
            HEADER_IMAGE_1("header_image_1", 0, false),
            HEADER_0("header_0", R.dimen.header_extra_small_text, false),
            HEADER_1("header_1", R.dimen.header_very_small_text_new, false),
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

}
