/*
 * Wraps a bound DeviceService as a BLE client. The constructor binds the service and registers
 * broadcast receivers, and the nested receivers turn each broadcast into a DcBle event for the
 * DcBleListener. The usual flow is StartScan, then Connect; a connected-state broadcast triggers
 * service discovery, which picks the SPP service, sets the shared ISInitOk flag and enables
 * notifications. WriteCharacteristic then sends a request in 20-byte pieces and blocks until one
 * of three things happens: handleData assembles a complete LK-framed reply, a device error
 * arrives, or the timeout thread fires. Receive state is shared between the writing thread and the
 * notification receiver and coordinated through revLock and sendLock.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.zaldalia.p27.un.lib.model.UUIDUtils;
import com.zaldalia.p27.un.lib.util.DCCharUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务类
 */
@SuppressLint("NewApi")
public class BlueService extends Service {
	
	public DeviceServiceConnection mConnection;

	public DeviceDiscoveredReceiver mDeviceDiscoveredReceiver;
	public ScanStopReceiver mScanStopReceiver;
	public LocalServicesDiscoveredReceiver mServicesDiscoveredReceiver;
	public LocalConnectionStateReceiver mConnectionStateReceiver;
	public DeviceErrorRecevier mDeviceErrorRecevier;
	public RSSIReceiver mRSSIReceiver;
	public CharacteristicChangedReceiver mCharacteristicChangedReceiver;
	public CharacteristicReadReceiver mCharacteristicReadReceiver;
	public CharacteristicWriteReceiver mCharacteristicWriteReceiver;
	
	/** 已发现的设备 */
	public static Map<String, BluetoothDevice> bluetoothDeviceMap = new HashMap<String, BluetoothDevice>(); 
	
	/** 蓝牙通道是否初始化OK */
	public static boolean ISInitOk = false;
	
	/**
	 * True from the moment StartScan issues a scan until StopScan, disConnect or a stop-scan
	 * broadcast clears it. While it is true, StartScan neither clears the device map nor starts a
	 * second scan.
	 */
	public boolean mfScanning = false;
	public boolean mNotificationEnabled = false;
	
	/**
	 * Remote DeviceService interface; null until onServiceConnected and again after
	 * onServiceDisconnected, so callers should check IsServiceInitOk before scanning, connecting
	 * or writing.
	 */
	public IDeviceCommand mService;
	/**
	 * Device whose services were last discovered; only broadcasts from this address reach
	 * handleData or report a disconnect.
	 */
	public  BluetoothDevice mDevice;
	/**
	 * Static, so every instance registers receivers and binds through the context passed to the
	 * most recent constructor call.
	 */
	public static Context mContext;
	
	/**
	 * Receives every DcBle event and is called without a null check, so set it before the binding
	 * completes or any broadcast arrives.
	 */
	private DcBleListener listener;
	public BTCharacteristicProfile mCharacteristicProfile;
	public BTServiceProfile mServiceProfile;

	private final static String TAG = BlueService.class.getSimpleName();
	
	/**
	 * Last complete reply frame copied out by handleData; reset to null at the start of each
	 * WriteCharacteristic, so a timeout or error returns null.
	 */
	private byte[] revBytes = null;
	/**
	 * WriteCharacteristic waits on this for the reply; handleData, the timeout thread and the
	 * error receiver notify it.
	 */
	private Object revLock = new Object();
	/**
	 * True while WriteCharacteristic waits for a reply; it keeps timeRun looping and prevents a
	 * second timeout thread from starting.
	 */
	private boolean isWait = false;
	/**
	 * Taken before the pieces are written, so the timeout covers both writing and waiting for the
	 * reply.
	 */
	private long sendTime = 0;
	private long currentTimt = 0;
	/**
	 * Timeout in seconds for the current request, read by timeRun.
	 */
	private int outTime;
	private boolean isBindSer = false;
	/**
	 * Each written piece waits on this until CharacteristicWriteReceiver notifies it or the
	 * timeout passes, so pieces go out one write confirmation at a time.
	 */
	private Object sendLock = new Object(); 
	
