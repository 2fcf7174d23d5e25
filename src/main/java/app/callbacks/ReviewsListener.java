/*
 * Declares review list callbacks: open, close, selection by id, view creation, back, and adding a
 * review.
 */
package app.callbacks;

public interface ReviewsListener {

    void onReviewsOpen();

    void onReviewsClose();

    void onReviewSelected(final long reviewId);

    void onViewCreating();

    void onBackButtonClicked();

    void onAddReviewClicked(long productId);
}
