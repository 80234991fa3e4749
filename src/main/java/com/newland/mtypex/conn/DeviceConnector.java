package com.newland.mtypex.conn;

import android.content.Context;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;

/**
 * Opens links of the types it supports.
 */
public interface DeviceConnector {

    DeviceConnection connect(Context context, DeviceConnParams params);

    DeviceConnType[] getSupportedConnTypes();
}
