/*
 * Shows the subcategories of one catalog category in a RecyclerView under a ToolbarView. Toolbar
 * clicks and subcategory picks go to a host that must implement CategoryActionListener.
 * newInstance packs the nav-drawer id, title and root category into arguments. onCreate reads them
 * back, or reads saved state, where the root category lives in CacheManager under a random key
 * rather than in the bundle. onCreateView then builds the toolbar with wishlist and cart counts
 * from EnterpriseDbHelper and runs the three init methods, whose list shape, layout manager and
 * divider all follow AppSettings.getCategoryPageLayout().
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.UUID;

import app.cache.CacheManager;
import app.callbacks.CategoryActionListener;
import app.callbacks.NavigationCallbacks;
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;
import app.ui.adapter.CategoryAdapter2;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.EnterpriseDbHelper;
import app.util.ToolbarView;
import nl.galnenia.galnenia.R;
import shop.model.AppConfig;
import shop.model.CatalogData;

public class CategoriesFragment extends Fragment implements NavigationCallbacks, ToolbarView.ToolbarListener {

    public RecyclerView categoriesRecyclerView;
    public CategoryAdapter2 adapter;
    public ToolbarView pageLayout;
    public RelativeLayout parentLayout;
    public CategoryActionListener callbacks;
    public DividerDecoration itemDecoration;
    public DividerDecoration linearDecoration;

    public String toolbarTitleStr;

    /**
     * Passed to callbacks.loadCategories each time the view is created.
     */
    public long selectedNavDrawerId;

    /**
     * Source of the listed subcategories; it must be non-null by onCreateView, since
     * initCategories reads its subcategory list without a check.
     */
    public CatalogData.Category rootCategory;

    public CategoriesFragment() {
        // Required empty public constructor
    }

    public static CategoriesFragment newInstance(long selectedNavDrawerId, String toolbarTitle, CatalogData.Category rootCategory) {
        CategoriesFragment fragment = new CategoriesFragment();
        Bundle args = new Bundle();
        args.putLong("selectedNavDrawerId", selectedNavDrawerId);
        args.putString("toolbarTitle", toolbarTitle);
        args.putParcelable("rootCategory", rootCategory);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context is cast here; on a mismatch the exception is recorded in
            // Crashlytics and rethrown with a message naming the interface the host must
            // implement.
            callbacks = (CategoryActionListener) requireContext();
        } catch (ClassCastException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw new ClassCastException(requireContext().toString() + " must implement " + CategoryActionListener.class.getSimpleName());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments. The two sources use different title keys,
        // toolbarTitleStr here and toolbarTitle in the arguments, so each must stay matched with
        // onSaveInstanceState and newInstance respectively.
        if(savedInstanceState != null) {
            selectedNavDrawerId = savedInstanceState.getLong("selectedNavDrawerId");
            toolbarTitleStr = savedInstanceState.getString("toolbarTitleStr");
            String uuid = savedInstanceState.getString("rootCategory-uuid");
            // The root category comes back from CacheManager by the random key that
            // onSaveInstanceState wrote, rebuilt through the category's Parcelable CREATOR.
            rootCategory = CacheManager.load(uuid, CatalogData.Category.CREATOR);
        } else {
            Bundle arguments = getArguments();
            if (arguments == null)
                throw new IllegalArgumentException("getArguments() == null");

            selectedNavDrawerId = arguments.getLong("selectedNavDrawerId");
            toolbarTitleStr = arguments.getString("toolbarTitle");
            rootCategory = arguments.getParcelable("rootCategory");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asks the host to load categories for the drawer entry before any views exist; callbacks
        // is already set because onAttach runs before this.
        callbacks.loadCategories(selectedNavDrawerId);

        View root = inflater.inflate(R.layout.fragment_categories, container, false);

        final EnterpriseDbHelper db = new EnterpriseDbHelper(inflater.getContext());

        ToolbarView.Builder builder = new ToolbarView.Builder();
        builder.container = root.findViewById(R.id.toolbar_container);
        builder.contentView = root.findViewById(R.id.categories_recyclerview);
        builder.inflater = inflater;
        builder.context = inflater.getContext();
        builder.mode = ToolbarView.ToolbarMode.CATEGORY;
        builder.type = AppSettings.getTopBarCategoryPageStyle();
        builder.wishlistCount = db.getWishlistCount();
        builder.cartCount = db.getShoppingCartCount();
        builder.listener = this;

        // pageLayout has to be built before initToolbar, which sets its title, and parentLayout
        // and the recycler are looked up next because the init methods below read those fields.
        pageLayout = new ToolbarView(builder);

        parentLayout = root.findViewById(R.id.parent_layout);
        categoriesRecyclerView = root.findViewById(R.id.categories_recyclerview);

        initParentLayout(inflater);
        initToolbar(inflater);
        initCategories(inflater);

        // The counts are read from the database again rather than reused from the builder, and
        // reported to the host.
        callbacks.updateRange(db.getWishlistCount(), db.getShoppingCartCount());

        return root;
    }

    private void initParentLayout(LayoutInflater inflater) {
        int backgroundColor = AppSettings.getBackgroundColor(inflater.getContext());
        parentLayout.setBackgroundColor(backgroundColor);
    }

    private void initToolbar(LayoutInflater inflater) {
        pageLayout.setTitle(toolbarTitleStr);
    }

    private void initCategories(LayoutInflater inflater) {
        ArrayList<CatalogData.Category> categories;

        Context ctx = inflater.getContext();

        // CATEGORYPAGE_6 lists the root itself first, built with 0 as the second constructor
        // argument, then each subcategory with 1, and this branch adds entries without a null
        // check; every other layout keeps only non-null subcategories.
        if(AppSettings.getCategoryPageLayout() == AppConfig.CategoryPageStyle.CategoryLayout.CATEGORYPAGE_6) {
            CatalogData.Category root = rootCategory;

            categories = new ArrayList<>();

            categories.add(new CatalogData.Category(root, 0));
            for (final CatalogData.Category subCategory : root.getSubCategories()) {
                categories.add(new CatalogData.Category(subCategory, 1));
            }
        }
        else {
            CatalogData.Category root = rootCategory;

            categories = new ArrayList<>();
            for (final CatalogData.Category subCategory : root.getSubCategories()) {
                if (subCategory != null) {
                    categories.add(subCategory);
                }
            }
            // Example: three non-null subcategories give a list of four whose last entry is null,
            // while four stay four.
            if (categories.size() % 2 != 0) {
                // Add empty categories when there is an odd number of categories.
                // Execute this code only when not on CATEGORYPAGE_6
                categories.add(null);
            }
        }

        adapter = new CategoryAdapter2(ctx, categories, this);
        categoriesRecyclerView.setAdapter(adapter);
        categoriesRecyclerView.setItemAnimator(null);
        categoriesRecyclerView.setLayoutManager(createLayoutManager(ctx, AppSettings.getCategoryPageLayout()));

        DividerStyle dividerStyle = AppUtils.getDividerStyle(AppSettings.getCategoryPageLayout());

        // Dividers are added only when the root has subcategories and AppUtils returns a style for
        // this layout; the check reads the root's own list, not the padded list built above.
        if(!rootCategory.getSubCategories().isEmpty() && dividerStyle != null) {
            DividerDecoration decoration = null;

            RecyclerView recyclerView = categoriesRecyclerView;

            // Layout ordinal 5 is the list layout, the others are grids
            switch (AppSettings.getCategoryPageLayout().ordinal()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                    // Grid layouts get a divider whose filter is a HeaderDividerFilter bound to
                    // this fragment, with filtering switched on, while the list layout's divider
                    // has no filter; both pass the style's size for both size arguments.
                    itemDecoration = new DividerDecoration(ctx, dividerStyle.color, dividerStyle.size, dividerStyle.size);
                    itemDecoration.filter = new HeaderDividerFilter(this);
                    decoration = itemDecoration;
                    decoration.filterEnabled = true;
                    break;
                case 5:
                    linearDecoration = new DividerDecoration(ctx, dividerStyle.color, dividerStyle.size, dividerStyle.size);
                    decoration = linearDecoration;
                    break;
            }

            // The decoration also stays in itemDecoration or linearDecoration, which the else
            // branch uses to remove it when a later pass finds nothing to divide.
            recyclerView.addItemDecoration(decoration);
        } else {
            if(categoriesRecyclerView.getItemDecorationCount() != 0 && itemDecoration != null)
                categoriesRecyclerView.removeItemDecoration(itemDecoration);
            if(categoriesRecyclerView.getItemDecorationCount() != 0 && linearDecoration != null)
                categoriesRecyclerView.removeItemDecoration(linearDecoration);
        }
    }

    /**
     * Static, so it needs no fragment instance; an ordinal outside 0 to 6 yields null.
     */
    public static RecyclerView.LayoutManager createLayoutManager(Context ctx, AppConfig.CategoryPageStyle.CategoryLayout layoutType) {
        // Layout ordinal 5 is the list layout, the others are two-column grids
        switch(layoutType.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                return new GridLayoutManager(ctx, 2, LinearLayout.VERTICAL, false);
            case 5:
                return new LinearLayoutManager(ctx, LinearLayout.VERTICAL, false);
            default:
                return null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears Glide's in-memory image cache each time this view is torn down.
        Glide.get(requireContext()).clearMemory();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // callbacks is only set between onAttach and onDetach, so the click forwarders below rely
        // on running while the fragment is attached.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("selectedNavDrawerId", selectedNavDrawerId);
        outState.putString("toolbarTitleStr", toolbarTitleStr);
        // A fresh UUID is made on every save; the bundle holds only that key while CacheManager
        // holds the category itself, which onCreate loads back.
        String uuid = UUID.randomUUID().toString();
        outState.putString("rootCategory-uuid", uuid);
        CacheManager.save(outState.getString("rootCategory-uuid"), rootCategory);
    }

    /**
     * Toolbar events are forwarded unchanged, except that back maps to onCategoryBack.
     */
    @Override
    public void onSearchClick() {
        callbacks.onSearchClick();
    }

    @Override
    public void onMenuClick() {
        callbacks.onMenuClick();
    }

    @Override
    public void onWishlistClick() {
        callbacks.onWishlistClick();
    }

    @Override
    public void onBackClick() {
        callbacks.onCategoryBack();
    }

    @Override
    public void onCartClick() {
        callbacks.onCartClick();
    }

    /**
     * Not called within this class; the adapter is given this fragment in its constructor.
     */
    public void onSubCategorySelected(CatalogData.Category category) {
        callbacks.openCategoryItem(category);
    }
}
