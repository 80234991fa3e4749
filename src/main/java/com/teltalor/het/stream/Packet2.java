/*
 * Builds and parses one framed packet: STX, command, two sequence bytes, two length bytes, the
 * data, an XOR checksum, then ETX for a last packet or ETB when more follow. buildFrame fills the
 * fields and the byte array for sending. parseFrame fills the same fields from received bytes and
 * records a status, which PacketTool.addPacket checks before reassembly.
 */
package com.teltalor.het.stream;

public class Packet2
{
	// region public properties.

	public final static byte STX = 0x02;

	public final static byte ETX = 0x03;

	public final static byte ETB = 0x17;

	public static final byte[] signature = "ANDPCSM".getBytes();

	// endregion

	// region private properties

	private byte startByte = STX;
	private byte endFlag = 0;

	private short sequence = 0;
	private int dataLength = 0;

	private byte command = 0;
	private byte checksum = 0;

	private byte[] data = null;

	private byte[] frame = null;

	private int parseResult = 0;

	// endregion

	// region constructors.

	public Packet2()
	{

	}

	/**
	 * 构造仅包含序列帧、解析结果、数据和异或校验的帧对象
	 *
	 * @param frameBytes 帧字节数组。
	 */
	public Packet2(byte[] frameBytes)
	{
		parseResult = parseFrame(frameBytes);
	}

	public Packet2(byte[] data, byte command, short sequence, boolean lastFrame)
	{
		buildFrame(data, command, sequence, lastFrame);
	}

	// endregion

	// region public static methods.

	public static byte xorChecksum(byte[] array, int startIndex, int length)
	{
		// XORs length bytes from startIndex, stopping early at the array end; e.g. startIndex 2
		// and length 10 on a 5-byte array covers indices 2 to 4, and length 0 gives 0.
		byte result = 0x00;

		int endIndex = length + startIndex;

		for (int i = startIndex; i < array.length; i++)
		{
			if (i < endIndex)
				result ^= array[i];
			else
				break;
		}

		return result;
	}

	// endregion

	// region public methods.

	public int getParseResult()
	{
		return parseResult;
	}

	protected byte[] buildFrame(byte[] data, byte command, short sequence, boolean lastFrame)
	{
		//控制命令、序列
		this.command = command;
		this.sequence = sequence;

		//数据域
		if (data != null)
		{
			this.data = data;
			// Data must stay under 32768 bytes, since the short cast would make dataLength
			// negative and the allocation below fail.
			dataLength = (short) this.data.length;
		}
		else
		{
			this.data = null;
			dataLength = 0;
		}

		if (lastFrame)
			endFlag = ETX;
		else
			endFlag = ETB;

		//命令、序列、数据区长度、数据域的异或校验
		checksum = 0;
		// Example: command 0x44, sequence 0x0102 and data {0x10} give
		// 0x44^0x01^0x02^0x00^0x01^0x10 = 0x56, and the last-packet frame 02 44 01 02 00 01 10 56
		// 03.
		checksum ^= this.command;
		checksum ^= ((this.sequence >> 8) & 0xFF);
		checksum ^= (this.sequence & 0xFF);
		checksum ^= ((dataLength >> 8) & 0xFF);
		checksum ^= (dataLength & 0xFF);

		if (this.data != null)
		{
			checksum ^= xorChecksum(this.data, 0, this.data.length);
		}

		int offset = 0;
		//创建帧
		frame = new byte[dataLength + 8];

		frame[offset] = startByte;
		offset++;
		frame[offset] = this.command;
		offset++;
		frame[offset] = (byte) ((this.sequence >> 8) & 0xFF);
		offset++;
		frame[offset] = (byte) (this.sequence & 0xFF);
		offset++;
		frame[offset] = (byte) ((dataLength >> 8) & 0xFF);
		offset++;
		frame[offset] = (byte) (dataLength & 0xFF);
		offset++;
		if (this.data != null)
		{
			System.arraycopy(this.data, 0, frame, offset, this.data.length);
			offset += this.data.length;
		}
		frame[offset] = checksum;
		frame[offset + 1] = endFlag;

		return frame;
	}

	protected int parseFrame(byte[] frame)
	{
		int status = 0;
		int offset = 0;
		int sumCheck = 0;

		//STX:0x02
		for (offset = 0; offset < frame.length; offset++)
		{
			if (0x02 == frame[offset])
				break;
		}

		// An offset of -1 means no STX, which the loop below reports as status -1.
		if (offset >= frame.length)
			offset = -1;

		// Single-pass loop, so each check can break out with its status.
		for (sumCheck = 0, status = -1; sumCheck < 1; sumCheck++)
		{
			//根据offset判断STX的存在与否，如果不存在直接退出解析
			if (offset < 0)
				break;
			else
				status = 0;

			//长度判断
			if (frame.length < offset + 8)
			{
				status = -2;
				break;
			}

			//STX
			startByte = frame[offset];
			//控制命令
			command = frame[++offset];
			if (command != 0x41
					&& command != 0x4E
					&& command != 0x44
					&& command != 0x50
					&& command != 0x43
					&& command != 0x53
					&& command != 0x4d
					)
			{
				status = -3;
				break;
			}

			//sequence
			sequence = (short) ((frame[++offset] << 8) & 0xFF00);
			sequence |= (short) (frame[++offset] & 0xFF);
			//dataLength
			dataLength = (short) ((frame[++offset] << 8) & 0xFF00);
			dataLength |= (short) (frame[++offset] & 0xFF);

			//数据域长度判断。
			if (dataLength < 0)
			{
				status = -2;
				break;
			}

			//数据域长度判断，<数据域> <校验和> <结束符>
			if (frame.length < (offset + 1 + dataLength + 2))
			{
				status = -2;
				break;
			}

			//数据域
			data = new byte[dataLength];
			System.arraycopy(frame, offset + 1, data, 0, dataLength);

			//校验和
			checksum = frame[offset + 1 + dataLength];
			//ETX 或 ETB
			endFlag = frame[offset + 1 + dataLength + 1];

			//通过校验码判断是否完整
			if (endFlag == ETB)
			{
				//命令、序列、数据长度、数据域的异或校验；ETX ETB 另外添加
				byte checksumVer = xorChecksum(frame, offset - 4, dataLength + 6);
				if (0 == checksumVer)
				{
					status = -10;
				}
				else
				{
					status = -4;
				}

				break;
			} // if ETB
			else if (endFlag != ETX)
			{
				status = -5;
				break;
			} // if !ETX
		} // for

		return status;
	}

	public byte getCommand()
	{
		return command;
	}

	public short getSequence()
	{
		return sequence;
	}

	public int getDataLength()
	{
		return dataLength;
	}

	public byte getChecksum()
	{
		return checksum;
	}

	public void setChecksum(byte checksum)
	{
		this.checksum = checksum;
	}

	public byte getEndFlag()
	{
		return endFlag;
	}

	public byte[] getData()
	{
		return data;
	}

	public byte[] getFrame()
	{
		// For ETX packets, the current checksum is written into the frame's checksum slot, so a
		// value replaced through setChecksum reaches the bytes sent. Parsed packets have no frame
		// and return null.
		if (this.endFlag == com.teltalor.het.stream.Packet2.ETX)
		{
			if (frame != null && frame.length >= 2)
				frame[frame.length - 2] = this.getChecksum();
		}


		return frame;
	}

	// endregion
}
