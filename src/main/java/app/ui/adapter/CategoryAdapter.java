/*
 * Renders a list of content blocks as category tiles in a RecyclerView, in one of seven styles
 * picked by the app-wide category layout setting. getItemViewType turns that setting into a view
 * type, and null entries become placeholders. onCreateViewHolder maps the seven style types onto
 * three holder classes, and onBindViewHolder applies the per-style tweaks. The image is loaded
 * with Glide using the options from buildRequestOptions. The title stays hidden until Glide's
 * listener reports success or failure, and that result decides where the title is placed. Taps
 * pass the tapped block to the listener, which the click handlers cast to BrandsFragment.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.icons.MaterialDrawerFont;

import java.util.ArrayList;

import app.font.FontManager;
import app.font.FontManager.FontWeight;
import app.callbacks.BrandsView;
import app.ui.Strings;
import app.ui.screens.BrandsFragment;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import shop.model.AppConfig;
import shop.model.ContentBlock;

import nl.galnenia.galnenia.R;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids: 0 marks a null entry, and 1 to 7 are the category layout ordinal plus one, as
     * getItemViewType maps them.
     */
    private static final int PLACEHOLDER = 0;
    private static final int CATEGORYPAGE_1 = 1;
    private static final int CATEGORYPAGE_2 = 2;
    private static final int CATEGORYPAGE_3 = 3;
    private static final int CATEGORYPAGE_4 = 4;
    private static final int CATEGORYPAGE_5 = 5;
    private static final int CATEGORYPAGE_6 = 6;
    private static final int CATEGORYPAGE_7 = 7;

    /**
     * Used by the inner holders for fonts and the primary color, and by the line-style success
     * callback to read a dimension.
     */
    public Context context;
    /**
     * May hold null entries, which are shown as placeholders; a null list makes getItemCount
     * report zero.
     */
    public ArrayList<ContentBlock> items;

    /**
     * Must be a BrandsFragment by the time a row is tapped, because both click handlers cast it to
     * that type.
     */
    public BrandsView listener;

    public CategoryAdapter(Context context, ArrayList<ContentBlock> items, BrandsView listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Builds new options on every call, so config changes apply to later loads. Resizing ordinal 0
     * adds FitCenter, 1 adds CenterCrop, and any other value adds no scaling transform. Styles 4
     * and 7 then add 6dp rounded corners. Because the corners come after the scaling step, they
     * are cut on the already scaled bitmap.
     */
    public final RequestOptions buildRequestOptions() {
        BaseRequestOptions options = new RequestOptions()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        ArrayList<Transformation> transformations = new ArrayList<>();
        switch (AppUtils.getConfig().getCategoryPage().getImageResizing().ordinal()) {
            case 0:
                transformations.add(new FitCenter());
                break;
            case 1:
                transformations.add(new CenterCrop());
                break;
        }

        // Change the Roundness
        if (AppSettings.getCategoryLayout() == AppConfig.CategoryPageStyle.CategoryLayout.CATEGORYPAGE_4 ||
                AppSettings.getCategoryLayout() == AppConfig.CategoryPageStyle.CategoryLayout.CATEGORYPAGE_7) {
            transformations.add(new RoundedCorners((int) FilterUtils.dpToPixels(6)));
        }

        // Calling transform on a RequestOptions returns a RequestOptions, which makes this cast
        // hold.
        return (RequestOptions) options.transform(transformations.toArray(new BitmapTransformation[0]));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is a placeholder whatever the layout setting.
        if (this.items.get(position) == null) {
            return PLACEHOLDER;
        }

        // The layout is read again on every call, and the ordinal maps to ordinal plus one. For
        // example, ordinal 3 (CATEGORYPAGE_4) gives view type 4. Ordinals past 6 give -1.
        switch (AppSettings.getCategoryLayout().ordinal()) {
            case 0:
                return CATEGORYPAGE_1;
            case 1:
                return CATEGORYPAGE_2;
            case 2:
                return CATEGORYPAGE_3;
            case 3:
                return CATEGORYPAGE_4;
            case 4:
                return CATEGORYPAGE_5;
            case 5:
                return CATEGORYPAGE_6;
            case 6:
                return CATEGORYPAGE_7;
            default:
                return -1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // For a placeholder the item is null, but the switch below has no PLACEHOLDER case, so
        // nothing is bound and the null is never dereferenced.
        final ContentBlock item = this.items.get(position);

        switch (getItemViewType(position)) {
            case CATEGORYPAGE_1:
            case CATEGORYPAGE_2:
            case CATEGORYPAGE_3:
            case CATEGORYPAGE_5: {

                // Depending on the category page style, we change the max of lines of the title textview and the margins of the parent layout
                if (getItemViewType(position) == CATEGORYPAGE_2) {
                    ((CategoryViewHolder) holder).title.setMaxLines(2);
                } else if (getItemViewType(position) == CATEGORYPAGE_3 || getItemViewType(position) == CATEGORYPAGE_5) {
                    // Styles 3 and 5 get an 8dp margin on all four sides of the card; style 2 only
                    // allows the title two lines, and style 1 keeps the layout defaults.
                    ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) ((CategoryViewHolder) holder).parentLayout.getLayoutParams();
                    cardParams.setMargins((int) FilterUtils.dpToPixels(8), (int) FilterUtils.dpToPixels(8), (int) FilterUtils.dpToPixels(8), (int) FilterUtils.dpToPixels(8));
                    ((CategoryViewHolder) holder).parentLayout.setLayoutParams(cardParams);
                }

                // With no image the url stays empty. The load still runs, so the title is shown
                // only once one of the listener callbacks fires.
                String url = "";
                if (item.getImage() != null) {
                    url = item.getImage().getUrl();
                }

                ((CategoryViewHolder) holder).imageNotFound.setVisibility(View.INVISIBLE);
                ((CategoryViewHolder) holder).title.setVisibility(View.INVISIBLE);
                // The not-found label and the title were hidden just above. Each callback hides
                // the label again and reveals the title, so stale text from a reused holder is not
                // visible while the load is pending.
                Glide.with(((CategoryViewHolder) holder).image.getContext())
                        .load(url)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Re-set the title and the imageNotFound
                                ((CategoryViewHolder) holder).imageNotFound.setVisibility(View.GONE);
                                // On success the title moves below the image container with an 8dp
                                // top margin. CENTER_IN_PARENT is removed because a reused holder
                                // may still carry it from an earlier failed load.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((CategoryViewHolder) holder).title.getLayoutParams();
                                params.setMargins(
                                        params.leftMargin,
                                        (int) FilterUtils.dpToPixels(8),
                                        params.rightMargin,
                                        params.bottomMargin);
                                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                                params.addRule(RelativeLayout.BELOW, R.id.image_container);
                                ((CategoryViewHolder) holder).title.setLayoutParams(params);
                                ((CategoryViewHolder) holder).title.setText(item.getTitle());
                                ((CategoryViewHolder) holder).title.setVisibility(View.VISIBLE);
                                // Returning false lets Glide go on and set the drawable on the
                                // target.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Put the title of the brand in the middle of the imageView
                                ((CategoryViewHolder) holder).imageNotFound.setVisibility(View.GONE);
                                // On failure the top margin is zeroed, BELOW is dropped and the
                                // title is centred in the parent; -1 is RelativeLayout.TRUE. The
                                // title then sits where the image would be.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((CategoryViewHolder) holder).title.getLayoutParams();
                                params.setMargins(
                                        params.leftMargin,
                                        0,
                                        params.rightMargin,
                                        params.bottomMargin);
                                params.removeRule(RelativeLayout.BELOW);
                                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                                ((CategoryViewHolder) holder).title.setLayoutParams(params);
                                ((CategoryViewHolder) holder).title.setText(item.getTitle());
                                ((CategoryViewHolder) holder).title.setVisibility(View.VISIBLE);
                                // Returning false keeps Glide's default failure handling.
                                return false;
                            }
                        })
                        .apply(buildRequestOptions())
                        .into(((CategoryViewHolder) holder).image);
                break;
            }
            case CATEGORYPAGE_6:
                ((ArrowViewHolder) holder).title.setText(item.getTitle());
                break;
            case CATEGORYPAGE_4:
            case CATEGORYPAGE_7: {
                // Same empty-url fallback as the card styles; the title and the line stay hidden
                // until a callback runs.
                String url = "";
                if (item.getImage() != null) {
                    url = item.getImage().getUrl();
                }
                ((LineViewHolder) holder).imageNotFound.setVisibility(View.INVISIBLE);
                ((LineViewHolder) holder).title.setVisibility(View.INVISIBLE);
                ((LineViewHolder) holder).line.setVisibility(View.INVISIBLE);

                // Depending on the category page style, we change the the content of the textview
                if (getItemViewType(position) == CATEGORYPAGE_4) {
                    ((LineViewHolder) holder).title.setAllCaps(true);

                } else if (getItemViewType(position) == CATEGORYPAGE_7) {
                    ((LineViewHolder) holder).title.setMaxLines(2);
                    ((LineViewHolder) holder).title.setGravity(Gravity.CENTER);

                    // Center the line
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((LineViewHolder) holder).line.getLayoutParams();
                    // Style 7 centres the line horizontally; -1 is RelativeLayout.TRUE.
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                    ((LineViewHolder) holder).line.setLayoutParams(params);
                }

                Glide.with(((LineViewHolder) holder).image.getContext())
                        .load(url)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                ((LineViewHolder) holder).imageNotFound.setVisibility(View.GONE);
                                // On success the title goes below the image container with the
                                // activity vertical margin on top. ALIGN_TOP and ALIGN_BOTTOM are
                                // removed because the failure path may have left them on a reused
                                // holder.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((LineViewHolder) holder).title.getLayoutParams();
                                params.setMargins(
                                        params.leftMargin,
                                        (int) context.getResources().getDimension(R.dimen.activity_vertical_margin),
                                        params.rightMargin,
                                        params.bottomMargin);
                                params.removeRule(RelativeLayout.ALIGN_TOP);
                                params.removeRule(RelativeLayout.ALIGN_BOTTOM);
                                params.addRule(RelativeLayout.BELOW, R.id.image_container);
                                ((LineViewHolder) holder).title.setLayoutParams(params);

                                // The gravity is set again because the failure path forces CENTER.
                                // Style 7 is centred and style 4 is start-aligned.
                                if (getItemViewType(position) == CATEGORYPAGE_7) {
                                    ((LineViewHolder) holder).title.setGravity(Gravity.CENTER);
                                } else {
                                    ((LineViewHolder) holder).title.setGravity(Gravity.START);
                                }

                                ((LineViewHolder) holder).title.setText(item.getTitle());
                                ((LineViewHolder) holder).title.setVisibility(View.VISIBLE);
                                ((LineViewHolder) holder).line.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Put the title of the brand in the middle of the imageView
                                ((LineViewHolder) holder).imageNotFound.setVisibility(View.GONE);
                                ((LineViewHolder) holder).line.setVisibility(View.GONE);
                                // On failure the line is hidden and the title spans from the top
                                // to the bottom of the image container. Together with centre
                                // gravity, this puts the text in the middle of the image area.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((LineViewHolder) holder).title.getLayoutParams();
                                params.setMargins(
                                        params.leftMargin,
                                        0,
                                        params.rightMargin,
                                        params.bottomMargin);
                                params.removeRule(RelativeLayout.BELOW);
                                params.addRule(RelativeLayout.ALIGN_TOP, R.id.image_container);
                                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_container);
                                ((LineViewHolder) holder).title.setLayoutParams(params);

                                ((LineViewHolder) holder).title.setGravity(Gravity.CENTER);
                                ((LineViewHolder) holder).title.setText(item.getTitle());
                                ((LineViewHolder) holder).title.setVisibility(View.VISIBLE);

                                // Returning false keeps Glide's default failure handling.
                                return false;
                            }
                        })
                        .apply(buildRequestOptions())
                        .into(((LineViewHolder) holder).image);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Styles 1, 2, 3 and 5 share one layout and holder and differ only in what the bind step
        // adjusts. Styles 4 and 7 use the line layout, and style 6 uses the arrow layout.
        switch (viewType) {
            case PLACEHOLDER:
                return new PlaceholderViewHolder(Strings.inflateView(parent, R.layout.item_category_placeholder, parent, false));
            case CATEGORYPAGE_1:
            case CATEGORYPAGE_2:
            case CATEGORYPAGE_3:
            case CATEGORYPAGE_5:
                return new CategoryViewHolder(Strings.inflateView(parent, R.layout.item_category_1, parent, false));
            case CATEGORYPAGE_6:
                return new ArrowViewHolder(Strings.inflateView(parent, R.layout.item_category_3, parent, false));
            case CATEGORYPAGE_4:
            case CATEGORYPAGE_7:
                return new LineViewHolder(Strings.inflateView(parent, R.layout.item_category_2, parent, false));
        }
        return null;
    }

    /**
     * LineViewHolder extends CategoryViewHolder, so this check covers both image styles. Clearing
     * cancels a pending load so its listener cannot rewrite the title of a holder that is being
     * reused.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clear previous resources

        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder ViewHolder = (CategoryViewHolder) holder;
            Glide.with(ViewHolder.image.getContext()).clear(ViewHolder.image);
        }
    }

    /**
     * Shows the placeholder layout as it is; the bind step sets nothing on it.
     */
    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shared by the card styles and, through LineViewHolder, the line styles. The inflated layout
     * must contain every id looked up here.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout parentLayout;
        public ConstraintLayout imageContainer;
        public ImageView image;
        public TextView imageNotFound;
        public TextView title;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            FontWeight weight = FontWeight.REGULAR;
            this.parentLayout = itemView.findViewById(R.id.parent_layout);
            this.imageContainer = itemView.findViewById(R.id.image_container);
            this.image = itemView.findViewById(R.id.image);
            this.imageNotFound = itemView.findViewById(R.id.image_not_found);
            this.title = itemView.findViewById(R.id.title);

            this.imageNotFound.setText(AppUtils.getString(R.string.error_image_not_found));
            // Apply the configured image ratio to the image inside its container
            ConstraintSet w = new ConstraintSet();
            w.clone(imageContainer);
            // The clone must come first so the container's other constraints are kept. Only the
            // image's ratio is replaced before applyTo writes it back, and the ratio is read from
            // the config each time a holder is created.
            w.setDimensionRatio(R.id.image, AppUtils.getConfig().getCategoryPage().getImageRatioFormatted());
            w.applyTo(imageContainer);

            // context here is the adapter's field, reached through the inner class.
            this.imageNotFound.setTypeface(FontManager.getInstance().getTypeface(weight, context));
            this.title.setTypeface(FontManager.getInstance().getTypeface(weight, context));

            // NO_POSITION occurs while a row is being removed or laid out. Otherwise the block is
            // read at the current adapter position, so the tap follows the list after moves.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                ((BrandsFragment) listener).onBrandSelected(items.get(getAdapterPosition()));
            });
        }
    }

    /**
     * Reuses every lookup in the parent constructor, so the line layout must also hold those ids
     * plus the line. The title's regular typeface is then replaced with bold.
     */
    public class LineViewHolder extends CategoryViewHolder {

        public View line;

        public LineViewHolder(View itemView) {
            super(itemView);
            this.line = itemView.findViewById(R.id.line);
            this.title.setTypeface(FontManager.getInstance().getTypeface(FontWeight.BOLD, context));
            // The line takes the app's primary color.
            this.line.setBackgroundColor(AppSettings.getPrimaryColor(context));
        }
    }

    public class ArrowViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView arrow;

        public ArrowViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.arrow = itemView.findViewById(R.id.arrow);

            // Uses the title's own context for the font rather than the adapter's.
            this.title.setTypeface(FontManager.getInstance().getTypeface(FontWeight.REGULAR, title.getContext()));

            // The expand-more chevron points down, so rotating it by -90 degrees makes it point to
            // the right. It is drawn 16dp with 2dp padding in the drawer's primary icon color.
            arrow.setRotation(-90f);
            IconicsDrawable icon = new IconicsDrawable(arrow.getContext(), MaterialDrawerFont.Icon.mdf_expand_more);
            icon.sizeDp(16);
            icon.paddingDp(2);
            icon.colorRes(R.color.material_drawer_primary_icon);
            arrow.setImageDrawable(icon);

            // Same tap handling as CategoryViewHolder: ignore rows without a position, otherwise
            // pass the current block to the fragment.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                ((BrandsFragment) listener).onBrandSelected(items.get(getAdapterPosition()));
            });
        }
    }
}
