/*
 * Plays 16-bit mono PCM through a streaming AudioTrack on its own thread. Callers queue raw
 * samples, or bytes that decodeToPcm() turns into samples through the SignalEncoder behind 0.1 s
 * of silence. run() takes one buffer per pass and writes it in chunks, and when the queue is empty
 * it plays a prebuilt silence buffer instead of blocking. run() holds the monitor on this except
 * while paused in wait(), so resumeAudio() can only get in while the loop is parked; it then
 * starts the track, clears paused and notifies. Buffers from enqueueSegment() report 0 or -1 with
 * their id and index to the handler.
 */
package com.teltalor.het.stream;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import com.teltalor.het.control.DebugLogger;
import com.teltalor.het.encoder.SignalEncoder;
import com.teltalor.het.setting.AudioParams;

/**
 * 播放数据 启动播放线程播放数据
 */
public class PlayThread extends Thread {

	protected int sampleRate = 44100;
	/**
	 * Set from params.getSyncLength(). It multiplies the track buffer, the silence buffer and the
	 * largest chunk written per call.
	 */
	protected int channelCount = 2;
	protected int frameLength = 3675;
	protected AudioTrack audioTrack = null;
	/**
	 * The minimum track buffer in bytes from getMinBufferSize(), also used as a sample count in
	 * init() and run().
	 */
	protected int playBufSize = 0;

	protected boolean stopped = false;
	protected NotifyQueue<PlayBuffer> dataQueue = new NotifyQueue<PlayBuffer>();

	protected float leftVolume = AudioTrack.getMaxVolume();
	protected float rightVolume = AudioTrack.getMaxVolume();
	protected float minVolume = AudioTrack.getMinVolume();
	/**
	 * The constructor sets left, right and max to the send volume, while min stays at
	 * AudioTrack.getMinVolume(). mute() and unmute() therefore switch between these two levels.
	 */
	protected float maxVolume = AudioTrack.getMaxVolume();

	protected SignalEncoder codec = null;

	protected Handler handler = null;
	protected short[] muteBuffer = null;

	protected boolean paused = true;

	protected Object lock = new Object();

	/**
	 * 通过音频参数 通用配置 初始化PlayThread 音频参数
	 * @param params
	 */
	public PlayThread(AudioParams params) {
		this.sampleRate = params.getSendSampleRate();
		this.frameLength = params.getSendBaudrate();
		this.channelCount = params.getSyncLength();

		this.leftVolume = params.getSendVolume();
		this.rightVolume = params.getSendVolume();
		this.maxVolume = params.getSendVolume();

		this.codec = params.createSender();// 创建播放声音信号编码器
		this.handler = params.getHandler();// 处理句柄

		this.initAudioTrack();// 初始化Audiotrack对象
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	protected void init() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
		int mutesize = channelCount * this.playBufSize;
		// A zero size throws, which ends run() through its catch and finally.
		if (mutesize == 0) {
			throw new IllegalArgumentException("Arguments Error: PlayThread init() EncodeMuteData throw Exception");
		}
		this.muteBuffer = this.createMuteBuffer(mutesize);// 静音数据缓冲区
		// Queues one silence buffer so the first pass after resume has data to play.
		this.enqueue(this.muteBuffer);// 入队一次静音数据先激活audioTrack
	}

	/**
	 * Tries to start the existing track, and if that fails, rebuilds it once and tries again.
	 */
	protected boolean recoverAudioTrack() {
		if (!this.startAudioTrack()) {
			this.releaseAudioTrack();
			this.initAudioTrack();
			return this.startAudioTrack();
		}
		return true;
	}

	protected boolean initAudioTrack() {
		boolean isSucc = false;
		try {
			this.playBufSize = AudioTrack.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_OUT_MONO,// 单声道输出
					AudioFormat.ENCODING_PCM_16BIT);// 音频采样精度，即采样的数据大小
			int sz = this.playBufSize * this.channelCount;
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					sz, AudioTrack.MODE_STREAM);

