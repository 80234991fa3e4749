/*
 * Opens a camera, picks the smallest landscape preview size, turns on continuous video focus when
 * the camera offers it, and rotates the preview to match the screen. The public fields hold the
 * opened camera and the values that open chose, so open must run first. The callback, preview and
 * stop methods do nothing while camera is null, and release sets it back to null.
 */
package com.megvii.meglive_sdk.util;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相机操作封装类
 */
public final class CameraController {

	/**
	 * Null until open succeeds and null again after release; every other instance method checks it
	 * before use.
	 */
	public Camera camera;
	public int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
	public int displayOrientation;
	public int previewWidth;
	public int previewHeight;

	/**
	 * Returns the opened camera, or null when opening, sizing or configuring throws; the exception
	 * is only printed. Size and focus are collected in mParams and applied with a single
	 * setParameters call at the end.
	 */
	public final Camera open(final Activity activity, final int cameraId) {
		try {
			this.cameraId = cameraId;
			camera = Camera.open(cameraId);
			Camera.getCameraInfo(this.cameraId, new Camera.CameraInfo());

			// 设置预览尺寸
			final Camera.Parameters mParams = camera.getParameters();
			// Throws when the camera lists no landscape size; the catch handles it and open
			// returns null.
			final Camera.Size size = chooseOptimalPreviewSize(camera.getParameters());
			previewWidth = size.width;
			previewHeight = size.height;
			mParams.setPreviewSize(previewWidth, previewHeight);

			// 设置自动对焦
			final List<String> focusModes = mParams.getSupportedFocusModes();
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}

			// 针对各型机器摄像头预览方向不同进行旋转纠正
			final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(this.cameraId, cameraInfo);
			final int screenOrientation = activity.getWindowManager().getDefaultDisplay().getRotation();
			// Maps the Surface rotation constant to degrees; ROTATION_0 and any other value stay
			// at 0.
			int angle = 0;
			switch (screenOrientation) {
				case Surface.ROTATION_90:
					angle = 90;
					break;
				case Surface.ROTATION_180:
					angle = 180;
					break;
				case Surface.ROTATION_270:
					angle = 270;
					break;
				default:
					break;
			}
			// Front camera: add the screen angle, then mirror the result because the front preview
			// is flipped. With sensor orientation 270 and ROTATION_0, (270+0)%360 = 270, then
			// (360-270)%360 = 90.
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				displayOrientation = (cameraInfo.orientation + angle) % 360;
				displayOrientation = (360 - displayOrientation) % 360;
			}
			else {
				// Back camera: subtract the screen angle and add 360 to keep the result
				// non-negative. Sensor orientation 90 with ROTATION_90 gives (90-90+360)%360 = 0.
				displayOrientation = (cameraInfo.orientation - angle + 360) % 360;
			}
			this.camera.setDisplayOrientation(displayOrientation);
			this.camera.setParameters(mParams);

			return camera;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public final void setPreviewCallback(final Camera.PreviewCallback cb) {
		try {
			if (camera != null) {
				Logger.log("test", "Camera.setPreviewCallback");
				camera.setPreviewCallback(cb);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public final void startPreview(final SurfaceTexture preview) {
		try {
			if (camera != null) {
				camera.setPreviewTexture(preview);
				camera.startPreview();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public final void stopPreview() {
		try {
			if (camera != null) {
				camera.stopPreview();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the preview and clears the preview callback before releasing the camera. Afterwards
	 * camera is null, so the other methods do nothing until open is called again.
	 */
	public final void release() {
		try {
			if (camera != null) {
				camera.stopPreview();
				camera.setPreviewCallback(null);
				camera.release();
				camera = null;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param parameters The camera parameters
	 * @return The first landscape preview size after sorting.
	 */
	private Camera.Size chooseOptimalPreviewSize(final Camera.Parameters parameters) {

		List<Camera.Size> choices = parameters.getSupportedPreviewSizes();
		// Keeps only sizes wider than tall, sorts them by pixel area in ascending order and
		// returns the first one, which is the smallest. From 1920x1080, 640x480 and 480x640 it
		// returns 640x480.
		final List<Camera.Size> bigEnough = new ArrayList<Camera.Size>();
		for (final Camera.Size option : choices) {
			if (option.width > option.height) {
				bigEnough.add(option);
			}
		}

		Collections.sort(bigEnough, new Comparator<Camera.Size>() {
			@Override
			public int compare(Camera.Size size1, Camera.Size size2) {
				return Long.signum(size1.width * size1.height - size2.width * size2.height);
			}
		});

		return bigEnough.get(0);
	}

	/**
	 * 判断是否有前置摄像头
	 */
	public static boolean hasFrontCamera() {
		// Camera.getNumberOfCameras and getCameraInfo need API level 9, so older devices always
		// report no front camera.
		if (Build.VERSION.SDK_INT < 9) {
			return false;
		}
		final int cameraCount = Camera.getNumberOfCameras();
		final Camera.CameraInfo info = new Camera.CameraInfo();
		// Reuses one CameraInfo for every camera and returns as soon as it finds one that faces
		// front.
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, info);
			if (Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) {
				return true;
			}
		}
		return false;
	}

}
