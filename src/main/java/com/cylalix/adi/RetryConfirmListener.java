/*
 * Handles the confirm button: records acceptance, sets the done flag connectAudio polls, and
 * unregisters the shared receiver.
 */
package com.cylalix.adi;

import android.content.Context;
import android.content.DialogInterface;

final class RetryConfirmListener implements DialogInterface.OnClickListener
{
	final Context context;
	
	RetryConfirmListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		AudioConnector.dialogConfirmed = true;
		AudioConnector.dialogDone = true;
		context.unregisterReceiver(AudioConnector.dialogReceiver);
	}

}
