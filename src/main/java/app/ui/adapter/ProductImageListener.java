package app.ui.adapter;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;

import d.c.a.n.a;
import d.c.a.r.d_2;
import d.c.a.r.i.i_2;

/**
 * Image load listener for product rows; it never consumes an event.
 */
public class ProductImageListener implements d_2 {
    public ProductImageListener(ProductAdapter productAdapter) {
    }

    @Override
    public boolean a(Object o, Object model, i_2 target, a dataSource, boolean isFirstResource) {
        Drawable resource = (Drawable) o;
        // Returning false lets the request set the loaded drawable on the target itself.
        return false;
    }

    @Override
    public boolean b(GlideException e, Object o, i_2 target, boolean isFirstResource) {
        // Returning false keeps the request's own failure handling.
        return false;
    }
}
