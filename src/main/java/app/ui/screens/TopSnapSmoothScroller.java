/*
 * Smooth scroller for a RecyclerView that, when scrolling vertically, brings the target item to
 * the start of the visible area.
 */
package app.ui.screens;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class TopSnapSmoothScroller extends LinearSmoothScroller {
    public TopSnapSmoothScroller(ShoppingCartFragment me, Context context) {
        super(context);
    }

    @Override
    public int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }
}
