/*
 * Declares a single callback that receives an integer value the user selected.
 */
package app.callbacks;

public interface ValueListener {

    void onValueSelected(final int value);
}
