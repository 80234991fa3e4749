package com.newland.mtype.module.common.swiper;

/**
 * The tracks a read asks for; READ_IC_SECOND_TRACK asks for the track 2 equivalent of a chip card.
 */
public enum SwiperReadModel {
    READ_FIRST_TRACK, READ_SECOND_TRACK, READ_THIRD_TRACK, READ_IC_SECOND_TRACK
}
