package com.melsaro.app3arabilib.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's own files, in its files directory, read and written as plain UTF-8 text; and copies of
 * its shipped assets.
 */
public class FileStorage {

    private FileStorage() {
    }

    /**
     * Reads one of the app's files.
     *
     * @param name     the file's name in the app's files directory
     * @param optional whether the file may be missing: then null is returned instead of an error
     * @return the file's text
     */
    public static String read(String name, boolean optional)
            throws FileStorageException, FileStorageIoException {
        // filesDir() checks availability first and throws when storage cannot be used.
        File file = new File(filesDir(), name);
        // A directory of that name counts as a missing file.
        if (!file.isFile()) {
            if (optional) {
                return null;
            }
            throw new FileStorageException("file not found: " + name);
        }
        try (InputStream in = new FileInputStream(file)) {
            return readText(in);
        } catch (IOException e) {
            throw new FileStorageIoException("cannot read " + name + ": " + e.getMessage());
        }
    }

    /**
     * Writes the text to one of the app's files, replacing it.
     */
    public static void write(String content, String name) throws FileStorageIoException {
        File file;
        try {
            file = new File(filesDir(), name);
        } catch (FileStorageException e) {
            throw new FileStorageIoException(e.getMessage());
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // content must not be null.
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new FileStorageIoException("cannot write " + name + ": " + e.getMessage());
        }
    }

    /**
     * Copies a shipped asset to the given place.
     *
     * @param assetPath the asset's path in the assets
     * @param destPath  the file to write, or a directory to write it into under the asset's name
     * @param replace   whether an existing copy is replaced; if not, an existing copy is kept
     * @return true when the copy is there afterwards
     */
    public static boolean copyAsset(String assetPath, String destPath, boolean replace) {
        Context context = AppCore.getContext();
        if (context == null || assetPath == null || destPath == null) {
            return false;
        }
        File dest = new File(destPath);
        // Only an existing directory is joined with the asset's file name; a path that does not
        // exist is taken as the file itself.
        if (dest.isDirectory()) {
            dest = new File(dest, new File(assetPath).getName());
        }
        // With replace false, an existing file counts as success without its contents being
        // compared.
        if (dest.isFile() && !replace) {
            return true;
        }
        File parent = dest.getParentFile();
        // Missing parent directories are created first.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            // The partial file is removed so that a later call with replace false does not accept
            // it as a copy.
            dest.delete();
            return false;
        }
    }

    /** Reads a stream to its end as UTF-8 text. */
    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        // Decoded once at the end, so a multibyte character split across two buffer reads stays
        // intact.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static File filesDir() throws FileStorageException {
        if (!StorageState.getInstance().isAvailable()) {
            throw new FileStorageException("the app's storage is not available");
        }
        return AppCore.getContext().getFilesDir();
    }

    /** A file that is not there, or storage that cannot be used. */
    public static class FileStorageException extends Exception {

        public FileStorageException(String message) {
            super(message);
        }
    }

    /** A read or write that failed. */
    public static class FileStorageIoException extends IOException {

        public FileStorageIoException(String message) {
            super(message);
        }
    }
}
