package app.font;

import android.graphics.Typeface;

import app.response.SplashStepListener;

import nl.galnenia.galnenia.app.activity.SplashActivity;

/**
 * Counts the answers to one slot's requests (one per weight); with the last one the slot is done
 * and the splash screen is told, through the manager's listener.
 */
public class FontRequestState {

    /** The splash screen's listener for one slot (app.response.SplashStepListener). */
    public interface Listener {
    }

    public final FontManager manager;
    /**
     * Counts successes and failures alike. It is never reset, so one state serves one round of
     * requests.
     */
    public int answered;

    public FontRequestState(FontManager manager) {
        this.manager = manager;
    }

    public void onResult(FontManager.FontWeight weight, Typeface typeface) {
        // Only a manager made with a SplashStepListener can take results; the shared instance's
        // null listener fails at listener.step.
        SplashStepListener listener = (SplashStepListener) manager.listener;
        if (typeface != null) {
            TypefaceMap.put(listener.step, weight, typeface);
        }
        // With six weights the sixth answer finishes the slot; further answers pass the count and
        // never finish it again.
        if (++answered == FontManager.FontWeight.values().length) {
            manager.finished = true;
            // quitSafely still runs messages already due before the looper stops.
            manager.handler.getLooper().quitSafely();
            SplashActivity.onFontResult(listener.step, listener.activity);
        }
    }
}
