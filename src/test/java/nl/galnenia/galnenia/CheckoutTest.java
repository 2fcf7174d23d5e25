/*
 * Walks the checkout order step. checkout(signedIn(), 1013) fills a cart for a signed-in customer
 * and lands on CustomerData, while the guest test gets there through the login screen's guest
 * option and two GuestAddressFragment forms. CustomerData sends choices such as the delivery
 * method, its option, a discount code or another address to ShopServer and redraws the totals when
 * the answer arrives. For that reason each new total is awaited with waitUntil rather than read at
 * once. proceed(order) moves on and returns PaymentDetailsFragment, whose to-charge line must
 * match the last total.
 */
package nl.galnenia.galnenia;

import static nl.galnenia.galnenia.AppRunner.checkout;
import static nl.galnenia.galnenia.AppRunner.orderStep;
import static nl.galnenia.galnenia.AppRunner.proceed;
import static nl.galnenia.galnenia.AppRunner.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.ui.screens.AddressesPickerFragment;
import app.ui.screens.CustomerData;
import app.ui.screens.EditGuestAddressFragment;
import app.ui.screens.FilterItemsDialog;
import app.ui.screens.GuestAddressFragment;
import app.ui.screens.LoginFragment;
import app.ui.screens.PaymentDetailsFragment;
import app.util.AppUtils;
import nl.galnenia.galnenia.app.activity.MainActivity;
import stubs.server.ShopServer;

/**
 * Checkout, order details step, from the launcher against the stand-in: a
 * signed-in customer's cart goes through delivery method, addresses and totals to the payment
 * step with the server's total; a discount code changes the total or shows the server's error;
 * another address is picked for the order; a guest enters both addresses and reaches the payment step.
 */
@Config(qualifiers = "w411dp-h891dp") // a phone's height: the method lists lay out all their rows
public class CheckoutTest extends AppTestBase {

    @Test
    public void orderDetailsToPaymentStep() throws Exception {
        // The setting is made before checkout launches the app, so the payment step uses it.
        ShopServer.settings().getAsJsonObject("general").addProperty("shoptype", "lightspeed"); // payment methods chosen in the app
        CustomerData order = checkout(signedIn(), 1013);
        List<String> texts = AppRunner.texts(order.requireView());
        // Prices go through AppUtils.formatPrice, so the test follows the app's own number format.
        assertTrue(texts.toString(), texts.containsAll(List.of("Standard delivery", "Express delivery", "Pick-up point",
                "Keizersgracht 123 A", "1015 CJ Amsterdam", "Wool Beanie", AppUtils.formatPrice(20.62))));
        assertEquals(AppUtils.formatPrice(24.95), order.totalValue.getText().toString());
        // the terms line: the accent phrase is found in the sentence and coloured
        CharSequence terms = order.termsConditionsAgreeTitle.getText();
        assertEquals("I agree to the terms and conditions", terms.toString());
        // Exactly one ForegroundColorSpan means the phrase was found once and coloured.
        assertEquals(1, ((Spanned) terms).getSpans(0, terms.length(), ForegroundColorSpan.class).length);

        // no method chosen, then a method whose option is still open: both refused
        order.proceedButton.performClick();
        // With nothing chosen, the tap is refused with a toast and the step stays open.
        assertEquals(AppUtils.getString(R.string.error_delivery_method_not_selected), ShadowToast.getTextOfLatestToast());
        AppRunner.click(order.deliveryMethodList, "Pick-up point");
        order.proceedButton.performClick();
        // The refusal names the option by its raw key after the please_select text.
        assertEquals(AppUtils.getString(R.string.please_select) + ": pickuppoint", ShadowToast.getTextOfLatestToast());

        // the option chosen: the server's delivery costs and total
        AppRunner.click(order.deliveryMethodList, "pickuppoint");
        // Tapping the option opens FilterItemsDialog, and the pick-up point is chosen inside the
        // dialog's own view.
        AppRunner.click(AppRunner.waitFor(order.requireActivity(), () -> AppRunner.find(order.requireActivity(), FilterItemsDialog.class)).requireView(), "Utrecht Centraal");
        // The server's answer adds 2.95 delivery to 24.95, giving 27.90.
        AppRunner.waitUntil(() -> order.totalValue.getText().toString().equals(AppUtils.formatPrice(27.90)));
        assertEquals(AppUtils.formatPrice(2.95), order.deliveryValue.getText().toString());

        PaymentDetailsFragment payment = proceed(order);
        // The payment step repeats the last order total after the to_charge label.
        assertEquals(AppUtils.getString(R.string.to_charge) + ": " + AppUtils.formatPrice(27.90), payment.toChargeTitle.getText().toString());
        List<String> methods = AppRunner.texts(payment.paymentMethodRecyclerView);
        // All three methods are listed because of the shoptype setting made at the start.
        assertTrue(methods.toString(), methods.containsAll(List.of("iDEAL", "Credit card", "Pay after delivery")));
    }

