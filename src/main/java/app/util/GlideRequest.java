/*
 * Subclass of Glide's RequestBuilder that re-declares each builder method with GlideRequest as its
 * return type, casting the superclass result, so chains started from GlideRequests keep the
 * subclass type through load, option and listener calls. GlideRequests.as is where instances are
 * created; it passes the manager's Glide, the manager itself, the target class and its context.
 * TranscodeType is the resource type the request finally delivers, such as Drawable or Bitmap. No
 * fields are added; every setting is stored by RequestBuilder, and each cast throws
 * ClassCastException if the superclass returns an object of another runtime class.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable
{


    /**
     * Arguments are forwarded unchanged in the order RequestBuilder takes them.
     */
    public GlideRequest( Glide glide,  RequestManager requestManager,  Class<TranscodeType> transcodeClass,  Context context) {
        super(glide, requestManager, transcodeClass, context);
    }


    /**
     * The unchecked cast relies on the copy keeping GlideRequest as its runtime class.
     */
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }
    /**
     * Drops the listeners added before, so targetListener becomes the only one.
     */
    @Override
    public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> targetListener) {
        return (GlideRequest<TranscodeType>) super.listener(targetListener);
    }



    /**
     * Unlike listener, this keeps the listeners added before and adds requestListener to them.
     */
    @Override
    public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.addListener(requestListener);
    }


    @Override
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool( boolean value) {
    return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(value);
}

    /**
     * The String, Uri and Object overloads differ only in the model type handed to RequestBuilder;
     * p_path is passed on as given.
     */
    @Override
    public GlideRequest<TranscodeType> load( final String p_path)
    {
        return (GlideRequest<TranscodeType>) super.load(p_path);
    }


    @Override
    public GlideRequest<TranscodeType> load( Uri imageUri)
    {
        return (GlideRequest<TranscodeType>) super.load(imageUri);
    }

    /**
     * Accepts any model object, including null.
     */
    @Override
    public GlideRequest<TranscodeType> load( Object model)
    {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    /**
     * In Glide, sizeMultiplier must lie between 0 and 1 and scales the loaded size; for example,
     * 0.5 with a 400 by 300 target loads at 200 by 150.
     */
    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float value)
    {
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(value);
    }

    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean value)
    {
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(value);
    }

    @Override
    public GlideRequest<TranscodeType> transform(Transformation<Bitmap> transformation)
    {
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    @Override
    @SafeVarargs
    @SuppressWarnings("varargs")
    public final GlideRequest<TranscodeType> transform(Transformation<Bitmap>... transformations)
    {
        return (GlideRequest<TranscodeType>) super.transform(transformations);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @SuppressWarnings("varargs")
    public final GlideRequest<TranscodeType> transforms(Transformation<Bitmap>... transformations)
    {
        return (GlideRequest<TranscodeType>) super.transforms(transformations);
    }

    /**
     * Takes any BaseRequestOptions, including GlideOptions, and merges them into this builder's
     * options.
     */
    @Override
    public GlideRequest<TranscodeType> apply(BaseRequestOptions<?> options)
    {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    /**
     * In Glide, a float thumbnail loads the same model at that fraction of the target size. For
     * example, 0.25 with a 400 by 400 target gives a 100 by 100 thumbnail, shown until the full
     * image arrives.
     */
    @Override
    public GlideRequest<TranscodeType> thumbnail(float value)
    {
        return (GlideRequest<TranscodeType>) super.thumbnail(value);
    }

    @Override
    public GlideRequest<TranscodeType> centerCrop()
    {
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    @Override
    public GlideRequest<TranscodeType> centerInside()
    {
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    @Override
    public GlideRequest<TranscodeType> decode(Class<?> type)
    {
        return (GlideRequest<TranscodeType>) super.decode(type);
    }

    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy)
    {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> dontAnimate()
    {
        return (GlideRequest<TranscodeType>) super.dontAnimate();
    }

    @Override
    public GlideRequest<TranscodeType> downsample(DownsampleStrategy strategy)
    {
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> fitCenter()
    {
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    @Override
    public GlideRequest<TranscodeType> format(DecodeFormat format)
    {
        return (GlideRequest<TranscodeType>) super.format(format);
    }

    @Override
    public GlideRequest<TranscodeType> optionalCenterCrop()
    {
        return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public GlideRequest<TranscodeType> optionalCenterInside()
    {
        return (GlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public GlideRequest<TranscodeType> optionalFitCenter()
    {
        return (GlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * Fixes the target size in pixels instead of taking it from the view.
     */
    @Override
    public GlideRequest<TranscodeType> override(int width, int height)
    {
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    @Override
    public GlideRequest<TranscodeType> priority(Priority priority)
    {
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    /**
     * Y binds the value type to the option type at compile time.
     */
    @Override
    public <Y> GlideRequest<TranscodeType> set(Option<Y> option, Y value)
    {
        return (GlideRequest<TranscodeType>) super.set(option, value);
    }

    @Override
    public GlideRequest<TranscodeType> signature(Key key)
    {
        return (GlideRequest<TranscodeType>) super.signature(key);
    }

}
