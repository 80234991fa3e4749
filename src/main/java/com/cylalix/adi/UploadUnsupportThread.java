/*
 * Uploads this phone's details for a failed audio connection away from the caller's thread, using
 * comm type "1" and the fixed upload URL, and logs the reply.
 */
package com.cylalix.adi;

import android.util.Log;

final class UploadUnsupportThread extends Thread
{

	private String deviceType;

	public UploadUnsupportThread(String deviceType)
	{
		this.deviceType = deviceType;
	}

	@Override
	public void run()
	{
		String result = AudioConnector.uploadUnsupportPhone("1", deviceType, "http://203.0.113.10:5001/DeviceConfigsServer/uploadUnsupportPhone");
		Log.d(AudioConnector.logTag, "上传音频连接失败的手机信息到服务器：" + result);
	}

}
