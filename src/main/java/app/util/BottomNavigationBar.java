/*
 * Builds a row of tappable tab items inside a given container and reports taps to a listener.
 * Callers fill a Builder's public fields and pass it to the constructor. The constructor inflates
 * the bar, picks the tab set from the style, and inflates one item per tab. It then sets each
 * item's icon and tint, and finally its title, fonts, title visibility and click handler. The
 * items map from tab to views is the shared state: the constructor fills it, and setBadgeCount
 * later looks tabs up in it, so a tab outside the chosen set is silently skipped.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import shop.model.AppConfig;
import app.font.FontManager;

import nl.galnenia.galnenia.R;
import nl.galnenia.galnenia.app.widget.apptonize.ApptonizeBottomBar;

/**
 * Holds the views built for one style. All wiring happens in the constructor and the style and
 * listener fields are final, so a different style or listener needs a new instance.
 */
public class BottomNavigationBar {

    /**
     * Parent that receives the inflated bar; it is used only once, when the constructor adds the
     * root to it.
     */
    public final ViewGroup container;
    public final LayoutInflater inflater;
    public final Context context;
    public final AppConfig.NavigationConfig.TabBarStyle style;
    /**
     * Every item's click handler calls this with that item's tab at tap time, so it must be
     * non-null before the first tap or the tap throws.
     */
    public final OnTabSelectedListener listener;

    /**
     * Holds one entry per tab in the chosen set. As a HashMap its iteration order is not the
     * on-screen order, which comes from the tabs list instead.
     */
    public HashMap<Tab, ItemViews> items;

