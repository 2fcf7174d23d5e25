/*
 * Declares page host callbacks: loaded, error, refresh, toolbar setup, back and start-shopping
 * clicks.
 */
package app.callbacks;

public interface PageHost {

    void onPageLoaded();

    void onPageError();

    void onPageRefresh();

    void prepareToolbar();

    void onBackClick();

    void onStartShoppingClick();
}
