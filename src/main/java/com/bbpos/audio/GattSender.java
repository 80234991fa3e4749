package com.bbpos.audio;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Sends data to a Bluetooth LE device by writing a characteristic.
 */
final class GattSender extends DataSender
{
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;
	private Object writeLock;
	
	protected GattSender(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, Object writeLock)
	{
		this.gatt = gatt;
		this.characteristic = characteristic;
		this.writeLock = writeLock;
	}
	
	/**
	 * Synchronized so that chunks from separate messages do not interleave.
	 */
	@Override
	@SuppressLint("NewApi")
	protected final synchronized void send(byte[] data)
	{
		// This characteristic takes the whole message in one write, after which the call blocks
		// until another thread notifies writeLock.
		if(characteristic.getUuid().equals(GattUuids.UNCHUNKED_UUID))
		{
			characteristic.setValue(data);
			
			synchronized(writeLock)
			{
				// Written under the lock, so the completion's notify cannot come before this wait.
				gatt.writeCharacteristic(characteristic);
				try
				{
					writeLock.wait();
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			// Other characteristics get the data in 18-byte chunks
			int i = 0;
			// Each chunk is at most 18 bytes; 40 bytes go out as 18, 18 and 4, with 50 ms between
			// writes.
			while(i < data.length)
			{
				byte[] chunk = new byte[Math.min(18, data.length - i)];
				System.arraycopy(data, i, chunk, 0, chunk.length);
				characteristic.setValue(chunk);
				gatt.writeCharacteristic(characteristic);
				try
				{
					Thread.sleep(50L);
				}
				catch(InterruptedException e)
				{
				}
				
				i += 18;
			}
		}
	}
	
	@Override
	final protected void open()
	{
		// Do nothing
	}
}
