package app.drawer;

import shop.model.MenuItem2;

/**
 * The drawer's host, which opens the screen of a clicked menu item.
 */
public interface ItemClickListener2 {

    /**
     * Gets the drawer id together with the clicked item.
     */
    boolean handleNavItemClick(long navDrawerId, MenuItem2 item);
}
