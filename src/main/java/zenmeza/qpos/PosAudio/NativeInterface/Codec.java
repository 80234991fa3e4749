/*
 * Wraps a native audio modem library loaded from falgos-jni. Audio samples pushed in through
 * dataIn are decoded into messages that readMessage returns, and encode turns outgoing bytes into
 * audio data. The constructor initializes the encoder, turns debug off and selects FSK before any
 * other call can reach the codec. dataIn and readMessage share one lock, so feeding samples and
 * pulling a decoded message never run at the same time, while encode and the tuning setters take
 * no lock.
 */
package zenmeza.qpos.PosAudio.NativeInterface;

import android.util.Log;

public final class Codec {

	public final static int OFF = 0;
	public final static int FSK = 0;
	public final static int PSK = 1;
	public final static int VERBOSE = 3;
	/**
	 * Zero-length array used only as the monitor object for the decoder's input and output.
	 */
	private byte[] buf_lock = new byte[0];

	public Codec() {
		java_init_encode();
		java_set_debug(OFF);
		java_set_mode(FSK);
	}

	public void setDebugMode(int mode) {
		java_set_debug(mode);
	}

	public void setMode(int mode) {
		java_set_mode(mode);
	}

	public void reset() {
		java_reset();
	}

	public void dataIn(byte[] buf) {
		synchronized (buf_lock) {
			java_dataIn(buf);
		}
	}

	public byte[] encode(byte[] in) {
		return java_encode(in);
	}

	public byte[] readMessage() {
		synchronized (buf_lock) {
			return java_readMessage();
		}
	}

	public native void java_train();

	public native void java_init_encode();

	public native void java_set_debug(int mode);

	public native byte[] java_new_encode(byte[] raw);

	public native void java_set_mode(int mode);

	public native void java_reset();

	public native void java_dataIn(byte buf[]);

	public native byte[] java_encode(byte[] in);

	public native byte[] java_readMessage();

	public native byte[] java_get_byte_array(int length);

	public native void java_set_sensibility(int sensibility);

	public native void java_set_freq(int src, int volume);

	public native void java_set_wave_para(int i, int q, float snr_threshold_1, float snr_threshold_2, float dw_threshold, float up_threshold);

	public native void java_set_psk_para(int psk_max_diff_sign, int psk_max_diff_sign_min,
										 int psk_min_bit_count, int psk_max_bit_count, int psk_min_amplitude,
										 int max_diff_i, int min_diff_i,
										 int min_amp_step, int valid_shift_check, int loss_valid_check, int sig_time);

	public native void java_set_algo_para(int i_threshold, int q_threshold, int min_diff_threshold,
										  int sig_threshold_in, int sig_threshold_gate_in);


	static {
		// Runs once when the class is initialized; a load failure is logged and rethrown, so the
		// class cannot be used without the native library.
		try {
			System.loadLibrary("falgos-jni");//加载lib的时候，名字的规则必须是lib+libname
		} catch (Throwable x) {
			Log.e("JNI", x.toString());
			throw new RuntimeException(x);
		}
	}
}
