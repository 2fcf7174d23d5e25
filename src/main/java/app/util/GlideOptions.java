/*
 * Subclass of Glide's RequestOptions in which every override calls the superclass method and casts
 * the result to GlideOptions, so a chain such as new GlideOptions().centerCrop().override(w, h)
 * keeps the GlideOptions type at each step. No state is added; all settings live in the
 * superclass. GlideRequests.setRequestOptions wraps any other RequestOptions with new
 * GlideOptions().apply(...), so the options it passes to the superclass are GlideOptions. Each
 * cast throws ClassCastException if the superclass ever returns an object of another runtime
 * class.
 */
package app.util;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Final, so every instance built from this class has exactly GlideOptions as its runtime class,
 * which is what the casts below expect.
 */
public final class GlideOptions extends RequestOptions implements Cloneable
{
    @Override
    public GlideOptions sizeMultiplier(float value)
    {
        return (GlideOptions) super.sizeMultiplier(value);
    }

    @Override
    public GlideOptions skipMemoryCache(boolean value)
    {
        return (GlideOptions) super.skipMemoryCache(value);
    }

    @Override
    public GlideOptions transform(Transformation<Bitmap> transformation)
    {
        return (GlideOptions) super.transform(transformation);
    }

    @Override
    @SafeVarargs
    @SuppressWarnings("varargs")
    public final GlideOptions transform(Transformation<Bitmap>... transformations)
    {
        return (GlideOptions) super.transform(transformations);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @SuppressWarnings("varargs")
    public final GlideOptions transforms(Transformation<Bitmap>... transformations)
    {
        return (GlideOptions) super.transforms(transformations);
    }

    @Override
    public GlideOptions useUnlimitedSourceGeneratorsPool(boolean value)
    {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(value);
    }

    /**
     * Unlike the other overrides this declares GlideOptions as its return type, which
     * GlideRequests.setRequestOptions relies on when wrapping foreign options.
     */
    @Override
    public GlideOptions apply(BaseRequestOptions<?> options)
    {
        return (GlideOptions) super.apply(options);
    }

    @Override
    public GlideOptions autoClone()
    {
        return (GlideOptions) super.autoClone();
    }

    /**
     * The cast holds only if the superclass copy keeps GlideOptions as its runtime class.
     */
    @Override
    public GlideOptions clone()
    {
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions centerCrop()
    {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    public GlideOptions centerInside()
    {
        return (GlideOptions) super.centerInside();
    }

    @Override
    public GlideOptions decode(Class<?> type)
    {
        return (GlideOptions) super.decode(type);
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy strategy)
    {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideOptions dontAnimate()
    {
        return (GlideOptions) super.dontAnimate();
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy strategy)
    {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    public GlideOptions fitCenter()
    {
        return (GlideOptions) super.fitCenter();
    }

    @Override
    public GlideOptions format(DecodeFormat format)
    {
        return (GlideOptions) super.format(format);
    }

    /**
     * In Glide, changing locked options throws IllegalStateException unless autoClone was set, so
     * lock goes last in a chain.
     */
    @Override
    public GlideOptions lock()
    {
        return (GlideOptions) super.lock();
    }

    @Override
    public GlideOptions optionalCenterCrop()
    {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideOptions optionalCenterInside()
    {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    public GlideOptions optionalFitCenter()
    {
        return (GlideOptions) super.optionalFitCenter();
    }

    /**
     * Width and height are target pixel sizes, passed through unchanged.
     */
    @Override
    public GlideOptions override(int width, int height)
    {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public GlideOptions priority(Priority priority)
    {
        return (GlideOptions) super.priority(priority);
    }

    /**
     * The shared type parameter Y makes the compiler reject a value whose type does not match the
     * option.
     */
    @Override
    public <Y> GlideOptions set(Option<Y> option, Y value)
    {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    public GlideOptions signature(Key key)
    {
        return (GlideOptions) super.signature(key);
    }
}
