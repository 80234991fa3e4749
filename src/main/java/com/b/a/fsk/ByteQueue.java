package com.b.a.fsk;

import com.b.a.log.Logger;

/**
 * FIFO of byte blocks kept in a circular list of BufferNodes. Writes fill tail and step to prev;
 * reads drain head and step to prev as well. All state is guarded by the ring lock.
 */
public class ByteQueue {
    private int count = 0;
    private BufferNode head;
    private int lastReadCount = 0;
    /**
     * ring.nodeCount is the ring size, starting at 8 and growing by one each time a write finds the
     * ring full.
     */
    private RingSize ring = new RingSize(this, 8);
    private int readIndex = 0;
    private int readOffset = 0;
    private BufferNode tail = new BufferNode(0);
    private int writeIndex = 0;

    static {
        Logger.getInstance(ByteQueue.class);
    }

    public ByteQueue() {
        this.head = this.tail;
        initNodes();
    }

    /**
     * Links nodeCount nodes into a circle, then steps tail back one so the first write lands on
     * node 0, which head already points at.
     */
    private void initNodes() {
        this.tail.setPrev(this.tail);
        this.tail.setNext(this.tail);
        for (int i = 1; i < this.ring.nodeCount; i++) {
            BufferNode bufferNode = new BufferNode(i);
            bufferNode.setPrev(this.tail.getPrev());
            bufferNode.setNext(this.tail);
            bufferNode.getPrev().setNext(bufferNode);
            this.tail.setPrev(bufferNode);
            this.tail = bufferNode;
        }
        this.tail = this.tail.getPrev();
    }

    /**
     * Copies at most length bytes starting at offset, across block boundaries, and returns the byte
     * count, or -1 when nothing was read or the array is null or too small.
     */
    private int readInto(byte[] dest, int offset, int length) {
        if (dest != null && length <= dest.length) {
            this.lastReadCount = -1;
            synchronized (this.ring) {
                int chunk = length;
                int destPos = offset;
                try {
                    while (true) {
                        if (this.count <= 0 || chunk <= 0) {
                            break;
                        }
                        byte[] data = this.head.getData();
                        // Each copy is limited to what is left of the current head block.
                        if (this.head.length - this.readOffset < chunk) {
                            chunk = this.head.length - this.readOffset;
                        }
                        System.arraycopy(data, this.readOffset, dest, destPos, chunk);
                        this.readOffset += chunk;
                        if (this.readOffset == this.head.length) {
                            this.readOffset = 0;
                            this.count--;
                            this.readIndex++;
                            this.readIndex %= this.ring.nodeCount;
                            this.head = this.head.getPrev();
                        }
                        // lastReadCount begins at -1 to mean none yet, so the first copy is not
                        // reduced by one.
                        this.lastReadCount = chunk + (this.lastReadCount >= 0 ? this.lastReadCount : 0);
                        chunk = length - this.lastReadCount;
                        destPos = offset + this.lastReadCount;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
                return this.lastReadCount;
            }
        }
        return -1;
    }

    public final void write(byte[] data) {
        writeRange(data, 0, data.length);
    }

    /**
     * Returns the rest of the head block (whatever read() left of it) and moves on, or null when
     * empty.
     */
    public final byte[] readBlock() {
        byte[] block = null;
        synchronized (this.ring) {
            try {
                if (this.count > 0) {
                    block = new byte[(this.head.length - this.readOffset)];
                    System.arraycopy(this.head.getData(), this.readOffset, block, 0, block.length);
                    this.head = this.head.getPrev();
                    this.readIndex++;
                    this.readIndex %= this.ring.nodeCount;
                    this.count--;
                    this.readOffset = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return block;
    }

    public final int size() {
        int size;
        synchronized (this.ring) {
            size = this.count;
        }
        return size;
    }

    public final int read(byte[] dest) {
        if (dest == null) {
            return -1;
        }
        return readInto(dest, 0, dest.length);
    }

    public final void writeRange(byte[] data, int offset, int length) {
        synchronized (this.ring) {
            try {
                // Equal indexes with count > 0 means every node is occupied, so a new node is
                // spliced in rather than overwriting unread data.
                if (this.readIndex != this.writeIndex || this.count <= 0) {
                    this.tail.copyFrom(data, offset, length);
                    this.tail = this.tail.getPrev();
                    this.writeIndex++;
                    this.writeIndex %= this.ring.nodeCount;
                } else {
                    // ring is full: insert an extra node after the tail
                    this.ring.nodeCount = this.ring.nodeCount + 1;
                    BufferNode bufferNode = new BufferNode(this.tail, this.tail.getNext());
                    bufferNode.copyFrom(data, offset, length);
                    bufferNode.getNext().setPrev(bufferNode);
                    this.tail.setNext(bufferNode);
                }
                this.count++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
