/*
 * Runnable that lets the thread created by AudioTransmitter.start run the transmitter's
 * runPlayback loop.
 */
package com.newland.audio;

class PlaybackRunnable implements Runnable {
    final AudioTransmitter owner;

    PlaybackRunnable(AudioTransmitter audioTransmitter) {
        owner = audioTransmitter;
    }

    @Override
    public void run() {
        owner.runPlayback();
    }
}
