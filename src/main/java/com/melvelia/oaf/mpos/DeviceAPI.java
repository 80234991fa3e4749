/*
 * Carries the app's device requests out and the reader's answers back. The constructor registers
 * the instance on the default EventBus, so the onEventMainThread handlers receive every result
 * event of the matching class. A request either goes through the CmdMgr singleton or is framed
 * here by writeData as a command code plus payload. Each result class maps to exactly one callback
 * method, mostly as the 0/1 code from RespondResult.getResult; set the callback before sending,
 * since an answer that arrives while it is null is dropped.
 */
package com.melvelia.oaf.mpos;

import com.melvelia.common.ByteUtils;
import com.melvelia.oaf.apiv2.CallBackDeviceInterface;
import com.melvelia.oaf.apiv2.RequestDeviceInterface;
import com.melvelia.oaf.datahub.protocol.CmdMgr;
import com.melvelia.oaf.datahub.protocol.PackageUtils;
import com.melvelia.oaf.datahub.protocol.RequestData;
import com.melvelia.oaf.device.BMac;
import com.melvelia.oaf.device.BName;
import com.melvelia.oaf.device.BatteryInfo;
import com.melvelia.oaf.device.BleAddressName;
import com.melvelia.oaf.device.CloseDevice;
import com.melvelia.oaf.device.DevQrcode;
import com.melvelia.oaf.device.DevRandom;
import com.melvelia.oaf.device.GetSNResult;
import com.melvelia.oaf.device.HWVer;
import com.melvelia.oaf.device.MposHome;
import com.melvelia.oaf.device.MposReset;
import com.melvelia.oaf.device.Psam;
import com.melvelia.oaf.device.ResultUpdateAppFirmware;
import com.melvelia.oaf.device.SetSNResult;
import com.melvelia.org.scf4a.EventWrite;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import de.greenrobot.event.EventBus;

/**
 * Device management requests, sent as RequestData on the EventBus; the reader's answers (see MPos)
 * come back to the callback on the main thread.
 */
public class DeviceAPI implements RequestDeviceInterface {

    /**
     * Replaced, not added to: only the last callback set hears the answers.
     */
    private CallBackDeviceInterface callback;

    public DeviceAPI() {
        // The check comes first because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setCallback(CallBackDeviceInterface callback) {
        this.callback = callback;
    }

    private void writeData(byte[] cmd, byte[] data) {
        // Only posts the request; the answer arrives later as a result event, never as a return
        // value.
        EventBus.getDefault().post(new RequestData(cmd, data));
    }

    @Override
    public void requestDeviceInfo() {
        CmdMgr.getInstance().getDevInfo();
    }

    @Override
    public void requestCloseDevice() {
        CmdMgr.getInstance().getCloseDevice();
    }

    @Override
    public void requestRandom() {
        CmdMgr.getInstance().getDeviceRandom();
    }

    @Override
    public void requestMposReset() {
        CmdMgr.getInstance().getManageMposReset();
    }

    @Override
    public void requestMposBackMain() {
        CmdMgr.getInstance().getManageMposHome();
    }

    @Override
    public void requestBTMacAddressAndName() {
        CmdMgr.getInstance().getMacName();
    }

    @Override
    public void requestSetBleMac(String bleMac) {
        // The colon separators are stripped before hex conversion, so "AA:BB:CC:DD:EE:FF" goes out
        // as the six bytes AA BB CC DD EE FF.
        writeData(PackageUtils.CMD_MANAGE_SETBLEMAC, ByteUtils.hexString2ByteArray(bleMac.replace(":", "")));
    }

    @Override
    public void requestSetBleName(String bleName) {
        writeData(PackageUtils.CMD_MANAGE_SETBLENAME, ByteUtils.string2ASCIIByteArray(bleName));
    }

    @Override
    public void requestGetDeviceSn() {
        // Sent with an empty payload; the answer comes back as GetSNResult.
        writeData(PackageUtils.CMD_MANAGE_GETSN, new byte[0]);
    }

    @Override
    public void requestSetPsam(String master, String sub) {
        // master and sub are joined before conversion, so the reader receives one run of bytes;
        // for example "0102" and "03" become 01 02 03.
        writeData(PackageUtils.CMD_MANAGE_SETPSAM, ByteUtils.hexString2ByteArray(master + sub));
    }

    @Override
    public void requestDevQRCode(int type, int width, int height, int margin, int quite, int brightness,
                                 int contrast, String data) {
        // Each setting is cast to one byte, keeping only its low eight bits, so values must stay
        // within 0 to 255; a width of 300 would go out as 44.
        byte[] head = {(byte) type, (byte) width, (byte) height, (byte) margin, (byte) quite,
                (byte) brightness, (byte) contrast};
        // The seven setting bytes come first, then the text to encode, as ASCII.
        writeData(PackageUtils.CMD_MANAGE_QRCODE, ByteUtils.mergeByteArray(head, ByteUtils.string2ASCIIByteArray(data)));
    }

