/*
 * Polls a PipedInputStream on its own thread. When bytes are available it reads that many and
 * passes the array to the listener; otherwise it sleeps 10 ms. IOExceptions are ignored, and the
 * loop runs until stop() sets its flag.
 */
package com.bbpos.audio;

import java.io.IOException;
import java.io.PipedInputStream;

/**
 * Gets data from a device using a PipedInputStream.
 */
final class PipedStreamPoller extends StreamWorker
{
	private boolean stopRequested;
	private CardReader2 listener;
	private PipedInputStream pipedInput;
	
	protected PipedStreamPoller(CardReader2 listener, PipedInputStream pipedInput)
	{
		stopRequested = false;
		this.listener = listener;
		this.pipedInput = pipedInput;
	}
	
	@Override
	final protected void start()
	{
		final PipedStreamPoller poller = this;
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
				while(stopRequested == false)
				{
					try
					{
						int available = poller.pipedInput.available();
						if(available > 0)
						{
							// The array is passed on whole, sized by available() rather than by
							// the count read.
							byte[] receivedBuffer = new byte[available];
							poller.pipedInput.read(receivedBuffer);
							poller.listener.receiveBytes(receivedBuffer);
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
