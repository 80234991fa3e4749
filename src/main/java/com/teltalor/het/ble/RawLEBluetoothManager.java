/*
 * Connects to one BLE peripheral and sends data to it in MTU-sized chunks through a
 * BurstTransmitter. Its service has a notify characteristic, a write characteristic and a burst
 * characteristic (airPatchUuid). Set-up is a chain of GATT callbacks. Service discovery enables
 * notifications on the notify characteristic, and that descriptor write's completion enables the
 * burst characteristic. That write's completion sends the first handshake packet and wakes the
 * connector waiting on connectLock. Later notifications and write confirmations on the burst
 * characteristic move burstStage up until burstReady is set. writeData waits for burstReady, sends
 * each chunk once the transmitter has credits, and blocks on writeLock until onCharacteristicWrite
 * reports the result.
 */
package com.teltalor.het.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.util.Log;

import com.teltalor.het.burst.BurstTransmitter;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Singleton subclass of RawLeManager that installs its own GATT callback so the burst handshake
 * runs on top of the base connection handling.
 */
@SuppressLint("NewApi") public class RawLEBluetoothManager extends RawLeManager {
    /**
     * Looked up in the same service as the notify and write characteristics; the callbacks send
     * its events to burstTransmitter instead of the base handlers.
     */
    protected static final UUID airPatchUuid = UUID.fromString("49535343-aca3-481c-91ec-d85e28a60318");
    private static RawLEBluetoothManager instance=null;
    protected volatile int connectionStage=2;
	protected Set<UUID> discoveredUuids = new HashSet<UUID>();
	protected volatile BluetoothGattCharacteristic airPatchCharacteristic = null;
	protected volatile BluetoothGattDescriptor airPatchDescriptor = null;
	/**
	 * One transmitter per manager: onCharacteristicChanged feeds it notifications,
	 * onDescriptorWrite starts its handshake, and writeData asks it for the MTU and credits and
	 * hands it each chunk.
	 */
	protected BurstTransmitter burstTransmitter=new BurstTransmitter();
    private int burstStage=0; // handshake step counter; data may be sent once it reaches 4
    /**
     * Set only when burstStage goes from 3 to 4, and cleared when onDescriptorWrite restarts the
     * handshake; writeData polls it before sending.
     */
    private boolean burstReady=false;

