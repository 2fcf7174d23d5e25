/*
 * Declares option dialog callbacks: one option changed, or the whole item list refreshed.
 */
package app.callbacks;

import app.model.cart.SelectableOption;

public interface ItemChangeListener {

    void onItemChanged(final SelectableOption selectableOption);

    void refreshItems();
}
