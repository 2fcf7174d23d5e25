/*
 * Writes a chosen country's name into the guest address fragment's country field when the country
 * picker reports a selection.
 */
package app.ui.screens;

import app.callbacks.CountrySelectListener;
import shop.model.Country;

/**
 * Sets the name of a selected country
 */
public final class NameTextListener implements CountrySelectListener {
    public final GuestAddressFragment fragment;

    public NameTextListener(GuestAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCountrySelected(Country country) {
        bindName(country);
    }

    public final void bindName(Country country) {
        fragment.country.setText(country.getName());
    }
}
