/*
 * Chooses whether a scan result needs confirmation or is accepted without it.
 */
package com.newland.mtype.module.common.swiper;

public enum ScanAffirmType {
	/**
	 * 无须确认
	 */
    WITHOUT_AFFIRM,
	/**
	 * 需要确认
	 */
    WAIT_AFFIRM;
}
