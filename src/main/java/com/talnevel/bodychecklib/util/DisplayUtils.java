/*
 * getScreenSize reads the display metrics from the context's resources, logs width, height and
 * densityDpi, and returns width and height as a Point; getContentView looks up the
 * android.R.id.content view under the activity window's decor view.
 */
package com.talnevel.bodychecklib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

public class DisplayUtils {

	public static Point getScreenSize(Context context) {
		// 获取手机的分辨率
		DisplayMetrics dm=context.getResources().getDisplayMetrics();
	 	int width=dm.widthPixels;
	 	int height=dm.heightPixels;
	 	int density=dm.densityDpi;
		Log.i("DisplayUtil","Screen---Width = "+width+" Height = "+height+" densityDpi = "+density);
		
		return new Point(width,height);
	}
	
	public static View getContentView(Activity activity) {
		// 通过android.R.id.content获取内容视图
		return activity.getWindow().getDecorView().findViewById(android.R.id.content);
	}

	
}
