/*
 * Turns encoded image bytes into a downsampled Bitmap, and turns a Bitmap back into JPEG bytes
 * under a size cap. decodeSampled reads only the image bounds, lets calculateSampleSize pick a
 * divisor from those bounds and the aspect ratio, then decodes the pixels. compressToSize
 * re-encodes at falling JPEG quality until the output fits or quality reaches 10.
 */
package com.talnevel.utilslib.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/*
 * 压缩图片的工具类。
 *
 */
public final class BitmapCompressor {

    /**
     * Decodes byte[] to Bitmap with sampled size to prevent {@link OutOfMemoryError}.
     *
     * @param data to be decoded.
     * @return Bitmap
     */
    public static Bitmap decodeSampled(byte[] data) {
        //第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeByteArray allocates no pixels and only fills outWidth
        // and outHeight for calculateSampleSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateSampleSize(options);
        Log.d("UCompressUtil", "[decodeSampledBitmapFromByteArray] inSampleSize = " + options.inSampleSize);

        // Must be cleared first, or the second decode would again return no Bitmap.
        options.inJustDecodeBounds = false;
        // 使用获取到的inSampleSize值再次解析图片
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        return bitmap;
    }

    /**
     * Calculate sample size
     *
     * @param options BitmapFactory.Options
     * @return sampleSize
     */
    private static int calculateSampleSize(final BitmapFactory.Options options) {
        int height = options.outHeight;
        int width = options.outWidth;
        // Odd dimensions are rounded up to even before the ratio is taken, so 1079 becomes 1080.
        if (width % 2 == 1) {
            width += 1;
        }

        if (height % 2 == 1) {
            height += 1;
        }

        // Calculate ratio according to image`s size
        int longSide = Math.max(height, width);
        int shortSide = Math.min(height, width);
        // The short side over the long side lies in (0, 1] for a real image, and 3000x4000 gives
        // 0.75.
        float scale = ((float) shortSide / longSide);
        Log.d("UCompressUtil", "calculateInSampleSizeWithLuBan: longSide=" + longSide + " shortSide=" + shortSide + " scale=" + scale);
        int sampleSize = 1;
        // Near-square images are bucketed by long side: under 1664 gives 1, 4000 gives 2, and 5000
        // to 10239 gives 4. Exactly 4990 reaches the last branch and gives 4990 / 1280 = 3.
        if (scale <= 1 && scale > 0.5625) {
            if (longSide < 1664) {
                sampleSize = 1;
            } else if (longSide < 4990) {
                sampleSize = 2;
            } else if ((longSide > 4990) && (longSide < 10240)) {
                sampleSize = 4;
            } else {
                sampleSize = longSide / 1280 == 0 ? 1 : longSide / 1280;
            }
        } else if ((scale <= 0.5625) && (scale > 0.5)) {
            // Ratios above 0.5 and up to 0.5625, such as 1080x1920, divide the long side by 1280:
            // 1920 / 1280 = 1.
            sampleSize = longSide / 1280 == 0 ? 1 : longSide / 1280;
        } else {
            // Elongated images divide the long side by 1280 / scale and round up, so 1000x3000
            // gives ceil(3000 / 3840) = 1.
            sampleSize = (int) Math.ceil(longSide / (1280.0 / scale));
        }

        return sampleSize;
    }


    /**
     * The caller gives up src, because the finally block recycles it on every outcome. The size is
     * measured in whole kilobytes by integer division, so 1023 bytes counts as 0.
     */
    public static byte[] compressToSize(Bitmap src, final int maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        src.compress(Bitmap.CompressFormat.JPEG, options, baos);
        try {
            while (baos.toByteArray().length / 1024 > maxKb) {
                //循环判断压缩后图片是否大于maxKb,大于继续压缩
                baos.reset();//重置baos即清空baos
                //第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
                src.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                //每次都减少10，质量不高于10时停止
                if (options > 10) {
                    options -= 10;
                } else {
                    break;
                }
            }
            Log.d("UCompressUtil", "compressBitmapSize2Bytes: options = " + options);
            byte[] compressedBytes = baos.toByteArray();
            return compressedBytes;
        } catch (OutOfMemoryError e) {
            // After an OutOfMemoryError, quality drops a further 30 from where the loop stopped,
            // and the same stepping repeats.
            options = options - 30;
            //第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
            src.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            while (baos.toByteArray().length / 1024 > maxKb) {
                //循环判断压缩后图片是否大于maxKb,大于继续压缩
                baos.reset();//重置baos即清空baos
                //第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
                src.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                //每次都减少10，质量不高于10时停止
                if (options > 10) {
                    options -= 10;
                } else {
                    break;
                }
            }
            Log.d("UCompressUtil", "compressBitmapSize2Bytes: options = " + options);
            byte[] compressedBytes = baos.toByteArray();
            return compressedBytes;
        } finally {
            if (!src.isRecycled()) {
                src.recycle();
            }
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
