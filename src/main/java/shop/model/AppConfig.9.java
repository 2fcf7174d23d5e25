package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

/**
 * Root configuration object. It is Parcelable for passing between Android components and
 * Serializable, and each nested settings class follows the same pattern.
 */
public class AppConfig implements Parcelable, Serializable {

    // region DEFAULTS
    public static final float[] DEFAULT_IMAGES_IMAGERATIO = new float[] { 1, 1 };
    public static final ColorResolver.ImageResizing DEFAULT_IMAGES_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final ColorResolver.SearchType DEFAULT_HOMEPAGE_SEARCH_TYPE = ColorResolver.SearchType.SEARCH_1;
    public static final HomepageSettings.ContentBlockStyle DEFAULT_HOMEPAGE_HOME1 = HomepageSettings.ContentBlockStyle.ROW_1_1;
    public static final float[] DEFAULT_HOMEPAGE_HOME1_IMAGERATIO = new float[] { 1, 1 };
    public static final ColorResolver.ImageResizing DEFAULT_HOMEPAGE_HOME1_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final HomepageSettings.ContentBlockStyle DEFAULT_HOMEPAGE_HOME2 = HomepageSettings.ContentBlockStyle.ROW_1_1;
    public static final float[] DEFAULT_HOMEPAGE_HOME2_IMAGERATIO = new float[] { 1, 1 };
    public static final ColorResolver.ImageResizing DEFAULT_HOMEPAGE_HOME2_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final HomepageSettings.ContentBlockStyle DEFAULT_HOMEPAGE_HOME3 = HomepageSettings.ContentBlockStyle.ROW_1_1;
    public static final float[] DEFAULT_HOMEPAGE_HOME3_IMAGERATIO = new float[] { 1, 1 };
    public static final ColorResolver.ImageResizing DEFAULT_HOMEPAGE_HOME3_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
    public static final HomepageSettings.MarginType DEFAULT_HOMEPAGE_MARGIN_TYPE = HomepageSettings.MarginType.MARGIN_1;
    public static final HomepageSettings.RecentlyViewedStyle DEFAULT_HOMEPAGE_RECENTLYVIEWED_STYLE = HomepageSettings.RecentlyViewedStyle.RECENTLY_VIEWED_1;
    public static final float[] DEFAULT_HOMEPAGE_RECENTLYVIEWED_IMAGERATIO = new float[] { 1, 1 };
    public static final ColorResolver.ImageResizing DEFAULT_HOMEPAGE_RECENTLYVIEWED_IMAGERESIZING = ColorResolver.ImageResizing.FIT_CENTER;
// endregion

    public static class ImageSettings implements Parcelable, Serializable {

        public ImageSpec logo;
        @SerializedName("splashimage") public ImageSpec splashImage;

        public ImageSettings() {}

        public ImageSpec getLogo() {
            // A missing logo is replaced by a default spec and stored in the field, so later calls
            // return the same instance and writeToParcel sends the default rather than null.
            if (logo == null) {
                // Locale.ENGLISH keeps the decimal point a dot, so the default ratio {1, 1} always
                // formats as "1.0:1.0" and never as "1,0:1,0" under a comma locale.
                logo = new ImageSpec(new ImageSpec.ImageSource2(),
                        String.format(Locale.ENGLISH, "%.1f:%.1f", DEFAULT_IMAGES_IMAGERATIO[0], DEFAULT_IMAGES_IMAGERATIO[1]),
                        DEFAULT_IMAGES_IMAGERESIZING.type());
            }
            return logo;
        }

        public ImageSpec getSplashImage() {
            // Same lazy default as the logo: the splash spec is created once, cached and then
            // parcelled like a value that came from the config.
            if (splashImage == null) {
                splashImage = new ImageSpec(new ImageSpec.ImageSource2(),
                        String.format(Locale.ENGLISH, "%.1f:%.1f", DEFAULT_IMAGES_IMAGERATIO[0], DEFAULT_IMAGES_IMAGERATIO[1]),
                        DEFAULT_IMAGES_IMAGERESIZING.type());
            }
            return splashImage;
        }

        public static class ImageSpec implements Parcelable, Serializable {
            @SerializedName("default") public ImageSource2 mDefault;
            @SerializedName("imageratio") public String imageRatio;
            @SerializedName("imageresizing") public String imageResizing;

            /**
             * Fields are read in exactly the order writeToParcel writes them: default source,
             * ratio, resizing. Reordering one side without the other mixes up values.
             */
            public ImageSpec(Parcel in) {
                // readParcelable gives null when null was written, so mDefault can be null after
                // unparcelling; getDefault covers that case.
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

            public ImageSpec(ImageSource2 aDefault, String imageratio, String imageresizing) {
                mDefault = aDefault;
                imageRatio = imageratio;
                imageResizing = imageresizing;
            }

            /**
             * Never returns null: an empty ImageSource2 is created and kept when none was set, so
             * its url is null and its width and height are 0.
             */
            public ImageSource2 getDefault() {
                if (mDefault == null) {
                    mDefault = new ImageSource2();
                }
                return mDefault;
            }

            /**
             * The raw ratio string is parsed on each call; a missing or unusable value falls back
             * to the shared 1:1 image default.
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
             * A url with its width and height. The no-argument constructor leaves url null and
             * both sizes at 0.
             */
            public static class ImageSource2 implements Parcelable, Serializable {
                public String url;
                public float width;
                public float height;

                /**
                 * Read order must match writeToParcel: url, width, height.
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
         * Logo is read before splash image, matching writeToParcel; either may come back null, and
         * the lazy getters fill it in.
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
     * Holds the homepage layout choices as raw strings from the config. The typed getters map each
     * string to an enum or a parsed value and fall back to the DEFAULT_HOMEPAGE_* constants.
     */
    public static class HomepageSettings implements Parcelable, Serializable {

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
         * All fourteen strings are read in the same order writeToParcel writes them. A new field
         * has to go in the same place on both sides, or every field after it shifts.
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
         * The style strings are the values expected in the config's recentlyviewed_style field;
         * the matching is in getRecentlyViewedStyle.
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
         * The type strings are the values accepted in the config's margins field; the matching is
         * in getMargins.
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
         * Each style string is the value accepted in the home1, home2 and home3 fields. Renaming a
         * constant is harmless, but changing its string breaks configs that use the old value.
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
            // The loop returns the first constant in declaration order whose style matches, so
            // constants need distinct style strings.
            ContentBlockStyle[] array = ContentBlockStyle.values();
            for (ContentBlockStyle cbs : array) {
                if (type.trim().equalsIgnoreCase(cbs.style())) {
                    return cbs;
                }
            }
            return defaultStyle;
        }

        /**
         * Each home block resolves independently against its own default, so one bad value does
         * not affect the others.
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
         * The ratio is parsed from the raw string on every call; the float array and the formatted
         * getter use the same default, so both describe the same ratio.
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
         * Same rule as getContentBlockStyle: the value is trimmed and compared ignoring case.
         * Null, blank or unmatched values give MARGIN_1.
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
         * The value is trimmed and compared ignoring case. Null, blank or unmatched values give
         * RECENTLY_VIEWED_1.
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
         * Delegates to ColorResolver with SEARCH_1 as the fallback for an unusable search value.
         */
        public ColorResolver.SearchType getSearchType() {
            return ColorResolver.getSearchType(search, DEFAULT_HOMEPAGE_SEARCH_TYPE);
        }
        // endregion
    }

    /**
     * Rebuilds the config from a Parcel in the order its writeToParcel produced.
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
}
