/*
 * Turns the asynchronous BluetoothGatt callbacks into blocking calls. Each operation clears
 * waitResult, issues its GATT request and then polls waitResult until a callback stores a status,
 * the wait times out or the user cancels. A result is matched to its operation by method name:
 * waitForResult records the calling method in waitFuncName, and setWaitResult stores a status only
 * when the callback's flag text contains that name. Because this state is one shared field pair,
 * only one operation can be awaited at a time. Characteristic notifications are appended to
 * receiveQueue for the channel to read.
 */
package com.mf.mpos.message.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.mf.mpos.message.MessageComm;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BluetoothDeviceHelper {
	private final String TAG="BluetoothDeviceHelper";
	private BluetoothDevice device = null; // 连接的设备
    private GattCallback gattCallback=new GattCallback();// BLE连接状态回调
    private BluetoothGatt gatt = null;
    private Context context=null;//app的Context
    private Handler mainHandler = null; // 主线程handler
    private final Handler workHandler;
    /**
     * Set true only by connect after STATE_CONNECTED. It is cleared at the start of connect and by
     * a disconnect callback, and is read directly by BleChannel.
     */
    boolean gattConnected = false;

    public BluetoothDeviceHelper(Context context)
    {
        device = null;
    	this.context = context;
        this.mainHandler = new Handler(context.getMainLooper());

        HandlerThread workHandlerThread = new HandlerThread("BluetoothDeviceHelper");
        workHandlerThread.start();
        this.workHandler = new Handler(workHandlerThread.getLooper());
    }
    public void setDeviceAddress(String address)
    {
        device=getRemoteDevice(address);
    }
    
    public BluetoothDevice getDevice()
    {
        return device;
    }
    
    public boolean isConnected()
    {
       log("isConnected "+gattConnected);
       return gattConnected;
    }
    
    /**
     * Holds null while waiting, a GATT status or connection state stored by a callback, or a
     * negative code: -1 cancelled, -2 disconnected, -3 timed out.
     */
    Object waitResult=null;
    
    void setWaitTimeout()
    {
        waitResult=-3;
    }
    void setWaitCancelled()
    {
        waitResult=-1;
    }
    void setWaitDisconnected()
    {
        waitResult=-2;
    }
    void clearWaitResult()
    {
        waitResult=null;
    }

    boolean isOnMainThread()
    {
        // Compares the current thread's id with the id of the main looper's thread.
        return Thread.currentThread().getId() == this.context.getMainLooper().getThread().getId();
    }

    private Object waitForResponse() { return waitForResult(1000); }
    /**
     * Polls every 100 ms, so a 1000 ms timeout is about ten checks and may end up to 100 ms late.
     * MessageComm.userCancelled ends the wait early with -1.
     */
    private Object waitForResult(int timeout) {

        // The caller's method name is matched against the callback flags in setWaitResult
        StackTraceElement[] stacks=new Exception().getStackTrace();
        // Frame 1 of a new stack trace is the direct caller. When that is waitForResponse, the
        // frame above it names the real operation, so writeDescriptor → waitForResponse →
        // waitForResult records "writeDescriptor".
        waitFuncName=new Exception().getStackTrace()[1].getMethodName();
        if(waitFuncName.compareTo("waitForResponse")==0)
            waitFuncName=stacks[1+1].getMethodName();
        log("waitret begin "+waitFuncName);

        // On the main thread nothing is polled, and the current waitResult is returned, usually
        // null just after clearWaitResult. Callers count that null as failure.
        if(!isOnMainThread())
        {
            long starttime=System.currentTimeMillis();
            while((System.currentTimeMillis()-starttime)<timeout && waitResult==null && !MessageComm.userCancelled)
            {
                sleepMs(100);
            }
            // A stored result takes priority over cancellation, and cancellation over timeout.
            if (waitResult!=null)
            {
                log("waitret end "+waitFuncName+" "+waitResult.toString());
            }
            else if(MessageComm.userCancelled)
            {
                log("waitret end "+waitFuncName+" cancel");
                setWaitCancelled();
            }
            else
            {
                log("waitret end "+waitFuncName+" timeout");
                setWaitTimeout();
            }
        }
        else
        {
            log("waitret not end (MainThread!!!)"+waitFuncName);

        }
        return waitResult;
    }

	public BluetoothDevice getRemoteDevice(String address)
    {
        BluetoothManager manager = (BluetoothManager)this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter=manager.getAdapter();
        return mBluetoothAdapter.getRemoteDevice(address);
    }
    public boolean connect()
    {
    	clearWaitResult();
        gattConnected=false;
        BluetoothDevice device=getDevice();
        // Any earlier GATT is closed before a new autoConnect connection is opened. The wait lasts
        // up to 5 s, and only a stored STATE_CONNECTED marks the link as up.
        if(gatt!=null)
        {
            gatt.close();
        }
        gatt = device.connectGatt(context,true,gattCallback);
        if(gatt!=null)
        {
            log("connectGatt "+device.getAddress());
            Object ret=waitForResult(5000);
            if((ret!=null)&&((int)ret==BluetoothProfile.STATE_CONNECTED))
            {
                gattConnected=true;
            }
        }
        return isConnected();
    }

    public boolean discoverServices()
    {
        clearWaitResult();
        boolean ret=getBluetoothGatt().discoverServices();
        if(ret)
        {
            Object obj=waitForResult(5000);
            // A null result, as on the main thread, counts as GATT_FAILURE, so success needs a
            // callback with GATT_SUCCESS within 5 s.
            int st=(obj!=null)?(int)obj:BluetoothGatt.GATT_FAILURE;
            if(st==BluetoothGatt.GATT_SUCCESS)
                ret=true;
            else
                ret=false;
        }
        log("discoverServices "+ret);
        return ret;
    }

    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic,boolean enable)
    {
    	boolean ret = getBluetoothGatt().setCharacteristicNotification( characteristic,enable);
        log("setCharacteristicNotification enable "+enable+ " ret = "+ret);
        return ret;
    }

    public boolean writeDescriptor(BluetoothGattDescriptor descriptor)
    {
        clearWaitResult();
        boolean ret= getBluetoothGatt().writeDescriptor(descriptor);
        log("writeDescriptor "+ret);
        if (ret)
        {
            // Waits the default 1000 ms through waitForResponse, and only a stored GATT_SUCCESS
            // counts as success.
            Object obj=waitForResponse();
            ret=(obj!=null)&&((int)obj==BluetoothGatt.GATT_SUCCESS);
        }
        return ret;
    }
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic)
    {
        clearWaitResult();
        boolean ret=getBluetoothGatt().readCharacteristic(characteristic);
        log("readCharacteristic "+ret);
        if(ret)
        {
            Object obj=waitForResponse();
            // A null result becomes GATT_FAILURE, so success needs the read callback to report
            // GATT_SUCCESS within 1000 ms.
            int st=(obj!=null)?(int)obj:BluetoothGatt.GATT_FAILURE;
            if(st==BluetoothGatt.GATT_SUCCESS)
                ret=true;
            else
                ret=false;
        }
        return ret;
    }

    public boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic)
    {
        boolean ret=false;
        clearWaitResult();
        // The characteristic's value must already be set before this call. The write succeeds only
        // when its callback reports GATT_SUCCESS within 1000 ms.
        ret=getBluetoothGatt().writeCharacteristic(characteristic);
        log("writeCharacteristic value="+bytesToHex(characteristic.getValue())+" ret="+ret);
        if(ret)
        {
            Object obj=waitForResponse();
            int st=(obj!=null)?(int)obj:BluetoothGatt.GATT_FAILURE;
            if(st==BluetoothGatt.GATT_SUCCESS)
                ret=true;
            else
                ret=false;
        }
        return ret;
    }

    private void sleepMs(int ms)
    {
        try {
            Thread.sleep(ms);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public BluetoothGatt getBluetoothGatt()
    {
        // Opens a GATT connection with a fresh callback when none exists. That needs
        // setDeviceAddress to have run first, otherwise getDevice returns null.
        if(this.gatt==null)
        {
            gattCallback=new GattCallback();
            this.gatt=getDevice().connectGatt(this.context,true,gattCallback);
        }
        return this.gatt;
    }

    private void log(String message)
    {
        Log.v(TAG, message);
    }

    String waitFuncName;

    String toHex(byte []buff,int start,int end)
    {
        // Formats bytes as uppercase two-digit hex inside brackets. bytesToHex passes start 0, so
        // {0x0A, 0xFF} becomes "[0AFF]".
        StringBuffer hex=null;
        hex=new StringBuffer();
        hex.append("[");
        for(int i=start;i<end-start;i++)
        {
            hex.append(String.format("%02X", buff[i]));
        }
        hex.append("]");
        return hex.toString();
    }
    String bytesToHex(byte []buff)
    {
        String ret="null";
        if(buff!=null)
        {
            ret=toHex(buff,0,buff.length);
        }
        return ret;
    }
    public ConcurrentLinkedQueue<Byte> receiveQueue =new ConcurrentLinkedQueue<Byte>();
    /**
     * The check is a substring test of the waiting method's name inside flag. "connect|disconnect"
     * therefore matches a pending connect, and a callback for any other operation is only logged.
     */
    private void setWaitResult(String flag,int status)
    {
        if(waitFuncName!=null && flag.indexOf(waitFuncName)!=-1)
        {
            waitResult=status;
        }
        else{
            log("setwaitret2 error !!! newState="+status+" waitfuncname="+waitFuncName+" flag="+flag);
        }
    }
    class GattCallback extends BluetoothGattCallback
    {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            super.onConnectionStateChange(gatt, status, newState);
            log("onConnectionStateChange status="+status+" newState="+newState);
            switch (newState)
            {
                case BluetoothProfile.STATE_DISCONNECTED:
                    log("STATE_DISCONNECTED");
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    log("STATE_CONNECTED");
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    log("STATE_CONNECTING");
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    log("STATE_DISCONNECTING");
                    break;
                default:
                    break;
            }

            // A disconnect clears gattConnected and stores -2, which ends any unrelated pending
            // wait early. When connect is the one waiting, the next line replaces -2 with the
            // disconnected state, so connect still fails.
            if(newState==BluetoothProfile.STATE_DISCONNECTED)
            {
                gattConnected=false;
                setWaitDisconnected();
            }
            setWaitResult("connect|disconnect",newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            super.onServicesDiscovered(gatt, status);
            log("onServicesDiscovered status="+status);
            setWaitResult("discoverServices",status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            super.onCharacteristicRead(gatt, characteristic, status);
            log("onCharacteristicRead status = "+status);
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                log(bytesToHex(characteristic.getValue()));
            }
            setWaitResult("readCharacteristic",status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            super.onCharacteristicWrite(gatt, characteristic, status);
            log("onCharacteristicWrite status="+status);
            setWaitResult("writeCharacteristic",status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            super.onCharacteristicChanged(gatt, characteristic);
            log("onCharacteristicChanged:" + bytesToHex(characteristic.getValue()));
            byte[] queueData=characteristic.getValue();
            // Every byte of a notification is appended, in order, while the queue lock is held, so
            // BleChannel.read sees whole packets.
            synchronized (receiveQueue) {
                for (int i = 0; i < queueData.length; i++)
                    receiveQueue.add(queueData[i]);
            }
            log("onCharacteristicChanged: queueData size = "+receiveQueue.size());
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
        {
            super.onReadRemoteRssi(gatt, rssi, status);
            log("onReadRemoteRssi rssi="+rssi+" status="+status);
            setWaitResult("readRemoteRssi",status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            super.onDescriptorRead(gatt, descriptor, status);
            log("onDescriptorRead status="+status+":");
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                log(bytesToHex(descriptor.getValue()));
            }
            setWaitResult("readDescriptor",status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            super.onDescriptorWrite(gatt, descriptor, status);
            log("onDescriptorWrite status="+status);
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                log(bytesToHex(descriptor.getValue()));
            }
            setWaitResult("writeDescriptor",status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status)
        {
            super.onReliableWriteCompleted(gatt, status);
            log("onReliableWriteCompleted status="+status);
            setWaitResult("executeReliableWrite",status);
        }
    }

}
