/*
 * Builds one list header row. The constructor picks a layout from the ordinal of the configured
 * header style, inflates it, adds it to the supplied container, then binds, colors and fills its
 * views from a page block. The Builder collects the container, inflater, context, style, click
 * listener, page block and an optional divider before construction. Setup runs as four switches
 * over the same ordinal in a fixed order: inflate, bind views, set backgrounds, fill content. Each
 * later switch relies on the views the earlier ones produced, images load through Glide into the
 * bound image view, and updateDivider toggles the external divider view.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import app.font.FontManager;
import app.shopping.ui.decoration.DividerStyle;
import shop.model.AppConfig.HeaderStyles;
import shop.model.PageSettings.PageBlock;

import nl.galnenia.galnenia.R;
import nl.galnenia.galnenia.app.widget.LayoutedTextView;

/**
 * Exposes the inflated header's views as public fields, which stay null when the chosen layout has
 * no such view. All setup happens in the constructor.
 */
public class ListHeader {
    public enum HeaderStyle{
        HOME,OVERVIEW,PRODUCT
    }
    /**
     * Receives the inflated header during construction.
     */
    public final ViewGroup parent;
    public final LayoutInflater inflater;
    /**
     * Used for resources, colors and fonts throughout setup.
     */
    public final Context context;
    /**
     * The ordinal of this style, not its name, selects the layout, bindings, colors and text setup
     * in every switch of the constructor, so reordering that enum's constants changes which layout
     * each style gets.
     */
    public final HeaderStyles.HeaderStyle type;
    /**
     * Supplies the image URL, main text and secondary text. It may be null, in which case titles
     * are set to an empty string or hidden.
     */
    public final PageBlock item;
    /**
     * Optional view that is not part of the inflated layout; when it is null, every divider update
     * is skipped.
     */
    public final View divider;

    /**
     * Mutable collector for constructor arguments. Each setter returns the builder for chaining,
     * and the second group of setters forward to the first, so either name writes the same field.
     */
    public static final class Builder{
        public ViewGroup parent = null;
        public View divider = null;
        public LayoutInflater inflater = null;
        public Context context = null;
        /**
         * Defaults to HEADER_1, so type is non-null unless setStyle is called with null.
         */
        public HeaderStyles.HeaderStyle type = HeaderStyles.HeaderStyle.HEADER_1;
        public HeaderStyle style = null;
        public ClickListener listener = null;
        public PageBlock item = null;

        public Builder setContainer(ViewGroup parent) { this.parent = parent; return this; }
        public Builder setLayoutInflater(LayoutInflater inflater) { this.inflater = inflater; return this; }
        public Builder setContext(Context context) { this.context = context; return this; }
        public Builder setStyle(HeaderStyles.HeaderStyle type) { this.type = type; return this; }
        public Builder setListType(HeaderStyle style) { this.style = style; return this; }
        public Builder setListener(ClickListener listener) { this.listener = listener; return this; }
        public Builder setSelectedFilterType(PageBlock item) { this.item = item; return this; }
        public Builder setHeaderContainer(ViewGroup parent) { return setContainer(parent); }
        public Builder setInflater(LayoutInflater inflater) { return setLayoutInflater(inflater); }
        public Builder setHeaderStyle(HeaderStyles.HeaderStyle type) { return setStyle(type); }
        public Builder setType(HeaderStyle style) { return setListType(style); }
        public Builder setHeaderText(PageBlock item) { return setSelectedFilterType(item); }
    }

    /**
     * Which of these views are non-null depends on the style ordinal. For example, only the 29 and
     * 31 layouts bind line, and ordinals 19 to 27 bind only container and title.
     */
    public LayoutedTextView title;
    public LayoutedTextView subtitle;
    public LinearLayout container;
    public ImageView image;
    public Space placeHolder;

    public View line;

    /**
     * Called with the page block when the inflated header root is clicked.
     */
    public final ClickListener listener;

    public interface ClickListener
    {
        public void onClick(PageBlock item);
    }

