/*
 * Declares what an address picker needs from its host: contact or address selection with the full
 * address list, add or edit requests, readiness and going back. onAddAddress has two overloads,
 * and implementers must supply both.
 */
package app.callbacks;

import java.util.ArrayList;

import shop.model.Customer2;

public interface AddressesPickerHost {

    void onContactSelected(final Customer2.Contact contact, final ArrayList<Customer2.Address> addresses);

    void onAddressSelected(final Customer2.Contact contact, final Customer2.Address address, final ArrayList<Customer2.Address> addresses);

    void onAddAddress();

    void onEditAddress();

    void onViewReady();

    void onBack();

    void onAddAddress(final Customer2.Contact contact, final ArrayList<Customer2.Address> addresses);
}
