package com.melsaro.app3arabilib.core;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's data storage: its shipped assets and the files it writes, read as they are. Reached
 * through {@code AppCore.getStorage()}.
 */
public class AssetStorage {

    private static final AssetStorage instance = new AssetStorage();

    private AssetStorage() {
    }

    public static AssetStorage getInstance() {
        return instance;
    }

    /**
     * Reads a data file: the app's own file of that name when it has written one, else the asset
     * of that name it ships with.
     */
    public String load(String name) throws AssetStorageException,
            FileStorage.FileStorageException, FileStorage.FileStorageIoException {
        // Checked first so that unavailable storage fails with this class's exception rather than
        // one from FileStorage.
        checkAvailable();
        // Passing true makes a missing own file give null and fall back to the shipped asset; an
        // own file, even an empty one, takes precedence.
        String text = FileStorage.read(name, true);
        return text != null ? text : read(name);
    }

    /**
     * Reads the text of a shipped asset.
     */
    public String read(String assetName) throws AssetStorageException {
        Context context = AppCore.getContext();
        // Without a context there are no assets to open, so this is an error rather than a null
        // result.
        if (context == null || assetName == null) {
            throw new AssetStorageException("no asset to read: " + assetName);
        }
        // try-with-resources closes the asset stream even when reading fails.
        try (InputStream in = context.getAssets().open(assetName)) {
            return FileStorage.readText(in);
        } catch (IOException e) {
            throw new AssetStorageException("cannot read asset " + assetName + ": " + e.getMessage());
        }
    }

    /**
     * Reads one of the app's files, see {@link FileStorage#read(String, boolean)}; an error when
     * the storage cannot be used.
     */
    public String readFile(String name, boolean optional) throws AssetStorageException,
            FileStorage.FileStorageException, FileStorage.FileStorageIoException {
        checkAvailable();
        return FileStorage.read(name, optional);
    }

    /**
     * Writes one of the app's files, see {@link FileStorage#write(String, String)}; an error when
     * the storage cannot be used.
     */
    public void write(String content, String name) throws AssetStorageException,
            FileStorage.FileStorageIoException {
        checkAvailable();
        FileStorage.write(content, name);
    }

    /**
     * The stored data is shipped plain, so its text is returned as it is.
     */
    public String decode(String text) throws AssetStorageException {
        return text;
    }

    /**
     * Shared by load, readFile and write; read() of shipped assets does not go through it.
     */
    private void checkAvailable() throws AssetStorageException {
        if (!StorageState.getInstance().isAvailable()) {
            throw new AssetStorageException("the app's storage is not available");
        }
    }

    public static class AssetStorageException extends Exception {

        public AssetStorageException(String message) {
            super(message);
        }
    }
}
