/*
 * Tests the tap geometry. HitTest.isPointInBounds treats a difference's edges as inside.
 * Point.offsetToView moves a point by one view's screen origin minus another's. The views are
 * anonymous subclasses that report fixed screen locations.
 */
package app.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap is moved into a picture's coordinates and then hit-tested against a difference. */
@RunWith(RobolectricTestRunner.class)
public class TapGeometryTest {

    @Test
    public void aTapOnADifferencesEdgeCountsAndOnePastItDoesNot() {
        // The asserts show the arguments as x, y, width, height: x spans 10..40 and y spans
        // 20..60. So (40, 60) is inside, while 41 and 19 fall outside.
        Bounds<Integer> difference = new Bounds<>(10, 20, 30, 40);

        assertTrue(HitTest.isPointInBounds(difference, new Point<>(40, 60)));
        assertTrue(HitTest.isPointInBounds(difference, new Point<>(10, 20)));
        assertFalse(HitTest.isPointInBounds(difference, new Point<>(41, 60)));
        assertFalse(HitTest.isPointInBounds(difference, new Point<>(40, 19)));
    }

    @Test
    public void offsetToViewAddsTheViewsOriginLessTheContainers() {
        View view = placedAt(100, 50);
        View container = placedAt(40, 10);

        // 5 + 100 − 40 = 65 and 7 + 50 − 10 = 47.
        Point<Integer> moved = Point.offsetToView(new Point<>(5, 7), view, container);

        assertEquals(65, (int) moved.getX());
        assertEquals(47, (int) moved.getY());
    }

    private static View placedAt(int x, int y) {
        return new View(RuntimeEnvironment.getApplication()) {
            @Override
            public void getLocationOnScreen(int[] location) {
                location[0] = x;
                location[1] = y;
            }
        };
    }
}
