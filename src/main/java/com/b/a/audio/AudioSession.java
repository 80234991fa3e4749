package com.b.a.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.BassBoost;

import com.b.a.fsk.AudioParams;
import com.b.a.log.Logger;
import com.b.a.model.DeviceProfile;

import java.io.IOException;

/**
 * audio session, holds an audio recorder (running in its own thread) and an audio player
 */
public class AudioSession extends AudioDevice2 {
	static Logger LOG = Logger.getInstance(AudioSession.class);

	/**
	 * audio record thread.
	 * When opened records audio (mono) according the params given in the constructor.
	 * The recording can be paused/restarted according to the flag recordEnabled
	 */
	private Thread recordThread = null;

	/**
	 * record object
	 */
	AudioRecord recorder = null;

	/**
	 * playback object
	 */
	private AudioTrack player = null;

	/**
	 * playback buffer size in bytes
	 */
	private int playBufferSize = 0;

	/**
	 * number of audio (record/playback) channels
	 */
	private int channels = 1;

	/**
	 * number of record/playback bits per sample
	 */
	private int bitsPerSample = 16;

	/**
	 * record buffer size in bytes
	 */
	int recordBufferSize = 0;

	/**
	 * flag stating if bass-boost playback is needed
	 */
	private boolean bassBoostEnabled = false;

	/**
	 * recorder source (microphone)
	 */
	int audioSource = MediaRecorder.AudioSource.MIC;

	/**
	 * record sampling rate
	 */
	int sampleRate = recordConfig.getSampleRate();

	/**
	 * play sampling rate
	 */
	private int playSampleRate = playConfig.getSampleRate();

	/**
	 * play channels configuration (mono)
	 */
	private int playChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;

	/**
	 * record channels configuration (mono)
	 */
	int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;

	/**
	 * audio sample encoding (16 bit PCM)
	 */
	int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * data buffer for exchanging audio bytes among threads
	 */
	byte[] buffer;

	/**
	 * data buffer chunk size
	 */
	private int chunkSize;

	/**
	 * recording mode of the record thread
	 */
	private boolean looping;

	DeviceProfile settings;

	public AudioSession(AudioParams recordConfig, AudioParams playConfig, DeviceProfile settings) {
		super(recordConfig, playConfig);
		this.settings = settings;
	}

	@Override
	protected final void stopRecordThread() {
		synchronized (recordThread) {
			recordFlag.value = false;

			// The non-looping task leaves its inner read loop only when recordEnabled goes false.
			// The looping task checks recordFlag alone.
			if (this.looping) {
				recordEnabled.value = true;
			} else {
				recordEnabled.value = false;
			}
			recordThread.interrupt();
		}
	}

	@Override
	protected final void startRecordThread(final Boolean looping) {
		this.looping = looping;

		// Example at 44100 Hz: chunkSize = 44100*4*360/16000 = 3969, then recordBufferSize =
		// 2*16*1*3969/8 = 15876 bytes.
		this.chunkSize = sampleRate * 4 * 360 / 16000;
		this.recordBufferSize = 2 * bitsPerSample * channels * chunkSize / 8;

		// The buffer is raised to the platform minimum, and chunkSize is recomputed from it.
		if (recordBufferSize < AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)) {
			recordBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
			// Set frame size to match the buffer size.
			chunkSize = recordBufferSize / (sampleRate * 2 * channels / 8);
		}

		recordConfig.setPreambleCount(recordBufferSize * 2);

		// create an audio data object
		this.buffer = new byte[recordBufferSize];

		try {
			// Any previous recorder is stopped and released before a new one is made. Its
			// exceptions are ignored.
			if (recorder != null) {
				LOG.debug("创建之前audioRecorder不为空");
				recorder.stop();
				recorder.release();
				recorder.getState();
				recorder = null;
			}
		} catch (Exception e) {
		}

