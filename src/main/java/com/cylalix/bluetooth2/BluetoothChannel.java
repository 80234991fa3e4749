/*
 * Runs command and reply exchanges over a Bluetooth socket. The constructor starts two threads:
 * ReceiveThread reads raw socket chunks into receiveBuffer, and ResponseThread calls receive to
 * join those chunks into one frame, drop its ten-byte header and push the payload onto the static
 * responseBuffer. Callers use sendAndReceive, which clears the queues, writes the command and
 * polls CcidCommands.pollCache until it gets a positive count or times out. disconnect clears
 * connected, which ends both worker loops.
 */
package com.cylalix.bluetooth2;

import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.ccid.CcidCommands;
import com.cylalix.ccid.CcidFrame;
import com.cylalix.ccid.HexUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

public class BluetoothChannel extends Thread {

    private InputStream isStream = null;
    private OutputStream osStream = null;
    private BluetoothSocket btSocket;

    private boolean running = true;
    /**
     * Set only by the constructor once both streams are obtained, and cleared by disconnect; both
     * worker loops run while it is true.
     */
    private boolean connected = false;
    /**
     * Start of the current wait window in elapsedRealtime milliseconds; sendAndReceive sets it on
     * the caller's thread, and receive moves it forward on the response thread each time it strips
     * a wait frame.
     */
    private long lastReadTime;

    /**
     * The send and response buffers are static, so every channel instance shares them; the
     * receive buffer is each channel's own, so the threads of a closed channel take no bytes of
     * the next connection.
     */
    private static LinkedList<byte[]> sendBuffer = new LinkedList<byte[]>();//发送缓冲区
    private LinkedBlockingQueue<byte[]> receiveBuffer = new LinkedBlockingQueue<byte[]>();//接收缓冲区
    public static LinkedBlockingQueue<byte[]> responseBuffer = new LinkedBlockingQueue<byte[]>();//响应缓冲区

    /**
     * Static, so one value serves every channel; cancel sets it to 0, which makes a pending
     * sendAndReceive return -3.
     */
    public static long timeout = 3000;    // A timeout, currently 3 seconds

    /**
     * Pause in milliseconds after each socket read before the next one.
     */
    private static long receiveDelay = 10;
    private static final String TAG_STR = "CommThread";

    @Override
    protected void finalize() throws Throwable {
        try {
            disconnect();
        } finally {
            super.finalize();
        }
    }

