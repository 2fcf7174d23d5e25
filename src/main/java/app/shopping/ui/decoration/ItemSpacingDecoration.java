package app.shopping.ui.decoration;

import android.content.Context;

/**
 * The gaps between the items of a list, drawn in the given colour (0 leaves them empty): the
 * divider decoration under the name the product page uses for it.
 */
public class ItemSpacingDecoration extends DividerDecoration {

    /**
     * Adds nothing to DividerDecoration. All four arguments pass through unchanged.
     */
    public ItemSpacingDecoration(Context context, int color, float spacingHeight, float spacingWidth) {
        super(context, color, spacingHeight, spacingWidth);
    }
}
