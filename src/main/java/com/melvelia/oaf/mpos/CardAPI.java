/*
 * Turns card-reader requests into command frames and posts each one as a RequestData event on the
 * default EventBus, so each call returns without waiting for the device. Replies come back as bus
 * events to one static CardAPICallBack shared by all instances, which forwards them to the
 * listener given to setCallback. Most requests build a payload from fixed header bytes, BCD length
 * prefixes and copied arrays. Key clearing, serial-number clearing and reset go to the DatahubInit
 * singleton instead. Timeouts handed to RequestData are in milliseconds.
 */
package com.melvelia.oaf.mpos;

import com.melvelia.common.ByteUtils;
import com.melvelia.oaf.device.Status;
import com.melvelia.libpboc.callback.ConfirmCardNoResult;
import com.melvelia.libpboc.callback.SelAppResult;
import com.melvelia.oaf.apiv2.CallBackCardInterface;
import com.melvelia.oaf.apiv2.RequestCardInterface;
import com.melvelia.oaf.card.StartPbocOptionAttribute;
import com.melvelia.oaf.datahub.DatahubInit;
import com.melvelia.oaf.datahub.protocol.PackageUtils;
import com.melvelia.oaf.datahub.protocol.RequestData;
import com.melvelia.oaf.key.Param1LLVar;
import com.melvelia.org.scf4a.EventRead;

import de.greenrobot.event.EventBus;

public class CardAPI implements RequestCardInterface {
    /**
     * Static and created lazily by the constructor, so every instance shares one subscriber and
     * its listener.
     */
    private static CardAPICallBack mCallBack = null;
    private CallBackCardInterface callback;

    public CardAPI() {
        if (null == mCallBack) {
            mCallBack = new CardAPICallBack();
        }
        if (!EventBus.getDefault().isRegistered(mCallBack)) {
            EventBus.getDefault().register(mCallBack);
        }
    }

    public static void unRegister() {
        EventBus.getDefault().unregister(mCallBack);
    }

    private void writeData(byte[] cmd, byte[] data) {
        EventBus.getDefault().post(new RequestData(cmd, data));
    }

    private void writeData(byte[] cmd, byte[] data, int timeout) {
        EventBus.getDefault().post(new RequestData(cmd, data, timeout));
    }

    @Override
    public void EMV_SetAID(int sn, byte[] aid) {
        Param1LLVar param1LLVar = new Param1LLVar(sn, aid);
        byte[] data = param1LLVar.toBytes();

    }

    @Override
    public void EMV_SetCAPK(int op, byte[] capk) {
        Param1LLVar param1LLVar = new Param1LLVar(op, capk);
        byte[] data = param1LLVar.toBytes();

    }


    @Override
    public void onSetConfirmCardNoResponse(boolean hasPan) {
        EventBus.getDefault().post(new ConfirmCardNoResult(hasPan ? Status.OK : Status.ERROR));
    }

    @Override
    public void onSetSelAppResponse(int item) {
        // Shifts the zero-based item to one-based, so the first entry (item 0) is sent as 1.
        EventBus.getDefault().post(new SelAppResult(Status.OK, item + 1));
    }


    public void requestCheckCard(int cardType, int timeoutSec, int requestInputPin, int requestInputOprId, byte[] pan) {
        // Only card type and timeout are sent. The frame gets the low 8 bits of timeoutSec, while
        // the full value times 1000 becomes the bus timeout, so 300 s sends 0x2C but waits 300000
        // ms.
        writeData(PackageUtils.CMD_MAGTRACK_OPEN, new byte[]{(byte) cardType, (byte) (timeoutSec & 0xFF)}, (timeoutSec * 1000));
    }

