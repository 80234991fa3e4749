/*
 * Turns quantized audio samples into data bytes in three stages. call() reduces samples to -1/0/1,
 * then runs a state machine. findSyncStart looks for the sync pulse pattern. advanceWindow then
 * uses findNextPeek to find each following same-sign pulse group, and encodeWindow turns the
 * group's length into one to three ±1 symbols. Every symbol goes through emitSymbol into
 * processSymbols, which matches sync and stop frames and turns symbol pairs into bits and bytes;
 * at a stop frame the bytes go to the DecodeManager through receiveResponse. currentWindow and
 * nextWindow swap on every accepted group, and the loop ends once result leaves STATE_RUNNING.
 */
package com.cylalix.audio.driver.core.decode;

import android.util.Log;

import com.cylalix.audio.driver.core.util.Config;
import com.cylalix.audio.driver.core.util.DebugLog;
import com.cylalix.audio.driver.core.util.FrameCodec;
import com.cylalix.audio.driver.core.util.Logger;
import com.cylalix.audio.driver.core.util.RecordState;
import com.cylalix.audio.driver.core.util.TimingProfiler;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

/**
 * 核心解码线程 实现功能包括
 * 1 同步帧的识别
 * 2 符号流解析
 * 3 停止帧的识别
 * 4 currentIndex的修改
 */

public class DecodeCallable implements Observer, Callable {

    /**
     * Replaced by update() with the list passed by the Observable this object is registered on.
     */
    public LinkedList<short[]> receivedBuffers = new LinkedList<short[]>();

    /**
     * Sets the scan span (symbolWidth+3)*3 used by findSyncStart and findNextPeek, and how far
     * currentIndex steps when no sync is found: 3 gives an 18-sample span, 12 gives 45.
     */
    protected int symbolWidth=3;

    private int lastIndex=-1;
    protected DecodeManager host;
    /**
     * Quantized in place by call() and indexed by absolute sample position; findNextPeek caps its
     * scan at this array's length.
     */
    protected short[] samples=new short[8192];
    protected int currentIndex=0;//表示解码本段数据已经到哪行了，在解码本段数据直到retArray走完之前可能还会有变化

    /**
     * Grows by samples.length on each call() and is cleared in state -1; call() marks the decode
     * finished once currentIndex reaches it.
     */
    protected int sampleCount=0;//表示收集的有效数据总量


    protected int state =0;//-1 重置索引 0 搜索同步帧  1 逐个解析脉冲组

    /**
     * The two windows are swapped, not reallocated. In them bufferSize holds a pulse group's first
     * index, frameCount its last, channels the scan start, gain the sample there and sampleRate
     * the symbol count. recording sets the sign of the group's symbols and, once the window is
     * current, the polarity findNextPeek expects for the next group.
     */
    protected RecordState currentWindow=new RecordState();
    protected RecordState nextWindow=new RecordState();

    private String TAG="DecodeCallable";

    /**
     * Loop condition of call(). It is set to STATE_FINISHED or STATE_DONE_OK by onPushDataFinish,
     * by reportError (only past 8 bytes) or by an exhausted buffer.
     */
    private int result= STATE_RUNNING;


    private int pendingFlag =0;

    public static int STATE_FINISHED=2;
    public static int STATE_DONE_OK=1;
    public static int STATE_RUNNING=0;

    /**
     * Pending symbols, each -1, 0 or 1; entries before symbolStart are consumed, and
     * compactSymbols shifts the rest to index 0 after every emit.
     */
    private int symbols[]=new int[6];//待解析的符号
    protected int symbolCount=0;
    protected int symbolStart=0;
    protected int phase=0;//0表示搜索同步帧，1表示在收data，2表示等待下一个同步帧或停止帧
    /**
     * Last symbol of the previous frame or bit pair; a data pair gives bit 1 when its first symbol
     * equals it, and 0 means no frame is locked.
     */
    protected int lastSymbol=0;
    /**
     * Filled by pushBit and handed out by onPushDataFinish; byteCount is the number of filled
     * entries.
     */
    protected byte[] dataBytes =new byte[2048];
    protected int byteCount=0;

    protected int bitCount=0;
    /**
     * Bits of the byte being assembled, with the first received bit at index 0.
     */
    private int[] bitBuffer=new int[8];

