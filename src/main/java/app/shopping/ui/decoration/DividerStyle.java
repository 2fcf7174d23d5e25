package app.shopping.ui.decoration;

import android.content.res.Resources;
import android.graphics.Color;

/**
 * The divider looks the app uses between list items and in divider views: a colour (ARGB, 0 for
 * spacing without a line) and a size in pixels (thickness of the line or width of the gap).
 */
public enum DividerStyle {
    DEFAULT(0x1F000000, 1f),
    DEFAULT_VIEW_LINE(0x1F000000, 1f),
    DIVIDER_1(Color.TRANSPARENT, 8f),
    DIVIDER_2(Color.TRANSPARENT, 8f),
    DIVIDER_3(0x1F000000, 1f),
    DIVIDER_4(Color.TRANSPARENT, 16f);

    /** ARGB colour of the line; 0 draws nothing and leaves only the gap. */
    public final int color;
    /** Thickness of the line (or width of the gap) in pixels. */
    public final float size;

    DividerStyle(int color, float sizeDp) {
        this.color = color;
        // The size is given in dp and kept in pixels, worked out once when the enum loads from the
        // system density. For example, 8 dp at density 2.0 gives 16 px.
        this.size = sizeDp * Resources.getSystem().getDisplayMetrics().density;
    }
}
