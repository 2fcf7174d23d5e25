/*
 * Glide listener for product images that only observes loads: both callbacks return false, so
 * Glide itself sets the loaded image or runs its failure handling on the target.
 */
package app.ui.adapter;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ProductImageListener implements RequestListener {
    public ProductImageListener(ProductAdapter productAdapter) {
    }

    @Override
    public boolean onResourceReady(Object o, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // Throws ClassCastException if the load did not produce a Drawable.
        Drawable resource = (Drawable) o;
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object o, Target target, boolean isFirstResource) {
        return false;
    }
}
