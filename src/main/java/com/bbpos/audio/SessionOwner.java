/*
 * Accepts a DeviceContext in its constructor but neither stores nor uses it.
 */
package com.bbpos.audio;

class SessionOwner {

    SessionOwner(DeviceContext device) {
    }
}