    /**
     * Needs a non-null inflater, context, container and style. The click handler dereferences
     * listener on every click, so a clickable header needs a listener.
     */
    public ListHeader(final Builder builder)
    {
        // Stays null for an ordinal outside 0 to 31, in which case nothing is inflated or added
        // and every later switch falls to its default.
        LinearLayout headerLayout = null;
        this.parent = builder.parent;
        this.divider = builder.divider;
        this.inflater = builder.inflater;
        this.context = builder.context;
        this.type = builder.type;
        this.listener = builder.listener;
        this.item = builder.item;

        // The cases below are ordinals of the header style
        switch (type.ordinal())
        {
            // Ordinal 0 uses a layout from which the binding step reads only a container and an
            // image.
            case 0:
                headerLayout = (LinearLayout) inflater.inflate(R.layout.item_header7, null);
                break;

            // Ordinals 1 to 18 share one layout. The content step later splits them into
            // title-only styles, with or without the divider, and styles 2 and 3, which use the
            // full image, title and subtitle path.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                headerLayout = (LinearLayout) inflater.inflate(R.layout.item_header1, null);
                break;

            // Ordinals 19 to 27 share a layout that binds just a container and a title.
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                headerLayout = (LinearLayout) inflater.inflate(R.layout.item_header2, null);
                break;

            // Ordinals 28 to 31 each get a layout of their own.
            case 28:
                headerLayout = (LinearLayout) inflater.inflate(R.layout.item_header3, null);
                break;

            case 29:
                headerLayout = (LinearLayout) inflater.inflate(R.layout.item_header4, null);
                break;

            case 30:
                headerLayout = (LinearLayout) inflater.inflate(R.layout.item_header5, null);
                break;

            case 31:
                headerLayout = (LinearLayout) inflater.inflate(R.layout.item_header6, null);
                break;

            default:
                break;
        }

        if (headerLayout != null)
        {
            // The lambda reads listener and item at click time; both are assigned above. The
            // handler is attached to the header root.
            headerLayout.setOnClickListener(v -> listener.onClick(item));
            // Inflated with a null root, so the layout root's own layout_ attributes are not
            // resolved against a parent; addView supplies the parent's default layout params
            // instead.
            parent.addView(headerLayout);
        }

        // Lookups go through headerLayout, not parent, so each header binds only its own views.
        // Fields not bound for a group stay null, and later steps for that group must not touch
        // them.
        switch (type.ordinal())
        {
            case 0:
            {
                container = headerLayout.findViewById(R.id.header_container_7);
                image = headerLayout.findViewById(R.id.header_image_7);
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            {
                // This group binds all five views, because styles 2 and 3 later show image,
                // subtitle and placeholder, while the title-only styles set them to GONE.
                container = headerLayout.findViewById(R.id.header_container_1);
                image = headerLayout.findViewById(R.id.header_image_1);
                title = headerLayout.findViewById(R.id.header_title_1);
                subtitle = headerLayout.findViewById(R.id.header_subtitle_1);
                placeHolder = headerLayout.findViewById(R.id.placeholder_1);
                break;
            }
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            {
                container = headerLayout.findViewById(R.id.header_container_2);
                title = headerLayout.findViewById(R.id.header_title_2);
                break;
            }
            case 28:
            {
                container = headerLayout.findViewById(R.id.header_container_3);
                image = headerLayout.findViewById(R.id.header_image_3);
                title = headerLayout.findViewById(R.id.header_title_3);
                placeHolder = headerLayout.findViewById(R.id.placeholder_3);
                break;
            }
            case 29:
            {
                // Ordinal 29 also binds line and subtitle, which both the color step and the
                // content step use.
                container = headerLayout.findViewById(R.id.header_container_4);
                line = headerLayout.findViewById(R.id.header_line_4);
                title = headerLayout.findViewById(R.id.header_title_4);
                subtitle = headerLayout.findViewById(R.id.header_subtitle_4);
                break;
            }
            case 30:
            {
                container = headerLayout.findViewById(R.id.header_container_5);
                title = headerLayout.findViewById(R.id.header_title_5);
                break;
            }
            case 31:
            {
                container = headerLayout.findViewById(R.id.header_container_6);
                title = headerLayout.findViewById(R.id.header_title_6);
                line = headerLayout.findViewById(R.id.header_line_6);
                break;
            }
            default:
                break;
        }
        
        // Every group gets the app background color on its container. Only 29 and 31 color a line
        // with the main color, and only 29 also paints its title background.
        switch (type.ordinal())
        {
            case 0:
            {
                container.setBackgroundColor(AppSettings.getBackgroundColor(context));
                break;
            }

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                 {
                    container.setBackgroundColor(AppSettings.getBackgroundColor(context));
                    break;
                }

            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            {
                container.setBackgroundColor(AppSettings.getBackgroundColor(context));
                break;
            }

            case 28: {
                container.setBackgroundColor(AppSettings.getBackgroundColor(context));
                break;
            }

            case 29:
            {
                container.setBackgroundColor(AppSettings.getBackgroundColor(context));
                // line is bound only for 29 and 31, so the main color can only be applied in those
                // two cases.
                line.setBackgroundColor(AppSettings.getMainColor(context));
                title.setBackgroundColor(AppSettings.getBackgroundColor(context));
                break;
            }

            case 30:
            {
                container.setBackgroundColor(AppSettings.getBackgroundColor(context));
                break;
            }

            case 31:
            {
                container.setBackgroundColor(AppSettings.getBackgroundColor(context));
                line.setBackgroundColor(AppSettings.getMainColor(context));
                break;
            }

            default:
                break;
        }

        // Most cases return at their end; only 2 and 3 break out to the shared setup after this
        // switch. Example: ordinal 5 sets only the title with the divider hidden and returns,
        // ordinal 12 does the same with the divider shown, and ordinal 2 reaches the shared image,
        // title and subtitle code.
        switch (type.ordinal())
        {
            case 0:
            {
                updateDivider(false);
                // The image is shown only for a URL that is non-blank after trimming; otherwise
                // GONE removes it from layout.
                if(item != null && item.getImgUrl() != null && !item.getImgUrl().trim().isEmpty())
                {
                    image.setVisibility(View.VISIBLE);
                    loadImage(item.getImgUrl());
                    return;
                }
                image.setVisibility(View.GONE);
                return;
            }

            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            {
                updateDivider(false);
                title.setText(item != null ? item.getText1() : "");
                // getDimension already returns density-scaled pixels, so the size is set in raw
                // pixels to avoid scaling it twice.
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(type.textSizeSpDimen()));
                title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                // Image, subtitle and placeholder are hidden, which leaves a title-only header.
                image.setVisibility(View.GONE);
                subtitle.setVisibility(View.GONE);
                placeHolder.setVisibility(View.GONE);
                return;
            }

            // continues with the shared title/subtitle setup after this switch
            case 2:
            {
                break;
            }

            case 3:
            {
                // A layout callback is added only when exactly one of the two texts is non-blank.
                // With both or neither present, no minimum height is forced.
                if(item != null && item.getText1() != null && !item.getText1().trim().isEmpty() &&
                        (item.getText2() == null || item.getText2().trim().isEmpty()))
                {
                    // When the title fits on one line, the container gets the one-line minimum
                    // height. The change is posted to the container's queue, so it runs after the
                    // current callback instead of inside it.
                    title.setOnLayoutListener(v -> {
                        if (title.getLineCount() <= 1) {
                            container.post(() -> container.setMinimumHeight((int) context.getResources().getDimension(R.dimen.item_header_min_height_one_line)));
                        }
                    });
                }
                else if(item != null && item.getText2() != null && !item.getText2().trim().isEmpty() &&
                        (item.getText1() == null || item.getText1().trim().isEmpty()))
                {
                    // Same rule for a subtitle-only header, measured on the subtitle's line count.
                    subtitle.setOnLayoutListener(v -> {
                        if (subtitle.getLineCount() <= 1) {
                            container.post(() -> container.setMinimumHeight((int) context.getResources().getDimension(R.dimen.item_header_min_height_one_line)));
                        }
                    });
                }
                // continues with the shared title/subtitle setup after this switch
                break;
            }

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            {
                // Ordinals 10 to 18 match 1 and 4 to 9, except that the divider is shown with its
                // default style.
                updateDivider(true);
                title.setText(item != null ? item.getText1() : "");
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(type.textSizeSpDimen()));
                title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                image.setVisibility(View.GONE);
                subtitle.setVisibility(View.GONE);
                placeHolder.setVisibility(View.GONE);
                return;
            }

            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            {
                // This layout binds no image or subtitle, so only the title is set.
                updateDivider(false);
                title.setText(item != null ? item.getText1() : "");
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(type.textSizeSpDimen()));
                title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

                return;
            }

