/*
 * Demodulates FSK audio into framed bytes and queues checked frames as DecodeResult objects.
 * configure must run first: it derives the sample-count thresholds from the audio parameters and
 * allocates the sample buffer and history. Callers then alternate loadSamples, which fills that
 * buffer from PCM bytes, and decodeSamples, which feeds each sample to the detectEdge state
 * machine. Completed half-wave lengths go into bitBuf, collectBits turns them into bits in bitOut,
 * and at the end of a signal unpackBits assembles bytes and verifyChecksum checks the frame. The
 * detector state, thresholds and noise level are static, so every instance shares them, while
 * buffers and counters belong to each instance; pollResult hands out results oldest first.
 */
package com.b.a.util;

import com.b.a.fsk.AudioParams;
import com.b.a.log.ByteUtils2;
import com.b.a.log.Logger;
import com.b.a.model.DeviceProfile;

import java.util.ArrayList;

/**
 * FSK解调将原始音频采样转换成返回的有效载荷数据Byte[].
 */
public class FskDecoder {
    private static int minHalfWaves = 2;
    private static int bitMargin = 4;
    private static int spanLimit = 3;
    private static int startIndex = 1;
    private static int sampleGap = 5;
    private static int holdCount = 3;
    /**
     * Replaced by configure; with sampleRate it converts a sample count into bit periods in
     * collectBits.
     */
    private static int baudRate = 1000;               
    private static int sampleRate = 8000;                           //采样率                            
    /**
     * Default only; configure recomputes it as roughly a third of a bit period in samples.
     */
    private static int criticalPoint = 3;                           //判定为长的半波边界值
    /**
     * In legacy mode, half-waves shorter than this many samples are judged by mean amplitude, and
     * longer ones by whether any sample reaches peakLevel.
     */
    private static int shortWaveLimit = 2;
    private static int lowAmplitudeLimit = 50;      // 半波值达到此值时直接记为1
    /**
     * minPoint and maxPoint bound, in samples, the summed half-wave lengths accepted as one bit
     * period; only configure sets them, so they stay 0 until it runs.
     */
    private static int minPoint;
    private static int maxPoint;
    /**
     * Samples per buffer; loadSamples accepts at most twice this many bytes.
     */
    public static  int bufferSize;
    /**
     * Amplitude threshold for deciding that signal is present; state 3 re-derives it from the
     * measured range, never below 500, and each end of signal puts it back to 500.
     */
    static double noiseFloor = 500.0;
    /**
     * Level a half-wave must reach not to be flagged weak in legacy mode; computed before
     * noiseFloor is clamped, so it can be under 2.5 times the final noiseFloor.
     */
    static double peakLevel = 0;
    static int state = 0;    //半波跳变沿状态， state： 0--无信号， 1--检测到起始信号 ，2--解码数据半波，3--获取符号电平，初始化噪声电平
    /**
     * History index where the current detector state began; decodeSamples shifts it when the
     * history window moves.
     */
    static int stateStart = 0;
    static int phase = 0;      //解码状态  phase：0--初始化， 1--接收数据半波，2--信号结束，开始解码数据
    Logger log;
    /**
     * Text form of the last frame that passed verifyChecksum, made by ByteUtils2.bytesToString;
     * null after a failed or discarded signal.
     */
    public String data = "";
    public static String label ="";
    /**
     * 1 while a signal is being received, 2 after a frame passes the checksum, 3 after it fails;
     * back to 0 once the result is queued or the signal is discarded.
     */
    public int status = 0;
    /**
     * Set by loadSamples and cleared by decodeSamples once it has copied the samples out.
     */
    public Boolean bufferReady = false;
    private byte bit;
    private DeviceProfile source;
    /**
     * Half-wave lengths in samples for the current signal; an entry with bit 7 set (length plus
     * 128) is a weak half-wave that may still be merged with its neighbours.
     */
    private ArrayList bitBuf;
    /**
     * Queue of DecodeResult, appended by decodeSamples and drained from the front by pollResult.
     */
    private ArrayList results;
    /**
     * Fixed at construction: true when the profile's decode parameter string is "0", which selects
     * the edge test that zeroes weak samples and flags weak half-waves.
     */
    private Boolean legacyMode;
    /**
     * Count of new samples placed in history by the last decodeSamples call, used to find the
     * 80-sample tail to carry over.
     */
    private int historyLen;
    /**
     * Demodulated bits, each 0 or 1, collected by collectBits until the signal ends.
     */
    private ArrayList bitOut;
    //接收到的fsk数据和字节长度
    public byte frameBuf[];
    /**
     * Number of bytes unpackBits has written into frameBuf for the current signal.
     */
    public int frameLen;
    SampleBuffer sampleBuffer;
    int pointer;
    /**
     * Counts consecutive same-sign sample pairs during warmup; each time it is 30 or more, warmup
     * restarts, so a signal that stays on one side of zero cannot leave state 0.
     */
    int sameSignCount;
    long pendingSum;
    /**
     * History index of the last zero crossing, or of entry into state 2; the next half-wave length
     * is measured from it.
     */
    int lastEdge;
    long sum;
    long acc;
    long sampleSum;
    long sampleCount;
    int curEdge;
    int scanPos;
    /**
     * The last 80 samples of the previous buffer followed by the current one, so the look-back of
     * up to 20 samples in detectEdge stays inside the array.
     */
    private short history[];
    int halfWaveLen;
    int spareA;
    int spareB;
    /**
     * Loud samples seen in state 0; reaching 100 moves the detector on. Quiet samples do not reset
     * it.
     */
    int warmup;
    /**
     * Sum of four, or else two, consecutive half-waves tested against the bit-period range while
     * hunting for the data head.
     */
    int lastSum;
    /**
     * Before the head is caught, the running length in samples of the lead-in; after, the samples
     * accumulated toward the current bit.
     */
    int count;
    /**
     * count expressed in bit periods, rounded; the head is caught only when it exceeds 20.
     */
    int peakRatio;
    /**
     * Half-waves summed into the current bit: two make a 1, four or more make a 0.
     */
    int runLength;
    int frameIndex;
    /**
     * bitBuf size at the last collectBits call, so the same entry is not processed twice.
     */
    int bitIndex;
    /**
     * True once collectBits has found the data head; until then it only measures the lead-in.
     */
    private Boolean catching;


