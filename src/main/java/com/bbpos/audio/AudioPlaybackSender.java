/*
 * Plays a byte array out through the audio jack. send() encodes the data into a tone signal on a
 * new background thread and reports the expected playback time to the listener. Then, under a
 * class-wide lock, it sets the music stream volume, replaces any earlier AudioTrack with one
 * holding the whole signal, starts playback and sleeps for that time. Because the lock is static
 * and held through the sleep, sends from any instance play one at a time. open() releases a
 * leftover track, and toggleBoost() changes the level used by later sends.
 */
package com.bbpos.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Sends data to an audio device using the audio jack.
 */
final class AudioPlaybackSender extends DataSender
{
	private static final Object LOCK = new Object();
	private DeviceContext deviceContext;
	private CardReader2 listener;
	private AudioTrack track;
	private boolean boosted;
	
	protected AudioPlaybackSender(DeviceContext deviceContext, CardReader2 listener)
	{
		this.deviceContext = deviceContext;
		this.listener = listener;
	}
	
	@Override
	final protected void send(final byte[] data)
	{
		final AudioPlaybackSender sender = this;
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
				// Pick the carrier frequency; the default is 3000 Hz
				int lowTone = AudioConstants.lowTone;
				int highTone = AudioConstants.highTone;
				double highWaveFrequency = 3000.0;
				
				if(sender.listener.useHighCarrier)
				{
					highWaveFrequency = AudioConstants.highCarrier;
				}
				
				// With the high carrier, both tone values are scaled and rounded up; for example,
				// a tone of 10 becomes ceil(36.75) = 37.
				if(highWaveFrequency == 11025.0)
				{
					lowTone = (int)Math.ceil(lowTone * 3.675);
					highTone = (int)Math.ceil(highTone * 3.675);
				}
				
				byte[] audio = AudioEncoder.encode(data, highWaveFrequency, false, lowTone, highTone, AudioConstants.toneLevel);
				double msPerSecond = 1000.0;
				double bytesPerSecond = 2.0 * 44100.0;
				// Gives the playback length in ms plus 30 ms of margin; for example, 8820 encoded
				// bytes give 8820 × 1000 / 88200 = 100, so the wait is 130 ms.
				int waitTime = (int)Math.ceil(audio.length * msPerSecond / bytesPerSecond) + 30;
				
				sender.listener.setWaitTime(waitTime);

				synchronized(LOCK)
				{
		 			// Adjust the output level
					AudioManager audioManager = (AudioManager)sender.deviceContext.getContext().getSystemService(Context.AUDIO_SERVICE);
					
					int volumeOffset = AudioConstants.volumeOffset;
					
					// The target is the stream maximum minus the offset, and boost adds 4 but
					// never goes past the maximum; for example, with max 15 and offset 2 the
					// target is 13, and boosted it is 15 rather than 17.
					int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - volumeOffset;
		
					if(sender.boosted)
					{
						int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						maxVolume += 4;
						maxVolume = Math.min(streamMaxVolume, maxVolume);
					}
					
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
					// If the system did not apply the level, the error is reported and the same
					// level is requested again with the volume UI shown.
					if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != maxVolume)
					{
						sender.deviceContext.onError(DeviceContext.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED, "");
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
					}
		 			
		 			if(sender.track != null)
		 			{
			 			try
			 			{
				 			sender.track.stop();
				 			sender.track.release();
					 		sender.track = null;
			 			}
			 			catch(Exception e) { }
		 			}
		 			
					int streamType = 3;
					int channelConfig = 12;
					int encoding = 3;
					// The buffer is at least as long as the signal, so the whole signal fits in
					// the track through the single write below.
					int bufferSize = Math.max(AudioTrack.getMinBufferSize(44100, channelConfig, encoding), audio.length);
					sender.track = new AudioTrack(streamType, 44100, channelConfig, encoding, bufferSize, 0);
					sender.track.setStereoVolume(1.0f, 1.0f);
					
					sender.track.write(audio, 0, audio.length);
					try
					{
						sender.track.play();
					}
					catch(Exception e) { }
					try
					{
						Thread.sleep(waitTime);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		
		thread.start();
	}
	
	@Override
	final protected void open()
	{
		if(track != null)
		{
			try
			{
				track.stop();
				track.release();
				track = null;
			}
			catch(Exception e) { }
		}
	}
	
	protected final void toggleBoost()
	{
		boosted = !boosted;
	}
}
