package com.talnevel.bodychecklib.util;

import android.graphics.Bitmap;

public class GrayImageBuffer {
	private Bitmap bitmap = null;
	private int width = 0;
	private int height= 0;
	private byte []grayData = null;
	private boolean converted = false;
	/**
	 * The starting size covers rows up to 5000 pixels; convertToGray grows it for wider images.
	 */
	private int []pixelBuffer = new int[5000];
	
	public GrayImageBuffer() {
		
	}
	
	/**
	 * 设置待转换的图像
	 * @param imageToChange
	 * @return 图像为null时返回false
	 */
	public boolean setBitmap(Bitmap imageToChange)  {
		if(imageToChange == null) return false;
		this.bitmap = imageToChange;
		this.converted = false;
        return true;
	}
	
	public int getAlignedWidth() {
		if(bitmap==null) return 0;
		// After conversion this returns the stored aligned width, which is the row stride of the gray data.
		if(this.converted) return this.width;
		
		// ensure the image width is 32-bit aligned
		int width = bitmap.getWidth();
		// Example: width 101 has remainder 1, so it is rounded up to 104.
		int alignment = width%4;
		if(alignment!=0) {
			width+=4-alignment;
		}
		
		return width;
	}
	
	public int getHeight() {
		if(this.bitmap==null) return 0;
		if(this.converted) return this.height;
		return this.bitmap.getHeight();
	}
	
	public byte[] getGrayData() {
		if(!this.converted) {
			ensureConverted();
		}
		// This returns null when no bitmap has been set.
		if(!this.converted) return null;
		return this.grayData;
	}
	
	private boolean convertToGray(Bitmap imageToChange) {
		if(imageToChange==null) return false;
		int width = imageToChange.getWidth();
		int height=imageToChange.getHeight();
		int alignedWidth = getAlignedWidth();
		if(this.pixelBuffer.length<width) {
			this.pixelBuffer = new int[width+100];
		}
		// The gray array is reused only when the size is unchanged; any size change reallocates
		// it.
		if(this.grayData==null || this.width!=alignedWidth || this.height!=height) {
			this.width = alignedWidth;
			this.height = height;
			this.grayData = null;
		}
		byte[] temppixelBuffer = new byte [this.width];
		if(this.grayData==null) {
			this.grayData = new byte[this.width*this.height];
		}
		int spanPos=0;
		for(int i=0;i<height;i++) {
			// extract all of the pixels on a line in one batch
			imageToChange.getPixels(this.pixelBuffer, 0, width, 0, i, width, 1);
			
			// keep the lowest byte of each pixel
			for(int j=0; j<width; j++) {
				// Only the blue channel is kept per ARGB pixel, which is a gray value only for
				// images that are already gray.
				temppixelBuffer[j]=(byte) (this.pixelBuffer[j] & 0xff);
			}
			System.arraycopy(temppixelBuffer, 0, this.grayData, spanPos, width);
			spanPos += this.width;
		}
        return true;
	}
	
	private boolean ensureConverted() {
		if(this.bitmap==null) return false;
		if(this.converted) return true;
		if(!this.convertToGray(this.bitmap)) return false;
		this.converted = true;
		return true;
	}

	
	
}