    /**
     * profile must be non-null and return a non-null decode parameter string, since equals is
     * called on it. Thresholds and buffers are not set here; configure must be called before
     * samples are loaded.
     */
    public FskDecoder(DeviceProfile profile) {
        log = Logger.getInstance(FskDecoder.class);
        this.bitBuf = new ArrayList();
        this.frameBuf = new byte[1024];
        this.frameLen = 0;
        this.pendingSum = (long) 0;
        this.lastEdge = 0;
        this.sum = (long) 0;
        this.acc = (long) 0;
        this.sampleSum = (long) 0;
        this.sampleCount = (long) 0;
        this.spareA = 0;
        this.spareB = 0;
        this.warmup = 0;
        this.lastSum = 0;
        this.count = 0;
        this.peakRatio = 0;
        this.runLength = 0;
        this.frameIndex = 0;
        this.bitIndex = 0;
        this.catching = Boolean.valueOf(false);
        this.source = profile;
        this.results = new ArrayList();
        this.bitOut = new ArrayList();
        this.legacyMode = Boolean.valueOf(this.source.getDecodeParams().equals("0"));
    }

    /**
     * Frame layout as read here: byte 0, a big-endian payload length in bytes 1 and 2, the
     * payload, then one XOR byte. Example: length 6 needs frameLen of at least 10; bytes 0 through
     * 8 are XORed and compared with byte 9.
     */
    private Boolean verifyChecksum(byte[] frame) {
        int pos = 0;
        byte xor = 0;
        int payloadLen = (ByteUtils2.toUnsigned(frame[1]) << 8) + ByteUtils2.toUnsigned(frame[2]);
        if (this.frameLen < payloadLen + 4){
            return Boolean.valueOf(false);
        }
        // 校验字节为前面所有字节的异或
        while (pos < payloadLen + 3) {
            xor ^= frame[pos];
            pos++;
        }
        if (xor != frame[pos]) {
            return Boolean.valueOf(false);
        }
        // pos now indexes the checksum byte, so data covers the whole frame including it.
        this.data = ByteUtils2.bytesToString(frame, 0, pos + 1);
        return Boolean.valueOf(true);
    }

