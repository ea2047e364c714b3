package com.melsaro.app3arabilib.core;

import java.util.HashMap;
import java.util.Map;

/**
 * A model whose values live in a map: filled from a data map through {@link #parse(Map)}, then
 * read and written by key.
 */
public class DataModel {

    /** The model's values by key. */
    protected Map<String, Object> data = new HashMap<>();

    public DataModel() {
    }

    /**
     * @param map the data to take the model's values from
     */
    public DataModel(Map<String, Object> map) {
        // parse is overridable and runs from this constructor, before any subclass field
        // initializers run.
        parse(map);
    }

    /**
     * Takes the model's values from the given map; subclasses read the keys they know.
     */
    protected void parse(Map<String, Object> map) {
        if (map != null) {
            // A shallow copy: nested maps stay shared with the caller's map.
            data.putAll(map);
        }
    }

    /**
     * The model's id: its "id" value or, for the models known by their order (the levels and
     * stages of the level file carry no id of their own), its order.
     */
    public int getId() {
        // "id" wins, else "order", else 0; e.g. {order: 3} gives 3.
        return getInt("id", getInt("order", 0));
    }

    public void putString(String key, String value) {
        data.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        data.put(key, value);
    }

    public void putInt(String key, int value) {
        data.put(key, value);
    }

    public void putMap(String key, Map<String, ?> value) {
        data.put(key, value);
    }

    /**
     * @return the number under the key (a numeric string is parsed), or the default when there is
     * none
     */
    public int getInt(String key, int defaultValue) {
        Object value = data.get(key);
        if (value instanceof Number) {
            // Fractions are truncated: 2.9 gives 2.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // "12" gives 12; " 12" or "1.5" give the default.
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = data.get(key);
        // Only a real Boolean counts; the string "true" gives the default.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /**
     * @return the map under the key, or null when there is none
     */
    @SuppressWarnings("unchecked")
    public <V> Map<String, V> getMap(String key) {
        Object value = data.get(key);
        // Unchecked: the values are not checked against V.
        return value instanceof Map ? (Map<String, V>) value : null;
    }
}
