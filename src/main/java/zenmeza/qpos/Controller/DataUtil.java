/*
 * Static helpers with no state of their own. The hex and byte conversions call one another; for
 * example, IntToHex builds a hex string and hands it to HexStringToByteArray. There is also a
 * helper for sending Handler messages, and int and string settings kept in a SharedPreferences
 * file named after the app's package.
 */
package zenmeza.qpos.Controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

/*
 * 数据转换相关工具
 */
public final class DataUtil {

	// 字节转16进制表示
	public static String byteArray2Hex(byte[] arrbyte) {
		if (null == arrbyte) {
			return null;
		}

		String reval = "";
		StringBuilder tempHex = new StringBuilder(arrbyte.length * 2);
		for (byte b : arrbyte) {

			// The high nibble and then the low nibble index HEXES, so 0x3C gives "3C"; an empty
			// array gives "".
			tempHex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));

		}
		reval = tempHex.toString();
		return reval;
	}
	static final String HEXES = "0123456789ABCDEF";
	//格式的转换16进制字符转byte 数组
	public static byte[] HexStringToByteArray(String hexString) {
	    if (hexString == null || hexString.equals("")) {
	        return null;
	    }
	    if (hexString.length() ==1 || hexString.length() % 2 != 0) {

	           // An odd-length string gets a leading "0", so "ABC" becomes "0ABC" and then {0x0A,
	           // 0xBC}.
	           hexString="0"+hexString;
	    }
	    hexString = hexString.toUpperCase();
	    int length = hexString.length() / 2;
	    char[] hexChars = hexString.toCharArray();
	    byte[] d = new byte[length];
	    for (int i = 0; i < length; i++) {
	        int pos = i * 2;
	        d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
	    }
	    return d;
	    
	}
	
	private static byte charToByte(char c) {
	    return (byte) HEXES.indexOf(c);
	}
	
   //16进制字符串转UTF-8字符串
	public static String ASCIItoHex(String hexStr) {
		 byte[] bts = new byte[hexStr.length() / 2];  

	        for (int i = 0; i < bts.length; i++) {  

	            try {  

	                // A pair that fails to parse is logged and leaves its byte at 0; the other
	                // bytes still convert.
	                bts[i] = (byte) (0xff & Integer  

	                        .parseInt(hexStr.substring(2 * i, 2 * i + 2), 16));  

	            } catch (Exception e) {  

	                e.printStackTrace();  

	            }  

	        }  

	        try {  

	            hexStr = new String(bts,"utf-8");// 转utf-8,如果把utf-8改成"gbk"就转成GBK编码格式  

	        } catch (Exception e) {  

	            e.printStackTrace();  

	        } 
		return hexStr;
	}
	// 整型转字节数
	public static byte[] IntToHex(int int2) {
		String hexStr = "";
		// The values 0 to 9 become "0" plus the digit, so 5 gives {0x05}. Other values go through
		// toHexString: 255 gives "ff" and then {0xFF}; 256 gives "100", which is padded to "0100"
		// and gives {0x01, 0x00}; -1 gives four 0xFF bytes.
		if (int2 < 0 || int2 >= 10) {
			hexStr = Integer.toHexString(int2);
		} else {
			hexStr = "0" + int2;
		}
		return HexStringToByteArray(hexStr);
	}
	// 字节数组转成10进制数
	public static int byteArrayToInt(byte[] bytes) {
		int value = 0;
		// 由高位到低位
		for (int i = 0; i < bytes.length; i++) {
			// Reads the bytes big-endian, so {0x01, 0x02} gives 258; with more than four bytes,
			// only the last four remain in the int.
			value = value << 8 | bytes[i] & 0xFF;
		}
		return value;
	}
	//字节转10进制
	public static int byteArrayToInt(byte bt) {
		return bt & 0xFF;
	}
	//handler 数据传送
	public static void HandData(Handler mhandler, Object obj, int what) {
		// obtainMessage binds the message to mhandler, and sendMessage queues it on that handler's
		// thread.
		Message msg = mhandler.obtainMessage();
		msg.obj = obj;
		msg.what = what;
		mhandler.sendMessage(msg);
	}
	//获取程序包名
	public static String getAppPackageName(Context context){
		String packagename=null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packagename=packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packagename;
	}
	//写入相关信息
	public static void setPreferences(Context context,String Key,int value){
		// commit writes synchronously before it returns; the getters return 0 or "" for a key that
		// is missing.
		context.getSharedPreferences(getAppPackageName(context), 0).edit().putInt(Key, value).commit();
	}
	//获取相关信息
	public static int getPreferencesInt(Context context,String Key){
		return context.getSharedPreferences(getAppPackageName(context), 0).getInt(Key, 0);
	}
	
	//写入相关信息
	public static void setPreferences(Context context,String Key,String value){
		context.getSharedPreferences(getAppPackageName(context), 0).edit().putString(Key, value).commit();
	}
	//获取相关信息
	public static String getPreferences(Context context,String Key){
		return context.getSharedPreferences(getAppPackageName(context), 0).getString(Key, "");
	}
}
