/*
 * Contract Modem forwards start, configure and stop to; DecodeLoop implements it.
 */
package com.b.a.fsk;

public interface ModemControl {
	void start();
	void configure(AudioParams config);
	void stop();
}
