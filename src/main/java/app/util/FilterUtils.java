/*
 * Static helpers for a shop app, grouped around product variants, catalog filtering and small
 * platform tasks. Option states flow from filterVariantsByOptions, which returns null when nothing
 * matches, into updateOptionStates and updateOptionState, which mark each selectable value active
 * or inactive and attach a stock message chosen by a layout setting. filterProductIds narrows a
 * product id set using one product index: first by category, then by filter groups (union inside a
 * group, intersection across groups), then by price. Category helpers walk the nested category
 * tree depth-first, so every list they build keeps each parent before its children. The remaining
 * methods wrap platform calls for links, apps, clipboard, status bar, screen metrics, number
 * parsing and per-set icon lookup, and the block at the end forwards alternative names to them
 * unchanged.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.Strings;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model.cart.CategoryFilter;
import app.model.cart.Filter;
import app.model.cart.ProductFilter;
import app.model.cart.SelectableOption;
import app.product.options.PageType;
import app.ui.screens.ProductsOverviewFragment;
import shop.model.CatalogData;
import shop.model.Country;
import shop.model.Product2;
import shop.model.Product2.ProductOption;
import shop.model.Product2.ProductOption.OptionValue;
import shop.model.Product2.ProductVariant;
import shop.model.ProductFilter.FilterValue;

import nl.galnenia.galnenia.R;

/**
 * Holds only static methods and no fields, so calls share no state of their own beyond what
 * AppSettings and AppUtils return at call time.
 */
public class FilterUtils {

    /** Used for opening urls, specify the URI scheme to be able to use built-in apps */
    public static Uri buildUri(String url, boolean scheme) {
        Uri uri = null;
        if (url != null && !url.trim().isEmpty()) {
            url = url.replaceAll("\\s+", ""); // remove all whitespace
            url = url.replaceAll("^/+", ""); // remove forward slashes at beginning
            if (scheme && !url.startsWith("http://") && !url.startsWith("https://")) {
                String old = url;
                // https is chosen when the text contains "https" anywhere, not only at the start,
                // because partial forms such as "https:/shop.example" must keep their secure
                // scheme after the fragments below are stripped.
                boolean https = old.contains("https");
                old = old.replaceAll("https:", "");
                old = old.replaceAll("http:", "");
                old = old.replaceAll("^/+", ""); // remove forward slashes at beginning
                url = https ? Strings.concat("https://", old) : Strings.concat("http://", old);
            }
            uri = Uri.parse(url);
        }
        return uri;
    }

    public static boolean openUrl(Context context, String url) {
        // Returns true only when an activity was actually started for the link. A null or blank
        // url gives a null Uri from buildUri and returns false without trying.
        boolean opened = false;

        Uri uri = FilterUtils.buildUri(url, true);
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(intent);
                opened = true;
            } catch (ActivityNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return opened;
    }

    /**
     * Each icon getter passes one drawable per numbered icon set, 41 here, and lets
     * getIconResourceAt pick the entry for AppSettings.getIconSet2(). The setting is read on every
     * call, so changing it takes effect the next time a screen asks for an icon.
     */
    public static int getEmptyHeartIcon() {
        return getIconResourceAt(Arrays.asList(
                R.drawable.ic_heart_empty1, R.drawable.ic_heart_empty2, R.drawable.ic_heart_empty3, R.drawable.ic_heart_empty4,
                R.drawable.ic_heart_empty5, R.drawable.ic_heart_empty6, R.drawable.ic_heart_empty7, R.drawable.ic_heart_empty8,
                R.drawable.ic_heart_empty9, R.drawable.ic_heart_empty10, R.drawable.ic_heart_empty11, R.drawable.ic_heart_empty12,
                R.drawable.ic_heart_empty13, R.drawable.ic_heart_empty14, R.drawable.ic_heart_empty15, R.drawable.ic_heart_empty16,
                R.drawable.ic_heart_empty17, R.drawable.ic_heart_empty18, R.drawable.ic_heart_empty19, R.drawable.ic_heart_empty20,
                R.drawable.ic_heart_empty21, R.drawable.ic_heart_empty22, R.drawable.ic_heart_empty23, R.drawable.ic_heart_empty24,
                R.drawable.ic_heart_empty25, R.drawable.ic_heart_empty26, R.drawable.ic_heart_empty27, R.drawable.ic_heart_empty28,
                R.drawable.ic_heart_empty29, R.drawable.ic_heart_empty30, R.drawable.ic_heart_empty31, R.drawable.ic_heart_empty32,
                R.drawable.ic_heart_empty33, R.drawable.ic_heart_empty34, R.drawable.ic_heart_empty35, R.drawable.ic_heart_empty36,
                R.drawable.ic_heart_empty37, R.drawable.ic_heart_empty38, R.drawable.ic_heart_empty39, R.drawable.ic_heart_empty40,
                R.drawable.ic_heart_empty41), AppSettings.getIconSet2());
    }

    /**
     * Uses the same set index as getEmptyHeartIcon, so for a given setting the liked and empty
     * hearts come from the same numbered set and can be swapped when a product is toggled.
     */
    public static int getLikedHeartIcon() {
        return getIconResourceAt(Arrays.asList(
                R.drawable.ic_heart_liked1, R.drawable.ic_heart_liked2, R.drawable.ic_heart_liked3, R.drawable.ic_heart_liked4,
                R.drawable.ic_heart_liked5, R.drawable.ic_heart_liked6, R.drawable.ic_heart_liked7, R.drawable.ic_heart_liked8,
                R.drawable.ic_heart_liked9, R.drawable.ic_heart_liked10, R.drawable.ic_heart_liked11, R.drawable.ic_heart_liked12,
                R.drawable.ic_heart_liked13, R.drawable.ic_heart_liked14, R.drawable.ic_heart_liked15, R.drawable.ic_heart_liked16,
                R.drawable.ic_heart_liked17, R.drawable.ic_heart_liked18, R.drawable.ic_heart_liked19, R.drawable.ic_heart_liked20,
                R.drawable.ic_heart_liked21, R.drawable.ic_heart_liked22, R.drawable.ic_heart_liked23, R.drawable.ic_heart_liked24,
                R.drawable.ic_heart_liked25, R.drawable.ic_heart_liked26, R.drawable.ic_heart_liked27, R.drawable.ic_heart_liked28,
                R.drawable.ic_heart_liked29, R.drawable.ic_heart_liked30, R.drawable.ic_heart_liked31, R.drawable.ic_heart_liked32,
                R.drawable.ic_heart_liked33, R.drawable.ic_heart_liked34, R.drawable.ic_heart_liked35, R.drawable.ic_heart_liked36,
                R.drawable.ic_heart_liked37, R.drawable.ic_heart_liked38, R.drawable.ic_heart_liked39, R.drawable.ic_heart_liked40,
                R.drawable.ic_heart_liked41), AppSettings.getIconSet2());
    }

    /**
     * Same per-set lookup as the other icon getters. The order of the drawables in the list must
     * match the set numbering, because position n-1 is returned for set n.
     */
    public static int getFilterIcon() {
        return getIconResourceAt(Arrays.asList(
                R.drawable.ic_filter1, R.drawable.ic_filter2, R.drawable.ic_filter3, R.drawable.ic_filter4,
                R.drawable.ic_filter5, R.drawable.ic_filter6, R.drawable.ic_filter7, R.drawable.ic_filter8,
                R.drawable.ic_filter9, R.drawable.ic_filter10, R.drawable.ic_filter11, R.drawable.ic_filter12,
                R.drawable.ic_filter13, R.drawable.ic_filter14, R.drawable.ic_filter15, R.drawable.ic_filter16,
                R.drawable.ic_filter17, R.drawable.ic_filter18, R.drawable.ic_filter19, R.drawable.ic_filter20,
                R.drawable.ic_filter21, R.drawable.ic_filter22, R.drawable.ic_filter23, R.drawable.ic_filter24,
                R.drawable.ic_filter25, R.drawable.ic_filter26, R.drawable.ic_filter27, R.drawable.ic_filter28,
                R.drawable.ic_filter29, R.drawable.ic_filter30, R.drawable.ic_filter31, R.drawable.ic_filter32,
                R.drawable.ic_filter33, R.drawable.ic_filter34, R.drawable.ic_filter35, R.drawable.ic_filter36,
                R.drawable.ic_filter37, R.drawable.ic_filter38, R.drawable.ic_filter39, R.drawable.ic_filter40,
                R.drawable.ic_filter41), AppSettings.getIconSet2());
    }

