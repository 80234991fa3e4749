package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.util.Config;
import com.cylalix.audio.driver.core.util.DebugLog;
import com.cylalix.audio.driver.core.util.FrameCodec;
import com.cylalix.audio.driver.core.util.Logger;
import com.cylalix.audio.driver.core.util.RecordState;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Live decoder of the reader's replies, the streaming form of DecodeCallable: every queued chunk
 * is cut to -1/0/1 around the minimum amplitude, pulse groups become symbols by their width (the
 * subclasses' encodeSegment, one per ratio of sample rate to symbol rate) and symbols become bytes
 * framed by sync and stop frames. A finished frame goes to the manager. The thread ends once the
 * manager clears decoderReady and wakes it.
 */
public abstract class DecodeThread extends Thread {
	/** Chunks queued by the receive thread; the manager's sample queue. */
	public LinkedList pendingSamples;
	protected DecodeManager host;
	/** Nominal samples per symbol. */
	protected int unitLength = 3;
	/** The last pulse group read. */
	protected RecordState decodedSegment = new RecordState();
	/** The pulse group being measured. */
	protected RecordState workingSegment = new RecordState();
	/** End of the group before the last one; samples before it are no longer needed. */
	protected int lastFrameCount;
	/** Peak levels of the latest chunk, for the debug log. */
	protected short highLevel;
	protected short lowLevel;

	private short[] samples = new short[8192];
	private int sampleCount;
	private int state;
	private int result;

	private int[] symbols = new int[6];
	private int symbolCount;
	private int symbolStart;
	private int phase;
	private int lastSymbol;
	private byte[] dataBytes = new byte[2048];
	private int byteCount;
	private int bitCount;
	private int[] bitBuffer = new int[8];

	public DecodeThread(LinkedList cache, DecodeManager host) {
		this.pendingSamples = cache;
		this.host = host;
		setName("DecodeThread");
	}

	/** Symbols for one measured pulse group; 0 when its width fits no symbol count. */
	protected abstract int encodeSegment(RecordState segment);

	/** Reads the next pulse group; any failure returns to sync search. */
	protected int encode() {
		if (locateSegment() == -1 || encodeSegment(workingSegment) == 0) {
			setDecodeResult(0);
			return 0;
		}
		workingSegment.enabled = true;
		RecordState tmp = decodedSegment;
		decodedSegment = workingSegment;
		workingSegment = tmp;
		lastFrameCount = workingSegment.frameCount;
		return 0;
	}

	/** 0 sends the decoder back to sync search, dropping a frame half read. */
	protected void setDecodeResult(int state) {
		this.state = state;
		if (state == 0 && phase != 0) {
			appendBit(0);
		}
	}

	/** -1 tells the decoder the manager gave up on the frame in progress. */
	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public void run() {
		while (host.decoderReady) {
			short[] chunk;
			synchronized (pendingSamples) {
				while (pendingSamples.isEmpty() && host.decoderReady) {
					try {
						pendingSamples.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				chunk = (short[]) pendingSamples.poll();
			}
			if (!host.decoderReady) {
				break;
			}
			append(chunk);
			decode();
		}
		Logger.debug("DecodeThread", "decoder ended");
	}

	private void append(short[] chunk) {
		if (result == -1) {
			resetFrame();
			state = 0;
			result = 0;
		}
		if (lastFrameCount > 0) {
			int shift = lastFrameCount;
			System.arraycopy(samples, shift, samples, 0, sampleCount - shift);
			sampleCount -= shift;
			lastFrameCount = 0;
			decodedSegment.frameCount -= shift;
			decodedSegment.bufferSize -= shift;
			decodedSegment.channels -= shift;
		}
		if (sampleCount + chunk.length > samples.length) {
			samples = Arrays.copyOf(samples, Math.max(2 * samples.length, sampleCount + chunk.length));
		}
		highLevel = 0;
		lowLevel = 0;
		for (short s : chunk) {
			highLevel = (short) Math.max(highLevel, s);
			lowLevel = (short) Math.min(lowLevel, s);
			Config.frameOffset = Math.max(Config.frameOffset, Math.abs(s));
			samples[sampleCount++] = (short) (Math.abs(s) > Config.connectTimeout ? (s > 0 ? 1 : -1) : 0);
		}
	}

	private void decode() {
		int window = (unitLength + 3) * 3;
		while (host.decoderReady) {
			if (state == 0) {
				if (!findSync()) {
					return;
				}
				state = 1;
			} else {
				if (sampleCount - decodedSegment.frameCount <= window) {
					return;
				}
				encode();
			}
		}
	}

	/**
	 * A sync frame opens with +1,+1 and a -1 five samples on (or the reverse); the group ending
	 * there becomes the last group read. Without one, all but the last five samples are dropped.
	 */
	private boolean findSync() {
		for (int i = lastFrameCount; i < sampleCount - 5; i++) {
			int first = samples[i];
			if (first != 0 && samples[i + 1] == first && samples[i + 5] == -first) {
				decodedSegment.channels = i + 4;
				decodedSegment.gain = samples[i + 4];
				decodedSegment.bufferSize = i + 3;
				decodedSegment.frameCount = i + 5;
				decodedSegment.sampleRate = 1;
				decodedSegment.enabled = true;
				decodedSegment.recording = first < 0;
				appendBit(first);
				appendBit(-first);
				lastFrameCount = i + 1;
				return true;
			}
		}
		lastFrameCount = Math.max(lastFrameCount, sampleCount - 5);
		return false;
	}

	/**
	 * Finds the next pulse group after the last one, starting with the expected polarity and
	 * ending at the first change; -1 when none closes within three symbol widths.
	 */
	protected int locateSegment() {
		if (!decodedSegment.enabled) {
			return -1;
		}
		int start = decodedSegment.frameCount;
		int end = Math.min(start + (unitLength + 3) * 3, sampleCount);
		int begin = start;
		int stop = start;
		int lastFlag = 0;
		boolean afterNull = true;
		int index = start + 1;
		for (; index < end; index++) {
			short sample = samples[index];
			if (Math.abs(sample) != 1) {
				continue;
			}
			int flag = sample > 0 ? 1 : 0;
			if (afterNull) {
				if ((sample > 0) == decodedSegment.recording) {
					begin = index;
					lastFlag = flag;
					afterNull = false;
				}
			} else if (flag != lastFlag) {
				stop = index - 1;
				break;
			}
		}
		if (index >= end) {
			return -1;
		}
		workingSegment.bufferSize = begin;
		workingSegment.frameCount = stop;
		workingSegment.channels = start;
		workingSegment.gain = samples[start];
		workingSegment.recording = !decodedSegment.recording;
		return start;
	}

	protected void appendBit(int symbol) {
		symbols[symbolCount++] = symbol;
		processSymbols();
		for (int i = symbolStart; i < symbolCount; i++) {
			symbols[i - symbolStart] = symbols[i];
		}
		symbolCount -= symbolStart;
		symbolStart = 0;
	}

	/** The symbol grammar of DecodeCallable.processSymbols. */
	private void processSymbols() {
		if (phase == 0) {
			if (symbolCount < symbolStart + 4) {
				return;
			}
			int i = symbolStart;
			for (; i <= symbolCount - 4; i++) {
				if (symbols[i] != 0 && symbols[i] == symbols[i + 1] && symbols[i + 2] != 0
						&& symbols[i + 2] + symbols[i + 3] == 0 && symbols[i + 1] != symbols[i + 2]) {
					symbolStart = i + 4;
					lastSymbol = symbols[i + 3];
					phase = 1;
					return;
				}
			}
			symbolStart = i;
			while (symbolStart < symbolCount && symbols[symbolStart] == 0) {
				symbolStart++;
			}
		} else if (phase == 1) {
			if (symbolCount - symbolStart < 2) {
				return;
			}
			if (lastSymbol == 0 || symbols[symbolStart] == 0) {
				reportError("no symbol");
			} else if (symbols[symbolStart] + symbols[symbolStart + 1] == 0) {
				pushBit(symbols[symbolStart] == lastSymbol ? 1 : 0);
				lastSymbol = symbols[symbolStart + 1];
				symbolStart += 2;
			} else if (symbolCount - symbolStart >= 4) {
				if (symbols[symbolStart + 2] != 0 && symbols[symbolStart + 2] + symbols[symbolStart + 3] == 0
						&& symbols[symbolStart + 2] == symbols[symbolStart + 1]) {
					symbolStart += 4;
					frameDone();
				} else {
					reportError("bad stop frame");
				}
			}
		} else {
			if (symbolCount - symbolStart < 4) {
				return;
			}
			int a = symbols[symbolStart];
			if (a == 0 || lastSymbol + a != 0 || symbols[symbolStart + 1] != a || symbols[symbolStart + 2] == 0
					|| symbols[symbolStart + 2] + symbols[symbolStart + 3] != 0) {
				reportError("bad sync frame");
				return;
			}
			boolean stop = symbols[symbolStart + 1] == symbols[symbolStart + 2];
			lastSymbol = symbols[symbolStart + 3];
			symbolStart += 4;
			if (stop) {
				frameDone();
			} else {
				phase = 1;
			}
		}
	}

	/** Bits arrive least significant first; every fourth byte a sync or stop frame follows. */
	private void pushBit(int bit) {
		bitBuffer[bitCount++] = bit;
		if (bitCount == 8) {
			int value = 0;
			for (int i = 7; i >= 0; i--) {
				value = (value << 1) | (bitBuffer[i] & 0x01);
			}
			dataBytes[byteCount++] = (byte) value;
			bitCount = 0;
			if (byteCount % 4 == 0) {
				phase = 2;
			}
		}
	}

	private void frameDone() {
		if (byteCount > 0) {
			Logger.debug("DecodeThread", "frame:" + FrameCodec.toHexString(dataBytes, byteCount));
			host.receiveData(dataBytes, byteCount);
			if (host.getDecodeState() == 1) {
				host.setCommandState(1);
			}
		}
		resetFrame();
		state = 0;
	}

	private void reportError(String error) {
		Logger.error("DecodeThread", error + " after " + byteCount + " bytes " + DebugLog.dumpLog());
		resetFrame();
	}

	private void resetFrame() {
		byteCount = 0;
		bitCount = 0;
		lastSymbol = 0;
		phase = 0;
		symbolStart = symbolCount;
	}
}
