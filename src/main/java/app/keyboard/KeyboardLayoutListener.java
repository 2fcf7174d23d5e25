/*
 * Infers soft keyboard visibility on each global layout pass by comparing the window's visible
 * display frame with the root view height. It calls the callback only when the inferred state
 * flips.
 */
package app.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final View view;
    public final KeyboardVisibilityCallback callback;
    public final Rect visibleFrame;
    /**
     * Last reported state; it starts false, so nothing is reported until a keyboard is first
     * detected.
     */
    public boolean keyboardVisible;

    public KeyboardLayoutListener(View view, KeyboardVisibilityCallback callback)
    {
        this.view = view;
        this.callback = callback;
        visibleFrame = new Rect();
        keyboardVisible = false;
    }

    @Override
    public void onGlobalLayout()
    {
        view.getWindowVisibleDisplayFrame(visibleFrame);

        int screenHeight = view.getRootView().getHeight();
        int keypadHeight = screenHeight - visibleFrame.height();
        // Example: a root height of 2000 against a frame height of 1200 hides 800, which is more
        // than 300, so it counts as shown; a frame height of 1800 hides only 200, so it counts as
        // hidden.
        boolean keyboardShown = (keypadHeight > screenHeight * 0.15); // shown when the hidden part exceeds 15% of the root view

        if (keyboardShown == keyboardVisible) // no status change
        {
            return;
        }

        keyboardVisible = keyboardShown;
        callback.onVisibilityChanged(keyboardShown);
    }
}
