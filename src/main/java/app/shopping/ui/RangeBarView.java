/*
 * Maps values to x positions linearly between track ends inset by padding and one thumb radius,
 * and maps touches back to values snapped to whole steps from the minimum. A touch down picks the
 * nearer thumb; move and up events then go through moveThumb, which clamps against the bounds and
 * the other thumb, redraws and calls the listener only when a value changed. setRange and
 * setSelectedRange set values in code without calling the listener.
 */
package app.shopping.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range [left, right] out of [min, max], in steps; the thumbs
 * keep at least minGapSteps steps apart. Dragging a thumb reports the new range to the listener.
 */
public class RangeBarView extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeBarView rangeBar, double leftPinValue, double rightPinValue);
    }

    private double minValue = 0, maxValue = 1, step = 1;
    private int minGapSteps = 0;
    private double leftValue = 0, rightValue = 1;
    /**
     * While -1 no drag is in progress, and move and up events leave the values unchanged.
     */
    private int draggedThumb = -1; // 0 left, 1 right
    private OnRangeChangedListener listener;

    /**
     * Sizes come from the display density at construction; the thumb radius is 10 dp.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private final float thumbRadius = 10 * density;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBarView(Context context) {
        this(context, null);
    }

    public RangeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        // The theme's accent colours the range and thumbs; the given fallback applies when the
        // theme does not resolve it.
        int accent = a.getColor(0, 0xFF1E6FD9);
        a.recycle();
        trackPaint.setColor(0xFFBDBDBD);
        trackPaint.setStrokeWidth(2 * density);
        rangePaint.setColor(accent);
        rangePaint.setStrokeWidth(3 * density);
    }

    /** Bounds of the bar, the step of the values and the least number of steps between the thumbs. */
    public void setRange(double minValue, double maxValue, double step, int minGapSteps) {
        this.minValue = minValue;
        // A maximum below the minimum collapses the bar: setRange(50, 20, ...) gives bounds [50,
        // 50].
        this.maxValue = Math.max(minValue, maxValue);
        // A step of zero or less becomes 1, so toValue never divides by zero.
        this.step = step > 0 ? step : 1;
        this.minGapSteps = Math.max(0, minGapSteps);
        // Re-clamps the current selection: the initial [0, 1] becomes [10, 10] after setRange(10,
        // 500, ...); the gap is not enforced here.
        setSelectedRange(leftValue, rightValue);
    }

    /** Puts the thumbs at these values (clamped to the bounds); the listener is not called. */
    public void setSelectedRange(double left, double right) {
        // Accepts the two values in either order; the minimum gap is not applied here.
        leftValue = clamp(Math.min(left, right));
        rightValue = clamp(Math.max(left, right));
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private double clamp(double value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float width() {
        // At least 1 px, so toValue never divides by zero before layout.
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    private float toX(double value) {
        double span = maxValue - minValue;
        // With a zero span both thumbs sit at the track start.
        return left() + (span <= 0 ? 0f : (float) ((value - minValue) / span) * width());
    }

    private double toValue(float x) {
        double fraction = Math.max(0, Math.min(1, (x - left()) / width()));
        // Example: min 0, max 105, step 10; fraction 0.96 gives round(10.08) = 10, value 100;
        // fraction 1 gives round(10.5) = 11, value 110, capped to 105 below.
        double value = minValue + Math.round(fraction * (maxValue - minValue) / step) * step;
        // the last step may be shorter than the others: the maximum itself can be chosen
        if (fraction >= 1 || value > maxValue) value = maxValue;
        return value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Thumb diameter plus 8 dp plus vertical padding; resolveSize keeps within the parent's
        // limit.
        int height = (int) (2 * thumbRadius + 8 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre line between top and bottom padding.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float leftX = toX(leftValue), rightX = toX(rightValue);
        canvas.drawLine(left(), y, left() + width(), y, trackPaint);
        canvas.drawLine(leftX, y, rightX, y, rangePaint);
        canvas.drawCircle(leftX, y, thumbRadius, rangePaint);
        canvas.drawCircle(rightX, y, thumbRadius, rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - toX(leftValue)), toRight = Math.abs(x - toX(rightValue));
                // On a tie, such as stacked thumbs, touching left of them takes the left thumb and
                // otherwise the right, so stacked thumbs can be pulled apart either way.
                draggedThumb = toLeft < toRight || (toLeft == toRight && x < toX(leftValue)) ? 0 : 1;
                // A tap moves the chosen thumb straight to the touch.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedThumb >= 0) moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release point is applied before the drag ends.
                if (draggedThumb >= 0) moveThumb(x);
                draggedThumb = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        double value = toValue(x);
        double gap = minGapSteps * step;
        double newLeft = leftValue, newRight = rightValue;
        // The left thumb stays at least gap below the right: step 10 and minGapSteps 2 keep it at
        // or below right minus 20, and never below the minimum.
        if (draggedThumb == 0) newLeft = Math.max(minValue, Math.min(value, rightValue - gap));
        else newRight = Math.min(maxValue, Math.max(value, leftValue + gap));
        // An unchanged range, such as a move within one step, neither redraws nor calls the
        // listener.
        if (newLeft == leftValue && newRight == rightValue) return;
        leftValue = newLeft;
        rightValue = newRight;
        invalidate();
        if (listener != null) listener.onRangeChanged(this, leftValue, rightValue);
    }
}
