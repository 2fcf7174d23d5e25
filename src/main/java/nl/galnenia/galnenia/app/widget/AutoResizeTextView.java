/*
 * originalSize keeps the pixel size last given through setTextSize. Each layout pass measures the
 * whole text as one line at that size, stepping down 1 px at a time until it fits the content
 * width or reaches minSize. The result is applied through super.setTextSize so that originalSize
 * is left unchanged.
 */
package nl.galnenia.galnenia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line title that makes its text smaller, down to a minimum size, until it fits its width.
 * setResize(false) keeps the size the text was given.
 */
public class AutoResizeTextView extends AppCompatTextView {

    private boolean resize = true;
    private float originalSize;
    /**
     * This is 8 sp in pixels (scaledDensity 2 gives 16 px); the loop stops here even when the text
     * still overflows.
     */
    private final float minSize = 8 * getResources().getDisplayMetrics().scaledDensity;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        originalSize = getTextSize();
    }

    public void setResize(boolean resize) {
        this.resize = resize;
        if (!resize) super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalSize);
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // getTextSize is always in pixels, whatever the unit, which matches the COMPLEX_UNIT_PX
        // used when shrinking and restoring.
        originalSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!resize || getText() == null) return;
        int available = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) return;
        float size = originalSize;
        android.text.TextPaint paint = new android.text.TextPaint(getPaint());
        paint.setTextSize(size);
        // For example, at 48 px a text 330 px wide in 300 px of space is too wide; if its width
        // scales with size, it measures about 302 px at 44 px and 296 px at 43 px, so it ends at
        // 43 px.
        while (size > minSize && paint.measureText(getText().toString()) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
