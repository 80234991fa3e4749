/*
 * Static camera helpers: check for a camera feature, pick a preview size from proposed sizes,
 * shrink layout params to a target aspect, and turn rotation into preview and picture angles.
 * getDisplayRotation yields 0, 90, 180 or 270, suitable as displayRotation for
 * getPreviewOrientation, and both orientation methods read the camera's facing and mount angle
 * through Camera.getCameraInfo. No state is kept between calls.
 */
package com.talnevel.bodychecklib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 摄像头相关功能的静态帮助器方法集合。
 * 包含检测相机功能、选择预览尺寸、计算旋转角度等与相机相关的实用功能。
 */
public class CameraUtils {

    /**
     * 检查设备上是否有可用的摄像头。
     *
     * @param context 应用程序上下文
     * @return 如果设备有摄像头返回true，否则返回false
     */
    public static boolean hasCamera(Context context) {
        // A null context counts as no camera, so the package manager is never queried.
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 给定提议大小的列表后，找到最适合的预览尺寸。
     * "最适合"意味着宽高比与screenWidth/screenHeight相差不超过0.1，且高度最接近screenHeight。
     * 如果没有任何尺寸适合上述标准，则返回高度最接近screenHeight的尺寸。
     *
     * @param proposedSizes 提议尺寸列表
     * @param screenWidth   屏幕宽度
     * @param screenHeight  屏幕高度
     * @return 最适合的尺寸，列表为null或为空时返回null
     */
    public static Camera.Size findBestPreviewSize(List<Camera.Size> proposedSizes,
                                                  int screenWidth, int screenHeight) {
        final double MAX_RATIO_DIFF = 0.1d;
        
        double bestDelta = Double.MAX_VALUE;
        Camera.Size selectedSize = null;
        double screenRatio = (double) screenWidth / (double) screenHeight;
        
        // A null list returns null here; an empty list runs neither loop and also returns null.
        if (proposedSizes == null) {
            return null;
        }

        // 找到最匹配的尺寸
        for (Camera.Size size : proposedSizes) {
            double sizeRatio = ((double) size.width) / ((double) size.height);
            
            // 检查宽高比是否匹配
            if (Math.abs(sizeRatio - screenRatio) > MAX_RATIO_DIFF) {
                continue;
            }
            
            // 选择高度最接近屏幕高度的尺寸
            if (Math.abs(size.height - screenHeight) < bestDelta) {
                // Strict less-than keeps the earlier size on ties. Example with screen 1280x720
                // (ratio 1.778): 1920x1080 is taken with delta 360, 1280x960 (ratio 1.333) fails
                // the ratio test, then 1280x720 replaces it with delta 0.
                selectedSize = size;
                bestDelta = Math.abs(size.height - screenHeight);
            }
        }
        
        // 如果找不到合适的尺寸，使用高度作为唯一标准
        if (selectedSize == null) {
            // Reached only when no size passed the ratio test, so the nearest height wins whatever
            // its ratio.
            bestDelta = Double.MAX_VALUE;
            for (Camera.Size size : proposedSizes) {
                if (Math.abs(size.height - screenHeight) < bestDelta) {
                    selectedSize = size;
                    bestDelta = Math.abs(size.height - screenHeight);
                }
            }
        }
        
        return selectedSize;
    }

    /**
     * 按较大的缩放比例缩放布局参数，使其宽高与给定区域的比例一致。
     *
     * @param lp        要修改的布局参数
     * @param maxWidth  最大允许宽度
     * @param maxHeight 最大允许高度
     */
    public static void fitLayoutToAspect(FrameLayout.LayoutParams lp,
                                         int maxWidth, int maxHeight) {
        // Zero sizes and negative ones such as MATCH_PARENT or WRAP_CONTENT leave lp unchanged,
        // which also avoids dividing by zero below.
        if (lp == null || lp.height <= 0 || lp.width <= 0) {
            return;
        }

        if (maxWidth == lp.width && maxHeight == lp.height) {
            return;
        }

        double wr = (double) maxWidth / (double) lp.width;
        double hr = (double) maxHeight / (double) lp.height;
        // Dividing by the larger ratio keeps both results no bigger than the current lp while
        // taking the max area's aspect; e.g. lp 400x300, max 800x400 gives r 2.0, so lp becomes
        // 400x200.
        double r = (wr > hr) ? wr : hr;
        lp.width = (int) ((double) maxWidth / r);
        lp.height = (int) ((double) maxHeight / r);
    }

    /**
     * 获取指定Activity当前显示的旋转角度
     *
     * @param activity 当前Activity
     * @return 显示旋转角度
     */
    public static int getDisplayRotation(Activity activity) {
        // A null activity and an unrecognised rotation constant both give 0.
        if (activity == null) {
            return 0;
        }
        
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * 根据显示旋转角度和相机方向计算预览方向角度。
     *
     * @param displayRotation 显示旋转角度
     * @param cameraId        相机ID
     * @return 预览方向角度
     */
    public static int getPreviewOrientation(int displayRotation, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int previewOrientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // 前置相机
            previewOrientation = (info.orientation + displayRotation) % 360;
            // The front preview is mirrored, so the summed angle is negated; the outer modulo
            // turns 360 into 0. Example: orientation 270 with display 0 gives 90.
            previewOrientation = (360 - previewOrientation) % 360;
        } else {  // 后置相机
            // Adding 360 keeps the result non-negative; e.g. orientation 90, display 270 gives
            // 180.
            previewOrientation = (info.orientation - displayRotation + 360) % 360;
        }
        
        return previewOrientation;
    }

    /**
     * 根据设备方向和相机方向计算图片方向角度。
     *
     * @param cameraId        相机ID
     * @param displayRotation 当前设备方向角度，未知时为ORIENTATION_UNKNOWN
     * @return 图片方向角度
     */
    public static int getPictureOrientation(int cameraId, int displayRotation) {
        // Unknown orientation returns 0 without reading camera info.
        if (displayRotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return 0;
        }
        
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int pictureOrientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // 前置相机
            pictureOrientation = (info.orientation - displayRotation + 360) % 360;
        } else {  // 后置相机
            // The rear camera adds the angles: orientation 90 at 90 gives 180.
            pictureOrientation = (info.orientation + displayRotation) % 360;
        }
        
        return pictureOrientation;
    }
}
