package nl.galnenia.galnenia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose pages follow each other from top to bottom: vertical swipes turn the pages.
 */
public class ViewPagerVertical extends ViewPager {

    public ViewPagerVertical(Context context) {
        this(context, null);
    }

    public ViewPagerVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, (View page, float position) -> {
            // cancel the horizontal slide and move the page vertically instead
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(position * page.getHeight());
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** The event with x and y swapped (in the view's own size), so the horizontal pager logic sees a vertical swipe. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth(), height = getHeight();
        // The axes are swapped and scaled to the view's size. For example, in a 1000×2000 view, a
        // touch at (250, 1000) becomes (500, 500).
        float x = ev.getY() / height * width, y = ev.getX() / width * height;
        // The event is changed in place, not copied.
        ev.setLocation(x, y);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping twice restores the original coordinates, so the event leaves interception
        // unchanged.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
