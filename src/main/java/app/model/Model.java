package app.model;

import app.database.sql.Row;
import app.util.Clock;

import com.melsaro.app3arabilib.core.AppCore;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A record of one table (named after the model's class): its field values, which of them changed
 * since the last write, and whether it is stored yet. RecordManager reads and writes it.
 */
public abstract class Model {

    /** The stored types of the fields. */
    public enum FieldType {
        INTEGER, DATE, BOOLEAN, STRING
    }

    private static final String ID = "id";
    private static final String CREATED_DATE = "createdDate";
    private static final String MODIFIED_DATE = "modifiedDate";

    /**
     * Holds every value given, including columns that are not fields of the table; only getDataRow
     * and resetDirtyFields filter by getFieldTypes.
     */
    private Row dataRow = new Row();
    /**
     * Names of the fields changed since the last write, in the order they first changed.
     */
    private final Set<String> dirtyFields = new LinkedHashSet<>();
    private boolean databaseRowBound;

    public Model() {
    }

    /** A new record with the given values, stored on its first save. */
    public Model(Session session) {
        // The given values start out clean: no field is dirty until a setter changes one.
        setDataRow(session.toRow());
    }

    /**
     * The stored record with the session's id, updated in place with its values, or a new record
     * with them when there is none.
     */
    public static <T extends Model> T from(Class<T> type, Session session) {
        return RecordManager.getInstance().fromRow(type, session.toRow());
    }

    /** The fields of the model's table, by name. */
    protected abstract Map<String, FieldType> getFieldTypes();

    /** Keeps a related record that was read with this one; a model without relations keeps none. */
    protected void setCachedMember(String name, Model member) {
    }

    /** Drops the related records it keeps, so they are looked up again. */
    public void clearInternalCache() {
    }

    public boolean save() {
        return RecordManager.getInstance().save(this);
    }

    public int getId() {
        // A record without an id reads as 0; hasId tells that apart from a real id.
        Integer id = dataRow.getInteger(ID);
        return id == null ? 0 : id;
    }

    boolean hasId() {
        return dataRow.getInteger(ID) != null;
    }

    void setId(int id) {
        dataRow.put(ID, id);
    }

    public Integer getIntegerField(String name, Integer defaultValue) {
        Integer value = dataRow.getInteger(name);
        return value == null ? defaultValue : value;
    }

    public void setIntegerField(String name, int value) {
        setField(name, value);
    }

    public boolean getBooleanField(String name, boolean defaultValue) {
        Boolean value = dataRow.getBoolean(name);
        return value == null ? defaultValue : value;
    }

    public void setBooleanField(String name, boolean value) {
        setField(name, value);
    }

    public String getStringField(String name, String defaultValue) {
        String value = dataRow.getString(name);
        return value == null ? defaultValue : value;
    }

    public void setStringField(String name, String value) {
        setField(name, value);
    }

    private void setField(String name, Object value) {
        // An equal value leaves the field clean, so setting it again does not cause a write.
        if (!isSame(dataRow.get(name), value)) {
            dataRow.put(name, value);
            dirtyFields.add(name);
        }
    }

    /** SQLite reads whole numbers back as longs and flags as 1 or 0, so those compare by value. */
    private static boolean isSame(Object old, Object value) {
        if (old == null || value == null) {
            return old == value;
        }
        // E.g. an Integer 5 matches a Long 5, and true matches 1.
        if ((old instanceof Number || old instanceof Boolean) && (value instanceof Number || value instanceof Boolean)) {
            return toDouble(old) == toDouble(value);
        }
        return old.equals(value);
    }

    private static double toDouble(Object value) {
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).doubleValue();
    }

    void setDataRow(Row row) {
        // Replaces the whole row and counts it as written, so no field is dirty afterwards.
        dataRow = new Row(row);
        dirtyFields.clear();
    }

    /** Takes the row's values; those that differ are written on the next save. */
    void updateDataRow(Row row) {
        for (String column : row.getColumnNames()) {
            setField(column, row.get(column));
        }
    }

    /** The values of the table's fields. */
    Row getDataRow() {
        // Only columns named in getFieldTypes, so other values never reach the table.
        Row row = new Row();
        for (String column : dataRow.getColumnNames()) {
            if (getFieldTypes().containsKey(column)) {
                row.put(column, dataRow.get(column));
            }
        }
        return row;
    }

    void setDatabaseRowBound(boolean bound) {
        databaseRowBound = bound;
    }

    boolean isDatabaseRowBound() {
        return databaseRowBound;
    }

    boolean isCacheEnabled() {
        return AppCore.getConfig().getCachePolicy().isCacheEnabled(getClass());
    }

    boolean isDirty() {
        return !dirtyFields.isEmpty();
    }

    /** Stamps the write time, and the creation time of a record that has none. */
    void updateDates() {
        long now = Clock.now();
        // The creation date is set only while empty, so later saves keep it; both dates go through
        // setField and so are written.
        if (getFieldTypes().containsKey(CREATED_DATE) && dataRow.get(CREATED_DATE) == null) {
            setField(CREATED_DATE, now);
        }
        if (getFieldTypes().containsKey(MODIFIED_DATE)) {
            setField(MODIFIED_DATE, now);
        }
    }

    /** The changed values of the table's fields, now counted as written. */
    Row resetDirtyFields() {
        Row row = new Row();
        // Dirty names that are not table fields are left out here and still cleared below.
        for (String column : dirtyFields) {
            if (getFieldTypes().containsKey(column)) {
                row.put(column, dataRow.get(column));
            }
        }
        dirtyFields.clear();
        return row;
    }

    void markFieldsDirty(Collection<String> columns) {
        dirtyFields.addAll(columns);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + dataRow;
    }
}
