package com.newland.audio;

/**
* Audio data defaults */
public class AudioDefaults {

    /**
     * 默认支持的声波设备
     */
    public static final DeviceModel DEFAULT_MODEL = DeviceModel.ME11;
}
