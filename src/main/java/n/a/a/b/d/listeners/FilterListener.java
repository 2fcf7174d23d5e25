package n.a.a.b.d.listeners;

import java.util.ArrayList;

import shop.model.Product2;
import shop.model.PageSettings;

/**
 * Interface for handling filter events.
 */
public interface FilterListener {

    /**
     * Apply the given filter type.
     *
     * @param filterType selected filter type.
     */
    void applyFilterType(PageSettings.PageBlock filterType);

    /**
     * Clear the current selection.
     */
    void clearSelection();

    /**
     * Display applicable filters.
     *
     * @param specifications product specifications.
     */
    void displayFilters(ArrayList<Product2.ProductSpecification> specifications);

    /**
     * Hide progress bar.
     */
    void hideProgress();

    /**
     * Remove one filter from applied filters.
     *
     * @param filterId filter id.
     */
    void removeFilter(long filterId);

    /**
     * Remove multiple filters from applied filters.
     *
     * @param filterIds filter ids.
     */
    void removeItems(long[] filterIds);

    /**
     * Handle back navigation.
     */
    void onBackPressed2();

    /**
     * Open a home screen.
     */
    void showHome();

    /**
     * Select the item with the given id.
     *
     * @param itemId selected item id.
     */
    void selectItem(long itemId);

    /**
     * Remove the item with the given id.
     *
     * @param itemId item id.
     */
    void removeItem(long itemId);

    /**
     * Refresh the list.
     */
    void refresh();

    /**
     * Show an error.
     */
    void showError();

    /**
     * Update the selected range.
     *
     * @param leftRange  left range index.
     * @param rightRange right range index.
     */
    void updateRange(int leftRange, int rightRange);
}
