/*
 * Reports an outcome as a typed result or a typed exception.
 */
package app.callbacks;

public interface ResultCallback<T, E extends Exception> {
	void onSuccess(T result);
	void onError(E ex);
}
