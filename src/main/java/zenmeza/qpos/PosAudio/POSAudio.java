/*
 * Adds headset-jack tracking to the POS base. A broadcast receiver registered by setListener
 * watches for noisy audio output and headset plug changes, keeps isPlugin current and reports each
 * change through setEvent with code 0x0C04. An unplug also calls Stop and clears isRunning.
 * CancelListener unregisters the receiver before cancelling the base listener.
 */
package zenmeza.qpos.PosAudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import zenmeza.qpos.Controller.Event;
import zenmeza.qpos.Controller.POS;
import zenmeza.qpos.Record.L;

public class POSAudio extends POS {
	private Context mContext;
	protected volatile boolean isPlugin = false;
	private final BroadcastReceiver mHeadsetListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Noisy output is handled like an unplug, and only when a plug was recorded, so
			// repeated broadcasts raise a single event.
			if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
				if (isPlugin) {
					Stop();
					isRunning = false;
					isPlugin = false;
					setEvent(0x0c04, isPlugin);
				}

			} else if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
				// State 0 means unplugged and 1 plugged; each branch acts only when isPlugin
				// actually changes, and an intent without the extra is ignored.
				if (intent.hasExtra("state")) {
					if (intent.getIntExtra("state", 0) == 0) {
						if (isPlugin) {
							Stop();
							isRunning = false;
							isPlugin = false;
							setEvent(0x0C04, isPlugin);
						}
					} else if (intent.getIntExtra("state", 0) == 1) {
						if (!isPlugin) {
							isPlugin = true;
							setEvent(0x0C04, isPlugin);
						}
					}
				}

			}
		}
		
	};
	
	@Override
	public boolean setListener(Context context, Event event) {
		boolean ret = false;
		super.setListener(context, event);
		if(context == null) return ret;
		// A receiver left on an earlier context is removed first, so a repeat call does not leave
		// the old registration active.
		if(mContext != null) {
			try {
				mContext.unregisterReceiver(mHeadsetListener);
			} catch (Exception e) {
				L.e("音频注销广播崩溃");
			}
		}
		mContext = context;
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.media.AUDIO_BECOMING_NOISY");
			filter.addAction("android.intent.action.HEADSET_PLUG");
			filter.setPriority(1000);
			mContext.registerReceiver(mHeadsetListener, filter);
			ret = true;
		} catch (Exception e) {
			L.e("音频注册广播异常！");
		}
		return ret;
	}

	@Override
	public void CancelListener() {
		if(mContext != null) {
			try {
				mContext.unregisterReceiver(mHeadsetListener);
			} catch (Exception e) {
				L.e("音频注销广播异常！");

			}
		}
		mContext = null;
		super.CancelListener();
	}
}
