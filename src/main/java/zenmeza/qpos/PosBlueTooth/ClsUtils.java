/*
 * Turns any reflection failure into a boolean result.
 */
package zenmeza.qpos.PosBlueTooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * BluetoothDevice 的隐藏方法，按名称反射调用
 */
final class ClsUtils {

	private ClsUtils() {
	}

	/**
	 * 解除绑定；方法不存在或调用失败时返回 false
	 */
	public static boolean removeBond(Class<? extends BluetoothDevice> btClass, BluetoothDevice device) {
		try {
			Method removeBond = btClass.getMethod("removeBond");
			// The Object result is cast and unboxed, so even a null return ends up in the catch
			// and gives false.
			return (Boolean) removeBond.invoke(device);
		} catch (Exception e) {
			return false;
		}
	}
}
