/*
 * Keeps a reference to the filter activity for use as the search filter task's callback; it adds
 * no methods.
 */
package app.response;

import app.util.GetSearchFiltersTask;

import nl.galnenia.galnenia.app.activity.FilterActivity;

public class FilterCallbackThree implements GetSearchFiltersTask.Callback
{
    public final FilterActivity activity;

    public FilterCallbackThree(final FilterActivity activity)
    {
        this.activity = activity;
    }
}
