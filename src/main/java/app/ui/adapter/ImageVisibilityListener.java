/*
 * Glide request listener that toggles an order line's not-found label, hiding it once an image
 * arrives and showing it when the load fails. It keeps the view holder it was built for. Both
 * callbacks return false, so Glide still puts the image or its failure handling on the target.
 */
package app.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageVisibilityListener implements RequestListener {

    /**
     * Slot for the view holder. This is final so it cannot be changed.
     */
    public final OrderLineAdapter.OrderLineViewHolder holder;

    public ImageVisibilityListener(OrderLineAdapter orderLineAdapter, OrderLineAdapter.OrderLineViewHolder orderLineViewHolder) {
        holder = orderLineViewHolder;
    }

    @Override
    public boolean onResourceReady(Object o, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // The cast assumes the load produced a Drawable; any other resource type throws
        // ClassCastException.
        Drawable resource = (Drawable) o;

        holder.imageNotFoundView.setVisibility(View.GONE);

        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object o, Target target, boolean isFirstResource) {
        holder.imageNotFoundView.setVisibility(View.VISIBLE);

        return false;
    }
}
