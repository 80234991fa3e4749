/*
 * Connects an audio accessory and its Bluetooth link, using a configuration server over HTTP for
 * device parameters, Bluetooth modes and failure reports. connectAudio looks for a fail.xml marker
 * left by an earlier failure. If it finds one, it either gives up or broadcasts "Dialog" so
 * DialogReceiver shows a retry prompt, then polls the dialogDone and dialogConfirmed flags that
 * the button listeners set. Otherwise it makes sure the delegate has parameters for the product
 * code and connects; on failure it writes the marker and may start an upload thread.
 * connectToDevice tries Bluetooth modes in a fixed order and records each one in connectIdentify.
 * All state is static and shared by every caller.
 */
package com.cylalix.adi;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

import com.cylalix.bluetooth.manage.util.BluetoothState;
import com.cylalix.bluetooth.manage.util.BluetoothUtil;
import com.cylalix.device.manager.DeviceManager;

public class AudioConnector {
	/**
	 * Package-visible so UploadUnsupportThread logs under the same tag.
	 */
	static String logTag = "ADIPlugin";
	private static String emptyText = "";
	private static String serverHost = "203.0.113.10";
	private static String serverPort = "5001";
	/**
	 * Overwritten by every queryParamFromServer call with the URL that call used.
	 */
	private static String queryParamUrl = "http://" + serverHost + ":"
			+ serverPort + "/DeviceConfigsServer/queryParam";
	/**
	 * Overwritten by every uploadUnsupportPhone call with the URL that call used.
	 */
	private static String uploadUnsupportUrl = "http://" + serverHost + ":"
			+ serverPort + "/DeviceConfigsServer/uploadUnsupportPhone";
	private static String btAddressUrl = "http://" + serverHost + ":"
			+ serverPort + "/DeviceConfigsServer/queryBtAddress";
	// connectIdentify[0]表示是4.1.2的CommType
	// connectIdentify[1]表示从本地读取到参数值的CommType
	// connectIdentify[2]表示本地测试的第一个CommType
	// connectIdentify[3]表示本地测试的后续CommType
	// connectIdentify[4]表示是服务器MAC地址从数据库里面取到的参数值
	static String connectIdentify[] = { "00", "00", "00", "00", "00" };
	/**
	 * Gates both the parameter download and the failure upload in connectAudio.
	 */
	private static boolean networkQueryEnabled = false;
	/**
	 * Holds the result of the last connectDevice call and is read after either branch of
	 * connectAudio.
	 */
	private static boolean audioConnected = false;
	/**
	 * Set by a retry dialog button and polled by connectAudio, which clears it after each wait.
	 */
	public static boolean dialogDone = false;
	/**
	 * Written by the button listeners before they set dialogDone, so it is already final when the
	 * poller sees done.
	 */
	public static boolean dialogConfirmed = false;

	private static String productCode = "D20063240";

	private static DialogInterface.OnKeyListener backKeyListener = new BackKeyListener();

	/**
	 * One shared instance: registerDialogReceiver registers it and whichever button is clicked
	 * unregisters it.
	 */
	static BroadcastReceiver dialogReceiver = new DialogReceiver();

	public static String getProductCode() {
		return productCode;
	}

	public static String getServerHost() {
		return serverHost;
	}

	public static String getServerPort() {
		return serverPort;
	}

	public static boolean isNetworkQueryEnabled() {
		return networkQueryEnabled;
	}

