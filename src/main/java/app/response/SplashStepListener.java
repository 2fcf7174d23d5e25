package app.response;

import app.font.FontManager;
import app.font.FontRequestState;

import nl.galnenia.galnenia.app.activity.SplashActivity;

/**
 * Ties the splash activity to one font slot as a font request state listener; it stores both and
 * defines no methods itself.
 */
public class SplashStepListener implements FontRequestState.Listener
{
    public final SplashActivity activity;
    public final FontManager.FontSlot step;

    public SplashStepListener(final SplashActivity activity, final FontManager.FontSlot step)
    {
        this.activity = activity;
        this.step = step;
    }
}
