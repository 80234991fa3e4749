/*
 * Callback pair receiving either a location fix or a failure code and message, tagged by source.
 */
package com.talnevel.location;

public interface LocationListener {

    void onLocationSuccess(LocationError platform, LocationInfo data);

    void onLocationFailed(LocationError platform, int code, String error);
}
