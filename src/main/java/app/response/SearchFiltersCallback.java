package app.response;

import app.util.GetSearchFiltersTask;

import nl.galnenia.galnenia.app.activity.FilterActivity;

/**
 * Holds the filter activity for results of the search filters task.
 */
public class SearchFiltersCallback implements GetSearchFiltersTask.Callback
{
    public final FilterActivity activity;

    public SearchFiltersCallback(final FilterActivity activity)
    {
        this.activity = activity;
    }
}
