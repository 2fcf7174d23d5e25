package app.callbacks;

import app.model.cart.SelectableOption;

/**
 * The select-box dialog's list reports the item tapped.
 */
public interface FilterDialogView {

    void selectItem(SelectableOption item);
}
