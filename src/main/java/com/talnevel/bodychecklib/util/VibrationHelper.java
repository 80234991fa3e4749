package com.talnevel.bodychecklib.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrates the Android phone.  This requires
 * permission android.permission.VIBRATE in the app manifest.
 */
public class VibrationHelper {
	
	/** This function makes the phone vibrate 
	 *  @param ms The length in milliseconds for the vibration
	 */
	public static void vibrate(Context context, long ms)
	{
		// The system service may be null on devices without a vibrator, in which case the next
		// line throws.
		Vibrator v = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(ms);
		
	}
}
