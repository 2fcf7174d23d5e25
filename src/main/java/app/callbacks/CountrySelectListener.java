/*
 * Declares a single callback that receives the country a user picked.
 */
package app.callbacks;

import shop.model.Country;

public interface CountrySelectListener {

    void onCountrySelected(final Country country);
}
