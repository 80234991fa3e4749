/*
 * Short-preamble variant with symbolWidth 3 (18-sample scans); it counts group length inclusively
 * and logs each length to DebugLog.
 */
package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.util.DebugLog;
import com.cylalix.audio.driver.core.util.RecordState;
import com.cylalix.audio.driver.core.util.TimingProfiler;

public class ShortPreambleDecodeCallable extends DecodeCallable {

    public ShortPreambleDecodeCallable(DecodeManager dme) {
        super(dme);
        this.symbolWidth=3;
    }

    /**
     * len includes both ends, so indexes 100 to 104 give 5. Up to 4 is one symbol, 5-7 two and
     * 8-11 three; anything longer emits 0 and returns 0. rw.sampleRate is set in every case.
     */
    @Override
    protected int encodeWindow(RecordState rw) {

        //get the sample count
        final int len=rw.frameCount-rw.bufferSize+1;
        DebugLog.appendLog(""+len+"/"+symbolCount+"/"+symbolStart);
        int sampleRate=0;

        if (len<=4){
            emitSymbol(rw.recording?1:-1);
            sampleRate=1;
       }else if(len>4&&len<=7){
            emitSymbol(rw.recording?1:-1);
            emitSymbol(rw.recording?1:-1);
            sampleRate=2;
       }else if(len>7&&len<=11){
            emitSymbol(rw.recording?1:-1);
            emitSymbol(rw.recording?1:-1);
            emitSymbol(rw.recording?1:-1);
            sampleRate=3;
        }else{
            emitSymbol(0);
            sampleRate=0;
        }

        rw.sampleRate=sampleRate;
        return sampleRate;
    }

    /**
     * Same flow as the base advanceWindow, without its null check on nextWindow and without
     * logging a missing group. A found group with a nonzero count becomes current; otherwise
     * decoding returns to sync search (state 0).
     */
    @Override
    protected int advanceWindow() {
        TimingProfiler.markAnalyseStart();
        int peekIndex=findNextPeek();
        if(peekIndex!=-1){
            int sampleLen=encodeWindow(nextWindow);
            if(sampleLen!=0){
                nextWindow.enabled=true;
                RecordState dinDecodingState=currentWindow;
                currentWindow=nextWindow;
                nextWindow=dinDecodingState;
                currentIndex=nextWindow.frameCount;
            }else{
                setState(0);
                return 0;
            }

        }
        else{
            setState(0);
            return 0;
        }
        TimingProfiler.markAnalyseEnd();
        return 0;
    }
}
