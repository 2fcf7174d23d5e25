/*
 * Declares callbacks for a screen showing addresses: hiding loading, an empty state, and showing
 * the address list with the follow-up action. It also covers opened and back-click events.
 */
package app.callbacks;

import java.util.ArrayList;

import shop.model.Customer2;
import app.ui.screens.AddAddressFragment;

public interface ProductListView {

    void hideLoading();

    void showEmptyState();

    void showAddressList(final AddAddressFragment.ActionAfter actionAfter, final ArrayList<Customer2.Address> addresses);

    void onFragmentOpened();

    void onBackClicked();
}