    /**
     * index points at the oldest unprocessed entry; before the head is caught it reads four
     * entries after index, so callers must leave that many in the list.
     */
    public void collectBits(ArrayList halfWaves, int index) {
        if (this.catching.booleanValue()) {
          //标记为有信号
            if (((Byte) halfWaves.get(index)).byteValue() >= lowAmplitudeLimit) {
                // count and runLength are left as they are, so a bit in progress continues after
                // it.
                this.bitOut.add(Byte.valueOf((byte) 1));
                return;
            }
            this.count += ((Byte) halfWaves.get(index)).byteValue();
            this.runLength++;
            // Example at 8000 Hz and 1000 baud, where minPoint is 6 and maxPoint 10: half-waves 4
            // and 4 give count 8 with runLength 2, a 1; four half-waves of 2 reach 6 on the third
            // (runLength 3, keep waiting) and 8 on the fourth, a 0.
            if (this.count >= minPoint) {
                if (this.count <= maxPoint) {
                    if (this.runLength == 2) {
                        this.bitOut.add(Byte.valueOf((byte) 1));
                        this.count = 0;
                        this.runLength = 0;
                        return;
                    } else if (this.runLength >= 4) {
                        this.bitOut.add(Byte.valueOf((byte) 0));
                        this.count = 0;
                        this.runLength = 0;
                        return;
                    } else {
                        return;
                    }
                } else if (this.runLength == 2) {
                    this.bitOut.add(Byte.valueOf((byte) 1));
                    this.count = 0;
                    this.runLength = 0;
                } else if (this.runLength == 3) {
                    this.bitOut.add(Byte.valueOf((byte) 1));
                    this.count = 0;
                    this.runLength = 0;
                } else if (this.runLength >= 4) {
                    this.bitOut.add(Byte.valueOf((byte) 0));
                    this.count = 0;
                    this.runLength = 0;
                }
            }
        } else if (((Byte) halfWaves.get(index)).byteValue() <= criticalPoint) {
            this.lastSum = (((((Byte) halfWaves.get(index)).byteValue() + ((Byte) halfWaves.get(index + 1)).byteValue()) + ((Byte) halfWaves.get(index + 2)).byteValue()) + ((Byte) halfWaves.get(index + 3)).byteValue());
            if (minPoint > this.lastSum || this.lastSum > maxPoint) {
                this.lastSum = ((Byte) halfWaves.get(index)).byteValue() + ((Byte) halfWaves.get(index + 1)).byteValue();
                // Neither sum fits a bit period, so the lead-in measured so far is dropped.
                if (minPoint > this.lastSum || this.lastSum > maxPoint) {
                    this.count = 0;
                    return;
                } else {
                    this.count += ((Byte) halfWaves.get(index)).byteValue();
                    return;
                }
            } else if (((Byte) halfWaves.get(index + 4)).byteValue() >= criticalPoint) {
                // Example at 8000 Hz and 1000 baud: count 164 gives 164*1000/8000+0.5 = 21.0,
                // which passes; 163 gives 20 and does not.
                this.peakRatio = (int) ((((((double) this.count) * 1.0d) * ((double) baudRate)) / ((double) sampleRate)) + 0.5d);
                if (this.peakRatio > 20) {
                    // The current half-wave starts the first bit.
                    this.count = (int) ((Byte) halfWaves.get(index)).byteValue();
                    this.runLength = 1;
                    this.catching = Boolean.valueOf(true);
                    this.log.debug("has catch data head , count=" + this.count);
                }
            }
        } else {
            // Long half-waves add to the lead-in length.
            this.count += ((Byte) halfWaves.get(index)).byteValue();
        }

    }



