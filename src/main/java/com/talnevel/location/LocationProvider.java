/*
 * Single-method contract: begin locating and report the outcome to the given callback.
 */
package com.talnevel.location;

public interface LocationProvider {

    void startLocation(LocationListener callback);
}
