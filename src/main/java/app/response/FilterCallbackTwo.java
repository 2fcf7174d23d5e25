/*
 * Keeps a reference to the filter activity for use as the regular filter task's callback; it adds
 * no methods.
 */
package app.response;

import app.util.GetRegularFiltersTask;

import nl.galnenia.galnenia.app.activity.FilterActivity;

public class FilterCallbackTwo implements GetRegularFiltersTask.Callback
{
    public final FilterActivity activity;

    public FilterCallbackTwo(final FilterActivity activity)
    {
        this.activity = activity;
    }
}
