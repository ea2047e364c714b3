package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Map helpers: emptiness, and a map built from key, value pairs (keys as their strings).
 */
public class CollectionUtils2 {

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }
}
