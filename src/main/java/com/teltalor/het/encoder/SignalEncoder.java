/*
 * Defines the encoder contract: write bytes or silence into a sample buffer and return the next
 * free index, and predict how many samples some bytes need.
 */
package com.teltalor.het.encoder;

/**
 * 信号编码类
 */
public abstract class SignalEncoder
{
	abstract public int encode(short[] sampleBuffer, int startIndex, byte[] byteBuffer, int byteLen);
	abstract public int writeSilence(short[] sampleBuffer, int startIndex, int endIndex);
	abstract public int computeLength(byte[] bytes);
}
