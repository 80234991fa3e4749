/*
 * Encodes Android Bitmaps as PNG bytes and decodes image bytes back into a Bitmap, returning null
 * instead of throwing when there is nothing usable.
 */
package com.newland.me.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.newland.mtypex.serializer.Serializer;

import java.io.ByteArrayOutputStream;

public class BitmapSerializer implements Serializer {
    private static byte[] toPng(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the pixels written are the bitmap's own whatever the quality
            // argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }
        return null;
    }

    public static Bitmap decode(byte[] srcsData, int offset, int len) {
        if (srcsData != null) {
            // BitmapFactory returns null when the bytes are not a decodable image, so callers get
            // null for both missing and unreadable data.
            return BitmapFactory.decodeByteArray(srcsData, offset, len);
        }
        return null;
    }

    @Override
    public Object deserialize(byte[] srcsData, int offset, int len) {
        return decode(srcsData, offset, len);
    }

    @Override
    public byte[] serialize(Object value) {
        if (value instanceof Bitmap) {
            return toPng((Bitmap) value);
        }
        // Any value that is not a Bitmap, null included, yields null rather than an exception.
        return null;
    }
}
