/*
 * Follows one reviewing flow from a design-1 product page. The review summary opens the reviews
 * screen, and add review sends a guest through sign-in to the form. The form is sent once without
 * text, which must be refused, and once with text, which must succeed. The reviews helper waits
 * until the list shows a given text, which is how the test knows the first list and then the
 * refreshed one have loaded.
 */
package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import app.productpage.ProductPageFragment8;
import app.ui.screens.AddReviewFragment;
import app.ui.screens.LoginFragment;
import app.ui.screens.ReviewsFragment;
import app.ui.adapter.ReviewsAdapter;
import nl.galnenia.galnenia.app.activity.MainActivity;

/** The reviews of a product and writing one. */
public class ReviewsTest extends AppTestBase {

    /**
     * The product page's review summary opens the server's reviews; "add review" asks a guest to sign
     * in first, a review without text is refused, a zero rating counts as one star, and the sent
     * review shows in the list.
     */
    @Test
    public void reviewWrittenAfterSignInShowsInTheList() throws Exception {
        MainActivity activity = AppRunner.openProduct("product_page_1", "Basic Tee");
        // The reviews container is the summary that leads to the reviews screen.
        AppRunner.productPage(activity, ProductPageFragment8.class, "Northwind Basic Tee").findViewById(R.id.reviews_container).performClick();
        // A known reviewer's name in the list shows the server's reviews have arrived.
        ReviewsFragment reviews = reviews(activity, "Sanne");
        assertTrue(AppRunner.texts(reviews.reviewsList).containsAll(java.util.List.of("Tom", "Good basic tee, runs slightly large.", "Lisa")));

        reviews.addReviewButton.performClick();
        // The user is still a guest, so add review shows the sign-in screen first; signing in
        // there leads on to the review form.
        AppRunner.logIn(AppRunner.waitFor(activity, () -> AppRunner.find(activity, LoginFragment.class)), "jane@example.com", "secret123");
        AddReviewFragment form = AppRunner.waitFor(activity, () -> AppRunner.find(activity, AddReviewFragment.class));
        // A rating of zero is set on purpose; the last check expects it stored as one star.
        form.ratingBar.setRating(0f);
        form.nameInput.setText("Jane");
        form.sendButton.performClick();
        // With no review text the form marks the field and starts no call, so pendingCall stays
        // null.
        assertNotNull(form.reviewInput.getError());
        assertNull(form.pendingCall);

        form.reviewInput.setText("Soft and fits well.");
        form.sendButton.performClick();
        // The snackbar appears once the send has gone through, and by then the text field has been
        // cleared.
        AppRunner.waitUntil(() -> form.snackbar != null);
        assertEquals("", form.reviewInput.getText().toString());
        // Closing the snackbar returns to the reviews screen, which is then read again.
        AppRunner.click(form.snackbar.getView(), "Close");
        ReviewsFragment updated = reviews(activity, "Jane");
        // The new review is expected at the top of the list, at position 0.
        ReviewsAdapter.ReviewViewHolder first = (ReviewsAdapter.ReviewViewHolder) updated.reviewsList.findViewHolderForAdapterPosition(0);
        assertEquals("Soft and fits well.", first.contentView.getText().toString());
        // The zero rating set earlier comes back as 1.
        assertEquals(1f, first.ratingBar.getRating(), 0f);
    }

    /** The reviews screen once its list shows the text. */
    private static ReviewsFragment reviews(MainActivity activity, String text) throws Exception {
        // Callers pass a text that only the expected state of the list holds, such as the new
        // review's author after a send.
        ReviewsFragment reviews = AppRunner.waitFor(activity, () -> AppRunner.find(activity, ReviewsFragment.class));
        RecyclerView list = reviews.reviewsList;
        AppRunner.waitUntil(() -> list != null && AppRunner.texts(list).contains(text));
        return reviews;
    }
}
