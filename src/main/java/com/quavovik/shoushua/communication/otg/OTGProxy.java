/*
 * Adapts the OTG command layer to ConnectionManager.CommonMethods, wrapping ConnectionManager
 * listeners in the OTG listener types and forwarding each call. Connecting, resuming, destroying
 * and status queries go to the shared OTGCommand singleton. The secure-channel, cancel,
 * device-receive, create, start and MAC-address connect methods have empty bodies, so they do
 * nothing here.
 */
package com.quavovik.shoushua.communication.otg;

import android.content.Context;

import com.quavovik.shoushua.business.command.CmdBaseBean;
import com.quavovik.shoushua.connectionmanager.ConnectionManager;

public class OTGProxy implements ConnectionManager.CommonMethods {
	String TAG = OTGProxy.class.getSimpleName();
	private OTGCommand mOTGCommand;

	public OTGProxy(Context context) {
		// Shares the OTGCommand singleton; the context matters only if the singleton does not
		// exist yet.
		mOTGCommand = OTGCommand.getInstance(context);
	}

	public boolean isOTGDeviceAttached() {
		return mOTGCommand.isAttached();
	}

	public boolean isOTGDeviceConnected() {
		return mOTGCommand.isConnected();
	}

	@Override
	public void onDestroy() {
		mOTGCommand.onDestroy();
	}

	@Override
	public void listenDeviceStatus(final ConnectionManager.onStatusChangeListener listener) {
		mOTGCommand.setOnStatusChangeListener(new OTGCommand.OnStatusChangeListener() {

			@Override
			public void onStatusChange(int status) {
				listener.onStatusChange(status);
			}
		});
	}

	@Override
	public void sendCmd(CmdBaseBean cmd,
			final ConnectionManager.OnCommandSendListener listener) {
		mOTGCommand.send(cmd, new OTGCommand.OnCommandSendListener() {

			@Override
			public void beforeSend() {
				listener.beforeSend();
			}

			@Override
			public boolean doRsponse(byte[] datagram) {
				// TAG is added as the source; the boolean returned decides whether the reader
				// thread waits for the next command.
				return listener.doRsponse(datagram, TAG);
			}

			@Override
			public void onTimeout() {
				listener.onTimeout();
			}

			@Override
			public void onProgress(int progress) {
				listener.onProgress(progress);
			}
		});
	}

	@Override
	public void listenOnReceiveDeviceListener(
			ConnectionManager.onReceiveDeviceListener onreciver) {
	}

	@Override
	public void cancelOperation() {
	}

	@Override
	public void onResume() {
		// Each resume enumerates and opens the serial port again; the 1 or 0 result is dropped.
		mOTGCommand.connectDevice();
	}

	public int connectDevice() {
		return mOTGCommand.connectDevice();
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void disConnectDevice() {
		// Disconnecting ends the driver and marks the device lost through the same path as
		// onDestroy.
		onDestroy();
	}

	@Override
	public void connectDevice(String macAddress, boolean isBonded) {
	}

	@Override
	public void listenSetUpSecureChunnel(
			ConnectionManager.OnSetUpSecureChunnel setUpSetUpSecureChunnel) {
	}

	@Override
	public void afterSetUpSecureChunnel() {
	}

	@Override
	public boolean isConnected() {
		return mOTGCommand.isConnected();
	}
}
