/*
 * Turns bytes into 16-bit little-endian PCM of a two-level square wave, one tone per bit: mark
 * frequency for 1, space frequency for 0, each tone lasting about sampleRate/symbolRate samples.
 * encode() produces a lead-in of mark tones and saves the phase and the fractional sample carry.
 * encodeFrame() resumes from that saved state, so calling encode() first lets the frame continue
 * straight on from the lead-in. The rate and frequency fields are static, so the latest
 * constructor or configure call sets them for every instance.
 */
package com.b.a.fsk;

import com.b.a.log.Logger;
import com.b.a.log.ByteUtils2;
import java.util.ArrayList;

public class F2fEncoder {
    private static int sampleRate = 16000;
    private static int symbolRate = 1000;
    private static int markFreq = 1000;
    private static int spaceFreq = 2000;
    private Logger logger = Logger.getInstance(F2fEncoder.class);
    private AudioParams config = null;
    private boolean framed = false;
    /**
     * Fraction of a sample carried between tones, so that tone lengths average out to
     * sampleRate/symbolRate.
     */
    private double sampleRemainder = 0.01;
    private double phase = 0.0;
    private int sampleCount = 0;
    /**
     * Saved at the end of encode() and restored by encodeFrame(); before any encode() call these
     * hold the initial 0.01 and 0.
     */
    private double savedSampleRemainder = 0.01;
    private double savedPhase = 0.0;
    private ArrayList toneBlocks = new ArrayList();
    private int spareCount = 0;
    public int headToneCount;
    private int tailToneCount;

    public F2fEncoder(AudioParams audioParams, boolean framed, int headMillis) {
        this.config = audioParams;
        this.framed = framed;
        sampleRate = this.config.getSampleRate();
        symbolRate = this.config.getBaudRate();
        markFreq = this.config.getMarkFreq();
        spaceFreq = this.config.getSpaceFreq();
        // Lead-in length in tones: at 1000 baud a 200 ms head gives 200 tones. The tail count is
        // symbolRate*50/3000, so 1000 baud gives 16, and encodeFrame adds three tones per count.
        this.headToneCount = (symbolRate * headMillis) / 1000;
        this.tailToneCount = (symbolRate * 50) / 3000;
        logger.error("head length is " + headMillis + "\t  count1=   " + this.headToneCount + "   countend= " + this.tailToneCount);
    }

    private short[] generateTone(int bit) {
        double carry = this.sampleRemainder;
        // Adds the carried fraction before truncating. At 44100 Hz and 1000 baud each tone needs
        // 44.1 samples: the first gets (int)(0.01+44.1)=44 and carries 0.11. Once the carry passes
        // 0.9, one tone gets 45 samples and the carry drops back to about 0.01.
        int toneLength = (int) (carry + (((double) sampleRate) / ((double) symbolRate)));
        this.sampleRemainder = this.sampleRemainder + (((double) sampleRate) / ((double) symbolRate)) - ((double) toneLength);
        short[] samples = new short[toneLength];
        this.sampleCount += toneLength;
        int freq = spaceFreq;
        if (bit == 1) {
            freq = markFreq;
        }
        for (int n = 0; n < toneLength; n++) {
            // Only the first sample's step is scaled by (1 - carry); carry is zeroed right after
            // it.
            this.phase += ((6.283185307179586d * ((double) freq)) * (1.0d - carry)) / ((double) sampleRate);
            carry = 0.0d;
            // The cast applies before the comparison, so each sample is +32760 or -32760 depending
            // on the sign of the sine, which makes a square wave.
            samples[n] = (short) (int) (Math.sin(this.phase) * 32760.0d) > 0 ? (short) 32760 : (short) -32760;
        }
        this.phase += ((6.283185307179586d * ((double) freq)) * this.sampleRemainder) / ((double) sampleRate);
        return samples;
    }

    private byte[] buildFrame(byte[] data, int offset, int length) {
        // The layout is 77, length high byte, length low byte, the data, then a checksum, length+4
        // bytes in all. For data {1, 2} the frame is 77, 0, 2, 1, 2, 76, since 77^0^2^1^2 = 76.
        byte[] frame = new byte[((length + 3) + 1)];
        System.arraycopy(data, offset, frame, 3, length);
        frame[0] = (byte) 77;
        frame[1] = (byte) ((frame.length - 4) / 256);
        frame[2] = (byte) ((frame.length - 4) % 256);
        // XOR checksum; the last byte is still zero here
        byte checksum = (byte) 0;
        for (byte b : frame) {
            checksum = (byte) (checksum ^ b);
        }
        frame[frame.length - 1] = checksum;
        return frame;
    }