            case 28:
            {
                updateDivider(false);
                // Image and placeholder are shown or hidden together, both driven by the same URL
                // check.
                if(item != null && item.getImgUrl() != null && !item.getImgUrl().trim().isEmpty())
                {
                    image.setVisibility(View.VISIBLE);
                    placeHolder.setVisibility(View.VISIBLE);
                    loadImage(item.getImgUrl());
                }
                else
                {
                    image.setVisibility(View.GONE);
                    placeHolder.setVisibility(View.GONE);
                }
                title.setText(item != null ? item.getText1() : "");
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(type.textSizeSpDimen()));
                title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
                return;
            }

            case 29:
            {
                updateDivider(false);
                // Title and subtitle are each shown only for non-blank text, so a block with only
                // text2 yields a subtitle alone.
                if(item != null && item.getText1() != null && !item.getText1().trim().isEmpty())
                {
                    title.setVisibility(View.VISIBLE);
                    title.setText(item.getText1());
                }
                else
                {
                    title.setVisibility(View.GONE);
                }
                if(item != null && item.getText2() != null && !item.getText2().trim().isEmpty())
                {
                    subtitle.setVisibility(View.VISIBLE);
                    subtitle.setText(item.getText2());
                }
                else
                {
                    subtitle.setVisibility(View.GONE);
                }
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(type.textSizeSpDimen()));
                // Title and subtitle take regular weight from the second and third font slots,
                // unlike the default typeface the other title-only styles use.
                title.setTypeface(FontManager.getInstance().getSlotTypeface(FontManager.FontWeight.REGULAR, context, FontManager.FontSlot.SECOND));
                subtitle.setTypeface(FontManager.getInstance().getSlotTypeface(FontManager.FontWeight.REGULAR, context, FontManager.FontSlot.THIRD));
                return;
            }

            case 30:
            {
                updateDivider(false);
                title.setText(item != null ? item.getText1() : "");
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(type.textSizeSpDimen()));
                // Ordinal 30 differs from 31 in font weight (semi-bold here, light there) and in
                // having no line view.
                title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
                return;
            }

            case 31:
            {
                updateDivider(false);
                title.setText(item != null ? item.getText1() : "");
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(type.textSizeSpDimen()));
                title.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.LIGHT, context));
                return;
            }

            // Unknown ordinals end setup here, since nothing was inflated for them.
            default:
                return;
        }

        // Reached only for ordinals 2 and 3. The divider is hidden, then image, title and subtitle
        // are each shown only when their value is non-blank.
        updateDivider(false);
        if(item != null && item.getImgUrl() != null && !item.getImgUrl().trim().isEmpty())
        {
            // The image is resized to 24 dp square, converted to pixels, by editing its existing
            // layout params. The header was only just added, so the size applies when it is first
            // laid out.
            image.getLayoutParams().height = (int) FilterUtils.dpToPixels(24.0F);
            image.getLayoutParams().width = (int) FilterUtils.dpToPixels(24.0F);
            image.setVisibility(View.VISIBLE);
            placeHolder.setVisibility(View.VISIBLE);
            loadImage(item.getImgUrl());
        }
        else
        {
            image.setVisibility(View.GONE);
            placeHolder.setVisibility(View.GONE);
        }
        // With a null item or blank text1, the title is hidden rather than set to an empty string.
        if(item != null && item.getText1() != null && !item.getText1().trim().isEmpty())
        {
            title.setVisibility(View.VISIBLE);
            title.setText(item.getText1());
        }
        else
        {
            title.setVisibility(View.GONE);
        }
        if(item != null && item.getText2() != null && !item.getText2().trim().isEmpty())
        {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(item.getText2());
        }
        else
        {
            subtitle.setVisibility(View.GONE);
        }
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(type.textSizeSpDimen()));
        // isBold on the style picks semi-bold; otherwise regular weight is used.
        title.setTypeface(type.isBold()
                ? FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context)
                : FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
        // The subtitle always uses the third font slot, as in ordinal 29.
        subtitle.setTypeface(FontManager.getInstance().getSlotTypeface(FontManager.FontWeight.REGULAR, context, FontManager.FontSlot.THIRD));
    }

    /**
     * Loads a URL into image. A null or blank URL returns early and leaves the current drawable
     * untouched. The image field must be bound, which happens only for ordinals 0 to 18 and 28.
     */
    public final void loadImage(final String imageUrl)
    {
        if (imageUrl == null || imageUrl.trim().isEmpty()) return;

        // The request is scoped with the image view's context. thumbnail(0.1F) first shows a copy
        // at a tenth of full size while the full image loads. dontAnimate skips the fade,
        // centerInside fits the image without cropping, and RESOURCE caching stores the decoded,
        // transformed result.
        Glide.with(image.getContext())
                .load(imageUrl)
                .thumbnail(0.1F)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource)
                    {
                        // Returning false lets Glide continue its default failure handling; the
                        // listener only observes.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource)
                    {
                        // Returning false lets Glide set the drawable on the image view itself.
                        return false;
                    }
                })
                .apply(new RequestOptions().dontAnimate().centerInside().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(image);
    }

    /**
     * Shows or hides the external divider, and does nothing when no divider was given. Hiding uses
     * GONE, so the divider takes no space; showing applies the default line color and height.
     */
    public final void updateDivider(final boolean showDivider)
    {
        if (this.divider != null) {
            if (!showDivider)
                divider.setVisibility(View.GONE);
            else {
                divider.setBackgroundColor(DividerStyle.DEFAULT_VIEW_LINE.color);
                // The height is written into the divider's existing layout params, so the divider
                // must already sit in a parent that gave it params.
                divider.getLayoutParams().height = (int) DividerStyle.DEFAULT_VIEW_LINE.size;
                divider.setVisibility(View.VISIBLE);
            }
        }
    }



}
