/*
 * Builds one of several search bar variants inside a caller-supplied parent, driven by a
 * SearchBarBuilder whose public fields the caller fills in first. The constructor makes four
 * passes keyed on the search type. It inflates and attaches a layout, then looks up its child
 * views by ids specific to that variant. It then applies icons and background colours, and finally
 * sets the title text, the typeface and, for SEARCH_12, the sort and filter buttons. The views it
 * finds stay in public fields for the caller; with SEARCH_1, the builder default, nothing is
 * inflated and every view field stays null.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import shop.model.AppConfig.ColorResolver;
import app.font.FontManager;

import nl.galnenia.galnenia.R;

public class SearchBarHolder {

    /**
     * Copied from the builder once in the constructor, so reassigning builder fields afterwards
     * does not change this holder.
     */
    public final ViewGroup parent;
    public final LayoutInflater inflater;
    public final Context context;
    public final ColorResolver.SearchType searchType;

    /**
     * Only read for SEARCH_12; a null mode behaves like HOME because both are only compared
     * against OVERVIEW.
     */
    public final PageMode pageMode;
    /**
     * The search listener is called from the bar's click handler with no null check, so it must be
     * set for every inflated type; the sort and filter listeners may be null and matter only for
     * SEARCH_12.
     */
    public final OnSearchClickListener onSearchClickListener;
    public final OnSortClickListener onSortClickListener;
    public final OnFilterClickListener onFilterClickListener;

    /**
     * Filled by the lookup pass; any field the chosen type does not look up stays null, e.g.
     * sortIcon and filterIcon are set only for SEARCH_12.
     */
    public RelativeLayout container;
    public ImageView icon;
    public TextView title;
    public ImageView sortIcon;
    public ImageView filterIcon;

    /**
     * Only OVERVIEW changes behaviour: with SEARCH_12 it allows the sort and filter icons to
     * appear.
     */
    public enum PageMode {
        HOME,
        OVERVIEW,
    }

    /**
     * Single-method callbacks that the bar's click handlers forward to.
     */
    public interface OnSearchClickListener {
        void onSearchClick();
    }

    public interface OnSortClickListener {
        void onSortClick();
    }

    public interface OnFilterClickListener {
        void onFilterClick();
    }

    /**
     * Inflates and attaches views, so it has to run on the thread that owns the parent's view
     * hierarchy, as Android requires for view changes.
     */
    public SearchBarHolder(SearchBarBuilder builder) {
        parent = builder.parent;
        inflater = builder.inflater;
        context = builder.context;
        searchType = builder.searchType;

        pageMode = builder.pageMode;
        onSearchClickListener = builder.onSearchClickListener;
        onSortClickListener = builder.onSortClickListener;
        onFilterClickListener = builder.onFilterClickListener;

        // SEARCH_1 leaves the parent untouched
        if (searchType != ColorResolver.SearchType.SEARCH_1) {
            // Inflating with a null root means the layout root's own layout params are not
            // applied, and addView gives it default params; each cast requires that layout's root
            // to be a RelativeLayout.
            RelativeLayout inflatedView = null;
            switch (searchType) {
                // Cannot be reached because the enclosing check already excludes SEARCH_1.
                case SEARCH_1:
                    break;
                case SEARCH_3:
                    inflatedView = (RelativeLayout) inflater.inflate(R.layout.item_searchbar_1, null);
                    break;
                case SEARCH_4:
                    inflatedView = (RelativeLayout) inflater.inflate(R.layout.item_searchbar_2, null);
                    break;
                case SEARCH_5_DUPLICATE_OF_SEARCH_3:
                    // SEARCH_5_DUPLICATE_OF_SEARCH_3 reuses the same layout as SEARCH_3, and the
                    // lookups below share the _1 ids for both.
                    inflatedView = (RelativeLayout) inflater.inflate(R.layout.item_searchbar_1, null);
                    break;
                case SEARCH_6:
                    inflatedView = (RelativeLayout) inflater.inflate(R.layout.item_searchbar_3, null);
                    break;
                case SEARCH_7:
                    inflatedView = (RelativeLayout) inflater.inflate(R.layout.item_searchbar_4, null);
                    break;
                case SEARCH_8:
                    inflatedView = (RelativeLayout) inflater.inflate(R.layout.item_searchbar_5, null);
                    break;
                case SEARCH_9:
                    inflatedView = (RelativeLayout) inflater.inflate(R.layout.item_searchbar_6, null);
                    break;
                case SEARCH_12:
                    inflatedView = (RelativeLayout) inflater.inflate(R.layout.item_searchbar_7, null);
                    break;
                case SEARCH_13:
                    inflatedView = (RelativeLayout) inflater.inflate(R.layout.item_searchbar_8, null);
                    break;
            }
            // A type with no case above leaves inflatedView null, so nothing is attached and the
            // later passes, which have no case for it either, do nothing.
            if (inflatedView != null) {
                // The whole bar is the tap target, so a tap anywhere on it, title included, goes
                // to the search listener.
                inflatedView.setOnClickListener((v) -> onSearchClickListener.onSearchClick());
                parent.addView(inflatedView);
            }

            // Lookups search the entire parent rather than just the new view, so if the parent
            // already contains a view with the same id, the first match in the tree is returned.
            switch (searchType) {
                case SEARCH_3:
                case SEARCH_5_DUPLICATE_OF_SEARCH_3:
                    container = parent.findViewById(R.id.search_container_1);
                    icon = parent.findViewById(R.id.search_bar_icon_1);
                    title = parent.findViewById(R.id.search_bar_title_1);
                    break;
                case SEARCH_4:
                    container = parent.findViewById(R.id.search_container_2);
                    title = parent.findViewById(R.id.search_bar_title_2);
                    icon = parent.findViewById(R.id.search_bar_icon_2);
                    break;
                case SEARCH_6:
                    container = parent.findViewById(R.id.search_container_3);
                    icon = parent.findViewById(R.id.search_bar_icon_3);
                    title = parent.findViewById(R.id.search_bar_title_3);
                    break;
                // SEARCH_7 looks up no icon, so icon stays null here; the styling step below must
                // not touch icon for this type.
                case SEARCH_7:
                    container = parent.findViewById(R.id.search_container_4);
                    parent.findViewById(R.id.search_bar_line_4);
                    title = parent.findViewById(R.id.search_bar_title_4);
                    break;
                case SEARCH_8:
                    container = parent.findViewById(R.id.search_container_5);
                    title = parent.findViewById(R.id.search_bar_title_5);
                    icon = parent.findViewById(R.id.search_bar_icon_5);
                    break;
                // SEARCH_9 looks up no title, so title stays null here; the text step below has an
                // empty case for it.
                case SEARCH_9:
                    container = parent.findViewById(R.id.search_container_6);
                    icon = parent.findViewById(R.id.search_bar_icon_6);
                    break;
                case SEARCH_12:
                    container = parent.findViewById(R.id.search_container_7);
                    icon = parent.findViewById(R.id.search_bar_icon_7);
                    title = parent.findViewById(R.id.search_bar_title_7);
                    // SEARCH_12 is the only type that has sort and filter icons, and both later
                    // passes dereference them, so its layout must contain these ids.
                    sortIcon = parent.findViewById(R.id.search_bar_sort_icon_7);
                    filterIcon = parent.findViewById(R.id.search_bar_filter_icon_7);
                    break;
                case SEARCH_13:
                    container = parent.findViewById(R.id.search_container_8);
                    icon = parent.findViewById(R.id.search_bar_icon_8);
                    title = parent.findViewById(R.id.search_bar_title_8);
                    parent.findViewById(R.id.search_bar_line_8);
                    break;
            }

            // Styling pass: every case dereferences container, and each one except SEARCH_7 also
            // dereferences icon, so an id missing from the inflated layout surfaces here as a
            // NullPointerException.
            switch (searchType) {
                case SEARCH_3:
                    icon.setImageResource(FilterUtils.getSearchIcon());
                    container.setBackgroundColor(AppSettings.getBackgroundColor(context));
                    break;
                case SEARCH_4:
                    icon.setImageResource(FilterUtils.getSearchIcon());
                    container.setBackgroundColor(AppSettings.getBackgroundColor(context));
                    ((GradientDrawable)title.getBackground()).setStroke((int)FilterUtils.dpToPixels(2.0F), AppSettings.getMainColor(context));
                    // The icon box is filled with the same main colour as the title border, so
                    // both read as one outlined bar.
                    icon.setBackgroundColor(AppSettings.getMainColor(context));
                    break;
                case SEARCH_5_DUPLICATE_OF_SEARCH_3:
                    icon.setImageResource(FilterUtils.getSearchIcon());
                    container.setBackgroundColor(AppSettings.getBackgroundColor(context));
                    break;
                case SEARCH_6:
                    icon.setImageResource(FilterUtils.getSearchIcon());
                    container.setBackgroundColor(AppSettings.getBackgroundColor(context));
                    break;
                case SEARCH_7:
                    container.setBackgroundColor(AppSettings.getBackgroundColor(context));
                    break;
                case SEARCH_8:
                    icon.setImageResource(FilterUtils.getSearchIcon());
                    container.setBackgroundColor(AppSettings.getBackgroundColor(context));
                    break;
                case SEARCH_9:
                    icon.setImageResource(FilterUtils.getSearchIcon());
                    container.setBackgroundColor(AppSettings.getBackgroundColor(context));
                    break;
                case SEARCH_12:
                    icon.setImageResource(FilterUtils.getSearchIcon());
                    sortIcon.setImageResource(FilterUtils.getSortIcon());
                    filterIcon.setImageResource(FilterUtils.getFilterIcon());
                    container.setBackgroundColor(AppSettings.getBackgroundColor(context));
                    break;
                case SEARCH_13:
                    icon.setImageResource(FilterUtils.getSearchIcon());
                    container.setBackgroundColor(AppSettings.getBackgroundColor(context));
                    break;
            }

            // Text pass: SEARCH_3, 4, 5, 6 and 8 show find_product and SEARCH_12 and 13 show
            // search_q, all in regular weight.
            switch (searchType) {
                case SEARCH_3:
                    title.setText(AppUtils.getString(R.string.find_product));
                    title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    break;
                case SEARCH_4:
                    title.setText(AppUtils.getString(R.string.find_product));
                    title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    break;
                case SEARCH_5_DUPLICATE_OF_SEARCH_3:
                    title.setText(AppUtils.getString(R.string.find_product));
                    title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    break;
                case SEARCH_6:
                    title.setText(AppUtils.getString(R.string.find_product));
                    title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    break;
                case SEARCH_7:
                    // SEARCH_7 uses a different string and a semi-bold weight, unlike the regular
                    // weight used by the other types.
                    title.setText(AppUtils.getString(R.string.search));
                    title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
                    break;
                case SEARCH_8:
                    title.setText(AppUtils.getString(R.string.find_product));
                    title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    break;
                case SEARCH_9:
                    break;
                case SEARCH_12:
                    title.setText(AppUtils.getString(R.string.search_q));
                    title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    // Each icon shows only when the page is OVERVIEW and its own listener exists;
                    // e.g. OVERVIEW with only a sort listener gives sort VISIBLE and filter GONE,
                    // while HOME or a null mode hides both whatever the listeners.
                    sortIcon.setVisibility((pageMode == PageMode.OVERVIEW && onSortClickListener != null) ? View.VISIBLE : View.GONE);
                    filterIcon.setVisibility((pageMode == PageMode.OVERVIEW && onFilterClickListener != null) ? View.VISIBLE : View.GONE);
                    // Handlers are attached under exactly the same conditions as visibility, so a
                    // hidden icon gets no handler and a visible one always has a non-null
                    // listener.
                    if (pageMode == PageMode.OVERVIEW) {
                        if (onSortClickListener != null) {
                            sortIcon.setOnClickListener((v) -> onSortClickListener.onSortClick());
                        }
                        if (onFilterClickListener != null) {
                            filterIcon.setOnClickListener((v) -> onFilterClickListener.onFilterClick());
                        }
                    }
                    break;
                case SEARCH_13:
                    title.setText(AppUtils.getString(R.string.search_q));
                    title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    break;
            }
        }
    }

    /**
     * Plain holder of constructor inputs: callers assign the public fields directly, then pass it
     * to the constructor; parent and inflater must be set for any type other than SEARCH_1, and
     * context feeds the colour and font lookups.
     */
    public static final class SearchBarBuilder {
        public ViewGroup parent = null;
        public LayoutInflater inflater = null;
        public Context context = null;
        /**
         * Defaults to SEARCH_1, for which the constructor only copies fields.
         */
        public ColorResolver.SearchType searchType = ColorResolver.SearchType.SEARCH_1;
        public PageMode pageMode = null;
        public OnSearchClickListener onSearchClickListener = null;
        public OnSortClickListener onSortClickListener = null;
        public OnFilterClickListener onFilterClickListener = null;
    }
}
