package com.newland.audio.codec.api;

/**
 * Sends frames to the reader over the audio jack and listens for its answers.
 */
public interface CommandSender {

    /** Starts playing and recording; initialWrite plays the wake frame at once. */
    void start(boolean initialWrite);

    void stop();

    /**
     * Plays one frame; start first starts the channel when it is not running.
     *
     * @return the number of samples played, which tells how long the frame takes
     */
    int send(byte[] frame, boolean start);

    /**
     * Plays a frame after setting the flag bits of its header byte and its checksum; withTone plays
     * it once with the acknowledge tone, else in the four wave variants.
     */
    int sendRange(byte[] frame, int headerIndex, int checksumIndex, boolean withTone);
}
