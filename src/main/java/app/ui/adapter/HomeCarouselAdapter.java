/*
 * Shows home items as carousel pages. Each page gets its item's two texts, the app fonts and an
 * image whose aspect ratio comes from the caller. The image is loaded through Glide with the
 * caller's request options, and a "not found" label appears only when the load fails. Tapping a
 * page passes its item and position to the click listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import app.callbacks.ItemClickListener;
import shop.model.HomePage;
import app.util.AppUtils;
import app.font.FontManager;

import nl.galnenia.galnenia.R;

/**
 * Pager adapter over a list of home items; each page is inflated fresh in instantiateItem and removed in destroyItem, so
 * no page views are recycled.
 */
public class HomeCarouselAdapter extends PagerAdapter {

    /**
     * These options are shared by every page's image request.
     */
    public RequestOptions requestOptions;
    public Context context;
    public ItemClickListener clickListener;
    public ArrayList<HomePage.HomeItem> items;
    /**
     * A ConstraintLayout ratio string, applied to the image view of every page.
     */
    public String dimensionRatio;
    /**
     * Only the first colour is used, for both title and subtitle. A null or empty array keeps the
     * layout's colours.
     */
    public int[] textColors;

    public HomeCarouselAdapter(Context context, ArrayList<HomePage.HomeItem> items,  RequestOptions requestOptions, String dimensionRatio, int[] textColors, ItemClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.dimensionRatio = dimensionRatio;
        this.requestOptions = requestOptions;
        this.textColors = textColors;
        this.clickListener = clickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds only because instantiateItem always returns the inflated root, which this layout makes
        // a ConstraintLayout.
        container.removeView((ConstraintLayout) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;
        View imagePreviewView = LayoutInflater.from(context).inflate(R.layout.item_homepage_5, container, false);

        // Set ImageView dimension ratio of the image.
        ConstraintSet imageProportionConstraints = new ConstraintSet();
        // The constraints of image_container are copied, edited, then written back by applyTo.
        // Without that last step the ratio and bias changes would not take effect.
        imageProportionConstraints.clone((ConstraintLayout) imagePreviewView.findViewById(R.id.image_container));
        imageProportionConstraints.setDimensionRatio(R.id.image, dimensionRatio);
        // A bias of 0.85 puts the title block 85% of the way down its free vertical space, near
        // the bottom of the image.
        imageProportionConstraints.setVerticalBias(R.id.title_container, 0.85f);
        imageProportionConstraints.applyTo((ConstraintLayout) imagePreviewView.findViewById(R.id.image_container));

        TextView title = imagePreviewView.findViewById(R.id.title);
        TextView subtitle = imagePreviewView.findViewById(R.id.subtitle);
        ImageView imageView = imagePreviewView.findViewById(R.id.image);
        TextView imageNotFound = imagePreviewView.findViewById(R.id.image_not_found);

        title.setText(items.get(position).getText1());
        subtitle.setText(items.get(position).getText2());
        imageNotFound.setText(AppUtils.getString(R.string.error_image_not_found));
        if (textColors != null && textColors.length != 0) {
            title.setTextColor(textColors[0]);
            subtitle.setTextColor(textColors[0]);
        }
        title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
        subtitle.setTypeface(FontManager.getInstance().getTypeface(regular, context));
        imageNotFound.setTypeface(FontManager.getInstance().getTypeface(regular, context));

        // The position captured here is the one the page was created for, so the click reports
        // that item.
        imagePreviewView.setOnClickListener(view -> {
            if (position == -1) return;
            clickListener.onItemClick(items.get(position), position);
        });

        String image;
        // A null URL is replaced by an empty string before it reaches Glide.
        if (items.get(position).getImgUrl() == null) {
            image = "";
        } else {
            image = items.get(position).getImgUrl();
        }

        // The label starts hidden and only the failure callback shows it, so reused loads begin
        // clean.
        imageNotFound.setVisibility(View.GONE);
        Glide.with(imageView.getContext())
                .load(image)
                .listener(new RequestListener() {

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        Drawable bitmap = (Drawable) resource;
                        imageNotFound.setVisibility(View.GONE);
                        // Returning false lets Glide still put the drawable into the image view.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {
                        imageNotFound.setVisibility(View.VISIBLE);
                        // Returning false lets Glide still run its own error handling on the
                        // target.
                        return false;
                    }
                })
                .apply(requestOptions)
                .into(imageView);

        // The root view is both the attached page and the key that isViewFromObject compares.
        container.addView(imagePreviewView);
        return imagePreviewView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the views themselves, so the key returned by instantiateItem is compared by identity.
        return view == object;
    }
}
