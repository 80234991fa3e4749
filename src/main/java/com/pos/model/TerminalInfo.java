/*
 * Describes the terminal's identity and capabilities: the app version, support flags for
 * Bluetooth, audio, USB, the three card readers, printing and display, plus the serial number and
 * terminal ID. The constructor sets most of these, and setters let any field change afterwards.
 */
package com.pos.model;

public class TerminalInfo {
    /**
     * These defaults last only until construction, because the sole constructor overwrites the
     * version and eight of the flags.
     */
    private String appVersion = "1.0.0";//应用软件版本
    private boolean bluetoothSupported = true;//是否支持蓝牙
    private boolean audioSupported = false;//是否支持音频口
    private boolean usbSupported = true;//是否支持USB
    private boolean magCardSupported = true;//是否支持磁条卡
    private boolean icCardSupported = true;//是否支持IC卡(接触式)
    private boolean rfCardSupported = true;//是否支持RFID卡(非接触式)
    private boolean printSupported = false;//是否支持打印
    private boolean displaySupported = true;//是否有屏显
    /**
     * keypadSupported starts false and deviceInfo starts null, since the constructor takes
     * neither; only setKeypadSupported and setDeviceInfo change them.
     */
    private boolean keypadSupported;
    private String deviceInfo;
    private String sn;//SN码
    private String terminalId;//终端号

    /**
     * The eight boolean flags follow one fixed order (Bluetooth, audio, USB, magnetic, IC, RF,
     * print, display), between the SN first and the terminal ID last. Swapping two flags still
     * compiles without error.
     */
    public TerminalInfo(String sn, String appVersion, boolean isSupportBluetooth, boolean isSupportAudio, boolean isSupportUSB, boolean isSupportMagCard, boolean isSupportICCard, boolean isSupportRFCard, boolean isSupportPrint, boolean isSupportDisplay, String terminalID) {
        this.sn = sn;
        this.appVersion = appVersion;
        this.bluetoothSupported = isSupportBluetooth;
        this.audioSupported = isSupportAudio;
        this.usbSupported = isSupportUSB;
        this.magCardSupported = isSupportMagCard;
        this.icCardSupported = isSupportICCard;
        this.rfCardSupported = isSupportRFCard;
        this.printSupported = isSupportPrint;
        this.displaySupported = isSupportDisplay;
        this.terminalId = terminalID;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBluetoothSupported(boolean bluetoothSupported) {
        this.bluetoothSupported = bluetoothSupported;
    }

    public void setAudioSupported(boolean audioSupported) {
        this.audioSupported = audioSupported;
    }

    public void setUsbSupported(boolean usbSupported) {
        this.usbSupported = usbSupported;
    }

    public void setMagCardSupported(boolean magCardSupported) {
        this.magCardSupported = magCardSupported;
    }

    public void setIcCardSupported(boolean icCardSupported) {
        this.icCardSupported = icCardSupported;
    }

    public void setRfCardSupported(boolean rfCardSupported) {
        this.rfCardSupported = rfCardSupported;
    }

    public void setPrintSupported(boolean printSupported) {
        this.printSupported = printSupported;
    }

    public void setDisplaySupported(boolean displaySupported) {
        this.displaySupported = displaySupported;
    }

    public void setKeypadSupported(boolean keypadSupported) {
        this.keypadSupported = keypadSupported;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    @Override
    public String toString() {
        // Leaves out keypadSupported and deviceInfo, so two terminals that differ only there print
        // alike; the labels use the isSupport names and TerminalInfoEntity rather than the field
        // names.
        return "TerminalInfoEntity{" +
                "sn='" + sn + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", isSupportBluetooth=" + bluetoothSupported +
                ", isSupportAudio=" + audioSupported +
                ", isSupportUSB=" + usbSupported +
                ", isSupportMagCard=" + magCardSupported +
                ", isSupportICCard=" + icCardSupported +
                ", isSupportRFCard=" + rfCardSupported +
                ", isSupportPrint=" + printSupported +
                ", isSupportDisplay=" + displaySupported +
                ", terminalID='" + terminalId + '\'' +
                '}';
    }
}
