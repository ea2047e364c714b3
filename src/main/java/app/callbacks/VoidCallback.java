/*
 * No-argument completion signal; MessageDialog calls it after OK closes it.
 */
package app.callbacks;

public interface VoidCallback {
	void onDone();
}