    /**
     * Runs once per sample index, in ascending order, against history. States go 0, then 1 after
     * warmup, then 3, then 2; a quiet window sends 1, 3 or 2 back to 0. Returns 0 while no
     * half-wave ends; in state 2 it returns the samples since the last crossing, plus 128 when
     * legacy mode finds the half-wave weak, or the gap length when the signal times out.
     */
    public byte detectEdge(short samples[], int index) {
        byte error = 0;

        if (state == 0) {
            // Three-sample mean of magnitudes as a quick loudness check, confirmed by the
            // 21-sample mean below.
            int s0 = Math.abs(samples[index - 2]);
            int s1 = Math.abs(samples[index - 1]);
            int s2 = (Math.abs(samples[index]) + s0 + s1) / 3;
            if (s2 >= noiseFloor) {
                //用于判定是否为信号
                this.sum = 0;
                // Below index 20 there is no full 21-sample window, so the sample is skipped.
                int start = index - 20;
                if (start < 0) {
                    return 0;
                }
                for (this.pointer = start; this.pointer <= index; ++this.pointer) {
                    this.sum += Math.abs(samples[this.pointer]);
                }
                this.sum /= 21;
                //信号太小，非信号
                if (sum < noiseFloor) {
                    return 0;
                }
                if (warmup < 100) {
                    // 相邻两点同极性时计数
                    if(Math.abs(samples[index]-samples[index-1]) < Math.abs(samples[index-1])+  Math.abs(samples[index])) {
                        this.sameSignCount++;
                        if (sameSignCount >= 30) {
                            warmup = 0;
                        }
                    } else {
                        this.sameSignCount = 0;
                    }
                    warmup++;
                } else {
                    // Reached on the first loud sample after warmup hits 100.
                    state = 1;
                    stateStart = index;
                }

            }
            return 0;
        } else if (state == 1) {
            // Waits 10 samples, then requires the mean of the last 10 magnitudes to stay at or
            // above noiseFloor.
            if (index < stateStart + 10) {
                return 0;
            } else {

                this.sum = 0;
                this.pointer = index - 9;
                while (this.pointer <= index) {
                    this.sum += Math.abs(samples[this.pointer]);
                    ++this.pointer;
                }
                this.sum /= 10;

                if (this.sum < noiseFloor) {
                    //状态回退至初始0状态
                    state = 0;
                    warmup = 0;
                    sameSignCount = 0;
                    return 0;
                }
                state = 3;
                stateStart = index;
                return 0;
            }

        } else if (state == 3) {
            // Lets 30 samples pass after state 1; the sample exactly 30 after stateStart measures
            // the level and the next one moves to state 2.
            if (index < stateStart + 30 * 1) {
                return 0;
            }

            //得到音频的最大最小值，求差值的1/50作为噪声电平值

            if (index == stateStart + 30 * 2 / 2) {
                // Window runs from stateStart+2 to stateStart+30. sampleMin and sampleMax start at
                // 0, so the range always includes zero.
                int pos = stateStart + 2;          //获取采集最大值部分
                short sampleMin = 0, sampleMax = 0;
                while (pos <= stateStart + 30 * 2 / 2) {
                    if(sampleMin > samples[pos]) {
                        sampleMin = samples[pos];
                    }
                    if(sampleMax <= samples[pos]) {
                        sampleMax = samples[pos];
                    }
                    pos++;
                }
                // Example: max 8000 and min -8000 give noiseFloor 320 and peakLevel 800, then
                // noiseFloor is raised to 500.
                noiseFloor = Math.abs(sampleMax - sampleMin) * ( 1.0 / 50 );  // 噪声电平按照1/50计
                peakLevel = noiseFloor * 2.5;
                if (noiseFloor < 500.0) {
                    noiseFloor = 500.0;
                }
                return 0;
            } else {
                // Reached on the next sample: a last 10-sample check before data reception starts.
                this.sum = 0;
                this.pointer = index - 9;
                while (this.pointer <= index) {
                    this.sum += Math.abs(samples[this.pointer]);
                    ++this.pointer;

                }
                this.sum /= 10;
                if (this.sum < noiseFloor) {
                    //状态回到初始0
                    state = 0;
                    warmup = 0;
                    sameSignCount = 0;
                    return 0;
                }
                // phase 1 tells decodeSamples to start collecting half-waves; lastEdge is the
                // start point for the first length.
                state = 2;
                phase = 1;
                bitIndex = 0;
                stateStart = index;
                lastEdge = index;
                return 0;
            }
        } else if (state == 2) {
            // 长时间无跳变则数据接收结束
            if (index - lastEdge > 60) {
                state = 0;
                sameSignCount = 0;
                warmup = 0;
                phase = 2;
                noiseFloor = 500.0;
                error = (byte) (index - lastEdge);
            } else {
                //噪声电平
                this.sum = 0;
                int s0 = Math.abs(samples[index - 2]);
                int s1 = Math.abs(samples[index - 1]);
                int s2 = (Math.abs(samples[index]) + s0 + s1) / 3;
                // A quiet three-sample mean followed by a quiet 21-sample mean also ends the
                // signal.
                if (s2 < noiseFloor) {
                    //噪声较大，或静音结束
                    //用于判定是否为信号
                    this.pointer = index - 20;
                    while (this.pointer <= index) {
                        this.sum += Math.abs(samples[this.pointer]);
                        ++this.pointer;
                    }
                    this.sum /= 21;
                    if (sum < noiseFloor) {
                        state = 0;
                        warmup = 0;
                        sameSignCount = 0;
                        phase = 2;
                        noiseFloor = 500.0;
                        return error;
                    }
                }

                if (legacyMode.booleanValue()) {
                    // Weak samples are set to 0 in history itself, so the next call sees the
                    // zeroed value as samples[index-1].
                    if(Math.abs(samples[index]) < noiseFloor) {
                        samples[index] = 0;
                    }
                    // Same sign test as in state 0, plus equal neighbours such as two zeros; a
                    // zero next to a nonzero sample counts as a crossing.
                    if (Math.abs(samples[index] - samples[index - 1]) == 0 || Math.abs(samples[index] - samples[index - 1]) < Math.abs(samples[index] + samples[index - 1])) {
                        return error;
                    }
                    curEdge = index;
                    // At most 60 here because of the timeout, so adding 128 sets bit 7 without
                    // disturbing the length in the low bits.
                    halfWaveLen = curEdge - lastEdge;
                    scanPos = lastEdge;
                    lastEdge = curEdge;
                    // Short half-wave: flagged when its mean magnitude is under twice peakLevel.
                    if (halfWaveLen < shortWaveLimit) {
                        //高频
                        this.sum = 0;
                        frameIndex = 0;
                        while (scanPos < curEdge) {
                            this.sum += Math.abs(samples[scanPos]);
                            scanPos++;
                        }
                        if ((this.sum / halfWaveLen) < peakLevel * 2 ) {
                            return (byte) (halfWaveLen + 128);
                        }
                        return (byte) halfWaveLen;
                    } else {
                        //长半波
                        while (scanPos < curEdge && Math.abs(samples[scanPos]) < peakLevel) {
                            scanPos++;
                        }
                        if (scanPos != curEdge) {
                            return (byte) halfWaveLen;
                        }
                        return (byte) (halfWaveLen + 128);
                    }
                }
                // Outside legacy mode nothing is flagged; a crossing needs a sign change or a zero
                // after a nonzero sample, and a zero previous sample never ends a half-wave.
                if (Math.abs(samples[index] - samples[index - 1]) < Math.abs(samples[index] + samples[index - 1])) {
                    return error;
                } else if (samples[index - 1] == 0) {
                    return error;
                }
                curEdge = index;
                halfWaveLen = curEdge - lastEdge;
                scanPos = lastEdge;
                lastEdge = curEdge;
                return (byte) halfWaveLen;
            }
        }
        return error;
    }


