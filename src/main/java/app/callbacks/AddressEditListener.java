/*
 * Declares callbacks for an address-editing screen: loading, saving or removing an address with
 * the follow-up action and the updated address list, errors, readiness and going back.
 */
package app.callbacks;

import java.util.ArrayList;

import shop.model.Customer2;
import app.ui.screens.EditAddressFragment;

public interface AddressEditListener {

    void onAddressLoading();

    void onAddressSaved(final EditAddressFragment.ActionAfter actionAfter, final ArrayList<Customer2.Address> addresses);

    void onAddressRemoved(final EditAddressFragment.ActionAfter actionAfter, final ArrayList<Customer2.Address> addresses);

    void onAddressError();

    void onFragmentReady();

    void onBackClicked();
}
