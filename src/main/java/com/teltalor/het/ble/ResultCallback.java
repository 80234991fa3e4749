/*
 * Callback interface that delivers a single int result through onResult.
 */
package com.teltalor.het.ble;

public interface ResultCallback {
	public void onResult(int result);
}
