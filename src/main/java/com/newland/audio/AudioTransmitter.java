/*
 * Turns a byte message into an 8-bit stereo PCM square-wave signal and plays it through an Android
 * AudioTrack on a dedicated thread. The constructor builds an initial waveform. start launches a
 * thread that runs runPlayback, which sets the stream volume, plays that waveform and then polls
 * for new ones. sendAudio and encodeByteAt build a waveform on the caller's thread and hand it
 * over through pendingData under lock; the loop takes it, recreates the track sized to it and
 * plays it once. Every waveform is a square-wave preamble, then encoder frames chosen by the
 * wave-type settings, then padding to the buffer end, then smoothing. stop clears playing, which
 * ends the loop, and the loop's finally block releases the track and restores the saved volume.
 */
package com.newland.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.BassBoost;

import com.newland.audio.codec.impl.param.AckMode;
import com.newland.audio.codec.impl.param.FirstWaveType;
import com.newland.audio.codec.impl.param.ReceiveMode;
import com.newland.audio.util.Checksum;
import com.newland.core.util.DeviceInfo;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class AudioTransmitter {
    private static final Logger LOG = LoggerFactory.getLogger(AudioTransmitter.class, false);
    private Thread playThread = null;
    /**
     * Set by runPlayback once the track is playing and cleared by stop from another thread; the
     * playback loop checks it on every wait slice.
     */
    private volatile boolean playing = false;
    /**
     * Guards pendingData between the sending threads and the playback loop.
     */
    private Lock lock = new ReentrantLock();
    private String deviceId = "";
    private VolumeController volume = null;
    private BassBoost bassBoost = null;
    private AudioTrack audioTrack = null;
    private int gain = 0;
    private int savedVolume = 0;
    /**
     * Initial waveform built by the constructor; it is written once when playback starts, and only
     * if initialWrite is set.
     */
    private byte[] waveData = null;
    /**
     * Waveform queued by sendAudio or encodeByteAt; the playback loop plays it and sets it back to
     * null. A second send before the loop takes it replaces the first.
     */
    private byte[] pendingData = null;
    /**
     * 1000 full-level square-wave cycles, 40000 bytes, written on each idle pass in dual-phase
     * mode.
     */
    private byte[] silenceData = null;
    /**
     * Smallest waveform buffer in bytes; shorter waveforms are padded up to just past it.
     */
    private int minBufferSize = 0;
    private AudioEncoder lowEncoder = null;
    private AudioEncoder midEncoder = null;
    private AudioEncoder highEncoder = null;
    private FirstWaveType firstWaveType = FirstWaveType.NOT_USED;
    private ReceiveMode secondWaveType = ReceiveMode.NOT_USED;
    private AckMode toneUsage = AckMode.USED;
    private boolean initialWrite = true;
    private boolean dualPhase = false;
    /**
     * True right after a queued waveform was played; the next wait pass then skips its sleeps.
     */
    private boolean pendingPlayed = false;
    private boolean bassBoostEnabled = false;

    public AudioTransmitter(Context context, boolean initialWriteEnabled, byte[] data,
                            FirstWaveType firstType, ReceiveMode secondType, AckMode toneMode,
                            boolean dualPhaseFlag, boolean bassBoostFlag, int gainValue) {
        // Without a context there is no device id and no volume control, and every volume step
        // later is skipped.
        if (context != null) {
            this.deviceId = DeviceInfo.getDeviceId(context);
            this.volume = new VolumeController((AudioManager) context.getSystemService("audio"), 3);
        }
        this.lowEncoder = new ManchesterEncoder(48000, 4800, (byte) -1, (byte) 0, false, true);
        this.midEncoder = new PhaseShiftEncoder(48000, 4800, (byte) -1, (byte) 0, false);
        this.highEncoder = new FskEncoder(48000, 2400, 3400, (byte) -1, (byte) 0, false);
        this.dualPhase = dualPhaseFlag;
        this.silenceData = buildPreamble(1000);
        // Twice the platform minimum for 48000 Hz, stereo (12) and 8-bit PCM (3), the same format
        // the tracks are created with.
        this.minBufferSize = AudioTrack.getMinBufferSize(48000, 12, 3) * 2;
        // On the M10 model in dual-phase mode the buffer must hold at least two silenceData
        // blocks, which is 80000 bytes.
        if (AudioDefaults.DEFAULT_MODEL == DeviceModel.M10 && dualPhaseFlag
                && this.minBufferSize < this.silenceData.length * 2) {
            this.minBufferSize = this.silenceData.length * 2;
        }
        this.initialWrite = initialWriteEnabled;
        this.firstWaveType = firstType;
        this.secondWaveType = secondType;
        this.toneUsage = toneMode;
        // The wave types, dualPhase (read by padWithPattern) and minBufferSize must all be set
        // before this call, because buildWaveform reads them.
        this.waveData = buildWaveform(data);
        this.bassBoostEnabled = bassBoostFlag;
        this.gain = gainValue;
    }

    /**
     * Writes count cycles as stereo byte pairs: 10 frames with left -1 (unsigned 255) and right 0,
     * then 10 frames with the channels swapped, so one cycle is 40 bytes, 20 frames, or 2400 Hz at
     * 48000 Hz. When inverted, the first two cycles use the lower levels -64 and 64 (unsigned 192
     * and 64). Writing stops at the buffer end, and the next free index is returned.
     */
    private int writeSquareWaves(int count, byte[] buffer, int index, boolean inverted) {
        for (int cycle = 0; cycle < count && index < buffer.length; cycle++) {
            for (int step = 0; step < 10 && index < buffer.length; step++) {
                if (cycle < 2 && inverted) {
                    int next = index + 1;
                    buffer[index] = -64;
                    index = next + 1;
                    buffer[next] = 64;
                } else {
                    int next = index + 1;
                    buffer[index] = -1;
                    index = next + 1;
                    buffer[next] = 0;
                }
            }
            for (int step = 0; step < 10 && index < buffer.length; step++) {
                if (cycle < 2 && inverted) {
                    int next = index + 1;
                    buffer[index] = 64;
                    index = next + 1;
                    buffer[next] = -64;
                } else {
                    int next = index + 1;
                    buffer[index] = 0;
                    index = next + 1;
                    buffer[next] = -1;
                }
            }
        }
        return index;
    }

    /**
     * Fills the rest of the buffer from index. Dual-phase mode repeats the full-level square wave;
     * otherwise every byte is -128, which is unsigned 128, the midpoint level. Returns the index
     * where writing stopped, which is at least buffer.length.
     */
    private int padWithPattern(byte[] buffer, int index) {
        while (index < buffer.length) {
            if (this.dualPhase) {
                for (int bit = 0; bit < 10 && index < buffer.length; bit++) {
                    int next = index + 1;
                    buffer[index] = -1;
                    index = next + 1;
                    buffer[next] = 0;
                }
                for (int bit = 0; bit < 10 && index < buffer.length; bit++) {
                    int next = index + 1;
                    buffer[index] = 0;
                    index = next + 1;
                    buffer[next] = -1;
                }
            } else {
                buffer[index] = -128;
                index++;
            }
        }
        return index;
    }

    /**
     * Computes the byte length encodeFrames will write for the same settings, so that callers can
     * size the buffer first. Each low or mid frame adds its encoded length plus a 10-cycle gap of
     * 400 bytes, doubled for the NP and PN forms, which send the frame twice. The tone adds only
     * its encoded length, and NOT_USED adds nothing. Example: a 1000-byte low frame in
     * SEND_NP_WAVE gives (1000 + 400) * 2 = 2800.
     */
    private int countSamples(byte[] data, FirstWaveType firstType, ReceiveMode secondType, AckMode toneType) {
        int count = 0;
        if (firstType == FirstWaveType.SEND_N_WAVE || firstType == FirstWaveType.SEND_P_WAVE) {
            count = 0 + this.lowEncoder.getEncodedLength(data) + bitsToSamples(10);
        } else if (firstType == FirstWaveType.SEND_NP_WAVE || firstType == FirstWaveType.SEND_PN_WAVE) {
            count = 0 + (this.lowEncoder.getEncodedLength(data) + bitsToSamples(10)) * 2;
        }
        if (secondType == ReceiveMode.SEND_N_WAVE || secondType == ReceiveMode.SEND_P_WAVE) {
            count += this.midEncoder.getEncodedLength(data) + bitsToSamples(10);
        } else if (secondType == ReceiveMode.SEND_NP_WAVE || secondType == ReceiveMode.SEND_PN_WAVE) {
            count += (this.midEncoder.getEncodedLength(data) + bitsToSamples(10)) * 2;
        }
        if (toneType == AckMode.USED) {
            return count + this.highEncoder.getEncodedLength(data);
        }
        return count;
    }

    /**
     * Writes the low-encoder frames, then the mid-encoder frames, then the optional tone, starting
     * at index, and returns the index after them. N forms call encode with true and P forms with
     * false; NP and PN send the frame twice in that order. Each low or mid frame is followed by 10
     * square-wave cycles, which is the layout countSamples measures.
     */
    private int encodeFrames(byte[] data, byte[] buffer, int index, FirstWaveType firstType,
                             ReceiveMode secondType, AckMode toneType) {
        int nextPos;
        if (firstType == FirstWaveType.SEND_N_WAVE) {
            nextPos = this.lowEncoder.encode(data, buffer, index, true);
            index = writeSquareWaves(10, buffer, nextPos, false);
        } else if (firstType == FirstWaveType.SEND_P_WAVE) {
            nextPos = this.lowEncoder.encode(data, buffer, index, false);
            index = writeSquareWaves(10, buffer, nextPos, false);
        } else if (firstType == FirstWaveType.SEND_NP_WAVE) {
            index = writeSquareWaves(10, buffer, this.lowEncoder.encode(data, buffer, index, true), false);
            nextPos = this.lowEncoder.encode(data, buffer, index, false);
            index = writeSquareWaves(10, buffer, nextPos, false);
        } else if (firstType == FirstWaveType.SEND_PN_WAVE) {
            index = writeSquareWaves(10, buffer, this.lowEncoder.encode(data, buffer, index, false), false);
            nextPos = this.lowEncoder.encode(data, buffer, index, true);
            index = writeSquareWaves(10, buffer, nextPos, false);
        }

        int nextPos2;
        if (secondType == ReceiveMode.SEND_N_WAVE) {
            nextPos2 = this.midEncoder.encode(data, buffer, index, true);
            index = writeSquareWaves(10, buffer, nextPos2, false);
        } else if (secondType == ReceiveMode.SEND_P_WAVE) {
            nextPos2 = this.midEncoder.encode(data, buffer, index, false);
            index = writeSquareWaves(10, buffer, nextPos2, false);
        } else if (secondType == ReceiveMode.SEND_NP_WAVE) {
            index = writeSquareWaves(10, buffer, this.midEncoder.encode(data, buffer, index, true), false);
            nextPos2 = this.midEncoder.encode(data, buffer, index, false);
            index = writeSquareWaves(10, buffer, nextPos2, false);
        } else if (secondType == ReceiveMode.SEND_PN_WAVE) {
            index = writeSquareWaves(10, buffer, this.midEncoder.encode(data, buffer, index, false), false);
            nextPos2 = this.midEncoder.encode(data, buffer, index, true);
            index = writeSquareWaves(10, buffer, nextPos2, false);
        }

        if (toneType == AckMode.USED) {
            return this.highEncoder.encode(data, buffer, index, true);
        }
        return index;
    }

    /**
     * Builds a smoothed buffer of exactly count full-level cycles, with no low-level lead cycles
     * and no padding.
     */
    private byte[] buildPreamble(int count) {
        byte[] buffer = new byte[bitsToSamples(count)];
        writeSquareWaves(count, buffer, 0, false);
        smoothWave(buffer);
        return buffer;
    }

    /**
     * One square-wave cycle is 40 bytes, or 20 stereo frames of 2 bytes; for example, 300 cycles
     * take 12000 bytes.
     */
    private int bitsToSamples(int bits) {
        return bits * 40;
    }

    /**
     * Lays out a 300-cycle preamble whose first two cycles are low-level, then the frames for the
     * configured wave types, then padding. If the total is below minBufferSize, the buffer grows
     * to the next multiple of 20 above minBufferSize: 7000 becomes (7000 / 20 + 1) * 20 = 7020.
     * Otherwise the buffer is exactly the computed length.
     */
    private byte[] buildWaveform(byte[] data) {
        int length = bitsToSamples(300) + countSamples(data, this.firstWaveType, this.secondWaveType, this.toneUsage);
        int memLen = length < this.minBufferSize ? (this.minBufferSize / 20 + 1) * 20 : length;
        byte[] wave = new byte[memLen];
        int index = writeSquareWaves(300, wave, 0, true);
        index = encodeFrames(data, wave, index, this.firstWaveType, this.secondWaveType, this.toneUsage);
        padWithPattern(wave, index);
        smoothWave(wave);
        return wave;
    }

    // Pulls the samples around each level change halfway towards the unsigned midpoint.
    private void smoothWave(byte[] bs) {
        // Each step handles one stereo frame and compares only left bytes. The first frame is
        // always softened. A frame whose left byte differs from the previous frame's left byte is
        // softened together with that previous frame: 255 becomes (255 + 128) / 2 = 191, and 0
        // becomes 64. After a softened frame the index moves 4 bytes, so the next frame is not
        // compared; after an unchanged frame it moves 2.
        for (int i = 0; i < bs.length; i += 2) {
            if (i >= 2) {
                if (bs[i] == bs[i - 2]) {
                    continue;
                }
                bs[i - 2] = (byte) (((bs[i - 2] & 0xff) + 128) / 2);
                bs[i] = (byte) (((bs[i] & 0xff) + 128) / 2);
                bs[i - 1] = (byte) (((bs[i - 1] & 0xff) + 128) / 2);
                i++;
                bs[i] = (byte) (((bs[i] & 0xff) + 128) / 2);
            } else {
                bs[0] = (byte) (((bs[0] & 0xff) + 128) / 2);
                bs[1] = (byte) (((bs[1] & 0xff) + 128) / 2);
                i++;
            }
            i++;
        }
    }

    /**
     * Runs on the thread start creates, and blocks until stop clears playing or a write reports an
     * error.
     */
    final void runPlayback() {
        try {
            // A track left from an earlier run is stopped and released before a new streaming
            // track sized to the initial waveform is created.
            if (this.audioTrack != null) {
                this.audioTrack.stop();
                this.audioTrack.release();
            }
            this.audioTrack = new AudioTrack(3, 48000, 12, 3, this.waveData.length, 1);
            if (this.volume != null) {
                // Sets the stream to its maximum minus gain, or to the maximum when gain is 0. The
                // returned value is kept in savedVolume and restored in the finally block.
                if (this.gain != 0) {
                    this.savedVolume = this.volume.setVolume(this.volume.getMaxVolume() - this.gain);
                } else {
                    this.savedVolume = this.volume.setToMax();
                }
            }
        } catch (Exception ex) {
            // A setup failure returns here with playing still false, and the cleanup in the
            // finally block below does not run.
            LOG.error("AudioTrack init error!");
            return;
        }
        // Bass boost is optional: if it cannot be attached to the track's session, playback goes
        // on without it.
        if (this.bassBoostEnabled) {
            try {
                this.bassBoost = new BassBoost(0, this.audioTrack.getAudioSessionId());
                this.bassBoost.setStrength((short) 1000);
                this.bassBoost.setEnabled(true);
            } catch (Exception ignored) {
            }
        }
        try {
            this.audioTrack.play();
            // Without initialWrite the track starts empty and waits for a queued waveform.
            if (this.initialWrite) {
                this.audioTrack.write(this.waveData, 0, this.waveData.length);
                this.audioTrack.flush();
            }
        } catch (Exception ex) {
            LOG.error("AudioTrack init error!");
            return;
        }
        this.playing = true;
        try {
            while (this.playing) {
                try {
                    // Wait up to five 40 ms slices for data queued by a send call
                    int i = 0;
                    while (i < 5) {
                        if (!this.playing) {
                            return;
                        }
                        if (this.pendingData != null) {
                            break;
                        }
                        // Right after a queued waveform has played, the five passes run without
                        // sleeping, so the next turn follows at once.
                        if (!this.pendingPlayed) {
                            Thread.sleep(40);
                        }
                        i++;
                    }
                    this.lock.lock();
                    int written = -1;
                    try {
                        // A queued waveform gets a fresh track sized to it. The bass boost is
                        // released first, because it is bound to the old track's session, and is
                        // then attached to the new one.
                        if (this.pendingData != null) {
                            if (this.bassBoostEnabled && this.bassBoost != null) {
                                this.bassBoost.release();
                                this.bassBoost = null;
                            }
                            this.audioTrack.release();
                            this.audioTrack = new AudioTrack(3, 48000, 12, 3, this.pendingData.length, 1);
                            if (this.bassBoostEnabled) {
                                try {
                                    this.bassBoost = new BassBoost(0, this.audioTrack.getAudioSessionId());
                                    this.bassBoost.setStrength((short) 1000);
                                    this.bassBoost.setEnabled(true);
                                } catch (Exception ignored) {
                                }
                            }
                            this.audioTrack.play();
                            written = this.audioTrack.write(this.pendingData, 0, this.pendingData.length);
                            this.audioTrack.flush();
                            this.pendingData = null;
                            this.pendingPlayed = true;
                        } else {
                            // On an idle pass, dual-phase mode writes the 1000-cycle silenceData
                            // block; otherwise nothing is written and written stays -1.
                            if (this.dualPhase) {
                                written = this.audioTrack.write(this.silenceData, 0,
                                        this.silenceData.length);
                            }
                            this.audioTrack.flush();
                            this.pendingPlayed = false;
                        }
                    } catch (Exception ex3) {
                        ex3.printStackTrace();
                    }
                    this.lock.unlock();
                    // -3 and -2 are AudioTrack's invalid-operation and bad-value write errors;
                    // either one ends the loop and leads to cleanup. -1, meaning nothing was
                    // written, is not treated as an error.
                    if (written == -3 || written == -2) {
                        LOG.error("AudioTrack error!");
                        break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } finally {
            try {
                if (this.bassBoostEnabled && this.bassBoost != null) {
                    this.bassBoost.release();
                    this.bassBoost = null;
                }
                // 1 is AudioTrack's stopped play state; a track in any other state is paused
                // before it is released.
                if (this.audioTrack.getPlayState() != 1) {
                    this.audioTrack.pause();
                }
                this.audioTrack.release();
            } catch (Exception ex6) {
                LOG.error("unexcept audiotrack status!");
                ex6.printStackTrace();
            }
            // audioTrack is left null, so the next runPlayback creates a fresh track without
            // releasing an old one.
            this.audioTrack = null;
            if (this.volume != null) {
                this.volume.setVolume(this.savedVolume);
            }
        }
    }

    /**
     * Builds a waveform as buildWaveform does, but with a 200-cycle preamble, then logs it and
     * queues it for the playback loop, replacing any waveform not yet played. Nothing plays unless
     * the loop started by start is running. Returns the index where padding stopped, which is at
     * least the buffer length; it is not the number of input bytes.
     */
    public int sendAudio(byte[] bs) {
        int length = bitsToSamples(200) + countSamples(bs, this.firstWaveType, this.secondWaveType, this.toneUsage);
        int memLen = length < this.minBufferSize ? (this.minBufferSize / 20 + 1) * 20 : length;
        LOG.debug("send audio buffer memLen = " + memLen);
        byte[] wave = new byte[memLen];
        int index = writeSquareWaves(200, wave, 0, true);
        index = encodeFrames(bs, wave, index, this.firstWaveType, this.secondWaveType, this.toneUsage);
        int paddedLength = padWithPattern(wave, index);
        smoothWave(wave);
        int i = 0;
        DeviceInfo.writeLog(wave, this.deviceId, "sendAudio.log");
        if (LOG.isEnabled() && !"".equals(this.deviceId)) {
            System.out.println("Sending Cmd:");
            i = 0;
            while (i < bs.length) {
                System.out.printf("%02X", new Object[]{Byte.valueOf(bs[i])});
                i++;
            }
            System.out.println();
        }
        // The playback loop reads and clears pendingData under this same lock, so the loop never
        // sees a half-finished hand-off.
        this.lock.lock();
        try {
            this.pendingData = wave;
        } finally {
            this.lock.unlock();
        }
        return paddedLength;
    }

    /**
     * Queues a waveform whose frames carry header bits in buffer[headerIndex]. After each header
     * change the checksum byte at checksumIndex is recomputed with Checksum.compute(buffer, 1,
     * buffer.length - 2), and the caller's buffer is changed in place. With flag set, one tone
     * frame is sent with header | 0x40. Otherwise four frames are sent: mid P with header | 0x30,
     * mid N with header | 0x20, low N with bits 0x30 cleared, and low P with header | 0x10.
     * Example: header 0x05 gives 0x35, 0x25, 0x05 and 0x15.
     */
    public int encodeByteAt(byte[] buffer, int headerIndex, int checksumIndex, boolean flag) {
        byte header = buffer[headerIndex];
        int index;
        FirstWaveType firstType;
        ReceiveMode secondType;
        AckMode toneType;
        byte[] wave;
        if (flag) {
            buffer[headerIndex] = (byte) (header | 0x40);
            buffer[checksumIndex] = Checksum.compute(buffer, 1, buffer.length - 2);
            int len = bitsToSamples(200) + 0 + countSamples(buffer, FirstWaveType.NOT_USED,
                    ReceiveMode.NOT_USED, AckMode.USED);
            wave = new byte[len < this.minBufferSize ? (this.minBufferSize / 20 + 1) * 20 : len];
            index = writeSquareWaves(200, wave, 0, true);
            firstType = FirstWaveType.NOT_USED;
            secondType = ReceiveMode.NOT_USED;
            toneType = AckMode.USED;
        } else {
            // Each length is measured with its own header variant and checksum in place, in the
            // same order as the encoding below, so the buffer fits the frames actually written.
            int len = bitsToSamples(200) + 0;
            buffer[headerIndex] = (byte) (header | 0x30);
            buffer[checksumIndex] = Checksum.compute(buffer, 1, buffer.length - 2);
            len += countSamples(buffer, FirstWaveType.NOT_USED, ReceiveMode.SEND_P_WAVE, AckMode.NOT_USED);
            buffer[headerIndex] = (byte) (header | 0x20);
            buffer[checksumIndex] = Checksum.compute(buffer, 1, buffer.length - 2);
            len += countSamples(buffer, FirstWaveType.NOT_USED, ReceiveMode.SEND_N_WAVE, AckMode.NOT_USED);
            buffer[headerIndex] = (byte) (header & ~0x30);
            buffer[checksumIndex] = Checksum.compute(buffer, 1, buffer.length - 2);
            len += countSamples(buffer, FirstWaveType.SEND_N_WAVE, ReceiveMode.NOT_USED, AckMode.NOT_USED);
            buffer[headerIndex] = (byte) (header | 0x10);
            buffer[checksumIndex] = Checksum.compute(buffer, 1, buffer.length - 2);
            len += countSamples(buffer, FirstWaveType.SEND_P_WAVE, ReceiveMode.NOT_USED, AckMode.NOT_USED);
            // Each frame below is encoded with its own header variant and checksum. The buffer is
            // left holding the last variant, header|0x10, and its checksum.
            wave = new byte[len < this.minBufferSize ? (this.minBufferSize / 20 + 1) * 20 : len];
            index = writeSquareWaves(200, wave, 0, true);
            buffer[headerIndex] = (byte) (header | 0x30);
            buffer[checksumIndex] = Checksum.compute(buffer, 1, buffer.length - 2);
            index = encodeFrames(buffer, wave, index, FirstWaveType.NOT_USED, ReceiveMode.SEND_P_WAVE,
                    AckMode.NOT_USED);
            buffer[headerIndex] = (byte) (header | 0x20);
            buffer[checksumIndex] = Checksum.compute(buffer, 1, buffer.length - 2);
            index = encodeFrames(buffer, wave, index, FirstWaveType.NOT_USED, ReceiveMode.SEND_N_WAVE,
                    AckMode.NOT_USED);
            buffer[headerIndex] = (byte) (header & ~0x30);
            buffer[checksumIndex] = Checksum.compute(buffer, 1, buffer.length - 2);
            index = encodeFrames(buffer, wave, index, FirstWaveType.SEND_N_WAVE, ReceiveMode.NOT_USED,
                    AckMode.NOT_USED);
            buffer[headerIndex] = (byte) (header | 0x10);
            buffer[checksumIndex] = Checksum.compute(buffer, 1, buffer.length - 2);
            firstType = FirstWaveType.SEND_P_WAVE;
            secondType = ReceiveMode.NOT_USED;
            toneType = AckMode.NOT_USED;
        }
        // Encodes the last or only frame, pads and smooths the waveform, then queues it as
        // sendAudio does; the return value has the same meaning.
        int length = padWithPattern(wave, encodeFrames(buffer, wave, index, firstType, secondType, toneType));
        smoothWave(wave);
        this.lock.lock();
        try {
            this.pendingData = wave;
        } finally {
            this.lock.unlock();
        }
        return length;
    }

    /**
     * Takes effect the next time runPlayback starts; a loop that is already running is not
     * affected.
     */
    public synchronized void setInitialWrite(boolean initialWriteFlag) {
        this.initialWrite = initialWriteFlag;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    /**
     * Returns at once if playback is already running or its thread is still starting.
     */
    public synchronized void start() {
        if (isPlaying() || (this.playThread != null && this.playThread.isAlive())) {
            return;
        }
        // The playback thread runs runPlayback at the maximum thread priority, 10.
        this.playThread = new Thread(new PlaybackRunnable(this));
        this.playThread.setPriority(10);
        this.playThread.start();
    }

    /**
     * Mutes the stream, then clears playing so the loop exits at its next check, and waits up to
     * one second for the thread. The loop's finally block then restores savedVolume. If start was
     * never called, playThread is null and the resulting exception is caught and ignored.
     */
    public void stop() {
        synchronized (this) {
            if (this.playing) {
                if (this.volume != null) {
                    this.volume.mute();
                }
                this.playing = false;
            }
            try {
                if (this.playThread.isAlive()) {
                    this.playThread.join(1000);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
