/*
 * Drives one BLE link as a blocking request/response channel: isAvailable connects to an address
 * string through connectGatt and polls package-visible state flags until the link and its services
 * are ready, it fails, or the time runs out; transfer then sends a command and waits for the
 * reply; isOpen disconnects; the constructor and execute reset the scan state. transfer goes
 * through receiveResponse, which loops over reply frames, to exchangeData, which sends with
 * sendPacket in 20-byte writes and then waits for a ready response. Every wait polls with short
 * sleeps, and the timeouts live in static BleConfig settings shared by all instances, so one
 * call's timeout carries into the next.
 */
package com.cylalix.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.ble.config.UuidConfig;
import com.cylalix.ble.util.DeviceCache;
import com.cylalix.ble.util.GattUtils;
import com.cylalix.task.CancellableTask;

public class BleConnector implements CancellableTask<Boolean, Context, Object> {

    /**
     * Scratch time for exchangeData's reply wait; refreshed on each poll and compared with
     * startTime.
     */
    private long currentTime;

    /**
     * Set when sendPacket begins; the chunk-write waits and exchangeData's reply wait both measure
     * their deadline from it, so writing and waiting for the reply share one timeout.
     */
    long startTime;

    /**
     * Reply bytes; sendPacket clears it before each send, and exchangeData waits for it to become
     * non-null, together with responseReady, before copying responseLength bytes out of it.
     */
    byte[] responseData;
    
    /**
     * Stopped in reset and before every connection attempt; each result it receives goes to
     * LeScanListener.
     */
    private BluetoothAdapter.LeScanCallback scanCallback;

    /**
     * One instance serves every connectGatt call made by this connector.
     */
    private BluetoothGattCallback gattCallback;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Current GATT client; connectDevice closes and replaces it, waitForConnection calls connect()
     * on it again, and disconnectGatt disconnects it without closing it.
     */
    BluetoothGatt gatt;
    
    private Context context;

    /**
     * Static, so shared by every connector; reset replaces it, and ScanResultThread writes scan
     * results into whichever instance is current at that moment.
     */
    static DeviceCache deviceCache;//设备缓存

    /**
     * Cleared at the start of each connection attempt; sendPacket refuses to send while it is
     * null.
     */
    BluetoothGattCharacteristic writeChar;

    /**
     * Cleared together with writeChar when a new connection starts.
     */
    BluetoothGattCharacteristic notifyChar;
    
    //连接中
    boolean connecting = false;

    //预用属性(暂无用)
    boolean reserved = false;

    //服务就绪
    boolean servicesReady = false;

    //gatt连接
    boolean gattConnected = false;

    /**
     * Cleared before connectGatt; when a connection wait sees it set, it disconnects and reports
     * failure.
     */
    boolean connectFailed = false;
    
    //开始写数据
    boolean writePending = false;

    //读就绪
    boolean responseReady = false;

    /**
     * Cleared per send; receiveResponse reads byte 9 of it to tell single, continued, last and
     * remaining-data frames apart, so it must hold at least 10 bytes by the time a reply is ready.
     */
    byte[] responseHeader = null;

    int packetCount = 0;

    /**
     * Number of reply bytes exchangeData copies into the caller's buffer; set back to 0 before
     * each send.
     */
    int responseLength = 0;

    /**
     * log tag
     */
    String logTag = BleConnector.class.getSimpleName();

    public BleConnector() {
    	
    	scanCallback = new LeScanListener(this);
		
		gattCallback = new BleGattCallback(this);
        // Must be assigned before reset runs, because reset calls stopLeScan on it.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.reset();

        String scan = "49535343-FE7D-4AE5-8FA9-9FAFD205E455";
        String read = "49535343-FE7D-4AE5-8FA9-9FAFD205E455";
        String write = "49535343-1E4D-4BD9-BA61-23C647249616";
        String service = "49535343-8841-43F4-A8D4-ECBE34729BB3";
        String descriptor = "00002902-0000-1000-8000-00805f9b34fb";
        // configureUuids takes its arguments by position: the first string becomes the service
        // UUID, the second the read characteristic, the third the write characteristic, the fourth
        // the alternate service UUID and the fifth the descriptor.
        this.configureUuids(scan, read, write, service, descriptor);
    }