	/**
	 * 上传连接失败的设备信息(手机型号)
	 * 
	 * @param type
	 *            通信类型
	 * @param deviceType
	 *            设备型号
	 * @param url1
	 *            访问地址
	 * @return 服务器返回结果
	 */
	public static String uploadUnsupportPhone(String type, String deviceType,
			String url1) {
		String result = emptyText;
		// A null url1 falls back to the default upload path on serverHost and serverPort.
		uploadUnsupportUrl = url1 == null ? "http://" + serverHost + ":"
				+ serverPort + "/DeviceConfigsServer/uploadUnsupportPhone"
				: url1;
		String model = Build.MODEL;
		String factory = Build.MANUFACTURER;
		String OSVersion = Build.VERSION.RELEASE;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Connect timeout is 1500 ms and read timeout is 5000 ms.
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 1500);
		httpClient
				.getParams()
				.setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
		try {
			// Model, manufacturer and OS version are URL-encoded as UTF-8, but type and deviceType
			// are appended as given, so they must contain no reserved URL characters.
			String url = uploadUnsupportUrl + "?model="
					+ URLEncoder.encode(model, "utf-8") + "&factory="
					+ URLEncoder.encode(factory, "utf-8") + "&OSVersion="
					+ URLEncoder.encode(OSVersion, "utf-8") + "&commType="
					+ type + "&deviceType=" + deviceType;
			HttpGet httpGet = new HttpGet(url);
			// BasicResponseHandler throws for status codes of 300 and up, which lands in the catch
			// and leaves result empty.
			result = httpClient.execute(httpGet, new BasicResponseHandler());
			// The body's characters are turned back into bytes as ISO-8859-1 and read as UTF-8,
			// which restores UTF-8 text that was decoded as Latin-1.
			result = new String(result.getBytes("ISO-8859-1"), "utf-8");
			Log.d(logTag, "Upload Unsupport Phone：" + result);
			Log.d("HttpClientConnector", "connect server success.");
		} catch (Exception e) {
			Log.d("HttpClientConnector", "connect server fail.");
			e.printStackTrace();
		} finally {
			// Shut down in finally so the per-call client releases its connections on success and
			// on failure.
			httpClient.getConnectionManager().shutdown();
		}
		// Returns the empty string on any failure, never null.
		return result;
	}

	/**
	 * 显示重试dialog
	 */
	static void showRetryDialog(Context context) {
		Log.e(logTag, "show dialog");
		// Built on the application context and shown as TYPE_SYSTEM_ALERT, so it can appear from a
		// broadcast receiver with no activity; this window type needs the system alert window
		// permission.
		AlertDialog.Builder decisionBuilder = new AlertDialog.Builder(
				context.getApplicationContext()).setTitle("提示");
		// Back key, outside touches and cancel are all blocked, so only a button ends the dialog;
		// connectAudio waits until a button sets dialogDone.
		decisionBuilder.setOnKeyListener(backKeyListener);
		decisionBuilder.setCancelable(false);
		decisionBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		decisionBuilder.setMessage("上次音频连接失败，是否重试连接？");
		decisionBuilder.setPositiveButton("确定", new RetryConfirmListener(context));
		decisionBuilder.setNegativeButton("取消", new RetryCancelListener(context));
		AlertDialog alertDialog = decisionBuilder.create();
		alertDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Puts bToggle1 in the upper four bits of the current mode and keeps its lower four; for
	 * example, current 0x00 with bToggle1 5 gives (5 << 4) | 0 = 0x50. It returns false only when
	 * an exception is thrown.
	 */
	private static boolean applyConnectMode(int bToggle1) {
		try {
			int bToggle2 = BluetoothUtil.getConnectionMode();
			int mode = bToggle1 << 4 | (bToggle2 & 0xf);
			BluetoothUtil.setConnectionMode(mode);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 尝试连接，返回连接结果，并重新设置bt参数
	 */
	private static boolean connectWithMode(Context context,
			DeviceManager<?, ?, ?> deviceManager, String macAddress,
			BluetoothDevice bluetoothDevice, int commType) {
		// The first value is written as the whole mode, and applyConnectMode then places the
		// second in the upper nibble, giving (bToggle2 << 4) | (bToggle1 & 0xf).
		int bToggle1 = BluetoothParamUtil.lowNibble(commType);
		int bToggle2 = BluetoothParamUtil.highNibble(commType);
		BluetoothUtil.setConnectionMode(bToggle1);
		applyConnectMode(bToggle2);
		boolean connectResult = deviceManager.isAvailable(bluetoothDevice);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Success needs both the isAvailable result and BluetoothUtil.connected as read after the
		// 200 ms pause.
		return connectResult && BluetoothUtil.connected;
	}

	public static boolean connectAudio(DeviceManager<?, ?, ?> deviceManager,
			Context context, boolean showDialog) {
		try {
			// A delegate of any other type throws ClassCastException, which the catch below turns
			// into a false result.
			com.cylalix.audio.connection.AudioConnector audioConn = (com.cylalix.audio.connection.AudioConnector) deviceManager
					.getDelegate();
			String deviceType = getProductCode();
			Log.e(logTag, "设备型号:" + Build.MODEL);
			// Only the marker file's existence matters; its content is never read.
			String failFileString = context.getApplicationContext()
					.getFilesDir().getAbsolutePath()
					+ "/fail.xml";
			File failFile = new File(failFileString);
			// 检测到上次连接失败
			if (failFile.exists()) {
				// Without showDialog, a recorded failure makes every call return false until the
				// marker is removed.
				if (!showDialog) {
					Log.d(logTag, "检测到上次连接失败，不再进行连接尝试");
					return false;
				} else {
					Log.d(logTag, "检测到上次连接失败，弹出提示框");
					registerDialogReceiver(context);
					// The receiver registered just above handles this broadcast and shows the
					// retry dialog.
					context.sendBroadcast(new Intent("Dialog"));
				}
				// Polls every 10 ms and blocks the calling thread, so that thread must not be the
				// one that delivers the dialog's clicks, or dialogDone never changes.
				while (true) {
					if (dialogDone == true) {
						dialogDone = false;
						if (dialogConfirmed == false) {
							Log.d(logTag,"choose cancel");
							return false;
						} else if (dialogConfirmed == true) {
							Log.d(logTag,"choose confirm");
							// On confirm the marker is deleted and the method runs again; with the
							// marker gone, that call takes the connection branch and sets
							// audioConnected, which the checks below read.
							failFile.delete();
							dialogConfirmed = false;
							connectAudio(deviceManager,context,showDialog);
						}
						break;
					}
					Thread.sleep(10);
				}
			} else {
				// 先查一下本地参数
				if (audioConn.hasDeviceType(deviceType)) {
					Log.d(logTag, "本地有参数");
				} else {
					Log.d(logTag, "本地无参数");
					if (isNetworkQueryEnabled() && isNetworkAvailable(context)) {
						Log.d(logTag, "准备从网络获取参数");
						// A failed query returns the empty string, which fails the contains check
						// below.
						String deviceParam = queryParamFromServer("1", "http://203.0.113.10:5001/DeviceConfigsServer/queryParam");
						// A reply is accepted if the product code appears anywhere in its text.
						if (deviceParam == null
								|| !deviceParam.contains(deviceType)) {
							Log.d(logTag, "网络上未找到参数");
						} else {
							Log.d(logTag, "网络下载参数成功,准备更新到本地");
							boolean updated = audioConn
									.updateConfigs(deviceParam);
							Log.d(logTag,
									"音频参数设置给ADI是否成功："
											+ updated);
						}
					}
				}
				Log.d(logTag, "准备进行音频连接");
				audioConn.initAudio();
				audioConnected = audioConn.connectDevice(deviceType);
			}
			if (!audioConnected) {
				// Creates the marker so the next call takes the retry-dialog path.
				failFile.createNewFile();
				Log.d(logTag, "连接失败");
				// 上传失败手机信息到服务器
				if (isNetworkQueryEnabled()) {
					// The upload runs on its own thread so the network call doesn't delay this
					// method's return.
					new UploadUnsupportThread(deviceType).start();
				}
			}
			if (audioConnected) {
				Log.d(logTag, "音频连接成功");
				return true;
			} else {
				Log.d(logTag, "音频连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(logTag, "音频连接出现异常");
		}
		return false;
	}

	public static boolean connectToDevice(
			DeviceManager<?, ?, ?> deviceManager, String macAddress,
			Context context) {
		connectIdentify[0] = "00";
		connectIdentify[1] = "00";
		connectIdentify[2] = "00";
		connectIdentify[3] = "00";
		connectIdentify[4] = "00";
		// A null or empty MAC returns false before any Bluetooth call.
		if (macAddress == null || macAddress.length() == 0) {
			return false;
		}
		// getRemoteDevice throws IllegalArgumentException for a malformed address, and nothing
		// here catches it.
		BluetoothDevice bluetoothDevice = BluetoothUtil.mBluetoothAdapter
				.getRemoteDevice(macAddress);
		if (bluetoothDevice == null) {
			Log.d(logTag, "无法找到MAC对应的设备");
			return false;
		}
		// Baseline before any attempt: lower nibble 0, upper nibble 5, so the mode is 0x50.
		BluetoothUtil.setConnectionMode(0x00);
		applyConnectMode(0x05);
		String androidVersion = Build.VERSION.RELEASE;
		String kernelVresion = readKernelVersion();
		Log.d(logTag, "系统版本:" + androidVersion + "\n内核版本:" + kernelVresion);
		// Only this exact Android and kernel pair uses fixed mode 2; it skips the saved and
		// pending modes, and on failure falls through to the server query.
		if (androidVersion.trim().equalsIgnoreCase("4.1.2")
				&& kernelVresion.trim().equalsIgnoreCase("3.4.5")) {
			connectIdentify[0] = "02";
			boolean success = connectWithMode(context, deviceManager,
					macAddress, bluetoothDevice, 2);
			if (success) {
				Log.d(logTag, "connectIdentify:" + Arrays.toString(connectIdentify));
				return success;
			}
		} else {
			// 获取本地参数，进行连接
			boolean success = false;
			if (BluetoothParamUtil.hasSavedParams(context)) {
				int commType = BluetoothParamUtil.getSavedParam(context, macAddress);
				Log.d(logTag, "存在本地参数:" + commType);
				// A saved mode is tried only if it is positive and logCommandStatistics returns
				// true; otherwise the else branch may upload it.
				if (commType > 0
						&& BluetoothParamUtil.logCommandStatistics(context,
								macAddress, commType)) {
					connectIdentify[1] = String.valueOf(commType);
					success = connectWithMode(context, deviceManager,
							macAddress, bluetoothDevice, commType);
					if (success) {
						BluetoothParamUtil.saveParam(context, macAddress, commType,
								success);
					}
					if (success) {
						Log.d(logTag, "connectIdentify:" + Arrays.toString(connectIdentify));
						return success;
					}
				} else {
					if (!(BluetoothParamUtil.isUploaded(context,macAddress,commType))) {
						BluetoothParamUtil.uploadLowSuccess(context,macAddress,commType);
					}
				}
			}
			// 本地有测试录，按测试录进行测试
			int[] pendingCommTypes = BluetoothParamUtil.getPendingCommTypes(
					context, macAddress);
			if (pendingCommTypes != null && pendingCommTypes.length > 0) {
				for (int i = 0; i < pendingCommTypes.length; i++) {
					int commType = pendingCommTypes[i];
					if (commType > 0) {
						Log.d(logTag, "本地测试：尝试连接方式:" + commType);
						if (i == 0) {
							connectIdentify[2] = String.valueOf(commType);
						} else {
							connectIdentify[3] = String.valueOf(commType);
						}
						success = connectWithMode(context, deviceManager,
								macAddress, bluetoothDevice, commType);
						if (!success) {
							BluetoothParamUtil.uploadConnFailed(context, macAddress,
									commType);
						}
						if (success) {
							BluetoothParamUtil.saveParam(context, macAddress, commType,
									success);
							break;
						}
					}
				}
				if (success) {
					Log.d(logTag, "connectIdentify:" + Arrays.toString(connectIdentify));
					return success;
				}
			}
		}
		// 从服务器上去检测
		if (isNetworkAvailable(context)) {
			Integer serverCommType = BluetoothParamUtil
					.queryBtParamFromServer(macAddress);
			if (serverCommType != null && serverCommType > 0) {
				connectIdentify[4] = String.valueOf(serverCommType);
				boolean success = connectWithMode(context, deviceManager,
						macAddress, bluetoothDevice, serverCommType);
				if (success) {
					BluetoothParamUtil.saveParam(context, macAddress,
							serverCommType, success);
				}
				Log.d(logTag, "connectIdentify:" + Arrays.toString(connectIdentify));
				return success;
			}
		}
		Log.d(logTag, "connectIdentify:" + Arrays.toString(connectIdentify));
		// Reached when no strategy produced a connection.
		return false;
	}

	/**
	 * 服务器查询需要的参数
	 * 
	 * @param type
	 *            访问类型
	 * @param queryUrl
	 *            访问地址
	 * @return 服务器返回结果
	 */
	public static String queryParamFromServer(String type, String queryUrl) {
		String result = emptyText;
		// A null queryUrl falls back to the default query path on serverHost and serverPort.
		queryParamUrl = queryUrl == null ? "http://" + serverHost + ":"
				+ serverPort + "/DeviceConfigsServer/queryParam" : queryUrl;
		String phoneType = Build.MODEL;
		Log.d(logTag, "phone type: " + phoneType);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Connect timeout is 3000 ms and read timeout is 10000 ms.
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
		httpClient
				.getParams()
				.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		try {
			// type is appended as given; only the model is URL-encoded.
			String url = queryParamUrl + "?type=" + type + "&model="
					+ URLEncoder.encode(phoneType, "utf-8");
			HttpGet httpGet = new HttpGet(url);
			result = httpClient.execute(httpGet, new BasicResponseHandler());
			result = new String(result.getBytes("ISO-8859-1"), "utf-8");
			Log.d(logTag, "connect server success.");
		} catch (Exception e) {
			Log.d(logTag, "connect server fail.");
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		// Returns the empty string on any failure, never null.
		return result;
	}

	public static void registerDialogReceiver(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("Dialog");
		// Each registration is undone by the button listener that handles the click.
		context.registerReceiver(dialogReceiver, filter);
	}

	/**
	 * 获取系统内核版本
	 */
	private static String readKernelVersion() {
		String kernelVersion = "";
		InputStream inputStream = null;
		try {
			// If /proc/version cannot be opened, the result is the empty string.
			inputStream = new FileInputStream("/proc/version");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream), 8 * 1024);
		String info = "";
		String line = "";
		try {
			while ((line = bufferedReader.readLine()) != null) {
				// Lines are joined with no separator, so a multi-line file becomes one string.
				info += line;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bufferedReader.close();
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// get kernel version shorter format
		try {
			// Takes the text after the first "version " up to the next space; for example, "Linux
			// version 3.4.5 (x) ..." yields "3.4.5". If no space follows, substring throws, the
			// exception is caught and the result stays empty.
			if (info != "") {
				final String keyword = "version ";
				int index = info.indexOf(keyword);
				line = info.substring(index + keyword.length());
				index = line.indexOf(" ");
				kernelVersion = line.substring(0, index);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return kernelVersion;
	}

	/**
	 * 检查网络是否可用
	 * 
	 * @param context
	 *            当前上下文信息
	 * @return true:可用，false:不可用
	 */
	private static boolean isNetworkAvailable(Context context) {
		boolean wifi = false;
		boolean gprs = false;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// True when Wi-Fi or mobile data is CONNECTED; other network types are not checked.
		NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
			wifi = true;
		}
		Log.d(logTag, "wifi是否连接：" + String.valueOf(wifi));

		info = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
			gprs = true;
		}
		Log.d(logTag, "gprs是否连接：" + String.valueOf(gprs));
		
		if (!wifi && !gprs) {
			return false;
		}

		return true;
	}
}
