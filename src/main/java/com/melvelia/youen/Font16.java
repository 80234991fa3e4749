/*
 * Turns the first character of a string into a grid of 0/1 pixels read from font files in the app
 * assets. Characters below 128 come from an 8x16 ASCII bitmap file; other characters are encoded
 * to GB2312 and looked up in a 16x16 bitmap file. Each grid row is also printed to standard output
 * as filled and empty circles.
 */
package com.melvelia.youen;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class Font16 {
	private static final String ENCODE="GB2312";
	private static final String ZK16="hzk16";
	private static final String ASC16 = "asc16";
	private byte[][] arr;
	private int all_16_32=16;
	private int all_2_4 = 2;
	private int all_32_128 = 32;
	private int font_width = 8;
	private int font_height = 16;
	private int all_16 = 16;
	
/**
 * Returns the first two GB2312 bytes as unsigned values, so a byte of -80 becomes 176; if encoding
 * or indexing fails, the remaining entries stay 0.
 */
protected int[] getByteCode(String ss){
	
	int[] b=new int[2];
	try {
		byte[] a=ss.getBytes(ENCODE);
		b[0]=a[0]<0?a[0]+256:a[0];
		b[1]=a[1]<0?a[1]+256:a[1];
	} catch (Exception e) {
		e.printStackTrace();
	}
	return b;
}
protected byte[] read(Context context,int area,int pos){
	byte[] bb=null;
	area=area-160;
	pos=pos-160;
	int offset=0;
	try{   
		InputStream fis = context.getAssets().open(ZK16);
		offset=94*(area-1)+(pos-1);
		fis.skip(offset*all_32_128);
		bb=new byte[all_32_128];
		fis.read(bb,0,all_32_128);
		fis.close();
	}  catch (Exception e) {
	 }   
	return bb;
}
protected byte[] read_a(Context context,char cc){
	byte[] bb=null;
	try {
		bb=new byte[all_16];
		InputStream fis = context.getResources().getAssets().open(ASC16);
		// ASCII glyphs are 16 bytes each, one byte per row, in code order, so 'A' (65) starts at
		// byte 1040.
		fis.skip(cc*all_16);
		fis.read(bb, 0, all_16);
		fis.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
	return bb;
}

public byte[][] resolveString(Context context, String ss){
	if(ss.charAt(0)<128){
		arr=new byte[font_height][font_width];
		byte[] aa=read_a(context, ss.charAt(0));
		int z=0;
		for(int i=0;i<16;i++){
			int c=0;
			for(int j=0;j<1;j++){
				for(int k=0;k<8;k++){
					// Bits are read most significant first, so a row byte of 0x18 sets columns 3
					// and 4 and clears the rest.
					if(((aa[z]>>(7-k))&0x1)==1){
						arr[i][c]=1;
						System.out.print("●");
					}else{
						System.out.print("○");
						arr[i][c]=0;
					}
					c++;
				}
				z++;
			}
			System.out.println();
		}
	}else{
		arr=new byte[all_16_32][all_16_32];
		int[] b=getByteCode(ss.substring(0, 1));
		byte[] aa=read(context,b[0],b[1]);
		
		int z=0;
		for(int i=0;i<all_16_32;i++){
			int c=0;
			for(int j=0;j<all_2_4;j++){
				for(int k=0;k<8;k++){
					if(((aa[z]>>(7-k))&0x1)==1){
						arr[i][c]=1;
						System.out.print("●");
					}else{
						System.out.print("○");
						arr[i][c]=0;
					}
					c++;
				}
				z++;
			}
			System.out.println();
		}
	}
	return arr;
}
}
