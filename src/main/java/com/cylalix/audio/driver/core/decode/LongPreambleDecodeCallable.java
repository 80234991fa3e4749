/*
 * Long-preamble variant: a symbolWidth of 12 widens the sync and group scans to (12+3)*3 = 45
 * samples, and encodeWindow uses its own length bands.
 */
package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.util.RecordState;

public class LongPreambleDecodeCallable extends DecodeCallable {

    public LongPreambleDecodeCallable(DecodeManager dme) {
        super(dme);
        this.symbolWidth=12;
    }

    /**
     * len is last index minus first. Up to 16 gives one symbol even for a very short group, 17-28
     * two and 29-40 three. Above 40 it emits 0 and returns 0, sending advanceWindow back to sync
     * search.
     */
    @Override
    protected int encodeWindow(RecordState rw)
    {
        final int len=rw.frameCount-rw.bufferSize;
        if(len<=16){
            emitSymbol(rw.recording?1:-1);
            rw.sampleRate=1;
            return 1;
        }else if(len>=16&&len<=28){
            emitSymbol(rw.recording?1:-1);
            emitSymbol(rw.recording?1:-1);
            rw.sampleRate=2;
            return 2;
        }else if(len>=16&&len<=40){
            emitSymbol(rw.recording?1:-1);
            emitSymbol(rw.recording?1:-1);
            emitSymbol(rw.recording?1:-1);
            rw.sampleRate=3;
            return 3;
        }else{
            emitSymbol(0);
            rw.sampleRate=0;
            return 0;
        }
    }


}
