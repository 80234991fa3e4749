package com.newland.mtype.module.common.swiper;

/**
 * 扫描模式
 */
public enum ScanReadModelType {
	/**
	 * 一维码方式读取
	 */
    READ_ONEDIMENSION_CODE,
	/**
	 * 二维码方式读取
	 */
    READ_TWODIMENSION_CODE;
}
