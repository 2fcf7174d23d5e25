/*
 * Tests the API key dialog shown at start: what a changed key clears, how the key's prefix chooses
 * the environment, and how back behaves on the dialog. The first test stores a wishlist entry and
 * a customer id before launch, so that clearing them can be seen afterwards. The other two tests
 * build SplashActivity directly; one of them types the key itself.
 */
package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.shopping.api.ApiConfig;
import app.ui.screens.ApiKeyDialog;
import app.util.EnterpriseDbHelper;
import app.util.GuestPrefs;
import nl.galnenia.galnenia.app.activity.MainActivity;
import nl.galnenia.galnenia.app.activity.SplashActivity;
import stubs.server.ShopServer;

/** The demo-key dialog. */
public class KeyDialogTest extends AppTestBase {

    /** A key other than the stored one clears the stored preferences and the local database. */
    @Test
    public void changedKeyClearsTheStoredData() throws Exception {
        // Seeded before launch so that clearing them can be seen afterwards.
        Context app = RuntimeEnvironment.getApplication();
        new EnterpriseDbHelper(app).saveWishlistEntry(1005, "Rain Shell Jacket", "Riverstone");
        GuestPrefs.getInstance().putString(app, "customer_id", "1");
        MainActivity activity = AppRunner.launch();
        assertEquals(0, new EnterpriseDbHelper(activity).getWishlistCount());
        assertNull(GuestPrefs.getInstance().getString(activity, "customer_id", null));
        // The key entered at launch is then stored under demo_api_key.
        assertEquals(ShopServer.apiKey(), GuestPrefs.getInstance().getString(activity, "demo_api_key", null));
    }

    /** The key's prefix picks the environment's base URL; the key itself is the rest, dashes kept. */
    @Test
    public void prefixPicksTheEnvironment() throws Exception {
        // The property is removed while this test runs and is restored in finally, so later tests
        // see it again even if an assertion fails.
        String standIn = System.clearProperty("shop.baseUrl");
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            // In acc-12-34 the part before the first dash selects ACCEPT, and the rest, 12-34,
            // keeps its inner dash as the key.
            AppRunner.typeKey(splash.get(), "acc-12-34");
            assertEquals(ApiKeyDialog.ApiEnvironment.ACCEPT.baseUrl, ApiConfig.baseUrl[0]);
            assertEquals("12-34", ApiConfig.apiKey[0]);
            // Takes the activity through pause, stop and destroy before the property is restored.
            splash.pause().stop().destroy();
        } finally {
            System.setProperty("shop.baseUrl", standIn);
        }
    }

    /** Back on the key dialog warns first; pressed again, it leaves the app. */
    @Test
    public void backTwiceLeaves() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ApiKeyDialog dialog = AppRunner.waitFor(splash, () -> AppRunner.find(splash, ApiKeyDialog.class));
        // The first back only shows a warning toast, and the activity keeps running.
        dialog.getDialog().onBackPressed();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(splash.isFinishing());
        dialog.getDialog().onBackPressed();
        assertTrue(splash.isFinishing());
    }
}
