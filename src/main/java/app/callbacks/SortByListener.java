/*
 * Declares sort picker callbacks: an option was chosen, or the picker was dismissed.
 */
package app.callbacks;

import app.model.cart.FilterOption;

public interface SortByListener {

    void onSortSelected(final FilterOption option);

    void onSortDismissed();
}
