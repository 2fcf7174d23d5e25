/*
 * Walks MainActivity's back handling in one sequence. First a pushed search screen is popped,
 * checked through the fragment back stack count. Then the drawer opened from the menu icon is
 * closed. Last, back at home must be pressed twice, the first press only showing a toast.
 */
package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.ui.screens.HomeFragment;
import app.ui.screens.SearchFragment;
import nl.galnenia.galnenia.app.activity.MainActivity;

/** MainActivity's screen stack and back handling. */
public class ShellTest extends AppTestBase {

    /** A pushed screen is popped by back, an open drawer is closed by it, and at home back must be pressed twice to leave. */
    @Test
    public void backPopsClosesTheDrawerAndPressedTwiceLeaves() throws Exception {
        MainActivity activity = AppRunner.launch();
        activity.findViewById(R.id.search_icon).performClick();
        AppRunner.waitFor(activity, () -> AppRunner.find(activity, SearchFragment.class));
        // One back stack entry shows search was pushed on top of home.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        assertNotNull(AppRunner.waitFor(activity, () -> AppRunner.find(activity, HomeFragment.class)));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.findViewById(R.id.menu_icon).performClick();
        // Settling lets the drawer finish opening before its state is read.
        AppRunner.settle(activity);
        assertTrue(activity.menuController.isDrawerOpen());
        activity.onBackPressed();
        AppRunner.settle(activity);
        assertFalse(activity.menuController.isDrawerOpen());
        activity.onBackPressed();
        // The first back at home shows a toast and leaves the activity running.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // Only the second back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
