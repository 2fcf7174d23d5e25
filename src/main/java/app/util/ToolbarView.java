/*
 * Inflates one of the numbered toolbar layouts into a caller-supplied container and sets it up
 * once, from settings gathered in the nested Builder. The constructor runs four passes keyed on
 * the chosen style: inflate and attach the layout, look up that style's child views into nullable
 * fields, set icon images, and then place the optional content view below or under the toolbar. It
 * ends by calling applyTypefaces, which applies fonts, initial badge counts, logo loading,
 * subtitle visibility by mode and click listeners. Clicks go to the ToolbarListener, ShareListener
 * and HeartListener from the builder, while envelope clicks go through the host. Afterwards the
 * title, subtitle, item count, heart and badge setters only touch views the chosen style looked
 * up, so calls aimed at views a style lacks do nothing.
 */
package app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import shop.model.AppConfig;
import app.ui.screens.HomeFragment;
import app.font.FontManager;

import nl.galnenia.galnenia.R;
import nl.galnenia.galnenia.app.widget.AutoResizeTextView;

/**
 * Builds the toolbar of the shop, according to the configured style.
 * <p>
 * For the actual style to load the view has to be configured using various properties.
 * <p>
 * After initialization the loaded style cannot be changed anymore.
 */

public class ToolbarView {

    /**
     * Listens to clicks on toolbar buttons.
     */
    public interface ToolbarListener {

        /**
         * Called when the menu-icon is clicked.
         */
        void onMenuClick();

        /**
         * Called when the search-icon is clicked.
         */
        void onSearchClick();

        /**
         * Called when the back-icon is clicked.
         */
        void onBackClick();

        /**
         * Called when the wishlist-icon is clicked.
         */
        void onWishlistClick();

        /**
         * Called when the cart-icon is clicked.
         */
        void onCartClick();

    }

    /**
     * Receives share requests from two places: a long press on the toolbar root when the mode is
     * OVERVIEW, and the share button of TOPBAR_27 when the mode is PRODUCT; both are bound only
     * when a listener is set.
     */
    public interface ShareListener {
        void onShareClick();
    }

    /**
     * Receives clicks on the heart button, which only TOPBAR_18 looks up; the click is bound only
     * in PRODUCT mode and only when this listener is non-null.
     */
    public interface HeartListener {
        void onHeartClick();
    }

    /**
     * Only read by the envelope click handlers, which cast it to HomeFragment, so any host used
     * with TOPBAR_30 or TOPBAR_31 on the home page must be a HomeFragment or the click throws
     * ClassCastException.
     */
    public interface ToolbarHost {
        // Marker interface
    }

    /**
     * Lists various configuration modes.
     */
    public enum ToolbarMode {
        // Default mode
        COMMON,
        // Use for the search results page
        SEARCH_RESULTS,
        // Use for the home page,
        HOME,
        // Use for the category page,
        CATEGORY,
        // Use for the overview page
        OVERVIEW,
        // Use for the product page
        PRODUCT
    }

    /**
     * A changeable builder for a ToolbarView object.
     */
    public static final class Builder {

        /**
         * Parent that receives the inflated toolbar. It must be non-null for any listed style,
         * since each style case calls addView on it, and all view lookups search inside it. When a
         * content view is given, its id is also the anchor of the content's BELOW rule.
         */
        public ViewGroup container = null;

        /**
         * Optional view positioned relative to the toolbar; when null, the whole shadow and
         * placement step of the constructor is skipped. When set, its layout params are cast to
         * RelativeLayout.LayoutParams, so it has to sit inside a RelativeLayout.
         */
        public ViewGroup contentView = null;

        /**
         * Used to inflate the style's layout; must be non-null for every listed style, because
         * each case calls inflate on it without a check.
         */
        public LayoutInflater inflater = null;

        /**
         * Used to read the theme's action bar height for TOPBAR_29 on the home page and passed to
         * FontManager in applyTypefaces for every style that sets a typeface.
         */
        public Context context = null;

        /**
         * Defaults to TOPBAR_1, so a builder that never sets a style produces a toolbar with only
         * a menu button and a search button.
         */
        public AppConfig.NavigationConfig.TopBarStyle type = AppConfig.NavigationConfig.TopBarStyle.TOPBAR_1;

        /**
         * Defaults to COMMON. The mode decides subtitle visibility, long-press sharing, which
         * title setTitleForMode picks, whether the heart, share and envelope buttons appear, and
         * the top padding of TOPBAR_29.
         */
        public ToolbarMode mode = ToolbarMode.COMMON;

        /**
         * Initial wishlist badge value, only applied through setCounts by styles that call it in
         * applyTypefaces (7, 8, 9, 14, 15, 16 and 19); the default 0 hides the badge.
         */
        public int wishlistCount = 0;

        /**
         * Initial cart badge value, applied the same way; TOPBAR_7 calls setCounts but has no cart
         * badge, so this value has no visible effect there.
         */
        public int cartCount = 0;

        /**
         * Read inside the click lambdas at click time without a null check, so it must be set for
         * any style that has back, menu, search, wishlist or cart buttons, or the first click on
         * one of them throws NullPointerException.
         */
        public ToolbarListener listener = null;

        /**
         * Handles share both from the toolbar long press in OVERVIEW mode and from the TOPBAR_27
         * share button in PRODUCT mode; when null, neither is bound and the share button stays
         * INVISIBLE.
         */
        public ShareListener longClickListener = null;

        /**
         * When null, the TOPBAR_18 heart button stays INVISIBLE and gets no click listener, even
         * in PRODUCT mode.
         */
        public HeartListener heartListener = null;

        /**
         * Assigned directly as a public field; it must be non-null for the envelope button of
         * TOPBAR_30 and TOPBAR_31 to show on the home page.
         */
        public ToolbarHost host = null;

        /**
         * Each setter stores its argument and returns this for chaining. Several pairs write the
         * same field (setContainer and setToolbarContainer, setScrollOverlapView and
         * setCoordinatorLayout, setStyle and setTopBar, and so on), so whichever of a pair is
         * called last wins.
         */
        public Builder setContainer(ViewGroup container) { this.container = container; return this; }
        public Builder setToolbarContainer(ViewGroup container) { this.container = container; return this; }
        public Builder setScrollOverlapView(ViewGroup contentView) { this.contentView = contentView; return this; }
        public Builder setCoordinatorLayout(ViewGroup contentView) { this.contentView = contentView; return this; }
        public Builder setInflater(LayoutInflater inflater) { this.inflater = inflater; return this; }
        public Builder setLayoutInflater(LayoutInflater inflater) { this.inflater = inflater; return this; }
        public Builder setContext(Context context) { this.context = context; return this; }
        public Builder setStyle(AppConfig.NavigationConfig.TopBarStyle type) { this.type = type; return this; }
        public Builder setTopBar(AppConfig.NavigationConfig.TopBarStyle type) { this.type = type; return this; }
        public Builder setToolbarMode(ToolbarMode mode) { this.mode = mode; return this; }
        public Builder setPageType(ToolbarMode mode) { this.mode = mode; return this; }
        public Builder setWishlistCount(int wishlistCount) { this.wishlistCount = wishlistCount; return this; }
        public Builder setCartCount(int cartCount) { this.cartCount = cartCount; return this; }
        public Builder setShoppingCartCount(int cartCount) { this.cartCount = cartCount; return this; }
        public Builder setListener(ToolbarListener listener) { this.listener = listener; return this; }
        public Builder setToolbarListener(ToolbarListener listener) { this.listener = listener; return this; }
        public Builder setShareListener(ShareListener longClickListener) { this.longClickListener = longClickListener; return this; }
        public Builder setLikeListener(HeartListener heartListener) { this.heartListener = heartListener; return this; }
    }

