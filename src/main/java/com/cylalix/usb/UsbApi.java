/*
 * Sends one command to a USB smart-card reader over bulk endpoints and reads its reply into a
 * caller buffer, returning a byte count or a negative code. transferCcid and transferData each
 * pick the bytes to send (the idle command, the caller's bytes as they are, or a frame from
 * CcidFrames), find bulk endpoints on interface 0, and write through bulkWrite. They then read
 * replies with one reused UsbRequest and use HexUtil to read reply headers. queryStatus and
 * powerOnIcc are fixed-command wrappers over them. All methods are static synchronized on the
 * class, so calls run one at a time and share timeoutMs.
 */
package com.cylalix.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.usb.ccid.CcidFrames;
import com.cylalix.usb.ccid.HexUtil;

import java.nio.ByteBuffer;

/**
 * Bulk transfers of CCID frames to a USB card reader.
 */

public class UsbApi {
    /**
     * Each transfer call overwrites this with its timeout argument; the write and the wait loop
     * then read this field rather than the parameter.
     */
    public static long timeoutMs = 0;

    /**
     * querySlotStatus
     * 
     * @param timeout timeout
     * @param usbDevice usbDevice
     * @param usbDeviceConnection usbDeviceConnection
     * @return result
     */
    public static synchronized int queryStatus(long timeout, UsbDevice usbDevice,
                    UsbDeviceConnection usbDeviceConnection) {
        // Stays -1 if an exception is thrown before the reply is decoded.
        int result = -1;
        try {
            byte[] receiveData = new byte[10];
            // Type 1 sends a zero-length 10-byte header, and the first 10 reply bytes come back,
            // which is why the buffer is exactly 10 bytes.
            result = transferCcid(null, 0, receiveData, timeout,
                            usbDevice, usbDeviceConnection, false, 1);
            if (result < 0) {
                return -1;
            }
            // Only the low two bits of byte 7 are kept, so a successful call returns 0 to 3; for
            // example, a byte 7 of 0x42 gives 2.
            result = receiveData[7] & 0x03;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * transferCcid
     * <p>
     * choose protocol according to type (0: send as is, 1: query slot status, other: wrap in a frame)
     * 
     * @param sendData sendData
     * @param sendDataLength sendDataLength
     * @param receiveData receiveData
     * @param timeout timeout
     * @param usbDevice usbDevice
     * @param usbDeviceConnection usbDeviceConnection
     * @param hasWait hasWait
     * @param type type
     * @return receiveDataLength
     */
    public static synchronized int transferCcid(byte[] sendData, int sendDataLength,
                    byte[] receiveData, long timeout, UsbDevice usbDevice,
                    UsbDeviceConnection usbDeviceConnection, boolean hasWait, int type) {
        int receiveDataLength = 0;
        // Returns -7 before any logging or USB access.
        if (usbDeviceConnection == null) {
            return -7;
        }

        // Other results: -2 short write, -3 wait window elapsed without a data frame, -4 reply of
        // four bytes or fewer, -5 any exception, -6 requestWait returned a different request;
        // otherwise the count of bytes put in receiveData.
        try {
            UsbApi.timeoutMs = timeout;
            Log.d("USBApi", "wantSendData : "
                            + HexUtil.bytesToHexString(sendData, sendDataLength));

            byte[] realSendData;
            int sendLength = 0;
            // hasWait overrides type for what is sent, but type still decides how a reply that
            // follows a wait is copied out.
            if (hasWait) {
                realSendData = CcidFrames.idleCommand;
                sendLength = CcidFrames.idleCommand.length;
            } else if (type == 0) {
                realSendData = sendData;
                sendLength = sendDataLength;
            } else if (type == 1) {
                realSendData = CcidFrames.buildIdleFrame();
                sendLength = 10;
            } else {
                // The frame is a 10-byte header plus the body, and only this prefix of the
                // 1024-byte array from buildTransferFrame is written.
                sendLength = 10 + sendDataLength;
                realSendData = CcidFrames.buildTransferFrame(sendData, sendDataLength);
            }
            Log.d("USBApi",
                            "realSendData : " + HexUtil.bytesToHexString(realSendData, sendLength));

            // Only interface 0 is scanned, and the last bulk IN and last bulk OUT endpoints found
            // are used. With no bulk OUT endpoint, bulkWrite throws and the call returns -5.
            UsbInterface usbInterface = usbDevice.getInterface(0);
            UsbEndpoint inEndpoint = null;
            UsbEndpoint outEndpoint = null;
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                if (usbInterface.getEndpoint(j).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (usbInterface.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_IN) {
                        inEndpoint = usbInterface.getEndpoint(j);
                        Log.d("USBApi", "inEndpoint: " + j);
                    } else {
                        outEndpoint = usbInterface.getEndpoint(j);
                        Log.d("USBApi", "outEndpoint: " + j);
                    }
                }
            }
            usbDeviceConnection.claimInterface(usbInterface, true);

            boolean sendResult = bulkWrite(usbDeviceConnection, outEndpoint, realSendData,
                            sendLength, UsbApi.timeoutMs);
            if (!sendResult) {
                return -2;
            }

            // One 1024-byte request on the IN endpoint is queued here and requeued for every later
            // read in the wait loop.
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
            UsbRequest usbRequest = new UsbRequest();
            usbRequest.initialize(usbDeviceConnection, inEndpoint);
            usbRequest.queue(byteBuffer, 1024);
            // requestWait blocks with no timeout of its own; if it hands back some other request,
            // the call ends with -6.
            if (usbDeviceConnection.requestWait() == usbRequest) {
                // array() returns the whole 1024-byte backing array, not just the bytes received,
                // so bytes past a short reply may be left over from earlier reads.
                byte[] receiveRealData = byteBuffer.array();
                Log.d("USBApi", "receiveRealData : "
                                + HexUtil.bytesToHexString(receiveRealData, 100));

                if (receiveRealData == null || receiveRealData.length <= 4) {
                    return -4;
                } else if (HexUtil.bytesToHexString(receiveRealData, 1).equals("81")) {
                    System.arraycopy(receiveRealData, 0, receiveData, 0, sendLength);
                    receiveDataLength = sendLength;
                } else {
                    // 数据长度
                    int receiveRealDataLength = HexUtil.parseLength(receiveRealData);
                    Log.d("USBApi", "receiveRealDataLength : " + receiveRealDataLength);
                    // A zero length with byte 7 equal to 0x80 means no data yet: keep reading
                    // until a frame with data arrives or the window closes.
                    if (receiveRealDataLength == 0
                                    && HexUtil.hexSlice(receiveRealData, 7, 1).equals("80")) {
                        boolean noneFrame = true;
                        byte[] waitData = new byte[1024];
                        long preTime = SystemClock.elapsedRealtime();
                        // The clock is checked only after a read completes. Each further
                        // zero-length 0x80 frame resets preTime, so the window restarts from the
                        // latest one.
                        while ((SystemClock.elapsedRealtime() - preTime) <= UsbApi.timeoutMs) {
                            byteBuffer.clear();
                            usbRequest.queue(byteBuffer, 1024);
                            if (usbDeviceConnection.requestWait() == usbRequest) {
                                waitData = byteBuffer.array();
                            } else {
                                continue;
                            }
                            // The loop ends successfully only on a frame with a nonzero length
                            // whose first byte is 0x80; other replies are ignored until time runs
                            // out.
                            if (waitData != null && HexUtil.parseLength(waitData) > 0
                                            && HexUtil.hexSlice(waitData, 0, 1).equals("80")) {
                                noneFrame = false;
                                break;
                            } else if (waitData != null && HexUtil.parseLength(waitData) == 0
                                            && HexUtil.hexSlice(waitData, 7, 1).equals("80")) {
                                preTime = SystemClock.elapsedRealtime();
                            } else if (waitData != null
                                            && HexUtil.bytesToHexString(waitData, 1).equals("81")) {
                                // A 0x81 frame during the wait is handled as it would be on the
                                // first read.
                                System.arraycopy(waitData, 0, receiveData, 0, sendLength);
                                return sendLength;
                            }
                        }
                        if (noneFrame) {
                            return -3;
                        }
                        // The length comes from bytes 1 to 3 of the final frame; for example, 80
                        // 03 00 00 gives 3, and bytes 10 to 12 are copied.
                        receiveDataLength = HexUtil.parseLength(waitData);
                        // Type 1 keeps the 10-byte header and reports 10, whatever the body
                        // length.
                        if (type == 1) {
                            System.arraycopy(waitData, 0, receiveData, 0, 10);
                            receiveDataLength = 10;
                        } else if (type == 0) {
                            System.arraycopy(waitData, 10, receiveData, 0, receiveDataLength);
                        } else {
                            System.arraycopy(waitData, 10, receiveData, 0, receiveDataLength);
                        }
                        Log.d("USBApi", "receiveData(hasWait) : "
                                        + HexUtil.bytesToHexString(receiveData, receiveDataLength));
                    } else if (receiveRealDataLength == 0 && type == 1) {
                        System.arraycopy(receiveRealData, 0, receiveData, 0, 10);
                        receiveDataLength = 10;
                        Log.d("USBApi", "receiveData(queryCCID) : "
                                        + HexUtil.bytesToHexString(receiveData, receiveDataLength));
                    } else {
                        // The body starts at offset 10. If receiveData is shorter than the parsed
                        // length, arraycopy throws and the result is -5.
                        System.arraycopy(receiveRealData, 10, receiveData, 0, receiveRealDataLength);
                        receiveDataLength = receiveRealDataLength;
                        Log.d("USBApi", "receiveData(normal) : "
                                        + HexUtil.bytesToHexString(receiveData, receiveDataLength));
                    }
                }
            } else {
                return -6;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception, including array bounds errors from short buffers, collapses to -5.
            receiveDataLength = -5;
        }

        return receiveDataLength;
    }

    /**
     * transferData
     * <p>
     * choose protocol according to isPCSC
     * 
     * @param sendData sendData
     * @param sendDataLength sendDataLength
     * @param receiveData receiveData
     * @param timeout timeout
     * @param usbDevice usbDevice
     * @param usbDeviceConnection usbDeviceConnection
     * @param hasWait hasWait
     * @param isPCSC isPCSC
     * @return receiveDataLength
     */
    public static synchronized int transferData(byte[] sendData, int sendDataLength,
                    byte[] receiveData, long timeout, UsbDevice usbDevice,
                    UsbDeviceConnection usbDeviceConnection, boolean hasWait, boolean isPCSC) {
        // Same sequence and codes as transferCcid, but isPCSC only chooses between sending the
        // bytes as given and wrapping them; there is no header-only status path.
        int receiveDataLength = 0;
        if (usbDeviceConnection == null) {
            return -7;
        }

        try {
            UsbApi.timeoutMs = timeout;
            Log.d("USBApi", "wantSendData : "
                            + HexUtil.bytesToHexString(sendData, sendDataLength));

            byte[] realSendData;
            int sendLength = 0;
            // As in transferCcid, hasWait sends the idle command in place of the caller's data.
            if (hasWait) {
                realSendData = CcidFrames.idleCommand;
                sendLength = CcidFrames.idleCommand.length;
            } else if (isPCSC) {
                realSendData = sendData;
                sendLength = sendDataLength;
            } else {
                sendLength = 10 + sendDataLength;
                realSendData = CcidFrames.buildTransferFrame(sendData, sendDataLength);
            }
            Log.d("USBApi",
                            "realSendData : " + HexUtil.bytesToHexString(realSendData, sendLength));

            UsbInterface usbInterface = usbDevice.getInterface(0);
            UsbEndpoint inEndpoint = null;
            UsbEndpoint outEndpoint = null;
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                if (usbInterface.getEndpoint(j).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (usbInterface.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_IN) {
                        inEndpoint = usbInterface.getEndpoint(j);
                        Log.d("USBApi", "inEndpoint: " + j);
                    } else {
                        outEndpoint = usbInterface.getEndpoint(j);
                        Log.d("USBApi", "outEndpoint: " + j);
                    }
                }
            }
            usbDeviceConnection.claimInterface(usbInterface, true);
            boolean sendResult = bulkWrite(usbDeviceConnection, outEndpoint, realSendData,
                            sendLength, UsbApi.timeoutMs);
            if (!sendResult) {
                return -2;
            }
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
            UsbRequest usbRequest = new UsbRequest();
            usbRequest.initialize(usbDeviceConnection, inEndpoint);
            usbRequest.queue(byteBuffer, 1024);
            if (usbDeviceConnection.requestWait() == usbRequest) {
                byte[] receiveRealData = byteBuffer.array();
                Log.d("USBApi", "receiveRealData : "
                                + HexUtil.bytesToHexString(receiveRealData, 100));

                if (receiveRealData == null || receiveRealData.length <= 4) {
                    return -4;
                } else if (HexUtil.bytesToHexString(receiveRealData, 1).equals("81")) {
                    System.arraycopy(receiveRealData, 0, receiveData, 0, sendLength);
                    receiveDataLength = sendLength;
                } else {
                    // 数据长度
                    int receiveRealDataLength = HexUtil.parseLength(receiveRealData);
                    Log.d("USBApi", "receiveRealDataLength : " + receiveRealDataLength);
                    if (receiveRealDataLength == 0
                                    && HexUtil.hexSlice(receiveRealData, 7, 1).equals("80")) {
                        boolean noneFrame = true;
                        byte[] waitData = new byte[1024];
                        long preTime = SystemClock.elapsedRealtime();
                        while ((SystemClock.elapsedRealtime() - preTime) <= UsbApi.timeoutMs) {
                            byteBuffer.clear();
                            usbRequest.queue(byteBuffer, 1024);
                            if (usbDeviceConnection.requestWait() == usbRequest) {
                                waitData = byteBuffer.array();
                            } else {
                                continue;
                            }
                            if (waitData != null && HexUtil.parseLength(waitData) > 0
                                            && HexUtil.hexSlice(waitData, 0, 1).equals("80")) {
                                noneFrame = false;
                                break;
                            } else if (waitData != null && HexUtil.parseLength(waitData) == 0
                                            && HexUtil.hexSlice(waitData, 7, 1).equals("80")) {
                                preTime = SystemClock.elapsedRealtime();
                            } else if (waitData != null
                                            && HexUtil.bytesToHexString(waitData, 1).equals("81")) {
                                System.arraycopy(waitData, 0, receiveData, 0, sendLength);
                                return sendLength;
                            }
                        }
                        // After a wait, the body length is returned straight from the final frame
                        // rather than through receiveDataLength.
                        if (noneFrame) {
                            return -3;
                        } else {
                            System.arraycopy(waitData, 10, receiveData, 0,
                                            HexUtil.parseLength(waitData));
                            Log.d("USBApi", "receiveData(hasWait) : "
                                            + HexUtil.bytesToHexString(receiveData,
                                                            HexUtil.parseLength(waitData)));
                            return HexUtil.parseLength(waitData);
                        }
                    } else {
                        // Also reached for zero-length replies without the 0x80 marker, which copy
                        // nothing and return 0.
                        System.arraycopy(receiveRealData, 10, receiveData, 0, receiveRealDataLength);
                        receiveDataLength = receiveRealDataLength;
                        Log.d("USBApi", "receiveData : "
                                        + HexUtil.bytesToHexString(receiveData, receiveDataLength));
                    }
                }
            } else {
                return -6;
            }
        } catch (Exception e) {
            e.printStackTrace();
            receiveDataLength = -5;
        }
        return receiveDataLength;
    }

    /**
     * powerOnIcc
     * 
     * @param receiveData receiveData
     * @param timeout timeout
     * @param usbDevice usbDevice
     * @param usbDeviceConnection usbDeviceConnection
     * @return result
     */
    public static synchronized int powerOnIcc(byte[] receiveData, long timeout,
                    UsbDevice usbDevice, UsbDeviceConnection usbDeviceConnection) {
        int result = 0;
        try {
            // A fixed 10-byte frame goes out unwrapped because isPCSC is true. The reply body is
            // copied by transferData's rules, and its result code is returned unchanged.
            byte[] sendData = new byte[] {
                            0x62, 0x00, 0x00, 0x00, 0x00, 0x00, 0x24, 0x00, 0x00, 0x00
            };
            result = transferData(sendData, sendData.length, receiveData, timeout, usbDevice,
                            usbDeviceConnection, false, true);
        } catch (Exception e) {
            e.printStackTrace();
            // transferData catches its own exceptions, so -1 comes only from a failure outside
            // that call.
            result = -1;
        }

        return result;
    }

    /**
     * bulkWrite, in chunks of 128 bytes
     * 
     * @param usbDeviceConnection usbDeviceConnection
     * @param outEndpoint outEndpoint
     * @param buffer buffer
     * @param length length
     * @param timeOut timeOut
     * @return write result
     */
    private static boolean bulkWrite(UsbDeviceConnection usbDeviceConnection,
                    UsbEndpoint outEndpoint, byte[] buffer, int length, long timeOut) {
        boolean sendSuccess;
        int sentTotalLength = 0;
        // outEndpoint is dereferenced here, so a null endpoint throws at this point.
        Log.d("USBApi", "outEndpoint.getMaxPacketSize() : " + outEndpoint.getMaxPacketSize());
        // The data is split into 128-byte chunks; for example, length 300 gives 3 chunks of 128,
        // 128 and 44.
        int transTimes = HexUtil.ceilDiv(length, 128);
        // A length of 128 or less, including 0, goes out in a single transfer.
        if (transTimes > 1) {
            byte[] buff;
            for (int j = 0; j < transTimes; j++) {
                if (j == transTimes - 1) {
                    buff = new byte[length - j * 128];
                    System.arraycopy(buffer, j * 128, buff, 0, length - j * 128);
                } else {
                    buff = new byte[128];
                    System.arraycopy(buffer, j * 128, buff, 0, 128);
                }
                // bulkTransfer returns a negative count on failure, which drags the total below
                // length; the remaining chunks are still sent.
                sentTotalLength += usbDeviceConnection.bulkTransfer(outEndpoint, buff, buff.length,
                                (int) timeOut);
            }
        } else {
            sentTotalLength = usbDeviceConnection.bulkTransfer(outEndpoint, buffer, length,
                            (int) timeOut);
        }

        // Success requires the summed count to equal length exactly.
        if (sentTotalLength == length) {
            sendSuccess = true;
        } else {
            sendSuccess = false;
        }

        return sendSuccess;
    }
}
