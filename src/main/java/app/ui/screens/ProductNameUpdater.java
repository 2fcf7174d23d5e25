/*
 * Writes the chosen country's name into the country field of the EditGuestAddressFragment it was
 * given.
 */
package app.ui.screens;

import app.callbacks.CountrySelectListener;
import shop.model.Country;

public final class ProductNameUpdater implements CountrySelectListener {

    public final EditGuestAddressFragment owner;

    public ProductNameUpdater(EditGuestAddressFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCountrySelected(Country country) {
        owner.country.setText(country.getName());
    }
}
