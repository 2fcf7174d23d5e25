/*
 * The constructor sets the keyboard action to Done and installs an editor-action listener. On that
 * action or an Enter key-down, the field clears its focus and then calls the listener from
 * setOnDoneButtonListener, if one is set. Returning false lets the framework's own handling of the
 * action go on.
 */
package nl.galnenia.galnenia.app.widget.apptonize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field that tells a listener when the keyboard's done (or enter) key is pressed, and
 * then gives up its focus.
 */
public class ApptonizeEdittextFocus extends AppCompatEditText {

    public interface OnDoneButtonListener {
        void onDoneButton();
    }

    private OnDoneButtonListener onDoneButtonListener;

    public ApptonizeEdittextFocus(Context context) {
        this(context, null);
    }

    public ApptonizeEdittextFocus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener((v, actionId, event) -> {
            // Only the key-down counts, so a hardware Enter press fires once rather than again on
            // key-up.
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            // Every other action, and Enter's key-up, is left to the framework untouched.
            if (actionId != EditorInfo.IME_ACTION_DONE && !enter) return false;
            clearFocus();
            if (onDoneButtonListener != null) onDoneButtonListener.onDoneButton();
            return false;
        });
    }

    public void setOnDoneButtonListener(OnDoneButtonListener listener) {
        this.onDoneButtonListener = listener;
    }
}