    /**
     * Must run before loadSamples and decodeSamples. Example at 8000 Hz and 1000 baud: minPoint
     * (int)6.4 = 6, maxPoint (int)(9.6+0.5) = 10, criticalPoint (int)2.67+1 = 3. At 3000 baud the
     * window narrows to 0.85 to 1.15 of a bit and criticalPoint is rounded instead of truncated
     * plus one.
     */
    public void configure(AudioParams ccFsk) {
        sampleRate  = ccFsk.getSampleRate();
        log.debug("current decode frequency="+ sampleRate);
        log.debug("fskCodeParams.getF0:"+ccFsk.getSpaceFreq());
        log.debug("fskCodeParams.getF1:"+ccFsk.getMarkFreq());
        log.debug("fskCodeParams.getBoundRate():"+ccFsk.getBaudRate());
        baudRate = ccFsk.getBaudRate();
        double fk;
        //符号采有效范围
        if (baudRate == 3000) {
            fk = 0.85;
            minPoint = (int)(sampleRate*fk/baudRate);
            fk = 1.15;
        } else {
            fk = 0.8;
            minPoint = (int)(sampleRate*fk/baudRate);
            fk = 1.2;
        }
        maxPoint = (int)(sampleRate*fk/baudRate+0.5);
        if (baudRate < 3000) {
            criticalPoint = (int)(sampleRate * 1.0 / (baudRate * 3)) + 1;
        } else {
            criticalPoint = (int)(sampleRate * 1.0/( baudRate * 3 )+0.5);
        }
        log.debug("point is "+minPoint+"-"+maxPoint+" critical point is "+criticalPoint);
        // Integer math: at 1000 baud and 8000 Hz this gives 10; other baud rates scale in
        // proportion.
        lowAmplitudeLimit = (int) ((long) sampleRate * 10 * 1000 / ((long) ccFsk.getBaudRate() * 8000));
        // Half a space-frequency cycle in samples, by integer division: 8000 Hz with a 2000 Hz
        // space tone gives 2.
        shortWaveLimit = sampleRate/ccFsk.getSpaceFreq()/2;
        log.debug("high frequency point in half wave is "+shortWaveLimit);
        log.debug("critical point is "+criticalPoint);
        // New buffers drop any carried history; the static detector state is not reset here.
        bufferSize = ccFsk.getPreambleCount()/2 + 100;
        this.sampleBuffer = new SampleBuffer(this);
        this.sampleBuffer.samples = new short[bufferSize];
        // 80 extra slots for the tail carried from the previous buffer.
        this.history = new short[bufferSize + 80];
        this.historyLen = 0 ;            // No history to use yet
        this.status = 0;                          // Waiting to start
    }

