/*
 * Polls a PipedInputStream on a background thread until stop() sets its flag. Each batch of
 * available bytes goes to the listener, and a hex rendering of it goes to the log hook. The thread
 * sleeps 10 ms whenever the pipe is empty.
 */
package com.bbpos.audio;

import java.io.IOException;
import java.io.PipedInputStream;

public final class LoggingPipedReader extends StreamWorker
{
	static
	{
		LoggingInputReader.class.getName();
	}
	
	private boolean stopRequested;
	private CardReader2 listener;
	private PipedInputStream pipedInput;
	
	protected LoggingPipedReader(CardReader2 listener, PipedInputStream pipedInput)
	{
		stopRequested = false;
		this.listener = listener;
		this.pipedInput = pipedInput;
	}
	
	@Override
	final protected void start()
	{
		final LoggingPipedReader reader = this;
		new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
				while(stopRequested == false)
				{
					try
					{
						int available = reader.pipedInput.available();
						if(available > 0)
						{
							byte[] data = new byte[available];
							reader.pipedInput.read(data);
							log(reader, "Receive data : " + HexCodec.bytesToHex(data));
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
								// An interrupt during the sleep is logged and does not end the
								// loop.
								log(reader, "Receive data exception : " + e.getMessage());
							}
						}
					}
					catch(IOException e)
					{
						// Any IOException or other exception is handed to log and the loop carries
						// on, so only stop() ends the thread.
						log(reader, "Receive data IO exception : " + e.getMessage());
					}
					catch(Exception e)
					{
						log(reader, "Receive data exception : " + e.getMessage());
					}
				}
			}
		}).start();
	}
	
	@Override
	final protected void stop()
	{
		stopRequested = true;
	}
	
	private static void log(LoggingPipedReader reader, String s)
	{
	}
}