    /**
     * Zeroes host.pendingCount, which the log lines add to currentIndex as the overall decode
     * index.
     */
    public DecodeCallable(DecodeManager dme) {
        host=dme;
        host.pendingCount =0;
    }

    /**
     * In place, maps each sample to 1 or -1 when its magnitude exceeds Config.connectTimeout and
     * to 0 otherwise; the detectors below compare only against ±1.
     */
    public static void quantize(short[] samples)
    {
        for (int i = 0; i < samples.length; i++)
        {
            try {
                if (Math.abs(samples[i]) > Config.connectTimeout) {
                    samples[i] = (short) (samples[i] > 0 ? 1 : -1);
                } else {
                    samples[i] = 0;
                }
            }catch(Exception e){
                System.err.println("mCurrentIndex->"+i);
            }
        }
    }

    /**
     * Assembles bits least significant first: bitBuffer[7] is shifted in first and ends up as the
     * top bit, so bits received as 1,0,0,0,0,0,0,0 give 0x01.
     */
    private void pushBit(int bit)
    {
        bitBuffer[bitCount++] =bit;
        if (bitCount >= 8)
        {
            int tmp;
            int rtn=0;
            for (tmp = 0; tmp < 8; tmp++ )
            {
                rtn <<= 1;
                rtn |= (bitBuffer[7 -tmp] & 0x01);
            }
            dataBytes[byteCount++] = (byte) rtn;
            bitCount = 0;
        }

        // After each complete run of 4 bytes (byteCount 4, 8, ...) decoding moves to phase 2,
        // where the next four symbols must form a sync or a stop frame.
        if (byteCount != 0 && (byteCount % 4) == 0 && (bitCount == 0))
        {
            phase = 2;
            return ;
        }
    }

    /**
     * Lets processSymbols consume what it can, then moves the unconsumed tail to the front so the
     * 6-entry symbols array is reused; this runs once per emitted symbol.
     */
    private void compactSymbols()
    {
        int i;

        processSymbols();
        for (i = symbolStart; i < symbolCount; i++)
        {
            symbols[i - symbolStart]=symbols[i];
        }
        symbolCount -= symbolStart;
        symbolStart = 0;
    }

