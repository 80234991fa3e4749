/*
 * Static helpers over java.io.File for the app's files folder: existence checks and a recursive
 * delete that removes children before their parent.
 */
package com.talnevel.utilslib.common;

import android.content.Context;

import java.io.File;

/**
 * Paths in the app's own storage and the checks and deletes made on them.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** The app's internal files folder. */
    public static String getInternalDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes the folder with everything in it; true when it is gone (or never was).
     */
    public static boolean deleteDir(String path) {
        return path == null || deleteRecursively(new File(path));
    }

    /**
     * Children go first because File.delete fails on a non-empty folder; a child's failure is not
     * reported, but it leaves the parent non-empty, so the final check returns false.
     */
    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
