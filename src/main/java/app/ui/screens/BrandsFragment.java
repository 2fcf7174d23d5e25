/*
 * Shows the shop's brands as a list styled like a category page, and forwards brand and toolbar
 * taps to the hosting context. onAttach binds the host. onCreate restores the nav drawer id from
 * saved state or arguments. onCreateView builds the toolbar with wishlist and cart counts from the
 * local database, picks and pads the brand list, sets the layout manager and dividers for the
 * configured category layout, and reports the counts to the host. All navigation goes through the
 * host, which onDetach clears.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import app.ui.adapter.CategoryAdapter;
import app.callbacks.BrandsHost;
import app.callbacks.BrandsView;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.EnterpriseDbHelper;
import app.util.ToolbarView;
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;
import shop.model.AppConfig;
import shop.model.ContentBlock;
import nl.galnenia.galnenia.R;

public class BrandsFragment extends Fragment implements BrandsView, ToolbarView.ToolbarListener {

    /**
     * Host set in onAttach and nulled in onDetach; every click callback below calls it without a
     * null check.
     */
    public BrandsHost listener;
    public RelativeLayout rootLayout;
    public RecyclerView brandsRecyclerView;
    public CategoryAdapter brandsAdapter;
    /**
     * Read in onCreate under "selectedNavDrawerId" and written back under the same key in
     * onSaveInstanceState, so the highlighted drawer entry survives recreation.
     */
    public long navDrawerId;
    /**
     * At most one of categoryDecoration and brandsDecoration is created per onCreateView,
     * depending on the category layout ordinal; both are kept so the no-style branch can remove
     * them.
     */
    public DividerDecoration categoryDecoration;
    public DividerDecoration brandsDecoration;
    public ToolbarView presenter;

    public BrandsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (BrandsHost) requireContext();
        } catch (ClassCastException e) {
            // The cast failure is logged to Crashlytics before being rethrown with a message
            // naming the required interface.
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(requireContext().toString() + " must implement " + BrandsHost.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments; a first creation without arguments
        // throws instead of running with a zero id.
        if (savedInstanceState != null) {
            navDrawerId = savedInstanceState.getLong("selectedNavDrawerId");
        } else {
            Bundle argument = getArguments();
            if (argument != null) {
                navDrawerId = argument.getLong("selectedNavDrawerId");
            } else {
                throw new IllegalArgumentException("getArguments() == null");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, including a return from the back stack, so the host's
        // drawer selection is re-synced each time.
        listener.setSelectedNavDrawerId(navDrawerId);
        View v = inflater.inflate(R.layout.fragment_brands, container, false);
        // The database is queried twice for each count: once for the toolbar badges and again for
        // updateRange at the end of this method.
        EnterpriseDbHelper databaseHelper = new EnterpriseDbHelper(inflater.getContext());
        ToolbarView.Builder builder = new ToolbarView.Builder();
        builder.container = v.findViewById(R.id.toolbar_container);
        builder.contentView = v.findViewById(R.id.brands_recyclerview);
        builder.inflater = inflater;
        builder.context = inflater.getContext();
        builder.type = AppSettings.getTopBarCategoryPageStyle();
        builder.mode = ToolbarView.ToolbarMode.CATEGORY;
        builder.wishlistCount = databaseHelper.getWishlistCount();
        builder.cartCount = databaseHelper.getShoppingCartCount();
        builder.listener = this;
        presenter = new ToolbarView(builder);

        CoordinatorLayout parentLayout = requireActivity().findViewById(R.id.fragment_coordinator_layout);
        rootLayout = v.findViewById(R.id.parent_layout);
        brandsRecyclerView = v.findViewById(R.id.brands_recyclerview);

        Context context = inflater.getContext();
        rootLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        presenter.setTitle(AppUtils.getString(R.string.brands_menu));

        // Get brands
        ArrayList<ContentBlock> brands;
        // Only CATEGORYPAGE_6 shows the raw list, including null and hidden blocks; every other
        // layout keeps visible, non-null blocks.
        if (AppSettings.getCategoryPageLayout() == AppConfig.CategoryPageStyle.CategoryLayout.CATEGORYPAGE_6) {
            brands = AppUtils.getBrands();
        } else {
            ArrayList<ContentBlock> tempBrands = AppUtils.getBrands();
            brands = new ArrayList<>();
            for (ContentBlock contentBlock : tempBrands) {
                if (contentBlock != null && contentBlock.isVisibility())
                    brands.add(contentBlock);
            }
            // Pads an odd count with a trailing null entry, e.g. 5 visible brands become 6 entries
            // and 4 stay 4, so the adapter must tolerate null items.
            if(brands.size() % 2 != 0)
                brands.add(null);
        }
        brandsAdapter = new CategoryAdapter(context, brands, this);
        brandsRecyclerView.setAdapter(brandsAdapter);
        brandsRecyclerView.setItemAnimator(null);
        // The layout manager comes from CategoriesFragment's factory, so brands share the category
        // page's grid or list shape.
        RecyclerView.LayoutManager layoutManager = CategoriesFragment.createLayoutManager(context, AppSettings.getCategoryPageLayout());
        brandsRecyclerView.setLayoutManager(layoutManager);

        DividerStyle dividerStyle = AppUtils.getCategoryDividerStyle(AppSettings.getCategoryPageLayout());
        if(dividerStyle != null) {
            DividerDecoration decoration = null;
            // The decoration is chosen by enum ordinal, so reordering CategoryLayout constants
            // changes which branch runs; ordinal 5 gets a plain divider without the view-type
            // filter.
            switch (AppSettings.getCategoryPageLayout().ordinal()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                    categoryDecoration = new DividerDecoration(context, dividerStyle.color, dividerStyle.size, dividerStyle.size);
                    categoryDecoration.filter = new ViewTypeItemFilter(this);
                    decoration = categoryDecoration;
                    decoration.filterEnabled = true;
                    break;
                case 5:
                    brandsDecoration = new DividerDecoration(context, dividerStyle.color, dividerStyle.size, dividerStyle.size);
                    decoration = brandsDecoration;
                    break;
                default:
                    break;
            }
            brandsRecyclerView.addItemDecoration(decoration);
        } else {
            // When the layout has no divider style, any decoration stored by an earlier call is
            // removed, provided the list has decorations at all.
            if(brandsRecyclerView.getItemDecorationCount() != 0 && categoryDecoration != null) {
                brandsRecyclerView.removeItemDecoration(categoryDecoration);
            }
            if(brandsRecyclerView.getItemDecorationCount() != 0 && brandsDecoration != null) {
                brandsRecyclerView.removeItemDecoration(brandsDecoration);
            }
        }

        listener.updateRange(databaseHelper.getWishlistCount(), databaseHelper.getShoppingCartCount());
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears Glide's in-memory image cache when the view goes away, so brand images are
        // decoded again on return.
        Glide.get(requireContext()).clearMemory();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the drawer id is saved; the brand list is rebuilt from AppUtils on each view
        // creation.
        outState.putLong("selectedNavDrawerId", navDrawerId);
    }

    @Override
    public void onSearchClick() {
        listener.openSearch();
    }

    @Override
    public void onMenuClick() {
        listener.openNavigationDrawer();
    }

    @Override
    public void onWishlistClick() {
        listener.openWishlist();
    }

    @Override
    public void onBackClick() {
        listener.navigateBack();
    }

    @Override
    public void onCartClick() {
        listener.openShoppingCart();
    }

    /**
     * Brand taps from the adapter are passed to the host as a content block to open.
     */
    public void onBrandSelected(ContentBlock brand) {
        listener.openContentBlock(brand);
    }
}
