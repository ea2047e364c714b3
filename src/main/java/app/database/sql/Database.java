package app.database.sql;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.util.Logger;

/**
 * One SQLite database file, opened on first use.
 */
public class Database {

    /**
     * The path alone decides equality and hash code.
     */
    private final String path;
    private SQLiteDatabase handle;

    public Database(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return new File(path).getName();
    }

    protected synchronized SQLiteDatabase getHandle() {
        // Reopens the file if the connection was closed. OPEN_READWRITE does not create a missing
        // file.
        if (handle == null || !handle.isOpen()) {
            handle = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        }
        return handle;
    }

    /** The same database, able to attach others. */
    public DatabaseEditor editor() {
        return new DatabaseEditor(this);
    }

    /** Runs a select; null when the database refuses it. */
    public Cursor select(Query query) {
        try {
            // The caller owns the returned cursor and must close it.
            return new Cursor(getHandle().rawQuery(query.getSql(), toStrings(query.getArgs())));
        } catch (SQLException e) {
            Logger.error("Database.select: %s failed: %s", query, e.getMessage());
            // A refused select gives null rather than an exception, so callers must check for it.
            return null;
        }
    }

    /** Inserts the row and returns the id SQLite gave it. */
    public int insert(String table, Row row) throws DatabaseErrors.WriteException {
        try {
            // SQLite row ids are longs. The cast keeps the low 32 bits, so ids up to 2147483647
            // come back unchanged.
            return (int) getHandle().insertOrThrow(table, null, row.toContentValues());
        } catch (SQLException e) {
            throw new DatabaseErrors.WriteException("insert into " + table + " failed", e);
        }
    }

    public void update(Query query) throws DatabaseErrors.WriteException {
        execute(query);
    }

    public void delete(Query query) throws DatabaseErrors.WriteException {
        execute(query);
    }

    private void execute(Query query) throws DatabaseErrors.WriteException {
        try {
            Object[] args = query.getArgs();
            // getArgs builds a new array on every call, so turning booleans into 1 or 0 here
            // leaves the query itself untouched.
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof Boolean) {
                    args[i] = (Boolean) args[i] ? 1 : 0;
                }
            }
            getHandle().execSQL(query.getSql(), args);
        } catch (SQLException e) {
            throw new DatabaseErrors.WriteException(query.toString(), e);
        }
    }

    /**
     * A select binds its values as text; SQLite compares them with the column's own type, so a
     * boolean is given as 1 or 0.
     */
    private static String[] toStrings(Object[] args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // For example, true becomes "1" and 42 becomes "42".
            strings[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return strings;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Database && path.equals(((Database) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
