/*
 * Singleton BaseLeManager variant that sends data as a GATT reliable write. writeData splits the
 * buffer into 20-byte chunks and writes each one, waiting on the base writeLock for
 * ReliableGattCallback to report it. It then executes the reliable write and waits again for
 * completion. It returns 0 on success, -1 for null input, and a value from -2 to -7 for each other
 * failure point.
 */
package com.teltalor.het.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

@SuppressLint("NewApi") 
public class ReliableLeManager extends BaseLeManager {
	private static ReliableLeManager instance;
	
	/**
	 * Serialises whole writeData calls, so chunk sequences from two callers never interleave in
	 * one reliable write.
	 */
	protected final Object writeLock = new Object();
	protected final BluetoothGattCallback gattCallback = new ReliableGattCallback();
	
	protected ReliableLeManager(Context context) {
		super(context);
	}

	public static synchronized ReliableLeManager getInstance(Context context) {
		if (instance != null)
			return instance;
		
		if (context != null) {
			instance = new ReliableLeManager(context);
			return instance;
		}
		
		return null;
	}
	
	@Override
	protected boolean connectGatt(String address) {
		try {
			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
			// autoConnect is false, and the custom callback routes write results back to
			// writeData. Any exception from getRemoteDevice or connectGatt yields false.
			mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, gattCallback);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	@Override
	protected int writeData(byte[] value) {		
		if (value == null) {
			return -1;
		}
		
        // Rounded-up division: a 45-byte buffer gives (45+19)/20 = 3 chunks of 20, 20 and 5 bytes.
        // An empty buffer gives 0 chunks and goes straight to execute.
        int packetCount = (value.length + 20 - 1) / 20;
		
        // The fields are read once into locals so the null check and the writes use the same
        // objects.
        BluetoothGatt tGatt = mBluetoothGatt;
        BluetoothGattCharacteristic tGattCharacteristic = writeCharacteristic;
        if ((tGatt != null) && (tGattCharacteristic != null)){
        	synchronized (writeLock) {
        		if (!tGatt.beginReliableWrite()) {
        			Log.e("LEBluetoothManager_Reliable", "[XXX] beginReliableWrite failure.");
        			return -6;
        		}
        		
        		// The base writeLock is held while each chunk is issued, so the callback's notify cannot run
        		// before the wait below.
        		synchronized(super.writeLock) {
        			for (int j = 0, i = 1; j < value.length; j += 20, i++) {
        				int packetLen;
        				// Only the last chunk can be shorter than 20 bytes.
        				if (i == packetCount)
        					packetLen = value.length - j;
        				else
        					packetLen = 20;
        				
        				// lastWritten is kept so the callback can compare it with the reported
        				// characteristic value.
        				lastWritten = new byte[packetLen];
        				System.arraycopy(value, j, lastWritten, 0, packetLen);
        				tGattCharacteristic.setValue(lastWritten);

        				Log.i("LEBluetoothManager_Reliable", "Ready to writeCharacteristic...");
        				if (!tGatt.writeCharacteristic(tGattCharacteristic)) {
        					Log.e("LEBluetoothManager_Reliable", "[XXX]WriteData writeCharacteristic failure.");
        					return -3;
        				}
        				
        				writeSuccess = false;
        				try {
        					// Waits up to 3 s for the write callback. A timeout without a callback
        					// leaves writeSuccess false.
        					super.writeLock.wait(3000L);
        				} catch (Exception e) {
        					Log.e("LEBluetoothManager_Reliable", "mBTWriteLock wait interrupt : " + e.toString());
        					e.printStackTrace();
        					// Failures in the chunk phase abort the reliable write; failures after
        					// execute do not.
        					tGatt.abortReliableWrite(mBluetoothDevice);
        					return -4;
        				}
        				
        				if (!writeSuccess) {
        					Log.e("LEBluetoothManager_Reliable", "mBTWriteLock wait failure...");
        					tGatt.abortReliableWrite(mBluetoothDevice);
        					return -5;
        				}
        			}
        			
        			// Reset before execute so that only onReliableWriteCompleted with status 0
        			// lets the check below pass.
        			writeSuccess = false;
        			if (!tGatt.executeReliableWrite()) {
        				Log.e("LEBluetoothManager_Reliable", "[XXX] executeReliableWrite failure.");
        				return -7;
        			}
        			
        			try {
        				super.writeLock.wait(3000L);
        			} catch (Exception e) {
        				Log.e("LEBluetoothManager_Reliable", "mBTWriteLock wait interrupt : " + e.toString());
        				e.printStackTrace();
        				return -4;
        			}
        			
        			if (!writeSuccess) {
        				Log.e("LEBluetoothManager_Reliable", "[XXX] executeReliableWrite not completed.");
        				return -7;
        			}
        			
        			return 0;
        		}
        	}
        } else {
        	Log.e("LEBluetoothManager_Reliable", "[XXX]Write Data BluetoothGatt & BluetoothGattCharacteristic == null.");
        }
		
		// Reached only when the GATT handle or the write characteristic is null.
		return -2;
	}
	
    protected class ReliableGattCallback extends BaseGattCallback {
    	protected ReliableGattCallback() {
    		super();
    	}

	    @Override  
	    public void onReliableWriteCompleted(BluetoothGatt gatt, int status){   
	        Log.i("LEBluetoothManager_Reliable", "LEBluetoothManager_Reliable onReliableWriteCompleted...");   
	        synchronized (ReliableLeManager.super.writeLock) {
	        	// Status 0 means success. The result is stored under the lock, then the waiting
	        	// writer is woken.
	        	writeSuccess = (status == 0);
	        	ReliableLeManager.super.writeLock.notify();
	        }
	    }

	    // Records the outcome of one chunk write and wakes the waiting writer
	    @Override  
	    public void onCharacteristicWrite(   
	            BluetoothGatt gatt,   
	            BluetoothGattCharacteristic characteristic,   
	            int status) {
	    	Log.i("LEBluetoothManager_Reliable", "LEBluetoothManager_Reliable onCharacteristicWrite...");   
	    	
	    	synchronized (ReliableLeManager.super.writeLock) {
	    		// A failed status, or a value not equal to lastWritten, marks the chunk as failed.
	    		// writeData turns that into -5 and an abort.
	    		if ((status == 0) && (characteristic.getValue().equals(lastWritten))) {
	    			Log.i("LEBluetoothManager_Reliable", "onCharacteristicWrite success...");
	    			writeSuccess = true;
	    		} else {
	    			Log.e("LEBluetoothManager_Reliable", "onCharacteristicWrite failure...");
	    			writeSuccess = false;
	    		}
	    		ReliableLeManager.super.writeLock.notify();
	    	}
	    }
    }
}
