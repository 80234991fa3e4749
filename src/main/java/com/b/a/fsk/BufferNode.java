package com.b.a.fsk;

import java.util.Arrays;

/**
 * <HR>
 * Description: <BR>
 * Node of a doubly linked chain of byte buffers. <BR>
 * 
 */
public class BufferNode {
	/** Previous node, or null. */
	private BufferNode prev = null;
	/** Next node, or null. */
	private BufferNode next = null;
	private byte[] data = null;
	// number of bytes stored in data
	int length = 0;

	public BufferNode() {
		
	}
	
	/** The size argument is not used. */
	public BufferNode(int alternateSize) {
		
	}
	
	/** Construct a node linked to the given neighbours. */
	public BufferNode(BufferNode prev, BufferNode next) {
		this.prev = prev;
		this.next = next;
	}

	public final void setPrev(BufferNode prev) {
		this.prev = prev;
	}

	/**
	 * Copies the range into this node, growing the array as needed and
	 * zero-filling the rest. Does range checking of the array.
	 * 
	 * @return true for success
	 */
	public final boolean copyFrom(byte[] array, int offset, int length) {
		try {
			// A negative offset or length is not rejected here; arraycopy throws and the catch
			// returns false.
			if (array == null || length > array.length-offset) {
				return false;
			}

			this.length = length;
			
			// The array only grows; a shorter copy reuses it and zero-fills the tail, so getData()
			// can be longer than length.
			if (this.data == null || this.data.length < this.length) {
				this.data = new byte[length];
			}
			
			System.arraycopy(array, offset, this.data, 0, this.length);
			Arrays.fill(this.data, this.length, this.data.length, (byte)0);
			// done
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Return a handle to the real buffer data (possibly larger than actual number
	 * of bytes stored).
	 */
	public final byte[] getData() {
		return this.data;
	}

	public final void setNext(BufferNode next) {
		this.next = next;
	}

	public final BufferNode getPrev() {
		return this.prev;
	}

	public final BufferNode getNext() {
		return this.next;
	}
	
}
