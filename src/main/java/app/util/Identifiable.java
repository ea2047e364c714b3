/*
 * Declares a single accessor for an object's integer id.
 */
package app.util;

public interface Identifiable {
    int getId();
}
