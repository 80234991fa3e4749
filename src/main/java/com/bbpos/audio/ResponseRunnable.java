/*
 * Stops the reader's response timeout, passes up to three bytes from offset 4 of the received data
 * to its handler, then wakes one thread waiting on responseLock.
 */
package com.bbpos.audio;

final class ResponseRunnable implements Runnable {
	private CardReader2 reader;
	private final byte[] data;

	ResponseRunnable(CardReader2 reader, byte[] data) {
		this.reader = reader;
		this.data = data;
	}

	@Override
	public final void run() {
		reader.responseTimeout.stop();

		// The size is clamped to 0..3: 6 bytes of data give 2, and 4 bytes or fewer give an empty
		// array, so the copy stays in range.
		byte[] versionBytes = new byte[Math.max(0, Math.min(3, data.length - 4))];
		if (versionBytes.length > 0) {
			System.arraycopy(data, 4, versionBytes, 0, versionBytes.length);
		}

		reader.responseHandler.onResponse(versionBytes);
		synchronized (reader.responseLock) {
			reader.responseLock.notify();
		}
	}
}
