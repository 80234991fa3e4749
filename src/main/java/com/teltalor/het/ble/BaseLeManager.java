/*
 * Keeps one BLE link to a peripheral that offers a fixed service with a write characteristic and a
 * notify characteristic, and runs framed request/reply exchanges over that link. openDevice
 * connects while holding connectLock and retries whenever a GATT callback sets needReconnect,
 * until service discovery and the notification descriptor write set serviceReady; then it starts
 * the send, receive and callback threads. send and cancel queue a frame for the send handler,
 * which writes it in 20-byte chunks through writeData and waits on notifyQueue for a matching
 * reply, for up to three attempts. The receive thread rebuilds frames from recvQueue, answers data
 * frames with ACK or NAK, and drives the shared state and mode, whose outcomes are posted to the
 * callback thread. closeDevice stops those threads before it tears the GATT down.
 */
package com.teltalor.het.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.teltalor.het.audio.ExchangeRequest;
import com.teltalor.het.comm.api.CommunicationManager;
import com.teltalor.het.comm.api.DeviceInfo2;
import com.teltalor.het.comm.api.ExchangeCallback;
import com.teltalor.het.util.ByteConverter;
import com.teltalor.het.setting.CommParamLoader;
import com.teltalor.het.setting.MtuProvider;
import com.teltalor.het.stream.NotifyQueue;
import com.teltalor.het.stream.Packet2;
import com.teltalor.het.stream.PacketAssembler;
import com.teltalor.het.stream.PacketSequence;
import com.teltalor.het.stream.PacketSource;
import com.teltalor.het.stream.PacketTool;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The constructor sets the manager, adapter and context as static fields, so every instance shares
 * them and the last one constructed wins; getInstance keeps a single instance.
 */
@SuppressLint("NewApi")
public class BaseLeManager extends CommunicationManager {

	
	private static final String TAG = "LEBluetoothManager";
	
	/**
	 * openDevice needs mContext for the BLE feature check and connectGatt needs it to connect, so
	 * a manager must be constructed before either runs.
	 */
	protected static BluetoothManager mBluetoothManager = null;
	protected static BluetoothAdapter mBluetoothAdapter = null;
	protected static Context mContext = null;
	
	
		/**
		 * openDevice and the GATT callback require this service, the write characteristic and the
		 * notify characteristic; a peripheral that lacks any of them cannot be opened.
		 */
		private static final String WRITE_UUID_STR = "49535343-8841-43F4-A8D4-ECBE34729BB3";
		private static final String NOTIFY_UUID_STR = "49535343-1E4D-4BD9-BA61-23C647249616";
		private static final String CLIENT_CONFIG_STR = "2902";
		protected static final UUID NOTIFY_UUID = UUID.fromString(NOTIFY_UUID_STR);
		protected static final UUID WRITE_UUID = UUID.fromString(WRITE_UUID_STR);
		/**
		 * uuidFromShort pads the four characters into the fixed pattern, giving
		 * 00002902-0000-1000-8000-00805f9b34fb.
		 */
		protected static final UUID CLIENT_CONFIG_UUID = uuidFromShort(CLIENT_CONFIG_STR);
		protected static final UUID SERVICE_UUID = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
			
			/**
			 * Holds the connect attempt count and the per-attempt timeout. openDevice loads it
			 * once from the bundled XML, unless a request passed to openDevice supplies its BLE
			 * info, which then replaces it.
			 */
			protected  MtuProvider commParams = null;
			/**
			 * stateReceiver notifies this lock when the adapter turns on or off, or reports an
			 * unknown state.
			 */
			protected  final Object adapterStateLock = new Object();
			/**
			 * Guards the connection flags below. openDevice and closeDevice wait on it, and the
			 * GATT callbacks set those flags and notify it from another thread; its wait releases
			 * only this lock, not the manager lock.
			 */
			protected  final Object connectLock = new Object();
			/**
			 * Pairs each chunk that writeData writes with its onCharacteristicWrite callback;
			 * writeSuccess carries the result of that callback.
			 */
			protected  final Object writeLock = new Object();
			/**
			 * Held across every chunk of one writeData call, so that frames from the send handler
			 * and ACK/NAK frames from the receive thread never interleave their chunks.
			 */
			protected  final Object writeSerialLock = new Object();
			
			/**
			 * Cleared before each chunk and by releaseWriteLock; only a successful write callback
			 * on the write characteristic sets it true.
			 */
			protected  boolean writeSuccess = false;
			
			/**
			 * serviceReady turns true only when the notify descriptor write succeeds.
			 * needReconnect keeps the open loop trying, and gattConnected follows the latest
			 * connection event.
			 */
			protected  boolean serviceReady = false;
			protected  boolean needReconnect = false;
			protected  boolean gattConnected = false;
			/**
			 * While true, openDevice keeps the current reconnectCount and connectTimeoutSec rather
			 * than resetting them. Every openDevice exit after the close wait sets it false.
			 */
			protected  boolean opening = false;
			/**
			 * These defaults are 5 attempts of 6 s each, and commParams values replace them when
			 * present.
			 */
			protected  int reconnectCount = 5;
			protected  int connectTimeoutSec = 6;
			protected  volatile boolean scanning = false;
			protected  Handler handler= null ;
			protected  Runnable runnable = null;
			/**
			 * In MODE_DUPLEX, send and cancel are accepted in any state, and frames are delivered
			 * outside STATE_RECVING. Other modes allow one exchange at a time and buffer frames
			 * that arrive early.
			 */
			protected WorkMode mode = WorkMode.MODE_DUPLEX;
			/**
			 * A weak reference, so the manager does not keep the caller's callback alive. Once it
			 * is collected, posts carry null and CallbackHandler drops them.
			 */
			protected  volatile WeakReference<ExchangeCallback> callbackRef = new WeakReference<ExchangeCallback>(null);
			/**
			 * True only between a successful openDevice and a close or loss of the link; most
			 * methods return at once while it is false.
			 */
			protected volatile boolean opened = false;
			protected  volatile BluetoothGatt mBluetoothGatt = null;
			protected  volatile BluetoothDevice mBluetoothDevice = null;
			protected  volatile BluetoothGattService  gattService = null;
			protected  volatile BluetoothGattCharacteristic notifyCharacteristic = null;
			protected  volatile BluetoothGattDescriptor notifyDescriptor = null;
			protected  volatile BluetoothGattCharacteristic  writeCharacteristic= null;
			/**
			 * Address-to-name map used by both scan paths so that each address is reported once.
			 */
			protected  Map<String,String>  discoveredDevices = new HashMap<String, String>();
			protected  CallbackHandler callbackHandler = null;
			protected  HandlerThread callbackThread = null;
			protected  HandlerThread sendThread = null;
			protected  BaseSendHandler sendHandler = null;
			protected  BaseRecvThread recvThread = null;
			/**
			 * The receive thread puts ACK, NAK and cancel frames here for the send handler that
			 * waits for a reply; status-3 entries tell that handler to stop waiting.
			 */
			protected  NotifyQueue<HandoutNotify> notifyQueue = new NotifyQueue<HandoutNotify>();
			/**
			 * Raw notification values from onCharacteristicChanged, which BaseRecvThread takes one
			 * at a time.
			 */
			protected  NotifyQueue<byte[]> recvQueue = new NotifyQueue<byte[]>();
			/**
			 * Frames that arrive in STATE_SENDING outside duplex mode, held until onSendOk. Every
			 * message is kept, but pendingData keeps only the latest data frame.
			 */
			protected  List<byte[]> pendingMessages = new ArrayList<byte[]>();
			protected  List<byte[]> pendingData = new ArrayList<byte[]>();
			/**
			 * At most one exchange timeout is pending, because scheduleTimeout cancels the
			 * previous timer before it starts a new one.
			 */
			protected  Timer timeoutTimer = null;
			/**
			 * The disconnect callback sets this true; closeDevice and the open retry path wait up
			 * to 10 s for it.
			 */
			protected boolean gattClosed = false;
			protected WeakReference<DeviceListener> scanListenerRef = new WeakReference<DeviceListener>(null);
					 
					 
	/**
	 * Exchange lifecycle: a successful open sets IDLE and send sets SENDING. A matching ACK moves
	 * SENDING to RECVING, and a data reply, a timeout or an error returns to IDLE. cancel sets
	 * CANCELING, and close passes through CLOSING to CLOSED.
	 */
	protected enum State {
		STATE_CLOSED,
		STATE_OPENING,
		STATE_IDLE,
		STATE_SENDING,
		STATE_RECVING,
		STATE_CANCELING,
		STATE_CLOSING
	}
	protected volatile State state = State.STATE_CLOSED;
	

