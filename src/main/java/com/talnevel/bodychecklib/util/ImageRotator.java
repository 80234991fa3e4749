package com.talnevel.bodychecklib.util;

/**
 * This class rotates and flips single-channel (one byte per pixel) image data.
 */
public class ImageRotator {

	
	public static byte []rotateAndFlip(byte []pixels, int inWidth, int inHeight, int degrees, int flip) {
			
		if(inWidth<=0 || inHeight<=0 || pixels==null) return null;
		// The output size equals the input size; only the pixel order changes.
		byte []newImage = new byte[inWidth*inHeight];
		
		if(degrees==270) {
			for(int h=0; h<inHeight; h++) {
				for(int w=0; w<inWidth; w++) {
					if(flip==0) {
						newImage[(inWidth-w-1)*inHeight+h] = pixels[h*inWidth+w];
					} else {
						// The flip also reverses the row order within each rotated column, which
						// mirrors the result.
						newImage[(inWidth-w-1)*inHeight+inHeight-h-1] = pixels[h*inWidth+w];
					}
				}
				
			}
		} 
		else if(degrees==90) {
			for(int h=0; h<inHeight; h++) {
				for(int w=0; w<inWidth; w++) {
					newImage[w*inHeight+(inHeight-h-1)] = pixels[h*inWidth+w];
				}
			}
		} 
		else if(degrees==180) {
			// For 180, both axes are reversed.
			for(int h=0; h<inHeight; h++) {
				for(int w=0; w<inWidth; w++) {
					newImage[(inHeight-h-1)*inWidth+(inWidth-w-1)] = pixels[h*inWidth+w];
				}
			}
		}
		else if(degrees==0 ) {
			if(flip==1) {
				for(int h=0; h<inHeight; h++) {
					for(int w=0; w<inWidth; w++) {
						newImage[(inHeight-h-1)*inWidth+w] = pixels[h*inWidth+w];
					}
				}
			} else {
				for(int h=0; h<inHeight; h++) {
					for(int w=0; w<inWidth; w++) {
						// Without flip, 0 keeps every pixel in place; with flip 1, only the rows
						// are reversed.
						newImage[h*inWidth+w] = pixels[h*inWidth+w];
					}
				}
			}

		}
		
		return newImage;
	}

	
	
}
