package app.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.engine.GlideException;

import d.c.a.n.a;
import d.c.a.r.d_2;
import d.c.a.r.i.i_2;

/**
 * Toggles the not-found label of one order line row based on how its image load ends.
 */
public class ImageVisibilityListener implements d_2 {

    /**
     * Slot for the view holder. This is final so it cannot be changed.
     */
    public final OrderLineAdapter.OrderLineViewHolder holder;

    public ImageVisibilityListener(OrderLineAdapter orderLineAdapter, OrderLineAdapter.OrderLineViewHolder orderLineViewHolder) {
        holder = orderLineViewHolder;
    }

    @Override
    public boolean a(Object o, Object model, i_2 target, a dataSource, boolean isFirstResource) {
        Drawable resource = (Drawable) o;

        // Hides the label on success, covering a row that earlier showed a failure.
        holder.imageNotFoundView.setVisibility(View.GONE);

        return false;
    }

    /**
     * Shows the label on failure; returning false still lets the request apply its own error
     * handling.
     */
    @Override
    public boolean b(GlideException e, Object o, i_2 target, boolean isFirstResource) {
        holder.imageNotFoundView.setVisibility(View.VISIBLE);

        return false;
    }
}
