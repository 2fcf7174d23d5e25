package app.callbacks;

/**
 * Host of the forgot-password screen.
 */
public interface ForgotPasswordListener {

    void onForgotPasswordShown();

    /**
     * Has the same signature as SignInTabsListener.navigateBack; a host implementing both serves
     * both with one method.
     */
    void navigateBack();

    void onPasswordReset();
}
