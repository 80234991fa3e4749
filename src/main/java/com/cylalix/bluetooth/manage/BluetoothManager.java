/*
 * Drives a Bluetooth card-reader session through the CancellableTask interface. execute enables
 * the adapter, loads device configurations, writes the caller's arguments into BluetoothUtil's
 * static settings, rebuilds the shared BluetoothState receiver, and may start discovery. After
 * that, isAvailable connects to a BluetoothDevice, transfer relays commands through
 * BluetoothConnector and keeps per-device success counts in SharedPreferences, isOpen disconnects,
 * and cancel aborts the exchange. execute must run first, because it sets mContext,
 * bluetoothAdapter, callback and connection, which the other methods use without checks.
 * Connection state is shared through static fields of BluetoothUtil and BluetoothState, which
 * BtCallback also updates.
 */
package com.cylalix.bluetooth.manage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.cylalix.bluetooth.BluetoothConnector;
import com.cylalix.ccid.HexUtil;
import com.cylalix.codec.AppLog;
import com.cylalix.bluetooth.manage.util.BluetoothState;
import com.cylalix.bluetooth.manage.util.BluetoothUtil;
import com.cylalix.bluetooth.manage.util.BtConfigParser;
import com.cylalix.bluetooth.manage.util.DeviceConfig;
import com.cylalix.bluetooth.manage.handler.BaseDeviceHandler;
import com.cylalix.task.CancellableTask;

import java.util.List;

public class BluetoothManager<T, V, D> implements CancellableTask<Boolean, Context, Object> {

    private BluetoothAdapter bluetoothAdapter = null;
    private Context mContext = null;
    private List<DeviceConfig> deviceConfigs = null;
    /**
     * Static, so a later execute on any instance can unregister the receiver that an earlier one
     * registered.
     */
    private static BluetoothState connection;
    private BtCallback callback = null;
    
    /**
     * 约定在数据目录保存蓝牙配置文件的子目录名
     */
    private final String configDirName = "BT_SDK_CONFIGS";
    
    /**
     * Prefix of the SharedPreferences file name. The current device address and connection mode
     * are appended to it, so counts are kept separately for each device and mode.
     */
    private final String statisticsPrefix = "TRANSCOMMAND_STATISTICS";
    /**
     * Zero means the counts have not been loaded yet, and transfer reloads them from preferences
     * while it stays zero.
     */
    private int commandCount = 0;
    private int successCount = 0;

    /**
     * Reads objects[1] as the connection config, [2] as the device type, [3] as the scan duration,
     * [4] as the retry count and [5] as a Boolean scan flag; [0] is not read. It returns false
     * only when the adapter cannot be enabled, and otherwise returns true or the result of
     * startDiscovery.
     */
    @Override
    public Boolean execute(Context context, Object... objects) {

        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The connection mode is reset to 0 just below, and applyConfig treats 0 as "never set",
        // so a mode left by an earlier execute is not merged with the new arguments.
        this.mContext = context;

        //首先恢复默认连接方式
        BluetoothUtil.setConnectionMode(0);

        //判断蓝牙是否正在开启，目前的逻辑是，不开启成功，不给开启扫描
        if (!ensureBluetoothEnabled()) {
            return false;
        }

        // 加载配置列表
        deviceConfigs = BtConfigParser.loadConfigs(mContext);
        // loadConfigs may return null; applyConfig checks for that before searching the list.
        if (deviceConfigs != null) {
            Log.d("BlueToothManage", "匹配本机的总共有" + deviceConfigs.size() + "个配置");
            for (int i = 0; i < deviceConfigs.size(); i++) {
                Log.d("BlueToothManage", "配置" + i + ":" + deviceConfigs.get(i));
            }
        }

        // The result is ignored: applyConfig catches parse errors itself, so bad arguments leave
        // the earlier settings in place.
        applyConfig(objects);
        Log.d("BlueToothManage", "当前配置连接方式:" + BluetoothUtil.getConnectionMode());

        //初始化时需要扫描则开始扫描
        if (BluetoothUtil.isScanEnabled()) {
            return startDiscovery();
        }

        return true;
    }


