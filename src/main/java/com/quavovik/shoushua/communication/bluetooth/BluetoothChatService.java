/*
 * Keeps the serial link to the reader: connect opens the socket on one thread and hands it to a
 * second thread that reads until the link fails. Read bytes build up in recevingPackage, whole
 * frames are cut out by takeFrame, checked and stripped by GroupHeader, and their bodies posted to
 * the handler. write wraps a body in a frame and sends it on the stream from the same socket. The
 * socket and stream are guarded by the object's lock and the receive buffer by its own, and every
 * state change is posted to the handler as well.
 */
package com.quavovik.shoushua.communication.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quavovik.shoushua.business.command.CmdBaseBean;
import com.quavovik.shoushua.business.command.GroupHeader;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The serial (SPP) link to the reader. Every state change goes to BrimobiCommand's handler;
 * frames are written with GroupHeader's header and CRC, and each whole frame read back is handed
 * on without them. States: 0 none, 1 listening, 2 connecting, 3 connected, 4 ready for a command,
 * 5 busy, 6 link lost.
 */
public class BluetoothChatService {
    private static final String TAG = BluetoothChatService.class.getSimpleName();
    /**
     * The standard serial port profile UUID, used for both secure and insecure sockets.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** In the frame's flag byte: the reader sent this frame of its own accord. */
    private static final int FLAG_INITIATIVE = 0x40;

    private final Handler mHandler;
    private int mState = 0;
    private BluetoothSocket mSocket;
    private OutputStream mOut;
    private final ByteArrayOutputStream recevingPackage = new ByteArrayOutputStream();

    public BluetoothChatService(Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized void setState(int state) {
        // Going back to state 0 drops any partial frame, so a later link does not begin with old
        // bytes.
        if (state == 0)
            clearRecevingPackage();
        mState = state;
        mHandler.obtainMessage(BrimobiCommand.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public void start() {
        setState(1);
    }

    public void connect(final BluetoothDevice device, final boolean secure) {
        // A socket still open from an earlier link is closed before the new attempt.
        closeSocket();
        setState(2);
        new Thread("BluetoothChatService-connect") {
            @Override
            public void run() {
                try {
                    BluetoothSocket socket = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                            : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    connected(socket, device);
                } catch (IOException e) {
                    Log_OC.v(TAG, "connect failed: " + e.getMessage());
                    closeSocket();
                    // On failure the handler gets only a toast message; no state change is posted
                    // here.
                    mHandler.sendEmptyMessage(BrimobiCommand.MESSAGE_TOAST);
                }
            }
        }.start();
    }

    private void connected(BluetoothSocket socket, BluetoothDevice device) throws IOException {
        final InputStream in;
        // Socket and stream are set together under the lock that write and closeSocket use, so
        // neither sees one without the other.
        synchronized (this) {
            mSocket = socket;
            in = socket.getInputStream();
            mOut = socket.getOutputStream();
        }
        Message msg = mHandler.obtainMessage(BrimobiCommand.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(BrimobiCommand.DEVICE_NAME, device.getName());
        bundle.putString(BrimobiCommand.DEVICE_ADDRESS, device.getAddress());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        // The handler sees 3 and then 4 in order.
        setState(3);
        setState(4);
        new Thread("BluetoothChatService-read") {
            @Override
            public void run() {
                read(in);
            }
        }.start();
    }

    /** Reads frames until the link goes. */
    private void read(InputStream in) {
        byte[] buf = new byte[1024];
        try {
            while (true) {
                int n = in.read(buf);
                if (n < 0)
                    throw new IOException("end of stream");
                byte[] frame;
                // Locked because clearRecevingPackage may reset the buffer from another thread.
                synchronized (recevingPackage) {
                    recevingPackage.write(buf, 0, n);
                    frame = takeFrame();
                }
                // One read can hold several frames, or only part of one; the loop hands on every
                // whole frame and leaves the rest buffered.
                while (frame != null) {
                    byte[] body = GroupHeader.delHeader(frame);
                    if (body == null) {
                        Log_OC.v(TAG, "frame with a bad CRC dropped: " + HexTools.bytesToHexString(frame));
                    } else {
                        // Byte 3 holds flags in its high bits and the top of the length in its low
                        // four, so this test does not disturb the length.
                        if ((frame[3] & FLAG_INITIATIVE) != 0)
                            CmdBaseBean.isInitiative = true;
                        mHandler.obtainMessage(BrimobiCommand.MESSAGE_CMD_RESPONSE, body).sendToTarget();
                    }
                    synchronized (recevingPackage) {
                        frame = takeFrame();
                    }
                }
            }
        } catch (IOException e) {
            boolean lost;
            synchronized (this) {
                // The loss is reported only if the socket was still set; after stop or a new
                // connect has cleared it, the reader ends quietly.
                lost = mSocket != null;
                mSocket = null;
                mOut = null;
            }
            if (lost)
                mHandler.sendEmptyMessage(BrimobiCommand.MESSAGE_TOAST_DEVICE_LOST);
        }
    }

    /** The first whole frame received, taken out of the buffer; bytes before a header are dropped. */
    private byte[] takeFrame() {
        byte[] data = recevingPackage.toByteArray();
        int start = 0;
        // Bytes are skipped up to the first 0x5A 0x5B pair; when none is found the last byte is
        // kept, as it may start a header.
        while (start + 1 < data.length && !(data[start] == 0x5A && data[start + 1] == 0x5B))
            start++;
        // Under four bytes the length cannot be read yet; what comes before start is dropped
        // either way.
        if (data.length - start < 4) {
            keep(data, start);
            return null;
        }
        // The length has twelve bits: low byte at start+2, high four bits in the low nibble of
        // start+3. For example 0x05 and 0x41 give 261, a frame of 265 bytes.
        int len = ((data[start + 3] & 0x0F) << 8) | (data[start + 2] & 0xFF);
        if (data.length - start < len + 4) {
            keep(data, start);
            return null;
        }
        byte[] frame = new byte[len + 4];
        System.arraycopy(data, start, frame, 0, frame.length);
        // Bytes after the frame stay buffered for the next call.
        keep(data, start + frame.length);
        return frame;
    }

    private void keep(byte[] data, int from) {
        recevingPackage.reset();
        recevingPackage.write(data, from, data.length - from);
    }

    public void clearRecevingPackage() {
        synchronized (recevingPackage) {
            recevingPackage.reset();
        }
    }

    /** Sends one command body as a frame. */
    public void write(byte[] body) {
        // GroupHeader takes the body as a hex string and returns the full frame with header and
        // CRC.
        byte[] frame = GroupHeader.getHearder(HexTools.bytesToHexString(body));
        OutputStream out;
        synchronized (this) {
            out = mOut;
        }
        // With no open link the body is dropped without any message.
        if (out == null)
            return;
        try {
            out.write(frame);
            out.flush();
        } catch (IOException e) {
            Log_OC.v(TAG, "write failed: " + e.getMessage());
        }
    }

    public void stop() {
        closeSocket();
        // State 0 also empties the receive buffer.
        setState(0);
    }

    private synchronized void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Clearing mSocket also tells the read thread, when its stream fails, that the close was
        // asked for.
        mSocket = null;
        mOut = null;
    }
}