    public void disconnect() {
        // A second call returns here, so the socket is closed once; closing it makes a read
        // blocked in ReceiveThread throw, which ends that thread.
        if (!connected) {return;}
        connected = false;
        if (btSocket == null) {return;}
        try {
            if (btSocket != null) {
                btSocket.close();
                btSocket = null;
            }
            Log.d(TAG_STR, "bluetooth socket closed!");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
    }

    /**
     * 构造函数
     * 打开InputStream/OutputStream流线程,准备接收数据
     */
    public BluetoothChannel(BluetoothSocket btSocket) {
        this.btSocket = btSocket;
        try {
            isStream = btSocket.getInputStream();
            osStream = btSocket.getOutputStream();
            // Set only after both streams are obtained; on an IOException it stays false and
            // neither worker thread is started.
            connected = true;
            (new ResponseThread()).start();
            (new ReceiveThread()).start();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    class ReceiveThread extends Thread {
        ReceiveThread() {
            setName("receiveThread");
        }

        public void run()
        {
            try {
                while (connected) {
                    // A fresh buffer for each read, because its trimmed copy is what gets queued;
                    // each chunk holds at most 2048 bytes.
                    byte[] xmit = new byte[2048];
                    int count = readSocket(xmit);
                    synchronized (receiveBuffer) {
                        // copyRange trims the chunk to the bytes actually read, so a read of 0
                        // queues an empty chunk.
                        receiveBuffer.add(copyRange(xmit, 0, count));
                        receiveBuffer.notifyAll();
                    }

                    try {
                        sleep(receiveDelay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.d(TAG_STR, "receive thread died.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any read failure, end of stream included, closes the channel.
                disconnect();
            } finally {
                try {
                    synchronized (receiveBuffer) {
                        // A dummy chunk plus notifyAll wakes a receive blocked in wait, which then
                        // sees connected is false and returns -1; the head chunk is then dropped
                        // if one is still queued.
                        receiveBuffer.add(new byte[] { 1, 1 });
                        receiveBuffer.notifyAll();
                    }
                    if (!receiveBuffer.isEmpty()) {
                        receiveBuffer.remove();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    class ResponseThread extends Thread {
        ResponseThread() {
            setName("CCIDThread");
        }

        public void run() {
            while (connected) {
                try {
                    byte[] response = new byte[2048];
                    // Blocks until data arrives; only positive payload lengths are queued, so -1
                    // and -3 results are dropped.
                    int count = receive(response);
                    if (count > 0) {
                        responseBuffer.add(copyRange(response, 0, count));
                    }

                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    disconnect();
                }
            }
        }
    }

    public int writeData(byte[] cmd, int start, int size) {
        try {
            // Writes in pieces of at most 106 bytes and flushes after each; 250 bytes go out as
            // 106, 106 and 38.
            while (size >= 106) {
                osStream.write(cmd, start, 106);
                osStream.flush();
                start += 106;
                size -= 106;
            }
            if(size > 0){
                osStream.write(cmd, start, size);
                osStream.flush();
            }

            Log.d("CommThread", "data send over");
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        return 0;
    }

    /**
     * Builds one reply from queued chunks. It returns the payload length with the payload moved to
     * the start of response, or 10 when only a lone ten-byte frame of a special kind came. It
     * returns -1 when the channel is disconnected or the lengths do not add up, and -3 after a
     * 3-second timeout.
     */
    private int receive(byte[] response) {
        synchronized (receiveBuffer) {
            // The wait for the first chunk has no time limit; notifyAll from ReceiveThread ends
            // it.
            if (receiveBuffer.size() == 0) {
                try { receiveBuffer.wait(); } catch (InterruptedException e) { e.printStackTrace(); }
            }
        }

        if (!connected) {
            if (!receiveBuffer.isEmpty()) {
                receiveBuffer.remove();
            }
            return -1;
        }

        Long st = SystemClock.elapsedRealtime();
        int index = 0;
        boolean waitData;
        do {
            // Until ten bytes are in hand, this loop drains again and again without waiting, so it
            // spins until more data comes or 3 seconds pass.
            if (SystemClock.elapsedRealtime() - st > 3000) {
                return -3;
            }
            // 获取数据
            waitData = false;
            index = drainQueue(response, index, waitData);
            // Strips each leading ten-byte frame whose first and eighth bytes are -128 and slides
            // the rest down; each strip restarts the caller's timeout window through lastReadTime.
            while((index >= 10) && (response[0] == -128) && (response[7] == -128)){
                Log.d(TAG_STR, "处理等待帧!");
                index -= 10;
                System.arraycopy(response, 10, response, 0, index);
                lastReadTime = SystemClock.elapsedRealtime();
            }
        } while (index < 10);
        // A lone ten-byte frame of that kind, or one whose first byte is -127, is passed on
        // unchanged with result 10.
        if (index == 10 && response[0] == -128 && response[7] == -128){
            waitData = true;
            Log.d(TAG_STR, "comeWaitData:" + HexUtil.bytesToHexString(response, index));
            Log.d(TAG_STR, "处理等待帧!");
        }else if(index == 10 && response[0] == -127){
            waitData = true;
            Log.d(TAG_STR, "comeStopData:" + HexUtil.bytesToHexString(response, index));
            Log.d(TAG_STR, "处理停止帧!");
        }
        if (!waitData) {
            byte[] buf = new byte[1024];
            // 计算数据长度
            int dataLengthSize = CcidFrame.parseDataLength(index, buf, response);
            // 计算是否读取完毕
            int dataRemain = dataLengthSize - (index - 10);
            // dataRemain counts the payload bytes still missing after the ten-byte header: with a
            // declared length of 5 and index 12, three more are needed, and at index 15 it reaches
            // 0.
            Log.d(TAG_STR, "responseDL:" + dataLengthSize + "   dataRemain:"
                    + dataRemain + "  index:" + index);
            // 读取剩余数据
            while (dataRemain > 0) {
                waitData = true;
                synchronized (receiveBuffer) {
                    try {
                        if (receiveBuffer.size() == 0) {
                            // Waits up to 3 seconds for another chunk, then drains whatever has
                            // come.
                            receiveBuffer.wait(3000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                index = drainQueue(response, index, waitData);
                dataRemain = dataLengthSize - (index - 10);
                Log.d(TAG_STR, "responseDL:" + dataLengthSize
                        + "   dataRemain:" + dataRemain + "  index:" + index);
                long curTime = SystemClock.elapsedRealtime();
                // Measured from lastReadTime, so wait frames stripped earlier push this limit
                // back.
                if ((curTime - lastReadTime) >= 3000) {
                    Log.d(TAG_STR, "接收数据3S超时");
                    return -3;
                }
            }
            // A negative value means the chunks held more bytes than the declared length.
            if (dataRemain < 0) {
                Log.e(TAG_STR, "Calculate dataRemain error!");
                return -1;
            }
            Log.d(TAG_STR, "comeData:" + HexUtil.bytesToHexString(response, index));
            // 复制数据
            System.arraycopy(response, 10, response, 0, (index - 10));
            // The payload length leaves out the ten-byte header, which the copy above shifted
            // away.
            int length = index - 10;
            Log.d(TAG_STR, "RecvData3: "
                    + HexUtil.bytesToHexString(response, length) + " Len: "
                    + length);
            return length;
        } else {
            return 10;
        }
    }

    /**
     * Works like Arrays.copyOfRange: it returns to - from bytes starting at from and pads with
     * zeros past the end of original; from greater than to, or from outside 0 to length, throws.
     */
    private static byte[] copyRange(byte[] original, int from, int to) {
        if (from > to) {
            throw new IllegalArgumentException();
        }

        int originalLength = original.length;
        if (from < 0 || from > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }

        int newLength = to - from;
        int copyLength = Math.min(newLength, originalLength - from);
        byte[] copy = new byte[newLength];
        System.arraycopy(original, from, copy, 0, copyLength);
        return copy;
    }

    /**
     * Moves whole queued chunks into response from startPos in arrival order and returns the new
     * fill position; a chunk that would run past the end of response stays queued and stops the
     * loop.
     */
    public int drainQueue(byte[] response, int startPos, boolean waitData) {
        synchronized (receiveBuffer) {
            while (receiveBuffer.size() > 0) {
                byte[] data = receiveBuffer.peek();
                if ((data != null)
                        && ((startPos + data.length) <= response.length)) {
                    // 复制数据
                    System.arraycopy(data, 0, response, startPos, data.length);
                    startPos = startPos + data.length;
                    // 移除数据
                    receiveBuffer.remove();
                } else {
                    break;
                }
            }
            return startPos;
        }
    }

    /**
     * Sets the shared static timeout, so that value also governs later calls on any channel until
     * something changes it.
     */
    public synchronized int sendAndReceiveWithTimeout(byte[] cmd, int size, byte[] response, long timeout) {
        BluetoothChannel.timeout = timeout;
        return sendAndReceive(cmd, size, response);
    }

    /**
     * Synchronized, so one exchange runs at a time on each channel. It busy-polls
     * CcidCommands.pollCache until that reports a positive count, or returns -3 once more than
     * timeout milliseconds have passed since lastReadTime.
     */
    public synchronized int sendAndReceive(byte[] cmd, int size, byte[] response) {

        // Clears both queues before sending so leftovers from an earlier exchange are not
        // taken as this reply; under the queue's lock, so drainQueue never loses a chunk it has
        // just looked at.
        synchronized (receiveBuffer) {
            receiveBuffer.clear();
        }
        responseBuffer.clear();

        int i = 0;

        Log.d(TAG_STR, "sendData:" + HexUtil.bytesToHexString(cmd, size));
        // A write error is logged inside writeData, and the wait below still goes ahead.
        writeData(cmd, 0, size);

        // the receiving side moves lastReadTime on while wait frames arrive
        lastReadTime = SystemClock.elapsedRealtime();
        do {
            if (SystemClock.elapsedRealtime() - lastReadTime > timeout) {
                return -3;
            }

            i = CcidCommands.pollCache(response);
            if (i > 0) {
                break;
            }
        } while (true);
        return i;
    }

    /**
     * Returns the number of bytes read, or 0 when the stream gives none.
     */
    public int readSocket(byte[] arraybyte) throws IOException {
        // A read that returns -1 at end of stream is raised as an IOException.
        int count = isStream.read(arraybyte);
        if (count < 0) {
            throw new IOException("end of stream");
        }
        if (count > 0) {
            Log.d(TAG_STR, "receive:" + HexUtil.bytesToHexString(arraybyte, count));
            return count;
        }
        return 0;
    }
}
