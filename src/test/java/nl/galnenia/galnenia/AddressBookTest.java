/*
 * Tests the profile's address book through AppRunner, signed in as the seed's customer, whose seed
 * holds two addresses, Keizersgracht 123 A (the default) and Oudegracht 45. The helpers find an
 * address row by its text, open its editor, fill and submit the add form, and wait until the
 * reloaded profile shows or no longer shows a text. The profile is waited for and looked up again
 * after each save, so every check reads the list the server sent back.
 */
package nl.galnenia.galnenia;

import static nl.galnenia.galnenia.AppRunner.find;
import static nl.galnenia.galnenia.AppRunner.profile;
import static nl.galnenia.galnenia.AppRunner.signedIn;
import static nl.galnenia.galnenia.AppRunner.texts;
import static nl.galnenia.galnenia.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import app.ui.screens.AddAddressFragment;
import app.ui.screens.CountryPickerFragment;
import app.ui.screens.EditAddressFragment;
import app.ui.screens.ProfileFragment;
import app.util.AppUtils;
import nl.galnenia.galnenia.app.activity.MainActivity;

/**
 * The address book of the profile (a Shopify shop, as seeded, where addresses are
 * added, edited and removed there), with the country picker; each save sends the whole list.
 */
public class AddressBookTest extends AppTestBase {

    /**
     * All visible texts of the profile joined with "|" in layout order, so contains() can check
     * lines that follow each other.
     */
    private static String shown(ProfileFragment profile) {
        return String.join("|", texts(profile.requireView()));
    }

    /** The profile's address row that shows the text. */
    private static View row(ProfileFragment profile, String text) {
        // Only the rows the RecyclerView has laid out are searched, so an address scrolled out of
        // view is not found.
        for (int i = 0; i < profile.addressesRecyclerView.getChildCount(); i++) {
            View row = profile.addressesRecyclerView.getChildAt(i);
            if (texts(row).contains(text)) return row;
        }
        throw new AssertionError("no address " + text + " in " + shown(profile));
    }

    /** Taps Edit on the address row showing the street line; returns the editor. */
    private static EditAddressFragment edit(MainActivity activity, String street) throws Exception {
        // Each row has its own edit_title, so the click opens the editor for this row's address.
        row(profile(activity), street).findViewById(R.id.edit_title).performClick();
        return waitFor(activity, () -> find(activity, EditAddressFragment.class));
    }

    /** The profile once it has reloaded and shows (or no longer shows) the text. */
    private static ProfileFragment profileWith(MainActivity activity, String text, boolean present) throws Exception {
        return waitFor(activity, () -> {
            ProfileFragment p = find(activity, ProfileFragment.class);
            // Comparing contains() with present lets the same wait serve both for an added text
            // and for a removed one, and it only passes once the reload is over: userData is set
            // and the progress dialog is hidden.
            return p != null && p.userData != null && !p.progressDialog.isShowing() && shown(p).contains(text) == present ? p : null;
        });
    }

    /** Types Jane Jansen's name and the address into the add form. */
    private static void fill(AddAddressFragment add, String street, String number, String postcode, String city) {
        add.firstName.setText("Jane");
        add.lastName.setText("Jansen");
        add.street.setText(street);
        add.houseNumber.setText(number);
        add.postcode.setText(postcode);
        add.city.setText(city);
    }

    /** Opens the add form's country picker, searches, and picks the one country found. */
    private static void pickCountry(MainActivity activity, AddAddressFragment add, String search) throws Exception {
        add.country.performClick();
        CountryPickerFragment picker = waitFor(activity, () -> find(activity, CountryPickerFragment.class));
        picker.searchEditText.setText(search);
        AppRunner.idle();
        // The search has to leave exactly one country, which is then tapped.
        assertEquals(1, picker.countryList.getChildCount());
        picker.countryList.getChildAt(0).performClick();
    }

