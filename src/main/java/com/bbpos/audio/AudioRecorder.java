/*
 * Captures mono 16-bit audio at 44100 Hz and turns it into decoded packets for the listener.
 * start() creates and starts an AudioRecord under a class-wide lock. It then spawns a thread that
 * reads 4096-byte blocks, drops the first 300 ms and feeds each sample to the tone decoder. The
 * thread calls onPacketStart and receiveBytes when the decoder yields data, and onPacketEnd when
 * it reports done. stop() clears the recording flag, waits for that thread to end, and only then
 * stops and releases the recorder. The constructor calls resetDecoder() so a decoder exists before
 * the first start.
 */
package com.bbpos.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.ByteArrayOutputStream;

final class AudioRecorder extends StreamWorker
{
	private static final Object lock = new Object();
	private CardReader2 listener;
	private AudioRecord recorder;
	private static final int sampleRate = 44100;
	/**
	 * Set to fifty times the platform minimum for mono 16-bit input at this sample rate.
	 */
	private static final int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 50;
	private Thread recordingThread;
	protected boolean recording = false;
	private SignalDecoder toneDecoder;
	private boolean overflowed = false;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private static boolean isBuffering(AudioRecorder recorder)
	{
		return false;
	}

	protected AudioRecorder(CardReader2 listener)
	{
		this.listener = listener;
		resetDecoder();
	}

	protected final void resetDecoder()
	{
		toneDecoder = new SignalDecoder(SignalDecoder.StopReason.SILENCE, AudioConstants.highLevel, 44100, AudioConstants.lowLevel, null, AudioConstants.guardLevel);
	}

	@Override
	final protected void start()
	{
		// A start while the flag is set returns without creating another recorder or reading
		// thread.
		if(recording)
		{
			return;
		}

		synchronized(lock)
		{
			recording = true;

			try
			{
				if(recorder != null)
				{
					recorder.stop();
				}
			}
			catch(Exception e) { }
		 	
			recorder = new AudioRecord(AudioConstants.audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			// Waits 200 ms and then up to 1000 ms more if the recorder is still uninitialized;
			// if it never initializes, the start is abandoned.
			if(recorder.getState() == AudioRecord.STATE_UNINITIALIZED)
			{
				try
				{
					Thread.sleep(200L);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
				if(recorder.getState() == AudioRecord.STATE_UNINITIALIZED)
				{
					try
					{
						Thread.sleep(1000L);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		 	
			if(recorder.getState() == AudioRecord.STATE_UNINITIALIZED)
			{
				recorder.release();
				recorder = null;
				recording = false;
				return;
			}
			recorder.startRecording();
		}

		final AudioRecorder self = this;
		recordingThread = new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
				byte[] dataBuffer = new byte[4096];
				// The skip is 44100 × 2 × 300 / 1000 = 26460 bytes. The block that brings the
				// count to zero or below is dropped too, so with full 4096-byte reads the first
				// seven blocks (28672 bytes) are discarded.
				int skipBytes = sampleRate * 2 * 300 / 1000;
		 		while(self.recording)
		 		{
					int audioDataLength = recorder.read(dataBuffer, 0, dataBuffer.length);
					
					if(skipBytes > 0)
					{
						skipBytes -= audioDataLength;
						continue;// Skip the first 300 ms of recorded audio.
					}

					if(audioDataLength > 0)
					{
						if(isBuffering(self))
						{
							self.buffer.write(dataBuffer, 0, audioDataLength);
						}
						
						// 16-bit little-endian samples
						for(int i = 0; i < audioDataLength - 1; i += 2)
						{
							short valueShort = (short)((dataBuffer[i] & 0xFF) | (dataBuffer[i + 1] & 0xFF) << 8);
							
							if(self.toneDecoder.processSample(valueShort))
							{
								self.listener.onPacketStart();
								
								byte[] value = self.toneDecoder.getData();
								self.listener.receiveBytes(value);
							}
							// This is checked after every sample, whether or not that sample
							// completed any data.
							if(self.toneDecoder.isDone())
							{
								self.listener.onPacketEnd();
							}
						}
					}
		 		}
			}
		});

		recordingThread.start();
	}

	@Override
	final protected void stop()
	{
		synchronized(lock)
		{
			recording = false;

			if(recordingThread != null)
			{
				try
				{
					// Joining first ensures the reading thread has left its loop before the
					// recorder it reads from is stopped and released.
					recordingThread.join();
				}
				catch(InterruptedException e)
				{
				}
			}
			
		 	if(recorder != null)
		 	{
				try
		 		{
					recorder.stop();
		 		}
				catch(Exception e) { }
		 		recorder.release();
		 		recorder = null;
		 	}
		}
	}
}
