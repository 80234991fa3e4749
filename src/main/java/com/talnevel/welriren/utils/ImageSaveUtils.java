/*
 * Bridges pictures and the forms that uploads and the gallery need. bitmapToBytes and encodeBase64
 * pass straight to utilslib helpers. encodeImage reads a whole file into memory and Base64-encodes
 * it. saveBitmap writes a JPEG into the app's external pictures folder and broadcasts a media scan
 * for it. No state is kept; each call stands alone.
 */
package com.talnevel.welriren.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.talnevel.utilslib.common.Base64Util;
import com.talnevel.utilslib.common.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Turns pictures into the bytes and Base64 text the upload requests carry, and saves pictures for
 * the user to find in the gallery.
 */
public final class ImageSaveUtils {

    private ImageSaveUtils() {
    }

    /**
     * JPEG bytes of the bitmap at full quality; null for a null bitmap.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        return BitmapUtils.toBytes(bitmap, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Base64 text without line breaks; "" for null or empty bytes.
     */
    public static String encodeBase64(byte[] bytes) {
        return Base64Util.encodeBase64(bytes);
    }

    /**
     * Base64 text of the file at path; null when the file can't be read.
     */
    public static String encodeImage(String path) {
        File file = new File(path);
        // The buffer is sized from the file's length up front. A missing file reports length 0
        // here, and the FileInputStream then throws FileNotFoundException, an IOException, so the
        // method returns null.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked, so the loop runs until the buffer is full. A
            // -1 stops it early, and the rest of the buffer stays zero.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            return null;
        }
        return encodeBase64(bytes);
    }

    /**
     * Saves the bitmap as a JPEG under the pictures folder and tells the media scanner about it.
     * The name gets ".jpg" when it has no extension.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String name) {
        // getExternalFilesDir gives null when external storage is not available; nothing is
        // written then.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || bitmap == null) {
            return false;
        }
        // Any dot counts as an extension: "receipt" becomes "receipt.jpg", while "a.b" is kept as
        // given.
        File file = new File(dir, name.contains(".") ? name : name + ".jpg");
        if (!BitmapUtils.saveToPath(bitmap, file.getPath(), Bitmap.CompressFormat.JPEG)) {
            return false;
        }
        // Sent only after a successful write, so the scan always names an existing file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }
}
