/*
 * Per-slot completion flags for the three font slots, each starting false, created for the splash
 * activity.
 */
package app.response;

import java.util.HashMap;

import app.font.FontManager;

import nl.galnenia.galnenia.app.activity.SplashActivity;

public class StepStateMap extends HashMap<FontManager.FontSlot, Boolean>
{
    public StepStateMap(final SplashActivity activity)
    {
        super();

        put(FontManager.FontSlot.FIRST, false);
        put(FontManager.FontSlot.SECOND, false);
        put(FontManager.FontSlot.THIRD, false);
    }
}
