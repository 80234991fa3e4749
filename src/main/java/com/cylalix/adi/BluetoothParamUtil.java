/*
 * Stores and reads per-device Bluetooth parameters and per-command transfer statistics in
 * SharedPreferences, and exchanges them with a configuration server over HTTP GET. Parameters
 * share one preferences file and are keyed by MAC address. Statistics get a separate preferences
 * file for each MAC and command type, holding "total", "success" and "upload" counters. Each
 * request method rebuilds its URL from AudioConnector's host and port before use. uploadLowSuccess
 * sends the rate from getSuccessRate and sets the flag that isUploaded reads only when the request
 * finishes without an exception.
 */
package com.cylalix.adi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class BluetoothParamUtil {
	
	/**
	 * Each request method overwrites its field with a URL built from AudioConnector's host and
	 * port just before reading it.
	 */
	private static String queryBtParamUrl = "http://203.0.113.76:5001/DeviceConfigsServer/queryBtParam";
	private static String uploadLowSuccessUrl = "http://203.0.113.76:5001/DeviceConfigsServer/uploadLowSuccessPhone";
	private static String uploadConnFailedUrl = "http://203.0.113.76:5001/DeviceConfigsServer/uploadConnFailedPhone";
	
	//获取保存的参数
	public static int getSavedParam(Context context, String macAddress) {
		SharedPreferences sp = context.getSharedPreferences("newBluetoothConfig", 0);
		try {
			// A missing key gives -1, and only positive values count, so a stored 0 also falls
			// through to the fallback search.
			int value = sp.getInt(macAddress, -1);
			if(value > 0) {
				return value;
			} else {
				// Fallback: returns the first positive value stored under any other MAC, in the
				// map's iteration order; e.g. A missing and B stored as 35 gives 35 for A.
				Map<String, ?> all = sp.getAll();
				if(all != null) {
					for (Map.Entry<String, ?> entry : all.entrySet()) {
						if(entry.getKey() != null && !entry.getKey().equals(macAddress)) {
							// A non-Integer value throws ClassCastException and a null value fails
							// on unboxing; the catch below turns either into -1.
							Integer savedValue = (Integer)entry.getValue();
							if(savedValue > 0) {
								return savedValue;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	//向服务器查询参数
	public static int queryBtParamFromServer(String macAddress) {
		String model = android.os.Build.MODEL; 
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Connect timeout is 3 s and read timeout 10 s, longer than the upload methods use.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,3000);//连接超时
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,10000);//读取超时
		try {
			queryBtParamUrl = "http://" + AudioConnector.getServerHost() + ":" + AudioConnector.getServerPort() + "/DeviceConfigsServer/queryBtParam";
			// The model is URL-encoded and the MAC is appended as given.
			String url = queryBtParamUrl + "?mac=" + macAddress + "&model=" + URLEncoder.encode(model,"utf-8");
			HttpGet httpGet = new HttpGet(url);
			// BasicResponseHandler returns the body as a string and throws for status 300 or
			// above, which the catch turns into -1.
			String conn = httpClient.execute(httpGet, new BasicResponseHandler());
			Log.d("BluetoothParamUtil", "connect server success.");
			if(conn == null) {  //服务器没有可用参数
				Log.d("BluetoothParamUtil", "服务器没有可用参数");
				return -1;
			}
			// Reinterprets the body's characters as ISO-8859-1 bytes and decodes them as UTF-8.
			conn = new String(conn.getBytes("ISO-8859-1"),"utf-8");//转换编码，防止乱码
			Log.d("BluetoothParamUtil", "conn="+conn);
			// The body is read as hexadecimal, so "1A" gives 26; a body that is not hex throws
			// NumberFormatException and the method returns -1.
			return Integer.parseInt(conn,16);//按16进制解析
		} catch (Exception e) {
			Log.d("BluetoothParamUtil", "connect server fail.");
			e.printStackTrace();
		}finally {
			// Runs on every path, so the client's connections are released even after a failure.
			httpClient.getConnectionManager().shutdown();
		}
		
		return -1;
	}
	
	//保存参数
	public static void saveParam(Context context, String macAddress, int param, boolean useless) {
		SharedPreferences sp = context.getSharedPreferences("newBluetoothConfig", 0);
		SharedPreferences.Editor editor = sp.edit();
		// Overwrites any earlier value for this MAC; commit writes synchronously.
		editor.putInt(macAddress, param);
		editor.commit();
	}
	
	//是否有保存过的参数
	public static boolean hasSavedParams(Context context) {
		SharedPreferences sp = context.getSharedPreferences("newBluetoothConfig", 0);
		// True when any key exists, even one whose value is 0 or less, which getSavedParam skips.
		return sp.getAll().size() > 0;
	}
	
	//取低4位
	public static int lowNibble(int para) {
		// e.g. 0x5A gives 0x0A.
		return para & 0x0f;
	}
	
	//取高4位
	public static int highNibble(int para) {
		// Arithmetic shift: 0x5A gives 0x05, higher bits are kept (0x15A gives 0x15), and a
		// negative input stays negative.
		return para >> 4;
	}
	
	//打印指令传输次数和成功次数
	public static boolean logCommandStatistics(Context context, String macAddress, int commType) {
		// The file name joins the MAC and the command type, e.g. MAC followed by 81; the counters
		// are only read and logged, and the result is always true.
		SharedPreferences sp = context.getSharedPreferences("TRANSCOMMAND_STATISTICS" + macAddress + commType, 0);
		
		int totalCount = sp.getInt("total", 0);
		int successCount = sp.getInt("success", 0);
		Log.d("BluetoothParamUtil", "count/successCount:" + totalCount + "/" + successCount);
		return true;
	}
	
	/**
	 * 成功率，成功次数/总次数
	 * @return 没有统计记录时返回null
	 */
	public static Float getSuccessRate(Context context, String mac, int commType) {
		SharedPreferences sp = context.getSharedPreferences("TRANSCOMMAND_STATISTICS" + mac + commType, 0);
		int total = sp.getInt("total", 0);
		int successCount = sp.getInt("success", 0);
		// Returns null when there is no record; e.g. 7 successes in 10 gives 0.7.
		if(total > 0) {
			return (float)successCount * 1.f / (float)total;
		}
		
		return null;
	}
	
	//是否已经上传过服务器
	public static boolean isUploaded(Context context, String mac, int commType) {
		SharedPreferences sp = context.getSharedPreferences("TRANSCOMMAND_STATISTICS" + mac + commType, 0);
		// The flag is 1 only after markUploaded has run for this MAC and command type.
		return sp.getInt("upload", 0) == 1;
	}
	
	//已经上传服务器成功，标记为已经上传
	public static void markUploaded(Context context, String mac, int commType) {
		SharedPreferences sp = context.getSharedPreferences("TRANSCOMMAND_STATISTICS" + mac + commType, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("upload", 1);
		editor.commit();
	}
	
	private static boolean hasNoAttempts(Context context, String mac, int commType) {
		SharedPreferences sp = context.getSharedPreferences("TRANSCOMMAND_STATISTICS" + mac + commType, 0);
		// A missing counter reads as 0, so a pair never recorded counts as having no attempts.
		int total = sp.getInt("total", 0);
		return total == 0;
	}
	
	public static void uploadConnFailed(Context context, String mac, int commType) {
		String model = android.os.Build.MODEL; 
		String factory = android.os.Build.MANUFACTURER;
		String osVersion = android.os.Build.VERSION.RELEASE;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Shorter timeouts than the parameter query: 1.5 s to connect, 5 s to read.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,1500);//连接超时
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,5000);//读取超时
		try {
			uploadConnFailedUrl = "http://" + AudioConnector.getServerHost() + ":" + AudioConnector.getServerPort() + "/DeviceConfigsServer/uploadConnFailedPhone";
			String url = uploadConnFailedUrl + "?model=" + URLEncoder.encode(model,"utf-8")
					+ "&factory=" + URLEncoder.encode(factory,"utf-8")
					+ "&OSVersion=" + URLEncoder.encode(osVersion,"utf-8")
					+ "&commType=" + commType
					+ "&mac=" + mac;
			HttpGet httpGet = new HttpGet(url);
			// The response body is decoded but not otherwise used; only whether execute throws
			// matters.
			String conn = httpClient.execute(httpGet, new BasicResponseHandler());
			conn = new String(conn.getBytes("ISO-8859-1"),"utf-8");
			Log.d("HttpClientConnector", "connect server success.");
		} catch (Exception e) {
			Log.d("HttpClientConnector", "connect server fail.");
			e.printStackTrace();
		}finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	public static void uploadLowSuccess(Context context, String mac, int commType) {
		String model = android.os.Build.MODEL; 
		String factory = android.os.Build.MANUFACTURER;
		String osVersion = android.os.Build.VERSION.RELEASE;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,1500);//连接超时
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,5000);//读取超时
		try {
			uploadLowSuccessUrl = "http://" + AudioConnector.getServerHost() + ":" + AudioConnector.getServerPort() + "/DeviceConfigsServer/uploadLowSuccessPhone";
			String url = uploadLowSuccessUrl + "?model=" + URLEncoder.encode(model,"utf-8")
					+ "&factory=" + URLEncoder.encode(factory,"utf-8")
					+ "&OSVersion=" + URLEncoder.encode(osVersion,"utf-8")
					+ "&commType=" + commType
					+ "&mac=" + mac
					+ "&percent=" + getSuccessRate(context, mac, commType);
			
			HttpGet httpGet = new HttpGet(url);
			String conn = httpClient.execute(httpGet, new BasicResponseHandler());
			conn = new String(conn.getBytes("ISO-8859-1"),"utf-8");
			Log.d("HttpClientConnector", "connect server success.");
			// Reached only when execute returned without throwing, so a failed upload leaves the
			// flag unset and isUploaded stays false.
			markUploaded(context, mac, commType);  //标记为已经上传
		} catch (Exception e) {
			Log.d("HttpClientConnector", "connect server fail.");
			e.printStackTrace();
		}finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * 根据记录把从来没有统计过的指令单独拿出来，方便重新试探
	 */
	public static int[] getPendingCommTypes(Context context, String mac) {
		// Slot 0 holds 81 and slot 1 holds 82 when that type has no attempts, otherwise 0; e.g. 81
		// untried and 82 tried gives {81, 0}.
		int[] result = new int[2];
		if(hasNoAttempts(context, mac, 81)) {
			result[0] = 81;
		}
		if(hasNoAttempts(context, mac, 82)) {
			result[1] = 82;
		}
		return result;
	}
}
