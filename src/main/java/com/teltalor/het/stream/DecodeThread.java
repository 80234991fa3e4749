/*
 * Runs the capture-and-decode loop on its own thread. start creates a daemon AudioRecorder once,
 * starts it, then starts this thread. run pulls PCM chunks from the recorder, hands them to the
 * Decoder built from the audio parameters, and moves each decoded frame onto outputQueue.
 * Consumers take frames with readFrame, waiting up to the given timeout. Stop ends the loop
 * through the stopped flag and an interrupt; release then stops the recorder and drops undelivered
 * frames.
 */
package com.teltalor.het.stream;

import com.teltalor.het.setting.AudioParams;
import com.teltalor.het.control.DebugLogger;
import com.teltalor.het.decode.Decoder;
import com.teltalor.het.util.ByteConverter;

import java.util.LinkedList;
import java.util.Queue;

public class DecodeThread extends Thread
{
	private AudioRecorder recorder = null;

	private boolean stopped = false;

	private NotifyQueue<byte[]> outputQueue = new NotifyQueue<byte[]>();

	private Decoder decoder = null;

	private AudioParams audioParams;

	private Queue<short[]> pcmQueue = new LinkedList<short[]>();

	public DecodeThread(AudioParams audioParams)
	{
		this.audioParams = audioParams;
		this.decoder = audioParams.createDecoder();
	}

	public byte[] readFrame(Long timeoutMillis)
	{
		return outputQueue.pollWithTimeout(timeoutMillis);
	}

	public void Reset()
	{
		if (recorder != null)
			recorder.reset();

		if (outputQueue != null)
			outputQueue.clear();

		// Reconfiguring restores the decoder's start flag and drops its partial and queued frames.
		if (decoder != null)
			decoder.configure(audioParams);
	}

	public boolean restartIfFinished()
	{
		if (recorder != null && recorder.isFinished())
		{
			Reset();
			return true;
		}

		return false;
	}

	public boolean isRecording()
	{
		if (recorder != null)
			return recorder.isRecording();

		return false;
	}

	public boolean pause()
	{
		// With no recorder yet, pausing and resuming both report success.
		return recorder == null || recorder.pause();
	}

	public boolean resumeAudio()
	{
		return recorder == null || recorder.resumeAudio();
	}

	public void Stop()
	{
		if (recorder != null)
			recorder.Stop();

		stopped = true;

		interrupt();
	}

	private void init()
	{
		Reset();
	}

	private void release()
	{
		if (recorder != null)
			recorder.Stop();

		if (outputQueue != null)
			outputQueue.clear();
	}

	@Override
	public synchronized void start()
	{
		stopped = false;

		if (recorder == null)
		{
			recorder = new AudioRecorder(audioParams);
			recorder.setDaemon(true);
		}

		recorder.start();

		super.start();
	}

	@Override
	public void run()
	{
		// The whole loop runs holding this thread's own monitor, the same lock start takes.
		synchronized (this)
		{
			super.run();

			try
			{
				init();

				while (!stopped)
				{
					short[] samples = recorder.readData();

					// A null chunk is skipped and the loop reads again.
					if (samples == null)
						continue;

					DebugLogger.getInstance().logBytes("DecodeThread_RecordFile.pcm", com.teltalor.het.util.ByteConverter.toBytes(samples));

					// decode returns how many frames this chunk produced. They are all drained
					// before the next chunk, because the next decode call clears the decoder's
					// queue.
					if (decoder.decode(samples) > 0)
					{
						byte[] frame;

						while ((frame = decoder.pollFrame()) != null)
						{
							outputQueue.put(frame);
							DebugLogger.getInstance().log("I-DecodeThread.txt", "Decode complete,length:" + frame.length);
							DebugLogger.getInstance().log("I-DecodeThread.txt", "Decode Stream:" + ByteConverter.toHexString(frame, true));
							dumpPcm(pcmQueue, "SUCCESS");
						}
					}
				}
			}
			catch (Exception e)
			{
				// Errors such as the decoder's OutOfMemoryError are not Exceptions and escape this
				// catch, but finally still runs release.
				e.printStackTrace();
			}
			finally
			{
				release();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}

	protected void dumpPcm(Queue<short[]> list, String status)
	{
		// Mask bits with values 2 and 4 enable PCM dumps; with neither set, the queued chunks are
		// discarded unwritten.
		if ((DebugLogger.getInstance().getLogMask() & 6) == 0)
		{
			pcmQueue.clear();
			return;
		}

		String fileName = "DecodeThread_RecordFile_" + status + "_" + System.currentTimeMillis() + ".pcm";

		while (list.size() > 0)
		{
			DebugLogger.getInstance().logBytes(fileName, ByteConverter.toBytes(list.poll()));
		}
	}
}
