/*
 * Runs the channel contract over Bluetooth Low Energy, with BluetoothDeviceHelper doing the
 * blocking GATT calls. init enables the adapter and creates the helper, so it comes before
 * connect. connect opens GATT, discovers services and picks the first preset
 * service/characteristic set the device offers. It then enables notification or indication on the
 * notify characteristic. Incoming notifications fill the helper's receiveQueue, which read,
 * available and clear drain, while write sends data as a series of awaited characteristic writes.
 */
package com.mf.mpos.message.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.mf.mpos.util.HexUtil;

import java.util.UUID;

public class BleChannel implements CommChannel {
    String TAG="CommBlE";
	Context appContext=null;
	/**
	 * tx is the characteristic taken from notifyUuids, on which incoming data arrives. rx is the
	 * one taken from writeUuids, which write fills and sends.
	 */
	BluetoothGattCharacteristic tx,rx;
    private BluetoothDeviceHelper bluetoothHelper;
    /**
     * A 4-character id is expanded into the Bluetooth base UUID, so "FFF0" becomes
     * "0000FFF0-0000-1000-8000-00805F9B34FB". Longer strings are parsed as given, and
     * UUID.fromString throws IllegalArgumentException on a malformed one.
     */
    private static UUID toUuid(String uuid) 
    {
        String normalizedUuid = uuid.length() == 4 ? 
                String.format("0000%s-0000-1000-8000-00805F9B34FB", uuid) : 
                uuid;
        return UUID.fromString(normalizedUuid);
   }
    /**
     * These three arrays are parallel. The first service found that holds the notify and write
     * characteristics at the same index selects them, so entries must be added to all three together.
     */
    UUID serviceUuids[]=new UUID[]{  toUuid("FFF0"),
            toUuid("49535343-FE7D-4AE5-8FA9-9FAFD205E455"),
            toUuid("18F0"),
            toUuid("FF00"),
            toUuid("0000FFF0-0000-1000-8000-00805F9B34FB") };
    String notifyUuids[]=new String[]{
            "FFF1",
            "49535343-1E4D-4BD9-BA61-23C647249616",
            "2AF0",
            "FF01",
            "0000FFF4-0000-1000-8000-00805F9B34FB"
    };
    String writeUuids[]=new String[]{
            "FFF2",
            "49535343-8841-43F4-A8D4-ECBE34729BB3",
            "2AF1",
            "FF02",
            "0000FFF1-0000-1000-8000-00805F9B34FB",
    };

    /**
     * Becomes true only once both characteristics are found. isConnected also needs the helper's
     * gattConnected, so a later disconnect callback makes it report false.
     */
    boolean connected=false;
    @Override
    public void init(Context appContext)
    {
        this.appContext=appContext;
        BluetoothManager manager = (BluetoothManager)this.appContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter=manager.getAdapter();
        mBluetoothAdapter.enable();
        bluetoothHelper=new BluetoothDeviceHelper(appContext);
    }

