/*
 * Receives keyboard visibility changes, with visible true when the keyboard appears.
 */
package app.keyboard;

public interface KeyboardVisibilityCallback
{
    void onVisibilityChanged(boolean visible);
}
