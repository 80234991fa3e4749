/*
 * Lists the capture operations on one input stream, which AudioRecorderImpl implements over an
 * Android AudioRecord.
 */
package com.cylalix.audio.driver.core.pcm;

public interface AudioRecorder {

    boolean initialize();

    boolean release();

    int getRecordingState();

    void startRecording() throws Exception;

    int read(short[] buffer, int start, int len);
}
