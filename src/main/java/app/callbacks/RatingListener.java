/*
 * Declares two rating prompt callbacks: the user declined, or chose to rate.
 */
package app.callbacks;

/**
 * Host callbacks.
 */
public interface RatingListener {

    void onNoThanksClicked();

    void onRateUsClicked();
}