    @Override
    public void requestCheckCard(int param, byte[] pan, int cardType, int timeoutSec, byte[] pinAlg) {
        byte[] cmd = PackageUtils.CMD_MAGTRACK_OPEN;
        // A fixed 256-byte scratch buffer; only the i bytes actually written are copied into
        // dataFinal and sent.
        byte[] data = new byte[256];
        int i = 0;
        data[i++] = (byte) (cardType & 0xFF);
        data[i++] = (byte) (timeoutSec & 0xFF);
        data[i++] = (byte) (0x01);
        // Param 0 writes 00 00 with nothing after it. Any other value writes 00 01 and then its
        // low byte, which makes the frame one byte longer.
        if (param == 0) {
            data[i++] = (byte) (0x00);
            data[i++] = (byte) (0x00);
        } else {
            data[i++] = (byte) (0x00);
            data[i++] = (byte) (0x01);
            data[i++] = (byte) (param & 0xFF);
        }
        byte[] asciiPan = ByteUtils.bcd2Ascii(pan);
        data[i++] = (byte) (0x00);
        // 0x00 0x12 precedes exactly 12 PAN characters, so pan must give at least 12 characters
        // from bcd2Ascii or the loop throws.
        data[i++] = (byte) (0x12);
        // first 12 ASCII characters of the PAN
        for (int j = 0; j < 12; j++) {
            data[i++] = asciiPan[j];
        }
        // A null pinAlg writes a single 0x00; otherwise its length byte is written, then its
        // bytes. Four zero bytes always end the frame, so param 0 with a null pinAlg gives
        // 3+2+2+12+1+4 = 24 bytes.
        if (pinAlg != null) {
            data[i++] = ByteUtils.intByte(pinAlg.length);
            for (int j = 0; j < pinAlg.length; j++) {
                data[i++] = pinAlg[j];
            }
        } else {
            data[i++] = (byte) (0x00);
        }
        data[i++] = (byte) (0x00);
        data[i++] = (byte) (0x00);
        data[i++] = (byte) (0x00);
        data[i++] = (byte) (0x00);
        byte[] dataFinal = new byte[i];
        System.arraycopy(data, 0, dataFinal, 0, i);
        writeData(cmd, dataFinal, (timeoutSec * 1000));
    }


    @Override
    public void requestClearKey() {
        DatahubInit.getInstance().requestClearKey();
    }

    @Override
    public void requestClearSN() {
        DatahubInit.getInstance().requestClearSN();
    }

    @Override
    public void requestCloseCheckCard() {
        // The read-cancel event is posted before the close frame, so subscribers see the cancel
        // ahead of the close request.
        EventBus.getDefault().post(new EventRead.L1ReadCancel());
        writeData(PackageUtils.CMD_MAGTRACK_CLOSE, new byte[]{(byte) (0x07)});
    }

    @Override
    public void requestGetMagCardData(byte[] data, int piccardtype) {

        byte[] cmd = PackageUtils.CMD_MAGTRACK_READ;
        // Byte 0 is 0x07, bytes 1–10 are zero, byte 11 is piccardtype, byte 12 is zero and bytes
        // 13–14 hold the BCD length of data, followed by data. With 8 data bytes the frame is 23
        // bytes and data starts at offset 15.
        byte[] bytes = new byte[1 + 10 + 1 + 1 + 2 + data.length];
        byte[] bcdBytes = ByteUtils.int2BCDByteArray(data.length);
        int length = data.length;
        bytes[0] = (byte) 0x07;
        byte[] arr = new byte[10];
        for (int i = 0; i < 10; i++) {
            arr[i] = (byte) 0x00;
        }
        System.arraycopy(arr, 0, bytes, 1, 10);
        bytes[11] = ByteUtils.intByte(piccardtype);//PICC片
        bytes[12] = ByteUtils.intByte(0);
        bytes[13] = bcdBytes[0];
        bytes[14] = bcdBytes[1];
        System.arraycopy(data, 0, bytes, bytes.length - length, length);
        writeData(cmd, bytes);

    }

    @Override
    public void requestIDCard(int slot, byte[] apdu) {
        byte[] cmd = PackageUtils.CMD_IDCARD_SEND_APDU;
        // Slot, two BCD length bytes, then the APDU. It is sent with the ID-card command and a
        // 10000 ms timeout, whereas requestSendApdu uses the IC-card command and no timeout.
        byte[] bytes = new byte[1 + 2 + apdu.length];
        byte[] bcdBytes = ByteUtils.int2BCDByteArray(apdu.length);
        int length = apdu.length;
        bytes[0] = (byte) (slot & 0xFF);
        bytes[1] = bcdBytes[0];
        bytes[2] = bcdBytes[1];
        System.arraycopy(apdu, 0, bytes, bytes.length - length, length);
        writeData(cmd, bytes, 10000);
    }

    public void requestIcTrack() {
        writeData(PackageUtils.CMD_CARD_IC_TRACK, new byte[0]);
    }

    @Override
    public void requestIccState() {
        writeData(PackageUtils.CMD_ICCARD_QUERY, new byte[0]);
    }


    @Override
    public void requestPbocComplete(int state) {
        writeData(PackageUtils.CMD_PBOC_OPTION_END, new byte[]{ByteUtils.intByte(state)});
    }

    @Override
    public void requestPbocSecondGAC(String data) {
        writeData(PackageUtils.CMD_PBOC_SECOND_AUTHORIZE, ByteUtils.hexString2ByteArray(data), 10000);
    }

