/*
 * Turns a list of home page items into RecyclerView rows, where each item's content block style
 * picks one of several row layouts. getItemViewType maps the style's ordinal to a numeric code,
 * onCreateViewHolder uses that code to pick a layout and holder class, and onBindViewHolder works
 * out the code again to fill the holder. Filling a row means setting the image aspect ratio
 * through a ConstraintSet, setting texts, and starting a Glide load whose listener shows or hides
 * a "not found" label. Grouped items become a ViewPager carousel backed by HomeCarouselAdapter,
 * and the page the user selects is written back into the group so a rebind restores it. Row taps
 * go to the listener as a HomeFragment, carousel block taps go through onBlockSelected to the
 * fragment's navigator, and onViewRecycled cancels image loads.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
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
import com.rd.PageIndicatorView;

import java.util.ArrayList;

import app.callbacks.ProductActionListener;
import shop.model.AppConfig;
import shop.model.HomePage;
import app.ui.screens.HomeFragment;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.font.FontManager;
import app.font.FontManager.FontSlot;
import app.font.FontManager.FontWeight;
import nl.galnenia.galnenia.R;

/**
 * The holder classes are inner, non-static classes, so they read this adapter's context, colors,
 * items and listener. The constructor assigns all four before RecyclerView can ask for any holder.
 */
public class HomeAdapter extends RecyclerView.Adapter {
    /**
     * Optional palette. Holders use only index 0, as the title and subtitle color, and a null or
     * empty array keeps the layout's own color. The same array is also handed to each carousel
     * adapter.
     */
    public int[] colors;

    /**
     * Row that shows only an image. The not-found label's text and font are set once here, so
     * binding only has to toggle its visibility.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView notFoundText;
        public ConstraintLayout imageContainer;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageContainer = itemView.findViewById(R.id.image_container);
            image = itemView.findViewById(R.id.image);
            notFoundText = itemView.findViewById(R.id.image_not_found);
            notFoundText.setText(AppUtils.getString(R.string.error_image_not_found));
            notFoundText.setTypeface(FontManager.getInstance().getTypeface(
                    FontWeight.REGULAR, context));
            // Clicks can arrive while the holder is being removed, when it has no adapter
            // position. Those are ignored so items.get is never called with -1. The listener must
            // really be a HomeFragment for this cast to succeed.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;

                ((HomeFragment) listener).onItemClick(items.get(getAdapterPosition()));
            });
        }
    }

    /**
     * Row with an image, a bold title and a regular subtitle. Types 11, 13, 14, 15 and 16 use it.
     */
    public class ImageTitleSubtitleViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ConstraintLayout imageContainer;
        public TextView notFoundText;
        public TextView title;
        public TextView subtitle;
        public ImageTitleSubtitleViewHolder(View itemView) {
            super(itemView);
            imageContainer = itemView.findViewById(R.id.image_container);
            image = itemView.findViewById(R.id.image);
            notFoundText = itemView.findViewById(R.id.image_not_found);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);

            notFoundText.setText(AppUtils.getString(R.string.error_image_not_found));
            // Without a usable palette the title and subtitle keep the colors from the inflated
            // layout.
            if (colors != null && colors.length != 0) {
                this.title.setTextColor(colors[0]);
                this.subtitle.setTextColor(colors[0]);
            }
            notFoundText.setTypeface(FontManager.getInstance().getTypeface(
                    FontWeight.REGULAR, context));
            title.setTypeface(FontManager.getInstance().getTypeface(
                    FontWeight.BOLD, context));
            subtitle.setTypeface(FontManager.getInstance().getTypeface(
                    FontWeight.REGULAR, context));

            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;

