/*
 * Joins the audio parts behind the CommandSender interface. The constructor makes one SampleQueue
 * and gives it to both the recorder, which fills it, and the decoder, which reads it, so the two
 * share that queue for the channel's whole life. start brings up recorder and decoder before the
 * transmitter, and stop takes them down in reverse order. send can start the whole channel on
 * demand before it plays a frame.
 */
package com.newland.audio.codec.impl;

import android.content.Context;

import com.newland.audio.AudioRecorder;
import com.newland.audio.AudioTransmitter;
import com.newland.audio.DecodeController;
import com.newland.audio.SampleQueue;
import com.newland.audio.codec.api.CommandSender;
import com.newland.audio.codec.api.DecodeListener;
import com.newland.audio.codec.impl.param.AckMode;
import com.newland.audio.codec.impl.param.FirstWaveType;
import com.newland.audio.codec.impl.param.ReceiveMode;

/**
 * The audio jack link: the transmitter plays frames, the recorder fills a sample queue and the
 * decoder hands what it decodes from it to the listener.
 */
public class CommandChannel implements CommandSender {

    /**
     * All three parts are created in the constructor and never replaced, so start and stop always
     * act on the same instances.
     */
    private final AudioTransmitter transmitter;
    private final AudioRecorder recorder;
    private final DecodeController decoder;

    public CommandChannel(Context context, DecodeListener listener, boolean initialWrite, byte[] wakeFrame,
                          FirstWaveType firstType, ReceiveMode secondType, AckMode ackMode, boolean dualPhase,
                          boolean bassBoost, int gain) {
        // The one queue links producer and consumer; if the recorder and decoder were given
        // different queues, the decoder would never see recorded samples.
        SampleQueue queue = new SampleQueue();
        this.recorder = new AudioRecorder(context, queue);
        this.decoder = new DecodeController(listener, queue);
        this.transmitter = new AudioTransmitter(context, initialWrite, wakeFrame, firstType, secondType, ackMode,
                dualPhase, bassBoost, gain);
    }

    @Override
    public void start(boolean initialWrite) {
        transmitter.setInitialWrite(initialWrite);
        // Capture and decoding are running before the transmitter starts, so audio that comes back
        // after the first played frame already has a reader.
        recorder.start();
        decoder.start();
        transmitter.start();
    }

    @Override
    public void stop() {
        // Playback stops first, then decoding, then capture: the reverse of start.
        transmitter.stop();
        decoder.stop();
        recorder.stop();
    }

    @Override
    public int send(byte[] frame, boolean start) {
        // The channel is started only when the caller asks for it and nothing is playing yet;
        // initialWrite is forced to false here, unlike a direct start call.
        if (start && !transmitter.isPlaying()) {
            start(false);
        }
        return transmitter.sendAudio(frame);
    }

    @Override
    public int sendRange(byte[] frame, int headerIndex, int checksumIndex, boolean withTone) {
        // Encodes the bytes between headerIndex and checksumIndex; unlike send, this never starts
        // the channel.
        return transmitter.encodeByteAt(frame, headerIndex, checksumIndex, withTone);
    }
}
