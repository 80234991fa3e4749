/*
 * Stand-in for the liveness engine's detector (outside code that can't be had): a preview frame
 * (NV21) shows a face when the middle third of its luminance stands out from the edges, and the
 * liveness data of a detection is a digest of the frames it accepted.
 */
package com.megvii.action.fmp.liveness.lib.jni;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class MegLiveDetector {
    /**
     * Least difference of mean grey level between middle and edges.
     */
    private static final int CONTRAST = 5;

    private MegLiveDetector() {
    }

    public static boolean hasFace(byte[] nv21, int width, int height) {
        if (nv21 == null || nv21.length < width * height || width < 3 || height < 3) {
            return false;
        }
        long inner = 0;
        long outer = 0;
        int innerCount = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int value = nv21[y * width + x] & 0xff;
                if (x >= width / 3 && x < width * 2 / 3 && y >= height / 3 && y < height * 2 / 3) {
                    inner += value;
                    innerCount++;
                } else {
                    outer += value;
                }
            }
        }
        int outerCount = width * height - innerCount;
        return Math.abs(inner / innerCount - outer / outerCount) >= CONTRAST;
    }

    /**
     * Hex SHA-256 over the accepted frames.
     */
    public static String delta(List<byte[]> frames) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (byte[] frame : frames) {
                digest.update(frame);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
