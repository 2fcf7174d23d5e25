/*
 * Covers content pages, the chat entry, the rate-app dialog, sharing list links and analytics
 * events, each against settings edited on ShopServer before launch. The helpers read the chat
 * visitor straight from the Chat singleton and catch started activities through Robolectric's
 * activity shadow. They also relaunch MainActivity to check what carries over from one start to
 * the next. rateDialogShown and assertNoRateDialogAtNextStart are meant to be used in that order:
 * the first uses up two starts, and the second makes a third start and expects no dialog.
 */
package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.stream.Collectors;

import app.productpage.ProductPageFragment8;
import app.ui.screens.HomeFragment;
import app.ui.screens.PageFragment;
import app.ui.screens.ProductsOverviewFragment;
import app.ui.screens.RateAppDialog;
import app.ui.screens.StartChatDialogFragment;
import app.util.BottomNavigationBar;
import nl.galnenia.galnenia.app.activity.MainActivity;
import stubs.server.ShopServer;
import zendesk.chat.Chat;
import zendesk.chat.VisitorInfo;
import zendesk.messaging.MessagingActivity;

/** Content pages, chat, rating the app, sharing lists, analytics. */
public class EngagementTest extends AppTestBase {

    /** A drawer page shows the server's page in its web view; as the messages page it offers "start shopping", which goes home. */
    @Test
    public void contentPageShowsItsContent() throws Exception {
        // Making page id 1 the messages page is what shows the start-shopping block on About us,
        // whose pageId is 1 in DrawerTest.
        ShopServer.settings().getAsJsonObject("general").addProperty("showmessagespage", true);
        ShopServer.settings().getAsJsonObject("general").addProperty("pageid_messages", "1");
        MainActivity activity = AppRunner.launch();
        AppRunner.menuItem(activity, "About us");
        PageFragment page = AppRunner.waitFor(activity, () -> AppRunner.find(activity, PageFragment.class));
        // Waits for the page data before reading the toolbar and the web view.
        AppRunner.waitUntil(() -> page.loadedPage != null);
        assertEquals("About us", page.toolbarTitle.getText().toString());
        // The markup goes in through loadDataWithBaseURL, so the shadow's last call of that method
        // holds the HTML to search.
        String html = shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("We are a small shop"));
        assertEquals(View.VISIBLE, page.startShoppingContainer.getVisibility());
        page.startShoppingButton.performClick();
        AppRunner.waitFor(activity, () -> AppRunner.find(activity, HomeFragment.class));
        // Start shopping must replace the page with home, not stack home on top of it.
        assertNull(AppRunner.find(activity, PageFragment.class));
    }

    /**
     * The CHAT tab asks a guest for name and email (an empty email is refused), then starts the chat
     * as that visitor; back from the chat (cancelled, as the chat screen leaves it) the visitor is forgotten; signed in, the chat starts at once
     * with the account's name and email.
     */
    @Test
    public void chatTabStartsAChat() throws Exception {
        ShopServer.settings().getAsJsonObject("general").addProperty("zendeskapikey", "zendesk-key");
        ShopServer.settings().getAsJsonObject("navigation").addProperty("tabbar", "tabbar_6");
        MainActivity activity = AppRunner.launch();
        // The key from the settings is handed to the chat SDK at launch.
        assertEquals("zendesk-key", Chat.INSTANCE.getAccountKey());
        // The CHAT tab is tapped through the root view of its bottom bar item.
        activity.bottomNavigationBar.items.get(BottomNavigationBar.Tab.CHAT).root.performClick();
        StartChatDialogFragment dialog = AppRunner.waitFor(activity, () -> AppRunner.find(activity, StartChatDialogFragment.class));
        dialog.nameInput.setText("Piet");
        dialog.startChatButton.performClick();
        // With a name but an empty email, the dialog sets an error on the email field and starts
        // no activity.
        assertNotNull(dialog.emailInput.getError());
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.emailInput.setText("piet@example.com");
        dialog.startChatButton.performClick();
        // startedChat also checks that the email was put on the visitor profile when the chat
        // opened.
        ShadowActivity.IntentForResult chat = startedChat(activity, "piet@example.com");
        assertEquals("Piet", visitor().getName());
        assertFalse(dialog.isAdded());
        // The chat screen hands back RESULT_CANCELED. Once the looper is idle, the app has cleared
        // the visitor, which the null check shows.
        shadowOf(activity).receiveResult(chat.intent, Activity.RESULT_CANCELED, null);
        AppRunner.idle();
        assertNull(visitor());

        // Once signed in, the same tab skips the dialog and starts the chat with the account's
        // email.
        AppRunner.signIn(activity, "jane@example.com", "secret123");
        activity.bottomNavigationBar.items.get(BottomNavigationBar.Tab.CHAT).root.performClick();
        startedChat(activity, "jane@example.com");
        assertNull(AppRunner.find(activity, StartChatDialogFragment.class));
    }

    /** At the set number of starts the rate dialog shows; "rate us" opens the store and is remembered. */
    @Test
    public void rateUsOpensTheStoreOnce() throws Exception {
        MainActivity activity = rateDialogShown();
        AppRunner.find(activity, RateAppDialog.class).rateUsButton.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // A third start shows no dialog, which shows the choice was kept between launches.
        assertNoRateDialogAtNextStart();
    }

    /** "No thanks" closes the rate dialog and is remembered. */
    @Test
    public void noThanksClosesTheRateDialogForGood() throws Exception {
        MainActivity activity = rateDialogShown();
        AppRunner.find(activity, RateAppDialog.class).noThanksButton.performClick();
        AppRunner.idle();
        assertNull(AppRunner.find(activity, RateAppDialog.class));
        // Unlike rate us, no thanks starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNoRateDialogAtNextStart();
    }

    /** A long press on the toolbar of a category list or a brand list shares the list's dynamic link. */
    @Test
    public void longPressOnAListToolbarSharesItsLink() throws Exception {
        MainActivity activity = AppRunner.launch();
        // The shared link carries the list's shop URL in its link query parameter. For the Shoes
        // list that is the base URL plus shoes?category_id=20.
        assertEquals(System.getProperty("shop.baseUrl") + "shoes?category_id=20", sharedLink(activity, "Shoes"));
        assertEquals(System.getProperty("shop.baseUrl") + "?brand_id=101", sharedLink(activity, "Northwind"));
    }

    /** Searching, viewing a product and adding it to the cart reach the analytics; the settings' Facebook key sets up its SDK. */
    @Test
    public void shoppingStepsReachAnalytics() throws Exception {
        // Set before openProduct, which hands back a started activity, so the app reads this key.
        ShopServer.settings().getAsJsonObject("general").addProperty("facebookanalyticskey", "1234567890");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Events logged before this point are skipped by taking the sublist from this count, so
        // only this flow's events are checked.
        int before = analytics.getLoggedEvents().size();
        MainActivity activity = AppRunner.openProduct("product_page_1", "Basic Tee");
        View page = AppRunner.productPage(activity, ProductPageFragment8.class, "Northwind Basic Tee");
        AppRunner.chooseOption(activity, page, "Size", "M");
        page.findViewById(R.id.add_to_cart).performClick();
        List<FirebaseAnalytics.LoggedEvent> events = analytics.getLoggedEvents().subList(before, analytics.getLoggedEvents().size());
        List<String> names = events.stream().map(e -> e.name).collect(Collectors.toList());
        assertTrue(names.toString(), names.containsAll(List.of("search", "view_search_results", "view_item", "add_to_cart")));
        // The parameters are read from the first view_item event. An item_id of 1001 is the
        // product that was opened.
        assertEquals("1001", events.get(names.indexOf("view_item")).params.getString("item_id"));
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("1234567890", FacebookSdk.getApplicationId());
    }

    private static VisitorInfo visitor() {
        // Returns null once the app has forgotten the visitor.
        return Chat.INSTANCE.providers().profileProvider().getVisitorInfo();
    }

    /** The chat screen started for a result (3), with the visitor's email set. */
    private static ShadowActivity.IntentForResult startedChat(MainActivity activity, String email) throws Exception {
        // getNextStartedActivityForResult gives null until the chat starts, so waitFor polls it.
        ShadowActivity.IntentForResult chat = AppRunner.waitFor(activity, () -> shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(MessagingActivity.class.getName(), chat.intent.getComponent().getClassName());
        // Checks that the chat was started with request code 3.
        assertEquals(3, chat.requestCode);
        assertEquals(email, visitor().getEmail());
        return chat;
    }

    /** Two starts with the rate dialog set to the second one; returns the second, which shows it. */
    private static MainActivity rateDialogShown() throws Exception {
        // With ratebannervisits at 2, the first launch counts as one start and the relaunch as the
        // second, the one that shows the dialog.
        ShopServer.settings().getAsJsonObject("general").addProperty("ratebannervisits", 2);
        AppRunner.launch();
        MainActivity second = AppRunner.relaunch(new Intent());
        AppRunner.waitFor(second, () -> AppRunner.find(second, RateAppDialog.class));
        return second;
    }

    private static void assertNoRateDialogAtNextStart() throws Exception {
        MainActivity third = AppRunner.relaunch(new Intent());
        // Home is awaited and the looper idled, so a dialog shown after home would already be
        // attached before the null check.
        AppRunner.waitFor(third, () -> AppRunner.find(third, HomeFragment.class));
        AppRunner.idle();
        assertNull(AppRunner.find(third, RateAppDialog.class));
    }

    /** Opens the drawer item's list, long-presses its toolbar and returns the shared link's target; back home. */
    private static String sharedLink(MainActivity activity, String item) throws Exception {
        AppRunner.waitFor(activity, () -> AppRunner.find(activity, HomeFragment.class));
        AppRunner.menuItem(activity, item);
        ProductsOverviewFragment list = AppRunner.waitFor(activity, () -> AppRunner.find(activity, ProductsOverviewFragment.class));
        ((ViewGroup) list.requireView().findViewById(R.id.toolbar_container)).getChildAt(0).performLongClick();
        Intent chooser = AppRunner.waitFor(activity, () -> shadowOf(activity).getNextStartedActivity());
        // The chooser wraps the share intent in EXTRA_INTENT. That intent's EXTRA_TEXT is the
        // dynamic link URL, whose host is checked next.
        Uri link = Uri.parse(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("links.shop.example", link.getHost());
        // Back returns home for the next call. The list's own URL sits in the link query
        // parameter.
        activity.onBackPressed();
        return link.getQueryParameter("link");
    }
}
