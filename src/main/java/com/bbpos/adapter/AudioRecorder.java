/*
 * Records 44.1 kHz mono 16-bit audio, passes each sample to a SwipeDecoder and turns each decoded
 * packet into an event or a command for the transaction handler. startRecording creates the
 * AudioRecord under a static lock and starts a background thread that loops while running is true.
 * stopRecording clears that flag, joins the thread and releases the recorder, so the two calls
 * must be paired. Each packet is checked for length and CRC, then logged, and a good packet is
 * dispatched. Three bad packets in a row raise a communication error.
 */
package com.bbpos.adapter;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * A class for recording audio.
 *
 */
final class AudioRecorder {
	/**
	 * Loop condition of the listener thread. startRecording sets it to true and clears it again if
	 * that start fails; stopRecording also clears it.
	 */
	private boolean running = false;
	private boolean started = false;
	/**
	 * Set by the listener thread when a failed frame's hex starts with one of two prefixes; this
	 * class never clears it.
	 */
	protected boolean resetRequested;
	private AudioRecord audioRecord;
	/**
	 * Consumes every 16-bit sample. resetDecoder replaces it with a decoder built from the current
	 * DeviceSettings values.
	 */
	private SwipeDecoder ss;
	private Thread listenerThread;
	private ByteArrayOutputStream rawStream = new ByteArrayOutputStream();
	private TransactionHandler listener;
	/**
	 * Set from a sample count but reduced by the bytes returned from each read, so 26460 bytes are
	 * dropped, which is 13230 mono 16-bit samples.
	 */
	private int samplesToSkip;
    protected static final byte[] MAGIC = {0x56, 0x69, (byte)0xb5, (byte)0x87};
    /**
     * Static, so start and stop are serialized across every AudioRecorder instance, not only
     * within one.
     */
    private static final Object lock = new Object();
    /**
     * Fifty times the platform's minimum buffer for this format, computed once when the class
     * loads.
     */
    private static final int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 50;
    /**
     * Counts bad frames in a row; any good frame sets it back to 0.
     */
    protected int errorCount = 0;
	
	/**
	 * Builds the first decoder so that ss is non-null before the listener thread uses it.
	 */
	protected AudioRecorder(TransactionHandler listener) {
		this.listener = listener;
		resetDecoder();
	}
	
	/**
	 * Reads DeviceSettings at call time, so later setting changes apply only after another call,
	 * and all earlier decoding progress is dropped with the old decoder.
	 */
	protected final void resetDecoder() {
		ss = new SwipeDecoder(SwipeDecoder.StopReason.SILENCE, DeviceSettings.baudRate, 44100, DeviceSettings.decoderSetting, null, DeviceSettings.decoderOption);
	}
	
	protected final boolean isRunning() {
		return running;
	}

	protected final void startRecording() {
		synchronized (lock) {
			// A second start while already running returns at once and keeps the existing thread
			// and recorder.
			if (running == true) {
				return;
			}
			running = true;
			
			try {
				// Stops a recorder left over from an earlier run; any failure there is ignored.
				if (audioRecord != null) {
					audioRecord.stop();
				}
			}
			catch (Exception e) {
			}
			
			audioRecord = new AudioRecord(DeviceSettings.audioSource, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			
			// The state is checked again after waits of 200 ms and then 1000 ms, but construction
			// is not repeated; if it is still uninitialized, startRecording below throws
			// IllegalStateException.
			if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) { // make sure audioRecord construction succeeded
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
					try {
						Thread.sleep(1000);
			    	} catch (InterruptedException e) {
			    		e.printStackTrace();
			        }
				}
			}
			try {
				audioRecord.startRecording();
			} catch (IllegalStateException e) {
				// On failure the recorder is released and running is cleared so a later call can
				// try again, and then the exception reaches the caller.
				audioRecord.release();
				audioRecord = null;
				running = false;
				throw e;
			}
		}
		
    	// The thread is created outside the lock. stopRecording joins it before releasing
    	// audioRecord, so read() does not run on a released recorder.
    	listenerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 4096 bytes hold 2048 16-bit samples per read.
				byte[] buffer = new byte[4096];
				
				//the first bytes read after starting are discarded
				AudioRecorder.this.samplesToSkip = (int)(44100 * 0.6);
				
