/*
 * Declares a click callback passing the tapped home item and its list position.
 */
package app.callbacks;

import shop.model.HomePage;

public interface ItemClickListener {

    void onItemClick(final HomePage.HomeItem product, final int selectedPos);
}
