package com.talnevel.utilslib.common;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 描    述：Bitmap工具
 */

public final class BitmapUtils {

    /**
     * Converts {@link Bitmap} to byte array with designated {@link Bitmap.CompressFormat} and compress quality.
     *
     * @param bitmap        where bytes are gotten from.
     * @param compressFormat Target compress format.
     * @return Bytes from bitmap
     */
    public static byte[] toBytes(Bitmap bitmap, Bitmap.CompressFormat compressFormat) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Quality 100. PNG ignores the quality value. Returns null only for a null bitmap.
        bitmap.compress(compressFormat, 100, os);
        return os.toByteArray();
    }

    /**
     * Scales {@link Bitmap}.
     *
     * @param src       to be scaled.
     * @param newWidth  The new width of the bitmap.
     * @param newHeight The new height of the bitmap.
     * @return scaled Bitmap
     */
    public static Bitmap scale(Bitmap src, int newWidth, int newHeight) {
        return scale(src, newWidth, newHeight, false);
    }

    /**
     * Returns null for a null or zero-sized source.
     */
    public static Bitmap scale(Bitmap src, int newWidth, int newHeight, boolean recycle) {
        if (isEmpty(src)) return null;
        Bitmap ret = Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
        // createScaledBitmap may return src itself, so recycling only a different object keeps the
        // result usable.
        if (recycle && !src.isRecycled() && ret != src) src.recycle();
        return ret;
    }



    /**
     * Save the {@link Bitmap} to the {@code filePath} with the {@code format}
     *
     * @param src        The source of bitmap.
     * @param filePath   The target's file path.
     * @param format     The format of the bitmap.
     * @return {@code true}: success<br>{@code false}: fail
     */
    public static boolean saveToPath(final Bitmap src,
                                        final String filePath,
                                        final Bitmap.CompressFormat format) {
        // A blank path becomes a null file and gives false. The source is never recycled here.
        return saveToFile(src, toFile(filePath), format, false);
    }

    /**
     * Save the {@link Bitmap} to the {@code file} with the {@code format}
     *
     * @param src        The source of bitmap.
     * @param file       The target's file.
     * @param format     The format of the bitmap.
     * @param recycle    True to recycle the source of bitmap, false otherwise.
     * @return {@code true}: success<br>{@code false}: fail
     */
    public static boolean saveToFile(final Bitmap src,
                                        final File file,
                                        final Bitmap.CompressFormat format,
                                        final boolean recycle) {
        // Returns false for an empty bitmap or a file that cannot be recreated.
        if (isEmpty(src)) return false;
        if (!prepareFile(file)) return false;
        OutputStream os = null;
        boolean ret = false;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            ret = src.compress(format, 100, os);
            // Recycle only after compress returned without an exception.
            if (recycle && !src.isRecycled()) src.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // ret reflects only the compress result.
        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    // file
    ///////////////////////////////////////////////////////////////////////////

    private static boolean isEmpty(final Bitmap src) {
        // A zero width or height counts as empty.
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }

    private static File toFile(String filePath) {
        return isBlank(filePath) ? null : new File(filePath);
    }

    private static boolean prepareFile(File file) {
        if (file == null) return false;
        // An existing file must be deletable, its parent must exist or be creatable, then a fresh
        // file is created.
        if (file.exists() && !file.delete()) return false;
        if (!ensureDirectory(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean ensureDirectory(File dir) {
        // Fails for a null parent (a bare file name) or an existing non-directory.
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    private static boolean isBlank(String s) {
        // Null or whitespace-only strings count as blank.
        if (s == null) {
            return true;
        }
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
