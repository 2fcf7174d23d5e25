/*
 * Checks a purchase order's payment status on the main screen. Only a successful response whose
 * nested payment status has ordinal 1 has any effect: it clears the stored payment state, the
 * shopping cart and gifts, zeroes the cart badge and, when the shop type is LIGHTSPEED, may start
 * the rating flow. Other responses and failures leave cart and payment state untouched, and
 * failures are only logged.
 */
package app.response;

import android.util.Log;

import app.util.AppSettings;
import app.util.BottomNavigationBar;
import app.util.EnterpriseDbHelper;
import app.util.GuestPrefs;
import app.util.LaunchFlags;

import nl.galnenia.galnenia.app.activity.MainActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import shop.model.AppConfig;
import shop.model.PaymentResponse;

public class PaymentStatusCallback implements Callback<PaymentResponse>
{
    public final MainActivity activity;

    public PaymentStatusCallback(final MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<PaymentResponse> apiCall, Response<PaymentResponse> response)
    {
        if (apiCall.isCanceled()) return;

        final LaunchFlags launchFlags = LaunchFlags.getInstance();

        if (launchFlags.debugLogging)
        {
            Log.d(MainActivity.LOG_TAG, "PurchaseOrderPaymentStatus onResponse, isSuccessful = " + response.isSuccessful());
        }

        // Ordinal 1 is the second constant of the payment status enum, so reordering that enum
        // changes which status clears the cart.
        if (response.isSuccessful() && response.body() != null &&
                response.body().getPaymentStatus().getPaymentStatus() != null &&
                response.body().getPaymentStatus().getPaymentStatus().ordinal() == 1)
        {
            // Payment state is cleared before the cart and gifts, and the badge is set to 0 to
            // match the emptied cart.
            GuestPrefs.getInstance().clearPaymentState(activity);
            new EnterpriseDbHelper(activity).clearShoppingCart();
            new EnterpriseDbHelper(activity).clearGifts();

            activity.bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.SHOPPING_CART, 0);

            if (AppSettings.getShopType2() == AppConfig.GeneralSettings.ShopType.LIGHTSPEED)
            {
                // With the visits setting at exactly 1, a stored customer, and no banner shown
                // yet, the customer's orders are checked using the stored id and identifier.
                if (AppSettings.getRateBannerVisits2() == 1 && GuestPrefs.getInstance().hasCustomer(activity) &&
                        !GuestPrefs.getInstance().getBoolean2(activity, "rate_banner_shown", false))
                {
                    activity.checkOrdersForRating(
                            GuestPrefs.getInstance().getString2(activity, "customer_id", null),
                            GuestPrefs.getInstance().getString2(activity, "customer_identifier", null),
                            AppSettings.getRateBannerVisits2());
                }
                else if (AppSettings.getRateBannerVisits2() > 1 &&
                        GuestPrefs.getInstance().getLong2(activity, "app_opened_times", 0L)
                                >= AppSettings.getRateBannerVisits2() &&
                        !GuestPrefs.getInstance().getBoolean2(activity, "rate_banner_shown", false))
                {
                    // With a setting above 1, the banner shows once app_opened_times reaches it;
                    // with a setting of 3, for example, that is the third recorded opening or
                    // later, while rate_banner_shown is false. A setting of 0 or less leads to
                    // neither branch.
                    activity.showRateBanner();
                }
            }
        }
    }

    @Override
    public void onFailure(Call<PaymentResponse> apiCall, Throwable t)
    {
        if (apiCall.isCanceled()) return;

        if (LaunchFlags.getInstance().errorLogging)
        {
            Log.e(MainActivity.LOG_TAG, "PurchaseOrderPaymentStatus onFailure " + t.getMessage());
        }
    }
}
