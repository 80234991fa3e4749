/*
 * Renders a whole string into one 16-row 0/1 pixel array with one 16-column cell per character,
 * using asset font files. ASCII characters below 128 come from a file of 16-byte glyphs, and other
 * characters come from a GB2312 file of 32-byte glyphs. drawString picks the source for each
 * character, fetches the glyph bytes through read_a, or through getByteCode and then read, and
 * unpacks each byte's bits into columns.
 */
package com.melvelia.youen;

import android.content.Context;

import com.melvelia.common.ByteUtils;
import com.melvelia.common.LogUtils;

import java.io.IOException;
import java.io.InputStream;

public class Font16hzk {

    byte[][] arr;
    private static final String ASC16 = "asc16";
    int all_16_32=16;
    int all_2_4 = 2;
    int all_32_128 = 32;
    private int font_width = 16;
    private int font_height = 16;
    private int all_16 = 16;


    /**
     * Each character takes a 16-column cell in one array, side by side. An ASCII glyph fills the
     * left 8 columns of its cell, and the remaining columns stay 0.
     */
    public  byte[][] drawString(Context context, String str) {
        // An empty string still gets one blank 16x16 cell, because the width uses at least 1.
        arr=new byte[all_16_32][all_16_32*Math.max(1,str.length())];
        for(int i=0;i<str.length();i++){
            char aa=' ';
            aa=str.charAt(i);

            if(aa<128){
                byte[] aa2=read_a(context, str.charAt(i));

                LogUtils.trace("read_a",aa2.length +"&&"+ ByteUtils.byteArray2HexString(aa2));
                int z12=0;
                for(int i1=0;i1<16;i1++){
                    // The column start is reset for each row, so an ASCII glyph in cell i spans
                    // columns i*16 to i*16+7.
                    int c=i*font_width;
                    for(int j1=0;j1<1;j1++){
                        for(int k=0;k<8;k++){
                            if(((aa2[z12]>>(7-k))&0x1)==1){
                                arr[i1][c]=1;

                            }else{
                                arr[i1][c]=0;
                            }
                            c++;
                        }
                        z12++;
                    }
                }
            }else{
                // The character is first turned into its two GB2312 bytes, which read maps to a
                // glyph position in the file.
                int[] b=getByteCode(str.substring(i, i+1));
                byte[] aa2=read(context,b[0],b[1]);

                int z12=0;
                for(int i1=0;i1<all_16_32;i1++){
                    // Two bytes per row fill all 16 columns of the cell; bits go most significant
                    // first, so 0x80 sets the leftmost column.
                    int c=i*all_16_32;
                    for(int j=0;j<all_2_4;j++){
                        for(int k=0;k<8;k++){
                            if(((aa2[z12]>>(7-k))&0x1)==1){
                                arr[i1][c]=1;
                                System.out.print("*");
                            }else{
                                System.out.print(" ");
                                arr[i1][c]=0;
                            }
                            c++;
                        }
                        z12++;
                    }
                }
            }
        }

        return arr;
    }

    protected int[] getByteCode(String ss) {

        int[] b = new int[2];
        try {
            byte[] a = ss.getBytes("GB2312");
            b[0] = a[0] < 0 ? a[0] + 256 : a[0];
            b[1] = a[1] < 0 ? a[1] + 256 : a[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    protected byte[] read(Context context, int area, int pos) {
        byte[] bb = null;
        // GB2312 bytes start at 161, so subtracting 160 gives a 1-based zone and position. Each
        // zone holds 94 glyphs of 32 bytes, so bytes 176 and 161 give zone 16, position 1, glyph
        // 94*15+0 = 1410 and byte offset 45120.
        area = area - 160;
        pos = pos - 160;
        try {
            System.out.println("area=" + area + "\npos=" + pos);
            InputStream fis = context.getResources().getAssets().open("hzk16");
            long offset = all_32_128 * (94 * (area - 1) + (pos - 1));
            System.out.println("offset=" + offset);
            fis.skip(offset);

            bb = new byte[all_32_128];
            fis.read(bb, 0, all_32_128);
            fis.close();
        } catch (Exception e) {
            System.err.println("SORRY,THE FILE CAN'T BE READ");
        }
        return bb;
    }

    protected byte[] read_a(Context context, char cc) {
        byte[] bb = null;
        try {
            bb = new byte[all_16];
            InputStream fis = context.getResources().getAssets().open(ASC16);
            // ASCII glyphs are 16 bytes each in code order, so 'A' (65) starts at byte 1040.
            fis.skip(cc * all_16);
            fis.read(bb, 0, all_16);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bb;
    }

}
