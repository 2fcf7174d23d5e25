/*
 * Robolectric tests of the start-up update dialog and the start counter behind the rate banner.
 * launchWith writes general.updatewarning into the server settings before launch and requires the
 * dialog to be showing. The tests then press its buttons and read the result from activity state
 * and GuestPrefs. AppRunner.relaunch starts a second MainActivity over the same stored prefs, so
 * flags and counters carry over between starts.
 */
package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;

import java.util.List;

import app.ui.screens.RateAppDialog;
import app.util.GuestPrefs;
import nl.galnenia.galnenia.app.activity.MainActivity;
import stubs.server.ShopServer;

/** The update prompt and the start count for the rate banner. */
public class UpdatePromptTest extends AppTestBase {

    /** updatewarning = block: a dialog that back does not close; its Close button leaves the app. */
    @Test
    public void blockShowsTheDialogThatCannotBeSkipped() throws Exception {
        MainActivity activity = launchWith("block");
        AlertDialog dialog = activity.updateDialog;
        assertTrue(texts(dialog).contains("Update required"));
        // The dialog stays open after back, which shows the block dialog cannot be dismissed that
        // way.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // For block, the negative button is Close.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle lets the queued finish run before isFinishing is checked.
        AppRunner.idle();
        assertTrue(activity.isFinishing());
    }

    /** updatewarning = warn: the warning can be ignored, and once ignored it stays away at the next start. */
    @Test
    public void warnShowsTheWarningUntilIgnored() throws Exception {
        MainActivity activity = launchWith("warn");
        AlertDialog dialog = activity.updateDialog;
        assertTrue(texts(dialog).containsAll(List.of("Update available", "Remind me later", "Ignore", "Download")));
        // For warn, the negative button is Ignore.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle();
        assertTrue(GuestPrefs.getInstance().getBoolean(activity, "update_warning_ignored", false));
        // The server settings still say warn, so the missing dialog on relaunch comes only from
        // the stored ignore flag.
        assertNull(AppRunner.relaunch(new Intent()).updateDialog);
        // Ignoring leaves the app running, unlike block's Close.
        assertFalse(activity.isFinishing());
    }

    /** Each start is counted; at the configured number of starts the home screen offers the rate banner. */
    @Test
    public void rateBannerShowsAtTheConfiguredStart() throws Exception {
        // With a threshold of 2, the banner should appear at the second start and not at the
        // first.
        ShopServer.settings().getAsJsonObject("general").addProperty("ratebannervisits", 2);
        MainActivity first = AppRunner.launch();
        // The counter is a long under app_opened_times and reads 1 after the first launch.
        assertEquals(1L, GuestPrefs.getInstance().getLong(first, "app_opened_times", 0L));
        assertNull(AppRunner.find(first, RateAppDialog.class));
        MainActivity second = AppRunner.relaunch(new Intent());
        assertEquals(2L, GuestPrefs.getInstance().getLong(second, "app_opened_times", 0L));
        // waitFor is used because the banner may appear only after the launch has settled.
        assertNotNull(AppRunner.waitFor(second, () -> AppRunner.find(second, RateAppDialog.class)));
    }

    private static MainActivity launchWith(String updateWarning) throws Exception {
        ShopServer.settings().getAsJsonObject("general").addProperty("updatewarning", updateWarning);
        MainActivity activity = AppRunner.launch();
        assertTrue(activity.updateDialog.isShowing());
        return activity;
    }

    /**
     * Collects every text shown in the dialog's window, including the title, message and button
     * labels.
     */
    private static List<String> texts(AlertDialog dialog) {
        return AppRunner.texts(dialog.getWindow().getDecorView());
    }
}
