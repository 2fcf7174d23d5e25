/*
 * Gson type token subclass that captures the generic type Collection<Language>, so a JSON array
 * can be read into that collection type.
 */
package app.ui.screens;

import com.google.gson.reflect.TypeToken;

import java.util.Collection;

import app.model.cart.Language;

@SuppressWarnings("unused")
public class AddressListTypeToken extends TypeToken<Collection<Language>>
{
    public AddressListTypeToken(ProfileFragment profileFragment)
    {
    }
}
