/*
 * Turns bytes into 16-bit PCM samples built from four one-symbol tables: wave0 and wave1 change
 * level mid-symbol for a 1 bit, while wave2 and wave3 hold one level for a 0 bit. A frame is 40
 * one-symbols, then each data byte as 11 symbols, then ten 0x05 bytes, then six zero-symbols. Each
 * symbol takes its polarity from the sign of the sample just before it, so the writers must run in
 * order on one buffer. computeLength predicts the frame's sample count so callers can size that
 * buffer beforehand.
 */
package com.teltalor.het.encoder;

import com.teltalor.het.setting.AudioParams;

/**
 * 正方形编码类
 */
public class SquareEncoder extends SignalEncoder
{
    /**
     * Each table is moduleWidth samples long and is built by initTables; wave0 and wave2 start
     * high, while wave1 and wave3 start low.
     */
    protected short[] wave0 = null;
    protected short[] wave1 = null;
    protected short[] wave2 = null;
    protected short[] wave3 = null;
    
    /**
     * Counted in symbols, not samples.
     */
    protected final int preambleLength = 40;
    protected final int trailerLength = 6;
    
    /**
     * Filled with ten 0x05 bytes in the constructor and written after the data of every frame.
     */
    protected byte[] endPattern = new byte[10];
    
    /**
     * Holds the send baud rate, while sampleCount holds the send sample rate.
     */
    protected int sampleRate = 0;
    protected int sampleCount = 0;
    protected int moduleWidth = 0;
    
    /**
     * Constructor.
     * 
     * @param settings AudioParams
     */
    public SquareEncoder(AudioParams settings)
    {
        // 波形宽度：moduleWidth
        sampleRate = settings.getSendBaudrate();
        sampleCount = settings.getSendSampleRate();
        // Samples per symbol, truncated: 44100 / 5512 gives 8. A baud rate of 0 throws
        // ArithmeticException here, and widths below 4 are rejected.
        moduleWidth = sampleCount / sampleRate;
        if (moduleWidth < 4)
            throw new IllegalArgumentException(
                    "SquareEncode Exception:NOT SUPPORT ARGUMENTS [moduleWidth = " + moduleWidth
                            + "]");
        
        for (int k = 0; k < endPattern.length; k++)
        {
            endPattern[k] = 0x05;
        }
        
        // 初始化波形表
        initTables(moduleWidth);
    }
    
    /**
     * Runs from the superclass constructor, so an override such as SineEncoder's runs before the
     * subclass constructor body. For width 8, wave0 is 19660, 32767, 32767, 19660, -19660, -32768,
     * -32768, -19660.
     */
    protected void initTables(int moduleWidth)
    {
        // 构造方波表，边沿采样取 0.6 倍幅度
        short high = (short) (0x7FFF * 0.6);
        short low = (short) (-0x8000 * 0.6);
        int halfWidth = moduleWidth / 2;
        wave0 = new short[moduleWidth];
        wave1 = new short[moduleWidth];
        wave2 = new short[moduleWidth];
        wave3 = new short[moduleWidth];
        
        for (int k = 0; k < halfWidth; k++)
        {
            wave0[k] = 32767;
            wave1[k] = -32768;
            wave2[k] = 32767;
            wave3[k] = -32768;
        }
        
        for (int k = halfWidth; k < moduleWidth; k++)
        {
            wave0[k] = -32768;
            wave1[k] = 32767;
            wave2[k] = 32767;
            wave3[k] = -32768;
        }
        
        wave0[halfWidth - 1] = high;
        wave0[0] = high;
        
        wave0[moduleWidth - 1] = low;
        wave0[halfWidth] = low;
        
        wave1[halfWidth - 1] = low;
        wave1[0] = low;
        
        wave1[moduleWidth - 1] = high;
        wave1[halfWidth] = high;
        
        // The flat tables have no mid-symbol edge, so only their first and last samples are
        // softened.
        wave2[moduleWidth - 1] = high;
        wave2[0] = high;
        
        wave3[moduleWidth - 1] = low;
        wave3[0] = low;
    }
    
    private int writeOnes(short[] sampleBuffer, int startIndex, int times)
    {
        return writeRun(sampleBuffer, startIndex, times, 1);
    }
    
    private int writeZeros(short[] sampleBuffer, int startIndex, int times)
    {
        return writeRun(sampleBuffer, startIndex, times, 0);
    }
    
    /**
     * Reads the sign of the sample before startIndex once; at index 0 or after a non-positive
     * sample it starts with a high-starting table.
     */
    private int writeRun(short[] sampleBuffer, int startIndex, int times, int bitValue)
    {
        // 根据前一个采样的正负确定相位
        int k, phase;
        
        if (startIndex > 0 && sampleBuffer[startIndex - 1] > 0)
            phase = 1;
        else
            phase = 0;
        
        // A bitValue other than 0 or 1 writes nothing and returns startIndex unchanged.
        if (bitValue == 0)
        {
            for (k = 0; k < times; k++)
            {
                // Alternating tables flips the level at every boundary; with phase 1, k=0 picks
                // wave3 (low) and k=1 picks wave2 (high).
                short[] wave = ((k % 2) == phase) ? wave2 : wave3;
                System.arraycopy(wave, 0, sampleBuffer, startIndex, wave.length);
                startIndex += wave.length;
            }
        }
        else if(bitValue == 1)
        {
            // A one-table ends opposite to how it starts, so repeating the same table also flips
            // the level at each boundary.
            short[] wave = (phase == 1) ? wave1 : wave0;
            for (k = 0; k < times; k++)
            {
                System.arraycopy(wave, 0, sampleBuffer, startIndex, wave.length);
                startIndex += wave.length;
            }
        }
        
        return startIndex;
    }
    