    /** Copy text to clipboard. Returns true if successful */
    public static boolean copyToClipboard(Context context, String text) {
        // Returns false when the context is null or the clipboard service or clip could not be
        // obtained. Nothing is copied in those cases.
        boolean successful = false;
        if (context != null) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", text);
            // getSystemService can return null, so the clip is only set when both objects exist,
            // and success is only reported after setPrimaryClip ran.
            if (clip != null && clipboard != null) {
                clipboard.setPrimaryClip(clip);
                successful = true;
            }
        }
        return successful;
    }

    /** Picks the icon of the given 1-based icon set, falling back to the second icon */
    public static int getIconResourceAt(List<Integer> iconResources, int index) {
        // For set 1 this gives index 0 and the first drawable, and for set 41 index 40 and the
        // last one. A set of 0 or 42 falls outside the list and gets the entry at index 1, so
        // every list passed in needs at least two entries.
        index = index - 1; // icon sets are numbered from 1
        return index >= 0 && index < iconResources.size() ? iconResources.get(index) : iconResources.get(1);
    }

    public static int getShoppingCartIcon() {
        return getIconResourceAt(Arrays.asList(R.drawable.ic_shopping_cart1, R.drawable.ic_shopping_cart2, R.drawable.ic_shopping_cart3, R.drawable.ic_shopping_cart4,
                R.drawable.ic_shopping_cart5, R.drawable.ic_shopping_cart6, R.drawable.ic_shopping_cart7, R.drawable.ic_shopping_cart8, R.drawable.ic_shopping_cart9,
                R.drawable.ic_shopping_cart10, R.drawable.ic_shopping_cart11, R.drawable.ic_shopping_cart12, R.drawable.ic_shopping_cart13, R.drawable.ic_shopping_cart14,
                R.drawable.ic_shopping_cart15, R.drawable.ic_shopping_cart16, R.drawable.ic_shopping_cart17, R.drawable.ic_shopping_cart18, R.drawable.ic_shopping_cart19,
                R.drawable.ic_shopping_cart20, R.drawable.ic_shopping_cart21, R.drawable.ic_shopping_cart22, R.drawable.ic_shopping_cart23, R.drawable.ic_shopping_cart24,
                R.drawable.ic_shopping_cart25, R.drawable.ic_shopping_cart26, R.drawable.ic_shopping_cart27, R.drawable.ic_shopping_cart28, R.drawable.ic_shopping_cart29,
                R.drawable.ic_shopping_cart30, R.drawable.ic_shopping_cart31, R.drawable.ic_shopping_cart32, R.drawable.ic_shopping_cart33, R.drawable.ic_shopping_cart34,
                R.drawable.ic_shopping_cart35, R.drawable.ic_shopping_cart36, R.drawable.ic_shopping_cart37, R.drawable.ic_shopping_cart38, R.drawable.ic_shopping_cart39,
                R.drawable.ic_shopping_cart40, R.drawable.ic_shopping_cart41), AppSettings.getIconSet2());
    }

    public static int getSortIcon() {
        return getIconResourceAt(Arrays.asList(R.drawable.ic_sort1, R.drawable.ic_sort2, R.drawable.ic_sort3, R.drawable.ic_sort4,
                R.drawable.ic_sort5, R.drawable.ic_sort6, R.drawable.ic_sort7, R.drawable.ic_sort8, R.drawable.ic_sort9,
                R.drawable.ic_sort10, R.drawable.ic_sort11, R.drawable.ic_sort12, R.drawable.ic_sort13, R.drawable.ic_sort14,
                R.drawable.ic_sort15, R.drawable.ic_sort16, R.drawable.ic_sort17, R.drawable.ic_sort18, R.drawable.ic_sort19,
                R.drawable.ic_sort20, R.drawable.ic_sort21, R.drawable.ic_sort22, R.drawable.ic_sort23, R.drawable.ic_sort24,
                R.drawable.ic_sort25, R.drawable.ic_sort26, R.drawable.ic_sort27, R.drawable.ic_sort28, R.drawable.ic_sort29,
                R.drawable.ic_sort30, R.drawable.ic_sort31, R.drawable.ic_sort32, R.drawable.ic_sort33, R.drawable.ic_sort34,
                R.drawable.ic_sort35, R.drawable.ic_sort36, R.drawable.ic_sort37, R.drawable.ic_sort38, R.drawable.ic_sort39,
                R.drawable.ic_sort40, R.drawable.ic_sort41), AppSettings.getIconSet2());
    }

    public static int getCloseIcon() {
        return getIconResourceAt(Arrays.asList(R.drawable.ic_close1, R.drawable.ic_close2, R.drawable.ic_close3, R.drawable.ic_close4,
                R.drawable.ic_close5, R.drawable.ic_close6, R.drawable.ic_close7, R.drawable.ic_close8, R.drawable.ic_close9,
                R.drawable.ic_close10, R.drawable.ic_close11, R.drawable.ic_close12, R.drawable.ic_close13, R.drawable.ic_close14,
                R.drawable.ic_close15, R.drawable.ic_close16, R.drawable.ic_close17, R.drawable.ic_close18, R.drawable.ic_close19,
                R.drawable.ic_close20, R.drawable.ic_close21, R.drawable.ic_close22, R.drawable.ic_close23, R.drawable.ic_close24,
                R.drawable.ic_close25, R.drawable.ic_close26, R.drawable.ic_close27, R.drawable.ic_close28, R.drawable.ic_close29,
                R.drawable.ic_close30, R.drawable.ic_close31, R.drawable.ic_close32, R.drawable.ic_close33, R.drawable.ic_close34,
                R.drawable.ic_close35, R.drawable.ic_close36, R.drawable.ic_close37, R.drawable.ic_close38, R.drawable.ic_close39,
                R.drawable.ic_close40, R.drawable.ic_close41), AppSettings.getIconSet2());
    }

    public static int getCheckedCircleIcon() {
        return getIconResourceAt(Arrays.asList(R.drawable.ic_circle_checked1, R.drawable.ic_circle_checked2, R.drawable.ic_circle_checked3, R.drawable.ic_circle_checked4,
                R.drawable.ic_circle_checked5, R.drawable.ic_circle_checked6, R.drawable.ic_circle_checked7, R.drawable.ic_circle_checked8, R.drawable.ic_circle_checked9,
                R.drawable.ic_circle_checked10, R.drawable.ic_circle_checked11, R.drawable.ic_circle_checked12, R.drawable.ic_circle_checked13, R.drawable.ic_circle_checked14,
                R.drawable.ic_circle_checked15, R.drawable.ic_circle_checked16, R.drawable.ic_circle_checked17, R.drawable.ic_circle_checked18, R.drawable.ic_circle_checked19,
                R.drawable.ic_circle_checked20, R.drawable.ic_circle_checked21, R.drawable.ic_circle_checked22, R.drawable.ic_circle_checked23, R.drawable.ic_circle_checked24,
                R.drawable.ic_circle_checked25, R.drawable.ic_circle_checked26, R.drawable.ic_circle_checked27, R.drawable.ic_circle_checked28, R.drawable.ic_circle_checked29,
                R.drawable.ic_circle_checked30, R.drawable.ic_circle_checked31, R.drawable.ic_circle_checked32, R.drawable.ic_circle_checked33, R.drawable.ic_circle_checked34,
                R.drawable.ic_circle_checked35, R.drawable.ic_circle_checked36, R.drawable.ic_circle_checked37, R.drawable.ic_circle_checked38, R.drawable.ic_circle_checked39,
                R.drawable.ic_circle_checked40, R.drawable.ic_circle_checked41), AppSettings.getIconSet2());
    }

    public static int getEmptyCircleIcon() {
        return getIconResourceAt(Arrays.asList(R.drawable.ic_circle_empty1, R.drawable.ic_circle_empty2, R.drawable.ic_circle_empty3, R.drawable.ic_circle_empty4,
                R.drawable.ic_circle_empty5, R.drawable.ic_circle_empty6, R.drawable.ic_circle_empty7, R.drawable.ic_circle_empty8, R.drawable.ic_circle_empty9,
                R.drawable.ic_circle_empty10, R.drawable.ic_circle_empty11, R.drawable.ic_circle_empty12, R.drawable.ic_circle_empty13, R.drawable.ic_circle_empty14,
                R.drawable.ic_circle_empty15, R.drawable.ic_circle_empty16, R.drawable.ic_circle_empty17, R.drawable.ic_circle_empty18, R.drawable.ic_circle_empty19,
                R.drawable.ic_circle_empty20, R.drawable.ic_circle_empty21, R.drawable.ic_circle_empty22, R.drawable.ic_circle_empty23, R.drawable.ic_circle_empty24,
                R.drawable.ic_circle_empty25, R.drawable.ic_circle_empty26, R.drawable.ic_circle_empty27, R.drawable.ic_circle_empty28, R.drawable.ic_circle_empty29,
                R.drawable.ic_circle_empty30, R.drawable.ic_circle_empty31, R.drawable.ic_circle_empty32, R.drawable.ic_circle_empty33, R.drawable.ic_circle_empty34,
                R.drawable.ic_circle_empty35, R.drawable.ic_circle_empty36, R.drawable.ic_circle_empty37, R.drawable.ic_circle_empty38, R.drawable.ic_circle_empty39,
                R.drawable.ic_circle_empty40, R.drawable.ic_circle_empty41), AppSettings.getIconSet2());
    }

    public static int getTriangularLeftIcon() {
        return getIconResourceAt(Arrays.asList(R.drawable.ic_triangular_left1, R.drawable.ic_triangular_left2, R.drawable.ic_triangular_left3, R.drawable.ic_triangular_left4,
                R.drawable.ic_triangular_left5, R.drawable.ic_triangular_left6, R.drawable.ic_triangular_left7, R.drawable.ic_triangular_left8, R.drawable.ic_triangular_left9,
                R.drawable.ic_triangular_left10, R.drawable.ic_triangular_left11, R.drawable.ic_triangular_left12, R.drawable.ic_triangular_left13, R.drawable.ic_triangular_left14,
                R.drawable.ic_triangular_left15, R.drawable.ic_triangular_left16, R.drawable.ic_triangular_left17, R.drawable.ic_triangular_left18, R.drawable.ic_triangular_left19,
                R.drawable.ic_triangular_left20, R.drawable.ic_triangular_left21, R.drawable.ic_triangular_left22, R.drawable.ic_triangular_left23, R.drawable.ic_triangular_left24,
                R.drawable.ic_triangular_left25, R.drawable.ic_triangular_left26, R.drawable.ic_triangular_left27, R.drawable.ic_triangular_left28, R.drawable.ic_triangular_left29,
                R.drawable.ic_triangular_left30, R.drawable.ic_triangular_left31, R.drawable.ic_triangular_left32, R.drawable.ic_triangular_left33, R.drawable.ic_triangular_left34,
                R.drawable.ic_triangular_left35, R.drawable.ic_triangular_left36, R.drawable.ic_triangular_left37, R.drawable.ic_triangular_left38, R.drawable.ic_triangular_left39,
                R.drawable.ic_triangular_left40, R.drawable.ic_triangular_left41), AppSettings.getIconSet2());
    }

    public static int getTriangularUpIcon() {
        return getIconResourceAt(Arrays.asList(R.drawable.ic_triangular_up1, R.drawable.ic_triangular_up2, R.drawable.ic_triangular_up3, R.drawable.ic_triangular_up4,
                R.drawable.ic_triangular_up5, R.drawable.ic_triangular_up6, R.drawable.ic_triangular_up7, R.drawable.ic_triangular_up8, R.drawable.ic_triangular_up9,
                R.drawable.ic_triangular_up10, R.drawable.ic_triangular_up11, R.drawable.ic_triangular_up12, R.drawable.ic_triangular_up13, R.drawable.ic_triangular_up14,
                R.drawable.ic_triangular_up15, R.drawable.ic_triangular_up16, R.drawable.ic_triangular_up17, R.drawable.ic_triangular_up18, R.drawable.ic_triangular_up19,
                R.drawable.ic_triangular_up20, R.drawable.ic_triangular_up21, R.drawable.ic_triangular_up22, R.drawable.ic_triangular_up23, R.drawable.ic_triangular_up24,
                R.drawable.ic_triangular_up25, R.drawable.ic_triangular_up26, R.drawable.ic_triangular_up27, R.drawable.ic_triangular_up28, R.drawable.ic_triangular_up29,
                R.drawable.ic_triangular_up30, R.drawable.ic_triangular_up31, R.drawable.ic_triangular_up32, R.drawable.ic_triangular_up33, R.drawable.ic_triangular_up34,
                R.drawable.ic_triangular_up35, R.drawable.ic_triangular_up36, R.drawable.ic_triangular_up37, R.drawable.ic_triangular_up38, R.drawable.ic_triangular_up39,
                R.drawable.ic_triangular_up40, R.drawable.ic_triangular_up41), AppSettings.getIconSet2());
    }

    public static int getTriangularRightIcon() {
        return getIconResourceAt(Arrays.asList(R.drawable.ic_triangular_right1, R.drawable.ic_triangular_right2, R.drawable.ic_triangular_right3, R.drawable.ic_triangular_right4,
                R.drawable.ic_triangular_right5, R.drawable.ic_triangular_right6, R.drawable.ic_triangular_right7, R.drawable.ic_triangular_right8, R.drawable.ic_triangular_right9,
                R.drawable.ic_triangular_right10, R.drawable.ic_triangular_right11, R.drawable.ic_triangular_right12, R.drawable.ic_triangular_right13, R.drawable.ic_triangular_right14,
                R.drawable.ic_triangular_right15, R.drawable.ic_triangular_right16, R.drawable.ic_triangular_right17, R.drawable.ic_triangular_right18, R.drawable.ic_triangular_right19,
                R.drawable.ic_triangular_right20, R.drawable.ic_triangular_right21, R.drawable.ic_triangular_right22, R.drawable.ic_triangular_right23, R.drawable.ic_triangular_right24,
                R.drawable.ic_triangular_right25, R.drawable.ic_triangular_right26, R.drawable.ic_triangular_right27, R.drawable.ic_triangular_right28, R.drawable.ic_triangular_right29,
                R.drawable.ic_triangular_right30, R.drawable.ic_triangular_right31, R.drawable.ic_triangular_right32, R.drawable.ic_triangular_right33, R.drawable.ic_triangular_right34,
                R.drawable.ic_triangular_right35, R.drawable.ic_triangular_right36, R.drawable.ic_triangular_right37, R.drawable.ic_triangular_right38, R.drawable.ic_triangular_right39,
                R.drawable.ic_triangular_right40, R.drawable.ic_triangular_right41), AppSettings.getIconSet2());
    }

    public static int getTriangularDownIcon() {
        return getIconResourceAt(Arrays.asList(R.drawable.ic_triangular_down1, R.drawable.ic_triangular_down2, R.drawable.ic_triangular_down3, R.drawable.ic_triangular_down4,
                R.drawable.ic_triangular_down5, R.drawable.ic_triangular_down6, R.drawable.ic_triangular_down7, R.drawable.ic_triangular_down8, R.drawable.ic_triangular_down9,
                R.drawable.ic_triangular_down10, R.drawable.ic_triangular_down11, R.drawable.ic_triangular_down12, R.drawable.ic_triangular_down13, R.drawable.ic_triangular_down14,
                R.drawable.ic_triangular_down15, R.drawable.ic_triangular_down16, R.drawable.ic_triangular_down17, R.drawable.ic_triangular_down18, R.drawable.ic_triangular_down19,
                R.drawable.ic_triangular_down20, R.drawable.ic_triangular_down21, R.drawable.ic_triangular_down22, R.drawable.ic_triangular_down23, R.drawable.ic_triangular_down24,
                R.drawable.ic_triangular_down25, R.drawable.ic_triangular_down26, R.drawable.ic_triangular_down27, R.drawable.ic_triangular_down28, R.drawable.ic_triangular_down29,
                R.drawable.ic_triangular_down30, R.drawable.ic_triangular_down31, R.drawable.ic_triangular_down32, R.drawable.ic_triangular_down33, R.drawable.ic_triangular_down34,
                R.drawable.ic_triangular_down35, R.drawable.ic_triangular_down36, R.drawable.ic_triangular_down37, R.drawable.ic_triangular_down38, R.drawable.ic_triangular_down39,
                R.drawable.ic_triangular_down40, R.drawable.ic_triangular_down41), AppSettings.getIconSet2());
    }

    public static int getHomeIcon() {
        return getIconResourceAt(Arrays.asList(R.drawable.ic_home1, R.drawable.ic_home2, R.drawable.ic_home3, R.drawable.ic_home4,
                R.drawable.ic_home5, R.drawable.ic_home6, R.drawable.ic_home7, R.drawable.ic_home8, R.drawable.ic_home9,
                R.drawable.ic_home10, R.drawable.ic_home11, R.drawable.ic_home12, R.drawable.ic_home13, R.drawable.ic_home14,
                R.drawable.ic_home15, R.drawable.ic_home16, R.drawable.ic_home17, R.drawable.ic_home18, R.drawable.ic_home19,
                R.drawable.ic_home20, R.drawable.ic_home21, R.drawable.ic_home22, R.drawable.ic_home23, R.drawable.ic_home24,
                R.drawable.ic_home25, R.drawable.ic_home26, R.drawable.ic_home27, R.drawable.ic_home28, R.drawable.ic_home29,
                R.drawable.ic_home30, R.drawable.ic_home31, R.drawable.ic_home32, R.drawable.ic_home33, R.drawable.ic_home34,
                R.drawable.ic_home35, R.drawable.ic_home36, R.drawable.ic_home37, R.drawable.ic_home38, R.drawable.ic_home39,
                R.drawable.ic_home40, R.drawable.ic_home41), AppSettings.getIconSet2());
    }

    public static int getPencilIcon() {
        return getIconResourceAt(Arrays.asList(R.drawable.ic_pencil1, R.drawable.ic_pencil2, R.drawable.ic_pencil3, R.drawable.ic_pencil4,
                R.drawable.ic_pencil5, R.drawable.ic_pencil6, R.drawable.ic_pencil7, R.drawable.ic_pencil8, R.drawable.ic_pencil9,
                R.drawable.ic_pencil10, R.drawable.ic_pencil11, R.drawable.ic_pencil12, R.drawable.ic_pencil13, R.drawable.ic_pencil14,
                R.drawable.ic_pencil15, R.drawable.ic_pencil16, R.drawable.ic_pencil17, R.drawable.ic_pencil18, R.drawable.ic_pencil19,
                R.drawable.ic_pencil20, R.drawable.ic_pencil21, R.drawable.ic_pencil22, R.drawable.ic_pencil23, R.drawable.ic_pencil24,
                R.drawable.ic_pencil25, R.drawable.ic_pencil26, R.drawable.ic_pencil27, R.drawable.ic_pencil28, R.drawable.ic_pencil29,
                R.drawable.ic_pencil30, R.drawable.ic_pencil31, R.drawable.ic_pencil32, R.drawable.ic_pencil33, R.drawable.ic_pencil34,
                R.drawable.ic_pencil35, R.drawable.ic_pencil36, R.drawable.ic_pencil37, R.drawable.ic_pencil38, R.drawable.ic_pencil39,
                R.drawable.ic_pencil40, R.drawable.ic_pencil41), AppSettings.getIconSet2());
    }

    public static int getMenuIcon() {
        return getIconResourceAt(Arrays.asList(R.drawable.ic_menu1, R.drawable.ic_menu2, R.drawable.ic_menu3, R.drawable.ic_menu4,
                R.drawable.ic_menu5, R.drawable.ic_menu6, R.drawable.ic_menu7, R.drawable.ic_menu8, R.drawable.ic_menu9,
                R.drawable.ic_menu10, R.drawable.ic_menu11, R.drawable.ic_menu12, R.drawable.ic_menu13, R.drawable.ic_menu14,
                R.drawable.ic_menu15, R.drawable.ic_menu16, R.drawable.ic_menu17, R.drawable.ic_menu18, R.drawable.ic_menu19,
                R.drawable.ic_menu20, R.drawable.ic_menu21, R.drawable.ic_menu22, R.drawable.ic_menu23, R.drawable.ic_menu24,
                R.drawable.ic_menu25, R.drawable.ic_menu26, R.drawable.ic_menu27, R.drawable.ic_menu28, R.drawable.ic_menu29,
                R.drawable.ic_menu30, R.drawable.ic_menu31, R.drawable.ic_menu32, R.drawable.ic_menu33, R.drawable.ic_menu34,
                R.drawable.ic_menu35, R.drawable.ic_menu36, R.drawable.ic_menu37, R.drawable.ic_menu38, R.drawable.ic_menu39,
                R.drawable.ic_menu40, R.drawable.ic_menu41), AppSettings.getIconSet2());
    }

    public static int getShareIcon() {
        return getIconResourceAt(Arrays.asList(R.drawable.ic_share1, R.drawable.ic_share2, R.drawable.ic_share3, R.drawable.ic_share4,
                R.drawable.ic_share5, R.drawable.ic_share6, R.drawable.ic_share7, R.drawable.ic_share8, R.drawable.ic_share9,
                R.drawable.ic_share10, R.drawable.ic_share11, R.drawable.ic_share12, R.drawable.ic_share13, R.drawable.ic_share14,
                R.drawable.ic_share15, R.drawable.ic_share16, R.drawable.ic_share17, R.drawable.ic_share18, R.drawable.ic_share19,
                R.drawable.ic_share20, R.drawable.ic_share21, R.drawable.ic_share22, R.drawable.ic_share23, R.drawable.ic_share24,
                R.drawable.ic_share25, R.drawable.ic_share26, R.drawable.ic_share27, R.drawable.ic_share28, R.drawable.ic_share29,
                R.drawable.ic_share30, R.drawable.ic_share31, R.drawable.ic_share32, R.drawable.ic_share33, R.drawable.ic_share34,
                R.drawable.ic_share35, R.drawable.ic_share36, R.drawable.ic_share37, R.drawable.ic_share38, R.drawable.ic_share39,
                R.drawable.ic_share40, R.drawable.ic_share41), AppSettings.getIconSet2());
    }

    public static int getCancelIcon() {
        return getIconResourceAt(Arrays.asList(R.drawable.ic_cancel1, R.drawable.ic_cancel2, R.drawable.ic_cancel3, R.drawable.ic_cancel4,
                R.drawable.ic_cancel5, R.drawable.ic_cancel6, R.drawable.ic_cancel7, R.drawable.ic_cancel8, R.drawable.ic_cancel9,
                R.drawable.ic_cancel10, R.drawable.ic_cancel11, R.drawable.ic_cancel12, R.drawable.ic_cancel13, R.drawable.ic_cancel14,
                R.drawable.ic_cancel15, R.drawable.ic_cancel16, R.drawable.ic_cancel17, R.drawable.ic_cancel18, R.drawable.ic_cancel19,
                R.drawable.ic_cancel20, R.drawable.ic_cancel21, R.drawable.ic_cancel22, R.drawable.ic_cancel23, R.drawable.ic_cancel24,
                R.drawable.ic_cancel25, R.drawable.ic_cancel26, R.drawable.ic_cancel27, R.drawable.ic_cancel28, R.drawable.ic_cancel29,
                R.drawable.ic_cancel30, R.drawable.ic_cancel31, R.drawable.ic_cancel32, R.drawable.ic_cancel33, R.drawable.ic_cancel34,
                R.drawable.ic_cancel35, R.drawable.ic_cancel36, R.drawable.ic_cancel37, R.drawable.ic_cancel38, R.drawable.ic_cancel39,
                R.drawable.ic_cancel40, R.drawable.ic_cancel41), AppSettings.getIconSet2());
    }

    public static int getSearchIcon() {
        return getIconResourceAt(Arrays.asList(R.drawable.ic_search1, R.drawable.ic_search2, R.drawable.ic_search3, R.drawable.ic_search4,
                R.drawable.ic_search5, R.drawable.ic_search6, R.drawable.ic_search7, R.drawable.ic_search8, R.drawable.ic_search9,
                R.drawable.ic_search10, R.drawable.ic_search11, R.drawable.ic_search12, R.drawable.ic_search13, R.drawable.ic_search14,
                R.drawable.ic_search15, R.drawable.ic_search16, R.drawable.ic_search17, R.drawable.ic_search18, R.drawable.ic_search19,
                R.drawable.ic_search20, R.drawable.ic_search21, R.drawable.ic_search22, R.drawable.ic_search23, R.drawable.ic_search24,
                R.drawable.ic_search25, R.drawable.ic_search26, R.drawable.ic_search27, R.drawable.ic_search28, R.drawable.ic_search29,
                R.drawable.ic_search30, R.drawable.ic_search31, R.drawable.ic_search32, R.drawable.ic_search33, R.drawable.ic_search34,
                R.drawable.ic_search35, R.drawable.ic_search36, R.drawable.ic_search37, R.drawable.ic_search38, R.drawable.ic_search39,
                R.drawable.ic_search40, R.drawable.ic_search41), AppSettings.getIconSet2());
    }

    public static int getInfoIcon() {
        return getIconResourceAt(Arrays.asList(R.drawable.ic_info1, R.drawable.ic_info2, R.drawable.ic_info3, R.drawable.ic_info4,
                R.drawable.ic_info5, R.drawable.ic_info6, R.drawable.ic_info7, R.drawable.ic_info8, R.drawable.ic_info9,
                R.drawable.ic_info10, R.drawable.ic_info11, R.drawable.ic_info12, R.drawable.ic_info13, R.drawable.ic_info14,
                R.drawable.ic_info15, R.drawable.ic_info16, R.drawable.ic_info17, R.drawable.ic_info18, R.drawable.ic_info19,
                R.drawable.ic_info20, R.drawable.ic_info21, R.drawable.ic_info22, R.drawable.ic_info23, R.drawable.ic_info24,
                R.drawable.ic_info25, R.drawable.ic_info26, R.drawable.ic_info27, R.drawable.ic_info28, R.drawable.ic_info29,
                R.drawable.ic_info30, R.drawable.ic_info31, R.drawable.ic_info32, R.drawable.ic_info33, R.drawable.ic_info34,
                R.drawable.ic_info35, R.drawable.ic_info36, R.drawable.ic_info37, R.drawable.ic_info38, R.drawable.ic_info39,
                R.drawable.ic_info40, R.drawable.ic_info41), AppSettings.getIconSet2());
    }

    public static Long parseLongOrNull(String l) {
        // Passes null as the default, so callers get null both for null input and for text that is
        // not a whole number.
        return parseLongOrDefault(l, null);
    }

    public static Long parseLongOrDefault(String l, Long referenceValue) {
        try {
            // Trimming lets " 42 " parse as 42. A null argument throws NullPointerException right
            // here, which is caught below and leaves the default in place.
            l = l.trim();
            // The default parameter doubles as the result holder. It is only overwritten after a
            // successful parse, so a failure returns the caller's value unchanged.
            referenceValue = Long.parseLong(l);
        } catch (NullPointerException e) {
            // Both failure kinds are logged through Strings.logError and swallowed. For example
            // "4.2" or "abc" raise NumberFormatException and the default is returned.
            Strings.logError(e);
        } catch (NumberFormatException e) {
            Strings.logError(e);
        }
        return referenceValue;
    }

    /** Scales colour to a percentage of the original */
    public static int darkenColor(int color, float factor) {
        // Multiplies each colour channel by factor and keeps alpha as it is. For example (200,
        // 100, 50) with factor 0.8 gives (160, 80, 40), and with factor 1.5 the red channel 300 is
        // capped at 255 below.
        int a = Color.alpha(color );
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        // Math.min keeps factors above 1 from pushing a channel past the 255 limit of Color.argb.
        return Color.argb(a,
                Math.min(r,255),
                Math.min(g,255),
                Math.min(b,255));
    }

    /** Height of the system status bar in pixels, or 0 if it is unknown */
    public static int getStatusBarHeight(Context context) {
        // Reads the platform's own status_bar_height dimension by name. getIdentifier returns 0
        // when no such resource exists, which leaves the result at 0.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Starts the option as inactive and checks only variants whose option ids contain this
     * option's id. Each such variant sets the active flag and stock message according to the page
     * type and its stock layout setting. A page type other than PRODUCT_PAGE or SHOPPING_CART, or
     * a layout ordinal outside 0 to 3, leaves the option inactive with no message.
     */
    public static void updateOptionState(ArrayList<Product2.ProductVariant> _matchingVariants, SelectableOption optionItem, PageType pageType) {
        // Reset first so an option that appears in no variant ends inactive, and so state from an
        // earlier evaluation of the same option does not carry over.
        optionItem.setActive(false, null);

        for(Product2.ProductVariant matchingVariant : _matchingVariants) {
            // List.contains compares ids with equals, so the match is case-sensitive here, unlike
            // findMatchingValue.
            if(matchingVariant.getOptionIds().contains(optionItem.getId())) {

                // The configured stock layout decides whether the option can be selected and which stock message it shows
                if (pageType == PageType.PRODUCT_PAGE) {

                        // Layout 0 only decides availability and shows no text. Layout 1 adds
                        // low-stock text for 1 to 3 items. Layout 2 adds text for every stock
                        // level and for backorder. Layout 3 only says in stock, out of stock or
                        // backorder. In all four, a variant with stock below 1 is active only when
                        // it allows backorder.
                        switch (AppSettings.getProductStockLayout().ordinal()) {
                            case 0:
                                if (matchingVariant.getInStock() < 1) {
                                    if (matchingVariant.isBackorder()) {
                                        optionItem.setActive(true, null);
                                    } else {
                                        optionItem.setActive(false, null);
                                    }
                                } else {
                                    optionItem.setActive(true, null);
                                }
                                break;

                            case 1:
                                if (matchingVariant.getInStock() < 1) {
                                    if (matchingVariant.isBackorder()) {
                                        optionItem.setActive(true, null);
                                    } else {
                                        optionItem.setActive(false, null);
                                    }

                                } else if (matchingVariant.getInStock() == 1) {
                                    optionItem.setActive(true, AppUtils.getString(R.string.only_1_item_in_stock));

                                } else if (matchingVariant.getInStock() >= 2 && matchingVariant.getInStock() <= 3) {
                                    // Covers stock of 2 or 3. For example, stock 2 inserts 2 into
                                    // the formatted low-stock string, while stock 4 falls through
                                    // to the branch below.
                                    optionItem.setActive(true, String.format(AppUtils.getString(R.string.only_items_in_stock_formatted) , matchingVariant.getInStock()));

                                } else if (matchingVariant.getInStock() > 3) {
                                    optionItem.setActive(true, null);
                                }
                                break;

                            case 2:
                                if (matchingVariant.getInStock() < 1) {
                                    if (matchingVariant.isBackorder()) {
                                        optionItem.setActive(true, AppUtils.getString(R.string.we_will_order_one));
                                    } else {
                                        optionItem.setActive(false, AppUtils.getString(R.string.variant_not_in_stock));
                                    }
                                } else if (matchingVariant.getInStock() == 1) {
                                    optionItem.setActive(true, AppUtils.getString(R.string.only_1_item_in_stock));

                                } else if (matchingVariant.getInStock() >= 2 && matchingVariant.getInStock() <= 3) {
                                    optionItem.setActive(true, String.format(AppUtils.getString(R.string.only_items_in_stock_formatted) , matchingVariant.getInStock()));

                                } else if (matchingVariant.getInStock() > 3) {
                                    optionItem.setActive(true, AppUtils.getString(R.string.variant_in_stock));
                                }
                                break;

                            case 3:
                                if (matchingVariant.getInStock() < 1) {
                                    if (matchingVariant.isBackorder()) {
                                        optionItem.setActive(true, AppUtils.getString(R.string.we_will_order_one));
                                    } else {
                                        optionItem.setActive(false, AppUtils.getString(R.string.variant_not_in_stock));
                                    }
                                } else if (matchingVariant.getInStock() >= 1) {
                                    optionItem.setActive(true, AppUtils.getString(R.string.variant_in_stock));
                                }
                                break;
                        }

                } else if (pageType == PageType.SHOPPING_CART) {

                        // Same table as the product page, but driven by the separate cart stock
                        // layout setting, so the two screens can show different stock texts for
                        // the same variant.
                        switch (AppSettings.getCartStockLayout().ordinal()) {
                            case 0:
                                if (matchingVariant.getInStock() < 1) {
                                    if (matchingVariant.isBackorder()) {
                                        optionItem.setActive(true, null);
                                    } else {
                                        optionItem.setActive(false, null);
                                    }
                                } else {
                                    optionItem.setActive(true, null);
                                }
                                break;

                            case 1:
                                if (matchingVariant.getInStock() < 1) {
                                    if (matchingVariant.isBackorder()) {
                                        optionItem.setActive(true, null);
                                    } else {
                                        optionItem.setActive(false, null);
                                    }

                                } else if (matchingVariant.getInStock() == 1) {
                                    optionItem.setActive(true, AppUtils.getString(R.string.only_1_item_in_stock));

                                } else if (matchingVariant.getInStock() >= 2 && matchingVariant.getInStock() <= 3) {
                                    optionItem.setActive(true, String.format(AppUtils.getString(R.string.only_items_in_stock_formatted) , matchingVariant.getInStock()));

                                } else if (matchingVariant.getInStock() > 3) {
                                    optionItem.setActive(true, null);
                                }
                                break;

                            case 2:
                                if (matchingVariant.getInStock() < 1) {
                                    if (matchingVariant.isBackorder()) {
                                        optionItem.setActive(true, AppUtils.getString(R.string.we_will_order_one));
                                    } else {
                                        optionItem.setActive(false, AppUtils.getString(R.string.variant_not_in_stock));
                                    }
                                } else if (matchingVariant.getInStock() == 1) {
                                    optionItem.setActive(true, AppUtils.getString(R.string.only_1_item_in_stock));

                                } else if (matchingVariant.getInStock() >= 2 && matchingVariant.getInStock() <= 3) {
                                    optionItem.setActive(true, String.format(AppUtils.getString(R.string.only_items_in_stock_formatted) , matchingVariant.getInStock()));

                                } else if (matchingVariant.getInStock() > 3) {
                                    optionItem.setActive(true, AppUtils.getString(R.string.variant_in_stock));
                                }
                                break;

                            case 3:
                                if (matchingVariant.getInStock() < 1) {
                                    if (matchingVariant.isBackorder()) {
                                        optionItem.setActive(true, AppUtils.getString(R.string.we_will_order_one));
                                    } else {
                                        optionItem.setActive(false, AppUtils.getString(R.string.variant_not_in_stock));
                                    }
                                } else if (matchingVariant.getInStock() >= 1) {
                                    optionItem.setActive(true, AppUtils.getString(R.string.variant_in_stock));
                                }
                                break;
                        }
                }
            }
            // Stops at the first variant that made the option active. If none does, the loop runs
            // to the end, and the flag and message from the last variant containing the option
            // remain. For example, a backorder-free variant with stock 0 leaves the out-of-stock
            // text under layouts 2 and 3.
            if(optionItem.isActive()) break;
        }
    }

    /**
     * With no selection, every option is judged against all variants. With a selection, options
     * are judged only against the variants that match it. A null matchingVariants, which is what
     * filterVariantsByOptions returns when nothing matches, disables every option.
     */
    public static void updateOptionStates(ArrayList<String> selectedOptionIds, ArrayList<SelectableOption> allOptionItems, ArrayList<Product2.ProductVariant> allVariants, ArrayList<Product2.ProductVariant> matchingVariants, PageType pageType) {
        if(selectedOptionIds.isEmpty()) {
            updateAllOptionStates(allOptionItems, allVariants, pageType);
        } else if (matchingVariants != null) {
            for(SelectableOption optionItem : allOptionItems) {
                updateOptionState(matchingVariants, optionItem, pageType);
            }
        } else { // NO MATCHING VARIANTS
            for(SelectableOption optionItem : allOptionItems) {
                optionItem.setActive(false, null);
            }
        }
    }

    /**
     * Evaluates each option independently against the full variant list, so a value is active when
     * at least one variant containing it is available under the active layout.
     */
    public static void updateAllOptionStates(ArrayList<SelectableOption> allOptionItems, ArrayList<Product2.ProductVariant> allProductVariants, PageType pageType) {
        for(SelectableOption optionItem : allOptionItems) {
            updateOptionState(allProductVariants, optionItem, pageType);
        }
    }

    /**
     * True when at least one value of the option is among the selected ids. A null or empty
     * selection always gives false.
     */
    public static boolean optionMatchesAny(ProductOption option, ArrayList<String> selectedOptionIds) {
        if(selectedOptionIds != null && !selectedOptionIds.isEmpty()) {
            ArrayList<String> valueIds = new ArrayList<>();
            for(Product2.ProductOption.OptionValue v : option.getValues()) {
                valueIds.add(v.getId());
            }
            // retainAll keeps only value ids that equal a selected id exactly. For example, values
            // [a, b] and selection [b, c] leave [b] and give true. Case differences do not match
            // here.
            valueIds.retainAll(selectedOptionIds);
            return valueIds.size() >= 1;
        } else {
            return false;
        }
    }

    /**
     * True when at least one option offers exactly one value. Empty or null options or variants
     * give false even if an option would qualify.
     */
    public static boolean hasSingleValueOption(ArrayList<ProductOption> options, ArrayList<ProductVariant> variants) {
        if(options == null || options.isEmpty() || variants == null || variants.isEmpty()) {
            return false;
        } else {
            for(ProductOption option : options) {
                if(option.getValues().size() == 1) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns an empty list unless at least one single-valued option exists. For example, options
     * with 1, 3 and 2 values return the 3- and 2-valued options, while options with 3 and 2 values
     * return nothing.
     */
    public static ArrayList<ProductOption> getMultiValueOptions(ArrayList<ProductOption> options, ArrayList<ProductVariant> variants) {
        if(!hasSingleValueOption(options, variants)) {
            return new ArrayList<ProductOption>();
        } else {
            ArrayList<ProductOption> multiValueOptions = new ArrayList<>();
            for(ProductOption option : options) {
                if(option.getValues().size() > 1) {
                    multiValueOptions.add(option);
                }
            }
            return multiValueOptions;
        }
    }

    /**
     * Collects the id of the only value of each single-valued option, not the option's own id. For
     * example, an option whose only value is "v7" adds "v7".
     */
    public static ArrayList<String> getSingleValueOptionIds(ArrayList<Product2.ProductOption> options, ArrayList<ProductVariant> variants) {
        if(!hasSingleValueOption(options, variants)) {
            return new ArrayList<String>();
        } else {
            ArrayList<String> singleValueOptionIds = new ArrayList<>();
            for(ProductOption option : options) {
                if(option.getValues().size() == 1) {
                    // get(0) is safe because the branch only runs for options with exactly one
                    // value.
                    singleValueOptionIds.add(option.getValues().get(0).getId());
                }
            }
            return singleValueOptionIds;
        }
    }

    /**
     * True only when no option has more than one value, so an option with zero values also passes.
     * Null or empty options or variants give false.
     */
    public static boolean allOptionsSingleValued(ArrayList<ProductOption> options, ArrayList<ProductVariant> variants) {
        if(options == null || options.isEmpty() || variants == null || variants.isEmpty()) {
            return false;
        } else {
            for(ProductOption option : options) {
                if(option.getValues().size() > 1) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Every option needs a selected value, as judged by optionMatchesAny. An empty option list
     * gives true without looking at the ids, and a null or empty id list makes any non-empty
     * option list false.
     */
    public static boolean allOptionsMatch(ArrayList<ProductOption> options, ArrayList<String> variantOptionIds) {
        for (ProductOption option : options) {
            if (!optionMatchesAny(option, variantOptionIds)) {
                return false;
            }
        }
        return true;
    }

    /**
     * At most one value per option, in option order. Options with no selected value are skipped,
     * so the result can be shorter than the option list.
     */
    public static ArrayList<OptionValue> getMatchingValues(ArrayList<ProductOption> options, ArrayList<String> selectedOptionIds) {
        ArrayList<OptionValue> matchingValues = new ArrayList<>();
        for(ProductOption option : options) {
            OptionValue matchingValue = findMatchingValue(option, selectedOptionIds);
            if(matchingValue != null) {
                matchingValues.add(matchingValue);
            }
        }
        return matchingValues;
    }

    /**
     * Ids are compared ignoring case. The outer loop walks the option's values, so when several
     * values are selected the first one in the option's own order wins, not the first id in the
     * list.
     */
    public static OptionValue findMatchingValue(ProductOption option, ArrayList<String> variantOptionIds) {
        if(variantOptionIds == null || variantOptionIds.isEmpty()) {
            return null;
        }

        for(OptionValue value : option.getValues()) {
            for(String variantOptionId : variantOptionIds) {
                if(value.getId().equalsIgnoreCase(variantOptionId)) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Returns the code of the first country in AppUtils.getCountries whose name equals the
     * argument ignoring case. It returns null when none does, including for a null name, since
     * equalsIgnoreCase(null) is false.
     */
    public static String findCountryCodeByName(String countryName) {
        for (Country country : AppUtils.getCountries()) {
            if (country.getName().equalsIgnoreCase(countryName)) {
                return country.getCode();
            }
        }
        return null;
    }

    /**
     * Reverse lookup of findCountryCodeByName with the same rules: first match ignoring case, null
     * when no code matches.
     */
    public static String findCountryNameByCode(String countryCode) {
        for (Country country : AppUtils.getCountries()) {
            if (country.getCode().equalsIgnoreCase(countryCode)) {
                return country.getName();
            }
        }
        return null;
    }

    /**
     * Uses the system display metrics rather than a context. One dp is densityDpi/160 pixels, so
     * on a 480 dpi screen 16 dp gives 48 px.
     */
    public static float dpToPixels(float dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return dp * (displayMetrics.densityDpi / 160f);
    }

    /**
     * Returns the variants whose option ids include every requested id, in the variants' original
     * order. Null or empty optionIds and no matching variant both give null rather than an empty
     * list, and updateOptionStates and buildOptionItems rely on that null.
     */
    public static ArrayList<Product2.ProductVariant> filterVariantsByOptions(ArrayList<Product2.ProductVariant> variants, ArrayList<String> optionIds) {
        if(optionIds == null || optionIds.isEmpty()) {
            return null;
        }

        ArrayList<Product2.ProductVariant> matchingVariants = new ArrayList<Product2.ProductVariant>();
        // Sets collapse duplicate ids and make containsAll a hash lookup. Matching is exact, so a
        // variant with ids [red, M] matches [red] and [red, M] but not [red, L].
        Set<String> normalizedOptionIds = new HashSet<>(optionIds);

        Set<String> normalizedVariantOptionIds;
        for(Product2.ProductVariant variant : variants) {
            normalizedVariantOptionIds = new HashSet<>(variant.getOptionIds());
            if(normalizedVariantOptionIds.containsAll(normalizedOptionIds)) {
                matchingVariants.add(variant);
            }
        }

        // An empty result is turned into null so callers can tell "nothing matches" with a single
        // null check.
        return (matchingVariants.size() == 0 ? null : matchingVariants);
    }

    /**
     * True when there are no variants or when every variant has zero stock and no backorder.
     */
    public static boolean allVariantsUnavailable(ArrayList<ProductVariant> variants){
        if(variants == null || variants.isEmpty()) {
            return true;
        } else {
            for (ProductVariant v : variants) {
                // Any stock other than zero, or backorder being allowed, counts as available and
                // ends the scan early with false.
                if (v.getInStock() != 0 || v.isBackorder()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Returns option names, not ids, for every option with no selected value. With a null or empty
     * selection every option name is listed.
     */
    public static ArrayList<String> getOptionsNotMatching(ArrayList<Product2.ProductOption> options, ArrayList<String> variantOptionIds) {
        ArrayList<String> nonMatchingOptions = new ArrayList<>();
        for(ProductOption option : options) {
            if(!optionMatchesAny(option, variantOptionIds)) {
                nonMatchingOptions.add(option.getName());
            }
        }
        return nonMatchingOptions;
    }

    /**
     * Same order and skipping rules as getMatchingValues, mapped to the values' display names.
     */
    public static ArrayList<String> getMatchingValueNames(ArrayList<ProductOption> options, ArrayList<String> variantOptionIds) {
        ArrayList<String> matchingValueNames = new ArrayList<>();
        for (OptionValue matchingValue : getMatchingValues(options, variantOptionIds)){
            matchingValueNames.add(matchingValue.getName());
        }
        return matchingValueNames;
    }

    /**
     * Extracts the id that follows one of the known link prefixes in a video url. On no match, the
     * url is reported to Crashlytics and an empty string is returned.
     */
    public static String getVideoIdFromYoutubeUrl(String url) {
        Matcher matcher = Pattern.compile("(?<=watch\\?v=|/videos/|embed/|youtu.be/|/v/|/e/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200c\u200b2F|youtu.be%2F|%2Fv%2F)[^#&?\\n]*",
                Pattern.CASE_INSENSITIVE).matcher(url);
        if (matcher.find()) {
            return matcher.group();
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(Strings.concat("getVideoIdFromYoutubeUrl() error: ", url)));
        return "";
    }

    /**
     * Uses the platform email pattern with matches(), so the whole text must be an address, not
     * just contain one.
     */
    public static boolean isValidEmail(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(CharSequence password) {
        // The only rule is a length of at least 6 characters, so "abcdef" passes regardless of
        // content.
        return password.length() >= 6;
    }

    /**
     * Size of the default display in pixels. When the window service is missing, it returns a
     * Point with both coordinates 0.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(wm != null) {
            Display disp = wm.getDefaultDisplay();
            Point size = new Point();
            disp.getSize(size);
            return size;
        } else {
            return new Point();
        }
    }

    public static Float parseFloatOrDefault(String s, Float def) {
        try {
            // Same contract as parseLongOrDefault: trimmed text is parsed, and a null or
            // unparsable string is logged and answered with def, which may itself be null.
            float v = Float.parseFloat(s.trim());
            return v;
        } catch(NullPointerException e) {
            Strings.logError(e);
            return def;
        } catch(NumberFormatException e) {
            Strings.logError(e);
            return def;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    /** Product ids of the category (or of all products), narrowed down by the selected filter values and price range */
    public static LinkedHashSet<Long> filterProductIds(Long categoryId, Long[] filterValueIds, Double[] priceRange) {
        // Starts from the products of the given category, or from every indexed product when
        // categoryId is null, and returns early with an empty set when that start set is empty.
        // LinkedHashSet keeps the index order through every later step.
        LinkedHashSet<Long> productIds = new LinkedHashSet<>();
        if (categoryId != null) {
            // productIdsByKey is shared by category ids and filter value ids, so the same map
            // serves both this lookup and the filter value lookup below.
            LinkedHashSet<Long> categoryProductIds = AppUtils.getProductIndex().productIdsByKey.get(categoryId);
            if (categoryProductIds == null || categoryProductIds.isEmpty()) {
                return new LinkedHashSet<>();
            }
            productIds.addAll(categoryProductIds);
        } else {
            // Copies the key set so that the removals below cannot change productsById itself.
            LinkedHashSet<Long> allProductIds = new LinkedHashSet<>(AppUtils.getProductIndex().productsById.keySet());
            if (allProductIds.isEmpty()) {
                return new LinkedHashSet<>();
            }
            productIds.addAll(allProductIds);
        }
        // Only filter groups with at least one selected value take part. Ids in filterValueIds
        // that belong to no group have no effect.
        if (filterValueIds != null && filterValueIds.length != 0) {
            // values of one filter group widen the result, different groups narrow it
            ArrayList<LinkedHashSet<Long>> groupProductIdSets = new ArrayList<>();
            for (shop.model.ProductFilter group : AppUtils.getProductFilterGroups()) {
                LinkedHashSet<Long> groupProductIds = new LinkedHashSet<>();
                for (FilterValue filterValue : group.getProductFilterValues()) {
                    if (ArrayUtils.contains(filterValueIds, filterValue.getId())) {
                        LinkedHashSet<Long> valueProductIds = AppUtils.getProductIndex().productIdsByKey.get(filterValue.getId());
                        // A selected value with no index entry makes the whole result empty rather
                        // than being skipped.
                        if (valueProductIds == null) {
                            return new LinkedHashSet<>();
                        }
                        groupProductIds.addAll(valueProductIds);
                    }
                }
                // Groups with nothing selected are left out, because intersecting with their empty
                // set would wipe out every product.
                if (!groupProductIds.isEmpty()) {
                    groupProductIdSets.add(groupProductIds);
                }
            }
            // Intersects the start set with each group's union. For example, colour red={1,2} and
            // blue={3}, and size M={2,3,4}, turn start {1,2,3,5} into {1,2,3} and then {2,3}.
            for (int i = 0; i < groupProductIdSets.size(); i++) {
                productIds.retainAll(groupProductIdSets.get(i));
            }
        }
        if (priceRange != null) {
            Iterator<Long> iterator = productIds.iterator();
            while (iterator.hasNext()) {
                Long productId = iterator.next();
                CatalogData.ProductSummary product = AppUtils.getProductIndex().productsById.get(productId);
                // priceRange[0] is the minimum and priceRange[1] the maximum, both inclusive. The
                // lookup expects every remaining id to be present in productsById.
                if (product.getPrice() < priceRange[0] || product.getPrice() > priceRange[1]) {
                    iterator.remove();
                }
            }
        }
        return productIds;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static double padUpperBound(double minValue, double maxValue){

        // Widens maxValue so that the range is at least about 1.01 wide, and leaves wider ranges
        // alone. A difference of 0 adds 1.01 and a difference of exactly 1 adds 0.01. Otherwise,
        // for example, min 5 and max 5.4 give 5.4 + 0.61 = 6.01. A negative difference is padded
        // the same way, so min 5 and max 3 give 6.01.
        double difference = maxValue - minValue;
        if (Double.compare(difference, 0.0) == 0) {
            maxValue += 1.01f;
        } else if (Double.compare(difference, 1.0) == 0){
            maxValue += .01f;
        } else if (Double.compare(difference, 1.0) < 0) {
            maxValue += 1.0 - difference + .01f;
        }

        return maxValue;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static ArrayList<CategoryFilter> buildSearchCategoryItems(int indentation, ArrayList<CatalogData.Category> catItems, long[] categoryIds) {

        // Keeps a category only if its own id or a descendant's id is in categoryIds, and descends
        // only into kept categories. Entries come out in depth-first order with depth as
        // indentation, so a matching grandchild also pulls in its parent and grandparent at depths
        // 0 and 1.
        ArrayList<CategoryFilter> index = new ArrayList<>();
        for(CatalogData.Category item : catItems) {
            if (categoryMatchesAnyId(item, categoryIds)) {

                index.add(new CategoryFilter(Filter.FilterType.SEARCH_CATEGORY, item.getId(), item.getName(), indentation));

                if (item.getSubCategories() != null) {
                    // The increment before the recursive call and the decrement after it give
                    // children one more level, while later siblings keep the parent's level.
                    indentation += 1;
                    index.addAll(buildSearchCategoryItems(indentation, item.getSubCategories(), categoryIds));
                    indentation -= 1;
                }
            }

        }
        return index;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static ArrayList<CategoryFilter> buildCategoryItems(int indentation, ArrayList<CatalogData.Category> catItems) {

        // Lists every category depth-first with its depth. For example, A containing B and C, with
        // C containing D, gives A0, B1, C1, D2.
        ArrayList<CategoryFilter> index = new ArrayList<>();
        for(CatalogData.Category item : catItems) {

            index.add(new CategoryFilter(Filter.FilterType.CATEGORY, item.getId(), item.getName(), indentation));

            if (item.getSubCategories() != null) {
                indentation += 1;
                index.addAll(buildCategoryItems(indentation, item.getSubCategories()));
                indentation -= 1;
            }
        }
        return index;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean categoryMatchesAnyId(CatalogData.Category category, long[] ids) {

        // True when the category or any descendant has one of the ids. For each id it checks the
        // category itself and then searches the whole subtree, returning at the first hit. An
        // empty id array gives false.
        for (long id : ids) {
            if(category.getId() == id) return true;

            if(category.getSubCategories() != null) {
                for (CatalogData.Category subCategory : category.getSubCategories()) {
                    if(categoryMatchesAnyId(subCategory, ids)) return true;
                }
            }
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static ArrayList<CatalogData.Category> flattenCategories(ArrayList<CatalogData.Category> categories) {
        // Depth-first, parent-before-children list of every category in the tree. The input list
        // itself is not modified.
        ArrayList<CatalogData.Category> allCategories = new ArrayList<>();
        for (CatalogData.Category category : categories) {
            allCategories.add(category);
            if (category.getSubCategories() != null) {
                allCategories.addAll(flattenCategories(category.getSubCategories()));
            }
        }
        return allCategories;
    }

    public static CatalogData.Category findCategoryById(long id, ArrayList<CatalogData.Category> categories) {
        // Flattens the whole tree on every call and returns the first category in depth-first
        // order with that id, or null if none has it.
        for (CatalogData.Category category : flattenCategories(categories)) {
            if (id == category.getId()) {
                return category;
            }
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static CategoryFilter findCategoryItemById(long id, ArrayList<CatalogData.Category> items) {

        long catId = id;
        // Rebuilds the full indented list on each call, so the returned filter carries the depth
        // at which the category sits in the tree.
        ArrayList<CategoryFilter> categoryItems = buildCategoryItems(0, items);

        for(CategoryFilter categoryItem : categoryItems) {
            if(catId == categoryItem.getId())
                return categoryItem;
        }

        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static CategoryFilter createCategoryItem(ProductsOverviewFragment.PageType type, ArrayList<CategoryFilter> items) {
        // Wraps the given entries in a top-level category filter with the fixed id -1001 and the
        // localized category label. Null items give null.
        if (items == null) return null;

        // The first page type gets a category filter, the second a search category filter
        switch (type.ordinal()) {
            case 1:
                return new CategoryFilter(Filter.FilterType.SEARCH_CATEGORY, -1001L, AppUtils.getString(R.string.category), items, 0);
            case 0:
                return new CategoryFilter(Filter.FilterType.CATEGORY, -1001L, AppUtils.getString(R.string.category), items, 0);
            default:
                return null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static ArrayList<SelectableOption> buildOptionItems(ProductOption productOption, String selectedOptionId, ArrayList<ProductVariant> allVariants) {

        // Builds one selectable entry per option value, in value order. Each entry is marked
        // selected when its id equals selectedOptionId ignoring case, and carries the first
        // variant that contains that value.
        ArrayList<SelectableOption> index = new ArrayList<>();

        for (int j = 0; j < productOption.getValues().size(); j++) {
            ProductOption.OptionValue optionValue = productOption.getValues().get(j);
            // Passes the single value id as the option list, so any variant containing this value
            // matches whatever its other options are.
            ArrayList<ProductVariant> matchingVariants = FilterUtils.filterVariantsByOptions(allVariants, new ArrayList<>(Collections.singletonList(optionValue.getId())));
            // filterVariantsByOptions returns null rather than an empty list, so a value that no
            // variant uses gets a null variant.
            ProductVariant firstVariant = (matchingVariants == null ? null : matchingVariants.get(0));
            index.add(new SelectableOption(optionValue.getId(), optionValue.getName(), selectedOptionId != null && selectedOptionId.equalsIgnoreCase(optionValue.getId()), firstVariant));
        }

        return index;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static int compareByName(ProductFilter item1, ProductFilter item2) {
        // Orders names ignoring case, then breaks ties case-sensitively so that sorting is stable
        // and deterministic. For example, "Apple" sorts before "apple" because 'A' is 65 and 'a'
        // is 97.
        int compare = String.CASE_INSENSITIVE_ORDER.compare(item1.getName(), item2.getName());
        return (compare == 0 ? item1.getName().compareTo(item2.getName()) : compare);
    }

    public static void logAnalyticsEvent(Context context, String event, Bundle bundle) {
        // A null context skips the event silently instead of failing inside Firebase Analytics.
        if(context != null) {
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
        }
    }

    /**
     * Opens a chat in the messaging app's conversation screen for the number. Any failure, such as
     * the app not being installed, is reported and sends the user to that app's store page
     * instead.
     */
    public static void openWhatsAppChat(Context context, String phoneNumber) {
        try{
            Intent sendIntent =new Intent("android.intent.action.MAIN");
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            // setAction replaces the MAIN action given to the constructor, so the intent is sent
            // as ACTION_SEND with plain text to the named component.
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "");
            // Keeps only digits before appending the chat suffix. For example, "+12 (345) 678"
            // becomes "12345678".
            sendIntent.putExtra("jid", phoneNumber.replaceAll("[^0-9]+", "") + "@s.whatsapp.net");
            sendIntent.setPackage("com.whatsapp");
            context.startActivity(sendIntent);
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            openPlayStore(context, "com.whatsapp");
        }
    }

    public static void openPlayStore(Context context, String packageName) {
        try {
            // Tries the store app's market: scheme first.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            FirebaseCrashlytics.getInstance().recordException(anfe);
            // Falls back to the web store page when no app handles market: links. This second
            // start is not wrapped in a try, so a failure here reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void enableLightStatusBar(Activity activity) {
        // Only runs on API 23 and up, where the light status bar flag exists. On older versions
        // nothing changes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // ORing keeps the other system UI flags already set on the decor view and only adds
            // dark status bar icons, which are needed against the white background set next.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            setStatusBarColor2(activity, Color.WHITE);
        }
    }

    /** Draws the status bar background in the given colour */
    public static void setStatusBarColor2(Activity activity, int color) {
        // The translucent flag is cleared and system bar backgrounds enabled because
        // setStatusBarColor has no visible effect while either of those window flags is in the
        // wrong state.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * One-line aliases that forward their arguments unchanged and return exactly what the target
     * returns. Any change in behaviour belongs in the target method, not here.
     */
    public static float dpToPx(float dp) { return dpToPixels(dp); }
    public static String getVideoId(String url) { return getVideoIdFromYoutubeUrl(url); }
    public static String parseVideoId(String url) { return getVideoIdFromYoutubeUrl(url); }
    public static int getLikedIcon() { return getLikedHeartIcon(); }
    public static int getLikedIconRes() { return getLikedHeartIcon(); }
    public static int getLikeIcon() { return getEmptyHeartIcon(); }
    public static int getUnlikedIcon() { return getEmptyHeartIcon(); }
    public static int getUnlikedIconRes() { return getEmptyHeartIcon(); }
    public static int getNotLikedIcon() { return getEmptyHeartIcon(); }
    public static int getWishlistIcon() { return getEmptyHeartIcon(); }
    public static int getNextIcon() { return getTriangularRightIcon(); }
    public static int getBackIcon() { return getTriangularLeftIcon(); }
    public static int getEditIcon() { return getPencilIcon(); }
    public static int getDeleteIconRes() { return getCancelIcon(); }
    /**
     * Same 1-based set numbering and index-1 fallback as getIconResourceAt.
     */
    public static int pickIcon(List<Integer> iconResources, int index) { return getIconResourceAt(iconResources, index); }
    public static String getCountryName(String countryCode) { return findCountryNameByCode(countryCode); }
    public static String getCountryCode(String countryName) { return findCountryCodeByName(countryName); }
    public static CatalogData.Category findCategory(long id, ArrayList<CatalogData.Category> categories) { return findCategoryById(id, categories); }
    public static CatalogData.Category findFilterCategory(long id, ArrayList<CatalogData.Category> categories) { return findCategoryById(id, categories); }
    public static Uri parseUrl(String url, boolean scheme) { return buildUri(url, scheme); }
    public static Uri parseUri(String url, boolean scheme) { return buildUri(url, scheme); }
    public static Uri toUri(String url, boolean scheme) { return buildUri(url, scheme); }
    public static boolean openPaymentPage(Context context, String url) { return openUrl(context, url); }
    public static void logEvent(Context context, String event, Bundle bundle) { logAnalyticsEvent(context, event, bundle); }
    public static boolean isSoldOut(ArrayList<ProductVariant> variants) { return allVariantsUnavailable(variants); }
    public static boolean isOutOfStock(ArrayList<ProductVariant> variants) { return allVariantsUnavailable(variants); }
    /**
     * Despite the differing names, these three forward to hasSingleValueOption, so they answer
     * whether any option has exactly one value.
     */
    public static boolean hasMatchingVariant(ArrayList<ProductOption> options, ArrayList<ProductVariant> variants) { return hasSingleValueOption(options, variants); }
    public static boolean canPreselectOptions(ArrayList<ProductOption> options, ArrayList<ProductVariant> variants) { return hasSingleValueOption(options, variants); }
    public static boolean hasDefaultSelection(ArrayList<ProductOption> options, ArrayList<ProductVariant> variants) { return hasSingleValueOption(options, variants); }
    public static boolean hasSingleVariant(ArrayList<ProductOption> options, ArrayList<ProductVariant> variants) { return allOptionsSingleValued(options, variants); }
    public static ArrayList<String> getPreselectedOptionIds(ArrayList<ProductOption> options, ArrayList<ProductVariant> variants) { return getSingleValueOptionIds(options, variants); }
    public static ArrayList<String> getPreselectedOptions(ArrayList<ProductOption> options, ArrayList<ProductVariant> variants) { return getSingleValueOptionIds(options, variants); }
    public static ArrayList<String> getDefaultSelection(ArrayList<ProductOption> options, ArrayList<ProductVariant> variants) { return getSingleValueOptionIds(options, variants); }
    public static boolean areOptionsSelected(ArrayList<ProductOption> options, ArrayList<String> selectedOptionIds) { return allOptionsMatch(options, selectedOptionIds); }
    public static boolean areAllOptionsSelected(ArrayList<ProductOption> options, ArrayList<String> selectedOptionIds) { return allOptionsMatch(options, selectedOptionIds); }
    public static boolean isOptionSelected(ProductOption option, ArrayList<String> selectedOptionIds) { return optionMatchesAny(option, selectedOptionIds); }
    public static OptionValue getSelectedValue(ProductOption option, ArrayList<String> selectedOptionIds) { return findMatchingValue(option, selectedOptionIds); }
    public static ArrayList<SelectableOption> getSelectableValues(ProductOption productOption, String selectedOptionId, ArrayList<ProductVariant> allVariants) { return buildOptionItems(productOption, selectedOptionId, allVariants); }
    public static void updateSelectableValues(ArrayList<String> selectedOptionIds, ArrayList<SelectableOption> allOptionItems, ArrayList<ProductVariant> allVariants, ArrayList<ProductVariant> matchingVariants, PageType pageType) { updateOptionStates(selectedOptionIds, allOptionItems, allVariants, matchingVariants, pageType); }
    public static void updateOptionItems(ArrayList<String> selectedOptionIds, ArrayList<SelectableOption> allOptionItems, ArrayList<ProductVariant> allVariants, ArrayList<ProductVariant> matchingVariants, PageType pageType) { updateOptionStates(selectedOptionIds, allOptionItems, allVariants, matchingVariants, pageType); }
    public static ArrayList<ProductVariant> findVariants(ArrayList<ProductVariant> variants, ArrayList<String> optionIds) { return filterVariantsByOptions(variants, optionIds); }
    public static ArrayList<ProductVariant> findMatchingVariants(ArrayList<ProductVariant> variants, ArrayList<String> optionIds) { return filterVariantsByOptions(variants, optionIds); }
    public static ArrayList<String> getSelectedOptionNames(ArrayList<ProductOption> options, ArrayList<String> variantOptionIds) { return getMatchingValueNames(options, variantOptionIds); }
    public static boolean hasMinimumLength(CharSequence password) { return isValidPassword(password); }
    /**
     * Forwards to AppSettings, so the ratio comes from app settings rather than from any product.
     */
    public static String getProductImageDimensionRatio() { return AppSettings.getProductImageRatio(); }
    public static Float parseFloat(String s, Float def) { return parseFloatOrDefault(s, def); }
    public static Long parseLong(String l, Long referenceValue) { return parseLongOrDefault(l, referenceValue); }
    public static Long toLong(String l) { return parseLongOrNull(l); }
    public static void openWhatsapp(Context context, String phoneNumber) { openWhatsAppChat(context, phoneNumber); }
    public static void setLightStatusBar(Activity activity) { enableLightStatusBar(activity); }
    public static void setStatusBarColor(Activity activity, int color) { setStatusBarColor2(activity, color); }

    public static int withAlpha(int color, float alpha) {
        // Multiplies the colour's existing alpha instead of replacing it. For example, alpha 255
        // with 0.5 gives round(127.5) = 128, while the red, green and blue channels stay
        // unchanged.
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }
}