    /**
     * @param data 待发送的数据
     * @param dataLength 待发送的数据长度
     * @return 是否发送成功
     * @Description: 根据给出的发送数据，分包写入characteristic，开始计时
     */
    private boolean sendPacket(byte[] data, int dataLength) {
    	// A missing write characteristic fails before startTime or any reply state is touched.
    	if ( writeChar == null ) {
    		Log.e(logTag, "未找到可以用来发送数据的characteristic");
            return false;
        }
        startTime = SystemClock.elapsedRealtime();
        //重置必要变量
        responseHeader = null;
        responseReady = false;
        responseData = null;
        packetCount = 0;
        responseLength = 0;

        byte[] sendData;
        // A null or empty command is replaced by PacketBuilder's header template.
        if(data==null || data.length==0){
            sendData = com.cylalix.ble.util.PacketBuilder.headerTemplate;
        }else {
            sendData = com.cylalix.ble.util.PacketBuilder.trimFrame(data, dataLength);
        }
        int len = sendData.length;
        Log.d(logTag, "准备发送数据:" + com.cylalix.ble.util.HexCodec.bytesToHexString(sendData) + "   长度:"+len);
        try {    
            int start = 0, size;
            // Splits the frame into 20-byte writes, each awaited before the next: 45 bytes go out
            // as 20, 20 and a final 5-byte write below; exactly 40 bytes go out as two writes with
            // no tail.
            while( len >= 20 ) {
                size = 20;
                byte[] sendPice = new byte[size];
                System.arraycopy(sendData, start, sendPice, 0, size);
                writeChar.setValue(sendPice);
                // The flag is raised before writeCharacteristic so that a completion arriving
                // right after the call is not lost; raised afterwards, it could overwrite an
                // already-cleared flag and the loop would spin until the timeout.
                writePending = true;
                gatt.writeCharacteristic(writeChar);
                // Spins until the write callback clears writePending, giving up once the wait
                // timeout has passed since startTime.
                while(writePending){ 
                	// The deadline counts from startTime, not from this chunk, so all chunks
                	// together get one wait timeout; running out returns false with part of the
                	// frame already written.
                	if (SystemClock.elapsedRealtime() - startTime >= com.cylalix.ble.config.BleConfig.getWaitTimeout()) {
                		return false;
                	}
                	Thread.sleep(5);
                }
                start += size;
                len -= size;
            }
            // Writes the remainder shorter than 20 bytes, with the same wait as a full chunk.
            if( len > 0 ) {
                byte[] sendPice = new byte[len];
                System.arraycopy(sendData, start, sendPice, 0, len);
                writeChar.setValue(sendPice);
                writePending = true;
                gatt.writeCharacteristic(writeChar);
                while(writePending){ 
                	if (SystemClock.elapsedRealtime() - startTime >= com.cylalix.ble.config.BleConfig.getWaitTimeout()) {
                		return false;
                	}
                	Thread.sleep(5);
                }
            }

            Log.d(logTag, "数据发送完成");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false; 
    }

    /**
     * Stores the connection timeout.
     * @param time The connection timeout
     * @return Always true
     */
    private boolean applyTimeout(long time) {
        // The value goes to static BleConfig, so it becomes the connect timeout for every
        // connector until it is changed.
        com.cylalix.ble.config.BleConfig.setConnectTimeout(time);
        return true;
    }

    /**
     * 
     * @Title: connectDevice 
     * @Description: 对蓝牙设备进行连接
     * @param address BLE地址
     * @param msTimeout 连接超时时间
     * @return 连接结果
     */
    private boolean connectDevice(String address, float msTimeout) {
        if ( bluetoothAdapter == null || address == null ) {
            Log.e(logTag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // An existing ready link returns true without comparing its device with the requested
        // address.
        if ( isConnected() ){
            Log.d(logTag, "当前有设备连接");
            return true;
        }
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.d(logTag, "Device not found.  Unable to connect.");
            return false;
        }
        try {
            // Reset to be disconnected state
            writeChar = null;
            notifyChar = null;
            connectFailed = false;
            bluetoothAdapter.stopLeScan(scanCallback);
            // connecting is raised before connectGatt; the wait loop below returns false as soon
            // as it is cleared.
            connecting = true;
            // Start a new connection through connectGatt
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
            // autoConnect is false, so Android makes a direct connection attempt rather than
            // waiting in the background for the device to appear.
            gatt = device.connectGatt(context, false, gattCallback);
            Log.d(logTag, "Trying to create a new connection. Gatt: " + gatt);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // This local startTime shadows the field, so connecting does not disturb the deadline
            // that sendPacket sets.
            final long startTime = SystemClock.elapsedRealtime();
            // Returns true once connected with services ready, false when connecting is cleared,
            // and false after disconnecting when connectFailed is set; the flags are checked every
            // 5 ms.
            while ((SystemClock.elapsedRealtime() - startTime) <= msTimeout) {
                if(gattConnected && servicesReady) {
                    return true;
                }
                if(!connecting) {
                    return false;
                }
                if(connectFailed) {
                    System.out.println("连接失败");
                    disconnectGatt();
                    return false;
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // After the deadline the state is checked once more; failing that, disconnectGatt
            // runs, which can block for up to 8 seconds.
            if(gattConnected && servicesReady) {
                return true;
            } else {
                System.out.println("连接失败");
                disconnectGatt();
                return false;
            }
        } catch (Exception e) {
            // Exceptions from the connection steps are printed and reported as false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param sendData 待发送的数据
     * @param dataLength 待发送的数据长度
     * @param response 接收的数据
     * @param requestTimeout 响应超时时间
     * @return 接收的数据长度或错误码
     * @Description 同步发送数据，并接受数据，超时后返回
     */
    private int exchangeData(byte[] sendData, int dataLength, byte[] response, long requestTimeout, boolean isGetRemain) {
        // Holds the connector's lock for the whole exchange; receiveResponse already holds it, and
        // Java locks are reentrant.
        synchronized (this) {
            /**
             * 等待返回超时时间设置
             */
            com.cylalix.ble.config.BleConfig.setWaitTimeout(requestTimeout);

            //判断当前的连接状态是否可以发送下去
            if ( ! isConnected() ) {
                Log.d(logTag, "当前无设备连接");
                return -1;
            }
            //蓝牙发送数据同步
            if (!sendPacket(sendData, dataLength) ) {
                Log.e(logTag, "发送数据失败");
                return -2;
            }
            //等待蓝牙返回数据同步
            while ( ! responseReady || responseData == null) {
                currentTime = SystemClock.elapsedRealtime();
                if ((currentTime - startTime) >= com.cylalix.ble.config.BleConfig.getWaitTimeout()) {
                    return -3;
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The caller's buffer must hold responseLength bytes, otherwise arraycopy throws.
            System.arraycopy(responseData, 0, response, 0, responseLength);
            return responseLength;
        }
    }

    /**
     * @return 始终为true
     * @Description 重置SDK,并取消扫描
     */
    private synchronized boolean reset() {
    	// Gives scan results a fresh cache and empties the GattUtils device table and
    	// DeviceCache's static scannedDevices before stopping any scan.
    	deviceCache = new DeviceCache();
    	GattUtils.clearDevices();
    	DeviceCache.scannedDevices.clear();

        bluetoothAdapter.stopLeScan(scanCallback);
        return true;
    }

    /**
     * @param sendData 原始要发送的数据
     * @param length 原始要发送的数据长度
     * @param response 响应的数据
     * @param requestTimeout 总超时
     * @param isGetRemain 是否获取剩余数据
     * @return 接收的数据长度或错误码
     * @Description: 接收蓝牙数据回调,包括解决分包发送/接收问题
     */
    private synchronized int receiveResponse(byte[] sendData, int length, byte[] response, long requestTimeout, boolean isGetRemain) {
    	
        // Stays -1 unless an exchange runs; it is also what an exception returns.
        int receiveLength = -1;
        try{
        	
            com.cylalix.ble.config.BleConfig.setWaitTimeout(requestTimeout);
            
            // An absent response buffer, or a length outside 0..sendData.length, returns -4; with
            // null sendData the length is not checked.
            if (response == null) {
                Log.d(logTag, "指令接收空间为空");
                return -4;
            }
            if (sendData != null) {
                if ( length > sendData.length || length < 0) {
                    Log.d(logTag, "传入的指令长度不对");
                    return -4;
                }
            }
            
            byte[] bleDataReceive = null;

            //累积数据
            StringBuffer buffer = new StringBuffer();;
            java.io.ByteArrayOutputStream received = new java.io.ByteArrayOutputStream();
            // endTime marks when the frame loop started; the loop runs while less than the wait
            // timeout has passed since then.
            long endTime = SystemClock.elapsedRealtime();
            while ((SystemClock.elapsedRealtime() - endTime) < com.cylalix.ble.config.BleConfig.getWaitTimeout()) {
            	// Each pass sends and waits for one frame; exchangeData overwrites response from
            	// index 0 every time.
            	receiveLength = exchangeData(sendData, length, response, com.cylalix.ble.config.BleConfig.getWaitTimeout(), false);
                // Every non-positive result, including -1 and -2 from exchangeData, is reported as
                // -3.
                if (receiveLength <= 0){
                	if(receiveLength == -3){
                		Log.d(logTag, "超时");
                		return -3;
                	}
                    return -3;
                }
                bleDataReceive = new byte[receiveLength];
                System.arraycopy(response, 0, bleDataReceive, 0, receiveLength);
                // Byte 9 of the header steers the loop: 0 ends after one frame, 1 or 3 mean more
                // frames follow, 2 is the last frame, 16 returns -6, and any other value returns
                // -7.
                if(responseHeader[9] == 0) {//单包数据交互
                    Log.d(logTag, "单包数据交互:接收完毕!");
                    // The returned count is the number of bytes accumulated in hex form, half the
                    // string length. The received bytes are left in response.
                    return buffer.append(com.cylalix.ble.util.HexCodec.bytesToHexString(bleDataReceive)).toString().length()/2;
                }else if(responseHeader[9] == 1 || responseHeader[9] == 3){//多包数据交互,但不是最后一包
                    Log.d(logTag, "多包数据交互:首包/中间包接收完毕!");
                    buffer.append(com.cylalix.ble.util.HexCodec.bytesToHexString(bleDataReceive));
                    received.write(bleDataReceive, 0, receiveLength);
                    // With sendData null, the next sendPacket writes the header template instead
                    // of the command, which is how the following frame is requested.
                    sendData = null;//第二次就不需要发送了
                }else if(responseHeader[9] == 2){//多包数据交互,已经是最后一包
                    Log.d(logTag, "多包数据交互:最后一包接收完毕!");
                    received.write(bleDataReceive, 0, receiveLength);
                    // The result counts every frame: an 18-byte frame then a 7-byte last frame
                    // give 36 + 14 hex characters, so 25, and the 25 accumulated bytes overwrite
                    // the start of response, which must be large enough for all frames.
                    System.arraycopy(received.toByteArray(), 0, response, 0, received.size());
                    return buffer.append(com.cylalix.ble.util.HexCodec.bytesToHexString(bleDataReceive)).toString().length()/2;
                }else if(responseHeader[9] == 16) {//请求获取终端剩余数据
                    Log.d(logTag, "请求获取终端剩余数据");
                    return -6;
                }else{
                    Log.d(logTag, "CCID头分包参数不对");
                    return -7;
                }
            }
            // Reached when continued frames keep arriving until the overall wait timeout runs out.
            Log.d(logTag, "exchange data timeout");
            return -3;
        }catch(Exception e){
        	e.printStackTrace();
        	Log.d(logTag, "error occurred.");
        	receiveLength = -1;
        }
        return receiveLength;
    }

    //蓝牙默认连接超时
    private long getConnectTimeout() {
        return com.cylalix.ble.config.BleConfig.getConnectTimeout();
    }
    
    private synchronized boolean connectWithTimeout(String address, long msTimeout) {
        // msTimeout is stored first, so getConnectTimeout below returns it: 10000 ms gives
        // connectDevice 6000 ms and, on failure, waitForConnection another 4000 ms; 3000 ms gives
        // connectDevice 3000 ms and no second try. Zero or negative values return false and are
        // not stored.
        if ( msTimeout > 0 ) {
            boolean result;
            this.applyTimeout(msTimeout);
            result = this.connectDevice(address, Math.min(this.getConnectTimeout(), 6000));
            if ( ! result && this.getConnectTimeout() > 6000 ) {
                // The retry calls connect() on the GATT client that connectDevice left in place.
                result = this.waitForConnection(this.getConnectTimeout() - 6000);
            }
            return result;
        } else {
            Log.e(logTag, "蓝牙连接超时设置有误");
            return false;
        }
    }

    private synchronized boolean disconnectGatt(){

        // With no GATT client the disconnect request is skipped, but the wait still runs, so the
        // result depends only on gattConnected.
        if( gatt != null ){
            gatt.disconnect();
        }
        long currentTime = SystemClock.elapsedRealtime();
        // Polls every 10 ms for up to 8 seconds; the client is disconnected but not closed, so
        // waitForConnection can call connect() on it later.
        while (( SystemClock.elapsedRealtime() - currentTime) <= 8000) {
            if(!gattConnected){
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(!gattConnected){
            return true;
        }else{
            return false;
        }
    }

    //等待连接
    private boolean waitForConnection(float msTimeout) {
        // Reconnects the existing client rather than creating one; with no client it only watches
        // the flags.
        if (gatt != null) {
            Log.d(logTag, "Trying to connect to an existing bluetoothGattServer");
            gatt.connect();
        }
        long currentTime = SystemClock.elapsedRealtime();
        // Same exit rules as the wait in connectDevice, including the disconnect on connectFailed
        // or on timeout.
        while (( SystemClock.elapsedRealtime() - currentTime) <= msTimeout) {
            if(gattConnected && servicesReady) {
                return true;
            }
            if(!connecting) {
                return false;
            }
            if(connectFailed) {
                System.out.println("连接失败");
                disconnectGatt();
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(gattConnected && servicesReady){
            return true;
        }else{
            System.out.println("连接失败");
            disconnectGatt();
            return false;
        }
    }

    /**
     * @param serviceUuid 服务UUID
     * @param readUuid 通知UUID
     * @param writeUuid 可写UUID
     * @param notifyCharacteristic 预留
     * @param descriptor 启用通知获取数据角色标识
     * @return 始终为false
     * @Description 更改UUID配置
     */
    private boolean configureUuids(String serviceUuid, String readUuid, String writeUuid, String notifyCharacteristic, String descriptor) {
        // Each value is written to static UuidConfig in order; an exception stops the remaining
        // setters but is only printed, and the method returns false in every case.
        try{
            UuidConfig.setServiceUuid(serviceUuid);
            UuidConfig.setReadCharUuid(readUuid);
            UuidConfig.setWriteCharUuid(writeUuid);
            UuidConfig.setAltServiceUuid(notifyCharacteristic);
            UuidConfig.setDescriptorUuid(descriptor);
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isAvailable(Object address) {
        // Only a String address is accepted; the stored connect timeout is passed back in, so
        // applyTimeout stores the same value again.
        if( address instanceof String ){
            return this.connectWithTimeout((String)address, this.getConnectTimeout());
        }else{
            // logError writes only while BleConfig is enabled.
            logError("连接失败:连接是传入的mac不是String类型");
            return false;
        }
    }

    /**
     * Reports whether the link dropped within disconnectGatt's 8-second wait.
     */
    @Override
    public boolean isOpen() {
        //调用断开连接的方法
        return this.disconnectGatt();
    }

    /**
     * Returns the reply byte count, or -1, -3, -4, -6 or -7 from receiveResponse.
     */
    @Override
    public int transfer(byte[] sendData, int length, byte[] response, long requestTimeout) {
    	return this.receiveResponse(sendData, length, response, requestTimeout, false);
    }
    
    @Override
    public Boolean execute(Context context, Object... params) {
    	// Ignores context and params; always returns true from reset.
    	return this.reset();
    }

    @Override
    public boolean cancel() {
    	try{
        	// Zeroing the wait timeout before taking the lock makes any exchange already holding
        	// the lock time out on its next poll, since every wait reads the timeout afresh.
        	com.cylalix.ble.config.BleConfig.setWaitTimeout(0);
    		synchronized (this) {
            	long endTime = SystemClock.elapsedRealtime();
            	// Busy-waits one second without sleeping while holding the lock.
            	while(SystemClock.elapsedRealtime() - endTime <= 1000) {
				}
            	byte[] recvData = new byte[300];
            	// With null sendData the header template is sent, and a 3000 ms timeout is set for
            	// reading the answer.
            	int len = this.receiveResponse(null, 0, recvData, 3000, true);
            	if (len>0)
            	Log.d(logTag, "cancel return" + com.cylalix.ble.util.HexCodec.bytesToHexString(recvData, len));
				// Success needs exactly 10 reply bytes whose first byte renders as 81 in hex;
				// anything else, including an error code, returns false.
				if(len == 10 && com.cylalix.ble.util.HexCodec.bytesToHexString(recvData, 1).equals("81")){
					return true;
				}else{
					return false;
				}
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return false;
    }
    
    /**
     * 提供给Activity用的判断是否连接的判断标志
     * @return 是否已连接且服务就绪
     */
    public boolean isConnected() {
    	// Both flags are needed: a connected link whose services are not ready counts as not
    	// connected, which makes exchangeData refuse to send.
    	return gattConnected && servicesReady;
    }
    
    public void logError(String error) {
    	// Null, empty and whitespace-only messages are dropped.
    	if (com.cylalix.ble.config.BleConfig.isEnabled() && error != null && error.trim().length() != 0) {
    		Log.e(logTag, error);
    	}
    }
}
