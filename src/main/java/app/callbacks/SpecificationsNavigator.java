/*
 * Declares two no-argument callbacks that open or close the specifications view.
 */
package app.callbacks;

public interface SpecificationsNavigator {

    void openSpecifications();

    void closeSpecifications();
}
