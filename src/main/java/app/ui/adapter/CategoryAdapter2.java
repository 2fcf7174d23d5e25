/*
 * Shows catalog categories in a RecyclerView using one of seven category page layouts read from
 * AppSettings. Every non-null item therefore gets the same view type, and null items get a
 * placeholder. getItemViewType maps the layout to types 1 to 7, onCreateViewHolder maps those
 * types to three holder classes and layouts, and onBindViewHolder fills them. Image rows load the
 * category image with Glide using buildRequestOptions and keep the title hidden until Glide
 * reports success or failure; the title is then placed either under the image or across its area.
 * Taps on image and header rows pass the category at the current position to the
 * NavigationCallbacks listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.icons.MaterialDrawerFont;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.NavigationCallbacks;
import app.font.FontManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import shop.model.AppConfig;
import shop.model.CatalogData;

import nl.galnenia.galnenia.R;

public class CategoryAdapter2 extends RecyclerView.Adapter {

    /**
     * Context
     */
    public Context context;

    /**
     * The list of items
     */
    public ArrayList<CatalogData.Category> items;

    /**
     * The listener
     */
    public NavigationCallbacks listener;

    /**
     * Constructor
     *
     * @param context  - the context
     * @param items    - the list of items
     * @param listener - the select listener
     */
    public CategoryAdapter2(Context context, ArrayList<CatalogData.Category> items, NavigationCallbacks listener) {
        // The holders read this context for fonts, colors and dimensions, and the listener
        // receives every tap.
        this.context = context;
        // items is kept as the given reference, so later changes to that list show up once the
        // caller notifies the adapter.
        this.items = items;
        this.listener = listener;
    }

    /**
     * Builds the Glide options for the category images, depending on the configured resizing and layout
     */
    public final RequestOptions buildRequestOptions() {
        // The options are built again on every bind, because the resizing mode and layout are read
        // from config and settings at call time. Disk caching is left to Glide's automatic
        // strategy and the load animation is turned off.
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        List<BitmapTransformation> transformations = new ArrayList<>();
        // Only CENTER_CROP and FIT_CENTER add a scaling step; any other resizing value adds
        // nothing here.
        switch (AppUtils.getAppConfig().getCategoryPage().getImageResizing()) {
            case CENTER_CROP:
                transformations.add(new CenterCrop());
                break;
            case FIT_CENTER:
                transformations.add(new FitCenter());
                break;
        }


        // Layouts 4 and 7 also round the corners by 6 dp. This step is added after the scaling
        // step, so the corners are cut on the already cropped or fitted bitmap. For example,
        // CENTER_CROP with layout 4 gives CenterCrop followed by RoundedCorners of 6 dp converted
        // to pixels.
        if (AppSettings.getCategoryPageLayout() == AppConfig.CategoryPageStyle.CategoryLayout.CATEGORYPAGE_4
                || AppSettings.getCategoryPageLayout() == AppConfig.CategoryPageStyle.CategoryLayout.CATEGORYPAGE_7) {
            transformations.add(new RoundedCorners((int) FilterUtils.dpToPixels(6)));
        }

        // With an empty array no transformation is applied.
        options.transform(transformations.toArray(new BitmapTransformation[]{}));

        return options;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gets type 0. onCreateViewHolder turns type 0 into a placeholder row, and
        // onBindViewHolder has no case for it, so the row stays unbound.
        if (items.get(position) == null) {
            return 0;
        }

        // All non-null items share one type taken from the global layout setting; for example,
        // CATEGORYPAGE_5 gives 5 for every row. Any other value gives -1, which falls to the
        // default branch in onCreateViewHolder.
        switch (AppSettings.getCategoryPageLayout()) {
            case CATEGORYPAGE_1:
                return 1;
            case CATEGORYPAGE_2:
                return 2;
            case CATEGORYPAGE_3:
                return 3;
            case CATEGORYPAGE_4:
                return 4;
            case CATEGORYPAGE_5:
                return 5;
            case CATEGORYPAGE_6:
                return 6;
            case CATEGORYPAGE_7:
                return 7;
            default:
                return -1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // category is null only for type 0, and the switch below has no case for type 0, so a null
        // category is never dereferenced.
        final CatalogData.Category category = items.get(position);

        switch (getItemViewType(position)) {
            case 1:
            case 2:
            case 3:
            case 5:
                // Types 1, 2, 3 and 5 all use CategoryItemHolder. Type 2 allows two title lines,
                // and types 3 and 5 add an 8 dp margin on every side of the row.
                if (getItemViewType(position) == 2) {
                    ((CategoryItemHolder) holder).title.setMaxLines(2);
                } else if (getItemViewType(position) == 3 || getItemViewType(position) == 5) {
                    CategoryItemHolder itemHolder = (CategoryItemHolder) holder;

                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) itemHolder.parentLayout.getLayoutParams();
                    params.setMargins((int) FilterUtils.dpToPixels(8),
                            (int) FilterUtils.dpToPixels(8),
                            (int) FilterUtils.dpToPixels(8),
                            (int) FilterUtils.dpToPixels(8));
                    itemHolder.parentLayout.setLayoutParams(params);
                }

                final String image = category.getImgUrl() != null ? category.getImgUrl() : "";

                CategoryItemHolder itemHolder = (CategoryItemHolder) holder;
                // Holders are reused, so the title and the not-found text are hidden first. The
                // title only becomes visible again in one of the two Glide callbacks, after its
                // placement has been set for the current result.
                itemHolder.imageNotFound.setVisibility(View.INVISIBLE);
                itemHolder.title.setVisibility(View.INVISIBLE);
                // The callbacks capture holder and category. Both return false so that Glide still
                // handles the outcome on the target itself.
                Glide.with(itemHolder.image.getContext())
                        .load(image)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(
                                    @Nullable GlideException e, Object model, Target<Drawable> target,
                                    boolean isFirstResource) {
                                ((CategoryItemHolder) holder).imageNotFound.setVisibility(View.GONE);
                                // On failure the title moves into the row. Its top margin is
                                // cleared and the BELOW rule left by an earlier successful bind is
                                // removed before centering, since RelativeLayout keeps every rule
                                // that is added. The -1 passed to addRule is RelativeLayout.TRUE.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((CategoryItemHolder) holder).title.getLayoutParams();
                                params.setMargins(params.leftMargin,
                                        0,
                                        params.rightMargin,
                                        params.bottomMargin);
                                params.removeRule(RelativeLayout.BELOW);
                                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                                ((CategoryItemHolder) holder).title.setLayoutParams(params);

                                ((CategoryItemHolder) holder).title.setText(category.getName());
                                ((CategoryItemHolder) holder).title.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(
                                    Drawable resource, Object model,
                                    Target<Drawable> target, DataSource dataSource,
                                    boolean isFirstResource) {
                                ((CategoryItemHolder) holder).imageNotFound.setVisibility(View.GONE);
                                // On success the title goes under image_container with an 8 dp top
                                // gap. CENTER_IN_PARENT is removed first because a failed load on
                                // this reused view may have set it.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((CategoryItemHolder) holder).title.getLayoutParams();
                                params.setMargins(params.leftMargin,
                                        (int) FilterUtils.dpToPixels(8),
                                        params.rightMargin,
                                        params.bottomMargin);
                                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                                params.addRule(RelativeLayout.BELOW, R.id.image_container);
                                ((CategoryItemHolder) holder).title.setLayoutParams(params);

                                ((CategoryItemHolder) holder).title.setText(category.getName());
                                ((CategoryItemHolder) holder).title.setVisibility(View.VISIBLE);
                                return false;
                            }
                        })
                        .apply(buildRequestOptions())
                        .into(itemHolder.image);

                break;
            case 4:
            case 7:
                // Types 4 and 7 use CategoryDetailHolder, which adds a divider line; the line
                // starts hidden along with the title.
                final String imageLayer4 = category.getImgUrl() != null ? category.getImgUrl() : "";


                CategoryDetailHolder detailHolder = (CategoryDetailHolder) holder;
                detailHolder.imageNotFound.setVisibility(View.INVISIBLE);
                detailHolder.title.setVisibility(View.INVISIBLE);
                detailHolder.line.setVisibility(View.INVISIBLE);
                // Type 4 shows the title in capitals. Type 7 allows two title lines, centers the
                // text and centers the line horizontally.
                if (getItemViewType(position) == 4) {
                    detailHolder.title.setAllCaps(true);
                } else if (getItemViewType(position) == 7) {
                    detailHolder.title.setMaxLines(2);
                    detailHolder.title.setGravity(Gravity.CENTER);
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) detailHolder.line.getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                    detailHolder.line.setLayoutParams(params);
                }
                Glide.with(detailHolder.image.getContext())
                        .load(imageLayer4)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(
                                    @Nullable GlideException e, Object model,
                                    Target<Drawable> target,
                                    boolean isFirstResource) {
                                ((CategoryDetailHolder) holder).imageNotFound.setVisibility(View.GONE);
                                ((CategoryDetailHolder) holder).line.setVisibility(View.GONE);
                                // On failure the divider is removed and the title is laid over the
                                // image area by aligning its top and bottom to image_container.
                                // The BELOW rule is cleared and the text is centered.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                        ((CategoryDetailHolder) holder).title.getLayoutParams();
                                params.setMargins(params.leftMargin,
                                        0,
                                        params.rightMargin,
                                        params.bottomMargin);
                                params.removeRule(RelativeLayout.BELOW);
                                params.addRule(RelativeLayout.ALIGN_TOP, R.id.image_container);
                                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_container);
                                ((CategoryDetailHolder) holder).title.setLayoutParams(params);
                                ((CategoryDetailHolder) holder).title.setGravity(Gravity.CENTER);

                                ((CategoryDetailHolder) holder).title.setText(category.getName());
                                ((CategoryDetailHolder) holder).title.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(
                                    Drawable resource, Object model,
                                    Target<Drawable> target, DataSource dataSource,
                                    boolean isFirstResource) {
                                ((CategoryDetailHolder) holder).imageNotFound.setVisibility(View.GONE);
                                // On success the title sits below image_container with
                                // activity_vertical_margin as its top gap. The ALIGN_TOP and
                                // ALIGN_BOTTOM rules a failed load may have left are removed
                                // first; otherwise the title would be constrained both below and
                                // across the image.
                                android.widget.RelativeLayout.LayoutParams params =
                                        (RelativeLayout.LayoutParams)
                                                ((CategoryDetailHolder) holder).title.getLayoutParams();
                                params.setMargins(params.leftMargin,
                                        (int) context.getResources().getDimension(R.dimen.activity_vertical_margin),
                                        params.rightMargin,
                                        params.bottomMargin);
                                params.removeRule(RelativeLayout.ALIGN_TOP);
                                params.removeRule(RelativeLayout.ALIGN_BOTTOM);
                                params.addRule(RelativeLayout.BELOW, R.id.image_container);
                                ((CategoryDetailHolder) holder).title.setLayoutParams(params);
                                // Gravity is reset on each success because a failed load sets
                                // CENTER. Only type 7 keeps the title centered; type 4 aligns it
                                // to START.
                                if (getItemViewType(position) == 7) {
                                    ((CategoryDetailHolder) holder).title.setGravity(Gravity.CENTER);
                                } else {
                                    ((CategoryDetailHolder) holder).title.setGravity(Gravity.START);
                                }

                                ((CategoryDetailHolder) holder).title.setText(category.getName());
                                ((CategoryDetailHolder) holder).title.setVisibility(View.VISIBLE);
                                ((CategoryDetailHolder) holder).line.setVisibility(View.VISIBLE);
                                return false;
                            }
                        })
                        .apply(buildRequestOptions())
                        .into(detailHolder.image);

                break;
            case 6:
                // Header rows indent by four spaces per root level. new char[n] holds n NUL
                // characters, which replace turns into spaces, so root level 2 with the name Shoes
                // gives eight spaces followed by Shoes.
                String title = new String(new char[category.getRootLevel() * 4]).replace('\0', ' ') + category.getName();

                CategoryHeaderHolder headerHolder = (CategoryHeaderHolder) holder;
                headerHolder.title.setText(title);

                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1, 2, 3 and 5 share item_category_1, and types 4 and 7 share item_category_2, so
        // the bind code tells them apart by type. Type 0 gets the placeholder layout.
        switch (viewType) {
            case 0:
                return new PlaceholderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_placeholder, parent, false));
            case 1:
            case 2:
            case 3:
            case 5:
                return new CategoryItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_1, parent, false));
            case 4:
            case 7:
                return new CategoryDetailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_2, parent, false));
            case 6:
                return new CategoryHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_3, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // CategoryDetailHolder extends CategoryItemHolder, so this check covers both image
        // holders. Clearing the pending Glide request keeps a late image from landing in a reused
        // row. Header and placeholder rows load no image.
        if (holder instanceof CategoryItemHolder) {
            CategoryItemHolder itemHolder = (CategoryItemHolder) holder;

            Glide.with(itemHolder.image.getContext()).clear(itemHolder.image);
        }
    }

    /**
     * Holds the views of item_category_1 and, through CategoryDetailHolder, of item_category_2.
     * Both layouts therefore need the parent_layout, image_container, image, image_not_found and
     * title ids.
     */
    public class CategoryItemHolder extends RecyclerView.ViewHolder {

        public RelativeLayout parentLayout;
        public ConstraintLayout imageContainer;
        public ImageView image;
        public TextView title;
        public TextView imageNotFound;


        public CategoryItemHolder(View itemView) {
            super(itemView);

            FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;

            parentLayout = itemView.findViewById(R.id.parent_layout);
            imageContainer = itemView.findViewById(R.id.image_container);
            image = itemView.findViewById(R.id.image);
            imageNotFound = itemView.findViewById(R.id.image_not_found);
            title = itemView.findViewById(R.id.title);

            imageNotFound.setText(AppUtils.getString(R.string.error_image_not_found));

            // Copies the constraints of image_container, sets the image's dimension ratio from the
            // category page config and writes them back. As a result, image height follows width
            // in the configured ratio for every row.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(imageContainer);
            constraintSet.setDimensionRatio(
                    R.id.image,
                    AppUtils.getAppConfig().getCategoryPage().getImageRatioFormatted());
            constraintSet.applyTo(imageContainer);

            imageNotFound.setTypeface(FontManager.getInstance().getTypeface(regular, context));

            title.setTypeface(FontManager.getInstance().getTypeface(regular, context));

            // The click reads the adapter position at tap time rather than at bind time, so it
            // follows inserts and removals. NO_POSITION means the holder is no longer tied to an
            // item, and the tap is ignored.
            itemView.setOnClickListener(view -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                listener.onSubCategorySelected(items.get(getAdapterPosition()));
            });
        }

    }

    /**
     * Adds the divider line used by layouts 4 and 7. It also replaces the regular title font set
     * by the superclass with bold.
     */
    public class CategoryDetailHolder extends CategoryItemHolder {

        public View line;

        public CategoryDetailHolder(View itemView) {
            super(itemView);

            line = itemView.findViewById(R.id.line);
            title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));

            // The line is colored with the main color from AppSettings.
            line.setBackgroundColor(AppSettings.getMainColor(context));
        }

    }

    /**
     * Row for layout 6, made of an indented title and an arrow; it loads no image.
     */
    public class CategoryHeaderHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView arrow;

        public CategoryHeaderHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            arrow = itemView.findViewById(R.id.arrow);

            title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, title.getContext()));

            // The expand icon is rotated a quarter turn counterclockwise. It is drawn at 16 dp
            // with 2 dp padding in the drawer's primary icon color.
            arrow.setRotation(-90f);
            IconicsDrawable icon = new IconicsDrawable(arrow.getContext(), MaterialDrawerFont.Icon.mdf_expand_more);
            icon.sizeDp(16);
            icon.paddingDp(2);
            icon.colorRes(R.color.material_drawer_primary_icon);
            arrow.setImageDrawable(icon);

            // Same guard as the image rows: taps on a holder without a position are dropped.
            itemView.setOnClickListener(view -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                listener.onSubCategorySelected(items.get(getAdapterPosition()));
            });
        }

    }

    /**
     * Empty row used for null items; it has no bind case, so it stays as inflated.
     */
    public class PlaceholderHolder extends RecyclerView.ViewHolder {

        public PlaceholderHolder(View view) {
            super(view);

        }
    }

}
