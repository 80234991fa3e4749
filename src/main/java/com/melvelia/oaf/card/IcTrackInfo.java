package com.melvelia.oaf.card;

import com.melvelia.oaf.device.Status;

/**
 * The equivalent track data of an IC card, as hex; empty means the reader had none.
 */
public class IcTrackInfo extends Status {

    private final String track;

    public IcTrackInfo(String track) {
        super(track == null || track.length() == 0 ? ERROR : OK);
        this.track = track;
    }

    public String getTrack() {
        return track;
    }
}
