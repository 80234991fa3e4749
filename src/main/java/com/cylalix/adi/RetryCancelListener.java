/*
 * Handles the cancel button: records a refusal, sets the done flag connectAudio polls, and
 * unregisters the shared receiver.
 */
package com.cylalix.adi;

import android.content.Context;
import android.content.DialogInterface;

final class RetryCancelListener implements DialogInterface.OnClickListener
{
	final Context context;
	
	RetryCancelListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		AudioConnector.dialogConfirmed = false;
		AudioConnector.dialogDone = true;
		context.unregisterReceiver(AudioConnector.dialogReceiver);
	}

}
