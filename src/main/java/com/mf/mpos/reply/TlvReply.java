/*
 * Parses a tag-length-value body from a reply packet into a map keyed by tag byte, then reads
 * entries back as ints, flags, strings or hex. A missing tag yields 0, false or null.
 */
package com.mf.mpos.reply;

import com.mf.mpos.message.MessageReply;
import com.mf.mpos.util.HexUtil;

import java.util.HashMap;

/**
 * 主要用于支持tlv数据的应答包
 */
public class TlvReply  extends ReplyBase{
	HashMap<Byte,byte[]> tlvMap ;
	public TlvReply() {
		tlvMap = new HashMap<Byte, byte[]>();
	}
	/**
	 * Each entry is one tag byte, a two-byte big-endian length and that many value bytes. Parsing
	 * stops at the first entry whose length or value runs past the end, and a repeated tag keeps
	 * its last value.
	 */
	public void parse(MessageReply packet){
		byte[] data = packet.readPrefixedBytes();
		int pos = 0;
		while (pos < data.length){
			byte tag = data[pos++];
			if (data.length - pos < 2)
				break;
			int len = readBigEndian(data,pos,2);
			pos+=2;
			if (len > data.length - pos)
				break;
			byte[] value = new byte[len];
			System.arraycopy(data,pos,value,0,len);
			tlvMap.put(tag,value);
			pos+=len;
		}
	}
	public byte[] tagBytes(byte tag){
		if (tlvMap.containsKey(tag))
			return tlvMap.get(tag);
		return  null;
	}
	static int  bytesToInt(byte[] value){
		if (value != null)
			return readBigEndian(value,0,value.length);
		return  0;
	}
	/**
	 * Reads len bytes as an unsigned big-endian number, e.g. 0x01,0x02 gives 258.
	 */
	static int readBigEndian(byte[] value,int pos,int len){
		if (value != null){
			int r = 0;
			for(int i = 0 ;i< len;i++)
				r = r*256+(value[pos+i]&0xff);
			return r;
		}
		return  0;
	}
	public int tagInt(byte tag){
		return bytesToInt(tagBytes(tag));
	}

	public int intOf(CardResult.Tag tag){
		return tagInt(tag.getCode());
	}
	public boolean boolOf(CardResult.Tag tag){
		return tagFlag(tag.getCode());
	}
	/**
	 * True only when the value reads as exactly 1; a missing tag reads as 0, so it gives false.
	 */
	public boolean tagFlag(byte tag){
		return tagInt(tag) == 1;
	}
	public String tagString(byte tag){
		return tagBytes(tag) != null? new String(tagBytes(tag)) : null;
	}
	public String stringOf(CardResult.Tag tag){
		return tagString(tag.getCode());
	}
	public String tagHex(byte tag){
		byte[] value = tagBytes(tag);
		return value != null ? HexUtil.bytesToHex(value,value.length*2,0):null;
	}
	public String hexOf(CardResult.Tag tag){
		return tagHex(tag.getCode());
	}

}
