package app.callbacks;

import java.util.ArrayList;

import shop.model.Customer2;

/**
 * The profile's address list actions (also called AddressesView): edit an address, or make one the
 * default; each gets the chosen address and the others.
 */
public interface ProfileListener {

    void selectAddress(Customer2.Address address, ArrayList<Customer2.Address> addressesList);

    /**
     * Gets the chosen address first, then the list of addresses.
     */
    void updatePersonalDetails(Customer2.Address contactAddress, ArrayList<Customer2.Address> selectedAddresses);
}
