/*
 * Tags which source produced a location result, each with a bracketed label shown in log lines.
 */
package com.talnevel.location;

public enum LocationError {

    BAIDU("[百度定位]"),
    AMAP("[高德定位]"),
    MOCK("[模拟定位]");

    private String name;

    LocationError(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
