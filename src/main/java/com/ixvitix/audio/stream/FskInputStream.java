/*
 * Captures audio from the device and exposes the decoded bytes as an InputStream. The device
 * listener (ReceiveCallback) pushes each PCM chunk into pcmDecoder and the WAV writer. The Modem
 * is built over pcmDecoder and byteQueue and is started on the decode thread. The poll thread
 * calls available() about every 10 ms, which moves bytes from byteQueue into the 2048-byte buffer.
 * read() takes bytes from that buffer and waits in 50 ms steps until data arrives, the timeout
 * runs out or cancel() is called. The buffer and lostBytes are only touched under readLock.
 */
package com.ixvitix.audio.stream;

import android.os.Environment;

import com.b.a.audio.AudioDevice2;
import com.b.a.fsk.AudioParams;
import com.b.a.fsk.ByteQueue;
import com.b.a.fsk.Modem;
import com.b.a.fsk.StreamBuffer;
import com.b.a.log.Logger;
import com.b.a.model.DeviceProfile;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * This class captures audio from the device and decodes it.
 * 
 */
public class FskInputStream extends InputStream {

	// for logging
	static Logger log = Logger.getInstance(FskInputStream.class);
	/**
	 * Static, so construction is serialized across all instances of this class.
	 */
	private static Byte initLock = new Byte((byte) 0);

	// for capturing audio
	private AudioDevice2 device = null;
	// to receive audio data
	private ByteQueue pcmDecoder = null;
	private StreamBuffer byteQueue = null; 

	// to decode pcm audio
	Modem fskDecoder = null;

	private ByteBuffer buffer = null;

	boolean open = true;
	
	StateHolder state = new StateHolder();
	
	WavFileWriter writer = null;
	
	private StreamCallback callback = null;

	private long timeout = 10 * 1000;
	
	private Byte readLock = new Byte((byte) 0);
	
	private Thread decodeThread = null;
	
	private Thread pollThread = null;
	
	/**
	 * Cleared by close() or a failed decoder setup; the poll thread loops until it is false.
	 */
	volatile Boolean running = true;

	/**
	 * Constructs a new instance of this class.
	 */
	public FskInputStream(AudioDevice2 device, boolean duplex, Boolean flexmode, DeviceProfile config)
			throws StreamInitException {
		synchronized (initLock) {
			running = true;
			buffer = ByteBuffer.allocate(1 * 1024 * 2);
			// Starts empty, so the first read() underflows and pulls data in through available().
			buffer.limit(0);
			// remember instance of device
			this.device = device;

			// capture must not be open yet
			if (this.device.isRecording()) {
				throw new StreamInitException(this, "Capture Audio is opened");
			}
			this.device.resetRecordFlag(false);

			// configure AudioDevice's callback for receiving media packets
			pcmDecoder = new ByteQueue();
			this.device.setListener(new ReceiveCallback(this,pcmDecoder));
			
			writer = new WavFileWriter(this.device);
			
			// open audio
			if (!this.device.startRecord(Boolean.valueOf(config.getPauseType().equals("1")))) {
				throw new StreamInitException(this, "Capture Audio device open failed");
			}

			// If decoder setup fails, recording is stopped and both flags are cleared before
			// throwing, so neither thread is ever started.
			try {
				byteQueue = new StreamBuffer(duplex);
				fskDecoder = new Modem(device.getRecordConfig(), pcmDecoder, byteQueue, flexmode, config);
			} catch (Exception e) {
				running = false;
				open = false;
				this.device.stopRecord();
				throw new StreamInitException(this, "FskDecode init failed");
			}
			// Threads start last, once byteQueue and fskDecoder exist, because both threads
			// dereference them.
			decodeThread = new DecodeThread(this);
			decodeThread.setName("decode thread");
			decodeThread.start();
			pollThread = new BufferPollThread(this);
			pollThread.start();
			log.debug("FskInputStream is inited.....");

		}
	}

	public final void setTimeout(long timeoutms){
		this.timeout = timeoutms;
	}
	
	public final void setParams(AudioParams fc) {
		fskDecoder.configure(fc);
	}

	public final void saveToFile(String str,String name) throws IOException {
		// A file is created only when external storage is mounted; otherwise the call only logs.
		if (Environment.getExternalStorageState().equals(
			       Environment.MEDIA_MOUNTED)) {
			// 有SD卡
			writer.createFile(str,name);
			log.debug("有SD卡。。。");
		} else {
			log.debug("没SD卡。。。");
		}
	}

	/**
	 * Turns capturing audio data on or off.
	 */
	public final void setEnabled(boolean isEnabled) {
		device.setRecordEnabled(isEnabled);
	}
	
	public final boolean isCapturing() {
		return device.isFinished();
	}

