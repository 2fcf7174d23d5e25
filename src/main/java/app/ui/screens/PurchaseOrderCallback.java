/*
 * Receives the reply to an order-creation call made from a CustomerData screen. Cancelled calls
 * are ignored. Otherwise the order progress is hidden first. A successful body logs a
 * begin_checkout analytics event with the order total and the currency. It then fills the screen's
 * delivery-method adapter and passes the order ids and amounts to updateOrderDetails.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.ui.Strings;

import java.util.Arrays;

import shop.model.ErrorResponse;
import shop.model.PurchaseOrder;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LaunchFlags;
import app.util.FilterUtils;

import nl.galnenia.galnenia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the create-order reply for CustomerData; every failure path toasts and tells
 * the host through onOrderFailed.
 */
public class PurchaseOrderCallback implements Callback<PurchaseOrder> {

    /**
     * The screen whose progress, delivery-method adapter, updateOrderDetails and callbacks this
     * reply drives.
     */
    public final CustomerData fragment;
    public final Context context;

    public PurchaseOrderCallback(CustomerData orderDetailsFragment2, Context context) {
        fragment = orderDetailsFragment2;
        this.context = context;
    }

    @Override
    public void onResponse(Call<PurchaseOrder> call, Response<PurchaseOrder> response) {
        if (call.isCanceled()) {
            // call was canceled
            return;
        }
        LaunchFlags flags = LaunchFlags.getInstance();
        if (flags.debugLoggingEnabled) {
            Log.d(CustomerData.TAG, Strings.appendSuccessful(response,
                    Strings.newBuilder("PurchaseOrderCreate onResponse, isSuccessful = ")));
        }
        // Hidden before branching, so the progress ends for every outcome that is not cancelled.
        CustomerData.hideOrderProgress(fragment);
        if (response.isSuccessful()) {
            if (response.body() != null) {
                // send analytics event for progress in the checkout process
                Bundle events = new Bundle();
                // The event's value is the order's total amount, in the app's configured currency.
                events.putDouble("value", response.body().getTotalAmount());
                events.putString("currency",
                        AppSettings.getCurrencyCode());
                FilterUtils.logAnalyticsEvent(context, "begin_checkout",
                        events);

                // pass the delivery methods to the adapter
                fragment.deliveryMethodAdapter.setItems(Arrays.asList(response.body().getDeliveryMethods()));

                // update the fragment with the created order
                fragment.updateOrderDetails(
                        response.body().getPurchaseOrderId(),
                        response.body().getPurchaseOrderIdentifier(),
                        response.body().getDeliveryCosts(),
                        response.body().getDeliveryCostsEx(),
                        response.body().getDiscountAmount(),
                        response.body().getDiscountAmountEx(),
                        response.body().getSubtotalAmount(),
                        response.body().getSubtotalAmountEx(),
                        response.body().getTaxAmounts(),
                        response.body().getTotalAmount(),
                        response.body().getTotalAmountEx(),
                        response.body().getDeliveryMethods()
                );
            } else {
                // A successful status with no body counts as a failed order.
                Strings.toastString(R.string.creating_order_failed, context, Toast.LENGTH_SHORT);
                fragment.callbacks.onOrderFailed();
            }
        } else {
            ErrorResponse errorResponse = AppUtils.parseError(response);
            // The server's messages are joined with ",\n" and shown in a long toast.
            Strings.toastErrorMessages(errorResponse, ",\n", context, Toast.LENGTH_LONG);
            fragment.callbacks.onOrderFailed();
        }
    }

    @Override
    public void onFailure(Call<PurchaseOrder> call, Throwable t) {
        if (call.isCanceled()) {
            // call was canceled
            return;
        }

        LaunchFlags flags = LaunchFlags.getInstance();
        if (flags.errorLoggingEnabled) {
            Log.e(CustomerData.TAG, Strings.appendThrowable(t, Strings.newBuilder("PurchaseOrderCreate onFailure ")));
        }
        CustomerData.hideOrderProgress(fragment);
        // Network failures get a fixed short message rather than server text.
        Strings.toastString(R.string.creating_order_failed, context, Toast.LENGTH_SHORT);
        fragment.callbacks.onOrderFailed();

    }
}
