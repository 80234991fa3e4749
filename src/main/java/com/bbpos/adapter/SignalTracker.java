/*
 * Gathers decoded bits into bytes and hands out finished packets. It uses two 2048-byte buffers
 * that swap roles, so one holds a finished packet while the other fills. The caller drives it
 * through setState and addBit. In SILENCE mode a packet ends when the state goes from DATA back to
 * IDLE; in LENGTH mode addBit ends it once the byte count reaches expectedBytes + extraBytes.
 * isPacketReady reports a finished packet, and getPacket copies it out and clears the flag. It
 * also precomputes bit-length thresholds as fractions of samplesPerBit.
 */
package com.bbpos.adapter;

import com.bbpos.audio.LengthPattern;

final class SignalTracker {
	private double fiveQuartersBit, sevenQuartersBit, nineQuartersBit, sixBits;
	private double quarterBit, fourTenthsBit, sixTenthsBit, threeQuartersBit;
	private TrackState state = TrackState.IDLE;
	private SwipeDecoder.StopReason mode;
	private LengthPattern[] listeners;
	private int baudRate;
	private int sampleRate;
	private double samplesPerBit;
	/**
	 * While true, a newly finished packet is not swapped in, and its bytes are lost when the
	 * indices reset.
	 */
	private boolean packetReady = false;
	private int extraBytes = 0;
	private int expectedBytes = 0;
	
	final TrackState getState() { return state; }
	final SwipeDecoder.StopReason getMode() { return mode; }

	final double getSamplesPerBit() { return samplesPerBit; }

	final boolean isPacketReady() { return packetReady; }

	final int getBaudRate() { return baudRate; }
	final double getQuarterBit() { return quarterBit; }
	final double getFourTenthsBit() { return fourTenthsBit; }
	final double getSixTenthsBit() { return sixTenthsBit; }
	final double getThreeQuartersBit() { return threeQuartersBit; }
	final double getFiveQuartersBit() { return fiveQuartersBit; }
	final double getSevenQuartersBit() { return sevenQuartersBit; }
	final double getNineQuartersBit() { return nineQuartersBit; }
	final double getSixBits() { return sixBits; }

	protected static final byte[] MAGIC = {(byte)0xb7, (byte)0x41, (byte)0xb0, 0x44};
	
	private byte[] bufferA = new byte[2048];
	private byte[] bufferB = new byte[2048];
	private byte[] currentBuffer = bufferA;
	private byte[] readyBuffer = null;
	/**
	 * Index of the byte being filled. It stops at 2047, so a longer run keeps overwriting the last
	 * byte.
	 */
	private int bitIndex = 0;
	private int readyLength = 0;
	/**
	 * Selects the next bit to write, starting at the most significant bit, so bits fill each byte
	 * MSB first.
	 */
	private byte bitMask = (byte)0x80;

	public SignalTracker(SwipeDecoder.StopReason mode, int baudRate, int sampleRate, LengthPattern[] listeners) {
		this.listeners = listeners;
		this.mode = mode;
		
		//thresholds start out for 44100 Hz and are recomputed when the input rate is 16000 Hz
		this.sampleRate = 44100;
		this.baudRate = baudRate;
		samplesPerBit = (1.0 * this.sampleRate / baudRate);
		computeThresholds();

		// Any input rate other than 16000 keeps thresholds for 44100. For example, at 2000 baud
		// samplesPerBit is 22.05, or 8.0 at 16000 Hz.
		if (sampleRate == 16000) {
			this.sampleRate = sampleRate;
			samplesPerBit = (1.0 * this.sampleRate / baudRate);
			computeThresholds();
		}
		
		reset();
	}
	
	//reset the state machine
	final void reset() {
		// Allocates new buffers and drops any packet that was ready but not yet read.
		state = TrackState.IDLE;
		bufferA = new byte[2048];
		bufferB = new byte[2048];
		currentBuffer = bufferA;
		readyBuffer = null;
		bitIndex = 0;
		readyLength = 0;
		bitMask = (byte)0x80;
		packetReady = false;
		extraBytes = 0;
		expectedBytes = 0;
	}
	
