/*
 * Shows the top-level list of product filters for a page and passes every user action to the
 * hosting FilterNavigator. newInstance packs the page type, title, category, price and regular
 * filters, and the found-product count into the arguments. onCreate reads them back; on recreation
 * it reads the title, type and count from saved state and the filters from an ItemBundle held
 * through AppUtils. onCreateView builds one flat list for FacetAdapter, with the category first,
 * then the regular filters, then the price filter, and wires the back, action and results
 * controls. The host must implement FilterNavigator, and the reference is held from onAttach to
 * onDetach.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.ItemBundle;
import app.callbacks.FilterItemListener;
import app.callbacks.FilterNavigator;
import app.ui.Strings;
import app.font.FontManager;
import app.font.FontManager.FontWeight;
import app.model.cart.CategoryFilter;
import app.model.cart.Filter;
import app.model.cart.PriceFilter;
import app.model.cart.ProductFilter;
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;
import app.ui.adapter.FacetAdapter;
import app.ui.screens.ProductsOverviewFragment.PageType;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import nl.galnenia.galnenia.R;

/**
 * Shows the top level filters fragment.
 */
public class FilterTopLevelFragment extends Fragment implements FilterItemListener {
    /**
     * The same keys serve both the arguments and the saved state, but the three filter keys are
     * only ever read from the arguments.
     */
    private static final String ARG_PAGE_TYPE = "pageType";
    private static final String ARG_TOOLBAR_TITLE = "toolbarTitle";
    private static final String ARG_CATEGORY_FILTER = "categoryFilter";
    private static final String ARG_PRICE_FILTER = "priceFilter";
    private static final String ARG_REGULAR_FILTERS = "regularFilters";
    private static final String ARG_PRODUCTS_FOUND_COUNT = "productsFoundCount";

    public RelativeLayout parentLayout;
    public ImageButton backButton;
    public TextView actionTitle;
    public LinearLayout resultsButtonContainer;
    public TextView resultsTitle;
    public TextView itemsFoundTitle;
    public RecyclerView filterRecycler;
    public FacetAdapter adapter;

    /**
     * On restore the filters come from the shared item bundle rather than the saved state, falling
     * back to the arguments if no bundle was stored.
     */
    public PageType pageType = null;
    public TextView toolbarTitle;
    /**
     * Starts empty, but Bundle.getString returns null if the title key is missing.
     */
    public String toolbarText = "";

    public CategoryFilter categoryFilter = null;
    public PriceFilter priceFilter = null;
    public ArrayList<ProductFilter> regularFilters = null;
    /**
     * Picks the singular or plural label in onCreateView, and is saved directly in outState.
     */
    public int productsFoundCount;

    public FilterNavigator listener;

    public FilterTopLevelFragment() {
        // Required empty public constructor.
    }

    /**
     * Creates new instance of <code>FilterTopLevelFragment</code>
     * @param pageType <code>PageType</code>
     * @param title Toolbar title.
     * @param categoryFilter Category <code>Filter</code> item
     * @param priceFilter Price <code>PriceFilter</code> item
     * @param filters Regular <code>Filter</code> items
     * @param productsFoundCount Number of products found
     * @return <code>FilterTopLevelFragment</code>
     */
    public static FilterTopLevelFragment newInstance(PageType pageType, String title, CategoryFilter categoryFilter,
                                                     PriceFilter priceFilter, ArrayList<ProductFilter> filters, int productsFoundCount) {
        FilterTopLevelFragment fragment = new FilterTopLevelFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGE_TYPE, pageType);
        args.putString(ARG_TOOLBAR_TITLE, title);
        args.putParcelable(ARG_CATEGORY_FILTER, categoryFilter);
        args.putParcelable(ARG_PRICE_FILTER, priceFilter);
        // The list is stored as given. onCreateView needs non-null category and regular filters,
        // so callers must pass both.
        args.putParcelableArrayList(ARG_REGULAR_FILTERS, filters);
        args.putInt(ARG_PRODUCTS_FOUND_COUNT, productsFoundCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // The cast is applied to getActivity(); a host that does not implement FilterNavigator
            // is logged to Crashlytics and then fails with a message naming the activity.
            listener = (FilterNavigator) getActivity();
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(getActivity()
                                                 .toString() + " must implement " + FilterNavigator.class
                                                 .getSimpleName());
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreation from savedInstanceState if possible.
        if (savedInstanceState != null) {
            // pageType is restored first because createCategoryItem below needs it to rebuild the
            // category filter from its saved sub-filters.
            pageType = (PageType) savedInstanceState.getSerializable(ARG_PAGE_TYPE);
            toolbarText = savedInstanceState.getString(ARG_TOOLBAR_TITLE);

            // Filters are not put in outState; onSaveInstanceState stores them through
            // AppUtils.setItemBundle and this reads them back. If the bundle is null, the three
            // filter fields are read from the arguments.
            ItemBundle itemBundle = AppUtils.getItemBundle();
            if (itemBundle != null) {
                categoryFilter = FilterUtils.createCategoryItem(pageType, itemBundle.categoryFilters);
                priceFilter = itemBundle.priceFilter;
                regularFilters = itemBundle.productFilters;
            } else if (getArguments() != null) {
                Bundle args = getArguments();
                categoryFilter = args.getParcelable(ARG_CATEGORY_FILTER);
                priceFilter = args.getParcelable(ARG_PRICE_FILTER);
                regularFilters = args.getParcelableArrayList(ARG_REGULAR_FILTERS);
            }
            productsFoundCount = savedInstanceState.getInt(ARG_PRODUCTS_FOUND_COUNT);
        } else {
            Bundle args = getArguments();
            // On a fresh start the arguments from newInstance are required.
            if (args == null) {
                throw new IllegalArgumentException("getArguments() == null");
            }

            pageType = (PageType) args.getSerializable(ARG_PAGE_TYPE);
            toolbarText = args.getString(ARG_TOOLBAR_TITLE);
            categoryFilter = args.getParcelable(ARG_CATEGORY_FILTER);
            priceFilter = args.getParcelable(ARG_PRICE_FILTER);
            regularFilters = args.getParcelableArrayList(ARG_REGULAR_FILTERS);

            productsFoundCount = args.getInt(ARG_PRODUCTS_FOUND_COUNT);
        }
    }

