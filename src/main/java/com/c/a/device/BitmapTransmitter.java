/*
 * Sends a Bitmap to the device over a Channel in chunks of up to 1000 bytes, and device responses
 * drive each step of the transfer. onResponse dispatches on the command code: 36869 starts
 * sendImage, and each 36870 reply wakes the ChunkSender thread waiting on lock so it can send the
 * next chunk or stop. sendImage either packs the image to one bit per pixel with toBinary or sends
 * the raw pixel bytes with each byte pair swapped. time counts the chunks already sent; sendImage
 * resets it and the sender thread advances it. lock, transport and the callbacks must be set
 * before a 36869 response arrives, because they are used there without null checks.
 */
package com.c.a.device;

import android.graphics.Bitmap;
import android.util.Log;

import com.c.a.b.protocol.CommandFrame;
import com.c.a.b.transport.Channel;
import com.c.a.callback.ErrorCallback;
import com.c.a.callback.ResultStatusCallback;
import com.pos.device.PosEnums;
import com.zalratec.core.utils.hex.ByteUtils2;

import java.nio.ByteBuffer;

public class BitmapTransmitter {
    /**
     * Number of chunks already sent. The next chunk starts at byte time*1000 of the payload and is
     * addressed at baseOffset + time*1000.
     */
    int time;
    private Bitmap bitmap;
    //偏移基地址
    int baseOffset;
    //显示模式
    boolean binaryMode;
    //发送完成
    private volatile boolean sendComplete;
    /**
     * Set under lock when the device rejects a chunk. The sender thread checks it under the same
     * lock before each send and stops if it is set.
     */
    private volatile boolean sendFailed;
    ErrorCallback errorCallback;
    ResultStatusCallback dataCallback;

    Channel transport;
    /**
     * Monitor shared with ChunkSender. The thread waits on it for up to 3000 ms after each chunk,
     * and onResponse notifies it when a 36870 reply arrives.
     */
    Object lock;

    public void onResponse(int cmd, int status, byte[] buff) {
        switch (cmd) {
            case 36865:
                if (status == 0) {
                    dataCallback.onResultStatus(PosEnums.ResultStatus.SUCCESS);
                } else {
                    dataCallback.onResultStatus(PosEnums.ResultStatus.ERROR_OTHER);
                }
                break;
            case 36868:
                if (status == 0) {
                    // Bytes 2 and 3 are read big-endian and narrowed to short, so 0x01 0x2C gives
                    // 300 and 0xFF 0xFE gives -2.
                    int androidLen = (short) ((buff[2] << 8 & 0xFFFF) | (buff[3] & 0xFF));
                    errorCallback.onDeviceInfo(ByteUtils2.bytesToHex(new byte[]{buff[0], buff[1]}), androidLen);
                } else {
                    errorCallback.onDeviceInfo("", 0);
                }
                break;
            case 36869:
                // Any exception from sendImage is reported as onSendFailed, including the
                // IllegalArgumentException thrown when no bitmap is set.
                try {
                    sendImage();
                } catch (Exception e) {
                    errorCallback.onSendFailed();
                }
                break;
            case 36870:
                synchronized (this.lock) {
                    if (status == 0) {
                        // The notify wakes the sender for the next chunk. onSendComplete fires
                        // only after the last chunk is acknowledged, because ChunkSender sets
                        // sendComplete before it waits on that chunk.
                        this.lock.notify();
                        if (sendComplete) {
                            errorCallback.onSendComplete();
                        }
                    } else {
                        // The flag is set before notify, so the woken sender sees it and returns
                        // instead of sending more.
                        sendFailed = true;
                        this.lock.notify();
                        errorCallback.onSendFailed();
                    }
                }
                // Cleared after every 36870 reply, success or not. ChunkSender keeps its own
                // array, so the transfer in progress goes on, but a later 36869 without a new
                // bitmap makes sendImage throw.
                this.bitmap = null;
                break;
            default:
                break;
        }
    }

