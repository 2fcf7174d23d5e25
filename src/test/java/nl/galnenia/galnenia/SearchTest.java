/*
 * Exercises the search screen reached from the home screen, using settings written before launch
 * to pick the home search style, the sorting of search results, or a tab bar. Typing is followed
 * by advancing the main looper's clock, so that work delayed after typing can run before the hints
 * are read. Submitting uses the editor's search action, and the resulting product list is read
 * through AppRunner.loaded. openSearch is the shared way in through the home toolbar's search
 * button.
 */
package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import app.ui.screens.HomeFragment;
import app.ui.screens.SearchFragment;
import app.ui.screens.ShoppingCartFragment;
import app.util.BottomNavigationBar;
import nl.galnenia.galnenia.app.activity.MainActivity;
import stubs.server.ShopServer;

/** Search with hints, opened from the home screen (its search bar or its search icon). */
public class SearchTest extends AppTestBase {

    /** From the home search bar: typing part of a name lists the names holding it; a hint opens the list of that product only. */
    @Test
    public void typingListsHintsAndAHintOpensItsProducts() throws Exception {
        // Written before launch so the home screen shows the search bar whose first child is
        // tapped below.
        ShopServer.settings().getAsJsonObject("homepage").addProperty("search", "search_3");
        MainActivity activity = AppRunner.launch();
        ViewGroup bar = AppRunner.waitFor(activity, () -> AppRunner.find(activity, HomeFragment.class)).requireView()
                .findViewById(R.id.search_bar_container);
        bar.getChildAt(0).performClick();
        SearchFragment search = AppRunner.waitFor(activity, () -> AppRunner.find(activity, SearchFragment.class));
        search.searchEditText.setText("jack");
        // The main looper's clock is moved on 500 ms so that any work delayed after typing runs;
        // the hints are read only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppRunner.waitUntil(() -> search.hintsList.getChildCount() > 0);
        // Hints are compared in lower case and in order, each holding the typed text.
        assertEquals(Arrays.asList("rain shell jacket", "down puffer jacket", "softshell jacket"), AppRunner.texts(search.hintsList));
        // Index 1 is the second hint, so the list opened must hold only that jacket.
        search.hintsList.getChildAt(1).performClick();
        assertEquals(Arrays.asList("Down Puffer Jacket"), AppRunner.names(AppRunner.loaded(activity)));
    }

    /** The search key with an empty field opens nothing; with text it lists only matches, in the search sorting of the settings. */
    @Test
    public void searchKeyListsOnlyMatchesInTheSearchSorting() throws Exception {
        // Search results are set to sort by name ascending, which makes the result order below
        // predictable.
        ShopServer.settings().getAsJsonObject("general").addProperty("defaultsorting_search", "name_asc");
        MainActivity activity = AppRunner.launch();
        SearchFragment search = openSearch(activity);
        EditText field = search.searchEditText;
        // Only spaces counts as empty: the search key must leave the search screen in place.
        field.setText("  ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idling first ensures any navigation would already have happened before the screen is
        // checked.
        AppRunner.idle();
        assertTrue(AppRunner.shown(activity) instanceof SearchFragment);

        field.setText("tee");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only names containing the text, in ascending name order.
        assertEquals(Arrays.asList("Basic Tee", "Mountain Graphic Tee", "Pocket Tee"), AppRunner.names(AppRunner.loaded(activity)));
    }

    /** With a tab bar on the search screen, a tab opened over it and back shows the search screen again. */
    @Test
    public void searchComesBackAfterATabOpenedOverIt() throws Exception {
        // Written before launch so the activity has a bottom tab bar to use below.
        ShopServer.settings().getAsJsonObject("navigation").addProperty("tabbar", "tabbar_1");
        MainActivity activity = AppRunner.launch();
        openSearch(activity);
        // Opens the cart tab through its bottom bar item while search is still the shown screen.
        activity.bottomNavigationBar.items.get(BottomNavigationBar.Tab.SHOPPING_CART).root.performClick();
        AppRunner.waitUntil(() -> AppRunner.shown(activity) instanceof ShoppingCartFragment);
        // Back from the cart must bring search back, not the home screen.
        activity.onBackPressed();
        AppRunner.idle();
        assertTrue(AppRunner.shown(activity) instanceof SearchFragment);
    }

    /**
     * The supplier returns null until search is the shown screen, not merely present, so the
     * caller gets a screen that is in front.
     */
    private static SearchFragment openSearch(MainActivity activity) throws Exception {
        HomeFragment home = AppRunner.waitFor(activity, () -> AppRunner.find(activity, HomeFragment.class));
        home.toolbar.searchButton.performClick();
        return AppRunner.waitFor(activity, () -> AppRunner.shown(activity) instanceof SearchFragment ? (SearchFragment) AppRunner.shown(activity) : null);
    }
}