    /**
     * 开启蓝牙，最多等待8秒
     */
    private boolean ensureBluetoothEnabled() {
        // When the adapter is off, this requests enable() and then busy-polls isEnabled on the
        // calling thread for up to 8000 ms. It returns true at once if the adapter is already on.
        if (!bluetoothAdapter.isEnabled()) {
            Log.d("BlueToothManage", "蓝牙未开启");
            bluetoothAdapter.enable();
            boolean enabled = true;
            long t0 = SystemClock.elapsedRealtime();
            while (true) {
                long t1 = SystemClock.elapsedRealtime();
                // elapsedRealtime is monotonic, so changes to the wall clock do not stretch or
                // shorten the timeout.
                if (t1 - t0 > 8000) {
                    enabled = false;
                    break;
                } else if (bluetoothAdapter.isEnabled()) {
                    break;
                }
            }
            if (! enabled) {
                Log.d("BlueToothManage", "蓝牙开启失败");
            }
            return enabled;
        }
        return true;
    }


    /**
     * Order matters: the device-type lookup runs first and may set a mode, and the objects[1]
     * merge below then uses that mode as the current one.
     */
    private boolean applyConfig(Object[] objects) {
        try {
            if (objects != null && objects.length > 2 && objects[2] != null) {
                BluetoothUtil.setDeviceType(objects[2].toString());
                // 直接从配置文件列表中查找
                if (deviceConfigs != null && deviceConfigs.size() > 0) {
                    setConnectionModeByType(objects[2].toString());
                }
            }
            
            // 低4位为连接方式，高位为channel，传入为0的部分沿用当前配置
            if(objects != null && objects.length > 1 && objects[1] != null){
            	int currentConfig = BluetoothUtil.getConnectionMode();
            	//0表示未设置过
            	if( currentConfig == 0) {
            	    // With no earlier mode, the value is taken whole, in base 10, while modes from
            	    // the config file are parsed in base 16.
            	    BluetoothUtil.setConnectionMode(Integer.parseInt(objects[1].toString()));
            	} else {
            	    int currentConn = currentConfig&0xF;
            	    int currentChannel = currentConfig>>4;
            	    Log.d("BlueToothManage", "当前currentConfig:"+currentConfig);
            	    Log.d("BlueToothManage", "当前currentConn:"+currentConn+" currentChannel"+currentChannel);
            	    
            	    // Example: current mode 0x23 (conn 3, channel 2) with 0x50 passed gives conn
            	    // 0, replaced by 3, and channel 5, so the result is (5<<4)+3 = 0x53.
            	    int config = Integer.parseInt(objects[1].toString());
            	    int conn = config&0xF;
            	    int channel = config>>4;
            	    Log.d("BlueToothManage", "传入conn:"+conn+" channel"+channel);
            	    if (conn == 0) {
            	        conn = currentConn;
            	    }
            	    if (channel == 0) {
            	        channel = currentChannel;
            	    }
            	    config = (channel<<4)+conn;
            	    BluetoothUtil.setConnectionMode(config);
            	    Log.d("BlueToothManage", "最终连接方式:"+config);
            	}
            }
            
            // 可设置扫描时长
            if (objects != null && objects.length > 3 && objects[3] != null) {
                BluetoothUtil.setScanDuration(Integer.parseInt(objects[3].toString()));
            }

            // 可设置连接重试次数
            if (objects != null && objects.length > 4 && objects[4] != null) {
                BluetoothUtil.setRetryCount(Integer.parseInt(objects[4].toString()));
            }

            // 可设置初始化时是否扫描蓝牙设备
            if (objects != null && objects.length > 5 && objects[5] != null) {
                if (objects[5] instanceof Boolean) {
                    BluetoothUtil.setScanEnabled((Boolean) objects[5] ? 1 : 0);
                } else {
                    Log.w("BlueToothManage", "设置初始化扫描参数不正确，应该传入boolean类型数据");
                }
            }

        } catch (Exception e) {
            // A parse failure at any index skips every later index, but the reset below still
            // runs.
            e.printStackTrace();
        }

        // A new callback and BluetoothState are built on every call, and the old static receiver
        // is unregistered first so only one stays registered. The steps after that drop any old
        // connection, scan and found-device list.
        callback = new BtCallback();
        if (connection != null) {
            connection.unregisterReceiver();
        }
        connection = new BluetoothState(this, mContext, callback);
        BluetoothConnector.disconnectDevice();
        BluetoothUtil.cancelDiscovery();
        BluetoothState.deviceList.clear();

        return true;
    }

