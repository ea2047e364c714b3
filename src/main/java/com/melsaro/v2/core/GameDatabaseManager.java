/*
 * Maps the two game database files, gameWorld.db and playerProgress.db, to DatabaseEntry objects
 * keyed by file name. It resolves table paths through AppResourceManager and builds queries with
 * the configured query builder. The static maps are filled once by the eager singleton's
 * constructor.
 */
package com.melsaro.v2.core;

import com.melsaro.app3arabilib.core.AppCore;
import app.database.sql.QueryParam;
import app.database.sql.DatabaseEntry;
import app.database.sql.DatabaseManager;
import app.model.Model;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public class GameDatabaseManager extends DatabaseManager {

    /**
     * Declared above instance, so both maps exist before the constructor fills them during class
     * initialization.
     */
    private static final Map<String, DatabaseEntry> databases = new TreeMap<>();

    private static final Map<String, Boolean> copiedFlags = new TreeMap<>();

    private static GameDatabaseManager instance = new GameDatabaseManager();

    private GameDatabaseManager() {

        // Flags must be added before the entries, because createDatabaseEntry calls
        // getDatabaseKey, which unboxes the flag for the name.
        copiedFlags.put("gameWorld.db", false);
        copiedFlags.put("playerProgress.db", false);

        databases.put("gameWorld.db", createDatabaseEntry("gameWorld.db"));
        databases.put("playerProgress.db", createDatabaseEntry("playerProgress.db"));

    }

    private static DatabaseEntry createDatabaseEntry(String name) {
        // Each entry takes its key when it is created, so it keeps the key from whatever flag
        // state held at that moment.
        return new DatabaseEntry(getDatabaseKey(name), 0x0028);
    }

    public static String getDatabaseKey(String name) {

        // An unknown name makes get return null, and unboxing that into boolean throws
        // NullPointerException.
        boolean isCopied = copiedFlags.get(name);
        if (isCopied) {
            return String.format("<DB_KEY_PART_1>%s<DB_KEY_PART_3>%s<DB_KEY_PART_5>%s<DB_KEY_PART_7>", "<DB_KEY_PART_2>", "<DB_KEY_PART_4>", "<DB_KEY_PART_6>");
        }

        return null;

    }

    public static GameDatabaseManager sharedInstance() {
        return instance;
    }

    @Override
    public DatabaseEntry findDatabase(String name) {
        // Only the last path segment is matched, so "/any/dir/gameWorld.db" finds the gameWorld.db
        // entry. Other names return null.
        return databases.get(new File(name).getName());
    }

    @Override
    protected String getDatabasePath(String tableName, Model... args) {
        // Table paths are resolved entirely by AppResourceManager.
        return AppResourceManager.getInstance().getDbPath(tableName, args);
    }

    @Override
    public String executeQuery(String query, QueryParam... params) {
        return AppCore.getConfig().getQueryBuilder().buildQuery(query, params);
    }

}
