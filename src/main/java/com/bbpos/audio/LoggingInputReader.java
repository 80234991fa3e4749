/*
 * Runs the same polling loop as InputStreamPoller. A background thread checks available(), reads
 * that many bytes, builds a hex string for the log hook and passes the bytes to the listener, and
 * otherwise sleeps 10 ms. IOExceptions are swallowed, and the loop runs until stop() sets its
 * flag.
 */
package com.bbpos.audio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads data from an InputStream like InputStreamPoller and passes each
 * received chunk to a logging hook.
 */
class LoggingInputReader extends StreamWorker
{
	static
	{
		LoggingInputReader.class.getName();
	}
	
	private boolean stopRequested;
	private CardReader2 listener;
	private InputStream input;

	protected LoggingInputReader(CardReader2 listener, InputStream input)
	{
		stopRequested = false;
		this.listener = listener;
		this.input = input;
	}

	@Override
	final protected void start()
	{
		final LoggingInputReader reader = this;
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
				while(stopRequested == false)
				{
					try
					{
						int available = reader.input.available();
						if(available > 0)
						{
							// The array is sized by available() and passed on whole, without
							// trimming it to the count read() returns.
							byte[] data = new byte[available];
							reader.input.read(data);
							log(reader, "receive data : " + SerialLink.toHex(data));
							reader.listener.receiveBytes(data);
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

	private static void log(LoggingInputReader reader, String s)
	{
	}
}
