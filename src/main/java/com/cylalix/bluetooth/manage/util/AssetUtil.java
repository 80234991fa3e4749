/*
 * Opens an asset file and returns its stream; an IOException is logged and null is returned
 * instead of being thrown.
 */
package com.cylalix.bluetooth.manage.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {

	public static InputStream openAsset(AssetManager assets, String fileName) {
		InputStream inputStream = null;
		try {
			inputStream = assets.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
}
