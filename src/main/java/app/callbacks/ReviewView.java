/*
 * Declares callbacks for the guest address review step: progress display, address type changes,
 * close, child screen shown, back and completion. The default onGuestAddressSaved forwards the
 * address type to onAddressTypeChanged.
 */
package app.callbacks;

import app.ui.screens.GuestAddressFragment;

public interface ReviewView {

    void showProgress();

    void onAddressTypeChanged(final GuestAddressFragment.AddressType type);

    void hideProgress();

    void close();

    void onChildScreenShown();

    void onBackClicked();

    void onGuestAddressesCompleted();

    default void onGuestAddressSaved(GuestAddressFragment.AddressType type) { onAddressTypeChanged(type); }
}
