/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package app.callbacks;

public interface BrandsView {
}
