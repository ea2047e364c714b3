package app.model;

import app.database.sql.Row;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The field values a model is made from, by field name.
 */
public class Session {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * A null map gives no values; entries keep the given order, and later changes to the map are
     * not seen.
     */
    public Session(Map<String, Object> values) {
        if (values != null) {
            this.values.putAll(values);
        }
    }

    Row toRow() {
        Row row = new Row();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            row.put(entry.getKey(), entry.getValue());
        }
        return row;
    }
}
