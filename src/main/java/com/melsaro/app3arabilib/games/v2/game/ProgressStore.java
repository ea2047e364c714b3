package com.melsaro.app3arabilib.games.v2.game;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.FileStorage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.callbacks.SimpleCallback;
import app.model.RecordManager;
import app.model.Session;

/**
 * Moves the progress the first generation of the game saved (prog.dat, JSON of level states by
 * level order) into progress records, on the first start that finds it.
 */
public abstract class ProgressStore {

    private static final String LEGACY_PROGRESS_FILE = "prog.dat";

    /** Called after the old progress has been moved and its file removed. */
    protected abstract void onClear();

    /** The values of a level's progress record from its saved state; null for a locked level. */
    protected abstract Session parseLevelState(Map<String, Object> data);

    protected abstract A3GameLevelProgressEntity createEntity(Session data);

    /**
     * Stores a record for every unlocked level of the old progress, keeping the progress a level
     * already has, then removes the old file. The callback hears of success, or of the first
     * failure, after which the file stays for the next start.
     */
    @SuppressWarnings("unchecked")
    public void migrate(SimpleCallback callback) {
        try {
            String json = FileStorage.read(LEGACY_PROGRESS_FILE, true);
            // With no old file there is nothing to move, and the callback hears success.
            if (json != null) {
                // Gson reads numbers here as Double, so 3 arrives as 3.0 in the values
                // parseLevelState gets.
                Map<String, Object> saved = new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
                // A JSON null, or a file without "Levels", moves nothing, but the file is still
                // removed.
                Map<String, Object> levels = saved == null ? null : (Map<String, Object>) saved.get("Levels");
                if (levels != null) {
                    for (Map.Entry<String, Object> level : levels.entrySet()) {
                        // A level state that is not a JSON object fails the cast and stops the
                        // move, leaving the file in place.
                        migrateLevel(level.getKey(), (Map<String, Object>) level.getValue());
                    }
                }
                // Removed only after every level is stored. A run that stops partway is repeated
                // next start, and the levels already stored are then skipped.
                File file = new File(AppCore.getContext().getFilesDir(), LEGACY_PROGRESS_FILE);
                if (!file.delete()) {
                    throw new IOException("cannot remove " + file);
                }
                onClear();
            }
        } catch (FileStorage.FileStorageException | IOException | JsonParseException | ClassCastException e) {
            callback.onError(e);
            return;
        }
        callback.onSuccess();
    }

    private void migrateLevel(String key, Map<String, Object> state) throws IOException {
        // Copied, so adding the order leaves the parsed map as it was.
        Map<String, Object> data = new HashMap<String, Object>(state);
        // The old game keyed each level's state by the level's order.
        if (!data.containsKey("order")) {
            data.put("order", key);
        }
        Session values = parseLevelState(data);
        if (values == null) {
            return;
        }
        A3GameLevelProgressEntity progress = createEntity(values);
        // A record with the new record's id is kept unchanged, so moving twice adds nothing.
        if (RecordManager.getInstance().findById(progress.getClass(), progress.getId()) != null) {
            return;
        }
        progress.setInitialValuesFixed(true);
        // A failed store stops the move before the file is removed.
        if (!progress.save()) {
            throw new IOException("cannot store the progress of level " + key);
        }
    }
}
