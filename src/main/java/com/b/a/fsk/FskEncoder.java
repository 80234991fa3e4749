package com.b.a.fsk;

import com.b.a.log.Logger;
import com.b.a.log.ByteUtils2;
import java.util.ArrayList;

public class FskEncoder {
	/**
	 * These are static, so every encoder instance overwrites the same rate and tone values for all
	 * others.
	 */
	private static int sampleRate = 16000, baudRate = 1200,
			markFrequency = 1200, spaceFrequency = 2200;
	private Logger logger = Logger.getInstance(FskEncoder.class);
	private AudioParams config = null;
	private boolean framed = false;
	private double sampleCarry = 0.0;
	private double angle = 0.0;
	private int sampleCount = 0;
	private double savedCarry = 0.0;
	private double savedAngle = 0.0;
	private ArrayList toneSegments = new ArrayList();
	private int minSegments = 80;
	private int leadCount;
	private int tailSegments = minSegments;
	private int trailerCount;

	public FskEncoder(AudioParams config, boolean framed, int headLength) {
		this.config = config;
		this.framed = framed;
		sampleRate = this.config.getSampleRate();
		this.baudRate = this.config.getBaudRate();
		markFrequency = this.config.getMarkFreq();
		spaceFrequency = this.config.getSpaceFreq();
		
		
			// Three mark bits per trailer step, so 50 ms of trailer; at 1200 baud this is
			// 60000/3000 = 20 steps.
			this.trailerCount = (50 * baudRate) / (3000);
		
				
		// headLength is in milliseconds: one lead step is two bits, hence /2000. At 1200 baud, 100
		// ms gives 60, raised to the 80 minimum.
		if ((headLength * baudRate) / (2000) < minSegments) {
			this.leadCount = minSegments;
		} else {
			this.leadCount = (headLength * baudRate) / (2000);
		}
		
	}

	/**
	 * Synthesize one bit period of a sine tone. Tone 1 uses the mark
	 * frequency, any other value the space frequency. Phase and the
	 * fractional sample carry are kept between calls. <BR/>
	 * 
	 * @param tone
	 *            1 for mark, otherwise space
	 */
	private short[] synthesizeTone(int tone) {
		double ttt = this.sampleCarry;
		// Samples per bit are fractional; carrying the remainder keeps timing exact. At 16000/1200
		// = 13.33, bits get 13, 13, 14 samples.
		int numberOfSamples = (int) (this.sampleCarry + (double) sampleRate / baudRate);
		// save extra fraction of sample
		this.sampleCarry = this.sampleCarry + (double) sampleRate / baudRate
				- numberOfSamples;
		short[] tt = new short[numberOfSamples];
		this.sampleCount += numberOfSamples;
		int important = spaceFrequency;
		if (tone == 1)
			important = markFrequency;
		for (int i = 0; i < numberOfSamples; i++) {
			// The offset is to compensate for fractional carry between cycles.
			this.angle += 2 * Math.PI * important * (1.0 - ttt) / sampleRate;
			ttt = 0.0;
			// Amplitude stays just under the 16-bit limit of 32767.
			tt[i] = (short) (32760 * Math.sin(this.angle));
		}
		this.angle += 2 * Math.PI * important * this.sampleCarry / sampleRate;
		return tt;
	}

	/**
	 * Apply new audio parameters and recompute the lead and trailer counts. <BR/>
	 * 
	 * @param headLength
	 *            requested lead length
	 */
	public final void reconfigure(AudioParams config, int headLength) {
		this.config = config;
		sampleRate = this.config.getSampleRate();
		this.baudRate = this.config.getBaudRate();
		markFrequency = this.config.getMarkFreq();
		spaceFrequency = this.config.getSpaceFreq();

		this.trailerCount = (50 * baudRate) / (3000);

		if ((headLength * baudRate) / (2000) < minSegments) {
			this.leadCount = minSegments;
		} else {
			this.leadCount = (headLength * baudRate) / (2000);
		}
	}

