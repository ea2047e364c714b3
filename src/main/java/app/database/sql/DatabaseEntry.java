package app.database.sql;

/**
 * A database file the app knows, with the key and the flags it was shipped with. The shipped
 * databases are plain SQLite, so neither is needed to open them.
 */
public class DatabaseEntry {

    private final String key;
    private final int flags;

    public DatabaseEntry(String key, int flags) {
        this.key = key;
        this.flags = flags;
    }
}
