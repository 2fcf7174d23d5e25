/*
 * Declares a single no-argument callback that implementers run on an action.
 */
package app.callbacks;

public interface ActionCallback {

    void onAction();

}
