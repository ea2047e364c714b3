/*
 * First element of a list, or null for a null or empty list.
 */
package app.util;

import java.util.List;

public class ListUtils {

    public static <T> T first(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
