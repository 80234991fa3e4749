/*
 * Takes packets one at a time, yielding a joined payload when complete.
 */
package com.teltalor.het.stream;

public interface PacketAssembler
{
	int addPacket(Packet2 packet);

	byte[] getPayload();
}