    @Override
    public boolean isConnected() {
        return this.connected && bluetoothHelper.gattConnected;
    }
    @Override
    public boolean connect(String addr)
    {
        // A null or empty address fails before the helper is touched.
        if(addr==null)return false;
        if(addr.length()==0)return false;

        connected=false;
        bluetoothHelper.setDeviceAddress(addr);
        if(bluetoothHelper.connect()) {
            // Discovery runs up to three times and only after GATT connected. Each try can block
            // up to 5 s in the helper.
            for(int retries=3;retries>0;retries--)
            {
                Log.w(TAG,"connect: discoverServices ntry = "+retries);
                if(bluetoothHelper.discoverServices())
                    break;
            }
        }

        if(bluetoothHelper.isConnected()==false)
        {
            return connected;
        }

        int preconfigIndex=0;
        BluetoothGattService uartsvc = null;
        // Each preset index is tried in order, and the first service that also holds that index's
        // notify and write characteristics wins. A device exposing only FF00 with FF01 and FF02
        // stops at index 3.
        for(preconfigIndex=0;preconfigIndex<serviceUuids.length;preconfigIndex++)
        {
            uartsvc=bluetoothHelper.getBluetoothGatt().getService(serviceUuids[preconfigIndex]);
            if(uartsvc!=null
                    && uartsvc.getCharacteristic(toUuid(notifyUuids[preconfigIndex]))!=null
                    && uartsvc.getCharacteristic(toUuid(writeUuids[preconfigIndex]))!=null)
                break;
        }
        // After a full pass with no match, uartsvc can still hold a service whose characteristics
        // were missing, so it is cleared here.
        if(preconfigIndex==serviceUuids.length)
            uartsvc=null;
        if(uartsvc==null) {
            Log.w(TAG,"uartsvc == null ");
            return false;
        }
        else
        {
            tx  = uartsvc.getCharacteristic(toUuid(notifyUuids[preconfigIndex]));
            rx  = uartsvc.getCharacteristic(toUuid(writeUuids[preconfigIndex]));
            if((tx == null)  || ( rx == null ))
            {
                return false;
            }
        }
        connected=true;
        Log.w(TAG,"connected");

        Log.w(TAG,"tx.getProperties()="+tx.getProperties());
        // Notification is enabled locally and tx is read once. Then every descriptor of tx gets
        // the enable-notification value, or enable-indication when only indicate is supported.
        // These results are only logged, so connect still returns true if they fail.
        if ((tx.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0)
        {
            boolean flag ;
            flag = bluetoothHelper.setCharacteristicNotification(
                    tx, true
                   );
            Log.w(TAG,"setCharacteristicNotification:  "+flag);
            bluetoothHelper.readCharacteristic(
                    tx
            );
            for (BluetoothGattDescriptor descriptor : tx.getDescriptors())
            {
                boolean ret;
                if((tx.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                else if ((tx.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }
                ret = bluetoothHelper.writeDescriptor(descriptor);
                Log.w(TAG,"writeDescriptor :  "+descriptor.getUuid()+" "+ ret);


            }
        }
        else
        {
            // No notifications are enabled on this path, yet connect still returns true.
            Log.w(TAG,"getCharacteristic : tx == null  || rx != null ) ");
        }
        return connected;
    }
    @Override
    public void clear() {
        // Drops all queued bytes without taking the queue lock.
        bluetoothHelper.receiveQueue.clear();
    }

    /**
     * Leaves the GATT link open; release is empty as well.
     */
    @Override
    public void disconnect() {
    }

    @Override
    public int available() {
        return bluetoothHelper.receiveQueue.size();
    }

    @Override
    public int read(byte[] buffer, int start, int len) {
        int i=0;
        // Each poll takes the queue lock, which the notification callback holds while appending a
        // whole packet. A read therefore never interleaves with a partly appended notification.
        for(i=0;i<len && !bluetoothHelper.receiveQueue.isEmpty();i++)
        {
            byte readb;
            synchronized (bluetoothHelper.receiveQueue) {
                readb = bluetoothHelper.receiveQueue.poll().byteValue();
            }
            buffer[start+i]=readb;
        }
        return i;
    }

    @Override
    public int write(byte[] buffer,int offset, int len) {
        // set new data and commit to device
        int byteswritten=0;
        // Sends at most 17 bytes per write and waits for each write callback. A 40-byte buffer
        // goes out as 17, 17 and 6. The first failed chunk stops the loop, so a return below len
        // means only that many leading bytes were sent.
        while(byteswritten<len) {
            int left=len-byteswritten;
            int maxPayload=17;
            int sentBytes=(left>maxPayload?maxPayload:left);
            rx.setValue(HexUtil.subBytes(buffer,offset+byteswritten,sentBytes));
            if (!bluetoothHelper.writeCharacteristic(rx)) {
                break;
            } else {
                byteswritten += sentBytes;
            }
        }
        return byteswritten;
    }

    @Override
    public void release() {

    }
}
