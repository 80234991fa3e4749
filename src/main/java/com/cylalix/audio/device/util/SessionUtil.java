package com.cylalix.audio.device.util;

import android.util.Log;

import com.cylalix.audio.config.DeviceConfig;
import com.cylalix.audio.connection.AudioAgent;
import com.cylalix.audio.driver.sdk.DovilaSdkInterface;
import com.cylalix.codec.HexUtils;
import com.cylalix.codec.TagParser;
import com.cylalix.codec.TlvEntry;

/**
 * Opens and probes audio sessions. Reads go through the session chosen by initDevice, or the
 * bundled default driver when none is chosen.
 */
public class SessionUtil {
	private static final String TAG = "SessionUtil";
	/** The reader's PN query; the PN comes back under tag 03. */
	private static final byte[] QUERY_PN = { (byte) 0xFE, 0x01, 0x01, 0x03, 0x00 };
	/** A command any reader answers, to check that the link is alive. */
	private static final byte[] PROBE = { (byte) 0xF0, (byte) 0xBF, 0x00, 0x00, 0x00 };
	private static AudioAgent current;

	public static void initDevice(AudioAgent agent) {
		current = agent;
	}

	/** The PN of the reader on the line, or null. */
	public static String readDeviceNumber() {
		if (current != null) {
			return readPn(current);
		}
		byte[] res = new byte[300];
		return parsePn(res, DovilaSdkInterface.transCommand(QUERY_PN, QUERY_PN.length, res));
	}

	public static String readPn(AudioAgent agent) {
		byte[] res = new byte[300];
		return parsePn(res, agent.transCommand(QUERY_PN, QUERY_PN.length, res, 3000));
	}

	/**
	 * Loads the driver of the config, applies the phone parameters and the wave mode.
	 */
	public static AudioAgent openSession(DeviceConfig config, int timeout) {
		AudioAgent agent = new AudioAgent(config);
		agent.initSdk();
		agent.initAudio();
		if (!config.isDefaultSdk()) {
			agent.configureParams();
		}
		agent.changeBaudrate(config.getBaudrate());
		agent.setTimeOut(timeout);
		return agent;
	}

	/** True when the reader answers with a PN through this session. */
	public static boolean probeDevice(AudioAgent agent) {
		String pn = readPn(agent);
		return pn != null && pn.trim().length() != 0;
	}

	public static boolean testConnection(AudioAgent agent) {
		byte[] res = new byte[300];
		int len = agent.transCommand(PROBE, PROBE.length, res, 1000);
		Log.d(TAG, "test connection:" + len);
		return len >= 2;
	}

	private static String parsePn(byte[] res, int len) {
		if (len < 2 || res[len - 2] != (byte) 0x90 || res[len - 1] != 0x00) {
			return null;
		}
		byte[] data = new byte[len - 2];
		System.arraycopy(res, 0, data, 0, data.length);
		TlvEntry[] entries = new TagParser(new byte[] { 0x03 }).parse(data);
		if (entries.length == 0) {
			return null;
		}
		return HexUtils.hexToString(HexUtils.bytesToHexString(entries[0].getData()).toUpperCase());
	}
}
