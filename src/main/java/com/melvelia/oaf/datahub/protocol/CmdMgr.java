/*
 * Builds outgoing device commands. Each public method pairs a command code from PackageUtils with
 * a payload, often empty. writeData posts both as one RequestData event on the default EventBus
 * and returns nothing. MPos later turns the replies carrying the same codes into result events.
 * The single shared instance holds no state, so the calls can be made in any order.
 */
package com.melvelia.oaf.datahub.protocol;

import android.util.Log;

import com.melvelia.common.ByteUtils;

import de.greenrobot.event.EventBus;

public class CmdMgr {
    private static CmdMgr ourInstance = new CmdMgr();

    public static CmdMgr getInstance() {
        return ourInstance;
    }

    private CmdMgr() {
    }

    /**
     * Posting is fire-and-forget: no reply is awaited here, and delivery depends on whichever
     * subscriber handles RequestData.
     */
    private void writeData(byte[] cmd, byte[] data) { //返回值为 void 。
        EventBus.getDefault().post(new RequestData(cmd, data));
    }

    public void auth(String sn) {
        byte[] cmd = PackageUtils.CMD_AUTH;
        byte[] arr = ByteUtils.string2ASCIIByteArray("");
        Log.e("Auth", ByteUtils.byteArray2HexStringWithSpace(arr));
        writeData(cmd, arr);
    }

    public void echo(byte[] data) {
        writeData(PackageUtils.CMD_ECHO, data);
    }

    // 1 字节开关标志 + 6 字节 MAC 地址
    public void opBT(boolean open,String addr){
        byte[] cmd = PackageUtils.CMD_OP_BT;
        byte[]  bs= new byte[7];
        bs[0] = (byte) (open?1:0);
        // Removing the colons must leave hex that decodes to at least six bytes; they fill bs[1]
        // to bs[6], and a shorter result makes arraycopy throw.
        System.arraycopy(ByteUtils.hexString2ByteArray(addr.replace(":", "")), 0, bs, 1, 6);
        writeData(cmd, bs);
    }

    public void getBat(){
        writeData(PackageUtils.CMD_GET_BAT,new byte[0]);
    }
    public void getManageMposReset() {
        byte[] cmd = PackageUtils.CMD_MANAGE_MPOSRESET;
        byte[] data = new byte[]{};
        writeData(cmd, data);
    }

    public void getCloseDevice() {
        byte[] cmd = PackageUtils.CMD_MANAGE_CLOSEDEVICE;
        byte[] data = new byte[]{};
        writeData(cmd, data);
    }

    public void setSN(String sn) {
        byte[] cmd = PackageUtils.CMD_MANAGE_SETSN;
        // getBytes uses the platform default charset, so non-ASCII serials may encode to more
        // bytes than characters.
        byte[] arr = sn.getBytes();
        writeData(cmd, arr);
    }

    public void getMacName() {
        byte[] cmd = PackageUtils.CMD_MANAGE_GETMACADDRNAME;
        byte[] data = new byte[]{};
        writeData(cmd, data);
    }

    public void getManageMposHome() {
        byte[] cmd = PackageUtils.CMD_MANAGE_MPOSHOME;
        byte[] data = new byte[]{};
        writeData(cmd, data);
    }

    public void getDeviceRandom() {
        byte[] cmd = PackageUtils.CMD_DEVICE_RANDOM;
        byte[] data = new byte[]{};
        writeData(cmd, data);
    }

    /**
     * 设备信息
     */
    public void getDevInfo() {
        byte[] cmd = PackageUtils.CMD_DEVICE_INFO;
        byte[] data = new byte[]{};
        writeData(cmd, data);
    }


    public void getPbocStart() {
        byte[] cmd = PackageUtils.CMD_PBOC_OPTION_START;
        byte[] arr = new byte[]{};
        writeData(cmd, arr);
    }

    public void getPbocEnd(byte checkType) {
        byte[] cmd = PackageUtils.CMD_PBOC_OPTION_END;
        byte[] arr = new byte[]{checkType};
        writeData(cmd, arr);
    }

    public void getPbocSecAuthor() {
        byte[] cmd = PackageUtils.CMD_PBOC_SECOND_AUTHORIZE;
        byte[] arr = new byte[]{};
        writeData(cmd, arr);
    }

    public void powerOffIC() {
        byte[] cmd = PackageUtils.CMD_ICCARD_POWER_OFF;
        byte[] data = new byte[]{};
        writeData(cmd, data);
    }


    public void getICState() {
        byte[] cmd = PackageUtils.CMD_ICCARD_QUERY;
        byte[] data = new byte[]{};
        writeData(cmd, data);
    }

    public void getICPowerON(byte v, byte t, byte[] atr) {
        byte[] cmd = PackageUtils.CMD_ICCARD_POWER_ON; // 上电
        // 固定 6 字节：v、t 加上 atr 的前 4 字节
        byte[] arr = new byte[6];
        int index = 0;
        arr[index++] = v;
        arr[index++] = t;
        // arr.length - 2 is 4, so atr must hold at least four bytes or the loop throws
        // ArrayIndexOutOfBoundsException; extra atr bytes are ignored.
        for (int i = 0; i < arr.length - 2; i++) {
            arr[index++] = atr[i];
        }
        writeData(cmd, arr);
    }

    public void getICPowerOFF(byte time) {
        // This sends the same command code as powerOffIC, but with a one-byte time payload instead
        // of an empty one; MPos wraps either reply in PowerOnICCardBean.
        byte[] cmd = PackageUtils.CMD_ICCARD_POWER_OFF; // 下电
        byte[] arr = new byte[]{time};
        writeData(cmd, arr);
    }

    public void getICSendApdu(byte type, byte[] chip, byte[] apdu) {
        byte[] cmd = PackageUtils.CMD_ICCARD_SEND_APDU; // 发送信息
        // The payload is type, then chip, then apdu, back to back: a 2-byte chip and a 5-byte apdu
        // give 1+2+5 = 8 bytes.
        byte[] arr = new byte[1 + chip.length + apdu.length];
        int index = 0;
        arr[index++] = type;
        for (int i = 0; i < chip.length; i++) {
            arr[index++] = chip[i];
        }
        for (int i = 0; i < apdu.length; i++) {
            arr[index++] = apdu[i];
        }
        writeData(cmd, arr);
    }
}
