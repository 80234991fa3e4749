package com.ixvitix.audio.stream;

import com.b.a.fsk.AudioParams;
import com.b.a.log.ByteUtils2;

import java.io.RandomAccessFile;

/**
 * The 44-byte RIFF/WAVE header fields for mono PCM, plus the open file they describe.
 */
public class WavHeader {
	
    // WAVE RIFF header structure
    public String riffTag = "RIFF";               // "RIFF"
    public int riffSize = 0;                 // Size of file (bytes)
    public String waveTag = "WAVE";               // "WAVE"
    public String fmtTag = "fmt ";                // "fmt "
    public int fmtSize = 16;                  // Size of fmt header chunk
    public short audioFormat = 1;            // 1 = PCM
    public short channels = 1;               // number of channels
    public int sampleRate = 0;               // in hertz
    public int byteRate = 0;                 // Sample Rate * BitsPerSample * Channels) / 8
    public short blockAlign = 0;             // (BitsPerSample * Channels) / 8
    public short bitsPerSample = 0;          // bits per channel sample
	public String dataTag = "data";
	private int dataSize = 0;             // Size of the data (this is the number
                                  // of bytes in the file minus the 44
                                  // bytes in this header)
	private byte pad[] = null;
    
	RandomAccessFile file = null;

	public WavHeader(AudioParams c){
		// 36 is the header size minus 8, the value for a file with no data yet.
		this.riffSize = 36;
		this.sampleRate = c.getSampleRate();
		// Bytes are converted to bits: 2 bytes give 16 bits, a blockAlign of 2 and, at 8000 Hz, a
		// byteRate of 16000.
		this.bitsPerSample = (short) (c.getProtocolVersion() << 3);
		this.blockAlign = (short) (this.bitsPerSample * this.channels / 8);
		this.byteRate = this.sampleRate * this.blockAlign;
		this.dataSize = 0;
	}
	
	/**
	 * Patches the RIFF size at offset 4 (length minus 8) and the data size at offset 40 (length
	 * minus 44). This leaves the file pointer inside the header.
	 */
	public final void updateSizes()
	  {
	    try
	    {
	      this.file.seek(4);
	      this.file.write(ByteUtils2.intToBytes((int)(this.file.length() - 8L)));
	      this.file.seek(40);
	      this.file.write(ByteUtils2.intToBytes((int)(this.file.length() - 44L)));
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	
	/**
	 * Patches the sizes before closing. The handle is cleared so that a later create opens a new
	 * file.
	 */
	public final void closeFile() {
		try {
			updateSizes();
			this.file.close();
			this.file = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