    public final void configure(AudioParams audioParams, int headMillis) {
        this.config = audioParams;
        sampleRate = this.config.getSampleRate();
        symbolRate = this.config.getBaudRate();
        markFreq = this.config.getMarkFreq();
        spaceFreq = this.config.getSpaceFreq();
        this.headToneCount = (headMillis * symbolRate) / 1000;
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
        // Two bytes per sample, low byte first.
        byte[] pcm = new byte[(this.sampleCount << 1)];
        int sample = 0;
        for (int block = 0; block < this.toneBlocks.size(); block++) {
            for (int k = 0; k < ((short[]) this.toneBlocks.get(block)).length; k++) {
                try {
                    pcm[sample * 2] = (byte) ((short[]) this.toneBlocks.get(block))[k];
                    pcm[(sample * 2) + 1] = (byte) (((short[]) this.toneBlocks.get(block))[k] >> 8);
                } catch (Exception e2) {
                }
                sample++;
            }
        }
        this.savedSampleRemainder = this.sampleRemainder;
        this.savedPhase = this.phase;
        return pcm;
    }

    /**
     * Only length is used; the input is always read from offset 0.
     */
    public final EncodedFrame encodeFrame(byte[] data, int offset, int length) {
        byte[] bytes;
        int count;
        this.logger.debug("HEAND COUNT=" + this.headToneCount);
        byte[] padding = new byte[]{Byte.MAX_VALUE, Byte.MAX_VALUE, Byte.MAX_VALUE, Byte.MAX_VALUE, (byte) 127, Byte.MAX_VALUE, Byte.MAX_VALUE, (byte) 127};
        // Framed output is the frame plus eight padding bytes of 127, length+12 bytes in all;
        // unframed output is the data plus the same padding.
        if (this.framed) {
            byte[] frame = buildFrame(data, 0, length);
            bytes = new byte[(length + 4) + 8];
            System.arraycopy(frame, 0, bytes, 0, frame.length);
            System.arraycopy(padding, 0, bytes, frame.length, 8);
        } else {
            bytes = new byte[(length + 8)];
            System.arraycopy(data, 0, bytes, 0, length);
            System.arraycopy(padding, 0, bytes, length, 8);
        }
        count = bytes.length;
        this.logger.debug("_______________________ send f2f:" + ByteUtils2.toHexString(bytes, 0, count));
        this.sampleCount = 0;
        this.sampleRemainder = this.savedSampleRemainder;
        this.phase = this.savedPhase;
        this.toneBlocks.clear();
        if (bytes.length != 0) {
            for (int b = 0; b < bytes.length; b++) {
                // Each byte becomes ten tones: a space start tone, eight data bits least
                // significant first, and a mark stop tone.
                this.toneBlocks.add(generateTone(0));
                for (int bitIndex = 0; bitIndex < 8; bitIndex++) {
                    if (((bytes[b] >> bitIndex) & 1) == 1) {
                        this.toneBlocks.add(generateTone(1));
                    } else {
                        this.toneBlocks.add(generateTone(0));
                    }
                }
                this.toneBlocks.add(generateTone(1));
            }
        }
        for (int t = 0; t < this.tailToneCount; t++) {
            this.toneBlocks.add(generateTone(1));
            this.toneBlocks.add(generateTone(1));
            this.toneBlocks.add(generateTone(1));
        }
        byte[] pcm = new byte[(this.sampleCount << 1)];
        count = 0;
        for (int block = 0; block < this.toneBlocks.size(); block++) {
            for (int k = 0; k < ((short[]) this.toneBlocks.get(block)).length; k++) {
                pcm[count * 2] = (byte) ((short[]) this.toneBlocks.get(block))[k];
                pcm[(count * 2) + 1] = (byte) (((short[]) this.toneBlocks.get(block))[k] >> 8);
                count++;
            }
        }
        EncodedFrame encodedFrame = new EncodedFrame();
        encodedFrame.data = pcm;
        // For 2 framed bytes at 16 samples per tone: 14 bytes give 140 tones, plus 48 tail tones
        // at 1000 baud, for 3008 samples or 6016 bytes.
        encodedFrame.length = this.sampleCount << 1;
        return encodedFrame;
    }
}
