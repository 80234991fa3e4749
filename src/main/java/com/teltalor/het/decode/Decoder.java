/*
 * Declares the decoder steps: configure with audio parameters, decode PCM samples, poll frames.
 */
package com.teltalor.het.decode;

import com.teltalor.het.setting.AudioParams;

public abstract class Decoder
{
	public abstract void configure(AudioParams audioParams);

	public abstract int decode(short[] pcm);

	public abstract byte[] pollFrame();
}
