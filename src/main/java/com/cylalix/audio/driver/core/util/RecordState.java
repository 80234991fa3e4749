package com.cylalix.audio.driver.core.util;

/**
 * Plain mutable holder of recording parameters, with no behaviour of its own.
 */
public class RecordState {
	public boolean recording;
	public int channels;
	public int sampleRate;
	public int bufferSize;
	public int frameCount;
	public short gain;
	public boolean enabled;

}
