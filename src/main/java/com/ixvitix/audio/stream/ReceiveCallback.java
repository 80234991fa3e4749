package com.ixvitix.audio.stream;

import com.b.a.audio.DataListener;
import com.b.a.fsk.ByteQueue;

/**
 * This is the callback object that processes the received data from the
 * audio device.
 */
public class ReceiveCallback implements DataListener {

	private FskInputStream owner;
	
	private ByteQueue decoder= null;
	
	public ReceiveCallback(FskInputStream owner,ByteQueue decoder){
		this.owner = owner;
		this.decoder = decoder;
	}
	
	/**
	 * Queues the captured PCM data for decoding and passes it to the WAV
	 * writer.
	 */
	@Override
	public final void onAudioData(final byte[] pcmData) {
		try {
			// Feeds the decoder first, so a failure while writing to the file cannot drop audio
			// from decoding.
			decoder.write(pcmData);
			
			this.owner.writer.writeData(pcmData, pcmData.length);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
