package com.melsaro.app3arabilib.core;

import android.content.Context;

import java.io.File;

/**
 * Tells whether the app's own storage (its files directory) can be used.
 */
public class StorageState {

    private static final StorageState instance = new StorageState();

    private StorageState() {
    }

    public static StorageState getInstance() {
        return instance;
    }

    /**
     * @return true when the app is running and its files directory exists (or can be made) and is
     * writable
     */
    public boolean isAvailable() {
        Context context = AppCore.getContext();
        if (context == null) {
            return false;
        }
        File dir = context.getFilesDir();
        // mkdirs runs only when the folder is missing. A folder that exists but cannot be written
        // still counts as unavailable.
        return dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }
}
