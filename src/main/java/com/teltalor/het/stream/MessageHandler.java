/*
 * Handler bound to the Looper given at construction; every override only calls the Handler
 * version, so messages are handled exactly as by a plain Handler.
 */
package com.teltalor.het.stream;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageHandler extends Handler
{
	public MessageHandler(Looper looper)
	{
		super(looper);
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
	}

	@Override
	public void dispatchMessage(Message msg)
	{
		super.dispatchMessage(msg);
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis)
	{
		return super.sendMessageAtTime(msg, uptimeMillis);
	}

	@Override
	public String toString()
	{
		return super.toString();
	}
}
