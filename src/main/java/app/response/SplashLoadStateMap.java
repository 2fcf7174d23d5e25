/*
 * Completion flags for the eight splash loading steps, from menu through the IP country lookup,
 * keyed by step. Each flag starts false until its step is reported done.
 */
package app.response;

import java.util.HashMap;

import nl.galnenia.galnenia.app.activity.SplashActivity;

public class SplashLoadStateMap extends HashMap<SplashActivity.LoadStep, Boolean>
{
    public SplashLoadStateMap(final SplashActivity activity)
    {
        super();

        put(SplashActivity.LoadStep.LOAD_MENU, false);
        put(SplashActivity.LoadStep.LOAD_CONTENTBLOCK, false);
        put(SplashActivity.LoadStep.LOAD_CUSTOM_CONTENT, false);
        put(SplashActivity.LoadStep.LOAD_CATEGORIES, false);
        put(SplashActivity.LoadStep.LOAD_BRANDS, false);
        put(SplashActivity.LoadStep.LOAD_COUNTRIES, false);
        put(SplashActivity.LoadStep.LOAD_SETTINGS, false);
        put(SplashActivity.LoadStep.GET_COUNTRY_BY_IP, false);
    }
}
