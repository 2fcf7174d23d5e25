package app.ui.screens;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;

import d.c.a.n.a;
import d.c.a.r.d_2;
import d.c.a.r.i.i_2;

/**
 * Glide request listener whose handlers both return false, so Glide still sets the image or error
 * placeholder itself.
 */
public class ImageLoadListener implements d_2 {

    public ImageLoadListener(PaymentConfirmationFragment owner) {
    }

    @Override
    public boolean b(GlideException e, Object model, i_2 target,
                                boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean a(Object resource, Object model, i_2 target, a dataSource, boolean isFirstResource) {
        Drawable resource1 = ((Drawable) resource);
        return false;
    }
}