    @Test
    public void anAddressAddedWithThePickedCountryShowsInTheProfile() throws Exception {
        MainActivity activity = signedIn();
        ProfileFragment profile = profile(activity);
        assertTrue(shown(profile), shown(profile).contains("Default address|Edit|Jane Jansen|Keizersgracht 123 A"));
        profile.addTitle.performClick();
        AddAddressFragment add = waitFor(activity, () -> find(activity, AddAddressFragment.class));
        // The add form starts with Netherlands as its country.
        assertEquals("Netherlands", add.country.getText().toString());
        fill(add, "Rue Neuve", "1", "1000", "Brussels");
        add.actionTitle.performClick();
        // Without a phone number the form refuses to save and addressCall stays null, so no
        // request was sent.
        assertEquals(AppUtils.getString(R.string.error_field_required), add.phoneNumber.getError().toString());
        assertNull(add.addressCall);

        add.phoneNumber.setText("+3221234567");
        pickCountry(activity, add, "bel");
        assertEquals("Belgium", add.country.getText().toString());
        add.actionTitle.performClick();
        profile = profileWith(activity, "Rue Neuve 1", true);
        assertTrue(shown(profile), shown(profile).contains("Rue Neuve 1|1000 Brussels|Belgium|+3221234567"));
        // The two seed addresses are still listed, so the save kept the existing addresses next to
        // the new one.
        assertTrue(shown(profile), shown(profile).contains("Keizersgracht 123|") && shown(profile).contains("Oudegracht 45|"));

        // the app gives each new address an id of its own (not a number): later saves go on working
        profile.addTitle.performClick();
        add = waitFor(activity, () -> find(activity, AddAddressFragment.class));
        fill(add, "Rue de Rivoli", "10", "75001", "Paris");
        add.phoneNumber.setText("+33112345678");
        pickCountry(activity, add, "fran");
        add.actionTitle.performClick();
        profile = profileWith(activity, "Rue de Rivoli 10|75001 Paris|France", true);
        assertTrue(shown(profile), shown(profile).contains("Rue Neuve 1|1000 Brussels|Belgium"));

        EditAddressFragment edit = edit(activity, "Rue de Rivoli 10");
        edit.street.setText("Rue Saint-Honoré");
        edit.actionTitle.performClick();
        profile = profileWith(activity, "Rue Saint-Honoré 10|75001 Paris|France", true);
        edit(activity, "Rue Neuve 1").removeAddressView.performClick();
        profile = profileWith(activity, "Rue Neuve", false);
        // The two seed addresses plus the two added make four; removing Rue Neuve leaves 3.
        assertEquals(3, profile.addressesList.size());
    }

    @Test
    public void anAddressIsEditedMadeDefaultAndRemoved() throws Exception {
        MainActivity activity = signedIn();
        EditAddressFragment edit = edit(activity, "Oudegracht 45");
        edit.street.setText("Biltstraat");
        edit.actionTitle.performClick();
        ProfileFragment profile = profileWith(activity, "Biltstraat 45", true);

        // Ticking the row's default checkbox makes Biltstraat the default; the next wait sees
        // "Default address|Edit" directly above its lines.
        row(profile, "Biltstraat 45").findViewById(R.id.default_checkbox).performClick();
        profile = profileWith(activity, "Default address|Edit|Jane Jansen|Biltstraat 45", true);

        edit = edit(activity, "Keizersgracht 123");
        // Keizersgracht, no longer the default, shows its remove control.
        assertEquals(View.VISIBLE, edit.removeAddressView.getVisibility());
        edit.removeAddressView.performClick();
        profile = profileWith(activity, "Keizersgracht", false);
        assertTrue(shown(profile), shown(profile).contains("Biltstraat 45|3511 AB Utrecht|Netherlands"));
        // The two seed addresses minus Keizersgracht leave 1.
        assertEquals(1, profile.addressesList.size());
    }
}