    /**
     * Returns true for the eight styles listed in the switch and false for every other style; the
     * listed styles are the same ones whose lookup in the constructor assigns menuButton. The
     * check is static, so it can run before any toolbar is built. A null style throws
     * NullPointerException at the switch, because switching on an enum dereferences it.
     */
    public static boolean hasMenuButton(final AppConfig.NavigationConfig.TopBarStyle pType) {
        boolean result = false;
        switch (pType) {
            case TOPBAR_1:
            case TOPBAR_5:
            case TOPBAR_8:
            case TOPBAR_10:
            case TOPBAR_25:
            case TOPBAR_29:
            case TOPBAR_30:
            case TOPBAR_31:
                // The styles that have a menu button
                result = true;
                break;
        }
        return result;
    }

    /**
     * The builder's container, kept so its outline and id stay reachable after construction.
     */
    public final ViewGroup container;

    /**
     * The builder's content view, or null when no placement was requested.
     */
    public final ViewGroup contentView;

    public final LayoutInflater inflater;

    public final Context context;

    /**
     * The type of the toolbar.
     */
    public final AppConfig.NavigationConfig.TopBarStyle type;

    /**
     * The mode that is used.
     */
    public final ToolbarMode mode;

    /**
     * The number of items to show for the wishlist.
     */
    public final int wishlistCount;

    /**
     * The number of items to show for the cart.
     */
    public final int cartCount;

    /**
     * Target of the click lambdas set up in applyTypefaces; the lambdas read this final field, so
     * the listener cannot be swapped after construction.
     */
    public final ToolbarListener listener;

    /**
     * Same object as the builder's share listener; checked together with mode before the long
     * press and the share button are bound.
     */
    public final ShareListener longClickListener;

    /**
     * Checked together with mode PRODUCT before the TOPBAR_18 heart button is shown and bound.
     */
    public final HeartListener heartListener;

    /**
     * Needed, together with mode HOME, before the envelope button of TOPBAR_30 or TOPBAR_31 is
     * shown and bound.
     */
    public final ToolbarHost host;

    /**
     * The title. Only used in some Toolbar type.
     */
    public TextView titleView;

    /**
     * A subtitle under the title. Only used in some Toolbar type.
     */
    public TextView subtitleView;

    /**
     * The default logo. Only used in some Toolbar type.
     */
    public ImageView logoView;

    /**
     * The back-button. Only used in some Toolbar type.
     */
    public ImageButton backButton;

    /**
     * The menu button. Only used in some Toolbar type.
     */
    public ImageButton menuButton;

    /**
     * The search button. Only used in some Toolbar type.
     */
    public ImageButton searchButton;

    /**
     * Only looked up for TOPBAR_27; null for every other style.
     */
    public ImageButton shareButton;

    /**
     * Looked up for TOPBAR_7, 8, 9, 14, 15, 16 and 19; null otherwise.
     */
    public ImageButton wishlistButton;

    /**
     * Badge text for the wishlist, looked up for the same styles as wishlistButton and written by
     * setCounts.
     */
    public TextView wishlistCountView;

    /**
     * Looked up for TOPBAR_8, 9, 14, 15, 16 and 19; TOPBAR_7 has a wishlist button but no cart
     * button.
     */
    public ImageButton cartButton;

    /**
     * Badge text for the cart, looked up for the same styles as cartButton and written by
     * setCounts.
     */
    public TextView cartCountView;

    /**
     * Only looked up for TOPBAR_18; setHeartState changes its image.
     */
    public ImageButton heartButton;

    /**
     * Only looked up for TOPBAR_30 and TOPBAR_31, and only shown on the home page with a host.
     */
    public ImageButton envelopeButton;

