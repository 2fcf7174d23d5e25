/*
 * Handles the reply to an order comment update that returns a PurchaseOrder2. A usable reply
 * refreshes the host's delivery methods and order details, then continues by shop type. Lightspeed
 * reports the total, id and identifier through callbacks.onOrderUpdated, and Shopify starts
 * payment with payOrder. Error statuses, empty bodies and network failures show a message and call
 * onOrderUpdateFailed, and each outcome that is not canceled hides the host's progress first.
 */
package app.ui.screens;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.ui.Strings;

import java.util.Arrays;

import app.callbacks.OrderScreenRef;
import shop.model.AppConfig.GeneralSettings.ShopType;
import shop.model.PurchaseOrder2;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LaunchFlags;

import nl.galnenia.galnenia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderCommentCallback implements Callback<PurchaseOrder2> {
    public final @NonNull CustomerData host;
    public final @NonNull Context context;

    /**
     * Cast to DependencyHolder on every outcome to reach its component and context, so the object
     * passed here must be one.
     */
    public final @NonNull OrderScreenRef parent;

    public OrderCommentCallback(@NonNull CustomerData host, @NonNull Context context, @NonNull OrderScreenRef parent) {
        this.host = host;
        this.context = context;
        this.parent = parent;
    }

    @Override
    public void onResponse(@NonNull Call<PurchaseOrder2> call, @NonNull Response<PurchaseOrder2> response) {
        // Canceled calls return at once, so neither the progress nor the failure callback is
        // touched.
        if (call.isCanceled()) return;
        if (LaunchFlags.getInstance().debugLoggingEnabled) Log.d(CustomerData.TAG, Strings.describeResponse(response, Strings.builder("UpdateOrderComment onResponse, isSuccessful = ")));

        CustomerData.hideProgress(host);
        if (!response.isSuccessful()) {
            Strings.showMessage(AppUtils.getErrorMessage(response), ',' + "\n", context, Toast.LENGTH_LONG);
            ((DependencyHolder)parent).component.callbacks.onOrderUpdateFailed();
        } else {
            if (response.body() != null) {
                // Delivery methods from the reply array are wrapped in a fixed-size list for the
                // adapter, then passed again to updateOrderDetails with every amount from the
                // reply.
                host.deliveryMethodAdapter.setDeliveryMethods(Arrays.asList(response.body().getDeliveryMethods()));
                host.updateOrderDetails(response.body().getPurchaseOrderId(), response.body().getPurchaseOrderIdentifier(), response.body().getDeliveryCosts(), response.body().getDeliveryCostsEx(), response.body().getDiscountAmount(), response.body().getDiscountAmountEx(), response.body().getSubtotalAmount(), response.body().getSubtotalAmountEx(), response.body().getTaxAmounts(), response.body().getTotalAmount(), response.body().getTotalAmountEx(), response.body().getDeliveryMethods());
                // The follow-up reads the total, id and identifier from the component's
                // purchaseOrder, not from the reply body.
                DependencyHolder holder = (DependencyHolder) parent;
                // Shop types other than Lightspeed and Shopify stop after the refresh, and neither
                // callback is called for them.
                if (AppSettings.getShopType2() == ShopType.LIGHTSPEED) {
                    CustomerData screen = holder.component;
                    screen.callbacks.onOrderUpdated(screen.purchaseOrder.getTotalAmount(), String.valueOf(holder.component.purchaseOrder.getPurchaseOrderId()), holder.component.purchaseOrder.getPurchaseOrderIdentifier());
                } else if (AppSettings.getShopType2() == ShopType.SHOPIFY) {
                    CustomerData screen = holder.component;
                    // payOrder receives the holder's context rather than this callback's context
                    // field.
                    screen.payOrder(holder.context, String.valueOf(screen.purchaseOrder.getPurchaseOrderId()), holder.component.purchaseOrder.getPurchaseOrderIdentifier());
                }
            } else {
                Strings.showToast(R.string.updating_order_failed, context, Toast.LENGTH_SHORT);
                ((DependencyHolder)parent).component.callbacks.onOrderUpdateFailed();
            }
        }
    }

    @Override
    public void onFailure(@NonNull Call<PurchaseOrder2> call, @NonNull Throwable t) {
        if (call.isCanceled()) return;
        if (LaunchFlags.getInstance().errorLoggingEnabled) Log.e(CustomerData.TAG, Strings.describeThrowable(t, Strings.builder("UpdateOrderComment onFailure ")));

        CustomerData.hideProgress(host);
        Strings.showToast(R.string.updating_order_failed, context, Toast.LENGTH_SHORT);
        ((DependencyHolder)parent).component.callbacks.onOrderUpdateFailed();
    }
}
