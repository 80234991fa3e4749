/*
 * Turns each extra of a received error broadcast into a map holding ErrorType (the extra's key)
 * and ErrorCode (its value), and posts it as message 1001 to the given handler. An intent with two
 * extras therefore yields two callbacks.
 */
package com.cylalix.tymposapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ErrorReceiver extends BroadcastReceiver {
	
	private Handler handler;
	
	public ErrorReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extraBundle = intent.getExtras();
		Set<String> extraKey = extraBundle.keySet();
		Iterator<String> it = extraKey.iterator();
		while (it.hasNext()) {
			String errorType = it.next();
			Object value = extraBundle.get(errorType);
			Log.i("ErrorBroadcastReceiver", "key:" + errorType + " value:" + value);
			// Each extra's value must be a String, or this cast throws.
			String errorCode = (String) value;  // 错误码
			HashMap errorMap = new HashMap();
			errorMap.put("ErrorType", errorType);
			errorMap.put("ErrorCode", errorCode);
			handler.obtainMessage(1001, errorMap).sendToTarget();
		}
	}

}