    @Override
    public void requestPbocStart(int slot, StartPbocOptionAttribute attribute) {
        byte[] cmd = PackageUtils.CMD_PBOC_OPTION_START;
        // Six header bytes (0x00, card type, slot, compulsory-online id, 0x00, 0x00) come before
        // the TLV. The 512-byte buffer leaves room for at most 506 TLV bytes, and a null TLV
        // throws.
        byte[] data = new byte[512];
        int i = 0;
        data[i++] = (byte) 0x00;
        data[i++] = ByteUtils.intByte(attribute.getCardType());
        data[i++] = ByteUtils.intByte(slot);
        data[i++] = ByteUtils.intByte(attribute.getCompulsoryOnlineId());
        data[i++] = (byte) 0x00;
        data[i++] = (byte) 0x00;
        byte[] tlv = attribute.getTlv();
        System.arraycopy(tlv, 0, data, i, tlv.length);
        i += tlv.length;
        byte[] resultData = new byte[i];
        System.arraycopy(data, 0, resultData, 0, i);
        writeData(cmd, resultData, 10000);
    }


    @Override
    public void requestPowerOffIcc(int slot) {
        writeData(PackageUtils.CMD_ICCARD_POWER_OFF, new byte[]{(byte) (slot & 0xFF)});
    }


    @Override
    public void requestPowerOnIcc(int slot, int type, int voltage) {
        byte[] cmd = PackageUtils.CMD_ICCARD_POWER_ON;
        // The voltage is printed as two decimal digits and then read as hex, so 5 becomes 00 00 00
        // 05 and 33 becomes 00 00 00 0x33. The 6-byte frame is slot, type, then these 4 bytes.
        byte[] voltageBytes = ByteUtils.hexString2ByteArray(String.format("000000%02d", voltage));
        byte[] data = new byte[6];
        int i = 0;
        data[i++] = (byte) (slot & 0xFF);
        data[i++] = (byte) (type & 0xFF);
        System.arraycopy(voltageBytes, 0, data, i, 4);
        writeData(cmd, data);
    }


    @Override
    public void requestReset() {
        byte[] cmd = PackageUtils.CMD_MANAGE_CLOSEDEVICE;
        // Reset goes through the DatahubInit singleton with the close-device command rather than
        // through writeData.
        DatahubInit.getInstance().requestResetMpos(cmd);
    }

    @Override
    public void requestSendApdu(int slot, byte[] apdu, int apduLength) {
        byte[] cmd = PackageUtils.CMD_ICCARD_SEND_APDU;
        // Uses apduLength, not apdu.length, so only the first apduLength bytes are sent and apdu
        // must hold at least that many.
        byte[] bytes = new byte[1 + 2 + apduLength];
        byte[] bcdBytes = ByteUtils.int2BCDByteArray(apduLength);
        bytes[0] = (byte) (slot & 0xFF);
        bytes[1] = bcdBytes[0];
        bytes[2] = bcdBytes[1];
        System.arraycopy(apdu, 0, bytes, bytes.length - apduLength, apduLength);
        writeData(cmd, bytes);
    }

    public void requestSendApduEx(int slot, byte[] apdu, int apduLength, byte[] tlv, int tlvLength) {
        byte[] cmd = PackageUtils.CMD_ICCARD_SEND_APDU;
        // Slot, BCD APDU length, APDU, BCD TLV length, then TLV. A 5-byte APDU with a 3-byte TLV
        // gives 13 bytes, with the TLV length at offsets 8–9 and the TLV from offset 10.
        byte[] bytes = new byte[1 + 2 + apduLength + 2 + tlvLength];
        byte[] bcdBytes = ByteUtils.int2BCDByteArray(apduLength);
        bytes[0] = (byte) (slot & 0xFF);
        bytes[1] = bcdBytes[0];
        bytes[2] = bcdBytes[1];
        System.arraycopy(apdu, 0, bytes, 3, apduLength);
        int offset = 3 + apduLength;
        bcdBytes = ByteUtils.int2BCDByteArray(tlvLength);
        bytes[offset++] = bcdBytes[0];
        bytes[offset++] = bcdBytes[1];
        System.arraycopy(tlv, 0, bytes, offset, tlvLength);
        writeData(cmd, bytes);
    }

    public void setCallback(CallBackCardInterface callback) {
        // A null callback unregisters the shared handler for every instance and leaves the old
        // listener on it. A non-null one replaces the listener and re-registers the handler if it
        // is not registered.
        if (null == callback) {
            unRegister();
        } else {
            this.callback = callback;
            mCallBack.setCallback(callback);
            if (!EventBus.getDefault().isRegistered(mCallBack)) {
                EventBus.getDefault().register(mCallBack);
            }
        }

    }
}
