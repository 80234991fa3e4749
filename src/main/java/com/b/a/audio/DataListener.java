package com.b.a.audio;

/**
 * callback receiving the audio data recorded from the microphone.
 */
// 数据监听类

public interface DataListener {

	/**
	 * notification API for receiving a chunk of recorded audio data.
	 * 
	 * @param audio
	 */
	public abstract void onAudioData(final byte[] audio);

}
