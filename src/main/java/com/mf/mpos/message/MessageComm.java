/*
 * Routes request and reply exchanges between the command layer and one link, chosen among
 * Bluetooth, audio and BLE channels, with all state held in static fields. init picks and
 * initializes the channel and connect opens it. send builds a frame from a MessageRequest and
 * hands it to transceive, which writes it and then calls receive to collect the matching reply.
 * Negative CommError codes travel in place of a length through these calls into MessageReply,
 * where toStatus turns them into a ResultCode. Setting userCancelled ends a running receive loop.
 */
package com.mf.mpos.message;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.audio.AudioRecorder;
import com.mf.mpos.command.Controller;
import com.mf.mpos.command.PosEnums;
import com.mf.mpos.command.PosEnums.ConnectType;
import com.mf.mpos.command.PosEnums.ResultCode;
import com.mf.mpos.message.comm.AudioChannel;
import com.mf.mpos.message.comm.BleChannel;
import com.mf.mpos.message.comm.BluetoothChannel;
import com.mf.mpos.message.comm.CommChannel;
import com.mf.mpos.util.HexUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageComm {
    static String TAG = "MessageComm";
    static CommChannel bluetoothComm = new BluetoothChannel();
    static CommChannel audioComm = new AudioChannel();
    static CommChannel bleComm = new BleChannel();
    /**
     * Starts as the Bluetooth channel, so getCommType reports BLUETOOTH until init selects another
     * one.
     */
    static CommChannel activeComm = bluetoothComm;
    /**
     * Tracks whether activeComm.init has run for the current context and channel; destroy clears
     * it so the next init call initializes again.
     */
    static boolean initialized = false;
    static Context context = null;

    public static Context appContext = null;

    /**
     * Checked by receive on every loop pass; connect and transceive reset it to false before a new
     * exchange.
     */
    public static boolean userCancelled = false;

    public static MessageReply send(MessageRequest frame){
        // Waits up to 5000 ms for the reply.
        return send(frame,5000);
    }


    public static MessageReply send(MessageRequest frame, int timeout) {
        // When not connected nothing is written and the reply carries SENDERROR with null data,
        // which getStatus maps to CONNDISCONNECT.
        if(!isConnected())
            return new MessageReply(null, CommError.SENDERROR.getCode());

        // The receive buffer is 2048 bytes, and receive rejects any announced frame longer than
        // it.
        byte[] tempbuffer = new byte[2048];
        byte[] buffer = new byte[2048];
        int tempbuffercount = frame.buildFrame(tempbuffer);
        int count = transceive(tempbuffer, tempbuffercount, buffer, timeout);
        // A link lost during the wait also leads to Controller.disconnect being called.
        if(count==CommError.DISCONNECTERROR.getCode()){
            Log.w(TAG,"TRANSERROR.DISCONNECTERROR disconnectPos");
            Controller.disconnect();
        }

        // count is either the frame length or a negative CommError code; MessageReply uses its
        // sign to decide how getStatus reads it.
        MessageReply reply = new MessageReply(buffer, count);

        if(reply.getStatus() == ResultCode.CANCEL) {
            Controller.getPowerStatus();
        }
        return reply;
    }

    public static void init(Context _context, ConnectType connectType) {
        Log.w(TAG,"init "+ _context.toString()+" "+connectType.name());
        // A different context first releases the current channel so that it is initialized again
        // below with the new one.
        if(context!=_context) {
            destroy();
            context = _context;
        }
        if(context != null)
            appContext = context.getApplicationContext();

        // Switching link type releases the old channel before activeComm is repointed; any type
        // other than BLUETOOTH or AUDIO selects BLE.
        if(getCommType()!=connectType) {
            destroy();
            if (connectType == ConnectType.BLUETOOTH)
                activeComm = bluetoothComm;
            else
                if (connectType == ConnectType.AUDIO)
                    activeComm = audioComm;
                else
                    activeComm = bleComm;
        }

        // Runs only on first use or after a destroy, so repeated calls with the same context and
        // type do not initialize the channel twice.
        if(!initialized) {
            Log.w(TAG,"comm.init "+ _context.toString()+" "+connectType.name());
            activeComm.init(_context);
            initialized = true;
        }
    }
    public static PosEnums.ConnectType getCommType(){
        // Derived from the class of activeComm rather than stored, with Bluetooth as the fallback.
        if(activeComm instanceof BleChannel)
            return PosEnums.ConnectType.BLE;
        else if(activeComm instanceof AudioChannel)
            return PosEnums.ConnectType.AUDIO;
        else
            return PosEnums.ConnectType.BLUETOOTH;
    }

    public static void destroy() {
        Log.w(TAG,"destory "+ getCommType().name());
        // A failure while releasing is only printed, so the flag is still cleared and init can go
        // on.
        try {
            activeComm.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initialized = false;
    }

    public static boolean isConnected() {
        return activeComm.isConnected();
    }

    public static boolean connect(String name) {
        userCancelled = false;
        return activeComm.connect(name);
    }

    public static void disconnect() {
        activeComm.disconnect();
    }

    //if all data has received then return data length else return the error code
    public static int receive(int timeout, byte[] buffer){
        long starttime = System.currentTimeMillis();
        int bufferlen = 0;
        int packagelen = 0;
        while(true) {
            // The loop ends on timeout, cancellation or a lost link; the checks after the loop
            // pick the error, with cancellation taking priority over disconnect and disconnect
            // over timeout.
            if ((System.currentTimeMillis() - starttime) >= timeout || userCancelled || !activeComm.isConnected()) {

                break;
            }
            try {
                // Polls every 10 ms while the channel has nothing to read.
                if(activeComm.available()<=0) {
                    Thread.sleep(10);
                    continue;
                }
                Log.w(TAG, "ReceiveData: available=" + activeComm.available());
                // Header sync reads one byte at a time until 0x4D is followed by 0x46; any other
                // byte is dropped and bufferlen stays 0.
                if(bufferlen==0 && activeComm.read(buffer, bufferlen, 1)==1) {
                    if(buffer[bufferlen]==0x4d){
                        if(activeComm.read(buffer, bufferlen+1, 1)==1){
                            if(buffer[bufferlen+1]==0x46) {
                                bufferlen = 0x02;
                                packagelen = 0x00;
                            }
                        }
                    }
                }
                // Fills bytes 2 and 3, possibly over several passes when read returns fewer bytes.
                if(bufferlen>=0x02 && bufferlen<0x04) {
                    bufferlen += activeComm.read(buffer, bufferlen, 4 - bufferlen);
                    if(bufferlen==0x04) {
                        // The length bytes are BCD, read as decimal by printing them in hex: 0x01
                        // 0x23 gives 123, and adding header, length field, end marker and checksum
                        // gives 129 bytes. A nibble above 9 fails parsing, and any length under 8
                        // or over the buffer restarts the header search.
                        String strLen1 = String.format("%02X", (buffer[2] & 0xff));
                        String strLen2 = String.format("%02X", (buffer[3] & 0xff));
                        try {
                            packagelen = 100 * Integer.parseInt(strLen1) + Integer.parseInt(strLen2) + 2 + 2 + 1 + 1;
                        } catch (NumberFormatException e) {
                            packagelen = 0;
                        }
                        if (packagelen > buffer.length || packagelen < 8) {
                            Log.w(TAG, "ReceiveData: invalid package length " + packagelen);
                            bufferlen = 0;
                            packagelen = 0;
                        }
                    }
                }
                // Keeps reading until the announced length is reached, carrying partial reads over
                // to later passes.
                if(bufferlen>=0x04) {
                    bufferlen += activeComm.read(buffer, bufferlen, packagelen-bufferlen);
                    if(bufferlen==packagelen) {
                        // A reply must carry the request's sequence plus one, and 127 wraps to 0.
                        boolean sequ = (MessageRequest.sequence + 1) == buffer[7];
                        if(MessageRequest.sequence == 127 && buffer[7] == 0){
                            sequ = true;
                        }
                        if(sequ) {
                            return bufferlen;
                        }else {
                            // a frame that does not answer the current request is passed on
                            MessageReply reply = new MessageReply(buffer, packagelen);
                            // Any other complete frame hands its byte at offset 10 to the pending
                            // request as a status, and the search starts again within the same
                            // timeout.
                            byte result = reply.readByte();
                            if(Controller.pendingRequest != null) {
                                Controller.pendingRequest.onStatus(result);
                            }
                            bufferlen = 0;
                        }
                    }
                }
            }catch (Exception e){
                // A read failure waits 300 ms and retries until one of the exit conditions holds.
                Log.e(TAG,"socket read fail." + e.getMessage());
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();;
                }
            }
        }
        if(userCancelled)
            return CommError.USERCANCELERROR.getCode();
        if(!activeComm.isConnected())
            return CommError.DISCONNECTERROR.getCode();

        return CommError.RECVTIMEOUTERROR.getCode();
    }

    public static void setUserCancelled(boolean _u){
        userCancelled = _u;
    }


    /**
     * SENDERROR and DISCONNECTERROR both map to CONNDISCONNECT; OTHERERROR and any unknown code
     * map to OTHERERR.
     */
    public static ResultCode toStatus(int code) {
        if(code==CommError.CONNECTERROR.getCode())
            return ResultCode.CONNFAIL;
        else if(code==CommError.SENDERROR.getCode())
            return ResultCode.CONNDISCONNECT;
        else if(code==CommError.RECVTIMEOUTERROR.getCode())
            return ResultCode.TIMEOUT;
        else if(code==CommError.USERCANCELERROR.getCode())
            return ResultCode.CANCEL;
        else if(code==CommError.DISCONNECTERROR.getCode())
            return ResultCode.CONNDISCONNECT;
        else
            return ResultCode.OTHERERR;
    }

    //return received data length or an error code
    public static int transceive(byte[] data, int dataLen, byte[] buffer, int timeout){
        setUserCancelled(false);
        try {
            activeComm.clear();

            long timer = System.currentTimeMillis();

            int ret = activeComm.write(data, 0, dataLen);
            // A short write is reported as SENDERROR without waiting for a reply.
            if (ret != dataLen) {
                return CommError.SENDERROR.getCode();
            }

            DateFormat sdf =  new SimpleDateFormat("HH:mm:ss");
            HexUtil.logHex(TAG, "MFM60SEND("+sdf.format(new Date())+"):", data, dataLen);
            int recvlen = receive(timeout, buffer);
            if(recvlen>0)
                HexUtil.logHex(TAG, "MFM60RECV("+sdf.format(new Date())+"):", buffer, recvlen);
            long diff = System.currentTimeMillis() - timer;
            // Bytes per second over the whole exchange: 20 bytes sent and 30 received in 100 ms
            // give 500, and a negative recvlen lowers the figure.
            long speed = diff > 0 ? ((dataLen + recvlen) * 1000 / diff) : 0;
            String log = String.format("t=%d sendlen=%d recvlen=%d  d= %d ", diff, dataLen, recvlen, speed);
            log += " recvheaderdata=" + AudioRecorder.hasDecoded;
            Log.w(TAG, log);
            return recvlen;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception during the exchange yields OTHERERROR (-7).
        return CommError.OTHERERROR.getCode();
    }

    /**
     * The codes are negative so they can't be taken for a frame length, which receive returns only
     * once it is at least 8.
     */
    enum CommError{
        CONNECTERROR(-1),SENDERROR(-2), RECVTIMEOUTERROR(-3),
        USERCANCELERROR(-4), DISCONNECTERROR(-5),OTHERERROR(-7);
        private int code = -7;
        private CommError(int code){
            this.code=code;
        }

        public int getCode() {
            return code;
        }
    }







}
