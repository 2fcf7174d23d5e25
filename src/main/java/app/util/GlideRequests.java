/*
 * RequestManager subclass whose builder methods return GlideRequest instead of RequestBuilder, and
 * which keeps its default request options typed as GlideOptions. The as method is the one place
 * that creates GlideRequest objects. asDrawable, asBitmap and the load overloads reach it through
 * the superclass, which is why their casts hold.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager
{

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context)
    {
        super(glide, lifecycle, treeNode, context);
    }



    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass)
    {
        // Passes the manager's glide and context fields plus itself, matching the GlideRequest
        // constructor order of glide, manager, class and context.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * Same as asDrawable().load(p_path): a Drawable request for the given path.
     */
    @Override
    public GlideRequest<Drawable> load( String p_path)
    {
        return (GlideRequest<Drawable>) asDrawable().load(p_path);
    }

    @Override
    public GlideRequest<Drawable> load( Uri imageUri) {
        return (GlideRequest<Drawable>) asDrawable().load(imageUri);
    }
    @Override
    public GlideRequest<Drawable> asDrawable()
    {
        return (GlideRequest<Drawable>) super.asDrawable();
    }
    /**
     * The superclass implements this as as(Bitmap.class), which lands in the override above.
     */
    @Override
    public GlideRequest<Bitmap> asBitmap()
    {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions)
    {

            // Options that are not GlideOptions are copied into a new GlideOptions through apply,
            // so the stored defaults can always be cast to GlideOptions.
            if (requestOptions instanceof GlideOptions)
            {
                 super.setRequestOptions(requestOptions);
            } else
            {
                 super.setRequestOptions(new GlideOptions().apply(requestOptions));
            }
    }
}
