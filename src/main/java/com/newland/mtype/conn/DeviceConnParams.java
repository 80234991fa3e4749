/*
 * Connection settings as a type plus string key-value parameters, read one key at a time or listed
 * by key set.
 */
package com.newland.mtype.conn;

import java.util.Set;

/**
 * What a connector needs to reach one device.
 */
public interface DeviceConnParams {

    DeviceConnType getConnectType();

    String getParam(String key);

    Set<String> getParamKeys();
}