	/**
	 * Returns the maximum number of bytes that can be read from this stream
	 * before blocking.
	 */
	public int available() {
		try{
			if (!this.open) {
				throw new IOException("FskInputStream is close");
			}
	
			// Drains every pending chunk in turn. Unread bytes [position, limit) are moved to the
			// front and the new chunk is appended, so afterwards position is always 0.
			synchronized (readLock) {
				byte[] readBuffer = byteQueue.read();
				
				while (readBuffer != null) {
					int protpos = buffer.position();
					int protlim = buffer.limit();
					int leastLength = protlim - protpos;
					byte[] leastByte = buffer.array();
					buffer.position(0);
					byte[] newReadByte = readBuffer;
					if (buffer.capacity() < leastLength + newReadByte.length) {
						buffer.limit(buffer.capacity());
						// A chunk at least as large as the buffer replaces everything and keeps
						// only its last capacity bytes; the discarded leftovers are not added to
						// lostBytes.
						if (newReadByte.length >= buffer.capacity()) {
							buffer.put(newReadByte, newReadByte.length
									- buffer.capacity(), buffer.capacity());
						}else{
							log.info("newReadByte.length:"+newReadByte.length+":leastLength:"+leastLength);
							// Drops only the oldest leftovers. Example with capacity 2048:
							// position 100 and limit 1600 (1500 unread) plus a 1000-byte chunk
							// drop 452 bytes, so startIdx is 552; the 1048 remaining leftovers and
							// the 1000 new bytes fill all 2048.
							int startIdx = newReadByte.length + leastLength - buffer.capacity();
							startIdx += protpos;
							this.lostBytes += (newReadByte.length + leastLength - buffer.capacity());
							buffer.put(leastByte, startIdx, protlim-startIdx);
							log.info("lose:"+this.lostBytes);
							buffer.put(newReadByte, 0, newReadByte.length);
						}
					} else {
						buffer.limit(newReadByte.length + leastLength);
						buffer.put(leastByte, protpos, leastLength);
						buffer.put(newReadByte, 0, newReadByte.length);
					}
					buffer.position(0);
					readBuffer = byteQueue.read();
				}
				// find portion of bytes to return
				return buffer.limit() - buffer.position();
			}
		} catch (Exception e) {
			// A closed stream or any failure returns -1 instead of throwing.
			e.printStackTrace();
			return -1;
		}
	}
	
	private int lostBytes = 0;

	public final boolean startRecording(boolean isRecording) {
		// The argument is not used and recording is always switched on; the result is false until
		// saveToFile has set a target file.
		return this.writer.setRecording(true);
	}
	
	public final void cancel() {
		// A value below -1000 makes a waiting read() throw StreamStopException at its next empty
		// check, unless data arrives first and resets the timeout.
		this.readTimeout = -2000;
	}
	
	/**
	 * Closes the stream.
	 */
	public void close() throws IOException {

		if (!this.open) {
			throw new IOException("FskInputStream is close");
		}
		if (this.device != null) {
			// close audio capture
			this.device.stopRecord();
		}
		// Once open is cleared, available() returns -1 and read() leaves its loop.
		open = false;
		// shutdown decoder
		if(this.fskDecoder!=null){
			fskDecoder.stop();
		}
		
		this.writer.setRecording(false);
		
		this.running = false;
		
		this.byteQueue.stop(false);

		log.debug("FskInputStream is closeed.....");
	}
	
	public final StreamBuffer getByteQueue(){
		return this.byteQueue;
	}
	
	private long readTimeout = 0;

	/**
	 * Reads bytes from the incoming audio stream.
	 */
	public int read() throws IOException {
		if (!open) {
			throw new IOException("FskInputStream is close");
		}
		synchronized(this.readLock){
			// read() holds readLock while it waits, so the poll thread blocks and read() drains
			// byteQueue itself; a cancel() made before this line is overwritten.
			readTimeout = timeout;
			while(open){
				try{
					byte bl = buffer.get();
					return (bl & 0xff);
				}catch(BufferUnderflowException be){
					// Example with the default 10000 ms: after 200 empty 50 ms waits readTimeout
					// is 0, one more wait makes it -50, and StreamTimeoutException follows.
					if(this.readTimeout < -1000){
						throw new StreamStopException(this, "user stop");
					}else if(this.readTimeout < 0){
						throw new StreamTimeoutException(this, "read time out");
					}
					if(this.available()<=0){
						try {
							this.readTimeout -= 50;
							Thread.sleep(50);
						} catch (InterruptedException ie) {
							ie.printStackTrace();
							return -1;
						}
						continue;
					}
					readTimeout = timeout;
				}catch(BufferOverflowException e){
					return -1;
				}
			}
			throw new IOException("FskInputStream is close");
		}
	}

}
