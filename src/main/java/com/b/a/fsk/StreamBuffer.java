package com.b.a.fsk;

import com.b.a.log.Logger;

/**
 * <HR>
 * Input buffer for the Modem class, with an optional read-timeout thread.<BR>
 */
public class StreamBuffer {
	
	// obtains the class logger when the class is loaded
	static {
		Logger.getInstance(StreamBuffer.class);
	}

	/** True while running. False after a call to stop(). */
	boolean running = true;
	
	// queue to contain data for read()
	protected ByteQueue queue = null;
	
	// value returned by getLength()
	protected int length;
	
	protected byte[] data = null;
	
	// counter reset by the timeout thread
	protected ReadCounter counter = new ReadCounter();
	
	private TimeoutThread timeoutThread = null;
    /**
     * Shared countdown in milliseconds; the timeout thread subtracts 100 per tick and locks on
     * this Integer, whose identity changes on every assignment.
     */
    Integer count = 1000;
    
	/** @param timeoutEnabled start the read-timeout thread. */
	public StreamBuffer(boolean timeoutEnabled) {
		this(timeoutEnabled, true);
	}
	
	/**
	 * hasNulls is not read; the queue is always created before the optional timeout thread starts.
	 */
	private StreamBuffer(boolean timeoutEnabled, boolean hasNulls) {
		queue = new ByteQueue();
		
		if (timeoutEnabled) {
			timeoutThread = new TimeoutThread(this);
			timeoutThread.setName("input read timeout");
			timeoutThread.start();
		}
	}

	/**
	 * <HR>
	 * Return the stored length.<BR>
	 * 
	 */
	public final int getLength() {
		return this.length;
	}
	
	/**
	 * Stops the timeout thread.
	 * @param flush not used.
	 */
	public final void stop(boolean flush) {
		// Only clears the flag; the timeout thread exits after its current sleep of up to 100 ms.
		this.running = false;
	}

	/**
	 * Has no effect.
	 */
	public final void setBlocking(boolean bool) {
	}
	
	public final byte[] read() {
		byte[] retVal = null;
		// Reads lock on the queue but writes lock on the counter, so the two do not exclude each
		// other.
		synchronized(this.queue) {
			retVal = this.queue.readBlock();
		}
		return retVal;
	}

	/**
	 * Writes the first length bytes of array to the queue; offset is not used.<BR> 
	 */
	public final void write(byte[] array, int offset, int length) {
		// Bytes are always taken from index 0, so the length check is against the whole array.
		if (array == null || array.length < length) {
			return;
		}
		synchronized(this.counter) {
			this.queue.writeRange(array, 0, length);
		}	
	}

}
