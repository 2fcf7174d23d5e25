package app.response;

import app.util.GetRegularFiltersTask;

import nl.galnenia.galnenia.app.activity.FilterActivity;

/**
 * Holds the filter activity for results of the regular filters task.
 */
public class RegularFiltersCallback implements GetRegularFiltersTask.Callback
{
    public final FilterActivity activity;

    public RegularFiltersCallback(final FilterActivity activity)
    {
        this.activity = activity;
    }
}
