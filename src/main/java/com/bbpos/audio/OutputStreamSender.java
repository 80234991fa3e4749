/*
 * Writes each byte array to an OutputStream and flushes at once. An IOException is printed rather
 * than rethrown, so the caller is not told a send failed. open() does nothing.
 */
package com.bbpos.audio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends data to a device using an OutputStream.
 */
final class OutputStreamSender extends DataSender
{
	private OutputStream stream;
	
	protected OutputStreamSender(OutputStream stream)
	{
		this.stream = stream;
	}
	
	@Override
	final protected void send(byte[] data)
	{
		try
		{
			stream.write(data, 0, data.length);
			stream.flush();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	final protected void open()
	{
		// Do nothing
	}
}
