/*
 * Declares three no-argument callbacks: reset, select, and reward adjusted notifications for
 * implementers.
 */
package app.callbacks;

public interface LanguagePickerListener {

    void onReset();

    void onSelect();

    void onRewardAdjusted();
}
