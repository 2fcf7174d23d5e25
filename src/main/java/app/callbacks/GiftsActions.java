/*
 * Declares gift screen actions: reset, select, opened notification and closing the gifts screen.
 */
package app.callbacks;

public interface GiftsActions {

    void onReset();

    void onSelect();

    void onGiftsScreenOpened();

    void closeGifts();

}
