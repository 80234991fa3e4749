/*
 * Splits a command's data into packets, then hands them out by index.
 */
package com.teltalor.het.stream;

public interface PacketSource
{
	int split(byte command, byte[] data);

	Packet2 getPacket(int index);
}
