package app.shopping.ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws divider lines (or leaves gaps when the colour is 0) between the items of a list or a grid.
 * In a vertical list a line of {@code dividerHeight} goes below each item; in a horizontal list a
 * line of {@code dividerWidth} goes after each item; in a grid both, between rows and columns.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    /** Decides, per adapter position, whether an item takes part in the dividers. */
    public interface DividerFilter {
        /** An item for which this is true gets neither gaps nor divider lines of its own. */
        boolean isSkippedPosition(int position, RecyclerView parent);

        /** An item for which this is true keeps its gaps but draws no lines (e.g. an empty placeholder cell). */
        boolean isHeaderPosition(int position, RecyclerView parent);
    }

    /** Insets of a divider line from the start and the end of its item, in pixels. */
    public interface OffsetProvider {
        int getStartOffset(int position, RecyclerView parent, int defaultOffset);

        int getEndOffset(int position, RecyclerView parent, int defaultOffset);
    }

    /**
     * 0 leaves the gaps but draws nothing (onDraw returns at once).
     */
    public final int color;
    public final float dividerHeight;
    public final float dividerWidth;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Consulted only while {@link #filterEnabled} is set. */
    public DividerFilter filter;
    public boolean filterEnabled;
    /** A divider before the first item as well. */
    public boolean firstDividerEnabled;
    /** A divider after the last item as well. */
    public boolean lastDividerEnabled;
    public OffsetProvider offsetProvider;

    public DividerDecoration(Context context, int color, float dividerHeight, float dividerWidth) {
        this.color = color;
        this.dividerHeight = dividerHeight;
        this.dividerWidth = dividerWidth;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public boolean isSkipped(int position, RecyclerView parent) {
        return filterEnabled && filter != null && filter.isSkippedPosition(position, parent);
    }

    public boolean isHeader(int position, RecyclerView parent) {
        return filterEnabled && filter != null && filter.isHeaderPosition(position, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The Rect is reused by RecyclerView and by onDraw, so it is cleared before each item.
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        // Detached and skipped items get no gap at all.
        if (position == RecyclerView.NO_POSITION || isSkipped(position, parent)) return;
        int count = state.getItemCount();
        // Rounded to whole pixels, so fractional sizes do not shift items.
        int height = Math.round(dividerHeight);
        int width = Math.round(dividerWidth);
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) lm;
            int spanCount = grid.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            int spanIndex = lookup.getSpanIndex(position, spanCount);
            int spanSize = lookup.getSpanSize(position);
            int row = lookup.getSpanGroupIndex(position, spanCount);
            // The last row is the span group of the last item. Its items get a bottom gap only
            // with lastDividerEnabled.
            boolean lastRow = row == lookup.getSpanGroupIndex(count - 1, spanCount);
            // An item spanning the full width gets no side gaps.
            if (spanSize < spanCount) {
                // the gap between columns is shared, so every column keeps the same width
                outRect.left = spanIndex * width / spanCount;
                outRect.right = width - (spanIndex + spanSize) * width / spanCount;
            }
            if (row == 0 && firstDividerEnabled) outRect.top = height;
            if (!lastRow || lastDividerEnabled) outRect.bottom = height;
            if (grid.getOrientation() == RecyclerView.HORIZONTAL) {
                // In a horizontal grid, rows run along x, so the sides are swapped: top becomes
                // left, left becomes top, bottom becomes right and right becomes bottom.
                outRect.set(outRect.top, outRect.left, outRect.bottom, outRect.right);
            }
        } else {
            // Any other layout manager is treated as a vertical list.
            boolean horizontal = lm instanceof LinearLayoutManager
                    && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL;
            int size = horizontal ? width : height;
            int before = position == 0 && firstDividerEnabled ? size : 0;
            // Every item but the last gets a trailing gap.
            int after = position < count - 1 || lastDividerEnabled ? size : 0;
            if (horizontal) {
                outRect.left = before;
                outRect.right = after;
            } else {
                outRect.top = before;
                outRect.bottom = after;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (color == 0) return;
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Headers keep their gaps but draw no lines.
            if (position == RecyclerView.NO_POSITION || isSkipped(position, parent) || isHeader(position, parent)) continue;
            // The same offsets as the layout, so each line exactly fills its gap.
            getItemOffsets(offsets, child, parent, state);
            // Translation is added so the lines follow items while they animate.
            int left = child.getLeft() + Math.round(child.getTranslationX());
            int top = child.getTop() + Math.round(child.getTranslationY());
            int right = child.getRight() + Math.round(child.getTranslationX());
            int bottom = child.getBottom() + Math.round(child.getTranslationY());
            // The provider is given 0 as the default inset.
            int start = offsetProvider != null ? offsetProvider.getStartOffset(position, parent, 0) : 0;
            int end = offsetProvider != null ? offsetProvider.getEndOffset(position, parent, 0) : 0;
            // lines across the item (below/above), running over the side gaps so the grid lines join
            if (offsets.top > 0) c.drawRect(left - offsets.left + start, top - offsets.top, right + offsets.right - end, top, paint);
            if (offsets.bottom > 0) c.drawRect(left - offsets.left + start, bottom, right + offsets.right - end, bottom + offsets.bottom, paint);
            // lines beside the item
            if (offsets.left > 0) c.drawRect(left - offsets.left, top + start, left, bottom - end, paint);
            if (offsets.right > 0) c.drawRect(right, top + start, right + offsets.right, bottom - end, paint);
        }
    }
}
