/*
 * Declares the callbacks an implementer receives: integer status codes, Bluetooth name and
 * remote-device updates, sent and received data strings, timing values and plug state.
 */
package zenmeza.qpos.Controller;

import zenmeza.qpos.PosBlueTooth.DeviceBean;

/** 
 * 状态及数据回调 
 */
public interface StatusListener {

	 //附加状态
	 public void onStatus(int message);
	 public void LocalBTNameChanged(String name);
     public void RemoteBTDevice(DeviceBean remoteInfo);
	 public void onReceiveData(String msg);
	 public void onSendData(String msg);
	 public void onConnTimeConsuming(long time);
	 public void onCommTimeConsuming(long time);
	 public void onPlug(boolean isPlug);
}
