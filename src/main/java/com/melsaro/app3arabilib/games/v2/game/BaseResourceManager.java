package com.melsaro.app3arabilib.games.v2.game;

import com.melsaro.app3arabilib.core.AppCore;

import java.io.File;

import app.model.Model;

/**
 * Knows where the game's data files live: under the app's files folder, one database file for
 * each model.
 */
public abstract class BaseResourceManager {

    private String rootPath;

    /** The database file that holds the model's table; null for an unknown model. */
    public abstract String getDbPath(String entityName, Model... args);

    /** Finds the root folder and makes sure it exists. */
    public void initialize() {
        File root = AppCore.getContext().getFilesDir();
        root.mkdirs();
        // Ends with a separator so callers can append a file name directly.
        rootPath = root.getAbsolutePath() + File.separator;
    }

    /** The folder the data files are under, ending with a separator. */
    public String getRootPath() {
        // Set up on first use when initialize was not called.
        if (rootPath == null) {
            initialize();
        }
        return rootPath;
    }
}
