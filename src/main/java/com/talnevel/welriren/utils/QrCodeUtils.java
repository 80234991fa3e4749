/*
 * Renders QR codes with zxing. createQrCode encodes the content into a BitMatrix of the requested
 * size and copies it pixel by pixel into an ARGB bitmap. addLogo draws the code and a scaled logo
 * over its centre into a new bitmap. A null from createQrCode passes through addLogo unchanged, so
 * a failed encode still ends as null. Neither method changes the bitmaps it is given.
 */
package com.talnevel.welriren.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws QR codes (zxing) as bitmaps: the receipt code and the share pictures.
 */
public final class QrCodeUtils {

    private QrCodeUtils() {
    }

    /**
     * A black-on-white code of the given size, with a one-module margin; null for empty content or
     * content too long for a code.
     */
    public static Bitmap createQrCode(String content, int width, int height) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets the content carry Chinese or other non-Latin text; without the hint zxing
        // uses its default encoding.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // High correction keeps the code readable under the logo addLogo lays on its middle.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // The margin is counted in modules, so the quiet zone is one module wide on each side
        // instead of zxing's wider default.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // QRCodeWriter scales the code to at least width by height, and the loop below reads
            // only that requested area.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            return null;
        }
        // Row y starts at y * width: with width 300, the pixel at x 5, y 2 sits at index 605.
        // setPixels then copies all rows at once with the same stride.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * The code with the logo centred on it at a fifth of its width; the code alone when either is
     * missing.
     */
    public static Bitmap addLogo(Bitmap qrCode, Bitmap logo) {
        if (qrCode == null || logo == null || logo.getWidth() == 0 || logo.getHeight() == 0) {
            return qrCode;
        }
        int width = qrCode.getWidth();
        int height = qrCode.getHeight();
        // The scale makes the logo a fifth of the code's width: a 500-pixel code and a 200-pixel
        // logo give 500 / 5 / 200 = 0.5, so the logo is drawn 100 pixels wide. The same factor
        // applies to the height, so the logo keeps its proportions.
        float scale = width / 5f / logo.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(qrCode, 0, 0, null);
        // Scaling around the centre and then drawing the logo at its unscaled centred position
        // keeps the logo's centre on the code's centre at the reduced size.
        canvas.scale(scale, scale, width / 2f, height / 2f);
        canvas.drawBitmap(logo, (width - logo.getWidth()) / 2f, (height - logo.getHeight()) / 2f, null);
        return bitmap;
    }
}