    private void processSymbols()
    {
        int i = 0;
        switch (phase)
        {
            case 0:
                if (symbolCount< symbolStart +4)
                {
                    return;
                }
                for (i = symbolStart; i <= symbolCount-4; i++)
                {
                    // A sync frame is a,a,b,-b with a and b nonzero and a≠b, which forces b=-a:
                    // for example 1,1,-1,1 or -1,-1,1,-1.
                    if ((symbols[i] != 0) && (symbols[i]==symbols[i+ 1]) &&
                            (symbols[i+ 2] !=0)&&((symbols[i+ 2]+ symbols[i+3])==0) && (symbols[i+ 1]!= symbols[i + 2]))
                    {
                        // The frame's last symbol becomes the reference for the first data bit.
                        symbolStart=i+4;
                        lastSymbol=symbols[i+3];

                        Logger.debug("tag","发现同步帧 dm.decodeIndex:"+(host.pendingCount +currentIndex)+" current->"+currentIndex);
                        phase = 1;
                        break;
                    }
                }

                // No match: the last three symbols, which may begin a sync frame, are kept after
                // leading zeros are skipped.
                if (phase == 0)
                {
                    symbolStart = i;
                    while ((symbolStart< symbolCount) && (symbols[symbolStart] == 0))
                    {
                        symbolStart++;
                    }
                }
                break;
            case 1:
                String log="";
                // Data decoding needs a reference symbol; 0 here means no sync is held.
                if (lastSymbol == 0)
                {
                    log="lastETUEndWith == NONE";
                    reportError(log);
                    return;
                }

                if (symbolCount-symbolStart < 2)
                {
                    return;
                }

                if (symbols[symbolStart] == 0)
                {
                    log="buff none";
                    reportError(log);
                    return;
                }
                // An opposite pair is one data bit. Example: lastSymbol 1 and pair 1,-1 give bit 1
                // and lastSymbol -1; a following pair 1,-1 then gives bit 0.
                if ((symbols[symbolStart] + symbols[symbolStart + 1]) == 0)
                {
                    if (symbols[symbolStart] == lastSymbol)
                    {
                        pushBit(1);
                    }
                    else
                    {
                        pushBit(0);
                    }
                    lastSymbol = symbols[symbolStart+ 1];
                    symbolStart += 2;
                    break;
                }
                // Equal pair: only a stop frame a,a,a,-a is accepted, and the sync shape a,a,-a,a
                // is reported as an error. Every path in this block returns, and a zero first
                // symbol already returned, so case 1 never falls into case 2.
                if (symbols[symbolStart]!=0){
                    if(symbolCount-symbolStart<4)
                        return;
                    if (symbols[symbolStart+ 2] == 0 || (symbols[symbolStart+ 2]+ symbols[symbolStart+ 3]) != 0)
                    {
                        log="等待停止帧出错 3和4不相反";
                        reportError(log);
                        return;
                    }
                    if (symbols[symbolStart+ 2] == symbols[symbolStart+ 1])
                    {
                        onPushDataFinish();
                        Logger.debug("tag","发现停止帧 dm.decodeIndex:"+(host.pendingCount +currentIndex)+" current->"+currentIndex);
                        symbolStart +=4;
                        phase = 0;
                        return;
                    }
                    else
                    {
                        log="等待停止帧出错 2和3不相等";
                        reportError(log);
                        return;
                    }
                }

            case 2:
                if (symbolCount-symbolStart < 4)
                {
                    return;
                }
                // After each 4 bytes the next frame must start with the inverse of lastSymbol and
                // have the shape a,a,b,-b. Of these, a,a,a,-a is a stop frame and a,a,-a,a a sync
                // that resumes data.
                if ((symbols[symbolStart] == 0) || ((lastSymbol + symbols[symbolStart]) != 0) ||
                        (symbols[symbolStart + 1] != symbols[symbolStart]) ||
                        (symbols[symbolStart + 2] == 0) ||
                        ((symbols[symbolStart + 2]+ symbols[symbolStart + 3]) != 0))
                {
                    Logger.debug("tag","等待下一个同步帧出错 dm.decodeIndex:"+(host.pendingCount +currentIndex));
                    log="等待同步帧/停止帧 出错 12相等 34相反 不成立 , " +String.valueOf(lastSymbol+" "+symbols[symbolStart]+" "+symbols[symbolStart + 1]+" "+symbols[symbolStart+ 2]+" "+symbols[symbolStart+ 3]);
                    reportError(log);
                    return;
                }

                if (symbols[symbolStart + 1] == symbols[symbolStart + 2])
                {
                    Logger.debug("tag","发现停止帧 dm.decodeIndex:"+(host.pendingCount +currentIndex)+" current->"+currentIndex);
                    onPushDataFinish();
                }
                else
                {
                    phase = 1;
                    Logger.debug("tag","发现同步帧 dm.decodeIndex:"+(host.pendingCount +currentIndex)+" current->"+currentIndex);
                }
                // Also set after a stop, although onPushDataFinish cleared it; in phase 0 the next
                // sync replaces it.
                lastSymbol = symbols[symbolStart + 3];
                symbolStart += 4;
                break;
        }

    }

    /**
     * Ends a frame. With no whole byte the decode ends as STATE_FINISHED. Otherwise the bytes go
     * to host.receiveResponse, where a positive return gives STATE_DONE_OK, and setState(-1)
     * selects call()'s index-reset branch. Either way result leaves STATE_RUNNING, so call()'s
     * loop stops.
     */
    private void onPushDataFinish()
    {
        Log.d(TAG,"onPushDataFinish");
        if (byteCount == 0)
        {
            if ((bitCount == 1) && (bitBuffer[0] != 0))
            {
                result= bitBuffer[0];
            }
            setState(0);
            result= STATE_FINISHED;
            byteCount = 0;
            bitCount = 0;
            lastSymbol = 0;
            phase = 0;
        }
        else
        {
            Logger.debug("tag","decodeCallable onPushDataFinish->>>buff:"+FrameCodec.toHexString(dataBytes,byteCount));
            setState(-1);
            int code=host.receiveResponse(dataBytes, byteCount);
            if(code>0)
                result= STATE_DONE_OK;
            else
                result= STATE_FINISHED;
            byteCount = 0;
            bitCount = 0;
            lastSymbol = 0;
            phase = 0;

        }

    }

