package app.callbacks;

import app.ui.screens.SignInTabsFragment;

/**
 * Host of the login tab: forgot password, order as a guest, and the signed-in customer with the
 * action that was waiting for the sign-in.
 */
public interface FragmentCallbacks {

    /**
     * Has the same signature as SignInTabsListener's, so one host method serves both screens.
     */
    void setSelectedNavDrawerId(long navDrawerId);

    void onForgotPassword();

    void onOrderAsGuest();

    void onLoginSuccess(long navDrawerId, SignInTabsFragment.PostLoginAction actionAfter);
}
