/*
 * Opens one device file twice, once for input and once for output, after checking read and write
 * access; callers use both streams and release them together through close.
 */
package com.bbpos.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial device node opened for reading and writing; the line speed and flags are those the
 * device is already set to.
 */
final class SerialPort {
	private final FileInputStream input;
	private final FileOutputStream output;

	SerialPort(File device, int baudRate, int flags) throws SecurityException, IOException {
		// A missing read or write permission stops construction before any stream opens.
		if (!device.canRead() || !device.canWrite()) {
			throw new SecurityException("no access to " + device);
		}
		input = new FileInputStream(device);
		output = new FileOutputStream(device);
	}

	InputStream getInputStream() {
		return input;
	}

	OutputStream getOutputStream() {
		return output;
	}

	void close() {
		// An IOException is printed, not rethrown.
		try {
			input.close();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
