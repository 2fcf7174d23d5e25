/*
 * Declares filter navigation: open the list, one filter or a price range, close, go back.
 */
package app.callbacks;

import app.model.cart.Filter;

public interface FilterNavigator {

    void openFilters();

    void openFilter(final Filter filter);

    void openPriceRange(final double min, final double max);

    void closeFilters();

    void onFilterBack();

}
