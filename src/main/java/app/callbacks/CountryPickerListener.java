package app.callbacks;

import shop.model.Country;

/**
 * The country picker's list reports the country tapped.
 */
public interface CountryPickerListener {

    void selectCountry(Country country);
}
