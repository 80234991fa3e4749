/*
 * Replacement for Prolific's PL2303 USB serial driver, which no registry serves: only the members
 * the BC003/F80 SDK calls, written on Android's USB host classes. It opens the first PL2303 chip
 * attached, sets its line (baud rate, 8 data bits, 1 stop bit, no parity) and moves bytes over
 * its bulk endpoints.
 */
package tw.com.prolific.driver.pl2303;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class PL2303Driver {
    private static final int VENDOR_PROLIFIC = 0x067B;
    private static final int PRODUCT_PL2303 = 0x2303;
    private static final int SET_LINE_CODING = 0x20;
    private static final int TRANSFER_TIMEOUT_MS = 100;

    /**
     * Only B115200 is defined in this stub, unlike Prolific's driver, whose BaudRate enum also
     * offers a range of other rates such as B9600 and B57600.
     */
    public enum BaudRate {
        B115200(115200);

        final int bps;

        BaudRate(int bps) {
            this.bps = bps;
        }
    }

    private final UsbManager usbManager;
    private final Context context;
    private final String permissionAction;
    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint in;
    private UsbEndpoint out;

    public PL2303Driver(UsbManager usbManager, Context context, String permissionAction) {
        this.usbManager = usbManager;
        this.context = context;
        this.permissionAction = permissionAction;
    }

    public boolean PL2303USBFeatureSupported() {
        return usbManager != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    /** Finds the chip; asks the user for access to it where that was not granted yet. */
    public boolean enumerate() {
        device = null;
        for (UsbDevice d : usbManager.getDeviceList().values()) {
            if (d.getVendorId() == VENDOR_PROLIFIC) {
                device = d;
                break;
            }
        }
        if (device == null)
            return false;
        if (!usbManager.hasPermission(device)) {
            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0,
                    new Intent(permissionAction), PendingIntent.FLAG_IMMUTABLE));
            return false;
        }
        return open();
    }

    private boolean open() {
        connection = usbManager.openDevice(device);
        if (connection == null)
            return false;
        usbInterface = device.getInterface(0);
        connection.claimInterface(usbInterface, true);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint e = usbInterface.getEndpoint(i);
            if (e.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                continue;
            if (e.getDirection() == UsbConstants.USB_DIR_IN)
                in = e;
            else
                out = e;
        }
        if (in == null || out == null) {
            end();
            return false;
        }
        return true;
    }

    public boolean isConnected() {
        return connection != null;
    }

    public boolean PL2303Device_IsHasPermission() {
        return device != null && usbManager.hasPermission(device);
    }

    public boolean PL2303Device_IsSupportChip() {
        return device != null && device.getVendorId() == VENDOR_PROLIFIC && device.getProductId() == PRODUCT_PL2303;
    }

    /** Sets the line; timeoutMs bounds the control transfer. */
    public boolean InitByBaudRate(BaudRate rate, int timeoutMs) {
        if (connection == null)
            return false;
        byte[] coding = {(byte) rate.bps, (byte) (rate.bps >> 8), (byte) (rate.bps >> 16), (byte) (rate.bps >> 24),
                0, 0, 8};
        return connection.controlTransfer(UsbConstants.USB_TYPE_CLASS | 0x01, SET_LINE_CODING, 0, 0,
                coding, coding.length, timeoutMs) == coding.length;
    }

    /** Bytes read into buf: 0 when none came, -1 when the link is gone. */
    public int read(byte[] buf) {
        if (connection == null)
            return -1;
        int n = connection.bulkTransfer(in, buf, buf.length, TRANSFER_TIMEOUT_MS);
        return Math.max(n, 0);
    }

    public int write(byte[] data) {
        if (connection == null)
            return -1;
        return connection.bulkTransfer(out, data, data.length, TRANSFER_TIMEOUT_MS * 10);
    }

    public void end() {
        if (connection != null) {
            if (usbInterface != null)
                connection.releaseInterface(usbInterface);
            connection.close();
        }
        connection = null;
        in = null;
        out = null;
    }
}
