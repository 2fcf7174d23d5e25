/*
 * Holds the filter activity for use as the product filtering task's callback; it declares no
 * methods of its own.
 */
package app.response;

import app.util.FilterProductsTask;

import nl.galnenia.galnenia.app.activity.FilterActivity;

public class FilterCallbackOne implements FilterProductsTask.Callback
{
    public final FilterActivity activity;

    public FilterCallbackOne(final FilterActivity activity)
    {
        this.activity = activity;
    }
}
