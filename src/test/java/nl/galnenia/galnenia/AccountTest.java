package nl.galnenia.galnenia;

import static nl.galnenia.galnenia.AppRunner.find;
import static nl.galnenia.galnenia.AppRunner.logIn;
import static nl.galnenia.galnenia.AppRunner.openSignIn;
import static nl.galnenia.galnenia.AppRunner.profile;
import static nl.galnenia.galnenia.AppRunner.signedIn;
import static nl.galnenia.galnenia.AppRunner.texts;
import static nl.galnenia.galnenia.AppRunner.waitFor;
import static nl.galnenia.galnenia.AppRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.iid.FirebaseInstanceId;

import app.ui.screens.ChangePasswordFragment;
import app.ui.screens.EditUserDetailsFragment;
import app.ui.screens.ForgotPasswordFragment;
import app.ui.screens.LanguagePickerDialog;
import app.ui.screens.LoginFragment;
import app.ui.screens.ProfileFragment;
import app.ui.screens.RegisterFragment;
import app.util.AppUtils;
import app.util.GuestPrefs;
import nl.galnenia.galnenia.app.activity.MainActivity;
import stubs.server.ShopServer;

/**
 * Sign in, register, forgot password, the profile, its details and
 * password, and copying the push ids, from the PROFILE tab against the stand-in (a Lightspeed shop
 * with corporate accounts, where the profile offers all of these).
 */
public class AccountTest extends AppTestBase {

    @Before
    public void lightspeedWithCorporateAccounts() {
        ShopServer.settings().getAsJsonObject("general").addProperty("shoptype", "lightspeed");
        ShopServer.settings().getAsJsonObject("general").addProperty("corporateaccount", true);
    }

