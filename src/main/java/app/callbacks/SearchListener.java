/*
 * Declares search callbacks: submit text, close, clear and opened notifications for implementers.
 */
package app.callbacks;

public interface SearchListener {

    void onSearch(final String searchText);

    void onSearchClose();

    void onSearchClear();

    void onSearchOpened();
}
