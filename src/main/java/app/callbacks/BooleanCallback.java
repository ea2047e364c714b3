/*
 * Single-method listener that hands one boolean outcome to its caller.
 */
package app.callbacks;

public interface BooleanCallback {
	void onResult(boolean result);
}
