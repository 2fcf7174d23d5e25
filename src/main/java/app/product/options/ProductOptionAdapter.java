/*
 * Lists a product's options as rows and keeps the ids of the chosen option values in one shared
 * list, selectedIds, which every path reads and rewrites. Depending on page type and layout
 * settings, each row is either a line that opens a FilterItemsDialog picker, handled by
 * OptionSelectionCallback, or an inline grid of values driven by OptionSelectAdapter and the
 * listener field. Every change compares the old and new selections as sorted lists, refreshes all
 * rows, and reports both selections and the first variant each matches to a MenuEditListener.
 * FilterUtils does all matching of ids against options and variants.
 */
package app.product.options;

import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import n.a.a.b.d.listeners.MenuEditListener;
import app.model.cart.SelectableOption;
import shop.model.AppConfig;
import shop.model.Product2;
import app.ui.screens.FilterItemsDialog;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.font.FontManager;

import java.util.ArrayList;
import java.util.Collections;

import nl.galnenia.galnenia.R;

public class ProductOptionAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only when a picker row is tapped, to show the dialog. The five-argument constructor
     * leaves it null.
     */
    public FragmentManager fragmentHost;

    /**
     * The display flags are set once in the constructor from the page type and layout settings.
     * Row holders read isCenteredTitle when they are created, and the dialog receives showsDetails
     * and showsAction.
     */
    public boolean showsIcon;
    public boolean showsPrices;
    public boolean isShoppingCart, isCenteredTitle;
    public boolean showsDetails;
    public boolean showsAction;
    /**
     * Set when FilterUtils.hasSingleValueOption holds and the single-variant dropdown setting is
     * off. It is computed in the constructor and again in setData, and it decides whether
     * visibleItems is the full option list or only FilterUtils.getMultiValueOptions. refreshItems
     * also uses it to keep some ids after clearing.
     */
    public boolean isGrouped;

    /**
     * Every option. It drives the completeness check and the value names sent with callbacks,
     * including options that have no visible row.
     */
    public ArrayList<Product2.ProductOption> allItems;
    /**
     * The rows actually shown, indexed by adapter position and by the grid listener's
     * parentPosition.
     */
    public ArrayList<Product2.ProductOption> visibleItems;
    /**
     * Variants that selections are matched against, despite the field's name.
     */
    public ArrayList<Product2.ProductVariant> productOptions;

    // ids of the currently selected option values
    public ArrayList<String> selectedIds;
    /**
     * Chooses the flag set in the constructor and the row type, and is passed to FilterUtils when
     * value states are computed.
     */
    public PageType pageType;
    public MenuEditListener selectionCallback;

    /**
     * Receives taps from each grid row's OptionSelectAdapter. parentPosition is the row position
     * given to that adapter in onBindViewHolder.
     */
    public OptionSelectListener listener = new OptionSelectListener () {
        @Override
        public void onOptionSelected(String value, boolean anotherItemSelected, int parentPosition) {
            // When true, the tap clears this option's value instead of replacing it. The result is
            // reported through onMenuAdd without comparing the old and new lists.
            if (anotherItemSelected) {
                String emptyString = "";
                Product2.ProductOption.OptionValue optionValue = FilterUtils.findMatchingValue(visibleItems.get(parentPosition), selectedIds);
                // 1. Drop the current value of this option. Matching value will be null for non-selected options.
                String oldValue = ((optionValue != null) ? optionValue.getId() : null);
                ArrayList<String> oldIds = new ArrayList<> (selectedIds);  // previous selection - for callback
                // remove(null) leaves the list unchanged when the option had no selected value.
                selectedIds.remove(oldValue);
                // Every row is refreshed because a change in one option can change which values
                // the other rows show as available.
                notifyDataSetChanged();
                ArrayList<Product2.ProductVariant> products = findProductsByIds(oldIds);
                // product id for callback
                String allE = ((products == null) ? emptyString : products.get(0).getId());
                products = findProductsByIds(selectedIds);
                // product id for callback
                String actualE = ((products != null) ? products.get(0).getId() : emptyString);
                selectionCallback.onMenuAdd(allE, actualE, oldIds, selectedIds, computeSelectedValueNames());
            } else {
                // 2. User picking a new value - compare original array with new one.
                Product2.ProductOption.OptionValue optionValue = FilterUtils.findMatchingValue(visibleItems.get(parentPosition), selectedIds);
                // Matching value will be null for non-selected options.
                String oldValue = ((optionValue == null) ? null : optionValue.getId());
                ArrayList<String> oldIds = new ArrayList<> (selectedIds);  // previous selection - for callback
                // Example: selection [s2, c1], current value c1, tapped c3: newIds becomes [s2,
                // c3], sorted [c3, s2], while selectedIds sorts to [c1, s2]. They differ, so the
                // selection is replaced. Tapping c1 again gives equal lists and nothing is
                // reported.
                ArrayList<String> newIds = new ArrayList<> (selectedIds);
                newIds.remove(oldValue);
                newIds.add(value);
                Collections.sort(newIds);
                // Sorting in place makes equals ignore order and leaves selectedIds sorted.
                Collections.sort(selectedIds);

                if (!newIds.equals(selectedIds)) {
                    // Clearing and refilling keeps the same list object that the constructor
                    // received and that holders reach through adapter.
                    selectedIds.clear();
                    selectedIds.addAll(newIds);
                    notifyDataSetChanged();

                    // onMenuUpdated gets the first variant matching the full selection, or null
                    // when the lookup returns null. The false flag marks a tap, while
                    // updateSelection passes true.
                    if (isSelectionComplete()) {
                        ArrayList<Product2.ProductVariant> products = findProductsByIds(selectedIds);
                        selectionCallback.onMenuUpdated(((products == null) ? null : products.get(0)), false);
                    }

                    ArrayList<Product2.ProductVariant> products = FilterUtils.filterVariantsByOptions(productOptions, oldIds);
                    // product id for callback
                    String allE = ((products == null) ? "" : products.get(0).getId());
                    products = findProductsByIds(selectedIds);
                    // product id for callback
                    String actualE = ((products != null) ? products.get(0).getId() : "");
                    // Sent on every real change, complete or not. An empty string stands for a
                    // selection with no matching variant.
                    selectionCallback.onMenuSave(allE, actualE, oldIds, selectedIds, computeSelectedValueNames(), false);
                }
            }
        }
    };

    // -----------------------------------------------------------------------------------------------------------------
    // Interfaces
    // -----------------------------------------------------------------------------------------------------------------

    public interface OptionSelectListener {

        /**
         * value is the tapped value id. When anotherItemSelected is true, the listener clears the
         * row's current value and ignores value.
         */
        void onOptionSelected(String value, boolean anotherItemSelected, int parentPosition);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Search Array Handlers.
    // -----------------------------------------------------------------------------------------------------------------

    public ArrayList<Product2.ProductVariant> findProductsByIds(ArrayList<String> ids) {
        // Returns the variants that FilterUtils matches to all given ids. Callers treat null as no
        // match and use only the first element.
        return FilterUtils.filterVariantsByOptions(productOptions, ids);
    }

    /**
     * Names of the selected values, looked up across all options and not just the visible rows.
     */
    public ArrayList<String> computeSelectedValueNames() { return FilterUtils.getMatchingValueNames(allItems, selectedIds); }

    public ArrayList<String> computeMissingOptionNames() {
        return FilterUtils.getOptionsNotMatching(allItems, selectedIds);
    }

    /**
     * Gates onMenuUpdated, checked against allItems, so options without a visible row count too.
     */
    public boolean isSelectionComplete() {
        return FilterUtils.allOptionsMatch(allItems, selectedIds);
    }

    /**
     * Replaces the selection from outside the rows, using the same compare-and-report steps as a
     * grid pick but passing true as the last flag to both callbacks.
     */
    public void updateSelection(ArrayList<String> ids) {
        // remember the current selection
        ArrayList<String> oldIds = new ArrayList<> (selectedIds);
        // Sorts the caller's list in place as well as selectedIds. The same ids in any order count
        // as no change, and no callbacks are made.
        Collections.sort(ids);
        Collections.sort(selectedIds);

        if (!ids.equals(selectedIds)) {
            selectedIds.clear();
            // Copying into the existing list keeps selectedIds the same object the constructor
            // received, so a caller holding it sees the new ids.
            selectedIds.addAll(ids);
            notifyDataSetChanged();

            if (isSelectionComplete()) {
                ArrayList<Product2.ProductVariant> products = findProductsByIds(selectedIds);
                selectionCallback.onMenuUpdated(((products == null) ? null : products.get(0)), true);
            }

            ArrayList<Product2.ProductVariant> products = FilterUtils.filterVariantsByOptions(productOptions, oldIds);
            // product id for callback
            String allE = ((products == null) ? "" : products.get(0).getId());
            products = findProductsByIds(selectedIds);
            // product id for callback
            String actualE = ((products == null) ? "" : products.get(0).getId());
            selectionCallback.onMenuSave(allE, actualE, oldIds, selectedIds, computeSelectedValueNames(), true);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Recycler Logic
    // -----------------------------------------------------------------------------------------------------------------

    public void setData(ArrayList<Product2.ProductOption> options,
                        ArrayList<Product2.ProductVariant> products) {

        // we receive a new list - clean up the existing arrays
        allItems.clear();
        // allItems and productOptions are the lists handed to the constructor, so clearing and
        // refilling them also changes the caller's lists.
        visibleItems.clear();
        productOptions.clear();
        // A new data set starts with nothing selected. Unlike refreshItems, single-value ids are
        // not re-added here.
        selectedIds.clear();

        allItems.addAll(options);
        productOptions.addAll(products);

        // Same grouping rule as the constructor, applied to the new lists.
        isGrouped = FilterUtils.hasSingleValueOption(options, products) && !AppSettings.isShowDropdownForSingleVariant2();

        // group options with 1 value.
        if (isGrouped) {
            visibleItems = FilterUtils.getMultiValueOptions(options, products);
        } else {
            // simply show the list we received.
            visibleItems = new ArrayList<>(options);
        }

        // The whole list is refreshed because the row count and contents may both change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() { return ((visibleItems == null) ? 0 : visibleItems.size()); }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type. Type 2, the inline grid, is used only for the cart
        // with CARTPAGE_3 or the product page with PRODUCT_PAGE_8. Everything else gets type 1,
        // the picker row.
        int result = 1;

        if ((pageType == PageType.SHOPPING_CART && AppSettings.getCartPageLayout() == AppConfig.CartPageConfig.CartPageLayout.CARTPAGE_3)
                || (pageType == PageType.PRODUCT_PAGE && AppSettings.getProductPageLayout() == AppConfig.ProductPageStyle.ProductPageLayout.PRODUCT_PAGE_8)
        ) result = 2;

        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Product2.ProductOption option = visibleItems.get(position);
        String matchingValue = null;

        switch (getItemViewType(position)) {
            case 1: // row that opens a picker dialog
                // With no selected value, the row shows the option's name as a prompt instead of a
                // value.
                if (!FilterUtils.optionMatchesAny(option, selectedIds)) {
                    // nothing selected for this option - no images, no prices.
                    ProductOptionItemHolder h = (ProductOptionItemHolder) holder;
                    h.valueView.setText(option.getName());
                    h.iconView.setVisibility(View.GONE);
                    h.originalPriceView.setVisibility(View.GONE);
                    h.priceView.setVisibility(View.GONE);
                } else {
                    Product2.ProductOption.OptionValue value = FilterUtils.findMatchingValue(option, selectedIds);
                    // Variants are looked up by this value's id alone, not the whole selection.
                    // Icon and prices therefore come from the first variant carrying this value.
                    ArrayList<Product2.ProductVariant> products = ((value == null) ? null : findProductsByIds(new ArrayList<> (Collections.singletonList(value.getId()))));
                    Product2.ProductVariant product = ((products != null) ? products.get(0) : null);

                    final ProductOptionItemHolder h = (ProductOptionItemHolder) holder;
                    // prepare the textField - either empty or the value's name
                    h.valueView.setText((value == null) ? "" : value.getName());
                    // check if we need to show the icon
                    Uri uri = null;
                    // The Uri is assigned inside the condition. Short-circuiting means buildUri
                    // runs only when an icon is wanted and the variant has an image, and a null
                    // result hides the icon.
                    if (!showsIcon || product == null || product.getImage() == null
                            || (uri = FilterUtils.buildUri(product.getImage().getImgT(), true)) == null) {
                        // no icon
                        h.iconView.setVisibility(View.GONE);
                    } else {
                        // add an icon
                        h.iconView.setVisibility(View.VISIBLE);
                        Glide.with(h.iconView.getContext())
                                .load(uri)
                                .apply(new RequestOptions()
                                        .fitCenter()
                                        .dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                                .into(h.iconView);
                    }

                    // check if prices should be displayed at all
                    if (!showsPrices || product == null) {
                        // nope - just hide them
                        h.originalPriceView.setVisibility(View.GONE);
                        h.priceView.setVisibility(View.GONE);
                    } else {
                        // display prices
                        h.originalPriceView.setVisibility(View.VISIBLE);
                        h.priceView.setVisibility(View.VISIBLE);
                        // An original price of exactly 0.0 counts as none and stays hidden.
                        if (product.getOriginalPrice() == 0.0) {
                            // hide the original price field
                            h.originalPriceView.setVisibility(View.GONE);
                        } else {
                            // show the original price field.
                            h.originalPriceView.setVisibility(View.VISIBLE);
                            h.originalPriceView.setText(AppUtils.formatPrice(product.getOriginalPrice()));
                        }
                        // prepare the textField with the items 'regular' price
                        h.priceView.setText(AppUtils.formatPrice(product.getPrice()));
                    }
                }
                break;

            case 2: // grid of selectable values
                ProductOptionGridHolder h = (ProductOptionGridHolder) holder;
                // The row's current value is found across the whole selection, and its id marks
                // the chosen entry in the grid.
                final Product2.ProductOption.OptionValue value = FilterUtils.findMatchingValue(visibleItems.get(position), selectedIds);
                // compile a list of selectable items
                matchingValue = ((value == null) ? null : value.getId());
                ArrayList<SelectableOption> optionList = FilterUtils.buildOptionItems(visibleItems.get(position), matchingValue, productOptions);

                ArrayList<String> activeIds = new ArrayList<> (selectedIds);
                // This option's own value is dropped from activeIds, so each of its values is
                // judged only by whether it combines with the other options' selections.
                activeIds.remove(matchingValue);
                ArrayList<Product2.ProductVariant> products = FilterUtils.filterVariantsByOptions(productOptions, activeIds);
                FilterUtils.updateOptionStates(activeIds, optionList, productOptions, products, pageType);
                // Grids of more than 3 values get 4 columns, smaller ones 3. Example: 5 values
                // make 2 rows of 4, and 2 values fill 2 of 3 columns.
                int gridSize = ((optionList.size() > 3) ? 4 : 3);
                h.optionList.setLayoutManager(new GridLayoutManager(h.optionList.getContext(), gridSize, LinearLayoutManager.VERTICAL, false));

                // adapter
                h.optionAdapter = new OptionSelectAdapter(h.optionList.getContext(), listener, position);
                h.optionList.setAdapter(h.optionAdapter);
                h.optionAdapter.options.clear();
                h.optionAdapter.options.addAll(optionList);
                h.optionAdapter.notifyDataSetChanged();
                h.titleView.setText(option.getName());
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new ProductOptionItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_option_1, parent, false));
            case 2 :
                return new ProductOptionGridHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_option_2, parent, false));
        }
        // getItemViewType only ever returns 1 or 2.
        return null;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only picker rows load icons. Clearing cancels any pending Glide load, so a reused row
        // does not receive a stale image.
        if (holder instanceof ProductOptionItemHolder) {
            ProductOptionItemHolder h = (ProductOptionItemHolder) holder;
            Glide.with(h.iconView.getContext()).clear(h.iconView);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Item Holder
    // -----------------------------------------------------------------------------------------------------------------

    public class ProductOptionItemHolder
            extends RecyclerView.ViewHolder {

        // the owning adapter, used by OptionSelectionCallback
        final ProductOptionAdapter adapter = ProductOptionAdapter.this;

        public ConstraintLayout container;
        public ImageView iconView;
        public TextView valueView;
        public TextView originalPriceView;
        public TextView priceView;
        public ImageView arrowIcon;

        public ProductOptionItemHolder(View itemView) {
            super(itemView);

            this.container = itemView.findViewById(R.id.container);
            this.iconView = itemView.findViewById(R.id.icon);
            this.valueView = itemView.findViewById(R.id.value);
            this.originalPriceView = itemView.findViewById(R.id.original_price);
            this.priceView = itemView.findViewById(R.id.price);
            this.arrowIcon = itemView.findViewById(R.id.arrow_icon); // Expand Icon
            // The arrow image comes from FilterUtils.getTriangularDownIcon rather than from the
            // layout.
            this.arrowIcon.setImageResource(FilterUtils.getTriangularDownIcon());

            // Reads the adapter's flag, so it must be set before the first holder is created, as
            // the constructor does.
            valueView.setGravity(isCenteredTitle ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
            valueView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, valueView.getContext()));
            originalPriceView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, originalPriceView.getContext()));
            priceView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, priceView.getContext()));
            container.setOnClickListener(this::onItemClick);
        }

        public void onItemClick(View view) {
            final int position = getAdapterPosition();
            // Taps that arrive after the row is unbound are ignored, since the position would not
            // index visibleItems.
            if (position == RecyclerView.NO_POSITION) return;

            final Product2.ProductOption.OptionValue value = FilterUtils.findMatchingValue(visibleItems.get(position), selectedIds);
            String matchingValue = ((value == null) ? null : value.getId());
            // Dialog entries are built exactly as for the grid rows, with this option's own value
            // left out of activeIds when availability is computed.
            ArrayList<SelectableOption> optionList = FilterUtils.buildOptionItems(visibleItems.get(position), matchingValue, productOptions);

            ArrayList<String> activeIds = new ArrayList<>(selectedIds);
            activeIds.remove(matchingValue);
            // The local productOptions holds the filtered variants and shadows the field, so the
            // field is reached as ProductOptionAdapter.this.productOptions.
            ArrayList<Product2.ProductVariant> productOptions = FilterUtils.filterVariantsByOptions(ProductOptionAdapter.this.productOptions, activeIds);
            FilterUtils.updateOptionStates(activeIds, optionList, ProductOptionAdapter.this.productOptions, productOptions, pageType);

            FilterItemsDialog dialog = FilterItemsDialog.newInstance(optionList, visibleItems.get(position).getName(), true, showsDetails, showsAction);
            // The callback receives the value selected now, so a pick in the dialog replaces it
            // instead of being added beside it.
            dialog.listener = new OptionSelectionCallback (this, matchingValue, dialog);
            // show the picker dialog
            fragmentHost.beginTransaction().add(dialog, FilterItemsDialog.class.getSimpleName()).commit();
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Grid Holder
    // -----------------------------------------------------------------------------------------------------------------

    public class ProductOptionGridHolder
            extends RecyclerView.ViewHolder {

        public TextView titleView;
        public RecyclerView optionList;
        public OptionSelectAdapter optionAdapter;

        public ProductOptionGridHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            optionList = itemView.findViewById(R.id.optionRecyclerView);
            titleView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, titleView.getContext()));
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------------------------------------------------

    public ProductOptionAdapter(FragmentManager fragmentHost,
                                ArrayList<Product2.ProductOption> options,
                                ArrayList<Product2.ProductVariant> products,
            PageType pageType, MenuEditListener selectionCallback) {
        // Starts with an empty selection list owned by the adapter. fragmentHost is set after
        // delegation and must be set before any picker row is tapped.
        this(options, products, new ArrayList<String>(), pageType, selectionCallback);
        this.fragmentHost = fragmentHost;
    }

    public ProductOptionAdapter(ArrayList<Product2.ProductOption> options,
                                ArrayList<Product2.ProductVariant> products,
                                ArrayList<String> selectedIds,
            PageType pageType, MenuEditListener selectionCallback) {

        // The given lists are stored directly, not copied. visibleItems is assigned below, either
        // a new list or a FilterUtils result.
        this.allItems = options;
        this.productOptions = products;
        this.selectedIds = selectedIds;
        this.pageType = pageType;
        this.selectionCallback = selectionCallback;

        // Shopping Cart
        if (pageType == PageType.SHOPPING_CART) {
            // Cart rows always center titles and never show prices. Icons and details need cart
            // layout CARTPAGE_2 together with product layout PRODUCT_PAGE_9, while the action
            // needs only CARTPAGE_2.
            isShoppingCart = true;
            isCenteredTitle = true;
            showsIcon = (AppSettings.getCartPageLayout() == AppConfig.CartPageConfig.CartPageLayout.CARTPAGE_2
                    && AppSettings.getProductPageLayout() == AppConfig.ProductPageStyle.ProductPageLayout.PRODUCT_PAGE_9);
            showsDetails = (AppSettings.getCartPageLayout() == AppConfig.CartPageConfig.CartPageLayout.CARTPAGE_2
                    && AppSettings.getProductPageLayout() == AppConfig.ProductPageStyle.ProductPageLayout.PRODUCT_PAGE_9);
            showsPrices = false;
            showsAction = (AppSettings.getCartPageLayout() == AppConfig.CartPageConfig.CartPageLayout.CARTPAGE_2);
        }

        // Product Page
        else if (pageType == PageType.PRODUCT_PAGE) {
            // Flags are chosen by layout ordinal. Ordinal 8 turns on icon, details, prices and
            // action with a start-aligned title. The first group centers titles with everything
            // else off, and the second starts titles with everything off. Other ordinals, and page
            // types other than these two, leave every flag at Java's default false.
            switch (AppSettings.getProductPageLayout().ordinal()) {

                case 9:
                case 1:
                case 14:
                case 3:
                case 4:
                case 5:
                case 10:
                    isShoppingCart = false;
                    isCenteredTitle = true;
                    showsIcon = false;
                    showsDetails = false;
                    showsPrices = false;
                    showsAction = false;
                    break;

                case 8:
                    isShoppingCart = false;
                    isCenteredTitle = false;
                    showsIcon = true;
                    showsDetails = true;
                    showsPrices = true;
                    showsAction = true;
                    break;

                case 0:
                case 6:
                case 2:
                case 11:
                case 12:
                case 13:
                case 15:
                    isShoppingCart = false;
                    isCenteredTitle = false;
                    showsIcon = false;
                    showsDetails = false;
                    showsPrices = false;
                    showsAction = false;
                    break;

                default: break;
            }
        }

        // Same grouping rule as setData, computed here from the constructor's lists.
        isGrouped = FilterUtils.hasSingleValueOption(allItems, productOptions) && !AppSettings.isShowDropdownForSingleVariant2();

        // group options with 1 value.
        if (isGrouped) {
            visibleItems = FilterUtils.getMultiValueOptions(allItems, productOptions);
        } else {
            // simply show the list we received.
            visibleItems = new ArrayList<> (allItems);
        }
    }
}
