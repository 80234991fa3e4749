/*
 * Owns the device-selection dialog and the receiver registration that together drive scanning and
 * connecting. The constructor registers a BlueToothReceiver on the caller's handler and builds one
 * dialog whose list is backed by the static deviceList. showDevices merges scan results into that
 * list and shows the dialog in connect mode. Picking a row stores the device; the connect button
 * asks the BluetoothManager whether it is available, then waits for the receiver to set
 * connectSucceeded and posts message 2 or 3 with a text. Each new instance overwrites the static
 * list, adapter and dialog.
 */
package com.cylalix.bluetooth.manage.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ArrayAdapter;

import com.cylalix.bluetooth.manage.BluetoothManager;
import com.cylalix.bluetooth.BluetoothConnector;

import java.util.ArrayList;
import java.util.Map;

public class BluetoothState {
	private BluetoothManager<Boolean, Context, Object> connector = null;
	private Context context;

	public static ProgressDialog mProgressDialog;

	public static ArrayAdapter<DeviceItem> deviceAdapter = null;
	public static ArrayList<DeviceItem> deviceList = null;
	private BroadcastReceiver receiver;
	/**
	 * Written by BlueToothReceiver on the main thread and polled by the connect wait thread;
	 * volatile makes each write visible to that loop.
	 */
	public static volatile boolean connectSucceeded;
	/**
	 * Set by tapping a row and cleared by rescan; the connect thread reads it later.
	 */
	private BluetoothDevice selectedDevice;
	private Handler handler;
	public static Dialog mDialog;

	public BluetoothState(BluetoothManager connector, Context context,
			Handler handler) {

		this.context = context;
		this.connector = connector;
		this.handler = handler;

		// The receiver posts to the same handler that the dialog's connect thread uses, so found,
		// disconnected and connect-result messages all arrive in one place.
		receiver = new BlueToothReceiver(handler);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		context.registerReceiver(receiver, filter);

		// The list is created before the dialog because the ArrayAdapter binds to this list
		// object; assigning a new list later would not update the dialog.
		deviceList = new ArrayList<DeviceItem>();
		this.connectSucceeded = false;
		buildSelectionDialog(context);
	}

