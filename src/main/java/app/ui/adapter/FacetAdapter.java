/*
 * Top-level filter list: each Filter in items becomes a row that either summarises its selected
 * sub-filters or shows a draggable price range. getItemViewType maps the filter type's enum
 * ordinal to a view type, onCreateViewHolder picks FacetHolder or RangeHolder from it, and
 * onBindViewHolder casts the item to CategoryFilter, ProductFilter or PriceFilter by that same
 * view type. Tapping a facet row hands its filter to the listener, which must be a
 * FilterTopLevelFragment. Dragging the price pins writes the bounds back into the PriceFilter and,
 * on release, asks that fragment's listener to open the chosen range. onRangeTouch needs
 * recyclerView, which is set only once the adapter is attached.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.callbacks.FilterItemListener;
import app.font.FontManager;
import app.model.cart.CategoryFilter;
import app.model.cart.Filter;
import app.model.cart.PriceFilter;
import app.model.cart.ProductFilter;
import app.shopping.ui.RangeBarView;
import app.ui.screens.FilterTopLevelFragment;
import app.util.AppUtils;
import app.util.FilterUtils;

import nl.galnenia.galnenia.R;

/**
 * Adapter that shows the available filters in a list.
 */
public class FacetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The context that initialized the adapter.
     */
    public Context context;

    /**
     * The filters that will be shown in the list.
     */
    public ArrayList<Filter> items;

    /**
     * {@link RecyclerView} adapter listener
     */
    public FilterItemListener listener;

    /**
     * The {@link RecyclerView} this adapter is attached to.
     */
    public RecyclerView recyclerView;

    /**
     * FacetAdapter constructor.
     *
     * @param context The context that initialized the adapter.
     * @param items The filters to show in the list.
     * @param listener The delegate to handle selection in the list event.
     */
    public FacetAdapter(Context context, ArrayList<Filter> items, FilterItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null items list shows zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The mapping rests on the declaration order of the filter type enum: ordinals 0 and 4
        // give view type 2 (ProductFilter row), 1 and 3 give 0 (CategoryFilter row), 2 gives 1
        // (PriceFilter row), and any other ordinal returns -1. Reordering the enum constants
        // changes which cast onBindViewHolder performs.
        switch (items.get(position).getFilterType().ordinal()) {
            case 0:
                return 2;
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 0;
            case 4:
                return 2;
        }
        return -1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Kept so RangeHolder.onRangeTouch can stop this list from intercepting touches while a
        // pin is dragged; it stays null until the adapter is attached.
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
            case 2:
                viewHolder = new FacetHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_top_level, parent, false));
                break;
            case 1:
                viewHolder = new RangeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_rangebar, parent, false));
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item at this position must be of the class its view type expects, or the cast below
        // throws ClassCastException.
        switch (getItemViewType(position)) {
            case 0:
                CategoryFilter categoryFilter = (CategoryFilter) items.get(position);

                FacetHolder categoryHolder = (FacetHolder) holder;
                categoryHolder.title.setText(categoryFilter.getName());

                // Only the first selected sub-category is shown. With no sub-filters, or none
                // selected, the text is set to an empty string, which also clears text left over
                // from a recycled row.
                String filterName = "";
                if (categoryFilter.getSubFilters() != null && !categoryFilter.getSubFilters().isEmpty()) {
                    for (CategoryFilter filter : categoryFilter.getSubFilters())
                        if (filter.isSelected()) {
                            filterName = filter.getName();
                            break;
                        }
                }

                categoryHolder.selectedItems.setText(filterName);
                break;
            case 2:
                ProductFilter productFilter = (ProductFilter) items.get(position);

                FacetHolder facetHolder = (FacetHolder) holder;
                facetHolder.title.setText(productFilter.getName());

                // Joins every selected option with ", ", so selecting Red and Blue shows "Red,
                // Blue"; with none selected the text is empty.
                StringBuilder selectedNames = new StringBuilder();
                for (ProductFilter filter : productFilter.getSubFilters()) {
                    if (filter.isSelected()) {
                        selectedNames.append(selectedNames.length() == 0 ? filter.getName() : String.format(", %s", filter.getName()));
                    }
                }

                facetHolder.selectedItems.setText(selectedNames.toString());
                break;
            case 1:
                PriceFilter priceFilter = (PriceFilter) items.get(position);

                RangeHolder rangeHolder = (RangeHolder) holder;
                rangeHolder.title.setText(priceFilter.getName());

                // Both bounds are rounded half up to whole units before formatting, so a current
                // range of 12.5 to 19.4 is shown as the formatted amounts of 13 and 19.
                rangeHolder.selectedRange.setText(String.format("%s - %s",
                        AppUtils.formatAmount(new BigDecimal(priceFilter.getCurrentMinValue()).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue()),
                        AppUtils.formatAmount(new BigDecimal(priceFilter.getCurrentMaxValue()).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue())));

                // The bar's outer bounds and pin positions are reset from the bound PriceFilter.
                // This replaces the values the RangeHolder constructor took from the first
                // PriceFilter in the list.
                rangeHolder.rangeBar.setRange(priceFilter.getMinValue(), priceFilter.getMaxValue(), 1.0, 1);
                rangeHolder.rangeBar.setSelectedRange(priceFilter.getCurrentMinValue(), priceFilter.getCurrentMaxValue());

                break;
        }
    }

    /**
     * It applies the style and behaviour of a category or product filter.
     */
    public class FacetHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView selectedItems;
        public ImageView nextIcon;

        public FacetHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            selectedItems = itemView.findViewById(R.id.selected_items);
            nextIcon = itemView.findViewById(R.id.next_icon);
            nextIcon.setImageResource(FilterUtils.getTriangularRightIcon());

            title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
            selectedItems.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

            // The position is read at click time because the row can move after binding;
            // NO_POSITION means the row is no longer in the adapter, so the tap is ignored.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;

                ((FilterTopLevelFragment) listener).onFilterSelected(items.get(getAdapterPosition()));
            });
        }
    }

    /**
     * It applies the style and behaviour of a price range filter.
     */
    public class RangeHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView selectedRange;
        public RangeBarView rangeBar;

        @SuppressLint("SetTextI18n")
        public RangeHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            selectedRange = itemView.findViewById(R.id.selected_range_title);
            rangeBar = itemView.findViewById(R.id.range_bar);

            title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
            selectedRange.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

            // Fallback bounds of 0 to 1.01 apply when items holds no PriceFilter. Otherwise the
            // first PriceFilter found supplies the outer and current range before the row is
            // bound.
            double filterMinValue = 0, filterMaxValue = 1.01f;
            double actualRangeMinValue = 0, actualRangeMaxValue = 1.01f;

            for (Filter item : items) {
                if (item instanceof PriceFilter) {
                    PriceFilter filter = (PriceFilter) item;
                    filterMinValue = filter.getMinValue();
                    filterMaxValue = filter.getMaxValue();
                    actualRangeMaxValue = filter.getCurrentMaxValue();
                    actualRangeMinValue = filter.getCurrentMinValue();
                    break;
                }
            }

            rangeBar.setRange(filterMinValue, filterMaxValue, 1, 1);
            rangeBar.setSelectedRange(actualRangeMinValue, actualRangeMaxValue);

            // Fires while the pins move. The label is updated with the same half-up rounding as
            // onBindViewHolder, and the raw, unrounded pin values are stored in this row's
            // PriceFilter, where onRangeTouch reads them on release.
            rangeBar.setOnRangeChangedListener(new RangeBarView.OnRangeChangedListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onRangeChanged(RangeBarView rangeBar, double leftPinValue, double rightPinValue) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;

                    selectedRange.setText(String.format("%s - %s",
                            AppUtils.formatAmount(new BigDecimal(leftPinValue).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue()),
                            AppUtils.formatAmount(new BigDecimal(rightPinValue).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue())));

                    ((PriceFilter) items.get(getAdapterPosition())).setCurrentMinValue(leftPinValue);
                    ((PriceFilter) items.get(getAdapterPosition())).setCurrentMaxValue(rightPinValue);
                }
            });

            // Keeps the RecyclerView from intercepting the touch events
            // while the price pins are being dragged.
            rangeBar.setOnTouchListener(this::onRangeTouch);
        }

        /**
         * Disallows the {@link RecyclerView} from intercepting touch events on the
         * {@link RangeBarView} until the {@link MotionEvent} is an
         * {@link MotionEvent#ACTION_UP }, so the price pins can be adjusted.
         * @param view The touched {@link View}.
         * @param motionEvent The touch motion event.
         * @return true if the event is consumed by the {@link RangeBarView} or false if not.
         */
        public boolean onRangeTouch(View view, MotionEvent motionEvent) {
            // Every action other than ACTION_UP, including the initial ACTION_DOWN and each move,
            // keeps the parent from taking over the gesture; only ACTION_UP lets the list scroll
            // again.
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP)
                recyclerView.requestDisallowInterceptTouchEvent(false);
            else
                recyclerView.requestDisallowInterceptTouchEvent(true);
            // The event is still passed to the bar's own onTouchEvent so the pins move, and that
            // result becomes this listener's return value.
            boolean handled = view.onTouchEvent(motionEvent);
            // Releasing a pin filters again with the chosen price range.
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Reads the bounds that onRangeChanged stored during the drag; the listener must
                // be a FilterTopLevelFragment, whose own listener field receives the range.
                PriceFilter priceFilter = (PriceFilter) items.get(getAdapterPosition());
                ((FilterTopLevelFragment) listener).listener.openPriceRange(priceFilter.getCurrentMinValue(), priceFilter.getCurrentMaxValue());
            }
            return handled;
        }
    }
}
