package app.ui.util;

public class HitTest {

    /**
     * Checks if point is inside the bounds
     *
     * @param bounds bounds to check if point is in
     * @param point point to check if inside bounds
     * @return true if point is in bounds
     */
    public static boolean isPointInBounds(Bounds<Integer> bounds, Point<Integer> point) {
        // Both edges are inclusive, so a point at x + width still counts as inside; a 10-wide box
        // at x=0 accepts x from 0 to 10.
        return point.getX() >= bounds.getPosition().getX() && point.getX() <= bounds.getPosition().getX() + bounds.getSize().getWidth()
            && point.getY() >= bounds.getPosition().getY() && point.getY() <= bounds.getPosition().getY() + bounds.getSize().getHeight();
    }

}