				while (running == true) {
					//read raw data from audio buffer into buffer
					int bytesRead =  audioRecord.read(buffer, 0, buffer.length);
					
					// If the skip count runs out partway through a buffer, that whole buffer is
					// still discarded.
					if(samplesToSkip > 0) {
						samplesToSkip -= bytesRead;
						continue;
					}

					// A read that returns zero or a negative value is ignored, and the loop reads
					// again.
					if (bytesRead > 0) {
						if (false) {
							rawStream.write(buffer, 0, bytesRead);
						}
						
						//pack 2 x bytes into a 16 bit(short) signed value to work with in processSample(short s)
						for (int i = 0; i < bytesRead-1; i+=2) { // 16bit sample size
							//least significant byte is first
							short s = (short)((buffer[i] & 0xff) | ((buffer[i+1] & 0xff) << 8));
							// The pairing loop stops at bytesRead-1, so an odd trailing byte is
							// dropped. For example, bytes 0x34 then 0x12 give the sample 0x1234.
							byte[] packet = null;
							
							// process the new sample with the SwipeDecoder
							if (ss.processSample(s)) {
								// getOutput is read only when processSample reports a completed
								// packet.
								packet = ss.getOutput();
							}
							if (packet != null) {
								FrameStatus frameStatus = FrameStatus.SUCCESS;
								
								// Fewer than 4 bytes cannot hold even the shortest frame form.
								if (packet.length < 4) {
									frameStatus = FrameStatus.LENGTH_INCORRECT;
								} else if (packet[0] == ((byte)0xf1)) {
									// A frame starting with 0xF1 is an event frame: 3 bytes plus a
									// CRC byte. On success, any bytes after the fourth are cut
									// off.
									byte[] data = new byte[3];
									System.arraycopy(packet, 0, data, 0, data.length);

									if (HexUtil.calculateCrc(data) != packet[data.length]) { // crc check
										frameStatus = FrameStatus.CRC_ERROR;
									}
									else {
										data = new byte[4];
										System.arraycopy(packet, 0, data, 0, data.length);
										packet = new byte[data.length];
										System.arraycopy(data, 0, packet, 0, packet.length);
									}
								} else {
									// A command frame has 2 header bytes, a 2-byte big-endian
									// length, the payload and a CRC, for dataLength + 5 bytes in
									// total. For example, length 0x0003 needs 8 bytes, with the
									// CRC at index 7.
									int bytesCurrentlyRead = 0;
									// a bad checksum is a CRC error for a full frame and a length error for a shortened one
									FrameStatus crcFailure = FrameStatus.CRC_ERROR;
									
									if (packet.length < 5) {
										frameStatus = FrameStatus.LENGTH_INCORRECT;
									} else {
										int dataLength = (packet[2] & 0xff) << 8 | (packet[3] & 0xff);
										if (packet.length >= dataLength + 5) {
											bytesCurrentlyRead = dataLength + 5;
										} else if (packet[0] == (byte)0x51 && (packet[1] & 0x80) != 0) {
											// A short frame is still used when byte 0 is 0x51 and
											// byte 1 has its top bit set. It is then taken as one
											// byte shorter than the length field says, and a CRC
											// mismatch counts as a length error.
											bytesCurrentlyRead = dataLength - 1 + 5;
											crcFailure = FrameStatus.LENGTH_INCORRECT;
											if (packet.length < bytesCurrentlyRead) {
												frameStatus = FrameStatus.LENGTH_INCORRECT;
												bytesCurrentlyRead = 0;
											}
										} else {
											frameStatus = FrameStatus.LENGTH_INCORRECT;
										}
									}
									// The CRC covers every byte of the frame before its last one.
									// On success, bytes past the frame are dropped.
									if (bytesCurrentlyRead > 0) {
										byte[] data = new byte[bytesCurrentlyRead - 1];
										System.arraycopy(packet, 0, data, 0, data.length);
										if (HexUtil.calculateCrc(data) != packet[data.length]) {
											frameStatus = crcFailure;
										} else {
											data = new byte[bytesCurrentlyRead];
											System.arraycopy(packet, 0, data, 0, data.length);
											packet = new byte[data.length];
											System.arraycopy(data, 0, packet, 0, packet.length);
										}
									}
								}

								// log the incoming frame
								StringBuilder logLine = new StringBuilder("in: " + HexUtil.toHexString(packet));
								if (frameStatus == FrameStatus.SUCCESS) {
									logLine.append(" (CRC Success)");
								} else {
									String packetHex = HexUtil.toHexString(packet).toLowerCase(Locale.ENGLISH);
									if (packetHex.startsWith("4b0000fe") || packetHex.startsWith("0212")) {
										resetRequested = true;
									}
									if (frameStatus == FrameStatus.CRC_ERROR) {
										logLine.append(" (CRC Error)");
									} else if (frameStatus == FrameStatus.LENGTH_INCORRECT) {
										logLine.append(" (Length Incorrect)");
									}
								}
								DebugLog.log(logLine.toString());
								
								// Runs for every decoded packet, good or bad, before dispatch.
								TransactionHandler.clearState();

								
								// dispatch the frame
								if (frameStatus == FrameStatus.SUCCESS) {
									errorCount = 0;
									// An event frame passes its two bytes after the 0xF1 marker to
									// DeviceEvent.
									if (packet[0] == (byte)0xf1) {
										listener.handleEvent(new DeviceEvent(packet[1], packet[2]));
									} else {
										try{
										// Any exception while building or dispatching the command
										// is swallowed, and the errorCount already reset stays at
										// 0.
										byte[] data = new byte[(packet[2] & 0xff) << 8 | (packet[3] & 0xff)];
										System.arraycopy(packet, 4, data, 0, data.length);
										TransactionHandler.dispatchCommand(new DeviceCommand(packet[0], packet[1], data));
										} catch(Exception e) {
										}
									}
								} else {
									errorCount++;
									// Only the third failure in a row notifies. Later failures
									// keep counting with no further notice until a good frame
									// resets the count.
									if (errorCount == 3) {
										listener.notifyError(ReaderController.ErrorType.COMM_ERROR, "");
									}
								}
							}
						}
					}
				}
			}
		});
		listenerThread.start();
	}
	
	protected final void stopRecording() {
		synchronized (lock) {
			// Clearing the flag first lets the thread leave its loop after its current read, so
			// join can return; the lock is held during the join.
			running = false;
			if (listenerThread != null) {
				try {
					// An interrupt during the join is ignored, and the recorder is stopped anyway.
					listenerThread.join();
				} catch (InterruptedException e) {
				}
			}
			if (audioRecord != null) {
				try {
					audioRecord.stop();
				}
				catch (Exception e) {				
				}
				// Released and set to null so the next startRecording builds a new recorder.
				audioRecord.release();
				audioRecord = null;
			}
		}
	}
	
	/**
	 * Outcome of checking one decoded packet.
	 */
	enum FrameStatus {
        SUCCESS,
        CRC_ERROR,
        LENGTH_INCORRECT
    }
}
