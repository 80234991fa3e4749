package com.melvelia.oaf.device;

import com.melvelia.common.ByteUtils;

/**
 * Device information: the terminal serial number, the hardware version and the firmware version,
 * each an ASCII string after its one-byte length.
 */
public class HWVer extends RespondResult {

    private String sn;
    private String hardwareVersion;
    private String firmwareVersion;

    public HWVer(byte[] data, byte[] respondCode) {
        super(data, respondCode);
        String[] fields = new String[3];
        int offset = 0;
        for (int i = 0; i < fields.length && offset < data.length; i++) {
            int length = data[offset++] & 0xFF;
            byte[] field = new byte[Math.min(length, data.length - offset)];
            System.arraycopy(data, offset, field, 0, field.length);
            fields[i] = ByteUtils.asciiByteArray2String(field);
            offset += length;
        }
        sn = fields[0];
        hardwareVersion = fields[1];
        firmwareVersion = fields[2];
    }

    public String getSn() {
        return sn;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }
}
