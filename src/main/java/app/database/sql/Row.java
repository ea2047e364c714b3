/*
 * Keeps values in a LinkedHashMap, so columns come back in the order they were first put or read,
 * and that order sets the order of Query.set's SET list. from turns the current result row into
 * Java values, the typed getters convert those values loosely, and toContentValues maps them back
 * to SQLite's storage types for an insert.
 */
package app.database.sql;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * One row of values by column name: read from a result, or written by an insert or an update.
 */
public class Row {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Row() {
    }

    public Row(Row other) {
        // Only the entries are copied, and the values themselves are shared, so a byte array is
        // the same object in both rows.
        values.putAll(other.values);
    }

    /** Reads the current row of the result with the type SQLite gives each column. */
    static Row from(android.database.Cursor cursor) {
        Row row = new Row();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            Object value;
            switch (cursor.getType(i)) {
                case android.database.Cursor.FIELD_TYPE_INTEGER:
                    // SQLite integers come back as Long and reals as Double, so getInteger and
                    // getBoolean accept any Number.
                    value = cursor.getLong(i);
                    break;
                case android.database.Cursor.FIELD_TYPE_FLOAT:
                    value = cursor.getDouble(i);
                    break;
                case android.database.Cursor.FIELD_TYPE_STRING:
                    value = cursor.getString(i);
                    break;
                case android.database.Cursor.FIELD_TYPE_BLOB:
                    value = cursor.getBlob(i);
                    break;
                default:
                    // A NULL column lands here: get returns null, yet getColumnNames still lists
                    // the column.
                    value = null;
            }
            // A later column with the same name, as SELECT * over a join can give, replaces the
            // earlier value.
            row.values.put(cursor.getColumnName(i), value);
        }
        return row;
    }

    public Object get(String column) {
        return values.get(column);
    }

    public void put(String column, Object value) {
        // Putting to an existing column keeps that column's original place in the order.
        values.put(column, value);
    }

    /** The column as a whole number: numbers are truncated, booleans give 1 or 0; null if absent or not a number. */
    public Integer getInteger(String column) {
        Object value = values.get(column);
        if (value instanceof Number) {
            // intValue truncates, so 3.9 gives 3, and a Long beyond the int range wraps.
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                // " 42 " gives 42 after trim, while "4.5" or "abc" gives null.
                return Integer.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** The column as a flag: SQLite keeps booleans as 1 or 0; null if absent. */
    public Boolean getBoolean(String column) {
        Object value = values.get(column);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any nonzero int counts as true: 2 gives true, but 0.5 gives false because intValue
            // truncates it to 0.
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            // Only "1" or "true" in any case give true; every other string, such as "yes", gives
            // false rather than null.
            return "1".equals(value) || "true".equalsIgnoreCase((String) value);
        }
        return null;
    }

    public String getString(String column) {
        Object value = values.get(column);
        // Numbers use their own toString, so an integer column read back gives "5" and a real
        // column gives "5.0".
        return value == null ? null : String.valueOf(value);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Set<String> getColumnNames() {
        // This is the map's live key view, so it reflects columns put later.
        return values.keySet();
    }

    ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                // A null becomes an explicit SQL NULL, so the column is still named in the insert.
                contentValues.putNull(entry.getKey());
            } else if (value instanceof Boolean) {
                // Booleans go as 1 or 0, matching how Database binds them for selects and writes.
                contentValues.put(entry.getKey(), (Boolean) value ? 1 : 0);
            } else if (value instanceof Long || value instanceof Integer) {
                // Integer and Long are stored as integers; any other Number, such as Float or
                // Double, falls to the next branch and is stored as a real.
                contentValues.put(entry.getKey(), ((Number) value).longValue());
            } else if (value instanceof Number) {
                contentValues.put(entry.getKey(), ((Number) value).doubleValue());
            } else if (value instanceof byte[]) {
                contentValues.put(entry.getKey(), (byte[]) value);
            } else {
                // Any other object is stored as its toString text.
                contentValues.put(entry.getKey(), String.valueOf(value));
            }
        }
        return contentValues;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
