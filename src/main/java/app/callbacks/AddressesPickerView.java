package app.callbacks;

import java.util.ArrayList;

import shop.model.Customer2;

/**
 * The address picker's list reports the address whose edit was tapped, with the other addresses.
 */
public interface AddressesPickerView {

    void selectAddress(Customer2.Address address, ArrayList<Customer2.Address> addresses);
}
