/*
 * Decodes the first byte of the reader's capability field into eight boolean flags, most
 * significant bit first, and prints them in toString as a Chinese yes/no list.
 */
package com.fennevia.xms.mpos.reader.command.terminal;

public class CapabilityFlags {

    public boolean audio;

    public boolean bluetooth;

    public boolean usb;

    public boolean magneticStripe;

    public boolean contactIc;

    public boolean contactlessIc;

    public boolean printer;

    public boolean digitalSignature;

    private byte[] data;

    /**
     * data must hold at least one byte, and only data[0] is read. For example, 0xC8 (1100 1000)
     * sets audio, bluetooth and contactIc and leaves the other flags false.
     */
    public CapabilityFlags( byte[] data ){
        this.data = data;
        audio = readBit( 1 , 8 );
        bluetooth = readBit( 1 , 7 );
        usb = readBit( 1 , 6 );
        magneticStripe = readBit( 1 , 5 );
        contactIc = readBit( 1 , 4 );
        contactlessIc = readBit( 1 , 3 );
        printer = readBit( 1 , 2 );
        digitalSignature = readBit( 1 , 1 );
    }

    @Override
    public String toString() {
        return "是否支持音频：" + (audio ? "是" : "否" ) + "\n" +
                "是否支持蓝牙：" + (bluetooth ? "是" : "否") + "\n" +
                "是否支持USB：" + (usb ? "是" : "否") + "\n" +
                "是否支持磁条卡：" + (magneticStripe ? "是" : "否") + "\n" +
                "是否支持接触式IC卡：" + (contactIc ? "是" : "否") + "\n" +
                "是否支持非接触式IC卡：" + (contactlessIc ? "是" : "否") + "\n" +
                "是否支持打印：" + (printer ? "是" : "否") + "\n" +
                "是否支持电子签名：" + (digitalSignature ? "是" : "否") + "\n";
    }

    // byteIndex and bitIndex are 1-based; bit 8 is the most significant bit
    private boolean readBit(int byteIndex, int bitIndex) {
        // The mask is cast to byte, so bit 8 becomes -128. Both operands widen to int with sign
        // extension, so the AND is non-zero exactly when the chosen bit is set.
        return (data[byteIndex - 1] & (byte)( 1 << (bitIndex - 1 ))) != 0;
    }
}