    @Override
    public void onOTAUpdate(String versionTag) {
        // The version tag is passed on as the path of the image file to send.
        requestStartOTA(versionTag);
    }

    @Override
    public void onRequestBatteryState() {
        CmdMgr.getInstance().getBat();
    }

    @Override
    public void requestCancelOTA() {
        // Posts CancelWrite to stop a write that is in progress.
        EventBus.getDefault().post(new EventWrite.CancelWrite());
    }

    /** sends the firmware image at imagePath to the reader in one download command */
    @Override
    public void requestStartOTA(String imagePath) {
        File image = new File(imagePath);
        // The buffer is sized from the file length cast to int; File.length gives 0 for a missing
        // file, which then fails when FileInputStream opens it.
        byte[] data = new byte[(int) image.length()];
        try {
            FileInputStream in = new FileInputStream(image);
            try {
                int read = 0;
                // read may return fewer bytes than asked, so the loop keeps reading until the
                // buffer is full or the stream ends.
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } finally {
                // Closed in finally so the stream is released even when a read fails.
                in.close();
            }
        } catch (IOException e) {
            if (callback != null) {
                // A read failure is reported as status 1, the same code a failed
                // ResultUpdateAppFirmware gives, and nothing is sent.
                callback.onOTAUpdateStatus(1);
            }
            return;
        }
        // The whole image goes as the payload of a single command.
        writeData(PackageUtils.CMD_MANAGE_DOWNLOADBIN, data);
    }

    @Override
    public void requestSetSn(String tpduHex) {
        // tpduHex is converted as hex text, two characters per byte.
        writeData(PackageUtils.CMD_MANAGE_SETSN, ByteUtils.hexString2ByteArray(tpduHex));
    }

    public void onEventMainThread(HWVer hwVer) {
        if (callback != null) {
            // HWVer is passed through as is; the receiver checks hasSuccess itself.
            callback.onReceiveDeviceInfo(hwVer);
        }
    }

    public void onEventMainThread(CloseDevice result) {
        if (callback != null) {
            callback.onReceiveCloseDevice(result.getResult());
        }
    }

    public void onEventMainThread(DevRandom random) {
        if (callback != null) {
            callback.onReceiveRondom(random.getData());
        }
    }

    /** six address bytes, then the name in ASCII */
    public void onEventMainThread(BleAddressName result) {
        if (callback == null) {
            return;
        }
        byte[] data = result.getData();
        // A failed answer, or one shorter than the six address bytes, reports null for both
        // address and name.
        if (!result.hasSuccess() || data.length < 6) {
            callback.onReceiveBleAddressAndName(null, null);
            return;
        }
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Masking with 0xFF makes a negative byte print as two hex digits, for example -1 as
            // FF; the result reads like 11:22:33:44:55:66.
            address.append(i == 0 ? "" : ":").append(String.format("%02X", data[i] & 0xFF));
        }
        // Whatever follows the address is the name, so an answer of exactly six bytes gives an
        // empty name.
        byte[] name = new byte[data.length - 6];
        System.arraycopy(data, 6, name, 0, name.length);
        callback.onReceiveBleAddressAndName(address.toString(), ByteUtils.asciiByteArray2String(name));
    }

    public void onEventMainThread(BatteryInfo battery) {
        if (callback != null) {
            callback.onReceiveBatteryState(battery.getState(), battery.getLevel());
        }
    }

    public void onEventMainThread(GetSNResult result) {
        if (callback != null) {
            // The data bytes are read as ASCII text to give the serial number, alongside the 0 or
            // 1 result.
            callback.onReceiveGetSn(result.getResult(), ByteUtils.asciiByteArray2String(result.getData()));
        }
    }

    public void onEventMainThread(SetSNResult result) {
        if (callback != null) {
            callback.onReceiveSetSn(result.getResult());
        }
    }

    public void onEventMainThread(BMac result) {
        if (callback != null) {
            callback.onReceiveSetBleMac(result.getResult());
        }
    }

    public void onEventMainThread(BName result) {
        if (callback != null) {
            callback.onReceiveSetBleName(result.getResult());
        }
    }

    public void onEventMainThread(Psam result) {
        if (callback != null) {
            callback.onReceiveSetPsam(result.getResult());
        }
    }

    public void onEventMainThread(MposReset result) {
        if (callback != null) {
            callback.onReceiveMposReset(result.getResult());
        }
    }

    public void onEventMainThread(MposHome result) {
        if (callback != null) {
            callback.onReceiveMposBackMain(result.getResult());
        }
    }

    public void onEventMainThread(DevQrcode result) {
        if (callback != null) {
            callback.onReceiveDevQrcode(result.getResult());
        }
    }

    public void onEventMainThread(ResultUpdateAppFirmware result) {
        if (callback != null) {
            // 0 on success and 1 on failure, the same codes requestStartOTA uses for a file it
            // could not read.
            callback.onOTAUpdateStatus(result.getResult());
        }
    }
}