    /**
     * The first entry in list order wins, so a "*" entry placed before an exact match takes
     * precedence. connType is hexadecimal: "21" gives mode 33. With no match, the mode is left
     * unchanged.
     */
    private void setConnectionModeByType(String deviceType) {
        try {
            for (int i = 0; i < deviceConfigs.size(); i++) {
                if (deviceType != null && deviceType.equals(deviceConfigs.get(i).getDeviceType())) {
                    BluetoothUtil.setConnectionMode(Integer.parseInt(deviceConfigs.get(i).getConnType(), 16));
                    Log.d("BlueToothManage", "设置PN号:" + deviceType + "连接方式为" + BluetoothUtil.getConnectionMode());
                    return;
                } else if (deviceConfigs.get(i).getDeviceType().equals("*")) {
                    BluetoothUtil.setConnectionMode(Integer.parseInt(deviceConfigs.get(i).getConnType(), 16));
                    Log.d("BlueToothManage", "设置通用连接方式为" + BluetoothUtil.getConnectionMode());
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resetting commandCount makes the next transfer reload the statistics stored under the new
     * device's key.
     */
    @Override
    public boolean isAvailable(Object target) {
        boolean ret = connectDevice(target);
        if(ret) {
            commandCount = 0;
        }
        return ret;
    }

    /**
     * Despite its name, this disconnects a live connection and waits up to 30 s for
     * BluetoothState.connectSucceeded to turn false. It returns true when nothing was connected.
     * On a timeout, connected stays true and the result is false.
     */
    @Override
    public boolean isOpen() {
        boolean result = true;
        if (BluetoothUtil.connected) {
           try {
                connection.disconnect();
                long t0 = SystemClock.elapsedRealtime();
                while (true) {
                    long t1 = SystemClock.elapsedRealtime();
                    if (t1 - t0 > 30000) {
                        result = false;
                        break;
                    } else if (!BluetoothState.connectSucceeded) {
                        break;
                    }
                }
                //更新连接状态
                BluetoothUtil.connected = !result;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                connection.dismissProgress();
            }
        }
        return result;
    }

    /**
     * Returns the transceive length unchanged. Only the first 200 commands are counted (a length
     * above 0 counts as a success), and the counts are saved on every fifth command, so at most 40
     * writes are made.
     */
    @Override
    public int transfer(byte[] command, int commandLength, byte[] response, long timeout) {
        int len = BluetoothConnector.transceive(command, commandLength, response, timeout, false);
        //加载保存的指令数
        if(commandCount == 0) {
            try {
                String deviceaddress = BluetoothUtil.currentAddress;
                int connType = BluetoothUtil.getConnectionMode();
                // The key depends on currentAddress, which connectDevice sets, and on the current
                // mode; changing either one switches to a different statistics file.
                SharedPreferences pre = mContext.getSharedPreferences(statisticsPrefix+deviceaddress+connType, Context.MODE_PRIVATE);
                commandCount = pre.getInt("total", 0);
                successCount = pre.getInt("success", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //先统计指令数
        if(len > 0 && commandCount < 200) {
            successCount++;
        }
        commandCount++;

        //保存指令数
        if(commandCount <= 200) {
            if(commandCount%5 == 0) {
                try {
                    String deviceaddress = BluetoothUtil.currentAddress;
                    int connType = BluetoothUtil.getConnectionMode();
                    SharedPreferences pre = mContext.getSharedPreferences(statisticsPrefix+deviceaddress+connType, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pre.edit();
                    edit.putInt("total", commandCount);
                    edit.putInt("success", successCount);
                    // commit writes synchronously on the calling thread and returns before
                    // transfer does.
                    edit.commit();
                    Log.d("BlueToothManage", "log comm:"+statisticsPrefix+deviceaddress+connType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return len;
    }

    /**
     * target must be a BluetoothDevice, or the cast throws. After a successful connect call, this
     * busy-waits up to 8000 ms for BluetoothState.connectSucceeded. The callback receives message
     * 2 before the wait and message 3 on either kind of failure.
     */
    private boolean connectDevice(Object target) {

        Log.d("BlueToothManage", "当前配置连接方式:" + BluetoothUtil.getConnectionMode());
        boolean result = true;
        BluetoothDevice targetDevice = (BluetoothDevice) target;
        // currentAddress must be set before transceive, because it is part of the statistics key.
        BluetoothUtil.currentAddress = targetDevice.getAddress(); 
        System.out.println("targetDevice:btName = "+targetDevice.getName() + "  btAddress = "+ targetDevice.getAddress());
        result = BluetoothConnector.connect(targetDevice, BluetoothUtil.getConnectionMode());
        if (result) {
            callback.obtainMessage(2).sendToTarget();
            //等待连接完成，最多8秒
            long t0 = SystemClock.elapsedRealtime();
            while (true) {
                long t1 = SystemClock.elapsedRealtime();
                if (t1 - t0 > 8000) {
                    result = false;

                    callback.obtainMessage(3).sendToTarget();
                    break;
                } else if (BluetoothState.connectSucceeded) {
                    break;
                }
            }
            //更新连接状态
            BluetoothUtil.connected = result;

        } else {
        	//连接失败
            callback.obtainMessage(3).sendToTarget();
            //更新连接状态
            BluetoothUtil.connected = result;
        }
        //连接结束后，都需要关闭扫描
        BluetoothUtil.cancelDiscovery();
        return result;
    }

    /**
     * Uses the adapter obtained in execute, so execute must have run first.
     */
    public boolean disableBluetooth() {
        BluetoothState.cancelDiscovery();
        return bluetoothAdapter.disable();
    }

    public boolean startDiscovery() {
        return BluetoothUtil.startDiscovery();
    }


    /**
     * Only shows progress when BluetoothUtil.isConnectMode() is true and only shows toasts when
     * toasts are enabled. Every handler that touches the UI uses the static connection field.
     */
    class BtCallback extends BaseDeviceHandler {
        @Override
        public void onDeviceDisconnected() {
            //更新连接状态
            BluetoothUtil.connected = false;
            if (BluetoothUtil.isConnectMode()) {
                connection.dismissProgress();
            }
            if (BluetoothUtil.isToastEnabled()) {
                Toast.makeText(mContext, "蓝牙连接断开", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onConnecting() {
            if (BluetoothUtil.isConnectMode()) {
                connection.showProgress("正在连接设备 ...");
            }
        }

        @Override
        public void onDisconnecting() {
            if (BluetoothUtil.isConnectMode()) {
                connection.showProgress("正在断开设备 ...");
            }
        }

        @Override
        public void onConnected() {
            if (BluetoothUtil.isConnectMode()) {
                connection.dismissProgress();
            }
            if (BluetoothUtil.isToastEnabled()) {
                Toast.makeText(mContext, "蓝牙连接成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onConnectFailed() {
            if (BluetoothUtil.isConnectMode()) {
                connection.dismissProgress();
            }
            if (BluetoothUtil.isToastEnabled()) {
                Toast.makeText(mContext, "蓝牙连接失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onDiscoveryDone() {
            // BluetoothState.cancelDiscovery is called here, while connectDevice and applyConfig
            // use BluetoothUtil.cancelDiscovery instead.
            BluetoothState.cancelDiscovery();
        }

        /**
         * Each newly found device is added to the shared map, and then the whole map is shown
         * again.
         */
        @Override
        public void onDeviceFound(BluetoothDevice device) {
            BluetoothUtil.addDevice(device);
            connection.showDevices(mContext, BluetoothUtil.getDeviceMap(), this);
        }
    }

    public void setLogEnabled(boolean flag) {
        AppLog.setEnabled(flag);
    }

    /**
     * After the cancel request, this busy-waits 1 s, then reads up to 300 bytes with a null
     * command and the final flag set, within 3000 ms. It returns true only for a 10-byte reply
     * whose first byte is 0x81.
     */
    @Override
    public boolean cancel() {
		BluetoothConnector.cancel();
		
		long t1 = SystemClock.elapsedRealtime();
		while(true) {
			long t2 = SystemClock.elapsedRealtime();
			if((t2-t1)> 1000){
				break;
			}
		}
		
		byte[] respon = new byte[300];
		int len = BluetoothConnector.transceive(null, 0, respon, 3000, true);
		Log.d("BlueToothManage", "cancel return"+HexUtil.bytesToHexString(respon, len));
		// The hex string of a single byte is compared with "81", which has no letters, so the case
		// of the hex output does not matter.
		if(len == 10 && HexUtil.bytesToHexString(respon, 1).equals("81")) {
			return true;
        }
		return false;
	}

}
