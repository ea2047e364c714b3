package app.account;

/**
 * Lifecycle callbacks of a component.
 */
public interface Lifecycle {
    /**
     * Called when the component resumes.
     */
    void resume();

    /**
     * Called when the component pauses.
     * <p>
     * The counterpart to this is {@link #resume()}.
     */
    void pause();

    /**
     * Called when the component is destroyed.
     */
    void destroy();
}
