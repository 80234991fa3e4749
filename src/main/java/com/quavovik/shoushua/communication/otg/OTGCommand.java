/*
 * Singleton that forwards attach, connect, destroy and send calls to the OTGChatService singleton
 * and owns the Handler on which the service reports state. Each MESSAGE_STATE_CHANGE is passed to
 * the registered status listener. Building it creates the driver and runs a first resume, so
 * getInstance should be called before any other method.
 */
package com.quavovik.shoushua.communication.otg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quavovik.shoushua.business.command.CmdBaseBean;
import com.quavovik.shoushua.business.command.CmdGetFinalData;

import java.util.ArrayList;

/** 指令发送类 */
public class OTGCommand {
	public static final String TAG = "OTGCommand";
	// Message types sent from the OTGChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	private static OTGCommand mOTGCommand = null;

	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, so status
	 * callbacks run on that thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MESSAGE_STATE_CHANGE) {
				for (int i = 0; i < mOnStatusChangeListener.size(); i++) {
					mOnStatusChangeListener.get(i).onStatusChange(msg.arg1);
				}
			}
		}
	};

	/**
	 * Field initialisers run before the constructor body, so the service exists when onCreate is
	 * called on it.
	 */
	private OTGChatService mChatService = OTGChatService.getInstance(mHandler);
	private ArrayList<OnStatusChangeListener> mOnStatusChangeListener;

	public static OTGCommand getInstance(Context context) {
		if (mOTGCommand == null) {
			synchronized (OTGCommand.class) {
				mOTGCommand = new OTGCommand(context);
			}
		}
		return mOTGCommand;
	}

	private OTGCommand(Context ctx) {
		mChatService.onCreate(ctx);
		mChatService.onOTGResume();
		mOnStatusChangeListener = new ArrayList<OnStatusChangeListener>();
	}

	/** 外设是否已经attached */
	protected boolean isAttached() {
		return mChatService.isAttached();
	}

	/** 移动设备是否已经连接好 */
	protected boolean isConnected() {
		return mChatService.isConnected();
	}

	protected int connectDevice() {
		return mChatService.connectDevice();
	}

	// 关闭外设连接
	protected void onDestroy() {
		mChatService.onDestroy();
	}

	protected boolean send(CmdBaseBean cmd, OnCommandSendListener listener) {
		mChatService = OTGChatService.getInstance(mHandler);
		mChatService.setCommandSendListener(listener);
		// The request package is framed by CmdGetFinalData before writing; this always returns
		// true, whatever the write result.
		mChatService.writeData(CmdGetFinalData.getData(cmd.requestPackage));
		return true;
	}

	public void setOnStatusChangeListener(OnStatusChangeListener listener) {
		// Clearing first keeps at most one listener, so a new registration replaces the old one.
		mOnStatusChangeListener.clear();
		mOnStatusChangeListener.add(listener);
	}

	public interface OnStatusChangeListener {
		public void onStatusChange(int status);
	}

	protected interface OnCommandSendListener {
		public void beforeSend();

		public boolean doRsponse(byte[] datagram);

		public void onTimeout();

		public void onProgress(int progress);
	}

}