	/**
	 * Create the leader wave: alternating space/mark tones followed by mark
	 * tones, as 16-bit little-endian samples. Saves the wave state for the
	 * following frame.
	 * 
	 * @return leader samples
	 */
	public final byte[] generate() {
		this.sampleCount = 0;
		this.toneSegments.clear();
		if(leadCount != 0) {
			for (int i = 0; i < leadCount; i++) {
				this.toneSegments.add(synthesizeTone(0));
				this.toneSegments.add(synthesizeTone(1));
			}
		}
		if (tailSegments != 0) {
			for (int i = 0; i < tailSegments; i++) {
				this.toneSegments.add(synthesizeTone(1));
			}
		}
		// sampleCount is summed by synthesizeTone, so the byte size is two per sample.
		byte[] pcm = new byte[this.sampleCount << 1];
		int sample = 0;
		for (int i = 0; i < this.toneSegments.size(); i++) {
			for (int j = 0; j < ((short[])this.toneSegments.get(i)).length; j++) {
				pcm[2 * sample] = (byte) ((((short[])this.toneSegments.get(i)))[j]);
				pcm[2 * sample + 1] = (byte) ((((short[])this.toneSegments.get(i))[j]) >> 8);
				sample++;
			}
		}
		// The frame continues from this phase and carry, so it joins the leader without a jump.
		this.savedCarry = this.sampleCarry;
		this.savedAngle = this.angle;
		return pcm;
	}

	/**
	 * Frame the data if framing is on, FSK-modulate each byte with a start
	 * and stop bit, and append a mark trailer.
	 */
	public final EncodedFrame encodeFrame(byte[] info, int headLength, int length) {
		byte[] preframe = new byte[0];
		if (framed) {
			// Framed layout: one marker byte, two big-endian length bytes, payload, one XOR
			// checksum byte.
			byte[] message = new byte[length + 3 + 1];
			System.arraycopy(info, 0, message, (3), length);

			message[0] = 0x4D;
			int x = message.length - 3 - 1;
			message[1] = (byte) (x / (256));
			message[2] = (byte) (x % (256));

			// XOR checksum over all bytes before the last one
			int checksum = 0;
			int alpha = message.length - 1;
			int numberOfElements = message.length - 0 - 1;
			for (int i = 0; i < numberOfElements; i++) {
				checksum ^= message[i];
			}
			message[alpha] = (byte) (checksum);
			
			// Eight extra zero bytes are appended after the message in both modes and are sent as
			// bits.
			preframe = new byte[length + 4+8];
			System.arraycopy(message, 0, preframe, 0, message.length);
		} else {
			preframe = new byte[length+8];
			System.arraycopy(info, 0, preframe, 0, length);
		}
	
		logger.debug("_______________________ send fsk:"+ ByteUtils2.toHexString(preframe, 0, preframe.length));
		this.sampleCount = 0;
		this.toneSegments.clear();
		// Every frame restarts from the state saved by generate(), so generate() must run first.
		this.sampleCarry = this.savedCarry;
		this.angle = this.savedAngle;
		if (preframe.length != 0) {
			for (int i = 0; i < preframe.length; i++) {
				// Each byte is sent as a space start bit, eight bits least significant first, then
				// a mark stop bit.
				this.toneSegments.add(synthesizeTone(0));
				for (int j = 0; j < 8; j++) {
					if ((((preframe[i]) >> (j)) & 1) == 1) {
						this.toneSegments.add(synthesizeTone(1));
					} else {
						this.toneSegments.add(synthesizeTone(0));
					}
				}
				this.toneSegments.add(synthesizeTone(1));
			}
		}
		// Each trailer step adds three mark bit periods.
		for (int i = 0; i < trailerCount; i++) {
			this.toneSegments.add(synthesizeTone(1));
			this.toneSegments.add(synthesizeTone(1));
			this.toneSegments.add(synthesizeTone(1));
		}
		byte[] pcm = new byte[this.sampleCount << 1];
		int sample= 0;
		for (int i = 0; i < this.toneSegments.size(); i++) {
			for (int j = 0; j < ((short[])this.toneSegments.get(i)).length; j++) {
				pcm[2 * sample] = (byte) ((((short[])this.toneSegments.get(i)))[j]);
				pcm[2 * sample + 1] = (byte) ((((short[])this.toneSegments.get(i))[j]) >> 8);
				sample++;
			}
		}

		EncodedFrame encodedFrame = new EncodedFrame();
		encodedFrame.data = pcm;
		encodedFrame.length = this.sampleCount << 1;
		return encodedFrame;
	}
}
