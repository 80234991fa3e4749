/*
 * Event carrying a single int, fixed at construction.
 */
package com.melvelia.org.scf4a;

public class EventRSSI {
    private int rssi;

    public EventRSSI(int _rssi){
        this.rssi = _rssi;
    }

    public int getRssi() {
        return rssi;
    }
}
