/*
 * Callback contract for a card-swipe controller across a whole session: device list refreshes and
 * scanning, connection success, failure and disconnection, timeouts, waiting for a swipe or an
 * inserted IC card, cancel-key presses, and results returned as device and card info maps, a PIN
 * block string, an amount string or an integer error code.
 */
package com.zaldalia.p27.un.lib.inter;

import com.zaldalia.p27.un.lib.bluetooth4.DcBleDevice;

import java.util.List;
import java.util.Map;

public interface DCSwiperControllerListener {
	/**
	 * 传回: 当前扫描到设备列表
	 */
    public void onDeviceListRefresh(List<DcBleDevice> devicelist);
    //正在扫描
    public void onDeviceScanning();
    //等待设备
    public void onWaitingForDevice();
    //超时
 	public void onTimeout();
    //设备连接成功
 	public void onDeviceConnected();
 	//设备连接失败
 	public void onDeviceConnectedFailed();
 	//设备断开连接
 	public void onDeviceDisconnected();
 	//停止扫描
 	public void onDeviceScanStopped();
 	//等待刷卡
 	public void onWaitingForCardSwipe();
 	//检测到卡
 	public void onDetectedCard();
 	//需要插入IC卡
 	public void onNeedInsertICCard();
    //取消按键
    public void onPressCancleKey();
    //返回设备信息
 	public void onReturnDeviceInfo(Map<String, String> deviceInfoMap);
 	//返回卡信息
 	public void onReturnCardInfo(Map<String, String> deviceInfoMap);
 	//返回pin密文
 	public void onReturnPinBlock(String pinBlock);
 	//返回金额
 	public void onReturnMoney(String money);
 	//错误信息
    public void onError(int errorState);
}
