/*
 * Signs in on a shop type whose profile lists orders, opens the order history and then the last
 * order's details, and checks the seeded order's texts. The texts are joined with a bar, so each
 * contains check also fixes the order in which neighbouring lines are shown.
 */
package nl.galnenia.galnenia;

import static nl.galnenia.galnenia.AppRunner.find;
import static nl.galnenia.galnenia.AppRunner.profile;
import static nl.galnenia.galnenia.AppRunner.signedIn;
import static nl.galnenia.galnenia.AppRunner.texts;
import static nl.galnenia.galnenia.AppRunner.waitFor;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.ui.screens.OrderDetailsFragment;
import app.ui.screens.OrdersHistoryFragment;
import nl.galnenia.galnenia.app.activity.MainActivity;
import stubs.server.ShopServer;

/** The seed's placed order in the profile's order history and its details (a Lightspeed shop, where the profile lists orders). */
public class OrdersTest extends AppTestBase {

    @Test
    public void aPlacedOrderShowsInTheHistoryAndItsDetails() throws Exception {
        // Set before signedIn, which returns a started activity, so the app reads this shop type.
        ShopServer.settings().getAsJsonObject("general").addProperty("shoptype", "lightspeed");
        MainActivity activity = signedIn();
        profile(activity).orders.performClick();
        // Waits for the fragment and also for its first loaded row, since a fragment with an empty
        // list would fail the click below.
        OrdersHistoryFragment history = waitFor(activity, () -> {
            OrdersHistoryFragment h = find(activity, OrdersHistoryFragment.class);
            return h != null && h.ordersRecyclerView.getChildCount() > 0 ? h : null;
        });
        String list = String.join("|", texts(history.requireView()));
        assertTrue(list, list.contains("5 January, 2025|€104.85|Order number: ORD10001"));

        // Taps the last row, where the seeded order is expected.
        history.ordersRecyclerView.getChildAt(history.ordersRecyclerView.getChildCount() - 1).performClick();
        OrderDetailsFragment details = waitFor(activity, () -> find(activity, OrderDetailsFragment.class));
        // The details fill in after the fragment appears, so their text is polled before the
        // checks.
        AppRunner.waitUntil(() -> String.join("|", texts(details.requireView())).contains("ORD10001"));
        String shown = String.join("|", texts(details.requireView()));
        assertTrue(shown, shown.contains("Order number: ORD10001|Payment status: paid"));
        assertTrue(shown, shown.contains("Jane Jansen|Keizersgracht 123 A|1015 CJ Amsterdam|Netherlands"));
        assertTrue(shown, shown.contains("Basic Tee|Qty: 2|M|€19.95|Daypack 20L|Qty: 1|Black|€64.95"));
        assertTrue(shown, shown.contains("Please leave the parcel with the neighbours."));
        // Subtotal plus VAT gives the total: 86.65 + 18.20 = 104.85, the same total shown in the
        // history row.
        assertTrue(shown, shown.contains("Subtotal excl. VAT|€86.65|21% VAT|€18.20|Total incl. VAT|€104.85"));
    }
}
