/*
 * Stand-in for the face engine's native library (outside code that can't be had): finds a face
 * box in the grey frames it is given, from how the middle of the frame stands out against its
 * edges, and names a capture by a digest of its pixels. Only the members the app calls.
 */
package com.facefr.so;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class InvokeSoLib {
    private static final InvokeSoLib INSTANCE = new InvokeSoLib();

    private boolean running;
    private int eyeThreshold = 500;

    public static InvokeSoLib getInstance() {
        return INSTANCE;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    /**
     * Contrast, in tenths of a grey level, that the middle third of the frame must show against the
     * outer ring for a face to count as present.
     */
    public void setEyeThreshold(int threshold) {
        eyeThreshold = threshold;
    }

    /**
     * The box {left, top, right, bottom} of the middle third when it stands out enough, else null.
     */
    public int[] detectFace(byte[] gray, int width, int height) {
        if (!running || gray == null || gray.length < width * height) {
            return null;
        }
        long inner = 0;
        long outer = 0;
        int innerCount = 0;
        int outerCount = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int value = gray[y * width + x] & 0xff;
                boolean middle = x >= width / 3 && x < width * 2 / 3 && y >= height / 3 && y < height * 2 / 3;
                if (middle) {
                    inner += value;
                    innerCount++;
                } else {
                    outer += value;
                    outerCount++;
                }
            }
        }
        if (innerCount == 0 || outerCount == 0) {
            return null;
        }
        long contrast = Math.abs(inner * 10 / innerCount - outer * 10 / outerCount);
        if (contrast * 10 < eyeThreshold) {
            return null;
        }
        return new int[]{width / 3, height / 3, width * 2 / 3, height * 2 / 3};
    }

    /**
     * Hex SHA-1 of the captured pixels: the token of this capture.
     */
    public String captureToken(byte[] gray) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(gray);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
