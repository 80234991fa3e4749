/*
 * First-in, first-out queue of short sample arrays shared between threads. Each mutating method
 * holds both the instance monitor and a private lock object, and poll returns null instead of
 * waiting when the queue is empty.
 */
package com.newland.audio;

import java.util.ArrayList;
import java.util.List;

public final class SampleQueue {
    private List queue = new ArrayList();
    private Object lock = new Object();

    public synchronized void enqueue(short[] samples) {
        synchronized (this.lock) {
            this.queue.add(samples);
        }
    }

    public synchronized short[] poll() {
        short[] samples;
        samples = null;
        synchronized (this.lock) {
            if (!this.queue.isEmpty()) {
                samples = (short[]) this.queue.remove(0);
            }
        }
        return samples;
    }

    public synchronized void clear() {
        synchronized (this.lock) {
            this.queue.clear();
        }
    }

    /**
     * Holds only the instance monitor, which every other method also holds, so the count never
     * changes during the call.
     */
    public synchronized int size() {
        return this.queue != null ? this.queue.size() : 0;
    }
}
