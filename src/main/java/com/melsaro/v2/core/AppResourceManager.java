/*
 * Copies the two bundled databases from the app's assets into storage and tells the base resource
 * manager which database file holds each entity. Static game data (puzzles, stages, levels) goes
 * in the game world database, and the player's stage and level progress goes in a separate one.
 * copyDatabases copies the world database first and then the progress database, stopping at the
 * first failure. It persists a failure flag for each copy, so the next run forces a fresh copy.
 */
package com.melsaro.v2.core;

import app.core.prefs.PersistedBoolean;
import com.melsaro.app3arabilib.games.v2.game.BaseResourceManager;
import app.model.Model;
import com.melsaro.app3arabilib.core.FileStorage;
import com.melsaro.app3arabilib.core.StorageState;
import app.util.Logger;
import app.callbacks.SimpleCallback;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.finddiffv1.R;
import com.melsaro.v2.model.entities.GameLevel;
import com.melsaro.v2.model.entities.GameLevelProgress;
import com.melsaro.v2.model.entities.GameLevelPuzzle;
import com.melsaro.v2.model.entities.GameStage;
import com.melsaro.v2.model.entities.GameStageProgress;
import com.melsaro.v2.model.entities.Puzzle;

public class AppResourceManager extends BaseResourceManager {
    private static AppResourceManager instance = new AppResourceManager();

    /**
     * This flag is persisted across launches. It is set when the world copy fails and cleared when
     * a copy succeeds, so the copy after a failure is forced.
     */
    protected PersistedBoolean gameWorldCopyFailed = new PersistedBoolean("AppResourceManager_PREFS_GAME_WORLD_COPY_FAILED", false);

    protected PersistedBoolean progressCopyFailed = new PersistedBoolean("AppResourceManager_PREFS_PROGRESS_COPY_FAILED", false);

    private AppResourceManager() {
    }

    public static AppResourceManager getInstance() {
        return instance;
    }

    @Override
    public String getDbPath(String entityName, Model... args) {
        if (Puzzle.class.getSimpleName().equals(entityName)        ||
                GameLevelPuzzle.class.getSimpleName().equals(entityName) ||
                GameStage.class.getSimpleName().equals(entityName)       ||
                GameLevel.class.getSimpleName().equals(entityName)) {
            return getGameWorldDbPath();
        } else if (GameStageProgress.class.getSimpleName().equals(entityName) ||
                GameLevelProgress.class.getSimpleName().equals(entityName)) {
            return getPlayerProgressDbPath();
        } else {
            return null;
        }
    }

    public void copyDatabases(SimpleCallback callback) {
        initialize();
        if (!StorageState.getInstance().isAvailable()) {
            if (callback != null) {
                callback.onError(new Exception(AppCore.getContext().getResources()
                        .getString(R.string.a3_initialization_copy_resource_failed)));
            }
            return;
        }
        // A changed app version forces only the world database to be replaced. The progress
        // database is replaced only after its own earlier failure, so an update keeps the player's
        // progress.
        boolean forceReplace = AppCore.getApplication().isVersionChanged();
        // copy game world db
        String dbDir = getGameWorldDbPath();
        if (dbDir == null) {
            gameWorldCopyFailed.set(true);
            gameWorldCopyFailed.save();
            Logger.error("gameWorldDbPath is null");
            if (callback != null) {
                callback.onError(new Exception(AppCore.getContext().getResources()
                        .getString(R.string.a3_initialization_copy_resource_failed)));
            }
            return;
        }
        // The third argument is true when the version changed or the last world copy failed. On
        // failure the flag is saved and the method returns, so the progress database is not copied
        // in this call.
        if (!FileStorage.copyAsset(getGameWorldDbFileName(), dbDir, forceReplace || gameWorldCopyFailed.get())) {
            gameWorldCopyFailed.set(true);
            gameWorldCopyFailed.save();
            Logger.error("Copy game world db failed");
            if (callback != null) {
                callback.onError(new Exception(AppCore.getContext().getResources()
                        .getString(R.string.a3_initialization_copy_resource_failed)));
            }
            return;
        } else {
            gameWorldCopyFailed.set(false);
            gameWorldCopyFailed.save();
        }
        // copy player progress db
        dbDir = getPlayerProgressDbPath();
        if (dbDir == null) {
            progressCopyFailed.set(true);
            progressCopyFailed.save();
            Logger.error("playerProgressDbPath is null");
            if (callback != null) {
                callback.onError(new Exception(AppCore.getContext().getResources()
                        .getString(R.string.a3_initialization_copy_resource_failed)));
            }
            return;
        }
        if (!FileStorage.copyAsset(getPlayerProgressDbFileName(), dbDir, progressCopyFailed.get())) {
            progressCopyFailed.set(true);
            progressCopyFailed.save();
            Logger.error("Copy player progress db failed");
            if (callback != null) {
                callback.onError(new Exception(AppCore.getContext().getResources()
                        .getString(R.string.a3_initialization_copy_resource_failed)));
            }
            return;
        } else {
            progressCopyFailed.set(false);
            progressCopyFailed.save();
        }

        if (callback != null) {
            callback.onSuccess();
        }
    }

    private String getGameWorldDbFileName() {
        return "databases/gameWorld.db";
    }

    private String getPlayerProgressDbFileName() {
        return "databases/playerProgress.db";
    }

    /**
     * Gives the full file path under the root; with a root of /r/ it is
     * /r/gameData/databases/gameWorld.db. getRootPath must end with a separator for the path to be
     * well formed.
     */
    private  String getGameWorldDbPath() {
        return getRootPath() + "gameData/" + getGameWorldDbFileName();
    }

    private String getPlayerProgressDbPath() {
        return getRootPath() + "gameData/" + getPlayerProgressDbFileName();
    }
}