    /**
     * Builds and attaches the toolbar in one go from a snapshot of the builder's fields, so
     * changing the builder afterwards does not affect this instance. The switches below must run
     * in this order: the views can only be found once the layout is added to the container, and
     * the icon, placement and applyTypefaces steps all use those found views.
     */
    public ToolbarView(final ToolbarView.Builder pBuilder) {
        super();

        // Copy the properties
        container = pBuilder.container;
        contentView = pBuilder.contentView;
        inflater = pBuilder.inflater;
        context = pBuilder.context;
        type = pBuilder.type;
        mode = pBuilder.mode;
        wishlistCount = pBuilder.wishlistCount;
        cartCount = pBuilder.cartCount;
        listener = pBuilder.listener;
        longClickListener = pBuilder.longClickListener;
        heartListener = pBuilder.heartListener;
        host = pBuilder.host;

        // Local aliases of the copied fields, used by the placement and lookup code that follows.
        final Context vContext = context;
        final ViewGroup vContainer = container;
        final ViewGroup vContent = contentView;

        // Place the toolbar in the container
        switch (type) {
            // Each style case does the same three things: inflate that style's own layout without
            // a parent, bind long-press sharing when the mode asks for it, and add the toolbar to
            // the container. A style with no case here falls to default and adds nothing, so all
            // later lookups find nothing.
            case TOPBAR_1:
                // Inflating with a null root means the layout_ attributes on the layout's root
                // element are not turned into layout params; addView then gives the toolbar the
                // container's default params.
                final Toolbar vLayout1 = (Toolbar)inflater.inflate(R.layout.toolbar_1, null);
                if (vLayout1 != null) {
                    // Long-press sharing is bound only on overview pages that have a share
                    // listener; returning true from the lambda marks the long click as consumed.
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout1.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    // Adding comes before the lookups because findViewById on the container only
                    // reaches the toolbar's children once they are attached to it.
                    vContainer.addView(vLayout1);
                }
                break;
            case TOPBAR_2:
                final Toolbar vLayout2 = (Toolbar)inflater.inflate(R.layout.toolbar_2, null);
                if (vLayout2 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout2.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout2);
                }
                break;
            case TOPBAR_3:
                final Toolbar vLayout3 = (Toolbar)inflater.inflate(R.layout.toolbar_3, null);
                if (vLayout3 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout3.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout3);
                }
                break;
            case TOPBAR_4:
                final Toolbar vLayout4 = (Toolbar)inflater.inflate(R.layout.toolbar_4, null);
                if (vLayout4 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout4.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout4);
                }
                break;
            case TOPBAR_5:
                final Toolbar vLayout5 = (Toolbar)inflater.inflate(R.layout.toolbar_5, null);
                if (vLayout5 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout5.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout5);
                }
                break;
            case TOPBAR_6:
                final Toolbar vLayout6 = (Toolbar)inflater.inflate(R.layout.toolbar_6, null);
                if (vLayout6 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout6.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout6);
                }
                break;
            case TOPBAR_7:
                final Toolbar vLayout7 = (Toolbar)inflater.inflate(R.layout.toolbar_7, null);
                if (vLayout7 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout7.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout7);
                }
                break;
            case TOPBAR_8:
                final Toolbar vLayout8 = (Toolbar)inflater.inflate(R.layout.toolbar_8, null);
                if (vLayout8 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout8.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout8);
                }
                break;
            case TOPBAR_9:
                final Toolbar vLayout9 = (Toolbar)inflater.inflate(R.layout.toolbar_9, null);
                if (vLayout9 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout9.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout9);
                }
                break;
            case TOPBAR_10:
                final Toolbar vLayout10 = (Toolbar)inflater.inflate(R.layout.toolbar_10, null);
                if (vLayout10 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout10.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout10);
                }
                break;
            case TOPBAR_11:
                final Toolbar vLayout11 = (Toolbar)inflater.inflate(R.layout.toolbar_11, null);
                if (vLayout11 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout11.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout11);
                }
                break;
            case TOPBAR_12:
                final Toolbar vLayout12 = (Toolbar)inflater.inflate(R.layout.toolbar_12, null);
                if (vLayout12 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout12.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout12);
                }
                break;
            case TOPBAR_13:
                final Toolbar vLayout13 = (Toolbar)inflater.inflate(R.layout.toolbar_13, null);
                if (vLayout13 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout13.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout13);
                }
                break;
            case TOPBAR_14:
                final Toolbar vLayout14 = (Toolbar)inflater.inflate(R.layout.toolbar_14, null);
                if (vLayout14 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout14.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout14);
                }
                break;
            case TOPBAR_15:
                final Toolbar vLayout15 = (Toolbar)inflater.inflate(R.layout.toolbar_15, null);
                if (vLayout15 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout15.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout15);
                }
                break;
            case TOPBAR_16:
                final Toolbar vLayout16 = (Toolbar)inflater.inflate(R.layout.toolbar_16, null);
                if (vLayout16 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout16.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout16);
                }
                break;
            case TOPBAR_17:
                final Toolbar vLayout17 = (Toolbar)inflater.inflate(R.layout.toolbar_17, null);
                if (vLayout17 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout17.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout17);
                }
                break;
            case TOPBAR_18:
                final Toolbar vLayout18 = (Toolbar)inflater.inflate(R.layout.toolbar_18, null);
                if (vLayout18 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout18.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout18);
                }
                break;
            case TOPBAR_19:
                final Toolbar vLayout19 = (Toolbar)inflater.inflate(R.layout.toolbar_19, null);
                if (vLayout19 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout19.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout19);
                }
                break;
            case TOPBAR_20:
                final Toolbar vLayout20 = (Toolbar)inflater.inflate(R.layout.toolbar_20, null);
                if (vLayout20 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout20.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout20);
                }
                break;
            case TOPBAR_21:
                final Toolbar vLayout21 = (Toolbar)inflater.inflate(R.layout.toolbar_21, null);
                if (vLayout21 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout21.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout21);
                }
                break;
            case TOPBAR_22:
                final Toolbar vLayout22 = (Toolbar)inflater.inflate(R.layout.toolbar_22, null);
                if (vLayout22 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout22.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout22);
                }
                break;
            case TOPBAR_23:
                final Toolbar vLayout23 = (Toolbar)inflater.inflate(R.layout.toolbar_23, null);
                if (vLayout23 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout23.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout23);
                }
                break;
            case TOPBAR_24:
                final Toolbar vLayout24 = (Toolbar)inflater.inflate(R.layout.toolbar_24, null);
                if (vLayout24 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout24.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout24);
                }
                break;
            case TOPBAR_25:
                final Toolbar vLayout25 = (Toolbar)inflater.inflate(R.layout.toolbar_25, null);
                if (vLayout25 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout25.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout25);
                }
                break;
            case TOPBAR_26:
                final Toolbar vLayout26 = (Toolbar)inflater.inflate(R.layout.toolbar_26, null);
                if (vLayout26 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout26.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout26);
                }
                break;
            case TOPBAR_27:
                final Toolbar vLayout27 = (Toolbar)inflater.inflate(R.layout.toolbar_27, null);
                if (vLayout27 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout27.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout27);
                }
                break;
            // This case inflates toolbar_28; its lookups, icons, fonts and listeners below match
            // TOPBAR_21 case by case.
            case TOPBAR_28_DUPLICATE_OF_TOPBAR_21:
                final Toolbar vLayout28 = (Toolbar)inflater.inflate(R.layout.toolbar_28, null);
                if (vLayout28 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout28.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout28);
                }
                break;
            case TOPBAR_29:
                final Toolbar vLayout29 = (Toolbar)inflater.inflate(R.layout.toolbar_29, null);
                if (vLayout29 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout29.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout29);
                }
                break;
            case TOPBAR_30:
                final Toolbar vLayout30 = (Toolbar)inflater.inflate(R.layout.toolbar_30, null);
                if (vLayout30 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout30.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout30);
                }
                break;
            case TOPBAR_31:
                final Toolbar vLayout31 = (Toolbar)inflater.inflate(R.layout.toolbar_31, null);
                if (vLayout31 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout31.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout31);
                }
                break;
            // This case inflates toolbar_32; its lookups, icons, fonts, listeners and its product
            // title rule in setTitleForMode match TOPBAR_2 case by case.
            case TOPBAR_32_DUPLICATE_OF_TOPBAR_2:
                final Toolbar vLayout32 = (Toolbar)inflater.inflate(R.layout.toolbar_32, null);
                if (vLayout32 != null) {
                    if ((mode == ToolbarMode.OVERVIEW) && (longClickListener != null)) {
                        vLayout32.setOnLongClickListener(pV -> {
                            longClickListener.onShareClick();
                            return true;
                        });
                    }
                    vContainer.addView(vLayout32);
                }
                break;
            // Unlisted styles add no toolbar, and every later switch also skips them.
            default:
                break;
        }

        // Finds the child views that the chosen style's layout contains; fields not assigned for a
        // style stay null, which is what the null checks in the public setters rely on.
        // findViewById searches the whole container, so if the container already holds another
        // view with one of these ids, the first match in the view tree is taken.
        switch (type) {
            case TOPBAR_1:
                // TOPBAR_1 only has menu and search buttons, which matches its entry in
                // hasMenuButton.
                menuButton = vContainer.findViewById(R.id.menu_icon);
                searchButton = vContainer.findViewById(R.id.search_icon);
                break;
            case TOPBAR_2:
                // Title styles look up back, title and subtitle; some of them add a search button,
                // badges, a heart or a share button.
                backButton = vContainer.findViewById(R.id.back_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                searchButton = vContainer.findViewById(R.id.search_icon);
                break;
            case TOPBAR_3:
                backButton = vContainer.findViewById(R.id.back_icon);
                logoView = vContainer.findViewById(R.id.logo_image);
                searchButton = vContainer.findViewById(R.id.search_icon);
                break;
            case TOPBAR_4:
                backButton = vContainer.findViewById(R.id.back_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                break;
            case TOPBAR_5:
                menuButton = vContainer.findViewById(R.id.menu_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                searchButton = vContainer.findViewById(R.id.search_icon);
                break;
            case TOPBAR_6:
                backButton = vContainer.findViewById(R.id.back_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                searchButton = vContainer.findViewById(R.id.search_icon);
                break;
            case TOPBAR_7:
                backButton = vContainer.findViewById(R.id.back_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                wishlistButton = vContainer.findViewById(R.id.wishlist_icon);
                wishlistCountView = vContainer.findViewById(R.id.wishlist_count);
                break;
            // TOPBAR_8 is the only style that combines a menu button with wishlist and cart
            // badges, a search button and a logo.
            case TOPBAR_8:
                menuButton = vContainer.findViewById(R.id.menu_icon);
                searchButton = vContainer.findViewById(R.id.search_icon);
                logoView = vContainer.findViewById(R.id.logo_image);
                wishlistButton = vContainer.findViewById(R.id.wishlist_icon);
                wishlistCountView = vContainer.findViewById(R.id.wishlist_count);
                cartButton = vContainer.findViewById(R.id.shopping_cart_icon);
                cartCountView = vContainer.findViewById(R.id.shopping_cart_count);
                break;
            case TOPBAR_9:
                backButton = vContainer.findViewById(R.id.back_icon);
                wishlistButton = vContainer.findViewById(R.id.wishlist_icon);
                wishlistCountView = vContainer.findViewById(R.id.wishlist_count);
                cartButton = vContainer.findViewById(R.id.shopping_cart_icon);
                cartCountView = vContainer.findViewById(R.id.shopping_cart_count);
                break;
            case TOPBAR_10:
                menuButton = vContainer.findViewById(R.id.menu_icon);
                logoView = vContainer.findViewById(R.id.logo_image);
                searchButton = vContainer.findViewById(R.id.search_icon);
                break;
            case TOPBAR_11:
                // TOPBAR_11 only has a logo, which applyTypefaces loads; it gets no icons and no
                // click listeners.
                logoView = vContainer.findViewById(R.id.logo_image);
                break;
            case TOPBAR_12:
                backButton = vContainer.findViewById(R.id.back_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                break;
            case TOPBAR_13:
                backButton = vContainer.findViewById(R.id.back_icon);
                break;
            case TOPBAR_14:
                backButton = vContainer.findViewById(R.id.back_icon);
                wishlistButton = vContainer.findViewById(R.id.wishlist_icon);
                wishlistCountView = vContainer.findViewById(R.id.wishlist_count);
                cartButton = vContainer.findViewById(R.id.shopping_cart_icon);
                cartCountView = vContainer.findViewById(R.id.shopping_cart_count);
                break;
            case TOPBAR_15:
                backButton = vContainer.findViewById(R.id.back_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                wishlistButton = vContainer.findViewById(R.id.wishlist_icon);
                wishlistCountView = vContainer.findViewById(R.id.wishlist_count);
                cartButton = vContainer.findViewById(R.id.shopping_cart_icon);
                cartCountView = vContainer.findViewById(R.id.shopping_cart_count);
                break;
            case TOPBAR_16:
                backButton = vContainer.findViewById(R.id.back_icon);
                logoView = vContainer.findViewById(R.id.logo_image);
                wishlistButton = vContainer.findViewById(R.id.wishlist_icon);
                wishlistCountView = vContainer.findViewById(R.id.wishlist_count);
                cartButton = vContainer.findViewById(R.id.shopping_cart_icon);
                cartCountView = vContainer.findViewById(R.id.shopping_cart_count);
                break;
            case TOPBAR_17:
                backButton = vContainer.findViewById(R.id.back_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                break;
            case TOPBAR_18:
                backButton = vContainer.findViewById(R.id.back_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                // The heart uses its own id, separate from the wishlist button.
                heartButton = vContainer.findViewById(R.id.toolbar_heart_icon);
                break;
            case TOPBAR_19:
                backButton = vContainer.findViewById(R.id.back_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                wishlistButton = vContainer.findViewById(R.id.wishlist_icon);
                wishlistCountView = vContainer.findViewById(R.id.wishlist_count);
                cartButton = vContainer.findViewById(R.id.shopping_cart_icon);
                cartCountView = vContainer.findViewById(R.id.shopping_cart_count);
                break;
            case TOPBAR_20:
                backButton = vContainer.findViewById(R.id.back_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                break;
            case TOPBAR_21:
                backButton = vContainer.findViewById(R.id.back_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                searchButton = vContainer.findViewById(R.id.search_icon);
                break;
            case TOPBAR_22:
                backButton = vContainer.findViewById(R.id.back_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                break;
            case TOPBAR_23:
                backButton = vContainer.findViewById(R.id.back_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                break;
            case TOPBAR_24:
                backButton = vContainer.findViewById(R.id.back_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                searchButton = vContainer.findViewById(R.id.search_icon);
                break;
            case TOPBAR_25:
                menuButton = vContainer.findViewById(R.id.menu_icon);
                logoView = vContainer.findViewById(R.id.logo_image);
                break;
            case TOPBAR_26:
                backButton = vContainer.findViewById(R.id.back_icon);
                searchButton = vContainer.findViewById(R.id.search_icon);
                break;
            case TOPBAR_27:
                backButton = vContainer.findViewById(R.id.back_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                shareButton = vContainer.findViewById(R.id.share_icon);
                break;
            case TOPBAR_28_DUPLICATE_OF_TOPBAR_21:
                backButton = vContainer.findViewById(R.id.back_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                searchButton = vContainer.findViewById(R.id.search_icon);
                break;
            case TOPBAR_29:
                menuButton = vContainer.findViewById(R.id.menu_icon);
                logoView = vContainer.findViewById(R.id.logo_image);
                searchButton = vContainer.findViewById(R.id.search_icon);
                break;
            case TOPBAR_30:
                menuButton = vContainer.findViewById(R.id.menu_icon);
                // TOPBAR_30 and TOPBAR_31 share the envelope id; only TOPBAR_30 also has a search
                // button.
                envelopeButton = vContainer.findViewById(R.id.envelope_icon);
                logoView = vContainer.findViewById(R.id.logo_image);
                searchButton = vContainer.findViewById(R.id.search_icon);
                break;
            case TOPBAR_31:
                menuButton = vContainer.findViewById(R.id.menu_icon);
                envelopeButton = vContainer.findViewById(R.id.envelope_icon);
                logoView = vContainer.findViewById(R.id.logo_image);
                break;
            case TOPBAR_32_DUPLICATE_OF_TOPBAR_2:
                backButton = vContainer.findViewById(R.id.back_icon);
                titleView = vContainer.findViewById(R.id.toolbar_title);
                subtitleView = vContainer.findViewById(R.id.toolbar_subtitle);
                searchButton = vContainer.findViewById(R.id.search_icon);
                break;
            default:
                break;
        }

        // Set the icons
        switch (type) {
            // Each call dereferences a view found above, so a layout that lacks one of the
            // expected ids makes construction throw NullPointerException here. TOPBAR_11 has no
            // case and keeps whatever images its layout defines.
            case TOPBAR_1:
                // setImageResource takes a drawable resource id, so each FilterUtils getter has to
                // yield an int resource.
                menuButton.setImageResource(FilterUtils.getMenuIcon());
                searchButton.setImageResource(FilterUtils.getSearchIcon());
                break;
            case TOPBAR_2:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                searchButton.setImageResource(FilterUtils.getSearchIcon());
                break;
            case TOPBAR_3:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                searchButton.setImageResource(FilterUtils.getSearchIcon());
                break;
            case TOPBAR_4:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                break;
            case TOPBAR_5:
                menuButton.setImageResource(FilterUtils.getMenuIcon());
                searchButton.setImageResource(FilterUtils.getSearchIcon());
                break;
            case TOPBAR_6:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                searchButton.setImageResource(FilterUtils.getSearchIcon());
                break;
            case TOPBAR_7:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                // TOPBAR_7, 14, 16 and 19 show the empty heart on the wishlist button, while
                // TOPBAR_8, 9 and 15 show the liked heart.
                wishlistButton.setImageResource(FilterUtils.getEmptyHeartIcon());
                break;
            case TOPBAR_8:
                menuButton.setImageResource(FilterUtils.getMenuIcon());
                searchButton.setImageResource(FilterUtils.getSearchIcon());
                wishlistButton.setImageResource(FilterUtils.getLikedHeartIcon());
                cartButton.setImageResource(FilterUtils.getShoppingCartIcon());
                break;
            case TOPBAR_9:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                wishlistButton.setImageResource(FilterUtils.getLikedHeartIcon());
                cartButton.setImageResource(FilterUtils.getShoppingCartIcon());
                break;
            case TOPBAR_10:
                menuButton.setImageResource(FilterUtils.getMenuIcon());
                searchButton.setImageResource(FilterUtils.getSearchIcon());
                break;
            case TOPBAR_12:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                break;
            case TOPBAR_13:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                break;
            case TOPBAR_14:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                wishlistButton.setImageResource(FilterUtils.getEmptyHeartIcon());
                cartButton.setImageResource(FilterUtils.getShoppingCartIcon());
                break;
            case TOPBAR_15:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                wishlistButton.setImageResource(FilterUtils.getLikedHeartIcon());
                cartButton.setImageResource(FilterUtils.getShoppingCartIcon());
                break;
            case TOPBAR_16:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                wishlistButton.setImageResource(FilterUtils.getEmptyHeartIcon());
                cartButton.setImageResource(FilterUtils.getShoppingCartIcon());
                break;
            case TOPBAR_17:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                break;
            case TOPBAR_18:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                // The heart starts empty; setHeartState switches it between the liked and empty
                // images afterwards.
                heartButton.setImageResource(FilterUtils.getEmptyHeartIcon());
                break;
            case TOPBAR_19:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                wishlistButton.setImageResource(FilterUtils.getEmptyHeartIcon());
                cartButton.setImageResource(FilterUtils.getShoppingCartIcon());
                break;
            case TOPBAR_20:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                break;
            case TOPBAR_21:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                searchButton.setImageResource(FilterUtils.getSearchIcon());
                break;
            case TOPBAR_22:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                break;
            case TOPBAR_23:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                break;
            case TOPBAR_24:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                searchButton.setImageResource(FilterUtils.getSearchIcon());
                break;
            case TOPBAR_25:
                menuButton.setImageResource(FilterUtils.getMenuIcon());
                break;
            case TOPBAR_26:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                searchButton.setImageResource(FilterUtils.getSearchIcon());
                break;
            case TOPBAR_27:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                // Only TOPBAR_27 sets a share icon, matching the only style that looks up
                // shareButton.
                shareButton.setImageResource(FilterUtils.getShareIcon());
                break;
            case TOPBAR_28_DUPLICATE_OF_TOPBAR_21:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                searchButton.setImageResource(FilterUtils.getSearchIcon());
                break;
            case TOPBAR_29:
                menuButton.setImageResource(FilterUtils.getMenuIcon());
                searchButton.setImageResource(FilterUtils.getSearchIcon());
                break;
            case TOPBAR_30:
                menuButton.setImageResource(FilterUtils.getMenuIcon());
                searchButton.setImageResource(FilterUtils.getSearchIcon());
                break;
            case TOPBAR_31:
                menuButton.setImageResource(FilterUtils.getMenuIcon());
                break;
            case TOPBAR_32_DUPLICATE_OF_TOPBAR_2:
                backButton.setImageResource(FilterUtils.getTriangularLeftIcon());
                searchButton.setImageResource(FilterUtils.getSearchIcon());
                break;
            default:
                break;
        }

        // Outline of the toolbar and position of the content
        if (vContent != null) {
            // Starts true so that every style except the three listed below keeps the shadow and
            // the content below the toolbar.
            boolean vAddShadow = true;
            switch (type) {
                // TOPBAR_14, 26 and 29 draw no shadow and let the content start at the top, under
                // the toolbar.
                case TOPBAR_14:
                    // Fall through
                case TOPBAR_26:
                    // Fall through
                case TOPBAR_29:
                    // No shadow
                    vAddShadow = false;
                    break;
            }
            if (vAddShadow) {
                // BOUNDS gives the container a rectangular outline from its bounds, which the
                // platform uses to cast an elevation shadow.
                vContainer.setOutlineProvider(ViewOutlineProvider.BOUNDS);
                // This cast needs the content to sit in a RelativeLayout; any other parent's
                // params throw ClassCastException.
                final RelativeLayout.LayoutParams vLayoutParams = (RelativeLayout.LayoutParams)vContent.getLayoutParams();
                // The BELOW rule anchors on the container's id, so the container needs its own id
                // within the same RelativeLayout for the content to start under it.
                vLayoutParams.addRule(RelativeLayout.BELOW, vContainer.getId());
            } else { // No shadow
                // Without an outline provider the container casts no elevation shadow.
                vContainer.setOutlineProvider(null);
                final RelativeLayout.LayoutParams vLayoutParams = (RelativeLayout.LayoutParams)vContent.getLayoutParams();
                // Removing BELOW lets the content start at the top of the RelativeLayout, so the
                // toolbar overlaps it.
                vLayoutParams.removeRule(RelativeLayout.BELOW);
                // Offset the content by the action bar height
                if (mode == ToolbarMode.HOME) {
                    // Only the home page of TOPBAR_29 gets a top padding; TOPBAR_14, TOPBAR_26 and
                    // TOPBAR_29 on other pages overlap the content with no offset.
                    if (type == AppConfig.NavigationConfig.TopBarStyle.TOPBAR_29) {
                        // Reads the theme's action bar height in pixels. getDimension falls back
                        // to 0 when the attribute is missing, which leaves a top padding of 0.
                        // Example: 56dp on a screen with density 3.0 gives 168.0, cast to 168
                        // pixels.
                        final TypedArray al = vContext.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
                        final float topBarHeight = al.getDimension(0, 0);
                        // Hands the TypedArray back; it must not be read after this, which is why
                        // the height is copied into topBarHeight first.
                        al.recycle();
                        // Keeps the left, right and bottom paddings and replaces only the top.
                        vContent.setPadding(vContent.getPaddingLeft(),
                                (int)topBarHeight,
                                vContent.getPaddingRight(),
                                vContent.getPaddingBottom());
                        // Lets the content draw into the padded area, so it scrolls up under the
                        // toolbar instead of being clipped at the padding edge.
                        vContent.setClipToPadding(false);
                    }
                }
            }
        }

        // Apply the fonts and the click listeners
        applyTypefaces(context);
    }

    /**
     * Loads the logo into logoView through Glide when the url has text other than whitespace;
     * null, empty or blank urls leave the layout's own logo in place. logoView must be non-null,
     * and the only callers, in applyTypefaces, are the styles that look up logo_image: 3, 8, 10,
     * 11, 16, 25, 29, 30 and 31.
     */
    public final void loadLogo(final String url) {
        if ((url != null) && (!url.trim().isEmpty())) {
            // The request is tied to the logo view's context; a 0.1 thumbnail of the same image is
            // requested alongside the full image, with fitCenter scaling, no animation and the
            // transformed resource kept in Glide's disk cache.
            Glide.with(logoView.getContext())
                    .load(url)
                    .thumbnail(0.1F)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide go on to put the image into the target
                            // itself.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false keeps Glide's normal failure handling, so the target
                            // is still told about the failure.
                            return false;
                        }
                    })
                    .apply(new RequestOptions().fitCenter().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(logoView);
        }
    }

    /**
     * Sets the title. Only has effect if the title is used.
     * @param pTitle The title (may be null)
     */
    public void setTitle(final String pTitle) {
        // A null title clears the text and hides the view; any other value, even an empty string,
        // is shown. Example: setTitle("") leaves an empty but visible title, unlike setSubtitle,
        // which hides blank text.
        if (titleView != null) {
            titleView.setText((pTitle == null) ? "" : pTitle);
            titleView.setVisibility((pTitle == null) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Only TOPBAR_18 looks up heartButton, so other styles ignore this. Visibility is not changed,
     * so outside product pages the image changes while the button stays INVISIBLE.
     */
    public void setHeartState(final boolean isChecked) {
        if (heartButton != null) {
            final int vRes = isChecked ? FilterUtils.getLikedHeartIcon() : FilterUtils.getEmptyHeartIcon();
            heartButton.setImageResource(vRes);
        }
    }

    /**
     * Sets the title. Suited for being used by most of the screens.<br>
     * In product mode, some toolbar types use the second string; otherwise the first one is used.
     * @param pTitle The base title
     * @param pProductTitle The title, specific for products
     */
    public void setTitleForMode(final String pTitle, final String pProductTitle) {
        // Example: in PRODUCT mode with TOPBAR_6, setTitleForMode("Base", "Item") shows "Item";
        // with TOPBAR_21, or with TOPBAR_6 in OVERVIEW mode, it shows "Base". If the chosen title
        // is null, setTitle hides the title.
        String vTitle = pTitle;
        if (mode == ToolbarMode.PRODUCT) {
            switch (type) {
                case TOPBAR_2:
                    // Fall through
                case TOPBAR_6:
                    // Fall through
                case TOPBAR_32_DUPLICATE_OF_TOPBAR_2:
                    vTitle = pProductTitle;
                    break;
            }
        }
        setTitle(vTitle);
    }

    /**
     * These one-line methods forward unchanged to setTitle, setHeartState, setTitleForMode,
     * setSubtitle, setItemCount and setCounts, so each behaves as its target does.
     */
    public void setBrandTitle(final String pTitle) { setTitle(pTitle); }
    public void setSingleTitle(final String pTitle) { setTitle(pTitle); }
    public void setLiked(final boolean isChecked) { setHeartState(isChecked); }
    public void setTitles(final String pTitle, final String pProductTitle) { setTitleForMode(pTitle, pProductTitle); }
    public void setTitleAndSubtitle(final String pTitle, final String pProductTitle) { setTitleForMode(pTitle, pProductTitle); }
    public void setBrand(final String pSubtitle) { setSubtitle(pSubtitle); }
    public void setBrandName(final String pSubtitle) { setSubtitle(pSubtitle); }
    /**
     * Writes the count into the subtitle through setItemCount; the wishlist badge is only changed
     * by setCounts.
     */
    public void setWishlistCount(final Integer pItemCount) { setItemCount(pItemCount); }
    /**
     * Both names pass the wishlist count first and the cart count second to setCounts.
     */
    public void updateBadgeCounts(final int pWishes, final int pCount) { setCounts(pWishes, pCount); }
    public void updateBadges(final int pWishes, final int pCount) { setCounts(pWishes, pCount); }

    /**
     * Sets the subtitle. Only has effect if the subtitle is used.
     * @param pSubtitle The subtitle (may be null)
     */
    public void setSubtitle(final String pSubtitle) {
        // Only acts while the subtitle is not GONE. applyTypefaces hides it in modes outside the
        // style's subtitle rule, so there this call does nothing; and once a null or blank value
        // hides it, later calls are ignored too, until setItemCount shows it again.
        if (subtitleView != null) {
            if (subtitleView.getVisibility() != View.GONE) {
                subtitleView.setText((pSubtitle == null) ? "" : pSubtitle);
                // Blank means empty after trim: "  " hides the subtitle, while " 3 " stays visible
                // with its spaces, because the untrimmed text is what setText writes.
                subtitleView.setVisibility(((pSubtitle == null) || pSubtitle.trim().isEmpty()) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Sets the number of items of the page, as subtitle.
     * @param pItemCount The number of items, or null to hide the subtitle
     */
    public void setItemCount(final Integer pItemCount) {
        // Unlike setSubtitle, this ignores the current visibility, so it can show a subtitle that
        // the mode rule had hidden. Example: 1 gives "1 " followed by the singular item string, 0
        // and 5 give the number followed by the plural string, and null clears and hides the
        // subtitle.
        if (subtitleView != null) {
            // Formatting with AppUtils.getLocale() makes %d follow that locale's digit rules.
            subtitleView.setText((pItemCount == null) ? "" :
                    String.format(AppUtils.getLocale(), "%d %s",
                            pItemCount,
                            AppUtils.getString((pItemCount == 1) ? R.string.item : R.string.items)));
            subtitleView.setVisibility((pItemCount == null) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Updates whichever badges the style looked up; for TOPBAR_7, which has only a wishlist badge,
     * pCount is ignored. A zero hides a badge and any other value is shown, with values above 99
     * written as 99. Example: setCounts(0, 150) hides the wishlist badge and shows 99 on the cart.
     */
    public void setCounts(final int pWishes, final int pCount) {
        // Wishes
        if (wishlistCountView != null) {
            if (pWishes == 0) {
                wishlistCountView.setVisibility(View.GONE);
            } else {
                // Values below 100, negatives included, are written as they are; only larger
                // values are replaced by 99.
                wishlistCountView.setText(String.valueOf((pWishes > 99) ? 99 : pWishes)); // Capped at 99
                wishlistCountView.setVisibility(View.VISIBLE);
            }
        }
        // Shopping cart
        if (cartCountView != null) {
            if (pCount == 0) {
                cartCountView.setVisibility(View.GONE);
            } else {
                cartCountView.setText(String.valueOf((pCount > 99) ? 99 : pCount)); // Capped at 99
                cartCountView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Last step of construction: per style it sets fonts on title, subtitle and badges, the
     * subtitle's visibility for the mode, the initial badge counts, the logo and the click
     * listeners. It reads the view fields, so it only works after the lookups in the constructor.
     * Calling it again replaces the click listeners, reloads the logo and resets the subtitle's
     * visibility to the mode rule.
     */
    public final void applyTypefaces(final Context pContext) {
        // Short local names for the three font weights used in the cases below.
        final FontManager.FontWeight FONT_WEIGHT_MEDIUM = FontManager.FontWeight.MEDIUM;
        final FontManager.FontWeight FONT_WEIGHT_REGULAR = FontManager.FontWeight.REGULAR;
        final FontManager.FontWeight FONT_WEIGHT_BOLD = FontManager.FontWeight.BOLD;
        switch (type) {
            case TOPBAR_1:
                // The lambdas call the listener only when clicked, so construction succeeds with a
                // null listener, but the first click then fails.
                menuButton.setOnClickListener(pV -> listener.onMenuClick());
                searchButton.setOnClickListener(pV -> listener.onSearchClick());
                break;
            case TOPBAR_2:
                // Titles get the bold weight, subtitles regular and badge counts medium, each
                // fetched from FontManager.getInstance() with the given context.
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                // TOPBAR_2 and TOPBAR_32 show the subtitle on overview, search-results and product
                // pages and hide it (GONE) elsewhere.
                subtitleView.setVisibility(((mode == ToolbarMode.OVERVIEW) || (mode == ToolbarMode.SEARCH_RESULTS) || (mode == ToolbarMode.PRODUCT)) ? View.VISIBLE : View.GONE);
                backButton.setOnClickListener(pV -> listener.onBackClick());
                searchButton.setOnClickListener(pV -> listener.onSearchClick());
                break;
            case TOPBAR_3:
                // loadLogo skips a null or blank url, so the layout's own logo stays when
                // AppSettings.getLogoUrl() yields one.
                loadLogo(AppSettings.getLogoUrl());
                backButton.setOnClickListener(pV -> listener.onBackClick());
                searchButton.setOnClickListener(pV -> listener.onSearchClick());
                break;
            case TOPBAR_4:
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                // Most title styles show the subtitle only on overview and search-results pages;
                // GONE elsewhere also makes later setSubtitle calls do nothing there.
                subtitleView.setVisibility(((mode == ToolbarMode.OVERVIEW) || (mode == ToolbarMode.SEARCH_RESULTS)) ? View.VISIBLE : View.GONE);
                backButton.setOnClickListener(pV -> listener.onBackClick());
                break;
            case TOPBAR_5:
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                subtitleView.setVisibility(((mode == ToolbarMode.OVERVIEW) || (mode == ToolbarMode.SEARCH_RESULTS)) ? View.VISIBLE : View.GONE);
                menuButton.setOnClickListener(pV -> listener.onMenuClick());
                searchButton.setOnClickListener(pV -> listener.onSearchClick());
                break;
            case TOPBAR_6:
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                // TOPBAR_6, TOPBAR_23 and TOPBAR_24 show the subtitle in every mode except
                // CATEGORY.
                subtitleView.setVisibility((mode != ToolbarMode.CATEGORY) ? View.VISIBLE : View.GONE);
                // On product pages the title, when it is an AutoResizeTextView, gets
                // setResize(false), and it is cut with an ellipsis at its end.
                if (mode == ToolbarMode.PRODUCT) { // Avoid resizing the title
                    if (titleView instanceof AutoResizeTextView) {
                        ((AutoResizeTextView)titleView).setResize(false);
                    }
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                }
                backButton.setOnClickListener(pV -> listener.onBackClick());
                searchButton.setOnClickListener(pV -> listener.onSearchClick());
                break;
            case TOPBAR_7:
                // TOPBAR_7 has no cart badge, so only the wishlist count becomes visible.
                setCounts(wishlistCount, cartCount);
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                wishlistCountView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_MEDIUM, pContext));
                subtitleView.setVisibility(((mode == ToolbarMode.OVERVIEW) || (mode == ToolbarMode.SEARCH_RESULTS)) ? View.VISIBLE : View.GONE);
                backButton.setOnClickListener(pV -> listener.onBackClick());
                wishlistButton.setOnClickListener(pV -> listener.onWishlistClick());
                break;
            case TOPBAR_8:
                loadLogo(AppSettings.getLogoUrl());
                // The initial counts come from the builder; setCounts hides a badge whose count is
                // 0.
                setCounts(wishlistCount, cartCount);
                wishlistCountView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_MEDIUM, pContext));
                cartCountView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_MEDIUM, pContext));
                menuButton.setOnClickListener(pV -> listener.onMenuClick());
                searchButton.setOnClickListener(pV -> listener.onSearchClick());
                wishlistButton.setOnClickListener(pV -> listener.onWishlistClick());
                cartButton.setOnClickListener(pV -> listener.onCartClick());
                break;
            case TOPBAR_9:
                setCounts(wishlistCount, cartCount);
                wishlistCountView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_MEDIUM, pContext));
                cartCountView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_MEDIUM, pContext));
                backButton.setOnClickListener(pV -> listener.onBackClick());
                wishlistButton.setOnClickListener(pV -> listener.onWishlistClick());
                cartButton.setOnClickListener(pV -> listener.onCartClick());
                break;
            case TOPBAR_10:
                loadLogo(AppSettings.getLogoUrl());
                menuButton.setOnClickListener(pV -> listener.onMenuClick());
                searchButton.setOnClickListener(pV -> listener.onSearchClick());
                break;
            case TOPBAR_11:
                loadLogo(AppSettings.getLogoUrl());
                break;
            case TOPBAR_12:
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                subtitleView.setVisibility(((mode == ToolbarMode.OVERVIEW) || (mode == ToolbarMode.SEARCH_RESULTS)) ? View.VISIBLE : View.GONE);
                backButton.setOnClickListener(pV -> listener.onBackClick());
                break;
            case TOPBAR_13:
                backButton.setOnClickListener(pV -> listener.onBackClick());
                break;
            // TOPBAR_14 has no title; it shows badges and a back button only.
            case TOPBAR_14:
                setCounts(wishlistCount, cartCount);
                wishlistCountView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_MEDIUM, pContext));
                cartCountView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_MEDIUM, pContext));
                backButton.setOnClickListener(pV -> listener.onBackClick());
                wishlistButton.setOnClickListener(pV -> listener.onWishlistClick());
                cartButton.setOnClickListener(pV -> listener.onCartClick());
                break;
            case TOPBAR_15:
                setCounts(wishlistCount, cartCount);
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                wishlistCountView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_MEDIUM, pContext));
                cartCountView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_MEDIUM, pContext));
                subtitleView.setVisibility(((mode == ToolbarMode.OVERVIEW) || (mode == ToolbarMode.SEARCH_RESULTS)) ? View.VISIBLE : View.GONE);
                backButton.setOnClickListener(pV -> listener.onBackClick());
                wishlistButton.setOnClickListener(pV -> listener.onWishlistClick());
                cartButton.setOnClickListener(pV -> listener.onCartClick());
                break;
            case TOPBAR_16:
                loadLogo(AppSettings.getLogoUrl());
                setCounts(wishlistCount, cartCount);
                wishlistCountView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_MEDIUM, pContext));
                cartCountView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_MEDIUM, pContext));
                backButton.setOnClickListener(pV -> listener.onBackClick());
                wishlistButton.setOnClickListener(pV -> listener.onWishlistClick());
                cartButton.setOnClickListener(pV -> listener.onCartClick());
                break;
            case TOPBAR_17:
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                subtitleView.setVisibility(((mode == ToolbarMode.OVERVIEW) || (mode == ToolbarMode.SEARCH_RESULTS)) ? View.VISIBLE : View.GONE);
                backButton.setOnClickListener(pV -> listener.onBackClick());
                break;
            case TOPBAR_18:
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                subtitleView.setVisibility(((mode == ToolbarMode.OVERVIEW) || (mode == ToolbarMode.SEARCH_RESULTS)) ? View.VISIBLE : View.GONE);
                // INVISIBLE rather than GONE keeps the heart's space in the layout while it is
                // hidden; it is shown and clickable only on product pages with a heart listener.
                heartButton.setVisibility((mode == ToolbarMode.PRODUCT) && (heartListener != null) ? View.VISIBLE : View.INVISIBLE);
                backButton.setOnClickListener(pV -> listener.onBackClick());
                if ((mode == ToolbarMode.PRODUCT) && (heartListener != null)) {
                    // Bound under the same condition as the visibility above, so a hidden heart
                    // never has a click listener from this method.
                    heartButton.setOnClickListener(pV -> heartListener.onHeartClick());
                }
                break;
            case TOPBAR_19:
                setCounts(wishlistCount, cartCount);
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                wishlistCountView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_MEDIUM, pContext));
                cartCountView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_MEDIUM, pContext));
                subtitleView.setVisibility(((mode == ToolbarMode.OVERVIEW) || (mode == ToolbarMode.SEARCH_RESULTS)) ? View.VISIBLE : View.GONE);
                backButton.setOnClickListener(pV -> listener.onBackClick());
                wishlistButton.setOnClickListener(pV -> listener.onWishlistClick());
                cartButton.setOnClickListener(pV -> listener.onCartClick());
                break;
            case TOPBAR_20:
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                subtitleView.setVisibility(((mode == ToolbarMode.OVERVIEW) || (mode == ToolbarMode.SEARCH_RESULTS)) ? View.VISIBLE : View.GONE);
                backButton.setOnClickListener(pV -> listener.onBackClick());
                break;
            case TOPBAR_21:
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                subtitleView.setVisibility(((mode == ToolbarMode.OVERVIEW) || (mode == ToolbarMode.SEARCH_RESULTS)) ? View.VISIBLE : View.GONE);
                backButton.setOnClickListener(pV -> listener.onBackClick());
                searchButton.setOnClickListener(pV -> listener.onSearchClick());
                break;
            case TOPBAR_22:
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                subtitleView.setVisibility(((mode == ToolbarMode.OVERVIEW) || (mode == ToolbarMode.SEARCH_RESULTS)) ? View.VISIBLE : View.GONE);
                backButton.setOnClickListener(pV -> listener.onBackClick());
                break;
            case TOPBAR_23:
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                subtitleView.setVisibility((mode != ToolbarMode.CATEGORY) ? View.VISIBLE : View.GONE);
                backButton.setOnClickListener(pV -> listener.onBackClick());
                break;
            case TOPBAR_24:
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                subtitleView.setVisibility((mode != ToolbarMode.CATEGORY) ? View.VISIBLE : View.GONE);
                backButton.setOnClickListener(pV -> listener.onBackClick());
                searchButton.setOnClickListener(pV -> listener.onSearchClick());
                break;
            case TOPBAR_25:
                loadLogo(AppSettings.getLogoUrl());
                menuButton.setOnClickListener(pV -> listener.onMenuClick());
                break;
            case TOPBAR_26:
                backButton.setOnClickListener(pV -> listener.onBackClick());
                searchButton.setOnClickListener(pV -> listener.onSearchClick());
                break;
            case TOPBAR_27:
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                subtitleView.setVisibility(((mode == ToolbarMode.OVERVIEW) || (mode == ToolbarMode.SEARCH_RESULTS)) ? View.VISIBLE : View.GONE);
                // Same rule as the TOPBAR_18 heart: INVISIBLE keeps the space, and the share
                // button is shown and bound only on product pages with a share listener.
                shareButton.setVisibility((mode == ToolbarMode.PRODUCT) && (longClickListener != null) ? View.VISIBLE : View.INVISIBLE);
                backButton.setOnClickListener(pV -> listener.onBackClick());
                if ((mode == ToolbarMode.PRODUCT) && (longClickListener != null)) {
                    shareButton.setOnClickListener(pV -> longClickListener.onShareClick());
                }
                break;
            case TOPBAR_28_DUPLICATE_OF_TOPBAR_21:
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                subtitleView.setVisibility(((mode == ToolbarMode.OVERVIEW) || (mode == ToolbarMode.SEARCH_RESULTS)) ? View.VISIBLE : View.GONE);
                backButton.setOnClickListener(pV -> listener.onBackClick());
                searchButton.setOnClickListener(pV -> listener.onSearchClick());
                break;
            // TOPBAR_29 also gets its home-page top padding in the constructor, not here.
            case TOPBAR_29:
                loadLogo(AppSettings.getLogoUrl());
                menuButton.setOnClickListener(pV -> listener.onMenuClick());
                searchButton.setOnClickListener(pV -> listener.onSearchClick());
                break;
            case TOPBAR_30:
                loadLogo(AppSettings.getLogoUrl());
                // The envelope appears only on the home page with a host; otherwise GONE removes
                // its space.
                envelopeButton.setVisibility((mode == ToolbarMode.HOME) && (host != null) ? View.VISIBLE : View.GONE);
                menuButton.setOnClickListener(pV -> listener.onMenuClick());
                if ((mode == ToolbarMode.HOME) && (host != null)) {
                    // The method reference fits View.OnClickListener; the handler casts the host
                    // to HomeFragment and opens a page through its navigator.
                    envelopeButton.setOnClickListener(this::onInboxClick);
                }
                searchButton.setOnClickListener(pV -> listener.onSearchClick());
                break;
            case TOPBAR_31:
                loadLogo(AppSettings.getLogoUrl());
                // TOPBAR_31 has no search button; apart from that and the envelope handler it
                // matches TOPBAR_30.
                envelopeButton.setVisibility((mode == ToolbarMode.HOME) && (host != null) ? View.VISIBLE : View.GONE);
                menuButton.setOnClickListener(pV -> listener.onMenuClick());
                if ((mode == ToolbarMode.HOME) && (host != null)) {
                    envelopeButton.setOnClickListener(this::onAltInboxClick);
                }
                break;
            case TOPBAR_32_DUPLICATE_OF_TOPBAR_2:
                titleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_BOLD, pContext));
                subtitleView.setTypeface(FontManager.getInstance().getTypeface(FONT_WEIGHT_REGULAR, pContext));
                subtitleView.setVisibility(((mode == ToolbarMode.OVERVIEW) || (mode == ToolbarMode.SEARCH_RESULTS) || (mode == ToolbarMode.PRODUCT)) ? View.VISIBLE : View.GONE);
                backButton.setOnClickListener(pV -> listener.onBackClick());
                searchButton.setOnClickListener(pV -> listener.onSearchClick());
                break;
            // Unlisted styles get no fonts, counts, logo or listeners.
            default:
                break;
        }
    }

    /**
     * Opens the message inbox page.
     * @param pView Ignored
     */
    public void onAltInboxClick(final View pView) {
        ((HomeFragment)host).navigator.openPage(AppSettings.getPageIdMessages2());
    }

    /**
     * Opens the message inbox page.
     * @param pView Ignored
     */
    public void onInboxClick(final View pView) {
        ((HomeFragment)host).navigator.openPage(AppSettings.getPageIdMessages2());
    }

}
