/*
 * Shows one level of filters in a list, lets the user clear the selections, and reports both
 * closing and confirming to the host activity through FilterListener.onFilterChanged. newInstance
 * packs the title, filter type and filter list into the arguments, and onCreate reads them back.
 * After recreation, onCreate instead takes the title and type from the saved bundle and the list
 * from CacheManager under "FILTER_BOTTOM_LIST", which onSaveInstanceState writes. onCreateView
 * builds a FilterAdapter over that list, scrolls to the selected entry and wires the buttons.
 * onResetClicked then edits the adapter's items in place.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.Strings;

import java.util.ArrayList;

import app.ui.adapter.FilterAdapter;
import app.callbacks.FilterListener;
import app.model.cart.Filter;
import app.model.cart.CategoryFilter;
import app.model.cart.ProductFilter;
import shop.model.ProductFilter.FilterValue;
import app.cache.CacheManager;
import app.font.FontManager;
import app.util.AppUtils;
import app.util.AppSettings;
import app.util.FilterUtils;
import app.shopping.ui.decoration.DividerStyle;
import app.shopping.ui.decoration.DividerDecoration;

import nl.galnenia.galnenia.R;

public class FilterBottomFragment extends Fragment {

    /**
     * Set in onAttach and again in onCreateView, and cleared in onDestroyView. The close and
     * confirm handlers call it without a null check, so they depend on the view being alive.
     */
    public FilterListener listener;

    public RelativeLayout rootLayout;
    public ImageButton closeButton;
    public TextView toolbarTitleView;
    public TextView resetButton;
    public RecyclerView filterList;
    public LinearLayout confirmButtonContainer;
    public TextView confirmButtonTitle;
    public FilterAdapter adapter; // also used by the reset button

    public String title;
    public Filter.FilterType filterType;
    public ArrayList<Filter> filters;

    /**
     * The three keys must match the ones onCreate reads. putParcelableArrayList requires every
     * Filter to be Parcelable.
     */
    public static FilterBottomFragment newInstance(String toolbarTitle, Filter.FilterType filterType, ArrayList<Filter> filters) {

        FilterBottomFragment frag = new FilterBottomFragment();
        Bundle args = new Bundle();
        args.putString("toolbarTitle", toolbarTitle);
        args.putSerializable("filterType", filterType);
        args.putParcelableArrayList("filtersList", filters);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the activity does not implement FilterListener, the cast fails. The error is recorded
        // and rethrown with the activity's name, so attaching to the wrong host fails at once.
        try {
            listener = (FilterListener) getActivity();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity().toString() + " must implement " + FilterListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the list comes from CacheManager, not the bundle. onSaveInstanceState
        // stores only the title and type in the bundle.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("toolbarTitle");
            filterType = (Filter.FilterType) savedInstanceState.getSerializable("filterType");

            ArrayList<Filter> cache = CacheManager.loadList("FILTER_BOTTOM_LIST", Filter.CREATOR);
            // With no cached list, the screen shows an empty list, and an empty list is written
            // back under the same key.
            if (cache == null) {
                cache = new ArrayList<>();
                CacheManager.saveList("FILTER_BOTTOM_LIST", cache);
            }
            filters = cache;
        } else {
            // Only instances created through newInstance carry arguments; any other construction
            // fails here.
            if (getArguments() == null) {
                throw new IllegalArgumentException("getArguments() == null");
            }
            title = getArguments().getString("toolbarTitle");
            filterType = (Filter.FilterType) getArguments().getSerializable("filterType");
            filters = getArguments().getParcelableArrayList("filtersList");
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_filter_bottom_level, container, false);
        // Assigned again here because onDestroyView nulls it. A fragment that keeps its
        // attachment, for example on the back stack, gets a new view without a new onAttach call.
        listener = (FilterListener) getActivity();

        rootLayout = root.findViewById(R.id.parent_layout);
        closeButton = root.findViewById(R.id.icon1);
        toolbarTitleView = root.findViewById(R.id.toolbar_title);
        resetButton = root.findViewById(R.id.action_title);
        filterList = root.findViewById(R.id.filter_bottom_level_recyclerview);
        confirmButtonContainer = root.findViewById(R.id.confirm_button_container);
        confirmButtonTitle = root.findViewById(R.id.confirm_button_title);

        // Background colors
        final Context ctx = inflater.getContext();
        rootLayout.setBackgroundColor(AppSettings.getBackgroundColor(ctx));
        confirmButtonContainer.setBackgroundColor(AppSettings.getMainColor(ctx));

        closeButton.setImageResource(FilterUtils.getTriangularLeftIcon());

        // Text through AppUtils, font provided through FontManager
        final Context cts = inflater.getContext();
        toolbarTitleView.setText(title);
        resetButton.setText(AppUtils.getLocalizedString(R.string.filters_reset));
        confirmButtonTitle.setText(AppUtils.getLocalizedString(R.string.filter_confirm));

        toolbarTitleView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, cts));
        resetButton.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, cts));
        confirmButtonTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.MEDIUM, cts));

        // Settings for list of filters
        adapter = new FilterAdapter(cts, filterType, filters);
        filterList.setAdapter(adapter);
        filterList.setItemAnimator(null);

        // The LinearLayoutManager casts in the autoscroll loop below rely on this call installing
        // a LinearLayoutManager on filterList.
        Strings.setLinearLayoutManager(RecyclerView.VERTICAL, false, filterList);

        filterList.addItemDecoration(new DividerDecoration(cts, DividerStyle.DEFAULT.color, DividerStyle.DEFAULT.size, DividerStyle.DEFAULT.size));

        // Autoscroll to the selected filter
        if (filterType == Filter.FilterType.CATEGORY ||
                filterType == Filter.FilterType.SEARCH_BRAND ||
                filterType == Filter.FilterType.SEARCH_CATEGORY) {
            // Scrolls to the first selected CategoryFilter or ProductFilter and stops there. Items
            // of any other type are skipped. For example, if only item 3 is selected, position 3
            // is put at the top with offset 0. If nothing is selected, the list stays at the top.
            for (int index = 0; index < filters.size(); index++) {
                if (filters.get(index) instanceof CategoryFilter) {
                    if (((CategoryFilter) filters.get(index)).isSelected()) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) filterList.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(index, 0);
                        break;
                    }
                } else {
                    if (filters.get(index) instanceof ProductFilter) {
                        if (((ProductFilter) filters.get(index)).isSelected()) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) filterList.getLayoutManager();
                            layoutManager.scrollToPositionWithOffset(index, 0);
                            break;
                        }
                    }
                }
            }
        }

        // Click listeners
        closeButton.setOnClickListener(view -> listener.onFilterChanged());

        // Category lists have no reset action. Every other type shows the button and routes it to
        // onResetClicked.
        if (filterType == Filter.FilterType.CATEGORY) resetButton.setVisibility(View.GONE);
        else {
            resetButton.setVisibility(View.VISIBLE);
            resetButton.setOnClickListener(this::onResetClicked);
        }

        // Confirm and close both call onFilterChanged, so the listener gets the same signal either
        // way.
        confirmButtonContainer.setOnClickListener(view -> listener.onFilterChanged());

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view so click handlers cannot reach the activity after the view is
        // gone; onAttach and onCreateView set it again.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The list is kept out of the bundle and goes to CacheManager instead. A null list is
        // saved as an empty one, so a later onCreate restores an empty list.
        outState.putString("toolbarTitle", title);
        outState.putSerializable("filterType", filterType);

        ArrayList<Filter> cache = filters == null ? new ArrayList<>() : filters;
        CacheManager.saveList("FILTER_BOTTOM_LIST", cache);
    }

    // Clears all selections and restores the filter order
    public void onResetClicked (View view) {
        // The -1 is stored together with clearing every item's selected flag in the loop below.
        adapter.selectedPosition = -1;
        for (int pos = 0; pos < adapter.items.size(); pos++) {
            // deselect every filter
            if (adapter.items.get(pos) instanceof CategoryFilter) {
                ((CategoryFilter) adapter.items.get(pos)).setSelected(false);
            } else if (adapter.items.get(pos) instanceof ProductFilter) {
                ((ProductFilter) adapter.items.get(pos)).setSelected(false);
            }
        }

        // regular filters: rebuild the list in product filter order
        if (adapter.filterMode == Filter.FilterType.REGULAR) {
            // Only regular filters are regrouped. Other types keep their order and only lose their
            // selections.
            if ((adapter.items != null) && (!adapter.items.isEmpty())) {
                boolean found = false;
                ArrayList<Filter> newList = new ArrayList<>();
                // Walks the product filter groups in order and collects the adapter items whose id
                // equals a value id in that group, following the group's value order. The walk
                // stops after the first group that yields any match. For example, with group
                // values 5 and 7 and items 7 and 5, newList becomes [5, 7]. Items outside that
                // group are dropped, and if no group matches, the adapter ends up with an empty
                // list.
                Loop:
                for (shop.model.ProductFilter productFilter : AppUtils.getProductFilterGroups()) {
                    for (FilterValue filterValue : productFilter.getProductFilterValues()) {
                        for (Filter filter : adapter.items) {
                            if (filterValue.getId() == filter.getId()) {
                                found = true;
                                newList.add(filter);
                            }
                        }
                    }
                    if (found) {
                        break Loop;
                    }
                }
                adapter.items = newList;

                // Selected items first, then items with a count above zero, then the rest
                ArrayList<Filter> productsFilterItems = adapter.items;
                ArrayList<Filter> selectedProductsItems = new ArrayList<>();
                ArrayList<Filter> unselectedProductsItems = new ArrayList<>();
                ArrayList<Filter> noProductsItems = new ArrayList<>();
                for (Filter mFilter : productsFilterItems) {
                    // In regular mode every item must be a ProductFilter, otherwise this cast
                    // throws.
                    ProductFilter mProductFilter = (ProductFilter) mFilter;
                    // Every item was deselected above, so this first bucket is expected to stay
                    // empty on this path. In effect, items with a count above zero come first.
                    if (mProductFilter.isSelected()) selectedProductsItems.add(mFilter);
                    else if (adapter.countUnselectedProducts(mProductFilter) > 0) unselectedProductsItems.add(mFilter);
                    else noProductsItems.add(mFilter);
                }
                // Clearing is safe because the loop above has already copied every element into
                // the three bucket lists.
                adapter.items.clear();
                adapter.items.addAll(selectedProductsItems);
                adapter.items.addAll(unselectedProductsItems);
                adapter.items.addAll(noProductsItems);
            }
        }

        // Both the selection flags and the order may have changed, so the whole list is rebound.
        adapter.notifyDataSetChanged();
    }
}
