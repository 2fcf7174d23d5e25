/*
 * Lower-level filter options for one filter mode: each Filter in items becomes a row whose view
 * type, chosen from the filter type's enum ordinal, picks one of three holders that all use the
 * same layout. Category rows (TopLevelHolder) and bottom-level product rows (BottomLevelHolder)
 * allow one selection at a time, tracked by selectedPosition, while mid-level product rows
 * (MidLevelHolder) toggle freely. Mid-level titles show how many products each option would add,
 * computed by countUnselectedProducts against the current selection, so every toggle rebinds the
 * whole list. Selection is written straight into the Filter objects of the list the constructor
 * received.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.font.FontManager;
import app.model.cart.CategoryFilter;
import app.model.cart.Filter;
import app.model.cart.ProductFilter;
import app.util.AppSettings;
import app.util.AppUtils;

import nl.galnenia.galnenia.R;

/**
 * Adapter that shows the filter category and product options in a list.
 */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The context that initialized the adapter.
     */
    public Context context;

    /**
     * The filter list that it shows in the list.
     */
    public ArrayList<Filter> items;

    /**
     * The mode to filter the products.
     */
    public Filter.FilterType filterMode;

    /**
     * The currently selected index in the {@link #items} list.
     */
    public int selectedPosition = -1;

    /**
     * FilterAdapter constructor.
     *
     * @param context    The context that initialized the adapter.
     * @param filterMode The mode to filter the products.
     * @param list       The filter list that it shows in the list.
     */
    public FilterAdapter(Context context, Filter.FilterType filterMode, ArrayList<Filter> list) {
        this.context = context;
        this.filterMode = filterMode;
        this.items = list;

        // Only these modes restore an earlier single selection; in other modes selectedPosition
        // stays -1. The loop has no break, so when several items are selected the last one wins:
        // items 1 and 3 selected gives selectedPosition 3.
        if (filterMode == Filter.FilterType.CATEGORY
                || filterMode == Filter.FilterType.SEARCH_BRAND
                || filterMode == Filter.FilterType.SEARCH_CATEGORY) {
            for (int i = 0; i < list.size(); i++) {
                if ((items.get(i) instanceof CategoryFilter && ((CategoryFilter) items.get(i)).isSelected())
                        || items.get(i) instanceof ProductFilter && ((ProductFilter) items.get(i)).isSelected())
                    selectedPosition = i;
            }
        }
    }

    /**
     * Counts the products of the given filter that are not yet covered by the selected product filters.
     *
     * @param filter The filter whose products are counted.
     * @return The number of its products that no selected product filter contains.
     */
    public final int countUnselectedProducts(ProductFilter filter) {
        // A filter with null or empty product ids counts 0 without scanning the list.
        if (filter.getFilteredProductsIds() == null ||
                filter.getFilteredProductsIds().isEmpty())
            return 0;

        // Collects the product ids of every selected mid-level filter; rows of other view types
        // are skipped.
        Set<Long> subFiltersIds = new HashSet<>();
        for (int i = 0; i < items.size(); i++) {
            if (getItemViewType(i) == 1) {
                if (((ProductFilter) items.get(i)).isSelected()
                        && ((ProductFilter) items.get(i)).getFilteredProductsIds() != null) {
                    subFiltersIds.addAll(((ProductFilter) items.get(i)).getFilteredProductsIds());
                }
            }
        }

        // The result is the filter's ids minus that union, counted on a new set so the filter's
        // own ids are not changed. Ids {1,2,3} against selected ids {2,5} leave {1,3}, giving 2. A
        // selected filter's own ids are part of the union, so it counts 0.
        Set<Long> setToReturn = new HashSet<>(filter.getFilteredProductsIds());
        setToReturn.removeAll(subFiltersIds);
        return setToReturn.size();
    }

    /**
     * Checks if any product filter in the list is selected.
     *
     * @return {@code true} if a product filter is selected, {@code false} otherwise.
     */
    public final boolean hasSelectedSubFilter() {
        // Only view type 1 rows count, so a selected category or bottom-level row does not make
        // this true.
        for (int i = 0; i < items.size(); i++) {
            if (getItemViewType(i) == 1) {
                if (((ProductFilter) items.get(i)).isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Depends on the enum's declaration order: ordinal 0 gives 1 (MidLevelHolder), 1 and 3
        // give 0 (TopLevelHolder), and 4 gives 2 (BottomLevelHolder). Ordinal 2 has no case here
        // and, like any other ordinal not listed, returns -1.
        switch (items.get(position).getFilterType().ordinal()) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 3:
                return 0;
            case 4:
                return 2;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                // All three view types inflate the same layout; they differ only in click
                // behaviour and in how onBindViewHolder builds the title.
                viewHolder = new TopLevelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_bottom_level, parent, false));
                break;
            case 1:
                viewHolder = new MidLevelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_bottom_level, parent, false));
                break;
            case 2:
                viewHolder = new BottomLevelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_bottom_level, parent, false));
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                CategoryFilter categoryFilter = (CategoryFilter) items.get(position);
                StringBuilder indentation = new StringBuilder();
                // Indents by twelve spaces per root level, so a category at level 2 is prefixed
                // with 24 spaces.
                for (int j = 0; j < categoryFilter.getRootLevel(); j++) {
                    indentation.append("            ");
                }

                String filterName = indentation + categoryFilter.getName();
                TopLevelHolder topLevelHolder = (TopLevelHolder) holder;
                topLevelHolder.title.setText(filterName);
                // Both branches set the background and the text colour, so a recycled row never
                // keeps the selected styling of its previous item.
                if (categoryFilter.isSelected()) {
                    topLevelHolder.container.setBackgroundColor(AppSettings.getMainColor(context));
                    topLevelHolder.title.setTextColor(Color.WHITE);
                } else {
                    topLevelHolder.container.setBackgroundColor(Color.TRANSPARENT);
                    topLevelHolder.title.setTextColor(ContextCompat.getColor(context, R.color.textPrimary));
                }
                break;
            case 1:
                ProductFilter productFilter = (ProductFilter) items.get(position);
                MidLevelHolder midLevelHolder = (MidLevelHolder) holder;

                int subfiltersDifference = countUnselectedProducts(productFilter);
                String filterName2 = "";
                // The app-wide filter style ordinal picks the title format. Style 0 shows "Name
                // (n)" on every row while nothing is selected; once anything is selected, selected
                // rows show just the name and the others "Name (+n)". Style 1 shows "Name (n)"
                // only while nothing is selected, and style 2 never shows a count. For example,
                // Shoes with 4 products reads "Shoes (4)", and after another filter covering 2 of
                // them is selected it reads "Shoes (+2)". Counts use AppUtils.getLocale for number
                // formatting.
                switch (AppUtils.getAppConfig().getOverviewPage().getFilterStyle().ordinal()) {
                    case 0:
                        if (!hasSelectedSubFilter()) {
                            filterName2 = String.format(AppUtils.getLocale(), "%s (%d)", productFilter.getName(), subfiltersDifference);
                        } else {
                            if (hasSelectedSubFilter() && productFilter.isSelected()) {
                                filterName2 = String.format("%s", productFilter.getName());
                            } else if (hasSelectedSubFilter() && !productFilter.isSelected()) {
                                filterName2 = String.format(AppUtils.getLocale(), "%s (+%d)", productFilter.getName(), subfiltersDifference);
                            }
                        }
                        break;
                    case 2:
                        filterName2 = String.format("%s", productFilter.getName());
                        break;
                    case 1:
                        if (!hasSelectedSubFilter()) {
                            filterName2 = String.format(AppUtils.getLocale(), "%s (%d)", productFilter.getName(), subfiltersDifference);
                        } else {
                            filterName2 = String.format("%s", productFilter.getName());
                        }
                        break;
                }

                midLevelHolder.title.setText(filterName2);
                if (productFilter.isSelected()) {
                    midLevelHolder.container.setBackgroundColor(AppSettings.getMainColor(context));
                    midLevelHolder.title.setTextColor(Color.WHITE);
                } else {
                    midLevelHolder.container.setBackgroundColor(Color.TRANSPARENT);
                    midLevelHolder.title.setTextColor(ContextCompat.getColor(context, R.color.textPrimary));
                }
                break;
            case 2:
                ProductFilter subfilter = (ProductFilter) items.get(position);

                BottomLevelHolder bottomLevelHolder = (BottomLevelHolder) holder;
                bottomLevelHolder.title.setText(subfilter.getName());
                if (subfilter.isSelected()) {
                    bottomLevelHolder.container.setBackgroundColor(AppSettings.getMainColor(context));
                    bottomLevelHolder.title.setTextColor(Color.WHITE);
                } else {
                    bottomLevelHolder.container.setBackgroundColor(Color.TRANSPARENT);
                    bottomLevelHolder.title.setTextColor(ContextCompat.getColor(context, R.color.textPrimary));
                }
                break;
        }
    }

    /**
     * It applies the style and behaviour to the bottom level and
     * selects the given option in the sub-filters list.
     */
    public class BottomLevelHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public LinearLayout container;

        public BottomLevelHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.title_container);
            title = itemView.findViewById(R.id.title);
            title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));

            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;

                // Single choice: the previously selected item is cleared and both rows are
                // refreshed with notifyItemChanged instead of rebinding the whole list. Tapping
                // the row that is already selected clears and then re-sets it, so it stays
                // selected. The item at selectedPosition must be a ProductFilter.
                if (selectedPosition != -1) {
                    ((ProductFilter) items.get(selectedPosition)).setSelected(false);
                    notifyItemChanged(selectedPosition);
                }

                ((ProductFilter) items.get(getAdapterPosition())).setSelected(true);
                notifyItemChanged(getAdapterPosition());

                selectedPosition = getAdapterPosition();
            });
        }
    }

    /**
     * It applies the style and behaviour to the mid level and
     * toggles the given option in the sub-filters list.
     */
    public class MidLevelHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public LinearLayout container;

        public MidLevelHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.title_container);
            title = itemView.findViewById(R.id.title);
            title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));

            itemView.setOnClickListener(this::onItemClick);
        }

        /**
         * Toggles the selection of the clicked filter and refreshes the whole list.
         *
         * @param view The clicked item view.
         */
        public void onItemClick(View view) {
            // Multi-choice toggle; selectedPosition is not touched here.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            ProductFilter productFilter = (ProductFilter) items.get(getAdapterPosition());
            if (productFilter.isSelected()) {
                productFilter.setSelected(false);
            } else {
                productFilter.setSelected(true);
            }

            // The whole list is rebound because every mid-level title's count and format depend on
            // the full set of selections, through countUnselectedProducts and
            // hasSelectedSubFilter.
            notifyDataSetChanged();
        }
    }

    /**
     * It applies the style and behaviour to the top level and
     * selects the given option in the sub-filters list.
     */
    public class TopLevelHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public LinearLayout container;

        public TopLevelHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.title_container);
            title = itemView.findViewById(R.id.title);
            title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));

            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;

                // Same single-choice swap as BottomLevelHolder but for CategoryFilter items, with
                // selectedPosition seeded by the constructor in category and search modes.
                if (selectedPosition != -1) {
                    ((CategoryFilter) items.get(selectedPosition)).setSelected(false);
                    notifyItemChanged(selectedPosition);
                }

                ((CategoryFilter) items.get(getAdapterPosition())).setSelected(true);
                notifyItemChanged(getAdapterPosition());

                selectedPosition = getAdapterPosition();
            });
        }
    }
}
