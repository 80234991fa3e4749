/*
 * Writes each byte array to the writing end of a pipe, which a reader such as PipedStreamPoller
 * can drain. IOExceptions are printed rather than thrown, the listener argument is not kept, and
 * open() does nothing.
 */
package com.bbpos.audio;

import java.io.IOException;
import java.io.PipedOutputStream;

public final class PipedOutputSender extends DataSender
{
	static
	{
		LoggingOutputSender.class.getName();
	}
	
	private PipedOutputStream pipedStream;
	
	protected PipedOutputSender(CardReader2 listener, PipedOutputStream pipedStream)
	{
		this.pipedStream = pipedStream;
	}
	
	@Override
	protected final void send(byte[] data)
	{
		try
		{
			String msg = "send data : " + HexCodec.bytesToHex(data);
			pipedStream.write(data);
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