    public void sendImage() {
        if (this.bitmap == null) {
            throw new IllegalArgumentException("paramer error");
        }
        // Resetting the counter and both flags makes a new transfer start again at baseOffset.
        this.time = 0;
        this.sendComplete = false;
        this.sendFailed = false;
        if (binaryMode) {
            byte[] image = toBinary(bitmap);
            new ChunkSender(image).start();
        } else {
            // Raw mode copies getByteCount bytes and swaps bytes (0,1), (2,3) and so on. For
            // example, 0x1F 0xF8 becomes 0xF8 0x1F. The loop reads msb[i + 1], so the byte count
            // must be even.
            int bitLen = bitmap.getByteCount();
            ByteBuffer dst = ByteBuffer.allocate(bitLen);
            bitmap.copyPixelsToBuffer(dst);
            byte[] msb = dst.array();
            //高地位颠倒
            for (int i = 0; i < bitLen; i = i + 2) {
                byte byte0 = msb[i];
                msb[i] = msb[i + 1];
                msb[i + 1] = byte0;
            }
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < bitLen; i++) {
                // Integer.toHexString sign-extends negative bytes, so 0x80 is logged as ffffff80
                // and 0x05 as 5, without padding.
                buf.append(Integer.toHexString(msb[i]));
            }
            Log.e("", "msb " + buf.toString());

            // dst.array() is the same backing array as msb, so the swapped bytes are what get
            // sent.
            new ChunkSender(dst.array()).start();
        }

    }

    // 位图转Binary
    public static byte[] toBinary(Bitmap bitmap) {
        // Each pixel gets a weighted gray of 0.3 red, 0.59 green and 0.11 blue, is rebuilt as an
        // opaque gray ARGB int, and is compared as a signed int against a fixed threshold. Pixels
        // at or above it give bit 0; darker ones give bit 1. Bits are packed most significant
        // first, eight pixels per byte.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int p[] = new int[w * h];
        bitmap.getPixels(p, 0, w, 0, 0, w, h);
        double red = 0;
        double green = 0;
        double blue = 0;
        int alpha = 0xff000000;
        double gray = 0;
        int grey = 0;
        StringBuffer binaryString = new StringBuffer();
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                grey = p[w * i + j];
                red = ((grey & 0x00FF0000) >> 16);
                green = ((grey & 0x0000FF00) >> 8);
                blue = (grey & 0x000000FF);
                // Example: red 255, green 0, blue 0 gives 76.5, which truncates to 76.
                gray = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
                grey = alpha | (((int) gray) << 16) | (((int) gray) << 8) | ((int) gray);
                p[w * i + j] = grey;
                // Alpha 0xff makes every value negative, and a lighter gray makes a larger int, so
                // this comparison works like a brightness cutoff.
                if (grey >= -789517) {
                    binaryString.append("0");
                } else {
                    binaryString.append("1");
                }
            }
        }

        // Whole bytes only: a 5x4 image has 20 bits and yields 2 bytes, so the last 4 pixels are
        // dropped.
        byte data[] = new byte[binaryString.length() / 8];
        String binaryStr = binaryString.toString();
        for (int i = 0; i < data.length; i++) {
            // Example: "10000001" parses to 129, and the byte cast stores -127.
            data[i] = (byte) Integer.parseInt(
                    binaryStr.substring(i * 8, (i + 1) * 8), 2);
        }
        return data;
    }

    /**
     * One thread per transfer. It loops until time*1000 reaches the payload length, sending one
     * chunk and then blocking until the device replies or 3 s pass.
     */
    class ChunkSender extends Thread {
        private byte[] data;

        public ChunkSender(byte[] data) {
            this.data = data;
        }

        @Override
        public void run() {
            while (time * 1000 < data.length) {
                int len = 1000;
                // Example: a 2500-byte payload goes out as chunks of 1000, 1000 and 500 bytes, at
                // offsets 0, 1000 and 2000 from baseOffset.
                if (data.length - (time * 1000) < 1000) {
                    len = data.length - (time * 1000);
                }

                byte[] psData = new byte[4 + len];

                // The first 4 bytes returned by ByteUtils2.toAddressBytes form the chunk header,
                // and the data follows at index 4.
                byte[] address = ByteUtils2.intToBytes(baseOffset + time * 1000);
                byte[] temp = ByteUtils2.toAddressBytes(address);
                System.arraycopy(temp, 0, psData, 0, 4);

                System.arraycopy(data, time * 1000, psData, 4, len);
                // The check, send, increment and wait all happen under lock. onResponse also takes
                // lock for 36870, so a reply's notify cannot run until this thread has released
                // the monitor inside wait.
                synchronized (lock) {
                    if (sendFailed) {
                        return;
                    }
                    transport.send(CommandFrame.build(
                            36870, psData));
                    time++;
                    if (time * 1000 >= data.length) {
                        sendComplete = true;
                    }
                    try {
                        // If no reply comes within 3000 ms, wait returns and the loop sends the
                        // next chunk anyway.
                        lock.wait(3000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the transfer and is reported as a failure when an
                        // error callback is set.
                        if (errorCallback != null) {
                            errorCallback.onSendFailed();
                        }
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }


    }
}
