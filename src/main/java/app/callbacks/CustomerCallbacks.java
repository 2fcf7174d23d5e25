/*
 * Declares callbacks for customer account flows: loading, refreshing, starting, saving, updating,
 * cancelling, errors and removal by id. It also covers selecting a customer, and selecting a
 * contact or a contact's address together with the full address list. onCustomerSelected takes a
 * boxed Long, so unlike onCustomerRemove's primitive long it accepts null.
 */
package app.callbacks;

import java.util.ArrayList;

import shop.model.Customer2;

public interface CustomerCallbacks {

    void onCustomerLoaded(final Customer2 customer);

    void onCustomerRefresh();

    void onCustomerStart();

    void onCustomerError();

    void onCustomerRemove(final long customerId);

    void onCustomerSaved(final Customer2 customer);

    void onCustomerCancel();

    void onCustomerSelected(final Long customerId);

    void onContactSelected(final Customer2.Contact contact, final ArrayList<Customer2.Address> addresses);

    void onCustomerUpdated(final Customer2 customer);

    void onContactAddressSelected(final Customer2.Contact contact, final Customer2.Address address, final ArrayList<Customer2.Address> addresses);
}
