/*
 * Captures mono 16-bit PCM from an AudioRecord on its own thread and hands each filled buffer to
 * readers of readData() through a blocking queue. start() launches the thread paused. run() holds
 * the monitor on this for its whole life and gives it up only inside wait() while paused, so
 * resumeAudio() can enter its synchronized block only while the loop is parked; it then starts the
 * recorder, clears paused and notifies. On pause the loop stops the recorder and empties the
 * queue, and on stop it exits and release() frees the recorder. Start failures go to the handler
 * as -2 and read failures as -3.
 */
package com.teltalor.het.stream;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Process;

import com.teltalor.het.control.DebugLogger;
import com.teltalor.het.setting.AudioParams;

import java.util.Date;

public class AudioRecorder extends Thread {

	/**采样率*/
	protected int sampleRate = 44100;
	/**录音缓冲区为最小缓冲区的倍数*/
	protected int bufferMultiplier = 4;
	/**录音所支持的最小缓冲区*/
	protected int minBufferSize = 0;
	/**录音对象*/
	protected AudioRecord audioRecord = null;
	/**录音读取的数据量*/
	protected int readSize = 0;

	/**存放录音数据的队列*/
	protected NotifyQueue<short[]> dataQueue = new NotifyQueue<short[]>();
	/**是否停止录音*/
	protected boolean stopped = false;
	/**是否暂停录音*/
	protected boolean paused = true;
	/**启动录音最大等待时间*/
	protected long startTimeoutMs = 3000;

	/**
	 * Receives -2 when resumeAudio() cannot start recording and -3 when a read fails while
	 * recording.
	 */
	protected Handler handler = null;
	/**录音释放的锁*/
	protected Object releaseLock = new Object();
	/**停止开始录音锁*/
	protected Object lock = new Object();

	/**录音源*/
	protected int audioSource = MediaRecorder.AudioSource.MIC;

	public AudioRecorder(AudioParams params) {
		this.sampleRate = params.getRecvSampleRate();
		this.bufferMultiplier = params.getFrameRepeat();
		this.handler = params.getHandler();
		this.audioSource = this.validateAudioSource(params.getAudioSource());
	}

	/**
	 * 暂停录音
	 * @return 总是返回true
	 */
	public boolean pause() {
		synchronized (lock) {
			if (!this.paused) {
				this.paused = true;
			}
			// Blocks until the recording thread gives up the monitor, which in its loop happens
			// only in wait(). Once run() is looping, the call therefore returns after the recorder
			// is stopped and the queue cleared, or after run() has ended.
			synchronized (this) {
			}
		}
		return true;
	}

