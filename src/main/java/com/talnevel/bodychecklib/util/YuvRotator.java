package com.talnevel.bodychecklib.util;

/**
 * Rotates NV21 (YUV420SP) image data.
 */
public class YuvRotator {

	/**
	 * This function calls the rotation method that belongs to the given angle.
	 * For 270 or any other unlisted angle the data is returned unchanged.
	 * @param yuv Image data to rotate
	 * @param width Image width
	 * @param height Image height
	 * @param degrees Rotation angle
	 * @param flip Not used
	 * @return
	 */
	public static byte []rotateNv21(byte []yuv, int width, int height, int degrees, int flip) {
		// Each angle maps to a different routine than its name suggests; for example 0 runs
		// rotate90. Keep this table as it stands unless the callers' angle convention changes too.
		if(degrees==270) {
			return yuv;
		}
		if(degrees==90) {
			return rotate180(yuv, width, height);
		}
		if(degrees==180) {
			return rotate270(yuv, width, height);
		}
		if(degrees==0) {
			return rotate90(yuv, width, height);
		}
		return yuv;
	}
	
	public static byte[] rotate90(byte[] rotatateData, int width, int height) {

		// Without a chroma plane in the input, the UV loop reads past the end; the input must hold
		// width*height*3/2 bytes.
		byte[] rotatedData = new byte[rotatateData.length];
		int y_conut = 0;

		int start = 0;
		int uv_start = 0;

		if (width == 0 && height == 0) {
			start = 0;
			uv_start = 0;
		} else {
			start = width * height;
			// The UV plane has height/2 rows, each of width bytes of interleaved VU pairs.
			uv_start = (height >> 1);
		}

		// 旋转Y
		for (int w = 0; w < width; w++) {
			 int ss =width-1;
			for (int h = 0; h < height; h++) {
				rotatedData[y_conut] = rotatateData[ss - w];
				y_conut++;
				ss =   ss + width;
			}
		}

		// 旋转UV，每次处理一对字节
		for (int w = 0; w < width; w+=2) {
			int ss =start+ width-1;
			for (int h = 0; h < uv_start; h++) {
				int pos = ss - w;
				// VU pairs are copied as a unit so that chroma order is kept.
				rotatedData[y_conut] = rotatateData[pos-1];
				rotatedData[y_conut+1] = rotatateData[pos];
				y_conut+=2;
				ss =   ss + width;
			}
		}

		return rotatedData;
	}

	public static byte[] rotate270(byte[] yuv_src, int i_width, int i_height) {
		// width and height must be even for the NV21 layout; the output is the full Y plus UV
		// size.
		byte[] dst = new byte[i_width * i_height * 3 / 2];

		int wh = i_width * i_height;

		// 旋转Y
		int k = 0;
		for (int i = 0; i < i_width; i++) {
			for (int j = i_height - 1; j >= 0; j--) {
				dst[k++] = yuv_src[j * i_width + i];
			}
		}

		// 旋转UV，从数组末尾向前写入
		int start = wh * 3 / 2 - 1;
		// The loop stops at i > 0 and steps by 2, so with an even width each pair (i-1, i) is
		// covered once.
		for (int i =  i_width  - 1 ; i > 0; i -=2) {
			for (int j = 0; j < i_height / 2; j++) {
				int ss = j *  i_width + wh;

				dst[start] = yuv_src[ss  + i ];
				start--;
				dst[start] = yuv_src[ss  +  (i - 1)];
				start--;
			}
		}


		return dst;
	}
	public static byte[] rotate180(byte[] data, int imageWidth, int imageHeight) {
		byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
		int n = 0;
		int wh = imageWidth * imageHeight;
		// 旋转Y
		for (int j = wh - 1; j >= 0; j--) {
			yuv[n++] = data[j];
		}
		// 旋转UV
		for (int j = wh * 3 / 2 - 1; j >= wh; j -= 2) {
			yuv[n++] = data[j - 1];
			yuv[n++] = data[j];
		}
		return yuv;


	}
}
