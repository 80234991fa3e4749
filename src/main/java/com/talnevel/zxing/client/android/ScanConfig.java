package com.talnevel.zxing.client.android;

import java.io.Serializable;

/**
 * Settings of the capture screen, handed to it in the "scan_config" extra: which codes to read,
 * the accent colour, whether the torch switch is offered, and the tip shown under the frame.
 */
public class ScanConfig implements Serializable {

    public enum ScanType {
        /**
         * One-dimensional barcodes only.
         */
        ONE_D
    }

    private ScanType scanType;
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

        /**
         * Offers the torch switch.
         */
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