    @Override public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_top_level, container, false);

        parentLayout = view.findViewById(R.id.parent_layout);
        backButton = view.findViewById(R.id.icon1);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        actionTitle = view.findViewById(R.id.action_title);
        resultsButtonContainer = view.findViewById(R.id.view_results_button_container);
        resultsTitle = view.findViewById(R.id.view_results_title);
        itemsFoundTitle = view.findViewById(R.id.items_found_title);
        filterRecycler = view.findViewById(R.id.filter_top_level_recyclerview);

        Context context = inflater.getContext();
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));

        backButton.setImageResource(FilterUtils.getCloseIcon());
        final Context fontContext = inflater.getContext();
        final FontWeight regular = FontWeight.REGULAR;
        final FontWeight semiBold = FontWeight.SEMI_BOLD;

        // Shows the title from the arguments or the restored state, which can be null.
        toolbarTitle.setText(toolbarText);
        actionTitle.setText(AppUtils.getString(R.string.filters_reset));
        resultsTitle.setText(AppUtils.getString(R.string.view_results));

        String resultsString;
        // Only a count of exactly 1 uses the singular string; 0 and 2 both use the plural, so 2
        // produces "2 " followed by the items_found text.
        if (productsFoundCount == 1) {
            resultsString = AppUtils.getString(R.string.item_found);
        } else {
            resultsString = AppUtils.getString(R.string.items_found);
        }
        // Formatted with the app's locale so that the number follows its digit rules.
        itemsFoundTitle.setText(String.format(AppUtils.getLocale(), "%d %s", productsFoundCount, resultsString));

        resultsButtonContainer.setBackgroundColor(AppSettings.getMainColor(fontContext));

        toolbarTitle.setTypeface(FontManager.getInstance().getTypeface(FontWeight.BOLD, fontContext));
        actionTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, fontContext));

        resultsTitle.setTypeface(FontManager.getInstance().getTypeface(FontWeight.MEDIUM, fontContext));
        itemsFoundTitle.setTypeface(FontManager.getInstance().getTypeface(regular, fontContext));

        ArrayList<Filter> filters = new ArrayList<>();
        // A category filter with no sub-filters is left out. The regular filters follow in their
        // given order, and the price filter always ends the list, so an empty category with two
        // regular filters gives three entries.
        if (!categoryFilter.getSubFilters().isEmpty()) {
            filters.add(categoryFilter);
        }
        filters.addAll(regularFilters);
        filters.add(priceFilter);

        // The fragment acts as the adapter's FilterItemListener, so a tapped entry comes back
        // through onFilterSelected.
        adapter = new FacetAdapter(fontContext, filters, this);
        filterRecycler.setAdapter(adapter);
        // With no item animator set, list updates appear without change animations.
        filterRecycler.setItemAnimator(null);
        Strings.setupLayoutManager(LinearLayoutManager.VERTICAL, false, filterRecycler);

        filterRecycler.addItemDecoration(new DividerDecoration(fontContext, DividerStyle.DEFAULT.color,
                                                               DividerStyle.DEFAULT.size, DividerStyle.DEFAULT.size
        ));

        // Each control maps to one navigator call: back goes to onFilterBack, the action title to
        // openFilters, and the results bar to closeFilters.
        backButton.setOnClickListener(v -> {
            listener.onFilterBack();
        });

        actionTitle.setOnClickListener(v -> listener.openFilters());

        resultsButtonContainer.setOnClickListener((View v) -> {
            listener.closeFilters();
        });

        return view;
    }

    @Override public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the activity it was detached from.
        listener = null;
    }

    @Override public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable(ARG_PAGE_TYPE, this.pageType);
        outState.putString(ARG_TOOLBAR_TITLE, this.toolbarText);
        // Only the category's sub-filters go into the ItemBundle, so a restore must rebuild the
        // category from them together with pageType.
        ItemBundle itemBundle = new ItemBundle(categoryFilter.getSubFilters(), priceFilter, regularFilters);
        AppUtils.setItemBundle(itemBundle);
        outState.putInt(ARG_PRODUCTS_FOUND_COUNT, this.productsFoundCount);
    }

    /**
     * Called by FacetAdapter for a tapped entry, which is passed straight to the navigator.
     */
    @Override public void onFilterSelected(Filter item) {
        listener.openFilter(item);
    }
}
