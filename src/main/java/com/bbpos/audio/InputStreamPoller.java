/*
 * Polls an InputStream on its own thread and hands each batch of available bytes to the listener's
 * receiveBytes; when nothing is available it sleeps 10 ms and checks again. IOExceptions are
 * ignored. stop() only sets a flag, so the thread exits after its current pass and the stream is
 * left open.
 */
package com.bbpos.audio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gets data from a device using an InputStream.
 */
final class InputStreamPoller extends StreamWorker
{
	private boolean stopRequested;
	private CardReader2 listener;
	private InputStream input;
	
	protected InputStreamPoller(CardReader2 listener, InputStream input)
	{
		stopRequested = false;
		this.listener = listener;
		this.input = input;
	}
	
	@Override
	final protected void start()
	{
		final InputStreamPoller poller = this;
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
				while(stopRequested == false)
				{
					try
					{
						int available = poller.input.available();
						if(available > 0)
						{
							byte[] receivedBuffer = new byte[available];
							int receivedLength = poller.input.read(receivedBuffer);
							// The copy is sized by the count actually read, which can be less than
							// available().
							byte[] data = new byte[receivedLength];
							System.arraycopy(receivedBuffer, 0, data, 0, receivedLength);
							poller.listener.receiveBytes(data);
						}
						else
						{
							try
							{
								Thread.sleep(10L);
							}
							catch(InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}
					catch(IOException e) { }
				}
			}
		});
		thread.start();
	}
	
	@Override
	final protected void stop()
	{
		stopRequested = true;
	}
}
