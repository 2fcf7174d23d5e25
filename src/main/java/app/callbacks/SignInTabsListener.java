package app.callbacks;

/**
 * Host of the sign-in tabs screen.
 */
public interface SignInTabsListener {

    /**
     * Has the same signature as FragmentCallbacks.setSelectedNavDrawerId; one host method serves
     * both.
     */
    void setSelectedNavDrawerId(long navDrawerId);

    void navigateBack();
}
