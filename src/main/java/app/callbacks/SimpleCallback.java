/*
 * Success without a value, or failure with an Exception; the dialogs use onSuccess for button
 * clicks.
 */
package app.callbacks;

public interface SimpleCallback {
	void onSuccess();
	void onError(Exception ex);
}
