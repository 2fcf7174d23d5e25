/*
 * Builds one of several sort-and-filter bar variants from a SortFilterBuilder and keeps references
 * to its views, so the caller can later update a category title and an item count. The constructor
 * works only when the type is not SORTFILTER_1 and hidden is false. It inflates the chosen layout
 * into the main parent, or into altParent for SORTFILTER_5, then looks up child views by ids
 * specific to that variant and applies icons and background colour. Last, it sets texts,
 * typefaces, dividers and click handlers that forward to the callback. setItemCount and
 * setCategoryTitle take effect only when the category views were found, which happens only for
 * SORTFILTER_4.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import shop.model.AppConfig.Settings.SortFilter;
import app.shopping.ui.decoration.DividerStyle;
import app.font.FontManager;

import nl.galnenia.galnenia.R;

public class SortFilterHolder {

    public final ViewGroup parent;
    /**
     * Used in place of parent for SORTFILTER_5 at all three points where a parent is chosen
     * (attaching, lookup, divider), so it must be non-null for that type; other types never read
     * it.
     */
    public final ViewGroup altParent;
    public final LayoutInflater inflater;
    public final Context context;
    public final SortFilter sortFilter;
    /**
     * Invoked from every click handler with no null check, so it must be set whenever a layout is
     * inflated.
     */
    public final SortFilterCallback callback;
    /**
     * When true the constructor builds nothing and every view field stays null, which turns both
     * setters into no-ops.
     */
    public final boolean hidden;

    public ViewGroup container;
    public ViewGroup sortContainer;
    public TextView sortTitle;
    public ImageView sortIcon;
    public ViewGroup filtersContainer;
    public TextView filtersTitle;
    public ImageView filtersIcon;

    /**
     * Only SORTFILTER_4 looks these up; for every other type they stay null and the setters skip
     * their work.
     */
    public TextView categoryTitle;
    public TextView categoryCountTitle;

    public SortFilterHolder(SortFilterBuilder builder) {
        parent = builder.parent;
        altParent = builder.altParent;
        inflater = builder.inflater;
        context = builder.context;
        sortFilter = builder.sortFilter;
        callback = builder.callback;
        hidden = builder.hidden;

        // This one check gates all four passes below.
        if (sortFilter != SortFilter.SORTFILTER_1 && !hidden) {
            // SORTFILTER_5 lives in the alternate parent instead of the main one
            ViewGroup targetParent = parent;
            if (sortFilter == SortFilter.SORTFILTER_5) {
                targetParent = altParent;
            }
            // Typed as ViewGroup so it can hold the ConstraintLayout root of SORTFILTER_4 as well
            // as the LinearLayout roots of the other types; each cast requires that layout's root
            // to be the named class.
            ViewGroup inflatedView = null;
            switch (sortFilter) {
                case SORTFILTER_1:
                    break;
                case SORTFILTER_2:
                    inflatedView = (LinearLayout) inflater.inflate(R.layout.item_sort_filter_1, null);
                    break;
                case SORTFILTER_3:
                    inflatedView = (LinearLayout) inflater.inflate(R.layout.item_sort_filter_2, null);
                    break;
                case SORTFILTER_4:
                    inflatedView = (ConstraintLayout) inflater.inflate(R.layout.item_sort_filter_4, null);
                    break;
                case SORTFILTER_5:
                    inflatedView = (LinearLayout) inflater.inflate(R.layout.item_sort_filter_5, null);
                    break;
                case SORTFILTER_6:
                    inflatedView = (LinearLayout) inflater.inflate(R.layout.item_sort_filter_6, null);
                    break;
                // Type and layout numbers do not line up here: SORTFILTER_7 inflates
                // item_sort_filter_3 and SORTFILTER_8 inflates item_sort_filter_7, and the lookup
                // pass uses the matching _3 and _7 ids.
                case SORTFILTER_7:
                    inflatedView = (LinearLayout) inflater.inflate(R.layout.item_sort_filter_3, null);
                    break;
                case SORTFILTER_8:
                    inflatedView = (LinearLayout) inflater.inflate(R.layout.item_sort_filter_7, null);
                    break;
            }
            // A type with no case leaves inflatedView null and nothing is attached; because of the
            // null root passed to inflate, the root's own layout params are dropped and addView
            // supplies defaults.
            if (inflatedView != null) {
                targetParent.addView(inflatedView);
            }
            // Lookups must search the same group the view was added to, or the SORTFILTER_5 ids
            // would not be found; the search covers the whole group and returns the first view
            // with each id.
            ViewGroup parentView = parent;
            if (sortFilter == SortFilter.SORTFILTER_5) {
                parentView = altParent;
            }
            switch (sortFilter) {
                case SORTFILTER_2:
                    container = parentView.findViewById(R.id.sort_filter_container_1);
                    sortContainer = parentView.findViewById(R.id.sort_container_1);
                    sortTitle = parentView.findViewById(R.id.sort_title_1);
                    sortIcon = parentView.findViewById(R.id.sort_icon_1);
                    filtersContainer = parentView.findViewById(R.id.filters_container_1);
                    filtersTitle = parentView.findViewById(R.id.filters_title_1);
                    filtersIcon = parentView.findViewById(R.id.filters_icon_1);
                    break;
                case SORTFILTER_3:
                    container = parentView.findViewById(R.id.sort_filter_container_2);
                    sortContainer = parentView.findViewById(R.id.sort_container_2);
                    sortTitle = parentView.findViewById(R.id.sort_title_2);
                    sortIcon = parentView.findViewById(R.id.sort_icon_2);
                    filtersContainer = parentView.findViewById(R.id.filters_container_2);
                    filtersTitle = parentView.findViewById(R.id.filters_title_2);
                    filtersIcon = parentView.findViewById(R.id.filters_icon_2);
                    break;
                case SORTFILTER_4:
                    container = parentView.findViewById(R.id.sort_filter_container_4);
                    sortContainer = parentView.findViewById(R.id.sort_container_4);
                    sortTitle = parentView.findViewById(R.id.sort_title_4);
                    sortIcon = parentView.findViewById(R.id.sort_icon_4);
                    filtersContainer = parentView.findViewById(R.id.filters_container_4);
                    filtersTitle = parentView.findViewById(R.id.filters_title_4);
                    filtersIcon = parentView.findViewById(R.id.filters_icon_4);
                    ViewGroup categoryContainer = parentView.findViewById(R.id.category_container_4);
                    categoryTitle = parentView.findViewById(R.id.category_title_4);
                    categoryCountTitle = parentView.findViewById(R.id.category_items_count_title_4);
                    break;
                // This layout has no sort or filter containers or titles, so only its icons are
                // looked up, and they become the tap targets later.
                case SORTFILTER_5:
                    container = parentView.findViewById(R.id.sort_filter_container_5);
                    sortIcon = parentView.findViewById(R.id.sort_icon_5);
                    filtersIcon = parentView.findViewById(R.id.filters_icon_5);
                    break;
                case SORTFILTER_6:
                    container = parentView.findViewById(R.id.sort_filter_container_6);
                    sortContainer = parentView.findViewById(R.id.sort_container_6);
                    sortTitle = parentView.findViewById(R.id.sort_title_6);
                    sortIcon = parentView.findViewById(R.id.sort_icon_6);
                    filtersContainer = parentView.findViewById(R.id.filters_container_6);
                    filtersTitle = parentView.findViewById(R.id.filters_title_6);
                    filtersIcon = parentView.findViewById(R.id.filters_icon_6);
                    break;
                case SORTFILTER_7:
                    container = parentView.findViewById(R.id.sort_filter_container_3);
                    sortContainer = parentView.findViewById(R.id.sort_container_3);
                    sortTitle = parentView.findViewById(R.id.sort_title_3);
                    sortIcon = parentView.findViewById(R.id.sort_icon_3);
                    filtersContainer = parentView.findViewById(R.id.filters_container_3);
                    filtersTitle = parentView.findViewById(R.id.filters_title_3);
                    filtersIcon = parentView.findViewById(R.id.filters_icon_3);
                    break;
                case SORTFILTER_8:
                    container = parentView.findViewById(R.id.sort_filter_container_7);
                    sortContainer = parentView.findViewById(R.id.sort_container_7);
                    sortTitle = parentView.findViewById(R.id.sort_title_7);
                    sortIcon = parentView.findViewById(R.id.sort_icon_7);
                    filtersContainer = parentView.findViewById(R.id.filters_container_7);
                    filtersTitle = parentView.findViewById(R.id.filters_title_7);
                    filtersIcon = parentView.findViewById(R.id.filters_icon_7);
                    break;
            }

            // SORTFILTER_3 and SORTFILTER_7 set no icon images here, so their icons keep what the
            // layout defines; SORTFILTER_5 gets no background colour.
            switch (sortFilter) {
                case SORTFILTER_2:
                    sortIcon.setImageResource(FilterUtils.getTriangularDownIcon());
                    filtersIcon.setImageResource(FilterUtils.getTriangularDownIcon());
                    container.setBackgroundColor(AppSettings.getSortFilterBackgroundColor(context));
                    break;
                case SORTFILTER_3:
                    container.setBackgroundColor(AppSettings.getSortFilterBackgroundColor(context));
                    break;
                case SORTFILTER_4:
                    sortIcon.setImageResource(FilterUtils.getSortIcon());
                    filtersIcon.setImageResource(FilterUtils.getFilterIcon());
                    container.setBackgroundColor(AppSettings.getSortFilterBackgroundColor(context));
                    break;
                case SORTFILTER_5:
                    sortIcon.setImageResource(FilterUtils.getSortIcon());
                    filtersIcon.setImageResource(FilterUtils.getFilterIcon());
                    break;
                case SORTFILTER_6:
                    sortIcon.setImageResource(FilterUtils.getTriangularDownIcon());
                    filtersIcon.setImageResource(FilterUtils.getTriangularDownIcon());
                    container.setBackgroundColor(AppSettings.getSortFilterBackgroundColor(context));
                    break;
                case SORTFILTER_7:
                    container.setBackgroundColor(AppSettings.getSortFilterBackgroundColor(context));
                    break;
                case SORTFILTER_8:
                    sortIcon.setImageResource(FilterUtils.getTriangularDownIcon());
                    filtersIcon.setImageResource(FilterUtils.getTriangularDownIcon());
                    container.setBackgroundColor(AppSettings.getSortFilterBackgroundColor(context));
                    break;
            }

            // Divider lookups use the same parent choice as the attach and lookup steps; only
            // SORTFILTER_6 and SORTFILTER_8 style a divider.
            ViewGroup targetDividerParent = parent;
            if (sortFilter == SortFilter.SORTFILTER_5) {
                targetDividerParent = altParent;
            }
            // Titles use regular weight for types 2, 3, 4, 7 and 8 and bold for type 6; each of
            // these binds taps on the whole sort and filter containers rather than on the icons.
            switch (sortFilter) {
                case SORTFILTER_2:
                    sortTitle.setText(AppUtils.getString(R.string.sort_by_title));
                    filtersTitle.setText(AppUtils.getString(R.string.filters_title));
                    sortTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    filtersTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    sortContainer.setOnClickListener((v) -> callback.onSortClick());
                    filtersContainer.setOnClickListener((v) -> callback.onFilterClick());
                    break;
                case SORTFILTER_3:
                    sortTitle.setText(AppUtils.getString(R.string.sort_by_title));
                    filtersTitle.setText(AppUtils.getString(R.string.filters_title));
                    sortTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    filtersTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    sortContainer.setOnClickListener((v) -> callback.onSortClick());
                    filtersContainer.setOnClickListener((v) -> callback.onFilterClick());
                    break;
                case SORTFILTER_4:
                    sortTitle.setText(AppUtils.getString(R.string.sort_by_title));
                    filtersTitle.setText(AppUtils.getString(R.string.filters_title));
                    // The category title is set in extra-bold weight here, while its text and the
                    // count text are supplied later through the setters.
                    categoryTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.EXTRA_BOLD, context));
                    categoryCountTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    sortTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    filtersTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    sortContainer.setOnClickListener((v) -> callback.onSortClick());
                    filtersContainer.setOnClickListener((v) -> callback.onFilterClick());
                    break;
                case SORTFILTER_5:
                    // With no containers in this layout, the icons themselves receive the taps.
                    sortIcon.setOnClickListener((v) -> callback.onSortClick());
                    filtersIcon.setOnClickListener((v) -> callback.onFilterClick());
                    break;
                case SORTFILTER_6:
                    sortTitle.setText(AppUtils.getString(R.string.sort_by_title));
                    filtersTitle.setText(AppUtils.getString(R.string.filters_title));
                    sortTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
                    filtersTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
                    // The divider takes its colour and width from DividerStyle.DEFAULT_VIEW_LINE;
                    // the size is truncated to whole pixels by the int cast, e.g. 1.5 becomes 1,
                    // and written straight into the divider's layout params.
                    View dividerView6 = targetDividerParent.findViewById(R.id.sort_filter_divider_6);
                    dividerView6.setBackgroundColor(DividerStyle.DEFAULT_VIEW_LINE.color);
                    dividerView6.getLayoutParams().width = (int) DividerStyle.DEFAULT_VIEW_LINE.size;
                    sortContainer.setOnClickListener((v) -> callback.onSortClick());
                    filtersContainer.setOnClickListener((v) -> callback.onFilterClick());
                    break;
                case SORTFILTER_7:
                    sortTitle.setText(AppUtils.getString(R.string.sort_by_title));
                    filtersTitle.setText(AppUtils.getString(R.string.filters_title));
                    sortTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    filtersTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    sortContainer.setOnClickListener((v) -> callback.onSortClick());
                    filtersContainer.setOnClickListener((v) -> callback.onFilterClick());
                    break;
                case SORTFILTER_8:
                    sortTitle.setText(AppUtils.getString(R.string.sort_by_title));
                    filtersTitle.setText(AppUtils.getString(R.string.filters_title));
                    sortTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    filtersTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                    // Same divider treatment as SORTFILTER_6, but with the _7 divider id.
                    View dividerView7 = targetDividerParent.findViewById(R.id.sort_filter_divider_7);
                    dividerView7.setBackgroundColor(DividerStyle.DEFAULT_VIEW_LINE.color);
                    dividerView7.getLayoutParams().width = (int) DividerStyle.DEFAULT_VIEW_LINE.size;
                    sortContainer.setOnClickListener((v) -> callback.onSortClick());
                    filtersContainer.setOnClickListener((v) -> callback.onFilterClick());
                    break;
            }
        }
    }

    /**
     * Receives the taps on the sort and filter controls.
     */
    public interface SortFilterCallback {
        void onSortClick();
        void onFilterClick();
    }

    /**
     * Shows the count followed by the singular string only when count is exactly 1, so 0 and 3
     * both take the plural, e.g. 3 gives "3 " plus the items string; null clears the text and uses
     * GONE so the view takes no space.
     */
    public void setItemCount(Integer count) {
        if (categoryCountTitle != null) {
            // The number is formatted with the app locale, so its digits follow that locale's
            // conventions.
            String text = count == null ? "" :
                    String.format(AppUtils.getLocale(),"%d %s", count,
                            AppUtils.getString((count == 1) ? R.string.item : R.string.items));
            categoryCountTitle.setText(text);
            categoryCountTitle.setVisibility(count == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A null title clears the text and uses INVISIBLE, unlike setItemCount, so the view keeps its
     * space in the layout; any non-null string, even an empty one, makes it VISIBLE.
     */
    public void setCategoryTitle(String title) {
        if (categoryTitle != null) {
            categoryTitle.setText((title == null) ? "" : title);
            categoryTitle.setVisibility(title == null ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Callers set the public fields and pass this to the constructor; the defaults, SORTFILTER_1
     * with hidden false, produce a holder with no views.
     */
    public static final class SortFilterBuilder {
        public ViewGroup parent = null;
        public ViewGroup altParent = null;
        public LayoutInflater inflater = null;
        public Context context = null;
        public SortFilter sortFilter = SortFilter.SORTFILTER_1;
        public SortFilterCallback callback = null;
        public boolean hidden = false;
    }
}
