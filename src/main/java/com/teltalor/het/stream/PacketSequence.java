/*
 * Controls a packet counter and the size packets are split into.
 */
package com.teltalor.het.stream;

public interface PacketSequence
{
	void reset();

	short getSequence();

	void setSequence(short sequence);

	void setPacketSize(int packetSize);
}
