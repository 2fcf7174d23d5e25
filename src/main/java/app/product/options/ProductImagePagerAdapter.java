/*
 * Pages a list of image URLs in a ViewPager, inflating one page per URL and loading its image with
 * Glide. A page shows a "not found" text while its load has failed and hides it once an image
 * arrives. Tapping the image passes the whole URL list and the tapped index to the click listener.
 * After notifyDataSetChanged the pages are rebuilt rather than reused, and the pager tracks each
 * page by its root view.
 */
package app.product.options;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import n.a.a.b.d.listeners.StringListListener;
import app.util.AppSettings;
import app.util.AppUtils;
import app.font.FontManager;

import nl.galnenia.galnenia.R;

public class ProductImagePagerAdapter extends PagerAdapter {

    public Context context;
    public ArrayList<String> imageUrls;
    public StringListListener imageClickListener;

    public ProductImagePagerAdapter(Context context, ArrayList<String> imageUrls, StringListListener imageClickListener) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.imageClickListener = imageClickListener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key object is the root view returned by instantiateItem. The cast expects that
        // layout's root to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() { return this.imageUrls.size(); }

    /**
     * -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged every page is destroyed and
     * built again from the current imageUrls.
     */
    @Override
    public int getItemPosition(@NonNull Object object) { return -2; }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.item_productpage_image, container, false);
        ImageView image = layout.findViewById(R.id.product_image);
        TextView notFoundTxt = layout.findViewById(R.id.image_not_found);

        image.setBackgroundColor(AppSettings.getImageBackgroundColor(context));
        notFoundTxt.setText(AppUtils.getString(R.string.error_image_not_found));
        notFoundTxt.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

        // The lambda captures the position this page was built for, so the tap reports that index
        // into the full URL list.
        image.setOnClickListener(v -> {
            final int pos = position;
            if (pos == -1) return;
            imageClickListener.onImageClick(imageUrls, pos);
        });

        // The text starts hidden, and the listener below shows it only when the load fails.
        notFoundTxt.setVisibility(View.GONE);

        // Glide.with on the image's context ties the request to that context's lifecycle.
        RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(image.getContext())
                .load(imageUrls.get(position))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Glide calls these listener methods on the main thread, so the visibility
                        // can be changed directly.
                        notFoundTxt.setVisibility(View.VISIBLE);
                        return false;   // set to true if you do your own handling
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        notFoundTxt.setVisibility(View.GONE);
                        return false;   // set to true if you do your own handling
                    }
                });

        // RESOURCE caches only the decoded, transformed image on disk, and dontAnimate skips the
        // crossfade into the view.
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // Ordinal 0 fits the whole image inside the view and 1 crops it to fill the view. Any
        // other mode adds no transformation, and the ImageView's own scale type applies.
        switch (AppSettings.getImageDisplayMode().ordinal()) {
            case 0:
                options = options.fitCenter();
                break;
            case 1:
                options = options.centerCrop();
                break;
        }

        drawableRequestBuilder.apply(options)
                .into(image);

        // PagerAdapter requires the page to be added to the container before it is returned.
        container.addView(layout);
        return layout;
    }

    /**
     * The object returned by instantiateItem is the page view itself, so identity comparison is enough here.
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }
}
