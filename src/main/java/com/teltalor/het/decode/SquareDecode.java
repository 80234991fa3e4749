/*
 * Turns recorded PCM samples into byte frames through the native Wave2Cmd routine. Each decode
 * call wraps the samples in an InputBuffer and passes it to Wave2Cmd, which fills the shared
 * outputBuffer. Each time the native call reports status 0, unpackBytes reads that output as
 * 11-entry groups: start, eight data, parity and stop. When every group passes, the bytes are
 * queued for pollFrame. configure resets the start flag and any partial state, and decode,
 * configure and pollFrame all lock the same monitor.
 */
package com.teltalor.het.decode;

import com.teltalor.het.setting.AudioParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SquareDecode extends com.teltalor.het.decode.Decoder
{

	// region protected properties.

	protected int startFlag = 1;

	protected int frameSamples = 0;

	protected InputBuffer pendingInput = null;

	/**
	 * Shared output area for every native call; its contents are read only right after a status-0
	 * return.
	 */
	protected byte[] outputData = new byte[10 * 1024];

	protected OutputBuffer outputBuffer = new OutputBuffer(outputData, outputData.length);

	protected List<Byte> frameBytes = new ArrayList<Byte>();

	protected Queue<byte[]> decodedQueue = new LinkedList<byte[]>();

	// endregion

	// region private methods.

	// 返回值 status
	public final int TRANS_ERROR_MALLOC_MEMORY = -4;  // 4      内存分配错误。
	public final int TRANS_ERROR_WAVDATA_EXCEED = -5;  // 5      音频数据越限。
	public final int TRANS_ERROR_PARAMS_INVALID = -6;  // 6      输入参数错误。

	static
	{
		try
		{
			// If loading fails, the error is only printed, and the first decode then throws
			// UnsatisfiedLinkError from the native call.
			System.loadLibrary("hetmposaudio");
		}
		catch (UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
	}

	private native int Wave2Cmd(InputBuffer inputBuffer, int commandFlag, OutputBuffer outputBuffer);

	// endregion

	// region Decoder methods.

	@Override
	public synchronized void configure(AudioParams audioParams)
	{
		startFlag = 1;
		// Integer division, e.g. 44100 / 1200 gives 36; a baud rate of 0 throws
		// ArithmeticException.
		frameSamples = audioParams.getRecvSampleRate() / audioParams.getRecvBaudrate();

		frameBytes.clear();
		decodedQueue.clear();
	}

	@Override
	public synchronized int decode(short[] samples)
	{
		InputBuffer inputBuffer = new InputBuffer(samples, samples.length, 0);
		// Frames not polled since the previous decode call are dropped here.
		decodedQueue.clear();

		// Only the native call moves position, so the loop ends once it has consumed every sample.
		while (inputBuffer.position < inputBuffer.sampleCount)
		{
			int status = Wave2Cmd(inputBuffer, startFlag, outputBuffer);
			startFlag = 0;

			switch (status)
			{
				case TRANS_ERROR_PARAMS_INVALID:
					throw new IllegalArgumentException("SquareDecode : TRANS_ERROR_PARAMS_INVALID.");

				case TRANS_ERROR_WAVDATA_EXCEED:
					throw new IllegalArgumentException("SquareDecode : TRANS_ERROR_WAVDATA_EXCEED.");

				case TRANS_ERROR_MALLOC_MEMORY:
					throw new OutOfMemoryError("SquareDecode : TRANS_ERROR_MALLOC_MEMORY.");

				// Status 0 marks a finished chunk; other non-error statuses just loop again.
				// frameBytes is cleared whether or not unpacking succeeded, so a rejected frame
				// leaves nothing behind.
				case 0:
					if (unpackBytes(outputBuffer.data, outputBuffer.length, frameBytes) == 0)
					{
						byte[] frame = new byte[frameBytes.size()];

						int i = 0;

						for (Byte currByte : frameBytes)
							frame[i++] = currByte;

						decodedQueue.offer(frame);
					}

					frameBytes.clear();
					break;
			}
		}

		return decodedQueue.size();
	}

	@Override
	public synchronized byte[] pollFrame()
	{
		return decodedQueue.poll();
	}

	// endregion

	// region public methods.

	public static int unpackBytes(byte[] array, int length, List<Byte> frameBytes)
	{
		byte[] packet = new byte[11];
		int sum = 0;
		byte body = 0;

		int endIndex = 0;
		int status = 0;

		// Whole groups only: a length of 25 gives 22. A length under 11 becomes 0 and returns -6.
		int ret = (length % packet.length);

		// 长度恰为 11 的整数倍时保持不变
		if (ret != 0)
			length -= ret;

		if (length != 0 && length % packet.length == 0)
		{
			for (endIndex = 0; endIndex < length; endIndex += packet.length)
			{
				System.arraycopy(array, endIndex, packet, 0, packet.length);

				body = 0;
				status = 0;
				sum = 0;

				// Example group {0,1,0,0,0,0,0,0,0,1,1}: start entry 0, data bit 0 set so body is
				// 0x01, sum 1 so the parity entry must be 1, stop entry 1; the group yields 0x01.
				for (int i = 0; i < packet.length; i++)
				{
					if (i == 0 && packet[i] != 0)
					{
						status = -8;
						break;
					}

					// 第 9 位为校验位，不计入数据
					if (i == 9)
					{
						int parity = sum % 2;

						// A parity entry that does not match the data bits rejects the group.
						if ((parity == 0 && packet[i] != 0) || (parity == 1 && packet[i] != 1))
						{
							status = -9;
							break;
						}

						continue;
					}

					if (i == 10 && packet[i] != 1)
					{
						status = -10;
						break;
					}

					// Any entry other than 1 counts as a 0 bit. The stop entry at index 10 also
					// reaches here, but 1 << 9 falls outside the byte, so body keeps only the
					// eight data bits.
					if (packet[i] == 1)
					{
						sum++;
						body |= (1 << (i - 1));
					}
				}

				if (status == 0)
				{
					frameBytes.add(body);
				}
				else
				{
					break;
				}
			}
		}
		else
		{
			return -6;
		}

		// Groups start at multiples of 11, so endIndex < 50 means the failure hit one of the first
		// five groups (offsets 0 to 44), reported as -11 instead of -8, -9 or -10. Bytes from
		// groups before the failure stay in frameBytes.
		if (status != 0 && endIndex < 50)
		{
			status = -11;
		}

		return status;
	}

	// endregion

	public class InputBuffer
	{
		public short[] samples;
		public int sampleCount;
		public int position;

		/**
		 * decode always starts position at 0 and reads it back after each native call.
		 */
		public InputBuffer(short[] samples, int sampleCount, int position)
		{
			this.samples = samples;
			this.sampleCount = sampleCount;
			this.position = position;
		}


	}

	public class OutputBuffer
	{
		public byte[] data;
		public int length;

		public OutputBuffer(byte[] data, int length)
		{
			this.data = data;
			this.length = 0;
		}
	}
}
