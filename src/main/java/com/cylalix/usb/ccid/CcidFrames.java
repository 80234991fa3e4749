/*
 * Builds the frames UsbApi writes: a data frame carrying a caller body behind a 10-byte header,
 * and a bare zero-length header. Their length bytes sit where HexUtil.parseLength reads replies.
 */
package com.cylalix.usb.ccid;

public class CcidFrames {
    static byte reserved = (byte) 0x00;

    /**
     * Frame sent in place of the caller's data while waiting
     */
    public static final byte[] idleCommand = new byte[] { 0x72, 0x00, 0x00, 0x00, 0x00, 0x10,
                    0x00, 0x00, 0x00, 0x00 };

    /**
     * Build `PC_TO_RDR_XFR_CMD` frame
     * 
     * @param message
     *            the frame body
     * @param messageLength
     *            message length
     * @return command
     */
    public static byte[] buildTransferFrame(byte[] message, int messageLength) {
        final int offsetForCommand = 1;
        final int offsetForMessage = 10;

        // The fixed 1024-byte buffer means bodies over 1014 bytes make arraycopy throw; callers
        // send only the first 10 plus length bytes.
        byte[] command = new byte[1024];

        command[0] = (byte) 0x6F;
        // Bytes 1 and 2 hold the low 16 bits, low byte first; for example, 261 (0x105) gives 05
        // 01. The loop below zeroes bytes 3 to 9.
        command[offsetForCommand] = (byte) (messageLength & ~0);
        command[offsetForCommand + 1] = (byte) (messageLength >> 8 & ~0);
        for (int i = 0; i < 7; i++) {
            command[offsetForCommand + 2 + i] = (byte) 0x00;
        }

        System.arraycopy(message, 0, command, offsetForMessage, messageLength);

        return command;
    }

    /**
     * Query slot status
     * 
     * @return command
     */
    public static byte[] buildIdleFrame() {
        // Returns a new array on each call, so callers never share or alter one frame.
        byte[] returnCommand = new byte[10];

        byte[] command = { 0x6F, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

        int i = 0;
        for (byte x : command) {
            returnCommand[i++] = x;
        }

        return returnCommand;
    }
}
