package nl.galnenia.galnenia.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that tells a listener each time it has been laid out, when its line count is known.
 */
public class LayoutedTextView extends AppCompatTextView {

    public interface OnLayoutListener {
        void onLayouted(LayoutedTextView view);
    }

    private OnLayoutListener onLayoutListener;

    public LayoutedTextView(Context context) {
        super(context);
    }

    public LayoutedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        this.onLayoutListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This is called after super.onLayout, so the line count is current. It fires on every
        // layout pass, and a listener that changes the text causes another layout and another
        // call.
        if (onLayoutListener != null) onLayoutListener.onLayouted(this);
    }
}
