package com.ixvitix.audio.stream;

/**
 * Keeps moving decoded bytes into the buffer of the input stream while it
 * is running.
 */
final class BufferPollThread extends Thread {

	private FskInputStream owner;

	BufferPollThread(FskInputStream owner) {
		this.owner = owner;
	}

	/**
	 * The running implementation of the poll thread.
	 */
	public final void run() {
		// while we have not been stopped
		while (this.owner.running) {			
			try {
				// Any exception is ignored so that polling continues until running is cleared.
				if(this.owner.open){
					this.owner.available();
					this.sleep(10);
				}
			} catch (Exception e) {
			
			}
		}
	}
}
