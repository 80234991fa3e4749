package com.teltalor.het.encoder;

import com.teltalor.het.setting.AudioParams;

/**
 * 带引导波形的编码类
 */
public class LeaderEncoder extends SquareEncoder
{
    protected short[] leaderWave = null;
    /**
     * The leader is 13200 samples, repeating 0, 30000, 0, -30000, one cycle every four samples.
     */
    protected final int leaderLength = 26400 / 2;
    
    /**
     * Constructor.
     * 
     * @param settings AudioParams
     */
    public LeaderEncoder(AudioParams settings)
    {
        super(settings);
        
        leaderWave = new short[leaderLength];
        for (int i = 0; i < leaderLength; i++)
        {
            switch (i % 4)
            {
                case 0:
                    leaderWave[i] = 0;
                    break;
                
                case 1:
                    leaderWave[i] = 30000;
                    break;
                
                case 2:
                    leaderWave[i] = 0;
                    break;
                
                default:
                    leaderWave[i] = -30000;
                    break;
            }
        }
    }
    
    /**
     * Encode leader waveform.
     * 
     * @param sampleBuffer Sample buffer, audio data.
     * @param sampleStart Sample start.
     * @param sampleLen Sample len.
     * 
     * @return The index of the byte array moved.
     */
    protected int writeLeader(short[] sampleBuffer, int sampleStart, int sampleLen)
    {
        // sampleLen is ignored; the whole leader is always copied, so the buffer needs
        // leaderWave.length free samples at sampleStart.
        System.arraycopy(leaderWave, 0, sampleBuffer, sampleStart, leaderWave.length);
        return sampleStart + leaderWave.length;
    }
    
    /**
     * Encode AudioData,use leader and signal encode method.
     * 
     * @param sampleBuffer Sample buffer, audio data.
     * @param sampleStart Sample start.
     * @param byteLen Sample len.
     * 
     * @return The index of the byte array moved.
     */
    @Override
    public int encode(short[] sampleBuffer, int sampleStart, byte[] byteBuffer, int byteLen)
    {
        // This test reads byteBuffer.length, not byteLen, and computeLength uses the same test, so
        // both agree on whether the leader is counted.
        if (byteBuffer.length >= 2 && byteBuffer[1] == 0x50) // 第二个字节为 0x50 时先写入引导波形
            sampleStart = writeLeader(sampleBuffer, sampleStart, byteLen);
        
        sampleStart = super.encode(sampleBuffer, sampleStart, byteBuffer, byteLen);
        
        return sampleStart;
    }
    
    /**
     * Compute AudioData length.
     * 
     * @param byteBuffer Byte buffer
     * 
     * @return The value of the audio data length.
     */
    @Override
    public int computeLength(byte[] byteBuffer)
    {
        // The leader's length is added only under the same 0x50 test used in encode, keeping the
        // buffer size and what encode writes equal.
        return (byteBuffer.length >= 2 && byteBuffer[1] == 0x50 ? leaderWave.length : 0)
                + super.computeLength(byteBuffer);
    }
}