    /**
     * Returns the text of the latest toast once there is one, waiting up to waitFor's 10 seconds;
     * a toast shown earlier in the same test satisfies it at once.
     */
    private static String toast(MainActivity activity) throws Exception {
        return waitFor(activity, ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void registerThenSignInShowsTheProfileWithTheName() throws Exception {
        MainActivity activity = AppRunner.launch();
        LoginFragment login = openSignIn(activity);
        login.newCustomerTitle.performClick();
        RegisterFragment register = waitFor(activity, () -> find(activity, RegisterFragment.class));
        // A bare ACTION_UP on the customer type container opens its popup menu, which the next
        // line takes as the latest popup.
        register.customerTypeContainer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Calls the menu's click listener directly with the item of id 2, because Robolectric
        // shows no real popup to tap.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(2));
        register.firstName.setText("Ann");
        register.lastName.setText("Smit");
        register.email.setText("jane@example.com");
        register.password.setText("annpass1");
        register.companyName.setText("Smit Bikes");
        register.registerButton.performClick();
        assertEquals("There is already an account with this email address", toast(activity));
        assertFalse(GuestPrefs.getInstance().isLoggedIn(activity));
        register.email.setText("ann@example.com");
        register.registerButton.performClick();
        ProfileFragment profile = profile(activity);
        assertEquals("Ann Smit", profile.fullName.getText().toString());
        assertEquals("Smit Bikes", profile.companyName.getText().toString());

        // Signing out and back in shows that the new account and its password were stored by the
        // server, not just kept in the app.
        profile.signOutButton.performClick();
        login = waitFor(activity, () -> find(activity, LoginFragment.class));
        assertFalse(GuestPrefs.getInstance().isLoggedIn(activity));
        logIn(login, "ann@example.com", "annpass1");
        assertEquals("Ann Smit", profile(activity).fullName.getText().toString());
    }

    @Test
    public void emptyEmailIsRefusedBeforeAnyCallAndAWrongPasswordShowsTheServersError() throws Exception {
        MainActivity activity = AppRunner.launch();
        LoginFragment login = openSignIn(activity);
        logIn(login, "", "secret123");
        // The empty email is caught on the form: the error is set on the field and loginCall stays
        // null, which shows that no request was sent.
        assertEquals(AppUtils.getString(R.string.error_field_required), login.emailField.getError().toString());
        assertNull(login.loginCall);

        logIn(login, "jane@example.com", "wrong-password");
        // The second attempt does reach the server, and the failure leaves the login screen added
        // and nobody signed in.
        assertEquals("The email address or password is incorrect", toast(activity));
        assertFalse(GuestPrefs.getInstance().isLoggedIn(activity));
        assertTrue(login.isAdded());
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() throws Exception {
        MainActivity activity = AppRunner.launch();
        openSignIn(activity).forgotPasswordTitle.performClick();
        ForgotPasswordFragment forgot = waitFor(activity, () -> find(activity, ForgotPasswordFragment.class));
        forgot.emailField.setText("nobody@example.com");
        forgot.resetButton.performClick();
        assertEquals("There is no account with this email address", toast(activity));

        forgot.emailField.setText("jane@example.com");
        forgot.resetButton.performClick();
        // Waits for the forgot-password screen to close, so the toast can be read directly without
        // another wait.
        waitUntil(() -> find(activity, ForgotPasswordFragment.class) == null);
        assertEquals("We have sent an email to jane@example.com with a link to choose a new password.", ShadowToast.getTextOfLatestToast());
        assertTrue(find(activity, LoginFragment.class).isAdded());
    }

    @Test
    public void profileShowsTheAccountTheNewsletterLanguageAndSignsOut() throws Exception {
        MainActivity activity = signedIn();
        ProfileFragment profile = profile(activity);
        // texts() keeps layout order, and joining them with "|" lets contains() check that the
        // lines sit next to each other, such as name directly followed by email.
        String shown = String.join("|", texts(profile.requireView()));
        assertTrue(shown, shown.contains("Jane Jansen|jane@example.com"));
        assertTrue(shown, shown.contains("Keizersgracht 123 A|1015 CJ Amsterdam|Netherlands"));
        assertTrue(shown, shown.contains("Oudegracht 45|3511 AB Utrecht"));
        assertTrue(profile.newslettersSwitch.isChecked());

        profile.newslettersSwitch.performClick();
        // The progress dialog hides once the newsletter call has answered; signing out and back in
        // then reloads the profile from the server, so the unchecked switch proves the change was
        // stored.
        waitUntil(() -> !profile.progressDialog.isShowing());
        profile.signOutButton.performClick();
        assertFalse(GuestPrefs.getInstance().isLoggedIn(activity));
        logIn(waitFor(activity, () -> find(activity, LoginFragment.class)), "jane@example.com", "secret123");
        ProfileFragment again = profile(activity);
        assertFalse(again.newslettersSwitch.isChecked());

        // Switching the newsletter back on opens the language picker instead of saving straight
        // away.
        again.newslettersSwitch.performClick();
        LanguagePickerDialog picker = waitFor(activity, () -> find(activity, LanguagePickerDialog.class));
        // Searching "Neder" has to leave exactly one row; idle() lets the filtered list lay out
        // before its children are counted.
        picker.searchEditText.setText("Neder");
        AppRunner.idle();
        assertEquals(1, picker.languageRecyclerView.getChildCount());
        picker.languageRecyclerView.getChildAt(0).performClick();
        waitUntil(() -> find(activity, LanguagePickerDialog.class) == null && !again.progressDialog.isShowing());
        assertTrue(again.newslettersSwitch.isChecked());
        // No toast was shown at all in this test, so neither newsletter call produced an error
        // message.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editedDetailsAreSentAndShownInTheProfile() throws Exception {
        MainActivity activity = signedIn();
        profile(activity).profileDataContainer.performClick();
        // The fields live in the personal and business child fragments, so the editor is only
        // returned once both report isAttached.
        EditUserDetailsFragment edit = waitFor(activity, () -> {
            EditUserDetailsFragment e = find(activity, EditUserDetailsFragment.class);
            return e != null && e.personalFragment.isAttached && e.businessFragment.isAttached ? e : null;
        });
        edit.personalFragment.email.setText("jane@");
        edit.saveButton.performClick();
        // The malformed email is refused on the form and pendingCall stays null, so nothing was
        // sent.
        assertEquals(AppUtils.getString(R.string.error_email_invalid), edit.personalFragment.email.getError().toString());
        assertNull(edit.pendingCall);

        edit.personalFragment.email.setText("jane@example.com");
        edit.personalFragment.firstName.setText("Janet");
        edit.businessFragment.companyNameInput.setText("Jansen Design");
        edit.saveButton.performClick();
        // The profile first comes back with the old data, so this waits for a profile whose name
        // starts with the new first name.
        ProfileFragment profile = waitFor(activity, () -> {
            ProfileFragment p = find(activity, ProfileFragment.class);
            return p != null && p.fullName.getText().toString().startsWith("Janet") ? p : null;
        });
        assertEquals("Janet Jansen", profile.fullName.getText().toString());
        assertEquals("Jansen Design", profile.companyName.getText().toString());
    }

    @Test
    public void aChangedPasswordLetsTheNextSignInThrough() throws Exception {
        MainActivity activity = signedIn();
        profile(activity).changePassword.performClick();
        ChangePasswordFragment change = waitFor(activity, () -> find(activity, ChangePasswordFragment.class));
        change.newPassword.setText("newsecret1");
        change.confirmPassword.setText("newsecret2");
        change.actionTitle.performClick();
        // Different new and confirm passwords are refused on the form; request stays null.
        assertEquals(AppUtils.getString(R.string.error_password_match), change.confirmPassword.getError().toString());
        assertNull(change.request);

        change.confirmPassword.setText("newsecret1");
        change.actionTitle.performClick();
        profile(activity).signOutButton.performClick();
        LoginFragment login = waitFor(activity, () -> find(activity, LoginFragment.class));
        logIn(login, "jane@example.com", "secret123");
        assertEquals("The email address or password is incorrect", toast(activity));
        logIn(login, "jane@example.com", "newsecret1");
        assertEquals("Jane Jansen", profile(activity).fullName.getText().toString());
    }

    @Test
    public void theProfileToolbarCopiesThePushIds() throws Exception {
        MainActivity activity = signedIn();
        View toolbar = profile(activity).toolbar;
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart (down at t, up at t+50, down at t+100, up at t+150) make a double
        // tap on the toolbar, which puts the Firebase instance id on the clipboard.
        toolbar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        toolbar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        toolbar.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
        toolbar.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(FirebaseInstanceId.getInstance().getId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Starting 1000 ms later keeps this touch apart from the double tap above.
        t = SystemClock.uptimeMillis() + 1000;
        toolbar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Holding the finger down while the emulated clock moves 2 seconds makes a long press; the
        // clipboard then holds the instance id followed by a colon and more text.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        String token = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(token, token.startsWith(FirebaseInstanceId.getInstance().getId() + ":"));
    }
}
