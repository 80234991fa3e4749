/*
 * Splits outgoing data into numbered Packet2 chunks and reassembles incoming ones in the same
 * packets list, so a split during reassembly discards what was received. The running sequence
 * advances once per split packet and follows each accepted incoming packet. The final packet of a
 * split carries a checksum over the whole run, which packetChecksum recomputes on receipt;
 * getPayload joins the run once its ETX packet is accepted.
 */
package com.teltalor.het.stream;

import java.util.ArrayList;
import java.util.List;

public class PacketTool implements PacketSource, PacketSequence, PacketAssembler
{
	protected List<Packet2> packets = new ArrayList<Packet2>();

	protected int packetSize = 256;

	protected short sequence = 0;

	@Override
	public void setPacketSize(int packetSize)
	{
		this.packetSize = packetSize;
	}

	@Override
	public void reset()
	{
		packets.clear();
		this.sequence = 0;
	}

	@Override
	public void setSequence(short sequence)
	{
		this.sequence = sequence;
	}

	@Override
	public short getSequence()
	{
		return this.sequence;
	}

	protected byte listChecksum(List<Packet2> packets)
	{
		// XOR of the first packet's command and sequence bytes, the low 16 bits of the total data
		// length and every data byte; e.g. packets of 256 and 88 bytes give length 344, folded in
		// as 0x01 and 0x58.
		byte checksum = 0;

		if (packets.size() > 0)
		{
			int length = 0;
			short sequence = packets.get(0).getSequence();
			checksum ^= packets.get(0).getCommand();
			checksum ^= (sequence >> 8) & 0xFF;
			checksum ^= sequence & 0xFF;

			for (int i = 0; i < packets.size(); i++)
			{
				length += packets.get(i).getDataLength();
				checksum ^= Packet2.xorChecksum(packets.get(i).getData(), 0, packets.get(i).getData().length);
			}

			checksum ^= (length >> 8) & 0xFF;
			checksum ^= length & 0xFF;
		}

		return checksum;
	}

	protected byte packetChecksum(List<Packet2> packets, Packet2 packet)
	{
		// Recomputes the run checksum from the packets already received plus the new ETX packet;
		// with an empty list it uses the packet's own sequence and length, matching selfChecksum.
		byte checksum = 0;
		int length = packet.getDataLength();
		short sequence = packet.getSequence();

		checksum = (byte) (Packet2.xorChecksum(packet.getData(), 0, packet.getData().length) ^ checksum);

		if (packets.size() > 0)
		{
			sequence = packets.get(0).getSequence();

			for (int i = 0; i < packets.size(); i++)
			{
				length += packets.get(i).getDataLength();
				checksum ^= Packet2.xorChecksum(packets.get(i).getData(), 0, packets.get(i).getData().length);
			}
		}

		checksum ^= packet.getCommand();
		checksum ^= (sequence >> 8) & 0xFF;
		checksum ^= sequence & 0xFF;
		checksum ^= (length >> 8) & 0xFF;
		checksum ^= length & 0xFF;

		return checksum;
	}

	protected byte selfChecksum(Packet2 packet)
	{
		// Same value buildFrame stores for a single packet.
		byte checksum = 0;

		checksum ^= packet.getCommand();
		checksum ^= (packet.getSequence() >> 8) & 0xFF;
		checksum ^= packet.getSequence() & 0xFF;

		checksum ^= (packet.getDataLength() >> 8) & 0xFF;
		checksum ^= packet.getDataLength() & 0xFF;

		checksum ^= Packet2.xorChecksum(packet.getData(), 0, packet.getDataLength());

		return checksum;
	}

	@Override
	public int split(byte command, byte[] data)
	{
		packets.clear();

		if (data != null)
		{
			// Example: 600 bytes with packetSize 256 gives 3 packets, two of 256 marked ETB and a
			// last one of 88 marked ETX. An empty array gives 0 packets, and a packetSize of 0
			// throws ArithmeticException.
			int packetCount = (data.length + packetSize - 1) / packetSize;
			int lastPacketSize = data.length % packetSize;

			if (lastPacketSize == 0)
				lastPacketSize = packetSize;

			for (int i = 0; i < packetCount - 1; i++)
			{
				byte[] frame = new byte[packetSize];
				System.arraycopy(data, i * packetSize, frame, 0, packetSize);

				Packet2 packet = new Packet2(frame, command, this.sequence, false);
				packets.add(packet);
				this.sequence++;
			}

			if (packetCount > 0)
			{
				byte[] frame = new byte[lastPacketSize];
				System.arraycopy(data, (packetCount - 1) * packetSize, frame, 0, lastPacketSize);

				Packet2 packet = new Packet2(frame, command, this.sequence, true);
				packets.add(packet);
				this.sequence++;

				// The last packet's checksum is replaced by the run checksum, which its getFrame
				// writes into the bytes sent.
				byte checksum = listChecksum(packets);
				packets.get(packets.size() - 1).setChecksum(checksum);
			}
		}
		else
		{
			// null data still yields one empty ETX packet, but the sequence does not advance.
			Packet2 packet = new Packet2(null, command, this.sequence, true);
			packets.add(packet);
		}

		return packets.size();
	}

