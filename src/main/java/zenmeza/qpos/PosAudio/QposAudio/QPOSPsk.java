/*
 * Sets up an audio-jack link to a card reader and sends data over it. It picks a coding-scheme row
 * by the phone's Build.MODEL, passes that row's parameters to the codec, and copies them into a
 * 10-byte uplink header. The constructor sets codec mode 1, fills the model table, and then
 * applies a scheme, so the table must be filled before adj_cs runs. setCS(int) calls setULpara,
 * which fills header bytes 2–8, and then sets byte 9 itself. Each write plays the encoded header
 * and then the encoded message.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import android.content.Context;
import android.os.Build;

import zenmeza.qpos.Controller.Event;
import zenmeza.qpos.Controller.StatusCode;
import zenmeza.qpos.Controller.DataUtil;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

import java.util.HashMap;

public final class QPOSPsk extends QPOSAudio {

    /**
     * Maps exact, case-sensitive model strings to row indexes in codingScheme.
     */
    private HashMap<String, Integer> csmap;
    /**
     * Kept only for Lw.WriteLog in powerOff; it is null until setListener runs and after
     * CancelListener.
     */
    private Context mContext;
    // Coding schemes: 12 uplink parameters followed by the final header byte
    private byte[][] codingScheme = {
            {0x04, 0x08, 0, 1, 1, 0, 0, 1, 2, 0x06, 0x07, 0x0C, 0},
            {0x06, 0x09, 0, 4, 4, 0, 0x01, 3, 0x12, 0x1D,0x1E, 0x32, 0},
            {4, 8, 0, 2, 2, 0, 0, 1, 4, 12, 13, 20, 0},
            {4, 8, 0, 2, 2, 0, 0, 1, 4, 12, 13, 20, 1},
            {4, 8, 0, 4, 4, 0, 0, 1, 8, 0x18, 0x19, 0x28, 0},
            {4, 8, 0, 4, 4, 0, 0, 1, 8, 0x18, 0x19, 0x28, 1},
            {6, 12, 0, 2, 2, 0, 0, 1, 0x09, 0x12, 0x13, 0x20, 0},
            {6, 12, 0, 2, 2, 0, 0, 1, 0x09, 0x12, 0x13, 0x20, 1},
            {6, 12, 0, 4, 4, 0, 0, 1, 0x12, 0x25, 0x26, 0x40, 0},
            {6, 12, 0, 4, 4, 0, 0, 1, 0x12, 0x25, 0x26, 0x40, 1},
            {4, 8, 0, 1, 1, 0, 1, 1, 2, 0x06, 0x07, 0x0C, 0},
            {4, 8, 0, 1, 1, 0, 1, 1, 2, 0x06, 0x07, 0x0C, 1},
            {4, 8, 0, 2, 2, 0, 1, 1, 4, 12, 13, 20, 0},
            {4, 8, 0, 2, 2, 0, 1, 1, 4, 12, 13, 20, 1},
            {4, 8, 0, 4, 4, 0, 1, 1, 8, 0x18, 0x19, 0x28, 0},
            {4, 8, 0, 4, 4, 0, 1, 1, 8, 0x18, 0x19, 0x28, 1},
            {6, 12, 0, 2, 2, 0, 1, 1, 9, 18, 0x13, 32, 0},
            {6, 12, 0, 2, 2, 0, 1, 1, 9, 18, 0x13, 32, 1},
            {6, 12, 0, 4, 4, 0, 1, 1, 0x12, 0x25, 0x26, 0x40, 0},
            {6, 12, 0, 4, 4, 0, 1, 1, 0x12, 0x25, 0x26, 0x40, 1}};
    /**
     * Header played before every message. Bytes 0–1 stay fixed, setULpara rewrites bytes 2–8 and
     * setCS rewrites byte 9, so the constructor replaces these starting values.
     */
    private byte[] uplinkConfig = {67, 85, 0x06, 0x0C, 0, 4, 4, 0, 0, 1};


    public QPOSPsk() {
        super();
        this.csmap = new HashMap<>();
        codec.setMode(1);
        init_csmap();
        // Must follow init_csmap; with an empty map every model would fall back to scheme 9.
        adj_cs();
    }

    private void init_csmap() {
        this.csmap.put("Lenovo A66t", Integer.valueOf(17));
        this.csmap.put("ZTE U970", Integer.valueOf(17));
        this.csmap.put("motorola ME865", Integer.valueOf(17));
        this.csmap.put("ZTE N880E", Integer.valueOf(19));
        this.csmap.put("HUAWEI T8600", Integer.valueOf(19));
        this.csmap.put("C8500", Integer.valueOf(19));
        this.csmap.put("LG-P970", Integer.valueOf(9));
        this.csmap.put("Lenovo A366t", Integer.valueOf(19));
        this.csmap.put("OMAP_SS", Integer.valueOf(9));
        this.csmap.put("Coolpad W706", Integer.valueOf(19));
        this.csmap.put("LT22i", Integer.valueOf(1));
    }


    /**
     * Example: "LG-P970" maps to 9, and a model not in the map also gets 9, so both use the same
     * row.
     */
    private void adj_cs() {
        String model = Build.MODEL;
        int cs;
        if (this.csmap.containsKey(model)) {
            cs = this.csmap.get(model);
            setCS(cs);
            L.e(model + " using CS" + cs);
            return;
        }
        cs = 9;
        setCS(9);
        L.e(model + " not in db, using CS" + cs);
    }

    @Override
    public void setCS(String model) {
        int cs;
        if (this.csmap.containsKey(model)) {
            cs = this.csmap.get(model);
            setCS(cs);
            L.e(model + " using CS" + cs);
            return;
        }
        cs = 9;
        setCS(9);
        L.e(model + "not in db, using CS" + cs + " ");
    }

    @Override
    public void setCS(int cs) {
        setULpara(this.codingScheme[cs][0], this.codingScheme[cs][1], this.codingScheme[cs][2], this.codingScheme[cs][3], this.codingScheme[cs][4], this.codingScheme[cs][5], this.codingScheme[cs][6], this.codingScheme[cs][7], this.codingScheme[cs][8], this.codingScheme[cs][9], this.codingScheme[cs][10], this.codingScheme[cs][11]);
        this.uplinkConfig[9] = this.codingScheme[cs][12];
        L.e("CSSTRING:" + getCSString(cs));
    }

    public String getCSString(int cs) {
        return DataUtil.byteArray2Hex(this.codingScheme[cs]);
    }

    public void setULpara(byte para0, byte para1, byte para2, byte para3, byte para4, byte para5, byte para6, byte para7, byte para8, byte para9, byte para10, byte para11) {
        // para6 is not passed to the codec; it only goes into the uplink header
        codec.java_set_psk_para(para0, para1, para2, para3, para4, para5, para7, para8, para9, para10, para11);
        // The first three parameters are scaled by 1.5 and truncated, so 5 gives 7. With cs 9,
        // para0=6 gives 9, para1=12 gives 18 and para2=0 gives 0, so the header becomes
        // 67,85,9,4,18,4,0,0,0,1.
        this.uplinkConfig[2] = (byte) ((int) (((double) para0) * 1.5d));
        this.uplinkConfig[3] = para3;
        this.uplinkConfig[4] = (byte) ((int) (((double) para1) * 1.5d));
        this.uplinkConfig[5] = para4;
        this.uplinkConfig[6] = (byte) ((int) (((double) para2) * 1.5d));
        this.uplinkConfig[7] = para5;
        this.uplinkConfig[8] = para6;
    }

    @Override
    public boolean setListener(Context context, Event event) {
        super.setListener(context, event);
        this.mContext = context;
        return true;
    }

    @Override
    public void CancelListener() {
        this.mContext = null;
        super.CancelListener();
    }

    @Override
    public int write(byte[] msg, int qpos_pid, int time_out1, boolean isPinpad) {
        // If Start() does not report connected, nothing is played and STATE_DISCONNECT is
        // returned.
        if (Start() != StatusCode.STATE_CONNECTED) {
            return StatusCode.STATE_DISCONNECT;
        }
        L.e("CS:" + DataUtil.byteArray2Hex(this.uplinkConfig));
        // Encodes the current header, which reflects the last setCS call; a scheme change takes
        // effect on the next write.
        byte[] sendby = this.codec.encode(this.uplinkConfig);
        this.player.play(sendby);
        byte[] m = this.codec.encode(msg);
        L.e("开始发送数据");
        this.player.play(m);
        // Resets the codec only after both header and message have played, so each write begins
        // from a reset codec.
        this.codec.reset();
        return 0;
    }

    @Override
    public byte[] powerOff() {
        // write returns 0 once the link runs, so this returns DataUtil.IntToHex(0) whatever the
        // device does.
        byte[] value = new byte[]{67, 80, 48};
        String s = DataUtil.byteArray2Hex(value);
        Lw.WriteLog(mContext, "s写入的数据：" + s);
        L.e("写入的数据:" + s);
        // Sends the three fixed bytes as the message, and write's int result is converted by
        // IntToHex.
        return DataUtil.IntToHex(write(value, -1, 8, false));
    }
}
