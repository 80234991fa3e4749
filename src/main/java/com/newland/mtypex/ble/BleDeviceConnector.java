/*
 * Opens a BLE GATT link to the device named in the connection parameters and returns it as a
 * BleConnection once the service, the read and write characteristics and read notifications are
 * all in place. connect checks the parameters, then connectDevice calls connectGatt and blocks on
 * lock until the service-discovery callback wakes it or the connect timeout passes. That callback
 * either hands the service UUIDs to a set-UUID callback or runs setupCharacteristics, which sets
 * the flags that isConnected checks. The gatt field, the current BleGattCallback and the status
 * flags are shared by the calling thread, the GATT callbacks and a reconnect thread. After a
 * successful connect the callback is marked not enabled, so a later disconnect report can start a
 * background reconnect loop when auto reconnect is on.
 */
package com.newland.mtypex.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.NotSupportedConnTypeException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;
import com.newland.audio.Logger;
import com.newland.audio.LoggerFactory;
import com.newland.mtypex.ble.gatt.BleCheckUuidCallback;
import com.newland.mtypex.ble.gatt.BleGattCallback;
import com.newland.mtypex.ble.gatt.BleSetUuidCallback;
import com.newland.mtypex.ble.gatt.ServiceCallback;
import com.newland.mtypex.bluetooth.adapter.BleConnChangeCallback;
import com.newland.mtypex.conn.DeviceConnection;
import com.newland.mtypex.conn.DeviceConnector;
import com.newland.mtypex.task.TaskExecutor;

import java.util.List;

/**
 * Ble设备连接器
 */
