package app.callbacks;

import app.model.cart.Filter;

/**
 * The filter list reports the filter row tapped.
 */
public interface FilterItemListener {

    void onFilterSelected(Filter item);
}
