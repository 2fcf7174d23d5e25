package app.navigation.drawer;

import app.model.cart.MenuButton;
import app.model.cart.MenuItem2;

/**
 * Receives the clicks on the drawer menu rows: an item, or the back or close button.
 */
public interface ItemClickListener {

    void onItemClick(MenuItem2 item);

    void onButtonClick(MenuButton.ButtonType type);
}
