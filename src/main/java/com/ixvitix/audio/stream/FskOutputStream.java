package com.ixvitix.audio.stream;

import android.os.Environment;

import com.b.a.audio.AudioDevice2;
import com.b.a.fsk.AudioParams;
import com.b.a.fsk.CodecType;
import com.b.a.fsk.EncodedFrame;
import com.b.a.fsk.F2fEncoder;
import com.b.a.fsk.FskEncoder;
import com.b.a.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.BitSet;

/**
 * This class provides the output stream for the FSK or F2F protocol.
 * 
 */

public class FskOutputStream extends OutputStream {
	// for loging
	private static Logger log = Logger.getInstance(FskOutputStream.class);
	private static Byte initLock = new Byte((byte) 0);

	// for playing audio
	private AudioDevice2 device = null;
	// to encode audio bytes
	private F2fEncoder f2fEncoder = null;

	private FskEncoder fskEncoder = null;

	private ByteBuffer buffer = null;

	private byte[] frame = null;

	private Byte writeLock = new Byte((byte) 0);

	private WavFileWriter writer = null;
	
	private StreamCallback callback = null;

	private boolean open = true;

	private byte[] header = null;
	
	/**
	 * Capacity of 10240 bits.
	 */
	private BitSet sampleBits = new BitSet(1024*10);
	
	private int count = 0;

	/**
	 * Constructs a new instance of this class.
	 */
	public FskOutputStream(AudioDevice2 device, boolean duplex, boolean flexmode, int hdrlen)
			throws StreamOpenException {
		// Shared by all instances, so only one output stream is constructed at a time.
		synchronized (initLock) {
			// remember instance of device
			this.device = device;

			// playback must not be open yet
			if (this.device.isPlaying()) {
				throw new StreamOpenException(this, "Play Audio is opened");
			}
			this.device.resetPlayFlag(false);

			// open audio
			if (!this.device.startPlay(Boolean.valueOf(flexmode))) {
				throw new StreamOpenException(this, "Play Audio device open failed");
			}

			// create encoder for the codec type of the play parameters
			if(this.device.getPlayConfig().getModulation()==CodecType.F2FTYPE){
				f2fEncoder = new F2fEncoder(this.device.getPlayConfig(),duplex,hdrlen);
			} else if(this.device.getPlayConfig().getModulation()==CodecType.FSKTYPE){
				fskEncoder = new FskEncoder(this.device.getPlayConfig(),duplex,hdrlen);
			}

			// initialize the ByteBuffer
			buffer = ByteBuffer.allocate(1024);

			// initialize the byte buffer
			frame = new byte[buffer.limit()];
			
			writer = new WavFileWriter(this.device);

			log.debug("FskOutputStream is inited.....");
		}
	}

	/**
	 * Plays the PCM and copies it to the WAV file while recording. Errors are only printed.
	 */
	private void writeEncoded(byte[] pcmBytes, int pcmlen) {
		// write bytes to device
		try {
			this.device.playAudio(pcmBytes, pcmlen);
			if(this.writer.isRecording()){
				this.writer.writeData(pcmBytes, pcmlen);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reconfigures the active encoder and regenerates the header that flush puts before every
	 * encoded frame.
	 */
	public final void encode(AudioParams fc,int fl) {
		if (this.device.getPlayConfig().getModulation()==CodecType.F2FTYPE) {
			if(this.f2fEncoder!=null){
				this.f2fEncoder.configure(fc,fl);
			}
		}else if (this.device.getPlayConfig().getModulation()==CodecType.FSKTYPE) {
			if(this.fskEncoder!=null){
				this.fskEncoder.reconfigure(fc,fl);
			}
		}
		if( this.device.getPlayConfig().getModulation()==CodecType.F2FTYPE){
			if(this.f2fEncoder!=null){
				try {
					this.header = f2fEncoder.encode();
				} catch (Exception e) {
					log.debug("f2fEncode encodeHead Exception");
					e.printStackTrace();
				}
			}
		}
		if( this.device.getPlayConfig().getModulation()==CodecType.FSKTYPE){
			if(this.fskEncoder!=null){
				try {
					this.header = fskEncoder.generate();
				} catch (Exception e) {
					log.debug("fskEncode encodeHead Exception");
					e.printStackTrace();
				}
			}
		}
	}
	
	public final void createFile(String str,String name) throws IOException{
		if (Environment.getExternalStorageState().equals(
			       Environment.MEDIA_MOUNTED)) {
			// 有SD卡
			this.writer.createFile(str,name);
			log.debug("有SD卡");
		} else {
			log.debug("没SD卡");
		}
	}
	
	public final boolean startRecording(boolean isRecording){
		return this.writer.setRecording(true);
	}

	/**
	 * Closes the stream.
	 */
	public void close() throws IOException {

		if (!open) {
			throw new IOException("FskOutputStream is close");
		}
		open = false;
		if (this.device != null) {
			// close audio playback
			this.device.stopPlay();
		}
		log.debug("FskOutputStream is closeed.....");
	}

	/**
	 * Flushes byte to speaker.
	 */
	public void flush() throws IOException {
		// if not open throw exception
		if (!open) {
			throw new IOException("FskOutputStream is close");
		}
		synchronized (writeLock) {
			// see if buffer has atleast one position
			int len = buffer.position();
			// An empty buffer plays nothing.
			if (len > 0) {

				// change buffer to read mode (N = buffer.position(), position=0)
				buffer.position(0);

				// get len bytes from the buffer and put them into the frame byte
				// array
				buffer.get(frame, 0, len);
				// see if any data was produced
				if (buffer.position() > 0) {
					// produce audio data from encoder
					EncodedFrame encoded = null;
					
					if( this.device.getPlayConfig().getModulation()==CodecType.F2FTYPE){
						encoded = f2fEncoder.encodeFrame(frame, 0, buffer.position());
					} else if( this.device.getPlayConfig().getModulation()==CodecType.FSKTYPE){
						encoded = fskEncoder.encodeFrame(frame, 0, buffer.position());
					}
					
					// initialize edBytes and edLen
					byte[] edBytes = null;
					int edLen = 0;
					
					// When a header is present, it is sent again before each frame's audio.
					if (this.header != null)
					{
						edBytes = new byte[this.header.length + encoded.length];
						System.arraycopy(this.header, 0, edBytes, 0, this.header.length);
						System.arraycopy(encoded.data, 0, edBytes, this.header.length, encoded.length);
						edLen = edBytes.length;
					}
					else
					{
						edBytes = encoded.data;
						edLen = encoded.length;
					}
					this.writeEncoded(edBytes, edLen);
				}

				// Resets the buffer so the next write starts a new frame.
				buffer.position(0);
			}
		}
	}

	/**
	 * Write byte to FSK audio buffer.
	 */
	public void write(int b) throws IOException {
		if (!open) {
			throw new IOException("FskOutputStream is close");
		}
		synchronized (writeLock) {
			int val = b;
			// put byte in buffer
			buffer.put((byte) val);
			// flush data out if buffer is full
			if (buffer.position() == buffer.limit()) {
				flush();
			}
		} // end synchronized block
	}

}