	/**
	 * The context matters only on the first call; later calls return the stored instance whatever
	 * is passed, and a null context with no instance yet yields null.
	 */
	public static synchronized RawLEBluetoothManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		if (context != null) {
			instance = new RawLEBluetoothManager(context);
			return instance;
		}
		return null;
	}

	protected RawLEBluetoothManager(Context context) {
		super(context);
	}

	/**
	 * Opens a direct connection (autoConnect false) with gattCallback receiving all events; true
	 * only means neither call threw.
	 */
	@Override
	protected boolean connectGatt(String address) {

		try {
			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
			mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, gattCallback);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Built during field initialisation, so it exists before connectGatt can hand it to the stack.
	 */
	protected final BluetoothGattCallback gattCallback = new RawGattCallback();
	protected class RawGattCallback extends BaseLeManager.BaseGattCallback {

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status){
			Log.i("LEBluetoothManager_VendorRaw", "LEBluetoothManager_VendorRaw onReliableWriteCompleted...");
		}
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Only burst-characteristic notifications go to the transmitter; all others keep the
			// base class handling.
			if (characteristic.getUuid().equals(airPatchUuid)) {
				Log.i("LEBluetoothManager_VendorRaw", "onCharacteristicChanged len:" + characteristic.getValue().length);
				Log.i("LEBluetoothManager_VendorRaw", "AirPatch Decoding...");
                // The result code drives the handshake: 3 advances stages 0→1 and 1→2 (sending the
                // second handshake packet), 4 advances 2→3 and 3→4 (setting burstReady), and any
                // other code leaves burstStage unchanged. Example: from stage 0, results 3, 3, 4,
                // 4 reach stage 4.
                int result=burstTransmitter.handleNotification(characteristic.getValue(), 0, characteristic.getValue().length, commParams);
                if(result==3){
                    if(burstStage==0){
                        burstStage=1;
                    }else if(burstStage==1){
                        burstTransmitter.sendAirpatch24();
                        burstStage=2;
                    }
                }else if(result==4){
                    if(burstStage==2){
                        burstStage=3;
                    }else if(burstStage==3){
                        //reliable传输完成
                        burstStage=4;
                        burstReady=true;
                    }
                }
			}else{
				super.onCharacteristicChanged(gatt, characteristic);
			}
		}
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i("LEBluetoothManager_VendorRaw", "LEBluetoothManager_VendorRaw onCharacteristicWrite...");
            // This holds the same lock that writeData waits on. notify() here wakes the writer,
            // which then reads writeSuccess.
            synchronized (writeLock) {
                // Only writes on WRITE_UUID finish a writeData chunk; the result goes into
                // writeSuccess before notify so the woken writer reads it.
                if (characteristic.getUuid().equals(WRITE_UUID)) {
                    Log.i("LEBluetoothManager_VendorRaw", "onCharacteristicWrite...write operator...");
					if(status == BluetoothGatt.GATT_SUCCESS&&characteristic.getValue().equals(lastWritten)){
						Log.i("LEBluetoothManager_VendorRaw", "onCharacteristicWrite success... 5");
						writeSuccess = true;
					}else{
						Log.e("LEBluetoothManager_VendorRaw", "onCharacteristicWrite failure... 5");
						writeSuccess = false;
					} 
					// Notifies on success and failure alike, so the writer wakes as soon as the
					// result is known instead of waiting out its 6 s timeout.
					writeLock.notify();
                }else if (characteristic.getUuid().equals(airPatchUuid)) {
                    Log.w("LEBluetoothManager_VendorRaw", "onCharacteristicWrite..."+characteristic.getUuid()+",status="+status);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Log.i("LEBluetoothManager_VendorRaw", "onCharacteristicWrite success... 6");
                        // Each successful write on the burst characteristic advances the same
                        // counter as the notifications, one step per confirmation, so either path
                        // can move the handshake on.
                        if(burstStage==0){
                            burstStage=1;
                        }else if(burstStage==1){
                            burstTransmitter.sendAirpatch24();
                            burstStage=2;
                        }else if(burstStage==2){
                            burstStage=3;
                        }else if(burstStage==3){
                            //reliable传输完成
                            burstStage=4;
                            burstReady=true;
                        }
                    } else {
                        Log.e("LEBluetoothManager_VendorRaw", "onCharacteristicWrite failure... 6");
                    }
                }
            }
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Every failure path sets serviceReady false and needReconnect true, then notifies connectLock
			// so the waiting connector wakes instead of timing out.
			synchronized (connectLock) {
				
			Log.i("LEBluetoothManager_VendorRaw", "onServicesDiscovered.");
				if (status == BluetoothGatt.GATT_SUCCESS) {
					// Discovery only resolves the objects and starts enabling notifications;
					// serviceReady becomes true later, in onDescriptorWrite, once the whole chain
					// has completed.
					gattService = gatt.getService(SERVICE_UUID);
					if (gattService == null) {
						Log.e("LEBluetoothManager_VendorRaw", "[XXX] no this server UUID."+SERVICE_UUID);
						serviceReady = false;
						needReconnect = true;
						connectLock.notify();
					} else {
						Log.i("LEBluetoothManager_VendorRaw", "getService success.");
                        // Resets per-connection state before the characteristics are looked up
                        // again.
                        connectionStage=2;
					    discoveredUuids.clear();
                        notifyCharacteristic = gattService.getCharacteristic(NOTIFY_UUID);
                        if (notifyCharacteristic == null) {
                            Log.e("LEBluetoothManager_VendorRaw", "[XXX] no this characteristic UUID:" + NOTIFY_UUID);
                            serviceReady = false;
                            needReconnect = true;
                            connectLock.notify();
                        } else {

                            notifyDescriptor = notifyCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
                            if (notifyDescriptor == null) {
                                Log.e("LEBluetoothManager_VendorRaw", "[XXX] no this characteristic descriptor." + CLIENT_CONFIG_UUID);
                                serviceReady = false;
                                needReconnect = true;
                                connectLock.notify();
                            } else {
                                Log.i("LEBluetoothManager_VendorRaw", "getCharacteristic success.");
                                // The three calls short-circuit, so writeDescriptor is only issued
                                // if the local notification flag and the descriptor value were
                                // both set; its completion arrives in onDescriptorWrite.
                                if (!gatt.setCharacteristicNotification(notifyCharacteristic, true) || !notifyDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) || !gatt.writeDescriptor(notifyDescriptor)) { //此处开通notify
                                    Log.e("LEBluetoothManager_VendorRaw", "[XXX] read characteristic enable failure." + NOTIFY_UUID);
                                    serviceReady = false;
                                    needReconnect = true;
                                    connectLock.notify();
                                } else {
                                    Log.i("LEBluetoothManager_VendorRaw", "setCharacteristicNotification success...2");
                                }
                            }
                        }
                        // Looked up whatever happened with the notify set-up above;
                        // onDescriptorWrite needs it to enable the burst notifications.
                        airPatchCharacteristic = gattService.getCharacteristic(airPatchUuid);
                        if (airPatchCharacteristic == null) {
                            Log.e("LEBluetoothManager_VendorRaw", "[XXX] no this airPatch characteristic UUID:" + airPatchUuid);
                            serviceReady = false;
                            needReconnect = true;
                            connectLock.notify();
                        }
					}
				} else {
					Log.e("LEBluetoothManager_VendorRaw", "onServicesDiscovered failure.");
					serviceReady = false;
					needReconnect = true;
					connectLock.notify();
				}
			}
		}
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Descriptor writes come back in chain order: first the notify characteristic's
			// descriptor, then the burst characteristic's, each one starting the next step.
			synchronized (connectLock) {
				// check if the discovered descriptor is the one we specified
				if (status == BluetoothGatt.GATT_SUCCESS) {
					Log.i("LEBluetoothManager_VendorRaw", "onDescriptorWrite success for one.");
					if (descriptor.getCharacteristic().getUuid().equals(NOTIFY_UUID)) {
					    // enable Burst Transmit,
					    if (!burstTransmitter.enableNotifications(gatt, airPatchCharacteristic)) {
							Log.e("LEBluetoothManager_VendorRaw", "[XXX] airPatch characteristic enable failure." + CLIENT_CONFIG_UUID);
							serviceReady = false;
							needReconnect = true;
							connectLock.notify();
						} else {
							Log.i("LEBluetoothManager_VendorRaw", "setCharacteristicNotification success...1");
							
						}
					} else if(descriptor.getCharacteristic().getUuid().equals(airPatchUuid)){
						// Sends the first handshake packet; only if that succeeds is the
						// connection marked ready. The handshake counter is then reset so each
						// reconnect starts from stage 0. connectLock is still held, so the woken
						// connector resumes only after these resets.
						if(burstTransmitter.sendAirpatch03()){
						    serviceReady=true;
						    needReconnect=false;
						    connectLock.notify();
						    burstStage=0;
						    burstReady=false;
						    Log.i("LEBluetoothManager_VendorRaw", "onDescriptorWrite success for all.");
						}else{
						    Log.e("LEBluetoothManager_VendorRaw", "[XXX]enableReliableBurstTransmit failure." + descriptor.getCharacteristic().getUuid());
						    serviceReady = false;
						    needReconnect = true;
						    connectLock.notify();
						}
				   }else{
						// A completed write on any other characteristic's descriptor counts as a
						// failed set-up.
						Log.e("LEBluetoothManager_VendorRaw", "[XXX]onDescriptorWrite wrong object." + descriptor.getCharacteristic().getUuid());
						serviceReady = false;
						needReconnect = true;
						connectLock.notify();
					}
				} else {
					Log.e("LEBluetoothManager_VendorRaw", "[XXX]onDescriptorWrite failure." + descriptor.getUuid());
					serviceReady = false;
					needReconnect = true;
					connectLock.notify();
				}
			}
		}
	}

	/**
	 * Sends value as sequential chunks. Returns 0 on success or a negative code: -1 null value, -2
	 * no GATT or write characteristic, -8 no credits, -3 transmitter refused a chunk, -4 wait
	 * interrupted, -5 chunk failed or not confirmed in time.
	 */
	@Override
	protected int writeData(byte[] value){
	    // Switches the write characteristic to write-without-response before any chunk goes out.
	    if(writeCharacteristic!=null&&writeCharacteristic.getWriteType()!=BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE){
	        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE );
        }

	    // Waits up to 1000 × 10 ms, about 10 s, for the handshake; if burstReady never becomes
	    // true the loop just ends and sending is tried anyway.
	    for(int i=0;i<1000;i++) {
	        if(burstReady)//burst ready
            {
                Log.w("LEBluetoothManager_VendorRaw", " >>> now can send data...");
                break;
            }

            try {
                Thread.sleep(10);
            }catch (InterruptedException ex){
                ex.printStackTrace();
            }
        }


	    // Chunk size comes from the transmitter.
	    int MTU_SIZE=burstTransmitter.getMtu();
	    Log.i("LEBluetoothManager_VendorRaw", "MTU_SIZE = " + MTU_SIZE);

		if (value == null){
			return -1;
		}
        // division
        int writeSize=value.length;
        // Ceiling division: 45 bytes with MTU_SIZE 20 gives (45 + 19) / 20 = 3 chunks of 20, 20
        // and 5. An empty array gives cnt 0, the loop never runs and 0 is returned.
        int cnt=(writeSize+MTU_SIZE-1)/MTU_SIZE;
        int ptr=0;
        int index=1;

		// Local copies fix the objects used for this call even if the fields are reassigned
		// meanwhile.
		BluetoothGatt mBluetoothGatt = this.mBluetoothGatt;
		BluetoothGattCharacteristic writeCharacteristic = this.writeCharacteristic;
		
		if (mBluetoothGatt == null || writeCharacteristic == null) {
			Log.e("LEBluetoothManager_VendorRaw", "[XXX]Write Data BluetoothGatt & BluetoothGattCharacteristic == null.");
			return -2;
		} 
		
		synchronized (writeLock) {
            while (ptr<writeSize){
                int currentSize=MTU_SIZE;

                // Only the last chunk (index == cnt) is shorter; in the 45-byte example it is 45 -
                // 40 = 5 bytes.
                if(index==cnt){
                    currentSize=writeSize-ptr;
                }

                //while CharacteristicValue send, there is no space to send new value
                int i=0;
                // This polls for up to 600 × 10 ms, about 6 s, per chunk. It sleeps while holding
                // writeLock.
                for(i=0; i<600; i++) {
                    if (burstTransmitter.hasCredits()) {
                        Log.w("LEBluetoothManager_VendorRaw", " >>> now can send it...");
                        break;
                    } else {
                        Log.w("LEBluetoothManager_VendorRaw", " >>> can not send reliable data...");
                    }

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }

                // Re-checked after the loop, so an early break and a full 6 s of waiting both end
                // here; no credits returns -8.
                if (!burstTransmitter.hasCredits()){
                    Log.e("LEBluetoothManager_VendorRaw", " >>> send reliable data fail...");
                    return -8;
                }

                // The chunk is copied into lastWritten, which onCharacteristicWrite compares with
                // the characteristic's value.
                lastWritten=new byte[currentSize];
                System.arraycopy(value, ptr, lastWritten, 0, currentSize);

                // Cleared before each write so a true left from the previous chunk, or a timed-out
                // wait, cannot pass as success.
                writeSuccess = false;
                Log.i("LEBluetoothManager_VendorRaw", ">>> Ready to writeCharacteristic...size = "+lastWritten.length);
                if (!burstTransmitter.write(lastWritten,writeCharacteristic)) {
                    Log.e("LEBluetoothManager_VendorRaw", "[XXX]WriteData writeCharacteristic failure.");
                    return -3;
                }

                try {
                    // wait() releases writeLock so onCharacteristicWrite can enter and notify.
                    // It gives up after 6 s.
                    writeLock.wait(6000);
                } catch (Exception e) {
                    Log.e("LEBluetoothManager_VendorRaw", "writeLock wait interrupt 3: " + e.toString());
                    e.printStackTrace();
                    return  -4;
                }

                // A timeout leaves writeSuccess false, so it also ends here as -5.
                if (!writeSuccess) {
                    Log.e("LEBluetoothManager_VendorRaw", "writeLock wait failure 3: ");
                    return -5;
                }
                // Advances by a full MTU even after the short last chunk, which pushes ptr past
                // writeSize and ends the loop: 40 + 20 = 60 > 45.
                ptr+=MTU_SIZE;
                index++;
            }

		}
		return 0;
	}
	
	
}
