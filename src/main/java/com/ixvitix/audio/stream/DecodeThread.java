package com.ixvitix.audio.stream;

/**
 * Runs the FSK decoder of the input stream.
 */
final class DecodeThread extends Thread {

	private FskInputStream owner;

	DecodeThread(FskInputStream owner) {
		this.owner = owner;
	}

	/**
	 * The running implementation of the decode thread.
	 */
	public final void run() {
		// Checked once at start: start() is expected to run the decoder for as long as it lasts.
		if(this.owner.running){
			this.owner.fskDecoder.start();
		}
	}
}
