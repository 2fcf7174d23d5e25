/*
 * Declares registration callbacks: registered with a customer id and post-login action,
 * completion, and nav drawer selection.
 */
package app.callbacks;

import app.ui.screens.SignInTabsFragment;

public interface RegisterListener {

    void onRegistered(final long custId, final SignInTabsFragment.PostLoginAction actionAfter);

    void onRegisterComplete(final long custId);

    void selectNavDrawerItem(long navDrawerId);
}