		if (this.recorder == null) {
			this.recorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, recordBufferSize);
		}
		finished = false;

		// set record enabled flag
		this.recordEnabled.value = true;
		// With getLastReading "1" recording starts paused. playAudio turns it back on after
		// writing the data.
		if (settings.getLastReading().equals("1")) {
			this.recordEnabled.value = false;
		}

		// create and run audio recorder thread
		RecordingTask workerThread = new RecordingTask(this, looping);
		recordThread = new Thread(workerThread);
		recordThread.setName("recording thread");
		recordThread.start();

	}

	// /////////////////// play request

	/**
	 * silence (all 0's) written after the played data up to the buffer length
	 */
	private static final byte[] silenceBuffer = new byte[48 * 1024];

	/**
	 * play audio data.
	 * 
	 * @param audio
	 *            audio data to play
	 * @param size
	 *            number of data to play
	 * @throws IOException
	 *             if playing is closed or underlying audio play devices return errors
	 */

	@Override
	public final void playAudio(byte[] audio, final int size) throws IOException {

		if (!playFlag.value) {
			throw new IOException("play Audio is closed");
		}

		// if player is inactive need to reactivate it
		try {
			if (this.player == null) {
				startPlayback(bassBoostEnabled);
			}

			this.player.play();

			this.player.write(audio, 0, size);

			// Pads the played data with zeros up to 49152 bytes. For example, size 1000 adds 48152
			// bytes. For size 49152 or more, nothing is added.
			if (silenceBuffer.length - size > 0) {
				this.player.write(silenceBuffer, 0, silenceBuffer.length - size);
			}
			if (settings.getLastReading().equals("1")) {
				this.recordEnabled.value = true;
			}

			// flush data to player and wait until it is played
			this.player.flush();
			// The wait is 70 ms plus getPlayTime plus the playback length. At 44100 Hz, 16-bit
			// mono (88200 bytes/s), size 8820 adds 100 ms. A non-numeric play time is ignored.
			int time = 70;
			try {
				time = time + Integer.valueOf(settings.getPlayTime());
			} catch (Exception e) {
			}
			Thread.sleep(time + size * 1000 / (playSampleRate * bitsPerSample * channels / 8));

			this.player.write(this.tailSilence, 0, this.tailSilence.length);
			this.player.flush();
			Thread.sleep(10);
			this.player.stop();
			this.player.release();
			// The player is released after each call, and the next call recreates it through
			// startPlayback.
			this.player = null;
		} catch (Exception e) {
			// Every failure, including an interrupted sleep, becomes an IOException that carries
			// only the message.
			throw new IOException(e.getMessage());
		}// catch
	}// end of operation

	// /////////////////// stop playback

	/**
	 * stop playback. When playback stopped the recording may keep running while the player instance is released.
	 * 
	 */
	@Override
	protected final void stopPlayback() {
		synchronized (playFlag) {
			playFlag.value = false;
			try {
				// bassBoost is released only while bassBoostEnabled is set.
				if (bassBoostEnabled && bassBoost != null) {
					bassBoost.release();
				}

				if (player != null) {
					player.stop();
					player.release();
					player = null;
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			;
		}
	}

	// bass boost instance (used only if bass boost play mode is enabled)
	private BassBoost bassBoost;

	// /////////////////// start playback

	/**
	 * short silence written after each played data block
	 */
	private final byte[] tailSilence = new byte[48];

	/**
	 * start playback
	 */
	@Override
	protected final void startPlayback(final Boolean bassBoostEnabled) {
		// set basBoost mode
		this.bassBoostEnabled = bassBoostEnabled;
		// create player instance; its buffer is at least twice half the silence buffer
		try {
			playBufferSize = AudioTrack.getMinBufferSize(playSampleRate, playChannelConfig, audioFormat);
			// The result is at least 2 * 24576 = 49152 bytes, the silenceBuffer length.
			if (playBufferSize < (silenceBuffer.length / 2)) {
				playBufferSize = (silenceBuffer.length / 2);
			}
			playBufferSize *= 2;
			try {
				if (player != null) {
					player.stop();
					player.release();
				}
			} catch (Exception e) {
			}
			// create audio output track instance
			player = new AudioTrack(AudioManager.STREAM_MUSIC, playSampleRate, playChannelConfig, audioFormat, playBufferSize, AudioTrack.MODE_STREAM);

			// if bass boost is enabled create a bass boost processor emphasizing low frequencies
			if (bassBoostEnabled) {
				try {
					// If the BassBoost cannot be set up, playback continues without it.
					bassBoost = new BassBoost(0, player.getAudioSessionId());
					bassBoost.setStrength((short) 1000);
					bassBoost.setEnabled(true);
				} catch (Exception e) {
				}
			}
			this.player.flush();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}// end of operation
}
