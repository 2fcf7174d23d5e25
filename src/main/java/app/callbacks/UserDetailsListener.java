package app.callbacks;

/**
 * Host of the edit personal/business details screen.
 */
public interface UserDetailsListener {

    void prepareScreen();

    void onBackRequested();

    void onAccountUpdated();
}