    //将采集到的PCM字节数据转换为采样放入缓冲区(然后交给解调部分)。
    public boolean loadSamples(byte[] sData, int nSamples) {
        // nSamples is a byte count, two bytes per sample; an odd count or more than 2*bufferSize
        // bytes is rejected with nothing written. The buffer is overwritten even if bufferReady is
        // still set. Example: bufferSize 300 accepts up to 600 bytes, giving 300 samples.
        if (nSamples % 2 != 0) {
            return false;
        }
        if (nSamples <= bufferSize*2) {
            for (int k = 0; k < nSamples; k+=2) {
                this.sampleBuffer.samples[k/2] = ByteUtils2.bytesToShortReversed(sData, k);
            }
            this.sampleBuffer.length = nSamples /2;
            this.bufferReady = true;                                    // signal that the buffer has data
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the oldest queued result and removes it, or null when none is waiting.
     */
    public DecodeResult pollResult() {
        if (this.results.size() > 0) {
            DecodeResult decodelist = (DecodeResult) this.results.get(0);
            this.results.remove(0);
            return decodelist;
        }
        return null;
    }


    /**
     * 信号处理 解码
     */
    public void decodeSamples(Boolean trial) {

        // top is the previous history length; its last 80 samples move to the front and the new
        // buffer follows. On the first call historyLen is 0, so the zeroed first 80 slots are
        // copied onto themselves.
        int top = this.historyLen + 80;
        System.arraycopy(this.history, top - 80, this.history, 0, 80);
        System.arraycopy(this.sampleBuffer.samples, 0, this.history, 80, this.sampleBuffer.length);
        // A position inside the carried tail maps to its new place: with historyLen 300, top is
        // 380 and lastEdge 370 becomes 70.
        if (stateStart >= top - 80) {
            stateStart = 80 - (top - stateStart);     //注意stateStart可能为负值
        }
        if (lastEdge >= top - 80) {
            lastEdge = 80 - (top - lastEdge);
        }
        int maxLen = this.sampleBuffer.length + 80;
        this.historyLen = this.sampleBuffer.length;
        this.bufferReady = false;                                     //Hand back buffer ASAP

        // Starts at 80 because the carried tail was processed on the previous call; it now serves
        // only as look-back.
        for (int j = 80; j < maxLen; j++) {

            this.bit = detectEdge(this.history, j);
            // phase is read after detectEdge, so the call that sets phase 2 is handled by the
            // block below in the same pass.
            if (phase == 1) {
                this.status = 1;
                if (this.bit != (byte) 0) {
                    int Ledge = this.bitBuf.size();
                    // The first two entries are stored with bit 7 cleared, so they are never
                    // merged or split.
                    if (Ledge < 2) {
                        this.bitBuf.add(Byte.valueOf((byte) (this.bit & Byte.MAX_VALUE)));
                    } else {
                        if ((this.bit & Byte.MIN_VALUE) == Byte.MIN_VALUE) {
                            // 连续两个带标记的半波合并
                            if ((((Byte) this.bitBuf.get(Ledge - 1)).byteValue() & Byte.MIN_VALUE) == Byte.MIN_VALUE) {
                                this.bit = (byte) (((Byte) this.bitBuf.get(Ledge
                                        - 1)).byteValue() + (this.bit & Byte.MAX_VALUE));
                                this.bitBuf.set(Ledge - 1, Byte.valueOf(this.bit));
                            } else {
                                try {
                                    this.bitBuf.add(Byte.valueOf(this.bit));
                                } catch (Exception e) {
                                    log.debug("Decodebit.add(out)异常");
                                }
                            }
                        } else if ((((Byte) this.bitBuf.get(Ledge - 1)).byteValue() & Byte.MIN_VALUE) == Byte.MIN_VALUE) {
                            // 带标记的半波按比例分给前后两个半波
                            byte marked = (byte) (((Byte) this.bitBuf.get(Ledge - 1)).byteValue() - 128);
                            // Example: entry 4, flagged 3, then unflagged 2: share is
                            // (int)(3*4/6+0.5) = 2, so the entry becomes 6 and the flagged slot
                            // becomes 2+3-2 = 3, unflagged.
                            byte share = (byte) (int) (((double) marked) * 1.0d * ((double) ((Byte) this.bitBuf.get(Ledge
                                    - 2)).byteValue()) / ((double) (((Byte) this.bitBuf.get(Ledge - 2)).byteValue() + this.bit)) + 0.5d);
                            this.bitBuf.set(Ledge - 2, Byte.valueOf((byte) (((Byte) this.bitBuf.get(Ledge - 2)).byteValue() + share)));
                            this.bitBuf.set(Ledge - 1, Byte.valueOf((byte) (this.bit + marked - share)));
                        } else {
                            try {
                                this.bitBuf.add(Byte.valueOf(this.bit));
                            } catch (Exception e) {
                                log.debug("Decodebit.add(out)异常");
                            }
                        }

                    }
                    // At six entries the first two seed count. After that, each new unflagged last
                    // entry triggers collectBits on the entry four back, so its look-ahead exists
                    // and the newest entry is final.
                    if (this.bitBuf.size() == 6) {
                        this.count = ((Byte) this.bitBuf.get(0)).byteValue() + ((Byte) this.bitBuf.get(1)).byteValue();
                        this.bitIndex = 5;
                    } else if (this.bitBuf.size() > 6 && (((Byte) this.bitBuf.get(this.bitBuf.size() - 1)).byteValue() & 128) != 128 && this.bitBuf.size() > bitIndex) {

                        collectBits(this.bitBuf, this.bitBuf.size() - 5);
                        this.bitIndex = this.bitBuf.size();
                    }
                }
            }


            if (phase == 2) {
                // Three or fewer half-waves count as noise: everything is reset and nothing is
                // queued.
                if (this.bitBuf.size() <= 3) {
                    this.frameLen = 0;
                    this.data = null;
                    this.pendingSum = (long) 0;
                    this.lastSum = 0;
                    this.count = 0;
                    this.peakRatio = 0;
                    this.bitBuf.clear();
                    phase = 0;
                    this.status = 0;
                    noiseFloor = 500.0;
                } else {
                    // The last four entries were never processed in phase 1; they are flushed here
                    // without look-ahead since the head is already caught.
                    if (this.catching.booleanValue()) {
                        collectBits(this.bitBuf, this.bitBuf.size() - 4);
                        collectBits(this.bitBuf, this.bitBuf.size() - 3);
                        collectBits(this.bitBuf, this.bitBuf.size() - 2);
                        // If the last entry is at or below lowAmplitudeLimit, a sentinel one above
                        // it is appended so the last entry is processed and the sentinel itself
                        // adds a trailing 1.
                        if (((Byte) this.bitBuf.get(this.bitBuf.size() - 1)).byteValue() <= lowAmplitudeLimit) {
                            this.bitBuf.add(Byte.valueOf((byte) (lowAmplitudeLimit + 1)));
                            collectBits(this.bitBuf, this.bitBuf.size() - 2);
                            collectBits(this.bitBuf, this.bitBuf.size() - 1);
                        }
                        byte input[] = new byte[this.bitOut.size()];
                        for (int i = 0; i < input.length; i++) {
                            input[i] = ((Byte) this.bitOut.get(i)).byteValue();
                        }
                        this.bitOut.clear();
                        // unpackBits fills frameBuf and sets frameLen. Without a caught head,
                        // frameLen is still 0, so no frame is checked.
                        this.frameBuf = unpackBits(input);
                    }
                    log.debug("recv fskbuf=" + ByteUtils2.bytesToString(this.frameBuf, 0, this.frameLen));
                    this.pendingSum = (long) 0;
                    this.count = 0;
                    this.catching = Boolean.valueOf(false);
                    this.peakRatio = 0;
                    this.bitBuf.clear();
                    phase = 0;
                    // Frames shorter than 10 bytes or with a different first byte are dropped
                    // without a result.
                    if (this.frameLen >= 10 && this.frameBuf[0] == 109) {
                        if (verifyChecksum(this.frameBuf).booleanValue()) {
                            this.frameLen = 0;
                            this.status = 2;
                            log.debug("recv data=" + this.data);
                        } else {
                            log.error("校验和错误 ");
                            this.frameLen = 0;
                            this.data = null;
                            this.status = 3;
                        }
                        // A result is queued for both outcomes; resultCode 3 carries a null
                        // payload.
                        DecodeResult decodelist = new DecodeResult(this);
                        decodelist.resultCode = this.status;
                        if (this.status == 2) {
                            // Payload is the whole verified frame, converted back from the text in
                            // data.
                            decodelist.payload = ByteUtils2.stringToBytes(this.data);
                        } else {
                            decodelist.payload = null;
                        }
                        try {
                            this.results.add(decodelist);
                        } catch (Exception e) {
                            log.debug("DecodeArrayList.add(decodelist)异常");
                        }
                        this.status = 0;
                    }
                    this.frameLen = 0;
                }
            }
        }

    }

    /**
     * Reads serial-style frames: a 0 start bit, eight data bits least significant first, then one
     * more bit that is only counted. Example: 0, then 1,0,1,0,0,0,0,0, then 1 yields byte 5.
     * Returns frameBuf itself, with frameLen bytes valid.
     */
    public byte[] unpackBits(byte[] bits) {
        int num = 0;
        int ovl = 0;
        byte sum;
        byte sample = 0;

        this.frameLen = 0;
        while (num < bits.length) {
            if (bits[num] == (byte)0) {
                // ovl counts consecutive 1 bits; a run of 20 or more before a start bit discards
                // the bytes gathered so far and starts a new frame.
                if (ovl >= 20) {
                    this.frameLen = 0;
                    sample = 0;
                }
                num++;
                ovl = 0;
                int i = 0;
                while (i < 8) {
                    // A byte cut off by the end of the bits is not stored.
                    if (num >= bits.length) {
                        return this.frameBuf;
                    }
                    // The shift moves earlier bits toward bit 0 and the new bit enters at bit 7;
                    // masking with 127 clears the sign bit that >> copies down.
                    sum = (byte) ((((sample >> 1) & Byte.MAX_VALUE) | ((bits[num] << 7) & -128)));
                    if (bits[num] == (byte)1) {
                        ovl++;
                    } else {
                        ovl = 0;
                    }
                    i++;
                    num++;
                    sample =  sum;
                }
                // The bit after the data is not required to be 1; it only feeds the run count.
                if(num < bits.length){
                    if(bits[num] == 1)
                        ovl++;
                    else
                        ovl = 0;
                }
                num++;
                // Stops at 1024 bytes, the size of frameBuf.
                if (this.frameLen >= this.frameBuf.length) {
                    return this.frameBuf;
                }
                this.frameBuf[this.frameLen] = sample;
                this.frameLen++;
            } else {
                ovl++;
                num++;
            }
        }
        return this.frameBuf;
    }
}
