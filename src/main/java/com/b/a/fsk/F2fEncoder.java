package com.b.a.fsk;

import com.b.a.log.Logger;
import com.b.a.log.ByteUtils2;
import java.util.ArrayList;

/**
 * Builds 16-bit little-endian square-wave audio: a head of mark tones, then framed bytes, then a
 * trailing mark tail.
 */
public class F2fEncoder {
    /**
     * These fields are static, so each constructor or configure() call changes the settings for
     * every encoder.
     */
    private static int sampleRate = 16000;
    private static int symbolRate = 1000;
    private static int markFreq = 1000;
    private static int spaceFreq = 2000;
    private Logger logger = Logger.getInstance(F2fEncoder.class);
    private AudioParams config = null;
    private boolean framed = false;
    private double sampleRemainder = 0.01;
    private double phase = 0.0;
    private int sampleCount = 0;
    private double savedSampleRemainder = 0.01;
    private double savedPhase = 0.0;
    private ArrayList toneBlocks = new ArrayList();
    private int spareCount = 0;
    public int headToneCount;
    private int tailToneCount;

    public F2fEncoder(AudioParams audioParams, boolean z, int i) {
        this.config = audioParams;
        this.framed = z;
        sampleRate = this.config.getSampleRate();
        symbolRate = this.config.getBaudRate();
        markFreq = this.config.getMarkFreq();
        spaceFreq = this.config.getSpaceFreq();
        // Example: with a 1000 baud rate and 200 ms, there are 200 head tones; the tail is
        // baud*50/3000, which gives 16 groups of three marks.
        this.headToneCount = (symbolRate * i) / 1000;
        this.tailToneCount = (symbolRate * 50) / 3000;
        logger.error("head length is " + i + "\t  count1=   " + this.headToneCount + "   countend= " + this.tailToneCount);
    }

    private short[] generateTone(int i) {
        double d = this.sampleRemainder;
        // Samples per symbol is sampleRate/symbolRate, and the fraction is carried forward so
        // lengths average out exactly. Example: 44100/1200 gives blocks of 36 or 37 samples.
        int i2 = (int) (d + (((double) sampleRate) / ((double) symbolRate)));
        this.sampleRemainder = this.sampleRemainder + (((double) sampleRate) / ((double) symbolRate)) - ((double) i2);
        short[] sArr = new short[i2];
        this.sampleCount += i2;
        int i3 = spaceFreq;
        if (i == 1) {
            i3 = markFreq;
        }
        for (int i4 = 0; i4 < i2; i4++) {
            // The leftover fraction only scales the first step's phase, which keeps phase
            // continuous between tones.
            this.phase += ((6.283185307179586d * ((double) i3)) * (1.0d - d)) / ((double) sampleRate);
            d = 0.0d;
            // The comparison is against the sine, so every sample is clipped to +32760 or -32760.
            sArr[i4] = (short) (int) (Math.sin(this.phase) * 32760.0d) > 0 ? (short) 32760 : (short) -32760;
        }
        this.phase += ((6.283185307179586d * ((double) i3)) * this.sampleRemainder) / ((double) sampleRate);
        return sArr;
    }

    private byte[] buildFrame(byte[] bArr, int i, int i2) {
        // Frame: 0x4D (77), a big-endian length, the data, then an XOR checksum of the bytes
        // before it.
        byte[] bArr2 = new byte[((i2 + 3) + 1)];
        System.arraycopy(bArr, i, bArr2, 3, i2);
        bArr2[0] = (byte) 77;
        bArr2[1] = (byte) ((bArr2.length - 4) / 256);
        bArr2[2] = (byte) ((bArr2.length - 4) % 256);
        // XOR checksum; the last byte is still zero here
        byte checksum = (byte) 0;
        for (byte b : bArr2) {
            checksum = (byte) (checksum ^ b);
        }
        bArr2[bArr2.length - 1] = checksum;
        return bArr2;
    }

    public final void configure(AudioParams audioParams, int i) {
        this.config = audioParams;
        sampleRate = this.config.getSampleRate();
        symbolRate = this.config.getBaudRate();
        markFreq = this.config.getMarkFreq();
        spaceFreq = this.config.getSpaceFreq();
        this.headToneCount = (i * symbolRate) / 1000;
        this.tailToneCount = (symbolRate * 50) / 3000;
    }

