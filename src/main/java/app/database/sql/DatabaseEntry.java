package app.database.sql;

/**
 * A database file the app knows. The key and the flags it was shipped with are not kept: the
 * shipped databases are plain SQLite, so neither is needed to open them.
 */
public class DatabaseEntry {

    /**
     * Both arguments are dropped. An entry only marks the file as known.
     */
    public DatabaseEntry(String key, int flags) {
    }
}
