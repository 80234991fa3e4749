package com.talnevel.zxing.client.android;

import java.io.Serializable;

/**
 * What the capture screen scans and how it shows: the barcode family, the colour of the scan
 * frame, whether frames are decoded, and the tip under the frame. Handed over as the
 * "scan_config" extra.
 */
public class ScanConfig implements Serializable {

    public enum ScanType {
        /** One-dimensional barcodes, as printed on a terminal or its box. */
        ONE_D
    }

    private ScanType scanType = ScanType.ONE_D;
    private int color;
    private boolean enabled;
    private String tip;

    public ScanType getScanType() {
        return scanType;
    }

    public int getColor() {
        return color;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTip() {
        return tip;
    }

    public static class Builder {
        private final ScanConfig config = new ScanConfig();

        public Builder setScanType(ScanType scanType) {
            config.scanType = scanType;
            return this;
        }

        public Builder setColor(int color) {
            config.color = color;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        public Builder setTip(String tip) {
            config.tip = tip;
            return this;
        }

        public ScanConfig build() {
            return config;
        }
    }
}
