/*
 * Two file helpers: one reads a whole file into memory, the other deletes a file or a whole
 * directory tree.
 */
package com.megvii.meglive_sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件操作工具类
 */
public final class FileUtils {

    /**
     * Copies the file in 4096-byte chunks into a growing buffer. Returns null for a null file or
     * on any IOException, and an empty array for an empty file.
     */
    public static byte[] readBytes(File file) {
        if (file == null) {
            return null;
        }
        try {
            final FileInputStream fis = new FileInputStream(file);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
            int length;
            final byte[] buffer = new byte[4096];
            while ((length = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            fis.close();
            baos.close();
            return baos.toByteArray();
        } catch (final IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes the children before the directory itself, because a directory can only be removed
     * once it is empty. Results for the children are ignored; the return value only says whether
     * the top file was deleted, and it is false when that file did not exist.
     */
    public static boolean deleteRecursively(final File file) {
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return file.delete();
        }
        final File files[] = file.listFiles();
        for (final File child : files) {
            deleteRecursively(child);
        }
        return file.delete();
    }
}