    @Test
    public void discountCode() throws Exception {
        CustomerData order = checkout(signedIn(), 1013);
        order.discountCodeInput.setText("NOPE");
        order.discountValidateButton.performClick();
        // getTextOfLatestToast returns null until a toast appears, so waitFor holds until the
        // server's answer is shown.
        AppRunner.waitFor(order.requireActivity(), ShadowToast::getTextOfLatestToast);
        // The server's error text is shown exactly as sent.
        assertEquals("The discount code \"NOPE\" is not valid", ShadowToast.getTextOfLatestToast());
        // A rejected code leaves the total unchanged.
        assertEquals(AppUtils.formatPrice(24.95), order.totalValue.getText().toString());

        // The surrounding spaces show that padding doesn't make a valid code fail.
        order.discountCodeInput.setText(" WELCOME10 ");
        order.discountValidateButton.performClick();
        // 24.95 − 2.50 = 22.45, once the server has applied the code.
        AppRunner.waitUntil(() -> order.totalValue.getText().toString().equals(AppUtils.formatPrice(22.45)));
        assertEquals(AppUtils.formatPrice(2.50), order.discountValue.getText().toString());

        // clearing the code removes it from the order
        order.discountClearIcon.performClick();
        // Clearing the code brings the total back to the amount without a discount.
        AppRunner.waitUntil(() -> order.totalValue.getText().toString().equals(AppUtils.formatPrice(24.95)));
    }

    @Test
    public void pickDeliveryAddress() throws Exception {
        MainActivity activity = signedIn();
        CustomerData order = checkout(activity, 1013);
        order.deliveryAddressTitleContainer.performClick();
        // The picker's rows depend on userData, so the wait ends only once both the fragment and
        // its data are present.
        AddressesPickerFragment picker = AppRunner.waitFor(activity, () -> {
            AddressesPickerFragment p = AppRunner.find(activity, AddressesPickerFragment.class);
            return p != null && p.userData != null ? p : null;
        });
        // Settling lets the list lay out its rows before one is clicked.
        AppRunner.settle();
        AppRunner.click(picker.recyclerView, "Oudegracht 45");
        activity.onBackPressed();
        // Going back rebuilds the order step, so the test waits until the found CustomerData is no
        // longer the old instance.
        AppRunner.waitUntil(() -> AppRunner.find(activity, CustomerData.class) != order);
        CustomerData updated = orderStep(activity);
        assertEquals("Oudegracht 45", updated.deliveryAddressLine1.getText().toString());
        // Changing the delivery address leaves the billing address as it was.
        assertEquals("Keizersgracht 123 A", updated.billingAddressLine1.getText().toString());
        // opened again, the picker marks the chosen address
        updated.deliveryAddressTitleContainer.performClick();
        AddressesPickerFragment again = AppRunner.waitFor(activity, () -> {
            AddressesPickerFragment p = AppRunner.find(activity, AddressesPickerFragment.class);
            // The check p != picker makes sure the newly opened picker is read and not the earlier
            // one.
            return p != null && p != picker && p.userData != null ? p : null;
        });
        // selectedPosition indexes into the adapter's addresses, so the marked row is the one
        // chosen before.
        assertEquals("Oudegracht", again.adapter.addresses.get(again.adapter.selectedPosition).getStreet());
    }

