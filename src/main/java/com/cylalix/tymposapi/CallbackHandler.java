/*
 * Delivers error maps posted by ErrorReceiver to the PosApi callback on the handler's thread. Only
 * message 1001 is handled, and a null callback drops it.
 */
package com.cylalix.tymposapi;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

class CallbackHandler extends Handler {

	final PosApi posApi;

	CallbackHandler(final PosApi posApi) {
	this.posApi = posApi;
	}

	@Override
	public void handleMessage(Message msg) {
	super.handleMessage(msg);
	switch (msg.what) {
		case 1001:
			HashMap errorResult = (HashMap)msg.obj;
			if (posApi.callback != null) {
				posApi.callback.onErrorReceived(errorResult);
			}
		break;
	}
}
};