	/**
	 * Calls BluetoothGatt.refresh through reflection and returns its result. The result is false
	 * when there is no GATT, and when any exception occurs, including a missing method, which is
	 * logged.
	 */
	private boolean refreshGattCache(){
		if(mBluetoothGatt !=null){
			try{
				BluetoothGatt gatt = mBluetoothGatt;
				Method localMethod = gatt.getClass().getMethod("refresh", new Class[0]);
				 if (localMethod != null){
					 return ((Boolean) localMethod.invoke(gatt, new Object[0])).booleanValue();
					}
			}catch(Exception localException){
				  Log.i(TAG, "An exception occured while refreshing device");
			}
		}
		 return false;
	}
	
	/**
	 * Returns -2 when the link is not open, and -1 outside duplex mode unless the state is IDLE;
	 * otherwise it queues a data frame and returns 0. A timeout of zero or less arms no timer,
	 * because scheduleTimeout ignores it.
	 */
	@Override
	public synchronized int send(final List<Byte> bytes, long timeout,	final ExchangeCallback callback) {
		if (!opened) {
			return -2;
		}
		if (!(State.STATE_IDLE == state || WorkMode.MODE_DUPLEX == this.mode)) {
			return -1;
		}

		
		// The callback is replaced on every send, so the replies and errors of this exchange go to
		// the latest caller.
		this.callbackRef =  new WeakReference<ExchangeCallback>(callback);
		this.cancelTimeout();
		// Frames buffered during an earlier exchange are discarded, so that onSendOk cannot
		// deliver them together with this exchange's ACK.
		this.pendingData.clear();
		this.pendingMessages.clear();
		state = State.STATE_SENDING;
		
		// 68: data frame
		sendCommand((byte) 68, ByteConverter.toByteArray(bytes));
		// The task checks mode and state again under the manager lock, because a reply may already
		// have returned the state to IDLE. In duplex mode it does nothing, so duplex sends never
		// time out.
		scheduleTimeout(new TimerTask() {
			@Override
			public void run() {
				synchronized (BaseLeManager.this) {
					if (WorkMode.MODE_MASTERSLAVE == mode
							&& (State.STATE_RECVING == state || State.STATE_SENDING == state)) {
						removePendingMessages();
						Log.e(TAG, "[XXX] onTimeout...");
						onTimeout();
					}
				}
			}
		}, timeout);
		return 0;
	}

	/**
	 * Passes no request, so commParams comes from the bundled resource unless it is already set.
	 */
	@Override
	public synchronized int open(String identifier, ExchangeCallback callback, WorkMode mode) {
		return openDevice(identifier, null, callback, mode);
	}
	
