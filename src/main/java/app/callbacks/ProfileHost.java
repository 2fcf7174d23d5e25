/*
 * Reports each profile screen action to its host, handing over the account, contact, chosen
 * address or address list the next step works on.
 */
package app.callbacks;

import java.util.ArrayList;

import shop.model.Customer2;

/**
 * Host of the profile screen.
 */
public interface ProfileHost {

    void onProfileViewCreated(long navDrawerId);

    void onBackClick();

    void onChangePasswordClick();

    void onOrdersClick();

    void onMessagesClick(Long pageId);

    void onEditProfileClick(Customer2 account);

    void onAddAddressClick(Customer2.Contact customer, ArrayList<Customer2.Address> addresses);

    void onAddressSelected(Customer2.Contact customer, Customer2.Address address, ArrayList<Customer2.Address> addresses);

    void onSignOutClick();

    void onPhoneNumberRequired(Customer2 account);

    void onMobileNumberRequired(Customer2 account);
}
