package app.callbacks;

/**
 * Told when the user taps close in a dialog.
 */
public interface CloseListener {

    void onClose();
}
