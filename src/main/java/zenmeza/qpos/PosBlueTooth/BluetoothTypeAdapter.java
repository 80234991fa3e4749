/*
 * Keeps a static model-name-to-flag map that addBrand fills, and isSecure returns false.
 */
package zenmeza.qpos.PosBlueTooth;

import java.util.HashMap;

final class BluetoothTypeAdapter {
	public static final HashMap<String, Boolean> MobileBrand = new HashMap<String, Boolean>();

	private static void addBrand() {
		MobileBrand.put("GT-I9220", true);

	}
	public static boolean isSecure() {
		return false;
	}

}
