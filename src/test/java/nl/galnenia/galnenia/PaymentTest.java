/*
 * Runs checkout through to payment against the local ShopServer. withDelivery picks a delivery
 * method and waits for the server's total. pay taps the order button and returns the URL of the
 * view intent the app starts. leave and back drive the activity's pause, stop and resume through a
 * reflector, and open fetches the payment URL as a browser would, which pays the order on the
 * server. Each test calls these in that order: leave the app, pay or not, then come back, so the
 * app checks the payment when it resumes.
 */
package nl.galnenia.galnenia;

import static nl.galnenia.galnenia.AppRunner.checkout;
import static nl.galnenia.galnenia.AppRunner.proceed;
import static nl.galnenia.galnenia.AppRunner.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import app.ui.screens.CustomerData;
import app.ui.screens.PaymentConfirmationFragment;
import app.ui.screens.PaymentDetailsFragment;
import app.ui.screens.PaymentProcessingFragment;
import app.util.AppUtils;
import app.util.BottomNavigationBar;
import app.util.EnterpriseDbHelper;
import app.util.GuestPrefs;
import nl.galnenia.galnenia.app.activity.MainActivity;
import stubs.server.ShopServer;

/**
 * Paying, from the launcher against the stand-in: a payment method is chosen
 * and the order placed, the payment URL leaves the app as a view intent; paying at the stand-in's
 * payment page and coming back shows the confirmation and empties the cart; coming back unpaid
 * shows the processing screen, and the pending-payment check on a later return empties the cart
 * once the order is paid.
 */
@Config(qualifiers = "w411dp-h891dp") // a phone's height: the method lists lay out all their rows
public class PaymentTest extends AppTestBase {

    @Test
    public void payAndReturn() throws Exception {
        ShopServer.settings().getAsJsonObject("general").addProperty("shoptype", "lightspeed"); // payment methods chosen in the app
        MainActivity activity = signedIn();
        // checkout and withDelivery reach customer data with delivery chosen, and proceed moves on
        // to the payment details step.
        PaymentDetailsFragment payment = proceed(withDelivery(checkout(activity, 1013)));

        // no method chosen, then a method with an open option: refused
        payment.payButton.performClick();
        assertEquals(AppUtils.getString(R.string.error_payment_method_not_selected), ShadowToast.getTextOfLatestToast());
        AppRunner.click(payment.paymentMethodRecyclerView, "iDEAL");
        // Waits for the update started by choosing iDEAL to finish before tapping pay.
        AppRunner.waitUntil(() -> payment.payProgressBar.getVisibility() != View.VISIBLE);
        payment.payButton.performClick();
        // The toast names the option still open, Bank, after the please-select text.
        assertEquals(AppUtils.getString(R.string.please_select) + ": Bank", ShadowToast.getTextOfLatestToast());

        // pay after delivery: its date, text and check options filled in
        AppRunner.click(payment.paymentMethodRecyclerView, "Pay after delivery");
        // Tapping the birthdate option opens a date picker, which is read back as the latest
        // dialog.
        AppRunner.click(payment.paymentMethodRecyclerView, "birthdate");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 shows as 05 in the text checked below.
        date.getDatePicker().updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        EditText phone = payment.paymentMethodRecyclerView.findViewById(R.id.option_input);
        phone.setText("0612345678");
        // Fires the done action as the keyboard would after the phone number is typed.
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        payment.paymentMethodRecyclerView.findViewById(R.id.option_checkbox).performClick();
        AppRunner.waitUntil(() -> payment.payProgressBar.getVisibility() != View.VISIBLE);
        assertTrue(AppRunner.texts(payment.paymentMethodRecyclerView).contains("1990-05-17"));
        String url = pay(activity, payment.payButton);
        // The payment URL points at the local server's /pay/ path on this test's port.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + port + "/pay/"));
        leave(activity);
        open(url);
        back(activity);

        PaymentConfirmationFragment confirmation = AppRunner.waitFor(activity, () -> AppRunner.find(activity, PaymentConfirmationFragment.class));
        assertTrue(AppRunner.texts(confirmation.requireView()).contains("Thank you for your order!"));
        // After a paid return the cart is empty and its badge hidden.
        assertEquals(0, new EnterpriseDbHelper(activity).getShoppingCartCount());
        assertEquals(View.GONE, activity.bottomNavigationBar.items.get(BottomNavigationBar.Tab.SHOPPING_CART).badge.getVisibility());
    }

    @Test
    public void unpaidOnReturn() throws Exception {
        MainActivity activity = signedIn();
        CustomerData order = withDelivery(checkout(activity, 1013));
        String url = pay(activity, order.proceedButton); // the shop's own payment page: no method step
        leave(activity);
        // Coming back without paying leads to the processing screen, with the cart kept.
        back(activity);

        PaymentProcessingFragment processing = AppRunner.waitFor(activity, () -> AppRunner.find(activity, PaymentProcessingFragment.class));
        assertTrue(AppRunner.texts(processing.requireView()).contains(AppUtils.getString(R.string.processing_your_order)));
        assertEquals(1, new EnterpriseDbHelper(activity).getShoppingCartCount());
        // This flag is what makes a later return check the payment again.
        assertTrue(GuestPrefs.getInstance().getBoolean(activity, "should_check_payment_later", false));

        // paid later: the check on the next return empties the cart
        leave(activity);
        open(url);
        back(activity);
        // The check on return finishes after resume, so the cart count is polled until it is zero.
        AppRunner.waitUntil(() -> new EnterpriseDbHelper(activity).getShoppingCartCount() == 0);
        assertEquals(View.GONE, activity.bottomNavigationBar.items.get(BottomNavigationBar.Tab.SHOPPING_CART).badge.getVisibility());
    }

    /** Chooses standard delivery; the order step once the server's total is back. */
    private static CustomerData withDelivery(CustomerData order) throws Exception {
        AppRunner.click(order.deliveryMethodList, "Standard delivery");
        // 29.90 is the order total once standard delivery is added, compared in the app's own
        // price format.
        AppRunner.waitUntil(() -> order.totalValue.getText().toString().equals(AppUtils.formatPrice(29.90)));
        return order;
    }

    /** Taps the button that places the order; returns the URL the app then opens outside itself. */
    private static String pay(MainActivity activity, View button) throws Exception {
        button.performClick();
        // The next started activity is the intent that opens the payment page.
        Intent browser = AppRunner.waitFor(activity, () -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getDataString();
    }

    /** The app goes to the background, as when the browser opens (the lifecycle calls Robolectric's controller makes). */
    private static void leave(MainActivity activity) {
        // Pause comes before stop, the same order the framework uses when another app covers this
        // one.
        reflector(ActivityReflector.class, activity).performPause();
        reflector(ActivityReflector.class, activity).performStop(true, "browser opened");
        AppRunner.idle();
    }

    /** The user comes back to the app: restarted and resumed. */
    private static void back(MainActivity activity) {
        // Resuming after a stop is what the app treats as coming back from the browser.
        reflector(ActivityReflector.class, activity).performResume(true, "back from the browser");
        AppRunner.idle();
    }

    /** Opens the payment page as the browser would (a GET). */
    private static void open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Only the response code is needed, since requesting the page is what marks the order paid
        // on the server.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
