package app.ui.util;

import android.view.View;

/**
 * A 2-Dimensional generic position on screen
 *
 * @param <T> should only be int or float type
 */
public class Point<T> {

    private T x;
    private T y;

    public Point(T x, T y) {
        this.x = x;
        this.y = y;
    }

    // shifts the point by the on-screen offset of view relative to containerView
    public static Point<Integer> offsetToView(Point<Integer> point, View view, View containerView) {
        int[] viewLocation = new int[2];
        int[] containerViewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        containerView.getLocationOnScreen(containerViewLocation);

        // Result is point plus view's screen origin minus containerView's; e.g. view at 100,
        // container at 40, point x 5 gives 65.
        point = new Point<>(
            viewLocation[0] - containerViewLocation[0] + point.getX(),
            viewLocation[1] - containerViewLocation[1] + point.getY()
        );

        return point;
    }

    /**
     * Get the distance between 2 points
     * <p>
     * Formula is a^2 + b^2 = c^2
     *
     * @param pointA first given point
     * @param pointB second given point
     * @return distance between point A and point B
     */
    public static int distance(Point<Integer> pointA, Point<Integer> pointB) {
        // Truncated toward zero, so points 1,1 apart give 1 rather than 1.41.
        return (int) Math.sqrt(Math.pow(pointA.getX() - pointB.getX(), 2) + Math.pow(pointA.getY() - pointB.getY(), 2));
    }

    public T getX() {
        return x;
    }

    public T getY() {
        return y;
    }
}
