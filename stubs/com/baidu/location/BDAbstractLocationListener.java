/*
 * Stand-in for the unserved Baidu location SDK: receives each fix.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
