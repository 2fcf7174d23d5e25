package shop.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import nl.galnenia.galnenia.R;

/**
 * Application configuration
 *
 */
public class AppConfig implements Parcelable, Serializable {

    /**
     * This is null, so getFont, getSecondFont and getThirdFont return null when no font id
     * matches. Callers must treat null as "no custom font".
     */
    public static final String DEFAULT_LAYOUT_FONT = null;

    /**
     * Every colour default below is null, so each getter passes null as the default to
     * ColorResolver, with an R.color resource as the last argument.
     */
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

    /**
     * Used by getSystemTrayColor when the configured value is missing, blank or unknown.
     */
    public static final Style.TrayTheme DEFAULT_SYSTEM_TRAY_COLOR = Style.TrayTheme.DARK;

    /**
     * Builds instances through the Parcel constructor. newArray only allocates an array of the
     * given length, with every element null.
     */
    public static final Parcelable.Creator<AppConfig> CREATOR = new Parcelable.Creator<AppConfig>() {
        @Override
        public AppConfig createFromParcel(Parcel parcel) {
            return new AppConfig(parcel);
        }

        @Override
        public AppConfig[] newArray(int i) {
            return new AppConfig[i];
        }
    };

    public static class Style implements Parcelable, Serializable {
        public String font;
        /**
         * The JSON key is "font2". Renaming the Java field keeps the mapping, but changing the
         * annotation breaks reading existing config.
         */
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
        /**
         * This is kept as the raw string. getSystemTrayColor turns it into a TrayTheme.
         */
        @SerializedName("systemtraycolor")
        public String systemTrayColor;
        @SerializedName("iconset")
        public String iconSet;

        /**
         * This no-argument constructor leaves every field null. Each getter then falls back to its
         * default.
         */
        public Style() {
            /* Empty constructor */
        }

        /**
         * Each colour getter passes the raw string, a null default and a resource to
         * ColorResolver. The resource differs per getter. For example, the main and cart button
         * colours both use colorAccent.
         */
        public int getActionTextColorInt(Context context) {
            return ColorResolver.getColorInt(context, actionTextColor, AppConfig.DEFAULT_LAYOUT_ACTION_TEXT_COLOR, R.color.actionTextColor);
        }

        public int getAddToWishlistButtonColorInt(Context context) {
            return ColorResolver.getColorInt(context, addToWishlistButtonColor, AppConfig.DEFAULT_LAYOUT_ADD_TO_WISHLIST_BUTTON_COLOR, R.color.iconTint);
        }

        public int getBackgroundColorInt(Context context) {
            return ColorResolver.getColorInt(context, backgroundColor, AppConfig.DEFAULT_LAYOUT_BACKGROUND_COLOR, R.color.windowBackground);
        }

        public int getCartButtonColorInt(Context context) {
            return ColorResolver.getColorInt(context, cartButtonColor, AppConfig.DEFAULT_LAYOUT_CART_BUTTON_COLOR, R.color.colorAccent);
        }

