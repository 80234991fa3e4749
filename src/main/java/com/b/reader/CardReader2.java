/*
 * Singleton driver for a card reader that exchanges length-prefixed frames over FSK audio streams.
 * configure derives sample rates and carrier frequencies from a DeviceProfile, and connect opens
 * an FskSocket with its input and output streams. After that, write, receive or sendAndReceive
 * move frames, and disconnect closes the socket. The synchronized transfer methods share one
 * response buffer, one read buffer and the busy, isConnect and responseComplete flags. Each of
 * them does nothing useful before connect succeeds. sendAndReceive wraps outgoing frames with a
 * MAC built from a fixed key.
 */
package com.b.reader;

import android.os.Build;
import android.os.Environment;

import com.b.a.fsk.AudioParams;
import com.b.a.fsk.CodecType;
import com.b.a.log.ByteUtils2;
import com.b.a.log.Logger;
import com.b.a.model.DeviceProfile;
import com.b.bluetooth.MacUtil;
import com.b.bluetooth.VendorType;
import com.ixvitix.audio.stream.FskInputStream;
import com.ixvitix.audio.stream.FskOutputStream;
import com.ixvitix.audio.stream.FskSocket;
import com.ixvitix.audio.stream.StreamStopException;
import com.ixvitix.audio.stream.StreamTimeoutException;
import com.itron.mackey.ConstantMacKey;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class CardReader2 {

	public static Logger log;
	// 单例模式
	private static CardReader2 instance = new CardReader2();
	/**
	 * The check is case-sensitive and runs before uppercasing. For example, maker "abc" with model
	 * "abc7" gives "ABC7", and with model "Z1" gives "ABC Z1".
	 */
	public static String getDeviceName(){
		String manufacturer=Build.MANUFACTURER;
		String model=Build.MODEL;
		if(model.startsWith(manufacturer)){
			return model.toUpperCase();
		}else {
			return manufacturer.toUpperCase()+" "+model.toUpperCase();
		}
	}// 设备信息
	static {
		log = Logger.getInstance(CardReader2.class);
	}

	// Audio input parameters
	int frequency;
	int inputRate;
	int outputRate;
	/**
	 * configure overwrites the sample rate, space, mark and baud of this pair; for example,
	 * multiplier 2 gives space 4000, mark 2000 and baud 2000. The plain pair below is never
	 * retuned and is used when connect is asked for no encryption.
	 */
	AudioParams inputConfig = new AudioParams(4000, 2000, 8000, 2, 2000,
			CodecType.F2FTYPE);
	AudioParams outputConfig = new AudioParams(4000, 2000, 16000, 2, 2000,
			CodecType.F2FTYPE);

	AudioParams plainInputConfig = new AudioParams(2000, 1000, 8000, 2, 1000,
			CodecType.F2FTYPE);
	AudioParams plainOutputConfig = new AudioParams(2200, 1200, 16000, 2, 1200,
			CodecType.FSKTYPE);

	private FskSocket audioPipeline = null;
	public FskInputStream audioInput = null;
	public FskOutputStream audioOutput = null;
	/**
	 * Set on entry to connect and the transfer methods; isBusy reports it.
	 */
	private boolean busy = false;

	/**
	 * Used only by sendAndReceive; a null key there sends data without a MAC wrapper.
	 */
	private byte[] macKey = ByteUtils2.hexToBytes(ConstantMacKey.getMacKey(VendorType.ITRON.ordinal()));// mac
																			// key
	private boolean responseComplete = false;
	/**
	 * Accumulates one response across the chunks read by receive and sendAndReceive. It is reused
	 * by resetting responseLength to 0, not by clearing.
	 */
	private byte[] responseBuffer = new byte[2048];
	/**
	 * Holds one chunk: the 2 length bytes, then the data bytes read after them.
	 */
	private byte[] readBuffer = new byte[1024];

	private int responseLength = 0;
	private boolean isConnect = false;
	private byte headerLength = 5; // 头部长度
	private byte[] headerBuffer = new byte[headerLength];
	int timeout = 0;

	private CardReader2() {
	}

	public static CardReader2 getInstance() {
		return instance;
	}

	public void configure(DeviceProfile profile) {

		int inRate;
		int outRate;
		// A null profile falls back to multiplier 1 and 44100 Hz in both directions. Otherwise the
		// profile's strings are parsed with Integer.valueOf, which throws NumberFormatException on
		// non-numeric text.
		if (profile == null) {
			frequency = 1;
			inRate = 44100;
			outRate = 44100;
		} else {
			frequency = Integer.valueOf(profile.getSendSpeed());
			inRate = Integer.valueOf(profile.inSampleFreq);
			outRate = Integer.valueOf(profile.outSampleFreq);
		}

		inputRate = inRate;
		outputRate = outRate;

		inputConfig.setSampleRate(inputRate);
		outputConfig.setSampleRate(outputRate);

		// Input and output get the same scaled values: space 2000×f, mark 1000×f and baud 1000×f.
		inputConfig.setSpaceFreq(2000 * frequency);
		inputConfig.setMarkFreq(1000 * frequency);
		inputConfig.setBaudRate(1000 * frequency);

		outputConfig.setBaudRate(1000 * frequency);
		outputConfig.setSpaceFreq(2000 * frequency);
		outputConfig.setMarkFreq(1000 * frequency);

		log.debug("out frequency=" + outputConfig.getSampleRate() + " 0 ="
				+ outputConfig.getSpaceFreq() + " 1 =" + outputConfig.getMarkFreq()
				+ "  in frequency =" + inputConfig.getSampleRate() + " 0 ="
				+ inputConfig.getSpaceFreq() + " 1 =" + inputConfig.getMarkFreq() + " rate="
				+ inputConfig.getBaudRate());

		// Open streams are retuned in place, so configure can follow connect. The output also
		// needs the profile's head length, so it is re-encoded only when a profile is given.
		if (audioOutput != null && profile != null)
			audioOutput.encode(outputConfig,
					Integer.valueOf(profile.getHeadLength()).intValue());

		if (audioInput != null)
			audioInput.setParams(inputConfig);
	}

	/**
	 * 连接服务器
	 * 
	 * @throws IOException
	 */
	public synchronized boolean connect(int timeout, boolean isNeedEncrypt,
			DeviceProfile profile) throws IOException {
		busy = true;
		try {
			// A call while already connected reopens nothing and just returns true.
			if (!isConnect) {

				// isNeedEncrypt chooses the pair that configure tunes, or the fixed plain pair,
				// whose output uses the FSK codec instead of F2F.
				if (isNeedEncrypt) {
					audioPipeline = new FskSocket(true, inputConfig,
							outputConfig, profile);
				} else {
					audioPipeline = new FskSocket(true, plainInputConfig,
							plainOutputConfig, profile);
				}
				// 暂停模式只解析，不传给输入流
				boolean pauseMode = (Integer.valueOf(profile.getPauseType())
						.intValue() == 1) ? true
						: false;
				// soundEffect equal to 1 opens both streams with flag true; any other value opens
				// them with false, using the same head length either way.
				if (Integer.valueOf(profile.soundEffect).intValue() == 1) {
					audioInput = audioPipeline.openInputStream(
							Boolean.valueOf(true));

					audioOutput = audioPipeline.openOutputStream(Boolean.valueOf(true), Integer
							.valueOf(profile.getHeadLength()).intValue());
				} else {
					log.debug("not need audioeffect");
					audioInput = audioPipeline.openInputStream(
							Boolean.valueOf(false));
					audioOutput = audioPipeline.openOutputStream(Boolean.valueOf(false), Integer
							.valueOf(profile.getHeadLength()).intValue());
				}
				if (isNeedEncrypt) {
					audioInput.setParams(inputConfig);
					audioOutput.encode(outputConfig,
							Integer.valueOf(profile.getHeadLength()).intValue());
				} else {
					audioOutput.encode(plainOutputConfig,
							Integer.valueOf(profile.getHeadLength()).intValue());
					audioInput.setParams(plainInputConfig);
				}
				// Unless the log level is 4, both streams are also recorded to timestamped .wav
				// files in a folder on external storage.
				if (log.getLevel() != 4) {
					audioInput.saveToFile(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator
							+ "acme"
							+ File.separator,
							"in_" + new Date().getTime() + ".wav");

					audioInput.startRecording(true);

					audioOutput.createFile(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator
							+ "acme"
							+ File.separator,
							"out_" + new Date().getTime() + ".wav");

					audioOutput.startRecording(true);
				}

				// The connect timeout stays the input read timeout until a transfer call sets its
				// own.
				audioInput.setTimeout(timeout);

				isConnect = true;
				responseComplete = false;
				log.debug("连接完成");
			}
		} catch (IOException e) {
			// The partly opened socket is closed through disconnect before the exception is
			// rethrown, so the reader is left disconnected.
			busy = false;
			isConnect = false;
			disconnect();
			throw e;
		}
		busy = false;
		return isConnect;
	}


	/**
	 * 接收读卡器数据
	 * 
	 * @param timeout
	 * @return 返回结果数据
	 * @throws IOException
	 */
	public synchronized byte[] receive(int timeout) throws IOException {
		busy = true;
		// Returns null when not connected, the same value as for a bad or empty read.
		if (!isConnect) {
			busy = false;
			return null;
		}
		// Resetting length and flag starts a fresh response; earlier buffer contents are simply
		// overwritten.
		responseLength = 0;
		responseComplete = false;
		audioInput.setTimeout(timeout);
		try {
			while (audioInput != null && (!responseComplete)) {

				// Each chunk starts with a 2-byte length that bytesToShort turns into dateLen.
				int result = audioInput.read(readBuffer, 0, 2);

				// A byte queue holding exactly 2 bytes after the header read is treated as a bad
				// frame and ends the receive with null.
				if (audioInput.getByteQueue().getLength() == 2) {
					log.debug("接收到的数据错误");
					responseComplete = true;
					busy = false;
					return null;
				}
				// A short header read returns null.
				if (result < 2) {
					busy = false;
					return null;
				}

				short dateLen = ByteUtils2.bytesToShort(
						readBuffer, 0);

				int packetLength = 0;
				try {
					// If reading dateLen bytes throws ArrayIndexOutOfBoundsException, only the 2
					// header bytes are kept for this chunk.
					int readLen = audioInput.read(readBuffer, 2, dateLen);
					packetLength = readLen + 2;
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					packetLength = 2;
				}
				responseBuffer = ByteUtils2.writeBytesAt(
						responseBuffer, responseLength, readBuffer, 0,
						packetLength, 512);
				responseLength += packetLength;
				// Completion compares this chunk's declared length with everything accumulated
				// minus 2. For example, header 0x00,0x14 followed by 20 bytes gives responseLength
				// 22 and ends the loop. A read of only 15 leaves 17, and the loop reads another
				// header.
				if (dateLen == responseLength - 2) {
					responseComplete = true;
				}
			}

			// The returned copy includes the 2-byte length prefix.
			if (responseLength > 0) {
				byte[] result = new byte[responseLength];
				System.arraycopy(responseBuffer, 0, result, 0, responseLength);
				busy = false;
				return result;
			} else {
				log.debug("接收到服务器下发数据为空");
			}

		} catch (StreamStopException e) {
			// Stop and timeout exceptions are logged and rethrown as their own types so callers
			// can tell them apart; busy is cleared first.
			log.debug("接收数据到服务器异常：" + e.getMessage());
			busy = false;
			throw e;
		} catch (StreamTimeoutException e) {
			log.debug("接收数据到服务器异常：" + e.getMessage());

			busy = false;
			throw e;
		} catch (IOException e) {
			log.debug("接收数据到服务器异常：" + e.getMessage());

			busy = false;
			throw e;
		}
		busy = false;
		return null;
	}

	public synchronized byte[] sendAndReceive(byte[] data, int timeout)
			throws IOException {
		busy = true;
		responseLength = 0;
		responseComplete = false;

		// The timeout is applied and the response state reset before the connection check.
		if (audioInput != null)
			audioInput.setTimeout(timeout);
		try {
			if (!isConnect) {
				busy = false;
				return null;
			}

			log.debug("发送到服务器数据:" + ByteUtils2.byte2hex(data));

			// 发送服务器
			if (audioInput != null && audioOutput != null) {
				try {
					// With a key, data is replaced by its MAC-wrapped form before sending, so the
					// log line above shows the unwrapped frame.
					if (macKey != null) {
						data = MacUtil.buildMacedMessage(data, macKey);
						audioOutput.write(data);

					} else {
						audioOutput.write(data);

					}
					audioOutput.flush();
				} catch (Exception e) {
					// Send failures are only printed, and the method still goes on to read a
					// response.
					e.printStackTrace();
				}
			}
			this.timeout = 5000;
			// 接收数据长度
			while (audioInput != null && !responseComplete) {
				// Same chunk loop as receive: read the 2-byte length, read the data, append it,
				// and stop once the declared length equals the accumulated bytes minus 2.
				int headerRead = audioInput.read(readBuffer, 0, 2);
				if (audioInput.getByteQueue().getLength() == 2) {
					log.debug("接收到的数据错误");
					responseComplete = true;
					busy = false;
					return null;
				}
				if (headerRead < 2) {
					busy = false;
					return null;
				}

				short dateLen = ByteUtils2.bytesToShort(
						readBuffer, 0);
				int readLen = 0;

				int packetLength = 0;
				try {
					// 根据数据长度读取相应数据
					readLen = audioInput.read(readBuffer, 2, dateLen);
					packetLength = readLen + 2;
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					packetLength = 2;
				}
					responseBuffer = ByteUtils2.writeBytesAt(
							responseBuffer, responseLength, readBuffer, 0,
							packetLength, 512);
				responseLength += packetLength;

					if (dateLen == responseLength - 2) {
						responseComplete = true;
					}
			}

			if (audioInput != null) {
				audioInput.getByteQueue();

				if (responseLength > 0) {
					byte[] result = new byte[responseLength];
					System.arraycopy(responseBuffer, 0, result, 0,
							responseLength);
					busy = false;
					return result;
				} else {
					log.debug("接收到服务器下发数据为空");
				}
			}
		} catch (StreamStopException e) {
			log.debug("接收数据到服务器异常：" + e.getMessage());
			busy = false;
			throw e;
		} catch (StreamTimeoutException e) {
			log.debug("接收数据到服务器异常：" + e.getMessage());

			busy = false;
			throw e;
		} catch (IOException e) {
			log.debug("接收数据到服务器异常：" + e.getMessage());

			busy = false;
			throw e;
		}

		busy = false;
		return null;
	}

	/**
	 * 关闭连接
	 */
	public void disconnect() {

		// The flags are reset even if close throws, so a later connect builds a fresh socket and
		// streams.
		try {
			try {
				if (audioPipeline != null) {

					audioPipeline.close();
				}

			} catch (Exception e) {
				log.error("未能关闭连接");
			}

			audioPipeline = null;

			busy = false;
			isConnect = false;
			responseComplete = true;

		} catch (Exception e) {
			isConnect = false;
			responseComplete = true;
			busy = false;
		}
		log.debug("关闭连接");
	}

	public boolean isBusy() {
		return busy;
	}

	public boolean isConnect() {
		return isConnect;
	}

	/**
	 * 发送数据
	 * 
	 * @param data
	 *            发送的数据
	 */
	public synchronized void write(byte[] data) {
		// Sends data as given, with no MAC wrapper and no wait for a reply; when not connected,
		// nothing is sent.
		busy = true;
		try {
			if (isConnect) {

				log.debug("发送到服务器数据:" + ByteUtils2.byte2hex(data));
				try {
					audioOutput.write(data);
					audioOutput.flush();
					busy = false;

				} catch (Exception e) {
					busy = false;
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			busy = false;
			e.printStackTrace();
		}
	}
}
