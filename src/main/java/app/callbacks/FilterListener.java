/*
 * Declares a single no-argument callback fired when a filter changes.
 */
package app.callbacks;

public interface FilterListener {

    void onFilterChanged();
}
