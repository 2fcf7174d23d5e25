/*
 * A pager of zoomable images, one page per URL. Each page decodes its URL to a Bitmap with Glide.
 * A custom target hands that bitmap to a SubsamplingScaleImageView, which is not an ImageView and
 * so cannot be Glide's usual target. A request listener shows a "not found" label when the load
 * fails and hides it when the load succeeds.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;

import app.util.AppUtils;
import app.font.FontManager;

import nl.galnenia.galnenia.R;

public class ImagesViewerAdapter extends PagerAdapter {

    public Context context;
    /**
     * The page count is the size of this list, and page n loads imageUrls.get(n).
     */
    public ArrayList<String> imageUrls;

    public ImagesViewerAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Relies on the item_imagesviewer_image root being a RelativeLayout, as instantiateItem returns that
        // root.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imagePreviewView = LayoutInflater.from(context).inflate(R.layout.item_imagesviewer_image, container, false);
        SubsamplingScaleImageView imageView = imagePreviewView.findViewById(R.id.product_image);
        TextView imageNotFound = imagePreviewView.findViewById(R.id.image_not_found);

        imageNotFound.setText(AppUtils.getString(R.string.error_image_not_found));
        imageNotFound.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

        imageNotFound.setVisibility(View.GONE);
        // asBitmap is required because the zoom view accepts an ImageSource built from a Bitmap.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(imageView.getContext())
                .asBitmap()
                .load(imageUrls.get(position))
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Bitmap bitmap = (Bitmap) resource;
                        imageNotFound.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        imageNotFound.setVisibility(View.VISIBLE);
                        return false;
                    }

                }).apply(new RequestOptions().fitCenter().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE));

        // A view target binds the request to imageView, so Glide can tie the load to that view's
        // lifetime.
        CustomViewTarget<SubsamplingScaleImageView, Bitmap> target = new CustomViewTarget<SubsamplingScaleImageView, Bitmap>(imageView) {

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                Bitmap image = (Bitmap) resource;
                // The zoom view takes the bitmap wrapped as an ImageSource. Here the image is
                // actually shown.
                imageView.setImage(ImageSource.bitmap(image));
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
            }
        };

        // Starting the load before the page is attached is fine because the results arrive through
        // the target.
        requestBuilder.into(target);
        container.addView(imagePreviewView);
        return imagePreviewView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, so identity is the right test.
        return view == object;
    }
}