	/**
	 * Values other than 0 or 1 leave the current bit as it was but still move on to the next bit.
	 */
	final void addBit(byte value) {
		if (value == 0) {
			currentBuffer[bitIndex] &= ~bitMask;
		}
		else if (value == 1) {
			currentBuffer[bitIndex] |= bitMask;
		}

		//go to next bit
		bitMask >>= 1;
		// The shift copies the sign bit of 0x80, so masking with 0x7f keeps the sequence 0x80,
		// 0x40 ... 0x01, 0.
		bitMask &= 0x7f;
		if (bitIndex < 2 && bitIndex != 0) {
			if (bitIndex == 1) {
			}
		}

		
		//move to next byte if all the bits have been used
		if (bitMask == 0) {
			bitMask = (byte)0x80;
			
			if (bitIndex < 2047) {
				bitIndex++;
			}
			
			// Only LENGTH mode with non-null listeners checks byte counts here; in SILENCE mode
			// packets end in setState.
			if (mode != SwipeDecoder.StopReason.SILENCE) {
				if (mode == SwipeDecoder.StopReason.LENGTH && listeners != null) {
					int buf0 = currentBuffer[0] & 0xff;
					if (bitIndex == 1) {
						Boolean bool = false;
						for (LengthPattern listener: listeners) {
							if (buf0 == 0) {
								expectedBytes = 0;
								bool = true;
								break;
							}
						}
						// If the first byte is nonzero or listeners is empty, the packet is
						// abandoned by returning to IDLE.
						if (!bool) {
							setState(TrackState.IDLE);
						}
					}
					else if (bitIndex == 4) {
						for (LengthPattern listener: listeners) {
							if (buf0 == 0) {
								extraBytes = 0;
								break;
							}
						}
					}
					else if (bitIndex > 4) {
						// Ends the packet once the count of completed bytes reaches the expected
						// total. readyLength is set to that total, not to bitIndex.
						if (bitIndex >= expectedBytes + extraBytes) {
							setState(TrackState.IDLE);
							
							// hand the filled buffer over as the ready packet
							if (!packetReady) {
								if (currentBuffer == bufferA) {
									currentBuffer = bufferB;
									readyBuffer = bufferA;
								} else {
									currentBuffer = bufferA;
									readyBuffer = bufferB;																	
								}
								packetReady = true;
								bitIndex = 0;
								bitMask = (byte)0x80;
								readyLength = expectedBytes + extraBytes;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Setting the current state again changes nothing.
	 */
	final void setState(TrackState newState) {
		TrackState oldState = state;
		
		if (newState != state) {
			state = newState;
			
			if (state == TrackState.IDLE) {
				if (mode == SwipeDecoder.StopReason.SILENCE) {
					// A packet is finished only when leaving DATA and only if the previous one was
					// already taken. readyLength counts completed bytes, so a partly filled last
					// byte is dropped.
					if (oldState == TrackState.DATA && !packetReady) {
						if (currentBuffer == bufferA) {
							currentBuffer = bufferB;
							readyBuffer = bufferA;
						} else {
							currentBuffer = bufferA;
							readyBuffer = bufferB;
						}
						packetReady = true;
						readyLength = bitIndex;
						
						bitIndex = 0;
						bitMask = (byte)0x80;
					}
				}

				// Every entry into IDLE restarts filling at the first bit of byte 0.
				bitIndex = 0;
				bitMask = (byte)0x80;
			}
			else if (state == TrackState.PREAMBLE) {
				// Entering PREAMBLE clears packetReady, so an unread packet is dropped and the
				// next one can be handed over.
				packetReady = false;
				extraBytes = 0;
				expectedBytes = 0;
				bitIndex = 0;
				bitMask = (byte)0x80;
			}
			else if (state == TrackState.DATA) {
			}
		}

		if (oldState != state) {
			if (oldState == TrackState.IDLE && state == TrackState.PREAMBLE) {
			} else if (oldState == TrackState.PREAMBLE && state == TrackState.DATA) {
			} else if (oldState == TrackState.DATA && state == TrackState.IDLE) {
			}
			
			else if (oldState == TrackState.PREAMBLE) {
			}
		}
	}
	
	/**
	 * Call only after isPacketReady is true: readyBuffer is null until the first packet, and
	 * arraycopy then throws. Returns a copy, so the buffer can be refilled.
	 */
	final byte[] getPacket() {
		byte[] Buffer = new byte[readyLength];
		
		System.arraycopy(readyBuffer, 0, Buffer, 0, readyLength);
	    
		packetReady = false;
		
		return Buffer;	
	}

	enum TrackState {
		IDLE,
		PREAMBLE,
		DATA
	};
	
	/**
	 * For example, with samplesPerBit at 22.05, quarterBit is 5.5125 and sixBits is 132.3.
	 */
	private void computeThresholds() {
		quarterBit = 0.25 * samplesPerBit;
		fourTenthsBit = 0.4 * samplesPerBit;
		sixTenthsBit = 0.6 * samplesPerBit;
		threeQuartersBit = 0.75 * samplesPerBit;
		fiveQuartersBit = 1.25 * samplesPerBit;
		sevenQuartersBit = 1.75 * samplesPerBit;
		nineQuartersBit = 2.25 * samplesPerBit;
		sixBits = 6.0 * samplesPerBit;
	}
}
