package nl.galnenia.galnenia.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view that leaves a touch that starts on the (vertical) image pager to the pager, so
 * swiping the images does not scroll the page.
 */
public class HackScrollView extends ScrollView {

    private int viewpagerId = View.NO_ID;

    public HackScrollView(Context context) {
        super(context);
    }

    public HackScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewpagerId(int viewpagerId) {
        this.viewpagerId = viewpagerId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down event is tested against the pager. Every other event goes the normal way.
        if (viewpagerId != View.NO_ID && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View pager = findViewById(viewpagerId);
            // A missing or hidden pager leaves normal scrolling.
            if (pager != null && pager.isShown()) {
                Rect bounds = new Rect();
                pager.getGlobalVisibleRect(bounds);
                int[] origin = new int[2];
                getLocationOnScreen(origin);
                // The event's x and y are relative to this view, so the view's origin is added
                // before the bounds test.
                if (bounds.contains((int) ev.getX() + origin[0], (int) ev.getY() + origin[1])) return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