    /**
     * Turns len (last index minus first) into a symbol count: 9-17 gives one symbol, 18-30 two and
     * 31-40 three, each with rw.recording's sign. Below 9 or above 40 it emits 0 and returns 0,
     * which sends advanceWindow back to sync search; below 9 leaves rw.sampleRate unchanged.
     * Example: a group from index 100 to 120 has len 20 and yields two symbols.
     */
    protected int encodeWindow(RecordState rw)
    {
        final int len=rw.frameCount-rw.bufferSize;
        if (len<9){
            emitSymbol(0);
            return 0;
        }else if(len<=17){
            emitSymbol(rw.recording?1:-1);
            rw.sampleRate=1;
            return 1;
        }else if(len>=18&&len<=30){
            emitSymbol(rw.recording?1:-1);
            emitSymbol(rw.recording?1:-1);
            rw.sampleRate=2;
            return 2;
        }else if(len>=18&&len<=40){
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

    protected synchronized void setState(int s){
        state =s;
    }

    /**
     * Logs the failure and drops the partial frame back to sync search. result ends the decode
     * only when more than 8 bytes were already received; otherwise call() keeps scanning.
     * symbolStart and symbolCount are kept, so pending symbols are still matched in phase 0.
     */
    protected void reportError(String de) {
        Logger.error(TAG,de);
        Logger.error(TAG, DebugLog.dumpLog());
        Logger.debug("tag","onPushDataError->>>>>"+(host.pendingCount +currentIndex)+"--------->");
        Logger.debug("tag","has receive "+byteCount+" byte, "+bitCount+" bit");
        Logger.debug("tag","buff "+FrameCodec.toHexString(dataBytes,byteCount));
        Logger.debug("tag","CRC "+FrameCodec.verifyCrc(dataBytes,dataBytes.length));
        Logger.debug("tag","------------------------------------------------------------->");
        if(byteCount>8)
            result= STATE_FINISHED; // end immediately
        setState(0); // reset state
        byteCount = 0;
        bitCount = 0;
        lastSymbol = 0;
        phase = 0;;
    }

    /**
     * Each symbol is processed at once, so phase changes, bytes and result updates happen inside
     * whichever detector emits it.
     */
    protected void emitSymbol(int s){
        symbols[symbolCount++]=s;
        compactSymbols();
    }

    /**
     * Finds the next pulse group after currentWindow, encodes it and on success makes it current
     * by swapping the two objects; currentIndex then takes the frameCount of the window just left
     * behind. A missing group or a 0 symbol count returns to state 0. The return value is always
     * 0.
     */
    protected int advanceWindow(){
        TimingProfiler.markAnalyseStart();
        if(nextWindow==null){
            setState(0);
            return 0;
        }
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
            Logger.debug(DecodeCallable.class.getSimpleName(),"nextPeekIndex is -1!");
            setState(0);
            return 0;
        }
        TimingProfiler.markAnalyseEnd();
        return 0;
    }

    /**
     * Quantizes samples, adds their length to sampleCount and runs the state machine until result
     * leaves STATE_RUNNING. Reaching sampleCount sets STATE_FINISHED, but the switch still runs
     * once more in that pass.
     */
    @Override
    public synchronized Object call() {
        quantize(samples);

        sampleCount+=samples.length;
        Logger.debug(TAG, "DecodeCallable calling :" + result + " " + sampleCount);
        while(result== STATE_RUNNING){
            if(sampleCount -currentIndex <=0 ){
                result= STATE_FINISHED;
                Logger.debug(TAG, "DecodeCallable BUFFER EMPTY EXIT! ");
            }
            switch (state){
                case -1:
                    Logger.debug(TAG, "解码开始,重置index");
                    currentIndex=0;
                    sampleCount=0;
                    host.pendingCount=0;
                    setState(0);
                    break;
                case 0:
                    if(findSyncStart()){
                        setState(1);
                    }
                    break;
                case 1:
                    advanceWindow();
                    break;
                default:

            }
        }
        return result;
    }

    /**
     *
     * 返回起始索引，未找到下一个脉冲组时返回-1
     */
    protected int findNextPeek(){
        // Scans at most (symbolWidth+3)*3 samples after currentWindow.frameCount. A group starts
        // at the first nonzero sample that is positive exactly when currentWindow.recording is
        // true, with earlier samples of the other sign skipped. It ends just before the first
        // sample of opposite sign, and zeros inside it are ignored.
        int threshold=1;
        if(currentWindow==null)
            return -1;
        if(!currentWindow.enabled)
            return -1;

        int startIndex=currentWindow.frameCount;
        int endIndex=currentWindow.frameCount +(symbolWidth+3)*3;
        if(endIndex>samples.length)
            endIndex=samples.length;
        int index=startIndex+1;

        boolean afterNull=true;
        int groupBeginIndex=currentWindow.frameCount;
        int groupEndIndex=currentWindow.frameCount;
        int lastSampleFlag=0;

        //scan to find pulse group
        for(;index<endIndex;index++){
            if(index>=samples.length)
                break;
            short sample=samples[index];
            if(Math.abs(sample) ==threshold){
                if(afterNull){
                    //start of pulse group
                    if(sample>0==currentWindow.recording){
                        groupBeginIndex=index;
                        lastSampleFlag=(sample>0)?1:0;
                        afterNull=false;
                    }
                    continue;
                }

                //not after null,in a group now
                boolean isCurSampleOnPositive=(sample>0);
                int curSampleFlag=(isCurSampleOnPositive)?1:0;
                if(curSampleFlag==lastSampleFlag){
                    //same pulse
                }else{
                    //different pulse
                    // end of pulse group
                    groupEndIndex=index-1;
                    break;
                }

            }else{
                // sample==0 , do nothing
            }
        }


        // A group that has no closing sample inside the span counts as not found.
        if (index>=endIndex){
            return -1;
        }

        nextWindow.bufferSize=groupBeginIndex;
        nextWindow.frameCount=groupEndIndex;
        nextWindow.channels =startIndex;
        nextWindow.gain=samples[startIndex];
        // The opposite flag makes symbols alternate sign from group to group.
        nextWindow.recording =!currentWindow.recording;
        return startIndex;
    }

    /**
     * 同步帧的搜索
     * 收集锁定的时候的recording状态正负,帧中点位置
     * @return 查找同步帧成功失败
     */
    protected boolean findSyncStart(){
        // Slides over (symbolWidth+3)*3 positions from currentIndex, stopping 5 before
        // sampleCount. It looks for equal nonzero samples at index and index+1 with the opposite
        // value at index+5. Example: 1,1,?,?,?,-1 at 200 emits 1,-1, sets recording false (so
        // findNextPeek next seeks a negative group) and moves currentIndex to 205.
        int threshold=1;
        boolean isvaild=false;

        int startIndex=currentIndex;
        int endIndex=currentIndex+(symbolWidth+3)*3;
        int index=startIndex;
        while(index<endIndex&&index<sampleCount-5){
            boolean found=false;

            int index1=index+1;
            int index2=index+3;
            int index3=index+4;
            int index4=index+5;

            short sample1=samples[index];
            short sample2=samples[index1];
            short sample3=samples[index2];
            short sample4=samples[index3];
            short sample5=samples[index4];
            if((sample1==threshold)
                    &&(sample2==threshold)
                    &&sample5==-threshold)
            {
                currentWindow.channels =index3;
                currentWindow.gain=sample4;
                currentWindow.bufferSize =index2;
                currentWindow.frameCount=index4;
                currentWindow.sampleRate =1;
                currentWindow.enabled=true;
                currentWindow.recording =false;
                isvaild=true;
                emitSymbol(1);
                emitSymbol(-1);
                found=true;
            }else if((sample1==-threshold)
                    &&(sample2==-threshold)
                    &&(sample5==threshold))
            {
                currentWindow.channels =index3;
                currentWindow.gain=sample4;
                currentWindow.bufferSize =index2;
                currentWindow.frameCount=index4;
                currentWindow.sampleRate =1;
                currentWindow.enabled=true;
                isvaild=true;
                currentWindow.recording =true;
                emitSymbol(-1);
                emitSymbol(1);

                found=true;
            }
            if(found){
                index=index4;
                currentIndex=index;
                break;
            }
            index=index1;

        }

        // No sync: the emitted 0 breaks any partial pattern in symbols, and currentIndex steps by
        // symbolWidth, so the next pass scans a shifted span.
        if(!isvaild){
            emitSymbol(0);
            currentIndex+=symbolWidth;
        }
        return isvaild;
    }


    /**
     * Replaces receivedBuffers with the notified argument; a non-LinkedList argument fails the
     * cast with ClassCastException, and element types are not checked.
     */
    @Override
    public synchronized void update(Observable o, Object arg) {
        receivedBuffers= (LinkedList<short[]>)arg;
        Logger.debug(TAG, "update data:" + receivedBuffers.size());
    }
}
