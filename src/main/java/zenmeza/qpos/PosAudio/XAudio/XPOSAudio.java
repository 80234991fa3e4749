/*
 * Drives an audio-jack card reader through the POSAudio contract. Each write opens the device,
 * sets a volume taken from the phone preferences, sends one command and keeps the reply, and read
 * later takes that reply once. setListener supplies the context that the plug check and the volume
 * step need. The static sendLock guards the isGive/isRun flags shared by overlapping writes, and
 * the static dataAcceptLock guards the reply buffer shared by write and read.
 */
package zenmeza.qpos.PosAudio.XAudio;

import android.content.Context;

import com.audioComm.audioDevice.AudioDevice;
import com.audioComm.audioDevice.AudioVolumeModifier;
import com.audioComm.audioDevice.ReadResult;
import com.audioComm.config.PhonePrefer;
import com.audioComm.config.PhonePreferManager;

import zenmeza.qpos.Controller.Event;
import zenmeza.qpos.Controller.StatusCode;
import zenmeza.qpos.Controller.DataUtil;
import zenmeza.qpos.PosAudio.POSAudio;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

public final class XPOSAudio extends POSAudio {

	private AudioDevice XAudio;
	/**
	 * isGive holds whether the latest write is blocking, and isRun marks a non-blocking write in
	 * progress. Both are read and written under sendLock.
	 */
	private volatile boolean isGive = true;
	private volatile boolean isRun = false;
	private AudioVolumeModifier mAudioVolumeModifier;
	/**
	 * Holds the last reply until read takes it or a write replaces or clears it. It is guarded by
	 * dataAcceptLock.
	 */
	private byte[] mbytes;
	private static final byte[] sendLock = new byte[0];
	private static final byte[] dataAcceptLock = new byte[0];
	private Context mContext;
	private Thread mCThread;
	private PhonePrefer mPhonePrefer;

	public XPOSAudio() {
		XAudio = AudioDevice.getInstance();
		XAudio.setSdcardPath();
		mPhonePrefer = PhonePreferManager.getPhonePrefer(3);

	}

	@Override
	public boolean setListener(Context context, Event event) {
		super.setListener(context, event);
		if (context == null)
			return false;
		mContext = context;
		// The volume modifier is created only here, so Start without a prior setListener skips the
		// volume step and returns 7580 instead of STATE_CONNECTED.
		mAudioVolumeModifier = new AudioVolumeModifier(mContext);
		return true;
	}

	@Override
	public void CancelListener() {
		mAudioVolumeModifier = null;
		mContext = null;
		super.CancelListener();
	}

	@Override
	protected int Start() {
		L.e("open");
		// Fails with STATE_DISCONNECT only when a context is set and nothing is plugged in; without a context
		// the plug state is not checked.
		if (mContext != null && !isPlugin) {
			L.e("open fail");
			return StatusCode.STATE_DISCONNECT;
		}
		int code = XAudio.open();

		if (code != 0) {
			L.e("open fail");
			return StatusCode.STATE_DISCONNECT;
		}
		L.e("open success");
		if (mAudioVolumeModifier != null) {
			int code2 = mAudioVolumeModifier.setRandomVolume(mPhonePrefer
					.getMinVoiceVolume());
			// STATE_CONNECTED is the only value write treats as a successful start.
			if (code2 == 0)
				return StatusCode.STATE_CONNECTED;
			return code2 + StatusCode.Hbyte;
		}
		return 7580;
	}

	@Override
	public void Stop() {
		Close();
	}

	@Override
	public void Close() {
		cancelSwipeCard();
		L.e("close");
		XAudio.close();
		L.e("close success");
	}

	@Override
	public void Destroy() {
		super.Destroy();
		if (mAudioVolumeModifier != null)
			mAudioVolumeModifier.recoverToPreviousVolume();
		mPhonePrefer = null;
		XAudio = null;
	}

	@Override
	public void setDebugMode(int inLogcat) {
		XAudio.setLogcat(true, true);
	}

	@Override
	public int write(byte[] cmds, int channeltype, int waitSec,
			boolean blocking) {

		synchronized (sendLock) {
			// A blocking write first closes any open session, which also cancels the swipe thread,
			// before reopening. A non-blocking write only marks itself running.
			isGive = blocking;
			if (isGive) {
				Close();
			} else {
				isRun = true;
			}
			int sv = Start();
			// The timeout is passed in milliseconds, so a waitSec of 5 becomes 5000.
			if (sv == StatusCode.STATE_CONNECTED)
				XAudio.setAsyncTimeout(waitSec * 1000);
			else
				return sv;
		}
		L.e("开始发送数据");
		// The interaction runs outside sendLock, so a blocking write can start while a
		// non-blocking one is still waiting here.
		ReadResult result = XAudio.interacte(1, cmds);

		L.e("通讯完毕,返回标记：" + result.flag + "获取数据："
				+ DataUtil.byteArray2Hex(result.data));

		synchronized (sendLock) {
			// Both flags are set only when a blocking write began during a running non-blocking
			// one. Whichever of them finishes first resets both flags, clears the buffer and
			// returns 0 without passing on its own result.
			if (isGive) {
				if (isRun) {
					isGive = !isGive;
					isRun = !isRun;
					synchronized (dataAcceptLock) {
						mbytes = null;
					}
					return 0;
				}
			}
			if (!blocking)
				isRun = false;
		}

		// Device error flags are offset by Hbyte, the same base Start uses for volume errors.
		if (result.flag != 0) {
			return result.flag + StatusCode.Hbyte;
		}

		// A zero flag with null or empty data is reported as SEND_FAIL.
		if (result.data != null && result.data.length > 0) {
			synchronized (dataAcceptLock) {
				mbytes = result.data;
			}
			String hex = DataUtil.byteArray2Hex(result.data);
			Lw.WriteLog(mContext, "READ：" + hex);
			L.e("READ:" + hex);

			return 0;
		}

		return StatusCode.SEND_FAIL;

	}

	@Override
	public byte[] read() {
		// Each reply is handed out once and then cleared, and null is returned when none is
		// waiting.
		synchronized (dataAcceptLock) {
			byte[] bb = mbytes;
			mbytes = null;
			return bb;
		}

	}

	private class getCardInfo implements Runnable {

		@Override
		public void run() {
		}
	}

	@Override
	public void startSwipeCard() {
		// At most one swipe thread exists, and repeat calls while it is set do nothing.
		if (mCThread == null) {
			mCThread = new Thread(new getCardInfo());
			mCThread.start();
		}
	}

	@Override
	public void cancelSwipeCard() {
		if (mCThread != null) {
			mCThread.interrupt();
			mCThread = null;

		}
	}

}
