/*
 * Keeps an ordered list of TLV entries and converts between that list and BER-style TLV byte
 * streams. unpack walks a buffer through readTlv, which uses readTag and readLength, and appends
 * each decoded entry created by the overridable newMessage; pack concatenates each entry's own
 * packed bytes. find and findIndex record the normalized tag and the matched position in shared
 * fields, and findNextTLV continues from there, so it must follow one of them. getString, getValue
 * and hasTag reset that search state too. Malformed input raises DeviceRTException.
 */
package com.newland.mtypex.tlv;

import com.newland.mtype.DeviceRTException;
import com.newland.mtype.tlv.TLVMsg;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Vector;

public class TlvContainer implements TLVPackage,Serializable {



	private static final long SERIAL_VERSION = 3476094152729102968L;

	/**
	 * Untyped Vector of TLVMsg; insertion order is the pack order, and duplicate tags are kept.
	 */
	private Vector messages;


	/**
	 * Search state for findNextTLV: the tag is 0 and the index -1 until the first find, so the
	 * next search starts at searchIndex + 1.
	 */
	private int searchTag;
	private int searchIndex;

	public TlvContainer() {
		messages = new Vector();
		searchTag = 0;
		searchIndex = -1;
	}



	/**
	 * A tag of 0 means only padding remained, so null is returned and the caller skips it. A
	 * length of 0 gives a null value rather than an empty array.
	 */
	private TLVMsg readTlv(ByteBuffer bb) {
		TLVMsg tlvMsg = null;
	    byte[] value;
	    int tag, l;
	    tag = readTag(bb);
	    if (tag == 0) {
	        return null;
	    }
	    if (!bb.hasRemaining()) {
	        throw new DeviceRTException(-0x69,"BAD TLV FORMAT - tag ("
	                + Integer.toHexString(tag)
	                + ") without length or value");
	    }
	    l = readLength(bb);
	    // For example, a declared length of 5 with 3 bytes left is rejected here instead of
	    // underflowing in bb.get.
	    if (l > bb.remaining()) {
	        throw new DeviceRTException(-0x69,"BAD TLV FORMAT - tag ("
	                + Integer.toHexString(tag)+ ") length ("
	                + l+ ") exceeds available data.");
	    }
	    value = null;
	    if(l > 0){
	    	value = new byte[l];
		    bb.get(value);
	    }
	    tlvMsg = newMessage(tag, value);

	    return tlvMsg;
	}

	private boolean hasMore(ByteBuffer bb) {
	    return bb.hasRemaining();
	}

	private int readTag(ByteBuffer bb) {
	    int tag;
	    // The first byte is read without a check, which relies on callers testing hasMore
	    // beforehand.
	    tag = bb.get() & 0xFF;
	    // Leading 0x00 and 0xFF bytes are skipped; if the buffer ends on padding, 0 is returned
	    // as the tag.
	    if ( tag == 0xFF || tag == 0x00 ) {
	        // skip padding bytes
	        do {
	            if (!hasMore(bb)) {
	                return 0;
	            }
	            tag = bb.get() & 0xFF;
	        } while( tag == 0xFF || tag == 0x00 );
	    }
	    // Low five bits all set marks a multi-byte tag; bytes keep being appended while the last
	    // one read has its high bit set. For example, 9F 02 gives 0x9F02 and stops because 0x02
	    // lacks 0x80.
	    if((tag & 0x1F) == 0x1F) {
	        // multi byte tag field
	        do {
	            tag <<= 8;
	            tag  |= bb.get() & 0xFF;
	        } while((tag & 0x80) == 0x80);
	    }
	    return tag;
	}

	/**
	 * Short form: a byte below 0x80 is the length itself. Long form: the low seven bits count the
	 * big-endian bytes that follow, so 81 C8 gives 200 and 82 01 00 gives 256.
	 */
	protected int readLength(ByteBuffer bb) {
	    int l = bb.get() & 0xFF;
	    if((l & 0x80) == 0x80) {
	        // multi-byte length field
	        l-=0x80;
	        int len=0;
	        while (l > 0){
	            len <<= 8;
	            len |= bb.get() & 0xFF;
	            l--;
	        }
	        l = len;
	    }
	    return l;
	}


	public TLVMsg getByIndex(int index) {
		return (TLVMsg) messages.get(index);
	}