        public String getFont() {
            // A null, empty or whitespace-only value skips the lookup and gives the default.
            // Matching trims and ignores case, so " FONT_8" gives "Lato". The loop returns the
            // first match, so font ids must stay unique.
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
         * Maps the configured set name to its number. For example, " Set_3 " is trimmed and
         * matched without regard to case, giving 3. A missing, blank or unknown name gives 1, the
         * same number as SET1.
         */
        public int getIconSet() {
            if(this.iconSet != null && !this.iconSet.trim().isEmpty()) {
                for(Style.IconSet iconSetEntry : Style.IconSet.values()) {
                    if(this.iconSet.trim().equalsIgnoreCase(iconSetEntry.value())) {
                        return iconSetEntry.number();
                    }
                }
            }
            // The fallback is the literal 1 rather than IconSet.SET1.number(), so renumbering SET1
            // would not change this default.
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

        public int getSortFilterColorInt(Context context) {
            // Unlike the other colour getters, this one and getViewSelectionColorInt fall back to
            // android.R.color.transparent instead of an app colour.
            return ColorResolver.getColorInt(context,sortFilterColor, AppConfig.DEFAULT_LAYOUT_SORT_FILTER_COLOR, android.R.color.transparent);
        }

        public Style.TrayTheme getSystemTrayColor() {
            // A null or blank value and an unrecognised value both end in
            // DEFAULT_SYSTEM_TRAY_COLOR. Only "light" or "dark" gives a theme from the config
            // itself, after trimming and ignoring case.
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

        public int getTabBarCircleBackgroundColorInt(Context context) {
            return ColorResolver.getColorInt(context, tabBarCircleBackgroundColor, AppConfig.DEFAULT_LAYOUT_TABBAR_CIRCLE_BACKGROUND_COLOR, R.color.badgeBackgroundColor);
        }

        public int getTabBarCircleColorInt(Context context) {
            return ColorResolver.getColorInt(context, tabBarCircleColor, AppConfig.DEFAULT_LAYOUT_TABBAR_CIRCLE_COLOR, R.color.badgeTextColor);
        }

        public int getTabBarColorInt(Context context) {
            return ColorResolver.getColorInt(context, tabBarColor, AppConfig.DEFAULT_LAYOUT_TABBAR_COLOR, R.color.bottomBarLayoutBackground);
        }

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

        public int getTopBarColorInt(Context context) {
            return ColorResolver.getColorInt(context, topBarColor, AppConfig.DEFAULT_LAYOUT_TOPBAR_COLOR, R.color.colorPrimary);
        }

        public int getTopBarIconsColorInt(Context context) {
            return ColorResolver.getColorInt(context,topBarIconsColor, AppConfig.DEFAULT_LAYOUT_TOPBAR_ICONS_COLOR, R.color.iconTint);
        }

        public int getTopBarTextColorInt(Context context) {
            return ColorResolver.getColorInt(context, topBarTextColor, AppConfig.DEFAULT_LAYOUT_TOPBAR_TEXT_COLOR, R.color.textPrimary);
        }

        public int getViewSelectionColorInt(Context context) {
            return ColorResolver.getColorInt(context, viewSelectionColor, AppConfig.DEFAULT_LAYOUT_VIEW_SELECTION_COLOR, android.R.color.transparent);
        }

        /**
         * Used by the framework to rebuild a Style from a Parcel. Any Parcelable holding a Style
         * relies on this exact field name.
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

        /**
         * Returns 0 because no field is a file descriptor, and all parcelled data is strings.
         */
        @Override
        public int describeContents() {
            return 0;
        }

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
         * Reads fields in the same order writeToParcel wrote them. Each readString may give null,
         * because null fields were written as null.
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
         * The id is the string expected in the config's font, font2 and font3 fields, and
         * familyName is what the font getters return. The getters compare ids without regard to
         * case, so two ids that differ only in case would make the later one unreachable.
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
            /**
             * Ids run from font_1 to font_25 in declaration order. A new font needs an id that is
             * not already used.
             */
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

            /**
             * These fields are public and non-final, so assigning to them changes the lookup for
             * every Style in the process.
             */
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
         * The value is the string expected in the "iconset" field, and number is what getIconSet
         * returns. Each number currently equals the suffix of its value, for example SET12 is
         * "set_12" and 12.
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
            /**
             * The highest set is 41. A config naming "set_42" or beyond falls back to 1.
             */
            SET41(41, "set_41");

            /**
             * These fields are public and non-final, so reassigning one changes what getIconSet
             * returns for all configs.
             */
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
         * The value is the string matched against the "systemtraycolor" field.
         */
        public enum TrayTheme {
            LIGHT("light"),
            DARK("dark");

            /**
             * This field is public and non-final, so changing it alters which config strings match
             * this theme.
             */
            public String value;

            TrayTheme(String value) {
                this.value = value;
            }

            public String value() {
                return this.value;
            }
        }
    }
}