	/**
	 * Uses autoConnect false, and the result arrives later through gattCallback. It returns false
	 * only when the device lookup or the connect call throws.
	 */
	protected  boolean connectGatt(String identifier){

        try{ 
			Log.i(TAG, "connectGatt() --- mac:" + identifier);
			
        	mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(identifier);
        	mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, gattCallback);
        } 
        catch(Exception e){
        	e.printStackTrace();
        	return false;
        }
         return true;
	}
	/**
	 * Daemon threads, so they do not keep the process alive. callbackHandler stays null until this
	 * runs, which is why every post checks it first.
	 */
	protected void startCallbackThread(){
		callbackThread = new HandlerThread("Jordan.BTLE.CallBackThread");
		callbackThread.setDaemon(true);
		callbackThread.start();
		callbackHandler = new CallbackHandler(callbackThread.getLooper());
	}
	protected void startRecvThread(){
        recvThread = new BaseRecvThread();
		recvThread.setDaemon(true);
		recvThread.setName("Jordan.BTLE.RecvThread");
		recvThread.start();
	}
	/**
	 * getLooper waits until the new thread's looper exists, so sendHandler can be used as soon as
	 * this returns.
	 */
	protected void  startSendThread(){
	        sendThread = new HandlerThread("Jordan.BTLE.SendThread");
			sendThread.setDaemon(true);
			sendThread.start();
			sendHandler = new BaseSendHandler(sendThread.getLooper());
	}

	/**
	 * Returns -2 when the link is not open, and -3 when a cancel is already under way outside
	 * duplex mode. Otherwise it queues a cancel frame; the send handler reports a cancel echoed by
	 * the peer as error 12, which ends the exchange.
	 */
	@Override
	public synchronized int cancel() {
		if (!opened) {
			return -2;
		}
		if (!(WorkMode.MODE_DUPLEX == this.mode || State.STATE_CANCELING != state)) {
			return -3;
		}

		cancelTimeout();
		state = State.STATE_CANCELING;
        
		// 67: cancel frame
		sendCommand((byte) 67, null);
		// Outside duplex mode, if no echo has moved the state off CANCELING within 6 s, this task
		// drops queued frames and reports error 13.
		scheduleTimeout(new TimerTask() {
			@Override
			public void run() {
				synchronized (BaseLeManager.this) {
					if (WorkMode.MODE_DUPLEX != mode && State.STATE_CANCELING == state) {
						removePendingMessages();
						if (callbackHandler != null) {
							onError(13, "cancel failure.");
						}
					}
				}
			}
		}, 6000);
		return 0;
	}

	/**
	 * Same as closeDevice.
	 */
	@Override
	public synchronized void close() {
		closeDevice();
	}
	/**
	 * Stops the send, receive and callback threads, then disconnects and closes the GATT and
	 * clears the connection fields. Does nothing unless opened. It can block for about 41 s at
	 * most: joins of 8, 6 and 6 s, 10 s waiting for the disconnect callback, and a 3 s pause.
	 * While the send and receive threads end, the lock is let go (see awaitEnd); opens wait.
	 */
	public synchronized void  closeDevice(){
		Log.d(TAG,"begin close");

		if (!opened) {
			return;
		}

		// opened is cleared first so that callbacks from the threads as they finish, such as
		// onError or onDataReceived, return early instead of posting.
		cancelTimeout();
		opened = false;
		state = State.STATE_CLOSING;
		
		serviceReady = false;
		if(sendThread!=null){
		  Log.i(TAG, "ready release sendThread");
		  // Quitting the looper stops queued frames from running. requestExit wakes a handler that
		  // is blocked waiting for a reply, and releaseWriteLock wakes one blocked in writeData,
		  // which then returns -5.
		  sendHandler.getLooper().quit();	       	   	
	       	sendHandler.requestExit();
	       releaseWriteLock();
	           	try{
	           		awaitEnd(sendThread, 8000);
	           	}catch(InterruptedException e){
	           		e.printStackTrace();
	           	}   
		} if(recvThread!=null){
			Log.i(TAG, "ready release recvThread");
	           	recvThread.requestExit();
	           	try{
	           		awaitEnd(recvThread, 6000);
	           	}catch(InterruptedException e){
	           		e.printStackTrace();
	           	}
		}
		if(callbackThread!=null){
			Log.i(TAG, "ready release callBackThread");
			callbackThread.quit();
			// Skips the join when closeDevice runs on the callback thread itself, because joining
			// itself would only stall for the full 6 s.
			if(callbackThread.getId() != Thread.currentThread().getId()){
				try{
					callbackThread.join(6000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
			callbackThread = null;
			callbackHandler = null;
		}
		// The disconnect callback sees opened false and takes the plain disconnect branch, which
		// sets gattClosed and notifies. It needs only connectLock, which this wait releases.
		synchronized (connectLock) {
			BluetoothGatt gatt = mBluetoothGatt;
	        if (gatt != null) {   
	        	gatt.disconnect();
	        	
	        	if (!gattClosed) {
	        		try {
	        			connectLock.wait(10000);
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	        	}
	        	if (!gattClosed) {
	        		Log.d(TAG, "close error");
	        	} else {
	        		Log.d(TAG, "close success");
	        	}

	        	// The GATT is closed whether or not the disconnect callback arrived within 10 s.
	        	gatt.close();
	        	mBluetoothGatt = null;
                                                                                        
	        	try {
	            	Thread.sleep(3000);
	        	} 
	        	catch (InterruptedException e) {	  
	        		e.printStackTrace();		        
	        	}
	        }   
		}    

        mBluetoothDevice = null;

        gattService = null;
        writeCharacteristic = null;
        notifyCharacteristic = null;
        state = State.STATE_CLOSED;
        // Wakes openDevice callers blocked in awaitClose now that the state is CLOSED.
        notifyAll();
        Log.d(TAG, "closeDevice End!");
	}

	/**
	 * Waits up to ms for t to end, like join, but lets go of this manager's lock meanwhile: the
	 * send and receive threads take it for their last callbacks, which then find the link closed.
	 */
	private void awaitEnd(Thread t, long ms) throws InterruptedException {
		// Polls in 20 ms waits, each of which releases the lock, and returns quietly at the
		// deadline; with ms = 8000 that is at most about 400 polls.
		long end = System.currentTimeMillis() + ms;
		while (t.isAlive() && System.currentTimeMillis() < end) {
			wait(20);
		}
	}

	/**
	 * An open waits here while a close lets go of the lock; false when that wait is interrupted.
	 */
	protected boolean awaitClose() {
		try {
			// The loop covers spurious wakeups and any notifyAll that leaves the state at CLOSING.
			while (State.STATE_CLOSING == state) {
				wait();
			}
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}
	
	
	@Override
	public synchronized boolean isConnected() {
		if(opened){
			try{
	             if(mBluetoothManager!=null&&mBluetoothDevice!=null)
	            	return BluetoothProfile.STATE_CONNECTED==mBluetoothManager.getConnectionState(mBluetoothDevice, BluetoothGatt.GATT);
			}catch(Exception e){
				e.printStackTrace();
				Log.e(TAG,"unSupport Gatt!");
			}
		}
		return false;
	}
	
	
	/**
	 * Returns -1 when the close wait is interrupted or no attempt gets the service ready, -2
	 * without the write characteristic, -4 without BLE, -5 for a bad address or a connect that
	 * throws, -6 with the adapter off, and 0 on success. It holds the manager lock throughout;
	 * with 5 attempts of 6 s, the loop alone can take up to 5 × (6 + 10 + 3) = 95 s.
	 */
	public  synchronized int	openDevice(String identifier, ExchangeRequest rate,ExchangeCallback callback,WorkMode mode){
		if (!awaitClose()) {
			return -1;
		}
		Log.i(TAG, "phone model=" + android.os.Build.MODEL +", manufacturer=" + android.os.Build.MANUFACTURER);
		
		// The defaults are reset unless a reopen is in progress, and commParams overrides them
		// below.
		if (!opening) {		
			reconnectCount = 5;
			connectTimeoutSec = 6;
		}
		Log.i(TAG, "openDevice() --- mac:" + identifier 
            + ", callback:" + callback 
            + ", mode:" +  mode 
            + ", mReconnectNum:" + reconnectCount 
            + ", mConnectOuttime:" + connectTimeoutSec);
		
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        	Log.e(TAG, "openDevice is not support BLE.");
        	opening = false;
            return -4;
        }

        if( identifier == null || !BluetoothAdapter.checkBluetoothAddress(identifier)){
        	Log.e(TAG, "openDevice mac address invalid." + identifier);
        	opening = false;
            return -5;
        }

		// A null callback or mode keeps the one from earlier calls.
		if (callback!=null){
			callbackRef = new WeakReference<ExchangeCallback>(callback);
		}
		if(mode != null){
		 this.mode= mode;
		 }
		
		// A request's BLE info takes precedence on every call. The resource is loaded only when
		// nothing is set yet, and if that yields null the defaults stay.
		if (rate!=null){
			commParams= rate.getBleInfo();
		}else  if(null == this.commParams){
			CommParamLoader<MtuProvider> cpl = new CommParamLoader<MtuProvider>("ble");
			String path="com/teltalor/het/setting/BleCommParams.xml";
			this.commParams = cpl.loadFromResource(path);
		}
		if (!opening && null != commParams) {		
			reconnectCount = commParams.getConnectNum();
			connectTimeoutSec = commParams.getConnectOutTime();
		}
	
		// When the link is already open to the same address, it is kept and 0 is returned; a
		// different address closes the current link first.
		if (opened) {
			Log.d(TAG, "Address:" + mBluetoothDevice.getAddress() + ", identifier:" + identifier);
			if (mBluetoothDevice.getAddress().equals(identifier)) {
				Log.d(TAG, "has opened, no open!");
				opening = false;
				return 0;
			} else {
				Log.d(TAG, "same identifier, close!");
				closeDevice();
			}
		} else {
			Log.d(TAG, "not open, open it!");
		}	
		
		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				opening = false;
				return -6;
			}
			// Ends any LE scan that uses this manager's callback, and clears scanning without
			// telling the scan listener, unlike stopSearch.
			mBluetoothAdapter.stopLeScan(leScanCallback);
		}
		scanning = false;
		cancelTimeout();
		gattConnected = false;
		opened = false;
        serviceReady = false;
		// needReconnect starts true so the loop below makes at least one attempt, and gattClosed
		// starts false so a later disconnect can be detected.
		needReconnect = true;
		gattClosed = false;
		
		Log.i(TAG, "mReconnectNum:" + reconnectCount + ", mConnectOuttime:" + connectTimeoutSec);
		// Each pass starts a connect and waits for a GATT callback. A successful descriptor write
		// clears needReconnect and ends the loop. A failure callback, or a timeout with
		// needReconnect still true, tears the GATT down and counts one attempt; with
		// reconnectCount 5, attempts 0 to 4 run.
		int mCurConnectNum = 0;
		synchronized (connectLock) {
			while (true) {
				if ((!needReconnect) || (mCurConnectNum >= reconnectCount)) {				
					break;
				}					
				if (!connectGatt(identifier)) {
					Log.e(TAG, "[XXX]ConnectToRemoteDevice failure.");
					opening = false;
					return -5;
				}

		    	try {
		    		// Any notify ends this wait early, for example a failed discovery; a timeout
		    		// with no callback leaves needReconnect true.
		    		connectLock.wait(connectTimeoutSec * 1000);
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}

		    	if (needReconnect) {
		    		Log.d(TAG, "reconnect go...");

					if (mBluetoothGatt != null) {	
			    		Log.d(TAG, "reconnect begin...");
			    		// It disconnects only a connected GATT, then waits for the disconnect
			    		// callback to set gattClosed.
			    		if (gattConnected) {
			    			Log.d(TAG, "disconnect...");
			    			
				    		mBluetoothGatt.disconnect(); 
				    		
			    			try {
								connectLock.wait(10000);
				        	} 
				        	catch (Exception e) {	  
				        		e.printStackTrace();		        
				        	}
				        	if (!gattClosed) {
				        		Log.d(TAG, "openDevice close error--0");
				        	} else {
				        		Log.d(TAG, "openDevice close success--0");
				        	}
			    		}
			    		
				    	// The GATT is closed and dropped so that the next connectGatt builds a new
				    	// one rather than reusing a failed one.
				    	mBluetoothGatt.close();
				    	refreshGattCache();
				    	mBluetoothGatt = null;
				    	
				    	gattConnected = false;
				    	
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
		    		mCurConnectNum++;
		    	}				
			}
			
			// Success needs both the ready flag from the descriptor write and the discovered
			// service. Otherwise any remaining GATT is torn down and -1 is returned; a GATT
			// already dropped in the loop needs no cleanup.
			if (!serviceReady || gattService == null) {
				Log.e(TAG, "openDevice failure. mConnectFlag=" + serviceReady
						+ ",mBluetoothGattService=" + gattService
						+ ",mBluetoothGatt=" + mBluetoothGatt);
				
				if (mBluetoothGatt != null) {   
		    		if (gattConnected) {
		    			mBluetoothGatt.disconnect();

		    			try {
		    				connectLock.wait(10000);
		    			} 
		    			catch (Exception e) {	  
		    				e.printStackTrace();		        
		    			}
		    			if (!gattClosed) {
		    				Log.d(TAG, "openDevice close error--1");
		    			} else {
		    				Log.d(TAG, "openDevice close success--1");
		    			}
		    		}

		    		mBluetoothGatt.close();
			    	refreshGattCache();
		    		mBluetoothGatt = null;
		    		
					try {
						Thread.sleep(3000);
					} 
					catch (InterruptedException e) {	  
						e.printStackTrace();		        
					}
				}
				
				opening = false;
				
				return -1;
			}
			
			// The write characteristic is looked up only after the notify setup succeeds; if it is
			// missing, the link is torn down and -2 is returned.
			writeCharacteristic  = gattService.getCharacteristic(WRITE_UUID);
			if (null == writeCharacteristic) {
				if (mBluetoothGatt != null) { 
					if (gattConnected) {
						mBluetoothGatt.disconnect();
	
						try {
							connectLock.wait(10000);
						} 
						catch (Exception e) {	  
							e.printStackTrace();		        
						}
						if (!gattClosed) {
							Log.d(TAG, "openDevice close error--2");
						} else {
							Log.d(TAG, "openDevice close success--2");
						}
					}
					
					mBluetoothGatt.close();
					mBluetoothGatt =  null;
					try {
						Thread.sleep(3000);
					} 
					catch (InterruptedException e) {	  
						e.printStackTrace();		        
					}
				}
				
				Log.e(TAG, "[XXX] no write UUID." + WRITE_UUID);
				opening = false;
                return -2;
            }

			// Write with response, so every chunk brings an onCharacteristicWrite callback, which
			// writeData waits for.
			writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			

			// The threads start before opened is set; enqueueMessage ignores frames until opened,
			// so nothing reaches the send handler early.
			startSendThread();
			
			startRecvThread();

	        startCallbackThread();

	    	state = State.STATE_IDLE;
	    	opened = true;
			opening = false;
	    	
			return 0;
			
		}
	}
	
	/**
	 * Constructing any instance overwrites the shared static manager, adapter and context.
	 */
	protected BaseLeManager(Context context) {
		mBluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		mContext = context;
	}
	/**
	 * Accepts exactly four characters, since the pattern's dot matches any character except line
	 * breaks, and returns null otherwise. UUID.fromString throws when the characters are not hex.
	 */
	public static UUID uuidFromShort(String uuid) {
		if (!uuid.matches(".{4}")) {
			return null;
		}

		return UUID.fromString("0000" + uuid + "-0000-1000-8000-00805f9b34fb");
	}
	private static BaseLeManager INSTANCE = null;
	/**
	 * Returns the existing instance and ignores the context. It creates one only when the context
	 * is non-null, so it returns null if none exists yet and the context is null.
	 */
	public synchronized static BaseLeManager  getInstance(Context context) {
		Log.i(TAG, "het android SDK version=1.1.14.0524");
		return INSTANCE!=null?INSTANCE:(context != null?INSTANCE = new BaseLeManager(context):null);
	}
	/**
	 * Never creates an instance; returns null until getInstance has made one.
	 */
	public synchronized static BaseLeManager  peekInstance() {
		Log.i(TAG, "het android SDK version=1.1.14.0524");
		return INSTANCE!=null?INSTANCE:null;
	}
	/**
	 * Acts only while scanning. It calls the listener's onDiscoveryFinished while holding the
	 * manager lock.
	 */
	public synchronized void stopSearch() {
		if (scanning) {
			if(mBluetoothAdapter!=null) mBluetoothAdapter.stopLeScan(leScanCallback);
			scanning = false;
			DeviceListener looper = this.scanListenerRef.get();
			if(looper!=null){
				Log.d(TAG, "stopSearch discoverComplete callback");
				looper.onDiscoveryFinished();
			}
		}
	}
	/**
	 * Handles classic discovery broadcasts. On API 18 and later it reports only devices whose
	 * getType() is 2, and only while a listener is set. An address is recorded only when it is
	 * reported, so a device found with no listener can be reported later.
	 */
	private  final BroadcastReceiver scanReceiver = new  BroadcastReceiver() {
		@Override
		@SuppressLint("NewApi")
		public   void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); 
			DeviceListener looper = scanListenerRef.get();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	        	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);	                
				Log.w(TAG,"find Device:"+device.getName()+",address:"+device.getAddress());
				DeviceInfo2 deviceInfo = null;
				if (android.os.Build.VERSION.SDK_INT >= 18) {
					 Log.w(TAG,
					 " api level>=18,level=:"+android.os.Build.VERSION.SDK_INT);
					 int nDeviceType = device.getType();
					 Log.w(TAG, " device type:" + nDeviceType);

					if (2 == nDeviceType) {
						if(!discoveredDevices.containsKey(device.getAddress())&&looper!=null){
							deviceInfo = new DeviceInfo2();
							deviceInfo.setType(DeviceType2.BLUETOOTH_LOW_ENERGY_VENDOR_RAW);
							deviceInfo.setName(device.getName());
							deviceInfo.setIdentifier(device.getAddress());
							looper.onDeviceFound(deviceInfo);
							discoveredDevices.put(device.getAddress(), device.getName());

						}
					}

				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				Log.w(TAG,"start search!");
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				Log.w(TAG,"BluetoothAdapter.ACTION_DISCOVERY_FINISHED!");
					if (looper != null) {
						Log.w(TAG,"complete search!");
						looper.onDiscoveryFinished();
					}
			}
		}
	};
	/**
	 * Records every new address before it checks for a listener, so a device first seen while no
	 * listener is set is not reported afterwards. Each report carries the RSSI and the raw scan
	 * record.
	 */
	protected  BluetoothAdapter.LeScanCallback leScanCallback= new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			if (discoveredDevices!= null&&
					!discoveredDevices.containsKey(device.getAddress())){
					discoveredDevices.put(device.getAddress(), device.getName());
					
					DeviceInfo2 deviceInfo = new DeviceInfo2();
					deviceInfo.setType(DeviceType2.BLUETOOTH_LOW_ENERGY_VENDOR_RAW);
					deviceInfo.setName(device.getName());
					deviceInfo.setIdentifier(device.getAddress());
					deviceInfo.setRssi(rssi);
					deviceInfo.setData(scanRecord);

				DeviceListener looper = scanListenerRef.get();
				if (looper != null) {
					Log.i(TAG,
							"Name = "+device.getName()
							+" address = "+device.getAddress()
							+" rssi = "+rssi
							+" scanRecord = "+ByteConverter.toHexString(scanRecord));
		             looper.onDeviceFound(deviceInfo);   
				}
			}
		}
	};


	/**
	 * One callback object serves every connectGatt call this manager makes.
	 */
	protected final BluetoothGattCallback gattCallback =  new BaseGattCallback();
	

	/**
	 * Each handler that changes connection flags does so under connectLock and notifies it, waking
	 * the openDevice or closeDevice call that waits there.
	 */
	protected class BaseGattCallback extends BluetoothGattCallback {
	    @Override
	    public void onConnectionStateChange(BluetoothGatt gatt, int status,int newState) {
	    	synchronized (connectLock) {
				Log.i(TAG,  "onConnectionStateChange newState=" + newState + ", status=" + status + ", gatt="+ gatt);
				// Loss of an open link: gattClosed is set first, so closeDevice does not wait for
				// another disconnect event. The error goes straight to the callback on a new
				// thread, because closeDevice has already dropped the callback handler and onError
				// would return early.
				if (opened && newState == BluetoothGatt.STATE_DISCONNECTED) {
					Log.i(TAG, "connection loss...");
					gattConnected = false;
					gattClosed = true;
					closeDevice();
					new Thread(){
						@Override
						public void run() {
							if (null != callbackRef && null != callbackRef.get())
								callbackRef.get().onError(20, "Remote device connection loss.");
						}
					}.start();
					return;
				}
				
				if (status == BluetoothGatt.GATT_SUCCESS) {
					if (newState == BluetoothGatt.STATE_CONNECTED) {
						// A repeated connect event is ignored, so discovery starts only once per
						// connection.
						if (gattConnected) {
							return;
						}
						
						if(gatt==null){
							Log.e(TAG, "gatt is null!");
							return;
						}
						
						Log.i(TAG, "onConnectionState connected...");
						gattConnected = true;
						// Discovery runs asynchronously and onServicesDiscovered continues the
						// setup; only a failure to start wakes the open loop here.
						if (!gatt.discoverServices()) {
							Log.e(TAG, "[XXX]discoverServices failure.");
							serviceReady = false;
							needReconnect = true;
							connectLock.notify();
						}
						Log.i(TAG, "discoverServices...");	
					} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
						Log.i(TAG, "onConnectionState disconnected...");
						gattConnected = false;
						gattClosed = true;
						opened = false;
						serviceReady = false;
						needReconnect = true;
						connectLock.notify();		
					} 
				} else {
					// Any non-success status asks for another attempt, and records whether the
					// link is up so the open loop knows whether it must disconnect first.
					Log.d(TAG, "Reconnect...");
					needReconnect = true;
					if (newState == BluetoothGatt.STATE_CONNECTED) {
						gattConnected = true;
					} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {	
						gattConnected = false;
					}
					connectLock.notify();  
				}
	    	}
	    }
	    
	    @Override
	    public void onServicesDiscovered(BluetoothGatt gatt, int status) {  
	    	synchronized(connectLock) {
	    		Log.i(TAG, "onServicesDiscovered.");
	            if (status == BluetoothGatt.GATT_SUCCESS) {
	            	gattService = gatt.getService(SERVICE_UUID);
	                if(gattService == null) { 
	                	Log.e(TAG, "[XXX] no this server UUID." + SERVICE_UUID);
	                	serviceReady = false;
	                	needReconnect = true;
	                	connectLock.notify();
	                } else {
	                	Log.i(TAG, "getService success.");	
	                	
	                	notifyCharacteristic = gattService.getCharacteristic(NOTIFY_UUID);
                        if (notifyCharacteristic == null) {
                        	Log.e(TAG, "[XXX] no this characteristic UUID:" + NOTIFY_UUID);
                        	serviceReady = false;
	                    	needReconnect = true;
	                    	connectLock.notify();
                        } else {
                            notifyDescriptor = notifyCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
                            if(notifyDescriptor == null) { 
                            	Log.e(TAG, "[XXX] no this descriptor:" + CLIENT_CONFIG_UUID);
	 	                    	serviceReady = false;
	                        	needReconnect = true;
	                        	connectLock.notify();
                            }  else {
                            	 Log.i(TAG, "getCharacteristic success.");

                            	 if (!gatt.setCharacteristicNotification(notifyCharacteristic, true) || 
                                         !notifyDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) ||
                                         !gatt.writeDescriptor(notifyDescriptor)) {
                                         Log.e(TAG, "[XXX] read characteristic enable failure." + NOTIFY_UUID);
                                         serviceReady = false;
                                         needReconnect = true;
                                         connectLock.notify();
                                 } else { 
                                         Log.i(TAG, "setCharacteristicNotification success.");
                                 }	
                            }
                        }
	                }
	            }  else {	            	
	            	Log.e(TAG, "onServicesDiscovered failure.");
	            	serviceReady = false;
	            	needReconnect = true;
	            	connectLock.notify();
	            }
	    	}
	    }  

	    @Override
	    public void onCharacteristicRead(BluetoothGatt gatt,
	                                     BluetoothGattCharacteristic characteristic,
	                                     int status) {
	    }   

	    @Override
	    public void onCharacteristicChanged(BluetoothGatt gatt,
	                                        BluetoothGattCharacteristic characteristic) {
	    	// Only values from the notify characteristic are queued; the receive thread parses
	    	// them.
	    	if (characteristic.getUuid().equals( NOTIFY_UUID)) {
	            Log.i(TAG, "onCharacteristicChanged len:" + characteristic.getValue().length);
	            recvQueue.put(characteristic.getValue());
	    	}
	    }

	    @Override
	    public void onCharacteristicWrite(BluetoothGatt gatt,
	                                      BluetoothGattCharacteristic characteristic,
	                                      int status) {
	        Log.i(TAG, "onCharacteristicWrite...");
            synchronized (writeLock) {
            	if (characteristic.getUuid().equals(WRITE_UUID)) {
            		Log.i(TAG, "onCharacteristicWrite...write operator...");
            		if (status == BluetoothGatt.GATT_SUCCESS && characteristic.getValue().equals(lastWritten)) {
                		Log.i(TAG, "onCharacteristicWrite success... 1");
                		writeSuccess = true;
                	} else {
                		Log.e(TAG, "onCharacteristicWrite failure... 1");
                		writeSuccess = false;
                	}
            		writeLock.notify();
	        } else {
	        	Log.w(TAG, "onCharacteristicWrite..." + characteristic.getUuid() + ",status=" + status);
	        	if (status == BluetoothGatt.GATT_SUCCESS) {
	        		Log.i(TAG, "onCharacteristicWrite success... 2");
	        	} else {
	        		Log.e(TAG, "onCharacteristicWrite failure... 2");
	        	}
	        }
            }
	    }
	    
	    @Override
	    public void onDescriptorRead(BluetoothGatt gatt,
	                                 BluetoothGattDescriptor characteristic,
	                                 int status) {
	    }  
	    
	    @Override
	    public void onDescriptorWrite(BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor, int status) { 
              Log.d(TAG, "onDescriptorWrite status:"+status);
	    	 synchronized(connectLock) {
	    		 if(status == BluetoothGatt.GATT_SUCCESS){
		              Log.i(TAG, "onDescriptorWrite success.");    
		              
	    			serviceReady = true;
	    			needReconnect = false;
	    		 }
	    		 else{
		              Log.e(TAG, "[XXX]onDescriptorWrite failure.");  
		              
	    			serviceReady = false;
	    			needReconnect = true;
	    		 }
	    		 connectLock.notify();
	    	 }
	    }

	    @Override
	    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
	    	Log.i(TAG, "onReliableWriteCompleted...");
	    }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        }
	    
	}

	
	/**
	 * Notifies adapterStateLock for on, off and unrecognized values, and ignores the turning-on
	 * and turning-off states. A missing extra reads as Integer.MIN_VALUE and takes the default
	 * branch.
	 */
	protected final BroadcastReceiver  stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int status = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, Integer.MIN_VALUE);
                synchronized (adapterStateLock) {
                	switch (status) {
                	case BluetoothAdapter.STATE_ON:
                		Log.i(TAG, "BT STATE_ON");                       				
                		adapterStateLock.notify();
                		break;
                	case BluetoothAdapter.STATE_TURNING_ON:                    			
                		break;
                		
                	case BluetoothAdapter.STATE_OFF:
                		Log.i(TAG, "BT STATE_OFF");
                		adapterStateLock.notify();
                		break;
                	case BluetoothAdapter.STATE_TURNING_OFF:
                		break;
                		
                	default:
                		Log.e(TAG, "[XXX]mBluetoothStatusReceiver: default error :" + status);
                		adapterStateLock.notify();
                		break;
                	}
                }                    
            }
        }
    };
        
	/**
	 * Takes raw notification chunks, rebuilds frames, assembles packets, answers data packets with
	 * ACK or NAK, and passes complete frames to the send handler or to the state machine.
	 */
	protected class BaseRecvThread  extends Thread{
		/**
		 * requestExit sets this and interrupts the thread. The loop tests it after each item, and
		 * a continue inside the do-while still reaches that test.
		 */
		protected boolean exit  = false;
        /**
         * Until the first frame completes, each packet primes the assembler's sequence with one
         * less than the last seen sequence, or -1 for the very first packet.
         */
        protected boolean firstPacket = true;
 
        /**
         * Two separate packet tools: one assembles incoming packets, the other encodes this
         * thread's ACK and NAK frames apart from the send handler's tool.
         */
        protected PacketTool recvBuffer = new PacketTool();
        protected PacketTool sendBuffer = new PacketTool();
        protected PacketAssembler frameReceiver  =  recvBuffer;
        protected PacketSequence recvHeader = recvBuffer;
        protected PacketSource sendEncoder =  sendBuffer;
        protected PacketSequence sendHeader = sendBuffer;
        
        protected BaseRecvThread(){
        	// Two chunks more than 2000 ms apart reset a partly parsed frame.
        	timeoutMilliseconds  = 2000;
        }
        public void requestExit() {
        	exit = true;     
	        interrupt();
        }
        /**
         * Builds one frame with the given command and sequence and writes only packet 0. A failed
         * write is only logged, and no reply is awaited.
         */
        protected void sendFrameWithoutAck(byte command,short sequence, byte[]dataOfPayload){

        	Log.i(TAG, "RecvThread SendDataWithoutACK ["
        			+ command + "][" + sequence  + "]");
        		
        	sendHeader.reset();
        	sendHeader.setPacketSize(32767);
        	sendHeader.setSequence(sequence);
        	sendEncoder.split(command, dataOfPayload);
        	if(writeData(sendEncoder.getPacket(0).getFrame()) != 0){
        		Log.e(TAG, "[XXX]SendDataWithoutACK WriteData Failure.");	
        	}
        }
        /**
         * Parser state: the bytes collected so far in an 8192-byte buffer, and the payload length
         * read from header bytes 4 and 5.
         */
        private int bufferSize = 8192;
        private byte[] buffer = new byte[bufferSize];
        private int collected = 0;
        private int packSize=0;
        private Date lastDate = new Date();
        private  final int timeoutMilliseconds;

        /**
         * Compares with the previous call and moves the stamp on every call; chunks at 0 ms and
         * 2500 ms make the second call reset the parser.
         */
        protected boolean isParseTimedOut(){
        	long interval = new  Date().getTime()- lastDate.getTime();
        	lastDate   = new Date();
        	return interval>timeoutMilliseconds;
        }
        protected void resetParser(){
        	packSize = 0;
            collected = 0;
        }
        /**
         * A frame starts with 0x02, carries a big-endian length in bytes 4–5, is length + 8 bytes
         * long and must end with 0x03. Bytes before a start byte are skipped. At most one frame is
         * returned per call, and a frame with a wrong end byte is dropped with the parser reset.
         */
        protected byte[] parseBytes(byte[] bb) {
        	if(isParseTimedOut()){
            	Log.d(TAG, "parseDataTimeout...");
            	resetParser();
            }
        	byte[] re = null;
        	if (null == bb || bb.length == 0 )
        		return null;
        	int i = 0;
        	while (i < bb.length) {
	            if (collected == 0) {
	                if (0x02 == bb[i]) {
	                	Log.d(TAG, "Parse pack begin...");
	                    buffer[collected++] = 0x02;
	                }
	            } else {
	                // A length above 8184 can never complete within 8192 bytes, so such a frame
	                // ends here.
	                if (collected >= buffer.length) {
	                    Log.e(TAG, "data parse error??? data is too long.");                      
	                    resetParser();
	                    // the same byte is examined again as a possible frame start
	                    continue;
	                }
	                byte b = bb[i];
	                if (collected == 5) {
	                	buffer[collected++] = b;
	                	// The mask removes sign extension: buffer[4] = (byte) 0x81 becomes -127 <<
	                	// 8, masked to 0x8100; with buffer[5] = 0x0C, packSize is 0x810C.
	                	packSize = (buffer[4] << 8) & 0xff00;
	                	packSize |= (buffer[5] & 0xff);
	                	Log.d(TAG, "Pack size:" + packSize);
	                } else {
	                	buffer[collected++] = b;
	                }
	                if (packSize + 8 == collected) {
	                	if (buffer[collected - 1] == 0x03) {		                		
	                		re = new byte[collected];
	                		System.arraycopy(buffer, 0, re, 0, re.length);
	                		Log.d(TAG, "Parse pack end...");	

	                	}                	
	                		resetParser();	 
	                		return re;
	                }
	            }
	            i++;
        	}
        	return re;
        }
        @Override
        public void run() {
            super.run();
            short sequence = 0;
            do{    	
            	Log.d(TAG, "begin decrease");  
	        	byte[] data = recvQueue.take();  
	        	data = parseBytes(data);
	        	if(null == data)
	        		continue;
	        	Packet2 packet = new Packet2(data);
                Log.d(TAG, "SetPackNum");
	     	   	if (firstPacket) {
	     	   		this.recvHeader.setSequence(--sequence);
	     	   	}
                Log.d(TAG, "Begin Add Pack");
	        	int result = frameReceiver.addPacket(packet);
	        	byte cmd = packet.getCommand();
	        	short packetSequence  = packet.getSequence();
	    		packet.getData();
	    		packet.getDataLength();
	    		
	        	
                Log.d(TAG, "Add Pack result:" + result);
	        	if (result == 0) {
	        		firstPacket = false;	        		
     	        	byte[] frame = frameReceiver.getPayload();
            		
	                			
                   	Log.i(TAG, "RecvThread - FRAME_SUCCESS - " + cmd);

			 // 65: ACK, 78: NAK, 67: cancel
			 if (cmd == 65 ||
			     cmd == 78 ||
			     cmd == 67) {
						 
				 notifyQueue.put(new HandoutNotify(0, cmd, packetSequence, frame));
			  }            		

			  // 77: message, 68: data
			  if (cmd == 77) {
					onMessageReceived(frame);						
			  } else if (cmd == 68) {
					// The reply sequence is the received one plus one, the value the send handler
					// checks; 100 gives 101, and 32767 wraps to -32768 in the short cast.
					int Seq = packetSequence  + 1;
					sendFrameWithoutAck((byte) 65, (short) Seq, null);
					onDataReceived(frame);						
			  }	else {	            			
						Log.i(TAG, "RecvThread - FRAME_SUCCESS - ??? " + cmd);						
			  }
	        	} else if (result == -10 || result == -11) {
	        		Log.i(TAG, "RecvThread - FRAME_NOT_OVER or REPEAT " + result);
	        		
		  if (packet.getCommand() == 68) {
				int Seq = packetSequence  + 1;
				sendFrameWithoutAck((byte) 65, (short) Seq, null);	            	
			  }
                } else {
	        	    int Seq = packetSequence  + 1;
	        		Log.i(TAG, "RecvThread - FRAME_FAIL " + result + " and SEND NAK " + Seq);
	        		if (packet.getCommand() == 68) {
	        			sendFrameWithoutAck((byte) 78, (short) Seq, null);	            	
	        		}
	        	}
	        	// Remembered so the next packet can be primed while no frame has completed.
	        	sequence = packetSequence;
            }while (!exit);
            // Tells a send handler that is waiting for a reply that the receive thread has ended.
            notifyQueue.put(new HandoutNotify(3, -1, -1, null));
       
        } 
         
	}
	/**
	 * Runs on sendThread and handles one frame per message. It writes the frame, waits up to 3 s
	 * for a reply, and tries up to three times before reporting error 9.
	 */
	protected class BaseSendHandler extends Handler {
		protected boolean exit = false;
        protected Random random =  new Random(0x7fff);
        /**
         * The Random has a fixed seed, so the starting sequence is the same on each run; the
         * remainder keeps it between -32766 and 32766.
         */
        protected short seqNum = (short)((random.nextInt()) % 0x7fff);
        protected PacketTool  sendBuffer = new PacketTool();
        protected PacketSource encoder  = sendBuffer;   
        protected PacketSequence header = sendBuffer;
		public BaseSendHandler(Looper looper) {
			super(looper);
		}
		 /**
		  * The exit marker wakes a wait for a reply with status 3, so the handler returns at once
		  * instead of waiting out 3 s.
		  */
		 public void requestExit() {
			 	exit = true;
			 	
			 	getLooper().getThread().interrupt();
		        notifyQueue.put(new HandoutNotify(3, -1, -1, null));
		        Log.i(TAG,"curThreadID = "+getLooper().getThread().getId()+" name:"+getLooper().getThread().getName() );
	      }		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 // Once exit is set, every message still queued is dropped.
			 if(exit){
				 Log.i(TAG,"SendHandler - mExit is true,return and loss all msgs");
				return;
			 }
			 
			byte[] data = (byte[]) msg.obj;
	        switch (msg.what) {
	        	case 68:
	        	case 67:
	        	{
	        			byte packType  = (byte)msg.what;	
	
	        			header.reset();
	        			header.setPacketSize(32767);
	        			header.setSequence(seqNum);
	        			encoder.split(packType, data);	
	        			
                        // The sequence advances by 8 per frame whatever the outcome: 100 becomes
                        // 108, and 32764 wraps to -32764.
                        int nextSequence =  header.getSequence() + 8;	
                        seqNum = (short) nextSequence;
                        	
                        boolean sendSuccess = false;

                        int curWriteNum = 0;
                        while (curWriteNum < 3) {
                        	curWriteNum += 1;
							// Cleared before each write so that a reply left over from an earlier
							// attempt or frame cannot match this one.
							notifyQueue.clear();
							
							Log.i(TAG,"SendHandler - send frame data :" + ByteConverter.formatHex(encoder.getPacket(0).getFrame(), true));	
			    			int ret = writeData(encoder.getPacket(0).getFrame());
			    			// A failed write reports error 9 once and abandons the frame without
			    			// trying again.
			    			if(ret != 0){
			    				if(ret == -1){
			    					Log.e(TAG,"WriteData to Characteristics failure. Param error!");
			    					onError(9, "Write Data error. Param error!");
			    				} else if(ret == -2){
			    					Log.e(TAG,"WriteData to Characteristics failure. BluetoothGattWriteCharacteristic error!");
			    					onError(9, "Write Data error. BluetoothGattWriteCharacteristic error!");
			    				} else if(ret == -3){
			    					Log.e(TAG,"WriteData to Characteristics failure. WriteCharacteristic method error!");
			    					onError(9, "Write Data error. WriteCharacteristic method error!");
			    				} else if(ret == -4){
			    					Log.e(TAG,"WriteData to Characteristics failure. WriteCharacteristic exception!");
			    					onError(9, "Write Data error. WriteCharacteristic exception!");
			    				} else if(ret == -5){
			    					Log.e(TAG,"WriteData to Characteristics failure.");
			    					onError(9, "Write Data error.");
			    				} else if(ret == -6){
			    					Log.e(TAG,"WriteData to Characteristics failure. BeginReliableWrite error!");
			    					onError(9, "Write Data error. BeginReliableWrite error!");
			    				} else if(ret == -7){
			    					Log.e(TAG,"WriteData to Characteristics failure. ExecuteReliableWrite error!");
			    					onError(9, "Write Data error. ExecuteReliableWrite error!");
			    				} else if (ret == -8) {
			    					Log.e(TAG,"WriteData to Characteristics failure. Creadit zero timeout!");
			    					onError(9, "Write Data error. Creadit zero timeout!");
			    				}
			    			
			    				return;
			    			}
				
				
				    		Log.e(TAG,"SendHandler - packtype: " + packType);				
				    		Log.e(TAG, "SendHandler - data frame.");  
				    		// Returns null after 3 s with no reply, which leads to another
				    		// attempt.
				    		HandoutNotify hrd = notifyQueue.pollWithTimeout(3000L);  
				    		if(exit){
				    			Log.w(TAG,"SendHandler - mExit is true,return");
				    			return;
				    		}
        		           
			    			if(hrd != null){
			    				Log.w(TAG,"SendHandler - hrd is not null");
			    				// status 0: success, 3: exit requested
			    				if(hrd.getStatus() != 0){
			    					if(hrd.getStatus() == 3){
			    						Log.w(TAG,"SendHandler - HanoutNotify.REQ_EXIT");  	
			    						return;
			    					} else {
			    						Log.e(TAG,"SendHandler - HanoutNotify.FAIL");
			    					}
			    				} else {
                                    Log.w(TAG,"SendHandler - HanoutNotify.REQ_SUCC");
				    		
				    				// A data frame succeeds only on an ACK whose sequence is
				    				// packet 0's sequence plus one, matching what the receive
				    				// thread sends.
				    				if(packType == 68 && hrd.getPacketType() == 65
				    						&& ((hrd.getSequence()) == (short) (encoder.getPacket(0).getSequence() + 1))){
				    					Log.i(TAG,"SendHandler - HanoutNotify.REQ_SUCC recv ACK");
				    					onSendOk();
				    					sendSuccess = true;
				    					break;
				    				}else
				    					if(packType == 67 && packType == hrd.getPacketType()){
				    					Log.i(TAG,"SendHandler - HanoutNotify.REQ_SUCC recv " + packType);
                                        onError(12,"cancel successs." );
				    						return;
				    					}
				    					else{
                                        // A NAK or a mismatched reply falls through to the next
                                        // attempt.
                                        Log.i(TAG,"SendHandler - HanoutNotify error ");

            			    		}
			    			} 
        				} else {		        			
        				Log.w(TAG,"SendHandler - hrd is null! No:" + encoder.getPacket(0).getSequence());					
        				if(exit){
        					Log.i(TAG,"SendHandler - mHandoutNotifyQueue.decrease null but mExit = true");
        					return;
        				}else{
        					Log.i(TAG,"SendHandler - mHandoutNotifyQueue.decrease null but mExit = false");
        				
        				}
        			}
                        
                    }
                        // Also reached by a cancel that gets no echo in three attempts, which then
                        // reports error 9 rather than 12.
                        if(!sendSuccess)
                        {
                        	Log.e(TAG, "[XXX]write data failure...");
        					onError(9, "Write Data error. No ack returns.");
        					return;
                        }

       			}
    			break;
    			
        		default: 
        			break;
        	} 
		}
	}
	
	/**
	 * Status 0 marks a received frame and 3 an exit request; a new entry defaults to 3.
	 */
	protected class HandoutNotify {
	    private int sequence = 0;
	    private int packetType = 0;
	    private int status = 3;
	    private byte[] payload = null;
	    	    
	      public HandoutNotify(int status, int pktType, int sequence, byte[]payload) {
	    	this.status = status;
	        this.packetType = pktType;
	        this.sequence = sequence;
	        this.payload = payload;
	      }
	      public int getSequence(){
	    	  return this.sequence;
	      }
	      public int getStatus(){
	    	  return this.status;
	      }
	      public int getPacketType(){
	    	  return this.packetType;
	      }
	}
	/**
	 * Runs user callbacks on the callback thread, outside the manager lock. Codes: 1 send success,
	 * 2 message data, 3 received data, 4 timeout, 5 error; a null payload or a collected callback
	 * is dropped.
	 */
	protected class CallbackHandler extends Handler {
		public class CallbackPayload {
			public ExchangeCallback callback = null;
			public byte[] data = null;
			public int code = 0;
			public String errorMessage = null;
			
			public CallbackPayload(ExchangeCallback callback) {
				this.callback = callback;
			}
		}
		
		public void postOpen(ExchangeCallback callback) {
			CallbackPayload payload = new CallbackPayload(callback);
			obtainMessage(1, payload).sendToTarget();
		}
		
		public void postData(byte[] data, ExchangeCallback callback) {
			CallbackPayload payload = new CallbackPayload(callback);
			payload.data = data;
			obtainMessage(2, payload).sendToTarget();
		}
		
		public void postReceive(byte[] data, ExchangeCallback callback) {
			CallbackPayload payload = new CallbackPayload(callback);
			payload.data = data;
			obtainMessage(3, payload).sendToTarget();
		}
		
		public void postError(int code, String message, ExchangeCallback callback) {
			CallbackPayload payload = new CallbackPayload(callback);
			payload.code = code;
			payload.errorMessage = message;
			obtainMessage(5, payload).sendToTarget();
		}
		
		public void postTimeout(ExchangeCallback callback) {
			CallbackPayload payload = new CallbackPayload(callback);
			obtainMessage(4, payload).sendToTarget();
		}
		
		public CallbackHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i(TAG,  "handleMessage:" + msg.what);
			
			CallbackPayload payload = (CallbackPayload) msg.obj;
			if (null == payload) {
				return;
			}
			ExchangeCallback callback = payload.callback;
			if (null == callback) {
				return;
			}
			switch(msg.what) {
				case 1:
					callback.onSendSuccess();
					break;
				case 2:
					callback.onData(payload.data);
					break;
				case 3:
					callback.onReceive(payload.data);
					break;
				case 4:
					callback.onTimeout();
					break;
				case 5:
					callback.onError(payload.code, payload.errorMessage);
					break;
				default:
					break;
			}
		}
		
	}
	
	/**
	 * Drops queued frames not yet handled before it adds this one, so a new command replaces any
	 * that are still waiting.
	 */
	public synchronized void sendCommand(byte command, byte[] payload) {
		removePendingMessages();
		enqueueMessage(command, payload);
	}
	

	
	/**
	 * Only commands listed in Packet2.signature, other than ACK 65 and NAK 78, are queued; others
	 * are ignored. The payload is cloned, so the caller may reuse its array.
	 */
	public synchronized void enqueueMessage(byte command, byte[] payload) {
		if (!opened) {
			return;
		}
		boolean exist = false;
		for(byte ck : Packet2.signature){
			if(ck == command && ck != 65 && ck != 78){
				exist = true;
				break;
			}
		}
		if (exist) {
			byte[] data = payload != null ? payload.clone() : null;
			Message  msg = sendHandler.obtainMessage(command, data);
			msg.sendToTarget();
		}
	}
	
	/**
	 * Removes only messages not yet handled; a frame already being written or awaiting its ACK
	 * goes on. Every caller shown already holds the manager lock.
	 */
	protected void removePendingMessages() {
		if (!opened) {
			return;
		}

		for (byte cmd : Packet2.signature) {
			if (cmd == 65
					|| cmd == 78)
				continue;
			
			if(sendHandler!=null)
			  sendHandler.removeMessages((int)cmd);
		}
	}
	
	/**
	 * Each call makes a new daemon Timer and cancels the previous one. A null task or a timeout of
	 * zero or less leaves any existing timer alone.
	 */
	protected synchronized void scheduleTimeout(TimerTask task, long timeout) {
		if (null == task || timeout <= 0) {
			return;
		}
		if (null != timeoutTimer) {
			timeoutTimer.cancel();
		}
		timeoutTimer = new Timer("Jordan.BTLE.Exchange.Timer", true);
		timeoutTimer.schedule(task, timeout);
	}

	protected synchronized void cancelTimeout() {
		if (null != timeoutTimer) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}

	/**
	 * Acts only while SENDING or RECVING, or while CANCELING outside duplex mode; it returns to
	 * IDLE and posts the timeout.
	 */
	protected synchronized void onTimeout() {
		if (!opened) {
			return;
		}

		if (State.STATE_RECVING != state &&
			State.STATE_SENDING != state &&
		    !(State.STATE_CANCELING == state &&
				  WorkMode.MODE_MASTERSLAVE == mode)) {
			return;
		}

		cancelTimeout();
		state = State.STATE_IDLE;

		Log.w(TAG, "onTimeout");
		if(null != callbackHandler) {
			callbackHandler.postTimeout(callbackRef.get());
		}
	}

	/**
	 * Accepted while SENDING or RECVING, while CANCELING outside duplex mode, or in duplex mode in
	 * any state except CLOSING and CLOSED. It then returns to IDLE and posts the error.
	 */
	protected synchronized void onError(int error, String message) {
		if (!opened) {
			return;
		}

		if (!(State.STATE_RECVING == state ||
			  State.STATE_SENDING == state ||
		      (State.STATE_CANCELING == state && WorkMode.MODE_MASTERSLAVE == mode) ||
		      (WorkMode.MODE_DUPLEX == mode && (State.STATE_CLOSING != state && State.STATE_CLOSED != state)))) {
			return;
		}

		cancelTimeout();
		state = State.STATE_IDLE;

		Log.w(TAG, "onError : onError ["+error+"] " + message);
		if(null!= callbackHandler) {
			callbackHandler.postError(error, message, callbackRef.get());
		}
	}

	
	/**
	 * Delivered at once in RECVING, or in duplex mode unless the link is closing or closed.
	 * Outside duplex mode a message that arrives while SENDING waits for onSendOk. Messages never
	 * change the state.
	 */
	protected synchronized void onMessageReceived(byte[] data) {
		if (!opened) {
			return;
		}

		if (State.STATE_RECVING != state &&
			(WorkMode.MODE_DUPLEX != mode || State.STATE_CLOSING == state || State.STATE_CLOSED == state)) {
			if (State.STATE_SENDING == state) {
				pendingMessages.add(data);
				Log.i(TAG, "onData : sending but recv message,then add to messageList = " + pendingMessages.size());
			}				
			return;
		}


		if (null != callbackHandler) {
			callbackHandler.postData(data, callbackRef.get());
		}

	}

	/**
	 * Moves to RECVING and posts the send success, then delivers any buffered messages in order.
	 * If a data reply came before the ACK, it ends the exchange with that reply; in master-slave
	 * mode, data that beats the ACK is returned right after the success.
	 */
	protected synchronized void onSendOk() {
		if (!opened) {
			return;
		}

		if (State.STATE_SENDING != state &&
			(WorkMode.MODE_DUPLEX != mode || State.STATE_CLOSING == state || State.STATE_CLOSED == state)) {
			return;
		}

		state = State.STATE_RECVING;
		
		Log.i(TAG, "onSend : onSendOK");
		if(null != callbackHandler) {
			callbackHandler.postOpen(callbackRef.get());
		}
		
		if (pendingMessages.size() > 0) {
			Log.i(TAG, "onSend : onProgress = "+pendingMessages.size());
			if(null != callbackHandler ) {
				for (int i = 0; i < pendingMessages.size(); i++)
					callbackHandler.postData(pendingMessages.get(i), callbackRef.get());
			}
			pendingMessages.clear();
		}
		
		if (pendingData.size() > 0) {
			cancelTimeout();
			state = State.STATE_IDLE;
			
			Log.i(TAG, "onSend : onReceive = "+pendingData.size());
			if (null != callbackHandler) {
				callbackHandler.postReceive(pendingData.get(pendingData.size()-1), callbackRef.get());
			}
			
			pendingData.clear();
		}
	}

	/**
	 * A data frame completes the exchange: the timeout is cancelled, the state becomes IDLE and
	 * the data is posted. Outside duplex mode, data arriving while SENDING replaces any earlier
	 * buffered data; in IDLE it is dropped.
	 */
	protected synchronized void onDataReceived(byte[] data) {
		if (!opened) {
			return;
		}

		if (State.STATE_RECVING != state &&
			(WorkMode.MODE_DUPLEX != mode || State.STATE_CLOSING == state || State.STATE_CLOSED ==
			state)) {
			if (State.STATE_SENDING == state) {
			    pendingData.clear();
				pendingData.add(data);
				Log.i(TAG, "onData : sending but recv data,then add to dataList");
			}
			return;
		}

		cancelTimeout();
		state = State.STATE_IDLE;

		Log.i(TAG, "onData : onReceive = " + data.length);
		if (null != callbackHandler) {
			callbackHandler.postReceive(data, callbackRef.get());
		} else {
			Log.i(TAG, "mCallBackHandler is null");
		}
	}
	
	/**
	 * Used by closeDevice; a writeData call that wakes here sees writeSuccess false and returns
	 * -5.
	 */
	protected void releaseWriteLock() {
		synchronized (writeLock) {
			writeSuccess = false;
			writeLock.notify();		
		}	   
	}
	/**
	 * The chunk being written now, set just before each writeCharacteristic call.
	 */
	protected byte[] lastWritten = new byte[0];
	/**
	 * Returns 0 once every chunk is confirmed, -1 for null data, -2 with no GATT or
	 * characteristic, -3 when the write is refused, -4 when interrupted, and -5 with no successful
	 * callback within 6 s. 45 bytes go as 20, 20 and 5; an empty array writes nothing and returns
	 * 0.
	 */
	protected int writeData(byte[] data) {       
		int ret = 0;
		if (null == data) {
			return -1;
		}	        
		
        int packCount =  (data.length + 20 - 1) / 20;
        int packId = 1;
		int pos = 0;		     
		BluetoothGatt gatt = mBluetoothGatt;
		BluetoothGattCharacteristic characteristic = writeCharacteristic;
        if (null == gatt || null == characteristic) {
        	Log.e(TAG, "[XXX]Write Data BluetoothGatt & BluetoothGattCharacteristic == null.");	
        	return -2;
        }   
		// Locks are taken serial first, then write. The wait releases only writeLock, so another
		// thread's frame stays blocked on writeSerialLock until this whole frame is written.
		synchronized(writeSerialLock) {
		synchronized(writeLock) {
			while (pos < data.length) {    			
				int len =  packId == packCount ? data.length - pos : 20;
	    		lastWritten = new byte[len];
	    		System.arraycopy(data, pos, lastWritten, 0, len);
	    		characteristic.setValue(lastWritten);
           
	    		Log.i(TAG, "Ready to writeCharacteristic...");
	    		// Reset before each chunk so that a success from the previous chunk cannot count
	    		// for this one.
	    		writeSuccess =  false;
	    		if (!gatt.writeCharacteristic(characteristic)) {
	    			Log.e(TAG, "[XXX]WriteData writeCharacteristic failure.");	
	                return -3;
	    		}	
	    		try {
	    			// Besides the write callback, releaseWriteLock or the 6 s timeout can end this
	    			// wait; both leave writeSuccess false.
	    			writeLock.wait(6000);	           
	    		} catch (Exception e) {
	    			Log.e(TAG, "mBTWriteLock wait interrupt : " + e.toString());
	    			e.printStackTrace();
	    			return -4;
	    		}

	    		if (!writeSuccess) {
	    			Log.e(TAG, "mBTWriteLock wait failure : ");
	    			return -5;
	    		}
	            packId += 1;
				pos += 20;
           
			}	
		}
		}
		return ret;
	}

}
