package app.ads;

import java.util.Collections;
import java.util.Map;

/**
 * What a rewarded video gives when watched to the end: the values the screen that showed it put
 * in (for example "GameView_GetHint" → 1), handed back with the rewarded event.
 */
public class Reward {

    private final Map<String, Object> values;

    public Reward(Map<String, Object> values) {
        // A null map becomes an empty one, so has is false and get is null for every key.
        this.values = values != null ? values : Collections.<String, Object>emptyMap();
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
