/*
 * Declares a single callback that receives the language a user picked.
 */
package app.callbacks;

import app.model.cart.Language;

public interface LanguageSelectListener {

    void onLanguageSelected(final Language language);
}