public class BleDeviceConnector implements DeviceConnector {
    private static Logger log = LoggerFactory.getLogger(BleDeviceConnector.class);
	/**
	 * Used both as the settle delay after a successful connect and as the step of the reconnect
	 * loop's sleep and countdown.
	 */
	public static final long POLL_INTERVAL_MS = 500;
	/**
	 * connectDevice waits on this monitor; onServicesDiscovered calls notifyAll on it.
	 */
	private final Object lock = new Object();
	private BluetoothGatt gatt; // BLE的交互管理者
	/**
	 * Replaced by a new instance on every connect attempt, so the callbacks below always read the
	 * current attempt's state.
	 */
	private BleGattCallback gattManager; // GATT回调
	private Context context;
    private ServiceCallback connectionCallback = new ServiceCallback() {
		@Override
		public void onDisconnected(boolean connected) {
			// Only a true argument has any effect. An enabled callback reports enable(); otherwise
			// the listener is told cancel() and a reconnect is scheduled.
			if (connected) {
				if (gattManager.isEnabled()) {
					if(connChangeCallback != null) {
						connChangeCallback.enable();
					}
				} else {
					if(connChangeCallback != null) {
						connChangeCallback.cancel();
					}
					scheduleReconnect();
				}

			}
		}
        
        @Override
        public void onServicesDiscovered(boolean success, boolean discovered, BluetoothGatt paramGatt) {
            // On failure it returns before notifyAll, so connectDevice keeps waiting until the
            // connect timeout.
            if(!success) {
                return;
            }
            serviceDiscovered = discovered;
            if (gattManager.isConnected() && serviceDiscovered) {
                // 保存gatt
                gatt = paramGatt;
                
                // On the set-UUID path setupCharacteristics is not called here, so
                // characteristicFound and notificationEnabled are not set by this step.
                BleSetUuidCallback setUuidCallback = connParams.getBleSetUuidCallback();
                // 预配置Uuid回调，若没有配置，则开始检查读写通道
                if(connParams.isSetUuidWhenConnect() && setUuidCallback != null) {
                    String[] uuids = connParams.getBluetoothGattServiceUuids(paramGatt);
                    setUuidCallback.openChannel(connParams, uuids);
                } else {
                    uuidCheckCallback.setupCharacteristics();
                }
    		}
            
            // 解锁，以便connect方法返回
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    };
    /** 连接状态变化回调 */
    private BleConnChangeCallback connChangeCallback;
    
    /** 连接参数 */
    private BleConnParams connParams;

	private BleConnection bleConnection; // BLE的链路
	
	private TaskExecutor taskExecutor;

    public BleDeviceConnector(TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

	@Override
	public DeviceConnection connect(Context context, DeviceConnParams params) {
		// A null context is not checked here; it is stored and later used to look up the Bluetooth
		// adapter and to call connectGatt.
		if (params == null) {
			throw new java.lang.IllegalArgumentException("DeviceConnParams can not be null");
		}
		this.context = context;
		switch (params.getConnectType()) {
		// BLE_V100 is the only type accepted, matching getSupportedConnTypes; any other type
		// throws NotSupportedConnTypeException.
		case BLE_V100:
			this.connParams = (BleConnParams) params;
			return this.startConnect();
		default:
			throw new NotSupportedConnTypeException(params.getConnectType(), "not support:"
					+ params.getConnectType());
		}
	}

	@Override
	public DeviceConnType[] getSupportedConnTypes() {
		return new DeviceConnType[] { DeviceConnType.BLE_V100 };
	}
	
	public boolean isConnected() {
		// True only when all four stages succeeded: link up, service discovered, both
		// characteristics found and notifications enabled.
		return gattManager.isConnected() && serviceDiscovered && characteristicFound && notificationEnabled;
	}
	
	
	/**
	 * 开始连接
	 */
	private DeviceConnection startConnect() {
		// Registers the characteristic checker with the parameters before connecting.
		connParams.setBleCheckUuidCallback(uuidCheckCallback);
		connChangeCallback = connParams.getBleConnChangeCallback();
		// 连接
		return connectDevice(false);
	}

	/**
	 * 连接设备
	 */
	private BleConnection connectDevice(final boolean reconnect) {
        log.debug("ble connect");
        // On a fresh connect the previous callback is marked enabled. onDisconnected then takes
        // the enable() branch, and scheduleReconnect declines to start.
        if(!reconnect) {
            if(gattManager != null) {
                gattManager.setEnabled(true);
            }
        }
		BluetoothAdapter mBluetoothAdapter = ((BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// Throws DeviceOutofLineException; the reconnect loop catches it and retries after the
		// interval.
		if (!mBluetoothAdapter.isEnabled()) {
			throw new DeviceOutofLineException("bluetooth is not enabled!");
		}
		BluetoothDevice device = connParams.getDevice();
		
		// 创建BluetoothGattCallback
		gattManager = new BleGattCallback(connectionCallback);
		gatt = null;
		serviceDiscovered = false;
		gattManager.setConnected(false);
		// 因为连接过程是异步的，所以需要加锁，等待其他线程通知
		synchronized (lock) {
            // 调用connectGatt进行连接
			gatt = device.connectGatt(context, false, gattManager);
			try {
				// 等待其他线程通知（连接完成或超时结束）
                lock.wait(connParams.getConnectTimeout());
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and is only printed; the flags are still
				// checked below, as on a timeout.
				e.printStackTrace();
			}
		}
        if (isConnected()) {
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Clearing enabled hands disconnect handling to onDisconnected's cancel-and-reconnect
            // branch.
            gattManager.setEnabled(false);
            bleConnection = new BleConnection(taskExecutor, gattManager, gatt, connParams);
            return bleConnection;
        } else {
            String msg = null;
            // The message names the first stage that failed. For example, a link that is up with
            // the service found but no write characteristic gives "ble found characteristic fail".
            if (!gattManager.isConnected()) {
                msg = "ble connect fail";
            } else if (!serviceDiscovered) {
                msg = "ble discover service fail";
            } else if (!characteristicFound) {
                msg = "ble found characteristic fail";
            } else if (!notificationEnabled) {
                msg = "ble enable notification fail";
            } else {
                msg = "ble occur unknown exception";
            }
            // Closes the half-open GATT link before throwing so it is not left open.
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
            gattManager.setConnected(false);
            System.out.println(msg);
            throw new DeviceOutofLineException(msg);
        }
	}

	
	private BleCheckUuidCallback uuidCheckCallback = new BleCheckUuidCallback() {
		@Override
		public void notifyCharacteristicUuids() {
			// Re-reads the characteristic UUIDs from the current gatt and passes them to the
			// set-UUID callback's reconnect.
			BleSetUuidCallback uuidCallback = connParams.getBleSetUuidCallback();
			if(uuidCallback != null) {
				String[] uuids = connParams.getBluetoothGattCharacteristicUuids(gatt);
				uuidCallback.reconnect(connParams, uuids);
			}
		}

		@Override
		public boolean setupCharacteristics() {
            // Reset first, so a missing service leaves the flag false for isConnected.
            characteristicFound = false;
            
            BleSetUuidCallback uuidCallback = connParams.getBleSetUuidCallback();
			BluetoothGattService service = gatt.getService(connParams.getServiceUuid());
			if (service == null) {
			    if(uuidCallback != null) {
			        // The status code gives the step being reported: 1 for the service lookup, 2
			        // for the read characteristic, 3 for the write characteristic.
			        uuidCallback.notifyStatus(false, (byte) 1);
			    }
				return false;
			} else {
                if(uuidCallback != null) {
                    uuidCallback.notifyStatus(true, (byte) 1);
                }
			}
			boolean isReadFound = false;
			boolean isWriteFound = false;
			BluetoothGattCharacteristic readCharacteristic = connParams
					.getBluetoothGattCharacteristic(gatt, true);
			BluetoothGattCharacteristic writeCharacteristic = connParams
					.getBluetoothGattCharacteristic(gatt, false);
			if (readCharacteristic != null) {
                isReadFound = true;
            }
            if(uuidCallback != null) {
                uuidCallback.notifyStatus(isReadFound, (byte) 2);
            }
            if (writeCharacteristic != null) {
                isWriteFound = true;
            }
            if(uuidCallback != null) {
                uuidCallback.notifyStatus(isWriteFound, (byte) 3);
            }

			if(isReadFound) {
                // Notifications count as enabled only if the local registration and every
                // descriptor write return true. For example, with two descriptors whose writes
                // return true and then false, the result is false and connect fails with "ble
                // enable notification fail".
                notificationEnabled = gatt.setCharacteristicNotification(readCharacteristic, true);
                List<BluetoothGattDescriptor> list = readCharacteristic
                        .getDescriptors();
                if (null != list && list.size() > 0) {
                    // 向读通道的每个Descriptor写入通知使能值
                    for (BluetoothGattDescriptor desc : list) {
                        desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        boolean result = gatt.writeDescriptor(desc);
                        // 每次写desc的结果都计入通知状态
                        notificationEnabled = notificationEnabled && result;
                    }
                }
            }
            characteristicFound = isReadFound && isWriteFound;
			return characteristicFound && notificationEnabled;
		}
	};
	
	/**
	 * 线程准备连接
	 */
	private void scheduleReconnect() {
		if(connParams == null) {
			return;
		}
		// Starts only one loop. It is skipped while the link is up, while the callback is enabled,
		// or while another loop is running.
		if (connParams.isAutoReconnect() && !gattManager.isConnected() 
				&& !gattManager.isEnabled() && !reconnecting) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					reconnecting = true;
					// A countdown of zero makes the first attempt immediate. With an interval of
					// 3000 ms, later attempts come about 3500 ms apart: six 500 ms steps down to
					// zero, plus the sleep after the attempt.
					long countDown = 0;
					// Each attempt replaces gattManager, so this condition reads the newest
					// callback.
					while (!gattManager.isConnected() && !gattManager.isEnabled()) {
						if (countDown <= 0) {
                            countDown = connParams.getReconnectInterval();
							try {
                                connectDevice(true);
								break;
							} catch (java.lang.IllegalArgumentException e) {
								e.printStackTrace();
								break;
							}catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							countDown -= POLL_INTERVAL_MS;
						}
						try {
							Thread.sleep(POLL_INTERVAL_MS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					reconnecting = false;
				}
			}).start();
		}
	}
	
	/**
	 * Set by onServicesDiscovered and reset before each attempt.
	 */
	private boolean serviceDiscovered;
	private boolean characteristicFound;
	private boolean notificationEnabled;
	/**
	 * Set and cleared by the reconnect thread itself.
	 */
	private boolean reconnecting;
}
