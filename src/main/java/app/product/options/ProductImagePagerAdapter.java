package app.product.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.GlideException;

import d.c.a.r.e_2;

import f.a0.a.a;

import java.util.ArrayList;

import n.a.a.b.d.listeners.StringListListener;
import app.util.AppSettings;
import app.util.AppUtils;
import app.font.FontManager;

import nl.galnenia.galnenia.R;

/**
 * Pager adapter with one page per image URL. A tap reports the whole list and the tapped index.
 */
public class ProductImagePagerAdapter extends a {

    public Context context;
    public ArrayList<String> imageUrls;
    public StringListListener imageClickListener;

    public ProductImagePagerAdapter(Context context, ArrayList<String> imageUrls, StringListListener imageClickListener) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.imageClickListener = imageClickListener;
    }

    @Override
    public void a(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int c() { return this.imageUrls.size(); }

    /**
     * Returns -2 for every page, so all pages are rebuilt whenever the data set changes.
     */
    @Override
    public int d(@NonNull Object object) { return -2; }

    @NonNull
    @Override
    public Object f(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.item_productpage_image, container, false);
        ImageView image = (ImageView) layout.findViewById(R.id.product_image);
        TextView notFoundTxt = (TextView) layout.findViewById(R.id.image_not_found);

        image.setBackgroundColor(AppSettings.getImageBackgroundColor(context));
        notFoundTxt.setText(AppUtils.getString(R.string.error_image_not_found));
        notFoundTxt.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

        image.setOnClickListener(v -> {
            // position is captured when the page is created, so the tap reports the index this
            // page had then.
            final int pos = position;
            if (pos == -1) return;
            imageClickListener.onStringsLoaded(imageUrls, pos);
        });

        notFoundTxt.setVisibility(View.GONE);

        d.c.a.i_2 drawableRequestBuilder = d.c.a.c.e(image.getContext())
                .r(imageUrls.get(position))
                .S(new d.c.a.r.d_2() {
                    @Override
                    public boolean b(GlideException e, Object model, d.c.a.r.i.i_2 target, boolean isFirstResource) {
                        notFoundTxt.setVisibility(View.VISIBLE);
                        // Returning false lets the image loader go on with its default handling.
                        // This code only toggles the not-found text.
                        return false;   // set to true if you do your own handling
                    }

                    @Override
                    public boolean a(Object resource, Object model, d.c.a.r.i.i_2 target, d.c.a.n.a dataSource, boolean isFirstResource) {
                        notFoundTxt.setVisibility(View.GONE);
                        return false;   // set to true if you do your own handling
                    }
                });

        d.c.a.r.a options = new e_2()
                .i()
                .h(d.c.a.n.u.k_2.d_4);

        // The display mode's ordinal picks an extra transform: 0 and 1 each apply a different one,
        // and other modes add none.
        switch (AppSettings.getImageDisplayMode().ordinal()) {
            case 0:
                options = options.l();
                break;
            case 1:
                options = options.d();
                break;
        }

        drawableRequestBuilder.L_2(options)
                .Q(image);

        container.addView(layout);
        return layout;
    }

    /**
     * The object returned by f is the page view itself, so identity comparison is enough here.
     */
    @Override
    public boolean g(@NonNull View view, @NonNull Object object) { return view == object; }
}
