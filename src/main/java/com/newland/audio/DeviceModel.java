/*
 * Lists the two supported acoustic device models, used by AudioDefaults.
 */
package com.newland.audio;

/**
 * 目前已被支持的声波设备类型 */
public enum DeviceModel {
    M10,

    ME11

};
