/*
 * Declares sign-in host callbacks: sign in, account selection by id, register click and post-login
 * action handling.
 */
package app.callbacks;

import app.ui.screens.SignInTabsFragment;

public interface SignInHost {

    void onSignIn();

    void onAccountSelected(final long customerId);

    void onRegisterClick();

    void onPostLogin(final long customerId, final SignInTabsFragment.PostLoginAction action);
}
