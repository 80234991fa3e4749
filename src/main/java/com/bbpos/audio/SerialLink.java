/*
 * Opens the serial device /dev/ttyMT1 through SerialPort, hands its streams to the DeviceContext,
 * and reports disconnection when closed. state is 0 until a successful open sets it to 3. open
 * does nothing while a port is held and close does nothing while state is 0, so each close pairs
 * with one successful open.
 */
package com.bbpos.audio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class SerialLink {

    static {
        SerialLink.class.getName();
    }

    private InputStream inputStream;
    private OutputStream outputStream;

    private SerialPort serialPort;
    private int state;
    private DeviceContext listener;

    private static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();


    protected SerialLink(DeviceContext listener) {
        this.listener = listener;
    }

    protected final synchronized void open() {
        if (this.serialPort == null) {
            try {
                // If the SerialPort constructor throws, the error is only printed, serialPort
                // stays null, and the check below returns without changing state or notifying the
                // listener.
                this.serialPort = new SerialPort(new File("/dev/ttyMT" + 1), 115200, 0);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (this.serialPort == null) {
                return;
            }

            this.outputStream = this.serialPort.getOutputStream();
            this.inputStream = this.serialPort.getInputStream();
            this.setState(3);
            this.listener.onSerialConnected(this.inputStream, this.outputStream);
        }

    }

    private synchronized void setState(int state) {
        this.state = state;
    }

    protected final synchronized void close() {
        if (this.state == 0) {
            return;
        }

        if (this.serialPort != null) {
            this.serialPort.close();
            this.serialPort = null;
        }

        this.setState(0);
        this.listener.onSerialDisconnected();
    }

    public static String toHex(byte[] bytes) {
        int length = bytes.length;
        // Each byte gives two uppercase digits; the mask with 255 keeps indexes in 0–15 for
        // negative bytes, e.g. (byte)0xFF gives "FF".
        char[] chars = new char[length << 1];
        int i = 0;

        for(int j = 0; i < length; ++i) {
            int value = bytes[i] & 255;
            chars[j++] = HEX_CHARS[value >>> 4];
            chars[j++] = HEX_CHARS[value & 15];
        }

        return new String(chars);
    }
}
