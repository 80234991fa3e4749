/*
 * Owns one AudioSession built from two AudioParams and hands out one input and one output stream
 * over it. Each open checks that the socket is open and both params are set, then creates a stream
 * only while the session is not already recording or playing. close() shuts the output first, then
 * the input, and marks the socket unusable.
 */
package com.ixvitix.audio.stream;

import com.b.a.audio.AudioDevice2;
import com.b.a.audio.AudioSession;
import com.b.a.fsk.AudioParams;
import com.b.a.fsk.CodecType;
import com.b.a.log.Logger;
import com.b.a.model.DeviceProfile;

/**
 * 
 * This class is used to retrieve the input and output streams for the FSK to
 * encode and decode data to the sound card.
 *
 */
public class FskSocket { 
	// input stream
	private FskInputStream inputStream = null;

	// ouput stream
	private FskOutputStream outputStream = null;

	// duplex mode
	private boolean duplexMode = false;

	// audio session
	private AudioDevice2 session = null;
	
	// for indicating you can use the socket
	private boolean open = true;
	
	private AudioParams biggerFc = null;
	
	private AudioParams smallerFc = null;
	
	private DeviceProfile config;

	static {
		Logger.getInstance(FskSocket.class);
		new AudioParams(2200,1200,8000,2,1200, CodecType.FSKTYPE);
		new AudioParams(2000, 1000,8000, 2, 1000, CodecType.F2FTYPE);
	}

	/**
	 * Throws if the new session is already recording or playing.
	 */
	public FskSocket(boolean duplexMode,AudioParams fc1,AudioParams fc2,DeviceProfile config) throws FskSocketException {
		this.duplexMode = true;
		this.biggerFc = fc1;
		this.smallerFc = fc2;
		this.config = config;

		// create audio session
		session = new AudioSession(this.biggerFc,this.smallerFc,config);
		synchronized (this) {
			if (session.isRecording() || session.isPlaying()) {
				throw new FskSocketException("audio is using....");
			}
		}
	}

	/**
	 * Gets the input stream.
	 */
	public final FskInputStream openInputStream(Boolean flexmode) throws FskSocketException {
		if(!this.open){
			throw new FskSocketException("FskSocket is close");
		}
		if ((biggerFc == null)||(smallerFc == null)) {
			throw new FskSocketException("FskCodeParams is null");
		}
		try {
			synchronized (this) {
				// Capture is busy but this socket holds no stream for it, so another owner is
				// using it.
				if ((inputStream == null) && (session.isRecording())){
					throw new FskSocketException("Audio is using by other");
				}
				// If capture is already running from this socket's stream, that same instance is
				// returned.
				if(!session.isRecording()){
					inputStream = new FskInputStream(this.session, this.duplexMode ,flexmode, config);
				}
			}
			return inputStream;
		} catch (Exception e) {
			// Any failure, StreamInitException included, becomes a FskSocketException with a fixed
			// message.
			e.printStackTrace();
			throw new FskSocketException("FskInputStream is null");
		}
	}

	/**
	 * Gets the output stream.
	 */
	public final FskOutputStream openOutputStream(Boolean flexmode,int headerLength) throws FskSocketException {
		if(!this.open){
			throw new FskSocketException("FskSocket is close");
		}
		if ((biggerFc == null)||(smallerFc == null)) {
			throw new FskSocketException("FskCodeParams is null");
		}
		
		try {
			synchronized (this) {
				if ((outputStream == null) && session.isPlaying()) {
					throw new FskSocketException("Audio is using by other");
				}
				if(!session.isPlaying()){
					outputStream = new FskOutputStream(this.session, this.duplexMode, flexmode, headerLength);
				}
			}
			return outputStream;
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the input side, the cause's message is passed on.
			throw new FskSocketException(e.getMessage());
		}
	}
	
	/**
	 * Can be called again safely. A failure while closing one stream is logged and the other
	 * stream is still closed, and the socket is marked closed either way.
	 */
	public final void close(){
		if(!this.open){
			return;
		}
		try {
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (inputStream != null) {
				inputStream.close();
				// wait until the capture device reports the closed state
				while(!inputStream.isCapturing()){
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.open = false;
	}
}
