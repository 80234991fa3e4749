/*
 * Description of one supported reader: name, DeviceModel, display name, scan name prefix, and
 * whether it supports swiping and PIN entry. Every field is fixed at construction except the
 * prefix, which has a setter.
 */
package com.talnevel.core.model;

public class DeviceConfig {
    private final String name;
    private final DeviceModel model;
    private final String displayName;
    /**
     * DaTrendAdapter.startScan uses this as its only scan filter and falls back to an empty string
     * when it is null.
     */
    private  String prefix;
    private final boolean swipeSupported;
    private final boolean pinSupported;

    public DeviceConfig(
            String name,
            DeviceModel model,
            String displayName,
            String prefix,
            boolean swipeSupported,
            boolean pinSupported
    ) {
        this.name = name;
        this.model = model;
        this.displayName = displayName;
        this.prefix = prefix;
        this.swipeSupported = swipeSupported;
        this.pinSupported   = pinSupported;
    }

    public String getName() {
        return name;
    }
    public DeviceModel getModel() {
        return model;
    }
    public boolean isSwipeSupported() {
        return swipeSupported;
    }
    public boolean isPinSupported() {
        return pinSupported;
    }
    public String getDisplayName() {
        return displayName;
    }
    public String getPrefix() {return prefix;}
    public void setPrefix(String prefix) {this.prefix = prefix;}
}
