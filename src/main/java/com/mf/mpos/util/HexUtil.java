/*
 * Converts between bytes, hex text, packed BCD digits and GBK strings, and builds or reads fields
 * that carry a two-byte BCD length prefix. copyRange is the shared copy step and clamps to both
 * arrays, so many helpers return zero-padded or shortened data instead of failing. Several methods
 * catch their exceptions, print them and return empty or partial results.
 */
package com.mf.mpos.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.UnsupportedEncodingException;

@SuppressLint("DefaultLocale")
public class HexUtil {

    
    private static String LOG_TAG="pub.misc";

    /**
     * Lengths count GBK bytes, and s and pad must be non-empty because getGbkBytes gives null for
     * "". dir 0 pads on the left, other values on the right, and it can overshoot: "AB" with pad
     * "**" to 5 becomes "******AB".
     */
    public static String padString(String s, String pad,int len,int dir) {
        int s_len=getGbkBytes(s).length;
        int pad_len=getGbkBytes(pad).length;
        while(s_len<len){
            if (dir==0) s=pad+s;
            else s=s+pad;
            s_len+=pad_len;
        }
        return s;
    }

    /**
     * Writes the low byte of hex into len slots from offset; on an out-of-range index the slots
     * before it stay written.
     */
    public static void fillBytes(byte[] buff, int offset, int hex, int len) {
        byte byteArray[];
        try {
            for (int i = 0; i < len; i++) {
                byteArray = buff;
                byteArray[i + offset] = (byte) (hex & 0xFF);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    public static int copyBytes(byte bytes[], byte someBytes[], int len) {
        return HexUtil.copyRange(bytes, 0, someBytes, 0, len);
    }

    // 长度超过源或目标数组剩余空间则自动截取,返回实际拷贝数据长度
    public static int copyRange(byte spos[], int sposOff, byte spbytes[], int bytesOff, int length) {
        try {
            if (length > spos.length-sposOff) {
                length = spos.length-sposOff;
            }
            if (length > spbytes.length-bytesOff) {
                length = spbytes.length-bytesOff;
            }
            for (int i = 0; i < length; i++) {
                spos[i + sposOff] = spbytes[i + bytesOff];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    public static String toHexString(byte bytes[]) {
        if (bytes == null)
            return "";
        return bytesToHex(bytes, 2 * bytes.length, 0);
    }

    /**
     * Reads (numHexChars+1)/2 bytes; for an odd count alignment 1 drops the first digit and any
     * other value drops the last, so {0x12,0x34} with 3 gives "234" or "123".
     */
    public static String bytesToHex(byte bytes[], int numHexChars, int alignment) {
        String result = "";
        int len = (numHexChars + 1) / 2;
        for (int i = 0; i < len; i++) {
            String s = Integer.toHexString(bytes[i] & 0x00FF).toUpperCase();
            if (s.length() == 1) {
                result += "0";
            }
            result += s;
        }
        // 奇数位且alignment为1时右对齐,去掉首位
        if ((numHexChars&1)==1 && alignment==1){
            return safeSubstring(result, 1, numHexChars + 1);
        }
        return safeSubstring(result, 0, numHexChars);

    }

    /**
     * Takes numChars bytes from src, zero-filled past its end, and writes their hex; e.g.
     * {0x12,0x34} with 3 and alignment 1 writes the characters "234".
     */
    public static int writeBcdField(byte[] src, int srcOffset, int numChars, int alignment, byte[] dst, int dstOffset) {
        byte[] hex=subBytes(src, srcOffset, numChars);
        return writeHexField(hex, numChars, alignment, dst, dstOffset);
    }

    /**
     * The second argument reaches bytesToHex as the digit count and the third as alignment; the
     * text goes into dst clamped to its space, and its full length is returned, or -1 when it is
     * empty.
     */
    public static int writeHexField(byte[] src, int srcOffset, int numChars, byte[] dst, int dstOffset) {
        int len=-1;
        String aString = bytesToHex(src,srcOffset, numChars);
        byte fieldBytes[] = getGbkBytes(aString);
        if(fieldBytes!=null) {
            copyRange(dst, dstOffset, fieldBytes,0, fieldBytes.length);
            len = fieldBytes.length;
        }
        return len;
    }


    public static byte[] hexStringToBytesAt(String aString, int startIndex, int numHexDigits, int alignment) {
          return hexStringToBytes(safeSubstring(aString, startIndex, startIndex+numHexDigits),numHexDigits,alignment);
    }
             
    /**
     * An odd digit count gets a '0' in front for alignment 1 and behind otherwise, so "123" gives
     * {0x01,0x23} or {0x12,0x30}; pairs that fail to parse or fall past the array are logged and
     * skipped.
     */
    public static byte[] hexStringToBytes(String hex, int numHexDigits, int alignment) {
        if ((numHexDigits & 1) == 1) {
            if (alignment == 1) {
                hex = "0" + hex;
            } else {
                hex += "0";
            }
        }

        int len = (numHexDigits + 1) / 2 * 2 / 2;
        byte[] bytes = new byte[len];


        for (int i = 0; i < hex.length(); i += 2) {
            String s = "0x" + safeSubstring(hex,i,i + 2);
            try {
                Integer integer = Integer.decode(s);
                bytes[i / 2] = integer.byteValue();
            } catch (Exception e) {
                Log.v("error", "asc2hex error");

            }
        }
        return bytes;
    }

    /**
     * Packs the decimal digits as BCD into len bytes: alignment 1 pads on the left (25 in 2 bytes
     * gives {0x00,0x25}), 0 on the right ({0x25,0x00}); extra digits are dropped, so 123456 gives
     * {0x12,0x34}.
     */
    public static byte[] intToBcdBytes(int value, int len, int alignment) {
        String cash = String.valueOf(value);
        if(cash.length()<len * 2) {
            if(alignment==0){
                for (int i = 0; i < len * 2 - String.valueOf(value).length(); i++) {
                    cash += "0";
                }
            }else{
                cash=String.format("%0" + len * 2 + "d", value);
            }
        }
        return hexStringToBytes(cash, len*2, alignment);
    }

    /**
     * Logs info and the first len bytes as one unbroken run of uppercase hex.
     */
    public static void logHex(String LOG_TAG, String info,byte[] bytes, int len) {
        int offset=0;
        String result=info+" ";
        for (int i = offset; i < len; i++) {
              int aByte = bytes[i];
              if (aByte < 0) {
                aByte = 256 + aByte;
              }
            String s = Integer.toHexString(aByte).toUpperCase();
            if (aByte < 16)
                s = "0" + s;
             result=result+s;
             if(i%16==15) {
             }
          }
        if(result!=null) {
            Log.i(LOG_TAG, result);
        }
    }

    /**
     * The result always has length entries; positions past the source end stay 0.
     */
    public static byte[] subBytes(byte someBytes[], int startPos, int length)
    {
        byte result[] = new byte[length];
        HexUtil.copyRange(result, 0, someBytes, startPos, length);
        return result;
    }

    public static String bytesToString(byte byteArray[], int offset, int numBytes,String csn)
    {
        if (numBytes<=0)
            return ""; 
        byte asBytes[] = subBytes(byteArray, offset, numBytes);
        String asString="";
        try {
            asString = new String(asBytes,csn);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return asString;
    }

    public static String bytesToGbkString(byte byteArray[], int offset, int numBytes)
    {
         return bytesToString(byteArray,offset,numBytes,"GBK");
    }

    public static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an empty string, so callers must handle that.
     */
    public static byte[] getGbkBytes(String string) {
        byte fieldBytes[] = null;
        if (string.length()>0) {
            try {
                fieldBytes = string.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return fieldBytes;
    }

    /**
     * A negative end means up to the end of the string; an out-of-range index gives "".
     */
    public static String safeSubstring(String s, int begin, int end) {
        String rst="";
        try {
            if (end>=0)
              rst=s.substring(begin,end);
            else
              rst=s.substring(begin);
        } catch(Exception e){
            e.printStackTrace();
        }
        return rst;
    }

    public static byte[] toLengthPrefixed(String string) {
        byte fieldBytes[] = getGbkBytes(string);
        return prefixLength(fieldBytes);
    }

    /**
     * The prefix is the length as four BCD digits, e.g. 123 bytes gives {0x01,0x23}, so 9999 is
     * the largest it can state; null gives just {0x00,0x00}.
     */
    public static byte[] prefixLength(byte fieldBytes[]) {
        byte[] data;
        if (fieldBytes!=null) {
            data = new byte[fieldBytes.length+2];
            copyBytes(data, intToBcdBytes(fieldBytes.length, 2, 1), 2);
            copyRange(data, 2, fieldBytes, 0, fieldBytes.length);
        } else {
            data = new byte[ 2 ];
            copyBytes(data, intToBcdBytes(0, 2, 1), 2);
        }
        return data;
    }

    /**
     * The prefix states size whatever fieldBytes holds; a shorter or null array leaves the rest
     * zero.
     */
    public static byte[] prefixLengthWithSize(byte[] fieldBytes,int size){
        byte[] data;
        data = new byte[size+2];
        copyBytes(data, intToBcdBytes(size, 2, 1), 2);
        if (fieldBytes!=null) copyRange(data,2,fieldBytes,0,size);
        return data;
    }


    /**
     * Reverses the BCD prefix by printing the two bytes as hex and parsing that as decimal
     * ({0x01,0x23} to "0123" to 123); non-decimal nibbles or too few bytes give an empty array,
     * and a field longer than the data is zero-filled.
     */
    public static byte[] readLengthPrefixed(byte[] data, int index){
        byte[] field = new byte[0];

        if (data==null || ((index+1)>=data.length))
            return field;

        String lengthHex=String.format("%02x%02x",data[index],data[index+1]);
        try {
            int length=Integer.parseInt(lengthHex);
            field=new byte[length];
            copyRange(field,0,data,index+2,length);
        }catch(NumberFormatException e){}

        return field;
    }


}
