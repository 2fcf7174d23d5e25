/*
 * Declares delete callbacks: one requesting deletion by customer id, one reporting completion.
 */
package app.callbacks;

public interface DeleteCallbacks {

    void onDeleteComplete();

    void onDelete(final long customerId);
}