    @Test
    public void guestCheckout() throws Exception {
        ShopServer.settings().getAsJsonObject("general").addProperty("shoptype", "lightspeed");
        MainActivity activity = AppRunner.launch();
        // Product 1013 is added without signing in, so checkout has to offer the guest route.
        AppRunner.addToCart(activity, 1013);
        AppRunner.openCart(activity).checkoutButton.performClick();
        // The guest option on the login screen starts the address forms.
        AppRunner.waitFor(activity, () -> AppRunner.find(activity, LoginFragment.class)).orderAsGuestTitle.performClick();

        GuestAddressFragment delivery = guestAddress(activity, GuestAddressFragment.AddressType.DELIVERY);
        // Unchecking the box makes a separate billing form follow the delivery form.
        delivery.billingSameCheckBox.setChecked(false);
        // a required field left empty keeps the form open
        fill(delivery, "Damrak", "1", "1012 LG", "");
        delivery.nextButton.performClick();
        assertEquals(AppUtils.getString(R.string.error_field_required), delivery.city.getError().toString());
        fill(delivery, "Damrak", "1", "1012 LG", "Amsterdam");
        delivery.nextButton.performClick();
        // The billing form is awaited by its type, because the delivery form is the same class.
        GuestAddressFragment billing = guestAddress(activity, GuestAddressFragment.AddressType.BILLING);
        fill(billing, "Coolsingel", "40", "3011 AD", "Rotterdam");
        billing.nextButton.performClick();

        CustomerData first = orderStep(activity);
        // trim is applied because this line may carry trailing whitespace.
        assertEquals("Damrak 1", first.deliveryAddressLine1.getText().toString().trim());
        assertEquals("3011 AD Rotterdam", first.billingAddressLine2.getText().toString());

        // the billing address edited from the order step
        first.billingAddressTitleContainer.performClick();
        // The edit form opens pre-filled with the stored billing address.
        EditGuestAddressFragment edit = AppRunner.waitFor(activity, () -> AppRunner.find(activity, EditGuestAddressFragment.class));
        assertEquals("Coolsingel", edit.street.getText().toString());
        edit.city.setText("Schiedam");
        edit.saveButton.performClick();
        // The order step is fetched again after saving, because the shown instance may have
        // changed.
        CustomerData order = orderStep(activity);
        assertEquals("3011 AD Schiedam", order.billingAddressLine2.getText().toString());
        AppRunner.click(order.deliveryMethodList, "Express delivery");
        // The express total arrives from the server, so it is awaited before the payment step.
        AppRunner.waitUntil(() -> order.totalValue.getText().toString().equals(AppUtils.formatPrice(34.90)));
        assertEquals(AppUtils.getString(R.string.to_charge) + ": " + AppUtils.formatPrice(34.90), proceed(order).toChargeTitle.getText().toString());
    }

    /** The guest address form of the type, once shown. */
    private static GuestAddressFragment guestAddress(MainActivity activity, GuestAddressFragment.AddressType type) throws Exception {
        // The type check tells the delivery form from the billing form, and isResumed skips an
        // instance that is still on the back stack.
        return AppRunner.waitFor(activity, () -> {
            GuestAddressFragment f = AppRunner.find(activity, GuestAddressFragment.class);
            return f != null && f.addressType == type && f.isResumed() ? f : null;
        });
    }

    /** Types a guest address (the country is the one the app found for this device). */
    private static void fill(GuestAddressFragment form, String street, String houseNumber, String postcode, String city) {
        // Every field except the country is set; the names and email stay fixed, and only the
        // address changes between calls.
        form.firstName.setText("Piet");
        form.lastName.setText("de Vries");
        form.street.setText(street);
        form.houseNumber.setText(houseNumber);
        form.postcode.setText(postcode);
        form.city.setText(city);
        form.emailInput.setText("piet@example.com");
    }
}