			// On failure the field may still hold an uninitialized track, which startAudioTrack()
			// rejects.
			if (AudioTrack.STATE_INITIALIZED == audioTrack.getState()) {
				isSucc = true;
			}
		} catch (Exception e) {
			Log.e("PlayThread", "PlayThread : initForAudioTrack exception...");
			e.printStackTrace();
		}

		return isSucc;
	}

	/**
	 * Success means the track reports PLAYING. Volume is set to the current left and right levels
	 * on every start, so a level from mute() or setVolume() survives pause and resume.
	 */
	protected boolean startAudioTrack() {
		try {
			if (audioTrack != null && AudioTrack.STATE_INITIALIZED == audioTrack.getState()) {

				audioTrack.play();

				if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					int res = this.audioTrack.setStereoVolume(this.leftVolume, this.rightVolume);
					// setStereoVolume() returns 0 on success. A failure is only logged, and the
					// start still counts as successful.
					if (res != 0) {
						Log.e("AudioTrack", "setStereoVolume fail...");
					}
					return true;
				}
			}
		} catch (IllegalStateException ex) {
			Log.e("PlayThread", "audioTrack play() fail...throw exception(1)");
			ex.printStackTrace();
		}
		return false;
	}

	protected void stopAudioTrack() {
		try {
			if (audioTrack != null) {
				if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
					try {
						audioTrack.stop();
					} catch (IllegalStateException ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void releaseAudioTrack() {
		try {
			if (audioTrack != null) {
				if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
					audioTrack.stop();
				}
				audioTrack.release();
				audioTrack = null;
			}
		} catch (Exception e) {
			Log.e("PlayThread", "PlayThread : releaseAudioTrack exception...");
			e.printStackTrace();
		}
	}

	protected void release() {
		this.releaseAudioTrack();
		if (this.dataQueue != null) {
			this.dataQueue.clear();
		}
	}

	/**
	 * 暂停播放，即使已播放的能播放完
	 * @return
	 */
	public boolean pause() {
		synchronized (lock) {
			if (!this.paused) {
				this.paused = true;
			}
			// Blocks until run() gives up the monitor in wait() or ends. Once the loop is running,
			// the call returns after the current buffer is written and the track stopped.
			synchronized (this) {
			}
		}
		return true;
	}

	/**
	 * 恢复之前暂停的播放
	 * @return
	 */
	public boolean resumeAudio() {
		synchronized (lock) {
			if (this.paused) {
				synchronized (this) {
					if (this.recoverAudioTrack()) {
						this.paused = false;
						// run() also calls startAudioTrack() after waking, which calls play()
						// again and reapplies the volume.
						this.notify();
					} else {
						if (this.handler != null) {
							// 播放启动失败
							this.handler.obtainMessage(-4, 0, 0, null)
									.sendToTarget();
						}
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * True once the constructor built a track that reports STATE_INITIALIZED.
	 */
	public boolean isInitialized() {
		return audioTrack != null && AudioTrack.STATE_INITIALIZED == audioTrack.getState();
	}

	protected void setVolume(float leftvol, float rightvol) {
		synchronized (lock) {//与pause，resume等函数互斥
			try {
				this.leftVolume = leftvol;
				this.rightVolume = rightvol;
				if (audioTrack != null) {
					// Applied at once if a track exists, and kept for the next startAudioTrack().
					this.audioTrack.setStereoVolume(this.leftVolume, this.rightVolume);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void mute() {
		this.setVolume(minVolume, minVolume);
	}

	public void unmute() {
		this.setVolume(maxVolume, maxVolume);
	}

	public void enqueueEncoded(byte[] buf) {
		//编码得到播放数据
		short[] data = this.decodeToPcm(buf);
		this.dataQueue.put(new PlayBuffer(data));
	}

	/**
	 * 入队play数据
	 * @param data 待播放的数据
	 */
	public void enqueue(short[] data) {
		this.dataQueue.put(new PlayBuffer(data));
	}

	public void enqueueSegment(short[] data, int msgId, int msgIndex) {
		PlayBuffer buf = new PlayBuffer(data);
		buf.segmentId = msgId;
		buf.segmentIndex = msgIndex;
		// Only buffers with this flag produce handler messages after they are played.
		buf.notifyOnPlay = true;
		this.dataQueue.put(buf);
	}

	public int getDurationMs(short[] data) {
		if (data != null && this.sampleRate > 0) {
			// For example, 4410 samples at 44100 Hz give 100 ms.
			return (int) (1000.0 * ((double) data.length / (double) this.sampleRate));
		}
		return 0;
	}

	public void Stop() {
		this.pause();
		this.stopped = true;
		this.interrupt();
		synchronized (this) {
		}
	}

	public void drainQueue() {
		// Each pass makes run() finish its current buffer and park, then restarts it. This repeats
		// every 10 ms until the queue is empty, and the method returns early if a restart fails.
		if (this.paused || this.stopped) {
			return;
		}
		while (this.dataQueue.size() > 0) {
			this.pause();
			if (!this.resumeAudio()) {
				return;
			}
			try {
				sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void Reset() {
		if (this.dataQueue != null) {
			this.dataQueue.clear();
		}
	}

	protected int silenceSamples() {
		return (int) (0.1f * this.sampleRate);// 静音时间
	}

	protected int computeBufferSize(byte[] data) {
		// For example, if the encoder needs 8820 samples at 44100 Hz, the buffer holds 8820 + 4410
		// = 13230 samples.
		return this.codec.computeLength(data) + this.silenceSamples();//附加静音数据确保发送的声音完整，不会被丢掉
	}

	/**
	 * 把byte数据编码为short[]播放数据（前面附加静音数据），并记录到"playQueue.pcm"中
	 * @param data 待编码的数据
	 */
	public short[] decodeToPcm(byte[] data) {
		short[] res = new short[this.computeBufferSize(data)];
		int pos = 0;

		//附加静音数据确保发送的声音完整，不会被丢掉
		pos = this.codec.writeSilence(res, pos, this.silenceSamples());//插入静音缓冲区数据
		this.codec.encode(res, pos, data, data.length);//得到有效播放数据

		//记录到playQueue.pcm文件中
		DebugLogger.getInstance().logShorts("playQueue.pcm", res);
		return res;
	}

	protected short[] createMuteBuffer(int sz) {
		short[] buf = new short[sz];
		this.codec.writeSilence(buf, 0, sz);
		return buf;
	}

	@Override
	public synchronized void start() {
		this.stopped = false;
		this.paused = true;
		super.start();
	}

	@Override
	public void run() {
		synchronized (this) {
			super.run();
			try {
				this.init();
				int maxSize = this.channelCount * this.playBufSize;
				while (true) {
					if (this.paused) {
						this.stopAudioTrack();
						try {
							// An interrupt falls through to startAudioTrack() and then to the
							// stopped check below.
							this.wait();
						} catch (InterruptedException e) {

						}
						this.startAudioTrack();
					}

					if (this.stopped) {
						break;
					}

					int left = 0;
					// takeNext() returns null on an empty queue, and the silence buffer is played
					// instead.
					PlayBuffer buf = this.takeNext();//从消息队列中获取数据
					short[] data = null;
					boolean notify = false;
					int msgId = -1;
					int msgIndex = -1;
					if (buf != null) {
						data = buf.samples;
						msgId = buf.segmentId;
						msgIndex = buf.segmentIndex;
						notify = buf.notifyOnPlay;
						DebugLogger.getInstance().log("I-PlayThread.txt",
								"Play data...");
					} else {
						data = this.muteBuffer;
					}

					if (data != null && data.length > 0) {

						left = data.length;// 发送数据长度
						int pos = 0;
						// Splits data into chunks of at most maxSize. With maxSize 4000 and 9000
						// samples, it writes 4000, 4000 and then 1000.
						do {
							int sz = 0;
							if (left > maxSize) {// 最大可接受
								sz = maxSize;// 最大可接受数目
							} else {
								sz = left;
							}
							int writen = audioTrack.write(data, pos, sz);// 写入数据
							if (writen > 0) {
								left -= writen;// 剩余待写入数量
								pos += writen;
							} else {
								// A write of zero or an error code stops with samples left over,
								// which counts as a failed play below.
								break;
							}
						} while (left > 0);

						if (left <= 0) {
							if (this.handler != null && notify) {
								this.handler.obtainMessage(0, msgId, msgIndex, data)
										.sendToTarget();//通知音频数据播放成功
							}
						} else {
							// Rebuilding the track discards whatever it had buffered, and the
							// segment is then reported as failed with -1.
							this.releaseAudioTrack();// 清空audiotrack缓冲区
							this.recoverAudioTrack();

							if (this.handler != null && notify) {
								this.handler.obtainMessage(-1, msgId, msgIndex, data)
										.sendToTarget();//通知音频数据播放失败
							}
						}
					}
				}
			} catch (Exception ex) {
				Log.e("PlayThread", "PlayThread-Exception...");
				ex.printStackTrace();
			} finally {
				this.release();
			}
		}
	}

	/**
	 * 获取待播放数据
	 * @return，如果没有数据返回null
	 */
	protected PlayBuffer takeNext() {
		PlayBuffer res = null;
		// Checking size first keeps pollWithTimeout() from waiting. If the queue was emptied in
		// between, it waits at most 1 ms and returns null.
		if (this.dataQueue.size() > 0/*防御机制*/) {
			/*等待1ms，如果队列仍然为空，就继续循环获取数据，避免严重延迟*/
			res = this.dataQueue.pollWithTimeout(1);
		}
		return res;
	}

	/**
	 * Carries samples plus the id and index that run() passes as arg1 and arg2 of handler messages
	 * when notifyOnPlay is set.
	 */
	public class PlayBuffer {
		public int segmentId = -1;
		public int segmentIndex = -1;
		public boolean notifyOnPlay = false;
		public short[] samples = null;

		public PlayBuffer(short[] data) {
			samples = data;
		}
	}
}
