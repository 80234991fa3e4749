/*
 * Stand-in for the audio-jack library's exchange result (com.audioComm, not served): flag 0 and
 * the reader's reply, or a non-zero flag.
 */
package com.audioComm.audioDevice;

public class ReadResult {
    public int flag;
    public byte[] data;

    public ReadResult(int flag, byte[] data) {
        this.flag = flag;
        this.data = data;
    }
}
