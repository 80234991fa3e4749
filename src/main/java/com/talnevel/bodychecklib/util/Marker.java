package com.talnevel.bodychecklib.util;

/**
 * 标记接口
 */
public interface Marker {
}
