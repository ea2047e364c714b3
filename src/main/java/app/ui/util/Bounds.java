package app.ui.util;

/**
 * <p>
 * Basic representation of an object in screen
 * Defined with position and size
 *
 * @param <T> should only be int or float type
 */
public class Bounds<T> {

    private Point<T> position;
    private Size<T> size;

    /**
     * Builds fresh position and size objects; the other constructor keeps the given references, so
     * later changes to them show through.
     */
    public Bounds(T x, T y, T width, T height) {
        this.position = new Point<>(x, y);
        this.size = new Size<>(width, height);
    }

    public Bounds(Point<T> position, Size<T> size) {
        this.position = position;
        this.size = size;
    }

    public Point<T> getPosition() {
        return position;
    }

    public Size<T> getSize() {
        return size;
    }
}
