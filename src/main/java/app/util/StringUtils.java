/*
 * Null-safe string checks; isBlank also treats text that trims to nothing as empty.
 */
package app.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