    /**
     * Copies the builder's fields once, so reassigning them afterwards has no effect on this bar.
     */
    public BottomNavigationBar(Builder builder) {
        container = builder.container;
        inflater = builder.inflater;
        context = builder.context;
        style = builder.style;
        listener = builder.listener;

        items = new HashMap<>();

        // Inflated with a null parent, so it is attached to the container explicitly below. The
        // cast requires the layout's root element to be an ApptonizeBottomBar, otherwise a
        // ClassCastException is thrown here.
        ApptonizeBottomBar root = (ApptonizeBottomBar) inflater.inflate(R.layout.layout_bottom_navigation_bar, null);

        if (root != null) {
            container.addView(root);
        }

        // Tabs in display order; items are appended to the bar in exactly this order.
        ArrayList<Tab> tabs = new ArrayList<>();

        // The set of tabs is chosen by the position of the style in its enum
        switch (style.ordinal()) {
            // Because ordinals are used, inserting or reordering constants in TabBarStyle changes
            // which tab set a style gets. Ordinal 0 yields four tabs with no middle slot: HOME,
            // WISHLIST, SHOPPING_CART, PROFILE.
            case 0:
                tabs.addAll(Arrays.asList(new Tab[] { Tab.HOME, Tab.WISHLIST, Tab.SHOPPING_CART, Tab.PROFILE }));
                break;
            // Ordinals 1 and 2 share one five-tab set with SEARCH in the middle slot.
            case 1:
            case 2:
                tabs.addAll(Arrays.asList(new Tab[] { Tab.HOME, Tab.WISHLIST, Tab.SEARCH, Tab.SHOPPING_CART, Tab.PROFILE }));
                break;
            // Ordinal 3 is the only set that starts with MENU instead of HOME and has no PROFILE.
            case 3:
                tabs.addAll(Arrays.asList(new Tab[] { Tab.MENU, Tab.WISHLIST, Tab.SEARCH, Tab.WHATSAPP, Tab.SHOPPING_CART }));
                break;
            // Ordinal 5 keeps the usual five-tab frame but puts CHAT in the middle slot.
            case 5:
                tabs.addAll(Arrays.asList(new Tab[] { Tab.HOME, Tab.WISHLIST, Tab.CHAT, Tab.SHOPPING_CART, Tab.PROFILE }));
                break;
            // Ordinals 6 and 7 share the five-tab frame with WHATSAPP in the middle slot.
            case 6:
            case 7:
                tabs.addAll(Arrays.asList(new Tab[] { Tab.HOME, Tab.WISHLIST, Tab.WHATSAPP, Tab.SHOPPING_CART, Tab.PROFILE }));
                break;
            // Ordinal 4 and any ordinal above 7 leave the list empty. No items are inflated, the
            // map stays empty, and setBadgeCount then ignores every tab.
            default:
                break;
        }

        // Each tab gets its own freshly inflated item. A tab appears at most once in every list
        // above, so no map entry is overwritten.
        for (Tab tab : tabs) {
            FrameLayout item = (FrameLayout) inflater.inflate(R.layout.item_bottom_navigation_bar, null);
            // The three child views are found by id inside this item only, so ids repeated across
            // items do not clash.
            ImageView icon = item.findViewById(R.id.bottom_navigation_icon);
            TextView badge = item.findViewById(R.id.bottom_navigation_badge);
            TextView title = item.findViewById(R.id.bottom_navigation_title);

            items.put(tab, new ItemViews(item, icon, badge, title));

            // Params are passed explicitly because the item was inflated without a parent, so its
            // root layout params from the XML were not applied. Weight 1 on every item gives each
            // an equal share under LinearLayout weighting; for example, five tabs each take one
            // fifth.
            root.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        // Second pass sets icons. Each entry's views are independent, so the map's unordered
        // iteration does not matter.
        for (Map.Entry<Tab, ItemViews> entry : items.entrySet()) {
            Tab tab = entry.getKey();
            ItemViews views = entry.getValue();

            // NONE never appears in a tab list, so the switch has no case or default for it.
            switch (tab) {
                case MENU:
                    // MENU, HOME, WISHLIST, SEARCH and SHOPPING_CART each take a single icon from
                    // FilterUtils. CHAT, WHATSAPP and PROFILE instead choose from a list of
                    // drawables.
                    views.icon.setImageResource(FilterUtils.getMenuIcon());
                    // Every case applies the same tint from AppSettings, so all icons in the bar
                    // share one color.
                    views.icon.setColorFilter(AppSettings.getIconColor(context));
                    break;
                case HOME:
                    views.icon.setImageResource(FilterUtils.getHomeIcon());
                    views.icon.setColorFilter(AppSettings.getIconColor(context));
                    break;
                case WISHLIST:
                    views.icon.setImageResource(FilterUtils.getWishlistIcon());
                    views.icon.setColorFilter(AppSettings.getIconColor(context));
                    break;
                case SEARCH:
                    views.icon.setImageResource(FilterUtils.getSearchIcon());
                    views.icon.setColorFilter(AppSettings.getIconColor(context));
                    break;
                case CHAT:
                    // FilterUtils.pickIcon gets the whole chat list plus the icon style from
                    // AppSettings and returns the resource to show. The CHAT, WHATSAPP and PROFILE
                    // lists each hold forty-one entries, and all three receive the same style
                    // value.
                    views.icon.setImageResource(FilterUtils.pickIcon(
                            Arrays.asList(
                                    R.drawable.ic_chat1,
                                    R.drawable.ic_chat2,
                                    R.drawable.ic_chat3,
                                    R.drawable.ic_chat4,
                                    R.drawable.ic_chat5,
                                    R.drawable.ic_chat6,
                                    R.drawable.ic_chat7,
                                    R.drawable.ic_chat8,
                                    R.drawable.ic_chat9,
                                    R.drawable.ic_chat10,
                                    R.drawable.ic_chat11,
                                    R.drawable.ic_chat12,
                                    R.drawable.ic_chat13,
                                    R.drawable.ic_chat14,
                                    R.drawable.ic_chat15,
                                    R.drawable.ic_chat16,
                                    R.drawable.ic_chat17,
                                    R.drawable.ic_chat18,
                                    R.drawable.ic_chat19,
                                    R.drawable.ic_chat20,
                                    R.drawable.ic_chat21,
                                    R.drawable.ic_chat22,
                                    R.drawable.ic_chat23,
                                    R.drawable.ic_chat24,
                                    R.drawable.ic_chat25,
                                    R.drawable.ic_chat26,
                                    R.drawable.ic_chat27,
                                    R.drawable.ic_chat28,
                                    R.drawable.ic_chat29,
                                    R.drawable.ic_chat30,
                                    R.drawable.ic_chat31,
                                    R.drawable.ic_chat32,
                                    R.drawable.ic_chat33,
                                    R.drawable.ic_chat34,
                                    R.drawable.ic_chat35,
                                    R.drawable.ic_chat36,
                                    R.drawable.ic_chat37,
                                    R.drawable.ic_chat38,
                                    R.drawable.ic_chat39,
                                    R.drawable.ic_chat40,
                                    R.drawable.ic_chat41
                            ),
                            AppSettings.getIconStyle()
                    ));
                    // The tint is applied to whatever drawable pickIcon chose, so every variant in
                    // the list is tinted the same color.
                    views.icon.setColorFilter(AppSettings.getIconColor(context));
                    break;
                case WHATSAPP:
                    // Same selection as CHAT, using the WhatsApp drawable list and the same icon
                    // style.
                    views.icon.setImageResource(FilterUtils.pickIcon(
                            Arrays.asList(
                                    R.drawable.ic_whatsapp1,
                                    R.drawable.ic_whatsapp2,
                                    R.drawable.ic_whatsapp3,
                                    R.drawable.ic_whatsapp4,
                                    R.drawable.ic_whatsapp5,
                                    R.drawable.ic_whatsapp6,
                                    R.drawable.ic_whatsapp7,
                                    R.drawable.ic_whatsapp8,
                                    R.drawable.ic_whatsapp9,
                                    R.drawable.ic_whatsapp10,
                                    R.drawable.ic_whatsapp11,
                                    R.drawable.ic_whatsapp12,
                                    R.drawable.ic_whatsapp13,
                                    R.drawable.ic_whatsapp14,
                                    R.drawable.ic_whatsapp15,
                                    R.drawable.ic_whatsapp16,
                                    R.drawable.ic_whatsapp17,
                                    R.drawable.ic_whatsapp18,
                                    R.drawable.ic_whatsapp19,
                                    R.drawable.ic_whatsapp20,
                                    R.drawable.ic_whatsapp21,
                                    R.drawable.ic_whatsapp22,
                                    R.drawable.ic_whatsapp23,
                                    R.drawable.ic_whatsapp24,
                                    R.drawable.ic_whatsapp25,
                                    R.drawable.ic_whatsapp26,
                                    R.drawable.ic_whatsapp27,
                                    R.drawable.ic_whatsapp28,
                                    R.drawable.ic_whatsapp29,
                                    R.drawable.ic_whatsapp30,
                                    R.drawable.ic_whatsapp31,
                                    R.drawable.ic_whatsapp32,
                                    R.drawable.ic_whatsapp33,
                                    R.drawable.ic_whatsapp34,
                                    R.drawable.ic_whatsapp35,
                                    R.drawable.ic_whatsapp36,
                                    R.drawable.ic_whatsapp37,
                                    R.drawable.ic_whatsapp38,
                                    R.drawable.ic_whatsapp39,
                                    R.drawable.ic_whatsapp40,
                                    R.drawable.ic_whatsapp41
                            ),
                            AppSettings.getIconStyle()
                    ));
                    views.icon.setColorFilter(AppSettings.getIconColor(context));
                    break;
                case SHOPPING_CART:
                    views.icon.setImageResource(FilterUtils.getShoppingCartIcon());
                    views.icon.setColorFilter(AppSettings.getIconColor(context));
                    break;
                case PROFILE:
                    // Same selection again, with the profile drawable list.
                    views.icon.setImageResource(FilterUtils.pickIcon(
                            Arrays.asList(
                                    R.drawable.ic_profile1,
                                    R.drawable.ic_profile2,
                                    R.drawable.ic_profile3,
                                    R.drawable.ic_profile4,
                                    R.drawable.ic_profile5,
                                    R.drawable.ic_profile6,
                                    R.drawable.ic_profile7,
                                    R.drawable.ic_profile8,
                                    R.drawable.ic_profile9,
                                    R.drawable.ic_profile10,
                                    R.drawable.ic_profile11,
                                    R.drawable.ic_profile12,
                                    R.drawable.ic_profile13,
                                    R.drawable.ic_profile14,
                                    R.drawable.ic_profile15,
                                    R.drawable.ic_profile16,
                                    R.drawable.ic_profile17,
                                    R.drawable.ic_profile18,
                                    R.drawable.ic_profile19,
                                    R.drawable.ic_profile20,
                                    R.drawable.ic_profile21,
                                    R.drawable.ic_profile22,
                                    R.drawable.ic_profile23,
                                    R.drawable.ic_profile24,
                                    R.drawable.ic_profile25,
                                    R.drawable.ic_profile26,
                                    R.drawable.ic_profile27,
                                    R.drawable.ic_profile28,
                                    R.drawable.ic_profile29,
                                    R.drawable.ic_profile30,
                                    R.drawable.ic_profile31,
                                    R.drawable.ic_profile32,
                                    R.drawable.ic_profile33,
                                    R.drawable.ic_profile34,
                                    R.drawable.ic_profile35,
                                    R.drawable.ic_profile36,
                                    R.drawable.ic_profile37,
                                    R.drawable.ic_profile38,
                                    R.drawable.ic_profile39,
                                    R.drawable.ic_profile40,
                                    R.drawable.ic_profile41
                            ),
                            AppSettings.getIconStyle()
                    ));
                    views.icon.setColorFilter(AppSettings.getIconColor(context));
                    break;
            }
        }

        // Used only to name the REGULAR weight that every badge and title typeface below is taken
        // with.
        FontManager.FontWeight fontWeight = null;
        // Third pass sets each item's title text, fonts, title visibility and click handler. Like
        // the icon pass, it visits entries in map order, which does not affect the result.
        for (Map.Entry<Tab, ItemViews> entry : items.entrySet()) {
            Tab tab = entry.getKey();
            ItemViews views = entry.getValue();

            switch (tab) {
                case MENU:
                    views.title.setText(AppUtils.getString(R.string.bottom_bar_menu));
                    // The badge gets the same regular typeface as the title here, although its
                    // text is only filled in later by setBadgeCount.
                    views.badge.setTypeface(FontManager.getInstance().getTypeface(fontWeight.REGULAR, context));
                    views.title.setTypeface(FontManager.getInstance().getTypeface(fontWeight.REGULAR, context));
                    // Titles show only for TABBAR_3, TABBAR_4 and TABBAR_8. Every other style
                    // hides them with GONE, so they take no layout space.
                    views.title.setVisibility((style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_3) || (style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_4) || (style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_8) ? View.VISIBLE : View.GONE);
                    // Each handler passes a fixed tab constant rather than reading the loop
                    // variable, and looks up the listener field only when the tap happens.
                    views.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onTabSelected(Tab.MENU);
                        }
                    });

                    break;
                case HOME:
                    views.title.setText(AppUtils.getString(R.string.bottom_bar_home));
                    views.badge.setTypeface(FontManager.getInstance().getTypeface(fontWeight.REGULAR, context));
                    views.title.setTypeface(FontManager.getInstance().getTypeface(fontWeight.REGULAR, context));
                    views.title.setVisibility((style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_3) || (style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_4) || (style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_8) ? View.VISIBLE : View.GONE);
                    views.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onTabSelected(Tab.HOME);
                        }
                    });

                    break;
                case WISHLIST:
                    views.title.setText(AppUtils.getString(R.string.bottom_bar_wishlist));
                    views.badge.setTypeface(FontManager.getInstance().getTypeface(fontWeight.REGULAR, context));
                    views.title.setTypeface(FontManager.getInstance().getTypeface(fontWeight.REGULAR, context));
                    views.title.setVisibility((style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_3) || (style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_4) || (style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_8) ? View.VISIBLE : View.GONE);
                    views.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onTabSelected(Tab.WISHLIST);
                        }
                    });

                    break;
                case SEARCH:
                    views.title.setText(AppUtils.getString(R.string.bottom_bar_search));
                    views.badge.setTypeface(FontManager.getInstance().getTypeface(fontWeight.REGULAR, context));
                    views.title.setTypeface(FontManager.getInstance().getTypeface(fontWeight.REGULAR, context));
                    views.title.setVisibility((style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_3) || (style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_4) || (style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_8) ? View.VISIBLE : View.GONE);
                    views.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onTabSelected(Tab.SEARCH);
                        }
                    });

                    break;
                case CHAT:
                    views.title.setText(AppUtils.getString(R.string.bottom_bar_chat));
                    views.badge.setTypeface(FontManager.getInstance().getTypeface(fontWeight.REGULAR, context));
                    views.title.setTypeface(FontManager.getInstance().getTypeface(fontWeight.REGULAR, context));
                    views.title.setVisibility((style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_3) || (style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_4) || (style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_8) ? View.VISIBLE : View.GONE);
                    views.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onTabSelected(Tab.CHAT);
                        }
                    });

                    break;
                case WHATSAPP:
                    // WHATSAPP shows the same chat title string as CHAT; only its icon list and
                    // reported tab differ.
                    views.title.setText(AppUtils.getString(R.string.bottom_bar_chat));
                    views.badge.setTypeface(FontManager.getInstance().getTypeface(fontWeight.REGULAR, context));
                    views.title.setTypeface(FontManager.getInstance().getTypeface(fontWeight.REGULAR, context));
                    views.title.setVisibility((style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_3) || (style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_4) || (style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_8) ? View.VISIBLE : View.GONE);
                    views.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onTabSelected(Tab.WHATSAPP);
                        }
                    });

                    break;
                case SHOPPING_CART:
                    views.title.setText(AppUtils.getString(R.string.bottom_bar_shopping_cart));
                    views.badge.setTypeface(FontManager.getInstance().getTypeface(fontWeight.REGULAR, context));
                    views.title.setTypeface(FontManager.getInstance().getTypeface(fontWeight.REGULAR, context));
                    views.title.setVisibility((style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_3) || (style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_4) || (style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_8) ? View.VISIBLE : View.GONE);
                    views.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onTabSelected(Tab.SHOPPING_CART);
                        }
                    });

                    break;
                case PROFILE:
                    views.title.setText(AppUtils.getString(R.string.bottom_bar_profile));
                    views.badge.setTypeface(FontManager.getInstance().getTypeface(fontWeight.REGULAR, context));
                    views.title.setTypeface(FontManager.getInstance().getTypeface(fontWeight.REGULAR, context));
                    views.title.setVisibility((style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_3) || (style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_4) || (style == AppConfig.NavigationConfig.TabBarStyle.TABBAR_8) ? View.VISIBLE : View.GONE);
                    views.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onTabSelected(Tab.PROFILE);
                        }
                    });

                    break;
            }
        }
    }

    /**
     * Changes only the badge of a tab present in this bar. Tabs outside the chosen set, and NONE,
     * have no map entry and are ignored. As with any view update on Android, call it on the thread
     * that owns these views.
     */
    public void setBadgeCount(Tab tab, int count) {
        ItemViews views = items.get(tab);

        if ((views != null) && (views.badge != null)) {
            // Zero hides the badge; any other value shows it, so a negative count is displayed as
            // its number.
            if (count == 0) {
                views.badge.setVisibility(View.GONE);
            } else {
                // Counts above 99 are capped: 150 shows as 99, while 42 shows as 42. The text is
                // set before the badge is made visible, so the badge never briefly shows an old
                // count.
                views.badge.setText(String.valueOf(count > 99 ? 99 : count));
                views.badge.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Plain holder with no build method: set its public fields, then pass it to the
     * BottomNavigationBar constructor. Fields left at null are copied as null.
     */
    public static final class Builder {

        public ViewGroup container = null;
        public LayoutInflater inflater = null;
        public Context context = null;
        /**
         * With no style set, the bar gets whatever tab set the ordinal of TABBAR_1 selects, and
         * titles stay hidden since TABBAR_1 is not one of the styles that show them.
         */
        public AppConfig.NavigationConfig.TabBarStyle style = AppConfig.NavigationConfig.TabBarStyle.TABBAR_1;
        public OnTabSelectedListener listener = null;
    }

    /**
     * NONE is never placed in a tab list, so no item, icon or click handler is made for it, and
     * listeners never receive it from this class.
     */
    public enum Tab {
        MENU,
        HOME,
        WISHLIST,
        SEARCH,
        CHAT,
        WHATSAPP,
        SHOPPING_CART,
        PROFILE,
        NONE
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing bar. It groups
     * the four views of one item.
     */
    public class ItemViews {

        /**
         * The whole item container; the click handler is set on it, so taps anywhere in the item
         * select the tab.
         */
        public FrameLayout root;
        public ImageView icon;
        /**
         * If the item layout has no view with the badge id, findViewById leaves this null;
         * setBadgeCount checks for that before using it.
         */
        public TextView badge;
        public TextView title;

        /**
         * Stores the views exactly as found, without checking any of them.
         */
        public ItemViews(FrameLayout root, ImageView icon, TextView badge, TextView title) {
            this.root = root;
            this.icon = icon;
            this.badge = badge;
            this.title = title;
        }
    }

    /**
     * Receives the tapped tab on every tap, including repeated taps on the same tab, since the
     * handlers do not track which tab is selected.
     */
    public interface OnTabSelectedListener {

        void onTabSelected(Tab tab);
    }
}
