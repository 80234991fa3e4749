/*
 * Keeps the leader and frame layout of its superclasses but builds the symbol tables from sine
 * shapes.
 */
package com.teltalor.het.encoder;

import com.teltalor.het.setting.AudioParams;

/**
 * 正弦编码类
 */
public class SineEncoder extends LeaderEncoder
{
    /**
     * Constructor.
     * 
     * @param settings AudioParams
     */
    public SineEncoder(AudioParams settings)
    {
        super(settings);
    }
    
    @Override
    protected void initTables(int moduleWidth)
    {
        wave0 = new short[moduleWidth];
        wave1 = new short[moduleWidth];
        wave2 = new short[moduleWidth];
        wave3 = new short[moduleWidth];
        
        for (int k = 0; k < moduleWidth; k++)
        {
            // One full sine period per symbol, so a 1 still crosses zero mid-symbol; width 8 gives
            // 0, 23169, 32767, 23169, 0 and then the same values negated.
            wave0[k] = (short) (Math.sin((double) k / moduleWidth * 2 * Math.PI) * 32767);
            wave1[k] = (short) -wave0[k];
        }
        
        for (int k = 0; k < moduleWidth; k++)
        {
            // Half a period, so wave2 stays at or above zero for the whole symbol and wave3 is its
            // mirror.
            wave2[k] = (short) (Math.sin((double) k / moduleWidth * Math.PI) * 32767);
            wave3[k] = (short) -wave2[k];
        }
    }
}
