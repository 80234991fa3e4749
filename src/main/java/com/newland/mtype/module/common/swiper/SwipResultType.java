package com.newland.mtype.module.common.swiper;

/**
 * How a card read ended.
 */
public enum SwipResultType {
    SUCCESS, SWIP_FAILED, SWIP_TIMEOUT, SWIP_CANCELED
}