	/**
	 * 继续录音
	 * @return true表示开始录音成功，false表示开始录音失败
	 */
	public boolean resumeAudio() {
		synchronized (lock) {
			if (this.paused) {
				synchronized (this) {/*只有waitting状态才能获取到锁，而paused之后该线程状态是waitting状态，所以才能获取到锁*/
					// Keeps rebuilding and starting the recorder for up to startTimeoutMs (3000 ms
					// unless changed).
					if (this.blockUntilStarted(this.startTimeoutMs)) {
						this.paused = false;
						this.notify();
						try {
							// The sleep keeps the monitor, so the woken loop starts reading only
							// after this block exits.
							Thread.sleep(100);//等待录音稳定
						} catch (InterruptedException e) {
						}
					}else {
						if (this.handler != null) {
							// 录音启动失败
							this.handler.obtainMessage(-2, 0, 0, null).sendToTarget();
						}
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * True while the recording thread runs and Stop has not been called.
	 */
	public boolean isRecording() {
		// Also true while paused, since a paused thread is alive and waiting.
		return isAlive() && !stopped;
	}

	public boolean isFinished() {
		return stopped;
	}

	/**
	 * pause() first parks the loop in wait(). The interrupt then makes wait() throw, the loop sees
	 * stopped and exits, and the final block waits until run() has released the recorder and
	 * returned.
	 */
	public void Stop() {
		this.pause();
		this.stopped = true;
		this.interrupt();
		synchronized (this) {
		}
	}

	/**
	 * 获取录音数据
	 * @return
	 */
	public short[] readData() {
		// Blocks until a buffer arrives, and returns null if the calling thread is interrupted
		// while the queue is empty.
		return this.dataQueue.take();
	}

	public void reset() {
		if (this.dataQueue != null) {
			this.dataQueue.clear();
		}
	}

	/**
	 * 启动录音线程
	 */
	public synchronized void start() {
		this.stopped = false;
		this.paused = true;//默认开始为暂停
		super.start();
	}

	public void run() {
		synchronized (this) {
			super.run();
			try {
				this.init();//创建录音对象

				while (true) {
					if (this.paused) {//paused状态后，线程转为等待状态
						this.stopAudioRecord();
						if (this.dataQueue != null) {
							// Drops buffers captured before the pause, so readers get only audio
							// recorded after the next resume.
							this.dataQueue.clear();
						}
						try {
							this.wait();//进入等待，释放this上的锁
						} catch (InterruptedException e) {
							if (this.stopped) {
								break;
							}
						}
					}
					if (this.stopped) {
						break;
					}
					int sz = this.readSize;
					short[] buf = new short[sz];
					int pos = 0;

					int rs = 0;
					// A read may return fewer samples than asked, so buf is filled in pieces. With
					// readSize 2048, a first read of 1024 leaves sz 1024 and pos 1024, and a
					// second read of 1024 ends the loop.
					do {
						// AudioRecord.ERROR_INVALID_OPERATION:音频对象未初始化
						// AudioRecord.ERROR_BAD_VALUE：参数值无效
						rs = audioRecord.read(buf, pos, sz);
						if (rs == AudioRecord.ERROR_INVALID_OPERATION 
								|| rs == AudioRecord.ERROR_BAD_VALUE) {
							break;
						}

						if (rs == 0) {
							break;
						}

						sz -= rs;
						pos += rs;
					} while (sz > 0);

					// The loop ends with rs above zero only when sz has reached zero, so only
					// complete buffers are queued.
					if (rs > 0) {
						this.dataQueue.put(buf);
					}else {
						if (!this.paused && !this.stopped) {
							if (this.handler != null) {
								// 录音读取失败
								this.handler.obtainMessage(-3, 0, 0, null).sendToTarget();
							}
							this.releaseAudioRecord();
							// The recorder was just released, so the first start inside
							// restartAudioRecord() fails on null. It then rebuilds through
							// initAudioRecord() and tries again.
							if (!restartAudioRecord()) {
								// Rebuild failed: wait paused until resumeAudio() retries the start.
								this.paused = true;
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			finally {
				this.release();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	protected void initAudioRecord() {
		try {
			//获取最小缓存区BufferSize
			this.minBufferSize = AudioRecord.getMinBufferSize(this.sampleRate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// Each queued buffer holds as many samples as the minimum buffer has bytes.
			this.readSize = this.minBufferSize;

			//创建录音对象，参数：录音源，采样率，单声道，精度，缓冲区大小
			audioRecord = new AudioRecord(this.audioSource, this.sampleRate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					this.minBufferSize * this.bufferMultiplier);
		} catch (Exception e) {
			DebugLogger.getInstance().log("I-RecordThread.txt",
					"RecordThread : initForAudioRecord exception :" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 启动录音
	 * @return true表示启动成功，false表示启动失败
	 */
	protected boolean startAudioRecord() {
		try {
			if (this.audioRecord != null) {
				if (this.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					return true;
				}
				try { /*没有出现error说明AudioRecord对象被创建了*/
					if (this.audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
						this.audioRecord.startRecording();
						if(this.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
							return true;
						}
					}
				} catch (IllegalStateException e) {
					DebugLogger.getInstance().log("I-RecordThread.txt",
							"startForAudioRecord start Exception:" + e.toString());
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			DebugLogger.getInstance().log("I-RecordThread.txt",
					"RecordThread : startForAudioRecord exception :" + e.toString());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 重启audiorecord
	 * @return
	 */
	protected boolean restartAudioRecord() {
		if (this.startAudioRecord()) {
			return true;
		}
		else {
			this.releaseAudioRecord();//释放
			this.initAudioRecord();
			return this.startAudioRecord();
		}
	}

	/**
	 * 阻塞等待启动录音，超时返回false
	 * @param timeoutMs最大等待时间
	 * @return
	 */
	protected boolean blockUntilStarted(long timeoutMs) {
		// Releases, rebuilds and starts the recorder in a tight loop with no delay between tries.
		// It stops when a start succeeds, when timeoutMs of wall-clock time has passed, or when
		// stopped is set.
		boolean starting = false;
		if (this.startAudioRecord()) {//设置录音状态recording
			starting = true;
		} else {
			releaseAudioRecord();//释放录音对象
			Date start = new Date();
			do {
				this.releaseAudioRecord();//释放录音对象
				this.initAudioRecord();
				if (this.startAudioRecord()) {
					starting = true;
					break;
				}
				Date later = new Date();
				if (later.getTime() - start.getTime() >= timeoutMs) {
					DebugLogger.getInstance().log("I-RecordThread.txt",
							"blockForStartAudioRecord Timeout :" + timeoutMs);
					break;
				}
			} while (!this.stopped);
		}

		return starting;
	}


	protected void stopAudioRecord() {
		try {
			if (this.audioRecord != null) {
				if (this.audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
					try {
						audioRecord.stop();//停止录音
					} catch (IllegalStateException e) {
						/*IllegalStateException一般是recode不为RECORDSTATE_STOPPED,StateUninitialized状态下的stop和release引起的*/
						DebugLogger.getInstance().log("I-RecordThread.txt",
								"audioRecord stop fail,state is wrong :" + e.toString());
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			DebugLogger.getInstance().log("I-RecordThread.txt",
					"RecordThread : stopAudioRecord exception :" + e.toString());
			e.printStackTrace();
		}
	}

	protected void releaseAudioRecord() {
		synchronized (releaseLock) {
			try {
				if (this.audioRecord != null) {
					this.stopAudioRecord();
					audioRecord.release();//释放音频资源
					// Clearing the field makes later start attempts fail until initAudioRecord()
					// builds a new recorder.
					this.audioRecord = null;
				}
			} catch (Exception e) {
				DebugLogger.getInstance().log("I-RecordThread.txt",
						"RecordThread : releaseAudioRecord exception:" + e.toString());
				e.printStackTrace();
			}
		}
	}

	protected void init() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
		this.initAudioRecord();
	}

	protected void release() {
		this.releaseAudioRecord();
		if (this.dataQueue != null) {
			this.dataQueue.clear();//清空队列
		}
	}

	/**
	 * Returns src if it is one of the seven listed sources and MIC for any other value.
	 */
	protected int validateAudioSource(int src) {
		int result = MediaRecorder.AudioSource.MIC;
		switch (src) {
		case MediaRecorder.AudioSource.CAMCORDER:
		case MediaRecorder.AudioSource.DEFAULT:
		case MediaRecorder.AudioSource.MIC:
		case MediaRecorder.AudioSource.VOICE_CALL:
		case MediaRecorder.AudioSource.VOICE_DOWNLINK:
		case MediaRecorder.AudioSource.VOICE_RECOGNITION:
		case MediaRecorder.AudioSource.VOICE_UPLINK:
			result = src;
			break;
		default:
			result = MediaRecorder.AudioSource.MIC;
			break;
		}
		return result;
	}
}
