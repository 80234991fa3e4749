/*
 * Delivers an empty response: stops the reader's response timeout, hands a zero-length array to
 * its handler, then wakes one thread waiting on responseLock.
 */
package com.bbpos.audio;

final class EmptyResponseRunnable implements Runnable {
	private CardReader2 reader;

	EmptyResponseRunnable(CardReader2 reader) {
		this.reader = reader;
	}

	@Override
	public final void run() {
		reader.responseTimeout.stop();
		reader.responseHandler.onResponse(new byte[0]);
		synchronized (reader.responseLock) {
			reader.responseLock.notify();
		}
	}
}
