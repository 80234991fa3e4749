/*
 * Shows the retry dialog when the "Dialog" action arrives, which connectAudio sends right after
 * registering this receiver.
 */
package com.cylalix.adi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DialogReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("Dialog"))
		{
			AudioConnector.showRetryDialog(context);
		}
		
	}

}
