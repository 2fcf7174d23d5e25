/*
 * Declares review flow navigation: open, close, submitted, view ready, back and return to
 * previous.
 */
package app.callbacks;

public interface ReviewNavigator {

    void openReviews();

    void closeReviews();

    void onReviewSubmitted();

    void onViewReady();

    void navigateBack();

    void returnToPrevious();
}