	@Override
	public Packet2 getPacket(int index)
	{
		if (index < packets.size())
			return packets.get(index);

		return null;
	}

	@Override
	public byte[] getPayload()
	{
		byte[] payload = null;

		if (packets.size() > 0 && packets.get(packets.size() - 1).getEndFlag() == Packet2.ETX)
		{
			byte command = packets.get(packets.size() - 1).getCommand();

			// 'A'、'N' 命令只取最后一包的数据
			if ((65 == command)
					|| (78 == command))
			{
				byte[] data = packets.get(packets.size() - 1).getData();
				payload = data != null ? data.clone() : data;

				packets.remove(packets.size() - 1);

				return payload;
			}

			// Size assumes every packet but the last has the first packet's length, as split
			// produces: 2 × 256 + 88 = 600.
			int dataLength = (short) ((packets.get(0).getDataLength() * (packets.size() - 1)) + packets.get(packets.size() - 1).getDataLength());
			payload = new byte[dataLength];

			int offset = 0;
			for (int i = 0; i < packets.size(); i++)
			{
				System.arraycopy(packets.get(i).getData(), 0, payload, offset, packets.get(i).getData().length);
				offset += packets.get(i).getData().length;
			}

			packets.clear();
		}

		return payload;
	}

	// region PackageTool Override methods


	@Override
	public int addPacket(Packet2 packet)
	{
		short diffSequence = 0;

		int parseResult = packet.getParseResult();

		// Only intact packets go on: 0 for ETX and -10 for ETB; other parse codes are returned
		// unchanged.
		if (0 != parseResult && -10 != parseResult)
		{
			return  parseResult;
		}

		// Short arithmetic, so sequence 32767 followed by -32768 counts as a difference of 1.
		diffSequence = (short) (packet.getSequence() - this.sequence);

		// 'P' 命令：清空已收包并视为新序列
		if (packet.getCommand() == 80)
		{
			packets.clear();
			diffSequence = 1;
		}
		// 'A'、'N' 命令：自校验通过后直接加入。
		else if (packet.getCommand() == 65 || packet.getCommand() == 78)
		{
			if (selfChecksum(packet) == packet.getChecksum())
			{
				packets.add(packet);
				return 0;
			}
			else
				return -4;
		}

		// A zero difference repeats the last accepted sequence and returns -11; after reset this
		// includes a first packet numbered 0 unless its command is 'P', 'A' or 'N'.
		if (diffSequence != 0)
		{
			//序号变化超过1；检测到丢包
			if (packets.size() > 0)
			{
				// Any gap other than 1 drops the partial run; for 'P' the list is already empty.
				if (((short) (packet.getSequence() - this.sequence)) != 1)
					packets.clear();
			}

			if (packet.getEndFlag() == Packet2.ETX && parseResult == 0)
			{
				// Accepting the ETX packet completes the run for getPayload; a mismatch returns -4
				// without adding it.
				if (packetChecksum(packets, packet) == packet.getChecksum())
				{
					sequence = packet.getSequence();
					packets.add(packet);
					return 0;
				}
				else
					return -4;
			}
			else if (packet.getEndFlag() == Packet2.ETB && parseResult == -10)
			{
				// ETB packets are kept, and -10 tells the caller more packets are due.
				sequence = packet.getSequence();
				packets.add(packet);
				return -10;
			}
			else
			{
				// parseFrame pairs ETX with 0 and ETB with -10, so only packets not made by
				// parsing reach here, such as buildFrame packets marked ETB.
				throw new IllegalStateException("PackageTool:AddPack ETX state ["
						+ packet
						.getEndFlag() + "] or CommPackage state [" +
						parseResult + "] is wrong.");
			}
		}
		else
		{
			return -11;
		}
	}

	// endregion
}