	/**
	 * Linear search by MAC that returns -1 when the address is absent, which tells
	 * updateDeviceList to append.
	 */
	private int findIndexByMac(String mac, ArrayList<DeviceItem> deviceList) {
		for (int i = 0; i < deviceList.size(); i++) {
			DeviceItem device = deviceList.get(i);
			if (device.getMac().equals(mac)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Any exception from dismiss is swallowed, so the calling click handler or worker thread
	 * carries on.
	 */
	private void dismissSafely(Dialog dialog, boolean smartConn) {
		try {
			dialog.dismiss();
		} catch (Exception e) {
		}
	}

	private void buildSelectionDialog(Context context) {

		deviceAdapter = new ArrayAdapter<DeviceItem>(context,
				android.R.layout.select_dialog_singlechoice, deviceList);

		final Dialog dialog = new AlertDialog.Builder(context)
				.setTitle("请选择蓝牙设备")
				.setSingleChoiceItems(deviceAdapter, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Discovery stops as soon as a row is picked; whichButton indexes
								// deviceList directly because the adapter shows that list in
								// order.
								BluetoothUtil.cancelDiscovery();
								System.out.println("whichButton:" + whichButton);
								System.out.println("keys[whichButton]:"
										+ deviceList.get(whichButton).getName());
								selectedDevice = deviceList.get(whichButton).getDevice();
								System.out.println("reader" + selectedDevice);
							}
						})
				.setPositiveButton("重新扫描",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Rescan clears the choice, drops any connection, hides the dialog
								// and empties the list before discovery starts, so showDevices
								// rebuilds the dialog from fresh results.
								selectedDevice = null;
								BluetoothConnector.disconnectDevice();
								BluetoothUtil.cancelDiscovery();
								dismissSafely(mDialog, false);
								deviceList.clear();
								deviceAdapter.notifyDataSetChanged();
								BluetoothUtil.startDiscovery();
							}
						})
				.setNegativeButton("确定连接",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								BluetoothUtil.cancelDiscovery();
								// The availability check and the wait run off the UI thread.
								new Thread() {
									public void run() {
										if (selectedDevice != null) {
											// Message 6 maps to onConnecting and is sent only in
											// connect mode.
											if (BluetoothUtil.isConnectMode()) {
												handler.obtainMessage(6)
														.sendToTarget();
											}
											if (connector
													.isAvailable(selectedDevice)) {
												new Thread() {
													public void run() {
														// The result starts as failure code 3 and becomes
														// code 2 only if the flag is seen in time; a
														// connected broadcast after 3 s ends the loop with
														// code 2, while none within 8000 ms leaves code 3.
														int msg = 3;
														String message = "蓝牙连接失败";
														long t = SystemClock
																.elapsedRealtime();
														// wait up to 8 seconds for the connected broadcast
														while (true) {
															if ((SystemClock
																	.elapsedRealtime() - t) > 8000L) {
																break;
															}
															if (connectSucceeded) {
																dismissSafely(
																		mDialog,
																		true);
																msg = 2;
																message = "蓝牙连接成功";
																break;
															}

														}
														handler.obtainMessage(
																msg, message)
																.sendToTarget();
													};
												}.start();
											} else {
												// An unavailable device fails at once with code 3,
												// without waiting.
												handler.obtainMessage(3,
														"蓝牙设备连接失败")
														.sendToTarget();
											}
										} else {
											// Pressing connect with no row selected just closes
											// the dialog.
											dismissSafely(mDialog, false);
										}
									}
								}.start();

							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						// Cancelling with the back key or by touching outside also stops
						// discovery.
						BluetoothUtil.cancelDiscovery();
					}
				}).create();
		mDialog = dialog;
	}

	public static boolean cancelDiscovery() {
		return BluetoothUtil.cancelDiscovery();
	}

	/**
	 * Exceptions such as unregistering a receiver that is not registered are swallowed.
	 */
	public void unregisterReceiver() {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Message 7 (onDisconnecting) is sent only in connect mode, but the disconnect always runs.
	 */
	public void disconnect() {
		if (BluetoothUtil.isConnectMode()) {
			handler.obtainMessage(7).sendToTarget();
		}
		BluetoothConnector.disconnectDevice();
	}

	public void dismissProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public void showDevices(Context context, Map<String, BluetoothDevice> map,
			Handler handler) {
		// The list is merged in both modes, but the dialog opens only in connect mode.
		if (BluetoothUtil.isConnectMode()) {
			updateDeviceList(map);
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		} else {
			updateDeviceList(map);
		}
	}

	public void showProgress(String message) {
		// Each call stores a new non-cancelable spinner in the static field, which dismissProgress
		// closes and clears.
		this.mProgressDialog = new ProgressDialog(context);

		mProgressDialog.setTitle("提示");
		mProgressDialog.setIcon(android.R.drawable.ic_dialog_alert);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(message);
		mProgressDialog.show();

	}

	/**
	 * Merges by MAC: new addresses are appended and known ones get the newer BluetoothDevice while
	 * keeping their first name; entries whose name or address is null are skipped. Nothing is
	 * removed here.
	 */
	public void updateDeviceList(Map<String, BluetoothDevice> map) {
		String[] devList = map.keySet().toArray(new String[] {});
		for (String key : devList) {
			BluetoothDevice device = map.get(key);
			if (device != null) {
				String name = device.getName();
				String mac = device.getAddress();
				DeviceItem item = new DeviceItem(name, mac, device);

				if (name == null || mac == null || device == null) {
					continue;
				}

				int i = findIndexByMac(mac, deviceList);
				if (i < 0) {
					deviceList.add(item);
				} else {
					deviceList.get(i).setDevice(device);
				}

			}
		}
		// The adapter refreshes only in connect mode; in other modes the list grows without the
		// dialog being notified.
		if (BluetoothUtil.isConnectMode() && deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}

	}

}
