/*
 * Reader models; every constant except UNKNOWN has a same-named id in Const.PidLists.
 */
package com.newland.mtype;

/**
 * The reader models, known by their product id.
 */
public enum DeviceType {
    ME11, ME15, ME15B, ME30, ME30C, ME30S, ME31, ME31_NEW, IM81, UNKNOWN
}
