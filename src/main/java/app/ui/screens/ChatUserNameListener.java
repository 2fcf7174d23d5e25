/*
 * Receives a selected Country and writes its name into the country text field of the
 * EditAddressFragment passed in at construction.
 */
package app.ui.screens;

import app.callbacks.CountrySelectListener;
import shop.model.Country;

public final class ChatUserNameListener implements CountrySelectListener {

    public final EditAddressFragment screen;

    public ChatUserNameListener(final EditAddressFragment screen) {
        this.screen = screen;
    }

    @Override
    public final void onCountrySelected(Country country) {
        setCountryText(country);
    }

    public final void setCountryText(Country country) {
        screen.country.setText(country.getName());
    }
}
