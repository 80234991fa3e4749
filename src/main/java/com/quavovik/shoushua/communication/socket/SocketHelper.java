/*
 * Connects a TCP socket on a background thread, then runs two polling threads, one reading and one
 * writing, that report each outcome to the caller's Handler as a message whose what is one of the
 * SOCKET_ constants. Callers ask for a write with sendMsg and for a single read with triggerRecv.
 * Each call only stores a value and sets a flag, which the matching thread picks up on its next
 * loop pass. Both calls return false until the connect thread has created the workers, so callers
 * should wait for SOCKET_CONNECT_SUCCESS. closeSocket clears the shared running flag, which ends
 * both loops, and closes the streams and the socket.
 */
package com.quavovik.shoushua.communication.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quavovik.shoushua.business.utility.CRC16;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketHelper {
	public static final String TAG = "SocketHelper";
	public static final int SOCKET_FROM_SERVER = 0x01;
	public static final int SOCKET_CONNECT_FAIL = 0x02;
	public static final int SOCKET_CONNECT_SUCCESS = 0x03;
	public static final int SOCKET_WRITE_SUCCESS = 0x04;
	public static final int SOCKET_WRITE_FAIL = 0x05;
	public static final int SOCKET_READ_FAIL = 0x06;

	private String ip;
	private int port;
	private int timeout;
	private Handler mHandler;
	Socket socket;
	BufferedInputStream bis;
	BufferedOutputStream bos;

	private WriteRead writeRead;
	private ReadThread readThread;
	/**
	 * Shared stop flag for both worker loops; it is volatile so a closeSocket call from another
	 * thread is seen by them.
	 */
	private volatile boolean running = true;

	public SocketHelper(String ip, int port, int timeout, Handler handler) {
		this.ip = ip;
		this.port = port;
		this.timeout = timeout;
		this.mHandler = handler;
		// Returns at once; the result arrives later on the handler as SOCKET_CONNECT_SUCCESS or
		// SOCKET_CONNECT_FAIL.
		doConnect();
	}

	private void doConnect() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					socket = new Socket();
					// timeout is in milliseconds, and zero waits without limit, as Socket.connect
					// defines.
					socket.connect(new InetSocketAddress(ip, port), timeout);
					bis = new BufferedInputStream(socket.getInputStream());
					bos = new BufferedOutputStream(socket.getOutputStream());

					// The workers start only after both streams exist, because their loops use bis
					// and bos without null checks.
					readThread = new ReadThread();
					readThread.start();
					writeRead = new WriteRead();
					writeRead.start();

					mHandler.sendEmptyMessage(SOCKET_CONNECT_SUCCESS);
					Log_OC.v(TAG, "");
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(SOCKET_CONNECT_FAIL);
					Log_OC.v(TAG, "");
				}
			}
		}).start();
	}

	public boolean sendMsg(byte[] data) {
		if (writeRead == null) {
			return false;
		}
		writeRead.sendMsg(data);
		return true;
	}

	public boolean triggerRecv(int length) {
		if (readThread == null) {
			return false;
		}
		readThread.triggerRecv(length);
		return true;
	}

	public void closeSocket() {
		// running is cleared first so that each loop exits. A read blocked in bis.read throws when
		// the stream closes, so the read thread sends one SOCKET_READ_FAIL and then stops.
		running = false;
		try {
			if (bis != null) {
				bis.close();
			}
			if (bos != null) {
				bos.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private class ReadThread extends Thread {
		int readLen;
		/**
		 * Volatile and written after readLen, so the reader sees the new length once it sees recv
		 * set.
		 */
		volatile boolean recv;

		public void triggerRecv(int length) {
			readLen = length;
			recv = true;
		}

		@Override
		public void run() {
			while (running) {
				try {
					if (recv == true) {
						byte[] data = new byte[readLen];
						// One read may return fewer than readLen bytes. bytesSub gets offset 0 and
						// the count actually read, so a short read, for example 20 of a requested
						// 64, is reported with that count.
						int length = bis.read(data);
						Message message = Message.obtain();
						if (length == -1) {
							// read returns -1 at end of stream. Throwing here sends it down the
							// read-fail path, which clears recv, so nothing is read again until
							// the next triggerRecv.
							throw new IOException("");
						} else {
							message.what = SOCKET_FROM_SERVER;
							Log_OC.v(TAG, "" + length);
							message.obj = CRC16.bytesSub(data, 0, length);
							mHandler.sendMessage(message);
							recv = false;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log_OC.v(TAG, "");
					recv = false;
					mHandler.sendEmptyMessage(SOCKET_READ_FAIL);
				}
			}
		}
	}

	private class WriteRead extends Thread {
		volatile boolean isSend;
		byte[] data;

		public void sendMsg(byte[] data) {
			Log_OC.v(TAG, "" + HexTools.bytesToHexString(data));
			this.data = data;
			// Only one message can be pending. A second call made before the writer clears isSend
			// replaces data, so the first message may never be written.
			this.isSend = true;
			Log.i("test", "send " + isSend);
		}

		@Override
		public void run() {
			while (running) {
				try {
					if (isSend == true) {
						bos.write(data);
						mHandler.sendEmptyMessage(SOCKET_WRITE_SUCCESS);
						bos.flush();
						isSend = false;
					}
				} catch (Exception e) {
					// After a write failure the loop breaks and the thread ends, so later sendMsg
					// calls still return true but nothing more is written.
					e.printStackTrace();
					mHandler.sendEmptyMessage(SOCKET_WRITE_FAIL);
					Log_OC.v(TAG, "");
					break;
				}
			}
		}
	}
}