	/**
	 * Factory used for every unpacked entry; subclasses can override it to produce other TLVMsg
	 * types.
	 */
	protected TLVMsg newMessage(int tag, byte[] value) {
	    return new TlvMessage(tag, value);
	}

	@Override
	public void append(int tag, String value) {
		// The value arrives as hex text and is converted to bytes with ISOUtils.hex2byte.
		append(new TlvMessage(tag, ISOUtils.hex2byte(value)));
		
	}

	@Override
	public void append(int tag, byte[] value) {
		append(new TlvMessage(tag, value));
	}

	@Override
	public void append(TLVMsg tlvMsg) {
		messages.add(tlvMsg);
	}



	@Override
	public void deleteByIndex(int index) {
		messages.remove(index);
	}

	@Override
	public void deleteByTag(int tag) {
		// The index advances only when nothing was removed, because a removal shifts later entries
		// down into position i.
		for (int i = 0; i < messages.size(); ) {
	        TLVMsg msg = (TLVMsg) messages.elementAt(i);
	        if (msg.getTag() == tag) {
	            messages.removeElement(msg);
	        } else {
	            i++;
	        }
	    }
	}

	@Override
	public Enumeration elements() {
		return messages.elements();
	}

	@Override
	public TLVMsg find(int tag) {
		// Normalizes the caller's tag with the same conversion TlvMessage.setTag applies, so both
		// forms compare equal.
		searchTag = ISOUtils.toBERTLVTag(tag);
		TLVMsg msg;
		for (int i=0; i<messages.size(); i++) {
			msg = (TLVMsg) messages.elementAt(i);
			if(msg.getTag() == searchTag) {
				searchIndex = i;
				return msg;
			}

		}
		searchIndex = -1;
		return null;

	}

	@Override
	public int findIndex(int tag) {
		searchTag = ISOUtils.toBERTLVTag(tag);
		for (int i=0; i<messages.size(); i++) {
			TLVMsg msg = (TLVMsg)messages.elementAt(i);
			if(msg.getTag() == searchTag) {
				searchIndex = i;
				return i;
			}
		}
		searchIndex = -1;
		return -1;
	}

	@Override
	public TLVMsg findNextTLV() {
		TLVMsg msg;
		// A miss does not reset searchIndex, so further calls after the last match keep returning
		// null.
		for (int i=searchIndex+1; i<messages.size(); i++) {
			msg = (TLVMsg)messages.elementAt(i);
			if(msg.getTag() == searchTag) {
				searchIndex=i;
				return msg;
			}
		}
		return null;
	}

	@Override
	public String getString(int tag) {
		TLVMsg msg;
		msg = find(tag);
		if(msg != null){
			return msg.toHexString();
		}
		return null;
	}

	@Override
	public byte[] getValue(int tag) {
		TLVMsg msg;
		msg = find(tag);
		if(msg != null){
			return msg.getValue();
		}
		return null;
	}

	@Override
	public boolean hasTag(int tag) {
		// Runs through findIndex, so it also moves the search position used by findNextTLV.
		return findIndex(tag)>-1;
	}

	@Override
	public byte[] pack() {
		// The output buffer is sized to the total packed length of all entries.
		int size = 0;
		for(int i = 0; i < messages.size(); i++){
			// Each entry is packed twice, once here for sizing and once when writing.
			size += ((TLVMsg)messages.elementAt(i)).pack().length;
		}
		ByteBuffer bb = ByteBuffer.allocate(size);
		for(int i = 0; i < messages.size(); i++){
			bb.put(((TLVMsg)messages.elementAt(i)).pack());
		}

        // Position equals the computed size, so this copies the whole buffer.
        byte[] data = new byte[bb.position()];
        bb.flip();
        bb.get(data);

		return data;
	}

	@Override
	public void unpack(byte[] b) {
		// Appends to the entries already held instead of clearing them; trailing padding produces
		// a null entry that is skipped.
		ByteBuffer bb = ByteBuffer.wrap(b);
		TLVMsg msg;
		while(hasMore(bb)){
			msg = readTlv(bb);
			if(msg!=null){
				 append(msg);
			}
		}
	}

	@Override
	public void unpack(byte[] b, int offset, int len) {
		// Only the len bytes starting at offset are parsed.
		ByteBuffer bb = ByteBuffer.wrap(b, offset, len);
		TLVMsg msg;
		while(hasMore(bb)){
			msg = readTlv(bb);
			if(msg!=null){
				append(msg);
			}
		}
	}

}
