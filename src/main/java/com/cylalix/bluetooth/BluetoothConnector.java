/*
 * Keeps one Bluetooth link in static state for the whole program. connect opens a socket on a
 * one-thread executor and wraps it in a BluetoothChannel held in a static field. transceive and
 * disconnectDevice then act on that channel, and cancel cuts short an exchange already waiting.
 */
package com.cylalix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.cylalix.ccid.CcidCommands;
import com.cylalix.bluetooth2.BluetoothChannel;
import com.cylalix.bluetooth2.ConnectCallable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BluetoothConnector {
	private static ExecutorService executor = Executors.newFixedThreadPool(1);
	private static BluetoothChannel connection;
	
	/**
	 * Sends a command frame to the connected device and waits for its response.
	 *
	 * @param useNull202Cmd 使用202指令
	 */
	public static int transceive(byte[] cmd, int len, byte[] response, long timeout, boolean useNull202Cmd) {
		// With the flag set, the fixed CcidCommands.cmdConfig frame is sent and cmd and len are
		// ignored; connect must have returned true first, because connection starts as null.
		byte[] frame = useNull202Cmd ? CcidCommands.cmdConfig : CcidCommands.buildTrimmedFrame(cmd, len);
		return connection.sendAndReceiveWithTimeout(frame, frame.length, response, timeout);
	}
	
	public static void cancel() {
		// Sets the shared static timeout to 0, so a sendAndReceive that is already waiting returns
		// -3 at its next check.
		BluetoothChannel.timeout = 0L;
	}
	
	public static boolean connect(BluetoothDevice device, int way){
		System.out.println("连接方式way:"+way);
		// A shut-down executor takes no new tasks, so a fresh one-thread pool replaces it.
		if(executor.isShutdown()){
			executor = Executors.newFixedThreadPool(1);
		}
		BluetoothSocket btsock = null;
		try {
			// Blocks the caller until the connect task finishes; an interrupt or a failure inside
			// the task leaves btsock null, and the method then returns false.
			btsock = (BluetoothSocket) executor.submit(new ConnectCallable(device, way)).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		if(btsock != null) {
			BluetoothConnector.connection = new BluetoothChannel(btsock);
			return true;
		}else{
			return false;
		}
	}

	public synchronized static boolean disconnectDevice() {
		boolean result = false;
		if(connection != null) {
			connection.disconnect();
			result = true;
		}
		return result;
	}
	
}
