package com.b.a.fsk;

import com.b.a.log.Logger;
import com.b.a.model.DeviceProfile;

/** Modem facade that delegates to a ModemControl implementation. */
public class Modem {

	// obtains the class logger when the class is loaded
	static {
		Logger.getInstance(Modem.class);
	}

	private ModemControl impl = null;

	/**
	 * Every call creates a DecodeLoop; start, configure and stop only forward to it, so
	 * all behaviour lives there.
	 */
	public Modem(AudioParams config, ByteQueue input, StreamBuffer buffer, Boolean framed, DeviceProfile deviceInfo) {
		this.impl = new DecodeLoop(config, input, buffer, framed, deviceInfo);
	}

	public final void start() {
		this.impl.start();
	}

	public final void configure(AudioParams config) {
		this.impl.configure(config);
	}

	public final void stop() {
		this.impl.stop();
	}

}
