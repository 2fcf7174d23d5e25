/*
 * Handles the reply to a purchase order update for a CustomerData screen. A cancelled call is
 * ignored; otherwise the progress indicator is hidden and one of two paths runs. On success, the
 * new delivery methods and order totals are pushed into the owner, followed by
 * onPurchaseOrderUpdated. On failure, an error toast is shown and the owner's callbacks receive
 * onPurchaseOrderUpdateFailed.
 */
package app.ui.screens;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import shop.model.PurchaseOrder2;
import app.util.AppUtils;
import app.util.LaunchFlags;

import app.ui.Strings;

import java.util.ArrayList;
import java.util.Arrays;

import nl.galnenia.galnenia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class PurchaseOrderUpdateCallback implements Callback<PurchaseOrder2>
{
    public final Context context;
    public final CustomerData owner;
    // Raw list supplied by the caller and handed back unchanged to onPurchaseOrderUpdated on
    // success.
    public final ArrayList list;

    public PurchaseOrderUpdateCallback(CustomerData owner, Context context, ArrayList list)
    {
        this.owner = owner;
        this.context = context;
        this.list = list;
    }

    @Override
    public void onResponse(Call<PurchaseOrder2> call, Response<PurchaseOrder2> response) {
        // A cancelled call returns before progress is hidden, so whoever cancels it must reset the
        // loading state.
        if (call.isCanceled())
            return;

        if (LaunchFlags.getInstance().debugEnabled)
            Log.d(CustomerData.TAG, Strings.appendSuccess(response, Strings.newBuilder("PurchaseOrderUpdate onResponse, isSuccessful = ")));

        CustomerData.hideProgress(owner);

        if (!response.isSuccessful())
        {
            // The server's error messages are joined with a comma and a newline into one long
            // toast.
            Strings.showJoinedToast(AppUtils.getErrorMessages(response), ",\n", context, Toast.LENGTH_LONG);

            owner.callbacks.onPurchaseOrderUpdateFailed();
        }
        else
        {
            if (response.body() != null)
            {
                // The updates run in a fixed order: delivery methods first, then the ids and
                // totals, then the owner's completion hook with the caller's list.
                owner.deliveryMethodAdapter.setItems(Arrays.asList(response.body().getDeliveryMethods()));
                owner.updateOrderDetails(response.body().getPurchaseOrderId(), response.body().getPurchaseOrderIdentifier(), response.body().getDeliveryCosts(), response.body().getDeliveryCostsEx(), response.body().getDiscountAmount(), response.body().getDiscountAmountEx(), response.body().getSubtotalAmount(), response.body().getSubtotalAmountEx(), response.body().getTaxAmounts(), response.body().getTotalAmount(), response.body().getTotalAmountEx(), response.body().getDeliveryMethods());
                owner.onPurchaseOrderUpdated(list);
            }
            else
            {
                // A successful status with an empty body is treated as a failure.
                Strings.showToast(R.string.updating_order_failed, context, Toast.LENGTH_SHORT);

                owner.callbacks.onPurchaseOrderUpdateFailed();
            }
        }
    }

    @Override
    public void onFailure(Call<PurchaseOrder2> call, Throwable t) {
        if (call.isCanceled())
            return;

        if (LaunchFlags.getInstance().errorEnabled)
            Log.e(CustomerData.TAG, Strings.appendThrowable(t, Strings.newBuilder("PurchaseOrderUpdate onFailure ")));

        CustomerData.hideProgress(owner);
        Strings.showToast(R.string.updating_order_failed, context, Toast.LENGTH_SHORT);

        // Every non-cancelled failure path ends with this same notification.
        owner.callbacks.onPurchaseOrderUpdateFailed();
    }
}
