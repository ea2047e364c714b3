package app.ui.util;

/**
 * Simple representation of a size in screen
 *
 * @param <T> should only be int or float type
 */
public class Size<T> {

    private T width;
    private T height;

    /**
     * No check is made; negative or null values are stored as given.
     */
    public Size(T width, T height) {
        this.width = width;
        this.height = height;
    }

    public T getHeight() {
        return height;
    }

    public T getWidth() {
        return width;
    }
}