                ((HomeFragment) listener).onItemClick(items.get(getAdapterPosition()));
            });
        }
    }

    /**
     * Base holder for rows with a single title. Subclasses run this constructor first and then
     * replace the title typeface, so their font wins.
     */
    public class ImageTextViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ConstraintLayout imageContainer;
        public TextView notFoundText;
        public TextView title;

        public ImageTextViewHolder(View itemView) {
            super(itemView);
            imageContainer = itemView.findViewById(R.id.image_container);
            image = itemView.findViewById(R.id.image);
            notFoundText = itemView.findViewById(R.id.image_not_found);
            title = itemView.findViewById(R.id.title);

            notFoundText.setText(AppUtils.getString(R.string.error_image_not_found));
            if (colors != null && colors.length != 0)
                this.title.setTextColor(colors[0]);
            notFoundText.setTypeface(FontManager.getInstance().getTypeface(
                    FontWeight.REGULAR, context));
            title.setTypeface(FontManager.getInstance().getTypeface(
                    FontWeight.REGULAR, context));

            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;

                ((HomeFragment) listener).onItemClick(items.get(getAdapterPosition()));
            });
        }
    }

    /**
     * Bold title in the second font slot. The image view gets the app background color, which
     * fills the image area behind or instead of the picture.
     */
    public class BackgroundTextViewHolder extends ImageTextViewHolder {
        public BackgroundTextViewHolder(View itemView) {
            super(itemView);
            title.setTypeface(FontManager.getInstance().getTypeface(
                    FontWeight.BOLD, context, FontSlot.SECOND));
            image.setBackgroundColor(AppSettings.getBackgroundColor(context));
        }
    }

    /**
     * Same views as the base holder with a semi-bold title, used for type 29.
     */
    public class SemiBoldImageTextViewHolder extends ImageTextViewHolder {
        public SemiBoldImageTextViewHolder(View itemView) {
            super(itemView);

            title.setTypeface(FontManager.getInstance().getTypeface(
                    FontWeight.SEMI_BOLD, context));
        }
    }

    /**
     * Semi-bold title holder used for types 212 and 214, which bind no image.
     */
    public class SemiBoldTextViewHolder extends ImageTextViewHolder {
        public SemiBoldTextViewHolder(View itemView) {
            super(itemView);

            title.setTypeface(FontManager.getInstance().getTypeface(
                    FontWeight.SEMI_BOLD, context));
        }
    }

    /**
     * Adds a divider view tinted with the main color. Binding type 215 casts to this class to
     * center that divider, so types 210 and 215 must keep creating it.
     */
    public class LineViewHolder extends ImageTextViewHolder {
        public View line;
        public LineViewHolder(View itemView) {
            super(itemView);
            line = itemView.findViewById(R.id.line);

            title.setTypeface(FontManager.getInstance().getTypeface(
                    FontWeight.BOLD, context));
            line.setBackgroundColor(AppSettings.getMainColor(context));
        }
    }

    /**
     * Carousel row. innerAdapter is replaced with a new HomeCarouselAdapter on every bind.
     */
    public class PagerViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout pagerContainer;
        public ViewPager viewPager;
        public PageIndicatorView dotsIndicator;
        public HomeCarouselAdapter innerAdapter;

        public PagerViewHolder(View itemView) {
            super(itemView);
            pagerContainer = itemView.findViewById(R.id.view_pager_container);
            viewPager = itemView.findViewById(R.id.view_pager);
            dotsIndicator = itemView.findViewById(R.id.view_pager_dots_indicator);

            int colorAccent = AppSettings.getMainColor(context);
            // Alpha 127 is about half opacity, so unselected dots show the accent color at roughly
            // 50%. For example, 0xFF2196F3 becomes 0x7F2196F3.
            int unselectedColor = ColorUtils.setAlphaComponent(colorAccent, 127);
            dotsIndicator.setSelectedColor(colorAccent);
            dotsIndicator.setUnselectedColor(unselectedColor);

            // Only onPageSelected is used. It saves the page on the group item, and the bind code
            // passes that position to setCurrentItem, so a scrolled-away carousel comes back on
            // the same page.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override public void onPageScrollStateChanged(int state) { }
                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageSelected(int position) {
                    // Skipped when the holder is detached from a position. Otherwise the cast
                    // requires the item at this row to be a HomeItemGroup, which holds for the
                    // carousel types 12, 17, 18 and 19.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;

                    ((HomePage.HomeItemGroup) items.get(getAdapterPosition())).setSelectedItemPosition(position);
                }
            });
        }
    }

    /**
     * Used for null items (view type 0). It binds nothing, and its layout alone decides what
     * shows.
     */
    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public Context context;
    /**
     * The caller's list itself, not a copy. Changes to it must be followed by a notify call so the
     * row count and view types stay in step.
     */
    public ArrayList<HomePage.HomeItem> items;
    /**
     * Declared as ProductActionListener, but every use here casts it to HomeFragment.
     */
    public ProductActionListener listener;

    public HomeAdapter(Context context, ArrayList<HomePage.HomeItem> items, int[] colors, ProductActionListener listener) {
        this.context = context;
        this.items = items;
        this.colors = colors;
        this.listener = listener;
    }

    /**
     * Builds the Glide options for one item. Animations are off and only the transformed result is
     * cached on disk. The item's home section chooses which resizing setting applies, that setting
     * chooses fit or crop, and four row styles also get rounded corners. For example, section
     * ordinal 2 reads getImageResizingHome3; if its ordinal is 1 and the style is ROW_2_10, the
     * list becomes [CenterCrop, RoundedCorners(6dp in px)].
     */
    public final RequestOptions buildOptions(HomePage.HomeItem item) {
        BaseRequestOptions requestOptions = new RequestOptions().dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        ArrayList<BitmapTransformation> transformations = new ArrayList<>();
        HomePage.HomeItem.HomeSection section = item.getHomeNumber();
        AppConfig.HomepageSettings config = AppUtils.getAppConfig().getHomePage();
        int resizingPolicy;

        // Resizing setting of the item's home section
        switch (section.ordinal()) {
            case 1:
                resizingPolicy = config.getImageResizingHome2().ordinal();
                break;

            case 2:
                resizingPolicy = config.getImageResizingHome3().ordinal();
                break;

            default:
                resizingPolicy = config.getImageResizingHome1().ordinal();
        }
        // Ordinal 0 fits the image inside the view and 1 crops it to fill the view. Any other
        // policy adds no resize transformation, so only rounding, if any, applies.
        switch (resizingPolicy) {
            case 0:
                transformations.add(new FitCenter());
                break;

            case 1:
                transformations.add(new CenterCrop());
                break;

            default: // Don't do anything
                break;
        }

        // Rounding is added after the resize step, so the corners are cut on the already fitted or
        // cropped bitmap.
        if (item.getContentBlockStyle() == AppConfig.HomepageSettings.ContentBlockStyle.ROW_1_7
                || item.getContentBlockStyle() == AppConfig.HomepageSettings.ContentBlockStyle.ROW_1_9
                || item.getContentBlockStyle() == AppConfig.HomepageSettings.ContentBlockStyle.ROW_2_10
                || item.getContentBlockStyle() == AppConfig.HomepageSettings.ContentBlockStyle.ROW_2_15)
            transformations.add(new RoundedCorners((int) FilterUtils.dpToPixels(6f)));

        // The transformations are combined and run in the order they were added to the list.
        return (RequestOptions) requestOptions.transform(transformations.toArray(new BitmapTransformation[0]));
    }

    /**
     * Callback handed to every carousel adapter. The tapped block goes to the fragment's
     * navigator, and the position argument is not read.
     */
    public void onBlockSelected(HomePage.HomeItem item, int position) {
        ((HomeFragment) listener).navigator.openHomeItem(item);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before data arrives.
        return (items == null) ? 0 : items.size();
    }

    /**
     * Null items get code 0, the placeholder. Style ordinals 0 to 29 map to codes grouped as
     * 11–19, 21–29, 210–215, 31–33 and 41–43: a leading group number followed by an index, so
     * ordinal 18 gives 210 and ordinal 24 gives 31. Any other ordinal gives -1, which matches none
     * of the layout cases.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) == null)
            return 0;

        // This switch depends on the declaration order of ContentBlockStyle. Reordering or
        // inserting constants changes which layout every later style gets. A new style needs a
        // case here, in onCreateViewHolder and in onBindViewHolder.
        switch (items.get(position).getContentBlockStyle().ordinal()) {
            case 0:
                return 11;

            case 1:
                return 12;

            case 2:
                return 13;

            case 3:
                return 14;

            case 4:
                return 15;

            case 5:
                return 16;

            case 6:
                return 17;

            case 7:
                return 18;

            case 8:
                return 19;

            case 9:
                return 21;

            case 10:
                return 22;

            case 11:
                return 23;

            case 12:
                return 24;

            case 13:
                return 25;

            case 14:
                return 26;

            case 15:
                return 27;

            case 16:
                return 28;

            case 17:
                return 29;

            case 18:
                return 210;

            case 19:
                return 211;

            case 20:
                return 212;

            case 21:
                return 213;

            case 22:
                return 214;

            case 23:
                return 215;

            case 24:
                return 31;

            case 25:
                return 32;

            case 26:
                return 33;

            case 27:
                return 41;

            case 28:
                return 42;

            case 29:
                return 43;

            default:
                return -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder class chosen for each code must match the class onBindViewHolder casts to for
        // that code. Several codes share one layout file but differ in holder class or bind-time
        // tweaks.
        switch (viewType) {
            case 0:
                return new PlaceholderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_0_placeholder, parent, false));

            // Types 11, 14, 15 and 16 share one layout. Binding tells them apart by margins, title
            // background and line spacing.
            case 11:
            case 14:
            case 15:
            case 16:
                return new ImageTitleSubtitleViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_6, parent, false));

            // The four carousel types share one layout. Their binding differs only in the aspect
            // ratio taken from the item's home section.
            case 17:
            case 18:
            case 19:
            case 12:
                return new PagerViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_1, parent, false));

            case 13:
                return new ImageTitleSubtitleViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_5, parent, false));

            case 21:
            case 31:
            case 41:
                return new ImageViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_3, parent, false));

            case 25:
                return new ImageTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_10, parent, false));

            case 22:
                return new ImageTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_9, parent, false));

            case 23: // These have the same layout
            case 26:
                return new ImageTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_10, parent, false));

            case 24:
                return new ImageTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_11, parent, false));

            case 27:
                return new ImageTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_10, parent, false));

            case 28: // These have a different background
                return new BackgroundTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_7, parent, false));

            case 29: // These have a semibold title
                return new SemiBoldImageTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_9, parent, false));

            case 32:
            case 33:
                return new ImageViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_4, parent, false));

            // The bind code for 215 casts to LineViewHolder, so this holder is needed for that
            // type as well as for 210.
            case 215:
            case 210:
                return new LineViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_2, parent, false));

            case 211:
                return new ImageTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_7, parent, false));

            // Binding these semi-bold rows sets only the ratio and the title and starts no image
            // load.
            case 212: // These have a semibold title
            case 214:
                return new SemiBoldTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_8, parent, false));

            case 42:
            case 43:
                return new ImageViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_4, parent, false));

            case 213:
                return new ImageTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_homepage_10, parent, false));

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The view type is worked out again from the current list here. Each cast below relies on
        // it equalling the code the holder was created with. Code 0 and unknown codes leave the
        // holder untouched.
        switch (getItemViewType(position)) {
            default:
            case 0:
                break;

            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            {
                ImageTitleSubtitleViewHolder holder = (ImageTitleSubtitleViewHolder) viewHolder;
                HomePage.HomeItem item = items.get(position);

                // Cloning copies the container's current constraints, so only the image's aspect
                // ratio changes and the rest of the layout is kept.
                ConstraintSet cs = new ConstraintSet();
                cs.clone(holder.imageContainer);
                cs.setDimensionRatio(R.id.image,
                        AppSettings.getHomeImageRatio(item.getHomeNumber()));
                cs.applyTo(holder.imageContainer);

                // Margin up and down
                if (getItemViewType(position) == 11 || getItemViewType(position) == 14) {
                    ViewGroup.MarginLayoutParams imageConstraintParams =
                            (ViewGroup.MarginLayoutParams) holder.imageContainer.getLayoutParams();
                    imageConstraintParams.setMargins(0, (int) FilterUtils.dpToPixels(8f),
                            0, (int) FilterUtils.dpToPixels(8f));
                    holder.imageContainer.setLayoutParams(imageConstraintParams);
                }

                // Title background or line spacing
                if (getItemViewType(position) == 14) {
                    holder.title.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.transparentBackgroundLine));
                } else if (getItemViewType(position) == 15 || getItemViewType(position) == 16) {
                    holder.title.setLineSpacing(TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 5f,
                            context.getResources().getDisplayMetrics()), 1f);
                }
                holder.title.setText(item.getText1());
                holder.subtitle.setText(item.getText2());

                // background image url
                String imgUrl = "";
                if (item.getImgUrl() != null)
                    imgUrl = item.getImgUrl();

                // The label is hidden before each load, so a reused holder does not keep showing
                // the previous row's failure.
                holder.notFoundText.setVisibility(View.GONE);
                Glide.with(holder.image.getContext())
                        .load(imgUrl).listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target,
                                     DataSource dataSource, boolean isFirstResource) {
                        Drawable image = (Drawable) resource;
                        holder.notFoundText.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target,
                                     boolean isFirstResource) {
                        holder.notFoundText.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                        .apply(buildOptions(item)).into(holder.image);

                break;
            }

            // Each bind builds a fresh carousel adapter with the group's children, the group's
            // Glide options, its ratio and the palette. Block taps are routed to onBlockSelected.
            case 17: // They have the same binding with different size and position on the screen
            case 18:
            case 19:
            case 12:
            {
                PagerViewHolder holder = (PagerViewHolder) viewHolder;
    
                HomePage.HomeItem item = items.get(position);
    
                ConstraintSet cs = new ConstraintSet();
                cs.clone(holder.pagerContainer);
                cs.setDimensionRatio(R.id.view_pager,
                        AppSettings.getHomeImageRatio(item.getHomeNumber()));
                cs.applyTo(holder.pagerContainer);
    
                holder.innerAdapter = new HomeCarouselAdapter(context, ((HomePage.HomeItemGroup) item).getItems(),
                        buildOptions(item), AppSettings.getHomeImageRatio(item.getHomeNumber()), colors,
                        this::onBlockSelected);
                holder.viewPager.setAdapter(holder.innerAdapter);
                // Restores the page saved by the page-change listener, so rebinding after a scroll
                // does not jump back to the first page.
                holder.viewPager.setCurrentItem(((HomePage.HomeItemGroup)item).getSelectedItemPosition());
                // Keeps one page on each side of the current one alive, so swiping to a neighbour
                // does not rebuild it.
                holder.viewPager.setOffscreenPageLimit(1);
                // The dots indicator is attached after the adapter and current page are set, so it
                // reflects this bind's pages.
                holder.dotsIndicator.setViewPager(holder.viewPager);
    
                break;
            }

            // Single-title rows. These show getText2, unlike the title and subtitle rows, which
            // show getText1 as the title.
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 210:
            case 211:
            case 215:
            {
                ImageTextViewHolder holder = (ImageTextViewHolder) viewHolder;

                HomePage.HomeItem item = items.get(position);

                ConstraintSet cs = new ConstraintSet();
                cs.clone(holder.imageContainer);
                cs.setDimensionRatio(R.id.image,
                        AppSettings.getHomeImageRatio(item.getHomeNumber()));
                cs.applyTo(holder.imageContainer);

                // Title adjustments per type
                if (getItemViewType(position) == 211)
                    holder.title.setMaxLines(3);
                else if (getItemViewType(position) == 29)
                    holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                else if (getItemViewType(position) == 215) {
                    holder.title.setMaxLines(2);
                    holder.title.setGravity(Gravity.CENTER);

                    // This cast is valid because code 215 always creates a LineViewHolder. The
                    // next line also requires the divider's parent to be a LinearLayout.
                    LineViewHolder lineViewHolder = (LineViewHolder) viewHolder;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lineViewHolder.line.getLayoutParams();
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    lineViewHolder.line.setLayoutParams(params);
                }

                holder.title.setText(item.getText2());

                // Background image url
                String imgUrl = "";
                if (item.getImgUrl() != null)
                    imgUrl = item.getImgUrl();

                holder.notFoundText.setVisibility(View.GONE);
                Glide.with(holder.image.getContext())
                        .load(imgUrl).listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target,
                                     DataSource dataSource, boolean isFirstResource) {
                        Drawable image = (Drawable) resource;

                        holder.notFoundText.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                      Target target, boolean isFirstResource) {
                        holder.notFoundText.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                        .apply(buildOptions(item)).into(holder.image);

                break;
            }

            // Image-only rows. Codes 21, 31 and 41 use one layout, and 32, 33, 42 and 43 use
            // another. The binding is the same for all of them.
            case 21:
            case 31:
            case 32:
            case 33:
            case 41:
            case 42:
            case 43:
            {
                ImageViewHolder holder = (ImageViewHolder) viewHolder;

                HomePage.HomeItem item = items.get(position);

                ConstraintSet cs = new ConstraintSet();
                cs.clone(holder.imageContainer);
                cs.setDimensionRatio(R.id.image,
                        AppSettings.getHomeImageRatio(item.getHomeNumber()));
                cs.applyTo(holder.imageContainer);

                // background image url
                String imgUrl = "";
                if (item.getImgUrl() != null)
                    imgUrl = item.getImgUrl();

                // Reset before loading for the same reason as in the title and subtitle rows.
                holder.notFoundText.setVisibility(View.GONE);
                Glide.with(holder.image.getContext())
                        .load(imgUrl).listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target,
                                     DataSource dataSource, boolean isFirstResource) {
                        Drawable image = (Drawable) resource;

                        holder.notFoundText.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target,
                                     boolean isFirstResource) {
                        holder.notFoundText.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                        .apply(buildOptions(item)).into(holder.image);

                break;
            }

            // Only the ratio and title are set and the label stays hidden. The image view gets no
            // load here, so it shows only what the layout gives it.
            case 214:
            case 212:
            {
                HomePage.HomeItem item = items.get(position);

                ConstraintSet cs = new ConstraintSet();
                ImageTextViewHolder imageTextViewHolder = (ImageTextViewHolder) viewHolder;
                cs.clone(imageTextViewHolder.imageContainer);
                cs.setDimensionRatio(R.id.image,
                        AppSettings.getHomeImageRatio(item.getHomeNumber()));
                cs.applyTo(imageTextViewHolder.imageContainer);

                imageTextViewHolder.title.setText(item.getText2());
                imageTextViewHolder.notFoundText.setVisibility(View.GONE);

                break;
            }

            // Title placement depends on the load result. The title sits below the image when it
            // loads and is centered in the row when it fails.
            case 213:
            {
                ImageTextViewHolder holder = (ImageTextViewHolder) viewHolder;

                HomePage.HomeItem item = items.get(position);

                ConstraintSet cs = new ConstraintSet();
                cs.clone(holder.imageContainer);
                cs.setDimensionRatio(R.id.image,
                        AppSettings.getHomeImageRatio(item.getHomeNumber()));
                cs.applyTo(holder.imageContainer);

                // background image url
                String imgUrl = "";
                if (item.getImgUrl() != null)
                    imgUrl = item.getImgUrl();

                // Title is placed below the image when it loads, centered otherwise
                holder.notFoundText.setVisibility(View.GONE);
                // INVISIBLE keeps the title's space in the layout while it stays unseen until a
                // callback has placed it. This keeps it from briefly showing in the wrong spot.
                holder.title.setVisibility(View.INVISIBLE);
                Glide.with(holder.image.getContext())
                        .load(imgUrl).listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target,
                                     DataSource dataSource, boolean isFirstResource) {
                        Drawable image = (Drawable) resource;

                        holder.notFoundText.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
                        // On success the title moves below the image container with an 8dp top
                        // margin. Each branch removes the other branch's rule, so a holder can
                        // switch between the two placements across binds.
                        layoutParams.setMargins(layoutParams.leftMargin,
                                (int) FilterUtils.dpToPixels(8f),
                                layoutParams.rightMargin,
                                layoutParams.bottomMargin);
                        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.image_container);
                        holder.title.setLayoutParams(layoutParams);
                        holder.title.setText(item.getText2());
                        holder.title.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target,
                                     boolean isFirstResource) {
                        // On failure the label stays hidden here, unlike the other rows. The
                        // centered title stands in for the missing picture.
                        holder.notFoundText.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
                        layoutParams.setMargins(layoutParams.leftMargin,
                                0,
                                layoutParams.rightMargin,
                                layoutParams.bottomMargin);
                        // The BELOW rule is dropped and the top margin zeroed, so a success layout
                        // from an earlier bind does not pull the centered title downward.
                        layoutParams.removeRule(RelativeLayout.BELOW);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        holder.title.setLayoutParams(layoutParams);
                        holder.title.setText(item.getText2());
                        holder.title.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                        .apply(buildOptions(item)).into(holder.image);

                break;
            }
        }
    }

    /**
     * Clearing cancels any pending load for the image view and releases its resource. This way a
     * slow response cannot land in a view that now belongs to another row.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ImageViewHolder) {
            ImageViewHolder holder = (ImageViewHolder) viewHolder;

            Glide.with(holder.image.getContext()).clear(holder.image);
        } else if (viewHolder instanceof ImageTextViewHolder) {
            ImageTextViewHolder holder = (ImageTextViewHolder) viewHolder;

            Glide.with(holder.image.getContext()).clear(holder.image);
        } else if (viewHolder instanceof ImageTitleSubtitleViewHolder) {
            ImageTitleSubtitleViewHolder holder = (ImageTitleSubtitleViewHolder) viewHolder;

            Glide.with(holder.image.getContext()).clear(holder.image);
        }
    }
}
