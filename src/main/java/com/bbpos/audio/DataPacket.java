/*
 * Holds one packet and converts it to and from its wire layout. That layout is two header bytes,
 * then a byte with the category in its top two bits and the sequence in its low four, then a
 * big-endian two-byte length, then the data, and on output a trailing checksum. The byte-array
 * constructor parses this layout and ignores anything after the data. copy() and clone() return a
 * packet with its own arrays.
 */
package com.bbpos.audio;

import java.io.ByteArrayOutputStream;

final class DataPacket
{
	private byte[] header;
	private byte category;
	private byte sequence;
	private byte[] data;
	private boolean flagged;
	
	@Override
	protected final Object clone()
	{
		return copy();
	}
	
	protected DataPacket(byte[] header, byte category, byte sequence, byte[] data)
	{
		this.header = header;
		this.category = category;
		this.sequence = sequence;
		this.data = data;
		// header[1] is a signed byte, so odd values from 0x81 upward give a remainder of -1 and
		// leave flagged false.
		if(header[1] % 2 == 1)
		{
			flagged = true;
		}
	}
	
	protected DataPacket(byte[] packet)
	{
		// Header: 2 bytes
		this.header = new byte[2];
		System.arraycopy(packet, 0, this.header, 0, this.header.length);
		
		// Category: top 2 bits of third byte
		category = (byte)((packet[2] >> 6) & 0x3);
		
		// Sequence: last 4 bits of third byte
		sequence = (byte)(packet[2] & (0xf));
		
		// Length: 2 bytes after third byte
		int length = (((packet[3] & 0xff) << 8) | (packet[4] & 0xff));
		// The packet must hold at least 5 + length bytes, or the copy below throws.
		data = new byte[length];
		
		// Contents: bytes after fifth byte
		System.arraycopy(packet, 5, this.data, 0, this.data.length);
		
		if(header[1] % 2 == 1)
		{
			flagged = true;
		}
	}
	
	protected final byte[] getHeader()
	{
		return header;
	}
	
	protected final byte getCategory()
	{
		return category;
	}
	
	protected final byte getSequence()
	{
		return sequence;
	}
	
	protected final byte[] getData()
	{
		return data;
	}
	
	protected final boolean isFlagged()
	{
		return flagged;
	}
	
	protected final void setSequence(byte sequence)
	{
		this.sequence = sequence;
	}
	
	protected final byte[] toBytes()
	{
		// For example, header AA 01, category 2, sequence 5 and data 10 20 give AA 01 85 00 02 10
		// 20 plus the checksum of those seven bytes. A sequence above 15 keeps only its low four
		// bits.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// Header
		baos.write(header, 0, header.length);
		
		// Category and Sequence
		baos.write(((category & 0x3) << 6) | (sequence & (0xf)));
		
		// Contents
		if(data != null)
		{
			baos.write((data.length >> 8) & 0xff);
			baos.write(data.length & 0xff);
			baos.write(data, 0, data.length);
		}
		else
		{
			// Null data is written as a zero length with no content.
			baos.write(0);
			baos.write(0);
		}
		
		// Checksum
		int checksum = Checksum.compute(baos.toByteArray());
		baos.write(checksum);
		
		return baos.toByteArray();
	}
	
	protected final DataPacket copy()
	{
		byte[] headerCopy = new byte[header.length];
		System.arraycopy(header, 0, headerCopy, 0, headerCopy.length);
		
		byte[] dataCopy = null;
		if(data != null)
		{
			dataCopy = new byte[data.length];
			System.arraycopy(data, 0, dataCopy, 0, dataCopy.length);
		}
		
		return new DataPacket(headerCopy, category, sequence, dataCopy); 
	}
}
