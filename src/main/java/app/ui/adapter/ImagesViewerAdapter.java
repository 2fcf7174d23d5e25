package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.GlideException;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import d.c.a.c;
import d.c.a.i_2;
import d.c.a.n.u.k_2;
import d.c.a.r.e_2;
import d.c.a.r.i.j_2;
import d.c.a.r.j.b;

import java.util.ArrayList;

import app.util.AppUtils;
import app.font.FontManager;

import nl.galnenia.galnenia.R;

/**
 * Pager of zoomable full-size images, one page per URL in the list.
 */
public class ImagesViewerAdapter extends f.a0.a.a {

    public Context context;
    public ArrayList<String> imageUrls;

    public ImagesViewerAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        // Relies on the item_imagesviewer_image root being a RelativeLayout, as f returns that
        // root.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int c() {
        return imageUrls.size();
    }

    @Override
    public Object f(ViewGroup container, int position) {
        View imagePreviewView = LayoutInflater.from(context).inflate(R.layout.item_imagesviewer_image, container, false);
        SubsamplingScaleImageView imageView = imagePreviewView.findViewById(R.id.product_image);
        TextView imageNotFound = imagePreviewView.findViewById(R.id.image_not_found);

        imageNotFound.setText(AppUtils.getString(R.string.error_image_not_found));
        imageNotFound.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

        imageNotFound.setVisibility(View.GONE);
        // The image is loaded as a bitmap, because the subsampling view takes an ImageSource
        // rather than a drawable, so a plain ImageView target cannot be used.
        i_2 buil = c.e(imageView.getContext())
                .m()
                .V(imageUrls.get(position))
                .S(new d.c.a.r.d_2() {

                    @Override
                    public boolean a(Object resource, Object model, d.c.a.r.i.i_2 target, d.c.a.n.a dataSource, boolean isFirstResource) {
                        Bitmap bitmap = (Bitmap) resource;
                        imageNotFound.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean b(GlideException e, Object model, d.c.a.r.i.i_2 target, boolean isFirstResource) {
                        // Only toggles the error text; the zoom view is left with whatever it
                        // showed before.
                        imageNotFound.setVisibility(View.VISIBLE);
                        return false;
                    }

                }).L_2(((e_2) new e_2().l().i()).h(k_2.d_4));

        // Custom target that hands the decoded bitmap to the zoom view once loading succeeds.
        j_2 target = new j_2(imageView) {

            @Override
            public void b(Object resource, b transition) {
                Bitmap image = (Bitmap) resource;
                imageView.setImage(ImageSource.bitmap(image));
            }
        };

        // Starts the request into the custom target; the view is added to the pager right after,
        // so the result may arrive after the page is attached.
        buil.P(target, null, buil, d.c.a.t.e_2.a);
        container.addView(imagePreviewView);
        return imagePreviewView;
    }

    @Override
    public boolean g(View view, Object object) {
        return view == object;
    }
}
