/*
 * Completion flags for the three filter loading steps, keyed by step, each starting false until
 * its step is reported done.
 */
package app.response;

import java.util.HashMap;

import nl.galnenia.galnenia.app.activity.FilterActivity;

public class FilterStateMap extends HashMap<FilterActivity.LoadStep, Boolean>
{
    public FilterStateMap(final FilterActivity activity)
    {
        super();

        put(FilterActivity.LoadStep.LOAD_FILTER_VALUES, false);
        put(FilterActivity.LoadStep.LOAD_PRODUCT_FILTERS, false);
        put(FilterActivity.LoadStep.LOAD_PRODUCT_SEARCH_FILTERS, false);
    }
}
