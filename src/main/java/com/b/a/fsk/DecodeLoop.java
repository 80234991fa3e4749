/*
 * Runs a polling loop that drains sample blocks from a ByteQueue, feeds them to an FskDecoder, and
 * turns each decoded result into bytes written to a StreamBuffer. The sink's length field doubles
 * as a status flag: it is 0 while running, 1 after a data frame and 2 after result code 3. start()
 * blocks its thread until stop() clears the running flag.
 */
package com.b.a.fsk;

import com.b.a.log.Logger;
import com.b.a.model.DeviceProfile;
import com.b.a.util.DecodeResult;
import com.b.a.util.FskDecoder;

public class DecodeLoop implements ModemControl {
    /**
     * This field is static, so each new DecodeLoop replaces the decoder used by every existing
     * instance.
     */
    private static FskDecoder decoder;
    private AudioParams config = null;
    private ByteQueue buffer = null;
    private StreamBuffer sink = null;
    private volatile boolean running = true;
    private Boolean verifyFlag;

    static {
        Logger.getInstance(DecodeLoop.class);
    }

    public DecodeLoop(AudioParams audioParams, ByteQueue byteQueue, StreamBuffer streamBuffer, Boolean bool, DeviceProfile deviceProfile) {
        this.config = audioParams;
        this.buffer = byteQueue;
        this.sink = streamBuffer;
        this.sink.setBlocking(false);
        this.verifyFlag = bool;
        decoder = new FskDecoder(deviceProfile);
        decoder.configure(this.config);
    }

    @Override
    public final void start() {
        this.sink.length = 0;
        byte[] samples = null;
        while (this.running) {
            try {
                if (this.buffer.size() <= 0) {
                    Thread.sleep(10);
                    continue;
                }
                int read;
                if (samples == null) {
                    // The first block sets the size of samples; after that, read() fills that same
                    // array, and bytes past the read count hold old data.
                    samples = this.buffer.readBlock();
                    if (samples == null) {
                        read = -1;
                    } else {
                        read = samples.length;
                    }
                } else {
                    read = this.buffer.read(samples);
                }
                // When readBlock returned null, the count passed here is -1.
                decoder.loadSamples(samples, read);
                decoder.decodeSamples(this.verifyFlag);
                DecodeResult pollResult = decoder.pollResult();
                if (pollResult != null) {
                    if (pollResult.resultCode == 2) {
                        // Drops the payload's first and last byte: a 10-byte payload yields an
                        // 8-byte frame copied from indices 1 to 8.
                        byte[] frame = new byte[(pollResult.payload.length - 2)];
                        System.arraycopy(pollResult.payload, 1, frame, 0, frame.length);
                        this.sink.write(frame, 0, frame.length);
                        this.sink.length = 1;
                    } else if (pollResult.resultCode == 3) {
                        this.sink.length = 2;
                        // Result code 3 sets the status to 2 and then writes two zero bytes.
                        byte[] frame = new byte[2];
                        this.sink.write(frame, 0, frame.length);
                    }
                }
            } catch (Exception e) {
                // errors are ignored; decoding goes on until stopped
            }
        }
    }

    @Override
    public final void configure(AudioParams audioParams) {
        this.config = audioParams;
        decoder.configure(audioParams);
    }

    @Override
    public final void stop() {
        // Takes effect once the current pass ends.
        this.running = false;
    }
}
