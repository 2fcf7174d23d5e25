/*
 * Listens for a country choice and writes the chosen country's name into the country field of the
 * owning address fragment.
 */
package app.ui.screens;

import app.callbacks.CountrySelectListener;
import shop.model.Country;

public final class AccountNameBinder implements CountrySelectListener {
    public final AddAddressFragment owner;

    public AccountNameBinder(AddAddressFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCountrySelected(Country country) {
        this.owner.country.setText(country.getName());
    }
}
