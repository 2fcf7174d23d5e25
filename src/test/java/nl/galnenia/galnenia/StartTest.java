/*
 * Robolectric tests that start the app at SplashActivity against ShopServer and check where
 * start-up ends. One test launches normally and reads the drawer's labels. One stops the server so
 * the first load fails, then restarts it before pressing Retry. One stores a key the server
 * rejects and walks through two rejections before the accepted key gets through. Every wait goes
 * through AppRunner.waitFor with a supplier that returns null until the awaited dialog, fragment
 * or intent exists.
 */
package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.ui.screens.ApiKeyDialog;
import app.ui.screens.HomeFragment;
import app.util.GuestPrefs;
import nl.galnenia.galnenia.app.activity.MainActivity;
import nl.galnenia.galnenia.app.activity.SplashActivity;
import stubs.server.ShopServer;

/** The splash's loads, their error and the 401 path. */
public class StartTest extends AppTestBase {

    /** The splash ends on MainActivity's home screen, with the server's menu in the drawer. */
    @Test
    public void splashEndsOnHomeWithTheServersMenu() throws Exception {
        MainActivity activity = AppRunner.launch();
        assertNotNull(AppRunner.find(activity, HomeFragment.class));
        // The drawer is checked only after settle, so any work queued by the click has run before
        // isDrawerOpen is read.
        activity.findViewById(R.id.menu_icon).performClick();
        AppRunner.settle(activity);
        assertTrue(activity.menuController.isDrawerOpen());
        // containsAll ignores order and extra rows, so this checks only that the top-level and
        // nested labels all appear.
        assertTrue(AppRunner.texts(activity.menuController.primaryRecycler).containsAll(
                Arrays.asList("Home", "Clothing", "T-shirts", "Shoes", "Brands", "Northwind", "About us")));
    }

    /** A first start while the server is down shows the load error; Retry loads on once the server is back. */
    @Test
    public void failingSettingsLoadShowsTheErrorAndRetryLoadsOn() throws Exception {
        // The server is stopped before the activity is built, so the first settings load cannot
        // reach it.
        ShopServer.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The server's own key is typed, so the failure can come only from the server being down
        // and not from a rejected key.
        AppRunner.typeKey(splash, ShopServer.apiKey());
        AlertDialog error = AppRunner.waitFor(splash, () -> splash.errorDialog);
        assertTrue(error.isShowing());
        assertEquals(4, AppRunner.texts(error.getWindow().getDecorView()).size()); // title, text, Close, Retry
        // The server is restarted on the same port before Retry, so the retried load can reach it.
        ShopServer.start(port);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success is seen as the splash starting another activity; getNextStartedActivity stays
        // null until then, so waitFor keeps polling.
        Intent main = AppRunner.waitFor(splash, () -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    /**
     * A 401 brings the key dialog back with the error: for a stored key the server no longer accepts, and for a
     * wrong key typed in; the right key then loads on.
     */
    @Test
    public void rejectedKeyBringsBackTheKeyDialogWithTheError() throws Exception {
        // The key is stored before the activity is built, so the splash uses this stored key and
        // meets a 401 on its first load.
        GuestPrefs.getInstance().putString(RuntimeEnvironment.getApplication(), "demo_api_key", "revoked-key");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A null "before" accepts the first key dialog found.
        ApiKeyDialog first = rejected(splash, null);
        AppRunner.typeKey(splash, "not-the-key");
        // Passing the first dialog means only a newly created dialog counts, so showing the old
        // one again would not pass.
        rejected(splash, first);
        // Two rejections leave the splash open for another try.
        assertFalse(splash.isFinishing());
        AppRunner.typeKey(splash, ShopServer.apiKey());
        assertNotNull(AppRunner.waitFor(splash, () -> shadowOf(splash).getNextStartedActivity()));
    }

    /**
     * Waits for an ApiKeyDialog that is a different instance from before, compared by reference,
     * and checks that its key field shows the invalid-key error. The dialog is returned so that
     * the next call can require a newer one.
     */
    private static ApiKeyDialog rejected(SplashActivity splash, ApiKeyDialog before) throws Exception {
        ApiKeyDialog dialog = AppRunner.waitFor(splash, () -> {
            ApiKeyDialog shown = AppRunner.find(splash, ApiKeyDialog.class);
            return shown != before ? shown : null;
        });
        // String.valueOf turns a missing error into "null", so the assertion fails cleanly instead
        // of throwing.
        assertEquals(splash.getString(R.string.api_key_invalid), String.valueOf(dialog.demoKeyField.getError()));
        return dialog;
    }
}
