/*
 * Holds the playback and recording parameters that AudioUtils hands to AudioTrack and AudioRecord.
 * The constructor sets both sample rates, and the two buffer sizes stay 0 until AudioUtils fills
 * them in.
 */
package com.cylalix.audio.driver.core.pcm;

public class AudioConfig {

    int streamType = 3;
    int sampleRate = 44100;
    int channelConfig = 2;
    int audioFormat = 2;
    // streaming mode
    int mode = 1;
    int minBufferSize = 0;

    //For record
    int recordSampleRate = 44100;
    int recordChannelConfig = 2;
    int recordAudioFormat = 2; //16bit
    int audioSource = 1; //MIC
    int recordBufferSize = 0;

    public AudioConfig(int sampleRate) {
        this.sampleRate = sampleRate;
        this.recordSampleRate = sampleRate;
    }
}
