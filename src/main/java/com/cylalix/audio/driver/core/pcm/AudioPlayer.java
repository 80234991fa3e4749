/*
 * Lists the playback operations on one output stream, which AudioPlayerImpl implements over an
 * Android AudioTrack.
 */
package com.cylalix.audio.driver.core.pcm;

public interface AudioPlayer {

    boolean initialize();

    boolean release();

    int getPlayState();

    int getState();

    void play();

    int write(short[] data, int start, int len);

    void stop();

    void flush();

}
