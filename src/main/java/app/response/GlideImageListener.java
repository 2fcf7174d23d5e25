/*
 * Glide request listener for the splash screen that observes both outcomes without acting on
 * either. The constructor ignores its activity.
 */
package app.response;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import nl.galnenia.galnenia.app.activity.SplashActivity;

public class GlideImageListener implements RequestListener<Drawable>
{
    public GlideImageListener(SplashActivity activity)
    {
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
    {
        // Returning false leaves Glide to set the image on the target as usual; true would mean
        // the listener handled it.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
    {
        // Returning false here likewise lets Glide apply its own failure handling.
        return false;
    }
}
