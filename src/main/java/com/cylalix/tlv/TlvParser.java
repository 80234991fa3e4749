/*
 * Splits a byte buffer into entries of a one-byte tag, a one-byte length and the data, keeping
 * only tags listed in tagBytes. Any other byte is skipped one at a time.
 */
package com.cylalix.tlv;

import com.cylalix.codec.TlvEntry;

import java.util.ArrayList;
import java.util.List;

public class TlvParser {
	
	private byte[]tagBytes;
	
	/**
	 * tag选项
	 * @param tagBytes
	 */
	public TlvParser(byte[] tagBytes) {
		this.tagBytes = tagBytes;
	}
	
	
	public TlvEntry[] parse(byte[] responseData) {
		List<TlvEntry> entrylist = new ArrayList<TlvEntry>();
		
		
		for(int i=0;i < responseData.length; ) {
			byte tagByte = responseData[i];
			int start = i;
			for(int j=0;j<tagBytes.length;j++) {
				
				if(tagByte == tagBytes[j]) {
					TlvEntry entry = new TlvEntry();
					i++;
					if (i >= responseData.length) {
						return entrylist.toArray(new TlvEntry[0]);
					}
					byte fieldLen = responseData[i];
					// The length byte is signed, so values above 0x7F read as negative. A negative
					// length, or one that runs past the buffer, ends parsing and returns the
					// entries found so far.
					if (fieldLen < 0 || fieldLen > responseData.length - i - 1) {
						return entrylist.toArray(new TlvEntry[0]);
					}
					byte[] fieldData = new byte[fieldLen];
					System.arraycopy(responseData, ++i, fieldData, 0, fieldLen);
					entry.setData(fieldData);
					// The tag is stored as the decimal text of the signed byte, e.g. 0x9F becomes
					// "-97".
					entry.setTag(String.valueOf(tagByte));
					entry.setLen(fieldLen);
					entrylist.add(entry);
					i += fieldLen;
				}
			}
			if (i == start) {
				i++;
			}
		}
		return entrylist.toArray(new TlvEntry[0]);
		
	}

}
