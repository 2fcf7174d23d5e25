/*
 * Declares host callbacks for the guest address editor: cancel, save, an action with an address,
 * shown and close events. The default onGuestAddressSaved forwards its arguments unchanged to
 * onEditAction.
 */
package app.callbacks;

import shop.model.Customer2;
import app.ui.screens.EditGuestAddressFragment;

public interface EditAddressHost {

    void onEditCancel();

    void onEditSaved();

    void onEditAction(final EditGuestAddressFragment.ActionAfter actionAfter, final Customer2.Address address);

    void onEditGuestAddressShown();

    void onCloseEditGuestAddress();

    default void onGuestAddressSaved(EditGuestAddressFragment.ActionAfter actionAfter, Customer2.Address address) { onEditAction(actionAfter, address); }
}
