package com.lorvinor.customer.utils;

import java.io.File;

/**
 * File helpers for the app's local files.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes the file at the given path; a null or empty path, or no file there, deletes nothing.
     *
     * @return true when a file was deleted
     */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
