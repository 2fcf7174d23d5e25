package app.ui.adapter;

import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import nl.galnenia.galnenia.R;

/**
 * Updates the gift image views when the image request finishes or fails.
 */
public class GiftImageListener implements RequestListener {

    /**
     * The dynamic view holder for the current view.
     */
    public final GiftAdapter.GiftHolder holder;

    /**
     * GiftImageListener constructor.
     *
     * @param holder The holder that contains the view info that it will be use for the selected gift item.
     */
    public GiftImageListener(GiftAdapter.GiftHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // Hides the not-found placeholder once an image loads. Returning false lets the library
        // still set the image on the view.
        holder.image.setBackgroundColor(Color.TRANSPARENT);
        holder.notFoundView.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {

        // On failure, shows a tinted background and the not-found text. Returning false leaves the
        // library's own error handling in place.
        holder.image.setBackgroundColor(ContextCompat.getColor(holder.image.getContext(), R.color.productImagePreviewBackground));
        holder.notFoundView.setVisibility(View.VISIBLE);

        return false;
    }
}
