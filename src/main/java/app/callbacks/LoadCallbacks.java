/*
 * Declares three no-argument lifecycle callbacks named load, unload and reload for implementers.
 */
package app.callbacks;

public interface LoadCallbacks {

    void onLoad();

    void onUnload();

    void onReload();
}