	/**
	 * Built directly with a context rather than through the service lifecycle; binding and
	 * receiver registration start at once, and their results arrive asynchronously through the
	 * receivers.
	 */
	public BlueService(Context context) {
		BlueService.mContext = context;
		initializeDeviceService();
	}
	
	public void setDcBleListener(DcBleListener dcBleListener){
		this.listener = dcBleListener;
	}
	
	/**
	 * Receives the binding result, stores the remote interface and tells the listener the service
	 * is ready.
	 */
	private class DeviceServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DCCharUtils.showLogD(TAG, "onServiceConnected...");
			// From here mService is usable and IsServiceInitOk returns true.
			mService = IDeviceCommand.Stub.asInterface(service);

			DcBle dcBle = new DcBle();
			dcBle.setMsg("BleServiceOk");
			dcBle.setAction(8);
			listener.onComplete(dcBle);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
		
	}
	
	private class DeviceDiscoveredReceiver extends DeviceDiscoveredRecevier {

		@Override
		public void onDeviceDiscovered(BluetoothDevice device, int rssi) {
			DCCharUtils.showLogD(TAG, "onDeviceDiscovered...");
			DCCharUtils.showLogD(TAG, "device address()::" + device.getAddress());
			// Each address is reported once per scan, because StartScan clears the map.
			if(bluetoothDeviceMap.containsKey(device.getAddress())){
				return ;
			}
			bluetoothDeviceMap.put(device.getAddress(), device);
			
			DcBle dcBle = new DcBle();
			dcBle.setAction(0);
			DcBleDevice bleDevice = new DcBleDevice();
			bleDevice.setAddress(device.getAddress());
			bleDevice.setDeviceName(device.getName());
			bleDevice.setmRssi(rssi + "");
			dcBle.setBiz(bleDevice);
			dcBle.setMsg("AddOk...");
			
			listener.onComplete(dcBle);
		}
	}

	@SuppressWarnings("unused")
	private class ScanStopReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignored when StopScan or disConnect has already cleared the flag, so at most one
			// stop event is reported per scan.
			if (!mfScanning)
				return;

			mfScanning = false;

			DcBle dcBle = new DcBle();
			dcBle.setMsg("StopScan");
			dcBle.setAction(9);
			listener.onComplete(dcBle);
		}
	}

	@SuppressWarnings("unused")
	private class RSSIReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both extras default to 0 when missing.
			int signal = intent.getIntExtra(DeviceService.EXTRA_RSSI, 0);
			int mstatus = intent.getIntExtra(DeviceService.EXTRA_STATUS, 0);
			
			DcBle dcBle = new DcBle();
			dcBle.setAction(7);
			dcBle.setMsg("RssiOk");
			dcBle.setStatus(mstatus);
			dcBle.setBiz(signal);
			
			listener.onComplete(dcBle);
		}
	}

	/**
	 * Runs after a connection, once DeviceService has discovered the device's GATT services.
	 */
	private class LocalServicesDiscoveredReceiver extends ServicesDiscoveredReceiver {
		
		@Override
		public void onServicesDiscovered(String deviceAdress, List<BluetoothGattService> services) {
			// Prefers the device object found by the scan and falls back to the adapter when the
			// address was not scanned in this session.
			mDevice = bluetoothDeviceMap.get(deviceAdress);
			if (mDevice == null) {
				mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAdress);
			}
			BluetoothGattService spp = null;
			// Logs each service, characteristic and descriptor, and takes the service whose UUID
			// matches BleUuid.SPP_SERVICE, ignoring case, while ISInitOk is still false.
			for(BluetoothGattService serv : services) {
				int type = serv.getType();
				Log.e(TAG, "-->service type:" + UUIDUtils.getServiceType(type));
				Log.e(TAG, "-->includedServices size:" + serv.getIncludedServices().size());
				Log.e(TAG, "-->service uuid:" + serv.getUuid());

				List<BluetoothGattCharacteristic> chars = serv.getCharacteristics();
				for(BluetoothGattCharacteristic ch : chars) {
					Log.e(TAG, "---->char uuid:" + ch.getUuid());

					int permission = ch.getPermissions();
					Log.e(TAG, "---->char permission:" + UUIDUtils.getCharPermission(permission));

					int property = ch.getProperties();
					Log.e(TAG, "---->char property:" + UUIDUtils.getCharPropertie(property));

					byte[] data = ch.getValue();
					if (data != null && data.length > 0) {
						Log.e(TAG, "---->char value:" + new String(data));
					}

					List<BluetoothGattDescriptor> descriptors = ch.getDescriptors();
					for(BluetoothGattDescriptor des : descriptors) {
						Log.e(TAG, "-------->desc uuid:" + des.getUuid());
						int desPermission = des.getPermissions();
						Log.e(TAG, "-------->desc permission:" + UUIDUtils.getDescPermission(desPermission));

						byte[] desData = des.getValue();
						if (desData != null && desData.length > 0) {
							Log.e(TAG, "-------->desc value:" + new String(desData));
						}
					}
				}
				
				if(BleUuid.SPP_SERVICE.equalsIgnoreCase(serv.getUuid().toString()) && !ISInitOk) {
					ISInitOk = true;
					spp = serv;
				}
			}
			
			if(spp == null){
				DcBle dcBle = new DcBle();
				dcBle.setAction(10);
				dcBle.setMsg("蓝牙服务启动失败");
				dcBle.setStatus(105);
				listener.onComplete(dcBle);
				return;
			}
			
			DcBle dcBle = new DcBle();
			dcBle.setAction(6);
			dcBle.setMsg("InitOk");
			DcBleDevice bleDevice = new DcBleDevice();
			bleDevice.setAddress(mDevice.getAddress());
			bleDevice.setDeviceName(mDevice.getName());
			dcBle.setBiz(bleDevice);
			listener.onComplete(dcBle);
			
			// Scanning is no longer needed once a device is initialised.
			StopScan();
			
			try {
				// Enabling notifications on the read characteristic is what makes incoming data
				// arrive as characteristic-changed broadcasts and reach handleData.
				mService.setCharacteristicNotification(deviceAdress, spp.getUuid().toString(), BleUuid.SPP_READ_SERVICE, true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
		}
	}

	private class LocalConnectionStateReceiver extends ConnectionStateReceiver {
		
		@Override
		public void onConnectionState(String deviceAdress, int state) {
			// A new connection starts service discovery, which continues in
			// LocalServicesDiscoveredReceiver.
			if(state == BluetoothGatt.STATE_CONNECTED) {
				try {
					mService.discoverServices(deviceAdress);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}else if(state == BluetoothGatt.STATE_DISCONNECTED) {
				DCCharUtils.showLogD(TAG, "onConnectionState>>>deviceAdress::" + deviceAdress);
				if(mDevice == null)
					return;
				// Disconnects of other addresses are ignored. For the current device ISInitOk is
				// cleared, so the next discovery can take the SPP service again and Connect does
				// not try to disconnect it.
				if(deviceAdress.equals(mDevice.getAddress())){
					Log.i(TAG,"蓝牙丢失:"+deviceAdress);
					ISInitOk = false;
					DcBle dcBle = new DcBle();
					dcBle.setMsg("DisConnect");
					dcBle.setAction(5);
					dcBle.setBiz(deviceAdress);
					listener.onComplete(dcBle);
				}
			}
		}
	}

	private class LocalDeviceErrorRecevier extends DeviceErrorRecevier {
		
		@Override
		public void onDeviceError(int errorCode, String errorMsg, String deviceAdress) {
			Log.e(TAG, "------------LocalDeviceErrorRecevier-----------");
			DCCharUtils.showLogD(TAG, "errorCode::" +errorCode + ">>>errorMsg::" + errorMsg + ">>>deviceAddress::" + deviceAdress);
			// Wakes a WriteCharacteristic blocked on a reply so it returns at once, normally with
			// null.
			if(isWait){
				synchronized (revLock) {
					revLock.notifyAll();
				}
			}
			//通知设备错误信息
			DcBle dcBle = new DcBle();
			dcBle.setAction(10);
			dcBle.setMsg(errorMsg);
			dcBle.setStatus(errorCode);
			dcBle.setBiz(deviceAdress);
			listener.onComplete(dcBle);
		}
	}

	private class CharacteristicChangedReceiver extends CharacteristicReceiver {

		@Override
		public void onCharacteristic(String deviceAdress,
				BluetoothGattService service,
				BluetoothGattCharacteristic characteristic, byte[] value,
				int status) {
			DCCharUtils.showLogD(TAG, "------------CharacteristicChangedReceiver-----------");
			DCCharUtils.showLogD(TAG, "chValue::" + DCCharUtils.showResult16Str(value));
			//收数据
			if(mDevice == null){
				return ;
			}
			// Data from any other device is dropped.
			if(deviceAdress.equals(mDevice.getAddress())){
				handleData(value);
			}
		}

	}

	private class CharacteristicReadReceiver extends CharacteristicReceiver {

		@Override
		public void onCharacteristic(String deviceAdress,
				BluetoothGattService service,
				BluetoothGattCharacteristic characteristic, byte[] value,
				int status) {
			Log.e(TAG, "------------CharacteristicReadReceiver-----------");
			Log.e(TAG, "chValue::" + DCCharUtils.showResult16Str(value));
			
		}

	}

	private class CharacteristicWriteReceiver extends CharacteristicReceiver {

		@Override
		public void onCharacteristic(String deviceAdress,
				BluetoothGattService service,
				BluetoothGattCharacteristic characteristic, byte[] value,
				int status) {
			Log.e(TAG, "------------CharacteristicWriteReceiver-----------");
			Log.e(TAG, "chValue::" + DCCharUtils.showResult16Str(value));
			synchronized (sendLock) {
				// Releases the wait for the current 20-byte piece in WriteCharacteristic.
				sendLock.notify();
			}
		}

	}
	
	/**
	 * Each receiver gets a filter for a single action and is registered on the shared static
	 * context.
	 */
	protected void addReceiver(BroadcastReceiver receiver, String action) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		mContext.registerReceiver(receiver, filter);
	}

	public void initializeDeviceService() {
		DCCharUtils.showLogD(TAG, "initializeDeviceService...");
		//启动服务
		mConnection = new DeviceServiceConnection();
		Intent mServiceIntent = new Intent(mContext, DeviceService.class);
		// BIND_AUTO_CREATE starts DeviceService if needed; the returned flag only says whether
		// binding was accepted, and the interface arrives later in onServiceConnected.
		boolean flag = mContext.bindService(mServiceIntent, mConnection, BIND_AUTO_CREATE);
		isBindSer = true;
		DCCharUtils.showLogD(TAG, "bindService ret::" + flag);
        
		//注册广播
		mDeviceDiscoveredReceiver = new DeviceDiscoveredReceiver();
		addReceiver(mDeviceDiscoveredReceiver, DeviceService.ACTION_DEVICE_DISCOVERED);
		
		mScanStopReceiver = new ScanStopReceiver();
		addReceiver(mScanStopReceiver, DeviceService.ACTION_STOP_DEVICE_SCAN);
		
		mServicesDiscoveredReceiver = new LocalServicesDiscoveredReceiver();
		addReceiver(mServicesDiscoveredReceiver, DeviceService.ACTION_SERVICES_DISCOVERED);		
		
		mConnectionStateReceiver = new LocalConnectionStateReceiver();
		addReceiver(mConnectionStateReceiver, DeviceService.ACTION_CONNECTION_STATE);

		mRSSIReceiver = new RSSIReceiver();
		addReceiver(mRSSIReceiver, DeviceService.ACTION_READ_RSSI);

		mCharacteristicChangedReceiver = new CharacteristicChangedReceiver();
		addReceiver(mCharacteristicChangedReceiver, DeviceService.ACTION_CHARACTERISTIC_CHANGED);

		mCharacteristicReadReceiver = new CharacteristicReadReceiver();
		addReceiver(mCharacteristicReadReceiver, DeviceService.ACTION_CHARACTERISTIC_READ);

		mCharacteristicWriteReceiver = new CharacteristicWriteReceiver();
		addReceiver(mCharacteristicWriteReceiver, DeviceService.ACTION_CHARACTERISTIC_WRITE);
		
		mDeviceErrorRecevier = new LocalDeviceErrorRecevier();
		addReceiver(mDeviceErrorRecevier, DeviceService.ACTION_ERROR);
	}
	
	public void StartScan(List<String> serviceUUIDs, long timeout){
		try{
			if (!mfScanning){
				// Clearing the map lets devices seen in an earlier scan be reported again.
				bluetoothDeviceMap.clear();
				if(mService == null){
					DCCharUtils.showLogE(TAG, "mService is null...");
					DcBle dcBle = new DcBle();
					dcBle.setAction(10);
					dcBle.setMsg("绑定服务失败");
					dcBle.setStatus(124);
					listener.onComplete(dcBle);
				}else{
					mfScanning = true;
					String[] sservices = null;
					// A null or empty list leaves the array null, and it is passed on as null.
					if ((serviceUUIDs != null) && (!serviceUUIDs.isEmpty())) {
						int i = 0, j = serviceUUIDs.size();
						sservices = new String[j];
						for (String s : serviceUUIDs)
							sservices[(i++)] = s;
					}

					// The long timeout is narrowed to int here.
					mService.scanDevices(sservices, (int)timeout);
				}
			}
		}catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}
	
	//连接对应的设备
	public void Connect(String easyStr){
		try{
			int status = mService.getConnectionState(easyStr);
			// An already-connected current device is only re-reported as InitOk; no new connection
			// is made.
			if(status == BluetoothGatt.STATE_CONNECTED && easyStr.equals(mDevice.getAddress())){//已经是连接上的状态
				DcBle dcBle = new DcBle();
				dcBle.setAction(6);
				dcBle.setMsg("InitOk");
				DcBleDevice bleDevice = new DcBleDevice();
				bleDevice.setAddress(mDevice.getAddress());
				bleDevice.setDeviceName(mDevice.getName());
				dcBle.setBiz(bleDevice);
				listener.onComplete(dcBle);
				return ;
			}
			// A connection in progress is left alone; otherwise an initialised device is
			// disconnected first, so this object keeps one device connected at a time.
			if(status != BluetoothGatt.STATE_CONNECTING){//不是正在连接的状态
				DCCharUtils.showLogD(TAG, "mService.connectDevice...");
				if(ISInitOk){
					mService.disconnectDevice(mDevice.getAddress());
				}
				mService.connectDevice(easyStr, 30000L);
			}
		}catch(RemoteException ex){
			ex.printStackTrace();
		}
	}
	
	//对应的设备是否已经连接上
	public boolean IsConnected(String easyStr){
		// -1 matches no connection state, so a RemoteException gives false.
		int status = -1;
		try {
			status = mService.getConnectionState(easyStr);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if(status == BluetoothGatt.STATE_CONNECTED){//已经是连接上的状态
			return true;
		}
		return false;
	}
	
	//停止扫描
	public void StopScan(){
		try{
			// Clearing the flag before the remote call means a following stop-scan broadcast is
			// ignored.
			if(mfScanning){
				mfScanning = false;
				mService.stopDeviceScan();
			}
		}catch(RemoteException ex){
			ex.printStackTrace();
		}
	}
	
	//断开连接
	public void disConnect(String easyStr){
		try{
			//停止扫描
			if(mfScanning){
				mfScanning = false;
				mService.stopDeviceScan();
			}
			//断开连接
			if(ISInitOk){
				mService.disconnectDevice(easyStr);
			}
			
			if(mConnection != null){
				if(isBindSer){
					isBindSer = false;
				}
			}
		}catch(RemoteException ex){
			ex.printStackTrace();
		}
	}
	
	public static boolean ISInitOk(){
		return ISInitOk;
	}
	
	/**
	 * 发送数据，并等待指定超时时间后返回结果
	 */
	public byte[] WriteCharacteristic(byte[] data, int outTime){
		// Cleared first so that any wake-up without a complete frame returns null.
		revBytes = null;
		try{
			this.outTime = outTime;
			synchronized (revLock) {
				sendTime = System.currentTimeMillis();
				int len = data.length;
				// Example: 45 bytes give divider 2, then 3 because 45 % 20 is 5, so the pieces are
				// 20, 20 and the remaining 5 bytes.
				int divider = len / 20;
				if (len % 20 != 0){
					divider = divider + 1;
				}
				byte[] sendBytes = null;
				int index = 0;
				for(int i = 0; i < divider; i++){
					
					// The last piece takes whatever remains, since index has advanced 20 for each
					// earlier piece.
					if(i == divider - 1){
						int temp = len - index;
						sendBytes = new byte[temp];
						System.arraycopy(data, index, sendBytes, 0, temp);
					}else{
						sendBytes = new byte[20];
						System.arraycopy(data, index, sendBytes, 0, 20);
						index = index + 20;
					}
					synchronized (sendLock) {
						// Each piece goes to the SPP write characteristic of mDevice, which
						// service discovery must already have set. The thread then waits up to
						// outTime seconds for the write callback before sending the next piece.
						mService.writeCharacteristicByteArray(mDevice.getAddress(), BleUuid.SPP_SERVICE, BleUuid.SPP_WRITE_SERVICE, sendBytes);
						//等待写入回调（最长outTime秒）
						sendLock.wait(outTime * 1000L);
					}
				}
				// Receive state is reset after the writes, so the reply frame is collected from
				// index 0 of a fresh 3072-byte buffer.
				readcount = 0;
				dataLen = 0;
				writeIndex = 0;
				iBUF_TOTAL =3*1024;
				readBuffer = new byte[iBUF_TOTAL];
				// Only one timeout thread runs at a time.
				if(!isWait){//设置超时
					isWait = true;
					new Thread(timeRun).start();
				}
				//等待返回结果
				revLock.wait();
				// Reached after handleData completes a frame, the timeout thread fires or a device
				// error arrives.
				isWait = false;
			}
		}catch(RemoteException ex){
			ex.printStackTrace();
		}catch(InterruptedException ex){
			ex.printStackTrace();
		}
		return revBytes;
	}
	
	/**
	 * Polls once a second while isWait is true, and once more than outTime seconds have passed
	 * since sendTime it wakes the waiting writer and ends. With outTime 5 it fires between 5 and
	 * about 6 seconds after the request began.
	 */
	private Runnable timeRun = new Runnable() {
		
		@Override
		public void run() {
			while(isWait){
				currentTimt = System.currentTimeMillis();
				if(currentTimt - sendTime > outTime*1000){//超过outTime秒就超时了
					DCCharUtils.showLogE(TAG, "receive data outTime...");
					synchronized (revLock) {
						revLock.notifyAll();
					}
					break;
				}else{
					SystemClock.sleep(1000);
				}
			}
		}
	};
	
	/**
	 * 获取信号强度
	 */
	public void ReadRemoteRSSI(){
		try {
			// The result arrives later as a read-RSSI broadcast handled by RSSIReceiver.
			mService.readRemoteRSSI(mDevice.getAddress());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * readcount is the size of the latest chunk, writeIndex the number of bytes buffered, and
	 * dataLen the length from the current frame header, which stays 0 until a header has been
	 * read.
	 */
	private int readcount = 0;
	private int dataLen = 0;
    private int writeIndex = 0;
    /**
     * iBUF_TOTAL is static and initialised before any instance, so this first buffer is 3072
     * bytes; the size is shared by all instances and reset by WriteCharacteristic.
     */
    private byte[] readBuffer = new byte[iBUF_TOTAL];
    private static int iBUF_TOTAL = 3*1024;
    
    /**
     * Appends each notification to readBuffer, and once a frame is complete copies it to revBytes
     * and wakes the writer. A frame starts with 'L' and 'K', then a high and a low length byte,
     * and counts as complete when writeIndex reaches dataLen + 6.
     */
    public void handleData(byte[] value){
		DCCharUtils.showLogD(TAG, "handleData>>>value::" + DCCharUtils.showResult16Str(value));
		readcount = value.length;
		if(readcount <= 0)
			return ;
		writeIndex += readcount;
		// Example: with 3060 bytes buffered, a 20-byte chunk makes writeIndex 3080, which exceeds
		// 3072. The buffer grows to max(4096, 3080) = 4096 and the 3060 old bytes are copied over.
		if (writeIndex > iBUF_TOTAL) {
			//缓冲区扩充至少1024字节，并足以容纳本次数据
			byte[] temp = readBuffer;
			iBUF_TOTAL = Math.max(iBUF_TOTAL + 1024, writeIndex);
			readBuffer = new byte[iBUF_TOTAL];
			System.arraycopy(temp, 0, readBuffer, 0, Math.min(temp.length, writeIndex - readcount));
		}
		System.arraycopy(value, 0, readBuffer, writeIndex - readcount, readcount);
		// At least 5 bytes are needed before the header is examined.
		if(writeIndex < 5)
			return ;
		
		if(dataLen == 0){
			byte markL = readBuffer[0];
			byte markK = readBuffer[1];
			// Without the LK marker everything buffered is discarded, and the next chunk is
			// treated as a new frame start.
			if((DCCharUtils.byte2char(markL) != 'L' ) || (DCCharUtils.byte2char(markK) != 'K' )){
				dataLen = 0;
				writeIndex = 0;
			}else{
				byte lenHigh = readBuffer[2];
				byte lenLow = readBuffer[3];
				DCCharUtils.showLogD(TAG, "lenH::" + (int) DCCharUtils.byte2char(lenHigh) + ">>>lenL::" + (int) DCCharUtils.byte2char(lenLow));
				// Example: if byte2char gives 0 and 10 for the length bytes, dataLen is (0 << 8) +
				// 10 = 10, and the frame is complete at 16 buffered bytes.
				dataLen = (DCCharUtils.byte2char(lenHigh) << 8) + DCCharUtils.byte2char(lenLow);
				DCCharUtils.showLogD(TAG, "dataLen::" + dataLen);
			}
		}
		
		if(writeIndex < dataLen + 6){
			return ;
		}else{
			// Everything buffered is returned, header included, and the state is reset for the
			// next frame.
			revBytes = new byte[writeIndex];
			System.arraycopy(readBuffer, 0, revBytes, 0, writeIndex);
			dataLen = 0;
			writeIndex = 0;
			synchronized (revLock) {
				revLock.notifyAll();
			}
			return ;
		}
    } 

    /**
     * Lets in-process clients bound to this service reach the instance through getService.
     */
    private final IBinder mBinder = new LocalBinder();
    
	public class LocalBinder extends Binder {
		public BlueService getService() {
			return BlueService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	/**
	 * True once onServiceConnected has stored the remote interface, and until the service
	 * disconnects.
	 */
	public boolean IsServiceInitOk()
	{
		return mService != null;
	}
}
