/*
 * Keeps one shared instance that records an update: internalFunction2 resets it and stores the
 * device info, then each internalFunction1 call appends a response or, when finished, stores the
 * final message. All changes are synchronized on the instance.
 */
package com.bbpos.bbdevice.ota;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Firmware update session of the reader: collects what the reader sends while an update runs,
 * until the update ends with a final message.
 */
public final class BBDeviceOTAController {

	private static BBDeviceOTAController instance;

	private final List<String> responses = new ArrayList<String>();
	private Hashtable<String, String> deviceInfo;
	private String finalMessage;

	private BBDeviceOTAController() {
	}

	/**
	 * Later calls return the first instance, whatever they pass.
	 */
	public static synchronized BBDeviceOTAController getInstance(Context context, Object listener) {
		if (instance == null) {
			instance = new BBDeviceOTAController();
		}
		return instance;
	}

	/**
	 * One step of the update: the reader's data, or with finished set, the message it ended on.
	 */
	public synchronized void internalFunction1(boolean finished, String data) {
		if (finished) {
			finalMessage = data;
		} else {
			responses.add(data);
		}
	}

	/**
	 * The reader's device information, read at the start of an update.
	 */
	public synchronized void internalFunction2(Hashtable<String, String> info) {
		deviceInfo = info;
		// Clearing keeps a previous update's responses and final message out of this one.
		responses.clear();
		finalMessage = null;
	}
}
