package app.database.sql;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.model.Model;

/**
 * Finds the database that holds each model's table. The app's manager registers itself when it is
 * made and says where each table's file is and which files it knows.
 */
public abstract class DatabaseManager {

    /**
     * Holds the manager made last, and null until one is made.
     */
    private static DatabaseManager instance;

    private final Map<String, Database> databases = new HashMap<>();

    protected DatabaseManager() {
        instance = this;
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    /** The entry of a known database file, by its path or name; null for an unknown file. */
    public abstract DatabaseEntry findDatabase(String name);

    /** The file that holds the table; null if there is none. */
    protected abstract String getDatabasePath(String tableName, Model... args);

    public Database getDatabase(Class<? extends Model> type, Model... args) {
        // The table name is the model class's simple name.
        return getDatabaseForTable(type.getSimpleName(), args);
    }

    /** The database holding the table; null when its file is unknown or not in place yet. */
    public synchronized Database getDatabaseForTable(String tableName, Model... args) {
        String path = getDatabasePath(tableName, args);
        // A null result is not remembered, so a later call finds the database once its file is in
        // place.
        if (path == null || findDatabase(path) == null || !new File(path).isFile()) {
            return null;
        }
        // Each path maps to one Database, so every model in the same file shares one connection.
        // The method is synchronized so two threads cannot make two.
        Database database = databases.get(path);
        if (database == null) {
            database = new Database(path);
            databases.put(path, database);
        }
        return database;
    }

    /** The text of the query with the params in its ? marks. */
    public abstract String executeQuery(String query, QueryParam... params);
}
