/*
 * Declares the native audio decoding calls (mode setup, frame processing into a byte buffer with
 * an SNR output, library version) and loads the AudioDecode native library once, when the class is
 * first initialized.
 */
package com.mf.audio.decode;

import android.util.Log;

public class NativeAudioDecode {
	private static String LOG_TAG = "nativa.class.pub";

	private static boolean MA = false;

	public static native void decode_mode_init(int iDecode, int iAgcEnable);

	public static native int decode_mode_proc(int iDecode, short[] in, int len, byte[] out, int[] iSNR);

	public static native void lib_ver(byte[] lib_ver);

	static {
		Log.i(LOG_TAG, "before load library");
		System.loadLibrary("AudioDecode");
		Log.i(LOG_TAG, "after load library");

	}
}
