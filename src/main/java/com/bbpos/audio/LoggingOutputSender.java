/*
 * Writes each byte array unchanged to the given stream without flushing, and prints any
 * IOException instead of throwing it; the listener argument is not kept, and open() does nothing.
 */
package com.bbpos.audio;

import java.io.IOException;
import java.io.OutputStream;

class LoggingOutputSender extends DataSender
{
	static
	{
		LoggingOutputSender.class.getName();
	}
	
	private OutputStream stream;
	
	protected LoggingOutputSender(CardReader2 listener, OutputStream stream)
	{
		this.stream = stream;
	}
	
	@Override
	protected final void send(byte[] data)
	{
		try
		{
			String msg = "send data : " + SerialLink.toHex(data);
			stream.write(data);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected final void open()
	{
	}
}