    private int writeBit(short[] sampleBuffer, int startIndex, int bitValue)
    {
        int phase;
        
        // Any nonzero value counts as a 1, and the polarity rule is the same as in writeRun for
        // one symbol.
        if (bitValue != 0)
        {
            short[] wave;
            
            phase = 0;
            if (startIndex > 0 && sampleBuffer[startIndex - 1] > 0)
                phase = 1;
            
            wave = phase == 1 ? wave1 : wave0;
            System.arraycopy(wave, 0, sampleBuffer, startIndex, wave.length);
            startIndex += wave.length;
        }
        else
        {
            short[] wave;
            
            phase = 0;
            if (startIndex > 0 && sampleBuffer[startIndex - 1] > 0)
                phase = 1;
            
            wave = phase == 1 ? wave3 : wave2;
            System.arraycopy(wave, 0, sampleBuffer, startIndex, wave.length);
            startIndex += wave.length;
        }
        
        return startIndex;
    }
    
    private int writeByte(short[] sampleBuffer, int startIndex, byte sampleByte)
    {
        // A null buffer writes nothing.
        if (sampleBuffer == null)
            return startIndex;
        
        byte item;
        int balanceBitCount = 0;
        
        startIndex = writeBit(sampleBuffer, startIndex, 0); // add start bit
        
        for (int i = 0; i < 8; i++)
        {
            // Bits go least significant first, and the mask removes the sign extension of negative
            // bytes; 0x05 yields 1,0,1,0,0,0,0,0.
            item = (byte) (sampleByte >> i & 0x01);
            startIndex = writeBit(sampleBuffer, startIndex, item);
            balanceBitCount += item;
        }
        
        // 验证位
        byte byteBalance = (balanceBitCount & 0x01) == 1 ? (byte)1 : (byte)0;
        // Parity is 1 when the count of ones is odd, making the ones even over data and parity;
        // 0x05 has two ones and gives 0. The stop bit 1 follows, so each byte takes 11 symbols, as
        // computeLength assumes.
        startIndex = writeBit(sampleBuffer, startIndex, byteBalance);
        startIndex = writeBit(sampleBuffer, startIndex, 1);
        
        return startIndex;
    }
    
    private int writeBytes(short[] sampleBuffer, int startIndex, byte[] sampleBytes, int byteLen)
    {
        if (sampleBuffer == null)
            return startIndex;
        
        // Only the first byteLen bytes are written, and a byteLen larger than the array throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < byteLen; i++)
        {
            startIndex = writeByte(sampleBuffer, startIndex, sampleBytes[i]);
        }
        
        return startIndex;
    }
    
    private int encodeFrame(short[] sampleBuffer, int startIndex, byte[] sampleBytes, int byteLen)
    {
        if (sampleBuffer == null)
            return startIndex;
        
        // Each step continues from the index the previous one returned, and this order is the
        // layout computeLength sums.
        startIndex = writeOnes(sampleBuffer, startIndex, preambleLength);
        startIndex = writeBytes(sampleBuffer, startIndex, sampleBytes, byteLen);
        startIndex = writeBytes(sampleBuffer, startIndex, endPattern, endPattern.length);
        startIndex = writeZeros(sampleBuffer, startIndex, trailerLength);
        
        return startIndex;
    }
    
    /**
     * endIndex is used as a count: it zeroes that many samples from startIndex and returns the
     * index after them, and zero or a negative count writes nothing.
     */
    private int fillZeros(short[] sampleBuffer, int startIndex, int endIndex)
    {
        while (endIndex-- > 0)
        {
            sampleBuffer[startIndex++] = 0;
        }
        
        return startIndex;
    }

    @Override
    public int encode(short[] sampleBuffer, int startIndex, byte[] sampleBytes, int byteLen)
    {
        return encodeFrame(sampleBuffer, startIndex, sampleBytes, byteLen);
    }
    
    @Override
    public int writeSilence(short[] sampleBuffer, int startIndex, int endIndex)
    {
        return fillZeros(sampleBuffer, startIndex, endIndex);
    }
    
    @Override
    public int computeLength(byte[] sampleBytes)
    {
        // Uses sampleBytes.length, not the byteLen given to encode, so the sizes match only when
        // the whole array is encoded. For width 8 and 2 bytes: (40 + 22 + 110 + 6) * 8 = 1424
        // samples.
        return preambleLength * wave2.length + sampleBytes.length * 11 * wave2.length
                + endPattern.length * 11 * wave2.length + trailerLength * wave2.length;
    }
}
