package app.database.sql;

import android.database.sqlite.SQLiteDatabase;

/**
 * A database that attaches other databases under an alias, so one query can read the tables of
 * several files. It shares the connection of the database it edits.
 */
public class DatabaseEditor extends Database {

    private final Database origin;

    /**
     * The editor's own path matches the origin's, so the two are equal as databases.
     */
    DatabaseEditor(Database origin) {
        super(origin.getPath());
        this.origin = origin;
    }

    @Override
    protected SQLiteDatabase getHandle() {
        // Attachments live on the connection, so they apply to the origin database too.
        return origin.getHandle();
    }

    public void attach(String path, String alias) {
        // The path is bound as a value. An alias cannot be bound, so it goes into the text quoted
        // as an identifier.
        getHandle().execSQL("ATTACH DATABASE ? AS " + quote(alias), new Object[]{path});
    }

    public void detach(String alias) {
        getHandle().execSQL("DETACH DATABASE " + quote(alias));
    }

    private static String quote(String identifier) {
        // For example, a"b becomes "a""b".
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
