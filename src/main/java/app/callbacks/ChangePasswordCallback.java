package app.callbacks;

/**
 * Host of the change-password screen.
 */
public interface ChangePasswordCallback {

    /**
     * Has the same signature as PaymentConfirmationCallback's, so one host implementing both gets
     * one method for both.
     */
    void onScreenReady();

    void onBackClick();

    void onPasswordChanged();
}
