/*
 * Adapts the shared BrimobiCommand instance to ConnectionManager.CommonMethods, so connection code
 * can drive Bluetooth through one object. Most methods forward straight to BrimobiCommand. The
 * constructor registers the proxy as BrimobiCommand's device-data and secure-channel callback.
 * Those callbacks are relayed to the listeners stored by listenOnReceiveDeviceListener and
 * listenSetUpSecureChunnel, which must be set before BrimobiCommand fires them. sendCmd wraps the
 * caller's listener so that each send clears the shared error code first.
 */
package com.quavovik.shoushua.communication.bluetooth;

import android.content.Context;

import com.quavovik.shoushua.business.command.CmdBaseBean;
import com.quavovik.shoushua.connectionmanager.ConnectionManager;
import com.quavovik.shoushua.jiaohang.PeripheralCallback;

/**
 * 对蓝牙命令和接口的包装
 * 
 */
public class BluetoothProxy implements BrimobiCommand.OnReceiveDeviceListener,
		BrimobiCommand.OnSetUpSecureChunnel, ConnectionManager.CommonMethods {

	private static final String TAG = BluetoothProxy.class.getSimpleName();

	private BrimobiCommand mBrimobiCommand;

	private ConnectionManager.onReceiveDeviceListener mOnReceiveDeviceListener;

	private ConnectionManager.OnSetUpSecureChunnel mOnSetUpSecureChunnelListener;

	/**
	 * BrimobiCommand is a single shared instance and each new proxy registers itself again, so the
	 * proxy built last receives the callbacks.
	 */
	public BluetoothProxy(Context mContext) {
		mBrimobiCommand = BrimobiCommand.getInstance(mContext);
		mBrimobiCommand.setOnSetUpSecureChunnel(this);
		mBrimobiCommand.setOnReceiveDeviceListener(this);
	}

	@Override
	public void disConnectDevice() {
		mBrimobiCommand.disConnect();

	}

	@Override
	public void connectDevice(String address, boolean secure) {
		mBrimobiCommand.connectDevice(address, secure);
	}

	public boolean isBleConnected() {
		return mBrimobiCommand.isBleConnected();
	}

	/**
	 * BrimobiCommand keeps only one status listener and clears earlier ones, so a second call
	 * replaces the first listener.
	 */
	@Override
	public void listenDeviceStatus(
			final com.quavovik.shoushua.connectionmanager.ConnectionManager.onStatusChangeListener listener) {
		mBrimobiCommand
				.setOnStatusChangeListener(new BrimobiCommand.OnStatusChangeListener() {
					@Override
					public void onStatusChange(final int state) {
						listener.onStatusChange(state);
					}
				});
	}

	@Override
	public void listenSetUpSecureChunnel(
			ConnectionManager.OnSetUpSecureChunnel mOnSetUpSecureChunnelListener) {
		this.mOnSetUpSecureChunnelListener = mOnSetUpSecureChunnelListener;
	}

	/**
	 * The flag is cleared before cancel() because cancel returns without doing anything when the
	 * link is not connected; clearing it first resets the task flag in that case too.
	 */
	@Override
	public void cancelOperation() {
		CmdBaseBean.isTaskExecuting = false;
		mBrimobiCommand.cancel();
	}

	public void getSerialNo(PeripheralCallback callback, int codenameParam) {
	}

	public void getCodeName(PeripheralCallback callback) {
		mBrimobiCommand.getConnectedDeviceName();
	}

	public void setCodeName(String codename, PeripheralCallback callback,
			int codenameParam) {
	}

	@Override
	public void onDestroy() {
		mBrimobiCommand.onDestroy();
	}

	@Override
	public void sendCmd(CmdBaseBean bean, final ConnectionManager.OnCommandSendListener listener) {
		mBrimobiCommand.send(bean, new BrimobiCommand.OnCommandSendListener() {
			@Override
			public void beforeSend() {
				// 先重置错误码，然后再执行回调
				CmdBaseBean.ERROR_CODE = null;
				listener.beforeSend();
			}

			@Override
			public boolean doRsponse(byte[] data) {
				// 将解析结果通过接口方法回调出去
				return listener.doRsponse(data, TAG);
			}

			@Override
			public void onTimeout() {
				listener.onTimeout();
			}

			@Override
			public void onProgress(int process) {
				listener.onProgress(process);
			}
		});
	}

	@Override
	public boolean isConnected() {
		return mBrimobiCommand.isBleConnected();
	}

	@Override
	public void afterSetUpSecureChunnel() {
		mBrimobiCommand.afterSetUpSecureChunnel();
	}

	@Override
	public void listenOnReceiveDeviceListener(ConnectionManager.onReceiveDeviceListener listener) {
		this.mOnReceiveDeviceListener = listener;
	}

	public boolean isBTEnable() {
		return mBrimobiCommand.isBTEnable();
	}

	@Override
	public void onCreate() {
		mBrimobiCommand.onCreate();
	}

	/**
	 * The chat service is not created while the adapter is disabled. isBTEnable also loads the
	 * default adapter on first use.
	 */
	@Override
	public void onStart() {
		if (isBTEnable()) {
			OnStart();
		}
	}

	public void OnStart() {
		mBrimobiCommand.onStart();
	}

	@Override
	public void onResume() {
		mBrimobiCommand.onResume();
	}

	public String getConnectedDeviceName() {
		return mBrimobiCommand.getConnectedDeviceName();
	}
	
	public String getConnectedDeviceAddress() {
		return mBrimobiCommand.getmConnectedDeviceAddress();
	}

	/**
	 * BrimobiCommand raises this when a command needs the secure channel and none is up.
	 */
	@Override
	public void setUpSecureChunnel() {
		mOnSetUpSecureChunnelListener.setUpSecureChunnel();
	}

	/**
	 * BrimobiCommand raises this when a send is refused because the previous command is still
	 * waiting for its reply.
	 */
	@Override
	public void getLastCmd() {
		mOnSetUpSecureChunnelListener.getLastCmd();
	}

	/**
	 * Device-initiated data arrives here; when CmdBaseBean.isInitiative is set, BrimobiCommand
	 * passes it on without parsing.
	 */
	@Override
	public void onReceive(byte[] data) {
		mOnReceiveDeviceListener.onReceive(data);
	}

}
