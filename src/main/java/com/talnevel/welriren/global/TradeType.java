/*
 * Lists two trade types, TYPE_BIND and TYPE_DEALING, with no extra data.
 */
package com.talnevel.welriren.global;

public enum TradeType {
    TYPE_BIND,TYPE_DEALING
}
