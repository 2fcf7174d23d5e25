/*
 * A Glide request listener for the confirmation image that sees load results but does not handle
 * them. Both methods return false, so Glide still applies its own error handling and puts the
 * loaded drawable on the target.
 */
package app.ui.screens;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListener implements RequestListener {

    public ImageLoadListener(PaymentConfirmationFragment owner) {
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        Drawable resource1 = ((Drawable) resource);
        return false;
    }
}