    public final byte[] encode() {
        this.sampleCount = 0;
        this.sampleRemainder = 0.01d;
        this.phase = 0.0d;
        this.toneBlocks.clear();
        if (this.headToneCount != 0) {
            try {
                for (int i = 0; i < this.headToneCount; i++) {
                    this.toneBlocks.add(generateTone(1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The byte count is twice the sample count because each sample fills two bytes, low byte
        // first.
        byte[] bArr = new byte[(this.sampleCount << 1)];
        int i2 = 0;
        for (int i4 = 0; i4 < this.toneBlocks.size(); i4++) {
            for (int i5 = 0; i5 < ((short[]) this.toneBlocks.get(i4)).length; i5++) {
                try {
                    bArr[i2 * 2] = (byte) ((short[]) this.toneBlocks.get(i4))[i5];
                    bArr[(i2 * 2) + 1] = (byte) (((short[]) this.toneBlocks.get(i4))[i5] >> 8);
                } catch (Exception e2) {
                }
                i2++;
            }
        }
        // The phase and remainder at the end of the head are saved so encodeFrame continues the
        // waveform without a jump.
        this.savedSampleRemainder = this.sampleRemainder;
        this.savedPhase = this.phase;
        return bArr;
    }

    /**
     * Only i2 is used; the input is always read from offset 0 and i is overwritten below.
     */
    public final EncodedFrame encodeFrame(byte[] bArr, int i, int i2) {
        byte[] bArr3;
        int i3;
        this.logger.debug("HEAND COUNT=" + this.headToneCount);
        // Eight 0x7F bytes are appended after the data.
        byte[] bArr2 = new byte[]{Byte.MAX_VALUE, Byte.MAX_VALUE, Byte.MAX_VALUE, Byte.MAX_VALUE, (byte) 127, Byte.MAX_VALUE, Byte.MAX_VALUE, (byte) 127};
        if (this.framed) {
            byte[] buildFrame = buildFrame(bArr, 0, i2);
            bArr3 = new byte[(i2 + 4) + 8];
            System.arraycopy(buildFrame, 0, bArr3, 0, buildFrame.length);
            System.arraycopy(bArr2, 0, bArr3, buildFrame.length, 8);
        } else {
            bArr3 = new byte[(i2 + 8)];
            System.arraycopy(bArr, 0, bArr3, 0, i2);
            System.arraycopy(bArr2, 0, bArr3, i2, 8);
        }
        i3 = bArr3.length;
        this.logger.debug("_______________________ send f2f:" + ByteUtils2.toHexString(bArr3, 0, i3));
        this.sampleCount = 0;
        this.sampleRemainder = this.savedSampleRemainder;
        this.phase = this.savedPhase;
        this.toneBlocks.clear();
        if (bArr3.length != 0) {
            // Each byte becomes a start bit (space), 8 bits from least significant first, and a
            // stop bit (mark).
            for (int b = 0; b < bArr3.length; b++) {
                this.toneBlocks.add(generateTone(0));
                for (int i4 = 0; i4 < 8; i4++) {
                    if (((bArr3[b] >> i4) & 1) == 1) {
                        this.toneBlocks.add(generateTone(1));
                    } else {
                        this.toneBlocks.add(generateTone(0));
                    }
                }
                this.toneBlocks.add(generateTone(1));
            }
        }
        for (i2 = 0; i2 < this.tailToneCount; i2++) {
            this.toneBlocks.add(generateTone(1));
            this.toneBlocks.add(generateTone(1));
            this.toneBlocks.add(generateTone(1));
        }
        byte[] bArr4 = new byte[(this.sampleCount << 1)];
        i3 = 0;
        for (i = 0; i < this.toneBlocks.size(); i++) {
            for (int i5 = 0; i5 < ((short[]) this.toneBlocks.get(i)).length; i5++) {
                bArr4[i3 * 2] = (byte) ((short[]) this.toneBlocks.get(i))[i5];
                bArr4[(i3 * 2) + 1] = (byte) (((short[]) this.toneBlocks.get(i))[i5] >> 8);
                i3++;
            }
        }
        EncodedFrame encodedFrame = new EncodedFrame();
        encodedFrame.data = bArr4;
        encodedFrame.length = this.sampleCount << 1;
        return encodedFrame;
    }
}
