package com.melvelia.oaf.datahub.aio;

import com.melvelia.common.ByteUtils;
import com.melvelia.org.scf4a.EventRead;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

/**
 * Reassembles frames that arrive split across several L0 reads, then posts each complete frame as
 * L1ReadDone.
 */
public class FieldLengthReadL1 {
    public static final byte STX[] = {0x4C, 0x4B, 0x04};
    public static final byte ETX[] = {0x03};
    /**
     * Expected length of the frame being assembled, or -1 when no frame is in progress.
     */
    private int mAdjustedFrameLength = -1;

    /**
     * The Response data that on parse received.
     */
    private byte[] mResponseData;

    /**
     * The offset of {@link #mResponseData}.
     */
    private int mResponseDataOffset;

    /**
     * At present, set the transaction mode to TRANSACTION_MODE_INSTRUCTION(0x00).
     */
    private final static byte TRANSACTION_MODE_INSTRUCTION = 0x00;

    private volatile boolean processing = false;

    private LinkedList<EventRead.L0ReadDone> fifo = new LinkedList<>();

    /**
     * Get adjust frame length from raw data.
     *
     * @return The adjusted frame length.
     */
    private int getAdjustedFrameLength(byte[] rawData) {
        // Total frame length is six bytes of framing plus the two-byte data size in bytes 2-3; for
        // example, a size of 0x0004 gives 10.
        final int minFrameLength = 6 + TRANSACTION_MODE_INSTRUCTION + ByteUtils.byte2int(rawData[2], rawData[3]); // Data size
        return minFrameLength;
    }

    /**
     * Reads longer than 12 bytes that start with STX and have 0x6f at byte 4 are split at byte 12
     * into two queued packets.
     */
    public void onEventBackgroundThread(EventRead.L0ReadDone data) {
        int l = 12;
        if (null == data)
            return;
        byte ra[] = data.getData();
        if (ra.length > l) {
            if (ra.length > l) {
                if (ra[0] == STX[0]) {
                    boolean x = ra[1] == STX[1];
                    boolean y = ra[4] == 0x6f;
                    if (x & y) {
                        byte[] r1 = new byte[l];
                        byte[] r2 = new byte[ra.length - l];
                        System.arraycopy(ra, 0, r1, 0, l);
                        System.arraycopy(ra, l, r2, 0, ra.length - l);
                        fifo.add(new EventRead.L0ReadDone(r1));
                        fifo.add(new EventRead.L0ReadDone(r2));
                    } else
                        fifo.add(data);
                } else
                    fifo.add(data);
            }
        } else
            fifo.add(data);
        // The flag stops a second drain from starting while one is running; it is volatile, but
        // the check and the LinkedList itself are not synchronized.
        if (!processing)
            processHead();
    }

    /**
     * Drains the queue by recursion, one level per packet, until poll returns null.
     */
    private void processHead() {
        EventRead.L0ReadDone t = fifo.poll();
        if (t == null) {
            processing = false;
            return;
        } else processing = true;
        byte rawData[] = t.getData();
        if (null == rawData || rawData.length == 0) {
            // Skip the empty packet and keep draining the queue.
            processHead();
            return;
        }
        // A new frame starts only from a packet of 10 or more bytes that begins with STX while no
        // frame is in progress.
        if (rawData.length >= 10) {
            // Check the first two bytes, to determine whether the beginning of the rawData is STX.
            // mAdjustedFrameLength == -1, means have never confirmed it is first data packet.
            if (rawData[0] == STX[0] && rawData[1] == STX[1] &&
                    mAdjustedFrameLength == -1) {
                mAdjustedFrameLength = getAdjustedFrameLength(rawData);
                mResponseDataOffset = 0;
                mResponseData = new byte[mAdjustedFrameLength];
            }
        }
        // Validate the packet received from the peripheral device
        if (mAdjustedFrameLength != -1) {
            int n = Math.min(rawData.length, mAdjustedFrameLength - mResponseDataOffset);
            System.arraycopy(rawData, 0, mResponseData, mResponseDataOffset, n);
            mResponseDataOffset += n;
            if (n < rawData.length) {
                // Queue the bytes past this frame's end so they are read as the next packet.
                byte[] rest = new byte[rawData.length - n];
                System.arraycopy(rawData, n, rest, 0, rest.length);
                fifo.addFirst(new EventRead.L0ReadDone(rest));
            }
            if (mAdjustedFrameLength == mResponseDataOffset) {
                // Response is finished.
                mAdjustedFrameLength = -1;
                mResponseDataOffset = 0;
                EventBus.getDefault().post(new EventRead.L1ReadDone(mResponseData));
            }
        }
        processHead();
    }
}
